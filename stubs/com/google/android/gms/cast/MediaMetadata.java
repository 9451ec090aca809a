// Stand-in for com.google.android.gms.cast.MediaMetadata (play-services-cast, not served): the
// title, subtitle, studio and images of a media item sent to a Cast device.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaMetadata {
	public static final int MEDIA_TYPE_MOVIE = 1;

	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
	public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
	public static final String KEY_STUDIO = "com.google.android.gms.cast.metadata.STUDIO";
	public static final String KEY_ARTIST = "com.google.android.gms.cast.metadata.ARTIST";

	private final int mediaType;
	private final Map<String, String> strings = new HashMap<String, String>();
	private final List<WebImage> images = new ArrayList<WebImage>();

	public MediaMetadata(int mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * Takes any key; the library throws for a null, empty or non-string predefined key.
	 */
	public void putString(String key, String value) {
		strings.put(key, value);
	}

	/** Null when the key was not put. */
	public String getString(String key) {
		return strings.get(key);
	}

	public void addImage(WebImage image) {
		images.add(image);
	}

	public List<WebImage> getImages() {
		return images;
	}

	@Override
	public String toString() {
		return "MediaMetadata{type " + mediaType + ", " + strings + ", " + images.size() + " image(s)}";
	}
}
