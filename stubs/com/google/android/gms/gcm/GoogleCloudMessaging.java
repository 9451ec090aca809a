/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (GCM is not
 * served). There is no messaging service here: register issues a registration id of its own, a new
 * random one per sender the first time, the same one for that sender afterwards in this process.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the real class, whose getInstance uses the context, this one ignores it.
 */
public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

	private final Map<String, String> ids = new HashMap<String, String>();

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) instance = new GoogleCloudMessaging();
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) throw new IOException("INVALID_SENDER");
		String key = String.join(",", senderIds);
		String id = ids.get(key);
		if (id == null) {
			StringBuilder sb = new StringBuilder();
			// Never fails for lack of network, as the real register, which asks Google's servers,
			// can.
			for (int i = 0; i < 140; i++) sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
			id = sb.toString();
			ids.put(key, id);
		}
		return id;
	}
}
