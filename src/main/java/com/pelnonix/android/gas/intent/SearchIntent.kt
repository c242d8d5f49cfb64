/*
 * Explicit intent for SearchActivity whose setters only add extras. The boolean variants add their
 * flag just when it is true and never write false, so a reader using a false default sees no
 * difference between an unset flag and false.
 */
package com.pelnonix.android.gas.intent

import android.content.Context
import android.content.Intent
import com.pelnonix.android.gas.SearchActivity

class SearchIntent(context: Context?) : Intent(context, SearchActivity::class.java) {
    /**
     * Adds both location extras.
     */
    fun isBPPLocationSearch() {
        putExtra("loc", true)
        putExtra("bpp_loc", true)
    }

    fun isLocationSearch(isLocation: Boolean) {
        if (isLocation) {
            putExtra("loc", true)
        }
    }

    /**
     * This overload also stores the menu search term under "mst" and always marks the search as a
     * menu search.
     */
    fun isMenuSearch(mst: String?) {
        putExtra("isMenuSearch", true)
        putExtra("mst", mst)
    }

    fun isMenuSearch(isMenu: Boolean) {
        if (isMenu) {
            putExtra("isMenuSearch", true)
        }
    }

    fun setLoggingProp7(loggingProp7: String?) {
        putExtra("loggingProp7", loggingProp7)
    }

    fun setSearchTerm(searchTerm: String?) {
        putExtra("searchTerm", searchTerm)
    }

    companion object
}
