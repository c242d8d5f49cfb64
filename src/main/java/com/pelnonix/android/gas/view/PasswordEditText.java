/*
 * An EditText whose right compound drawable is a text label that switches the field between masked
 * and plain password input. init builds two TextDrawables from string resources, toggles once and
 * registers a listener that toggles again whenever the right drawable is tapped. showPassword and
 * hidePassword swap only the right drawable, keep the other three, change the input type and set
 * mPasswordVisible.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.pelnonix.android.gas.R;

public class PasswordEditText extends ClickableDrawableEditText {

    private TextDrawable mHideDrawable, mShowDrawable;
    /**
     * Starting at true makes the toggle in init call hidePassword, so the field opens masked with
     * the "show" label on the right.
     */
    private boolean mPasswordVisible = true;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        String showDrawableText = context.getResources().getString(R.string.password_show);
        String hideDrawableText = context.getResources().getString(R.string.password_hide);
        int textDrawableColor = ContextCompat.getColor(context, R.color.highlighted_blue_color);
        mShowDrawable = new TextDrawable(showDrawableText, textDrawableColor, this);
        mHideDrawable = new TextDrawable(hideDrawableText, textDrawableColor, this);

        togglePasswordView();
        // editTextDrawableClickListener is a field initializer, so it already exists here:
        // initializers run after super returns and before this constructor body.
        setDrawableClickListener(editTextDrawableClickListener);
    }


    private void showPassword() {
        Drawable[] currentDrawables = getCompoundDrawables();
        if (mShowDrawable != null) {
            setCompoundDrawables(currentDrawables[0], currentDrawables[1], mHideDrawable, currentDrawables[3]);
        }
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // The selection is moved to the end of the text so the cursor stays after the last
        // character once the input type changes.
        setSelection(getText().length());
        mPasswordVisible = true;
    }

    public void hidePassword() {
        Drawable[] currentDrawables = getCompoundDrawables();
        if (mHideDrawable != null) {
            setCompoundDrawables(currentDrawables[0], currentDrawables[1], mShowDrawable, currentDrawables[3]);
        }

        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setSelection(getText().length());
        mPasswordVisible = false;
    }

    public void togglePasswordView() {
        if (mPasswordVisible) {
            hidePassword();
        } else {
            showPassword();
        }
    }

    /**
     * Only taps on the right drawable toggle; the field then takes focus so typing goes on
     * straight away.
     */
    ClickableDrawableEditText.EditTextDrawableClickListener editTextDrawableClickListener = new EditTextDrawableClickListener() {
        @Override
        public void onClick(DrawablePosition target) {
            if(target == DrawablePosition.RIGHT) {
                togglePasswordView();
                setFocusableInTouchMode(true);
                requestFocus();
            }
        }
    };

}
