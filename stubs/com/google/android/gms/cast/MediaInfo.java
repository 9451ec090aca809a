// Stand-in for com.google.android.gms.cast.MediaInfo (play-services-cast, not served): the media
// item (URL as content id, MIME type, stream type, metadata) that loadMedia sends to the device.
package com.google.android.gms.cast;

/**
 * Holds a media item that the Builder fills in place; build() here checks nothing, while the
 * library's build rejects an unset stream type.
 */
public final class MediaInfo {
	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String contentId;
	private int streamType = -1;
	private String contentType;
	private MediaMetadata metadata;

	private MediaInfo(String contentId) {
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

	public String getContentType() {
		return contentType;
	}

	public MediaMetadata getMetadata() {
		return metadata;
	}

	@Override
	public String toString() {
		return "MediaInfo{" + contentId + ", " + contentType + ", stream type " + streamType + ", " + metadata + "}";
	}

	public static class Builder {
		private final MediaInfo info;

		public Builder(String contentId) {
			info = new MediaInfo(contentId);
		}

		public Builder setStreamType(int streamType) {
			info.streamType = streamType;
			return this;
		}

		public Builder setContentType(String contentType) {
			info.contentType = contentType;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			info.metadata = metadata;
			return this;
		}

		public MediaInfo build() {
			return info;
		}
	}
}
