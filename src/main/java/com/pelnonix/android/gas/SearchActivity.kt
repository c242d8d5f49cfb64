/*
 * Runs a toolbar search box whose single text field edits the location (the "where"), while the
 * search term (the "what") comes from the launching intent or the last search session. Typing
 * filters an auto-suggest location list. Picking a row, pressing Enter or receiving a device
 * location fix resolves a Location from a suggestion's centroid, from the app session, or by
 * geocoding the text through numbered tasks that runTask dispatches. A resolved location is
 * written to the app session and then either handed back to the caller as an activity result, when
 * the intent asks for a location-only search, or used to start the results screen. Shared flags
 * such as m_isAutoSuggest, m_isLocationFromHomePage and m_hasYpid decide which branch each of
 * these steps takes.
 */
package com.pelnonix.android.gas

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Checkable
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.pelnonix.android.gas.adapters.AutoSuggestLocationAdapter
import com.pelnonix.android.gas.data.AutoSuggestLocation
import com.pelnonix.android.gas.data.Business
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.data.Location
import com.pelnonix.android.gas.data.Session
import com.pelnonix.android.gas.data.session.AppSession
import com.pelnonix.android.gas.enums.ToolbarLogScreen
import com.pelnonix.android.gas.intent.SRPIntent
import com.pelnonix.android.gas.log.Log
import com.pelnonix.android.gas.log.LogClickListener
import com.pelnonix.android.gas.task.GoogleGeoTask
import com.pelnonix.android.gas.util.GoogleUtil
import com.pelnonix.android.gas.util.LogUtil
import com.pelnonix.android.util.AppUtil

import java.io.IOException
import java.util.LinkedList
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own text, editor, click, item-click, radio, scroll and session listener, so
 * every input callback lands on this instance and reads the same mutable fields.
 */
class SearchActivity : YPContainerActivity(), AdapterView.OnItemClickListener, TextView.OnEditorActionListener, TextWatcher, View.OnClickListener, RadioGroup.OnCheckedChangeListener, AbsListView.OnScrollListener, Session.Listener {
    private var mSearchTextField: EditText? = null
    private var mClearText: ImageView? = null
    private var mListView: ListView? = null
    private var mToolbar: Toolbar? = null
    private var mBundle: Bundle? = null
    private var m_location: Location? = null
    /**
     * Holds the geocoder results for the typed text and stays null until a geocode task runs.
     * runTaskUpdateUI branches on whether it holds one result, a result whose full name matches
     * the text, or several unmatched ones.
     */
    private var m_locations: Array<Location?>? = null
    private var toolbarSearchBox: View? = null
    private var m_whereAdapter: Filterable? = null
    private var m_currentAdapter: Filterable? = null
    /**
     * Filled in the same loop as m_ambiguousLocations and in the same order, so onItemClick can
     * use the adapter position as an index into that list.
     */
    private var m_ambiguousAdapter: ArrayAdapter<String>? = null
    private var m_ambiguousLocations: ArrayList<Location>? = null
    /**
     * Set from the picked suggestion, or rebuilt from a picked ambiguous location. geoCodeLocation
     * reads it, and it is saved to and restored from the instance state bundle.
     */
    private var m_autoSuggestLocation: AutoSuggestLocation? = null

    private var m_checkedId: Int = 0

    private var m_updateLatLon: Boolean = false
    private var m_isLocationFromHomePage: Boolean = false
    private var m_isLocSearch: Boolean = false
    private var m_isAutoSuggest: Boolean = false
    /**
     * When true, a resolved location is stored in the session but the results screen is not
     * started. onEditorAction and the current-location task both clear it.
     */
    private var m_hasYpid: Boolean = false
    private var m_isFromBppLocationChange: Boolean = false
    private var m_isMenuSearch: Boolean = false
    private var m_isQuickSearch: Boolean = false
    private var m_isVoiceSearch: Boolean = false
    private var m_isTabChange: Boolean = false
    private var m_menuWhat: String? = null
    /**
     * Text of the field as it was just before the latest edit. It is used for click logging, for
     * the auto-suggest log, and to tell whether the user changed the text before pressing Enter.
     */
    private var m_userEnteredString: String? = null

    private var m_isAnimatingTextBox: Boolean = false
    /**
     * Fixed at true, so afterTextChanged copies the field into mWhereText, and onEditorAction
     * takes its second branch.
     */
    private val m_isWhereFieldActive: Boolean = true

    /**
     * mWhereText mirrors the field. mWhatText is filled only by setSearchTerms from the intent or
     * the session, never from typing.
     */
    private var mWhereText = ""
    private var mWhatText = ""

    /**
     * When there is no previous search term, leaving the search box restores the plain toolbar and
     * the nav bar instead of closing the screen; otherwise it behaves as Back.
     */
    private val onModelClickListener = View.OnClickListener {
        if (TextUtils.isEmpty(Data.srpSession().lastSearchTerm)) {
            mToolbar = actionBarToolbar
            mToolbar!!.setNavigationIcon(null)
            mToolbar!!.setNavigationOnClickListener(null)
            invalidateOptionsMenu()
            AppUtil.hideVirtualKeyboard(this, mSearchTextField)
            showNavBar()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The ids match those passed to execBG and execUI in this class. Any exception, including a
     * failed cast of taskArgs, is caught and printed, so a failing task ends without updating the
     * UI.
     */
    override fun runTask(taskId: Int, vararg taskArgs: Any?) {
        try {
            when (taskId) {
                2 -> runTaskUpdateUI()
                1 -> runTaskWhereGeoLocation()
                3 -> runTaskCurrentLocation()
                9 -> runTaskGeoLocation()
                5 -> runTaskSetLocation(*taskArgs)
                6 -> runTaskSetAutoSuggestGeo()
                else -> super.runTask(taskId, *taskArgs)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs after a location fix or after geoCodeLocation found no typed place. A location-only
     * search returns m_location even when it is null; otherwise the flow moves on to
     * runTaskUpdateUI, or to task 6 when a fresh lat/lon was requested.
     */
    private fun runTaskCurrentLocation() {
        if (m_location == null) {
            println("WWWW here in runTaskCurrentLocation")
        }
        hideLoadingDialog()
        if (m_isLocSearch) {
            setResultAndFinish(m_location)
        }
        else {
            // Task 6 is runTaskSetAutoSuggestGeo, which does nothing, so this branch ends the flow
            // without a search.
            if (m_updateLatLon && !m_isQuickSearch) {
                execUI(6)
            }
            else {
                execUI(2)
            }
        }
    }

    /**
     * Only screens opened with the "showNavBar" extra get the cancel icon. Its click goes to
     * onModelClickListener.
     */
    private fun changeToolbarIcon() {
        if (intent.getBooleanExtra("showNavBar", false)) {
            mToolbar = actionBarToolbar
            mToolbar!!.setNavigationIcon(R.drawable.ic_hdr_cancel)
            mToolbar!!.setNavigationOnClickListener(onModelClickListener)
            invalidateOptionsMenu()
            hideNavBarOnKeyBoardHide()
        }
    }

    /**
     * Geocodes the field text for a location-only search (task 9). Text equal to the
     * current-location label is skipped, because that case is served by the device fix.
     */
    private fun runTaskGeoLocation() {
        val location = mSearchTextField!!.text.toString()

        if (!location.equals(getString(R.string.current_location), ignoreCase = true)) {
            val gt = GoogleGeoTask(this)
            gt.setAddress(location)
            try {
                m_locations = gt.execute()
                for (i in m_locations!!.indices) {
                    // Marks every geocoded result with source 1, the same value setAppLocation and
                    // updateLocationStartSearch assign.
                    m_locations!![i]!!.source = 1
                }
                execUI(2)
            } catch (e: IOException) {
                val title = "Uh oh. Minor network issue."
                val message = "We couldn't complete your request. Please try again."
                this.showErrorAlert(title, message)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Task 1: geocodes mWhereText for a normal search, then hands the results to runTaskUpdateUI.
     */
    private fun runTaskWhereGeoLocation() {
        if (!mWhereText.equals(getString(R.string.current_location), ignoreCase = true)) {
            val gt = GoogleGeoTask(this)
            gt.setAddress(mWhereText)
            try {
                m_locations = gt.execute()
                execUI(2)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (mWhereText.equals(getString(R.string.current_location),
                ignoreCase = true) && m_location != null
        ) {
            // The current-location label with an already known device location skips geocoding.
            // With no location yet nothing happens here, and the later fix drives the flow through
            // onLocationChanged.
            execUI(2)
        }
    }

    private fun runTaskSetAutoSuggestGeo() {

    }

    /**
     * Argument layout used by this task and by logBPPOneClick: 0 is a Business, 1 the
     * current-location flag, 2 the auto-suggest terms, 3 the position and 4 a second
     * current-location flag used for logging.
     */
    private fun runTaskSetLocation(vararg taskArgs: Any?) {
        val is_currentLocation = (taskArgs[1] as Boolean)

        if (is_currentLocation) {
            m_hasYpid = false
            if (!TextUtils.isEmpty(mWhatText.trim { it <= ' ' })) {
                if (!TextUtils.isEmpty(mWhereText.trim { it <= ' ' })) {
                    searchOneClick(mWhatText.trim { it <= ' ' }, mWhereText.trim { it <= ' ' })
                }
            }
        } else {
            // Kotlin groups this as (where is non-blank and auto-suggest) or from-home-page. So a
            // home-page location goes straight to geoCodeLocation even with an empty where.
            if (!TextUtils.isEmpty(mWhereText.trim { it <= ' ' }) && m_isAutoSuggest || m_isLocationFromHomePage) {
                this.geoCodeLocation(m_autoSuggestLocation, mWhatText.trim { it <= ' ' })
            } else {
                if (!m_isAutoSuggest) {
                    execBG(1)
                }
            }
            logBPPOneClick(mWhatText.trim { it <= ' ' }, taskArgs)
        }
    }

    /**
     * Resolves the where without the network when possible. Blank text or the current-location
     * label defers to the device location (task 3); a home-page location reuses the session;
     * otherwise the suggestion's centroid and address are parsed.
     */
    private fun geoCodeLocation(location: AutoSuggestLocation?, strSearchWhat: String) {
        if (mWhereText.trim { it <= ' ' }.isEmpty() || mWhereText.trim { it <= ' ' }.equals(
                getString(
                    R.string.current_location
                ), ignoreCase = true
            )
        ) {
            // Clearing m_updateLatLon makes runTaskCurrentLocation continue to runTaskUpdateUI
            // rather than the empty task 6.
            m_updateLatLon = false
            execBG(3)
        } else {
            if (m_isLocationFromHomePage) {
                m_location = Data.appSession().location
            } else {
                if (location != null) {
                    try {
                        val tempAndroidLoc = Location()
                        val centroid = location.centroid
                        val address = location.address

                        // Example: centroid "40.5,-74.25" gives latitude 40.5 and longitude
                        // -74.25. Address "a, b, c" gives city " b" and state " c"; the parts keep
                        // their leading spaces because only commas are split on.
                        val centroidParts =
                            centroid.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        val addressParts =
                            address.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()

                        tempAndroidLoc.latitude = centroidParts[0].toDouble()
                        tempAndroidLoc.longitude = centroidParts[1].toDouble()

                        // An address with no comma makes addressParts.size - 2 equal to -1. The
                        // exception is caught and printed, and m_location keeps whatever value it
                        // had before.
                        tempAndroidLoc.city = addressParts[addressParts.size - 2]
                        tempAndroidLoc.state = addressParts[addressParts.size - 1]
                        tempAndroidLoc.accurate = false
                        tempAndroidLoc.fullName = address
                        tempAndroidLoc.source = 3
                        m_location = tempAndroidLoc
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
            // m_location may still hold a location set earlier in this screen if parsing failed.
            // When it is null nothing is started and the screen stays open.
            if (m_location != null) {
                Data.appSession().location = m_location
                if (!m_hasYpid) {
                    startBusinessSRPActivity(
                        strSearchWhat,
                        m_isVoiceSearch
                    )
                    finish()
                }
            }
        }
    }


    /**
     * Runs on the UI after geocoding or a location fix. It either starts the search, returns a
     * location, asks the user to pick among several results, or shows an error.
     */
    private fun runTaskUpdateUI() {
        if (!m_isLocSearch) {
            if (TextUtils.isEmpty(mWhatText.trim { it <= ' ' })) {
                val terms = Data.srpSession().lastSearchTerm
                // Fills the field with the last search term. Because the field is the where field,
                // the text watcher also copies this text into mWhereText.
                mSearchTextField!!.setText(terms)
            }
            // A device or session location takes priority over any geocoder results. The screen
            // closes only when a search is actually started.
            if (m_location != null) {
                Data.appSession().location = m_location
                if (!TextUtils.isEmpty(mWhatText.trim { it <= ' ' }) && !m_hasYpid) {
                    startBusinessSRPActivity(mWhatText.trim { it <= ' ' }, false)
                    finish()
                }
                return

            } else if (m_locations != null && m_locations!!.isNotEmpty()) {

                // One result is taken as the answer without comparing names.
                if (m_locations!!.size == 1) {
                    //Add the JSON to the autosuggest locations
                    this.updateLocationStartSearch(mWhatText.trim { it <= ' ' }, m_locations!![0])
                    return

                }
                else if (m_hasYpid) {
                    Data.appSession().location = m_locations!![0]
                    return
                }
                else {
                    // Names are compared after removing commas and whitespace and ignoring case.
                    // For example, "Town, ST" and "town ST" both become "TownST", so they match.
                    val enteredLocationString = Regex("[,\\s]").replace(mWhereText.trim { it <= ' ' },
                        "")
                    var cLoc: Location? = null
                    for (candidate in m_locations!!) {
                        val fulName = Regex("[,\\s]").replace(candidate!!.fullName, "")
                        if (enteredLocationString.equals(fulName, ignoreCase = true)) {
                            cLoc = candidate
                            break
                        }
                    }
                    if (cLoc != null) {
                        //Add the JSON to the autosuggest locations
                        this.updateLocationStartSearch(mWhatText.trim { it <= ' ' }, cLoc)
                        return
                    }
                    // No exact name match: the alert is shown, and the result list replaces the
                    // suggestions only while the list shows exactly one row.
                    showAmbiguousLocationAlert(mWhereText.trim { it <= ' ' })


                    if (mListView!!.count == 1) {
                        m_ambiguousLocations!!.clear()
                        m_ambiguousAdapter!!.clear()
                        for (candidate in m_locations!!) {
                            m_ambiguousLocations!!.add(candidate!!)
                            m_ambiguousAdapter!!.add(candidate.fullName)
                        }
                        setAdapterOnList(m_ambiguousAdapter)
                    }
                    return
                }
            } else {
                // No device location and no geocoder results.
                val title = getString(R.string.location_could_not_be_resolved)
                showErrorAlert(title)
                return
            }
        } else {

            // A location-only search with no results while several suggestions are still listed
            // asks the user to choose instead of reporting failure.
            if ((m_locations == null || m_locations!!.isEmpty()) && mListView!!.count > 1) {
                val title = getString(R.string.which_location_you_want_error_title)
                val msgFormat = getString(R.string.which_location_you_want_error_message)
                val message = String.format(msgFormat, mWhereText)
                this.showErrorAlert(title, message)
                return
            }

            // For a location-only search, the chosen result is added to the suggestion history
            // first, so it is offered again next time, and then returned to the caller.
            if (m_locations != null && !m_locations!!.isEmpty()) {
                if (m_locations!!.size == 1) {
                    val jsonObj = constructLocationJSONObject(m_locations!![0]!!)
                    (m_whereAdapter as AutoSuggestLocationAdapter).addLocationHistoryItem(jsonObj.toString())
                    if (!m_isFromBppLocationChange) {
                        setResultAndFinish(m_locations!![0])
                        return
                    }
                } else {

                    // Unlike the non-location branch, mWhereText is not trimmed here before
                    // removing commas and whitespace. Whitespace is removed anyway, so the
                    // comparison comes out the same.
                    val enteredLocationString = Regex("[,\\s]").replace(mWhereText, "")

                    var cLoc: Location? = null
                    for (candidate in m_locations!!) {
                        val fulName = Regex("[,\\s]").replace(candidate!!.fullName, "")
                        if (enteredLocationString.equals(fulName, ignoreCase = true)) {
                            cLoc = candidate
                            break
                        }
                    }

                    // Several results with no name match leave the screen open with the alert, and
                    // nothing is returned.
                    if (cLoc == null) {
                        showAmbiguousLocationAlert(mWhereText.trim { it <= ' ' })
                        return
                    }
                    //Add json object/locationto the autosuggest locations
                    val jsonObj = constructLocationJSONObject(cLoc)
                    (m_whereAdapter as AutoSuggestLocationAdapter).addLocationHistoryItem(jsonObj.toString())

                    if (!m_isFromBppLocationChange) {
                        setResultAndFinish(cLoc)
                        return
                    }
                }
                // Reached only when m_isFromBppLocationChange is set. The location is then used
                // for a new search rather than returned.
                startBusinessSRPActivity(mWhatText, false)
                return
            }
        }

        // Reached in location-only mode when there are no results and at most one row is listed.
        val title = getString(R.string.location_could_not_be_resolved)
        this.showErrorAlert(title)
    }

    /**
     * The caller receives the location under "location", plus the "business" extra unchanged when
     * the launching intent carried one.
     */
    private fun setResultAndFinish(location: Location?) {
        AppUtil.hideVirtualKeyboard(this, mSearchTextField)
        val result_intent = Intent()
        result_intent.putExtra("location", location as Parcelable?)
        val takeMeToBusinessBusinessHere = intent.getParcelableExtra<Business>("business")
        if (takeMeToBusinessBusinessHere != null) {
            result_intent.putExtra("business", takeMeToBusinessBusinessHere)
        }
        setResult(Activity.RESULT_OK, result_intent)
        finish()
    }

    /**
     * A recognised fuel term opens the results screen in gas mode with only that setting. Every
     * other term carries the search text, the back flag, auto-suggest state and logging values.
     */
    private fun startBusinessSRPActivity(strSearchWhat: String, isVoiceSearch: Boolean) {
        val srpIntent = SRPIntent(this)
        // Menu searches are never routed to gas mode, even for terms like "gas".
        if (!m_isMenuSearch && isGasPricesTerm(strSearchWhat)) {
            srpIntent.setSrpTypeGas()
        } else {
            srpIntent.setBackEnabled(true)
            if (m_isMenuSearch) {
                srpIntent.setMenuSearch(strSearchWhat)
            } else {
                if (isVoiceSearch) {
                    srpIntent.setSearchVoiceTerms(strSearchWhat)
                } else {
                    srpIntent.setSearchTerm(strSearchWhat)
                }
                // The caller may override this logging value through the "loggingProp7" extra;
                // otherwise the default is used.
                srpIntent.setLoggingProp7(intent.getStringExtra("loggingProp7") ?: "name_search_term")
                srpIntent.setLoggingSearchTypeId("0")
            }
            srpIntent.setIsAutoSuggestSearch(m_isAutoSuggest)
            srpIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            srpIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(srpIntent)
    }

    /**
     * Expects the argument layout described at runTaskSetLocation and throws a ClassCastException
     * on any other. Inside runTask that exception is caught and printed.
     */
    private fun logBPPOneClick(strSearchWhat: String, taskArgs: Array<out Any?>) {
        val business = taskArgs[0] as Business
        val autoSuggestTerms: String = taskArgs[2] as String
        val autoSuggestPosition = taskArgs[3] as Int
        val is_currentLocation = taskArgs[4] as Boolean

        val bundleAdms = Bundle()

        bundleAdms.putString("events", LogUtil.getClickEvents(business))
        bundleAdms.putString("prop8", "search_interface")
        bundleAdms.putString("eVar8", "search_interface")

        //if search is from AutoCompleteAdapter
        if (!is_currentLocation) {
            bundleAdms.putString("prop1", strSearchWhat)
            bundleAdms.putString("eVar1", strSearchWhat)
            bundleAdms.putString("prop6", "448")
            bundleAdms.putString("eVar6", "448")
            bundleAdms.putString("prop57", "autosuggested_term")
            bundleAdms.putString("prop58", autoSuggestTerms)
            bundleAdms.putString("prop59", Integer.toString(autoSuggestPosition))
        } else {
            bundleAdms.putString("prop6", "599")
            bundleAdms.putString("eVar6", "599")
        }

        Log.admsClick(this, bundleAdms)

        val bundleYpcst = Bundle()
        if (!is_currentLocation) {
            bundleYpcst.putString("linkType", "448")
        }
        else {
            bundleYpcst.putString("linkType", "599")
            bundleYpcst.putString("moi", "105")
        }
        bundleYpcst.putParcelable("business", business)
        Log.ypcstClick(this, bundleYpcst)

        // The impression is logged only for the auto-suggested path, and the click bundle differs
        // between the two paths.
        if (!is_currentLocation) {
            val ypcstImpressionBundle = Bundle()

            ypcstImpressionBundle.putParcelable("business", business)
            ypcstImpressionBundle.putString("moi", "105")

            Log.ypcstImpression(this, ypcstImpressionBundle)
        }
    }

    /**
     * Builds the location for a location-only auto-suggest pick. A current-location label uses the
     * session location, a suggestion is parsed, and other non-empty text is geocoded through task
     * 9.
     */
    private fun setAppLocation(sLoc: AutoSuggestLocation?) {
        var tempAndroidLoc: Location? = Location()

        if (mWhereText.equals(getString(R.string.current_location), ignoreCase = true)) {
            tempAndroidLoc = Data.appSession().location

        } else if (sLoc != null) {
            try {
                val centroid = sLoc.centroid
                val address = sLoc.address
                val centroidParts = centroid.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                val addressParts = address.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()

                // A parse failure is caught and printed, and the Location filled so far is still
                // passed on below.
                tempAndroidLoc!!.latitude = java.lang.Double.parseDouble(centroidParts[0])
                tempAndroidLoc!!.longitude = java.lang.Double.parseDouble(centroidParts[1])

                tempAndroidLoc!!.city = addressParts[addressParts.size - 2]
                tempAndroidLoc!!.state = addressParts[addressParts.size - 1]
                tempAndroidLoc!!.accurate = false
                tempAndroidLoc!!.fullName = address
                tempAndroidLoc!!.source = 1

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (mWhereText.isNotEmpty()) {
            // Calls runTask directly on the current thread instead of via execBG, then returns, so
            // the result handling below is skipped.
            runTask(9)
            return
        }

        // With empty text and no suggestion, the freshly created, unfilled Location is what gets
        // returned.
        if (tempAndroidLoc != null) {
            if (m_isFromBppLocationChange) {
                Data.appSession().location = tempAndroidLoc
                startBusinessSRPActivity(mWhatText, false)
            } else {
                setResultAndFinish(tempAndroidLoc)
            }
        }
    }

    /**
     * Saves the chosen location to the suggestion history, marks it source 1 and stores it in the
     * session. The screen finishes even when m_hasYpid stops the search from starting.
     */
    private fun updateLocationStartSearch(strSearchWhat: String, location: Location?) {
        //Add json object/locationto the autosuggest locations
        val jsonObj = constructLocationJSONObject(location!!)
        (m_whereAdapter as AutoSuggestLocationAdapter).addLocationHistoryItem(jsonObj.toString())

        if (location != null) {
            location.source = 1
            // set the location on the appSession
            Data.appSession().location = location

            if (!m_hasYpid) {
                startBusinessSRPActivity(strSearchWhat, false)
            }
        }
        finish()
    }

    /**
     * Produces the {"suggestion", "centroid"} shape that suggestion history entries use and that
     * AutoSuggestLocation.parse reads back. For example, lat 40.5 and lon -74.25 become centroid
     * "40.5,-74.25".
     */
    private fun constructLocationJSONObject(location: Location): JSONObject {
        val locationString = location.latitude.toString() + "," + location.longitude
        val fullName = location.fullName

        val jsonObj = JSONObject()
        try {
            jsonObj.put("suggestion", fullName)
            jsonObj.put("centroid", locationString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObj
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Runs before every edit, including programmatic setText calls, so it also records text
        // set by code, not only typed text.
        m_userEnteredString = s.toString()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    /**
     * Every change, typed or set by code, refreshes the clear button and mWhereText. Refiltering
     * happens only when the text has no leading or trailing blanks.
     */
    override fun afterTextChanged(s: Editable) {
        if (!m_isAnimatingTextBox) {
            val strLocation = mSearchTextField!!.text.toString()
            mClearText!!.visibility = if (TextUtils.isEmpty(strLocation)) View.GONE else View.VISIBLE
            var filter: Filter? = null

            if (m_isWhereFieldActive) {
                // Example: "pizza " trims to "pizza", which differs from the raw text, so the
                // auto-suggest flags stay as they were and the list is not refiltered.
                if (strLocation.trim { it <= ' ' } == s.toString()) {
                    m_isAutoSuggest = false
                    m_isLocationFromHomePage = false
                    filter = m_whereAdapter!!.filter
                    setAdapterOnList(m_whereAdapter)
                }
            }

            if (m_isWhereFieldActive) {
                // setText calls elsewhere in this class therefore overwrite mWhereText through
                // this path, too.
                mWhereText = strLocation
            } else {
                mWhatText = strLocation
            }

            // The filter is null unless the where adapter was just reattached, so only that
            // adapter is ever refiltered here.
            filter?.filter(s.toString())
        }
    }

    /**
     * Records a new selection only when the view is checked and differs from the current one. The
     * value is written to the instance state bundle.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        if (!(group.findViewById<View>(checkedId) as Checkable).isChecked) {
            return
        }

        if (checkedId == m_checkedId) {
            return
        }

        m_checkedId = checkedId
    }

    /**
     * The currently attached adapter decides the meaning of the tap: a suggestion or history row,
     * or one of several geocoder results.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {

        if (m_currentAdapter == m_whereAdapter) {
            AppUtil.hideVirtualKeyboard(this, mSearchTextField)
            val selectedItem = parent.getItemAtPosition(position)
            var strWhere = ""

            //check if AutoSuggestLocation was selected
            var selectedTerms = false
            var autoSuggestLocation: AutoSuggestLocation? = null
            var geocode = ""
            var lat: Double? = 0.0
            var lon: Double? = 0.0

            // Set before setText below. That setText runs afterTextChanged, which clears this flag
            // again when the text has no surrounding blanks.
            m_isAutoSuggest = true
            if (selectedItem is AutoSuggestLocation) {
                selectedTerms = true
                autoSuggestLocation = selectedItem
                // A suggestion row carries its centroid as "lat,lon". A plain String row keeps
                // both coordinates at 0.0.
                val cenArr = autoSuggestLocation.centroid.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                lat = java.lang.Double.parseDouble(cenArr[0])
                lon = java.lang.Double.parseDouble(cenArr[1])
                strWhere = autoSuggestLocation.address
            } else {
                strWhere = selectedItem as String
            }

            //If the selected item is not the current location
            if (strWhere != getString(R.string.current_location)) {
                //store the selection in the location history
                if (autoSuggestLocation != null) {
                    val jsObj: JSONObject
                    try {
                        jsObj = JSONObject()
                        jsObj.put("suggestion", autoSuggestLocation.address)
                        jsObj.put("centroid", autoSuggestLocation.centroid)
                        (m_whereAdapter as AutoSuggestLocationAdapter).addLocationHistoryItem(jsObj.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // In location-only mode setAppLocation may already return the result and
                    // finish here. The code below still runs on this call.
                    if (m_isLocSearch) {
                        setAppLocation(autoSuggestLocation)
                    }
                }
            }

            //Set autosuggestLocation object and geocode String
            mSearchTextField!!.setText(strWhere)
            mWhereText = strWhere
            m_autoSuggestLocation = autoSuggestLocation
            m_isLocationFromHomePage = false


            // Example: centroid "0.0,12.3" leaves lat at 0.0, so it is treated like a plain text
            // row. The current-location label then asks for a single device fix, and the result
            // arrives in onLocationChanged.
            if (lat == 0.0 || lon == 0.0) {
                if (getString(R.string.current_location).equals(strWhere, ignoreCase = true)) {
                    m_updateLatLon = true
                    // The loading dialog is shown only when permission is already held. Otherwise
                    // onLocationPermissionChanged hides it once the permission answer comes in.
                    this.locationHelper?.requestSingleLocationUpdate()
                    if (this.locationHelper?.checkHasLocationPermissions() == true) {
                        showLoadingDialog()
                    }
                } else {
                    m_updateLatLon = false
                    geocode = strWhere
                    setGeoLocationOnAdapter(geocode)
                }
            } else {
                geocode = strWhere
                setGeoLocationOnAdapter(geocode)
            }

            // Collects every listed row as text so the log records what was on screen next to the
            // chosen position.
            val autoArray = LinkedList<String>()
            val locationAdapter = m_whereAdapter as AutoSuggestLocationAdapter
            for (index in 0 until locationAdapter.count) {
                val loc = locationAdapter.getItem(index)
                if (loc is AutoSuggestLocation) {
                    autoArray.add(loc.address)
                } else {
                    autoArray.add(loc as String)
                }
            }
            // Only suggestion-object picks are logged as geosuggest; plain text rows are not.
            if (selectedTerms) {

                val terms = LogUtil.getAutoSuggestForYpcstLogging(
                    m_userEnteredString,
                    autoArray,
                    position,
                    strWhere
                )

                val bundle = Bundle()
                bundle.putString("type", "geosuggest")
                bundle.putString("value", terms)

                Log.ypcstAutosuggest(this, bundle)
            }
        } else if (m_currentAdapter == m_ambiguousAdapter) {
            // Marks the choice as auto-suggested so searchOneClick and geoCodeLocation use
            // m_autoSuggestLocation instead of geocoding again.
            m_isAutoSuggest = true
            m_isLocationFromHomePage = false
            // The index is valid because m_ambiguousLocations and the ambiguous adapter were
            // filled in the same order.
            val location = m_ambiguousLocations!![position]

            mWhereText = location.fullName
            mSearchTextField!!.setText(mWhereText)
            mSearchTextField!!.setSelection(mWhereText.length)

            val locationAdapter = m_whereAdapter as AutoSuggestLocationAdapter
            val jsonObj = constructLocationJSONObject(location)
            // The JSON round-trip turns the Location into an AutoSuggestLocation, whose centroid
            // and address geoCodeLocation later parse.
            m_autoSuggestLocation = AutoSuggestLocation.parse(jsonObj)
            locationAdapter.addLocationHistoryItem(jsonObj.toString())
            setGeoLocationOnAdapter(mWhereText)
        }
    }

    private fun setGeoLocationOnAdapter(geocode: String) {
    }

    private fun showErrorAlert(title: String) {
        showMessageDialog(title)
    }

    private fun showErrorAlert(title: String, message: String) {
        showMessageDialog(title, message)
    }


    /**
     * Clicks are ignored while m_isAnimatingTextBox is set.
     */
    override fun onClick(v: View) {
        if (!m_isAnimatingTextBox) {
            val id = v.id

            when (id) {
                R.id.toolbar_clear_txt -> {
                    mSearchTextField!!.setText("")
                    mClearText!!.visibility = View.GONE
                }

                R.id.toolbar_location_icon -> {

                    // Switches the keyboard action to Search and opens the keyboard.
                    // onEditorAction acts on the resulting action.
                    mSearchTextField!!.imeOptions = EditorInfo.IME_ACTION_SEARCH
                    AppUtil.showVirtualKeyboard(this, mSearchTextField)
                }

                // Adds the cancel icon only on the first tap, while no navigation icon is set.
                R.id.toolbar_search_field -> if (mToolbar!!.navigationIcon == null) {
                    changeToolbarIcon()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Asks again for the device fix when a current-location pick is still waiting for one.
        if (m_updateLatLon) {
            this.locationHelper!!.requestSingleLocationUpdate()
        }

        // Screens opened with "showNavBar" start with no navigation icon, and changeToolbarIcon
        // adds it later. All other screens get the back button.
        if (intent.getBooleanExtra("showNavBar", false)) {
            mToolbar!!.navigationIcon = null
            mToolbar!!.setNavigationOnClickListener(null)
        } else {
            enableToolbarWhiteBackButton()
        }

        // Reattaches the suggestion adapter, so an ambiguous-result list shown earlier is replaced
        // after resuming.
        updateAutoSuggestAdapter()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * A device fix ends a location-only search, returning the parsed location; a normal search
     * goes on from the fix. The session write is posted to the UI thread, so it may land after
     * setResultAndFinish has run.
     */
    override fun onLocationChanged(androidLocation: android.location.Location) {
        super.onLocationChanged(androidLocation)

        // set the last location
        Data.appSession().lastDeviceLocation = androidLocation

        // parse the Google location
        val location = GoogleUtil.parseGoogleLocation(this, androidLocation)

        // store the new Location on the appSession
        runOnUiThread { Data.appSession().location = location }

        if (m_isLocSearch) {
            setResultAndFinish(location)
        } else {
            m_location = location
            m_updateLatLon = false
            // Because m_updateLatLon was cleared just above, runTaskCurrentLocation continues to
            // runTaskUpdateUI, which then uses this m_location.
            execUI(3)
        }
    }

    override fun onLocationPermissionChanged(granted: Boolean) {
        super.onLocationPermissionChanged(granted)
        // Dismisses the dialog shown while waiting for a fix in onItemClick, whether permission
        // was granted or denied.
        hideLoadingDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a known location the screen listens for one, and onSessionChanged fills the
        // search terms when it arrives.
        if (Data.appSession().location == null) {
            Data.appSession().addListener(this)
        }
        Data.searchSession().addListener(this)

        setContentView(R.layout.activity_search)

        mBundle = savedInstanceState

        // determine if this is for setting the location, stored in the appSession
        m_isLocSearch = intent.getBooleanExtra("loc", false)

        // The adapters and list must exist before setUpToolbar, because its setText calls run
        // afterTextChanged, which uses m_whereAdapter and mListView. The adapter also needs
        // locationHelper to be non-null at this point.
        m_whereAdapter = AutoSuggestLocationAdapter(this, locationHelper!!)
        mListView = findViewById(R.id.search_autosuggest_list)
        mListView!!.onItemClickListener = LogClickListener.get(this)
        mListView!!.setOnScrollListener(this)

        m_ambiguousAdapter = ArrayAdapter(this, R.layout.listitem_location)
        m_ambiguousLocations = ArrayList()
        // task 7 is handled by the base activity
        execBG(7)

        // Needs m_isLocSearch, read above, to pick the keyboard action, and it ends by filling the
        // field through calculateSearchTerms.
        setUpToolbar()

        Log.admsAndYpcstPageView(
            this, "search_interface", "1109", null
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        // Both listeners are removed on destroy, even though the app session listener may never
        // have been added or may already be gone.
        Data.appSession().removeListener(this)
        Data.searchSession().removeListener(this)
    }

    /**
     * Only app-session events are acted on. The listener is dropped after the first LOCATION or
     * LOCATION_INVALID event, so the terms are refilled at most once this way.
     */
    override fun onSessionChanged(source: Session, property: String) {
        if (source is AppSession) {
            if (AppSession.LOCATION == property) {
                source.removeListener(this)
                this.calculateSearchTerms()
            } else if (AppSession.LOCATION_INVALID == property) {
                source.removeListener(this)
            }
        }
    }


    /**
     * Fills the what and where from the intent's "searchTerm" or, failing that, the last search
     * term. The where comes from the restored suggestion or from the session location.
     */
    private fun calculateSearchTerms(){
        //Get the incoming search term
        var strWhat = intent.getStringExtra("searchTerm")

        // After a restored auto-suggest pick, the where text already held in mWhereText is kept.
        if (m_isAutoSuggest && m_autoSuggestLocation != null) {
            strWhat = strWhat ?: Data.srpSession().lastSearchTerm
            setSearchTerms(strWhat, mWhereText)
            setGeoLocationOnAdapter(m_autoSuggestLocation!!.address)

        }
        else {
            // picked current location from home page.
            val loc = Data.appSession().location
            var location_name: String? = null

            if (loc != null) {
                // A session location with source 0 is shown as the current-location label; any
                // other source shows its full name.
                location_name = if (loc.source == 0) {
                    getString(R.string.current_location)
                }
                else {
                    loc.fullName
                }
            }

            if (loc != null) {
                //If searchTerm wasn't given, take the searchTerm from the search session.
                if (strWhat == null) {
                    strWhat = Data.srpSession().lastSearchTerm
                }
                if (location_name != null) {
                    //setText method calls the filter too so the parameters
                    //must be what, where
                    setSearchTerms(strWhat, location_name)
                    m_isLocationFromHomePage = true
                    setGeoLocationOnAdapter(Data.appSession().location.fullName)
                }
            }
            else {
                // With no session location, only the what is set, and the field is left untouched.
                setSearchTerms(strWhat, null)
            }
        }
    }

    /**
     * Replaces the toolbar content with the search box layout, wires its views to this activity,
     * restores saved flags and then fills the terms.
     */
    private fun setUpToolbar() {

        // Clears views from an earlier setup before the search box is added again.
        if (mToolbar!= null && mToolbar!!.childCount > 0) {
            mToolbar!!.removeAllViews()
        }

        mToolbar = actionBarToolbar
        mToolbar!!.setTag(R.id.toolbar_log_screen_enum, ToolbarLogScreen.SEARCH_INTERFACE)

        supportActionBar!!.setDisplayShowTitleEnabled(false)

        var param = Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT)

        toolbarSearchBox = layoutInflater.inflate(R.layout.toolbar_searchbox, null)
        mSearchTextField = toolbarSearchBox?.findViewById(R.id.toolbar_search_field)
        mSearchTextField!!.setOnClickListener(this)

        if (m_isLocSearch) {
            mSearchTextField!!.imeOptions = EditorInfo.IME_ACTION_DONE
            AppUtil.showVirtualKeyboard(this, mSearchTextField)
        }

        if (!m_isLocSearch) {
            if (m_isMenuSearch) {
                val leftMargin = resources.getDimension(R.dimen.sb_left_padding_menu_arrow).toInt()
                val rightMargin = resources.getDimension(R.dimen.search_box_right_padding).toInt()
                mSearchTextField!!.setPadding(leftMargin, 0, rightMargin, 0)
            }
        }

        toolbarSearchBox!!.findViewById<View>(R.id.toolbar_location_icon).setOnClickListener(this)
        mClearText = toolbarSearchBox?.findViewById(R.id.toolbar_clear_txt)
        mClearText!!.setOnClickListener(this)
        mClearText!!.visibility = View.GONE

        toolbarSearchBox?.layoutParams = param
        mToolbar?.addView(toolbarSearchBox)

        mSearchTextField!!.setSelectAllOnFocus(true)
        mSearchTextField!!.addTextChangedListener(this)
        mSearchTextField!!.setOnEditorActionListener(this)
        mSearchTextField!!.requestFocus()

        if (mBundle != null) {
            m_isAutoSuggest = mBundle!!.getBoolean("isAutoSuggestLocation", false)
            // A missing key defaults to true here, so a bundle without it marks the location as
            // coming from the home page.
            m_isLocationFromHomePage = mBundle!!.getBoolean("isLocationFromHomePage", true)
            m_autoSuggestLocation = mBundle!!.getParcelable<AutoSuggestLocation>("locationObject")

        }

        // Must run after the field, the clear button and the saved flags are set up, because it
        // writes to all three.
        calculateSearchTerms()
    }

    private fun setSearchTerms(what: String?, where: String?) {
        //If the where term is set, then use it
        //If not, then use the what term
        //Else do nothing


        var text: String? = null
        // A menu search accepts the what only when m_menuWhat is non-empty.
        if (what != null && (!m_isMenuSearch || !TextUtils.isEmpty(m_menuWhat))) {
            text = what
            mWhatText = text
            if (m_isWhereFieldActive) {
                text = null
            }
        }
        // Example: what "pizza" and where null store mWhatText "pizza", leave the field unchanged
        // and hide the clear button. Adding where "Town" shows "Town", selected, and makes the
        // clear button visible.
        if (where != null) {
            text = where
            mWhereText = text
            if (!m_isWhereFieldActive) {
                text = what
            }
        }

        if (text != null) {
            mSearchTextField!!.setText(text)
            mSearchTextField!!.selectAll()
        }

        mClearText!!.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }

    /**
     * The "isAutoSuggestLocation", "isLocationFromHomePage" and "locationObject" keys are the ones
     * setUpToolbar reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("checkedId", m_checkedId)
        outState.putBoolean("isAutoSuggestLocation", m_isAutoSuggest)
        outState.putBoolean("isLocationFromHomePage", m_isLocationFromHomePage)
        outState.putParcelable("locationObject", m_autoSuggestLocation)
        outState.putBoolean("m_isMenuSearch", m_isMenuSearch)
        outState.putString("mSearchTextField", mSearchTextField!!.text.toString())
    }

    /**
     * Returning true consumes the action after an alert. Returning false lets the keyboard handle
     * the action.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {

        // Editing the text after a preset business clears m_hasYpid, so a search started from here
        // opens the results screen.
        if (!mSearchTextField!!.text.toString().equals(m_userEnteredString,
                ignoreCase = true) && m_hasYpid
        ) {
            m_hasYpid = false
        }

        if (v === mSearchTextField && !m_isWhereFieldActive) {
            if (mWhereText.trim { it <= ' ' }.isEmpty()) {
                val title = "Want to change your location?"
                val msg = "Please enter one and we'll find you."
                showErrorAlert(title, msg)
                return true
            }
            if (mSearchTextField!!.text.length == 0) {
                if (m_isMenuSearch) {
                    val title = "We need food!"
                    val msg = "Please give us a menu item."
                    showErrorAlert(title, msg)
                } else {
                    val title = "We need a what!"
                    val msg = "Give us something to look for."
                    showErrorAlert(title, msg)
                }
                return true
            }
            val lastEventEntered = event?.keyCode
            // A soft-keyboard action comes with no event and does not
            // match.
            if (lastEventEntered == KeyEvent.KEYCODE_ENTER) {
                if (!m_hasYpid) {
                    val actionStr = mSearchTextField!!.text.toString().trim { it <= ' ' }
                    Data.srpSession().lastSearchTerm = actionStr
                    logEditorActionADMSClick()
                }

                searchOneClick(mSearchTextField!!.text.toString(), mWhereText)
                return false
            }
        } else if (v === mSearchTextField && m_isWhereFieldActive) {
            // Location-only mode geocodes the field text in the background (task 9) instead of
            // searching.
            if (m_isLocSearch) {
                execBG(9)
                return true
            }
            // A normal search needs a what from the intent or session, because the field itself
            // only holds the where.
            if (mWhatText.trim { it <= ' ' }.isEmpty()) {
                val title = "We need a what!"
                val msg = "Give us something to look for."
                showErrorAlert(title, msg)
                return true
            }
            if (mSearchTextField!!.text.length == 0) {
                val title = "Want to change your location?"
                val msg = "Please enter one and we'll find you."
                showErrorAlert(title, msg)
                return true
            }
            val lastEventEntered = event?.keyCode
            // Only a hardware Enter reaches searchOneClick. A soft-keyboard action has no event,
            // so it falls through and returns false without searching.
            if (lastEventEntered == KeyEvent.KEYCODE_ENTER) {
                searchOneClick(mWhatText, mSearchTextField!!.text.toString())
                return false
            }
        }
        return false
    }

    /**
     * Logs the pre-edit text from m_userEnteredString as the entered term.
     */
    private fun logEditorActionADMSClick() {
        val bundle = Bundle()

        bundle.putString("prop1", m_userEnteredString)
        bundle.putString("eVar1", m_userEnteredString)
        bundle.putString("prop6", "101")
        bundle.putString("eVar6", "101")
        bundle.putString("prop8", "search_interface")
        bundle.putString("eVar8", "search_interface")
        bundle.putString("prop57", "entered_term")
        Log.admsClick(this, bundle)
    }

    /**
     * Uses the picked suggestion or the session location without geocoding when the where is
     * empty, auto-suggested or from the home page. Other typed places are geocoded in the
     * background (task 1).
     */
    private fun searchOneClick(strSearchWhat: String, strSearchWhere: String) {
        if (TextUtils.isEmpty(strSearchWhere) || (!TextUtils.isEmpty(strSearchWhere) && m_isAutoSuggest) || m_isLocationFromHomePage) {
            this.geoCodeLocation(m_autoSuggestLocation, strSearchWhat)
        } else {
            if (!m_isAutoSuggest) {
                execBG(1)
            }
        }
    }

    /**
     * Puts the suggestion list back and syncs the clear button with the field text.
     */
    private fun updateAutoSuggestAdapter() {
        setAdapterOnList(m_whereAdapter)
        m_isTabChange = false
        val location = mSearchTextField!!.text.toString()
        mClearText!!.visibility = if (location.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Removes any list header tagged "header" before swapping adapters.
     */
    private fun setAdapterOnList(adapter: Filterable?) {
        if (m_isWhereFieldActive || !m_isMenuSearch) {

            if (mListView!!.headerViewsCount > 0) {
                val headerView = mListView!!.findViewWithTag<View>("header")
                if (headerView != null) {
                    mListView!!.removeHeaderView(headerView)
                }

            }
        }

        // The adapter must also be a ListAdapter, or the cast throws. m_currentAdapter is what
        // onItemClick compares against to decide how a tap is handled.
        mListView!!.adapter = adapter as ListAdapter?
        m_currentAdapter = adapter
    }

    /**
     * Formats the place text into the which-location message; the same strings are used inline in
     * runTaskUpdateUI.
     */
    private fun showAmbiguousLocationAlert(strWhere: String?) {
        val alertTitle = getString(R.string.which_location_you_want_error_title)
        val msgFormat = getString(R.string.which_location_you_want_error_message)
        val alertMessage = String.format(msgFormat, strWhere)
        this.showErrorAlert(alertTitle, alertMessage)
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

    }

    /**
     * Logs a page-scroll impression on every scroll state change, including the return to idle, so
     * one fling can log more than once.
     */
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        logADMSPageScrollEvent()
    }

    private fun logADMSPageScrollEvent() {
        val pageScrollBundle = Bundle()
        pageScrollBundle.putString("pageName", "search_interface")
        pageScrollBundle.putString("events", "event74")
        Log.admsImpression(this, pageScrollBundle)
    }

    companion object {
        /**
         * Matches whole phrases only, after lowercasing with the default locale and trimming. For
         * example, "  Gas Prices " matches, but "gas near me" does not.
         */
        fun isGasPricesTerm(name: String): Boolean {

            val gasName = arrayOf(
                "gas station",
                "gas stations",
                "gas",
                "diesel",
                "cheap gas",
                "cheapest gas",
                "fuel",
                "gas price",
                "gas prices",
                "cheap gas price",
                "cheap gas prices",
                "cheapest gas price",
                "cheapest gas prices"
            )

            val value = name.lowercase(Locale.getDefault()).trim { it <= ' ' }


            for (aValue in gasName) {
                if (value == aValue) {
                    return true
                }
            }

            return false
        }
    }
}
