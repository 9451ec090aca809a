/*
 * Stand-in for the Millennial Media SDK (com.millennialmedia.android, not served): the banner
 * view. Plain: no ad is ever filled. Each getAd answers the listener set with setListener with
 * requestFailed, on the main thread a short while later (as a network round trip would), unless the
 * listener was removed meanwhile. It shows nothing.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout implements MMAd {
	static final long NO_FILL_DELAY_MS = 1000;

	private RequestListener listener;
	private String apid;
	private int adWidth;
	private int adHeight;

	public MMAdView(Context context) {
		super(context);
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setWidth(int width) {
		adWidth = width;
	}

	public void setHeight(int height) {
		adHeight = height;
	}

	public void getAd() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				RequestListener l = listener;
				if (l != null) l.requestFailed(MMAdView.this, new MMException("No ad available"));
			}
		}, NO_FILL_DELAY_MS);
	}
}
