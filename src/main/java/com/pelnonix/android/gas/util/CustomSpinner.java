/*
 * A spinner that sets its isOpen flag on every click, before handing the click on to the base
 * spinner's own handling, which returns the result.
 */
package com.pelnonix.android.gas.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner view with view events.  
 * 
 *
 */
public class CustomSpinner extends AppCompatSpinner {
    private boolean isOpen;

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(CustomSpinnerEventListener listener) {
	}

	@Override
	public boolean performClick() {
		isOpen = true;
	    return super.performClick();
	}


	public interface CustomSpinnerEventListener {
	}
}
