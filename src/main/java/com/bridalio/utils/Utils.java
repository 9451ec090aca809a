package com.bridalio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.bridalio.activity.MainActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Helpers for ids and hashes, links, dates, device facts and small views.
 */
public class Utils {

	/** Lower-case hex MD5 of the UTF-8 text; null for null. */
	public static String md5(String text) {
		if (text == null) return null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// b & 0xff keeps each byte in 0..255, so it prints as exactly two hex digits.
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The IMEI where the app may read it, else the Android id, else the build serial. */
	public static String getImei_AndroidId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId throws SecurityException without the phone permission; the catch below
			// then leaves id null.
			if (tm != null) id = tm.getDeviceId();
		} catch (SecurityException e) {
			// no phone permission: fall back to the Android id
		}
		// An empty id counts as missing, the same as null.
		if (id == null || id.length() == 0)
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0)
			id = Build.SERIAL;
		return id;
	}

	/**
	 * Tidies a link before it is stored or played: surrounding blanks go, the scheme is lower
	 * case, and blanks inside a network address become %20. Local paths keep their blanks.
	 */
	public static String remakeUrl(String url) {
		if (url == null) return null;
		url = url.trim();
		int pos = url.indexOf("://");
		if (pos <= 0 || !url.substring(0, pos).matches("[A-Za-z][A-Za-z0-9+.-]*")) return url;
		String scheme = url.substring(0, pos).toLowerCase(Locale.US);
		url = scheme + url.substring(pos);
		if (!scheme.equals("file")) url = url.replace(" ", "%20");
		return url;
	}

	/**
	 * Resolves one step of a protected link "...decryptUrl=<link>&referer=<page>&iv=<header>"
	 * through the backend's decrypter; null when it cannot.
	 */
	public static String decryptLink(MainActivity activity, String link) {
		int pos = link.indexOf("decryptUrl=");
		if (pos == -1) return null;
		// referer and iv stay empty when the link lacks them.
		String url = null, referer = "", iv = "";
		// a part ends only where the next known name starts, so the link itself may hold '&'
		for (String pair : link.substring(pos).split("&(?=(decryptUrl|referer|iv)=)")) {
			int eq = pair.indexOf('=');
			if (eq == -1) continue;
			String name = pair.substring(0, eq);
			// Each value is URL-decoded; text that is not valid percent encoding is kept as it is.
			String value = decode(pair.substring(eq + 1));
			if (name.equals("decryptUrl")) url = value;
			else if (name.equals("referer")) referer = value;
			else if (name.equals("iv")) iv = value;
		}
		if (url == null || url.length() == 0) return null;
		Object result = ServerManager.decryptLink(activity, referer, url, iv);
		// Any result that is not a String counts as failure.
		return result instanceof String ? (String) result : null;
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return value;
		}
	}

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String getCurrentDateAndTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Milliseconds now, for measuring. */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** Milliseconds as mm:ss, or HH:mm:ss from one hour on. */
	public static String convertMS(long ms) {
		long seconds = ms / 1000;
		// e.g. 3723000 ms is 3723 s, which prints as 01:02:03; 65000 ms prints as 01:05.
		long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
		if (h > 0) return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	public static void showToast(Context context, String message) {
		Toast.show(context, message, Toast.SHORT);
	}

	/** "abi: <CPU_ABI>" and the text of /proc/cpuinfo, the facts Device.init checks. */
	public static String getInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("abi: ").append(Build.CPU_ABI).append('\n');
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) sb.append(line).append('\n');
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/** The white, bold, centred title of a screen's title bar; textSize in pixels. */
	public static TextView getTextViewTitle(Context context, String title, float textSize) {
		TextView tv = new TextView(context);
		tv.setText(title);
		tv.setTextColor(0xFFFFFFFF);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine();
		return tv;
	}

	public static Bitmap getThumbOfMediaFile(String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/** Language names in English mapped to their ISO 639 codes ("English" -> "en"). */
	public static HashMap<String, String> getContryCode(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String code : Locale.getISOLanguages()) {
			String name = new Locale(code).getDisplayLanguage(Locale.ENGLISH);
			// Codes with no English name come back as the code itself and are left out; when two
			// codes share a name, the later one wins.
			if (name.length() != 0 && !name.equals(code)) map.put(name, code);
		}
		return map;
	}
}
