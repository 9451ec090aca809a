// Stand-in for android.support.v7.media.MediaItemMetadata (mediarouter-v7, not served): the
// metadata keys of a media item sent to a route.
package android.support.v7.media;

public final class MediaItemMetadata {
	public static final String KEY_TITLE = "android.media.metadata.TITLE";
	public static final String KEY_ARTIST = "android.media.metadata.ARTIST";
	public static final String KEY_ARTWORK_URI = "android.media.metadata.ARTWORK_URI";

	private MediaItemMetadata() {
	}
}
