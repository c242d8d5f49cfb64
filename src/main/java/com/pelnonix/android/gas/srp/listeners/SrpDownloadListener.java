/*
 * Callback pair: one reports a downloaded GasPricesResult, the other reports a failed download
 * with an integer error code.
 */
package com.pelnonix.android.gas.srp.listeners;

import com.pelnonix.android.gas.data.GasPricesResult;

public interface SrpDownloadListener {

    void onGasPricesDownloadSuccessful(GasPricesResult gasPricesResult);

    void onListingsDownloadFailed(int errorCode);

}
