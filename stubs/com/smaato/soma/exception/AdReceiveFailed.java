/*
 * Stand-in for the Smaato SOMA SDK (com.smaato.soma, not served): the failure
 * a banner listener may throw.
 */
package com.smaato.soma.exception;

public class AdReceiveFailed extends Exception {
	public AdReceiveFailed(String message) {
		super(message);
	}
}
