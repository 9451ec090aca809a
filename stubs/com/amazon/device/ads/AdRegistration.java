/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads, not served): the SDK's
 * registration. Plain: it keeps the settings it is given.
 */
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
	private static boolean logging;
	private static boolean testing;
	private static String appKey;

	private AdRegistration() {
	}

	public static void enableLogging(Context context, boolean enable) {
		logging = enable;
	}

	public static void enableTesting(Context context, boolean enable) {
		testing = enable;
	}

	public static void setAppKey(Context context, String key) {
		appKey = key;
	}
}
