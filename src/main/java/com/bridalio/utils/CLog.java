/*
 * Offers static logging methods named i, e, d and w, taking a message with or without a tag or a
 * Throwable. Every body is empty, so each call returns without logging anything.
 */
package com.bridalio.utils;

public class CLog {
	public static String tag = "Wallpaper";
	
	public static void i(String tag, String message) {
	}
	
	public static void e(String tag, String message) {
	}
	
	public static void d(String tag, String message) {
	}
	
	public static void i(String message) {
	}
	
	public static void e(String message) {
	}
	
	public static void d(String message) {
	}
	
	public static void w(String tag, String message) {
	}
	
	public static void w(String message) {
	}

	public static void w(String tag, String msg, Throwable tr) {
	}
	
	public static void e(String tag, String msg, Throwable tr) {
	}

	public static void i(String tag, String msg, Throwable tr) {
	}

}
