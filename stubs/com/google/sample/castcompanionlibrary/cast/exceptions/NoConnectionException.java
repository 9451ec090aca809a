// Stand-in for the cast companion library's NoConnectionException (not served): thrown when there is no connection to a Cast device.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
	public NoConnectionException() {
	}

	public NoConnectionException(String message) {
		super(message);
	}
}
