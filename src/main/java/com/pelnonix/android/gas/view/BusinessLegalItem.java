/*
 * Builds a notice row telling the user that a category search found nothing and that the results
 * listed below come from related categories.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.Location;

public class BusinessLegalItem extends FrameLayout {

	public BusinessLegalItem(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void init(Context context) {
	  	inflate(context, R.layout.listitem_legal, this);
	}
	
	public void setData(String category){
		// The location is read from the shared app session; when none is set, the place name in
		// the message is left blank.
		Location location = Data.appSession().getLocation();
		
		// Html.fromHtml renders the bold tags, so the category and place name appear in bold.
		Spanned message = Html.fromHtml(String.format("Your search for businesses associated to the <b>%s</b> category in <b>%s</b> returned no results. The search results listed below originate from related categories.", category, location != null ? location.fullName : ""));
		
		TextView textMessage = (TextView)findViewById(R.id.business_legal_messsage);
		textMessage.setText(message);

	}
}
