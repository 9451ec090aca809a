/*
 * Stand-in for the AdColony SDK (com.jirbo.adcolony, not served): the listener
 * for video availability in a zone.
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
