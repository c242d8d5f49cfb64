/*
 * A ViewPager whose height is set from its children's natural heights and then forced exactly.
 * With no page position set it measures every child and takes the tallest; otherwise it measures
 * one chosen child.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrapContentViewPager extends ViewPager {

    private int m_currentPagePosition = -1;

    @Override
    protected void onMeasure(int width, int height) {
        try {
            int pagerHeight = 0;
            if (m_currentPagePosition != -1) {
                View csView = getChildAt(m_currentPagePosition);
                // On item 0 a child without either of the first two tags, and on item 1 a child
                // without either of the other two, is swapped for the next child, wrapping by
                // modulo: position 2 of 3 children moves to child 0.
                if (getCurrentItem() == 0 && csView != null && (csView.getTag() != "YPREVIEW" && csView.getTag() != "USRREVIEW")) {
                    int realPos = (m_currentPagePosition + 1) % getChildCount();
                    csView = getChildAt(realPos);
                } else if (getCurrentItem() == 1 && csView != null && (csView.getTag() != "TAREVIEW" && csView.getTag() != "USERIMAGE")) {
                    int realPos = (m_currentPagePosition + 1) % getChildCount();
                    csView = getChildAt(realPos);
                }
                if (csView != null) {
                    // An unspecified height lets the child report its full height.
                    csView.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    pagerHeight = csView.getMeasuredHeight();
                }
            } else {
                for (int i = 0; i < getChildCount(); i++) {
                    View view = getChildAt(i);
                    view.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    final int h = view.getMeasuredHeight();
                    if (h > pagerHeight) {
                        pagerHeight = h;
                    }
                }
            }

            height = MeasureSpec.makeMeasureSpec(pagerHeight, MeasureSpec.EXACTLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(width, height);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
