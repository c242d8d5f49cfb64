/*
 * Exposes per-user flags kept in a private SharedPreferences file, returning a fresh Setting
 * wrapper on each call.
 */
package com.pelnonix.android.gas.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnonix.android.data.Setting;

public class UserSettings
{
	private SharedPreferences m_prefs;

	UserSettings(Context context)
    {
        m_prefs = context.getSharedPreferences("settings_user", Context.MODE_PRIVATE);
    }

	public Setting<Boolean> allowPersonalInfoToBeSharedUnderCCPA()
	{
		// Defaults to true when the key has never been stored; the dialog flag below defaults to
		// false.
		return new Setting<>(m_prefs, "allowPersonalInfo", Boolean.TRUE);
	}

	public Setting<Boolean> isUserSeenPrivacyPolicyDialog() {
		return new Setting<>(this.m_prefs, "is_user_seen_privacy_policy_dialog", Boolean.FALSE);
	}
}
