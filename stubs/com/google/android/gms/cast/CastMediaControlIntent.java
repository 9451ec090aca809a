// Stand-in for com.google.android.gms.cast.CastMediaControlIntent (play-services-cast of the code's
// era, not served): the Cast route categories and the Cast extras of media route requests.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
	private static final String CATEGORY_CAST_REMOTE_PLAYBACK = "com.google.android.gms.cast.CATEGORY_CAST_REMOTE_PLAYBACK";

	public static final String ACTION_SYNC_STATUS = "com.google.android.gms.cast.ACTION_SYNC_STATUS";
	public static final String EXTRA_CAST_APPLICATION_ID = "com.google.android.gms.cast.EXTRA_CAST_APPLICATION_ID";
	public static final String EXTRA_CAST_RELAUNCH_APPLICATION = "com.google.android.gms.cast.EXTRA_CAST_RELAUNCH_APPLICATION";
	public static final String EXTRA_DEBUG_LOGGING_ENABLED = "com.google.android.gms.cast.EXTRA_DEBUG_LOGGING_ENABLED";
	public static final String EXTRA_CAST_STOP_APPLICATION_WHEN_SESSION_ENDS = "com.google.android.gms.cast.EXTRA_CAST_STOP_APPLICATION_WHEN_SESSION_ENDS";

	private CastMediaControlIntent() {
	}

	/** The category of routes that run the given receiver application. */
	public static String categoryForRemotePlayback(String applicationId) {
		if (applicationId == null || applicationId.length() == 0)
			throw new IllegalArgumentException("applicationId must not be empty");
		return CATEGORY_CAST_REMOTE_PLAYBACK + "/" + applicationId;
	}

	/** The category of routes that run the default media receiver. */
	public static String categoryForRemotePlayback() {
		return CATEGORY_CAST_REMOTE_PLAYBACK;
	}
}
