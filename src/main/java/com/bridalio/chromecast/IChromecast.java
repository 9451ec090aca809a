/*
 * Declares the two callbacks ChromecastManager uses: one that receives ChromecastData to display,
 * and one that is told when a session starts or ends.
 */
package com.bridalio.chromecast;

public interface IChromecast {
	public static interface IChromecastView {
		void update(ChromecastData data);
	}

	public static interface IChromecastStatus {
		void onChromecastStartSession();

		void onChromecastEndSession();
	}
}
