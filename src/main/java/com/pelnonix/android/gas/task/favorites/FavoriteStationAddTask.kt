/*
 * POSTs a business to the user's My Book favorites through the FavoriteTask base. Callers pick a
 * collection and a station, and the station's impression ypId becomes the ypid parameter.
 */
package com.pelnonix.android.gas.task.favorites

import android.content.Context

import com.pelnonix.android.gas.data.Business
import com.pelnonix.android.gas.data.Data
import com.pelnonix.android.gas.data.GasStation

import org.json.JSONObject

/**
 * Adds a gas station to a favorites collection.
 */
class FavoriteStationAddTask(context: Context) : FavoriteTask(context) {

    private var m_isNew: Boolean = false
    private var m_business: Business? = null

    init {
        setPath("v2/my_book/businesses")
        setRequestMethod("POST")
    }

    override fun execute(): JSONObject {
        // The My Book flag is set only after super.execute returns, so a throwing request leaves
        // the setting unchanged.
        val result = super.execute()
        // Set myBook interaction to true
        Data.appSettings().myBookInteracted().set(true)

        return result
    }

    fun setCollection(collection: String) {
        setParam("c", collection)
    }

    fun setGasStation(station: GasStation) {
        m_business = station
        m_isNew = true
        // Throws if the station has no impression.
        setParam("ypid", station.impression!!.ypId)
    }
}
