/*
 * Catches ACTION_UP touches and hit-tests them against the compound drawables that the
 * setCompoundDrawables overrides have recorded. Drawables are checked in a fixed order: bottom,
 * then top, then left, then right. Bottom and top hits are reported and the event still goes to
 * EditText. Left and right hits are reported, the event is rewritten to ACTION_CANCEL and it is
 * returned unhandled, so EditText never processes that tap. The left drawable's tap area grows by
 * a density-scaled 13dp, the right by 13 raw pixels, and a TextDrawable on the right is matched by
 * x position alone.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that reports taps on its compound drawables through an EditTextDrawableClickListener,
 * with enlarged hit areas for the left and right drawables.
 */
public class ClickableDrawableEditText extends EditText {

	/**
	 * Copies of the drawables last passed to either setter; a side holds null when it has no
	 * drawable and is then skipped in hit tests.
	 */
	private Drawable drawableRight;
	private Drawable drawableBottom;
	private Drawable drawableLeft;
	private Drawable drawableTop;

	/**
	 * Pixel coordinates of the latest ACTION_UP, truncated from float.
	 */
	int actionX, actionY;

	/**
	 * Optional; while it is null, hits are not reported and most taps fall through to normal
	 * EditText handling.
	 */
	private EditTextDrawableClickListener clickListener;

	public ClickableDrawableEditText(Context context, AttributeSet attrs) {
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
		// Down and move events go straight to EditText; only the release is tested.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			actionX = (int) event.getX();
			actionY = (int) event.getY();

			// Bottom is tested first, so where bounds overlap, bottom wins over the other sides.
			if (drawableBottom != null && drawableBottom.getBounds().contains(actionX, actionY)) {
				if (clickListener != null) {
					clickListener.onClick(EditTextDrawableClickListener.DrawablePosition.BOTTOM);
				}
				// The tap is both reported and passed on, so EditText can still move the cursor or
				// take focus.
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
				// 13dp converted to pixels with rounding; at density 2.0 this gives 26 (13 × 2 +
				// 0.5 = 26.5, truncated).
				int extraTapArea = (int) (13 * getResources().getDisplayMetrics().density + 0.5);

				x = actionX;
				y = actionY;
				if (!bounds.contains(actionX, actionY)) {
					/** Extends the tap area by 13dp. */
					x = actionX - extraTapArea;
					y = actionY - extraTapArea;

					// A shift that would reach zero or below reverts to the raw coordinate; with
					// extra 26, a tap at x = 20 gives -6, so x goes back to 20.
					if (x <= 0) {
						x = actionX;
					}
					if (y <= 0) {
						y = actionY;
					}

					/** Creates square from the smallest value */
					if (x < y) {
						// With extra 26, a tap at (60, 90) gives (34, 64), then y = 34, so the
						// point tested is (34, 34).
						y = x;
					}
				}

				if (bounds.contains(x, y) && clickListener != null) {
					clickListener.onClick(EditTextDrawableClickListener.DrawablePosition.LEFT);
					// EditText's own handling is skipped for this tap because super is not called.
					event.setAction(MotionEvent.ACTION_CANCEL);
					return false;
				}
			}

			if (drawableRight != null) {
				if (drawableRight instanceof TextDrawable) {
					int width = this.getWidth();
					int padding = this.getCompoundPaddingRight();

					// A TextDrawable is hit-tested by horizontal position only.
					if (actionX + 50 < width - padding) {
						// For width 400 and right padding 60, a tap passes on when actionX + 50 <
						// 340, so only taps at x ≥ 290 count as hits.
						return super.onTouchEvent(event);
					}

					// Taps more than 50px past the right edge are also passed on.
					if (actionX > width + 50) {
						return super.onTouchEvent(event);
					}

					// With no listener the branch falls through to the normal handling below.
					if (clickListener != null) {
						clickListener.onClick(EditTextDrawableClickListener.DrawablePosition.RIGHT);
						event.setAction(MotionEvent.ACTION_CANCEL);
						return false;
					}
				} else {
					Rect bounds = drawableRight.getBounds();
					int x, y;
					// Here the margin is 13 raw pixels, not scaled by density as on the left.
					int extraTapArea = 13;

					x = this.actionX + extraTapArea;
					y = this.actionY - extraTapArea;

					// For width 400, a tap at x = 380 gives 400 − 393 = 7; a tap at 395 gives −8,
					// which the next check raises to 5.
					x = this.getWidth() - x;
					if (x <= 0) {
						x += extraTapArea;
					}

					// A shifted y at zero or below reverts to the raw tap y.
					if (y <= 0) {
						y = this.actionY;
					}

					if (bounds.contains(x, y) && clickListener != null) {
						clickListener.onClick(EditTextDrawableClickListener.DrawablePosition.RIGHT);
						event.setAction(MotionEvent.ACTION_CANCEL);
						return false;
					}
				}
				// A right drawable exists but was not hit, so EditText handles the tap normally.
				return super.onTouchEvent(event);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Recording the drawables here is what makes them visible to the hit tests in onTouchEvent.
	 */
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		drawableLeft = left;
		drawableRight = right;
		drawableTop = top;
		drawableBottom = bottom;
		super.setCompoundDrawables(left, top, right, bottom);
	}

	/**
	 * Same recording, but super gives each drawable its intrinsic bounds, so callers need not set
	 * bounds themselves.
	 */
	public void setCompoundDrawablesWithBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		drawableLeft = left;
		drawableRight = right;
		drawableTop = top;
		drawableBottom = bottom;
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	/**
	 * Replaces any earlier listener; passing null stops reports.
	 */
	public void setDrawableClickListener(EditTextDrawableClickListener listener) {
		this.clickListener = listener;
	}

	public interface EditTextDrawableClickListener {

		public static enum DrawablePosition {
			TOP, BOTTOM, LEFT, RIGHT
		};

		/**
		 * Called once per matched tap, with the side that was hit.
		 */
		public void onClick(DrawablePosition target);
	}
}
