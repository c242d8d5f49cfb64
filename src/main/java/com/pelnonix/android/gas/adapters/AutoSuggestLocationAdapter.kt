/*
 * Supplies the rows of a location auto-suggest dropdown, mixing saved search history with remote
 * suggestions. History entries are JSON strings with a "suggestion" field, kept in m_historyList
 * and stored in app settings as one newline-terminated line each; addLocationHistoryItem and the
 * row delete button keep the list and the setting in step. MyFilter fetches remote suggestions for
 * the typed text on the Filter worker thread through AutoSuggestLocationsTask. publishResults then
 * rebuilds m_locationsList with history rows first and remote rows after, sets m_historyCount to
 * the number of leading rows treated as history, and notifies registered observers. getView styles
 * each row by its type and position.
 */
package com.pelnonix.android.gas.adapters

import android.content.Context
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelnonix.android.gas.R
import com.pelnonix.android.gas.data.AutoSuggestLocation
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.task.AutoSuggestLocationsTask
import com.pelnonix.android.gas.util.UIUtil
import com.pelnonix.android.libhelper.google.LocationHelper
import com.pelnonix.android.util.ViewUtil
import java.io.File
import java.util.LinkedList
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

class AutoSuggestLocationAdapter(private val m_context: Context,
                                 private var m_locationHelper: LocationHelper
) : ListAdapter, Filterable {
    /**
     * Holds either the String label for the current-location row or AutoSuggestLocation objects;
     * getViewLocation renders only these two types.
     */
    private val m_locationsList = ArrayList<Any>()
    /**
     * Newest entry first, because addLocationHistoryItem always inserts at the head.
     */
    private val m_historyList = LinkedList<String>()

    /**
     * count for history list.
     */
    private var m_historyCount = 0

    /**
     * the current text of the search box.
     */
    private var m_currentText: String? = null

    /**
     * Observers registered by the list view; calling notifyChanged after each rebuild or deletion
     * makes it redraw.
     */
    private val m_observers = DataSetObservable()

    init {
        // Restores the history saved by an earlier session by splitting the stored text on
        // newlines.
        Data.appSettings().locationHistory().get()?.let { locationHistory ->
            if (locationHistory.isNotEmpty()) {
                val list = locationHistory.split("\n")
                m_historyList.addAll(list)
            }
        }
    }

    /**
     * Removes only an entry whose whole string equals item, then rewrites the stored history from
     * the remaining entries.
     */
    private fun removeLocationHistoryItem(item: String) {
        m_historyList.remove(item)

        val sb = StringBuilder()

        val size = m_historyList.size
        for (i in 0 until size) {
            sb.append(m_historyList[i])
            sb.append("\n")
        }

        Data.appSettings().locationHistory().set(sb.toString())
    }

    /**
     * Records item, a JSON string with a "suggestion" field, as the newest history entry and saves
     * the list. Entries whose suggestion matches after removing all whitespace and ignoring case
     * are dropped first, so "Dallas, TX" replaces a stored "dallas,tx". When more than 10 entries
     * remain, the oldest is dropped before the insert, so the list settles at 11: 11 entries
     * become 10, then 11 again.
     */
    fun addLocationHistoryItem(item: String) {
        var itemSuggestion: String? = null

        try {
            val jItem = JSONObject(item)
            itemSuggestion = jItem.optString("suggestion")
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        val size = m_historyList.size

        // walk backwards so removing an entry does not shift the ones still to check
        for (i in size - 1 downTo 0) {
            try {

                val jHistoryItems = JSONObject(m_historyList[i])
                val suggestion = jHistoryItems.optString("suggestion").replace("\\s".toRegex(), "")

                if (suggestion.equals(itemSuggestion!!.replace("\\s".toRegex(), ""), ignoreCase = true)) {
                    m_historyList.remove(m_historyList[i])
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        // Check if the list already contains the current item
        if (m_historyList.contains(item)) {
            m_historyList.remove(item)
        } else if (m_historyList.size > 10) {
            m_historyList.removeLast()
        }

        m_historyList.addFirst(item)

        val sb = StringBuilder()

        val size1 = m_historyList.size
        for (i in 0 until size1) {
            sb.append(m_historyList[i])
            sb.append("\n")
        }

        Data.appSettings().locationHistory().set(sb.toString())
    }


    /**
     * @see {@link ListAdapter.areAllItemsEnabled}
     */
    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    /**
     * Get total list item count.
     * @return count.
     */
    override fun getCount(): Int {
        return m_locationsList.size
    }

    override fun getFilter(): Filter {
        return MyFilter()
    }

    /**
     * Get specific location item.
     * @param position location of location item want to get.
     * @return location item object.
     */
    override fun getItem(position: Int): Any {
        return m_locationsList[position]
    }

    /**
     * Item ids are not used.
     * @param position position of location item.
     * @return always 0.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        return 1
    }

    /**
     * Retrieve a view according to a specific location item.
     * @param position position of location item.
     * @param view View
     * @param parent ViewGroup
     * @return the view of the location.
     */
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        return getViewLocation(position, view, parent)
    }

    /**
     *
     * @return View
     */
    private fun getViewLocation(position: Int, view: View?, parent: ViewGroup): View {

        var nonClickView: View? = view
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Reuses the recycled row when the list view supplies one, otherwise inflates a new one.
        if (nonClickView == null) {
            nonClickView = inflater.inflate(R.layout.listitem_autosuggest, parent, false)
        }

        val clear = nonClickView!!.findViewById<ImageView>(R.id.autosuggest_delete_historyitem)
        val tvItemName = nonClickView.findViewById<TextView>(R.id.autosuggest_history_item_name)

        // Clears any icon left on a recycled row before the branches below decide whether to set
        // one.
        tvItemName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        nonClickView.layoutParams.height = ViewUtil.convertDp(42, parent.context)

        var suggestion: String? = null
        val item = getItem(position)

        try {
            if (item is AutoSuggestLocation) {
                tvItemName.text = item.address
                // Once filtering has recorded a search text, that text is highlighted inside the
                // address via UIUtil.bold.
                tvItemName.text = if (m_currentText != null) {
                    UIUtil.bold(item.address, m_currentText!!)
                } else {
                    item.address
                }
                suggestion = item.address
            } else if (item is String) {
                tvItemName.text = item
                suggestion = item
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The current-location row gets its own colour, bold type, icon and view id, and never
        // shows the delete button.
        if (suggestion == "Current Location") {
            tvItemName.setTextColor(-0xff7f39)
            tvItemName.setTypeface(null, Typeface.BOLD)
            tvItemName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_current_location_14, 0, 0, 0)
            tvItemName.compoundDrawablePadding = ViewUtil.convertDp(8, parent.context)

            val parms = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            parms.setMargins(-2, 0, 0, 0)

            tvItemName.layoutParams = parms


            clear.visibility = View.GONE
            nonClickView.id = R.id.autosuggest_current_location
        } else {

            // Rows before m_historyCount came from history and show the delete button, while later
            // rows are remote suggestions. For example, with 3 matching history rows, positions 0
            // to 2 are deletable and position 3 onward are not.
            if (position < m_historyCount) {
                tvItemName.setTextColor(ContextCompat.getColor(m_context, R.color.search_history_text))
                tvItemName.setTypeface(null, Typeface.NORMAL)
                tvItemName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

                clear.visibility = View.VISIBLE
            } else {
                tvItemName.setTextColor(ContextCompat.getColor(m_context, R.color.common_text_color))
                tvItemName.setTypeface(null, Typeface.NORMAL)
                tvItemName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

                clear.visibility = View.GONE

            }

            nonClickView.id = R.id.autosuggest_entered_location
        }


        // The delete button is visible only on history rows, which hold AutoSuggestLocation
        // objects. The handler rebuilds the stored JSON from address and centroid. Removal uses
        // exact string equality, so the stored entry is dropped only if it serializes to the same
        // text. The row is removed at the position captured when the view was bound, and the
        // history count shrinks by one.
        clear.setOnClickListener {
            val item = getItem(position) as AutoSuggestLocation
            try {
                val sh = JSONObject()
                sh.put("suggestion", item.address)
                sh.put("centroid", item.centroid)

                removeLocationHistoryItem(sh.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            m_locationsList.removeAt(position)
            m_historyCount--

            m_observers.notifyChanged()
        }

        // Attaches the row position and, when known, its text to the view under the R.id.tag_log
        // key.
        val b = Bundle()
        b.putInt("position", position)
        if (suggestion != null) {
            b.putString("searchterm", suggestion)
        }
        nonClickView.setTag(R.id.tag_log, b)

        return nonClickView
    }

    /**
     * Get how many types of view that we have.
     * @return int
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Is list empty.
     */
    override fun isEmpty(): Boolean {
        return count == 0
    }

    /**
     * Check if specific item enable.
     */
    override fun isEnabled(position: Int): Boolean {
        return true
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {
        m_observers.registerObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        m_observers.unregisterObserver(observer)
    }

    companion object

    private inner class MyFilter : Filter() {

        /**
         * Returns the "suggestion" field of a stored history entry, or null when the entry is not
         * valid JSON or lacks that field.
         */
        private fun getLocationName(item: String?): String? {
            var suggestion: String? = null
            try {
                val jh = JSONObject(item)
                suggestion = jh.getString("suggestion")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return suggestion
        }

        /**
         * Runs on the Filter's worker thread. A remote query is made only for non-empty text that
         * differs, ignoring case, from the last recorded text. Otherwise the result values stay
         * null, and publishResults adds no remote rows.
         */
        override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
            val result = Filter.FilterResults()
            if (constraint.isNotEmpty() && !m_currentText.equals(constraint.toString(), ignoreCase = true)) {
                m_currentText = constraint.toString()

                val currentLocation = Data.appSession().getLocation()
                val location: String
                if (currentLocation != null) {
                    location = currentLocation.city + " " + currentLocation.state
                } else {
                    location = "united+state"
                }

                try {
                    val task = AutoSuggestLocationsTask(m_context)

                    // coordinates are only used for location sources 0 and 2
                    if (currentLocation != null
                                    && (currentLocation.source == 0 || currentLocation.source == 2)
                                    && currentLocation.latitude != 0.0
                                    && currentLocation.longitude != 0.0) {
                        task.setLatitude(currentLocation.latitude)
                        task.setLongitude(currentLocation.longitude)
                    } else {
                        task.setLocation(location)
                    }


                    task.setConstraint(constraint as String)
                    // The response cache file sits in the external cache directory and is named
                    // after the typed text; execute then runs the request and returns its results
                    // directly on this worker thread.
                    task.setCacheFile(
                            File(m_context.externalCacheDir, constraint))

                    task.loadFromCachedDataFirst(true)

                    result.values = task.execute()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            return result
        }

        /**
         * Runs on the UI thread and rebuilds m_locationsList from scratch on each call.
         */
        override fun publishResults(constraint: CharSequence, results: Filter.FilterResults?) {


            @Suppress("UNCHECKED_CAST")
            val cbLocations = results!!.values as Array<AutoSuggestLocation>?


            m_locationsList.clear()

            //check whether we have permission or not.
            if (constraint.isEmpty() && m_locationHelper.checkHasLocationPermissions()) {
                // Empty text with location permission shows the current-location row, followed by
                // every history entry that parses. m_historyCount then covers all of these rows,
                // the label included.
                m_locationsList.add(m_context.getString(R.string.current_location))

                for (item in m_historyList) {
                    try {
                        val jsonitem = JSONObject(item)
                        m_locationsList.add(AutoSuggestLocation.parse(jsonitem))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                m_historyCount = m_locationsList.size
            } else {

                m_currentText = constraint.toString()
                // Matches the typed text at the start of the raw JSON string or right after any
                // non-word character, ignoring case. Typing "dal" matches {"suggestion":"Dallas,
                // TX"} because of the quote before Dallas. With empty text and no location
                // permission, the pattern matches every entry, so all history is shown.
                val pat = Pattern.compile("^" + Pattern.quote(constraint as String) +
                        "|[\\W]" +
                        Pattern.quote(constraint), Pattern.CASE_INSENSITIVE)

                m_historyCount = 0

                for (item in m_historyList) {
                    if (pat.matcher(item).find()) {
                        try {
                            val jsonObj = JSONObject(item)
                            m_locationsList.add(AutoSuggestLocation.parse(jsonObj))
                            m_historyCount++
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                // Each remote suggestion is added after the history rows unless its address
                // equals, ignoring case, the suggestion of any stored history entry, matched or
                // not. For example, a remote "Dallas, TX" is skipped when history holds "dallas,
                // tx".
                cbLocations?.let { locationsArray ->
                    locationsArray.indices.forEach { position ->

                        val loc = locationsArray[position]
                        val addressOfLocation: String? = loc.address

                        var foundAddressMatches = true


                        if (m_historyList.size > 0) {
                            val size = m_historyList.size
                            for (i in 0 until size) {
                                if (addressOfLocation.equals(getLocationName(m_historyList[i]), ignoreCase = true)) {
                                    foundAddressMatches = false
                                    break
                                }
                                foundAddressMatches = true
                            }
                        }

                        if (foundAddressMatches) {
                            m_locationsList.add(locationsArray[position])
                        }
                    }
                }
            }
            m_observers.notifyChanged()
        }
    }
}
