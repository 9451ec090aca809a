/*
 * Stand-in for android-websockets' com.codebutler.android_websockets.WebSocketClient (not served by
 * any registry). A working client: each connect() opens a new connection through Java-WebSocket
 * (org.java_websocket.client.WebSocketClient) and hands its events to the Listener, on
 * Java-WebSocket's own thread. Only the members ServerManager uses.
 */
package com.codebutler.android_websockets;

import android.util.Log;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSocketClient {
	private static final String TAG = "WebSocketClient";

	public interface Listener {
		void onConnect();
		void onMessage(String message);
		void onMessage(byte[] data);
		void onDisconnect(int code, String reason);
		void onError(Exception error);
	}

	private final URI uri;
	private final Listener listener;
	private final Map<String, String> headers = new HashMap<String, String>();
	// The connection whose events reach the listener; one that was disconnected or replaced is
	// silent, so a late close of an old connection does not end a newer one.
	private Connection connection;

	public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
		this.uri = uri;
		this.listener = listener;
		if (extraHeaders != null) {
			for (BasicNameValuePair header : extraHeaders) {
				headers.put(header.getName(), header.getValue());
			}
		}
	}

	/** Opens a connection in the background unless one is already open or opening. */
	public void connect() {
		Connection c;
		synchronized (this) {
			if (connection != null && !connection.isClosed()) return;
			c = connection = new Connection(uri, headers);
		}
		c.connect();
	}

	/** Closes the connection; the listener hears nothing more of it. */
	public void disconnect() {
		Connection c;
		synchronized (this) {
			c = connection;
			connection = null;
		}
		if (c != null) c.close();
	}

	public synchronized boolean isConnected() {
		return connection != null && connection.isOpen();
	}

	/** Sends a text frame; while not connected the text is dropped (and logged). */
	public void send(String text) {
		Connection c;
		synchronized (this) {
			c = connection;
		}
		try {
			if (c != null && c.isOpen()) {
				c.send(text);
				return;
			}
		} catch (RuntimeException e) {
			// closed between the check and the send
		}
		Log.w(TAG, "not connected, dropped: " + text);
	}

	private synchronized boolean isCurrent(Connection c) {
		return connection == c;
	}

	private class Connection extends org.java_websocket.client.WebSocketClient {
		Connection(URI uri, Map<String, String> headers) {
			super(uri, headers);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			if (isCurrent(this)) listener.onConnect();
		}

		@Override
		public void onMessage(String message) {
			if (isCurrent(this)) listener.onMessage(message);
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			if (!isCurrent(this)) return;
			byte[] data = new byte[bytes.remaining()];
			bytes.get(data);
			listener.onMessage(data);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			synchronized (WebSocketClient.this) {
				if (connection != this) return;
				connection = null;
			}
			listener.onDisconnect(code, reason);
		}

		@Override
		public void onError(Exception ex) {
			if (isCurrent(this)) listener.onError(ex);
		}
	}
}
