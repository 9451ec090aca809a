/*
 * Sends messages to android.util.Log under the fixed tag LIVE_MEDIA, only while Device.bDebug is
 * true; null messages are dropped.
 */
package com.bridalio.utils;

import com.bridalio.data.Device;

public class Log {
	public static final String tag = "LIVE_MEDIA";

	public static void i(String msg) {
		if (Device.bDebug && msg != null) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void e(String msg) {
		if (Device.bDebug && msg != null) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void d(String msg) {
		if (Device.bDebug && msg != null) {
			android.util.Log.d(tag, msg);
		}
	}
}
