/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing, not served): the place
 * in a user's receipts that a purchase updates request starts from.
 */
package com.amazon.inapp.purchasing;

public final class Offset {
	/** After the last receipt. */
	public static final Offset END = new Offset();

	private Offset() {
	}
}
