/*
 * Fetches the businesses of one My Book collection. The collection name goes into the request
 * path, and coordinates, limit and sort are sent as parameters.
 */
package com.pelnonix.android.gas.task.favorites

import android.content.Context

/**
 * Loads the businesses of a My Book collection.
 */
class FavoritesCollectionGetTask(context: Context) : FavoriteTask(context) {

    init {

        setParam("include", "notes")
        setParam("strip_html", "true")
        setParam("user_fuel_prices", "true")
    }

    fun setCollection(collection: String) {
        setPath("v2/my_book/collections/$collection")
    }

    fun setLatitude(value: Double) {
        // A latitude of exactly 0.0 counts as unset and is sent as an empty string.
        setParam("lat", if (value != 0.0) value else "")
    }

    fun setLimit(value: Int) {
        setParam("h", value)
    }

    fun setLongitude(value: Double) {
        // Uses the same zero-as-unset rule as latitude.
        setParam("lon", if (value != 0.0) value else "")
    }

    fun setSort(sort: String) {
        setParam("s", sort)
    }
}
