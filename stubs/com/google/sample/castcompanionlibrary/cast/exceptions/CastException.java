// Stand-in for the cast companion library's CastException (not served): thrown when an operation on the Cast device failed.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class CastException extends Exception {
	public CastException() {
	}

	public CastException(String message) {
		super(message);
	}
}
