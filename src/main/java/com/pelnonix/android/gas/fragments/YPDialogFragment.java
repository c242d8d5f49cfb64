package com.pelnonix.android.gas.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelnonix.android.app.BaseDialogFragment;

/**
 * A DialogFragment extension with a couple of extensions tailored to YP.
 * <p>
 * YPDialogFragment finishes the active {@link Activity} when the dialog
 * is dismissed.
 * </p>
 */
public class YPDialogFragment extends BaseDialogFragment {
    /**
     * Any dismissal, including by back or touch, also finishes the host activity, so this dialog
     * should only be used where closing it should end the screen.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        // also finish the hosting activity.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Sets the hosting activity's result to RESULT_OK with the given id.
     */
    public void setDialogResult(final int id) {
        // prepare an intent and result of the dialog and return it.
        final Intent result = new Intent();
        result.putExtra("id", id);

        getActivity().setResult(Activity.RESULT_OK, result);
    }
}
