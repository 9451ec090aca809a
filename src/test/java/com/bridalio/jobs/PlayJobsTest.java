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
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.AppHost;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Global;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.utils.Dialog;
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
 * Issue 11: playing, open stream, preview, record and the player's controls, tried from the app's
 * start. The native engine stays Robolectric's no-op; {@link Calls} only notes what reached it, and
 * the tests report the engine's states through the callbacks PlayEngine declares.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayJobsTest.Calls.class)
public class PlayJobsTest {

	/** Notes the engine calls the app's code makes; the native side itself does nothing. */
	@Implements(PlayEngine.class)
	public static class Calls {
		static final List<String> log = new ArrayList<String>();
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
			log.add("preview " + java.util.Arrays.toString(ids));
		}

		@Implementation
		protected void normalStopEngine() {
			log.add("stop");
		}

		@Implementation
		protected void seekTo(float position) {
			log.add("seek " + position);
		}

		@Implementation
		protected boolean isSeekable() {
			return seekable;
		}

		@Implementation
		protected float getCurrentDuration() {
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
		if (PlayEngine.getEngine() != null) {
			PlayEngine.getEngine().engineState = 0;
		}
		Global.nextCommand = null;
		Channel.currentChannel = null;
		Global.proVersionState = 0;
	}

	// ---------------------------------------------------------------- helpers

	/** A user with one public channel on the backend. */
	static Backend.Channel channel(String name, String url) {
		synchronized (Backend.LOCK) {
			Backend.Account a = new Backend.Account();
			a.id = 8000 + Backend.accounts.size();
			a.nickname = "ann" + a.id;
			a.email = a.nickname + "@mail.example";
			a.password = com.bridalio.utils.Utils.md5("password1");
			Backend.accounts.put(a.id, a);
			Backend.Channel c = new Backend.Channel();
			c.id = 9000 + Backend.channels.size();
			c.owner = a.id;
			c.name = name;
			c.url = url;
			c.code = String.valueOf(700000 + c.id);
			c.published = "2024-01-01 00:00:00";
			Backend.channels.put(c.id, c);
			return c;
		}
	}

	/** The engine reports a state from its own thread, as the native side does. */
	static void report(int state, int error) {
		final PlayEngine engine = PlayEngine.getEngine();
		Thread t = new Thread(() -> engine.updateInterfaceForEngine(state, error, false, null));
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		AppHost.idle(Duration.ZERO);
	}

	/** Clicks the row of an adapter whose item passes the test, the way a finger on it would. */
	static void tapRow(Adapter adapter, ViewGroup list, java.util.function.Predicate<Object> which) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (which.test(adapter.getItem(i))) {
				adapter.getView(i, null, list).performClick();
				AppHost.idle(Duration.ZERO);
				return;
			}
		}
		throw new AssertionError("no such row");
	}

	/** Picks a line of the latest list dialog (the channel menu) by its title. */
	static void pick(String title) {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = AppHost.find(d.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (title.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, i);
				AppHost.idle(Duration.ZERO);
				return;
			}
		}
		throw new AssertionError("no " + title + " in the menu");
	}

	/** Logs the channel's owner in (left drawer, "Log in") and taps the channel in "Live stream". */
	void findAndTap(Backend.Channel c) {
		main.OnClickLeftMenu(null, null);
		AppHost.slide(main.findViewById(R.id.drawer_layout));
		ListView menu = AppHost.find(main.findViewById(R.id.left_drawer), ListView.class);
		tapRow(menu.getAdapter(), menu, o -> o instanceof Item && ((Item) o).getmTitle().equals("Log in"));
		View login = ReflectionHelpers.getField(main, "loginLayout");
		((EditText) login.findViewById(3)).setText(Backend.accounts.get(c.owner).email);
		((EditText) login.findViewById(4)).setText("password1");
		login.findViewById(6 /* LoginLayout ID_LOGIN */).performClick();
		AppHost.settle();
		main.OnClickRightMenu(null, null);
		AppHost.slide(main.findViewById(R.id.drawer_layout));
		Object live = main.rightMenu.getFragment(0);
		ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) ReflectionHelpers
				.getField(live, "lvLiveStream")).getRefreshableView();
		tapRow(ReflectionHelpers.getField(live, "adapter"), lv,
				o -> o instanceof Channel && ((Channel) o).getName().equals(c.name));
	}

	String status() {
		TextView tv = (TextView) main.homeLayout.screen.findViewById(R.id.tv_loading);
		return tv == null || !tv.isShown() ? null : tv.getText().toString();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
	}

	// ---------------------------------------------------------------- job 1: play a stream

	@Test
	public void playsAChannelShowsItsStatesReportsTheViewingAndAsksForCredentials() {
		main = AppHost.start();
		Backend.Channel c = channel("Harbour cam", "rtmp://media-cdn.example/live/harbour");
		findAndTap(c);
		pick("Play");
		assertEquals("play rtmp://media-cdn.example/live/harbour :", Calls.log.get(Calls.log.size() - 1));

		report(1, 0);
		assertEquals(main.getString(R.string.connecting), status());
		PlayEngine.getEngine().updateVideoInfomationFromEngine(2048000, 640, 360, "h264", "aac");
		report(2, 0);
		assertNull(status());
		assertFalse(main.homeLayout.svPlayPause.getState()); // the pause button shows
		main.homeLayout.screen.performClick();
		assertNotNull(main.homeLayout.screen.findViewById(R.id.screenview_menubar));
		AppHost.idle(Duration.ofSeconds(6));
		assertNotNull(main.homeLayout.findViewById(R.id.ads_id)); // the free version's banner

		// pause button: the app stops the engine, which then reports it stopped
		AppHost.find(main.homeLayout.svPlayPause, android.widget.ImageView.class).performClick();
		assertTrue(Calls.log.contains("stop"));
		report(0, 0);
		AppHost.settle();
		synchronized (Backend.LOCK) {
			Backend.Viewing v = Backend.viewings.get(Backend.viewings.size() - 1);
			assertEquals(c.id, v.channel);
			assertEquals(1, v.online);
		}

		// the stream asks for a login: the app asks the user and plays again with it
		main.homeLayout.svPlayPause.getChildAt(1).performClick();
		report(1, 0);
		report(0, 10);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Stream authentication required !", shadowOf(ask).getTitle().toString());
		((EditText) ask.findViewById(R.id.et_user)).setText("ann");
		((EditText) ask.findViewById(R.id.et_password)).setText("s3cret");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(Duration.ZERO);
		assertEquals("play rtmp://media-cdn.example/live/harbour ann:s3cret", Calls.log.get(Calls.log.size() - 1));
	}
}
