/*
 * Sends intents through the app-local LocalBroadcastManager, with a shortcut that builds the
 * intent from a bare action string.
 */
package com.pelnonix.android.app;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class LocalBroadcast {
    public static final void send(Context context, Intent intent) {
        // The sync variant runs every matching receiver on the calling thread before returning.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    public static final void send(Context context, String action) {
        send(context, new Intent(action));
    }
}
