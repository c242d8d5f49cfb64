package com.pelnonix.android.gas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.srp.SRPViewModel;
import com.pelnonix.android.util.ViewUtil;

/**
 * Footer of the search results list that switches between a network-error state and a no-results
 * state. init inflates the footer layout into this view and caches its child views. The two show
 * methods then change the text and visibility of those cached views. Each show method hides or
 * clears what the other state may have left, so they can be called in any order. setClickListeners
 * gives one listener to four views, and showSrpNetworkErrorView then replaces the try-again
 * listener either way.
 */
public class SRPErrorStatesView extends RelativeLayout {

    private Context mContext;

    private ProgressBar mProgressBar;
    private TextView mTitle, mTitle1, mTitle2, mMessage;
    private ImageView mDog;
    private Button mTryAgain;

    private TextView mChangeLocation;
    private LinearLayout mListFooterContainer;
    private TextView mAddBusiness;
    private TextView mAddBusinessMsg;

    public SRPErrorStatesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with this view as root attaches the layout as children, which lets the
        // findViewById calls below find them.
        inflate(context, R.layout.list_results_footer, this);

        mProgressBar = (ProgressBar) findViewById(R.id.list_footer_more_throbber);
        mTitle = (TextView) findViewById(R.id.list_footer_title);
        mTitle1 = (TextView) findViewById(R.id.list_footer_title_1);
        mTitle2 = (TextView) findViewById(R.id.list_footer_title_2);
        mDog = (ImageView) findViewById(R.id.dog_image);
        mMessage = (TextView) findViewById(R.id.list_footer_message);
        mChangeLocation = (TextView) findViewById(R.id.list_footer_change_loc);
        mTryAgain = (Button) findViewById(R.id.list_footer_tryagain);
        mListFooterContainer = (LinearLayout) findViewById(R.id.list_footer_container);
        mAddBusinessMsg = (TextView) findViewById(R.id.add_business_title_find_coupons_near_you);
        mAddBusiness = (TextView) findViewById(R.id.add_business_change_coupon_search_location);
    }

    /**
     * A single listener serves all four views. It receives the tapped view, so it can branch on
     * that view's id.
     */
    public void setClickListeners(View.OnClickListener clickListener) {
        mChangeLocation.setOnClickListener(clickListener);
        mTryAgain.setOnClickListener(clickListener);
        mAddBusiness.setOnClickListener(clickListener);
        mAddBusinessMsg.setOnClickListener(clickListener);
    }

    public void showSrpNetworkErrorView(final SRPViewModel srpViewModel, View.OnClickListener tryAgain) {
        mListFooterContainer.setVisibility(VISIBLE);
        mChangeLocation.setVisibility(View.GONE);

        String title = mContext.getString(R.string.minor_network_issue);
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        // setTextSize with a bare number uses scaled pixels, so the title follows the user's font
        // scale.
        mTitle.setTextSize(18);
        String message = mContext.getString(R.string.could_not_complete_request);
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
        // What a no-results footer shown before on this view left is cleared.
        mTitle1.setText("");
        mTitle2.setText("");
        mDog.setVisibility(View.GONE);
        mAddBusinessMsg.setVisibility(View.GONE);
        mAddBusiness.setVisibility(View.GONE);

        mTryAgain.setVisibility(View.VISIBLE);

        //without a given listener, trying again reloads the search results
        if (tryAgain != null) {
            mTryAgain.setOnClickListener(tryAgain);
        } else {
            mTryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The retry reads downloadAds from the model's current search parameters at
                    // tap time, not at the moment this error was shown.
                    srpViewModel.downloadSrpData(srpViewModel.mSearchParameters.downloadAds, true);
                }
            });
        }

    }

    /**
     * When false, the main title and the dog image are shown. When true, the main title is hidden
     * and 16dp top margins are added to the first title line and to the add-business message.
     */
    public void showSrpNoResultView(boolean displayAddBusinessView) {
        mListFooterContainer.setVisibility(VISIBLE);
        mTryAgain.setVisibility(View.GONE);

        if (!displayAddBusinessView) {
            mTitle.setText(mContext.getString(R.string.sorry_srp_found_no_results));
        } else {
            mTitle.setVisibility(View.GONE);

            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) mTitle1.getLayoutParams();
            // setLayoutParams is called after changing the margins so the view requests a new
            // layout with them.
            titleParams.setMargins(0, ViewUtil.convertDp(16, mContext), 0, 0);
            mTitle1.setLayoutParams(titleParams);
        }
        mTitle1.setText(mContext.getString(R.string.sorry_srp_found_no_results_1));
        mTitle2.setText(mContext.getString(R.string.sorry_srp_found_no_results_2));

        if (!displayAddBusinessView) {
            mDog.setVisibility(View.VISIBLE);
        } else {
            mDog.setVisibility(View.GONE);
            LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) mAddBusinessMsg.getLayoutParams();
            messageParams.setMargins(0, ViewUtil.convertDp(16, mContext), 0, 0);
            mAddBusinessMsg.setLayoutParams(messageParams);
        }

        // In both cases the add-business message and link are shown, and the generic message and
        // change-location link are hidden.
        mMessage.setVisibility(View.GONE);
        mChangeLocation.setVisibility(View.GONE);
        mAddBusinessMsg.setVisibility(View.VISIBLE);
        mAddBusiness.setVisibility(View.VISIBLE);
    }
}
