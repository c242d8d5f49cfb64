// Stand-in for Google Mobile Ads' com.google.android.gms.ads.search.SearchAdView: there is no ad service,
// so a load shows nothing and tells the listener, later on the main thread, that no ad came.
package com.google.android.gms.ads.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public final class SearchAdView extends FrameLayout {
    private static final int ERROR_CODE_NO_FILL = 3;
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public SearchAdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(DynamicHeightSearchAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
