/*
 * Stand-in for the Smaato SOMA SDK (com.smaato.soma, not served): the banner
 * view. Plain: no ad is ever filled. asyncLoadNewBanner answers each listener added with
 * addAdListener with a banner whose error code is NO_AD_AVAILABLE, on the main thread a short while
 * later (as a network round trip would). It shows nothing and, having nothing to refresh, keeps the
 * auto-reload settings without reloading.
 */
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.smaato.soma.exception.AdReceiveFailed;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends BaseView {
	static final long NO_FILL_DELAY_MS = 1000;

	private final AdSettings adSettings = new AdSettings();
	private final List<AdListenerInterface> adListeners = new ArrayList<AdListenerInterface>();
	private BannerStateListener bannerStateListener;
	private int autoReloadFrequency;
	private boolean autoReloadEnabled;

	public BannerView(Context context) {
		super(context);
	}

	public AdSettings getAdSettings() {
		return adSettings;
	}

	public void setAutoReloadFrequency(int seconds) {
		autoReloadFrequency = seconds;
	}

	public void setAutoReloadEnabled(boolean enabled) {
		autoReloadEnabled = enabled;
	}

	public void addAdListener(AdListenerInterface listener) {
		adListeners.add(listener);
	}

	public void setBannerStateListener(BannerStateListener listener) {
		bannerStateListener = listener;
	}

	public void asyncLoadNewBanner() {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				AdDownloaderInterface downloader = new AdDownloaderInterface() {
				};
				ReceivedBannerInterface noAd = new ReceivedBannerInterface() {
					@Override
					public ErrorCode getErrorCode() {
						return ErrorCode.NO_AD_AVAILABLE;
					}
				};
				for (AdListenerInterface listener : new ArrayList<AdListenerInterface>(adListeners)) {
					try {
						listener.onReceiveAd(downloader, noAd);
					} catch (AdReceiveFailed e) {
						Log.w("BannerView", e);
					}
				}
			}
		}, NO_FILL_DELAY_MS);
	}
}
