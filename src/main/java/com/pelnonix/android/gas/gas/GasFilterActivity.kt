/*
 * Shows a screen where the user picks one fuel grade and one sort order in two radio groups,
 * preset from the "grade" and "sort" intent extras, and returns the choice as the same two string
 * extras. onCreate turns the incoming strings into radio button ids and stores them in m_gradeId
 * and m_sortId, and onCheckedChanged keeps those fields in step with the user's taps. The
 * toolbar's Apply item turns the ids back into strings and finishes with RESULT_OK, while Cancel
 * finishes without setting a result. A "marginTop" int extra sets the height of a transparent
 * spacer at the top of the layout.
 */
package com.pelnonix.android.gas.gas

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.YPContainerActivity
import com.pelnonix.android.gas.log.SRPLogging
import com.pelnonix.android.util.ViewUtil

class GasFilterActivity : YPContainerActivity(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * These hold the resource id of the checked button in each group, not a string; they become
     * extras only when Apply is tapped.
     */
    private var m_gradeId = 0
    private var m_sortId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate runs, and set again in onResume so that returning to this
        // screen restores the same value.
        SRPLogging.setFilterPageName(2)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gas_filter)

        // Spacer height in pixels; it defaults to 0, so the spacer collapses when the extra is
        // absent.
        val shift = intent.getIntExtra(TRANSPARENT_VIEW_HEIGHT, 0)
        val tv = findViewById<View>(R.id.transparent_view)
        // The cast needs the spacer's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        val params = tv.layoutParams as LinearLayout.LayoutParams
        params.height = shift
        tv.layoutParams = params

        ViewUtil.adjustTextViewMargins(window.decorView)

        var gradeStr: String? = intent.getStringExtra("grade")
        // Matching ignores case, and a missing or unknown value (null included) falls back to
        // regular; for example "PREMIUM" selects filter_gasgrade_premium.
        m_gradeId = when {
            "midgrade".equals(gradeStr, true) -> R.id.filter_gasgrade_mid
            "premium".equals(gradeStr, true) -> R.id.filter_gasgrade_premium
            "diesel".equals(gradeStr, true) -> R.id.filter_gasgrade_diesel
            else -> R.id.filter_gasgrade_regular
        }
        val gradeView: RadioButton = findViewById(m_gradeId)
        // The preset button is checked before the listener is attached, so this does not reach
        // onCheckedChanged.
        gradeView.isChecked = true
        val gradeGroup: RadioGroup = findViewById(R.id.filter_gasgrade_checkgroup)
        gradeGroup.setOnCheckedChangeListener(this)

        gradeStr = intent.getStringExtra("sort")
        // Only "price" in any case selects price sorting; anything else, including a missing
        // extra, sorts by distance.
        m_sortId = if ("price".equals(gradeStr, true)) {
            R.id.filter_gassort_price
        } else {
            R.id.filter_gassort_distance
        }
        val sortView: RadioButton = findViewById(m_sortId)
        sortView.isChecked = true
        val sortGroup: RadioGroup = findViewById(R.id.filter_gassort_checkgroup)
        sortGroup.setOnCheckedChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        SRPLogging.setFilterPageName(2)

        /* Toolbar */
        actionBarToolbar

        setDualToolBarItemsVisibility(true)
    }

    private fun setDualToolBarItemsVisibility(isVisible: Boolean) {
        if (isVisible) {
            val resources = resources
            showDualActionToolBarItem(
                    R.id.toolbar_left_menu_item,
                    resources.getString(android.R.string.cancel),
                    this
            )
            showDualActionToolBarItem(
                    R.id.toolbar_center_title_item,
                    resources.getString(R.string.filters),
                    this
            )
            showDualActionToolBarItem(
                    R.id.toolbar_right_menu_item,
                    resources.getString(R.string.apply),
                    this
            )
            showToolbarDefaultItems(false)
        }
    }

    /**
     * Routes by group id; the isChecked test makes sure only the newly checked button's id is
     * stored.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val view = group.findViewById<View>(checkedId)
        if ((view as Checkable).isChecked) {
            when (group.id) {
                R.id.filter_gasgrade_checkgroup -> onCheckedChangedGrade(group, checkedId)
                R.id.filter_gassort_checkgroup -> onCheckedChangedSort(group, checkedId)
            }
        }
    }

    private fun onCheckedChangedGrade(group: RadioGroup, checkedId: Int) {
        if (checkedId == m_gradeId) return
        m_gradeId = checkedId
    }

    private fun onCheckedChangedSort(group: RadioGroup, checkedId: Int) {
        if (checkedId == m_sortId) return
        m_sortId = checkedId
    }

    /**
     * All three toolbar items share this listener. The center title has no branch, so tapping it
     * does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_left_menu_item -> {
                SRPLogging.loggingFilterClick(this, "371")
                finish()
                return
            }
            R.id.toolbar_right_menu_item -> {
                // Ids map back to the same strings that onCreate accepts, so feeding this result
                // back in as extras restores the selection.
                val result = Intent()
                run {
                    val key = "grade"
                    val value = when (m_gradeId) {
                        R.id.filter_gasgrade_mid -> "midgrade"
                        R.id.filter_gasgrade_premium -> "premium"
                        R.id.filter_gasgrade_diesel -> "diesel"
                        else -> "regular"
                    }
                    result.putExtra(key, value)
                }
                run {
                    val key = "sort"
                    val value = when (m_sortId) {
                        R.id.filter_gassort_price -> "price"
                        else -> "distance"
                    }
                    result.putExtra(key, value)
                }
                // setResult comes before finish so the caller gets RESULT_OK with these extras.
                // The log call after finish still runs, because finish only schedules the close.
                setResult(Activity.RESULT_OK, result)
                finish()
                SRPLogging.loggingFilterClick(this, "2469")
                return
            }
        }
    }

    companion object {
        /**
         * Key of the int extra read in onCreate for the spacer height.
         */
        private const val TRANSPARENT_VIEW_HEIGHT = "marginTop"
    }

}
