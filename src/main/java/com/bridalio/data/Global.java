/*
 * Holds app-wide settings and shared references as static fields that the rest of the app reads
 * directly. init fills them from saved preferences and from device capability checks, so it should
 * run before anything reads decodingType, zoomType, connectionTimeout, recordingFormat or the
 * version strings. The AsyncTask fields are slots where running background tasks can be kept.
 */
package com.bridalio.data;

import android.content.pm.PackageManager;

import com.bridalio.Interface.ITitle;
import com.bridalio.activity.MainActivity;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.Tools;

public class Global {

	public static final String[] supportedVideoFomat = { ".mp4", ".flv", ".3gp", ".mov", ".ts", ".wmv", ".avi", ".mpg", ".vob" };

	/**
	 * Chosen decoder (0, 1 or 2 as in init); replaced in init by the saved choice after checking
	 * the device supports it.
	 */
	public static int decodingType = Constants.DEFAULT_DECODING;

	/**
	 * Current zoom mode, cycled through 0, 1 and 2 by getNextZoomType.
	 */
	public static int zoomType = 2;

	public static ITitle.setOnclickTitleButton onTitleClick;

	public static String VERSION_NAME = "";

	public static String VERSION_CODE = "";

	public static boolean bLockScreen = false;

	public static String recordingFormat = "mp4";

	public static int connectionTimeout = 60;

	public static boolean automaticallyLogin = true;
	
	public static int proVersionState = 0;
	
	public static Command nextCommand = null;
	
	public static MainActivity mainActivity;
	
	public static AsyncTask taskSearch, taskGetSubtitle, taskGetRecordingChannel, taskAddChannel;

	public static AsyncTask taskDeleteChannel, taskUpdateChannel, taskSearchChannels, taskGetUserChannel;

	public static AsyncTask taskGetLocalChannel, taskGetChannelsByPlaylist, taskUpgradeByPromoCode, taskUpgradeByAmazon;

	public static AsyncTask taskGetProVersionInfo, taskGetProVersionKey, taskLogin, taskGetServerConfig;

	/**
	 * Must run before the preference reads: the default decoder is worked out first so that it can
	 * serve as the fallback for decodingType.
	 */
	public static void init(MainActivity activity, ITitle.setOnclickTitleButton onTitleClick) {
		Global.onTitleClick = onTitleClick;
		// 0: hardware, 1: OpenGL, 2: software
		if (Tools.isHardwareDecodeAvailable()) Constants.DEFAULT_DECODING = 0;
		else {
			// Reached only when hardware decoding is unavailable; with no OpenGL 2.0 either,
			// software decoding (2) is the default.
			if (Tools.isOpenGL20Available(activity)) Constants.DEFAULT_DECODING = 1;
			else Constants.DEFAULT_DECODING = 2;
		}
		zoomType = (Integer) Tools.getSharedPreferences(activity, "16", 2);
		// Reads the saved decoder, using the default set just above if none is saved;
		// checkDecodingType then corrects a saved value the device cannot use.
		decodingType = (Integer) Tools.getSharedPreferences(activity, "15", Constants.DEFAULT_DECODING);
		decodingType = Tools.checkDecodingType(activity, decodingType);//check whether device can use selected decoding

		connectionTimeout = (Integer) Tools.getSharedPreferences(activity, "18", connectionTimeout);

		recordingFormat = (String) Tools.getSharedPreferences(activity, "17", recordingFormat);

		automaticallyLogin = (Boolean) Tools.getSharedPreferences(activity, "20", true);
		// If the package lookup fails, VERSION_NAME keeps its previous value, which is empty on
		// first run.
		try {
			VERSION_NAME = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		VERSION_CODE = "" + Tools.getVersionCode(activity);
	}

	/**
	 * Returns the next mode without storing it: 0 gives 1, 1 gives 2, and 2 or any other value
	 * gives 0.
	 */
	public static int getNextZoomType() {
		switch (zoomType) {
		case 0:
			return 1;
		case 1:
			return 2;
		}
		return 0;
	}
}
