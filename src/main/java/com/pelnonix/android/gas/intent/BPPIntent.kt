/*
 * Builds an explicit intent for a caller-chosen activity class with FLAG_ACTIVITY_CLEAR_TOP always
 * set, and stores optional extras under fixed keys that the receiving activity must read back.
 */
package com.pelnonix.android.gas.intent

import android.content.Context
import android.content.Intent

class BPPIntent(context: Context?, cls: Class<*>?) : Intent(context, cls) {
    init {
        addFlags(FLAG_ACTIVITY_CLEAR_TOP)
    }

    @Suppress("unused")
    fun setBppType(bppType: Int) {
        putExtra("bppType", bppType)
    }

    @Suppress("unused")
    fun setSearchTerm(searchTerm: String?, isMenu: Boolean) {
        putExtra("searchTerm", searchTerm)
        putExtra("isMenu", isMenu)
    }

    fun setYPId(ypId: String?) {
        // The key is the lowercase "ypid".
        putExtra("ypid", ypId)
    }

    companion object
}
