/*
 * Shows one AdPMP ad as a list row with photo, name, display URL, an optional rating and optional
 * phone and directions buttons. setData stores the ad, fills the child views and registers this
 * view as their click listener, so it must run before any click, since every handler reads the ad
 * field. onClick picks an action by the clicked view's id (call, directions or the ad's web page)
 * and then calls logPmpClick with a small code for what was tapped. logPmpClick turns that code
 * into two Bundles and hands them to Log.admsClick and Log.ypcstClick.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.AdPMP;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.YPUserAction;
import com.pelnonix.android.gas.intent.DirectionsIntent;
import com.pelnonix.android.gas.intent.WebViewIntent;
import com.pelnonix.android.gas.log.Log;
import com.pelnonix.android.gas.util.PhotoUtil;
import com.pelnonix.android.gas.util.UIUtil;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;

public class PMPListItem extends RelativeLayout implements View.OnClickListener {

	private Context		mContext;
	/**
	 * Set only by setData; the click handlers and logPmpClick read it, so a click before setData
	 * would find it null.
	 */
	private AdPMP		ad;

	public PMPListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		inflate(mContext, R.layout.listitem_pmp, this);

		ViewUtil.adjustTextViewMargins(this);
	}

	/**
	 * Maps clickedObject to a linkType string, put as "linkType" in the ypcst bundle and as both
	 * "prop6" and "eVar6" in the adms bundle. Codes 0, 3 and 5 share the same linkType; codes 1, 2
	 * and 5 also add "link_id" when the ad's matching extension id is non-empty. For example, code
	 * 2 with a non-empty addressExtensionId sends link_id and linkType "14". Any other code hits
	 * default and sends only the shared fields added after the switch.
	 */
	private void logPmpClick(int clickedObject){
		String linkType = null;

		Bundle ypcstBundle = new Bundle();
		Bundle admsBundle = new Bundle();

		switch (clickedObject) {
		case 0:
			linkType = "1600";
			ypcstBundle.putString("linkType", linkType);
			admsBundle.putString("prop6", linkType);
			admsBundle.putString("eVar6", linkType);
			break;
		case 1:
			linkType = "82";
			if(!TextUtils.isEmpty(ad.phoneExtensionId)){
				ypcstBundle.putString("link_id", ad.phoneExtensionId);
			}
			ypcstBundle.putString("linkType", linkType);
			admsBundle.putString("prop6", linkType);
			admsBundle.putString("eVar6", linkType);
			break;
		case 2:
			linkType = "14";
			if(!TextUtils.isEmpty(ad.addressExtensionId)){
				ypcstBundle.putString("link_id", ad.addressExtensionId);
			}
			ypcstBundle.putString("linkType", linkType);
			admsBundle.putString("prop6", linkType);
			admsBundle.putString("eVar6", linkType);
			break;
		case 3:
			linkType = "1600";
			ypcstBundle.putString("linkType", linkType);
			admsBundle.putString("prop6", linkType);
			admsBundle.putString("eVar6", linkType);
			break;
		case 4:
			linkType = "6";
			ypcstBundle.putString("linkType", linkType);
			admsBundle.putString("prop6", linkType);
			admsBundle.putString("eVar6", linkType);
			break;
		case 5:
			linkType = "1600";
			if(!TextUtils.isEmpty(ad.displayImageExtensionId)){
				ypcstBundle.putString("link_id", ad.displayImageExtensionId);
			}
			ypcstBundle.putString("linkType", linkType);
			admsBundle.putString("prop6", linkType);
			admsBundle.putString("eVar6", linkType);
			break;
		default:
			break;
		}

		// These page and event fields are added whatever the code, so every click report carries
		// them.
		admsBundle.putString("prop8", "search_results");
		admsBundle.putString("eVar8", "search_results");
		admsBundle.putString("pagename", "search_results");
		admsBundle.putString("prop26", "106");
		admsBundle.putString("prop66", "pmp");
		admsBundle.putString("events", "event3,event66");
		Log.admsClick(mContext, admsBundle);

		// The whole ad is attached as a Parcelable, so the ypcst logger gets every ad field, not
		// only the link values.
		ypcstBundle.putParcelable("adPMP", ad);
		Log.ypcstClick(mContext, ypcstBundle);
	}

	/**
	 * Opens the ad's destinationUrl in a WebViewIntent, titled with the ad name; used by the name,
	 * website, photo and whole-row clicks.
	 */
	private void openPmpWebPage(){
		WebViewIntent intent = new WebViewIntent(mContext);
		intent.setTitle(ad.name);
		intent.setUrl(ad.destinationUrl);
		mContext.startActivity(intent);
	}
	@Override
	public void onClick(View view) {
		int clickedLayout = view.getId();
		int clickedObject = -1;

		// Each case below except the phone case sets clickedObject and breaks to the shared
		// logPmpClick call at the end.
		switch (clickedLayout) {
		case R.id.pmp_phone_frame_layout:
			// The phone case logs code 1 itself and returns, so nothing is logged or recorded when
			// the ad has no phone number.
			String phoneNumber = ad.phone;
			if (!TextUtils.isEmpty(phoneNumber)) {
				mContext.startActivity(AppUtil.getPhoneCallIntent(phoneNumber));
				Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCalledBusiness, true, false);
				logPmpClick(1);
			}
			return;
		case R.id.pmp_direction_frame_layout:
			DirectionsIntent directionsIntent = new DirectionsIntent(mContext, ad);
			mContext.startActivity(directionsIntent);
			clickedObject = 2;
			break;
			// Start WebView for PMP listing web page
		case R.id.pmp_name:
			openPmpWebPage();
			clickedObject = 3;
			break;
		case R.id.pmp_website:
			openPmpWebPage();
			clickedObject = 4;
			break;
		case R.id.pmp_photo:
			openPmpWebPage();
			clickedObject = 5;
			break;
		default:
			// Do nothing for other controls
			return;
		}
		
		logPmpClick(clickedObject);
	}

	@SuppressWarnings("deprecation")
	public void setData(AdPMP ad) {
		this.ad = ad;

		// set default no thumb
		YPNetworkImageView imageView = findViewById(R.id.pmp_photo);

        imageView.setVisibility(View.VISIBLE);
		
		String thumbUrl = ad.displayImageUrl;
		// Padding and background are cleared first, so every call starts from the same state
		// whatever an earlier setData left on this view.
		imageView.setPadding(0, 0, 0, 0);
		imageView.setBackground(null);
		// With no image URL the default thumbnail is shown and the photo click listener is
		// removed; with a URL the photo becomes clickable and logs code 5.
		if ((thumbUrl == null) || (thumbUrl.equals(""))) {
			PhotoUtil.setDefaultBizThumbnail(mContext, ad.name, imageView);
			imageView.setOnClickListener(null);
		} else {
			imageView.setImageUrl(thumbUrl);
			imageView.setOnClickListener(this);
		}

		TextView nameTxView = findViewById(R.id.pmp_name);
		nameTxView.setText(ad.name);
		nameTxView.setOnClickListener(this);
		
		TextView webTxView = findViewById(R.id.pmp_website);
		webTxView.setText(ad.displayUrl);
		webTxView.setOnClickListener(this);
		
		// If there is any rating, show the rating bar
		if (ad.ratingCount > 0) {
			findViewById(R.id.pmp_rating_container).setVisibility(View.VISIBLE);
			RatingBar rating = findViewById(R.id.pmp_rating);
			rating.setRating((float) ad.averageRating);
			// Secondary progress is forced to 0 so only the average rating is drawn.
			rating.setSecondaryProgress(0);
			// Show review count
			String reviewCount = UIUtil.formatItemCount(ad.ratingCount);
			TextView textReviewCount = findViewById(R.id.pmp_rating_count);
			textReviewCount.setText(reviewCount);
		}
		else {
			findViewById(R.id.pmp_rating_container).setVisibility(View.GONE);
		}

		String biznumber = ad.phone;
		String address = ad.address;

		View pmpContactContainer = findViewById(R.id.contact_container);
		FrameLayout phoneFL = findViewById(R.id.pmp_phone_frame_layout);
		FrameLayout directionFL = findViewById(R.id.pmp_direction_frame_layout);

		// The contact row is hidden only when both phone and address are empty; otherwise each
		// button is shown and given a listener on its own.
		if (TextUtils.isEmpty(biznumber) && TextUtils.isEmpty(address)) {
			pmpContactContainer.setVisibility(View.GONE);
		} else {
			pmpContactContainer.setVisibility(View.VISIBLE);
			//show/hide and enable/disable phone button based on pmp response
			if (!TextUtils.isEmpty(biznumber)) {
				phoneFL.setVisibility(View.VISIBLE);
				phoneFL.setOnClickListener(this);
			} else {
				phoneFL.setVisibility(View.GONE);
			}

			//show/hide and enable/disable direction button based on pmp response
			if (!TextUtils.isEmpty(address)) {
				directionFL.setVisibility(View.VISIBLE);
				directionFL.setOnClickListener(this);
			} else {
				directionFL.setVisibility(View.GONE);
			}
		}

		// A tap anywhere else on the row opens the web page and logs code 0.
		findViewById(R.id.pmp_list_item_container).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openPmpWebPage();
				logPmpClick(0);
			}
		});


	}

}
