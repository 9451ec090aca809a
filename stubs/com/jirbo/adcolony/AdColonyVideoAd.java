/*
 * Stand-in for the AdColony SDK (com.jirbo.adcolony, not served): a video ad
 * in a zone. Plain: never ready, and show plays nothing.
 */
package com.jirbo.adcolony;

public class AdColonyVideoAd {
	private final String zoneId;

	public AdColonyVideoAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
