/*
 * Adapts a list of gas brand names for a spinner-like list, each row showing a name and a logo
 * from the spinner_brand_item layout. Position 0 is a header: its arrow is shown, its logo is made
 * invisible and it uses the title background; isEnabled returns false for it. Other rows hide the
 * arrow, show the logo and are transparent. The logo comes from GasLogoHelper by the same position
 * index used for the name, so both are tied to list order.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.util.GasLogoHelper;
import com.pelnonix.android.gas.util.Typefaces;

import java.util.ArrayList;

public class RobotoGasBrandAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * A raw list cast to String on read, so it must hold only Strings.
	 */
	private ArrayList items;

	public RobotoGasBrandAdapter(Context context, ArrayList array) {
		mContext = context;
		items = array;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return (String)items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			convertView = inflater.inflate(mContext.getResources().getLayout(R.layout.spinner_brand_item), null);
		}
		
		TextView brandName = (TextView)convertView.findViewById(R.id.textview_label);
		ImageView logoImage = (ImageView)convertView.findViewById(R.id.imageview_logo);
		View arrowImage = convertView.findViewById(R.id.imageview_arrow);
		
		// Both branches set arrow, logo and background, so a recycled view from the header or a
		// normal row is always fully reset.
		if(position == 0) {
			arrowImage.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the logo's space, so the header text lines up with
			// the brand names below.
			convertView.findViewById(R.id.imageview_logo).setVisibility(View.INVISIBLE);
			convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.title_background));
		} else {
			arrowImage.setVisibility(View.GONE);
			convertView.findViewById(R.id.imageview_logo).setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		brandName.setTypeface(Typefaces.get(mContext, "Roboto-Regular.ttf"));
		brandName.setText((String)items.get(position));
		// A logo resource is also set for position 0 even though that image is invisible there.
		logoImage.setImageResource(GasLogoHelper.getInstance().getGasLogoResource(position));

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		if(position == 0)
			return false;
		else
			return true;
	}

}
