/*
 * Builds an HttpTask aimed at the tapad_sync_url string resource, with the cookie as its path.
 * execute runs that task and returns its byte array unchanged.
 */
package com.pelnonix.android.gas.log;

import android.content.Context;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;

public class TapadSyncTask extends Task
{
    private HttpTask m_task;

    public TapadSyncTask(Context context,String cookie)
    {
        String server = context.getString(R.string.tapad_sync_url);
        m_task = new HttpTask(server);
        m_task.setPath(cookie);
    }

    public byte[] execute()
    {
        return m_task.execute();
    }
}
