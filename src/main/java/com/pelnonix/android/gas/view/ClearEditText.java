/*
 * Builds a text field with a right-hand clear icon that is shown while the field is focused and
 * not empty, and that empties the field when tapped. A watcher registered at construction toggles
 * the icon after each edit, and a listener passed to the parent's setDrawableClickListener handles
 * the tap. Until setClearButtonEnabled or setClearButtonResId is called, neither the icon nor the
 * tap listener exists, so the watcher's requests to show the icon put nothing on the right.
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
 * EditText with a drawable on right hand side. If that drawable is touched
 * the text is cleared and the view requests focus.
 */
public class ClearEditText extends ClickableDrawableEditText {

    /**
     * Enabled by default; when this is false, every show, hide and setup request is ignored.
     */
    private boolean mClearButtonEnabled = true;
    /**
     * Used for the icon only when no right drawable is already present.
     */
    private int mClearButtonResId = R.drawable.ic_srch_delete;
    private Drawable mTappableDrawable;
    private DefaultTextChangedListener mDefaultTextChangedListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        mDefaultTextChangedListener = new DefaultTextChangedListener(this);
        addTextChangedListener(mDefaultTextChangedListener);
    }

    /**
     * Resources.getDrawable(int) is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
	private void initClearButton() {
        if (mClearButtonEnabled) {
            Drawable[] drawables = getCompoundDrawables();
            Drawable clearDrawable;
            // An existing right drawable, for example one set from layout attributes, becomes the
            // icon; only otherwise is the configured resource loaded. Calling setClearButtonResId
            // while a right drawable is present therefore keeps that drawable.
            if (null == drawables || drawables[2] == null) {
                clearDrawable = getContext().getResources().getDrawable(mClearButtonResId);
            } else {
                clearDrawable = drawables[2];
            }

            mTappableDrawable = clearDrawable;
            setDrawableClickListener(editTextDrawableClickListener);
        }
    }

    private void setTextChangeListener(DefaultTextChangedListener defaultTextChangeListener) {
        removeTextChangedListener(mDefaultTextChangedListener);
        mDefaultTextChangedListener = defaultTextChangeListener;
        addTextChangedListener(mDefaultTextChangedListener);
    }

    /**
     * True when any drawable fills the right slot; the watcher uses this to avoid resetting the
     * drawables on every keystroke while the icon is already shown.
     */
    public boolean isButtonVisible() {
        Drawable[] drawables = getCompoundDrawables();
        if (null != drawables && null != drawables[2]) {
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

    /**
     * Keeps the current left, top and bottom drawables and replaces only the right one, with the
     * icon or with null.
     */
    public void setClearVisible(boolean visible) {
        if (mClearButtonEnabled) {
            Drawable right = visible ? mTappableDrawable : null;

            Drawable drawables[] = getCompoundDrawables();
            if (null != drawables) {
                setCompoundDrawablesWithBounds(drawables[0], drawables[1], right, drawables[3]);
            }
        }
    }

    EditTextDrawableClickListener editTextDrawableClickListener = new EditTextDrawableClickListener() {
        public void onClick(DrawablePosition pos) {
            // Taps on any other side are ignored. Clearing the text first fires the watcher, which
            // hides the icon; focus is requested afterwards.
            if (pos == DrawablePosition.RIGHT) {
                setText("");
                setFocusableInTouchMode(true);
                requestFocus();
            }
        }
    };

    public static final class DefaultTextChangedListener implements TextWatcher {
        private final ClearEditText clearEditText;

        public DefaultTextChangedListener(ClearEditText clearEditText) {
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
                // The icon needs both focus and text. Example: while focused and empty, typing "a"
                // shows it, typing "b" finds it shown and skips the call, and deleting both hides
                // it. A change of focus alone does not run this, because only text edits call the
                // watcher.
                boolean isVisible = clearEditText.hasFocus() && !TextUtils.isEmpty(clearEditText.getText().toString());
                if (!isVisible || !clearEditText.isButtonVisible()) {
                    clearEditText.setClearVisible(isVisible);
                }
            }
        }

    }

}
