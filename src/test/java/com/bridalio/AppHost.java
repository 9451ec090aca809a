package com.bridalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.bridalio.activity.MainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Starts the app the way its host does: the stand-in backend first, the x86 device profile, then
 * the manifest's launcher activity, followed to the activity it starts.
 */
public final class AppHost {

	private AppHost() {
	}

	/** The device profile every run uses: Robolectric's default ABI is refused by Device.init. */
	public static void x86() {
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
	}

	public static MainActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Launches the launcher activity with the given intent and returns the MainActivity it starts. */
	@SuppressWarnings("unchecked")
	public static MainActivity start(Intent launch) {
		Backend.start();
		x86();
		Application app = RuntimeEnvironment.getApplication();
		try {
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class
					.forName(launch.getComponent().getClassName());
			Robolectric.buildActivity(launcher, launch).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		idle(Duration.ofMillis(500));
		Intent next = shadowOf(app).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle(Duration.ZERO);
		return main;
	}

	/** Runs the UI thread's queue for the given time of the app's clock. */
	public static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Lets work on other threads (the backend, AsyncTask) finish and its results reach the UI. */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
