/*
 * Builds an AutoCompleteTextView that remembers its four compound drawables and, when a finger
 * lifts, checks whether the touch hit one of them and reports that side to a registered listener.
 * The drawables are captured by setCompoundDrawables and setCompoundDrawablesWithBounds, and the
 * hit tests compare touch coordinates with each drawable's bounds. A left or right hit is reported
 * and the event is turned into a cancel; a top or bottom hit is reported and still passed on to
 * normal touch handling.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public abstract class ClickableDrawableAutoCompleteTextView extends AutoCompleteTextView {

	private Drawable drawableRight;
	private Drawable drawableBottom;
	private Drawable drawableLeft;
	private Drawable drawableTop;

	/**
	 * Coordinates of the last ACTION_UP, truncated to whole pixels.
	 */
	int actionX, actionY;

	private EditTextDrawableClickListener clickListener;

	public ClickableDrawableAutoCompleteTextView(Context context, AttributeSet attrs) {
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			actionX = (int) event.getX();
			actionY = (int) event.getY();
			if (drawableBottom != null && drawableBottom.getBounds().contains(actionX, actionY)) {
				if (clickListener != null) {
					clickListener.onClick(EditTextDrawableClickListener.DrawablePosition.BOTTOM);
				}
				return super.onTouchEvent(event);
			}

			if (drawableTop != null && drawableTop.getBounds().contains(actionX, actionY)) {
				if (clickListener != null) {
					clickListener.onClick(EditTextDrawableClickListener.DrawablePosition.TOP);
				}
				return super.onTouchEvent(event);
			}

			if (drawableLeft != null) {
				Rect bounds = drawableLeft.getBounds();

				int x, y;
				// 13dp converted to pixels with rounding; at density 2.0 this is (int) 26.5 = 26.
				int extraTapArea = (int) (13 * getResources().getDisplayMetrics().density + 0.5);
				
				x = actionX;
				y = actionY;
				// On a miss, the point is shifted up and to the left by that margin, so a touch
				// slightly right of or below the icon can still count; the shift is dropped on any
				// axis where it would reach zero or less.
				if (!bounds.contains(actionX, actionY)) {
					/** Extends the tap area by 13dp. */
					x = actionX - extraTapArea;
					y = actionY - extraTapArea;

					if (x <= 0) {
						x = actionX;
					}
					if (y <= 0) {
						y = actionY;
					}

					/** Creates square from the smallest value */
					if (x < y) {
						y = x;
					}
				}

				if (bounds.contains(x, y) && clickListener != null) {
					clickListener.onClick(EditTextDrawableClickListener.DrawablePosition.LEFT);
					event.setAction(MotionEvent.ACTION_CANCEL);
					return false;
				}

			}
			if (drawableRight != null) {

				Rect bounds = drawableRight.getBounds();
				int x, y;
				// On this side the margin is a fixed 13 pixels, not converted from dp.
				int extraTapArea = 13;
				
				x = this.actionX + extraTapArea;
				y = this.actionY - extraTapArea;

				// x becomes the distance from the right edge. Example: width 400 and a touch at
				// (380, 30) give x = 400 - 393 = 7 and y = 17, which are tested against the
				// drawable's own bounds.
				x = this.getWidth() - x;
				if (x <= 0) {
					x += extraTapArea;
				}

				if (y <= 0) {
					y = this.actionY;
				}

				if (bounds.contains(x, y) && clickListener != null) {

					clickListener.onClick(EditTextDrawableClickListener.DrawablePosition.RIGHT);
					event.setAction(MotionEvent.ACTION_CANCEL);
					return false;
				}
				// A touch that misses the right drawable still gets normal handling here, so the
				// final return below is not reached.
				return super.onTouchEvent(event);
			}

		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Null arguments clear the stored drawable too, so a removed drawable no longer receives
		// taps.
		drawableLeft = left;
		drawableRight = right;
		drawableTop = top;
		drawableBottom = bottom;
		super.setCompoundDrawables(left, top, right, bottom);
	}

	public void setCompoundDrawablesWithBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Captures the drawables the same way as setCompoundDrawables, but the platform gives each
		// one its intrinsic size as bounds, and the tap tests use those bounds.
		drawableLeft = left;
		drawableRight = right;
		drawableTop = top;
		drawableBottom = bottom;
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	public void setDrawableClickListener(EditTextDrawableClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Receives the side whose drawable was tapped; onTouchEvent calls it on the UI thread.
	 */
	public interface EditTextDrawableClickListener {

		public static enum DrawablePosition {
			TOP, BOTTOM, LEFT, RIGHT
		};

		public void onClick(DrawablePosition target);
	}
}
