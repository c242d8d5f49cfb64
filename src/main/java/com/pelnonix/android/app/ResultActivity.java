package com.pelnonix.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

/**
 * Starts the Intent in the "intent" extra and hands its result back through the Messenger in the
 * "messenger" extra, then finishes.
 */
public class ResultActivity extends BaseActivity {
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        Message obtain = Message.obtain();
        // The result code goes in what and the result data in obj; a failure to send is only
        // logged.
        obtain.what = i2;
        obtain.obj = intent;
        try {
            ((Messenger) getIntent().getParcelableExtra("messenger")).send(obtain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // After recreation the launched activity is still pending, so starting it again is
        // skipped.
        if (bundle != null) {
            return;
        }
        startActivityForResult((Intent) getIntent().getParcelableExtra("intent"), 0);
    }
}
