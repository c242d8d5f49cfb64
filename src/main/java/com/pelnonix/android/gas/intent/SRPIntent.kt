/*
 * Configures an explicit intent for SRPActivity through setters that write extras, with
 * FLAG_ACTIVITY_SINGLE_TOP set on creation. The gas and top-rated setters write srpType and
 * downloadAds, and the top-rated setter can strip the single-top and clear-top flags so the
 * activity is pushed as a new back-stack entry.
 */
package com.pelnonix.android.gas.intent

import android.content.Context
import android.content.Intent
import com.pelnonix.android.gas.data.RestaurantFilter
import com.pelnonix.android.gas.srp.SRPActivity

class SRPIntent(context: Context?) : Intent(context, SRPActivity::class.java) {

	init {
		// With FLAG_ACTIVITY_SINGLE_TOP an SRPActivity already on top is reused
		// instead of stacked.
		addFlags(FLAG_ACTIVITY_SINGLE_TOP)
	}

	/**
	 * The restaurant type extra is left out entirely when the type is null, not stored as null.
	 */
	private fun setRestaurantSearch(filter: RestaurantFilter, restaurantType: String?) {
		putExtra("restaurantFilter", filter)
		if (restaurantType != null) {
			putExtra("restaurantType", restaurantType)
		}
	}

	private fun updateFlagToAddToBackStack() {
		// Clearing the two bits with and/inv leaves every other flag as it was.
		flags = flags and FLAG_ACTIVITY_SINGLE_TOP.inv() and FLAG_ACTIVITY_CLEAR_TOP.inv()
	}

	fun setBackEnabled(isBackEnabled: Boolean) {
		putExtra("isBackEnabled", isBackEnabled)
	}

	fun setIsAutoSuggestSearch(isAutoSuggestSearch: Boolean) {
		// This key begins with an uppercase "I", so the reader must use the same case.
		putExtra("IsAutoSuggestSearch", isAutoSuggestSearch)
	}

	fun setLoggingProp7(loggingProp7: String?) {
		putExtra("loggingProp7", loggingProp7)
	}

	fun setLoggingSearchTypeId(searchTypeId: String?) {
		putExtra("searchTypeId", searchTypeId)
	}

	fun setMenuSearch(searchTerm: String?) {
		putExtra("isMenuSearch", true)
		setSearchTerm(searchTerm)
		// A menu search always carries a default RestaurantFilter and restaurant type "1".
		setRestaurantSearch(RestaurantFilter(), "1")
	}

	fun setSearchTerm(searchTerm: String?) {
		putExtra("searchTerm", searchTerm)
	}

	fun setSearchVoiceTerms(searchTerm: String?) {
		putExtra("isVoiceSearch", true)
		setSearchTerm(searchTerm)
	}



	fun setSrpTypeGas() {
		putExtra("srpType", 2)
		putExtra("downloadAds", true)
	}



	fun setTopRatedSrpData(topRatedCategory: String?, isBackStack: Boolean) {
		putExtra("topRatedCategory", topRatedCategory)
		putExtra("srpType", 0)
		putExtra("downloadAds", false)
		if (isBackStack) {
			// Only done on request, so by default the single-top reuse from init still applies.
			updateFlagToAddToBackStack()
		}
	}

	companion object
}
