/*
 * A preference whose dialog holds a seek bar from 0 to 100 and a label, and which stores a float
 * from 0.00 to 1.00. The stored value becomes a progress step when multiplied by 100 and returns
 * to a float when divided by 100. The label shows the progress as a two-decimal number. On a
 * positive close, the new value goes through callChangeListener and, if accepted, through
 * setValue, which persists it and notifies listeners when it changed. The initial value comes from
 * storage or from the XML default string.
 */
package com.pelnonix.android.gas.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnonix.android.util.ViewUtil;

public class SliderPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private boolean m_valueSet;
	private float m_value;
	
	private SeekBar m_seekBar;
	private TextView m_textView;
	
	public SliderPreference(Context contextIn, AttributeSet attrsIn) {
		super(contextIn, attrsIn);
	}
	
	/**
	 * Treats progress as hundredths: 5 gives "0.05", 45 gives "0.45" and 100 gives "1.00".
	 */
	private static String formatSliderValue(int valueIn) {
		int left = valueIn / 100;
		int right = valueIn % 100;
		StringBuilder b = new StringBuilder();
		b.append(left);
		b.append(".");
		if(right < 10)
			b.append("0");
		b.append(right);
		
		return b.toString();
	}
	
	public float getValue(){
		return m_value;
	}
	
	@Override
	protected View onCreateDialogView() {
		m_seekBar = new SeekBar(getContext());
		m_seekBar.setMax(100);
		// The cast truncates toward zero when turning the stored fraction into a step.
		m_seekBar.setProgress((int) (m_value * 100));
		m_seekBar.setOnSeekBarChangeListener(this);
		
		m_textView = new TextView(getContext());
		m_textView.setText(formatSliderValue(m_seekBar.getProgress()));
		
		int pad = ViewUtil.convertDp(16, getContext());
		LinearLayout ll = new LinearLayout(getContext());
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setPadding(pad, pad, pad, pad);
		ll.addView(m_seekBar);
		ll.addView(m_textView);
		
		// addView has already given the seek bar LinearLayout params, so the weight can be set
		// after adding. A weight of 1 lets the bar take the width the label leaves free.
		LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) m_seekBar.getLayoutParams();
		lParams.weight = 1;
		
		return ll;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// Progress 37 becomes 0.37f. A change listener that returns false rejects the value
			// and leaves it unset.
			Float value = (float) m_seekBar.getProgress() / 100;
			if(callChangeListener(value))
				setValue(value);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray aIn, int indexIn) {
		// The XML default is read as a string, which onSetInitialValue later parses as a float.
		return aIn.getString(indexIn);
	}

	@Override
	public void onProgressChanged(SeekBar seekBarIn, int progressIn, boolean fromUserIn) {
		// Skips label updates when the label does not exist yet.
		if(m_textView != null)
			m_textView.setText(formatSliderValue(progressIn));
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValueIn) {
		float value;
		// On restore, the current m_value is the fallback if nothing is persisted. Otherwise the
		// default must be a parseable numeric string.
		if(restore)
			value = getPersistedFloat(m_value);
		else
			value = Float.parseFloat((String) defaultValueIn);
		
		setValue(value);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBarIn) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBarIn) {}
	
	public void setValue(float valueIn) {
		final boolean changed = m_value != valueIn;
		
		// The first call persists even an unchanged value, because m_valueSet starts false.
		// notifyChanged runs only on a real change.
		if(changed || !m_valueSet) {
			m_value = valueIn;
			
			m_valueSet = true;
			persistFloat(valueIn);
			
			if(changed)
				notifyChanged();
		}
	}
}
