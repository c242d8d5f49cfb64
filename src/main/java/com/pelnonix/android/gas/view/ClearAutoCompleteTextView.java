/*
 * Builds an autocomplete field that shows a right-side clear icon while it has focus and holds
 * text, and empties itself when that icon is tapped. A text watcher added in the constructor
 * decides after each edit whether to show or hide the icon through setClearVisible, and taps reach
 * it through the parent's drawable click listener. The icon and the tap listener are set up only
 * by setClearButtonEnabled or setClearButtonResId, so before either runs the stored icon is null
 * and showing it leaves the right slot empty.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.pelnonix.android.gas.R;

/**
 * AutoCompleteTextView with a drawable on right hand side. If that drawable is
 * touched the text is cleared and the view requests focus.
 */
public class ClearAutoCompleteTextView extends ClickableDrawableAutoCompleteTextView {

	private boolean mClearButtonEnabled = true;
	private int mClearButtonResId = R.drawable.ic_srch_delete;
	private Drawable mTappableDrawable;
	private DefaultTextChangedListener mDefaultTextChangedListener;

	public ClearAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		mDefaultTextChangedListener = new DefaultTextChangedListener(this);
		addTextChangedListener(mDefaultTextChangedListener);
	}

	private void initClearButton() {
		if (mClearButtonEnabled) {
			// A right drawable already on the view is reused as the icon; the resource is loaded
			// only when slot 2 (the right slot) is empty.
			Drawable[] drawables = getCompoundDrawables();
			Drawable clearDrawable;
			if (drawables.length < 3 || drawables[2] == null) {
				clearDrawable = getContext().getResources().getDrawable(mClearButtonResId);
			}
			else {
				clearDrawable = drawables[2];
			}

			mTappableDrawable = clearDrawable;
			// Registers the tap handler; each later call just replaces it with the same one.
			setDrawableClickListener(editTextDrawableClickListener);
		}
	}

	private void setTextChangeListener(DefaultTextChangedListener defaultTextChangeListener) {
		removeTextChangedListener(mDefaultTextChangedListener);
		mDefaultTextChangedListener = defaultTextChangeListener;
		addTextChangedListener(mDefaultTextChangedListener);
	}

	public boolean isButtonVisible(){
		Drawable[] drawables = getCompoundDrawables();
		// Reports whether any drawable sits in the right slot, not whether that drawable is the
		// clear icon.
		if (drawables.length >= 3 && null != drawables[2]) {
			return true;
		}
		return false;
	}
	
	public boolean isClearButtonEnabled() {
		return mClearButtonEnabled;
	}

	public void setClearButtonEnabled(boolean clearButtonEnabled) {
		this.mClearButtonEnabled = clearButtonEnabled;

		initClearButton();
	}

	public void setClearButtonResId(int clearButtonResId) {
		this.mClearButtonResId = clearButtonResId;

		initClearButton();
	}

	public void setClearVisible(boolean visible) {
		if (mClearButtonEnabled) {
			Drawable right = visible ? mTappableDrawable : null;

			Drawable drawables[] = getCompoundDrawables();
			// Rebuilds all four compound drawables, keeping left, top and bottom and swapping only
			// the right one.
			if (drawables.length != 0) {
				setCompoundDrawablesWithBounds(drawables[0], drawables[1],
						right, drawables[3]);
			}
		}
	}

	EditTextDrawableClickListener editTextDrawableClickListener = new EditTextDrawableClickListener() {
		public void onClick(DrawablePosition pos) {
			// Only right-side taps clear the field. Focus in touch mode is enabled before
			// requestFocus so the request can succeed after a touch.
			if (pos == DrawablePosition.RIGHT) {
				setText("");
				setFocusableInTouchMode(true);
				requestFocus();
			}
		}
	};

	public static final class DefaultTextChangedListener implements TextWatcher {
		private final ClearAutoCompleteTextView clearEditText;

		public DefaultTextChangedListener(ClearAutoCompleteTextView clearEditText) {
			this.clearEditText = clearEditText;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {
			if (clearEditText.isClearButtonEnabled()) {
				// Example: typing the first character while focused makes isVisible true, and with
				// no right drawable yet the icon is shown; later characters find it visible and
				// skip the call; emptying the text always hides it.
				boolean isVisible = clearEditText.hasFocus() && !TextUtils.isEmpty(clearEditText.getText().toString());
				if (!isVisible || !clearEditText.isButtonVisible()) {
					clearEditText.setClearVisible(isVisible);
				}
			}
		}

	}

}
