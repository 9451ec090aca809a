/*
 * Stand-in for the Millennial Media SDK (com.millennialmedia.android, not served): why an ad
 * request failed.
 */
package com.millennialmedia.android;

public class MMException extends Exception {
	public MMException(String message) {
		super(message);
	}
}
