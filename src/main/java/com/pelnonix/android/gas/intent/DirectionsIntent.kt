/*
 * Builds an ACTION_VIEW intent whose data is a map web URL with the destination address of an ad,
 * a business or a gas station as the daddr query value. Each constructor joins the entity's
 * street, city, state and zip into one comma-separated string through the shared companion
 * helpers, encodes it into the URL, and records a checked-business-direction user action through
 * Data.
 */
package com.pelnonix.android.gas.intent

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pelnonix.android.gas.data.AdPMP
import com.pelnonix.android.gas.data.Business
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.data.GasStation
import com.pelnonix.android.gas.data.YPUserAction

class DirectionsIntent : Intent {
    constructor(context: Context?, ad: AdPMP) : super(Intent.ACTION_VIEW) {
        val address = buildPMPAddress(ad)
        data = buildUri(address)

        // The action is recorded when the intent is built, whether or not it is later started.
        Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCheckedBusinessDirection, true, false)
    }

    constructor(context: Context?, business: Business) : super(Intent.ACTION_VIEW) {
        val address = buildBusinessAddress(business)
        data = buildUri(address)

        Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCheckedBusinessDirection, true, false)
    }

    constructor(context: Context?, station: GasStation) : super(Intent.ACTION_VIEW) {
        val address = buildGasStationAddress(station)
        data = buildUri(address)

        Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCheckedBusinessDirection, true, false)
    }

    companion object {

        /**
         * Appends each non-null, non-empty part in order and puts ", " before a part only when
         * something already precedes it, so missing parts leave no stray commas; e.g. address "12
         * Main St", city null, state "CA", zip "90001" gives "12 Main St, CA, 90001", and all
         * parts empty gives an empty string.
         */
        private fun buildAddress(address: String?, city: String?, state: String?, zip: String?): String {
            val sb = StringBuilder()

            if (address != null && address.isNotEmpty()) {
                sb.append(address)
            }
            if (city != null && city.isNotEmpty()) {
                if (sb.isNotEmpty()) {
                    sb.append(", ")
                }
                sb.append(city)
            }
            if (state != null && state.isNotEmpty()) {
                if (sb.isNotEmpty()) {
                    sb.append(", ")
                }
                sb.append(state)
            }
            if (zip != null && zip.isNotEmpty()) {
                if (sb.isNotEmpty()) {
                    sb.append(", ")
                }
                sb.append(zip)
            }
            return sb.toString()
        }

        private fun buildBusinessAddress(business: Business): String {
            return buildAddress(business.address, business.city, business.state, business.zip)
        }

        private fun buildGasStationAddress(station: GasStation): String {
            return buildAddress(station.address, station.city, station.state, station.zip)
        }

        /**
         * Ads supply their street line through address1.
         */
        private fun buildPMPAddress(pmp: AdPMP): String {
            return buildAddress(pmp.address1, pmp.city, pmp.state, pmp.zip)
        }

        private fun buildUri(address: String): Uri {
            Data.appSession().getLocation()

            // Uri.encode escapes spaces and commas, so "12 Main St, CA" becomes
            // "12%20Main%20St%2C%20CA" and stays one query value.
            val uri = "http://maps.google.com/maps?daddr=" + Uri.encode(address)

            return Uri.parse(uri)
        }
    }
}
