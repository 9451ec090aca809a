package com.bridalio.utils.urlimageviewhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows the image at a URL (http, https, file:// or a plain local path) in an ImageView. Decoded
 * images are kept in a memory cache and downloads in a file cache in the app's cache folder, both
 * keyed by the URL; cleanFile forgets both so the next load reads the source again. Loads run on
 * background threads and finish on the main thread; a view that was given another URL meanwhile
 * keeps that one.
 */
public final class UrlImageViewHelper implements Constants {

	private static final String CACHE_DIR = "urlimageviewhelper";

	private static final SoftReferenceHashTable<String, Drawable> memoryCache = new SoftReferenceHashTable<String, Drawable>();

	// The URL each view should show now (touched on the main thread only)
	private static final Map<ImageView, String> pendingViews = new WeakHashMap<ImageView, String>();

	/**
	 * At most three loads run at once; further ones wait in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, daemonThreads());

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	// Puts a finished load into its view unless the view has moved on to another URL
	private static final UrlImageViewCallback showInView = new UrlImageViewCallback() {
		@Override
		public void onLoaded(ImageView imageView, Drawable loadedBitmapDrawable, String url, boolean loadedFromCache) {
			// Only the URL last asked for this view may fill it; a late result for an older URL is
			// dropped.
			if (!url.equals(pendingViews.get(imageView))) {
				return;
			}
			// Removing the entry also makes a second delivery for the same URL a no-op.
			pendingViews.remove(imageView);
			// After a failed load the default drawable set in setUrlDrawable stays in place.
			if (loadedBitmapDrawable != null) {
				imageView.setImageDrawable(loadedBitmapDrawable);
			}
			if (LOG_ENABLED) {
				Log.i(LOGTAG, "loaded " + url + (loadedFromCache ? " from cache" : ""));
			}
		}
	};

	private UrlImageViewHelper() {
	}

	public static void setUrlDrawable(ImageView imageView, String url) {
		setUrlDrawable(imageView, url, 0);
	}

	/**
	 * @param defaultResource
	 *            drawable shown while loading and kept when the load fails; 0 shows nothing
	 */
	public static void setUrlDrawable(final ImageView imageView, final String url, int defaultResource) {
		if (url == null || url.length() == 0) {
			pendingViews.remove(imageView);
			imageView.setImageResource(defaultResource);
			return;
		}
		Drawable cached = memoryCache.get(url);
		if (cached != null) {
			// The view is registered first so that the shared callback accepts it; a cache hit is
			// shown at once on the calling thread.
			pendingViews.put(imageView, url);
			showInView.onLoaded(imageView, cached, url, true);
			return;
		}
		imageView.setImageResource(defaultResource);
		// Registering after the default is set means a newer URL replaces any load still running
		// for this view.
		pendingViews.put(imageView, url);
		final Context context = imageView.getContext().getApplicationContext();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = load(context, url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (drawable != null) {
							// Failed loads are not cached, so the next request for the URL tries
							// again.
							memoryCache.put(url, drawable);
						}
						showInView.onLoaded(imageView, drawable, url, false);
					}
				});
			}
		});
	}

	/**
	 * Drops the cached image of url from memory and disk, so views load it again (used when the
	 * file at that path was rewritten).
	 */
	public static void cleanFile(Context context, String url) {
		if (url == null) {
			return;
		}
		memoryCache.remove(url);
		File file = getCacheFile(context, url);
		// Only remote URLs ever get a cache file; for a local path only the memory entry is
		// dropped.
		if (file.exists()) {
			file.delete();
		}
	}

	private static File getCacheFile(Context context, String url) {
		StringBuilder name = new StringBuilder();
		try {
			// The MD5 hex of the URL gives a 32-character file name, whatever characters the URL
			// holds.
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return new File(new File(context.getCacheDir(), CACHE_DIR), name.toString());
	}

	private static boolean isRemote(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	// Runs off the main thread; null when the image cannot be read or decoded
	private static Drawable load(Context context, String url) {
		try {
			File file;
			if (isRemote(url)) {
				file = getCacheFile(context, url);
				// An existing cache file is used without asking the server again, until cleanFile
				// deletes it.
				if (!file.exists() && !download(url, file)) {
					return null;
				}
			} else {
				file = new File(url.startsWith("file://") ? url.substring("file://".length()) : url);
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			if (LOG_ENABLED) {
				Log.e(LOGTAG, "cannot load " + url, e);
			}
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static boolean download(String url, File target) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		// HttpURLConnection follows redirects only within one protocol, so an http to https hop
		// ends in a non-200 code and false.
		conn.setInstanceFollowRedirects(true);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			target.getParentFile().mkdirs();
			// The download goes to a .part file and is renamed at the end, so the final name never
			// holds a half-written image.
			File part = new File(target.getPath() + ".part");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// A failed rename returns false, and the load counts as failed.
			return part.renameTo(target);
		} finally {
			conn.disconnect();
		}
	}

	// Loader threads must not keep the process alive on their own
	private static ThreadFactory daemonThreads() {
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "UrlImageViewHelper");
				t.setDaemon(true);
				return t;
			}
		};
	}
}
