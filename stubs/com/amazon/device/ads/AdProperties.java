/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads, not served): the
 * properties of a loaded ad; as no ad loads, none is ever made.
 */
package com.amazon.device.ads;

public final class AdProperties {
	public enum AdType { IMAGE_BANNER }

	private final AdType adType;

	private AdProperties(AdType adType) {
		this.adType = adType;
	}

	public AdType getAdType() {
		return adType;
	}
}
