package com.pelnonix.android.gas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class YPScrollView extends ScrollView {
    // flag for enabling/disabling scrolling.
    private boolean enableScrolling = true;

    public YPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // if scrolling is enabled delegate event to default behavior.
        if (isEnableScrolling()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // When disabled, touches are never intercepted, so children still receive them.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // if scrolling is enabled delegate event to default behavior.
        if (isEnableScrolling()) {
            return super.onTouchEvent(ev);
        } else {
            // Returns false so the touch is not consumed and can go to another view.
            return false;
        }
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }
}
