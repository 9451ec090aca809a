// Stand-in for android.support.v7.media.MediaItemStatus (mediarouter-v7, not served): reads the
// playback status of a media item from the bundle a route sends back.
package android.support.v7.media;

import android.os.Bundle;

public final class MediaItemStatus {
	public static final int PLAYBACK_STATE_PLAYING = 1;
	public static final int PLAYBACK_STATE_PAUSED = 2;
	public static final int PLAYBACK_STATE_BUFFERING = 3;
	public static final int PLAYBACK_STATE_FINISHED = 4;
	public static final int PLAYBACK_STATE_CANCELED = 5;
	public static final int PLAYBACK_STATE_INVALIDATED = 6;
	public static final int PLAYBACK_STATE_ERROR = 7;

	public static final String EXTRA_HTTP_STATUS_CODE = "android.media.status.extra.HTTP_STATUS_CODE";
	public static final String EXTRA_HTTP_RESPONSE_HEADERS = "android.media.status.extra.HTTP_RESPONSE_HEADERS";

	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String KEY_PLAYBACK_STATE = "playbackState";
	private static final String KEY_CONTENT_POSITION = "contentPosition";
	private static final String KEY_CONTENT_DURATION = "contentDuration";
	private static final String KEY_EXTRAS = "extras";

	private final Bundle bundle;

	private MediaItemStatus(Bundle bundle) {
		this.bundle = bundle;
	}

	/** Null for a null bundle. */
	public static MediaItemStatus fromBundle(Bundle bundle) {
		return bundle != null ? new MediaItemStatus(bundle) : null;
	}

	public long getTimestamp() {
		return bundle.getLong(KEY_TIMESTAMP);
	}

	public int getPlaybackState() {
		return bundle.getInt(KEY_PLAYBACK_STATE, PLAYBACK_STATE_ERROR);
	}

	/** -1 when unknown. */
	public long getContentPosition() {
		return bundle.getLong(KEY_CONTENT_POSITION, -1);
	}

	/** -1 when unknown. */
	public long getContentDuration() {
		return bundle.getLong(KEY_CONTENT_DURATION, -1);
	}

	public Bundle getExtras() {
		return bundle.getBundle(KEY_EXTRAS);
	}
}
