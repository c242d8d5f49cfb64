/*
 * A Drawable that paints a fixed string in a given color with a TextView's own paint, so the text
 * matches that view's font and size; its bounds are set once from the measured string width and
 * the text size.
 */
package com.pelnonix.android.gas.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class TextDrawable extends Drawable {

    private String mText;
    private TextView mEditText;
    private int mTextColor;

    public TextDrawable(String text, int textColor, TextView editText) {

        this.mEditText = editText;

        this.mText = text;
        this.mTextColor = textColor;

        this.setBounds(0, 0, (int)editText.getPaint().measureText(this.mText), (int)this.mEditText.getTextSize());
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = mEditText.getPaint();
        // The color is set on the TextView's own paint object.
        paint.setColor(mTextColor);
        int line0 = mEditText.getLineBounds(0, null);
        // getLineBounds returns the first line's baseline, so the text lines up with the view's
        // first line.
        canvas.drawText(mText, 0, canvas.getClipBounds().top + line0, paint); // Baseline compensated
    }

    @Override
    public void setAlpha(int alpha) {
        // Should not be needed/ already done by TextView?
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Should not be needed/ already done by TextView?
    }

    @Override
    public int getOpacity() {
        return 1;
    }
}
