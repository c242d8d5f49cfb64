/*
 * Launches the Intent from its "intent" extra for a result and passes that result on to the
 * Messenger in its "messenger" extra, then closes.
 */
package com.pelnonix.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

public class ResultActivity extends BaseActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Message message = Message.obtain();
        // The result code travels in what and the result Intent in obj; the activity finishes even
        // when sending fails.
        message.what = resultCode;
        message.obj = data;
        try {
            ((Messenger) getIntent().getParcelableExtra("messenger")).send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Skipped on recreation so the target activity is not launched a second time.
        if (bundle != null) {
            return;
        }
        startActivityForResult(getIntent().getParcelableExtra("intent"), 0);
    }
}
