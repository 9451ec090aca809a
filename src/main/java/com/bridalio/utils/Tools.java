package com.bridalio.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;
import android.view.WindowManager;

import com.bridalio.data.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Shared helpers: preferences, network state, dates of the chat protocol, versions, device
 * capabilities and the intents that leave the app.
 */
public class Tools {
	/** Pattern of message times; the server keeps them in UTC, the screen shows local time. */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String MARKET_PUBLISHER = "MDC";

	// ---------------------------------------------------------------- shared preferences

	/** Reads key from the app's default preference file; the stored value keeps its type. */
	public static Object getSharedPreferences(Context context, String key, Object defaultValue) {
		return getSharedPreferences(context, Constants.SHARE_FILE, key, defaultValue);
	}

	public static Object getSharedPreferences(Context context, String file, String key, Object defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		// getAll returns the stored object with its own type, so a value of another type than
		// defaultValue comes back unchanged and the caller's cast decides.
		Object value = pref.getAll().get(key);
		return value != null ? value : defaultValue;
	}

	public static void setSharedPreferences(Context context, String key, Object value) {
		setSharedPreferences(context, Constants.SHARE_FILE, key, value);
	}

	/** Stores Integer, Boolean, Long and Float as themselves, anything else as its text; null removes. */
	public static void setSharedPreferences(Context context, String file, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// Anything that is not one of the four types above is stored as toString() text and
			// reads back as a String.
			editor.putString(key, value.toString());
		}
		// commit writes synchronously, so the value is on disk when this returns and the calling
		// thread waits for it.
		editor.commit();
	}

	public static void removeSharedPreferences(Context context, String key) {
		removeSharedPreferences(context, Constants.SHARE_FILE, key);
	}

	public static void removeSharedPreferences(Context context, String file, String key) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	// ---------------------------------------------------------------- network, JSON, dates

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Local time to the millisecond: the tag that pairs a request with its answer. */
	public static String getNow() {
		// The tag has milliseconds; formatTimezoneBack parses only the leading yyyy-MM-dd
		// HH:mm:ss, so the .SSS part is dropped there.
		return new SimpleDateFormat(TIME_FORMAT + ".SSS", Locale.US).format(new Date());
	}

	/** Accepts a number or a numeric string; -1 when the value is neither. */
	public static int getIntFromJson(JSONObject json, String key) {
		Object value = json.opt(key);
		if (value instanceof Number) return ((Number) value).intValue();
		if (value instanceof String) {
			try {
				// Parsed as a double and truncated, so "3.7" gives 3 and "1e10" gives
				// Integer.MAX_VALUE; text like "abc" gives -1.
				return (int) Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

	/** Server (UTC) time to local time, same pattern; text that does not parse is returned as is. */
	public static String formatTimezone(String time) {
		return convertTime(time, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
	}

	/** Local time (or a getNow tag) to server (UTC) time in yyyy-MM-dd HH:mm:ss. */
	public static String formatTimezoneBack(String time) {
		return convertTime(time, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
	}

	private static String convertTime(String time, TimeZone from, TimeZone to) {
		if (time == null) return null;
		SimpleDateFormat in = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		in.setTimeZone(from);
		SimpleDateFormat out = new SimpleDateFormat(TIME_FORMAT, Locale.US);
		out.setTimeZone(to);
		try {
			return out.format(in.parse(time));
		} catch (ParseException e) {
			// Text that does not parse comes back unchanged, so callers may get a value outside
			// the pattern.
			return time;
		}
	}

	/** True when the server's dotted version is higher than the installed one ("1.10" > "1.9"). */
	public static boolean isNewAppVersionAvailable(String currentVersion, String serverVersion) {
		if (currentVersion == null || serverVersion == null) return false;
		String[] cur = currentVersion.trim().split("\\.");
		String[] srv = serverVersion.trim().split("\\.");
		// A missing part counts as 0, so "1.2" and "1.2.0" are equal.
		for (int i = 0; i < Math.max(cur.length, srv.length); i++) {
			int c = i < cur.length ? leadingNumber(cur[i]) : 0;
			int s = i < srv.length ? leadingNumber(srv[i]) : 0;
			// The first part that differs decides; equal versions give false.
			if (s != c) return s > c;
		}
		return false;
	}

	private static int leadingNumber(String part) {
		int end = 0;
		while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) end++;
		return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
	}

	public static boolean isNumeric(String text) {
		// Digits only: an empty text, a sign or a decimal point give false.
		return text != null && text.matches("[0-9]+");
	}

	public static boolean checkEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	// ---------------------------------------------------------------- package and device

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Logs the key hash of the signing certificate (what Facebook asks to register). */
	public static void getHashKey(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info.signatures == null) return;
			for (Signature signature : info.signatures) {
				// "SHA" is SHA-1; the key hash is the Base64 of that digest, one line per
				// signature.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.i("KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isDebugger(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static float getDimension(Context context, int resId) {
		return context.getResources().getDimension(resId);
	}

	/** MediaCodec decoding (decoding type 0) exists from Android 4.1. */
	public static boolean isHardwareDecodeAvailable() {
		return Build.VERSION.SDK_INT >= 16;
	}

	public static boolean isOpenGL20Available(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) return false;
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means ES 2.0.
		return info != null && info.reqGlEsVersion >= 0x20000;
	}

	/** Keeps a decoding type the device can use (0 hardware, 1 OpenGL, 2 software), else the default. */
	public static int checkDecodingType(Context context, int decodingType) {
		// Any other value, or a type the device cannot use, gives Constants.DEFAULT_DECODING.
		if (decodingType == 0 && isHardwareDecodeAvailable()) return 0;
		if (decodingType == 1 && isOpenGL20Available(context)) return 1;
		if (decodingType == 2) return 2;
		return Constants.DEFAULT_DECODING;
	}

	/** Brightness of this window if the app set one, else the system's, in percent. */
	public static int getCurrentBrighness(Context context) {
		if (context instanceof Activity) {
			float b = ((Activity) context).getWindow().getAttributes().screenBrightness;
			// screenBrightness is negative while the window follows the system setting; only a
			// value the app set is used here.
			if (b >= 0) return Math.round(b * 100);
		}
		try {
			int value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			// The system value runs 0..255; e.g. 128 gives round(50.2) = 50.
			return Math.round(value * 100 / 255f);
		} catch (Settings.SettingNotFoundException e) {
			return -1;
		}
	}

	/** Sets this window's brightness in percent and stores it as the system brightness that getCurrentBrighness reads. */
	public static void setBrightness(Activity activity, int percent) {
		// Clamped to 1..100, so the window value stays within 0.01..1.
		percent = Math.max(1, Math.min(100, percent));
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = percent / 100f;
		activity.getWindow().setAttributes(lp);
		try {
			// Percent back to 0..255; e.g. 50 stores round(127.5) = 128.
			Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, Math.round(percent * 255 / 100f));
		} catch (SecurityException e) {
			// WRITE_SETTINGS not granted: only this window keeps the brightness
		}
	}

	// ---------------------------------------------------------------- files

	public static String readAssetsFile(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			in.close();
			// The whole asset is held in memory and decoded as UTF-8; any failure gives null.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Writes the bitmap as PNG, making the folders it needs. */
	public static void saveImage(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) return;
		File file = new File(path);
		// A bare file name has no parent folder. The result of mkdirs is not checked, so a folder
		// that cannot be made shows up as the open failing.
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Deletes the folder and everything in it. */
	public static void removeFolder(File folder) {
		if (folder == null || !folder.exists()) return;
		// listFiles is null for a plain file or an unreadable folder; then only the entry itself
		// is deleted.
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				// Subfolders are emptied first, because a folder that still holds files cannot be
				// deleted.
				if (child.isDirectory()) removeFolder(child);
				else child.delete();
			}
		}
		folder.delete();
	}

	/** A graph avatar address answers with a redirect to the image itself; returns that target. */
	public static String getDirectUrlFacebookUserAvatar(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The redirect must not be followed, or Location would be read from the final image
			// response instead of the first one.
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			String location = conn.getHeaderField("Location");
			// No redirect or no Location header gives back the input url, and so does any failure.
			return location != null ? location : url;
		} catch (Exception e) {
			e.printStackTrace();
			return url;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	// ---------------------------------------------------------------- intents

	public static void openWeb(Activity activity, String url) {
		if (url == null) return;
		startView(activity, url);
	}

	public static void openMarket(Activity activity, String packageName) {
		// The store app comes first; the web page is opened only when nothing handles market:
		// links.
		if (!startView(activity, "market://details?id=" + packageName))
			startView(activity, "http://play.google.com/store/apps/details?id=" + packageName);
	}

	/** The publisher's other apps in the store. */
	public static void openMarketMDCProduct(Activity activity) {
		if (!startView(activity, "market://search?q=pub:" + MARKET_PUBLISHER))
			startView(activity, "http://play.google.com/store/search?q=pub:" + MARKET_PUBLISHER);
	}

	public static void openFacebookPage(Activity activity, String pageId) {
		// The Facebook app comes first; the web page is opened only when nothing handles fb:
		// links.
		if (!startView(activity, "fb://page/" + pageId))
			startView(activity, "https://www.facebook.com/" + pageId);
	}

	public static void sendEmail(String[] recipients, String subject, String body, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// This type limits the chooser to apps that accept mail messages.
		intent.setType("message/rfc822");
		if (recipients != null) intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		try {
			activity.startActivity(Intent.createChooser(intent, "Send email"));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void shareText(Activity activity, String chooserTitle, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			activity.startActivity(Intent.createChooser(intent, chooserTitle));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static boolean startView(Activity activity, String uri) {
		try {
			// Returns false only when no activity handles the URI, so callers can try a fallback
			// address.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
