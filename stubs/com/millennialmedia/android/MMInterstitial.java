/*
 * Stand-in for the Millennial Media SDK (com.millennialmedia.android, not served): the
 * interstitial. Plain: no ad is ever filled. fetch answers the listener with requestFailed on the
 * main thread a short while later; isAdAvailable is false and display shows nothing.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {
	private RequestListener listener;
	private MMRequest request;
	private String apid;

	public MMInterstitial(Context context) {
	}

	public void setMMRequest(MMRequest request) {
		this.request = request;
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void fetch() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				RequestListener l = listener;
				if (l != null) l.requestFailed(MMInterstitial.this, new MMException("No ad available"));
			}
		}, MMAdView.NO_FILL_DELAY_MS);
	}

	public boolean isAdAvailable() {
		return false;
	}

	public boolean display() {
		return false;
	}
}
