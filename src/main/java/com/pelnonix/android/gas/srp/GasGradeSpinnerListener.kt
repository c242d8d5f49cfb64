/*
 * Reacts to a choice in the gas grade spinner: rows after the first are coloured orange, and when
 * the lowercased grade differs from the stored setting the listener saves it, marks the search as
 * filtered, has the activity clear and reload its results, and logs the change. Choosing the grade
 * already stored changes only the colour.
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

class GasGradeSpinnerListener(
        private val spinnerGasGrad: AppCompatSpinner, private val activity: SRPActivity
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 keeps its default text colour.
        if (position > 0) {
            if (view != null) {
                val textItem = view.findViewById<TextView>(R.id.textview_label)
                textItem.setTextColor(Color.parseColor("#f57f17"))
            }
        }

        // Lowercased before comparing, so an item "Regular" matches a stored "regular".
        val currentItem = spinnerGasGrad.selectedItem.toString().toLowerCase()

        if (currentItem != Data.appSettings().gasGrade().get()) {
            Data.appSettings().gasGrade().set(currentItem)

            // Set dirty flag and do the download again
            activity.mSrpViewModel!!.mSearchParameters.filteredSearch = true
            activity.clearDataAndDownloadNewItems()

            // Logging when grade change from the slim spinner
            SRPLogging.generateConcatStringOfFiltersForLogging(activity.mSrpViewModel, false, false)

            SRPLogging.loggingSlimFilterClick(activity.applicationContext)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
