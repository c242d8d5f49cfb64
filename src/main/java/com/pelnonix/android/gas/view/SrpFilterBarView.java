package com.pelnonix.android.gas.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.FilterInfo;
import com.pelnonix.android.util.ViewUtil;

/**
 * One filter chip in the search results filter bar. setFilterData sets the label, stores the label
 * and its FilterInfo as view tags, and assigns the view id. setDrawable styles the chip by which
 * drawable it is given, and setMarginStart moves the label.
 */
public class SrpFilterBarView extends LinearLayout {

    public SrpFilterBarView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.srp_filter_view, this);
    }

    /**
     * Any id is set as the left compound drawable. Only the three ids checked here also change
     * padding, background or typeface: the filter icon gets 10dp padding, no background and bold
     * text, and the menu search icon gets 8dp padding and its own background.
     */
    public void setDrawable(int drawableId){
        TextView tv = (TextView) findViewById(R.id.filter_name);
        tv.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        if (drawableId == R.drawable.ic_srp_filter) {
            tv.setCompoundDrawablePadding(ViewUtil.convertDp(10, getContext()));
            tv.setBackground(null);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (drawableId == R.drawable.ic_srp_filter_menu_search) {
            tv.setCompoundDrawablePadding(ViewUtil.convertDp(8, getContext()));
            tv.setBackgroundResource(R.drawable.bg_srp_filter_menu_search);
        } else if (drawableId == R.drawable.bg_srp_filter_bar_3side) {
            tv.setBackgroundResource(R.drawable.bg_srp_filter_bar_3side);
        }
    }

    public void setFilterData(String filterLabel, FilterInfo filterInfo) {
        // Set the name with the filter value
        TextView filterTitle = ((TextView) findViewById(R.id.filter_name));
        filterTitle.setText(filterLabel);
        // The tags are keyed by resource ids, so a click handler can read the label and FilterInfo
        // back with getTag on the same ids.
        setTag(R.id.srp_slim_filter_label, filterLabel);
        setTag(R.id.srp_slim_filter_info, filterInfo);
        // Every chip gets the same id, so several chips on screen can share it.
        setId(R.id.srp_filter_bar);
    }

    public void setMarginStart(int dp){
        TextView filterTitle = ((TextView) findViewById(R.id.filter_name));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)filterTitle.getLayoutParams();
        // The dp value is converted to pixels for the screen density, and the params are set back
        // so the change is laid out.
        params.setMarginStart(ViewUtil.convertDp(dp, getContext()));
        filterTitle.setLayoutParams(params);
    }
}
