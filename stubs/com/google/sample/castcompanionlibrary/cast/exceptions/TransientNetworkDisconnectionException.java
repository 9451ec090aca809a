// Stand-in for the cast companion library's TransientNetworkDisconnectionException (not served): thrown when the connection to the Cast device is briefly lost.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
	public TransientNetworkDisconnectionException() {
	}

	public TransientNetworkDisconnectionException(String message) {
		super(message);
	}
}
