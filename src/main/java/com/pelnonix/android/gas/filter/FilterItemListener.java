/*
 * Callback that is handed the FilterObject whose filter item was removed.
 */
package com.pelnonix.android.gas.filter;

public interface FilterItemListener {
    void itemRemoved(FilterObject filter);
}
