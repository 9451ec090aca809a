// Stand-in for android.support.v7.media.MediaSessionStatus (mediarouter-v7, not served): reads the
// state of a media session from the bundle a route sends back.
package android.support.v7.media;

import android.os.Bundle;

public final class MediaSessionStatus {
	public static final int SESSION_STATE_ACTIVE = 0;
	public static final int SESSION_STATE_ENDED = 1;
	public static final int SESSION_STATE_INVALIDATED = 2;

	private static final String KEY_SESSION_STATE = "sessionState";

	private final Bundle bundle;

	private MediaSessionStatus(Bundle bundle) {
		this.bundle = bundle;
	}

	/** Null for a null bundle. */
	public static MediaSessionStatus fromBundle(Bundle bundle) {
		return bundle != null ? new MediaSessionStatus(bundle) : null;
	}

	public int getSessionState() {
		return bundle.getInt(KEY_SESSION_STATE, SESSION_STATE_INVALIDATED);
	}
}
