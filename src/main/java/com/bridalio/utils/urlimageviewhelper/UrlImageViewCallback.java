package com.bridalio.utils.urlimageviewhelper;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Receives each finished image load, including ones served from a cache.
 */
public interface UrlImageViewCallback {
	/**
	 * Called after an image has been loaded.
	 * @param imageView The ImageView being loaded into.
	 * @param loadedBitmapDrawable The loaded drawable.
	 * @param url The url of the file being loaded.
	 * @param loadedFromCache true if the image was served from a cache.
	 */
	public void onLoaded(final ImageView imageView, final Drawable loadedBitmapDrawable, final String url, final boolean loadedFromCache);
}
