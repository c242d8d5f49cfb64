/*
 * Exposes debug switches and endpoint overrides as Setting objects over the private
 * "settings_debug" preferences file. Boolean switches default to false, and string settings
 * default to values from the app's string resources. Each accessor builds a new Setting on every
 * call.
 */
package com.pelnonix.android.gas.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnonix.android.data.Setting;
import com.pelnonix.android.gas.R;

public class DebugSettings {
    private final Context m_context;

    private final SharedPreferences m_prefs;

    /**
     * Package-private, so instances come from Data.debugSettings, which passes in the stored
     * context.
     */
    DebugSettings(Context context)
    {
        m_context = context;
        m_prefs = m_context.getSharedPreferences("settings_debug",Context.MODE_PRIVATE );
    }

    public Setting<Boolean> admsLog()
    {
        return new Setting<>(m_prefs, "admsLog", Boolean.valueOf(false));
    }

    public Setting<Boolean> httpLog() {
        return new Setting<>(m_prefs, "httpLog", Boolean.valueOf(false));
    }

    public Setting<String> shareUrl() {
               return new Setting<>(m_prefs, "shareUrl", m_context.getString(R.string.share_url));
    }

    public Setting<String> syndicationUrl() {
        return new Setting<>(m_prefs, "syndicationUrl", m_context.getString(R.string.syndication_url));
    }

    public Setting<Boolean> ypcstLog() {
               return new Setting<>(m_prefs, "ypcstLog", Boolean.valueOf(false));
    }

    public Setting<String> ypcstUrl() {
        return new Setting<>(m_prefs, "ypcstUrl", m_context.getString(R.string.ypcst_url));
    }

    public Setting<String> yupKey() {
        return new Setting<>(m_prefs, "yupKey", m_context.getString(R.string.yup_key));
    }
}
