package com.pelnonix.android.gas.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.BaseBundle;
import android.os.Bundle;

import com.pelnonix.android.app.BaseDialogFragment;

/**
 * A {@link BaseDialogFragment} implementation to indicate to the user we're
 * loading some context. A run-of-the mill {@link ProgressDialog}.
 * 
 * Restricts any {@link #dismiss()} call until {@link #onStart()} has been
 * called.
 */
public final class LoadingDialog extends BaseDialogFragment {
	/**
	 * Tracks whether the fragment is between onStart and onStop; dismissing outside that window is
	 * deferred.
	 */
	private boolean m_started;
	private boolean m_dismissQueued;

	/**
	 * Dismisses this dialog unless we haven't received a {@link #onStart()}
	 * callback. If we haven't, we queue a dismiss for later.
	 */
	@Override public void dismiss() {
		// A dismiss requested while stopped is remembered and carried out on the next onStart
		// instead of being lost.
		if (!m_started) {
			m_dismissQueued = true;
		} else {
			super.dismiss();
		}
	}

	@Override public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final ProgressDialog progress;

		progress = new ProgressDialog(getActivity());
		progress.setCanceledOnTouchOutside(false);
		final BaseBundle args = getArguments();
		String message = "Loading...";
		// Falls back to "Loading..." when no arguments or no "message" key are given; a null value
		// under the key shows as the text "null".
		if (args != null && args.containsKey("message")) {
			message = String.valueOf(args.getString("message"));
		}
		progress.setMessage(message);
		progress.setIndeterminate(true);
		return progress;
	}

	@Override public void onStart() {
		super.onStart();
		m_started = true;
		if (m_dismissQueued) {
			m_dismissQueued = false;
			// execute the queued call to dismiss
			super.dismiss();
		}
	}

	@Override public void onStop() {
		super.onStop();
		m_started = false;
	}

}
