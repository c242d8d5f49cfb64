/*
 * Fetches location suggestions by wrapping a SyndicationTask aimed at the locations suggest path
 * and turning the JSON "suggestions" array into AutoSuggestLocation objects. The setters only add
 * query parameters (q, lat, lon, g) or cache options to the wrapped task, so they must be called
 * before execute to take effect.
 */
package com.pelnonix.android.gas.task;

import android.content.Context;

import com.pelnonix.android.gas.data.AutoSuggestLocation;
import com.pelnonix.android.task.Task;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class AutoSuggestLocationsTask extends Task {
    private final SyndicationTask m_task;

    public AutoSuggestLocationsTask(Context context) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/hypersuggest/locations");
    }

    @Override
    public AutoSuggestLocation[] execute() throws JSONException {
        JSONObject result = m_task.execute();
        // optJSONArray yields null when the key is missing or not an array, and that null goes
        // straight to parseArray.
        return AutoSuggestLocation.parseArray(result.optJSONArray("suggestions"));
    }

    public final void loadFromCachedDataFirst(boolean lookInCache) {
        m_task.loadFromCachedDataFirst(lookInCache);
    }

    public final void setCacheFile(File cacheFile) {
        m_task.setCacheFile(cacheFile);
    }

    public final void setConstraint(String constraint) {
        m_task.setParam("q", constraint);
    }

    /**
     * The path set in the constructor is not the search path, so SyndicationTask has already
     * dropped geo_accuracy and the device coordinates from this request.
     */
    public final void setLatitude(double latitude) {
        m_task.setParam("lat", String.valueOf(latitude));
    }

    public final void setLocation(String location) {
        m_task.setParam("g", location);
    }

    public final void setLongitude(double longitude) {
        m_task.setParam("lon", String.valueOf(longitude));
    }
}
