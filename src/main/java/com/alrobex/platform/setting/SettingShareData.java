/*
 * Thin wrapper over the app's default SharedPreferences: getters fall back to the given default,
 * and each setter writes one key and commits before returning. getInstance builds a new wrapper on
 * every call, but all wrappers share the same preference file.
 */
package com.alrobex.platform.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 设置的存取，与 SystemManagerStatic 的设置是同一份默认 SharedPreferences
 */
public class SettingShareData {

	private SharedPreferences share;

	private SettingShareData(Context context) {
		// The application context is used, so the wrapper does not hold on to the caller's
		// activity.
		share = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static SettingShareData getInstance(Context context) {
		return new SettingShareData(context);
	}

	public int getKeyValueInt(String key, int defValue) {
		return share.getInt(key, defValue);
	}

	public String getKeyValueString(String key, String defValue) {
		return share.getString(key, defValue);
	}

	public void setKeyValue(String key, int value) {
		// commit writes synchronously on the calling thread and returns only after the store is
		// updated.
		share.edit().putInt(key, value).commit();
	}

	public void setKeyValue(String key, String value) {
		share.edit().putString(key, value).commit();
	}

	public void setKeyValue(String key, boolean value) {
		share.edit().putBoolean(key, value).commit();
	}
}
