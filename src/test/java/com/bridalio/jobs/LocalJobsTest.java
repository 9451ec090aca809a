/*
 * Tests the player's local features from the app's start. Files written under the external storage
 * directory fill the local and recordings tabs. Scheduling and the sleep timer are checked through
 * the shadow AlarmManager, and calls through the shadow TelephonyManager. Tests that start the app
 * swap in Engine, which logs play and stop calls and returns a current time the test sets, so
 * subtitle timing runs without real playback. Static lists, flags and the background scan outlive
 * a test in one JVM, so sane clears them before and after each test; the last two tests call
 * Channel and SubtitleManager directly without starting the app.
 */
package com.bridalio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridalio.AppHost;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Global;
import com.bridalio.data.Playlist;
import com.bridalio.fragment.LocalVideoFragment;
import com.bridalio.fragment.RecordingFragment;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.subtitle.SubtitleView;
import com.bridalio.utils.MyAlarm;
import com.synerex.livemedia.engine.PlayEngine;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Local videos with subtitles, the recordings tab, scheduling, the sleep timer
 * and phone calls, tried from the app's start. The native engine stays Robolectric's no-op;
 * {@link Engine} only notes what reached it and the tests report its states through the callbacks
 * PlayEngine declares.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {

	/** The engine the app made, noting the calls that reach its native side. */
	static class Engine extends PlayEngine {
		/**
		 * Calls are appended in order; tests read the last entry to see what the app asked for
		 * most recently.
		 */
		final List<String> calls = new ArrayList<String>();
		/**
		 * Returned by getCurrentTime; subtitle checks set it before asking the app to refresh its
		 * captions.
		 */
		float time;

		Engine(MainActivity main) {
			super(main);
		}

		@Override
		public void playStreamURL(Object[] url, String user, String password) {
			// Only the first element of the URL array is logged.
			calls.add("play " + url[0]);
		}

		@Override
		public void normalStopEngine() {
			calls.add("stop");
		}

		@Override
		public float getCurrentTime() {
			return time;
		}
	}

	MainActivity main;
	Engine engine;
	File sd;

	/** A fresh process: no scan has run yet (earlier app starts in this JVM may have set these). */
	@Before
	public void storage() {
		sane();
		// sd is the external storage directory Robolectric provides, where each test writes its
		// files before the app starts.
		sd = Environment.getExternalStorageDirectory();
	}

	@After
	public void sane() {
		// an earlier start's scan may still finish (it sleeps a second); stopped, it reports into no later test
		com.bridalio.utils.AsyncTask scan = ReflectionHelpers.getStaticField(LocalVideoFragment.class, "taskGetLocalVideo");
		// The field is null when no fragment has started a scan in this JVM.
		if (scan != null) scan.stop();
		LocalVideoFragment.firstLoad = false;
		RecordingFragment.firstLoad = false;
		Playlist.localPlaylists = null;
		Channel.localChannels = null;
		Channel.recordingChannels = null;
		Channel.currentChannel = null;
		SubtitleManager.timedText = null;
		SubtitleManager.currentContent = null;
		Global.nextCommand = null;
		MyAlarm.activity = null;
		com.bridalio.utils.AdsManager.destroyAds(); // a playing stream's banner
	}

	void start() {
		main = AppHost.start();
		engine = new Engine(main);
		// Assigning the static engine after start makes the app's later engine calls reach this
		// recorder.
		PlayEngine.engine = engine;
	}

	static File write(File f, String text) throws IOException {
		// Missing parent folders are created and an existing file is overwritten; the file is
		// returned so callers can chain setLastModified.
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	static Adapter adapter(ListView lv) {
		Adapter a = lv.getAdapter();
		// Lists with header or footer views wrap their adapter, so the wrapped one is used to see
		// only data items.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Taps the row whose item passes the test, the way a finger on it would. */
	static void tapRow(ListView lv, Predicate<Object> which) {
		AppHost.tapRow(adapter(lv), lv, which);
	}

	static Predicate<Object> named(String name) {
		// Matches a channel or a folder playlist by exact name; other row types, such as the back
		// item, never match.
		return o -> o instanceof Channel && ((Channel) o).getName().equals(name)
				|| o instanceof Playlist && ((Playlist) o).getName().equals(name);
	}

	static List<String> names(ListView lv) {
		// Folder names get a trailing slash so they differ from files of the same name; rows of
		// any other type are left out.
		List<String> r = new ArrayList<String>();
		Adapter a = adapter(lv);
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof Channel) r.add(((Channel) o).getName());
			if (o instanceof Playlist) r.add(((Playlist) o).getName() + "/");
		}
		return r;
	}

	/** Opens the right drawer on a tab and returns the list its fragment shows now. */
	ListView tab(int position) {
		// The right drawer is opened and slid in and the pager turned to the tab; three rounds of
		// settle plus one second of idle give the tab's background loading time to post its rows
		// before the list is read.
		main.OnClickRightMenu(null, null);
		AppHost.slide(main.findViewById(R.id.drawer_layout));
		((ViewPager) main.findViewById(R.id.tab_pager)).setCurrentItem(position);
		AppHost.idle(Duration.ZERO);
		for (int i = 0; i < 3; i++) {
			AppHost.settle();
			AppHost.idle(Duration.ofSeconds(1));
		}
		return shown(position);
	}

	ListView shown(int position) {
		View v = main.rightMenu.getFragment(position).getView();
		// A fragment that flips between lists is a ViewFlipper, so the list is taken from the
		// child it is showing now.
		if (v instanceof ViewFlipper) v = ((ViewFlipper) v).getCurrentView();
		return AppHost.find(v, ListView.class);
	}

	String subtitle() {
		SubtitleView sv = AppHost.find(main.homeLayout.screen, SubtitleView.class);
		// Null when there is no subtitle view or it is hidden, otherwise its TextView's text,
		// which is empty between captions.
		return sv == null || !sv.isShown() ? null : AppHost.find(sv, TextView.class).getText().toString();
	}

	// ---------------------------------------------------------------- local videos

	@Test
	public void localTabListsFoldersPlaysWithSubtitleRenamesAndDeletes() throws IOException {
		// notes.txt never shows up in the file list. Alpha.srt, beside Alpha.mp4, holds captions
		// at 1.0 to 2.5 s and 4 to 5 s. Music/Clips is listed as Clips, while Music, which holds
		// no video itself, is not.
		File a = write(new File(sd, "Movies/Alpha.mp4"), "video");
		write(new File(sd, "Movies/Beta.avi"), "video");
		write(new File(sd, "Movies/notes.txt"), "text");
		write(new File(sd, "Movies/Alpha.srt"), "1\n00:00:01,000 --> 00:00:02,500\nHello there\n\n"
				+ "2\n00:00:04,000 --> 00:00:05,000\nBye\n\n");
		write(new File(sd, "Music/Clips/Gamma.mov"), "video");
		start();

		ListView folders = tab(1);
		assertEquals(List.of("Clips/", "Movies/"), names(folders).stream().sorted().toList());
		tapRow(folders, named("Movies"));
		ListView files = shown(1);
		assertEquals(List.of("Alpha", "Beta"), names(files).stream().sorted().toList());

		// Tapping a file opens its menu; Play hands the file's full path to the engine.
		tapRow(files, named("Alpha"));
		AppHost.pick("Play");
		AppHost.settle();
		assertEquals("play " + a.getPath(), engine.calls.get(engine.calls.size() - 1));
		engine.updateVideoInfomationFromEngine(1024000, 640, 360, "h264", "aac");
		AppHost.report(2, 0);
		// At 1.2 s the time falls inside the first caption; the audio callback with a four-byte
		// buffer is what makes the app read the engine's time in this test.
		engine.time = 1.2f;
		main.updateAudioWithData(new byte[4]);
		AppHost.idle(Duration.ZERO);
		assertEquals("Hello there", subtitle());
		TextView text = AppHost.find(AppHost.find(main.homeLayout.screen, SubtitleView.class), TextView.class);
		// The top byte of an ARGB colour is its alpha, so a non-zero value means the text is not
		// fully transparent.
		assertTrue("a new user's subtitle is visible", (text.getCurrentTextColor() >>> 24) != 0);
		// At 3 s the time falls in the gap between captions, so the view stays shown with empty
		// text.
		engine.time = 3f;
		main.updateAudioWithData(new byte[4]);
		AppHost.idle(Duration.ZERO);
		assertEquals("", subtitle());

		main.OnClickRightMenu(null, null);
		AppHost.slide(main.findViewById(R.id.drawer_layout));
		tapRow(files, named("Beta"));
		AppHost.pick("Rename");
		((EditText) AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class))
				.setText("Delta");
		AppHost.press(DialogInterface.BUTTON_POSITIVE);
		// Renaming keeps the extension: the typed Delta becomes Delta.avi, the old file is gone,
		// and the open list shows the new name at once.
		assertTrue(new File(sd, "Movies/Delta.avi").exists());
		assertFalse(new File(sd, "Movies/Beta.avi").exists());
		assertEquals(List.of("Alpha", "Delta"), names(shown(1)).stream().sorted().toList());

		tapRow(shown(1), named("Delta"));
		AppHost.pick("Delete");
		// Delete asks first; the file is removed only when the positive button is pressed.
		AppHost.press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(sd, "Movies/Delta.avi").exists());
		// the open folder keeps its rows; back and in again it lists what is left
		tapRow(shown(1), o -> o instanceof com.bridalio.utils.ListAdapter.BackItem);
		tapRow(shown(1), named("Movies"));
		assertEquals(List.of("Alpha"), names(shown(1)));
	}

	// ---------------------------------------------------------------- recordings

	@Test
	public void recordingTabListsTheRecordingsFolderNewestFirst() throws IOException {
		// Explicit modification times fix the order, so Harbour_2 with the later time is listed
		// first; readme.txt is left out of the list.
		write(new File(sd, "Recordings/Harbour_1.mp4"), "v").setLastModified(1_000_000_000_000L);
		write(new File(sd, "Recordings/Harbour_2.flv"), "v").setLastModified(1_100_000_000_000L);
		write(new File(sd, "Recordings/readme.txt"), "t");
		start();
		assertEquals(List.of("Harbour_2", "Harbour_1"), names(tab(2)));
	}

	// ---------------------------------------------------------------- schedule

	Backend.Channel own;

	/** The owner of a channel logs in (left drawer, "Log in") and opens the Live stream tab. */
	ListView loginAndOpenLive() {
		// Creates a channel through PlayJobsTest and logs in as its owner with that account's
		// email, so the channel appears on the Live tab.
		own = PlayJobsTest.channel("Night news", "rtmp://media-cdn.example/live/night");
		AppHost.logIn(main, Backend.accounts.get(own.owner).email, "password1");
		return tab(0);
	}

	/** Channel menu "Schedule": the date picker, then the time picker, as the user sets them. */
	void schedule(String channel, Calendar at) {
		tapRow(shown(0), named(channel));
		AppHost.pick("Schedule");
		// Each picker is the newest dialog at its step: confirming the date opens the time picker,
		// so the two steps come in this order.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE));
		AppHost.press(DialogInterface.BUTTON_POSITIVE);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		AppHost.press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void scheduleSetsTheAlarmDeleteRemovesItAndTheAlarmWakesAndPlays() {
		start();
		loginAndOpenLive();
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DATE, 1);
		at.set(Calendar.HOUR_OF_DAY, 7);
		at.set(Calendar.MINUTE, 30);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		// %<t reuses the same Calendar for month and day, giving year-month-day followed by the
		// fixed 07:30.
		String when = String.format("%tY-%<tm-%<td 07:30", at);

		schedule("Night news", at);
		assertEquals("Stream is scheduled on " + when, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		long late = alarm.getTriggerAtMs() - at.getTimeInMillis();
		// The alarm may fire anywhere in the chosen minute but not before it, hence the 0 to 60
		// 000 ms window.
		assertTrue("within the chosen minute: " + late, late >= 0 && late < 60_000);
		List<String> live = names(shown(0));
		assertEquals("the scheduled entry heads the list", "Night news", live.get(0));

		// The scheduled entry is told apart from the channel of the same name by its type;
		// deleting it cancels the alarm and leaves only the channel row.
		tapRow(shown(0), o -> o instanceof Channel && ((Channel) o).getType() == Channel.CHANNEL_SCHEDULE);
		AppHost.pick("Delete");
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals(List.of("Night news"), names(shown(0)));

		schedule("Night news", at);
		PendingIntent fired = alarms.getNextScheduledAlarm().operation;
		// Instead of waiting for the alarm, its saved intent is passed to the activity's
		// onNewIntent directly.
		Intent arrives = shadowOf(fired).getSavedIntent();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Volume is lowered first so the raise to the stream's maximum on waking can be seen.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
				ReflectionHelpers.ClassParameter.from(Intent.class, arrives));
		AppHost.idle(Duration.ZERO);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(((android.os.PowerManager.WakeLock) ReflectionHelpers.getField(main, "fullWakeLock")).isHeld());
		assertEquals("play " + own.url, engine.calls.get(engine.calls.size() - 1));
		assertEquals(List.of("Night news"), names(shown(0)));
	}

	// ---------------------------------------------------------------- sleep timer and calls

	/** Left drawer "Open Stream": the user types a link and opens it; the engine reports it plays. */
	void openStream(String url) {
		leftMenu("Open Stream");
		((EditText) AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class))
				.setText(url);
		AppHost.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("play " + url, engine.calls.get(engine.calls.size() - 1));
		engine.updateVideoInfomationFromEngine(1024000, 640, 360, "h264", "aac");
		AppHost.report(2, 0);
	}

	void leftMenu(String title) {
		main.OnClickLeftMenu(null, null);
		AppHost.slide(main.findViewById(R.id.drawer_layout));
		tapRow(AppHost.find(main.findViewById(R.id.left_drawer), ListView.class),
				o -> o instanceof Item && ((Item) o).getmTitle().equals(title));
	}

	/** A group of the Settings page (left drawer, Settings), as its list makes it. */
	static View group(MainActivity main, int groupId) {
		com.bridalio.view.settings.SettingsView sv = ((com.bridalio.menudrawer.LeftMenuDrawerView) ReflectionHelpers
				.getField(main, "leftMenu")).settingsLayout.settingView;
		return sv.adapter.getView(java.util.Arrays.asList(sv.adapter.contents).indexOf(groupId), null, sv);
	}

	@Test
	public void sleepTimerTakesATimeAndItsAlarmStopsTheStream() {
		start();
		openStream("http://media-cdn.example/radio.mp3");
		leftMenu("Settings");
		// The toggle in settings group 8 opens a time picker; the 1 h 30 min set there becomes an
		// alarm 90 minutes after the press.
		AppHost.find(group(main, 8), com.bridalio.view.control.ToggleView.class).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(1, 30);
		// before is read ahead of the press, so the 90 to 91 minute window covers any delay in
		// handling it.
		long before = System.currentTimeMillis();
		AppHost.press(DialogInterface.BUTTON_POSITIVE);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		long in = alarm.getTriggerAtMs() - before;
		assertTrue("90 minutes from now: " + in, in >= 90 * 60_000L && in < 91 * 60_000L);
		View shown = group(main, 8);
		assertTrue(AppHost.find(shown, com.bridalio.view.control.ToggleView.class).getState());

		assertFalse(engine.calls.contains("stop"));
		// The alarm's saved intent is broadcast by hand, and the receiver it reaches stops the
		// engine.
		RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		AppHost.idle(Duration.ZERO);
		assertEquals("stop", engine.calls.get(engine.calls.size() - 1));
	}

	@Test
	public void ringingMutesTheStreamAndIdleRestoresTheVolume() {
		start();
		openStream("http://media-cdn.example/radio.mp3");
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		android.widget.SeekBar volume = ReflectionHelpers.getField(main.homeLayout, "sbVolume");
		int set = volume.getProgress() + 1; // the user moves the volume bar up a step
		// A DPAD_RIGHT key moves the SeekBar up one step, and the app passes the new progress to
		// the music stream's volume.
		volume.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(set, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		AppHost.idle(Duration.ZERO);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
		AppHost.idle(Duration.ZERO);
		// Ringing sets the music volume to 0; going idle brings back the level the user chose, not
		// the stream's maximum.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		AppHost.idle(Duration.ZERO);
		assertEquals(set, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	// ---------------------------------------------------------------- rules

	static Channel local(String name) {
		// Adds the channel to the static local list, which sane clears after each test.
		Channel c = new Channel();
		c.setName(name);
		c.setUrl("/sdcard/Movies/" + name + ".mp4");
		Channel.addLocalChannel(c);
		return c;
	}

	@Test
	public void nextAndBackWrapWithinTheFolderThenTheRecordings() {
		// Next and back move within the folder that holds the current channel and wrap at its
		// ends: after c comes a, before a comes c.
		Channel a = local("a"), b = local("b"), c = local("c"), r1 = local("r1"), r2 = local("r2");
		Playlist folder = new Playlist();
		folder.setChannels(new ArrayList<Channel>(List.of(a, b, c)));
		Playlist.localPlaylists = new ArrayList<Playlist>(List.of(folder));
		Channel.recordingChannels = new ArrayList<Channel>(List.of(r1, r2));

		Channel.currentChannel = b;
		assertEquals(c, Channel.getNextChannel());
		assertEquals(a, Channel.getBackChannel());
		Channel.currentChannel = c;
		assertEquals(a, Channel.getNextChannel());
		Channel.currentChannel = a;
		assertEquals(c, Channel.getBackChannel());
		Channel.currentChannel = r2;
		// In a two-item recordings list, both directions from r2 lead to r1.
		assertEquals(r1, Channel.getNextChannel());
		assertEquals(r1, Channel.getBackChannel());
		Channel live = new Channel();
		live.setType(Channel.CHANNEL_LIVE);
		Channel.currentChannel = live;
		assertNull("a live channel outside the favourites has no next", Channel.getNextChannel());
	}

	@Test
	public void aCaptionShowsFromItsStartUntilBeforeItsEndAndOnlyChangesAreReported() throws Exception {
		// The two captions meet at 2.000 s: 999 ms gives empty text, 1000 ms shows One, and 2000
		// ms shows Two, so a start time counts as inside and an end time does not. Null means the
		// text has not changed since the previous call, so each answer depends on the call before
		// it.
		SubtitleManager.timedText = new com.bridalio.subtitle.FormatSRT().parseFile("a.srt",
				new java.io.ByteArrayInputStream("1\n00:00:01,000 --> 00:00:02,000\nOne\n\n2\n00:00:02,000 --> 00:00:03,000\nTwo\n\n"
						.getBytes()));
		assertEquals("", SubtitleManager.getCurrentContent(999));
		assertEquals("One", SubtitleManager.getCurrentContent(1000));
		assertNull("unchanged", SubtitleManager.getCurrentContent(1500));
		assertEquals("Two", SubtitleManager.getCurrentContent(2000));
		assertEquals("", SubtitleManager.getCurrentContent(3000));
	}
}
