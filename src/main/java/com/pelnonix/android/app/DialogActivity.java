package com.pelnonix.android.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Shows the DialogFragment whose class name is in the "name" extra, with "args" as its arguments;
 * finishes itself when the class cannot be built or is not a DialogFragment.
 */
public class DialogActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On recreation the fragment manager restores the dialog, so adding it again would
        // duplicate it.
        if (bundle != null) {
            return;
        }
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra("name");
        Bundle bundleExtra = intent.getBundleExtra("args");
        try {
            Object newInstance = Class.forName(stringExtra).newInstance();
            if (newInstance instanceof DialogFragment) {
                DialogFragment dialogFragment = (DialogFragment) newInstance;
                dialogFragment.setArguments(bundleExtra);
                FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
                beginTransaction.add(dialogFragment, "dialog");
                beginTransaction.commit();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
