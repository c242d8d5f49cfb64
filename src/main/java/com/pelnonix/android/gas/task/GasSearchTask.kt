/*
 * Builds and runs a gas-station search through a wrapped SyndicationTask. The constructor fixes
 * the endpoint (voice or regular search), the query text, facets, amenity filters and optional
 * sponsored-ad parameters. The setters for grade, limit, location and sort add parameters that the
 * request carries when execute runs. execute sends the request and, for a voice search whose
 * response has a geo_location, may store that location as the session's search location. It then
 * parses the response into a GasPricesResult.
 */
package com.pelnonix.android.gas.task

import android.content.Context
import android.text.TextUtils

import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.data.GasPricesResult
import com.pelnonix.android.gas.data.Location
import com.pelnonix.android.gas.srp.GasStationFilters
import com.pelnonix.android.gas.util.UIUtil
import com.pelnonix.android.task.Task
import com.pelnonix.android.util.JSONUtil

import org.json.JSONException
import java.net.UnknownHostException

class GasSearchTask constructor(
    context: Context, isVoice: Boolean, recordHistory: Boolean, sponsoredAds: Boolean, chainCollapse: Boolean,
    filters: GasStationFilters
) : Task() {

    /**
     * Remembers the constructor's isVoice choice, so that execute knows whether to read a
     * geo_location from the response.
     */
    private var m_isVoiceSearch: Boolean = false
    private var m_filterDistance: String? = null
    private var m_filterAction: String? = null
    private var m_searchFilter: String? = null
    private val m_task: SyndicationTask

    init {

        m_task = SyndicationTask(context)
        if (chainCollapse) {
            m_task.setParam("chain_collapse", "true")
        }
        m_task.setParam("img_paths", "true")
        m_task.setParam("aid", "ypmandroid")

        if (recordHistory) {
            m_task.setParam("record_history", "true")
        }

        // Voice searches use their own path and the ssb flag, while regular searches send
        // search_event instead.
        if (isVoice) {
            m_task.setPath("v2/consumer/search/voice")
            m_task.setParam("ssb", 1)
            m_isVoiceSearch = true
        } else {
            m_task.setPath("v2/consumer/search")
            m_task.setParam("search_event", "true")
        }

        if (sponsoredAds) {
            m_task.setParam("learch_ads", true)
            m_task.setParam("learch_ads_h", 4)
            m_task.setParam("sponsored_results", "0")
            m_task.setParam("use_flash", false)
            m_task.setParam("flash_version", "2")
            m_task.setParam("flash_modules[]", "TOP_6_0")
            m_task.setParam("suggested_ad_categories", "true")
        }

        val gasQueries = context.resources.getStringArray(R.array.gas_query)
        // The gas_query array is indexed only when gasBrandSelect is above 1, so values 0 and 1
        // both send the generic "gas station". For example, gasBrandSelect 3 sends gasQueries[3].
        m_task.setParam("q", if (filters.gasBrandSelect > 1) gasQueries[filters.gasBrandSelect] else "gas station")


        // Pivots to refine search
        val facets = arrayOf("average_rating", "features", "heading_text", "listing_name", "neighborhood", "radius", "promo_rating", "actions", "bbb_grade_display")

        // Need to build filter string array
        val f = ArrayList<String>()
        // Each enabled amenity adds one f[] entry, and mappable:1 is always added, so the filter
        // array is never empty. For example, store plus car wash gives [uber_service:Store,
        // mappable:1, uber_service:Car Wash].
        if (filters.hasStore())
            f.add("uber_service:Store")
        f.add("mappable:1")
        if (filters.isHasAtm)
            f.add("uber_service:ATM")
        if (filters.hasAutoRepair())
            f.add("uber_service:Auto Repair")
        if (filters.hasCarWash())
            f.add("uber_service:Car Wash")
        if (filters.hasEatery())
            f.add("uber_service:Eatery")
        if (filters.isOpen247)
            f.add("24_hours:1")
        if (filters.hasEmergencyService())
            f.add("uber_service:Emergency Service")
        if (filters.isHasCashDiscount)
            f.add("uber_service:Cash Discount")

        val filter = f.toTypedArray<String>()

        // Pivots
        m_task.setParam("facets[]", facets)
        // Filters
        m_task.setParam("f[]", filter)

        m_task.setParam("user_fuel_prices", true)
    }

    @Throws(JSONException::class, UnknownHostException::class)
    override fun execute(): GasPricesResult {
        val values = ArrayList<String?>()
        values.add(m_filterDistance)
        values.add(m_filterAction)
        values.add(m_searchFilter)
        var count = 0

        for (i in values.indices) {
            if (values[i] != null)
                count++
        }

        val list = arrayOfNulls<String>(count)

        var i = 0

        for (j in values.indices) {
            if (values[j] != null) {
                list[i] = values[j]
                i++
            }
        }

        // Set on every execute call, so each request carries it whatever the constructor and
        // setters sent.
        m_task.setParam("vertical_facets", true)


        val response = m_task.execute()

        // Check for a geo location if voice search
        if (m_isVoiceSearch && response.has("geo_location")) {
            val loc = response.optJSONObject("geo_location")
            val location = Location()
            // Missing coordinates default to 0.0 rather than failing.
            location.latitude = loc.optDouble("latitude", 0.0)
            location.longitude = loc.optDouble("longitude", 0.0)

            // fullName stays null when canonical_description is absent, which lets the fallback
            // below build a name from city, state and zip.
            if (loc.has("canonical_description")) {
                location.fullName = JSONUtil.optString(loc, "canonical_description")
            }

            location.city = JSONUtil.optString(loc, "city")
            location.state = JSONUtil.optString(loc, "state")

            // Save the user's last search location
            val lastLoc = Data.appSession().location
            var shouldCache = true
            // Caching is skipped when the session's previous city already contains the new city as
            // a case-sensitive substring, e.g. last "New York City" and new "New York". Both
            // cities must be non-empty for this check to apply.
            if (null != lastLoc && !TextUtils.isEmpty(lastLoc.city) && !TextUtils.isEmpty(location.city)) {
                if (lastLoc.city!!.contains(location.city!!)) {
                    shouldCache = false
                }
            }
            if (shouldCache) {
                val array = loc.optJSONArray("zip")
                if (array != null) {
                    // Only the first zip in the array is used.
                    var zip: String? = array.optString(0)
                    location.zip = zip
                    if (zip != null) {
                        // Trims characters at or below space from both ends: i skips leading ones,
                        // then j moves back from the end to the last visible character. For
                        // example, " 92101 " becomes "92101". An all-blank zip ends with i past j
                        // and gives an empty string, which is then stored as null.
                        var i = 0
                        var j = zip.length - 1
                        var startFound = false
                        while (i <= j) {
                            val c: Char
                            if (startFound) {
                                c = zip[j]
                            } else {
                                c = zip[i]
                            }
                            if (!startFound) {
                                if (c <= ' ') {
                                    i++
                                } else {
                                    startFound = true
                                }
                            } else {
                                if (c > ' ') {
                                    break
                                }
                                j--
                            }
                        }
                        zip = zip.subSequence(i, j + 1).toString()
                        location.zip = zip
                        if (zip.isEmpty()) {
                            location.zip = null
                        }
                    }
                }

                location.source = 3
                // A location replaces the session location only if it has at least one of city,
                // state or zip. A location without a canonical name gets one formatted from those
                // parts.
                if (location.city != null || location.state != null || location.zip != null) {
                    if (location.fullName == null) {
                        location.fullName = UIUtil.formatAddress(null, location.city, location.state, location.zip)
                    }

                    Data.appSession().location = location
                }
            }
        }

        // The response is parsed the same way whether or not a location was cached.
        return GasPricesResult.parse(response)
    }

    /**
     * Passes value straight to gas_grade. For the four known grades it also adds an fq filter that
     * asks for any value of that grade's price field, e.g. "diesel" sends DIESEL_FUEL_PRICE_f:[*
     * TO *]. Other grades add no fq.
     */
    fun setGasGrade(value: String?) {
        m_task.setParam("gas_grade", value)

        if (value != null) {
            var fqValue: String?

            when (value) {
                "regular" -> fqValue = "REGULAR_FUEL_PRICE_f:[* TO *]"
                "midgrade" -> fqValue = "MID_GRADE_FUEL_PRICE_f:[* TO *]"
                "premium" -> fqValue = "PREMIUM_FUEL_PRICE_f:[* TO *]"
                "diesel" -> fqValue = "DIESEL_FUEL_PRICE_f:[* TO *]"
                else -> fqValue = null
            }
            if (fqValue != null) {
                m_task.setParam("fq", fqValue)
            }
        }
    }

    fun setLimit(value: Int) {
        // The result limit is sent as h, in string form.
        m_task.setParam("h", value.toString())
    }

    /**
     * An accurate location sends lat and lon. Any other location falls back to the string overload
     * with its fullName. A null location sets nothing.
     */
    fun setLocation(value: Location?) {

        if (value != null) {
            if (value.accurate) {
                m_task.setParam("lat", value.latitude.toString())
                m_task.setParam("lon", value.longitude.toString())
            } else {
                setLocation(value.fullName)
            }
        }
    }

    fun setLocation(value: String?) {
        // A free-text location goes in g, together with force_first_location.
        m_task.setParam("g", value)
        m_task.setParam("force_first_location", true)
    }

    fun setSort(value: String?) {
        m_task.setParam("s", value)
    }

    companion object
}
