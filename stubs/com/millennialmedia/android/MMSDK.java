/*
 * Stand-in for the Millennial Media SDK (com.millennialmedia.android, not served): SDK-wide
 * settings. getDefaultAdId gives one view id, made once.
 */
package com.millennialmedia.android;

import android.view.View;

public final class MMSDK {
	private static int defaultAdId;

	private MMSDK() {
	}

	public static synchronized int getDefaultAdId() {
		if (defaultAdId == 0) defaultAdId = View.generateViewId();
		return defaultAdId;
	}
}
