/*
 * Supplies the swipeable cards of a ViewPager over gas station results. Each position keeps a
 * cached GasStationListItem by index; a station with a name is filled from the session's gas
 * result, the stored grade and the favourite ids and opens on click, while a station without a
 * name shows an empty state whose touches are swallowed. Returning POSITION_NONE makes the pager
 * rebuild every page on notifyDataSetChanged.
 */
package com.pelnonix.android.gas.srp

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.data.GasStation
import com.pelnonix.android.gas.util.GasLogoHelper
import com.pelnonix.android.gas.view.GasStationListItem
import com.pelnonix.android.gas.view.SRPBusinessSwipeListItem

/**
 * gasStations must be non-null, and favoriteListingID must be non-null once any station has a
 * name, as both are dereferenced with !!.
 */
class SRPMapBusinessCardAdapter(activity: Activity, gasStations: Array<GasStation>?, private val favoriteListingID: ArrayList<Int>?) : PagerAdapter(), View.OnTouchListener, View.OnClickListener {
    private val mContext: Context
    private val mActivity: Activity
    private var mGasStations: Array<GasStation>
    /**
     * One slot per station index, so a page rebuilt at the same position reuses its view instead
     * of creating a new one.
     */
    private var m_gasViews: Array<GasStationListItem?>
    private var m_businessViews: Array<SRPBusinessSwipeListItem?>

    init {
        mContext = activity
        mActivity = activity
        mGasStations = gasStations!!
        // An empty list becomes one default GasStation, so the pager still shows one page, which
        // takes the empty-state branch when its name is null.
        if (mGasStations.isEmpty()) {
            mGasStations = arrayOf(GasStation())
        }
        m_gasViews = arrayOfNulls(mGasStations.size)
        m_businessViews = arrayOfNulls(mGasStations.size)
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        // The view leaves the container but stays in m_gasViews for reuse when its page returns.
        container.removeView(page as View)
    }

    override fun getCount(): Int {
        return mGasStations.size;
    }

    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val gasStations = mGasStations
        var gasStationListItem : GasStationListItem
        // Stations with a null name fall through to the empty-state path below.
        if (gasStations[position].name != null) {
            gasStationListItem = if (m_gasViews[position] == null) {
                GasStationListItem(mContext)
            } else {
                m_gasViews[position]!!
            }
            m_gasViews[position] = gasStationListItem
            GasLogoHelper.getInstance().getResource(gasStations[position])
            // ypId must parse as an Int or parseInt throws NumberFormatException; e.g. ypId "123"
            // is a favourite when favoriteListingID contains 123.
            gasStations[position].isFavorite = favoriteListingID!!.contains(Integer.parseInt(gasStations[position].impression.ypId))
            gasStationListItem.setData(Data.srpSession().getGasResult(), gasStations[position], position, Data.appSettings().gasGrade().get(), false, true)
            val view = gasStationListItem
            // The lambda captures this station and position, so each card opens its own station.
            view.overallView.setOnClickListener { view.setupIntentOnClicker(gasStations[position], position, mActivity, 907) }
            container.addView(view)
            return view
        }
        gasStationListItem = m_gasViews[position] ?: GasStationListItem(mContext)
        m_gasViews[position] = gasStationListItem
        gasStationListItem.stateZero()
        // onTouch returns true, so touches on the empty card are consumed and do nothing.
        gasStationListItem.setOnTouchListener(this)
        container.addView(gasStationListItem)
        return gasStationListItem
    }

    override fun isViewFromObject(view: View, page: Any): Boolean {
        // Each page object is the card view itself, as returned from instantiateItem.
        return view === page
    }

    override fun onClick(view: View) {
        when (view.id) {

        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        //Ignore touches and consume them
        return true
    }

}
