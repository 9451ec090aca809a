/*
 * Drives the app through its left drawer the way a user would and checks each Settings change in
 * three places: shared preferences, the static fields the app reads, and what the engine or screen
 * shows. start() launches the activity and swaps in a recording engine. leftMenu() opens a drawer
 * entry, group() scrolls the Settings list to one group's row, and in(), choose() and touch() act
 * on views inside that row. Every helper uses main and engine, so start() must run first.
 * Subtitle, user, channel and fragment state live in static fields that outlast a test, so sane()
 * resets them afterwards.
 */
package com.bridalio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalio.AppHost;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Global;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Item;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.Tools;
import com.bridalio.view.control.ToggleView;
import com.bridalio.view.settings.SettingsView;
import com.synerex.livemedia.engine.PlayEngine;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Settings page of the left drawer, each setting stored and taking effect as
 * the code does, tried from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/** The engine the app made, noting the calls that reach its native side. */
	static class Engine extends LocalJobsTest.Engine {
		Engine(MainActivity main) {
			super(main);
		}

		/**
		 * Records the request in calls instead of reaching the native side, so a test can read the
		 * last entry to see what the toggle sent.
		 */
		@Override
		public void disableVideo(boolean off) {
			calls.add("video off " + off);
		}
	}

	MainActivity main;
	Engine engine;

	/**
	 * Runs after every test, because these statics stay set for the next test in the same JVM.
	 */
	@After
	public void sane() {
		Channel.currentChannel = null;
		Global.nextCommand = null;
		SubtitleManager.bSubtitle = true;
		SubtitleManager.textColor = Color.WHITE;
		SubtitleManager.textSize = 15;
		SubtitleManager.delay = 0;
		SubtitleManager.timedText = null;
		User.user = null;
		com.bridalio.fragment.LocalVideoFragment.firstLoad = false;
		com.bridalio.fragment.RecordingFragment.firstLoad = false;
		com.bridalio.utils.AdsManager.destroyAds(); // a playing stream's banner
	}

	void start() {
		main = AppHost.start();
		engine = new Engine(main);
		PlayEngine.engine = engine;
	}

	/**
	 * Taps the drawer item whose title matches, or fails if the drawer has no such item.
	 */
	void leftMenu(String title) {
		main.OnClickLeftMenu(null, null);
		AppHost.slide(main.findViewById(R.id.drawer_layout));
		ListView lv = AppHost.find(main.findViewById(R.id.left_drawer), ListView.class);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Header rows are counted in the outer adapter's positions, so the index is shifted
			// down by the header count before asking the wrapped adapter for that row's view.
			if (o instanceof Item && ((Item) o).getmTitle().equals(title)) {
				((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(
						i - lv.getHeaderViewsCount(), null, lv).performClick();
				AppHost.idle(Duration.ZERO);
				return;
			}
		}
		throw new AssertionError("no " + title);
	}

	/** Left drawer "Open Stream": the user opens a link and the engine reports it plays. */
	void openStream(String url) {
		leftMenu("Open Stream");
		((EditText) AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class))
				.setText(url);
		AppHost.press(DialogInterface.BUTTON_POSITIVE);
		// Gives the app the stream's bitrate, size and codecs before the state report that
		// follows.
		engine.updateVideoInfomationFromEngine(1024000, 640, 360, "h264", "aac");
		AppHost.report(2, 0);
	}

	/** The Settings page scrolled to a group, as the user sees it. */
	View group(int groupId) {
		SettingsView sv = ((LeftMenuDrawerView) ReflectionHelpers.getField(main, "leftMenu")).settingsLayout.settingView;
		// The group's row position is its index in the adapter contents plus the header rows. For
		// example, group 3 stored at index 2 with one header sits at position 3.
		int position = Arrays.asList(sv.adapter.contents).indexOf(groupId) + sv.getHeaderViewsCount();
		sv.setSelection(position);
		AppHost.idle(Duration.ofMillis(100));
		// getChildAt counts only visible rows, so the first visible position is subtracted. With
		// position 3 and the first visible row at 1, this is child 2.
		return sv.getChildAt(position - sv.getFirstVisiblePosition());
	}

	/**
	 * Returns the index-th view of the given type found under root, in the order AppHost.all lists
	 * them.
	 */
	static <T extends View> T in(View root, Class<T> type, int index) {
		return AppHost.all(root, type).get(index);
	}

	/** The user picks an entry of a spinner. */
	static void choose(Spinner s, String entry) {
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			if (entry.equals(String.valueOf(s.getAdapter().getItem(i)))) {
				s.setSelection(i);
				AppHost.idle(Duration.ofMillis(100));
				return;
			}
		}
		throw new AssertionError("no " + entry);
	}

	/**
	 * Reads a stored preference by key and returns null when nothing was stored.
	 */
	Object pref(String key) {
		return Tools.getSharedPreferences(main, key, null);
	}

	/** The user taps a seek bar at a fraction of its track, as a finger would. */
	static SeekBar touch(SeekBar bar, float at) {
		// Maps the fraction onto the track between the paddings. With 10 px padding on each side
		// and a 420 px bar, 0.25 gives x = 10 + 0.25 × 400 = 110.
		float x = bar.getPaddingLeft() + at * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = android.os.SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart, vertically centred, act as a tap at that
		// position.
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		AppHost.idle(Duration.ZERO);
		return bar;
	}

	@Test
	public void eachSettingIsStoredAndTakesEffect() throws Exception {
		start();
		openStream("http://media-cdn.example/tv.ts");
		leftMenu("Settings");

		ToggleView video = in(group(1), ToggleView.class, 0);
		video.performClick();
		// The toggle must reach the engine, so the newest recorded call is checked.
		assertEquals("video off true", engine.calls.get(engine.calls.size() - 1));

		touch(in(group(2), SeekBar.class, 0), 0.25f);
		assertEquals(30, Global.connectionTimeout);
		assertEquals(30, pref("18"));
		assertEquals("30s", in(group(2), TextView.class, 0).getText().toString());

		touch(in(group(3), SeekBar.class, 0), 0.5f);
		// Brightness is a float, so the check allows a small tolerance.
		assertEquals(0.55f, main.getWindow().getAttributes().screenBrightness, 0.001f);

		choose(in(group(5), Spinner.class, 0), "flv");
		assertEquals("flv", pref("17"));
		assertEquals("flv", engine.getRecordingFormat());

		// a new decoder restarts the stream: the app stops it and, once stopped, plays it again
		choose(in(group(4), Spinner.class, 0), "S/W");
		assertEquals(2, pref("15"));
		assertEquals("stop", engine.calls.get(engine.calls.size() - 1));
		AppHost.report(3, 0);
		AppHost.report(0, 0);
		// The restart replays the URL opened earlier rather than a new one.
		assertEquals("play http://media-cdn.example/tv.ts", engine.calls.get(engine.calls.size() - 1));
		assertEquals(2, Global.decodingType);

		View subtitle = group(7);
		choose(in(subtitle, Spinner.class, 0), String.valueOf(Color.YELLOW));
		choose(in(group(7), Spinner.class, 1), "20");
		touch(in(group(7), SeekBar.class, 0), 0.55f);
		assertEquals(Color.YELLOW, pref("23"));
		assertEquals(20, pref("24"));
		assertEquals(1, pref("25"));
		assertEquals(List.of(Color.YELLOW, 20, 1),
				List.of(SubtitleManager.textColor, SubtitleManager.textSize, SubtitleManager.delay));
		// a subtitle as loaded for a local file: with a 1 s delay the 1-2 s caption shows at 2.5 s
		SubtitleManager.timedText = new com.bridalio.subtitle.FormatSRT().parseFile("a.srt",
				new java.io.ByteArrayInputStream("1\n00:00:01,000 --> 00:00:02,000\nHi\n\n".getBytes()));
		AppHost.report(2, 0);
		TextView shown = AppHost.find(AppHost.find(main.homeLayout.screen, com.bridalio.subtitle.SubtitleView.class),
				TextView.class);
		assertEquals(Color.YELLOW, shown.getCurrentTextColor());
		// Switching to another listed colour must still give a fully opaque text colour.
		choose(in(group(7), Spinner.class, 0), String.valueOf(SubtitleManager.supportedColorText[1]));
		assertEquals(255, Color.alpha(shown.getCurrentTextColor()));
		// At 1.5 s nothing shows, because the 1-2 s caption moved by the 1 s delay covers 2-3 s.
		engine.time = 1.5f;
		main.updateAudioWithData(null);
		AppHost.idle(Duration.ZERO);
		assertEquals("", shown.getText().toString());
		engine.time = 2.5f;
		main.updateAudioWithData(null);
		AppHost.idle(Duration.ZERO);
		assertEquals("Hi", shown.getText().toString());
		in(group(7), CheckBox.class, 0).performClick();
		assertEquals(false, pref("22"));
		// Clearing the checkbox stores false and hides the subtitle view straight away.
		assertFalse(shown.isShown());

		Spinner themes = in(group(10), Spinner.class, 0);
		choose(themes, "Ocean");
		AppHost.settle();
		assertEquals("Ocean", Tools.getSharedPreferences(main, com.bridalio.utils.ThemeManager.SHARE_PREFERENCE_FILE, "0", null));
		choose(in(group(10), Spinner.class, 0), "Default");
		assertEquals("Default", Tools.getSharedPreferences(main, com.bridalio.utils.ThemeManager.SHARE_PREFERENCE_FILE, "0", null));

		// a new start shows the stored brightness
		start();
		leftMenu("Settings");
		assertEquals("55%", in(group(3), TextView.class, 1).getText().toString());
		// Reopening Settings must show the brightness stored earlier in both the label and the
		// bar.
		assertEquals(45, in(group(3), SeekBar.class, 0).getProgress());
	}

	@Test
	public void automaticLoginIsStoredAndReadAtTheNextStart() {
		backend.Backend.Account a = new backend.Backend.Account();
		synchronized (backend.Backend.LOCK) {
			// Basing the id on the account count gives an id not yet in the map. The map is
			// changed only under LOCK.
			a.id = 8200 + backend.Backend.accounts.size();
			a.nickname = "kim" + a.id;
			a.email = a.nickname + "@mail.example";
			// The account keeps the md5 of the password, while logIn below is given the plain
			// text.
			a.password = com.bridalio.utils.Utils.md5("password1");
			backend.Backend.accounts.put(a.id, a);
		}
		start();
		AppHost.logIn(main, a.email, "password1");
		assertEquals(a.id, User.user.getUserId());

		leftMenu("Settings");
		in(group(6), CheckBox.class, 0).performClick();
		// Unchecking turns automatic login off in preferences, so the next start must not log in.
		assertEquals(false, pref("20"));

		User.user = null; // the process ends; the next start does not log in
		start();
		AppHost.settle();
		assertNull(User.user);
		leftMenu("Settings");
		// The checkbox reflects the stored false after the restart.
		CheckBox auto = in(group(6), CheckBox.class, 0);
		assertFalse(auto.isChecked());
		auto.performClick(); // on again: the saved account logs in at once
		AppHost.settle();
		assertEquals(true, pref("20"));
		assertEquals(a.id, User.user.getUserId());
	}
}
