/*
 * Lets the user edit the amenity and gas-brand filters of a SearchParameters that arrives in the
 * launching intent under "filter", and sends the edited object back under the same key with
 * RESULT_OK when Done is tapped. onCreate reads the parcel, binds eight toggles and the brand
 * spinner to it, and copies the stored values into those widgets. After that, onCheckedChanged and
 * the spinner listener write each change straight into filters.gasStationFilters. The onReset flag
 * is raised around changes made by code, so those callbacks still update flags but skip logging.
 * Only the Done path calls setResult.
 */
package com.pelnonix.android.gas.filter

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.widget.AppCompatSpinner

import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.YPContainerActivity
import com.pelnonix.android.gas.log.SRPLogging
import com.pelnonix.android.gas.srp.SearchParameters
import com.pelnonix.android.gas.util.Typefaces
import com.pelnonix.android.gas.view.RobotoGasBrandAdapter
import com.pelnonix.android.util.ViewUtil

class FilterActivity : YPContainerActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Kept after onCreate so reset() can push cleared flags back into the toggles; each field
     * holds the view with the matching button_* id.
     */
    private var mButton24Hours: ToggleButton? = null
    private var mButtonAtm: ToggleButton? = null
    private var mButtonAuto: ToggleButton? = null
    private var mDiscountButton: ToggleButton? = null
    private var mButtonCarWash: ToggleButton? = null
    private var mButtonEatery: ToggleButton? = null
    private var mButtonEmergency: ToggleButton? = null
    private var mButtonStore: ToggleButton? = null

    /**
     * Parcel read in onCreate; every handler dereferences it with !!, so the activity must be
     * started with a "filter" extra.
     */
    private var filters: SearchParameters? = null
    /**
     * True while reset() or onCreate sets the toggles, so the change callbacks this triggers still
     * update the filters but are not logged as user toggles.
     */
    private var onReset: Boolean = false

    /**
     * Clears all eight amenity flags first, then copies them into the toggles. Setting isChecked
     * fires onCheckedChanged, which writes the same false back, and onReset stops those calls from
     * logging. The brand is put back by selecting spinner entry 1 rather than by writing
     * gasBrandSelect here.
     */
    private fun reset() {
        onReset = true
        filters!!.gasStationFilters.isHasCashDiscount = false
        filters!!.gasStationFilters.isHasAtm = false
        filters!!.gasStationFilters.setHasAutoRepair(false)
        filters!!.gasStationFilters.setHasEmergencyService(false)
        filters!!.gasStationFilters.isOpen247 = false
        filters!!.gasStationFilters.setHasCarWash(false)
        filters!!.gasStationFilters.setHasStore(false)
        filters!!.gasStationFilters.setHasEatery(false)

        mButtonEatery!!.isChecked = filters!!.gasStationFilters.hasEatery()
        mButtonStore!!.isChecked = filters!!.gasStationFilters.hasStore()
        mButtonCarWash!!.isChecked = filters!!.gasStationFilters.hasCarWash()
        mButton24Hours!!.isChecked = filters!!.gasStationFilters.isOpen247
        mButtonEmergency!!.isChecked = filters!!.gasStationFilters.hasEmergencyService()
        mButtonAuto!!.isChecked = filters!!.gasStationFilters.hasAutoRepair()
        mButtonAtm!!.isChecked = filters!!.gasStationFilters.isHasAtm
        mDiscountButton!!.isChecked = filters!!.gasStationFilters.isHasCashDiscount

        (findViewById<View>(R.id.gas_brand) as AppCompatSpinner).setSelection(1)

        onReset = false

        // Logged after the flag is lowered, as a single reset event rather than eight toggle
        // events.
        SRPLogging.loggingFilterResetClick(this)
    }

    /**
     * Maps each toggle's view id to its flag in gasStationFilters. An id that matches no branch
     * changes no flag and only reaches the logging step.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

        val viewId = buttonView.id

        when (viewId) {
            R.id.button_24hours -> filters!!.gasStationFilters.isOpen247 = isChecked
            R.id.button_atm -> filters!!.gasStationFilters.isHasAtm = isChecked
            R.id.button_auto -> filters!!.gasStationFilters.setHasAutoRepair(isChecked)
            R.id.button_car_wash -> filters!!.gasStationFilters.setHasCarWash(isChecked)
            R.id.button_discount -> filters!!.gasStationFilters.isHasCashDiscount = isChecked
            R.id.button_eatery -> filters!!.gasStationFilters.setHasEatery(isChecked)
            R.id.button_emergency -> filters!!.gasStationFilters.setHasEmergencyService(isChecked)
            R.id.button_store -> filters!!.gasStationFilters.setHasStore(isChecked)
        }

        if (!onReset) {
            SRPLogging.loggingFilterTagToggle(this, viewId, isChecked)
        }
    }

    /**
     * Only Done and Reset are handled; the Intent is built on every click but only the Done branch
     * uses it.
     */
    override fun onClick(v: View) {

        val viewId = v.id

        val result = Intent()

        when (viewId) {
            R.id.button_done -> {

                SRPLogging.loggingFilterDoneClick(this)

                // Cleared before the object is parceled back, so the caller always receives it
                // with reset false.
                filters!!.gasStationFilters.setReset(false)
                // Same key as the one read in onCreate, so the caller reads the edited filters
                // under "filter".
                result.putExtra("filter", filters)
                setResult(Activity.RESULT_OK, result)
                finish()

            }

            R.id.button_reset -> reset()
        }
    }

    /**
     * Order matters here: the layout must be set before any findViewById, and filters must be read
     * before the toggle setup and the spinner selection, which both dereference it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        filters = intent.getParcelableExtra<SearchParameters>("filter")

        // One Typeface loaded through Typefaces.get is shared by both buttons, the three headings
        // and every toggle.
        val robotoBold = Typefaces.get(this, "Roboto-Medium.ttf")

        var button: Button = findViewById(R.id.button_reset)
        button.setTypeface(robotoBold)
        button.setOnClickListener(this)

        button = findViewById(R.id.button_done)
        button.setTypeface(robotoBold)
        button.setOnClickListener(this)

        var textView: TextView = findViewById(R.id.textview_filter)
        textView.setTypeface(robotoBold)
        textView = findViewById(R.id.text_view_gas_brands)
        textView.setTypeface(robotoBold)
        textView = findViewById(R.id.textview_amenitise)
        textView.setTypeface(robotoBold)

        // The listener is attached before isChecked is set, so restoring a saved value also runs
        // onCheckedChanged; with the same value it only rewrites the flag, and onReset keeps it
        // from logging a toggle.
        onReset = true
        var toggleButton: ToggleButton = findViewById(R.id.button_discount)
        mDiscountButton = toggleButton
        toggleButton.setOnCheckedChangeListener(this)
        mDiscountButton!!.setTypeface(robotoBold)
        mDiscountButton!!.isChecked = filters!!.gasStationFilters.isHasCashDiscount

        toggleButton = findViewById(R.id.button_atm)
        mButtonAtm = toggleButton
        toggleButton.setOnCheckedChangeListener(this)
        mButtonAtm!!.setTypeface(robotoBold)
        mButtonAtm!!.isChecked = filters!!.gasStationFilters.isHasAtm

        toggleButton = findViewById(R.id.button_auto)
        mButtonAuto = toggleButton
        toggleButton.setOnCheckedChangeListener(this)
        mButtonAuto!!.setTypeface(robotoBold)
        mButtonAuto!!.isChecked = filters!!.gasStationFilters.hasAutoRepair()

        toggleButton = findViewById(R.id.button_emergency)
        mButtonEmergency = toggleButton
        toggleButton.setOnCheckedChangeListener(this)
        mButtonEmergency!!.setTypeface(robotoBold)
        mButtonEmergency!!.isChecked = filters!!.gasStationFilters.hasEmergencyService()

        toggleButton = findViewById(R.id.button_24hours)
        mButton24Hours = toggleButton
        toggleButton.setOnCheckedChangeListener(this)
        mButton24Hours!!.setTypeface(robotoBold)
        mButton24Hours!!.isChecked = filters!!.gasStationFilters.isOpen247

        toggleButton = findViewById(R.id.button_car_wash)
        mButtonCarWash = toggleButton
        toggleButton.setOnCheckedChangeListener(this)
        mButtonCarWash!!.setTypeface(robotoBold)
        mButtonCarWash!!.isChecked = filters!!.gasStationFilters.hasCarWash()

        toggleButton = findViewById(R.id.button_store)
        mButtonStore = toggleButton
        toggleButton.setOnCheckedChangeListener(this)
        mButtonStore!!.setTypeface(robotoBold)
        mButtonStore!!.isChecked = filters!!.gasStationFilters.hasStore()

        toggleButton = findViewById(R.id.button_eatery)
        mButtonEatery = toggleButton
        toggleButton.setOnCheckedChangeListener(this)
        mButtonEatery!!.setTypeface(robotoBold)
        mButtonEatery!!.isChecked = filters!!.gasStationFilters.hasEatery()
        onReset = false

        // Copy of the gas_brand string array. The spinner position is used directly as an index
        // into this list, so the spinner and the list must stay in the same order.
        val spinnerArray = ArrayList<String>()
        val items = resources.getStringArray(R.array.gas_brand)
        for (item in items) {
            // Inserting at spinnerArray.size appends, so the resource order is kept.
            spinnerArray.add(spinnerArray.size, item)
        }
        val spinner: AppCompatSpinner = findViewById(R.id.gas_brand)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is never stored, so choosing that entry leaves the previous brand in
                // place. A null row view also skips the update.
                if (position > 0 && view != null) {
                    // Entry 1 gets its own label color when night mode is on; every other stored
                    // entry, and entry 1 in day mode, gets the other color.
                    if (position == 1 && ViewUtil.isNightModeOn(this@FilterActivity)) {
                        (view.findViewById<View>(R.id.textview_label) as TextView).setTextColor(Color.parseColor("#FFFFFF"))
                    } else {
                        (view.findViewById<View>(R.id.textview_label) as TextView).setTextColor(Color.parseColor("#f57f17"))
                    }

                    // Both the index and the name are stored. For example, picking position 3 sets
                    // gasBrandSelect to 3 and the gas name to spinnerArray[3].
                    filters!!.gasStationFilters.gasBrandSelect = position
                    filters!!.gasStationFilters.setGasName(spinnerArray[position])
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        spinner.adapter = RobotoGasBrandAdapter(this, spinnerArray)
        // Stored indices of 0 and 1 both open on entry 1, and only values above 1 are restored as
        // saved. For example, gasBrandSelect 0 shows entry 1, while gasBrandSelect 4 shows entry
        // 4.
        spinner.setSelection(if (filters!!.gasStationFilters.gasBrandSelect > 1) filters!!.gasStationFilters.gasBrandSelect else 1)
    }

    companion object
}
