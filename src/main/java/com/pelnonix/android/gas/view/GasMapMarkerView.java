/*
 * Renders a gas station as a map marker icon. setData chooses and inflates a layout by station
 * kind, price indicator and size, sets the marker's z-index, fills the price text, pin background
 * and logo, then draws this view into a bitmap used as the marker icon. A chain logo is fetched
 * with Glide and the icon is drawn again once the image arrives. The last station, grade and size
 * are kept so a repeated call can redraw without rebuilding.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.util.UIUtil;
import com.pelnonix.android.util.ViewUtil;

public class GasMapMarkerView extends FrameLayout {

	public GasMapMarkerView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * At most one of these is non-null at a time and it refers to this view itself; which one is
	 * set records the size last rendered.
	 */
	public View mRegularTagSet;
	public View mLargeTagSet;
	private GasStation mTagGas;
	private String mTagType;


	private void init(Context context) {
		inflate(context, R.layout.view_gas_map_marker, this);
	}


	public Bitmap createBitmap() {
		return ViewUtil.createBitmapFromView(this);
	}


	public void setData(final GasStation gas, String type, final Marker marker, boolean isLarge) {
		if (gas != null) {
			// Once this view has been recorded for the same station, grade and size, later calls
			// only re-render that stored view and skip all inflation and data binding.
			if (gas == mTagGas && TextUtils.equals(type, mTagType) && (isLarge ? mLargeTagSet : mRegularTagSet) != null) {
				marker.setIcon(BitmapDescriptorFactory.fromBitmap(isLarge ? ViewUtil.createBitmapFromView(mLargeTagSet) : ViewUtil.createBitmapFromView(mRegularTagSet)));
				return;
			}
			String indicator = gas.getPriceIndicator(type);

			if (gas.isGasStation) {
				// Only best-priced stations get their own layouts; a small station of any other
				// price keeps whatever layout is currently inflated, at first the one from init,
				// and a large one switches to the large marker layout.
				if (indicator.equalsIgnoreCase("Best")) {

					removeAllViews();
					if (isLarge) {
						inflate(getContext(), R.layout.view_gas_map_best_marker_large, this);
						marker.setZIndex(1);
					} else {
						inflate(getContext(), R.layout.view_gas_map_best_marker, this);
						marker.setZIndex(0);
					}
					TextView bestTag = (TextView) findViewById(R.id.gas_map_best_text);
					bestTag.setText(gas.getPriceIndicator(type).toUpperCase());

				} else if (!isLarge) {
					marker.setZIndex(0);

				} else {
					removeAllViews();
					inflate(getContext(), R.layout.view_gas_map_marker_large, this);
					marker.setZIndex(1);
				}
			} else {
				removeAllViews();
				inflate(getContext(), R.layout.view_gas_map_category_marker, this);
				marker.setZIndex(1);
			}

			// These ids are looked up in whichever layout is now inflated; the text is used only
			// for gas stations, but the logo is used for every layout.
			TextView text = (TextView) findViewById(R.id.gas_map_marker_text);
			final ImageView logo = (ImageView) findViewById(R.id.gas_logo);

			int resId;
			if (gas.isGasStation) {
				text.setText(UIUtil.formatGasPrice(gas, type));

				if (indicator.equalsIgnoreCase("Best")) {
					resId = isLarge ? R.drawable.ic_pin_best_lrg : R.drawable.ic_pin_best_sml;
				} else if (indicator.equalsIgnoreCase("Great")) {
					resId = isLarge ? R.drawable.ic_pin_great_lrg : R.drawable.ic_pin_great_sml;
				} else if (indicator.equalsIgnoreCase("Good")) {
					resId = isLarge ? R.drawable.ic_pin_good_lrg : R.drawable.ic_pin_good_sml;
				} else {
					resId = isLarge ? R.drawable.ic_pin_regular_lrg : R.drawable.ic_pin_regular_sml;
				}
			} else {
				resId = isLarge ? R.drawable.ic_pin_category_map_selected : R.drawable.ic_pin_category_map;
			}

			setBackgroundResource(resId);

			// Glide loads the image asynchronously into a 100 by 100 target; onResourceReady sets
			// the logo, redraws this view and resets the marker's icon and tag.
			if (!TextUtils.isEmpty(gas.chainImagePath)) {
				try {
					Glide.with(getContext()).asBitmap().load(gas.chainImagePath).into(new SimpleTarget<Bitmap>(100, 100) {

						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							logo.setImageBitmap(resource);

							Bitmap bitmap = createBitmap();
							marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));

							marker.setTag(gas);
						}
					});
				} catch (Exception e) {
					// A failure to start the load is only logged; the marker still gets its icon
					// below.
					e.printStackTrace();
				}
			} else {
				// Without a chain image, paid listings show a business icon and others a generic
				// station icon.
				resId = gas.isPaid ? R.drawable.ic_ad_category_business : R.drawable.ic_generic_gas_station;
				logo.setImageResource(resId);

			}
			// The icon is drawn at once from the current state, so while a chain image is pending
			// the marker shows it without that image until the callback replaces it.
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(createBitmap()));
			marker.setTag(gas);

			// These are the values compared at the start; gas is compared by reference, so an
			// equal but distinct GasStation object is rebuilt.
			mTagGas = gas;
			mTagType = type;
			if (isLarge) {
				mLargeTagSet = this;
				mRegularTagSet = null;
			} else {
				mRegularTagSet = this;
				mLargeTagSet = null;
			}
		}

	}
}
