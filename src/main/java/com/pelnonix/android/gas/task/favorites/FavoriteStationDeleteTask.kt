/*
 * Sends a DELETE to v2/my_book/businesses for the business whose ypid the caller sets.
 */
package com.pelnonix.android.gas.task.favorites

import android.content.Context

/**
 * Removes a favorite business.
 */
class FavoriteStationDeleteTask(context: Context) : FavoriteTask(context) {

    init {
        setPath("v2/my_book/businesses")
        setRequestMethod("DELETE")
    }

    fun setYpid(ypid: String) {
        setParam("ypid", ypid)
    }
}
