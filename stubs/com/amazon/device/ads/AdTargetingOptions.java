/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads, not served): targeting
 * options of an ad request; none are used.
 */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
