/*
 * Fills a list row with one grade's price for a gas station: the grade name, its update time,
 * whether the price came from a data feed or a user report with a matching icon, and a price view
 * with a colored tag. setData looks up the child views that the constructor inflated into this
 * layout. A grade with a zero price hides the whole row instead.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.GasStation;
import com.pelnonix.android.gas.gas.GasPriceView;
import com.pelnonix.android.gas.util.UIUtil;

public class GasMIPListItem extends RelativeLayout {

	public GasMIPListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.listitem_gas_mip, this);
	}

	public void setData(GasStation gas, String type) {
		// no price has been provided for this gas type
		if (gas.getPrice(type) == 0) {
			// GONE lets the row take no space; nothing in this method sets it visible again.
			this.setVisibility(View.GONE);
			return;
		}

		TextView gasName = (TextView) findViewById(R.id.mip_gas_grade);
		gasName.setText(UIUtil.capitalize(type));

		String timeUpdated = UIUtil.formatGasUpdated(gas, type, true) + ":";

		TextView updated = (TextView) findViewById(R.id.mip_gas_updatetime);
		updated.setText(timeUpdated);

		String priceSource;
		// Only the source value OPIS, in any letter case, is labelled as a data feed; every other
		// value is shown as a user report.
		if (gas.getPriceSource(type).equalsIgnoreCase("OPIS")) {
			priceSource = "data feed";
		} else {
			priceSource = "Gas Guru user";
		}

		TextView dataFeed = (TextView) findViewById(R.id.mip_gas_data_feed);

		int iconID = 0;
		// The icon follows the label chosen just above, so text and icon always agree.
		if (priceSource.equalsIgnoreCase("data feed")) {
			iconID = R.drawable.ic_data_feed;
		} else {
			iconID = R.drawable.ic_user_report;
		}
		dataFeed.setCompoundDrawablesWithIntrinsicBounds(iconID, 0, 0, 0);

		dataFeed.setText(priceSource);

		GasPriceView priceView = (GasPriceView) findViewById(R.id.mip_gas_price);
		TextView tagView = (TextView) findViewById(R.id.mip_gas_price_tag);

		// Best and Great pass 3 to setPrice with a green tag and their own text, Good passes 2
		// with an amber tag, Bad and Worst pass 1 in grey leaving the tag text as it was, and any
		// other indicator passes 4 in grey.
		if (gas.getPriceIndicator(type).equalsIgnoreCase("Best")) {
			priceView.setPrice(gas.getPrice(type), 3);
			tagView.setTextColor(0xff689f38);
			tagView.setText(getResources().getString(R.string.bpp_gas_best_price));

		} else if (gas.getPriceIndicator(type).equalsIgnoreCase("Great")) {
			priceView.setPrice(gas.getPrice(type), 3);
			tagView.setTextColor(0xff689f38);
			tagView.setText(getResources().getString(R.string.bpp_gas_great_price));
		} else if (gas.getPriceIndicator(type).equalsIgnoreCase("Good")) {
			priceView.setPrice(gas.getPrice(type), 2);
			tagView.setTextColor(0xffffbc00);
			tagView.setText(getResources().getString(R.string.bpp_gas_good_price));
		} else if (gas.getPriceIndicator(type).equalsIgnoreCase("Bad") || gas.getPriceIndicator(type).equalsIgnoreCase("Worst")) {
			priceView.setPrice(gas.getPrice(type), 1);
			tagView.setTextColor(0xffaaaaaa);
		} else {
			priceView.setPrice(gas.getPrice(type), 4);
			tagView.setTextColor(0xffaaaaaa);
		}

		// Names the price view by grade so shared element transitions can match it.
		priceView.setTransitionName(type);

	}

}
