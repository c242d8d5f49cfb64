/*
 * Shows one AdPPC ad as a list row whose tap places a call to the ad's phone. setData fills the
 * views and sets the row's click listener. The click reports call tracking through the SRPViewImpl
 * built in init, records a user action and logs the tap with the row's list position.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.AdPPC;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.YPUserAction;
import com.pelnonix.android.gas.log.SRPLogging;
import com.pelnonix.android.gas.srp.SRPViewImpl;
import com.pelnonix.android.gas.util.PhotoUtil;
import com.pelnonix.android.util.AppUtil;
import com.pelnonix.android.util.ViewUtil;

public class PPCListItem extends RelativeLayout {

	private Context		mContext;
	private SRPViewImpl mViewImpl;

	public PPCListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mViewImpl = new SRPViewImpl(mContext);
		inflate(mContext, R.layout.listitem_ppc, this);
		setBackgroundResource(R.drawable.bg_listitem);
		ViewUtil.adjustTextViewMargins(this);
	}

	// clicking the list item places a call to the business
	public void setData(final AdPPC ad, final int listPosition) {

		YPNetworkImageView imageView = (YPNetworkImageView) findViewById(R.id.ppc_photo);
		// The thumbnail is always the default one built from the ad name; no image URL is loaded.
		PhotoUtil.setDefaultBizThumbnail(mContext, ad.name, imageView);

		TextView nameTxView = (TextView) findViewById(R.id.ppc_name);
		nameTxView.setText(ad.name);

		TextView phoneButton = (TextView) findViewById(R.id.business_phone_button);
		// The phone button is shown only when the ad has a phone number.
		phoneButton.setVisibility(TextUtils.isEmpty(ad.phone) ? View.GONE : View.VISIBLE);
		
		final View listItemLayout = findViewById(R.id.ppc_list_item_container);
		listItemLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View callingView) {

				// The call intent is started only when telephony is enabled, but the tracking
				// upload, user action and logging below run either way.
				if(AppUtil.isTelephonyServiceEnabled(mContext.getApplicationContext())){
					mContext.startActivity(AppUtil.getPhoneCallIntent(ad.phone));
				}
				mViewImpl.runTaskUploadCallTracking(ad);

				Data.ypUserAction().addUserAction(YPUserAction.ACTION_ID.YPUserActionCalledBusiness, true, false);

				// listPosition is captured from setData, so it is the position passed at the last
				// bind.
				SRPLogging.loggingPPCBusinessClick(mContext, ad, listPosition);
			}
		});


	}

}
