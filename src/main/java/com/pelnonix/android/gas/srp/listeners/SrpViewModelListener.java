/*
 * Callbacks a view model drives: loading start and finish, list refreshes with data blobs, a
 * suggestion message, and an error-coded zero state.
 */
package com.pelnonix.android.gas.srp.listeners;

import com.pelnonix.android.data.DataBlob;

import java.util.List;

public interface SrpViewModelListener {

    void onStartLoading();

    void onFinishLoading();

    void onUpdateListView(List<? extends DataBlob> items);

    void showDidYouMeanMessage(String message);

    void onZeroState(int errorCode);
}
