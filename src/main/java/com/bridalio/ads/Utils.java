package com.bridalio.ads;

import android.content.Context;

import com.bridalio.utils.Tools;

/**
 * Preferences of the ads package, kept in a preference file of its own; hands on to Tools.
 */
public class Utils {

	/** @return the value stored under key in file, or defValue when there is none. */
	public static Object getSharedPreferences(Context context, String file, String key, Object defValue) {
		// Keys belong to a file, so the same key in two files holds two separate values.
		return Tools.getSharedPreferences(context, file, key, defValue);
	}

	/** Stores value under key in file. */
	public static void setSharedPreferences(Context context, String file, String key, Object value) {
		// The value goes into the named file, not the app's default preferences.
		Tools.setSharedPreferences(context, file, key, value);
	}
}
