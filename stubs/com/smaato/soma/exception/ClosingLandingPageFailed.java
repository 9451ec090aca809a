/*
 * Stand-in for the Smaato SOMA SDK (com.smaato.soma, not served): the failure
 * a landing page listener may throw.
 */
package com.smaato.soma.exception;

public class ClosingLandingPageFailed extends Exception {
	public ClosingLandingPageFailed(String message) {
		super(message);
	}
}
