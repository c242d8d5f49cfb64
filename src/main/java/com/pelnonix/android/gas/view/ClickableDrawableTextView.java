/*
 * A TextView that reports taps on its compound drawables to a listener. setCompoundDrawables
 * records each drawable as it is set, and onTouchEvent tests every finger lift against them in the
 * order bottom, top, left, right, passing the matching position to the listener. Bottom and top
 * hits still go through the normal TextView handling afterwards. A left or right hit that reaches
 * a listener marks the event cancelled and returns false without calling the TextView handling.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableDrawableTextView extends TextView {

	private Drawable drawableRight;
	private Drawable drawableBottom;
	private Drawable drawableLeft;
	private Drawable drawableTop;

	private DrawableClickListener clickListener;

	public ClickableDrawableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void finalize() throws Throwable {
		drawableRight = null;
		drawableBottom = null;
		drawableLeft = null;
		drawableTop = null;
		super.finalize();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Coordinates of the latest ACTION_UP, truncated to whole pixels; they are kept as fields
	 * rather than locals.
	 */
	int actionX, actionY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP is examined; every other action falls straight through to the TextView
		// handling at the end.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:

			actionX = (int) event.getX();
			actionY = (int) event.getY();

			if (drawableBottom != null && drawableBottom.getBounds().contains(actionX, actionY)) {

				if (clickListener != null)
					clickListener.onClick(DrawableClickListener.DrawablePosition.BOTTOM);
				return super.onTouchEvent(event);
			}

			if (drawableTop != null && drawableTop.getBounds().contains(actionX, actionY)) {
				if (clickListener != null)
					clickListener.onClick(DrawableClickListener.DrawablePosition.TOP);
				return super.onTouchEvent(event);
			}

			if (drawableLeft != null) {
				Rect bounds = drawableLeft.getBounds();

				int x, y;
				// 13 dp converted to pixels with rounding; at density 2.0 this is (int) 26.5 = 26
				// px.
				int extraTapArea = (int) (13 * getResources().getDisplayMetrics().density + 0.5);

				x = actionX;
				y = actionY;

				if (!bounds.contains(actionX, actionY)) {
					/** Extends the tap area around the drawable. */
					x = actionX - extraTapArea;
					y = actionY - extraTapArea;

					// The shift moves the test point up and left, for example a tap at (40, 30)
					// with 26 px becomes (14, 4); a coordinate that would reach zero or below
					// keeps its unshifted value.
					if (x <= 0)
						x = actionX;
					if (y <= 0)
						y = actionY;

					// When the shifted x is the smaller value, y takes it too, so the tested point
					// never has y above x.
					if (x < y)
						y = x;

				}

				if (bounds.contains(x, y) && clickListener != null) {
					clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
					event.setAction(MotionEvent.ACTION_CANCEL);
					return false;
				}

			}

			if (drawableRight != null) {

				// A TextDrawable is hit-tested by distance from the right edge rather than by
				// bounds; with width 400 and right compound padding 60, a tap counts for actionX
				// from 290 to 450.
				if (drawableRight instanceof TextDrawable) {
					int width = this.getWidth();
					int padding = this.getCompoundPaddingRight();

					if (actionX + 50 < width - padding) {
						return super.onTouchEvent(event);
					}

					if (actionX > width + 50) {
						return super.onTouchEvent(event);
					}

					if (clickListener != null) {
						clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
						event.setAction(MotionEvent.ACTION_CANCEL);
						return false;
					}
				} else {
					Rect bounds = drawableRight.getBounds();

					int x, y;
					// Unlike the left side, this margin is a raw 13 pixels and is not scaled by
					// density.
					int extraTapArea = 13;

					/** Extends the tap area around the drawable. */
					x = actionX + extraTapArea;
					y = actionY - extraTapArea;

					// The x value is mirrored from the right edge, for example width 400 and a tap
					// at (380, 20) test the bounds at (7, 7).
					x = getWidth() - x;
					if (x <= 0)
						x += extraTapArea;
					if (y <= 0)
						y = actionY;

					if (!bounds.contains(x, y)) {
						return super.onTouchEvent(event);
					}
					if (clickListener != null) {

						clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
						event.setAction(MotionEvent.ACTION_CANCEL);
						return false;
					}
				}

			}
		}
		// Reached by non-UP actions and by any lift that hits no drawable or has no listener to
		// call.
		return super.onTouchEvent(event);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Null arguments clear the stored drawable too, so a drawable cleared on screen no longer
		// receives taps.
		drawableLeft = left;
		drawableRight = right;
		drawableTop = top;
		drawableBottom = bottom;
		super.setCompoundDrawables(left, top, right, bottom);
	}

	/**
	 * Null is allowed: each callback site checks for a listener, and without one the touch ends in
	 * the normal TextView handling.
	 */
	public void setDrawableClickListener(DrawableClickListener listener) {
		this.clickListener = listener;
	}

	public static interface DrawableClickListener {

		public static enum DrawablePosition {
			TOP, BOTTOM, LEFT, RIGHT
		};

		public void onClick(DrawablePosition target);

	}

}
