/*
 * Shows search results on a Google map, with one marker per gas station and a horizontal pager of
 * station cards kept in step with the markers. The view model arrives through the fragment
 * arguments. Once the map is ready and location permission is granted, onUpdateMapView draws the
 * markers, fills mGasStations and builds the pager adapter from that list. mMarkersHash maps each
 * marker to its station's index in mGasStations, which is also its pager page, so marker taps turn
 * pages and page swipes select markers. Camera drift is measured against mCameraStartPos to decide
 * when to show the redo-search button, which reruns the search at the map center.
 */
package com.pelnonix.android.gas.srp

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.YPActivity
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.data.GasStation
import com.pelnonix.android.gas.log.LogClickListener
import com.pelnonix.android.gas.log.SRPLogging
import com.pelnonix.android.gas.util.GoogleUtil
import com.pelnonix.android.gas.view.GasMapMarkerView
import com.pelnonix.android.gas.view.WrapContentViewPager
import com.pelnonix.android.libhelper.google.LocationHelper
import com.pelnonix.android.util.ViewUtil

class SRPMapFragment : Fragment(), GoogleMap.OnMarkerClickListener, OnMapReadyCallback, GoogleMap.OnCameraChangeListener, View.OnClickListener, ViewPager.OnPageChangeListener, GoogleMap.OnCameraMoveStartedListener {
    var mBusinesses: ArrayList<Any>? = null

    private var mSrpViewModel: SRPViewModel? = null
    private var mGoogleMap: GoogleMap? = null
    private var mSmallMarkerIcon: BitmapDescriptor? = null
    private var mLargeMarkerIcon: BitmapDescriptor? = null
    /**
     * Maps each marker to the pager page of its station, and that page equals the station's index
     * in mGasStations. addMarkerInternal and addMarkerDots fill it, and clearMap empties it.
     */
    private var mMarkersHash: HashMap<Marker, Int>? = null
    /**
     * The marker currently drawn as selected. selectMarker compares against it to skip redundant
     * redraws and to restore the previous marker's icon.
     */
    private var lastSelectedMarker: Marker? = null

    private var locationHelper: LocationHelper? = null

    /**
     * Written by the my-location change listener set in onMapReady.
     */
    private var currentLocation: Location? = null

    var mGasStations: ArrayList<GasStation>? = null

    var mViewPager: WrapContentViewPager? = null
    /**
     * Set when this fragment itself moves the camera or turns the page, through a marker tap or
     * the best-tag jump. The next onCameraChange then only clears it instead of checking for a
     * redo search.
     */
    private var mStopMapRefresh: Boolean = false
	/**
	 * Visible bounds recorded at the first camera idle after clearMap. checkRedoSearch measures
	 * drift from this baseline, and a null value disables the check.
	 */
	private var mCameraStartPos: LatLngBounds? = null

    private var mZeroView: View? = null
    /**
     * True from a gesture-started camera move until the next camera idle. While it is set,
     * checkRedoSearch does nothing.
     */
    private var mOverByFinger: Boolean = false
    private var srpFabRedoSearch: Button? = null
    private var mSrpMapBusinessCardAdapter: SRPMapBusinessCardAdapter? = null
    /**
     * The first marker whose station's price indicator for the chosen grade is "Best". It is null
     * when there is none, and then the best-tag view is hidden.
     */
    private var mBestMarkerPosition: Marker? = null
	/**
	 * Drift threshold as a percentage of the starting span, applied separately to latitude and
	 * longitude.
	 */
	private val MAP_REDO_SEARCH_PERCENT = 20.0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The key is the one newInstance writes; without it mSrpViewModel stays null and later !!
		// accesses throw.
		if (arguments != null && requireArguments().containsKey("srp_view_model")) {
			mSrpViewModel = requireArguments().getParcelable("srp_view_model")
		}
		mMarkersHash = HashMap()

		// Location fixes from the helper go to onNewLocationAvailable; the second callback does
		// nothing.
		locationHelper = LocationHelper((requireActivity() as AppCompatActivity),
				{ onNewLocationAvailable(it) },
				{ })
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// When Play services are not usable, the platform's resolution dialog is shown with
		// request code 0. getErrorDialog can return null, hence the safe call.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireActivity()) != ConnectionResult.SUCCESS) {
			GoogleApiAvailability.getInstance().getErrorDialog(
					requireActivity(),
					GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireActivity()), 0)?.show()
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
							  savedInstanceState: Bundle?): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		val view = inflater.inflate(R.layout.fragment_srp_map, container, false)
		(childFragmentManager.findFragmentById(R.id.google_map) as SupportMapFragment).getMapAsync(this)
		ViewUtil.addOnClickListeners(view, LogClickListener.get(this))
		mViewPager = view.findViewById(R.id.business_pager)
		mZeroView = view.findViewById(R.id.zero_state_pager)
		srpFabRedoSearch = view.findViewById(R.id.srp_fab_redo_search)

		// Both stay hidden until setupViewPager decides which of them has content.
		mViewPager!!.visibility = View.INVISIBLE
		mZeroView!!.visibility = View.INVISIBLE

		// These lists are created here because addMarkers and setupViewPager dereference them with
		// !! and would throw if they were still null.
		mBusinesses = ArrayList()
		mGasStations = ArrayList()
		srpFabRedoSearch?.setOnClickListener(this)
		return view
	}

    fun downloadStatus(status: Int) {

    }
    private fun onNewLocationAvailable(location: Location?) {

        // Only the first fix seeds the session location. While the session already holds one,
        // later fixes are ignored here.
        if (location != null && Data.appSession().getLocation() == null) {
            Data.appSession().setLastDeviceLocation(location)

            val googleLocation = GoogleUtil.parseGoogleLocation(requireActivity(), location)

            // The session write, the dialog dismissals and the camera move run on the UI thread.
            // The host must be both an SRPActivity and a YPActivity, or the casts throw.
            requireActivity().runOnUiThread {
                Data.appSession().setLocation(googleLocation)
                (requireActivity() as SRPActivity).hideLoadingDialog()

                if (googleLocation != null) {
                    val currentLocation = LatLng(googleLocation.latitude, googleLocation.longitude)

                    // Assumes onMapReady has already run; a null map throws here.
                    mGoogleMap!!.animateCamera(CameraUpdateFactory.newLatLng(currentLocation))

                    val ypActivity = requireActivity() as YPActivity
                    if (ypActivity.mLoadingDialog != null) {
                        ypActivity.mLoadingDialog.dismiss()
                    }
                }
            }
        }
    }
    fun centerToMyLocation(view: View) {

    }
    private fun checkRedoSearch(latLng: LatLng) {

		//Redo search on Map only shows if the center of map has major changes and
		// the camera doesn't dragged by figure
		mCameraStartPos ?: return
		// Mid-gesture drift is not judged. The camera-idle listener clears the flag and replays
		// onCameraChange, so the check runs once at the end of the drag.
		if (mOverByFinger) {
			return
		}
        // Chain and top-rated searches never offer a redo search.
        if (!mSrpViewModel!!.mSearchParameters.isChainSearch && !mSrpViewModel!!.mSearchParameters.isTopRatedSrp) {
            val mapLowerBound = mCameraStartPos!!.northeast
            val mapUpperBound = mCameraStartPos!!.southwest

            // The baseline center is the midpoint of the two recorded corners, and the span is
            // their absolute difference per axis.
            val startMapCenterLatitude = (mapLowerBound.latitude + mapUpperBound.latitude) / 2
            val startMapCenterLongitude = (mapLowerBound.longitude + mapUpperBound.longitude) / 2
            val startMapSpanLatitude = Math.abs(mapLowerBound.latitude - mapUpperBound.latitude)
            val startMapSpanLongitude = Math.abs(mapLowerBound.longitude - mapUpperBound.longitude)

            // Example: a latitude span of 0.1 centred at 40.00 gives a limit of 20 × 0.1 = 2. A
            // target at 40.03 gives 0.03 × 100 = 3, which exceeds 2, so the button appears. A
            // target at 40.01 gives 1 and does not.
            if (Math.abs(latLng.latitude - startMapCenterLatitude) * 100 > MAP_REDO_SEARCH_PERCENT * startMapSpanLatitude
                    || Math.abs(latLng.longitude - startMapCenterLongitude) * 100 > MAP_REDO_SEARCH_PERCENT * startMapSpanLongitude) {
                onShowRedoSearchButton()
            }
        }
    }

    fun onUpdateMapView(firstVisibleIndex: Int) {
		if (mGoogleMap != null) {
            // The idle listener is installed on every update; each call replaces the previous one.
            mGoogleMap!!.setOnCameraIdleListener {
                if (mCameraStartPos == null) {
					// Only the first idle after clearMap sets the baseline, so later pans keep
					// measuring from the view right after the markers were laid out.
					mCameraStartPos = mGoogleMap!!.projection.visibleRegion.latLngBounds
                }

				if (mOverByFinger) {
					mOverByFinger = false
					// Simulate the onCameraChange event
					onCameraChange(mGoogleMap!!.cameraPosition)
				}
			}
			mGoogleMap!!.setOnCameraMoveStartedListener(this)

			try {
				// This can throw SecurityException without location permission; it is caught and
				// printed.
				mGoogleMap!!.isMyLocationEnabled = true
			} catch (e: SecurityException) {
				e.printStackTrace()
			}
		}

        addMarkers(firstVisibleIndex)
        setupViewPager()
	}

	override fun onCameraMoveStarted(reason: Int) {
		// Only user gestures raise the flag; animations and API-driven moves leave it false.
		if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
			mOverByFinger = true
		}
	}
	override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        mGoogleMap!!.setOnMarkerClickListener(GoogleMap.OnMarkerClickListener { marker -> onMarkerClick(marker) })
        setNightModeToGoogleMap()
		mGoogleMap!!.uiSettings.isMapToolbarEnabled = false
		// Without either location permission the method stops here. No camera-change listener is
		// set and no markers or pager are built.
		if ((ContextCompat.checkSelfPermission(requireActivity(),
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(requireActivity(),
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			return
		}

		mGoogleMap!!.isMyLocationEnabled = true

        // The built-in button is hidden; centring goes through centerToMyLocation from the
        // srp_fab_center_map click.
        mGoogleMap!!.uiSettings.isMyLocationButtonEnabled = false
        enableMapScrolling(true)

        mGoogleMap!!.setOnCameraChangeListener(this)
        onUpdateMapView(mSrpViewModel!!.firstVisibleBusinessIndex)
        // Zoom 13 matches the cap used in mapAnimateCamera and centerToMyLocation.
        if (Data.appSession().getLocation() != null) {
            mGoogleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    LatLng(Data.appSession().getLocation().latitude, Data.appSession().getLocation().longitude), 13.0f))
        }

        mGoogleMap!!.setOnMyLocationChangeListener {
            currentLocation = it
        }
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // Tapping the already-selected marker changes nothing here. Returning false leaves the
        // map's default marker-click behaviour in place.
        if (selectMarker(marker)) return false
		// The default behaviour moves the camera, so the next camera change is swallowed instead
		// of raising the redo button. Turning the page fires onPageSelected, which finds this
		// marker already selected.
		mStopMapRefresh = true
		mViewPager!!.setCurrentItem(mMarkersHash!![marker]!!)
		SRPLogging.loggingMapPinClick(context)
        return false
    }

    private fun setNightModeToGoogleMap() {

        // The masked night bits choose between two raw map styles.
        when (requireContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
				mGoogleMap ?: return
                mGoogleMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireActivity(), R.raw.google_map_night_mode))
            }
            // Zero is Configuration.UI_MODE_NIGHT_UNDEFINED and gets the day style.
            Configuration.UI_MODE_NIGHT_NO, 0 -> {
				mGoogleMap ?: return
                mGoogleMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireActivity(), R.raw.google_map_clear_style))
            }

        }
    }
    fun refreshViewPager() {
        // The current page is re-applied after the adapter is rebuilt, so the user stays on the
        // same card.
        val curIndex = mViewPager!!.currentItem
        setupViewPager()
        mViewPager!!.currentItem = curIndex
    }

    private fun setupViewPager() {
        // Nothing is built when there is neither a session location nor any station.
        if (Data.appSession().getLocation() == null && mGasStations!!.size <= 0) {
            return
        }

        // The adapter gets a snapshot array of mGasStations, so pager pages line up with the
        // indexes stored in mMarkersHash.
        mSrpMapBusinessCardAdapter = SRPMapBusinessCardAdapter(requireActivity(), mGasStations!!.toTypedArray(), mSrpViewModel!!.favoriteListingID)
        mViewPager!!.setAdapter(mSrpMapBusinessCardAdapter)


        requireView().findViewById<View>(R.id.srp_best_tag_nearby).visibility = if (mGasStations!!.size > 0) View.VISIBLE else View.INVISIBLE

        // Turning off clipping while adding side padding lets the neighbouring cards show at the
        // edges, separated by the 8dp margin.
        mViewPager!!.setClipToPadding(false)
        mViewPager!!.setPadding(ViewUtil.convertDp(16, requireActivity()), 0,
                ViewUtil.convertDp(16, requireActivity()), 0)
        mViewPager!!.pageMargin = ViewUtil.convertDp(8, requireActivity())
        mViewPager!!.addOnPageChangeListener(this)
        // Exactly one of the pager and the zero-state view ends up visible, depending on whether
        // any station was added.
        mViewPager!!.visibility = if (mGasStations!!.size != 0) View.VISIBLE else View.INVISIBLE
        mZeroView!!.visibility = if (mGasStations!!.size != 0) View.INVISIBLE else View.VISIBLE
    }

    fun setupZeroViewPager() {
        if (mZeroView != null) {
            // The zero-state item is inflated into the pager itself, and both views are then
            // shown.
            View.inflate(context, R.layout.listitem_zero_state, mViewPager)
            requireView().findViewById<View>(R.id.srp_best_tag_nearby).visibility = View.INVISIBLE
            mZeroView!!.setPadding(
                    ViewUtil.convertDp(16, requireActivity()),
                    0,
                    ViewUtil.convertDp(16, requireActivity()), 0)
            mViewPager!!.visibility = View.VISIBLE
            mZeroView!!.visibility = View.VISIBLE
        }
    }

    private fun addMarkers(startPos: Int) {
        // Having no list items clears the stations and the map and returns without moving the
        // camera or drawing markers.
        val hasItems = mSrpViewModel!!.mSrpListItems != null && mSrpViewModel!!.mSrpListItems.size > 0

        if (!hasItems || mGoogleMap == null) {
            if (mGoogleMap != null) {
                mGasStations!!.clear()
                mBusinesses!!.clear()
                clearMap()
                val latLngBuilder = LatLngBounds.Builder()
                val appSession = Data.appSession()
                val myLocation = appSession.location
                if (myLocation != null) {
                    latLngBuilder.include(LatLng(myLocation.latitude, myLocation.longitude))
                }
            }
            return
        }
        clearMap()
        val latLngBuilder = LatLngBounds.Builder()
        val appSession = Data.appSession()
        val myLocation = appSession.location
        if (myLocation != null) {
            latLngBuilder.include(LatLng(myLocation.latitude, myLocation.longitude))
        }
        // Full markers for a window of items around the start position, dots for the rest
        var last = startPos
        var first = startPos - 4
        first = Math.min(last, first)
        if (first < 0) {
            first = 0
        } else {
            first = Math.min(last, first)
        }
        last = first + 10 + 4
        last = Math.min(last, mSrpViewModel!!.mSrpListItems.size)
        var markerNumberMap = first

        mGasStations!!.clear()
        mBusinesses!!.clear()
        mBestMarkerPosition = null

        var i = first
        while (i < last) {

            // markerNumberMap counts first plus each skipped item, since addMarkerInternal returns
            // 1 for a skip and 0 for an add. So i - markerNumberMap always equals the number of
            // stations already added, which is the next free pager page.
            markerNumberMap += addMarkerInternal(i, latLngBuilder, markerNumberMap, startPos)
            i++
        }

        // Items before the window, then items after it, get dot markers. They are appended to
        // mGasStations after the window's stations, so the pager order is window first, then
        // earlier items, then later ones.
        var i2 = 0
        while (i2 < first) {
            addMarkerDots(i2, latLngBuilder, markerNumberMap)
            i2++
        }

        for (i in last until mSrpViewModel!!.mSrpListItems.size) {
            addMarkerDots(i, latLngBuilder, markerNumberMap)
        }
        // The best-tag view shows only when some drawn station carries the "Best" indicator.
        requireView().findViewById<View>(R.id.srp_best_tag_nearby).visibility = if (mBestMarkerPosition == null) View.INVISIBLE else View.VISIBLE
        mapAnimateCamera(latLngBuilder)
    }

	private fun mapAnimateCamera(latLngBuilder: LatLngBounds.Builder) {
		val bounds: LatLngBounds
		try {
			// LatLngBounds.Builder.build throws when no point was included, for example with no
			// location and no valid stations. The camera then stays where it is.
			bounds = latLngBuilder.build()
		} catch (e: Exception) {
			e.printStackTrace()
			return
		}

		val size = Point()
		requireActivity().windowManager.defaultDisplay.getSize(size)
		val screenWidth = size.x
		// The bounds fit an area the width of the screen and the screen height minus the status
		// bar, with 72dp of padding.
		val toolbarHeight = ViewUtil.getScreenHeight() - ViewUtil.getStatusBarHeight(requireActivity())
		val bottomViewHeight = ViewUtil.convertDp(72, requireActivity())
        mGoogleMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, toolbarHeight, bottomViewHeight))

		val centerLocation = LatLng(
            (bounds.northeast.latitude + bounds.southwest.latitude) / 2,
            (bounds.northeast.longitude + bounds.southwest.longitude) / 2
		)
		// If the camera's zoom exceeds 13, a second animation recentres on the bounds' midpoint at
		// zoom 13, so a tight cluster never zooms in further than that.
		if (mGoogleMap!!.cameraPosition.zoom > 13f) {
			mGoogleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLocation, 13f))
		}
	}

    private fun addMarkerInternal(i: Int, latLngBuilder: LatLngBounds.Builder, markerNumberMap: Int, startPos: Int): Int {
        val business = mSrpViewModel!!.mSrpListItems[i]
        // Returning 1 means the item took no pager slot; addMarkers shifts markerNumberMap by one
        // to keep later indexes contiguous.
        if (mSrpViewModel!!.mSearchParameters == null || !mSrpViewModel!!.mSearchParameters.isGasSrp) {
            return 1
        }
        // At most ten full markers are drawn. Window items after the tenth station return here and
        // get no marker at all.
        if (mGasStations!!.size >= 10) {
            return 1
        }
        val gasStation = business as GasStation
        val options: MarkerOptions
        val gasType = Data.appSettings().gasGrade().get()
        val gasLatLng = LatLng(gasStation.latitude, gasStation.longitude)
        val gasMarkerView = GasMapMarkerView(requireActivity())
        var gasMarker: Marker? = null
        options = MarkerOptions().position(gasLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(gasMarkerView.createBitmap())).visible(true)


        gasMarker = mGoogleMap!!.addMarker(options)
        // The item at startPos is drawn in its selected form and becomes lastSelectedMarker below.
        gasMarkerView.setData(gasStation, gasType, gasMarker, i == startPos)
        if (gasMarker != null) {
            gasMarker.setTag(gasStation)
        }

        mMarkersHash!![gasMarker!!] = i - markerNumberMap

        // A station widens the camera bounds only if it is flagged as a gas station and has a
        // latitude above zero; it is still added to the pager either way.
        if (gasStation.isGasStation && gasStation.latitude > 0.0) {
            if (gasStation.getPriceIndicator(gasType).equals("Best", ignoreCase = true) && mBestMarkerPosition == null) {
                mBestMarkerPosition = gasMarker
            }
            latLngBuilder.include(gasLatLng)
        }
        if (i == startPos) {
            lastSelectedMarker = gasMarker
        }
        mGasStations!!.add(gasStation)
        return 0
    }

    private fun addMarkerDots(index: Int, latLngBuilder: LatLngBounds.Builder, markerNumberMap: Int) {
        val business = mSrpViewModel!!.mSrpListItems[index]
        if (mSrpViewModel!!.mSearchParameters == null || !mSrpViewModel!!.mSearchParameters.isGasSrp) {
            return
        }
        // A dot is skipped only once every list item already has a station entry.
        if (mGasStations!!.size >= mSrpViewModel!!.mSrpListItems.size) {
            return
        }
        val gasStation = business as GasStation
        val options: MarkerOptions
        val gasType = Data.appSettings().gasGrade().get()
        val gasLatLng = LatLng(gasStation.latitude, gasStation.longitude)
        options = MarkerOptions().position(LatLng(gasStation.latitude, gasStation.longitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_point))
        val mapMarker = mGoogleMap!!.addMarker(options)
        if (mapMarker != null) {
            mapMarker.setTag(gasStation)
        }

        // The dot's station takes the next place in mGasStations, which is also its pager page.
        mMarkersHash!![mapMarker!!] = mGasStations!!.size

        if (gasStation.isGasStation && gasStation.latitude > 0.0) {
            latLngBuilder.include(gasLatLng)
        }
        mGasStations!!.add(gasStation)

        // An empty indicator is checked first; dots can become the best marker only if no windowed
        // station claimed it.
        if (!TextUtils.isEmpty(gasStation.getPriceIndicator(gasType))) {
            if (gasStation.getPriceIndicator(gasType).equals("Best", ignoreCase = true) && mBestMarkerPosition == null) {
                mBestMarkerPosition = mapMarker
            }
        }
    }

    private fun logGasAdClick(marker: Marker) {
        // The marker's mapped index locates its station in mGasStations. Only entries not flagged
        // as gas stations are logged as business-name clicks.
        val place = mGasStations!![mMarkersHash!![marker]!!]
        if (!place.isGasStation) {
            SRPLogging.loggingBusinessNameClick(context, place, mMarkersHash!![marker]!!, false)
        }
    }

    private fun selectMarker(marker: Marker): Boolean {
        // Returning true tells callers the marker was already selected, so nothing was redrawn or
        // logged.
        if (marker == lastSelectedMarker) {
            return true
        }
        // Gas searches redraw both markers through GasMapMarkerView with their new selection
        // state; other searches swap between the large and small icons.
        if (mSrpViewModel!!.mSearchParameters.isGasSrp) {
            setGasMarkerIcon(marker, true)
            if (lastSelectedMarker != null) {
                setGasMarkerIcon(lastSelectedMarker!!, false)
            }
        } else {
            marker.setIcon(mLargeMarkerIcon)
            lastSelectedMarker?.setIcon(mSmallMarkerIcon)
        }

        lastSelectedMarker = marker
        logGasAdClick(marker)
        return false
    }

    private fun setGasMarkerIcon(marker: Marker, isSelected: Boolean) {
        // The station comes from the tag set when the marker was added, and the view redraws the
        // marker's icon for the current grade.
        val gasStation = marker.tag as GasStation?
        val gasType = Data.appSettings().gasGrade().get()
        val gasMarkerView = GasMapMarkerView(requireActivity())
        gasMarkerView.setData(gasStation, gasType, marker, isSelected)
    }


    private fun clearMap() {
        mGoogleMap!!.clear()
        mMarkersHash!!.clear()
        lastSelectedMarker = null
        // Resetting the baseline makes the next camera idle record fresh bounds for the new marker
        // set.
        mCameraStartPos = null
    }

    private fun centerToMyLocation() {
        val location: Location?

        if (mGoogleMap!!.isMyLocationEnabled) {
            location = locationHelper?.location
            if (location != null) {
                val center = LatLng(location.latitude, location.longitude)
                mGoogleMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 13.0f))

                // When no stations are loaded, centring also clears the data and reruns the search
                // at the device location.
                if (mGasStations!!.size == 0) {
                    mSrpViewModel!!.clearListAndMapData()
                    mSrpViewModel!!.redoSearchOnMap(center)
                }
            } else {
                locationHelper ?: return
                locationHelper!!.requestSingleLocationUpdate()
            }
        } else {
            locationHelper?.requestSingleLocationUpdate()
        }
    }

    private fun seekNearbyBestTag() {
		// Jumps to the "Best" marker by selecting it, panning to it and turning the pager to its
		// page. The refresh flag is then set so the resulting camera change does not offer a redo
		// search.
		if (mBestMarkerPosition != null) {
            selectMarker(mBestMarkerPosition!!)
            mGoogleMap!!.animateCamera(CameraUpdateFactory.newLatLng(mBestMarkerPosition!!.position))
            mViewPager!!.setCurrentItem(mMarkersHash!![mBestMarkerPosition!!]!!)
			SRPLogging.loggingBestNearbyClick(context)
            mStopMapRefresh = true
        }

    }

    private fun getCurrentMapLatLng(): LatLng? {
        return if (mGoogleMap != null) mGoogleMap!!.cameraPosition.target else null
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(selectedIndex: Int) {
        // This is a linear scan for the marker mapped to the new page. Page indexes are unique per
        // added station, so the first match is the only one.
        for (marker in mMarkersHash!!.keys) {
            val index = mMarkersHash!![marker]
            if (index != null && selectedIndex == index) {
                selectMarker(marker)
                break
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onCameraChange(cameraPosition: CameraPosition) {
        // The flag suppresses exactly one camera change and is then cleared.
        if (mStopMapRefresh) {
			mStopMapRefresh = false
		} else {
			val latLng = cameraPosition.target
			checkRedoSearch(latLng)
		}
	}

	private fun onShowRedoSearchButton() {
        srpFabRedoSearch?.visibility = View.VISIBLE
	}

    override fun onClick(v: View) {
        when (v.id) {
            R.id.srp_best_tag_nearby -> seekNearbyBestTag()
            R.id.srp_fab_center_map -> centerToMyLocation()
            R.id.srp_fab_redo_search -> onRedoSearch()
        }
    }

    private fun onRedoSearch() {
        val curMapCenterLatLng = getCurrentMapLatLng()
        if (curMapCenterLatLng != null) {
            // The redo button hides and the search reruns around the camera target; with no map,
            // nothing happens.
            srpFabRedoSearch?.visibility = View.GONE
            mSrpViewModel!!.clearListAndMapData()
            mSrpViewModel!!.redoSearchOnMap(curMapCenterLatLng)
        }
    }

    private fun enableMapScrolling(enableScrolling: Boolean) {
        if (mGoogleMap != null) {
            mGoogleMap!!.uiSettings.setAllGesturesEnabled(enableScrolling)
        }
    }

    companion object {
        /**
         * The view model travels as a Parcelable under the key that onCreate reads back.
         */
        fun newInstance(viewModel: SRPViewModel?): SRPMapFragment {
            val fragment = SRPMapFragment()
            val bundle = Bundle()
            bundle.putParcelable("srp_view_model", viewModel)
            fragment.arguments = bundle
            return fragment
        }
    }
}
