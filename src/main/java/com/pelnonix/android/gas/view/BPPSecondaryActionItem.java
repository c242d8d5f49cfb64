/*
 * Builds a row with an icon, a title and a bottom divider from an inflated layout; callers fill it
 * through setDrawableAndTitle and reveal the divider with showBottomBorderLine.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.util.ViewUtil;

public class BPPSecondaryActionItem extends RelativeLayout {

	public BPPSecondaryActionItem(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.view_bpp_secondary_action, this);		
		ViewUtil.adjustTextViewMargins(this);
	}

	/**
	 * Finds the title and icon views again on each call, loads the drawable by resource id through
	 * ContextCompat, and makes the icon visible whatever visibility the layout gave it.
	 */
	public void setDrawableAndTitle(int drawableId, String actionTitle) {
		TextView titleView = (TextView)findViewById(R.id.bpp_secondary_title);
		titleView.setText(actionTitle);
		
		ImageView drawableImage = (ImageView)findViewById(R.id.bpp_secondary_icon);
		Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
		drawableImage.setImageDrawable(drawable);
		drawableImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The divider is shown only here; nothing in this class hides it again.
	 */
	public void showBottomBorderLine(){
		View dividerView = findViewById(R.id.bpp_secondary_bottom_divider);
		dividerView.setVisibility(View.VISIBLE);
	}
	
	
}
