/*
 * Stand-in for the AdColony SDK (com.jirbo.adcolony, not served): the SDK's
 * setup. Plain: no video ad is ever filled. Each listener added with addAdAvailabilityListener is
 * told, on the main thread a short while later (as a network round trip would), that every zone
 * given to configure has no video available.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdColony {
	static final long NO_FILL_DELAY_MS = 1000;

	private static final List<String> zoneIds = new ArrayList<String>();
	private static String clientOptions;
	private static String appId;

	private AdColony() {
	}

	public static synchronized void configure(Activity activity, String options, String app, String... zones) {
		clientOptions = options;
		appId = app;
		zoneIds.clear();
		zoneIds.addAll(Arrays.asList(zones));
	}

	public static synchronized void addAdAvailabilityListener(final AdColonyAdAvailabilityListener listener) {
		// Zones configured later go unreported; the real SDK reports each later availability
		// change.
		final List<String> zones = new ArrayList<String>(zoneIds);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				for (String zone : zones) listener.onAdColonyAdAvailabilityChange(false, zone);
			}
		}, NO_FILL_DELAY_MS);
	}
}
