package com.bridalio.ads;

import java.util.List;

import org.apache.http.NameValuePair;

import com.bridalio.utils.ConnectionManager;

/**
 * HTTP for the ads server.
 */
public class MDCConnectionManager {

	// Used when a caller passes a timeout of 0 or less
	static final int DEFAULT_TIMEOUT = 30;

	/**
	 * POSTs params as a form (UTF-8), as ConnectionManager does.
	 *
	 * @param connTimeout
	 *            seconds to connect
	 * @param soTimeout
	 *            seconds to wait for data
	 * @return the body as a String when the server answers 200, the status as an Integer when it
	 *         answers anything else, null when the server cannot be reached or times out
	 */
	public static Object connectToServer(String url, List<NameValuePair> params, int connTimeout, int soTimeout) {
		// A timeout of 0 or less becomes 30 seconds here, whereas ConnectionManager alone would
		// keep the platform default.
		return ConnectionManager.connectToServer(url, params, connTimeout > 0 ? connTimeout : DEFAULT_TIMEOUT,
				soTimeout > 0 ? soTimeout : DEFAULT_TIMEOUT);
	}
}
