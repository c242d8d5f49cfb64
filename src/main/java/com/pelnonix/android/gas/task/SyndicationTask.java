/*
 * Builds the shared HTTP request for the syndication API. The constructor fills in the base URL
 * from debug settings, identifying headers, key and visitor parameters, and optionally geo
 * accuracy and the last device coordinates. Callers then set the path, method and parameters and
 * call execute, which chooses a cache strategy and parses the body as a JSON object. setPath and
 * setParam prune location parameters, so the order of those calls decides what is sent.
 */
package com.pelnonix.android.gas.task;

import android.content.Context;

import com.pelnonix.android.gas.R;
import com.pelnonix.android.gas.data.Data;
import com.pelnonix.android.gas.data.Location;
import com.pelnonix.android.gas.util.SyndicationUtil;
import com.pelnonix.android.task.CacheHttpTask;
import com.pelnonix.android.task.CachedHttpTask;
import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;

import java.io.File;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SyndicationTask extends Task {
    /**
     * Computed from the first Context seen and reused by every later instance.
     */
    private static String m_userAgent;
    private File m_cache;
    private boolean m_lookInCache;
    private HttpTask m_task;
    private Location m_location;

    public SyndicationTask(Context context) {
        if (m_userAgent == null) {
            m_userAgent = SyndicationUtil.createUserAgent(context);
        }

        String url = Data.debugSettings().syndicationUrl().get();
        String key = context.getString(R.string.syndication_key_gasguru);
        String id = context.getString(R.string.syndication_partner_id_gasguru);
        String prof = context.getString(R.string.syndication_profile_id);
        String vrid = Data.appSettings().uniqueAppId().get();

        m_task = new HttpTask(url);
        m_task.setHeader("User-Agent", m_userAgent);
        m_task.setHeader("X-YPC-Only-Log-Search", "1");
        m_task.setHeader("X-YPC-No-Log-Impression", "1");
        m_task.setHeader("X-YPC-No-Log-Click", "1");
        m_task.setParam("api_key", key);
        m_task.setParam("prof", prof);
        m_task.setParam("vrid", vrid);
        m_task.setParam("ypc[partner_id]", id);
        // The unique app id is sent both as vrid and as the hashed visitor value.
        m_task.setParam("ypc[hashed_visitor]", vrid);
        m_task.setParam("app_id", "MOB");

        // Add geo accuracy to syndication payload.
        m_location = Data.appSession().getLocation();
        if (m_location != null) {
            double accuracy = m_location.accuracy;
            int source = m_location.source;

            // geo_accuracy is sent only for session locations whose source is 0.
            if (source == 0) {
                m_task.setParam("geo_accuracy", accuracy);
            }
        }

        // Add device lat and lon to syndication payload.
        android.location.Location lastLocation = Data.appSession().getLastDeviceLocation();
        if (lastLocation != null) {
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            m_task.setParam("user_lat", latitude);
            m_task.setParam("user_lon", longitude);
        }
    }

    @Override
    public JSONObject execute() throws JSONException {
        byte[] buf;

        // A cache-first read uses CachedHttpTask. Otherwise a cache file, if set, goes to
        // CacheHttpTask, and with neither option the request runs directly.
        if (m_lookInCache) {
            buf = new CachedHttpTask(m_task, m_cache).execute();
        } else {
            if (m_cache != null) {
                buf = new CacheHttpTask(m_task, m_cache).execute();
            } else {
                buf = m_task.execute();
            }
        }

        // The bytes are decoded with the platform default charset, which is UTF-8 on Android. A
        // body that is not a JSON object throws JSONException.
        return new JSONObject(new String(buf));
    }

    /**
     * Package-private so that ShortUrlTask can read response headers from the underlying
     * connection.
     */
    HttpTask getHttpTask() {
        return m_task;
    }

    public void loadFromCachedDataFirst(boolean v) {
        m_lookInCache = v;
    }

    public void setCacheFile(File v) {
        m_cache = v;
    }

    public void setParam(String key, Object value) {
        m_task.setParam(key, value);

        if (m_location != null) {
            // When latitude or longitude were updated (but value differ from previously set), we are no longer using device location.
            // We should remove "geo_accuracy" from Syndication.

            if ((Objects.equals(key, "lat") && !value.toString().equals(String.valueOf(m_location.latitude)))
                    || (Objects.equals(key, "lon") && !value.toString().equals(String.valueOf(m_location.longitude)))) {
                m_task.removeParam("geo_accuracy");
            }
        }
    }

    public void setPath(String path) {
        m_task.setPath(path);

        // Any path other than the search path strips the geo accuracy and device coordinates added
        // by the constructor. Setting the search path later does not restore them.
        if (!path.equals("v2/consumer/search")) {
            m_task.removeParam("geo_accuracy");
            m_task.removeParam("user_lat");
            m_task.removeParam("user_lon");
        }
    }

    public void setRequestMethod(String v) {
        m_task.setRequestMethod(v);
    }
}
