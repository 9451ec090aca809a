/*
 * Drives account flows end to end under Robolectric: each test starts the app through AppHost
 * against the in-process Backend, acts on views, dialogs and the left drawer by their visible
 * texts and hints, then checks the app's statics (User.user, ServerConfig, AdsManager), shared
 * preferences, toasts and the Backend's collections. Backend.reset before each test gives an empty
 * server. The @After step settles pending work, clears the statics the app keeps between
 * activities, and restarts and empties the Backend, since one test stops it. Waits go through
 * until, which alternates AppHost.settle with a check taken while holding Backend.LOCK.
 */
package com.bridalio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridalio.AppHost;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Global;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.utils.AdsManager;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Accounts: config at start, register, log in (e-mail, auto, Facebook), log out, GCM and
 * ad reports, the free version's upgrade entries; each tried from the app's start against the
 * in-process stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void fresh() {
		// Accounts left by an earlier test would make the taken-email check and the Facebook
		// account count fail.
		Backend.reset();
	}

	@After
	public void sane() {
		// Settles pending work before the statics are cleared, so that work runs against this
		// test's state rather than the next test's.
		AppHost.settle();
		// These are static fields and outlive the test's activities; without this a logged-in
		// user, a pro state or a cached server config would carry into the next test.
		User.user = null;
		Global.proVersionState = 0;
		ServerConfig.version = ServerConfig.message = ServerConfig.recentChanges = null;
		ServerConfig.price = 0;
		// The config test stops the Backend; starting it again keeps later tests, which expect it
		// running, working, and reset empties it once more.
		Backend.start();
		Backend.reset();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void configAtStartIsAppliedShowsUpdateAndGreetingOnceAndIsCachedForAStartWithoutBackend() {
		// A version of 99.0 makes the app show its new-version dialog. The greeting is a JSON
		// object whose title and text become a dialog of their own.
		Backend.config.version = "99.0";
		Backend.config.recentChanges = "<b>Faster</b>";
		Backend.config.greeting = "{\"title\":\"Hello\",\"text\":\"Welcome aboard\"}";
		Backend.config.ads = 3;
		Backend.config.adsDelay = 9;
		// With this price the test expects no promo-code upgrade entry in the left menu.
		Backend.config.price = -1.0;
		MainActivity main = AppHost.start();
		// Waits for the greeting, then checks the other start-time effects that should already be
		// in place.
		until(() -> dialogTitled("Hello") != null);
		assertEquals(3, AdsManager.adsController);
		assertEquals(9, AdsManager.adsDelay);
		assertTrue(dialogTitled("New version found").isShowing());
		assertEquals("Welcome aboard", shownText(dialogTitled("Hello")));
		assertFalse(leftMenu(main).contains(main.getString(R.string.upgrade_promo_code)));

		// the next start: the greeting was shown once; the backend is down, the cached config applies
		ShadowDialog.reset();
		Backend.stop();
		// Both values are wiped or changed, so the asserts below pass only if the second start
		// restores them from what the first start cached.
		ServerConfig.version = null;
		AdsManager.adsController = 2;
		// AppHost.start would bring the Backend back up; this start keeps it down.
		startWithoutBackend();
		until(() -> ServerConfig.version != null);
		assertEquals("99.0", ServerConfig.version);
		assertEquals(3, AdsManager.adsController);
		assertTrue(dialogTitled("New version found").isShowing());
		// The greeting is shown only on the first start.
		assertNull(dialogTitled("Hello"));
	}

	@Test
	public void registerFromLoginRegistersLogsInAndShowsTheBackendsReasonForATakenEmail() {
		MainActivity main = AppHost.start();
		// Takes the e-mail directly through ServerManager, so the form's registration with the
		// same e-mail collides.
		assertEquals("Success", ServerManager.registerMDC(main, "Ann", "taken@mail.example", "secret1"));
		View form = openRegisterForm(main);
		fill(form, "Nickname", "Bob");
		fill(form, "Email", "taken@mail.example");
		fill(form, "Re-enter email", "taken@mail.example");
		fill(form, "Password", "secret2");
		fill(form, "Re-enter password", "secret2");
		// Ticks the terms checkbox; without it the first check stops registration, as the next
		// test shows.
		AppHost.find(form, CheckBox.class).performClick();
		click(form, "Register");
		// The backend's refusal is shown in a dialog here, while a failed log-in uses a toast.
		until(() -> "This email is already registered".equals(shownText(ShadowDialog.getLatestDialog())));
		assertEquals("This email is already registered", shownText(ShadowDialog.getLatestDialog()));
		assertNull(User.user);

		// The other fields keep their values; only the e-mail pair changes before the retry.
		fill(form, "Email", "bob@mail.example");
		fill(form, "Re-enter email", "bob@mail.example");
		click(form, "Register");
		until(() -> User.user != null);
		assertNotNull(User.user);
		assertEquals("Bob", User.user.getNickName());
		assertEquals(MainActivity.ID_HOME, main.currentIdLayout);
		assertEquals("Logged in with id Bob", ShadowToast.getTextOfLatestToast());
		// Preference "2" holds the md5 of the password just registered.
		assertEquals(Utils.md5("secret2"), Tools.getSharedPreferences(main, "2", null));
	}

	@Test
	public void registerFormChecksShowTheirMessagesInOrder() {
		MainActivity main = AppHost.start();
		View form = openRegisterForm(main);
		// Each row is {hint, or "terms", or null; text to type; expected string resource name}.
		// The rows apply on top of one another, each fixing one fault, so the next click shows the
		// next check. For example, "bob@mail" still fails the e-mail check. "12345" is too short,
		// and "123456" passes the length check but differs from the empty re-entered password.
		String[][] steps = { { null, null, "agree_term_and_condition" }, { "terms", null, "error_nickname_empty" },
				{ "Nickname", "Bob", "error_invalid_email" }, { "Email", "bob@mail", "error_invalid_email" },
				{ "Email", "bob@mail.example", "error_different_email" },
				{ "Re-enter email", "bob@mail.example", "error_not_enough_password" },
				{ "Password", "12345", "error_not_enough_password" },
				{ "Password", "123456", "error_different_password" } };
		for (String[] step : steps) {
			if ("terms".equals(step[0])) {
				AppHost.find(form, CheckBox.class).performClick();
			} else if (step[0] != null) {
				fill(form, step[0], step[1]);
			}
			click(form, "Register");
			// Looks the message up by resource name, so the comparison uses the app's own text.
			int id = main.getResources().getIdentifier(step[2], "string", main.getPackageName());
			// The failure message "hint=text" names the step that failed.
			assertEquals(step[0] + "=" + step[1], main.getString(id), ShadowToast.getTextOfLatestToast());
		}
		// No step got past the form's checks, so nothing was registered on the Backend.
		synchronized (Backend.LOCK) {
			assertTrue(Backend.accounts.isEmpty());
		}
	}

	@Test
	public void loginWithEmailShowsTheReasonThenTheUserInTheMenuAndTheNextStartLogsInByItself() {
		MainActivity main = AppHost.start();
		ServerManager.registerMDC(main, "Cleo", "cleo@mail.example", "secret1");
		View login = openLogin(main);
		fill(login, "Email", "cleo@mail.example");
		fill(login, "Password", "wrong-one");
		click(login, "Log in");
		// A wrong password is reported in a toast and leaves the user logged out.
		until(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
		assertNull(User.user);

		fill(login, "Password", "secret1");
		click(login, "Log in");
		until(() -> User.user != null);
		assertEquals("Logged in with id Cleo", ShadowToast.getTextOfLatestToast());
		assertEquals(Utils.md5("secret1"), Tools.getSharedPreferences(main, "2", null));
		assertEquals("Cleo", ((TextView) main.findViewById(R.id.header_user_name)).getText().toString());
		// After log-in the drawer swaps its log-in entry for "Log out".
		assertTrue(leftMenu(main).contains("Log out"));

		// Dropping only the in-memory user means the next start can log in only from what the
		// first log-in stored.
		User.user = null;
		MainActivity next = AppHost.start();
		until(() -> User.user != null);
		assertEquals("Cleo", User.user.getNickName());
		assertEquals("Cleo", ((TextView) next.findViewById(R.id.header_user_name)).getText().toString());
	}

	@Test
	public void logoutAsksThenLeavesAGuestWithTheAccountPrefsCleared() {
		MainActivity main = AppHost.start();
		ServerManager.registerMDC(main, "Dan", "dan@mail.example", "secret1");
		AppHost.logIn(main, "dan@mail.example", "secret1");
		until(() -> User.user != null);
		assertNotNull(User.user);

		// Logging out asks first; only the positive button logs out.
		menu(main, "Log out");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.config_logout), shownText(confirm));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper for the click's posted work, then settles the work it started.
		AppHost.idle(java.time.Duration.ZERO);
		AppHost.settle();
		assertNull(User.user);
		assertEquals("Guest", ((TextView) main.findViewById(R.id.header_user_name)).getText().toString());
		assertTrue(leftMenu(main).contains("Log in"));
		// Each of these preference keys, including "2" with the password hash, must be gone after
		// log-out.
		for (String key : new String[] { "1", "2", "3", "28", "27", "30" }) {
			assertNull(key, Tools.getSharedPreferences(main, key, null));
		}
		// With the preferences cleared, a new start stays a guest.
		AppHost.start();
		AppHost.settle();
		assertNull(User.user);
	}

	@Test
	public void gcmRegistrationAtStartAndTheAdBlockAndExitTrackingReportsReachTheBackend() {
		MainActivity main = AppHost.start();
		// The device key the Backend files reports under: the md5 of Utils.getImei_AndroidId.
		String device = Utils.md5(Utils.getImei_AndroidId(main));
		until(() -> Backend.gcmIds.containsKey(device) && Backend.adsLocks.containsKey(device));
		synchronized (Backend.LOCK) {
			assertNotNull(Backend.gcmIds.get(device));
			// The GCM id reported at start equals the one stored in preference "39".
			assertEquals(Tools.getSharedPreferences(main, "39", null), Backend.gcmIds.get(device));
			assertEquals(Integer.valueOf(0), Backend.adsLocks.get(device));
			assertTrue(Backend.adsTracking.isEmpty());
		}
		// Back on the main screen leaves the app, which sends the ads tracking report: one entry
		// for each AdsManager.ADS_TYPE.
		main.onBackPressed();
		until(() -> !Backend.adsTracking.isEmpty());
		synchronized (Backend.LOCK) {
			assertEquals(AdsManager.ADS_TYPE.length, Backend.adsTracking.size());
		}
	}

	@Test
	public void facebookLoginRegistersANewAccountOnceAndLogsItIn() {
		MainActivity main = AppHost.start();
		AppHost.settle();
		// granted at install, as on a device (the manifest asks for it)
		shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		try {
			// Two rounds with the same Facebook id: the first creates the account and the second
			// must reuse it, so the account count stays at 1 both times.
			for (int time = 0; time < 2; time++) {
				click(openLogin(main), "Log in with Facebook");
				AppHost.signInOnFacebook(main, "100042", "Fay Book");
				until(() -> User.user != null);
				assertEquals("Logged in with id Fay Book", ShadowToast.getTextOfLatestToast());
				synchronized (Backend.LOCK) {
					assertEquals(1, Backend.accounts.size());
					Backend.Account fay = Backend.accounts.values().iterator().next();
					// The Facebook account is stored with type 1, the Facebook id and the Facebook
					// name as its nickname.
					assertEquals(1, fay.type);
					assertEquals("100042", fay.facebookId);
					assertEquals("Fay Book", fay.nickname);
				}
				menu(main, "Log out");
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				AppHost.settle();
				assertNull(User.user);
			}
		} finally {
			// The Facebook session is held in a static; clearing it keeps later tests from
			// starting with it.
			Session.setActiveSession(null);
		}
	}

	// ------------------------------------------------------------------ helpers


	/** Lets the app and the backend work until done (a round trip or a few), at most about 5 s. */
	private static void until(java.util.function.BooleanSupplier done) {
		// Five settle rounds at most. If the condition never holds this just returns, and the
		// caller's next assertion reports the failure.
		for (int i = 0; i < 5; i++) {
			AppHost.settle();
			// The condition often reads Backend collections, so it is checked while holding
			// Backend.LOCK.
			synchronized (Backend.LOCK) {
				if (done.getAsBoolean()) {
					return;
				}
			}
		}
	}

	/** The launcher start of AppHost without starting the backend (it stays down). */
	private static MainActivity startWithoutBackend() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		// Starts as a launcher tap does: BannerActivity first, then, after 500 ms of idling,
		// MainActivity from the intent BannerActivity started.
		android.content.Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		AppHost.x86();
		org.robolectric.Robolectric.buildActivity(com.bridalio.activity.BannerActivity.class, launch).setup();
		AppHost.idle(java.time.Duration.ofMillis(500));
		android.content.Intent next = shadowOf(app).getNextStartedActivity();
		MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AppHost.idle(java.time.Duration.ZERO);
		return main;
	}

	private static View current(MainActivity main) {
		// Layouts such as login and register are switched inside this ViewFlipper, so the shown
		// one is its current view.
		return ((ViewFlipper) main.findViewById(R.id.content_frame)).getCurrentView();
	}

	private static View openLogin(MainActivity main) {
		menu(main, "Log in");
		assertEquals(MainActivity.ID_LOGIN, main.currentIdLayout);
		return current(main);
	}

	private static View openRegisterForm(MainActivity main) {
		click(openLogin(main), "Register an account?");
		assertEquals(MainActivity.ID_REGISTER, main.currentIdLayout);
		return current(main);
	}

	/** The left drawer's entries, as its list shows them. */
	private static List<String> leftMenu(MainActivity main) {
		List<String> titles = new ArrayList<String>();
		// Only Item rows carry a title; rows of any other kind in the drawer are skipped.
		Adapter menu = AppHost.find(main.findViewById(R.id.left_drawer), ListView.class).getAdapter();
		for (int i = 0; i < menu.getCount(); i++) {
			if (menu.getItem(i) instanceof Item) {
				titles.add(((Item) menu.getItem(i)).getmTitle());
			}
		}
		return titles;
	}

	/** Taps the left drawer's entry with this title (its row's own click listener). */
	private static void menu(MainActivity main, String title) {
		ListView list = AppHost.find(main.findViewById(R.id.left_drawer), ListView.class);
		Adapter menu = list.getAdapter();
		for (int i = 0; i < menu.getCount(); i++) {
			if (menu.getItem(i) instanceof Item && title.equals(((Item) menu.getItem(i)).getmTitle())) {
				// Builds the row's view through the adapter and clicks the TextView with the title
				// inside it, so the row's own listener runs rather than a list item click.
				View row = menu.getView(i, null, list);
				click(row, title);
				AppHost.idle(java.time.Duration.ZERO);
				return;
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	private static void fill(View root, String hint, String text) {
		// String.valueOf turns a missing hint into "null", which no real hint equals. A hint that
		// is not found gives a null field and a NullPointerException on setText.
		EditText field = (EditText) findView(root, v -> v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())));
		field.setText(text);
	}

	private static void click(View root, String text) {
		// Only TextViews with a click listener count, so a label with the same text is never
		// picked; performClick returns false if nothing handled the click, and the assertion then
		// names the text.
		View v = findView(root, x -> x instanceof TextView && x.hasOnClickListeners()
				&& text.equals(((TextView) x).getText().toString()));
		assertTrue(text, v.performClick());
		AppHost.idle(java.time.Duration.ZERO);
	}

	private static View findView(View root, java.util.function.Predicate<View> test) {
		// Returns the first match in AppHost.all's order, or null.
		return AppHost.all(root, View.class).stream().filter(test).findFirst().orElse(null);
	}

	private static AlertDialog dialogTitled(String title) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			// Only showing AlertDialogs count; String.valueOf keeps a null title from throwing.
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** The text a shown dialog says: its message, or the first text in its own view. */
	private static String shownText(android.app.Dialog d) {
		// Uses the dialog's message when it has one. Otherwise, for dialogs with their own view,
		// takes the first non-empty TextView that is not a button, the title view or a copy of the
		// title text.
		CharSequence message = shadowOf((AlertDialog) d).getMessage();
		if (message != null && message.length() > 0) {
			return message.toString();
		}
		View text = findView(d.getWindow().getDecorView(), v -> v instanceof TextView && !(v instanceof android.widget.Button)
				&& ((TextView) v).getText().length() > 0 && v.getId() != android.R.id.title
				&& !String.valueOf(shadowOf((AlertDialog) d).getTitle()).equals(((TextView) v).getText().toString()));
		return text == null ? null : ((TextView) text).getText().toString();
	}
}
