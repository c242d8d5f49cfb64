package com.pelnonix.android.gas.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * CoordinatorLayout behavior that moves a child to follow an anchor view during vertical nested
 * scrolls. The child's top tracks the anchor's top in the window, but is capped so the child stays
 * fully above the coordinator's bottom. Nothing moves while the listener reports a focused edit
 * text.
 */
public class StickyBottomView extends CoordinatorLayout.Behavior {
    private ScrollViewKeyboardListener mScrollViewKeyboardListener;
    private int mAnchorId;

    public StickyBottomView(ScrollViewKeyboardListener scrollViewKeyboardListener, int anchorId) {
        mScrollViewKeyboardListener = scrollViewKeyboardListener;
        mAnchorId = anchorId;
    }

    public interface ScrollViewKeyboardListener {
        boolean isEditTextFocused();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // The check is for exact equality, so only purely vertical scrolls are accepted and
        // scrolls on both axes are turned down. Refusing a scroll here means onNestedPreScroll is
        // not called for it.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);

        // While an edit text has focus the child stays where it is. The listener and anchor id
        // are given when the behavior is made.
        if (!mScrollViewKeyboardListener.isEditTextFocused()) {
            View anchor = coordinatorLayout.findViewById(mAnchorId);

            int[] anchorLocation = new int[2];
            anchor.getLocationInWindow(anchorLocation);

            // For example, a coordinator bottom of 1800 and a child height of 200 give a maxTop of
            // 1600. An anchor at 1700 puts the child at 1600, and an anchor at 900 puts it at 900.
            float maxTop = coordinatorLayout.getBottom() - child.getHeight();
            float y = Math.min(anchorLocation[1], maxTop);
            child.setY(y);

            ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            // The params are set back unchanged, which makes the child request a new layout.
            child.setLayoutParams(lps);
        }
    }
}
