/*
 * Wraps a single lookup in the default preferences file, where keys such as remove_ads are kept. A
 * missing key yields defaultValue.
 */
package com.zentenia.lib;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's settings from its default shared preferences.
 */
public class SettingsHelper {

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}
}
