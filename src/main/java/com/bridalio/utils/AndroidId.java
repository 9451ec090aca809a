package com.bridalio.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's Android id, hashed so the raw id is never sent to a server.
 */
public class AndroidId {

	/**
	 * @return the MD5 of Settings.Secure.ANDROID_ID as 32 lower-case hex digits, or null when the
	 *         device reports no id.
	 */
	public static String md5OfAndroidId(Context context) {
		// Only the hash leaves this method; it stays the same for as long as the device's id does.
		return Utils.md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}
}
