/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing, not served): the answer
 * to an item data request; this stand-in never sends one.
 */
package com.amazon.inapp.purchasing;

public final class ItemDataResponse {
	private ItemDataResponse() {
	}
}
