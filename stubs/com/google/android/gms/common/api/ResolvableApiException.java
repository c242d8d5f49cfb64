// Stand-in for Google Play services' com.google.android.gms.common.api.ResolvableApiException: a failure
// the user can resolve by starting the carried PendingIntent.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class ResolvableApiException extends Exception {
    private final PendingIntent resolution;

    /**
     * Built from a PendingIntent here; the real constructor takes a Status.
     */
    public ResolvableApiException(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
