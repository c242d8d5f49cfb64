/*
 * Adapts a list of strings for a spinner-like list using the normal_spinner_item layout and the
 * Roboto-Regular typeface. Position 0 is a header: it shows the arrow, uses the title background
 * and 12sp text, and isEnabled returns false for it. Every other row hides the arrow, is
 * transparent and uses 14sp text.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.util.Typefaces;

import java.util.ArrayList;

public class RobotoArrayAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * A raw list; getItem and getView cast each element to String, so it must hold only Strings.
	 */
	private ArrayList items;

	public RobotoArrayAdapter(Context context, ArrayList array) {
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is reused as-is, so getView resets arrow visibility, background and text
		// size for every position.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			convertView = inflater.inflate(mContext.getResources().getLayout(R.layout.normal_spinner_item), null);
		}

		TextView label = (TextView)convertView.findViewById(R.id.textview_label);
		View arrowImage = convertView.findViewById(R.id.imageview_arrow);

		// the first entry acts as a header
		float textSize;
		if(position == 0) {
			arrowImage.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.title_background));
			textSize = 12.0F;
		} else {
			arrowImage.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.TRANSPARENT);
			textSize = 14.0F;
		}
		label.setTextSize(textSize);

		// The typeface is set on every bind because a recycled view may come from any row.
		label.setTypeface(Typefaces.get(mContext, "Roboto-Regular.ttf"));
		label.setText((String)items.get(position));

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabling position 0 keeps the header from being picked as a choice.
		if(position == 0)
			return false;
		else
			return true;
	}

}
