/*
 * An image view that holds one local image source and applies it again after every layout, so a
 * local image stays shown across relayouts. Each setter stores its source, updates the flags and
 * requests a layout; setImageUrl clears all flags so the image Glide loads is not overwritten at
 * layout.
 */
package com.pelnonix.android.gas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * An image view that can show a local bitmap, drawable or drawable resource, or load an image from a URL.
 */
public class YPNetworkImageView extends AppCompatImageView {
    private Bitmap mLocalBitmap;
    private Drawable mLocalDrawable;
    private int mDrawableResourceId;
    private boolean mShowLocalBitmap;
    private boolean mShowLocalDrawable;
    private boolean mShowLocalDrawableId;


    public YPNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YPNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bitmap is checked first, then drawable, then resource. A bitmap set earlier therefore
        // wins until a non-null drawable, a non-zero resource or a URL clears its flag.
        if (mShowLocalBitmap) {
            setImageBitmap(mLocalBitmap);
        } else if (mShowLocalDrawable) {
            setImageDrawable(mLocalDrawable);
        } else if (mShowLocalDrawableId) {
            setImageResource(mDrawableResourceId);
        }
    }

    public void setLocalDrawable(Drawable localDrawable) {
        // A null argument leaves the flags unchanged while still storing null, so a drawable flag
        // that is already on makes the next layout set a null drawable.
        if (localDrawable != null) {
            mShowLocalBitmap = false;
            mShowLocalDrawable = true;
        }

        mLocalDrawable = localDrawable;
        requestLayout();
    }

    public void setLocalDrawableResource(int drawableResource) {
        if (drawableResource != 0) {
            mShowLocalBitmap = mShowLocalDrawable = false;
            mShowLocalDrawableId = true;
        }

        mDrawableResourceId = drawableResource;
        requestLayout();
    }

    public void setLocalImageBitmap(Bitmap localBitmap) {
        // Only this flag is raised, and it wins at layout because onLayout checks it first.
        if (localBitmap != null) {
            mShowLocalBitmap = true;
        }

        mLocalBitmap = localBitmap;
        requestLayout();
    }

    public void setImageUrl(String imageUrl) {
        mShowLocalBitmap = false;
        mShowLocalDrawable = false;
        mShowLocalDrawableId = false;
        Glide.with(this).load(imageUrl).into(this);
    }
}
