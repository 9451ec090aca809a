/*
 * Thin helpers around Android's Toast that show text or a string resource, plus a long toast shown
 * only when Device.bDebug is set.
 */
package com.bridalio.utils;

import android.content.Context;

import com.bridalio.data.Device;

public class Toast {
	
	/**
	 * SHORT and LONG equal Toast.LENGTH_SHORT and LENGTH_LONG, so they can be passed straight in
	 * as the duration.
	 */
	public static final int SHORT = 0;
	public static final int LONG = 1;
	
	public static void show(final Context context, final String msg, int duration) {
		android.widget.Toast.makeText(context, msg, duration).show();
	}
	
	public static void show(final Context context, final int rId, int duration) {
		android.widget.Toast.makeText(context, rId, duration).show();
	}

    public static void showToastDebug(Context context, String msg) 
    {
    	if (Device.bDebug)
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_LONG).show();
    }
}
