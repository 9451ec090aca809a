/*
 * Plays, opens, previews and records streams through the app's own screens under Robolectric, with
 * PlayEngine's engine methods replaced by the Calls shadow, which only appends a text line per
 * call to a static log. The tests then act as the native engine, reporting states through
 * AppHost.report and PlayEngine's callbacks, and read back with last what the app asked of the
 * engine. Backend accounts are numbered from 8000 and channels from 9000 so that the teardown
 * removes exactly those, alongside resetting the static app state a played channel leaves. The log
 * and the seekable flag are static, so clear runs before each test.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.AppHost;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Global;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.synerex.livemedia.engine.PlayEngine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Playing, open stream, preview, record and the player's controls, tried from the app's
 * start. The native engine stays Robolectric's no-op; {@link Calls} only notes what reached it, and
 * the tests report the engine's states through the callbacks PlayEngine declares.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayJobsTest.Calls.class)
public class PlayJobsTest {

	/** Notes the engine calls the app's code makes; the native side itself does nothing. */
	@Implements(PlayEngine.class)
	public static class Calls {
		/**
		 * Shared by every instance and test; entries keep call order, which last relies on to find
		 * the newest one.
		 */
		static final List<String> log = new ArrayList<String>();
		/**
		 * Returned by isSeekable; false after clear, and the controls test sets it to true before
		 * reporting play.
		 */
		static boolean seekable;

		@Implementation
		protected void playStreamURL(Object[] url, String user, String password) {
			log.add("play " + url[0] + " " + user + ":" + password);
		}

		@Implementation
		protected void startRecord(String url, String path) {
			log.add("record " + url + " " + path);
		}

		@Implementation
		protected void startPreview(long[] ids, int width, int height) {
			// Logs the channel ids as Arrays.toString prints them, for example "preview [9003]".
			log.add("preview " + java.util.Arrays.toString(ids));
		}

		@Implementation
		protected void normalStopEngine() {
			log.add("stop");
		}

		@Implementation
		protected void seekTo(float position) {
			// The position arrives as a fraction of the stream, so a quarter of the way in logs
			// "seek 0.25".
			log.add("seek " + position);
		}

		@Implementation
		protected boolean isSeekable() {
			return seekable;
		}

		@Implementation
		protected float getCurrentDuration() {
			// A fixed 120 s length keeps the seek arithmetic predictable: seek bar progress 30
			// becomes 30 / 120 = 0.25.
			return 120f;
		}
	}

	MainActivity main;

	@Before
	public void clear() {
		Calls.log.clear();
		Calls.seekable = false;
	}

	@After
	public void sane() {
		// The engine may be missing when a test failed before any playing began, hence the null
		// check.
		if (PlayEngine.getEngine() != null) {
			PlayEngine.getEngine().engineState = 0;
		}
		Global.nextCommand = null;
		Channel.currentChannel = null;
		Global.proVersionState = 0;
		com.bridalio.utils.AdsManager.destroyAds();
		com.bridalio.utils.AdsManager.runShowAds = null; // it holds the activity that made it
		com.bridalio.data.User.user = null;
		Channel.userChannels = null;
		Channel.favChannels = null;
		com.bridalio.fragment.LiveStreamFragment.firstLoad = false;
		synchronized (Backend.LOCK) {
			// Removes only ids from the ranges channel hands out, leaving the backend's other
			// entries in place.
			Backend.accounts.keySet().removeIf(id -> id >= 8000);
			Backend.channels.keySet().removeIf(id -> id >= 9000);
		}
	}

	/** The last call of this kind that reached the engine. */
	static String last(String kind) {
		// Walks the log backwards and matches by prefix, so the newest call of that kind wins;
		// null when none was made, which assertNull uses to prove nothing reached the engine.
		for (int i = Calls.log.size() - 1; i >= 0; i--) {
			if (Calls.log.get(i).startsWith(kind)) {
				return Calls.log.get(i);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- helpers

	/** A user with one public channel on the backend. */
	static Backend.Channel channel(String name, String url) {
		synchronized (Backend.LOCK) {
			Backend.Account a = new Backend.Account();
			// Ids follow the current map size; with three accounts already stored, the new one
			// gets 8003.
			a.id = 8000 + Backend.accounts.size();
			a.nickname = "ann" + a.id;
			a.email = a.nickname + "@mail.example";
			// The backend keeps the MD5 of "password1", while findAndTap logs in with the plain
			// text.
			a.password = com.bridalio.utils.Utils.md5("password1");
			Backend.accounts.put(a.id, a);
			Backend.Channel c = new Backend.Channel();
			c.id = 9000 + Backend.channels.size();
			c.owner = a.id;
			c.name = name;
			c.url = url;
			// The share code is derived from the id, so channel 9000 gets code 700000 + 9000 =
			// 709000.
			c.code = String.valueOf(700000 + c.id);
			c.published = c.lastOnline = "2024-01-01 00:00:00";
			Backend.channels.put(c.id, c);
			return c;
		}
	}

	/** Logs the channel's owner in (left drawer, "Log in") and taps the channel in "Live stream". */
	void findAndTap(Backend.Channel c) {
		AppHost.logIn(main, Backend.accounts.get(c.owner).email, "password1");
		main.OnClickRightMenu(null, null);
		AppHost.slide(main.findViewById(R.id.drawer_layout));
		// Fragment 0 of the right menu holds the live-stream list; its list view and adapter are
		// private, so they are read through reflection.
		Object live = main.rightMenu.getFragment(0);
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) ReflectionHelpers
				.getField(live, "lvLiveStream")).getRefreshableView();
		AppHost.tapRow(ReflectionHelpers.getField(live, "adapter"), lv,
				o -> o instanceof Channel && ((Channel) o).getName().equals(c.name));
	}

	String status() {
		TextView tv = (TextView) main.homeLayout.screen.findViewById(R.id.tv_loading);
		// Null when the loading text is absent or hidden, so assertNull(status()) means the screen
		// has left its loading state.
		return tv == null || !tv.isShown() ? null : tv.getText().toString();
	}

	static String message(AlertDialog d) {
		// A dialog without a message yields null instead of throwing.
		return shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
	}

	// ---------------------------------------------------------------- play a stream

	@Test
	public void playsAChannelShowsItsStatesReportsTheViewingAndAsksForCredentials() {
		main = AppHost.start();
		Backend.Channel c = channel("Harbour cam", "rtmp://media-cdn.example/live/harbour");
		findAndTap(c);
		AppHost.pick("Play");
		// No credentials were given yet, so the logged user and password are both empty.
		assertEquals("play rtmp://media-cdn.example/live/harbour :", last("play"));

		AppHost.report(1, 0);
		assertEquals(main.getString(R.string.connecting), status());
		// Media info is reported before state 2 so the player knows the stream's size and codecs
		// when it starts showing frames.
		PlayEngine.getEngine().updateVideoInfomationFromEngine(2048000, 640, 360, "h264", "aac");
		AppHost.report(2, 0);
		PlayEngine.getEngine().initAudioFromEngine(44100, 2, 16);
		// The audio track is captured now so it can be checked as released after the engine
		// reports it stopped.
		android.media.AudioTrack track = ReflectionHelpers.getField(main, "audioPlayer");
		assertNull(status());
		assertFalse(main.homeLayout.svPlayPause.getState()); // the pause button shows
		main.homeLayout.screen.performClick();
		assertNotNull(main.homeLayout.screen.findViewById(R.id.screenview_menubar));
		// Six idle seconds let the free version's delayed banner appear.
		AppHost.idle(Duration.ofSeconds(6));
		assertNotNull(main.homeLayout.findViewById(R.id.ads_id)); // the free version's banner

		// pause button: the app stops the engine, which then reports it stopped
		AppHost.find(main.homeLayout.svPlayPause, android.widget.ImageView.class).performClick();
		assertTrue(Calls.log.contains("stop"));
		// Reporting state 0 ends the playback; the settle then lets the viewing report reach the
		// backend.
		AppHost.report(0, 0);
		AppHost.settle();
		assertEquals(android.media.AudioTrack.STATE_UNINITIALIZED, track.getState());   // released
		synchronized (Backend.LOCK) {
			Backend.Viewing v = Backend.viewings.get(Backend.viewings.size() - 1);
			assertEquals(c.id, v.channel);
			assertEquals(1, v.online);
		}

		// the stream asks for a login: the app asks the user and plays again with it
		main.homeLayout.svPlayPause.getChildAt(1).performClick();
		AppHost.report(1, 0);
		// A stop reported with code 10 after connecting is what makes the app open the login
		// dialog checked below.
		AppHost.report(0, 10);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Stream authentication required !", shadowOf(ask).getTitle().toString());
		((EditText) ask.findViewById(R.id.et_user)).setText("ann");
		((EditText) ask.findViewById(R.id.et_password)).setText("s3cret");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(Duration.ZERO);
		assertEquals("play rtmp://media-cdn.example/live/harbour ann:s3cret", last("play"));
	}

	/** Types a URL into the "+" dialog of the right drawer and opens it. */
	void open(String url) {
		// The "+" button of the right drawer opens the same dialog as the left menu's Open Stream
		// item.
		main.rightMenu.ivOpenStream.performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		AppHost.find(d.getWindow().getDecorView(), EditText.class).setText(url);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(Duration.ZERO);
	}

	/** The engine connects, tells the stream's media info, and plays. */
	static void playing() {
		AppHost.report(1, 0);
		PlayEngine.getEngine().updateVideoInfomationFromEngine(2048000, 640, 360, "h264", "aac");
		AppHost.report(2, 0);
	}

	// ---------------------------------------------------------------- open stream

	@Test
	public void opensATypedUrlRefusesAnEmptyOneAndOffersToSaveAfterAGoodPlay() {
		main = AppHost.start();
		main.OnClickLeftMenu(null, null);
		AppHost.slide(main.findViewById(R.id.drawer_layout));
		ListView menu = AppHost.find(main.findViewById(R.id.left_drawer), ListView.class);
		AppHost.tapRow(menu.getAdapter(), menu, o -> o instanceof Item && ((Item) o).getmTitle().equals("Open Stream"));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.dialog_open_stream), shadowOf(d).getTitle().toString());
		// Confirming with an empty field must only raise a toast and start no play.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(Duration.ZERO);
		assertEquals(main.getString(R.string.dialog_empty_url), ShadowToast.getTextOfLatestToast());
		assertNull(last("play"));

		open("http://media-cdn.example/hls/sea.m3u8");
		assertEquals("play http://media-cdn.example/hls/sea.m3u8 :", last("play"));
		// A typed URL plays under the placeholder name "New Channel" until the user saves it.
		assertEquals("New Channel", Channel.currentChannel.getName());
		playing();
		// Stopping after a successful play is what prompts the offer to save the channel.
		main.stopCurrentStream();
		AppHost.report(0, 0);
		AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.config_save_channel), message(save));
		save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(Duration.ZERO);
		assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		main.rightMenu.ivOpenStream.performClick();   // the dialog offers the last URL again
		assertEquals("http://media-cdn.example/hls/sea.m3u8", AppHost.find(ShadowDialog.getLatestDialog().getWindow()
				.getDecorView(), EditText.class).getText().toString());
	}

	// ---------------------------------------------------------------- preview

	@Test
	public void previewsTheUsersStreamsAndShowsTheThumbnailTheEngineDrew() throws Exception {
		main = AppHost.start();
		Backend.Channel c = channel("Bay view", "http://media-cdn.example/hls/bay.m3u8");
		findAndTap(c);
		AppHost.pick("Preview all");
		assertEquals("preview [" + c.id + "]", last("preview"));
		// Field currentLayout reads 2 once Preview all has switched the live fragment to its
		// preview list.
		assertEquals(2, (int) ReflectionHelpers.getField(main.rightMenu.getFragment(0), "currentLayout"));

		// the engine asks for the channel's links, then hands over a frame from its own thread
		PlayEngine engine = PlayEngine.getEngine();
		// The engine pulls the channel's stream links by id; the first is the channel's own URL.
		assertEquals("http://media-cdn.example/hls/bay.m3u8", engine.getListUrlOfChannel(c.id)[0]);
		// The frame is 4 x 4 pixels at 4 bytes each, 64 bytes in all, handed over from a thread
		// other than the main one.
		Thread t = new Thread(() -> engine.updateStatusChannelForPreviewEngine(1, c.id,
				java.nio.ByteBuffer.allocate(4 * 4 * 4), 4, 4));
		t.start();
		// Keeps the main looper running while the thread is alive, so anything the thread posts to
		// it runs before the assertions.
		while (t.isAlive()) {
			AppHost.idle(Duration.ZERO);
			t.join(10);
		}
		Channel ch = Channel.getUserChannelsById(c.id);
		assertEquals(1, ch.getPreviewingState());
		// The delivered frame is saved as the channel's thumbnail file.
		assertTrue(new java.io.File(ch.getThumbPath()).exists());

		// a row of the preview list: "Preview this stream" waits until the engine's preview ends
		Object live = main.rightMenu.getFragment(0);
		ListView lv = ReflectionHelpers.getField(live, "lvPreview");
		// Engine preview state 1 means a preview still runs, so the row's action must be refused
		// with a toast.
		engine.updateInterfaceForPreviewEngine(1);
		AppHost.tapRow(ReflectionHelpers.getField(live, "adapterPreview"), lv, o -> o == ch);
		AppHost.pick("Preview this stream");
		assertEquals("Previewing. Please stop the current preview...", ShadowToast.getTextOfLatestToast());
		// Cleared so that the next last("preview") can only come from the second tap.
		Calls.log.clear();
		engine.updateInterfaceForPreviewEngine(0);
		AppHost.tapRow(ReflectionHelpers.getField(live, "adapterPreview"), lv, o -> o == ch);
		AppHost.pick("Preview this stream");
		assertEquals("preview [" + c.id + "]", last("preview"));
	}

	// ---------------------------------------------------------------- record

	@Test
	public void recordingAsksTheFreeUserToUpgradeAndALocalFileIsNotRecorded() {
		main = AppHost.start();
		Backend.Channel c = channel("Quay", "http://media-cdn.example/hls/quay.m3u8");
		findAndTap(c);
		AppHost.pick("Record");
		// A free user gets the upgrade prompt, and neither play nor record reaches the engine.
		assertEquals(main.getString(R.string.txt_confirm_upgrade_pro_version_to_use_features),
				message((AlertDialog) ShadowDialog.getLatestDialog()));
		assertNull(last("play"));
		assertNull(last("record"));

		main.finish();
		// A file URI sent to BannerActivity opens the local clip; the engine receives its path
		// without the file scheme.
		android.content.Intent file = new android.content.Intent(android.content.Intent.ACTION_VIEW,
				android.net.Uri.parse("file:///sdcard/Movies/clip.mp4"));
		file.setClassName(main, "com.bridalio.activity.BannerActivity");
		main = AppHost.start(file);
		assertEquals("play /sdcard/Movies/clip.mp4 :", last("play"));
		playing();
		((ViewGroup) main.homeLayout.findViewById(R.id.homelayout_record_btn)).getChildAt(1).performClick();
		assertEquals(main.getString(R.string.error_record_local_channel), ShadowToast.getTextOfLatestToast());
		assertNull(last("record"));
	}

	// ---------------------------------------------------------------- player controls

	View menuBar() {
		// Each call taps the screen again to bring the menu bar up; the result is null while the
		// screen is locked.
		main.homeLayout.screen.performClick();
		return main.homeLayout.screen.findViewById(R.id.screenview_menubar);
	}

	@Test
	public void thePlayersControlsLockZoomShowInfoSeekMuteAndRotate() {
		main = AppHost.start();
		open("http://media-cdn.example/hls/sea.m3u8");
		Calls.seekable = true;
		playing();
		View control = main.homeLayout.findViewById(R.id.homelayout_control);

		menuBar().findViewById(R.id.iv_lock_screen).performClick();
		// Locking hides the control layer, and only the image button on the screen brings it back.
		assertEquals(View.INVISIBLE, control.getVisibility());
		assertNull(menuBar()); // a locked screen offers only its unlock button
		AppHost.find(main.homeLayout.screen, android.widget.ImageButton.class).performClick();
		assertEquals(View.VISIBLE, control.getVisibility());

		int zoom = Global.zoomType;
		java.util.Set<String> shown = new java.util.HashSet<String>();
		// Three taps cycle the zoom through its three modes back to the start, saving each mode
		// under preference key "16" and showing its name once.
		for (int i = 0; i < 3; i++) {
			menuBar().findViewById(R.id.iv_adjust_screen).performClick();
			shown.add(((TextView) main.homeLayout.screen.findViewById(R.id.screenview_notification)).getText().toString());
			assertEquals(Global.zoomType, com.bridalio.utils.Tools.getSharedPreferences(main, "16", -1));
		}
		assertEquals(zoom, Global.zoomType);
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(main.getString(R.string.zoom_crop),
				main.getString(R.string.zoom_fit_to_screen), main.getString(R.string.zoom_full_screen))), shown);

		menuBar().findViewById(R.id.iv_stream_info).performClick();
		String info = ((TextView) main.homeLayout.screen.findViewById(R.id.screenview_video_info).findViewById(1))
				.getText().toString();
		// The bitrate is shown in kilobits: 2048000 / 1024 = 2000 Kbit/s.
		assertTrue(info, info.contains("640 x 360") && info.contains("2000 Kbit/s") && info.contains("h264"));

		com.bridalio.view.layout.MenuBar bar = (com.bridalio.view.layout.MenuBar) menuBar();
		android.widget.SeekBar seek = (android.widget.SeekBar) bar.findViewById(R.id.sb_timer);
		seek.setProgress(30); // of 120 s: the finger lifts a quarter of the way in
		bar.onStopTrackingTouch(seek);
		assertEquals("seek 0.25", last("seek"));

		android.media.AudioManager audio = (android.media.AudioManager) main.getSystemService(android.content.Context.AUDIO_SERVICE);
		// Sets volume 9 as a drag would, so muting drops it to 0 and unmuting restores that 9.
		main.homeLayout.onProgressChanged(null, 9, true); // the volume bar dragged to 9
		View mute = main.homeLayout.findViewById(R.id.homelayout_volume_btn);
		mute.performClick();
		assertEquals(0, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
		mute.performClick();
		assertEquals(9, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));

		menuBar().findViewById(R.id.iv_rotate).performClick();
		// Rotating asks for sensor landscape rather than a fixed side.
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
	}
}
