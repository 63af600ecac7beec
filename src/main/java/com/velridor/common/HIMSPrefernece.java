package com.velridor.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored connection settings (IP and port of the device and of the stream), kept in the
 * SharedPreferences named HIMSValues.PREF_NAME of the application context.
 */
public class HIMSPrefernece {

	/**
	 * The preferences are looked up again on every call, so nothing is cached here.
	 */
	private static SharedPreferences getPreferences() {
		return HIMSApplication.getContext().getSharedPreferences(HIMSValues.PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String loadPreferences(String key, String def) {
		return getPreferences().getString(key, def);
	}

	public static int loadPreferences(String key, int def) {
		return getPreferences().getInt(key, def);
	}

	/**
	 * commit() writes synchronously, so the value is stored when the call returns; its result is
	 * ignored.
	 */
	public static void savePreferences(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * Synchronous like the String variant; a failed write is not reported.
	 */
	public static void savePreferences(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}
}
