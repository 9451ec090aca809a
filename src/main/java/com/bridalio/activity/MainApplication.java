/*
 * Application class that turns on MultiDex when the base context attaches and lazily creates one
 * shared cast manager. getCastManager returns null on Amazon devices. Otherwise the first call
 * with a context initializes the manager, and later calls only rebind it to the caller's context.
 */
package com.bridalio.activity;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.bridalio.data.Device;
import com.bridalio.utils.CLog;

public class MainApplication extends MultiDexApplication {
	final String tag = MainApplication.class.getSimpleName();
	private static VideoCastManager mCastMgr = null;
	private static String APPLICATION_ID = "YOUR_CAST_APP_ID";
	public static final double VOLUME_INCREMENT = 0.05;

	public void onCreate() {
		CLog.i(tag, "Oncreate");
		super.onCreate();
	}

	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext so that secondary dex files are loaded before onCreate or any
		// other class use.
		MultiDex.install(this);
	}

	public void onTerminate() {
		CLog.i(tag, "OnTerminal");
		super.onTerminate();
	}

	public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
		super.registerActivityLifecycleCallbacks(callback);
	}

	public static VideoCastManager getCastManager(Context context) {
		if ("amazon".equals(Device.deviceVendor))
			return null;
		// A null context before initialization leaves mCastMgr null and returns null; once
		// initialized, the existing manager is returned.
		if (mCastMgr == null && context != null) {
			mCastMgr = VideoCastManager.initialize(context, APPLICATION_ID, null, null);
			// bit mask of cast companion features to enable
			mCastMgr.enableFeatures(31);
			mCastMgr.setStopOnDisconnect(true);
			mCastMgr.setVolumeType(VideoCastManager.VolumeType.STREAM);
		}
		// Each call with a context points the shared manager at that context, so the most recent
		// caller becomes its context.
		if (context != null)
			mCastMgr.setContext(context);
		return mCastMgr;
	}
}
