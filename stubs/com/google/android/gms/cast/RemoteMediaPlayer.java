// Stand-in for com.google.android.gms.cast.RemoteMediaPlayer (play-services-cast, not served). It
// is the player of the stand-in Chromecast itself (no network): load takes a MediaInfo and plays it
// when its content id is an http(s) URL (else it goes idle with IDLE_REASON_ERROR and the result
// fails); stop makes it idle (IDLE_REASON_CANCELED). Every change goes to the status listener.
// reportPlayerState lets a test play the device's own changes (buffering, pause, error...).
package com.google.android.gms.cast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer {

	public interface MediaChannelResult extends Result {
	}

	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	private MediaStatus mediaStatus;
	private double streamVolume = 1.0;
	private OnStatusUpdatedListener statusListener;

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		statusListener = listener;
	}

	/** Null until media is loaded. */
	public MediaStatus getMediaStatus() {
		return mediaStatus;
	}

	/**
	 * playPosition is ignored here, unlike the library, whose player starts the media there.
	 */
	public MediaChannelResult load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
		String url = mediaInfo == null ? null : mediaInfo.getContentId();
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			update(mediaInfo, MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_ERROR);
			return result(CommonStatusCodes.ERROR);
		}
		update(mediaInfo, autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
				MediaStatus.IDLE_REASON_NONE);
		return result(CommonStatusCodes.SUCCESS);
	}

	public MediaChannelResult stop() {
		if (mediaStatus == null)
			return result(CommonStatusCodes.ERROR);
		update(mediaStatus.getMediaInfo(), MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED);
		return result(CommonStatusCodes.SUCCESS);
	}

	/** volume from 0 to 1 */
	public MediaChannelResult setStreamVolume(double volume) {
		if (volume < 0 || volume > 1 || Double.isNaN(volume))
			return result(CommonStatusCodes.ERROR);
		streamVolume = volume;
		if (mediaStatus != null)
			update(mediaStatus.getMediaInfo(), mediaStatus.getPlayerState(), mediaStatus.getIdleReason());
		return result(CommonStatusCodes.SUCCESS);
	}

	/**
	 * The device changes state by itself (for a test: buffering, paused, idle with a reason); the
	 * loaded media stays.
	 */
	public void reportPlayerState(int playerState, int idleReason) {
		update(mediaStatus == null ? null : mediaStatus.getMediaInfo(), playerState,
				playerState == MediaStatus.PLAYER_STATE_IDLE ? idleReason : MediaStatus.IDLE_REASON_NONE);
	}

	private void update(MediaInfo mediaInfo, int playerState, int idleReason) {
		mediaStatus = new MediaStatus(mediaInfo, playerState, idleReason, streamVolume);
		if (statusListener != null)
			statusListener.onStatusUpdated();
	}

	private static MediaChannelResult result(int statusCode) {
		final Status status = new Status(statusCode);
		return new MediaChannelResult() {
			@Override
			public Status getStatus() {
				return status;
			}
		};
	}
}
