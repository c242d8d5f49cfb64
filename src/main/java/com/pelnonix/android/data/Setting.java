/*
 * Wraps one SharedPreferences key and its default, reading and writing it through the typed getter
 * or putter that matches the runtime class of the value.
 */
package com.pelnonix.android.data;

import android.content.SharedPreferences;

public class Setting<T> {
    private T m_defValue;
    private String m_key;
    private SharedPreferences m_prefs;

    public Setting(SharedPreferences prefs, String key, T defValue) {
        this.m_prefs = prefs;
        this.m_key = key;
        this.m_defValue = defValue;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        // the type of the default value decides which preference getter is used
        Object defValue = this.m_defValue;
        if (defValue instanceof Boolean) {
            return (T) Boolean.valueOf(this.m_prefs.getBoolean(this.m_key, ((Boolean) defValue).booleanValue()));
        }
        if (defValue instanceof Integer) {
            return (T) Integer.valueOf(this.m_prefs.getInt(this.m_key, ((Integer) defValue).intValue()));
        }
        if (defValue instanceof Long) {
            return (T) Long.valueOf(this.m_prefs.getLong(this.m_key, ((Long) defValue).longValue()));
        }
        if (defValue instanceof Float) {
            return (T) Float.valueOf(this.m_prefs.getFloat(this.m_key, ((Float) defValue).floatValue()));
        }
        // A null default goes through getString, so a Setting with no default can only hold a
        // string.
        if ((defValue instanceof String) || defValue == null) {
            return (T) this.m_prefs.getString(this.m_key, (String) defValue);
        }
        // A default of any other type yields null.
        return null;
    }

    public void set(T value) {
        SharedPreferences.Editor edit = this.m_prefs.edit();
        // The value's own class picks the putter, whatever the type of the default.
        if (value instanceof Boolean) {
            edit.putBoolean(this.m_key, ((Boolean) value).booleanValue());
        } else if (value instanceof Integer) {
            edit.putInt(this.m_key, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            edit.putLong(this.m_key, ((Long) value).longValue());
        } else if (value instanceof Float) {
            edit.putFloat(this.m_key, ((Float) value).floatValue());
        } else if (value instanceof String) {
            edit.putString(this.m_key, (String) value);
        } else if (value == null) {
            edit.remove(this.m_key);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background; a
        // value of an unsupported type applies an empty edit.
        edit.apply();
    }
}
