/*
 * Requests a short link by POSTing the long URL to the shorturls path. It then builds the link
 * itself from the last path segment of the response's Location header. The domain depends on the
 * debug share URL setting, and null is returned when the header is missing.
 */
package com.pelnonix.android.gas.task;

import android.content.Context;

import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.task.Task;

import org.json.JSONException;

public class ShortUrlTask extends Task {
    SyndicationTask m_task;

    public ShortUrlTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("shorturls");
        m_task.setRequestMethod("POST");
    }

    @Override
    public String execute() {
        try {
            m_task.execute();
        } catch (JSONException e) {
            // The response body is not needed; only the Location header is read.
        }

        // The header is read from the connection left on the wrapped HttpTask after execute.
        String url = m_task.getHttpTask().getHttpUrlConnection().getHeaderField("Location");

        if (url != null) {
            String[] sp = url.split("\\/");

            if (sp.length > 0) {
                // Example: a header ending in "/abc123.json" gives the segment "abc123.json", and
                // then the token "abc123" is used.
                sp = sp[sp.length - 1].split("\\."); // split off extension

                if (sp.length > 0) {   // and ignore it
                    // disregard url received from server, construct our own
                    if (Data.debugSettings().shareUrl().get().equalsIgnoreCase("http://staging.shortlink.example")) {
                        return "http://staging.shortlink.example/" + sp[0];
                    } else {
                        return "http://shortlink.example/" + sp[0];
                    }
                }
            }
        }

        return null;
    }

    public void setLongUrl(String v) {
        m_task.setParam("shorturl[url]", v);
    }
}
