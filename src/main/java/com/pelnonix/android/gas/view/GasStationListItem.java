/*
 * Fills one search-result row for either a gas station or another business, and opens its details
 * when the row is tapped. setData sets the logo, name, address, update time, distance and favorite
 * star for every item, then branches on isGasStation. Stations get a price view and a price label;
 * other businesses get a rating, call and directions buttons, a coupon marker and relaid text. The
 * row's click handler passes the station and position to setupIntentOnClicker, which starts the
 * detail screen for stations or a web page for other businesses, so the view's context must be an
 * Activity.
 */
package com.pelnonix.android.gas.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.bumptech.glide.Glide;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.YPContainerActivity;
import com.pelnonix.android.gas.bpp.BPPUtil;
import com.pelnonix.android.gas.data.BusinessCoupon;
import com.pelnonix.android.gas.data.GasPricesResult;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.gas.GasPriceView;
import com.pelnonix.android.gas.intent.BPPIntent;
import com.pelnonix.android.gas.intent.DirectionsIntent;
import com.pelnonix.android.gas.log.SRPLogging;
import com.pelnonix.android.gas.util.UIUtil;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;

public class GasStationListItem extends SwipeOptionsView {

    private Context mContext;

    /**
     * Public handle on the row container, the same view whose click listener setData installs.
     */
    public View overallView;

    public GasStationListItem(Context context) {
        super(context);
        init(context);
    }

    public GasStationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        inflate(context, R.layout.listitem_gas, this);
        enableOnlySwipeUp(true);
        setBackgroundResource(R.drawable.bg_listitem);
        ViewUtil.adjustTextViewMargins(this);
        overallView = findViewById(R.id.gas_list_item_container);
    }

    public void setData(GasPricesResult gasPricesResult, final GasStation station, final int position, String grade, boolean primaryGas, boolean containsPMP) {
        // logo
        ImageView logo = (ImageView) findViewById(R.id.gas_logo);
        // A chain logo path is loaded through Glide; without one the generic station icon is set
        // directly.
        if (!TextUtils.isEmpty(station.chainImagePath)) {
            Glide.with(this)
                    .load(station.chainImagePath)
                    .into(logo);
        } else {
            logo.setImageResource(R.drawable.ic_generic_gas_station);
        }
        //gas name
        TextView name = (TextView) findViewById(R.id.gas_name);
        name.setText(station.name);

        // limit business name
        Resources r = mContext.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        // The name's maximum width starts as the screen width in dp minus 150, and a favorite star
        // takes another 62 dp when containsPMP is set or 27 dp when it is not. On a 360 dp wide
        // screen with a favorite and containsPMP, that is 360 - 62 - 150 = 148 dp, converted back
        // to pixels below; non-gas rows later lift this limit.
        int limitDp = (int) (dm.widthPixels / dm.density);
        boolean starVisible = station.isFavorite;
        if (containsPMP) {
            if (starVisible) {
                limitDp = limitDp - 62 - 150;
            } else {
                limitDp = limitDp - 150;
            }
        } else {
            if (starVisible) {
                limitDp = limitDp - 27 - 150;
            } else {
                limitDp = limitDp - 150;
            }
        }
        name.setMaxWidth(ViewUtil.convertDp(limitDp, mContext));
        //gas address
        String streetAddress = UIUtil.formatBusinessAddress(station);
        TextView address = (TextView) findViewById(R.id.gas_address);
        address.setText(streetAddress);

        //gas updated
        String updateTime = UIUtil.formatGasUpdated(station, grade, false);
        TextView update = findViewById(R.id.gas_updated);
        update.setText(updateTime);

        // The price view and label are made visible first because the branches below hide the
        // label for some indicators; the contact, ad logo, rating and coupon views are used only
        // by the other branch.
        if (station.isGasStation) {
            // logic here to determine which image to put in the GasPriceView Indicator
            GasPriceView priceIndicator = (GasPriceView) findViewById(R.id.gas_price);
            TextView gasPriceIndicatorView = (TextView) findViewById(R.id.gas_price_indicator);
            priceIndicator.setVisibility(VISIBLE);
            gasPriceIndicatorView.setVisibility(VISIBLE);

            // Only Best, Great and Good get a text label. Bad and Worst show the price with value
            // 1 and no label, and any other indicator uses 4. Calling equalsIgnoreCase on the
            // literal means a null indicator just falls through to the last case.
            if ("Best".equalsIgnoreCase(station.getPriceIndicator(grade))) {
                priceIndicator.setPrice(station.getPrice(grade), 3);
                gasPriceIndicatorView.setText("* BEST PRICE");
                gasPriceIndicatorView.setTextColor(0xFF689F38);
            } else if ("Great".equalsIgnoreCase(station.getPriceIndicator(grade))) {
                priceIndicator.setPrice(station.getPrice(grade), 3);
                gasPriceIndicatorView.setText("GREAT PRICE");
                gasPriceIndicatorView.setTextColor(0xFF689F38);
            } else if ("Good".equalsIgnoreCase(station.getPriceIndicator(grade))) {
                priceIndicator.setPrice(station.getPrice(grade), 2);
                gasPriceIndicatorView.setText("GOOD PRICE");
                gasPriceIndicatorView.setTextColor(0xFFFFBC00);
            } else if ("Bad".equalsIgnoreCase(station.getPriceIndicator(grade))) {
                priceIndicator.setPrice(station.getPrice(grade), 1);
                gasPriceIndicatorView.setVisibility(GONE);
            } else if ("Worst".equalsIgnoreCase(station.getPriceIndicator(grade))) {
                priceIndicator.setPrice(station.getPrice(grade), 1);
                gasPriceIndicatorView.setVisibility(GONE);
            } else {
                priceIndicator.setPrice(station.getPrice(grade), 4);
                gasPriceIndicatorView.setVisibility(GONE);
            }

            // The grade becomes the price view's transition name, which setupIntentOnClicker reads
            // back as the shared-element name for that view.
            priceIndicator.setTransitionName(grade);

            findViewById(R.id.contact_container).setVisibility(GONE);
            findViewById(R.id.gas_list_item_ad_logo).setVisibility(GONE);
            findViewById(R.id.business_rating).setVisibility(GONE);
            findViewById(R.id.business_rating_count).setVisibility(GONE);
            findViewById(R.id.gas_coupon_indicator).setVisibility(GONE);
        } else {
            findViewById(R.id.gas_price).setVisibility(GONE);

            LinearLayout contactContainer = (LinearLayout) findViewById(R.id.contact_container);
            FrameLayout callContainer = findViewById(R.id.pmp_phone_frame_layout);
            FrameLayout directionContainer = findViewById(R.id.pmp_direction_frame_layout);

            // Stars and a count appear only for rateable businesses with at least one rating; the
            // secondary progress is zeroed so the bar shows only the average.
            if (station.rateable && station.ratingCount > 0) {
                RatingBar rating = (RatingBar) findViewById(R.id.business_rating);
                rating.setRating((float) station.averageRating);
                rating.setSecondaryProgress(0);
                rating.setVisibility(VISIBLE);
                TextView ratingCount = (TextView) findViewById(R.id.business_rating_count);
                ratingCount.setText(UIUtil.formatItemCount(station.ratingCount));
                ratingCount.setVisibility(VISIBLE);
            } else {
                findViewById(R.id.business_rating).setVisibility(GONE);
                findViewById(R.id.business_rating_count).setVisibility(GONE);
            }

            // The contact container and ad logo are hidden only when there is neither a phone
            // number nor a formatted address; otherwise the call and directions buttons are each
            // shown on their own condition.
            if (TextUtils.isEmpty(station.phone) && TextUtils.isEmpty(streetAddress)) {
                contactContainer.setVisibility(GONE);
                findViewById(R.id.gas_list_item_ad_logo).setVisibility(GONE);
            } else {
                contactContainer.setVisibility(VISIBLE);
                findViewById(R.id.gas_list_item_ad_logo).setVisibility(VISIBLE);

                if (!TextUtils.isEmpty(station.phone)) {
                    callContainer.setVisibility(VISIBLE);
                    callContainer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mContext.startActivity(AppUtil.getPhoneCallIntent(station.phone));
                            SRPLogging.clickToCallTracking(getContext(), station);
                        }

                    });
                } else {
                    callContainer.setVisibility(GONE);
                }

                if (!TextUtils.isEmpty(streetAddress)) {
                    directionContainer.setVisibility(VISIBLE);
                    directionContainer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mContext.startActivity(new DirectionsIntent(mContext, station));
                            SRPLogging.clickToDirectionTracking(getContext(), station);
                        }

                    });
                } else {
                    directionContainer.setVisibility(GONE);
                }
            }

            BusinessCoupon[] couponsArr = station.coupons;
            // The coupon marker shows only for a non-null, non-empty coupon array.
            if (couponsArr != null && couponsArr.length > 0) {
                findViewById(R.id.gas_coupon_indicator).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.gas_coupon_indicator).setVisibility(GONE);
            }

            // Other businesses have no price column, so the name width limit set above is lifted,
            // and the tag and address views are anchored to the left of the contact buttons with
            // no end margin.
            name.setMaxWidth(Integer.MAX_VALUE);
            View tag = findViewById(R.id.gas_tag);
            RelativeLayout.LayoutParams tagLp = (RelativeLayout.LayoutParams) tag.getLayoutParams();
            tagLp.addRule(RelativeLayout.LEFT_OF, R.id.contact_container);
            tag.setLayoutParams(tagLp);
            View addressView = findViewById(R.id.gas_address);
            RelativeLayout.LayoutParams addressLp = (RelativeLayout.LayoutParams) addressView.getLayoutParams();
            addressLp.setMarginEnd(ViewUtil.convertDp(0, mContext));
            addressLp.addRule(RelativeLayout.LEFT_OF, R.id.contact_container);
            addressView.setLayoutParams(addressLp);
        }

        TextView distance = (TextView) findViewById(R.id.gas_distance);
        distance.setText(UIUtil.formatDistance(station.distance));

        findViewById(R.id.favorite_icon).setVisibility(station.isFavorite ? VISIBLE : GONE);

        findViewById(R.id.gas_list_item_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Row taps use the fixed request code 907, which comes back to the hosting
                // activity's result callback; the cast requires the context to be an Activity.
                setupIntentOnClicker(station, position, (Activity) mContext, 907);
            }
        });
    }

    public void setDividerVisibility(int visibility) {
        findViewById(R.id.view_divider).setVisibility(visibility);
    }

    /**
     * Gas stations open the detail screen for a result, with the station as the "biz" extra and
     * its display name as the search term; other businesses open a web page. The click is logged
     * after the activity is started.
     */
    public void setupIntentOnClicker(final GasStation station, final int position, final Activity context, int resultID) {
        if (station.isGasStation) {
            BPPIntent bppIntent = new BPPIntent(mContext, BPPUtil.getBPPActivity());

            bppIntent.setBppType(1);
            bppIntent.putExtra("biz", station);
            bppIntent.setSearchTerm(UIUtil.formatGasStationDisplayName(station), false);
            // Above API 23, the name, logo and price views are shared with the detail screen under
            // the names "name" and "logo" and the grade set in setData. This path casts the
            // context to YPContainerActivity, so the row must be hosted in one.
            if (Build.VERSION.SDK_INT > 23) {
                context.startActivityForResult(bppIntent, resultID, ActivityOptionsCompat.makeSceneTransitionAnimation((YPContainerActivity) mContext,
                        new androidx.core.util.Pair(findViewById(R.id.gas_name), "name"),
                        new androidx.core.util.Pair(findViewById(R.id.gas_logo), "logo"),
                        new androidx.core.util.Pair(findViewById(R.id.gas_price), findViewById(R.id.gas_price).getTransitionName())).toBundle());
            } else
                context.startActivityForResult(bppIntent, resultID);
            SRPLogging.loggingGasListingClick(mContext);
        } else {
            // The page address is built from city, state, the name with spaces turned into
            // hyphens, and the listing id; a name such as "Main St Tires" becomes "Main-St-Tires",
            // and other characters pass through unchanged.
            String url = "https://www.business-directory.example/" + station.city + "-" + station.state + "/mip/" + station.name.replace(' ', '-') + "-" + station.impression.listingId;
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(myIntent);
            SRPLogging.loggingBusinessNameClick(getContext(), station, position, false);
        }
    }

    /**
     * Adds the zero-state layout as further children of this view; the row layout inflated in init
     * stays as well.
     */
    public void stateZero() {
        inflate(mContext, R.layout.listitem_zero_state, this);
    }
}
