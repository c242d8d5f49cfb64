package com.pelnonix.android.data;

import android.content.SharedPreferences;

/**
 * A single SharedPreferences key whose default value also decides the stored type.
 */
public class Setting<T> {
    private T m_defValue;
    private String m_key;
    private SharedPreferences m_prefs;

    public Setting(SharedPreferences sharedPreferences, String str, T obj) {
        this.m_prefs = sharedPreferences;
        this.m_key = str;
        this.m_defValue = obj;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        // the type of the default value decides which preference getter is used
        Object obj = this.m_defValue;
        if (obj instanceof Boolean) {
            return (T) Boolean.valueOf(this.m_prefs.getBoolean(this.m_key, ((Boolean) obj).booleanValue()));
        }
        if (obj instanceof Integer) {
            return (T) Integer.valueOf(this.m_prefs.getInt(this.m_key, ((Integer) obj).intValue()));
        }
        if (obj instanceof Long) {
            return (T) Long.valueOf(this.m_prefs.getLong(this.m_key, ((Long) obj).longValue()));
        }
        if (obj instanceof Float) {
            return (T) Float.valueOf(this.m_prefs.getFloat(this.m_key, ((Float) obj).floatValue()));
        }
        // A null default is read as a String; a default of any other type makes get return null.
        if ((obj instanceof String) || obj == null) {
            return (T) this.m_prefs.getString(this.m_key, (String) obj);
        }
        return null;
    }

    /**
     * Null removes the key; a value of an unsupported type still commits an empty edit and changes
     * nothing.
     */
    public void set(T obj) {
        SharedPreferences.Editor edit = this.m_prefs.edit();
        if (obj instanceof Boolean) {
            edit.putBoolean(this.m_key, ((Boolean) obj).booleanValue());
        } else if (obj instanceof Integer) {
            edit.putInt(this.m_key, ((Integer) obj).intValue());
        } else if (obj instanceof Long) {
            edit.putLong(this.m_key, ((Long) obj).longValue());
        } else if (obj instanceof Float) {
            edit.putFloat(this.m_key, ((Float) obj).floatValue());
        } else if (obj instanceof String) {
            edit.putString(this.m_key, (String) obj);
        } else if (obj == null) {
            edit.remove(this.m_key);
        }
        // apply commits asynchronously; the in-memory preferences reflect the change immediately.
        edit.apply();
    }
}
