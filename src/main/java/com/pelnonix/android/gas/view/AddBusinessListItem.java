/*
 * Inflates the add-business row, adjusts its text margins, and lets a caller attach a click
 * handler to it.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.util.ViewUtil;

public class AddBusinessListItem extends RelativeLayout {
	private Context mContext;

	public AddBusinessListItem(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
	  	inflate(context, R.layout.listitem_addbusiness, this);
	  	ViewUtil.adjustTextViewMargins(this);
	}
	
	public void setClickListener(OnClickListener onClickListener){
		// The handler is attached to the inner container, not to this view, so only taps on that
		// container reach it.
		this.findViewById(R.id.add_business_container).setOnClickListener(onClickListener);
	}

}
