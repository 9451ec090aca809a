// Stand-in for com.google.android.gms.cast.MediaStatus (play-services-cast, not served): what the
// stand-in Chromecast reports about the media it was given (see RemoteMediaPlayer).
package com.google.android.gms.cast;

/**
 * Holds a fixed snapshot of player state, idle reason, volume and media; unlike the library, this
 * stub has no IDLE_REASON_FINISHED, so reason 1 has no name here.
 */
public final class MediaStatus {
	public static final int PLAYER_STATE_UNKNOWN = 0;
	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;
	public static final int PLAYER_STATE_BUFFERING = 4;

	public static final int IDLE_REASON_NONE = 0;
	public static final int IDLE_REASON_CANCELED = 2;
	public static final int IDLE_REASON_INTERRUPTED = 3;
	public static final int IDLE_REASON_ERROR = 4;

	private final MediaInfo mediaInfo;
	private final int playerState;
	private final int idleReason;
	private final double streamVolume;

	MediaStatus(MediaInfo mediaInfo, int playerState, int idleReason, double streamVolume) {
		this.mediaInfo = mediaInfo;
		this.playerState = playerState;
		this.idleReason = idleReason;
		this.streamVolume = streamVolume;
	}

	public MediaInfo getMediaInfo() {
		return mediaInfo;
	}

	public int getPlayerState() {
		return playerState;
	}

	/** IDLE_REASON_NONE unless the player is idle. */
	public int getIdleReason() {
		return idleReason;
	}

	/** From 0 to 1. */
	public double getStreamVolume() {
		return streamVolume;
	}

	@Override
	public String toString() {
		return "MediaStatus{state " + playerState + ", idle reason " + idleReason + ", volume " + streamVolume + ", " + mediaInfo + "}";
	}
}
