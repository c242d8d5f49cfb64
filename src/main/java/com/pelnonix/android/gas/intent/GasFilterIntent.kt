/*
 * Explicit intent for GasFilterActivity that carries the chosen grade, the sort and a top margin
 * as extras under "grade", "sort" and "marginTop".
 */
package com.pelnonix.android.gas.intent

import android.content.Context
import android.content.Intent
import com.pelnonix.android.gas.gas.GasFilterActivity

class GasFilterIntent(context: Context?) : Intent(context, GasFilterActivity::class.java) {
    fun setGrade(grade: String?) {
        putExtra("grade", grade)
    }

    fun setMarginTop(marginTop: Int) {
        putExtra("marginTop", marginTop)
    }

    fun setSort(sort: String?) {
        putExtra("sort", sort)
    }

    companion object
}
