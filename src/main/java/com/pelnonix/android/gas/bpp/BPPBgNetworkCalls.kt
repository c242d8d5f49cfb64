/*
 * Fetches extra data for a business detail screen (directions, serving-city coordinates, a short
 * link and call tracking) and stores the results on the shared BPPViewModel. Work is requested by
 * passing an integer id, plus optional arguments, to execBG from TasksUtils. runTask maps ids 8,
 * 1, 10 and 3 to the private routines and hands any other id, such as 2 and 4, to the base class.
 * Listeners learn of finished downloads through onDownloadSuccessful with id 1 for directions or 7
 * for the serving location.
 */
package com.pelnonix.android.gas.bpp

import android.content.Context
import android.location.Location
import com.pelnonix.android.gas.data.Business
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.task.DirectionsTask
import com.pelnonix.android.gas.task.GoogleGeoTask
import com.pelnonix.android.gas.task.PhoneCallTrackingTask
import com.pelnonix.android.gas.task.ShortUrlTask
import com.pelnonix.android.gas.util.TasksUtils

class BPPBgNetworkCalls(private val mContext: Context, private val mCallBack: BPPDownloadListener?) :
    TasksUtils() {
    /**
     * The view model is keyed by the activity's tab id, so mContext must be a BPPActivity or
     * construction fails with a cast error.
     */
    private val mBppViewModel: BPPViewModel =
        BPPViewModel.getInstance((mContext as BPPActivity).getTabId())

    /**
     * Requires mBppViewModel.business to be set, or the non-null assertion below throws. A
     * mappable business queues directions (1), plus 2 when images are wanted; otherwise it queues
     * a serving-city lookup (10). Ids 3 and 4 are queued in both cases.
     */
    fun downloadAdditionalDetails(downloadImages: Boolean) {
        val business = mBppViewModel.business
        // Reset the serving location always on download.
        mBppViewModel.servingLocation = null
        if (business!!.mappable) {
            // directions
            execBG(1)
            if (downloadImages) {
                execBG(2)
            }
        } else {
            // serving city coordinates
            execBG(10)
        }
        // short url
        execBG(3)
        execBG(4)
    }

    /**
     * Arguments, when given, must be two Doubles (latitude, longitude) or the casts throw.
     */
    private fun downloadDirections(vararg arguments: Any?) {
        val latitude: Double
        val longitude: Double
        // Explicit destination coordinates, otherwise the business location
        if (arguments.size >= 2) {
            latitude = arguments[0] as Double
            longitude = arguments[1] as Double
        } else {
            val business: Business = mBppViewModel.business!!
            latitude = business.latitude
            longitude = business.longitude
        }
        // The start point prefers the last device fix and falls back to the session location.
        val lastDeviceLocation: Location? = Data.appSession().lastDeviceLocation
        val startLatitude: Double
        val startLongitude: Double
        if (lastDeviceLocation == null) {
            // With neither location known, no request is made and no callback fires.
            val location = Data.appSession().location ?: return
            startLatitude = location.latitude
            startLongitude = location.longitude
        } else {
            startLatitude = lastDeviceLocation.latitude
            startLongitude = lastDeviceLocation.longitude
        }
        val task = DirectionsTask(mContext)
        task.setStartLocation(startLatitude, startLongitude)
        task.setEndLocation(latitude, longitude)
        try {
            // The callback fires only after a successful execute; on an exception it is skipped
            // and directionsData keeps its old value.
            val result = task.execute()
            mBppViewModel.directionsData = result
            mCallBack?.onDownloadSuccessful(1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passing the coordinates through execBG makes id 1 route to them instead of to the business.
     */
    fun downloadDistanceData(latitude: Double, longitude: Double) {
        execBG(1, latitude, longitude)
    }

    /**
     * Download the short url of the business listing
     */
    private fun downloadShortUrl() {
        val request = ShortUrlTask(mContext)
        val business: Business = mBppViewModel.business!!
        // Without a ypId there is no listing to link to.
        if (business.impression.ypId == null) return
        // URL constructed from ypID below.
        request.setLongUrl("http://www.listings.example/listings/mip/" + business.impression.ypId)
        try {
            // The short URL is stored without notifying mCallBack.
            val shortUrl = request.execute()
            mBppViewModel.setShortUrl(shortUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a "city,state" query, with either part optional, from the session location, or from
     * the business when the session has none.
     */
    private fun runTaskGetServingCityLatLng() {
        val business = mBppViewModel.business
        val task = GoogleGeoTask(mContext)
        var address: String
        var city: String? = null
        var state: String? = null
        val servingLoc = Data.appSession().location
        if (servingLoc != null) {
            city = servingLoc.city
            state = servingLoc.state
            // A missing city or state is left out of the address.
            address = listOfNotNull(city, state).joinToString(",")
        } else {
            city = business!!.city
            state = business.state
            // Example: city "Springfield" with no state gives "Springfield"; with neither value
            // the lookup is skipped.
            address = if (city != null && state != null) {
                String.format("%s,%s", city, state)
            } else if (city != null) {
                String.format("%s", city)
            } else {
                if (state == null) {
                    return
                }
                String.format("%s", state)
            }
        }
        task.setAddress(address)
        try {
            val locations = task.execute()
            if (locations != null) {
                // Only the first geocoded result is used, and id 7 is reported only when it is
                // non-null.
                val location = locations[0]
                if (location != null) {
                    mBppViewModel.servingLocation = location
                    mCallBack!!.onDownloadSuccessful(7)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the business phone and ypId; the task result is ignored. Runs only for id 8, which
     * downloadAdditionalDetails does not queue.
     */
    private fun runTaskUploadCallTracking() {
        val business: Business = mBppViewModel.business!!
        if (business.impression.ypId == null) return
        val task = PhoneCallTrackingTask(mContext)
        task.setPhoneNumber(business.phone)
        task.setYpId(business.impression.ypId)
        try {
            task.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun runTask(taskId: Int, vararg arguments: Any?) {
        // Exceptions from any routine, including the base class's, are printed and not rethrown.
        try {
            when (taskId) {
                8 -> runTaskUploadCallTracking()
                1 -> downloadDirections(*arguments)
                10 -> runTaskGetServingCityLatLng()
                3 -> downloadShortUrl()
                else -> super.runTask(taskId, *arguments)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object
}
