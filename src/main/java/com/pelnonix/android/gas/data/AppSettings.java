/*
 * Gives typed access to the app's private "settings_app" SharedPreferences file. Each accessor
 * wraps the shared m_prefs in a new Setting with a fixed key and a third value argument, so the
 * stored data lives only in the preferences. The constructor is package-private, so only code in
 * this package can create one.
 */
package com.pelnonix.android.gas.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnonix.android.data.Setting;

public class AppSettings {
	private SharedPreferences m_prefs = null;

	AppSettings(Context context) {
		// MODE_PRIVATE limits the file to this app. Values saved earlier are read only while the
		// file name stays the same.
		m_prefs = context.getSharedPreferences("settings_app",
				Context.MODE_PRIVATE);
	}

	public SharedPreferences getPref() {
		return this.m_prefs;
	}

	/**
	 * Key strings are the stored names: renaming one leaves values saved under the old key unread.
	 * The null here and the 0 for the expiration match AccessToken.loadFromAppSettings, which
	 * treats a null token, or an expiry that is not after now, as no token.
	 */
	public Setting<String> accessToken() {
		return new Setting<>(m_prefs, "accessToken", null);
	}

	public Setting<Long> accessTokenExpiration() {
		return new Setting<>(m_prefs, "accessTokenExpiration", Long.valueOf(0));
	}

	public Setting<String> advertisingId() {
		return new Setting<>(m_prefs, "advertisingId", null);
	}

	public Setting<Long> appInstallDate() {
		return new Setting<>(m_prefs, "appInstallDate", Long.valueOf(0));
	}

	public Setting<Long> appPreviousStartDate() {
		return new Setting<>(m_prefs, "appPreviousStartDate", Long.valueOf(0));
	}

	public Setting<Integer> appStartCount() {
		return new Setting<>(m_prefs, "appStartCount", Integer.valueOf(0));
	}

	public Setting<Long> appStartDate() {
		return new Setting<>(m_prefs, "appStartDate", Long.valueOf(0));
	}

	public Setting<String> externalAppEntryTracking() {
		return new Setting<>(m_prefs, "externalAppEntryTracking", null);
	}

	public Setting<String> gasSort() {
		return new Setting<>(m_prefs, "gasSort", "distance");
	}

	public Setting<String> gasGrade() {
		return new Setting<>(m_prefs, "gasGrade", "regular");
	}

	public Setting<Boolean> limitAdTracking() {
		return new Setting<>(m_prefs, "limitAdTracking", Boolean.FALSE);
	}

	public Setting<String> locationHistory() {
		return new Setting<>(m_prefs, "locationHistory", null);
	}

	public Setting<Boolean> myBookInteracted() {
		return new Setting<>(m_prefs, "myBookInteracted", Boolean.FALSE);
	}

	public Setting<Integer> mybookCollectionCount() {
		return new Setting<>(m_prefs, "mybookCollectionCount", Integer.valueOf(0));
	}

	public Setting<Integer> prop70LastSent() {
		return new Setting<>(m_prefs, "prop70LastSent", Integer.valueOf(0));
	}

	public Setting<String> uniqueAppId() {
		return new Setting<>(m_prefs, "uniqueAppId", null);
	}
}
