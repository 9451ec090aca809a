/*
 * Stand-in for the Millennial Media SDK (com.millennialmedia.android, not served): an ad
 * (banner or interstitial).
 */
package com.millennialmedia.android;

public interface MMAd {
}
