/*
 * Backs a search-results RecyclerView with a mixed list of DataBlob items, choosing a row type and
 * layout from each item's class and binding it to the matching custom list item view. A scroll
 * listener set up in the constructor asks the SRPViewModel for the next page near the end of the
 * list and appends a progress row or an add-business row, which addSrpListItems later strips.
 * Business rows report swipes and clicks back to this adapter, which places calls, closes other
 * open rows and asks the view model to reload. A local broadcast receiver, registered in
 * setSrpListItems and removed in clearSrpItems or on request, keeps rows' MyBook flags current.
 */
package com.pelnonix.android.gas.srp

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.search.DynamicHeightSearchAdRequest
import com.google.android.gms.ads.search.SearchAdView
import com.pelnonix.android.data.DataBlob
import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.data.AdMPL
import com.pelnonix.android.gas.data.AdPMP
import com.pelnonix.android.gas.data.AdPPC
import com.pelnonix.android.gas.data.AdSense
import com.pelnonix.android.gas.data.AddBusiness
import com.pelnonix.android.gas.data.Business
import com.pelnonix.android.gas.data.BusinessLegal
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.data.GasStation
import com.pelnonix.android.gas.data.ListProgressBar
import com.pelnonix.android.gas.log.SRPLogging
import com.pelnonix.android.gas.view.AdSenseListItem
import com.pelnonix.android.gas.view.AddBusinessListItem
import com.pelnonix.android.gas.view.BusinessLegalItem
import com.pelnonix.android.gas.view.GasStationListItem
import com.pelnonix.android.gas.view.PMPListItem
import com.pelnonix.android.gas.view.PPCListItem
import com.pelnonix.android.gas.view.SRPBusinessSwipeListItem
import com.pelnonix.android.gas.view.SRPErrorStatesView
import com.pelnonix.android.gas.view.SwipeOptionsView
import com.pelnonix.android.util.AppUtil

/**
 * The constructor adds its scroll listener only when the RecyclerView already has a
 * LinearLayoutManager; with any other layout manager, scrolling never requests further pages.
 */
class SRPListAdapter(
    private val mContext: Context,
    private var mRecyclerView: RecyclerView,
    private val mSrpViewModel: SRPViewModel,
    fragmentManager: FragmentManager,
    businessHashMap: HashMap<*, *>?,
    private val mActivity: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SwipeOptionsView.OnSwipeListener, View.OnClickListener, AdSenseListItem.GoogleAdSenseListener {
    /**
     * Backing list, shared with callers through this public field and getAdapterList; every method
     * dereferences it with !!, so it must never be set to null.
     */
    @JvmField
    var mSrpListItems: MutableList<DataBlob>? = ArrayList()
    /**
     * True once a trailing progress or add-business row has been queued; it blocks further scroll
     * triggers and tells addSrpListItems to drop that last row. addSrpListItems and
     * setSrpListItems reset it.
     */
    private var reachListEnd = false
    /**
     * Caches one SearchAdView per list position, so rebinding a recycled AdSense row reuses the
     * loaded ad instead of requesting a new one; only setSrpListItems clears it.
     */
    private val adSenseListItemHashMap: MutableMap<Int, SearchAdView> = HashMap()
    /**
     * Positions whose AdSense row is shown compressed each time it is bound.
     */
    private val mFailedAdSensePositions: MutableList<Int> = ArrayList()
    /**
     * Passed unchanged to each business row's setData.
     */
    private var mActionType: Int = 0

    /*
     * Scroll listener params
     */
    private var totalItemCount: Int = 0
    private var lastVisibleItem: Int = 0
    /**
     * Paging starts once the last visible row is within this many rows of the end: with 20 items,
     * index 19 triggers (20 <= 19 + 1) but index 18 does not (20 > 19).
     */
    private val visibleThreshold = 1
    private val mSupportFragmentManager: FragmentManager?
    private val mListProgressBar = ListProgressBar()
    /**
     * A single receiver instance, so register and unregister calls refer to the same object.
     */
    private val mBroadcastReceiver = BusinessUpdateBroadcastReceiver()

    /**
     * A nonzero value turns the adapter into a one-row error display and also stops the scroll
     * listener from paging.
     */
    private var mErrorState: Int = 0
    /**
     * Every gas row bind replaces this with a fresh one-element array; a gas row's click handler
     * writes its adapter position into whichever array is current at click time.
     */
    private var positionStorage: IntArray

    init {
        mSupportFragmentManager = fragmentManager
        if (mRecyclerView.layoutManager is LinearLayoutManager) {
            val linearLayoutManager = mRecyclerView.layoutManager as LinearLayoutManager
            mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Counts are read on each scroll event, so they include rows added by
                    // runnables posted earlier.
                    totalItemCount = linearLayoutManager.itemCount
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                    if (mErrorState == 0) {
                        // Gas searches never page from scrolling, and an empty list never triggers
                        // paging.
                        if (!mSrpViewModel.mSearchParameters.isGasSrp) {
                            if (!reachListEnd && (totalItemCount != 0) && (totalItemCount <= lastVisibleItem + visibleThreshold)) {

                                val itemsToAdd: Runnable
                                // When everything available is already downloaded, an add-business
                                // row is offered instead of a load, except for top-rated searches
                                // and totals that are a multiple of 40: 40 or 80 results get no
                                // row, 37 gets one.
                                if (mSrpViewModel.mSyndicationExtra.totalDownloaded == mSrpViewModel.mSyndicationExtra.totalAvailable) {
                                    if (mSrpViewModel.mSearchParameters.isTopRatedSrp) {
                                        // These early returns leave reachListEnd false, so the
                                        // same check runs again on every later scroll.
                                        return
                                    } else if (mSrpViewModel.mSyndicationExtra.totalDownloaded % 40 == 0) {
                                        return // no add business prompt when the list is a multiple of 40 items
                                    }

                                    itemsToAdd = Runnable {
                                        val addBusiness = AddBusiness()
                                        mSrpListItems!!.add(addBusiness)
                                        notifyDataSetChanged()
                                    }

                                } else {
                                    // The next page download starts at once; the progress row is
                                    // only a placeholder, which addSrpListItems removes when the
                                    // page arrives.
                                    mSrpViewModel.downloadSrpData(false, false)
                                    itemsToAdd = Runnable {
                                        mSrpListItems!!.add(mListProgressBar)
                                        notifyItemInserted(mSrpListItems!!.size - 1)
                                    }
                                }
                                // The list change is posted rather than made inside onScrolled,
                                // because RecyclerView rejects adapter updates during a scroll
                                // callback.
                                recyclerView.post(itemsToAdd)
                                // Set right after posting, so scroll events that arrive before the
                                // runnable runs do not queue a second trailing row.
                                reachListEnd = true
                            }
                        }
                    }
                }
            })
        }
        // Gives the field an array before any gas row is bound.
        positionStorage = IntArray(1)
    }

    /**
     * Only stores the code and sends no notification, so the displayed rows change at the next
     * refresh.
     */
    fun setErrorState(networkErrorState: Int) {
        mErrorState = networkErrorState
    }

    fun setActionType(actionType: Int) {
        mActionType = actionType
    }

    /**
     * Appends a page. A queued trailing progress or add-business row is removed first; its index
     * equals the new size, so 21 rows with the placeholder at 20 become 20 rows and removal is
     * notified at 20. The appended items are not notified here.
     */
    fun addSrpListItems(srpListItems: List<DataBlob>) {
        if (reachListEnd) {
            mSrpListItems!!.removeAt(mSrpListItems!!.size - 1)
            notifyItemRemoved(mSrpListItems!!.size)
            reachListEnd = false
        }
        mSrpListItems!!.addAll(srpListItems)
    }

    /**
     * Replaces the whole list and drops cached ad views, whose positions now point at different
     * items, then registers the MyBook receiver. No change is notified here.
     */
    fun setSrpListItems(srpListItems: List<DataBlob>) {
        mSrpListItems!!.clear()
        adSenseListItemHashMap.clear()
        mSrpListItems!!.addAll(srpListItems)
        registerBroadcastListeners()
        reachListEnd = false
    }

    /**
     * Unregisters the receiver before emptying the list and redrawing.
     */
    fun clearSrpItems() {
        unregisterBroadcastListeners()
        mSrpListItems!!.clear()
        notifyDataSetChanged()
    }

    fun unRegisterSrpListAdapterBroadcastListeners() {
        unregisterBroadcastListeners()
    }

    /**
     * Listens only for local MyBook added and removed broadcasts, which
     * BusinessUpdateBroadcastReceiver handles.
     */
    private fun registerBroadcastListeners() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.pelnonix.android.MYBOOK_BUSINESS_ADDED")
        intentFilter.addAction("com.pelnonix.android.MYBOOK_BUSINESS_REMOVED")
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter)
    }

    private fun unregisterBroadcastListeners() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver)
    }

    /*
    Closes the swipe options of every other visible business row.
     */
    private fun closeOtherSwipeViews(view: View) {

        // Walks only the rows attached to the RecyclerView; rows off screen are rebound through
        // onBindViewHolder, which calls resetSwipedOpen.
        for (i in 0 until mRecyclerView.childCount) {
            if (mRecyclerView.findContainingViewHolder(mRecyclerView.getChildAt(i)) != null) {
                if (mRecyclerView.findContainingViewHolder(mRecyclerView.getChildAt(i)) is BusinessViewHolder) {
                    val viewHolder = mRecyclerView.findContainingViewHolder(mRecyclerView.getChildAt(i)) as BusinessViewHolder?
                    val businessSwipeListItem = viewHolder!!.businessSwipeListItem
                    // The identity comparison skips the row that just opened, since its swipe view
                    // is the one passed in.
                    if (businessSwipeListItem !== view) {
                        if (businessSwipeListItem.isOptionsOpen) {
                            businessSwipeListItem.setOptionsOpen(false, true)
                        }
                        // On other rows, the options and the call demo are each closed only if
                        // open.
                        if (businessSwipeListItem.isCallOpenForDemo) {
                            businessSwipeListItem.setCallDemoOpen(false)
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the live list itself, so changes made by a caller alter the adapter's data.
     */
    fun getAdapterList(): MutableList<DataBlob>? {
        return mSrpListItems
    }

    override fun getItemCount(): Int {
        // In error state the list is hidden behind exactly one error row, whatever it holds.
        return if (mErrorState != 0) 1 else mSrpListItems!!.size
    }

    /**
     * Finds the business in the adapter list, by position or otherwise by YPID
     *
     * @param business              Business object to be updated
     * @param currentBusinessListingPosition Position to update, or -1 if unknown
     * @return The Matching business, if any was found
     */
    private fun getMatchingBusinessFromPosition(business: Business?, currentBusinessListingPosition: Int): Business? {
        // An in-range position is trusted as is: if that row is not a Business the result is null,
        // with no fallback to the YPID search.
        if (currentBusinessListingPosition != -1 && currentBusinessListingPosition < getAdapterList()!!.size) {
            val dataBlob = getAdapterList()!![currentBusinessListingPosition]
            return if (dataBlob is Business) {
                dataBlob
            } else {
                null
            }
        }
        // With no usable position, the first business listing whose impression YPID equals the
        // given one wins; blobs that the view model does not count as listings are skipped.
        if (business != null && business.impression != null
                && !TextUtils.isEmpty(business.impression.ypId)) {
            // Try finding the business by iterating over matching YPIDs
            for (blob in getAdapterList()!!) {
                if (mSrpViewModel.isBusinessListing(blob)) {
                    val listingFromVisibleList = blob as Business
                    if (listingFromVisibleList.impression != null && business.impression.ypId == listingFromVisibleList.impression.ypId) {
                        return listingFromVisibleList
                    }
                }
            }
        }
        return null
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // closeOtherSwipeViews reads mRecyclerView, so it follows the view the adapter is attached
        // to; the scroll listener stays on the constructor's view.
        mRecyclerView = recyclerView
    }

    override fun getItemViewType(position: Int): Int {

        // special case for error
        if (mErrorState != 0) {
            return VIEW_TYPE_ERROR
        }

        val dataBlob: DataBlob?
        if (mSrpListItems != null && mSrpListItems!!.size > position && position >= 0) {
            dataBlob = mSrpListItems!![position]

            // The progress placeholder is checked before any content type.
            if (dataBlob is ListProgressBar) {
                return VIEW_TYPE_PROGRESS
            }
            // separate business and Ad viewing style
            if (dataBlob is AdMPL) {
                return VIEW_TYPE_ADMPL_BUSINESS
            } else if (dataBlob is AdPMP) {
                return VIEW_TYPE_ADPMP
            } else if (dataBlob is AdPPC) {
                return VIEW_TYPE_ADPPC
            } else if (dataBlob is AdSense) {
                return VIEW_TYPE_ADSENSE
            } else if (dataBlob is AddBusiness) {
                return VIEW_TYPE_ADD_BUSINESS
            } else if (dataBlob is BusinessLegal) {
                return VIEW_TYPE_LEGAL
            } else if (dataBlob is GasStation) {
                // Every seventh gas row, at positions 6, 13, 20 and so on, gets
                // VIEW_TYPE_GAS_BUSINESS_PANDORA. That value is 1, the same as
                // VIEW_TYPE_ADMPL_BUSINESS, so these rows use the business layout with swipe
                // options turned off.
                return if ((position + 1) % 7 == 0) {
                    VIEW_TYPE_GAS_BUSINESS_PANDORA
                } else VIEW_TYPE_GAS_BUSINESS
            }
        } else {
            return -1
        }
                // regular business view type
        return VIEW_TYPE_BUSINESS
    }

    /**
     * attachToRoot is false, so the row gets the parent's layout params while RecyclerView
     * attaches it itself.
     */
    private fun inflateView(parent: ViewGroup, layoutId: Int): View {
        return LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val viewHolder: RecyclerView.ViewHolder

        // Types 0, 1 and -1 fall through to the business layout.
        when (viewType) {
            VIEW_TYPE_ADPPC -> {
                viewHolder = PpcViewHolder(inflateView(parent, R.layout.listitem_srp_ppc))
            }
            VIEW_TYPE_ADPMP -> {
                viewHolder = PmpViewHolder(inflateView(parent, R.layout.listitem_srp_pmp))
            }
            VIEW_TYPE_ADSENSE -> {
                viewHolder = AdSenseViewHolder(inflateView(parent, R.layout.listitem_srp_adsense))
            }
            VIEW_TYPE_ADD_BUSINESS -> {
                viewHolder = AddBusinessViewHolder(inflateView(parent, R.layout.listitem_srp_add_business))
            }
            VIEW_TYPE_PROGRESS -> {
                viewHolder = ProgressViewHolder(inflateView(parent, R.layout.view_progress_loader))
                // Progress rows spin without a value, because no download progress is reported.
                viewHolder.progressBar.isIndeterminate = true
            }
            VIEW_TYPE_LEGAL -> {
                viewHolder = LegalBusinessViewHolder(inflateView(parent, R.layout.listitem_srp_legal_disclaimer))
            }
            VIEW_TYPE_GAS_BUSINESS -> {
                viewHolder = GasViewHolder(inflateView(parent, R.layout.listitem_srp_gas))
            }
            VIEW_TYPE_ERROR -> {
                viewHolder = ErrorStateViewHolder(inflateView(parent, R.layout.listitem_srp_error))
            }
            else -> // VIEW_TYPE_BUSINESS
                viewHolder = BusinessViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_srp_business, parent, false))
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var adSenseListItem: AdSenseListItem
        // The type is computed again from the position rather than read from the holder, so it
        // must match the type that created the holder.
        val viewType = getItemViewType(position)
        when (viewType) {
            VIEW_TYPE_ADPPC -> {
                val ppcListItem = (holder as PpcViewHolder).ppcListItem
                ppcListItem.setData(mSrpListItems!![position] as AdPPC, position)
            }
            VIEW_TYPE_ADPMP -> {
                val pmpListItem = (holder as PmpViewHolder).pmpListItem
                pmpListItem.setData(mSrpListItems!![position] as AdPMP)
            }
            VIEW_TYPE_ADSENSE -> {
                adSenseListItem = (holder as AdSenseViewHolder).adSenseListItem
                val adSenseTag = mSrpListItems!![position] as AdSense
                val searchAdView: SearchAdView
                // The first bind at a position builds, loads and caches a SearchAdView; later
                // binds reuse that view without a new request.
                if (!adSenseListItemHashMap.isEmpty() && adSenseListItemHashMap.containsKey(position)) {
                    searchAdView = adSenseListItemHashMap[position]!!
                } else {
                    searchAdView = SearchAdView(mContext)
                    searchAdView.adSize = AdSize.SEARCH
                    searchAdView.adUnitId = "YOUR_AD_UNIT_ID"
                    searchAdView.adListener = adSenseListItem.adListener
                    searchAdView.loadAd(loadAdView(adSenseTag, position, adSenseListItem.adCellWidth))
                    // The AdSense item is stored on the view, so later binds pass setAd the item
                    // from the first load.
                    searchAdView.tag = adSenseTag
                    adSenseListItemHashMap[position] = searchAdView
                }

                adSenseListItem.setAd(searchAdView.tag as AdSense, mSrpViewModel.currentPageNumber, position, mSrpViewModel.mSyndicationExtra, this)

                // Positions recorded as failed stay compressed on every rebind.
                if (mFailedAdSensePositions.contains(position)) {
                    adSenseListItem.compressAd()
                } else {
                    adSenseListItem.unCompressAd()
                }

                // A recycled row may still hold another position's ad view, so its container is
                // emptied first.
                adSenseListItem.baseLayout.removeAllViews()
                adSenseListItem.baseLayout.addView(searchAdView)
            }
            VIEW_TYPE_ADD_BUSINESS -> (holder as AddBusinessViewHolder).addBusinessListItem.setOnClickListener(this)
            VIEW_TYPE_PROGRESS -> (holder as ProgressViewHolder).progressBar.setVisibility(View.VISIBLE)
            VIEW_TYPE_LEGAL -> {
                val legalBusiness = (holder as LegalBusinessViewHolder).businessLegalItem
                legalBusiness.setData(mSrpViewModel.mSearchParameters.searchTerm)
            }
            VIEW_TYPE_GAS_BUSINESS -> {
                val gasViewHolder = holder as GasViewHolder
                val currentStation = mSrpListItems!![position] as GasStation
                val favorites = mSrpViewModel.favoriteListingID
                // The YPID is parsed as an integer to match favoriteListingID; Integer.parseInt
                // throws NumberFormatException if it is not numeric.
                val currentId = Integer.parseInt(currentStation.impression.ypId)
                val isFavorite = favorites.contains(currentId)
                // The favorite flag is written into the list item itself on every bind.
                currentStation.isFavorite = isFavorite
                gasViewHolder.gasStationListItem.setData(Data.srpSession().gasResult, currentStation, position, Data.appSettings().gasGrade().get(), false, false)
                positionStorage = IntArray(1)
                gasViewHolder.gasStationListItem.overallView.setOnClickListener {
                    gasViewHolder.gasStationListItem.setupIntentOnClicker(currentStation, position, mActivity, 907)
                    // adapterPosition is read at click time, so it reflects moves since binding,
                    // unlike the captured position.
                    positionStorage[0] = gasViewHolder.adapterPosition
                }
            }
            VIEW_TYPE_ERROR -> {
                val errorStateViewHolder = holder as ErrorStateViewHolder
                // Code 1 shows the network-error view and 4 the no-result view; any other code
                // leaves the row unfilled and sets no click listeners.
                when (mErrorState) {
                    1 -> errorStateViewHolder.srpErrorStatesView.showSrpNetworkErrorView(mSrpViewModel, this)
                    4 -> errorStateViewHolder.srpErrorStatesView.showSrpNoResultView(false)
                    else -> return
                }
                // The adapter's onClick receives this view's clicks, including
                // list_footer_tryagain.
                errorStateViewHolder.srpErrorStatesView.setClickListeners(this)
            }
            else -> {
                val businessViewHolder = holder as BusinessViewHolder
                // Rows of type 0, 1 or -1 land here and are read as GasStation.
                val business = mSrpListItems!![position] as GasStation
                businessViewHolder.businessSwipeListItem.setData(business, mActionType, position)
                businessViewHolder.businessSwipeListItem.setOptionsEnabled(viewType != VIEW_TYPE_ADMPL_BUSINESS)
                businessViewHolder.businessSwipeListItem.setSupportFragmentManager(mSupportFragmentManager)
                businessViewHolder.businessSwipeListItem.setOnSwipeListener(this)
                // onSwipeCall finds the item again through the position stored as the tag.
                businessViewHolder.businessSwipeListItem.tag = position
                // Clears any swipe state left over from the row's previous position.
                businessViewHolder.businessSwipeListItem.resetSwipedOpen()
            }
        }
    }

    override fun onSwipeCall(view: View) {
        // Uses the position tag set at bind time, so the item must still be at that index.
        val position = view.tag as Int
        val business = mSrpListItems!![position] as Business
        val phoneNumber = business.phone
        // Without a phone number there is no call and no logging.
        if (phoneNumber != null) {
            mContext.startActivity(AppUtil.getPhoneCallIntent(phoneNumber))
            SRPLogging.loggingSwipeToCall(mContext, business)
        }
    }

    override fun onSwipeDismiss(view: View) {}

    /**
     * Only an opening swipe closes other rows; closing a row changes nothing else.
     */
    override fun onSwipeOptions(view: View, isContentOpen: Boolean) {
        if (isContentOpen) {
            closeOtherSwipeViews(view)
        }
    }

    /*
    OnClick.
     */

    override fun onClick(view: View) {
        when (view.id) {
            R.id.add_business_list_item -> {
                // Both buttons request a download with the current downloadAds setting and true as
                // the second argument, while the scroll path passes false twice.
                mSrpViewModel.downloadSrpData(mSrpViewModel.mSearchParameters.downloadAds, true)
            }
            R.id.list_footer_tryagain -> {
                // reload current search
                mSrpViewModel.downloadSrpData(mSrpViewModel.mSearchParameters.downloadAds, true)
            }
            else ->
                // swipe view clicks.
                Unit
        }

    }

    /* SDK ads */
    private fun loadAdView(adSenseTag: AdSense, position: Int, adCellWidth: Int): DynamicHeightSearchAdRequest {
        val builder = DynamicHeightSearchAdRequest.Builder()
        builder.setQuery(adSenseTag.googleQueryTerm)
        // Positions 0 to 2 get the top channel suffix and later ones the bottom suffix, so
        // position 3 appends "+android+mobapp-serp-bottom" to the item's channel.
        builder.setChannel(adSenseTag.channel + if (position > MPL_TOP_ONLY) "+android+mobapp-serp-bottom" else "+android+mobapp-serp-top")
        // Each request asks for one ad, with black title and domain links, bold titles without
        // underline, and click-to-call.
        builder.setNumber(1)
        builder.setColorTitleLink("#000000")
        builder.setColorDomainLink("#000000")
        builder.setIsTitleUnderlined(false)
        builder.setIsClickToCallEnabled(true)
        builder.setIsTitleBold(true)

        //Google advanced ad options
        builder.setAdvancedOptionValue("csa_adIconUrl", "https://afs.googleusercontent.com/yp/icon-100-v2.png")
        // These icon options place a 50 by 50 icon on the ad's left, with 10 of spacing after it.
        builder.setAdvancedOptionValue("csa_adIconWidth", "50")
        builder.setAdvancedOptionValue("csa_adIconHeight", "50")
        builder.setAdvancedOptionValue("csa_adIconLocation", "ad-left")
        builder.setAdvancedOptionValue("csa_adIconSpacingAfter", "10")
        return builder.build()
    }

    /**
     * Each holder looks up its custom view once, at creation; the cast throws if the view with
     * that id in the layout has another type.
     */
    class AddBusinessViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addBusinessListItem: AddBusinessListItem = itemView.findViewById<View>(R.id.add_business_list_item) as AddBusinessListItem

    }

    class ErrorStateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val srpErrorStatesView: SRPErrorStatesView

        init {
            srpErrorStatesView = itemView.findViewById<View>(R.id.srp_error_state_view) as SRPErrorStatesView
        }
    }

    class ProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val progressBar: ProgressBar

        init {
            progressBar = itemView.findViewById<View>(R.id.progress_bar_loader) as ProgressBar
        }
    }

    class LegalBusinessViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val businessLegalItem: BusinessLegalItem

        init {
            this.businessLegalItem = itemView.findViewById<View>(R.id.business_legal_list_item) as BusinessLegalItem
        }
    }


    class PpcViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ppcListItem: PPCListItem

        init {
            this.ppcListItem = itemView.findViewById<View>(R.id.ppc_list_item) as PPCListItem

        }
    }

    class PmpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pmpListItem: PMPListItem

        init {
            this.pmpListItem = itemView.findViewById<View>(R.id.pmp_list_item) as PMPListItem
        }
    }

    class AdSenseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val adSenseListItem: AdSenseListItem

        init {
            adSenseListItem = itemView.findViewById<View>(R.id.adsense_list_item) as AdSenseListItem
        }
    }

    class BusinessViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val businessSwipeListItem: SRPBusinessSwipeListItem

        init {
            businessSwipeListItem = itemView.findViewById<View>(R.id.business_swipe_view) as SRPBusinessSwipeListItem
        }
    }

    class GasViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val gasStationListItem: GasStationListItem

        init {
            gasStationListItem = itemView.findViewById<View>(R.id.gas_list_item) as GasStationListItem
        }
    }

    /**
     * Broadcast receiver that keeps the MyBook state of the listed businesses in sync
     */
    private inner class BusinessUpdateBroadcastReceiver : BroadcastReceiver() {
        /**
         * The business extra is required, and the !! throws if it is absent; a missing position
         * defaults to -1, which makes updateBusiness search by YPID.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val business = intent.getParcelableExtra<Business>("business")!!
            val position = intent.getIntExtra("businessPosition", -1)

            (mContext as Activity).runOnUiThread {
                // The update runs on the UI thread of mContext, which is cast to Activity; actions
                // other than the two MyBook ones are ignored.
                val inMyBook: Boolean
                if ("com.pelnonix.android.MYBOOK_BUSINESS_ADDED" == action) {
                    inMyBook = true
                } else if ("com.pelnonix.android.MYBOOK_BUSINESS_REMOVED" == action) {
                    inMyBook = false
                } else {
                    return@runOnUiThread
                }

                updateBusiness(business, position, inMyBook)
            }
        }
    }

    private fun updateBusiness(business: Business, position: Int, inMyBook: Boolean) {

        // A given position that holds no Business yields null here, so nothing is updated.
        val adapterListMatchingBusiness = getMatchingBusinessFromPosition(business, position)

        // Confirm the business was found in this adapter list
        if (adapterListMatchingBusiness != null) {
            adapterListMatchingBusiness.inMyBook = inMyBook

            // Check whether we have a valid position
            // (otherwise we will notify the data set changed)
            if (position != -1) {
                // A known position redraws one row; otherwise the match's index is unknown, so the
                // whole list is redrawn.
                notifyItemChanged(position)
            } else {
                notifyDataSetChanged()
            }
        }

    }

    companion object {

        /*
     * View type to control individual business View updates
     */
        val VIEW_TYPE_ADPPC = 2
        val VIEW_TYPE_ADPMP = 3
        val VIEW_TYPE_ADSENSE = 4
        val VIEW_TYPE_ADD_BUSINESS = 5
        val VIEW_TYPE_PROGRESS = 6
        val VIEW_TYPE_LEGAL = 8
        val VIEW_TYPE_GAS_BUSINESS_PANDORA = 1
        val VIEW_TYPE_GAS_BUSINESS = 9
        val VIEW_TYPE_ERROR = 10

        /*
    Ad positions beyond this index request the bottom ad channel.
     */
        private val MPL_TOP_ONLY = 2
        private val VIEW_TYPE_ADMPL_BUSINESS = 1
        /**
         * The default for any blob class that getItemViewType does not match.
         */
        private val VIEW_TYPE_BUSINESS = 0
    }
}
