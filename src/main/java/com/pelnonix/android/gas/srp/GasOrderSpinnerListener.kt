/*
 * Handles the sort-order spinner: it shows the row icon, colours rows after the first orange, and
 * maps the labels "by Distance" and "by Price" to the stored gasSort values "distance" and
 * "price". Only when that mapping changes the stored value does it flag the search as filtered,
 * have the activity clear and reload results, and log the sort click; any other label leaves
 * settings and results as they are.
 */
package com.pelnonix.android.gas.srp

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.log.SRPLogging

class GasOrderSpinnerListener(private val spinnerGasOrder: AppCompatSpinner, private val activity: SRPActivity) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A null view skips only the styling; the sort check below still runs.
        if (view != null) {
            val imageViewIcon = view.findViewById<View>(R.id.imageview_icon)
            imageViewIcon.visibility = View.VISIBLE
            if (position > 0) {
                val textItem = view.findViewById<TextView>(R.id.textview_label)
                textItem.setTextColor(Color.parseColor("#f57f17"))
            }
        }


        var shouldDoNetworkCall = false
        // The cast requires the spinner's items to be Strings; any other item type throws
        // ClassCastException.
        val corrospondingStringFromSlimFilter = spinnerGasOrder.selectedItem as String

        // Both comparisons ignore case, e.g. picking "By Price" while gasSort holds "PRICE"
        // changes nothing and makes no network call.
        if (corrospondingStringFromSlimFilter.equals("by Distance", ignoreCase = true) && !Data.appSettings().gasSort().get().equals("distance", ignoreCase = true)) {

            Data.appSettings().gasSort().set("distance")

            shouldDoNetworkCall = true

        } else if (corrospondingStringFromSlimFilter.equals("by Price", ignoreCase = true) && !Data.appSettings().gasSort().get().equals("price", ignoreCase = true)) {
            Data.appSettings().gasSort().set("price")
            shouldDoNetworkCall = true
        }

        if (shouldDoNetworkCall) {

            // Set dirty flag and do the download again
            activity.mSrpViewModel!!.mSearchParameters.filteredSearch = true
            activity.clearDataAndDownloadNewItems()

            // Logging when order change from slim filter change
            SRPLogging.generateConcatStringOfFiltersForLogging(activity.mSrpViewModel, false, false)
            SRPLogging.loggingSortFilterClick(activity.applicationContext)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
