/*
 * Submits user-reported fuel prices with a POST through SyndicationTask. The setters queue
 * parameters, and execute sends them and discards the response body.
 */
package com.pelnonix.android.gas.task;

import android.content.Context;

import com.pelnonix.android.task.Task;

import java.text.NumberFormat;

import org.json.JSONException;

public class ReportPriceTask extends Task {
    private final SyndicationTask m_task;

    public ReportPriceTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/fuel/prices");
        m_task.setRequestMethod("POST");
    }

    @Override
    public Void execute() throws JSONException {
        m_task.execute();
        return null;
    }

    public void setDeviceLocation(double lat, double lon) {
        // Coordinates are passed as raw doubles, unlike the prices, which are sent as formatted
        // strings.
        m_task.setParam("gps_lat", lat);
        m_task.setParam("gps_lon", lon);
    }

    public void setPrices(String priceType, double regularPrice, double midGradePrice, double premiumPrice, double dieselPrice) {
        // getInstance uses the default locale, so separators follow the device. For example,
        // 3.4567 is rounded to "3.457" in a US locale but to "3,457" in a German one.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(3);

        m_task.setParam("prices[type]", priceType);

        // A value of zero or below means no price was given for that grade, so its parameter is
        // omitted. The same check applies to each of the four grades.
        if (regularPrice > 0) {
            m_task.setParam("prices[regular]", formatter.format(regularPrice));
        }

        if (midGradePrice > 0) {
            m_task.setParam("prices[mid_grade]", formatter.format(midGradePrice));
        }

        if (premiumPrice > 0) {
            m_task.setParam("prices[premium]", formatter.format(premiumPrice));
        }

        if (dieselPrice > 0) {
            m_task.setParam("prices[diesel]", formatter.format(dieselPrice));
        }
    }

    public void setTimeFromViewToSubmit(long v) {
        m_task.setParam("time_from_view_to_submit", v);
    }

    public void setYPId(String v) {
        m_task.setParam("ypid", v);
    }

}
