/*
 * Shows one gas station search result as a swipeable row. init inflates the row layout and hands
 * it to the SwipeOptionsView parent. setData then fills the photo, name, ad icon, address,
 * distance, rating, coupons and the call and directions buttons from a GasStation. Each piece is
 * shown or hidden on every call, so one row can be filled again with another listing. Taps on
 * call, directions and the row itself are logged through SRPLogging and then start an activity.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.AdMPL;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.data.YPUserAction;
import com.pelnonix.android.gas.intent.DirectionsIntent;
import com.pelnonix.android.gas.log.SRPLogging;
import com.pelnonix.android.gas.srp.SRPViewImpl;
import com.pelnonix.android.gas.util.PhotoUtil;
import com.pelnonix.android.gas.util.SearchHistoryStorageUtil;
import com.pelnonix.android.gas.util.UIUtil;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;

public class SRPBusinessSwipeListItem extends SwipeOptionsView {

  private Context mContext;
  private SRPViewImpl mViewImpl;
  private FragmentManager mSupportFragmentManager;
  //when shown in a map card, no photo, coupons or action buttons are shown
  private boolean isMapCardView = false;

  /**
   * The styled attribute array is recycled once init has run, as TypedArray requires when it is no
   * longer needed.
   */
  public SRPBusinessSwipeListItem(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.BusinessSwipeListItem);

    init(context);

    attrArray.recycle();
  }

  /**
   * Set the right margin of the business name
   */
  private void calculateNameRightMargin() {
    // Converts 16dp to pixels for the screen density and writes the result into the name view's
    // existing params object. setData calls this as its last step.
    int rightMargin = ViewUtil.convertDp(16, mContext);
    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.findViewById(R.id.business_name).getLayoutParams();
    lp.rightMargin = rightMargin;
  }

  /**
   * Does nothing when the phone is empty or the device has no telephony service. Otherwise it
   * starts the call first, then records the business in search history and adds a called-business
   * user action.
   */
  private void clickToCall(final GasStation business) {
    if (!TextUtils.isEmpty(business.phone)) {
      if (AppUtil.isTelephonyServiceEnabled(mContext)) {
        Intent phoneCallIntent = AppUtil.getPhoneCallIntent(business.phone);
        mContext.startActivity(phoneCallIntent);
        SearchHistoryStorageUtil.getInstance().addBusinessHistory(business.name, business.impression.ypId, Data.appSession().getLocation(), false);
        Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCalledBusiness, true, false);
      }
    }
  }

  private void clickToDirection(GasStation business) {
    // Uses the same check as the visibility of the directions button in setData, so a tap only
    // comes from a listing with an address.
    if (!TextUtils.isEmpty(business.address)) {
      DirectionsIntent directionIntent = new DirectionsIntent(mContext, business);
      mContext.startActivity(directionIntent);
    }
  }

  /**
   * Decide whether the container of a section which contains some content view(s)
   * should be hidden or not. If all contents are hidden, hide the entire
   * section as well.
   *
   * @param containerId id of the section container
   * @param totalContentsToShow number of visible contents in the section
   */
  private void decideContainerVisibility(int containerId, int totalContentsToShow) {
    View container = this.findViewById(containerId);
    // For example, a rating container with 0 visible contents becomes GONE, and any positive count
    // makes it VISIBLE.
    int visibility = (totalContentsToShow == 0) ? View.GONE : View.VISIBLE;
    container.setVisibility(visibility);
  }

  private void init(Context context) {
    this.mContext = context;
    // Each row makes its own SRPViewImpl, which callers reach through getSrpViewImpl.
    mViewImpl = new SRPViewImpl(context);

    // The layout is inflated with no parent; setSwipeView is what places it in this view.
    View listView = View.inflate(context, R.layout.listitem_business_swipe, null);
    setBackgroundColor(0xFF373737);
    setSwipeView(listView);

    // Unify the margins among the views
    ViewUtil.adjustTextViewMargins(this);
  }

  private void setAdMPLThumbnail(GasStation business, YPNetworkImageView photoView, ImageView overlayView) {
    // Precondition: the listing must be an AdMPL, or the cast throws. setThumbnailPhoto only calls
    // this after an instanceof check.
    AdMPL mpl = (AdMPL) business;
    String imageTypeStr = mpl.imageType;
    String imageUrl = mpl.thumbnailImage;

    // Set and display image
    if (!TextUtils.isEmpty(imageUrl)) {
      photoView.setImageUrl(imageUrl);
      // If the image type is empty, the overlay keeps the GONE state that setThumbnailPhoto gave
      // it.
      if (!TextUtils.isEmpty(imageTypeStr)) {
        int thumbnailDrawId;
        // compareToIgnoreCase returning 0 means the two strings are equal ignoring case, so
        // "VIDEO" also selects the video icon.
        if ("video".compareToIgnoreCase(imageTypeStr) == 0) {
          thumbnailDrawId = R.drawable.ic_thumb_video;

        } else if ("virtualTour".compareToIgnoreCase(imageTypeStr) == 0) {
          thumbnailDrawId = R.drawable.ic_thumb_yp360;

        } else {
          // Other image types get no overlay
          overlayView.setVisibility(View.GONE);
          return;
        }
        overlayView.setImageResource(thumbnailDrawId);
        overlayView.setVisibility(View.VISIBLE);
      }
    } else {
      // With no thumbnail URL, the ad falls back to the same default image as listings without
      // photos.
      PhotoUtil.setDefaultImage(mContext, business, photoView, overlayView);
    }
  }

  private void setThumbnailPhoto(GasStation business) {
    YPNetworkImageView photoView = (YPNetworkImageView) this.findViewById(R.id.business_photo);
    ImageView overlayView = (ImageView) this.findViewById(R.id.business_photothumb_overlay);
    // Padding, background and overlay are reset before every fill, so a reused row does not keep
    // the previous listing's look. In map card mode the method returns after this reset and sets
    // no image.
    photoView.setPadding(0, 0, 0, 0);
    photoView.setBackground(null);
    overlayView.setVisibility(View.GONE);
    if (isMapCardView) {
      return;
    }
    // No photo, video or 360 view to show
    if (!business.photosDisplayAllowed && business.videoImageUrl == null && business.yp360Id == null) {
      // Set default photo
      PhotoUtil.setDefaultImage(mContext, business, photoView, overlayView);
    } else if (business instanceof AdMPL) {
      // Set the image and its overlay
      setAdMPLThumbnail(business, photoView, overlayView);
    } else {
      PhotoUtil.setBusinessThumbnail(mContext, business, photoView, overlayView);
    }
  }

  public SRPViewImpl getSrpViewImpl() {
    return mViewImpl;
  }

  /**
   * itemPosition is only used for click logging. The business is captured by the listeners set
   * below.
   */
  public void setData(final GasStation business, int visibleSpecialOffersCount, final int itemPosition) {
    setThumbnailPhoto(business);

    // Business name
    TextView nameText = (TextView) this.findViewById(R.id.business_name);
    nameText.setText(business.name);

    // Business Ad
    boolean adFlag = business instanceof AdMPL;
    // Hidden again for other listings, so a reused row does not keep it after showing an ad.
    findViewById(R.id.business_ad_icon).setVisibility(adFlag ? View.VISIBLE : View.GONE);

    // Address
    String address = UIUtil.formatBusinessAddress(business);
    TextView addressTextView = (TextView) this.findViewById(R.id.business_address);
    if (!TextUtils.isEmpty(address)) {
      addressTextView.setText(address);
      addressTextView.setVisibility(View.VISIBLE);
    } else {
      addressTextView.setVisibility(View.GONE);
    }

    // Distance
    TextView distanceTextView = (TextView) this.findViewById(R.id.business_distance);
    // Counts the distance, star and count views shown inside the rating container. For example, a
    // mappable, rated listing with a distance gives 3.
    int visibleRatingsCount = 0;
    if (business.distance > 0 && ((adFlag) || business.mappable)) {
      String distanceStr = UIUtil.formatDistance(business.distance);
      if (!TextUtils.isEmpty(distanceStr)) {
        distanceTextView.setText(distanceStr);
        distanceTextView.setVisibility(View.VISIBLE);
        visibleRatingsCount++;
      }
    } else {
      distanceTextView.setVisibility(View.GONE);
    }

    // Ratings
    if (business.rateable && business.ratingCount > 0) {
      RatingBar ratingBar = (RatingBar) this.findViewById(R.id.business_rating);
      ratingBar.setRating((float) business.averageRating);
      // The secondary progress is cleared so only the average rating shows as filled stars.
      ratingBar.setSecondaryProgress(0);
      ratingBar.setVisibility(View.VISIBLE);
      visibleRatingsCount++;
      // Ratings count
      String countText = UIUtil.formatItemCount(business.ratingCount);
      TextView countTextView = (TextView) this.findViewById(R.id.business_rating_count);
      countTextView.setText(countText);
      countTextView.setVisibility(View.VISIBLE);
      visibleRatingsCount++;
    } else {
      this.findViewById(R.id.business_rating).setVisibility(View.GONE);
      this.findViewById(R.id.business_rating_count).setVisibility(View.GONE);
    }
    // In a map card, an invisible star bar keeps its space when nothing else is shown. The count
    // then becomes 1, so the container stays laid out, and its bottom margin is set to zero.
    if (isMapCardView) {
      if (visibleRatingsCount == 0) {
        //add an empty stars so the margins from the text can be mapped properly
        this.findViewById(R.id.business_rating).setVisibility(View.INVISIBLE);
        visibleRatingsCount++;
      }
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.findViewById(R.id.business_rating_container).getLayoutParams();
      lp.bottomMargin = 0;
    }

    decideContainerVisibility(R.id.business_rating_container, visibleRatingsCount);

    if (!isMapCardView) {
      // Coupons
      if ((business.coupons != null) && (business.coupons.length > 0)) {
        TextView actionCountTextView = (TextView) this.findViewById(R.id.business_coupon_action_count);
        if (business.coupons.length > 1) {

          // The first coupon appears in the label, so the count covers the rest. For example, 3
          // coupons give "+2 deals" and 2 coupons give "+1 deal".
          String countStr = "+" + (business.coupons.length - 1);
          String textStr = " deal" + ((business.coupons.length == 2) ? "" : "s");
          Spannable countSpan = new SpannableString(countStr + textStr);
          // Only the "+N" part is drawn 1.2 times larger and in bold.
          countSpan.setSpan(new RelativeSizeSpan(1.2f), 0, countStr.length(), 0);
          countSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, countStr.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          actionCountTextView.setText(countSpan);
          actionCountTextView.setVisibility(View.VISIBLE);
        } else {
          actionCountTextView.setVisibility(View.GONE);
        }

        TextView actionLabelTextView = (TextView) this.findViewById(R.id.business_coupon_action_label);
        // Set text
        actionLabelTextView.setText(getResources().getString(R.string.coupon_desc_view_offer_msg));
        if (!TextUtils.isEmpty(business.coupons[0].title)) {
          actionLabelTextView.setText(business.coupons[0].title);
        }

        actionLabelTextView.setVisibility(View.VISIBLE);
        this.findViewById(R.id.business_coupons).setVisibility(View.VISIBLE);
      } else {
        this.findViewById(R.id.business_coupons).setVisibility(View.GONE);
      }

      // Call Button
      TextView phoneButton = (TextView) this.findViewById(R.id.business_phone_button);
      if (!TextUtils.isEmpty(business.phone)) {
        phoneButton.setVisibility(View.VISIBLE);
        // A new listener is set on every setData call, which replaces the one holding the previous
        // listing.
        phoneButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            SRPLogging.clickToCallTracking(mContext, business);
            clickToCall(business);
          }
        });
      } else {
        phoneButton.setVisibility(View.GONE);
      }

      // Directions Button
      TextView directionButton = (TextView) this.findViewById(R.id.business_direction_button);
      if (!TextUtils.isEmpty(business.address)) {
        directionButton.setVisibility(View.VISIBLE);
        directionButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            SRPLogging.clickToDirectionTracking(mContext, business);
            clickToDirection(business);
          }
        });
      } else {
        directionButton.setVisibility(View.GONE);
      }
    }
    View view = this.findViewById(R.id.business_swipe_list_item);
    // Listener to open the detail view of the business
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The tap is logged before the listing page is built and opened in a VIEW activity.
        SRPLogging.loggingBusinessNameClick(mContext, business, itemPosition, false);
        // Builds the listing URL from city, state, the name with spaces replaced by '-', and the
        // listing id; for example "Austin", "TX", "Joe Gas", 42 gives
        // .../Austin-TX/mip/Joe-Gas-42.
        Uri uri = Uri.parse("https://www.pelnonix.com/" + business.city + "-" + business.state + "/mip/" + business.name.replace(' ', '-') + "-" + business.impression.listingId);
        Intent launchYPLocalIntent = new Intent(Intent.ACTION_VIEW, uri);
        mContext.startActivity(launchYPLocalIntent);
      }
    });
    calculateNameRightMargin();
  }

  public void setSupportFragmentManager(FragmentManager supportFragmentManager) {
    this.mSupportFragmentManager = supportFragmentManager;
  }
}
