/*
 * Static wrapper over the default shared preferences. init must run before any get or put, and
 * each putString commits synchronously before it returns.
 */
package com.example.mydemo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用设置：SharedPreferences 的静态访问
 */
public class PreferenceUtil {
	private static SharedPreferences preferences;

	public static void init(Context context) {
		// The application context is stored, so no activity is kept alive by this field.
		preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
