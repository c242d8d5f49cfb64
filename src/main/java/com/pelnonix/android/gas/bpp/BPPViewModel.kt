/*
 * Holds per-tab state for the business screens, such as the business, directions, serving
 * location, a network error and a short URL. getInstance hands every caller with the same tab id
 * the same object.
 */
package com.pelnonix.android.gas.bpp

import android.util.SparseArray

import com.pelnonix.android.gas.data.Business
import com.pelnonix.android.gas.data.DirectionsData
import com.pelnonix.android.gas.data.Location

class BPPViewModel private constructor() {
    var business: Business? = null
    var directionsData: DirectionsData? = null
    var servingLocation: Location? = null
    private var networkError: String? = null
    private var shortUrl: String? = null
    val isNetworkError: Boolean
        get() = networkError != null

    fun setShortUrl(shortUrl: String?) {
        this.shortUrl = shortUrl
    }

    companion object {
        /**
         * Entries are created on first request per tab id and are not removed here. The capacity
         * of 5 is only the initial size.
         */
        private val bppViewModelSparseArray = SparseArray<BPPViewModel>(5)
        @JvmStatic
        fun getInstance(tabId: Int): BPPViewModel {
            var viewModel = bppViewModelSparseArray.get(tabId)
            if (viewModel == null) {
                viewModel = BPPViewModel()
                bppViewModelSparseArray.put(tabId, viewModel)
            }
            return viewModel
        }
    }
}
