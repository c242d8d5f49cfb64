/*
 * Hosts one ad slot in a list: the constructor inflates the ad layout and keeps its container and
 * divider, setAd stores the ad and its page, position and extra data, and the AdListener reads
 * those fields later to log loads and opens. compressAd and unCompressAd collapse and restore the
 * slot by changing the container height and the divider colour. Callers should run setAd before
 * the ad raises events, or the logging sees no ad.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.AdSense;
import com.pelnonix.android.gas.data.BusinessSyndicationExtra;
import com.pelnonix.android.gas.log.SRPLogging;

public class AdSenseListItem extends RelativeLayout {

    public Context mContext;
    private GoogleAdSenseListener mGoogleAdSenseListener;
    public LinearLayout mLinearLayout;
    public View mDividerView;

    private int pageNumber;
    private int adPosition;

    public AdSense ad;
    private BusinessSyndicationExtra mBusinessSyndicationExtra;

    /**
     * Turns ad events into log calls using the fields filled by setAd, so events that arrive
     * before setAd see a null ad and a page and position of zero.
     */
    public AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // A search log is written only when the ad has an impression with a non-empty request
            // id; a load without these goes unlogged.
            if (ad != null && ad.impression != null && !TextUtils.isEmpty(ad.impression.requestId)) {
                SRPLogging.adSenseSearch(mContext, ad, ad.impression.requestId, pageNumber, adPosition, mBusinessSyndicationExtra);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // The click is logged on every open, with whatever ad is currently stored.
            SRPLogging.loggingAdsenseClick(mContext, ad);
        }

    };

    public AdSenseListItem(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflate(context, R.layout.ad_window, this);
        mLinearLayout = (LinearLayout) findViewById(R.id.ad_view_window);
        mDividerView = findViewById(R.id.google_ad_business_divider);
    }

    /**
     * Hides the slot without removing it: zero height collapses the container and a transparent
     * divider leaves no line behind; unCompressAd undoes both.
     */
    public void compressAd() {
        ViewGroup.LayoutParams params = mLinearLayout.getLayoutParams();
        params.height = 0;
        mLinearLayout.setLayoutParams(params);

        mDividerView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
    }

    public int getAdCellWidth() {
        // Reads the layout params rather than the measured size, so the result can be the
        // MATCH_PARENT or WRAP_CONTENT constant instead of a pixel width.
        return mLinearLayout.getLayoutParams().width;
    }

    public LinearLayout getBaseLayout() {
        return mLinearLayout;
    }

    /**
     * Only stores its arguments; nothing is logged here, and the listener reads them on later ad
     * events.
     */
    public void setAd(AdSense adSense, int pageNumber, int position, BusinessSyndicationExtra businessSyndicationExtra, GoogleAdSenseListener googleAdSenseListener) {
        ad = adSense;
        this.pageNumber = pageNumber;
        this.adPosition = position;
        this.mBusinessSyndicationExtra = businessSyndicationExtra;
        this.mGoogleAdSenseListener = googleAdSenseListener;

    }

    public void unCompressAd() {
        ViewGroup.LayoutParams params = mLinearLayout.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        mLinearLayout.setLayoutParams(params);
        mDividerView.setBackgroundColor(mContext.getResources().getColor(R.color.listitem_divider));
    }

    public interface GoogleAdSenseListener {

    }
}
