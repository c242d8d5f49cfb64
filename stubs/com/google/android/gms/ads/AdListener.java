// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (ad life-cycle callbacks).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    /** errorCode 3 is "no fill": no ad came for the request. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
