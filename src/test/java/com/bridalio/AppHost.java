package com.bridalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.bridalio.activity.MainActivity;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.facebook.LoginActivity;
import com.synerex.livemedia.engine.PlayEngine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Starts the app the way its host does: the stand-in backend first, the x86 device profile, then
 * the manifest's launcher activity, followed to the activity it starts.
 */
public final class AppHost {

	/** The MainActivity the last start left running. */
	private static ActivityController<MainActivity> running;

	private AppHost() {
	}

	/** The device profile every run uses: Robolectric's default ABI is refused by Device.init. */
	public static void x86() {
		// A static field set by reflection; it stays for the rest of the process, not just this
		// test.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
	}

	public static MainActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		// The intent the manifest's launcher entry gives, as a home screen would send.
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Launches the launcher activity with the given intent and returns the MainActivity it starts. */
	@SuppressWarnings("unchecked")
	public static MainActivity start(Intent launch) {
		// As on a device, the screen of an earlier run goes to the background first.
		if (running != null) {
			// Paused and stopped only, not destroyed.
			running.pause().stop();
			running = null;
		}
		// The backend is up before any activity is built.
		Backend.start();
		x86();
		Application app = RuntimeEnvironment.getApplication();
		try {
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class
					.forName(launch.getComponent().getClassName());
			// setup() takes the activity through create, start and resume.
			Robolectric.buildActivity(launcher, launch).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Runs UI tasks due within 500 ms of the app's clock, so a delayed start of the next
		// screen takes place.
		idle(Duration.ofMillis(500));
		// Robolectric records activity starts without performing them, so MainActivity is built
		// here from the recorded intent.
		Intent next = shadowOf(app).getNextStartedActivity();
		running = Robolectric.buildActivity(MainActivity.class, next).setup();
		// ZERO runs only the tasks due now.
		idle(Duration.ZERO);
		return running.get();
	}

	/** Logs in with the left drawer's "Log in" form, typed as a user does. */
	public static void logIn(MainActivity main, String email, String password) {
		main.OnClickLeftMenu(null, null);
		slide(main.findViewById(R.id.drawer_layout));
		ListView menu = find(main.findViewById(R.id.left_drawer), ListView.class);
		tapRow(menu.getAdapter(), menu, o -> o instanceof Item && ((Item) o).getmTitle().equals("Log in"));
		// loginLayout is a private field read by reflection; view ids 3 and 4 take the email and
		// password.
		View login = ReflectionHelpers.getField(main, "loginLayout");
		((EditText) login.findViewById(3)).setText(email);
		((EditText) login.findViewById(4)).setText(password);
		login.findViewById(6 /* LoginLayout ID_LOGIN */).performClick();
		// The login reply comes from other threads, so a plain idle would not see it.
		settle();
	}

	/**
	 * Plays the user signing in on Facebook's page, which the app has just opened (the SDK's login screen
	 * and its web dialog, no Facebook app here): the account signs in and grants these permissions, the
	 * page redirects with a token, and the screen's result goes back to the app.
	 */
	public static void signInOnFacebook(MainActivity main, String id, String name, String... granted) {
		FacebookStandIn.id = id;
		FacebookStandIn.name = name;
		FacebookStandIn.granted.clear();
		FacebookStandIn.granted.addAll(java.util.Arrays.asList(granted));
		// The intent the app used to start Facebook's screen for a result.
		ShadowActivity.IntentForResult toFacebook = shadowOf(main).getNextStartedActivityForResult();
		ActivityController<LoginActivity> started = Robolectric.buildActivity(LoginActivity.class, toFacebook.intent);
		// The screen sees the app as its caller, as a start for a result gives it on a device.
		shadowOf(started.get()).setCallingPackage(main.getPackageName());
		LoginActivity screen = started.setup().get();
		// The web dialog is the latest dialog shown; its WebView is the page.
		WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		// Calling the page's client with the redirect URL acts as the page being sent there, with
		// the token in the fragment and a lifetime of 3600 seconds.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=T0KEN" + id + "&expires_in=3600");
		idle(Duration.ZERO);
		// The screen's result is handed back by hand, since Robolectric does not deliver it.
		shadowOf(main).receiveResult(toFacebook.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle();
	}

	/** Clicks the row of an adapter whose item passes the test, the way a finger on it would. */
	public static void tapRow(Adapter adapter, ViewGroup list, Predicate<Object> which) {
		// Only the first matching row is tapped.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (which.test(adapter.getItem(i))) {
				// A row built with no view to reuse; clicking it runs the row's own click
				// listener, not the list's item listener.
				adapter.getView(i, null, list).performClick();
				idle(Duration.ZERO);
				return;
			}
		}
		throw new AssertionError("no such row");
	}

	/** Picks a line of the shown list dialog (the channel menu, a list chooser) by its text. */
	public static void pick(String entry) {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = find(d.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Matches only items equal to the text, so the adapter must hold the strings
			// themselves.
			if (entry.equals(lv.getAdapter().getItem(i))) {
				// With no row view, the list's item listener gets position i and id i.
				lv.performItemClick(null, i, i);
				idle(Duration.ZERO);
				return;
			}
		}
		throw new AssertionError(entry + " not in the menu");
	}

	/** Presses a button of the shown dialog. */
	public static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle(Duration.ZERO);
	}

	/** The engine reports a state from its own thread, as its native side does. */
	public static void report(int state, int error) {
		final PlayEngine engine = PlayEngine.getEngine();
		// The call runs off the UI thread, so whatever it posts to the UI waits for the idle
		// below.
		Thread t = new Thread(() -> engine.updateInterfaceForEngine(state, error, false, null));
		t.start();
		try {
			// Waiting here makes sure the engine's post is queued before the idle runs the queue.
			t.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		idle(Duration.ZERO);
	}

	/** Lets a drawer that was opened or closed slide to its end, as frames would. */
	public static void slide(View drawers) {
		// 40 steps of 16 ms, 640 ms of the app's clock; computeScroll moves the drawer one step
		// each time.
		for (int i = 0; i < 40; i++) {
			idle(Duration.ofMillis(16));
			drawers.computeScroll();
		}
	}

	/** The first view of the given type in a view tree, depth first. */
	public static <T extends View> T find(View root, Class<T> type) {
		List<T> found = all(root, type);
		// null when the tree has no such view.
		return found.isEmpty() ? null : found.get(0);
	}

	/** Every view of the given type in a view tree, depth first. */
	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root is counted before its children.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Runs the UI thread's queue for the given time of the app's clock. */
	public static void idle(Duration time) {
		// Advances the app's clock by the given time and runs the tasks that fall due within it.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Lets work on other threads (the backend, AsyncTask) finish and its results reach the UI. */
	public static void settle() {
		// Up to 20 rounds of 50 ms of real time, about 1 s; each round runs the UI tasks due now
		// without moving the clock. An interrupt ends it early.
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
