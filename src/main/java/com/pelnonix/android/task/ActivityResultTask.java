/*
 * Starts a ResultActivity from a background thread and blocks until a result comes back through a
 * Messenger. execute posts a SelfTask to the main thread, and its runTask starts the activity,
 * while the caller waits on this object. handleMessage runs on the main looper, stores the code
 * and Intent, and wakes the waiter. setIntent must be called first, because its Intent is
 * forwarded under the extra "intent".
 */
package com.pelnonix.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.pelnonix.android.app.ResultActivity;

/**
 * Run a child ResultActivity that provides its own Messenger we can use to communicate with our Activity
 */
public class ActivityResultTask extends Task implements SelfTask.Callback, Handler.Callback {

    public static class ActivityResult {

        public int code;
        public Intent data;
    }

    private Context m_context;
    private Intent m_intent;
    private boolean m_received;
    private ActivityResult m_results;

    public ActivityResultTask(Context context) {
        m_context = context;
    }

    @Override
    public ActivityResult execute() {
        final Intent intent = new Intent(m_context, ResultActivity.class);
        intent.putExtra("intent", m_intent);
        final Handler handler = new Handler(Looper.getMainLooper(), this);
        intent.putExtra("messenger", new Messenger(handler));
        try {
            synchronized (this) {
                m_received = false;
                m_results = null;
                Tasks.execUI(new SelfTask(this, 0, intent));
                // Looping on the flag guards against spurious wakeups, and the flag was reset
                // above so an earlier result cannot end this wait. The caller must not be the main
                // thread, which has to stay free to deliver the reply.
                while (!m_received) {
                    wait();
                }
                return m_results;
            }
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        synchronized (this) {
            m_results = new ActivityResult();
            m_results.code = msg.what;
            m_results.data = (Intent)msg.obj;
            m_received = true;
            notifyAll();
        }
        return true;
    }

    @Override
    public void runTask(int id, Object... args) {
        final Intent intent = (Intent)args[0];
        m_context.startActivity(intent);
    }

    public void setIntent(Intent intent) {
        m_intent = intent;
    }
}
