/*
 * Lets the user drag a foreground view sideways to show an options view on the right, drag it
 * right to trigger a call, or swipe up to dismiss. Touch events from both onInterceptTouchEvent
 * and onTouchEvent go through handleTouchEvent, which feeds a GestureDetector whose onScroll and
 * onFling callbacks lock a direction and then either move m_currX or report a dismiss. On release,
 * checkSwipeAction snaps the position to open, call or closed and starts the Scroller.
 * dispatchDraw then moves the swipe view each frame, and the OnSwipeListener is told of results
 * through Handler messages 0 to 3. setSwipeView must run before the first layout unless
 * only-swipe-up mode is on, because onLayout reads the swipe view's left edge.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.util.ViewUtil;

/**
 * A swipeable view, which also allows holding options view on its right side.
 */
public abstract class SwipeOptionsView extends FrameLayout implements GestureDetector.OnGestureListener, Handler.Callback {
    /** Listener for swipe action executions. */
    public interface OnSwipeListener {
        void onSwipeCall(View view);

        void onSwipeDismiss(View view);

        void onSwipeOptions(View view, boolean isOpenMessage);
    }

    /**
     * When set, upward gestures report a dismiss, and a release with options closed fully resets
     * the direction state through resetSwipeViewAttributes.
     */
    private boolean m_allowSwipeUp;
    // determine scrolling
    private boolean decided;
    /**
     * Origin of the current gesture for direction and distance; it is the detector's down event
     * and is cleared on release.
     */
    private MotionEvent startMotion;
    private int swipeDirection;
    /**
     * Set when an upward dismiss is reported; onScroll and onFling report a dismiss only while it
     * is false.
     */
    private boolean enoughScrolling;
    /**
     * Blocks horizontal dragging and flinging, skips the options re-add on reset, and skips the
     * offset and width capture in onLayout.
     */
    private boolean m_onlySwipeUp;
    /**
     * Call trigger zone measured from the right edge: with width 1000 and slop 400, a release
     * whose target is 600 or more starts the call.
     */
    private int m_callSlop;
    /** Call option is available. */
    private boolean m_callEnabled;
    /** Options is available. */
    private boolean m_optionsEnabled = true;
    /** The view currently on foreground. */
    private View m_swipeView;
    /** The view below swiped view. */
    private View m_optionsView;
    /** True if drag is active. */
    private boolean m_dragStarted;
    /** True if touch event is received from the down of the action. */
    private boolean m_downReceived;
    /** True while swipe-to-call animation is executing. */
    private boolean m_swipeCallAnimating;
    /** The latest dragged x-coordinate in pixels, moved toward the left to show options. */
    private int m_currX;
    /** The width of options area in pixels. */
    private int m_optionsWidth;
    private OnSwipeListener m_onSwipeListener;
    private GestureDetector m_gestureDetector;
    private Scroller m_scroller;
    /** The initial left coordinate of the swiped view; offsets applied by 'offsetLeftAndRight' are relative to it. */
    private int m_initialLeftOffset;
    private boolean m_optionsOpened;
    private boolean m_swipeShadow = true;
    private OnClickListener m_onClickListener;
    /**
     * Built with this class as its callback, so listener calls run later from the message queue
     * and not inside touch or draw handling.
     */
    private Handler m_handler;
    private Drawable m_shadow;
    private Drawable m_callIcon;
    private Paint m_paint;
    private String m_label = "Swipe to Call";
    /**
     * Demo mode keeps the call strip drawn every frame with a fully opaque icon and the label.
     */
    private boolean m_swipeToCallDemo;

    /**
     * Both constructors only load the drawables and create the detector, scroller and handler; the
     * swipe and options views are attached later through their setters.
     */
    public SwipeOptionsView(Context context) {
        super(context);
        init(context);
    }

    public SwipeOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Picks the resting x from the fling's final x if the Scroller is still running, or else from
     * m_currX. It then animates there from the old m_currX and sets m_currX to the target at once.
     */
    private void checkSwipeAction() {
        int duration = 300;
        int finalX = m_scroller.isFinished() ? m_currX : m_scroller.getFinalX();
        // With options width 200, a target of -150 is past -100, so it snaps to -200 and message 1
        // reports opening; -80 falls through to closed.
        if (finalX < -m_optionsWidth / 2) {
            // open options layout
            m_optionsOpened = true;
            finalX = -m_optionsWidth;
            m_handler.sendEmptyMessage(1);
        } else if (!m_optionsOpened && finalX >= getWidth() - m_callSlop) {
            // do call action
            m_swipeCallAnimating = true;
            // In demo mode the target stays where it is and no call message is sent; otherwise the
            // view slides off to the full width, and message 0 fires after the same 600 ms.
            if (m_swipeToCallDemo) {
                duration = 1200;
            } else {
                finalX = getWidth();
                m_handler.sendEmptyMessageDelayed(0, 600);
                duration = 600;
            }
        } else {
            // Message 2 is sent only on a real open-to-closed change.
            if (m_optionsOpened) {
                m_handler.sendEmptyMessage(2);
            }
            m_optionsOpened = false;
            finalX = 0;
        }
        // Starting a new scroll here replaces any running fling, so the view settles on the chosen
        // target.
        m_scroller.startScroll(m_currX, 0, finalX - m_currX, 0, duration);
        m_currX = finalX;
    }

    /**
     * Y is taken as from minus to because screen Y grows downward; this makes upward motion fall in
     * 45 to 135 degrees. Adding 360 and taking the remainder maps atan2's -180..180 range into
     * 0..360.
     */
    private int decideDirection(MotionEvent from, MotionEvent to) {
        return getDirection((Math.toDegrees(
                Math.atan2(from.getY() - to.getY(), to.getX() - from.getX())) + 360) % 360);
    }

    /**
     * Fills the strip uncovered left of the swipe view from 0 to leftWidth and places the call
     * icon just inside the strip's right edge.
     */
    private void drawSwipeCall(Canvas canvas, int leftWidth) {
        if (m_paint == null) {
            m_paint = new Paint();
            m_paint.setColor(0xff222222);
            m_paint.setTextSize(ViewUtil.convertSp(18, getContext()));
        }

        canvas.drawRect(0, 0, leftWidth, getHeight(), m_paint);
        if (m_callIcon != null) {
            final int iconWidth = m_callIcon.getIntrinsicWidth();
            final int iconHeight = m_callIcon.getIntrinsicHeight();
            final int margin = ViewUtil.convertDp(6, getContext());
            // Fades in over the first half of the width: with width 1000 and leftWidth 250, alpha
            // is 0.5, or 127 of 255, and from 500 on it is fully opaque.
            final float alpha = Math.min(Math.max((leftWidth / (float) getWidth()) * 2, 0), 1);
            final int top = (getHeight() - iconHeight) / 2;
            final int left = leftWidth - iconWidth - margin;
            final int right = left + iconWidth;
            final int bottom = top + iconHeight;
            m_callIcon.setAlpha((int) ((m_swipeToCallDemo ? 1 : alpha) * 255));
            m_callIcon.setBounds(left, top, right, bottom);
            m_callIcon.draw(canvas);
            if (m_swipeToCallDemo) {
                m_paint.setTextAlign(Paint.Align.RIGHT);
                final int currentTextColor = m_paint.getColor();
                m_paint.setColor(0xffdad8d8);
                Rect bounds = new Rect();
                // Height for vertical centring comes from the first two characters, so the label
                // needs at least two.
                m_paint.getTextBounds(m_label, 0, 2, bounds);
                float y = (getHeight() + bounds.height()) / 2f;
                canvas.drawText(m_label, left - margin, y, m_paint);
                // The color is restored because the same paint fills the strip on the next draw.
                m_paint.setColor(currentTextColor);
            }
        }
    }

    /**
     * Straight-line distance in pixels, truncated to int.
     */
    private int getMoveDistance(MotionEvent from, MotionEvent to) {
        return (int) (Math.sqrt(Math.pow(from.getX() - to.getX(), 2) +
                Math.pow(from.getY() - to.getY(), 2)));
    }

    private void handleSwipeUpDismiss(MotionEvent currentEvent) {
        m_handler.sendEmptyMessage(3);
        enoughScrolling = true;
    }

    /**
     * Ignores everything while both features are off or a call animation runs, and ignores any
     * gesture whose DOWN it did not see. The detector gets each event first, so a fling is already
     * running when the release handling below calls checkSwipeAction.
     */
    private boolean handleTouchEvent(MotionEvent event) {
        if (!m_optionsEnabled && !m_callEnabled) {
            return false;
        }
        if (m_swipeCallAnimating) {
            return false;
        }
        if (!m_downReceived && event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        m_downReceived = true;
        m_gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (m_allowSwipeUp && !m_optionsOpened) {
                    resetSwipeViewAttributes();
                } else {
                    // Otherwise only the direction lock is cleared, so the next gesture decides
                    // its direction again.
                    startMotion = null;
                    decided = false;
                    swipeDirection = -1;
                }
                // Only a horizontal drag settles the position, so taps and vertical gestures leave
                // the view where it is.
                if (m_dragStarted) {
                    checkSwipeAction();
                    m_dragStarted = false;
                }
                m_downReceived = false;
                break;
        }
        // Redrawing on every event lets dispatchDraw apply the new m_currX.
        invalidate();
        return true;
    }

    /**
     * Start is inclusive and end exclusive, so each boundary angle falls in exactly one range: 45
     * is up and 135 is left.
     */
    private boolean inRange(double degrees, float start, float end) {
        return degrees >= start && degrees < end;
    }

    private void init(Context context) {
        Resources resources = context.getResources();
        m_shadow = resources.getDrawable(R.drawable.shadow_swipe_right);
        m_callIcon = resources.getDrawable(R.drawable.ic_swipe_call);

        // Long press is off, so a finger held still keeps receiving scroll callbacks when it later
        // moves.
        m_gestureDetector = new GestureDetector(context, this);
        m_gestureDetector.setIsLongpressEnabled(false);
        m_scroller = new Scroller(context);
        m_handler = new Handler(this);
    }

    private void resetSwipeViewAttributes() {
        startMotion = null;
        decided = false;
        swipeDirection = -1;
        // force update view
        if (m_swipeView != null && m_swipeView.getAlpha() > 0.1) {
            m_swipeView.setAlpha(1);
        }
        if (!m_onlySwipeUp) {
            setOptionsView(m_optionsView);
        }

    }

    /**
     * While the finger is under 200 px from the origin, the direction is recomputed on each call.
     * At 200 px it is frozen at the last value computed below that distance, so a drag that goes
     * 150 px right and then turns up stays "right".
     */
    private void setMovingDirection(MotionEvent from, MotionEvent to) {
        if (startMotion == null || !decided) {
            if (startMotion == null) {
                startMotion = from;
            }
            if (getMoveDistance(startMotion, to) < 200) {
                swipeDirection = decideDirection(startMotion, to);
            }
            if (getMoveDistance(startMotion, to) >= 200) {
                decided = true;
            }
        }
    }

    protected void dispatchDraw(Canvas canvas) {
        // Runs while dragging, while the Scroller is still advancing (computeScrollOffset moves it
        // on a frame), or in demo mode.
        if (m_dragStarted || m_scroller.computeScrollOffset() || m_swipeToCallDemo) {
            final int currentLeft = m_swipeView.getLeft();
            final int x = m_dragStarted ? m_currX : m_scroller.getCurrX();
            // offsetLeftAndRight is relative: with initial left 0, current left -50 and x -200,
            // the offset is -150, which brings the left edge to -200.
            int offset = x - currentLeft + m_initialLeftOffset; // compensate with initial offset
            m_swipeView.offsetLeftAndRight(offset);

            if (x > 0) {
                drawSwipeCall(canvas, x);
                // clip region
                canvas.clipRect(x, 0, getWidth(), getHeight());
            }
            if (!m_dragStarted) {
                // Outside a drag, each frame schedules the next one until the Scroller finishes.
                invalidate();
            }
        }

        super.dispatchDraw(canvas);

        if (m_swipeShadow && m_shadow != null && m_swipeView != null) {
            final int right = m_swipeView.getRight();
            final int shadowRight = right + m_shadow.getIntrinsicWidth();
            final int shadowBottom = getHeight();
            m_shadow.setBounds(right, 0, shadowRight, shadowBottom);
            m_shadow.draw(canvas);
        }
    }

    /**
     * Both flags change together, so up-only mode always also permits the upward dismiss.
     */
    public void enableOnlySwipeUp(final boolean enabled) {
        m_allowSwipeUp = enabled;
        // do not allow any side gesture in UP-only mode
        m_onlySwipeUp = enabled;
    }

    /** Classifies an angle in degrees: 0 up, 1 down, 2 left, 3 right. */
    public int getDirection(double degrees) {
        // For example, 90 is up, 10 or 350 is right, 270 is down and 180 is left.
        if (inRange(degrees, 45, 135)) {
            return 0;
        } else if (inRange(degrees, 0, 45) || inRange(degrees, 315, 360)) {
            return 3;
        } else if (inRange(degrees, 225, 315)) {
            return 1;
        } else {
            return 2;
        }
    }

    public View getOptionsView() {
        return m_optionsView;
    }

    public View getSwipeView() {
        return m_swipeView;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case 0: // call animation finished
                m_swipeCallAnimating = false;
                m_currX = 0;
                // Puts the view back at its initial left in one step before the listener runs,
                // since m_currX is reset to 0 too.
                m_swipeView.offsetLeftAndRight(m_initialLeftOffset - m_swipeView.getLeft());
                invalidate();
                if (m_onSwipeListener != null) {
                    m_onSwipeListener.onSwipeCall(this);
                }
                break;

            case 1: // call when options are shown
                if (m_onSwipeListener != null) {
                    m_onSwipeListener.onSwipeOptions(this, true); // open options
                }
                break;

            case 2: // call when options goes off
                if (m_onSwipeListener != null) {
                    m_onSwipeListener.onSwipeOptions(this, false); // close options
                }
                break;

            case 3:
                if (m_onSwipeListener != null) {
                    m_onSwipeListener.onSwipeDismiss(this);
                }
                break;
        }
        return true;
    }

    public boolean isCallOpenForDemo() {
        return m_swipeToCallDemo;
    }

    public boolean isOptionsOpen() {
        return m_optionsOpened;
    }

    public boolean onDown(final MotionEvent e) {
        // force terminate fling potentially prohibiting
        m_scroller.forceFinished(true);
        return true;
    }

    public boolean onFling(final MotionEvent from,
                           final MotionEvent to,
                           final float velocityX,
                           float velocityY) {
        setMovingDirection(from, to);

        if (swipeDirection == 2 || swipeDirection == 3) {
            if (!m_onlySwipeUp) {
                int minX = 0;
                int maxX = 0;
                if (m_optionsEnabled) {
                    minX -= m_optionsWidth;
                }
                if (m_callEnabled) {
                    maxX += getWidth();
                }
                // The fling is bounded to -optionsWidth..0 and/or 0..width depending on which
                // features are enabled. Its final x is what checkSwipeAction reads on the release
                // that follows.
                m_scroller.fling(m_currX, 0, (int) velocityX, 0, minX, maxX, 0, 0);
            }
        } else if (swipeDirection == 0) {
            if (!enoughScrolling && m_allowSwipeUp) {
                handleSwipeUpDismiss(to);
            }
        }

        return true;
    }

    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        handleTouchEvent(ev);
        // Children keep getting events until a horizontal drag starts or a call animation runs;
        // after that this view takes them.
        return m_dragStarted || m_swipeCallAnimating;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!m_onlySwipeUp) {
            // Base left used by dispatchDraw and handleMessage, and options width used as the open
            // distance; both are refreshed on every layout.
            m_initialLeftOffset = m_swipeView.getLeft();
            m_optionsWidth = m_optionsView != null ? m_optionsView.getWidth() : 0;
        }
    }

    public void onLongPress(final MotionEvent e) {
    }

    public boolean onScroll(final MotionEvent from,
                            final MotionEvent to,
                            final float distanceX,
                            final float distanceY) {
        setMovingDirection(from, to);

        if (swipeDirection == 2 || swipeDirection == 3) {
            if (!m_onlySwipeUp) {
                if (!m_dragStarted) {
                    m_dragStarted = true;
                    // The 40% slop is fixed at the start of each drag.
                    m_callSlop = (int) (getWidth() * 0.4);
                    // Stops parents such as a scrolling list from taking the gesture once it has
                    // become horizontal.
                    requestDisallowInterceptTouchEvent(true);
                }
                // from is the down event, so this is the total horizontal travel: with options
                // open at width 200, moving 50 px right gives -150.
                m_currX = Math.round(to.getX() - from.getX());

                if (m_optionsOpened) m_currX -= m_optionsWidth;
                m_currX = Math.min(m_currX, m_callEnabled ? getWidth() : 0);
                m_currX = Math.max(m_currX, m_optionsEnabled ? -m_optionsWidth : 0);
            }
        } else if (swipeDirection == 0) {
            if (!enoughScrolling && m_allowSwipeUp) {
                handleSwipeUpDismiss(to);
            }
        }

        return true;
    }

    public void onShowPress(final MotionEvent e) {
    }

    public boolean onSingleTapUp(final MotionEvent e) {
        if (m_onClickListener != null) {
            m_onClickListener.onClick(this);
            return true;
        }
        return false;
    }

    public boolean onTouchEvent(final MotionEvent event) {
        return handleTouchEvent(event);
    }

    /**
     * Only clears the flags; it neither moves the view nor notifies the listener.
     */
    public void resetSwipedOpen() {
        m_optionsOpened = false;
        m_swipeToCallDemo = false;
    }

    public void setCallDemoOpen(boolean open) {
        m_swipeToCallDemo = open;
        m_callSlop = (int) (getWidth() * 0.45);
        // With width 1000, slop is 450 and the target is 552, just past 550 = width minus slop.
        // checkSwipeAction therefore takes the call branch, which in demo mode holds the view at
        // 552 and blocks touches.
        int xRatio = (int) (getWidth() * 0.55) + 2;
        int finalX = m_swipeToCallDemo ? xRatio : 0;
        m_scroller.startScroll(m_currX, 0, finalX - m_currX, 0, 1800);
        checkSwipeAction();
        invalidate();
        if (!m_swipeToCallDemo) {
            // Closing the demo ends the call animation state so touches are accepted again.
            m_swipeCallAnimating = false;
        }
    }

    public void setCallEnabled(boolean enabled) {
        m_callEnabled = enabled;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        // Taps reach the listener through onSingleTapUp, as onTouchEvent does not hand them on.
        m_onClickListener = listener;
    }

    public void setOnSwipeListener(final OnSwipeListener listener) {
        m_onSwipeListener = listener;
    }

    public void setOptionsEnabled(boolean enabled) {
        m_optionsEnabled = enabled;
    }

    public void setOptionsOpen(final boolean open, final boolean animate) {
        // Loads the Scroller's final x so checkSwipeAction picks the open or closed branch and
        // sends the matching message. If the options width is still 0, opening falls into the
        // closed branch.
        int finalX = open ? -m_optionsWidth : 0;
        m_scroller.startScroll(m_currX, 0, finalX - m_currX, 0, 300);
        checkSwipeAction();
        if (!animate) {
            // Without animation the scroll is replaced by one of no length and no duration at the
            // end position, so the next draw jumps straight there.
            m_scroller.startScroll(m_currX, 0, 0, 0, 0);
        }
        invalidate();
    }

    public void setOptionsView(final View optionsView) {
        if (optionsView == null || m_optionsView != null) {
            // Called with the current view, as resetSwipeViewAttributes does, the view is removed
            // and added back.
            removeView(m_optionsView);
        }
        LayoutParams params = new LayoutParams(0, 0);
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        optionsView.setLayoutParams(params);
        m_optionsView = optionsView;
        // Index 0 puts it beneath the swipe view; its width is picked up at the next layout.
        addView(optionsView, 0);
    }

    public void setShadowEnabled(final boolean enabled) {
        m_swipeShadow = enabled;
    }

    public void setSwipeView(final View swipeView) {
        if (m_swipeView != null) {
            removeView(m_swipeView);
        }
        LayoutParams params = new LayoutParams(0, 0);
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        swipeView.setLayoutParams(params);
        m_swipeView = swipeView;
        // Added last, so it is drawn above the options view.
        addView(swipeView);
    }
}
