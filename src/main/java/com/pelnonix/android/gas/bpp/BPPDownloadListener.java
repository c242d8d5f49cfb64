/*
 * Callback for finished background downloads, keyed by an integer data type.
 */
package com.pelnonix.android.gas.bpp;

public interface BPPDownloadListener {
    void onDownloadSuccessful(int dataType);
}
