package com.bridalio.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP calls of the app. connectToServer answers the body (String) on status 200, the status
 * (Integer) on any other status, and null when no answer came (no connection, timeout). Timeouts
 * are in seconds; a value below 1 keeps the platform's default.
 */
public class ConnectionManager {

	/** GET url. */
	public static Object connectToServer(String url, int connTimeout, int soTimeout) {
		return request(url, null, connTimeout, soTimeout);
	}

	/** POST params to url as an HTML form. */
	public static Object connectToServer(String url, List<? extends NameValuePair> params, int connTimeout,
			int soTimeout) {
		StringBuilder form = new StringBuilder();
		try {
			for (NameValuePair p : params) {
				// '&' goes only between pairs, e.g. "a=1&b=2".
				if (form.length() != 0) form.append('&');
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
				// A null value is sent as an empty field, "name=".
				if (p.getValue() != null) form.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			// UTF-8 is always supported, so this branch only satisfies the checked exception.
			return null;
		}
		return request(url, form.toString(), connTimeout, soTimeout);
	}

	private static Object request(String url, String form, int connTimeout, int soTimeout) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, connTimeout, soTimeout);
			// A form makes the request a POST; without one it stays a GET.
			if (form != null) {
				byte[] body = form.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Sends the body unbuffered, with its Content-Length set from the byte count.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			// Any other status, 201 and 204 included, comes back as an Integer and the body is not
			// read.
			if (status != HttpURLConnection.HTTP_OK) return Integer.valueOf(status);
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			Log.e("connection failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** The body of url, or null when it is not served with status 200. */
	public static byte[] downloadFile(String url) {
		HttpURLConnection conn = null;
		try {
			// Downloads use fixed 60-second timeouts, whatever the callers of connectToServer
			// pass.
			conn = open(url, 60, 60);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			Log.e("download failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** Saves url at localPath (folders made); false, with no file left, when that fails. */
	public static boolean downloadFile(String url, String localPath) {
		return downloadFile(url, localPath, null);
	}

	/**
	 * As above, reporting percent done to task when the size is known; stops when the task's
	 * thread is interrupted (the task was cancelled).
	 */
	public static boolean downloadFile(String url, String localPath, AsyncTask task) {
		HttpURLConnection conn = null;
		File file = new File(localPath);
		boolean started = false, done = false;
		try {
			conn = open(url, 60, 60);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			// -1 when the server sends no length; then no progress is reported.
			long total = conn.getContentLength();
			// If the folders cannot be made, opening the file below throws and the method returns
			// false.
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			// From here on, any failure deletes the partial file.
			started = true;
			try {
				byte[] buffer = new byte[8192];
				long count = 0;
				int n, lastPercent = -1;
				while ((n = in.read(buffer)) != -1) {
					// Checked once per buffer, so a cancel stops the copy after the current read
					// and the partial file is deleted.
					if (Thread.currentThread().isInterrupted()) return false;
					out.write(buffer, 0, n);
					count += n;
					if (task != null && total > 0) {
						// Long arithmetic keeps count * 100 from overflowing; e.g. 4096 of 8192
						// bytes gives 50.
						int percent = (int) (count * 100 / total);
						// Only changes are posted, so there are at most 101 updates.
						if (percent != lastPercent) {
							lastPercent = percent;
							task.updateProgress(percent);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			done = true;
			return true;
		} catch (Exception e) {
			Log.e("download failed: " + url + " " + e);
			return false;
		} finally {
			if (conn != null) conn.disconnect();
			// Covers both the early return on interrupt and an exception after the file was
			// opened.
			if (started && !done) file.delete();
		}
	}

	private static HttpURLConnection open(String url, int connTimeout, int soTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Seconds to milliseconds; a value below 1 keeps the platform default.
		if (connTimeout > 0) conn.setConnectTimeout(connTimeout * 1000);
		if (soTimeout > 0) conn.setReadTimeout(soTimeout * 1000);
		return conn;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
