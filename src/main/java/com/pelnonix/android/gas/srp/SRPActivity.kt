package com.pelnonix.android.gas.srp

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.PersistableBundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.cardview.widget.CardView
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.YPContainerActivity
import com.pelnonix.android.data.DataBlob
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.data.FilterInfo
import com.pelnonix.android.gas.data.GasStation
import com.pelnonix.android.gas.data.Location
import com.pelnonix.android.gas.data.Session
import com.pelnonix.android.gas.data.session.AppSession
import com.pelnonix.android.gas.enums.ToolbarMenuItem
import com.pelnonix.android.gas.favorite.FavoriteActivity
import com.pelnonix.android.gas.filter.FilterActivity
import com.pelnonix.android.gas.filter.FilterAdapter
import com.pelnonix.android.gas.filter.FilterItemListener
import com.pelnonix.android.gas.filter.FilterObject
import com.pelnonix.android.gas.intent.GasFilterIntent
import com.pelnonix.android.gas.intent.SRPIntent
import com.pelnonix.android.gas.intent.SearchIntent
import com.pelnonix.android.gas.intent.WebViewIntent
import com.pelnonix.android.gas.log.LogClickListener
import com.pelnonix.android.gas.log.SRPLogging
import com.pelnonix.android.gas.srp.listeners.SrpViewModelListener
import com.pelnonix.android.gas.task.favorites.FavoritesCollectionGetTask
import com.pelnonix.android.gas.util.BuildUtil
import com.pelnonix.android.gas.util.GoogleUtil
import com.pelnonix.android.gas.util.Typefaces
import com.pelnonix.android.gas.util.UIUtil
import com.pelnonix.android.gas.view.ClickableDrawableTextView
import com.pelnonix.android.gas.view.RobotoArrayAdapter
import com.pelnonix.android.gas.view.SrpFilterBarView
import com.pelnonix.android.util.AppUtil
import com.pelnonix.android.util.ViewUtil
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

class SRPActivity : YPContainerActivity(), SrpViewModelListener, View.OnClickListener,
    Session.Listener, FilterItemListener {
    private var mSearchTextField: TextView? = null
    private var mListRecyclerView: RecyclerView? = null
    private var toolbarTitle: TextView? = null
    internal var mSrpViewModel: SRPViewModel? = null
    private var mDidYouMeanBar: ClickableDrawableTextView? = null
    private var m_firstCompletion = true
    private var mDownloadStatus = 0
    private var mIsMapView = false
    private var mSrpMapFragment: SRPMapFragment? = null
    private var mExecutor: ExecutorService? = null
    private var mLoadingProgressBar: LinearLayout? = null
    private var mSrpTopMessagingBar: LinearLayout? = null
    private var mFilterLayout: LinearLayout? = null
    private var mSrpListAdapter: SRPListAdapter? = null
    private var gasStationLogoMap: HashMap<*, *>? = null
    private var mCuisineChanged = false
    private val mContext: Context = this
    private var mNestedScrollView: NestedScrollView? = null
    private var mRecycleViewFilter: RecyclerView? = null
    private var mCardView: CardView? = null
    private var collapsingToolbar: AppBarLayout? = null
    private var mRefreshAfterFilterModelScreen = false
    private var mSrpActivityInForeGround = true
    private var filterAdapter: FilterAdapter? = null


    private fun addRemoveTouch(enableTouch: Boolean) {
        if (enableTouch) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    private fun buildVersionString(): String {
        val versionName = AppUtil.getVersionName(this, packageName)
        return "Current Version: " + versionName + " (99)"
    }

    internal fun clearDataAndDownloadNewItems() {
        mNestedScrollView!!.fullScroll(View.FOCUS_UP)
        mNestedScrollView!!.smoothScrollTo(0, 0)
        collapsingToolbar!!.setExpanded(true)
        mListRecyclerView!!.smoothScrollToPosition(0)
        mSrpViewModel!!.clearListAndMapData()
        mSrpViewModel!!.downloadSrpData(mSrpViewModel!!.mSearchParameters.downloadAds, true)
    }

    private fun configureMapView(justMapView: Boolean) {
        mIsMapView = true
        SRPLogging.mIsMapExpanded = true
        val mapParent = findViewById<FrameLayout>(R.id.map_container)
        val fabView =
            findViewById<View>(R.id.srp_fab_list_map_fliper)
        var bookmark: Boolean
        val fabLayoutParams = fabView.layoutParams as RelativeLayout.LayoutParams

        /*change fab location*/
        fabLayoutParams.setMargins(
            fabLayoutParams.leftMargin, fabLayoutParams.topMargin, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16f,
                resources.displayMetrics
            ).toInt(),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 130f,
                resources.displayMetrics
            ).toInt()
        )

        //only look up the first visible business when switching from the list view
        if (!justMapView) {
            bookmark = setFirstBusinessViewPosition()
        } else {
            bookmark = false
        }

        mListRecyclerView!!.visibility = View.GONE
        mapParent.visibility = View.VISIBLE

        if (mSrpMapFragment == null) {

            // create map fragment
            mSrpMapFragment = SRPMapFragment.newInstance(mSrpViewModel)

            // add map fragment
            val transaction =
                supportFragmentManager.beginTransaction()
            transaction.add(R.id.map_container, mSrpMapFragment!!, "G_MAP").commit()
            mSrpMapFragment!!.downloadStatus(mDownloadStatus)
            mSrpMapFragment!!.setupZeroViewPager()
        } else {
            if (bookmark) {
                mSrpMapFragment!!.onUpdateMapView(mSrpViewModel!!.firstVisibleBusinessIndex)
            }
        }

        // hide sort views on the map
        findViewById<View>(R.id.gas_order).visibility = View.GONE
        findViewById<View>(R.id.gas_order_dropdown).visibility = View.GONE
    }

    private fun createFilterBarView(
        label: String,
        select: Boolean,
        info: FilterInfo?
    ): SrpFilterBarView {
        val filterBarView = SrpFilterBarView(mContext)
        filterBarView.setFilterData(label, info)
        filterBarView.setOnClickListener(this)
        filterBarView.isSelected = select
        if (mFilterLayout!!.childCount == 0) filterBarView.setMarginStart(16)
        // price level filters are hidden
        if (label == "$" || label == "$$" || label == "$$$" || label == "$$$$") {
            filterBarView.setMarginStart(0)
            filterBarView.setDrawable(R.drawable.bg_srp_filter_bar_3side)
            filterBarView.visibility = View.GONE
        }
        return filterBarView
    }

    private fun displayNoNetworkUi(status: Int) {
        val fabView =
            findViewById<FloatingActionButton>(R.id.srp_fab_list_map_fliper)
        findViewById<View>(R.id.map_container).visibility = View.GONE
        findViewById<View>(R.id.list_container).visibility = View.GONE
        when (status) {
            1 -> {
                // remove fab
                fabView.visibility = View.GONE
                // show network error layout
                findViewById<View>(R.id.no_service_layout).visibility = View.VISIBLE
                val noServiceText = findViewById<TextView>(R.id.no_service_text_view)
                setGreatGoodListFooter(false)
                noServiceText.typeface = Typefaces.get(this, "Roboto-Medium.ttf")
            }
            4 -> {
                fabView.visibility = View.VISIBLE
                findViewById<View>(R.id.no_service_layout).visibility = View.GONE
                setGreatGoodListFooter(false)
                if (mIsMapView) {
                    findViewById<View>(R.id.map_container).visibility = View.VISIBLE
                    findViewById<View>(R.id.no_result_layout).visibility = View.GONE

                    fabView.setImageResource(R.drawable.ic_hdr_list_white)

                    //re-set Layout Params so the position of the fab is always
                    //same as the fab used to go back from listview -> mapview
                    val listFabLayout = fabView.layoutParams as ViewGroup.MarginLayoutParams
                    listFabLayout.setMargins(
                        ViewUtil.convertDp(8, this@SRPActivity),
                        ViewUtil.convertDp(8, this@SRPActivity),
                        ViewUtil.convertDp(16, this@SRPActivity),
                        ViewUtil.convertDp(130, this@SRPActivity) //this is needed because of the collapsingToolbar layout
                    )
                    fabView.layoutParams = listFabLayout
                } else {
                    findViewById<View>(R.id.list_container).visibility = View.VISIBLE
                    mListRecyclerView!!.visibility = View.GONE
                    findViewById<View>(R.id.no_result_layout).visibility = View.VISIBLE
                    collapsingToolbar!!.setExpanded(true)
                }
            }
            2 -> {
                fabView.visibility = View.VISIBLE
                findViewById<View>(R.id.no_service_layout).visibility = View.GONE
                setGreatGoodListFooter(false)
                if (mIsMapView) {
                    findViewById<View>(R.id.map_container).visibility = View.VISIBLE
                    findViewById<View>(R.id.no_result_layout).visibility = View.GONE

                    fabView.setImageResource(R.drawable.ic_hdr_list_white)

                    //re-set Layout Params so the position of the fab is always
                    //same as the fab used to go back from listview -> mapview
                    val listFabLayout = fabView.layoutParams as ViewGroup.MarginLayoutParams
                    listFabLayout.setMargins(
                        ViewUtil.convertDp(8, this@SRPActivity),
                        ViewUtil.convertDp(8, this@SRPActivity),
                        ViewUtil.convertDp(16, this@SRPActivity),
                        ViewUtil.convertDp(130, this@SRPActivity) //this is needed because of the collapsingToolbar layout
                    )
                    fabView.layoutParams = listFabLayout
                } else {
                    findViewById<View>(R.id.list_container).visibility = View.VISIBLE
                    mListRecyclerView!!.visibility = View.GONE
                    val listShouldBeGone = mSrpListAdapter!!.itemCount <= 0
                    mListRecyclerView!!.visibility = if (listShouldBeGone) View.GONE else View.VISIBLE
                    findViewById<View>(R.id.no_result_layout).visibility = View.VISIBLE
                    collapsingToolbar!!.setExpanded(true)
                }
            }
            else -> {
                fabView.visibility = View.VISIBLE
                findViewById<View>(R.id.no_service_layout).visibility = View.GONE
                findViewById<View>(R.id.no_result_layout).visibility = View.GONE
                setGreatGoodListFooter(true)
                if (mIsMapView) {
                    findViewById<View>(R.id.map_container).visibility = View.VISIBLE

                    fabView.setImageResource(R.drawable.ic_hdr_list_white)

                    //re-set Layout Params so the position of the fab is always
                    //same as the fab used to go back from listview -> mapview
                    val listFabLayout = fabView.layoutParams as ViewGroup.MarginLayoutParams
                    listFabLayout.setMargins(
                        ViewUtil.convertDp(8, this@SRPActivity),
                        ViewUtil.convertDp(8, this@SRPActivity),
                        ViewUtil.convertDp(16, this@SRPActivity),
                        ViewUtil.convertDp(130, this@SRPActivity) //this is needed because of the collapsingToolbar layout
                    )
                    fabView.layoutParams = listFabLayout
                } else {    // list
                    findViewById<View>(R.id.list_container).visibility = View.VISIBLE
                    mListRecyclerView!!.visibility = View.VISIBLE
                }
            }
        }
    }

    private val gasGradeIndex: Int
        get() {
            val grade = Data.appSettings().gasGrade().get()
            val gradeString = grade.lowercase(Locale.getDefault())
            when (gradeString) {
                "regular" -> return 1
                "midgrade" -> return 2
                "premium" -> return 3
                "diesel" -> return 4
            }
            return 1
        }
    private val gasSortIndex: Int
        get() {
            val sort = Data.appSettings().gasSort().get()
            val sortString = sort.lowercase(Locale.getDefault())
            when (sortString) {
                "distance" -> return 1
                "price" -> return 2
            }
            return 1
        }

    private fun handleFilterBarClick(view: View) {
        // clear the action type
        if (intent.getIntExtra("action", 0) != 0) {
            mSrpViewModel!!.mSearchParameters.actionType = 0
        }

        // Filters button
        if (view.getTag(R.id.srp_slim_filter_label) == "Filters") {
            onFilterBarClicked()
            SRPLogging.loggingFilterIconClick(mContext)
        } else {
            // update data based on condition
            if (mSrpViewModel!!.mSearchParameters.isGasSrp) {
                // selection status didn't change
                if (view.isSelected) {
                    return
                }

                // update data based on condition
                if (view.getTag(R.id.srp_slim_filter_label) == resources
                        .getString(R.string.gas_srp_filter_distance)
                ) {
                    Data.appSettings().gasSort().set("distance")
                    mFilterLayout!!.getChildAt(1).isSelected = false
                } else if (view.getTag(R.id.srp_slim_filter_label) == resources
                        .getString(R.string.filter_price)
                ) {
                    Data.appSettings().gasSort().set("price")
                    mFilterLayout!!.getChildAt(0).isSelected = false
                } else if (view.getTag(R.id.srp_slim_filter_label) == resources
                        .getString(R.string.gas_srp_filter_regular)
                ) {
                    Data.appSettings().gasGrade().set("regular")
                    mFilterLayout!!.getChildAt(3).isSelected = false
                    mFilterLayout!!.getChildAt(4).isSelected = false
                    mFilterLayout!!.getChildAt(5).isSelected = false
                } else if (view.getTag(R.id.srp_slim_filter_label) == resources
                        .getString(R.string.gas_srp_filter_midgrade)
                ) {
                    Data.appSettings().gasGrade().set("midgrade")
                    mFilterLayout!!.getChildAt(2).isSelected = false
                    mFilterLayout!!.getChildAt(4).isSelected = false
                    mFilterLayout!!.getChildAt(5).isSelected = false
                } else if (view.getTag(R.id.srp_slim_filter_label) == resources
                        .getString(R.string.gas_srp_filter_premium)
                ) {
                    Data.appSettings().gasGrade().set("premium")
                    mFilterLayout!!.getChildAt(2).isSelected = false
                    mFilterLayout!!.getChildAt(3).isSelected = false
                    mFilterLayout!!.getChildAt(5).isSelected = false
                } else if (view.getTag(R.id.srp_slim_filter_label) == resources
                        .getString(R.string.gas_srp_filter_diesal)
                ) {
                    Data.appSettings().gasGrade().set("diesel")
                    mFilterLayout!!.getChildAt(2).isSelected = false
                    mFilterLayout!!.getChildAt(3).isSelected = false
                    mFilterLayout!!.getChildAt(4).isSelected = false
                }

                // update selection status
                view.isSelected = true
            } else {
                // Menu Search
                if (view.getTag(R.id.srp_slim_filter_label) == resources
                        .getString(R.string.filter_menu_search)
                ) {
                    val intent = SearchIntent(this)
                    intent.isMenuSearch(true)
                    startActivity(intent)
                    SRPLogging.loggingMenuSearchClick(mContext)
                    return
                }

                // update data based on condition
                if (view.isSelected) {
                    // update selection status
                    view.isSelected = false

                    // remove selection
                    mSrpViewModel!!.mSearchParameters.mSelectedFilters
                        .remove(view.getTag(R.id.srp_slim_filter_label))
                } else {
                    // update selection status
                    view.isSelected = true

                    // save selection
                    mSrpViewModel!!.mSearchParameters.mSelectedFilters[view.getTag(R.id.srp_slim_filter_label) as String] =
                        view.getTag(R.id.srp_slim_filter_info) as FilterInfo
                }
            }

            //the price filter only triggers a download on the gas SRP
            if (view.getTag(R.id.srp_slim_filter_label) == resources.getString(R.string.filter_price)
            ) {
                if (!mSrpViewModel!!.mSearchParameters.isGasSrp) return
            }


            // filteredSearch changed
            mSrpViewModel!!.mSearchParameters.filteredSearch =
                true

            // clear data and re-download
            clearDataAndDownloadNewItems()

            // Logging
            SRPLogging.generateConcatStringOfFiltersForLogging(mSrpViewModel, mCuisineChanged, true)
            SRPLogging.loggingSlimFilterClick(this)
        }
    }

    private fun hideFavoriteLoadingProgress() {
        runOnUiThread(Runnable {
            if (mListRecyclerView == null) return@Runnable
            addRemoveTouch(false)
            mLoadingProgressBar!!.visibility = View.GONE
        })
    }

    private fun hideLoadingProgress(downloadStatus: Int) {
        runOnUiThread(Runnable {
            if (mListRecyclerView == null) return@Runnable

            //allow user to interact with the screen
            addRemoveTouch(false)
            mLoadingProgressBar!!.visibility = View.GONE
            if (mSrpMapFragment != null) mSrpMapFragment!!.downloadStatus(downloadStatus)
            mDownloadStatus = downloadStatus
            when (downloadStatus) {
                0 -> mSrpListAdapter!!.setErrorState(0)
                1 -> {
                    /*clear list & map data*/
                    mSrpListAdapter!!.clearSrpItems()

                    if (mIsMapView) {
                        if (mSrpMapFragment!!.view != null) {
                            mSrpMapFragment!!.onUpdateMapView(mSrpViewModel!!.firstVisibleBusinessIndex)
                        }
                    }
                    /*Without making mapView invisible, ViewPager will show up even though there are no pins/markers*/
                    findViewById<View>(R.id.map_container).visibility = View.GONE
                }
                2 -> if (mIsMapView) {
                    if (mSrpMapFragment!!.view != null) {
                        mSrpListAdapter!!.clearSrpItems()
                        mSrpMapFragment!!.onUpdateMapView(mSrpViewModel!!.firstVisibleBusinessIndex)
                        mSrpMapFragment!!.setupZeroViewPager()
                    }
                }
                3 -> {
                    if (mIsMapView) {
                        mSrpMapFragment!!.mViewPager!!.visibility = View.INVISIBLE
                    }
                    return@Runnable
                }
                4 -> {
                    //basically clear all data (in list & map)
                    mSrpListAdapter!!.clearSrpItems()
                    if (mIsMapView) {
                        mSrpMapFragment!!.onUpdateMapView(mSrpViewModel!!.firstVisibleBusinessIndex)
                        mSrpMapFragment!!.setupZeroViewPager()
                    }
                }
                else -> return@Runnable
            }
            displayNoNetworkUi(downloadStatus)
        })
    }

    private fun isActionTypeChanged(intent: Intent): Boolean {
        val actionType = intent.getIntExtra("action", 0)
        return actionType == mSrpViewModel!!.mSearchParameters.actionType
    }

    private fun isDownloadNOTRequired(intent: Intent): Boolean {
        // the new intent differs from the current search in some way
        if (!(isSearchTermChanged(intent) && isActionTypeChanged(intent) &&
            isRestaurantTypeChanged(intent) && isRestaurantFilterChanged(intent) && isLocationChanged(
                intent
            ))
        ) {

            // Gas SRP
            return if (intent.getIntExtra("srpType", 0) == 2) {
                if (mSrpViewModel!!.mSearchParameters.isGasSrp) {
                    isLocationChanged(intent)
                } else {
                    false
                }
            } else {
                false
            }
        }
        return true
    }

    private fun isLocationChanged(intent: Intent): Boolean {
        val lastLocation = Data.srpSession().currentSearchResultsLocation
        var location = intent.getParcelableExtra<Location>("location")
        if (location == null) {
            location = Data.appSession().location
        }
        return location!!.latitude == lastLocation.latitude ||
                location.longitude == lastLocation.longitude
    }

    private fun isRestaurantFilterChanged(intent: Intent): Boolean {
        if ((
                    intent.getParcelableExtra<Parcelable>("restaurantFilter") == null
                    && mSrpViewModel!!.mSearchParameters.restaurantFilter == null)
        ) {
            return true
        }
        if (intent.getParcelableExtra<Parcelable>("restaurantFilter") != null) {
            val filter =
                intent.getParcelableExtra<Parcelable>("restaurantFilter")
            return filter == mSrpViewModel!!.mSearchParameters.restaurantFilter
        }
        return false
    }

    private fun isRestaurantTypeChanged(intent: Intent): Boolean {
        if ((
                    intent.getStringExtra("restaurantType") == null &&
                            (mSrpViewModel!!.mSearchParameters.restaurantType == null))
        ) {
            return true
        }
        if (intent.getStringExtra("restaurantType") != null) {
            val restaurantType = intent.getStringExtra("restaurantType")
            return restaurantType == mSrpViewModel!!.mSearchParameters.restaurantType
        }
        return false
    }

    private fun isSearchTermChanged(intent: Intent): Boolean {
        return Data.srpSession().lastSearchTerm != null &&
                Data.srpSession().lastSearchTerm == intent.getStringExtra(
            "searchTerm"
        )
    }

    private fun onClickAboutGas() {
        val mpopup = PopupWindow(mContext)
        val layoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.popup_menu_srp, null)
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popUpTitle = view.findViewById<View>(R.id.popup_title)
        popUpTitle.setOnClickListener { mpopup.dismiss() }
        val rateApp = view.findViewById<View>(R.id.layout_rate_app)
        rateApp.setOnClickListener {
            onClickRateApp()
            mpopup.dismiss()
            SRPLogging.loggingRateAppClick(mContext)
        }
        val settingsMenuFeedback = view.findViewById<View>(R.id.layout_menu_feedback)
        settingsMenuFeedback.setOnClickListener {
            onClickEmailFeedback()
            mpopup.dismiss()
            SRPLogging.loggingEmailFeedbackClick(mContext)
        }
        val shareApp = view.findViewById<View>(R.id.layout_share_app)
        shareApp.setOnClickListener {
            ShareCompat.IntentBuilder.from(mContext as Activity).setType("text/plain")
                .setSubject("Try GasGuru app")
                .setChooserTitle("Share with")
                .setText("Quickly find the best gas prices nearby, along with coffee, ATMs and more.\nhttps://www.listings.example/fuel-finder-app")
                .startChooser()
            mpopup.dismiss()
            SRPLogging.loggingShareAppClick(mContext)
        }
        val settingsMenuLegal = view.findViewById<View>(R.id.layout_menu_legal)
        settingsMenuLegal.setOnClickListener {
            onClickLegal()
            mpopup.dismiss()
            SRPLogging.loggingLegalNoticeClick(mContext)
        }
        val ccpaNotice = view.findViewById<View>(R.id.layout_menu_ccpa)
        ccpaNotice.setOnClickListener {
            onClickCCPA()
            mpopup.dismiss()
            SRPLogging.loggingCCPANoticeClick(mContext)
        }
        val versionTextView = view.findViewById<TextView>(R.id.settings_version)
        versionTextView.text = buildVersionString()
        versionTextView.typeface = Typefaces.get(this, "Roboto-Medium.ttf")
        versionTextView.setOnClickListener(this)
        mpopup.contentView = view
        mpopup.width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 170f,
            resources.displayMetrics
        ).toInt()
        mpopup.isOutsideTouchable = true
        mpopup.isFocusable = true
        mpopup.showAsDropDown(findViewById(R.id.imageViewMore))
        if (android.os.Build.VERSION.SDK_INT < 23) {
            val width =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 160f, resources.displayMetrics)
                    .toInt()
            val height =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 360f, resources.displayMetrics)
                    .toInt()
            mpopup.update(width, height)
        } else {
            mpopup.width =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160f, resources.displayMetrics)
                    .toInt()
        }
        SRPLogging.loggingThreeDotClick(this@SRPActivity)
    }

    private fun onClickCCPA() {
        var url = getString(R.string.ccpa_url)
        // 1 - Allow sale, 0 - Opt out of sale
        val sale =
            Data.userSettings().allowPersonalInfoToBeSharedUnderCCPA().get()
        val allowance = if (sale) "1" else "0"
        url = url + allowance

        // launch webview
        val intent = WebViewIntent(this)
        intent.setTitle(getString(R.string.ccpa))
        intent.setUrl(url)
        intent.setUrlInternal(true)
        startActivity(intent)
    }

    private fun onClickEmailFeedback() {
        val versionName = AppUtil.getVersionName(this@SRPActivity, packageName)
        val address = getString(R.string.feedback_email)
        val subject = "Feedback from " + getString(R.string.app_name) + " " +
                versionName + " for Android"
        try {
            val emailIntent = AppUtil.getEmailIntent(address, subject, null)
            startActivity(emailIntent)
        } catch (e: ActivityNotFoundException) {
            showMessageDialog(
                getString(R.string.feature_not_available_title),
                getString(
                    R.string.feature_not_available_message
                )
            )
        }
    }

    private fun onClickLegal() {
        val legalUrl = getString(R.string.notices_url)
        val intent = WebViewIntent(this)
        intent.setTitle("Legal")
        intent.setUrl(legalUrl)
        intent.setUrlInternal(true)
        startActivity(intent)
    }

    private fun onClickRateApp() {
        try {
            startActivity(
                BuildUtil.getStoreIntent(
                    this, packageName
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            showMessageDialog("This little piggy couldn't " + "get to the market.")
        }
    }

    private fun onDidYouMeanBarClicked() {
        val srpIntent =
            SRPIntent(this@SRPActivity)
        srpIntent.setSearchTerm(mSrpViewModel!!.mSearchParameters.correctSearchTerm)
        startActivity(srpIntent)
    }

    private fun onFilterBarClicked() {
        if (mSrpViewModel!!.mSearchParameters.isGasSrp) {
            val intent = GasFilterIntent(this@SRPActivity)
            val margin = mSrpTopMessagingBar!!.height + actionBarToolbar!!.height
            intent.setMarginTop(margin)
            intent.setGrade(Data.appSettings().gasGrade().get())
            intent.setSort(Data.appSettings().gasSort().get())
            startActivityForResult(intent, 905)
        }
    }

    private fun onSearchFieldClicked(isLocation: Boolean) {
        val searchIntent =
            SearchIntent(this@SRPActivity)
        var currentTerm: String? = null
        if (!mSrpViewModel!!.mSearchParameters.isGasSrp) {
            currentTerm = mSearchTextField!!.text.toString()
        }
        searchIntent.setSearchTerm(currentTerm)
        searchIntent.setLoggingProp7("search_results_search_term")
        if (isLocation) {                            //location change requested

            /* start for result */
            searchIntent.putExtra("loc", true)
            startActivityForResult(searchIntent, 903)
        } else {    //searchBox is clicked
            startActivity(searchIntent)
        }
        SRPLogging.loggingSearchBarClick(applicationContext)
    }

    private val onLocationClickListener =
        View.OnClickListener { onSearchFieldClicked(true) }


    private fun resetToListView() {
        mIsMapView = false
        SRPLogging.mIsMapExpanded = false
        val fabView =
            findViewById<View>(R.id.srp_fab_list_map_fliper)
        val fabLayoutParams = fabView.layoutParams as RelativeLayout.LayoutParams
        fabLayoutParams.setMargins(
            fabLayoutParams.leftMargin, fabLayoutParams.topMargin,
            fabLayoutParams.rightMargin, TypedValue
                .applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 18f,
                    resources.displayMetrics
                )
                .toInt()
        )
        findViewById<View>(R.id.gas_order).visibility = View.VISIBLE
        findViewById<View>(R.id.gas_order_dropdown).visibility = View.VISIBLE
        mListRecyclerView!!.visibility = View.VISIBLE
        findViewById<View>(R.id.map_container).visibility = View.GONE
    }

    private fun runTaskGetFavoriteCollectionList(vararg params: Any) {
        val task = FavoritesCollectionGetTask(mContext)
        task.setCollection("all")
        task.setSort("distance")
        task.setLimit(100)
        task.setLatitude(if (Data.appSession().location != null) Data.appSession().location.latitude else 0.0)
        task.setLongitude(if (Data.appSession().location != null) Data.appSession().location.longitude else 0.0)

        mSrpViewModel!!.favoriteGasStations.clear()
        mSrpViewModel!!.favoriteListingID = ArrayList()
        try {
            val response: JSONObject? = task.execute()
            if (response != null) {
                val arr: JSONArray? = response.optJSONArray("businesses")
                if (arr != null && arr.length() > 0) {
                    for (i in 0 until arr.length()) {
                        val gasObject = arr.getJSONObject(i)
                        mSrpViewModel!!.favoriteGasStations.add(GasStation.parse(gasObject))
                        mSrpViewModel!!.favoriteListingID.add(
                            Integer.valueOf(
                                GasStation.parse(gasObject).impression.ypId
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setFirstBusinessViewPosition(): Boolean {
        val layoutManager =
            mListRecyclerView!!.layoutManager as LinearLayoutManager?
        var index: Int = layoutManager!!.findFirstVisibleItemPosition()

        // item view types that stop the search
        val VIEW_TYPE_BUSINESS = 0

        // find the first business item
        while (index < mSrpViewModel!!.mSrpListItems!!.size) {
            if (VIEW_TYPE_BUSINESS == mSrpListAdapter!!.getItemViewType(index)) {
                break
            }
            if (SRPListAdapter.VIEW_TYPE_GAS_BUSINESS == mSrpListAdapter!!.getItemViewType(index)) {
                break
            }
            index++
        }
        val mapShouldReset: Boolean

        //check for 1st business-------------------------------------------------------------------
        val firstBusinessHasChanged = mSrpViewModel!!.firstVisibleBusinessIndex != index
        mapShouldReset = if (firstBusinessHasChanged) {
            true
        } else mSrpViewModel!!.mSrpListItems!!.size == 0
        mSrpViewModel!!.firstVisibleBusinessIndex = index

        // map should reset if the index has changed or the list is empty
        return mapShouldReset
    }

    private fun setGreatGoodListFooter(show: Boolean) {
        findViewById<View>(R.id.great_good_list_footer).visibility =
            if (show) View.VISIBLE else View.GONE
        val greatGoodStr = findViewById<TextView>(R.id.label_great_good)
        val ssb = SpannableStringBuilder()

        //green GREAT
        var span = SpannableString("GREAT")
        span.setSpan(
            ForegroundColorSpan(Color.parseColor("#689F38")), 0,
            span.length, 0
        )
        ssb.append(span)

        //gray = top 20% |
        span = SpannableString(" = top 20% | ")
        span.setSpan(
            ForegroundColorSpan(
                ContextCompat
                    .getColor(applicationContext, R.color.menu_text_color)
            ), 0,
            span.length, 0
        )
        ssb.append(span)

        //yellow GOOD
        span = SpannableString("GOOD")
        span.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFAE00")), 0,
            span.length, 0
        )
        ssb.append(span)

        //gray = top 50%
        span = SpannableString(" = top 50%")
        span.setSpan(
            ForegroundColorSpan(
                ContextCompat
                    .getColor(applicationContext, R.color.menu_text_color)
            ), 0,
            span.length, 0
        )
        ssb.append(span)
        greatGoodStr.setText(ssb, TextView.BufferType.SPANNABLE)
    }

    private fun setupFilterBar() {
        if (!mSrpViewModel!!.mSearchParameters.filterBarVisibility()) return
        mFilterLayout!!.removeAllViews()
        if (mSrpViewModel!!.mSearchParameters.isGasSrp) {
            var label = resources.getString(R.string.gas_srp_filter_distance)
            var filterBarView = createFilterBarView(
                label,
                "distance" == Data.appSettings().gasSort().get(),
                null
            )
            mFilterLayout!!.addView(filterBarView)
            label = resources.getString(R.string.filter_price)
            filterBarView = createFilterBarView(
                label,
                "price" == Data.appSettings().gasSort()
                    .get(), null
            )
            filterBarView.setMarginStart(0)
            filterBarView.setDrawable(R.drawable.bg_srp_filter_bar_3side)
            mFilterLayout!!.addView(filterBarView)
            label = resources.getString(R.string.gas_srp_filter_regular)
            filterBarView = createFilterBarView(
                label,
                "regular" == Data.appSettings().gasGrade()
                    .get(), null
            )
            mFilterLayout!!.addView(filterBarView)
            label = resources.getString(R.string.gas_srp_filter_midgrade)
            filterBarView = createFilterBarView(
                label,
                "midgrade" == Data.appSettings().gasGrade()
                    .get(), null
            )
            filterBarView.setMarginStart(0)
            filterBarView.setDrawable(R.drawable.bg_srp_filter_bar_3side)
            mFilterLayout!!.addView(filterBarView)
            label = resources.getString(R.string.gas_srp_filter_premium)
            filterBarView = createFilterBarView(
                label,
                "premium" == Data.appSettings().gasGrade()
                    .get(), null
            )
            filterBarView.setMarginStart(0)
            filterBarView.setDrawable(R.drawable.bg_srp_filter_bar_3side)
            mFilterLayout!!.addView(filterBarView)
            label = resources.getString(R.string.gas_srp_filter_diesal)
            filterBarView = createFilterBarView(
                label,
                "diesel" == Data.appSettings().gasGrade()
                    .get(), null
            )
            filterBarView.setMarginStart(0)
            filterBarView.setDrawable(R.drawable.bg_srp_filter_bar_3side)
            mFilterLayout!!.addView(filterBarView)
        } else {
            if (0 < mSrpViewModel!!.mSearchParameters.mSelectedFilters
                    .size
            ) {
                if (mSrpViewModel!!.mSyndicationExtra != null) {
                    if (mSrpViewModel!!.mSyndicationExtra!!.slimFilters != null) {
                        for (i in mSrpViewModel!!.mSyndicationExtra!!.slimFilters
                            .indices) {
                            //reset selection
                            mSrpViewModel!!.mSyndicationExtra!!.slimFilters.get(i).selected =
                                false

                            //check if is selected
                            val label = mSrpViewModel!!.mSyndicationExtra!!.slimFilters.get(i).label
                            if (mSrpViewModel!!.mSearchParameters.mSelectedFilters
                                    .containsKey(label)
                            ) {
                                mSrpViewModel!!.mSyndicationExtra!!.slimFilters.get(i).selected =
                                    true
                            }
                        }
                    }
                }
            }

            //menu filter
            if (mSrpViewModel!!.mSearchParameters.isRestaurantSearch || mSrpViewModel!!.isResultRestaurant) {
                if (!mSrpViewModel!!.mSearchParameters.isMenuSearch) {
                    val label = resources.getString(R.string.filter_menu_search)
                    val filterBarView = createFilterBarView(label, false, null)
                    filterBarView.setDrawable(R.drawable.ic_srp_filter_menu_search)
                    mFilterLayout!!.addView(filterBarView)
                }
            }

            //add slim filters
            if (mSrpViewModel!!.mSyndicationExtra != null) {
                if (mSrpViewModel!!.mSyndicationExtra!!.slimFilters != null) {
                    for (filter in mSrpViewModel!!.mSyndicationExtra!!.slimFilters) {
                        val label = filter.label
                        val select = filter.selected
                        val filterBarView = createFilterBarView(label, select, filter)
                        mFilterLayout!!.addView(filterBarView)
                    }
                }
            }
        }

        // add fixed filter
        if (!mSrpViewModel!!.mSearchParameters.isGasSrp) {
            val label = "Filters"
            val filterBarView = createFilterBarView(label, false, null)
            filterBarView.setDrawable(R.drawable.ic_srp_filter)
            mFilterLayout!!.addView(filterBarView)
        }
    }

    private fun showHideMenuArrowButton(isShow: Boolean) {
        if (isShow) mSearchTextField!!.setPadding(
            resources.getDimension(R.dimen.sb_left_padding_menu_arrow).toInt(),
            0, resources.getDimension(R.dimen.search_box_right_padding).toInt(), 0 )
        else mSearchTextField!!.setPadding(
            resources.getDimension(R.dimen.search_box_left_padding)
                .toInt(), 0,
            resources.getDimension(R.dimen.search_box_right_padding)
                .toInt(), 0
        )
    }

    private fun showLoadingProgress() {
        if (mListRecyclerView == null || isFinishing) return
        runOnUiThread(Runnable {
            mLoadingProgressBar!!.visibility = View.VISIBLE
            addRemoveTouch(true)
        })
    }

    override fun itemRemoved(filter: FilterObject) {
        if (filter.key.equals("uber_service:Emergency Service", true)) {
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasEmergencyService(false)
        } else if (filter.key.equals("24_hours:1", true)) {
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setOpen247(false)
        } else if (filter.key.equals("uber_service:Cash Discount", true)) {
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasCashDiscount(false)
        } else if (filter.key.equals("uber_service:Eatery", true)) {
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasEatery(false)
        } else if (filter.key.equals("uber_service:Car Wash", true)) {
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasCarWash(false)
        } else if (filter.key.equals("uber_service:Auto Repair", true)) {
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasAutoRepair(false)
        } else if (filter.key.equals("uber_service:Store", true)) {
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasStore(false)
        } else if (filter.key.equals("uber_service:ATM", true)) {
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasAtm(false)
        } else if (filter.key.equals("", true)) {
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setGasBrandSelect(0)
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setGasName(null)
            mSrpViewModel!!.brandSelected = 0
        }
        //hide the filter row once it is empty
        filterAdapter!!.let {
            if (it.itemCount == 0) {
                mRecycleViewFilter!!.visibility = View.GONE
                mCardView!!.elevation =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 0f,
                        resources.displayMetrics
                    )
            }
        }
        mSrpViewModel!!.mSearchParameters.filteredSearch = true
        // clear data and re-download
        clearDataAndDownloadNewItems()

        // Logging
        SRPLogging.generateConcatStringOfFiltersForLogging(mSrpViewModel, false, false)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            903 -> if (resultCode == RESULT_OK) {
                //Got return by Search Activity
                val location =
                    intent?.getParcelableExtra<Location>("location")
                if (location != null) {
                    Data.appSession().location = location
                    mSrpViewModel!!.mSearchParameters.searchLocation = null
                    clearDataAndDownloadNewItems()
                }
            }
            905 -> if (resultCode == RESULT_OK) {
                // grab filter for setting up model
                mSrpViewModel!!.mSearchParameters = intent!!.getParcelableExtra<SearchParameters>("filter")

                // grab data
                val filteredStations = mSrpViewModel!!.mSearchParameters.gasStationFilters.selectedItems

                // check for changes and refresh screen for downloading new data
                var hasItemsChanged = filterAdapter!!.hasItemsChanged(filteredStations)
                //update adapter
                filterAdapter!!.addAll(filteredStations)
                //check if adapter list will still have item : to show or not
                if (filterAdapter!!.itemCount == 0) {
                    mRecycleViewFilter!!.visibility = View.GONE
                } else {
                    //raise the card
                    mCardView!!.elevation =
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 4f,
                            resources.displayMetrics
                        )
                    mRecycleViewFilter!!.visibility = View.VISIBLE
                }

                // grab grade, check for changes
                val grade = intent.getStringExtra("grade")
                if (grade != null && !grade.equals(
                        Data.appSettings().gasGrade()
                            .get(), ignoreCase = true
                    )
                ) {
                    Data.appSettings().gasGrade().set(grade)
                    hasItemsChanged = true
                }

                // grab sort, check for changes
                val sort = intent.getStringExtra("sort")
                if (sort != null && !sort.equals(
                        Data.appSettings().gasSort().get(), ignoreCase = true
                    )
                ) {
                    Data.appSettings().gasSort().set(sort)
                    hasItemsChanged = true
                }

                // at the end, see if a new query is needed
                if (hasItemsChanged) {
                    mSrpViewModel!!.mSearchParameters.filteredSearch = true

                    // update selected brand (use first selected item)
                    val selected: Int
                    selected = if (filteredStations.size > 0) {
                        filteredStations[0].select
                    } else {
                        0
                    }
                    mSrpViewModel!!.brandSelected = selected

                    // clear data and re-download
                    clearDataAndDownloadNewItems()

                    // remove filter bar
                    mFilterLayout!!.removeAllViews()

                    // Logging
                    SRPLogging.generateConcatStringOfFiltersForLogging(mSrpViewModel, false, false)
                }
            }
            907, 908 -> {
                if (resultCode != RESULT_OK) return
                if (requestCode == 907) {
                    // favorite state of a single station changed
                    val favoriteId = intent!!.getStringExtra("favoriteID")!!.trim { it <= ' ' }
                    if (intent.getBooleanExtra("isFavorite", false)) {
                        if (!mSrpViewModel!!.favoriteListingID.contains(favoriteId.toInt())) {
                            mSrpViewModel!!.favoriteListingID.add(Integer.valueOf(favoriteId.toInt()))
                            for (item in mSrpListAdapter!!.mSrpListItems!!) {
                                if (item is GasStation && favoriteId == item.impression.ypId) {
                                    mSrpViewModel!!.favoriteGasStations.add(item)
                                }
                            }
                        }
                    } else {
                        if (mSrpViewModel!!.favoriteListingID.contains(favoriteId.toInt())) {
                            mSrpViewModel!!.favoriteListingID.remove(Integer.valueOf(favoriteId.toInt()))
                            val iterator = mSrpViewModel!!.favoriteGasStations.iterator()
                            while (iterator.hasNext()) {
                                if (iterator.next().impression.ypId.equals(favoriteId, false)) {
                                    iterator.remove()
                                }
                            }
                        }
                    }
                } else {
                    // favorites list returned from the favorites screen
                    mSrpViewModel!!.favoriteListingID = intent!!.getIntegerArrayListExtra("favoriteListingID")
                    mSrpViewModel!!.favoriteGasStations =
                        intent.getParcelableArrayListExtra<GasStation>("favoriteStationListing")
                }
                mSrpListAdapter!!.notifyDataSetChanged()
                mSrpMapFragment!!.refreshViewPager()
            }
            else -> {}
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.toolbar_srp_location_container
            || id == R.id.change_location
        ) {
            onSearchFieldClicked(true)
        } else if (id == R.id.srp_filter_bar) {
            handleFilterBarClick(view)
        } else if (id == R.id.reset_filter) {
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasEmergencyService(false)
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasCashDiscount(false)
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasAtm(false)
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasAutoRepair(false)
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasEmergencyService(false)
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setOpen247(false)
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasCarWash(false)
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasStore(false)
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setHasEatery(false)
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setGasBrandSelect(0)
            mSrpViewModel!!.mSearchParameters.gasStationFilters.setGasName(null)
            val intent =
                Intent(this, FilterActivity::class.java)
            intent.putExtra(
                "filter",
                mSrpViewModel!!.mSearchParameters
            )
            startActivityForResult(intent, 905)
        } else if (id == R.id.srp_did_you_mean_textview) {
            onDidYouMeanBarClicked()
        } else if (id == R.id.imageViewMore) {
            onClickAboutGas()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //configure the Activity
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_srp_list)

        MapsInitializer.initialize(applicationContext)

        //setup model
        mExecutor = Executors.newSingleThreadExecutor()
        mSrpViewModel = SRPViewModel(this, this, mExecutor!!)
        mSrpViewModel!!.parseIntent(intent)
        mSrpViewModel!!.setUpdateListViewListener(this)

        //app bar layout for map/list
        collapsingToolbar = findViewById(R.id.srp_appbar_layout)
        //download progress bar
        mLoadingProgressBar = findViewById(R.id.loading_progressbar)
        mNestedScrollView = findViewById(R.id.nested_scrollview)

        //filter list
        mRecycleViewFilter = findViewById(R.id.recycler_view_filter_container)
        val linearLayoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        filterAdapter = FilterAdapter(this)
        mRecycleViewFilter!!.layoutManager = linearLayoutManager
        mRecycleViewFilter!!.adapter = filterAdapter
        mRecycleViewFilter!!.visibility = View.GONE

        //determine pageName based on SRP type
        var pageName = 1
        if (mSrpViewModel!!.mSearchParameters.isGasSrp) {
            //change page name
            pageName = 6
        }
        SRPLogging.setBusinessSRPPageName(pageName)

        //log root view
        val decorView = window.decorView
        ViewUtil.addOnClickListeners(decorView, LogClickListener.get(this))

        mSrpTopMessagingBar = findViewById(R.id.srp_top_message_bar)
        mDidYouMeanBar = findViewById(R.id.srp_did_you_mean_textview)
        mListRecyclerView = findViewById(R.id.list_container)
        mFilterLayout = findViewById(R.id.srp_filter_bar_group)
        //card view, set initially not show elevation
        mCardView = findViewById(R.id.cardView)
        mCardView!!.elevation =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0f,
                resources.displayMetrics
            )

        //the first completed layout ends the new search state
        val lm: LinearLayoutManager = object : LinearLayoutManager(this) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                val last = findLastVisibleItemPosition()
                if (last > 0) {
                    if (m_firstCompletion) {
                        m_firstCompletion = false
                        mSrpViewModel!!.mIsNewSearch = false
                    }
                }
            }
        }
        mListRecyclerView!!.layoutManager = lm

        //view setup
        configureMapView(true)

        //wait for a location before downloading
        if (Data.appSession().location == null) {
            Data.appSession().addListener(this)
        } else {
            clearDataAndDownloadNewItems()
        }

        //get FragmentManager
        val fm = supportFragmentManager

        //setup & connect adapter to View (recyclerView)
        mSrpListAdapter =
            SRPListAdapter(this, mListRecyclerView!!, mSrpViewModel!!, fm, gasStationLogoMap, this)
        mSrpListAdapter!!.setActionType(mSrpViewModel!!.mSearchParameters.actionType)
        mListRecyclerView!!.adapter = mSrpListAdapter
        mSrpViewModel!!.setSrpListAdapter(mSrpListAdapter)

        //toolbar location title
        toolbarTitle = findViewById(R.id.toolbar_text_view_location)
        val typeface = Typefaces.get(this, "Roboto-Medium.ttf")
        toolbarTitle!!.typeface = typeface
        findViewById<View>(R.id.toolbar_srp_location_container).setOnClickListener(this)

        findViewById<View>(R.id.imageViewMore).setOnClickListener(this)

        //favorite button onClick
        findViewById<View>(R.id.imageFavorites).setOnClickListener {
            val favoriteIntent =
                Intent(
                    this,
                    FavoriteActivity::class.java
                )
            favoriteIntent.putIntegerArrayListExtra(
                "favoriteListingID",
                mSrpViewModel!!.favoriteListingID
            )
            favoriteIntent.putParcelableArrayListExtra(
                "gasStationListing",
                mSrpViewModel!!.favoriteGasStations
            )
            startActivityForResult(favoriteIntent, 908)
            SRPLogging.loggingFavoriteClick(applicationContext)
        }
        val textView = findViewById<TextView>(R.id.text_view_srp_filter)
        textView.typeface = typeface

        /*grade spinner and its string list*/
        val gradeSpinner =
            findViewById<AppCompatSpinner>(R.id.gas_grade)
        val options: ArrayList<String> = ArrayList()
        val itemStrings: List<String> = resources.getStringArray(R.array.gas_grade).toList()
        for (option in itemStrings) {
            options.add(options.size, option)
        }
        gradeSpinner
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val text = gradeSpinner.selectedItem.toString()
                if (getIntent().getIntExtra("action", 0) != 0) {
                    mSrpViewModel!!.mSearchParameters.actionType = 0
                }
                when (text) {
                    "Regular" -> Data.appSettings().gasGrade().set("regular")
                    "Midgrade" -> Data.appSettings().gasGrade().set("midgrade")
                    "Premium" -> Data.appSettings().gasGrade().set("premium")
                    "Diesel" -> Data.appSettings().gasGrade().set("diesel")
                }
                mSrpViewModel!!.mSearchParameters.filteredSearch = true
                val selected: Int
                selected = if (filterAdapter!!.getFilterList()!!.size > 0) {
                    filterAdapter!!.getFilterList()!![0].select
                } else {
                    0
                }
                mSrpViewModel!!.brandSelected = selected

                // clear data and re-download
                clearDataAndDownloadNewItems()

                // remove filter bar
                mFilterLayout!!.removeAllViews()

                // Logging
                SRPLogging.generateConcatStringOfFiltersForLogging(mSrpViewModel, false, false)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        mSrpTopMessagingBar!!.visibility = View.VISIBLE
        gradeSpinner.adapter = RobotoArrayAdapter(this, options)
        gradeSpinner.setSelection(gasGradeIndex)
        val sortSpinner =
            findViewById<AppCompatSpinner>(R.id.gas_order)
        val sortOptions: ArrayList<Any> = ArrayList()
        val sortItemStrings = resources.getStringArray(R.array.gas_order)
        for (option in sortItemStrings) {
            sortOptions.add(sortOptions.size, option)
        }
        val sortAdapter =
            SortSpinnerAdapter(this@SRPActivity, sortOptions)
        sortSpinner.adapter = sortAdapter
        sortSpinner
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val text = sortSpinner.selectedItem.toString()
                if (getIntent().getIntExtra("action", 0) != 0) {
                    mSrpViewModel!!.mSearchParameters.actionType = 0
                }
                when (text) {
                    "Distance" -> Data.appSettings().gasSort().set("distance")
                    "Price" -> Data.appSettings().gasSort().set("price")
                }
                mSrpViewModel!!.mSearchParameters.filteredSearch = true
                val selected: Int
                selected = if (filterAdapter!!.getFilterList()!!.size > 0) {
                    filterAdapter!!.getFilterList()!![0].select
                } else {
                    0
                }
                mSrpViewModel!!.brandSelected = selected

                // clear data and re-download
                clearDataAndDownloadNewItems()

                // remove filter bar
                mFilterLayout!!.removeAllViews()

                // Logging
                SRPLogging.generateConcatStringOfFiltersForLogging(mSrpViewModel, false, false)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        sortSpinner.setSelection(gasSortIndex)
        //FAB button onClick
        findViewById<View>(R.id.srp_fab_list_map_fliper)
            .setOnClickListener {
                val fabView =
                    findViewById<FloatingActionButton>(R.id.srp_fab_list_map_fliper)
                if (!mIsMapView) {
                    collapsingToolbar!!.setExpanded(true)
                    configureMapView(false)
                    fabView.setImageResource(R.drawable.ic_hdr_list_white)
                    val listFabLayout = fabView.layoutParams as ViewGroup.MarginLayoutParams


                    //re-set Layout Params so the position of the fab is always
                    //same as the fab used to go back from listview -> mapview

                    //this is needed because of the collapsingToolbar layout
                    if (mDownloadStatus != 0) {
                        listFabLayout.setMargins(
                            ViewUtil.convertDp(8, this@SRPActivity),
                            ViewUtil.convertDp(8, this@SRPActivity),
                            ViewUtil.convertDp(
                                16,
                                this@SRPActivity
                            ),
                            ViewUtil.convertDp(
                                130,
                                this@SRPActivity
                            )
                        )

                        // if there is no business returned from the last search, add the no_result_layout
                        if (mDownloadStatus == 4 || mDownloadStatus == 2) {
                            findViewById<View>(R.id.no_result_layout).visibility = View.VISIBLE
                        } else {
                            findViewById<View>(R.id.no_result_layout).visibility = View.GONE
                        }
                    } else {
                        listFabLayout.setMargins(
                            ViewUtil.convertDp(8, this@SRPActivity),
                            ViewUtil.convertDp(8, this@SRPActivity),
                            ViewUtil.convertDp(
                                16,
                                this@SRPActivity
                            ),
                            ViewUtil.convertDp(
                                130,
                                this@SRPActivity
                            )
                        )
                    }

                    //update layout params
                    fabView.setLayoutParams(listFabLayout)
                } else {
                    resetToListView()
                    if (mDownloadStatus == 4 || mDownloadStatus == 2) {
                        findViewById<View>(R.id.no_result_layout).visibility = View.VISIBLE
                        findViewById<View>(R.id.list_container)
                            .visibility = View.GONE
                        collapsingToolbar!!.setExpanded(true)
                        mListRecyclerView!!.visibility = View.GONE
                    } else {
                        findViewById<View>(R.id.no_result_layout).visibility = View.GONE
                        findViewById<View>(R.id.no_service_layout).visibility = View.GONE
                    }
                    fabView.setImageResource(R.drawable.ic_hdr_map_white)
                }
                SRPLogging.loggingListMapFabClick(applicationContext, mIsMapView)
            }

        //get ref to menu text button
        val changeLocation =
            findViewById<View>(R.id.change_location)
        changeLocation.setOnClickListener(this)

        //filter button on click
        findViewById<View>(R.id.srp_filter).setOnClickListener(View.OnClickListener {
            val intent =
                Intent(this@SRPActivity, FilterActivity::class.java)
            intent.putExtra(
                "filter",
                mSrpViewModel!!.mSearchParameters
            )
            startActivityForResult(intent, 905)

            // Logging
            SRPLogging.loggingFilterButtonClick(applicationContext)
        })

        //reset filter button on click
        val resetFilter =
            findViewById<View>(R.id.reset_filter)
        resetFilter.setOnClickListener(this)

        //instantiate GasList Variables----------------------------------------------------------------
        mSrpViewModel!!.favoriteListingID = ArrayList()
        mSrpViewModel!!.favoriteGasStations = ArrayList()

        // load favorites in the background
        execBG(0)
    } // end onCreate()

    override fun onDestroy() {
        super.onDestroy()
        if (mExecutor != null) {
            mExecutor!!.shutdownNow()
            mExecutor = null
        }
        mSrpListAdapter!!.unRegisterSrpListAdapterBroadcastListeners()
        Data.appSession().removeListener(this)
    }

    override fun onFinishLoading() {
        hideLoadingProgress(0)
        runOnUiThread(Runnable { setupFilterBar() })
    }

    override fun onLocationChanged(location: android.location.Location) {
        super.onLocationChanged(location)

        // save new GPS data
        Data.appSession().location = GoogleUtil.parseGoogleLocation(this, location)

        if (Data.appSession().location != null) return

        //keep the device location and retry parsing it
        Data.appSession().lastDeviceLocation = location
        val backupLocation =
            GoogleUtil.parseGoogleLocation(this, location)

        // post response on the main event queue
        runOnUiThread { Data.appSession().location = backupLocation }
    }

    override fun onLocationPermissionChanged(grantedAccess: Boolean) {
        super.onLocationPermissionChanged(grantedAccess)
        if (!grantedAccess) {    //no access to location

            //hide spinner icon if no location access
            hideLoadingDialog()

            if (mSrpViewModel != null) mSrpViewModel!!.getLocationAndDownloadSrpData(
                mSrpViewModel!!.mSearchParameters.downloadAds,
                true
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)

        val forceExit = intent.getBooleanExtra("forceCloseActivity", false)
        if (forceExit) {
            return
        }

        //check if already have data => no need to download
        val doNotNeedToDownloadAgain = isDownloadNOTRequired(intent)
        if (doNotNeedToDownloadAgain) {
            if (mIsMapView) {
                resetToListView()
            }
            return
        }
        mFilterLayout!!.removeAllViews()

        resetToListView()

        //clear adapters & reset UI to 0 state
        if (mSrpListAdapter != null) mSrpListAdapter!!.clearSrpItems()
        if (intent.getBooleanExtra("clearFilters", false)) {
            mSrpViewModel!!.mSearchParameters = SearchParameters()
        }
        mDidYouMeanBar!!.visibility = View.GONE
        mSrpViewModel!!.parseIntent(intent)
        clearDataAndDownloadNewItems()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_primary -> run {


                if (!mIsMapView) { //show map View

                    //setup and show mapView
                    configureMapView(false)
                } else {    //show list View

                    //setup and show listView
                    resetToListView()
                    //Depending on filter bar item size to show or not
                    mSrpTopMessagingBar!!.visibility =
                        if (mSrpViewModel!!.mSearchParameters.filterBarVisibility() && 0 < mFilterLayout!!.childCount) View.VISIBLE else View.GONE
                }
                SRPLogging.loggingListMapFabClick(this, mIsMapView)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        mSrpActivityInForeGround = false
    }

    override fun onResume() {
        super.onResume()
        if (Data.appSession().location == null) {
            locationHelper!!.requestSingleLocationUpdate()
        }
        mSrpActivityInForeGround = true
        val actionBarToolbar = actionBarToolbar
        showToolbarDefaultItems(false)
        if (mSrpViewModel!!.mSearchParameters.isChainSearch) {
            actionBarToolbar!!.title = resources.getString(R.string.nearby_locations)
            actionBarToolbar.tag =
                if (!mIsMapView) ToolbarMenuItem.MENU_ITEM_MAP else ToolbarMenuItem.MENU_ITEM_LIST
            enableToolbarBackButton()
        } else if (mSrpViewModel!!.mSearchParameters.isTopRatedSrp) {
            actionBarToolbar!!.title = resources.getString(R.string.pta_srp_top_rated_title)
            actionBarToolbar.tag =
                if (!mIsMapView) ToolbarMenuItem.MENU_ITEM_MAP else ToolbarMenuItem.MENU_ITEM_LIST
            enableToolbarBackButton()
        } else {
            if (mSrpViewModel!!.mSearchParameters.isGasSrp) {
                if (Data.appSession().location != null) {
                    actionBarToolbar!!.title = Data.appSession().location.fullName
                }
                // apply tag
                actionBarToolbar!!.tag =
                    if (mIsMapView) ToolbarMenuItem.MENU_ITEM_LIST else ToolbarMenuItem.MENU_ITEM_MAP
                actionBarToolbar.setTitleTextColor(Color.WHITE)
                enableToolbarWithLocationOnLeft(onLocationClickListener)
                //hide icon
                actionBarToolbar.navigationIcon = null
            } else {
                actionBarToolbar!!.tag = if (mIsMapView) ToolbarMenuItem.MENU_ITEM_LIST else ToolbarMenuItem.MENU_ITEM_MAP
                val actionBarSearchBox = layoutInflater.inflate(R.layout.toolbar_searchbox, null)
                mSearchTextField =
                    actionBarSearchBox.findViewById(R.id.toolbar_search_field)
                mSearchTextField!!.isFocusable = false
                if (mSrpViewModel!!.mSearchParameters.isGasSrp) {
                    mSearchTextField!!.text = getString(R.string.gas_stations)
                } else {
                    if (mSrpViewModel!!.mSearchParameters.wasMenuSearch) {
                        var searchTerm: String?
                        searchTerm = if (TextUtils.isEmpty(
                                Data.srpSession().lastNoneMenuRestaurantSearchTerm
                            )
                        ) {
                            "Restaurant"
                        } else {
                            Data.srpSession().lastNoneMenuRestaurantSearchTerm
                        }
                        mSearchTextField!!.text = searchTerm
                        mSrpViewModel!!.mSearchParameters.searchTerm = searchTerm
                        Data.srpSession().setLastSearchTerm(searchTerm)
                        mSrpViewModel!!.mSearchParameters.wasMenuSearch = false
                    } else {
                        val searchTerm = mSrpViewModel!!.mSearchParameters.searchTerm

                        //text field
                        mSearchTextField!!.text = searchTerm
                    }
                }
                mSearchTextField!!.setOnClickListener(this)
                val locationIcon =
                    actionBarSearchBox.findViewById<View>(R.id.toolbar_location_icon)
                locationIcon.setOnClickListener(this)
                if (mSrpViewModel!!.mSearchParameters.isMenuSearch) {
                    showHideMenuArrowButton(true)
                }
                actionBarToolbar.addView(actionBarSearchBox, 0)
            }
        }
        actionBarToolbar!!.tag = ToolbarMenuItem.MENU_ITEM_NO_ITEM
        invalidateOptionsMenu()
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)

        // save fragment state (map)
        supportFragmentManager.putFragment(outState, "G_MAP", mSrpMapFragment!!)
    }

    override fun onSessionChanged(session: Session, property: String) {
        if (session !is AppSession) return
        if (AppSession.LOCATION == property) {
            if (Data.appSession().location != null) {
                toolbarTitle!!.text = Data.appSession().location.fullName
            }

            // the first location has arrived, stop listening and download
            session.removeListener(this)

            clearDataAndDownloadNewItems()
        } else if (AppSession.LOCATION_INVALID == property) {
            // invalid
            if (mSrpActivityInForeGround) mSrpViewModel!!.getLocationAndDownloadSrpData(
                mSrpViewModel!!.mSearchParameters.downloadAds,
                true
            )
        }
    }

    override fun onStartLoading() {
        showLoadingProgress()
    }

    override fun onUpdateListView(items: List<DataBlob>) {
        mSrpViewModel!!.setUpPopups()

        if (mSrpViewModel!!.mIsNewSearch) {
            //new query: replace the list
            mSrpListAdapter!!.setSrpListItems(items)
            mSrpListAdapter!!.setActionType(mSrpViewModel!!.mSearchParameters.actionType)

            mSrpViewModel!!.mIsNewSearch = false
            mSrpListAdapter!!.notifyDataSetChanged()


            //update items on Map View
            if (mSrpMapFragment != null) mSrpMapFragment!!.onUpdateMapView(mSrpViewModel!!.firstVisibleBusinessIndex)
        } else {
            //load more items
            val lastIndex = mSrpListAdapter!!.getAdapterList()!!.size - 1

            mSrpListAdapter!!.addSrpListItems(items)
            mSrpListAdapter!!.notifyItemRangeInserted(lastIndex, items.size)
        }

        //Update the city state name
        if (Data.appSession().location != null) toolbarTitle!!.text = Data.appSession().location.fullName
    } // end onUpdateListView()

    override fun onZeroState(status: Int) {
        //nothing to do when there is no zero state
        if (status == 0) return
        hideLoadingProgress(status)

        mSrpViewModel!!.setUpPopups()

        // If filters removed (filter bar or filter page), reset filters order
        if (mRefreshAfterFilterModelScreen) {
            runOnUiThread(Runnable { setupFilterBar() })
        }
        mRefreshAfterFilterModelScreen = false
        //clear map data
        mSrpMapFragment!!.mGasStations!!.clear()
        mSrpMapFragment!!.mBusinesses!!.clear()


        //Reset Toolbar Title So it updates back
        if (Data.appSession().location != null) toolbarTitle!!.text = Data.appSession().location.fullName
    }

    override fun runTask(taskCode: Int, vararg params: Any) {
        if (taskCode == 0) {
            showLoadingProgress()
            runTaskGetFavoriteCollectionList(*params)
            hideFavoriteLoadingProgress()
        }
    }

    override fun showDidYouMeanMessage(correctTerm: String) {
        //set ref to the SearchParam
        mSrpViewModel!!.mSearchParameters.correctSearchTerm = correctTerm
        mDidYouMeanBar!!.visibility = View.VISIBLE

        mDidYouMeanBar!!.text = UIUtil.formatDidYouMeanText(
            mContext,
            mSrpViewModel!!.mSearchParameters.correctSearchTerm
        )
        //hide the bar when close button is clicked
        mDidYouMeanBar!!.setDrawableClickListener { target ->
            if (target == ClickableDrawableTextView.DrawableClickListener.DrawablePosition.RIGHT) mDidYouMeanBar!!.visibility =
                View.GONE
        }

        mDidYouMeanBar!!.movementMethod = LinkMovementMethod.getInstance()
        mDidYouMeanBar!!.setOnClickListener(this)
    }

    companion object Companion

}
