/*
 * Shows the DialogFragment whose class name comes in the "name" extra, with the "args" bundle as
 * its arguments, and finishes itself when that class cannot be created or is not a DialogFragment.
 */
package com.pelnonix.android.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

public class DialogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On recreation the fragment manager restores the dialog itself, so adding it again would
        // show two.
        if (bundle != null) {
            return;
        }
        Intent intent = getIntent();
        String fragmentClassName = intent.getStringExtra("name");
        Bundle args = intent.getBundleExtra("args");
        try {
            // Needs a public no-argument constructor; any failure falls through to finish.
            Object instance = Class.forName(fragmentClassName).newInstance();
            if (instance instanceof DialogFragment) {
                DialogFragment dialogFragment = (DialogFragment) instance;
                dialogFragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(dialogFragment, "dialog");
                transaction.commit();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
