/*
 * Shows favorite gas stations as RecyclerView rows, each inflated from listitem_srp_gas and held
 * as a GasStationListItem. Binding fills a row from the station, its position, the session's gas
 * result and the selected gas grade. Tapping a row opens the detail screen with RESULT_DETAIL_VIEW
 * as its request code.
 */
package com.pelnonix.android.gas.favorite

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.data.GasStation
import com.pelnonix.android.gas.view.GasStationListItem

class FavoriteAdapter(private var gasStationList: ArrayList<GasStation>?, private val mActivity: Activity) :
        RecyclerView.Adapter<FavoriteAdapter.GasViewHolder>() {

    companion object {
        // Request code used when opening the station detail screen
        const val RESULT_DETAIL_VIEW = 907
    }

    /**
     * The list must be non-null by the time the RecyclerView asks for the count, or the !! throws.
     */
    override fun getItemCount(): Int {
        return gasStationList!!.size
    }

    override fun onBindViewHolder(holder: GasViewHolder, position: Int) {
        val gasStation = gasStationList!![position]!!
        // Each bound station is marked as a favorite on the GasStation object itself, so the
        // change is visible anywhere else that object is used.
        gasStation.isFavorite = true
        holder.gasStationListItem.setData(Data.srpSession().gasResult,
                gasStation,
                position,
                Data.appSettings().gasGrade().get() as String,
                true, false)

        // The click uses the position captured when the row was bound.
        holder.gasStationListItem.overallView.setOnClickListener(View.OnClickListener { v -> holder.gasStationListItem.setupIntentOnClicker(gasStation, position, mActivity, RESULT_DETAIL_VIEW) })
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GasViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.listitem_srp_gas, viewGroup, false)
        return GasViewHolder(view)
    }

    /**
     * This only replaces the reference, so the rows change only after the RecyclerView is
     * notified.
     */
    fun setGasStationList(gasStationList: ArrayList<GasStation>?) {
        this.gasStationList = gasStationList
    }

    class GasViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val gasStationListItem: GasStationListItem

        init {
            gasStationListItem = itemView.findViewById<View>(R.id.gas_list_item) as GasStationListItem
        }
    }
}
