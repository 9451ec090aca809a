package com.bridalio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.AppHost;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Playlist;
import com.bridalio.data.User;
import com.bridalio.fragment.LiveStreamFragment;
import com.bridalio.menudrawer.Category;
import com.bridalio.menudrawer.ChannelsOfUserView;
import com.bridalio.utils.Popup;
import com.bridalio.utils.ServerManager;
import com.bridalio.view.layout.LoginLayout;
import com.synerex.livemedia.engine.PlayEngine;
import com.xlib.customlistview.LoadMoreListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * Issue 9, channel jobs 6-11, each tried from the app's start against the in-process stand-in
 * backend: the Live stream tab, search, managing own channels, likes, another user's channels and
 * the intents processIntent handles.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

	@Before
	public void fresh() {
		Backend.start();
		Backend.reset();
	}

	@After
	public void sane() {
		User.user = null;
		Channel.clearChannels();
		LiveStreamFragment.firstLoad = false;
		PlayEngine.getEngine().engineState = 0;
		Popup.allPopup = null;
	}

	// ------------------------------------------------------------------ helpers

	static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/** A registered account logged in through ServerManager as the app's login does; now User.user. */
	static User account(String nick) {
		assertEquals("Success", ServerManager.registerMDC(ctx(), nick, nick + "@example.com", "secret1"));
		User.user = (User) ServerManager.loginMDC(ctx(), nick + "@example.com", "secret1");
		return User.user;
	}

	/** A channel of User.user saved through ServerManager.addChannel. */
	static Channel add(String name, int privacy, int type) {
		return (Channel) ServerManager.addChannel(ctx(), name, "about " + name,
				"http://media.example/" + name.replace(' ', '_') + ".m3u8", privacy, type, "English");
	}

	/** Logs in through the Live stream tab's "Login" row and the login form. */
	static void logInFromLiveTab(MainActivity main, String nick) {
		ListView lv = liveList(main);
		assertEquals(2, lv.getAdapter().getItem(1));   // the "please log in" row
		View row = lv.getAdapter().getView(1, null, lv);
		text(row, "Login").performClick();
		AppHost.idle(Duration.ZERO);
		assertEquals(1, main.currentIdLayout);
		LoginLayout form = AppHost.find(main.getWindow().getDecorView(), LoginLayout.class);
		List<EditText> fields = all(form, EditText.class);
		fields.get(0).setText(nick + "@example.com");
		fields.get(1).setText("secret1");
		text(form, "Log in").performClick();
		AppHost.settle();
		AppHost.settle();
	}

	static ListView liveList(MainActivity main) {
		LiveStreamFragment f = (LiveStreamFragment) main.rightMenu.getFragment(0);
		return AppHost.find(f.getView(), ListView.class);
	}

	/** A row as text: channel and playlist names, [categories], "More ..." rows, other rows by kind. */
	static String label(Object o) {
		return o instanceof Channel ? ((Channel) o).getName() : o instanceof Playlist ? ((Playlist) o).getName()
				: o instanceof Category ? "[" + ((Category) o).getmTitle() + "]"
				: o instanceof com.bridalio.utils.ListAdapter.ShowMore ? ((com.bridalio.utils.ListAdapter.ShowMore) o).name
				: o.getClass().getSimpleName();
	}

	static List<String> rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) != null)
				rows.add(label(a.getItem(i)));
		return rows;
	}

	/** Taps the row showing the given text. */
	static void tap(ListView lv, String name) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) != null && label(a.getItem(i)).equals(name)) {
				a.getView(i, null, lv).performClick();
				AppHost.idle(Duration.ZERO);
				return;
			}
		throw new AssertionError(name + " not in " + rows(lv));
	}

	/** Picks an entry of the shown channel menu (dialog 19) or list chooser (dialog 10). */
	static void pick(String entry) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView lv = AppHost.find(d.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < lv.getCount(); i++)
			if (entry.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, i);
				AppHost.idle(Duration.ZERO);
				return;
			}
		throw new AssertionError(entry + " not in the menu");
	}

	static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		AppHost.idle(Duration.ZERO);
	}

	static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** The tappable text (a button or link) showing the given words. */
	static TextView text(View root, String text) {
		for (TextView t : all(root, TextView.class))
			if (text.equals(t.getText().toString()) && t.hasOnClickListeners())
				return t;
		throw new AssertionError("no " + text);
	}

	static <T extends View> T shown(View root, Class<T> type) {
		for (T v : all(root, type))
			if (v.isShown())
				return v;
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Scrolls a list to its end, as a user's fling does; a LoadMoreListView then loads the next page. */
	static void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		AppHost.idle(Duration.ofMillis(100));
		AppHost.settle();
	}

	static Backend.Channel onServer(String name) {
		synchronized (Backend.LOCK) {
			for (Backend.Channel c : Backend.channels.values())
				if (c.name.equals(name))
					return c;
		}
		return null;
	}

	// ------------------------------------------------------------------ jobs

	/** Job 6: the Live stream tab asks a guest to log in, then lists my and favourite channels. */
	@Test
	public void liveTabAsksToLogInThenListsMyAndFavouriteChannels() {
		account("bob");
		int news = add("Bob News", 0, 0).getChannelId();
		account("ann");
		add("Ann Cam", 0, 0);
		assertEquals(null, ServerManager.likeChannel(ctx(), news, true));
		User.user = null;

		MainActivity main = AppHost.start();
		logInFromLiveTab(main, "ann");

		assertEquals("ann", User.user.getNickName());
		assertEquals(List.of("[My Streams]", "Ann Cam", "[Favourite Streams]", "Bob News"), rows(liveList(main)));
	}
}
