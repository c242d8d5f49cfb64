/*
 * Shows a DialogActivity, named by setDialog, through an ActivityResultTask and blocks until it
 * returns. The result is the "id" int extra of the returned data, or 0. A static flag, shared by
 * all instances, is set while a dialog is being waited on.
 */
package com.pelnonix.android.task;

import android.app.Activity;
import android.content.Intent;

import com.pelnonix.android.app.DialogActivity;

public class DialogTask extends Task {

    private static boolean m_isInForeground;

    private Activity m_activity;
    private ActivityResultTask m_art;
    private Intent m_intent;

    public DialogTask(Activity activity) {
        m_activity = activity;

        m_intent = new Intent(m_activity, DialogActivity.class);
        m_art = new ActivityResultTask(m_activity);
        m_art.setIntent(m_intent);
    }

    @Override
    public Integer execute() {
        // A finishing activity gets 0 at once without showing anything. 0 is also returned when
        // the result or its data is missing.
        if (m_activity.isFinishing()) {
            return 0;
        }
        m_isInForeground = true;
        final ActivityResultTask.ActivityResult result = m_art.execute();
        m_isInForeground = false;
        if ((result != null) && (result.data != null)) {
            return result.data.getIntExtra("id", 0);
        }
        else {
            return 0;
        }
    }

    public boolean isDialogInForeground() {
        return m_isInForeground;
    }

    public void setDialog(Class dialogClazz) {
        m_intent.putExtra("name", dialogClazz.getName());
    }
}
