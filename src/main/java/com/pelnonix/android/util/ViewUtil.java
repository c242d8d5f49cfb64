package com.pelnonix.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.pelnonix.android.gas.log.LogClickListener;

/**
 * Holds only static view helpers. Being abstract, it cannot be instantiated itself.
 */
public abstract class ViewUtil
{
    /**
     * Rounds to the nearest pixel; at density 2.0, 13dp gives 26.
     */
    public static int convertDp(final int dp, final Context context)
    {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float convertSp(final int sp, final Context context)
    {
        // Returns an unrounded float that follows the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Sets the listener on the view and on every clickable view below it, so that their clicks are
     * logged. Listeners set later by the caller replace it. Adapter views take item listeners
     * instead, so they are left alone.
     */
    public static void addOnClickListeners(final View view, final LogClickListener listener)
    {
        // setOnClickListener makes a view clickable, so views that are not clickable are skipped
        // to keep them that way.
        if (view.isClickable() && !(view instanceof AdapterView))
        {
            view.setOnClickListener(listener);
        }
        // AdapterView.setOnClickListener throws, and its children are made by its adapter, so
        // neither is touched.
        if (view instanceof ViewGroup && !(view instanceof AdapterView))
        {
            final ViewGroup group = (ViewGroup)view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                addOnClickListeners(group.getChildAt(i), listener);
            }
        }
    }

    /**
     * Drops the font's extra top and bottom padding from every text view that is not gone, so that
     * the space between texts is only their layout margins.
     */
    public static void adjustTextViewMargins(final View view)
    {
        // A gone subtree is skipped entirely and needs another call if it is shown later;
        // invisible views are still adjusted.
        if (view.getVisibility() == View.GONE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            ((TextView)view).setIncludeFontPadding(false);
        }
        else if (view instanceof ViewGroup)
        {
            final ViewGroup group = (ViewGroup)view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                adjustTextViewMargins(group.getChildAt(i));
            }
        }
    }

    /**
     * Measures and lays out the view at its wanted size, then draws it into a new bitmap; the view
     * need not be attached.
     */
    public static Bitmap createBitmapFromView(final View view)
    {
        // UNSPECIFIED lets the view pick its own size; it must measure to at least 1x1, since
        // createBitmap rejects a zero width or height.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laid out at the origin so drawing starts at the bitmap's top-left corner.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        final Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Height in pixels of the theme's action bar, or 0 when the theme defines none.
     */
    public static int getActionBarHeight(final Context context)
    {
        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
        {
            // Converts the theme's dimension, e.g. 56dp at density 2.0 gives 112.
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Draws the drawable resource at its intrinsic size into a bitmap for a map marker icon.
     */
    public static BitmapDescriptor getBitmapDescriptor(final Context context, final int drawableId)
    {
        // The drawable needs an intrinsic size; a color or shape without one reports -1, which
        // createBitmap rejects.
        final Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static int getScreenHeight()
    {
        // System resources need no context and give the display's metrics, not those of any one
        // window.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth()
    {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Height in pixels of the system status bar, or 0 when the platform defines none.
     */
    public static int getStatusBarHeight(final Context context)
    {
        // Looked up by name among platform resources; an id of 0 means none.
        final int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static boolean isNightModeOn(final Context context)
    {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Clears every image view in the tree and recycles the bitmap it showed. Meant for a view tree
     * that is going away, as in an activity's onDestroy.
     */
    public static void recycleBitmaps(final View view)
    {
        if (view instanceof ImageView)
        {
            final ImageView imageView = (ImageView)view;
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable)
            {
                // Cleared before recycling so the view never draws a recycled bitmap. A bitmap
                // shared with another view or cache becomes unusable there too.
                imageView.setImageDrawable(null);
                final Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                // Lets the same bitmap sit in two image views without being recycled twice.
                if (bitmap != null && !bitmap.isRecycled())
                {
                    bitmap.recycle();
                }
            }
        }
        else if (view instanceof ViewGroup)
        {
            final ViewGroup group = (ViewGroup)view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                recycleBitmaps(group.getChildAt(i));
            }
        }
    }
}
