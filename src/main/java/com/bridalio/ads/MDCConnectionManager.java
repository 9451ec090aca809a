package com.bridalio.ads;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP for the ads server.
 */
public class MDCConnectionManager {

	// Used when a caller passes a timeout of 0 or less
	static final int DEFAULT_TIMEOUT = 30;

	/**
	 * POSTs params as a form (UTF-8).
	 *
	 * @param connTimeout
	 *            seconds to connect
	 * @param soTimeout
	 *            seconds to wait for data
	 * @return the body as a String when the server answers 200, the status as an Integer when it
	 *         answers anything else, null when the server cannot be reached or times out
	 */
	public static Object connectToServer(String url, List<NameValuePair> params, int connTimeout, int soTimeout) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					if (form.length() > 0)
						form.append('&');
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					if (pair.getValue() != null)
						form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout((connTimeout > 0 ? connTimeout : DEFAULT_TIMEOUT) * 1000);
			conn.setReadTimeout((soTimeout > 0 ? soTimeout : DEFAULT_TIMEOUT) * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				return Integer.valueOf(status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				data.write(buffer, 0, n);
			}
			in.close();
			return new String(data.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
