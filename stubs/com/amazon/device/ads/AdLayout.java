/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads, not served): the banner
 * view. Plain: no ad is ever filled. loadAd answers through the listener set with setListener,
 * calling onAdFailedToLoad with NO_FILL on the main thread a short while later (as a network round
 * trip would), unless the listener was removed meanwhile. It shows nothing.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
	static final long NO_FILL_DELAY_MS = 1000;

	public enum AdSize { AD_SIZE_320x50 }

	private AdListener listener;

	public AdLayout(Context context, AdSize adSize) {
		super(context);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL, "No ad to show"));
			}
		}, NO_FILL_DELAY_MS);
		return true;
	}
}
