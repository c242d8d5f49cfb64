/*
 * Shows a detail page for either a gas station or a regular business, picked by the "bppType"
 * intent extra, with a details fragment, a Google map fragment that can be expanded, call and
 * directions buttons, and a favorite toggle for stations. onCreate reads the intent and adds the
 * matching details fragment, or finds the one restored under "BPP_DETAILS_TAG".
 * onDetailsDownloaded then shows the page and posts a handler message that creates or reattaches
 * the map fragment. The map starts as a short strip; expandMap grows it with DropDownAnim, and
 * both back paths collapse it before the page can close. The flags mMapExpanded,
 * mMapAnimationStarted and mConfigurationChanged link these paths, and favorite changes run
 * through execBG and runTask and are reported back in the result intent.
 */
package com.pelnonix.android.gas.bpp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.bumptech.glide.Glide
import com.google.android.gms.maps.MapsInitializer
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.YPContainerActivity
import com.pelnonix.android.gas.data.Business
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.data.GasStation
import com.pelnonix.android.gas.data.Location
import com.pelnonix.android.gas.data.Session
import com.pelnonix.android.gas.data.YPUserAction
import com.pelnonix.android.gas.enums.ToolbarLogScreen
import com.pelnonix.android.gas.enums.ToolbarMenuItem
import com.pelnonix.android.gas.intent.DirectionsIntent
import com.pelnonix.android.gas.intent.SearchIntent
import com.pelnonix.android.gas.log.BPPLogging
import com.pelnonix.android.gas.log.Log
import com.pelnonix.android.gas.task.favorites.FavoriteStationAddTask
import com.pelnonix.android.gas.task.favorites.FavoriteStationDeleteTask
import com.pelnonix.android.gas.util.BuildUtil
import com.pelnonix.android.gas.util.RateMeDialogUtil
import com.pelnonix.android.gas.util.UIUtil
import com.pelnonix.android.gas.view.YPScrollView
import com.pelnonix.android.util.AppUtil
import com.pelnonix.android.util.ViewUtil

class BPPActivity : YPContainerActivity(), View.OnClickListener, BPPGoogleMapFragment.OnMapActionsListener, BPPDetailsFragment.OnDetailFragmentListener, DialogInterface.OnClickListener, Session.Listener {


    /**
     * Made visible only for non-gas pages on a fresh start; onDetailsDownloaded hides it again for
     * those pages.
     */
    private var loadingProgressBar: LinearLayout? = null
    /**
     * Search term from the intent. For coupon searches onResume replaces it with the last coupon
     * term. While it is null, onDetailsDownloaded puts the business name into the toolbar search
     * field.
     */
    private var mWhat: String? = null
    private var mBusiness: Business? = null
    private var mListingId: String? = null
    private var mYpID: String? = null
    private var mFromMenuSearch: Boolean = false
    private var mFromCouponSearch: Boolean = false
    /**
     * When true, the handler reuses the map fragment tagged "BPP_MAP_TAG" instead of building a
     * new one. onSaveInstanceState sets it, and onCreate and onResume clear it whenever no such
     * fragment exists, so the handler's cast finds a fragment.
     */
    private var mConfigurationChanged: Boolean = false
    private var mBppGoogleMapFragment: BPPGoogleMapFragment? = null
    private var mBppDetailsFragment: BPPDetailsFragment? = null
    /**
     * Fetched in onCreate by tab id. Later methods dereference it with !!, so they must run after
     * onCreate.
     */
    private var mBppViewModel: BPPViewModel? = null
    /**
     * Fixed key handed to BPPViewModel.getInstance; nothing here changes it.
     */
    private var tabId: Int = 12
    /**
     * True from the start to the end of the expand animation. Both back paths return early while
     * it is set, so a back press during the animation is dropped.
     */
    private var mMapAnimationStarted: Boolean = false
    /**
     * Set by expandMap and cleared by collapseMap. It decides whether back collapses the map or
     * leaves the page.
     */
    private var mMapExpanded: Boolean = false
    private var mLaunchedThroughDeepLink: Boolean = false
    private var mBppGasDetailsFragment: BPPGasDetailsFragment? = null
    /**
     * Read from the "biz" extra. The back paths read it with ?., so it may be null on business
     * pages.
     */
    private var mStation: GasStation? = null
    /**
     * 0 unless the "bppType" extra says otherwise; any value other than BPP_TYPE_GAS takes the
     * regular business path.
     */
    private var mBppType: Int = 0


    /**
     * Undoes expandMap without animation: zooms back to the business, turns off map gestures,
     * hides the floating buttons, shrinks the container to 64dp, scrolls the page to the top and
     * turns page scrolling back on. It dereferences mBppGoogleMapFragment, so the handler must
     * have set it first.
     */
    private fun collapseMap() {
        mBppGoogleMapFragment!!.zoomToCurrentBusinessLocation()
        mMapExpanded = false
        enableMapScrolling(false)

        findViewById<View>(R.id.bpp_call_map).setVisibility(View.GONE)
        findViewById<View>(R.id.bpp_directions_map).setVisibility(View.GONE)
        val mapContainer = findViewById<FrameLayout>(R.id.bpp_map_container)
        // The height is written straight into the layout params, so requestLayout is needed for
        // the new size to show.
        mapContainer.getLayoutParams().height = ViewUtil.convertDp(64, this)
        mapContainer.requestLayout()
        val scrollView = findViewById<YPScrollView>(R.id.bpp_main_page_scroll_view)
        scrollView.smoothScrollTo(0, 0)
        scrollView.setEnableScrolling(true)
        if (mBppType != BPP_TYPE_GAS) {
            BPPLogging.getInstance().setBppPageName("MIP_business_detail")
        }
    }

    private fun enableMapScrolling(enabled: Boolean) {
        mBppGoogleMapFragment!!.enableMapScrolling(enabled)
    }

    /**
     * Height that leaves the details fragment's address view visible below the map. For example, a
     * 1920 px screen with a 72 px status bar, a 168 px action bar and a 200 px address view gives
     * 1920-72-168-200 = 1480 px. Page scrolling stops before the animation; map gestures and the
     * floating buttons come back only when it ends.
     */
    private fun expandMap() {
        mMapExpanded = true
        val animation: Animation
        val mapContainer = findViewById<FrameLayout>(R.id.bpp_map_container)
        val targetHeight: Int

        if (mBppType == BPP_TYPE_GAS) {
            targetHeight = ViewUtil.getScreenHeight() -
                    ViewUtil.getStatusBarHeight(this) -
                    ViewUtil.getActionBarHeight(this) -
                    mBppGasDetailsFragment!!.getAddressViewHeight()
            // Gas pages log through logMapClick here; business pages log through BPPLogging below.
            logMapClick()

        } else {
            targetHeight = ViewUtil.getScreenHeight() -
                    ViewUtil.getStatusBarHeight(this) -
                    ViewUtil.getActionBarHeight(this) -
                    mBppDetailsFragment!!.getAddressViewHeight()

        }

        val scrollView = findViewById<YPScrollView>(R.id.bpp_main_page_scroll_view)
        scrollView.setEnableScrolling(false)
        // DropDownAnim with down=true sets the height to targetHeight times progress, so the
        // container restarts from 0 rather than from its 64dp strip.
        animation = DropDownAnim(mapContainer, targetHeight, true)
        animation.setDuration(800)
        animation.setAnimationListener(object : Animation.AnimationListener {
            // Runs when the container reaches full height; this clears the flag that made back
            // presses return early.
            public override fun onAnimationEnd(animation: Animation) {
                enableMapScrolling(true)
                mMapAnimationStarted = false
                showFloatingButtonsOnMap()
            }

            public override fun onAnimationRepeat(animation: Animation) {
            }

            public override fun onAnimationStart(animation: Animation) {
                mMapAnimationStarted = true
            }
        })


        mapContainer.startAnimation(animation)
        if (mBppType != BPP_TYPE_GAS) {
            BPPLogging.getInstance().logMapClick(this, mBppViewModel!!.business)
            BPPLogging.getInstance().setBppPageName("MIP_business_detail_map")
        }
    }

    /**
     * Each log helper below puts the same code into prop6/eVar6 and the gas page name into
     * prop8/eVar8, sends that to Log.admsClick, then sends the code alone as "linkType" to
     * Log.ypcstClick.
     */
    private fun logCallButtonClick() {
        val linkTrackVars = Bundle()
        linkTrackVars.putString("prop6", "528")
        linkTrackVars.putString("eVar6", "528")
        linkTrackVars.putString("prop8", "MIP_gas_detail")
        linkTrackVars.putString("eVar8", "MIP_gas_detail")
        linkTrackVars.putString("events", "event20")

        Log.admsClick(this, linkTrackVars)
        val data = Bundle()
        data.putString("linkType", "528")

        Log.ypcstClick(this, data)
    }

    /**
     * Unlike the call, directions and map helpers, the two favorite helpers send no "events" key.
     */
    private fun logCallFavoriteDeselectClick() {
        val linkTrackVars = Bundle()
        linkTrackVars.putString("prop6", "2628")
        linkTrackVars.putString("eVar6", "2628")
        linkTrackVars.putString("prop8", "MIP_gas_detail")
        linkTrackVars.putString("eVar8", "MIP_gas_detail")

        Log.admsClick(this, linkTrackVars)
        val data = Bundle()
        data.putString("linkType", "2628")
        Log.ypcstClick(this, data)
    }

    private fun logCallFavoriteSelectClick() {
        val linkTrackVars = Bundle()
        linkTrackVars.putString("prop6", "2556")
        linkTrackVars.putString("eVar6", "2556")
        linkTrackVars.putString("prop8", "MIP_gas_detail")
        linkTrackVars.putString("eVar8", "MIP_gas_detail")

        Log.admsClick(this, linkTrackVars)
        val data = Bundle()
        data.putString("linkType", "2556")
        Log.ypcstClick(this, data)
    }

    private fun logDirectionsButtonClick() {
        val linkTrackVars = Bundle()
        linkTrackVars.putString("prop6", "529")
        linkTrackVars.putString("eVar6", "529")
        linkTrackVars.putString("prop8", "MIP_gas_detail")
        linkTrackVars.putString("eVar8", "MIP_gas_detail")
        linkTrackVars.putString("events", "event13")
        Log.admsClick(this, linkTrackVars)
        val data = Bundle()
        data.putString("linkType", "529")
        Log.ypcstClick(this, data)
    }

    private fun logMapClick() {
        val linkTrackVars = Bundle()
        linkTrackVars.putString("prop6", "530")
        linkTrackVars.putString("eVar6", "530")
        linkTrackVars.putString("prop8", "MIP_gas_detail")
        linkTrackVars.putString("eVar8", "MIP_gas_detail")
        linkTrackVars.putString("events", "event13")
        Log.admsClick(this, linkTrackVars)
        val data = Bundle()
        data.putString("linkType", "530")
        Log.ypcstClick(this, data)
    }

    /**
     * Any extra that is missing leaves its field null, false or 0. A missing "bppType" therefore
     * selects the business layout path.
     */
    private fun parseIntent() {
        mStation = intent.getParcelableExtra("biz")
        mBusiness = intent.getParcelableExtra("business")
        mWhat = intent.getStringExtra("searchTerm")
        mFromMenuSearch = intent.getBooleanExtra("isMenu", false)
        mFromCouponSearch = intent.getBooleanExtra("fromCoupon", false)
        mListingId = intent.getStringExtra("listingId")
        mYpID = intent.getStringExtra("ypid")
        mLaunchedThroughDeepLink = intent.getBooleanExtra("isLaunchedThroughDeepLink", false)
        mBppType = intent.getIntExtra("bppType", 0)
    }

    /**
     * Reached through runTask for TASK_ADD_FAVORITE; the varargs are not read. The station is
     * marked favorite and the icon changes only if task.execute() returns without throwing.
     * Otherwise the stack trace is printed and both stay as they were. runOnUiThread runs the icon
     * change on the main thread, where view changes must happen.
     */
    private fun runTaskAddFavoriteStation(vararg args: Any) {
        val baseContext = getBaseContext()
        var task = FavoriteStationAddTask(baseContext)
        task.setCollection("car")

        task.setGasStation(mStation!!)

        try {
            task.execute()
            mStation!!.isFavorite = true
            runOnUiThread(Runnable {
                val image = findViewById<ImageView>(R.id.bpp_gas_favorite)
                image.setImageResource(R.drawable.ic_favorite_selected)
            })


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun runTaskRemoveFavoriteStation(vararg args: Any) {
        val baseContext = getBaseContext()
        val task = FavoriteStationDeleteTask(baseContext)

        // ypId!! throws before the try block when the station carries no id, so the catch below
        // does not handle that case.
        val ypId = mStation!!.impression.ypId
        task.setYpid(ypId!!)
        try {
            task.execute()
            mStation!!.isFavorite = false
            runOnUiThread(Runnable {
                val image = findViewById<ImageView>(R.id.bpp_gas_favorite)
                image.setImageResource(R.drawable.ic_favorite_default)
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds "city, state zip" and leaves out null parts. For example, city "Austin", state "TX"
     * and zip "78701" give "Austin, TX 78701", and with no city it becomes "TX 78701". The
     * location is then stored as the session location. onDetailsDownloaded calls this only for
     * deep-link launches, and the method needs the view model's business to be non-null.
     */
    private fun setAppLocation() {
        val business = mBppViewModel!!.business!!
        val fullName = StringBuilder()
        if (business.city != null) {
            fullName.append(business.city).append(", ")
        }

        if (business.state != null) {
            fullName.append(business.state).append(" ")
        }

        if (business.zip != null) {
            fullName.append(business.zip)
        }

        val location = Location()
        location.source = 1
        location.city = business.city
        location.state = business.state
        location.zip = business.zip
        location.latitude = business.latitude
        location.longitude = business.longitude
        location.fullName = fullName.toString()

        Data.appSession().setLocation(location)
    }


    /**
     * Fills the gas header. The chain logo loads through Glide only when a path is present, and
     * the favorite icon starts from the station's current isFavorite value.
     */
    private fun setupGasBusinessCard() {


        val title = findViewById<TextView>(R.id.bpp_business_title)
        title.text = mStation!!.name


        if (!TextUtils.isEmpty(mStation!!.chainImagePath)) {
            val request = Glide.with(this).load(mStation!!.chainImagePath)
            val imageView = findViewById<ImageView>(R.id.bpp_gas_station_logo)
            request.into(imageView)
        }

        val buttonContainer = findViewById<LinearLayout>(R.id.bpp_call_directions_website_container)

        val callButton = findViewById<Button>(R.id.bpp_call_button)
        // The directions button always counts as one weight, and a phone number adds one more.
        // With a phone, the weight sum is 2.0 and each button takes half the row; without one, the
        // call layout is gone and the sum is 1.0.
        var weightSum = 1.0f
        if (mStation!!.phone != null && mStation!!.phone.length > 0) {
            weightSum += 1.0f
            callButton.text = UIUtil.formatPhoneNumber(mStation!!.phone)
            findViewById<View>(R.id.bpp_call_button_layout).setOnClickListener(this)
        } else {
            findViewById<View>(R.id.bpp_call_button_layout).visibility = View.GONE

        }

        findViewById<View>(R.id.bpp_directions_button_layout).setOnClickListener(this)

        buttonContainer.weightSum = weightSum


        val bppGasFavorite = findViewById<ImageView>(R.id.bpp_gas_favorite)
        bppGasFavorite.setImageResource(if (mStation!!.isFavorite) R.drawable.ic_favorite_selected else R.drawable.ic_favorite_default)
        // Each tap chooses remove or add from the current isFavorite. The task's success handler
        // flips that flag, so a second tap before it finishes queues the same action again. The
        // session is then asked to retrieve favorites anew.
        findViewById<View>(R.id.bpp_gas_favorite).setOnClickListener { _ ->
            if (mStation!!.isFavorite) {
                execBG(BPPActivity.TASK_REMOVE_FAVORITE)
                logCallFavoriteDeselectClick()
            } else {
                execBG(BPPActivity.TASK_ADD_FAVORITE)
                logCallFavoriteSelectClick()
            }
            Data.appSession().setRetrieveFavoriteFirstTime(true)
        }

    }

    /**
     * Runs when the expand animation ends. A gas station is used directly as a Business, which the
     * cast relies on.
     */
    private fun showFloatingButtonsOnMap() {
        var business: Business?
        if (mBppType == BPP_TYPE_GAS) {
            business = mStation as GasStation
        } else {
            business = mBppViewModel!!.business
        }

        if (mBppType == BPP_TYPE_GAS) {
            (business as Business).phone = (mStation as GasStation).phone
            // Gas pages are forced mappable, so the directions button shows for every station.
            business.mappable = true
        }

        val callButton = findViewById<FloatingActionButton>(R.id.bpp_call_map)
        val directionsButton = findViewById<FloatingActionButton>(R.id.bpp_directions_map)

        // The call button shows only when there is a non-empty phone number. Without telephony
        // service it is disabled and greyed, and it gets no click listener.
        if (!TextUtils.isEmpty(business!!.phone)) {
            callButton.visibility = View.VISIBLE
            callButton.setOnTouchListener(fabTouchListener)
            if (!AppUtil.isTelephonyServiceEnabled(this)) {
                callButton.isEnabled = false
                callButton.setBackgroundDrawable(resources.getDrawable(R.drawable.ic_btn_mip_call_disabled))

            } else {
                callButton.setOnClickListener(this)
            }
        } else {
            callButton.visibility = View.GONE
        }

        if (business.mappable) {
            directionsButton.visibility = View.VISIBLE
            directionsButton.setOnClickListener(this)
            directionsButton.setOnTouchListener(fabTouchListener)

            val params = directionsButton.getLayoutParams() as RelativeLayout.LayoutParams
            // On gas pages the directions button is lifted by the address view's height plus 16dp,
            // so it sits above the address that expandMap left visible.
            if (mBppType == BPP_TYPE_GAS) {
                params.bottomMargin = ViewUtil.convertDp(16, this) + mBppGasDetailsFragment!!.getAddressViewHeight()
            }
            directionsButton.setLayoutParams(params)

        } else {
            // With no directions button, the call button takes its place at the bottom, 16dp from
            // the right and 64dp from the bottom.
            directionsButton.visibility = View.GONE

            val params = callButton.getLayoutParams() as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.setMargins(0, 0, ViewUtil.convertDp(16, this), ViewUtil.convertDp(64, this))
            callButton.setLayoutParams(params)

        }


    }

    /**
     * Chooses the search field's left padding from three dimensions: menu arrow, coupon arrow, or
     * the plain box. The right padding is always the same, and top and bottom are 0.
     */
    private fun showHideArrowButton(view: View, showArrowButton: Boolean, isMenu: Boolean) {
        var px = 0f
        val searchField = view.findViewById<View>(R.id.toolbar_search_field)
        if (showArrowButton) {
            if (isMenu) {
                px = resources.getDimension(R.dimen.sb_left_padding_menu_arrow)
            } else {
                px = resources.getDimension(R.dimen.sb_left_padding_coupon_arrow)
            }
        } else {
            px = resources.getDimension(R.dimen.search_box_left_padding)
        }
        searchField.setPadding(px.toInt(), 0, resources.getDimension(R.dimen.search_box_right_padding).toInt(), 0)
    }

    /**
     * The field is made non-focusable even when there is no business yet, so a tap goes to its
     * click listener, which opens search, instead of starting text entry.
     */
    private fun updateToolBarSearchText() {
        val rootView = actionBarToolbar.getRootView() ?: return

        val searchField = rootView.findViewById<TextView>(R.id.toolbar_search_field)!!

        searchField.setFocusable(false)
        if (mBppViewModel == null) return
        if (mBppViewModel!!.business == null) return
        val business = mBppViewModel!!.business!!
        searchField.text = business.name
        // Rebuilds the options menu after the title changes.
        invalidateOptionsMenu()
    }


    fun getTabId(): Int {
        return tabId
    }

    /**
     * Any RESULT_OK shows the thank-you toast, whatever the requestCode was.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == RESULT_OK) {
            Toast.makeText(this, "Thank you! We are reviewing your gas prices submission.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The result is set before the animation check, so even a dropped press records the station id
     * and favorite state for the caller. isFavorite is false when there is no station.
     */
    public override fun onBackPressed() {

        val intent = Intent()
        intent.putExtra("favoriteID", mStation?.impression?.ypId)
        intent.putExtra("isFavorite", mStation?.isFavorite == true)
        setResult(Activity.RESULT_OK, intent)

        if (mMapAnimationStarted) return

        if (mMapExpanded) {
            collapseMap()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Every button cancels the dialog and records one user action. Only the positive button also
     * opens the store page, and any other value of which counts as "may rate later".
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        var userAction: YPUserAction
        var actionId: YPUserAction.ACTION_ID
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.cancel()
                startActivity(BuildUtil.getStoreIntent(this, getPackageName()))
                actionId = YPUserAction.ACTION_ID.YPUserActionRatedTheApp
                userAction = Data.ypUserAction()
                userAction.addUserAction(actionId, false, false)
            }

            DialogInterface.BUTTON_NEUTRAL -> {
                dialog.cancel()
                actionId = YPUserAction.ACTION_ID.YPUserActionMayRateLater
                userAction = Data.ypUserAction()
                userAction.addUserAction(actionId, false, false)
            }
            DialogInterface.BUTTON_NEGATIVE -> {
                dialog.cancel()
                actionId = YPUserAction.ACTION_ID.YPUserActionRefusedToRate
                userAction = Data.ypUserAction()
                userAction.addUserAction(actionId, false, false)
            }
            else -> {
                dialog.cancel()
                actionId = YPUserAction.ACTION_ID.YPUserActionMayRateLater
                userAction = Data.ypUserAction()
                userAction.addUserAction(actionId, false, false)
            }
        }
    }

    public override fun onClick(v: View) {
        var business: Business
        when (v.id) {

            R.id.bpp_call_button_layout, R.id.bpp_call_map -> {
                if (mBppType == BPP_TYPE_GAS) {
                    // Gas pages read the station again from the "biz" extra, not from mStation.
                    val station = intent.getParcelableExtra<GasStation>("biz")!!
                    business = station
                    (business as Business).phone = station.phone
                } else {
                    business = mBppViewModel!!.business!!
                }
                // A call starts only when the phone is non-null; the call is then recorded as a
                // user action and logged.
                if (business.phone != null) {
                    startActivity(AppUtil.getPhoneCallIntent(business.phone))
                    Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCalledBusiness, true, false)

                    logCallButtonClick()
                }
            }

            R.id.bpp_directions_button_layout, R.id.bpp_directions_map -> {
                if (mBppType == BPP_TYPE_GAS) {
                    val station = intent.getParcelableExtra<GasStation>("biz")!!
                    business = station
                    (business as Business).address = station.address
                    business.city = business.city
                    business.state = business.state
                    (business as Business).zip = station.zip
                } else {
                    business = mBppViewModel!!.business!!
                }

                if (business != null) {
                    startActivity(DirectionsIntent(this, business))
                    logDirectionsButtonClick()
                }
            }

            // Both toolbar views open search. The location icon also marks it as a location
            // search, and a menu search carries the earlier term.
            R.id.toolbar_location_icon, R.id.toolbar_search_field -> {
                val intent = SearchIntent(this)
                intent.setLoggingProp7("mip_business_detail_search_term")

                if (mFromMenuSearch) {
                    intent.isMenuSearch(mWhat)
                }
                if (v.id == R.id.toolbar_location_icon) {
                    intent.isBPPLocationSearch()
                }
                startActivity(intent)
            }
        }

        // Logs every click here, including gas-page clicks, whenever the view model holds a
        // business.
        if (mBppViewModel!!.business != null)
            BPPLogging.getInstance().logClick(this, v.id, mBppViewModel!!.business)
    }

    /**
     * Only gas pages set their layout here. The rest of onCreate looks views up by id, so the
     * layout must exist by then.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        enableBottomBar()
        super.onCreate(savedInstanceState)
        parseIntent()

        BPPLogging.getInstance().setBppPageName("MIP_business_detail")

        if (mBppType == BPP_TYPE_GAS) {
            setContentView(R.layout.activity_gas_bpp)
        }

        loadingProgressBar = findViewById<LinearLayout>(R.id.loading_progressbar)
        val bppMainPageScrollView = findViewById<YPScrollView>(R.id.bpp_main_page_scroll_view)
        bppMainPageScrollView.setVisibility(View.GONE)
        MapsInitializer.initialize(getApplicationContext())
        mBppViewModel = BPPViewModel.getInstance(getTabId())

        // The id falls back in order: the passed business's listing id, then the "listingId"
        // extra, then the "ypid" extra. For example, with no business and no listingId but ypid
        // "A1", listingId becomes "A1" and the fragment's ypid flag is true.
        var listingId: String?
        if (mBusiness != null) {
            listingId = mBusiness!!.impression.listingId
        } else {
            listingId = mListingId
        }


        if (listingId == null) {
            listingId = mYpID
        }

        // On a fresh start the details fragment is added under "BPP_DETAILS_TAG". After recreation
        // the fragment manager has already restored it, so it is only looked up by that tag.
        if (savedInstanceState == null) {
            if (mBppType != BPP_TYPE_GAS) {
                loadingProgressBar!!.visibility = View.VISIBLE
            }

            val trans: FragmentTransaction
            val fragment: Fragment
            if (mBppType == BPP_TYPE_GAS) {
                BPPLogging.getInstance().setBppPageName("MIP_gas_detail")
                mBppGasDetailsFragment = BPPGasDetailsFragment.newInstance(mStation)
                trans = supportFragmentManager.beginTransaction()
                fragment = mBppGasDetailsFragment!!
            } else {
                // An empty listing type is passed when no business came with the intent.
                var listingType: String? = ""
                if (mBusiness != null) {
                    listingType = mBusiness!!.listingType
                }

                mBppDetailsFragment = BPPDetailsFragment.newInstance(listingId, true, mYpID != null, listingType)
                trans = supportFragmentManager.beginTransaction()
                fragment = mBppDetailsFragment!!
            }
            trans.add(R.id.bpp_details_container, fragment, "BPP_DETAILS_TAG").commit()


        } else {
            if (mBppType == BPP_TYPE_GAS) {
                BPPLogging.getInstance().setBppPageName("MIP_gas_detail")
                mBppGasDetailsFragment = supportFragmentManager.findFragmentByTag("BPP_DETAILS_TAG") as BPPGasDetailsFragment
                // Gas pages start with the flag false, so the handler builds a new map. Business
                // pages start with it true so the restored map can be reused, unless the check
                // below finds none.
                mConfigurationChanged = false

            } else {
                mBppDetailsFragment = supportFragmentManager.findFragmentByTag("BPP_DETAILS_TAG") as BPPDetailsFragment
                mConfigurationChanged = true
            }


            val mapFragment = supportFragmentManager.findFragmentByTag("BPP_MAP_TAG")
            if (mapFragment == null) {
                mConfigurationChanged = false
            }
            // After recreation, a business still held by the per-tab view model rebuilds the page
            // right away by running onDetailsDownloaded directly.
            if (mBppViewModel!!.business != null) {
                onDetailsDownloaded()
            }
        }
    }

    /**
     * Removes the session listener that onResume registers.
     */
    override fun onDestroy() {
        super.onDestroy()
        Data.appSession().removeListener(this)
    }

    /**
     * Called by the details fragment through OnDetailFragmentListener, and by onCreate after
     * recreation. The map fragment is built from a handler message, so the transaction runs on a
     * later pass of the message loop rather than inside this callback.
     */
    override fun onDetailsDownloaded() {
        if (mBppType != BPP_TYPE_GAS) {
            loadingProgressBar!!.visibility = View.GONE
        }
        findViewById<View>(R.id.bpp_main_page_scroll_view).visibility = View.VISIBLE

        if (mBppType == BPP_TYPE_GAS) {
            setupGasBusinessCard()
            handler.sendEmptyMessage(BPP_GAS_MAP_FRAGMENT)

        } else {
            // The business name goes into the toolbar only when no search term was given.
            if (mWhat == null) {
                updateToolBarSearchText()
            }
            showHideMyBookViewOnMap(false)
            handler.sendEmptyMessage(BPPActivity.BPP_MAP_FRAGMENT)
            if (mLaunchedThroughDeepLink) {
                setAppLocation()
            }
            val business = mBppViewModel!!.business
            BPPLogging.getInstance().logPageView(this, business)
        }

    }

    override fun onMapDirectionsDownloaded() {
        val business = mBppViewModel!!.business
        val directionsData = mBppViewModel!!.directionsData
        if (directionsData != null) {
            directionsData.isSameLocation(business!!.latitude, business.longitude)
        }
    }

    /**
     * Ignored while the map is already expanded. showMapInExpandState below has no such check.
     */
    override fun onMapExpandListener() {
        if (!mMapExpanded) {
            expandMap()
        }
    }

    /**
     * Does nothing until the handler has created or reattached the map fragment.
     */
    override fun onMapZoomToServingLocation() {
        if (mBppGoogleMapFragment != null) {
            mBppGoogleMapFragment!!.zoomToServingLocation()
        }
    }

    protected override fun onResume() {
        super.onResume()

        // Clears the reuse flag when the map fragment no longer exists, so a later handler message
        // builds a new map instead of failing the cast.
        if (mConfigurationChanged) {
            val mapFragment = supportFragmentManager.findFragmentByTag("BPP_MAP_TAG")
            if (mapFragment == null) {
                mConfigurationChanged = false
            }
        }

        // Added on every resume and removed in onDestroy.
        Data.appSession().addListener(this)


        val toolbar = getActionBarToolbar()
        showToolbarDefaultItems(false)


        if (mBppType != BPP_TYPE_GAS) {
            toolbar.tag = ToolbarMenuItem.MENU_ITEM_3DOT_ICON
        }
        toolbar.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.MIP_BUSINESS_DETAIL)
        enableToolbarWhiteBackButton(true, onBackClickListener)
        val params = Toolbar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Gas pages show a plain white title; business pages get an inflated search box instead.
        if (mBppType == BPP_TYPE_GAS) {
            params.setMarginEnd(resources.getDimension(R.dimen.search_box_left_right_margin).toInt())

            toolbar.setTitle("More Details")
            toolbar.setTitleTextColor(Color.WHITE)
        } else {
            val customView = layoutInflater.inflate(R.layout.toolbar_searchbox, null)


            val searchField = customView.findViewById<TextView>(R.id.toolbar_search_field)
            searchField.isFocusable = false
            searchField.setOnClickListener(this)
            searchField.visibility = View.VISIBLE

            if (mFromMenuSearch) {
                showHideArrowButton(customView, true, true)
            } else if (mFromCouponSearch) {
                showHideArrowButton(customView, true, false)
                // For coupon searches mWhat is replaced with the session's last coupon term. That
                // also stops onDetailsDownloaded from overwriting the field with the business
                // name.
                mWhat = Data.srpSession().couponLastSearchTerm
            }

            var value = mWhat
            // With no term and no business, the field stays empty until updateToolBarSearchText
            // fills it.
            if (value == null) {
                if (mBusiness != null) {
                    value = mBusiness!!.name
                    searchField.text = value
                }
            } else {
                searchField.text = value
            }
            customView.layoutParams = params
            // The box added on an earlier resume is taken out first, so the toolbar holds one.
            toolbar.removeView(toolbar.findViewById<View>(R.id.toolbar_search_field)?.parent as View?)
            toolbar.addView(customView)
        }

        // Checked on every resume. This activity handles all three dialog buttons through
        // onClick(DialogInterface, Int).
        val showRateMeDialog = RateMeDialogUtil.showRateMeDialog()
        if (showRateMeDialog) {
            BPPUtil.showAlertDialog(this, null,
                    "We hope you're enjoying the " + getString(R.string.app_name)
                            + " app. Please take a moment to rate it!",
                    "Rate " + getString(R.string.app_name) + "\nNow",
                    "Maybe\nLater", "No\nThanks",
                    this, this, this)
        }
    }

    /**
     * Makes this same instance reuse its map fragment if it resumes later; onResume clears the
     * flag when no map fragment exists.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mConfigurationChanged = true
    }

    override fun onSessionChanged(session: Session, property: String) {

    }

    /**
     * Dispatches the ids that the favorite click passes to execBG; unknown ids do nothing.
     */
    override fun runTask(taskId: Int, vararg args: Any) {
        when (taskId) {
            TASK_ADD_FAVORITE -> runTaskAddFavoriteStation(*args)
            TASK_REMOVE_FAVORITE -> runTaskRemoveFavoriteStation(*args)
            else -> {
            }
        }
    }

    fun showHideMyBookViewOnMap(showMybook: Boolean): Boolean {

        return false
    }

    override fun showMapInExpandState() {
        expandMap()
    }

    /**
     * Sets the view's height from the animation progress. Going down, a 1480 px target at t=0.5
     * gives 740 px; going up, t=0.25 gives 1110 px. The scroll target is fixed at construction as
     * the bottom of the call/directions row, and each frame scrolls the page there.
     */
    inner class DropDownAnim(private val view: View, private val targetHeight: Int, private val down: Boolean) : Animation() {
        private val mScrollView: YPScrollView
        private val mScrollViewScrollPos: Int

        init {
            mScrollView = findViewById<YPScrollView>(R.id.bpp_main_page_scroll_view)
            mScrollViewScrollPos = findViewById<View>(R.id.bpp_call_directions_website_container).getBottom()
        }

        protected override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val newHeight: Int
            newHeight = if (down) {
                (targetHeight * interpolatedTime).toInt()
            } else {
                (targetHeight * (1 - interpolatedTime)).toInt()
            }
            mScrollView.smoothScrollTo(0, mScrollViewScrollPos)
            view.getLayoutParams().height = newHeight

            // The layout request is posted 100 ms later on every frame, not run at once.
            Handler().postDelayed({ view.requestLayout() }, 100)

        }

        /**
         * Returning true tells the framework that this animation changes layout bounds.
         */
        public override fun willChangeBounds(): Boolean {
            return true
        }
    }

    companion object {
        /**
         * Matches the "bppType" extra read in parseIntent.
         */
        private val BPP_TYPE_GAS = 1
        // Handler messages: map for a regular business, map for a gas station
        private val BPP_MAP_FRAGMENT = 1
        private val BPP_GAS_MAP_FRAGMENT = 2
        /**
         * Task ids go to execBG and runTask. They are a separate channel from the handler ids, so
         * sharing the value 1 with BPP_MAP_FRAGMENT does not clash.
         */
        private val TASK_ADD_FAVORITE = 0
        private val TASK_REMOVE_FAVORITE = 1
    }


    /**
     * On ACTION_DOWN both floating buttons get the action bar color as their ripple. Returning
     * false leaves the event unconsumed, so the button's own press and click handling still run.
     */
    private var fabTouchListener: View.OnTouchListener = View.OnTouchListener { v, event ->
        val call = findViewById<FloatingActionButton>(R.id.bpp_call_map)
        val directions = findViewById<FloatingActionButton>(R.id.bpp_directions_map)

        var rect: Rect? = null
        if (event.action == MotionEvent.ACTION_DOWN) {
            rect = Rect(v.left, v.top, v.right, v.bottom)
            call.rippleColor = resources.getColor(R.color.action_bar_background)
            directions.rippleColor = resources.getColor(R.color.action_bar_background)
        }
        if (event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_CANCEL) {
            if (rect != null && !rect.contains(v.left + event.x.toInt(), v.top + event.y.toInt())) {
                call.rippleColor = Color.WHITE
                call.isPressed = false
                directions.rippleColor = Color.WHITE
                directions.isPressed = false
            }
        }
        false
    }

    /**
     * Creates or reattaches the map fragment after the details are ready. When
     * mConfigurationChanged is true, the fragment under "BPP_MAP_TAG" is reused; otherwise the new
     * one replaces any restored one, so a second map is not added to the container.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            mBppViewModel!!.business
            when (msg.what) {
                BPP_MAP_FRAGMENT, BPP_GAS_MAP_FRAGMENT -> if (!mConfigurationChanged) {
                    if (msg.what == BPP_MAP_FRAGMENT) {
                        mBppGoogleMapFragment = BPPGoogleMapFragment.newInstance()
                    } else {
                        // The gas map is placed at the coordinates of the station from the "biz"
                        // extra.
                        val station = getIntent().getParcelableExtra<GasStation>("biz")!!

                        mBppGoogleMapFragment = BPPGoogleMapFragment.newInstance()
                        mBppGoogleMapFragment!!.setGasStationLocation(station.latitude, station.longitude)
                    }

                    supportFragmentManager.beginTransaction()
                            .replace(R.id.bpp_map_container, mBppGoogleMapFragment!!, "BPP_MAP_TAG")
                            .commit()
                } else {
                    // The cast relies on a fragment being present under "BPP_MAP_TAG"; onCreate
                    // and onResume clear the flag when it is missing.
                    mBppGoogleMapFragment = supportFragmentManager.findFragmentByTag("BPP_MAP_TAG") as BPPGoogleMapFragment

                }
            }
        }
    }

    /**
     * The toolbar back button follows onBackPressed's result and map-collapse rules, but leaves
     * through onSoftBackPressed and finish instead of super.onBackPressed.
     */
    private val onBackClickListener = View.OnClickListener {
        val intent = Intent()
        intent.putExtra("favoriteID", mStation?.impression?.ypId)
        intent.putExtra("isFavorite", mStation?.isFavorite == true)

        setResult(Activity.RESULT_OK, intent)

        if (mMapAnimationStarted) return@OnClickListener

        if (mMapExpanded) {
            collapseMap()
        } else {
            onSoftBackPressed()

            finish()

        }
    }
}
