/*
 * Detects the CPU family and stores screen size, density, orientation, camera count and other
 * device facts in public statics for any code to read. init does the full detection and keeps the
 * activity as currentActivity; onConfigurationChanged refreshes only the display fields. getHeight
 * reads through currentActivity, so init must run first, while getWidth uses the activity it is
 * given.
 */
package com.bridalio.data;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.bridalio.activity.BannerActivity;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Log;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;

public class Device {
    public static float density;
    public static int dpi;
    public static int width;
    public static int height;
    public static int statusBarHeight;
    public static int orientation; //Portrait / Landscape
    public static String packageName;
    public static int deviceType;
    public static int apiLevel;
    public static Activity currentActivity;
    public static int cpuType;
    public static boolean bDebug;
    public static int numberCamera;
    public static String deviceVendor;

    /**
     * Returns ERROR_NONE after full setup, or ERROR_NOT_SUPPORT_CPU before any field is set.
     */
    public static int init(Activity activity) {
        // check cpu type
        String cpuinfo = Utils.getInfo();
        Log.i("cpu info: " + cpuinfo);
        // Checks run in order: neon with armeabi-v7a, then "abi: x86", then neon alone. Example: a
        // string with neon and "abi: x86" but no armeabi-v7a gives CPU_X86, since the x86 check
        // comes first.
        if (cpuinfo.contains("neon") && cpuinfo.contains("armeabi-v7a")) {
            cpuType = Constants.CPU_ARMV7_NEON;
        } else if (cpuinfo.contains("abi: x86")) {
            cpuType = Constants.CPU_X86;
        } else if (cpuinfo.contains("neon")) {
            cpuType = Constants.CPU_ARMV7_NEON;
        } else {
            return Constants.ERROR_NOT_SUPPORT_CPU;
        }

        deviceVendor = activity.getString(R.string.device_vendor);
        currentActivity = activity;
        packageName = activity.getPackageName();
        apiLevel = Build.VERSION.SDK_INT;
        // Camera.getNumberOfCameras exists only from API level 9, so on older devices numberCamera
        // stays 0.
        if (apiLevel >= 9) {
            numberCamera = Camera.getNumberOfCameras();
        }
        bDebug = Tools.isDebugger(activity);
        if (DisplayUtils.isTablet(activity)) {
            deviceType = Constants.DEVICE_TABLE;
        } else {
            deviceType = Constants.DEVICE_PHONE;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        density = metrics.density;
        dpi = metrics.densityDpi;
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        if (width > height) {
            orientation = Constants.ORIENTATION_LAND;
        } else {
            orientation = Constants.ORIENTATION_PORT;
        }
        if (orientation == Constants.ORIENTATION_PORT) {
            // In portrait the stored height excludes the status bar, except for BannerActivity.
            // Example: 1080x1920 with a 72-pixel bar gives height 1848.
            if (!(activity instanceof BannerActivity)) {
                statusBarHeight = Tools.getStatusBarHeight(activity);
                height -= statusBarHeight;
            }
        }

        dump();
        return Constants.ERROR_NONE;
    }

    public static void onConfigurationChanged(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        density = metrics.density;
        dpi = metrics.densityDpi;
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        if (width > height) {
            orientation = Constants.ORIENTATION_LAND;
        } else {
            orientation = Constants.ORIENTATION_PORT;
        }
        // check for port or land
        if (orientation == Constants.ORIENTATION_PORT) {
            // Here the bar is subtracted in portrait for every activity type.
            statusBarHeight = Tools.getStatusBarHeight(activity);
            height -= statusBarHeight;
        }

        dump();
    }

    /**
     * Returns the shorter side for portrait and the longer side for landscape, whatever the
     * current rotation; metrics of 1920x1080 with ORIENTATION_PORT give 1080.
     */
    public static int getWidth(Activity activity, int orientation) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int mwidth = metrics.widthPixels;
        int mheight = metrics.heightPixels;
        int newwidth = mwidth;
        if (orientation == Constants.ORIENTATION_PORT) {
            if (mwidth > mheight) {
                newwidth = mheight;
            } else {
                newwidth = mwidth;
            }
        } else {
            if (mwidth < mheight) {
                newwidth = mheight;
            } else {
                newwidth = mwidth;
            }
        }
        return newwidth;
    }

    /**
     * Portrait gives the longer side minus the status bar, landscape the shorter side with nothing
     * subtracted; metrics come from currentActivity, which is null until init runs. Example:
     * 1080x1920 with a 72-pixel bar gives 1848 for portrait and 1080 for landscape.
     */
    public static int getHeight(Activity activity, int orientation) {
        Display display = currentActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int mwidth = metrics.widthPixels;
        int mheight = metrics.heightPixels;
        int newheight = mheight;
        int statusHeight = Tools.getStatusBarHeight(activity);
        if (orientation == Constants.ORIENTATION_PORT) {
            if (mwidth > mheight) {
                newheight = mwidth - statusHeight;
            } else {
                newheight = mheight - statusHeight;
            }
        } else {
            if (mwidth < mheight) {
                newheight = mwidth;
            } else {
                newheight = mheight;
            }
        }
        return newheight;
    }

    /**
     * Portrait height already lacks the status bar, so a 1080x1920 portrait phone with a 72-pixel
     * bar gives 1080 here and 1848 from getBigWidthHeight.
     */
    public static int getSmallWidthHeight() {
        if (orientation == Constants.ORIENTATION_LAND) {
            return height;
        } else {
            return width;
        }
    }

    public static int getBigWidthHeight() {
        if (orientation == Constants.ORIENTATION_LAND) {
            return width;
        } else {
            return height;
        }
    }

    /**
     * cpuType, numberCamera and deviceVendor are not logged.
     */
    public static void dump() {
        Log.i("density = " + density);
        Log.i("dpi = " + dpi);
        Log.i("width = " + width);
        Log.i("height = " + height);
        Log.i("orientation = " + orientation);
        Log.i("package name = " + packageName);
        Log.i("device = " + deviceType);
        Log.i("apiLevel = " + apiLevel);
        Log.i("debug =" + bDebug);
    }
}
