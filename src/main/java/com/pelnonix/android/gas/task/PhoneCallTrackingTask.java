/*
 * Posts a call record to the calls path through a SyndicationTask. It carries the phone number and
 * ypid parameters set beforehand and returns the server's JSON reply.
 */
package com.pelnonix.android.gas.task;

import android.content.Context;

import com.pelnonix.android.task.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCallTrackingTask extends Task {
    private SyndicationTask m_task;

    public PhoneCallTrackingTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setRequestMethod("POST");
        m_task.setPath("v2/my_book/calls");
    }

    @Override
    public JSONObject execute() throws JSONException {
        return m_task.execute();
    }

    public void setPhoneNumber(String v) {
        m_task.setParam("calls", v);
    }

    public void setYpId(String v) {
        m_task.setParam("ypid", v);
    }
}
