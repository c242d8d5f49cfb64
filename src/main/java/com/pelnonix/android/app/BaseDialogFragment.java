/*
 * Dialog fragment that reports each of its lifecycle steps to its host activity and as a local
 * broadcast carrying its class name under "fragmentName". Each override calls super first, then
 * the matching BaseActivity callback, then the broadcast, so activity hooks run before broadcast
 * receivers.
 */
package com.pelnonix.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Set in onAttach and cleared in onDetach; the cast there means a host that is not a
     * BaseActivity makes attaching throw ClassCastException.
     */
    private BaseActivity m_activity;

    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        // Receivers use the concrete subclass name to tell fragments apart.
        intent.putExtra("fragmentName", getClass().getName());
        LocalBroadcast.send(this.m_activity, intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.m_activity = (BaseActivity) activity;
        this.m_activity.onFragmentAttached(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_ATTACH");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.m_activity.onFragmentCreated(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_CREATE");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.m_activity.onFragmentDestroyed(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_DESTROY");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.m_activity.onFragmentDetached(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_DETACH");
        // Cleared only after the detach broadcast, because sendBroadcast uses it as the context.
        this.m_activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.m_activity.onFragmentPaused(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_PAUSE");
    }

    @Override
    public void onResume() {
        super.onResume();
        this.m_activity.onFragmentResumed(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_RESUME");
    }

    @Override
    public void onStart() {
        super.onStart();
        this.m_activity.onFragmentStarted(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_START");
    }

    @Override
    public void onStop() {
        super.onStop();
        this.m_activity.onFragmentStopped(this);
        sendBroadcast("com.pelnonix.android.FRAGMENT_STOP");
    }
}
