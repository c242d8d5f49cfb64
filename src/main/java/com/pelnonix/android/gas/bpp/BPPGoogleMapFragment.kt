/*
 * Shows a small, non-interactive map preview of the current business inside BPPActivity. When the
 * map is ready, it pins and centres on the business coordinates if the business is mappable.
 * Otherwise it uses coordinates passed to setGasStationLocation, and failing that it only centres
 * on the tab's serving location. A tap on the map or the pin tells the host activity to expand the
 * map and unlocks gestures. Business and serving location come from the BPPViewModel instance
 * keyed by the host's tab id, so the host must be a BPPActivity that implements
 * OnMapActionsListener.
 */
package com.pelnonix.android.gas.bpp

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.data.Business
import com.pelnonix.android.util.ViewUtil

class BPPGoogleMapFragment : Fragment(), OnMapReadyCallback {
    private var mGoogleMap: GoogleMap? = null
    private var mCallback: OnMapActionsListener? = null
    private var mMarker: Marker? = null
    private var mLat: Double = 0.toDouble()
    private var mLng: Double = 0.toDouble()
    private var mBusiness: Business? = null

    /**
     * Reads only the night bits of the current uiMode: NIGHT_YES selects the night style, while
     * NIGHT_NO and NIGHT_UNDEFINED both get the clear style. Nothing changes while mGoogleMap is
     * still null.
     */
    private fun setNightModeToGoogleMap() {
        val currentNightMode =
            context!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> if (mGoogleMap != null) {
                mGoogleMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireActivity(), R.raw.google_map_clear_style))
            }
            Configuration.UI_MODE_NIGHT_YES -> if (mGoogleMap != null) {
                mGoogleMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireActivity(), R.raw.google_map_night_mode))
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> if (mGoogleMap != null) {
                mGoogleMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireActivity(), R.raw.google_map_clear_style))
            }
        }
    }

    /**
     * Has no effect before onMapReady has stored the map; the host uses it to lock or unlock
     * panning and zooming after the initial state.
     */
    fun enableMapScrolling(enable: Boolean) {
        mGoogleMap?.uiSettings?.setAllGesturesEnabled(enable)
    }

    interface OnMapActionsListener {
        fun onMapExpandListener()
    }

    /**
     * A host activity that does not implement the listener fails here with a message naming that
     * activity, rather than failing later on a tap.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mCallback = requireActivity() as OnMapActionsListener
        } catch (e: ClassCastException) {
            throw ClassCastException("${requireActivity()} must implement OnMapActionsListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The business is captured once at creation, so later changes to the view model's business
        // are not picked up by this fragment.
        mBusiness = BPPViewModel.getInstance((context as BPPActivity?)!!.getTabId()).business
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_google_map, container, false)
        val mapFragment = childFragmentManager.findFragmentById(R.id.google_map) as SupportMapFragment
        // The nested SupportMapFragment comes from the inflated layout, and onMapReady is called
        // back later, once the map exists.
        mapFragment.getMapAsync(this)
        return view
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        setNightModeToGoogleMap()
        mGoogleMap!!.uiSettings.isMapToolbarEnabled = false
        // Enabling the my-location layer throws SecurityException without location permission; it
        // is caught and logged so the rest of the setup still runs.
        try {
            mGoogleMap!!.isMyLocationEnabled = true
        } catch (e: SecurityException) {
            e.printStackTrace()
        }

        mGoogleMap!!.uiSettings.isMyLocationButtonEnabled = false
        mGoogleMap!!.uiSettings.isZoomControlsEnabled = false
        // The map starts as a static preview: no toolbar, buttons or gestures until the user taps
        // it.
        mGoogleMap!!.uiSettings.setAllGesturesEnabled(false)

        mGoogleMap!!.setOnMapClickListener {
            mCallback!!.onMapExpandListener()
            mGoogleMap!!.uiSettings.setAllGesturesEnabled(true)
        }

        mGoogleMap!!.setOnMarkerClickListener {
            mCallback!!.onMapExpandListener()
            mGoogleMap!!.uiSettings.setAllGesturesEnabled(true)
            // Returning true consumes the marker click, so the map's default marker handling does
            // not run after the expand call.
            true
        }

        val servingLocation = BPPViewModel.getInstance((context as BPPActivity?)!!.getTabId()).servingLocation

        // Coordinates of exactly 0.0 on either axis count as unset. For example, with a
        // non-mappable business and mLat 45.0, mLng 0.0, no pin is added and the camera goes to
        // the serving location instead.
        if (mBusiness?.mappable == true || (mLat != 0.0 && mLng != 0.0)) {
            // Pin map to location
            val latLng = if (mBusiness?.mappable == true) {
                LatLng(mBusiness!!.latitude, mBusiness!!.longitude)
            } else {
                LatLng(mLat, mLng)
            }

            // The marker is kept so zoomToCurrentBusinessLocation can reset its icon. The anchor
            // centres the pin horizontally and places the point 60% down the icon.
            mMarker = mGoogleMap!!.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .icon(ViewUtil.getBitmapDescriptor(context, R.drawable.ic_map_pin_lrg))
                    .anchor(0.5f, 0.6f)
                    .visible(true)
            )
            // Move to the pinned location
            mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(
                latLng, DEFAULT_ZOOM.toFloat()
            ))
        } else if (servingLocation != null) {
            // Move to the serving location
            mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(
                LatLng(servingLocation.latitude, servingLocation.longitude), DEFAULT_ZOOM.toFloat()
            ))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Availability is checked again to get the error code for the dialog, whose request code
        // is 0. getErrorDialog can return null, and then nothing is shown.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireActivity()) != ConnectionResult.SUCCESS) {
            val dialog = GoogleApiAvailability.getInstance()
                .getErrorDialog(
                    requireActivity(),
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireActivity()),
                    0
                )
            dialog?.show()
        }
    }

    /**
     * These fallback coordinates are read in onMapReady, so they must be set before the map is
     * ready to produce the initial pin.
     */
    fun setGasStationLocation(lat: Double, lng: Double) {
        this.mLat = lat
        this.mLng = lng
    }

    fun zoomToCurrentBusinessLocation() {
        // Uses the same choice of location as onMapReady. It requires the map to be ready, since
        // mGoogleMap is dereferenced with !!.
        if (mBusiness?.mappable == true || (mLat != 0.0 && mLng != 0.0)) {
            val latLng = if (mBusiness?.mappable == true) {
                LatLng(mBusiness!!.latitude, mBusiness!!.longitude)
            } else {
                LatLng(mLat, mLng)
            }
            // Restore the pin icon and move to the location
            mMarker?.setIcon(ViewUtil.getBitmapDescriptor(context, R.drawable.ic_map_pin_lrg))
            mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(
                latLng, DEFAULT_ZOOM.toFloat()
            ))
        }
    }

    fun zoomToServingLocation() {
        // Does nothing before the map is ready; otherwise it expects the tab's view model to
        // already hold a serving location.
        if (mGoogleMap != null) {
            val servingLocation = BPPViewModel.getInstance((context as BPPActivity?)!!.getTabId()).servingLocation!!
            mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(
                LatLng(servingLocation.latitude, servingLocation.longitude), DEFAULT_ZOOM.toFloat()
            ))
        }
    }

    companion object {
        /**
         * Zoom level 13 is used for every camera move in this fragment.
         */
        private const val DEFAULT_ZOOM = 13

        fun newInstance(): BPPGoogleMapFragment {
            return BPPGoogleMapFragment()
        }
    }
}
