package com.bridalio.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the ads package, kept in a preference file of its own.
 */
public class Utils {

	/**
	 * @return the value stored under key in file, or defValue when there is none. The stored type
	 *         is read as the type of defValue (Boolean, Integer, Long, Float, else String).
	 */
	public static Object getSharedPreferences(Context context, String file, String key, Object defValue) {
		SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		if (!prefs.contains(key))
			return defValue;
		if (defValue instanceof Boolean)
			return prefs.getBoolean(key, (Boolean) defValue);
		if (defValue instanceof Integer)
			return prefs.getInt(key, (Integer) defValue);
		if (defValue instanceof Long)
			return prefs.getLong(key, (Long) defValue);
		if (defValue instanceof Float)
			return prefs.getFloat(key, (Float) defValue);
		return prefs.getString(key, (String) defValue);
	}

	/**
	 * Stores value under key in file: a Boolean, Integer, Long or Float as that type, anything
	 * else as its String form.
	 */
	public static void setSharedPreferences(Context context, String file, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer)
			editor.putInt(key, (Integer) value);
		else if (value instanceof Long)
			editor.putLong(key, (Long) value);
		else if (value instanceof Float)
			editor.putFloat(key, (Float) value);
		else
			editor.putString(key, value == null ? null : String.valueOf(value));
		editor.commit();
	}
}
