/*
 * One filter chip: optional title, icon resource, key, and selected brand index.
 */
package com.pelnonix.android.gas.filter

class FilterObject(val title: String?, val icon: Int, val key: String) {
    var select: Int = 0
}
