/*
 * Exercises channel features end to end. Tests seed accounts and channels directly through
 * ServerManager (account, add) or Backend, clear User.user, then start the app with AppHost and
 * drive the right drawer's Live stream and search lists, the home screen, pop-up forms and
 * incoming intents. They check both the rows the lists show and the channels the Backend stores.
 * Rows are compared as text through label, so a list reads as names, bracketed categories, "More
 * ..." rows and class names for other rows. The @After step clears the static channel, playlist,
 * fragment, engine and popup state the app keeps between activities.
 */
package com.bridalio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalio.AppHost;
import com.bridalio.activity.BannerActivity;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Playlist;
import com.bridalio.data.User;
import com.bridalio.fragment.LiveStreamFragment;
import com.bridalio.fragment.LocalVideoFragment;
import com.bridalio.menudrawer.Category;
import com.bridalio.menudrawer.ChannelsOfUserView;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.utils.Popup;
import com.bridalio.utils.ServerManager;
import com.bridalio.view.layout.LoginLayout;
import com.synerex.livemedia.engine.PlayEngine;
import com.xlib.customlistview.LoadMoreListView;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.Backend;

/**
 * Channel jobs, each tried from the app's start against the in-process stand-in
 * backend: the Live stream tab, search, managing own channels, likes, another user's channels and
 * the intents processIntent handles.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

	@Before
	public void fresh() {
		// The Backend must be running and empty, since tests count rows and look channels up by
		// name on it.
		Backend.start();
		Backend.reset();
	}

	@After
	public void sane() {
		// All of these are statics that outlive the test's activities; left set, channel lists,
		// first-load flags or popups from one test would show in the next.
		User.user = null;
		Channel.clearChannels();
		LiveStreamFragment.firstLoad = false;
		LocalVideoFragment.firstLoad = false;
		Channel.localChannels = Channel.favLocalChannels = null;
		Playlist.localPlaylists = null;
		// The engine state is reset because a test reports the engine as playing.
		PlayEngine.getEngine().engineState = 0;
		Popup.allPopup = null;
	}

	// ------------------------------------------------------------------ helpers

	static Context ctx() {
		// The application context serves ServerManager calls made before any activity exists.
		return RuntimeEnvironment.getApplication();
	}

	/** A registered account logged in through ServerManager as the app's login does; now User.user. */
	static User account(String nick) {
		assertEquals("Success", ServerManager.registerMDC(ctx(), nick, nick + "@example.com", "secret1"));
		// Each call replaces User.user, so channels made with add afterwards belong to the account
		// made last.
		User.user = (User) ServerManager.loginMDC(ctx(), nick + "@example.com", com.bridalio.utils.Utils.md5("secret1"));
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
		// Builds the row's view through the adapter, so its Login link can be clicked directly.
		View row = lv.getAdapter().getView(1, null, lv);
		text(row, "Login").performClick();
		AppHost.idle(Duration.ZERO);
		assertEquals(MainActivity.ID_LOGIN, main.currentIdLayout);
		// The form's first field takes the e-mail and the second the password.
		LoginLayout form = AppHost.find(main.getWindow().getDecorView(), LoginLayout.class);
		List<EditText> fields = AppHost.all(form, EditText.class);
		fields.get(0).setText(nick + "@example.com");
		fields.get(1).setText("secret1");
		text(form, "Log in").performClick();
		// Two settle rounds, since the log-in's result starts further work.
		AppHost.settle();
		AppHost.settle();
	}

	static ListView liveList(MainActivity main) {
		// Fragment 0 of the right drawer is the Live stream tab.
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
		// Rows with a null item are left out of the text list.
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
		// The failure lists the rows that were there.
		throw new AssertionError(name + " not in " + rows(lv));
	}

	/** The tappable text (a button or link) showing the given words. */
	static TextView text(View root, String text) {
		for (TextView t : AppHost.all(root, TextView.class))
			if (text.equals(t.getText().toString()) && t.hasOnClickListeners())
				return t;
		throw new AssertionError("no " + text);
	}

	static boolean shows(View root, String text) {
		return AppHost.all(root, TextView.class).stream().anyMatch(t -> t.getText().toString().equals(text));
	}

	static <T extends View> T shown(View root, Class<T> type) {
		// Several lists of one type can exist at once; the shown one is the one on screen.
		for (T v : AppHost.all(root, type))
			if (v.isShown())
				return v;
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Scrolls a list to its end, as a user's fling does; a LoadMoreListView then loads the next page. */
	static void scrollToEnd(ListView lv) {
		// Selecting the last row scrolls to the end; 100 ms of idling lets the scroll reach the
		// list's listener, and settle lets the next page load.
		lv.setSelection(lv.getCount() - 1);
		AppHost.idle(Duration.ofMillis(100));
		AppHost.settle();
	}

	static Backend.Channel onServer(String name) {
		// Reads Backend.channels while holding Backend.LOCK; returns null when no channel has the
		// name.
		synchronized (Backend.LOCK) {
			for (Backend.Channel c : Backend.channels.values())
				if (c.name.equals(name))
					return c;
		}
		return null;
	}

	static void openRightDrawer(MainActivity main) {
		main.OnClickRightMenu(null, null);
		// Runs the drawer's slide so it is fully open before its views are used.
		AppHost.slide(main.findViewById(R.id.drawer_layout));
	}

	/** Types into the right drawer's search field and presses the keyboard's search key. */
	static ListView searchFor(MainActivity main, String words) {
		main.rightMenu.searchEdit.setText(words);
		// Fires the search as the keyboard's search key would, rather than waiting for typing to
		// trigger anything.
		main.rightMenu.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.settle();
		return shown(main.rightMenu, LoadMoreListView.class);
	}

	/** Picks an entry in one of the search page's filter spinners (the one listing the given first entry). */
	static void choose(MainActivity main, String first, String entry) {
		// The filter spinners are told apart by their first entry, "All" or "Online".
		for (Spinner s : AppHost.all(main.rightMenu, Spinner.class))
			if (s.getAdapter().getItem(0).equals(first))
				for (int i = 0; i < s.getCount(); i++)
					if (s.getAdapter().getItem(i).equals(entry)) {
						s.setSelection(i);
						AppHost.idle(Duration.ofMillis(100));
						AppHost.settle();
						return;
					}
		throw new AssertionError("no filter " + entry);
	}

	// ------------------------------------------------------------------ jobs

	/** The Live stream tab asks a guest to log in, then lists my and favourite channels. */
	@Test
	public void liveTabAsksToLogInThenListsMyAndFavouriteChannels() {
		// Bob's channel is liked by Ann, so it shows among her favourites.
		account("bob");
		int news = add("Bob News", 0, 0).getChannelId();
		account("ann");
		add("Ann Cam", 0, 0);
		// likeChannel returns null on success; on refusal it returns the Backend's reason, as the
		// stale-token test shows.
		assertEquals(null, ServerManager.likeChannel(ctx(), news, true));
		User.user = null;

		MainActivity main = AppHost.start();
		logInFromLiveTab(main, "ann");

		assertEquals("ann", User.user.getNickName());
		// Ann's own channel is under My Streams and the liked one under Favourite Streams.
		assertEquals(List.of("[My Streams]", "Ann Cam", "[Favourite Streams]", "Bob News"), rows(liveList(main)));
	}

	/** Search by name across channels, broadcasts and playlists, "More ..." paging, a playlist's channels, by code. */
	@Test
	public void searchFindsChannelsBroadcastsPlaylistsAndCodesWithMorePages() {
		// Seeds 25 public channels "News 1" to "News 25", one broadcast and one private channel,
		// all matching "news".
		account("bob");
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 1; i <= 25; i++)
			ids.add(add("News " + i, 0, 0).getChannelId());
		add("News Live", 0, 1);
		String code = add("Secret News", 1, 0).getCode();
		// Starts the playlist with News 3 then News 1, so the playlist view must keep this order
		// rather than sort by name.
		List<Integer> picked = new ArrayList<Integer>(List.of(ids.get(2), ids.get(0)));
		picked.addAll(ids.subList(3, 24));   // 23 channels: a page of 20, then 3 more
		Backend.addPlaylist(User.user.getUserId(), "News picks", "", picked.stream().mapToInt(i -> i).toArray());
		User.user = null;
		MainActivity main = AppHost.start();
		openRightDrawer(main);

		ListView results = searchFor(main, "news");
		// The first page shows five channels and a "More channels" row; the private channel is
		// absent, and the code section finds nothing because "news" is no code.
		assertEquals(List.of("[Channels]", "News 1", "News 2", "News 3", "News 4", "News 5", "More channels",
				"[Broadcasts]", "News Live", "[Playlists]", "News picks", "[Channels by code]", "No result"), rows(results));

		tap(results, "News picks");
		AppHost.settle();
		ListView picks = shown(main.rightMenu, LoadMoreListView.class);
		// A back row, then 20 channels: News 3, News 1 and News 4 to News 21. Scrolling adds News
		// 22 to News 24.
		List<String> expected = new ArrayList<String>(List.of("BackItem", "News 3", "News 1"));
		for (int i = 4; i <= 21; i++)
			expected.add("News " + i);
		assertEquals(expected, rows(picks));
		scrollToEnd(picks);
		expected.addAll(List.of("News 22", "News 23", "News 24"));
		assertEquals(expected, rows(picks));
		tap(picks, "BackItem");

		tap(results, "More channels");
		AppHost.settle();
		// "More channels" shows 20 rows; scrolling brings all 25 public channels, without the
		// broadcast or the private one.
		assertEquals(20, rows(results).size());
		scrollToEnd(results);
		assertEquals(25, rows(results).size());
		assertFalse(rows(results).contains("Secret News"));

		choose(main, "All", "Playlists");
		assertEquals(List.of("News picks"), rows(results));
		choose(main, "Online", "Local");
		choose(main, "Online", "Online");   // back online, the second filter still picks playlists
		assertEquals(List.of("News picks"), rows(results));

		// The private channel, hidden from name search, is still found by its code.
		assertEquals(List.of("Secret News"), rows(searchFor(main, code)));
		main.onBackPressed();   // back on the tabs, a six-digit code is still searched as a code
		AppHost.settle();
		assertEquals(List.of("Secret News"), rows(searchFor(main, code)));
	}

	/** On the Local video tab, after a refresh has found the device's videos, the search looks through them. */
	@Test
	public void searchOnTheLocalTabFindsVideoFiles() throws Exception {
		// Two empty video files in the Movies folder of the external storage for the Local tab's
		// refresh to find.
		File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
		movies.mkdirs();
		new File(movies, "Harbour walk.mp4").createNewFile();
		new File(movies, "Market day.mp4").createNewFile();
		MainActivity main = AppHost.start();
		openRightDrawer(main);
		((ViewPager) main.findViewById(R.id.tab_pager)).setCurrentItem(1);
		AppHost.idle(Duration.ZERO);
		// The refresh makes the Local tab look for the device's videos; the search below only sees
		// what it found.
		main.rightMenu.searchEditLayout.findViewWithTag(RightMenuDrawerView.TAG_REFRESH).performClick();
		AppHost.settle();
		AppHost.settle();

		ListView results = searchFor(main, "harbour");
		choose(main, "Online", "Local");
		// Only the matching file is listed, by its name without the extension.
		assertEquals(List.of("Harbour walk"), rows(results));
	}

	/** A played URL saved as a channel through the form, then edited, moved and deleted. */
	@Test
	public void savesAPlayedUrlAsAChannelThenEditsMovesAndDeletesIt() {
		account("ann");
		add("Ann Cam", 0, 0);
		User.user = null;
		MainActivity main = AppHost.start();
		logInFromLiveTab(main, "ann");
		String url = "http://media.example/ann_live.m3u8";

		// Opens the dialog for playing a URL; its positive button plays what was typed.
		main.rightMenu.ivOpenStream.performClick();
		AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(url);
		AppHost.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(url, Channel.currentChannel.getUrl());
		PlayEngine.getEngine().updateVideoInfomationFromEngine(800000, 640, 360, "h264", "aac");   // the engine
		PlayEngine.getEngine().updateInterfaceForEngine(2, 0, false, null);                      // reports playing
		AppHost.idle(Duration.ZERO);
		// The home screen's save button, once the stream plays, offers to add it as a new stream.
		text(main.homeLayout, main.getString(R.string.save_channel)).performClick();
		AppHost.pick("Add a new stream");
		View form = Popup.customPopup.popupWindow.getContentView();
		List<EditText> fields = AppHost.all(form, EditText.class);
		// The form's third field is prefilled with the played URL.
		assertEquals(url, fields.get(2).getText().toString());
		fields.get(0).setText("Ann Live");
		text(form, "English").performClick();
		AppHost.pick("French");
		// With the form's checkbox cleared the server stores privacy 1, as asserted below.
		AppHost.all(form, CheckBox.class).get(0).setChecked(false);
		text(form, main.getString(R.string.save)).performClick();
		AppHost.settle();
		Backend.Channel live = onServer("Ann Live");
		assertEquals(url, live.url);
		assertEquals(1, live.privacy);
		assertEquals("French", live.language);
		// The confirmation dialog tells the user the new channel's code.
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains(live.code));
		ListView mine = liveList(main);
		// The new channel is listed after the existing one under My Streams.
		assertEquals(List.of("[My Streams]", "Ann Cam", "Ann Live"), rows(mine).subList(0, 3));

		tap(mine, "Ann Live");
		AppHost.pick("Edit");
		form = Popup.customPopup.popupWindow.getContentView();
		AppHost.all(form, EditText.class).get(0).setText("Ann Live HD");
		text(form, main.getString(R.string.update)).performClick();
		AppHost.settle();
		// live is the Backend's own object, so the edit shows in its fields directly; the privacy
		// stays as saved.
		assertEquals("Ann Live HD", live.name);
		assertEquals(1, live.privacy);

		tap(mine, "Ann Live HD");
		AppHost.pick("Move up");
		AppHost.settle();
		assertEquals(List.of("[My Streams]", "Ann Live HD", "Ann Cam"), rows(mine).subList(0, 3));
		// Moving changes the channels' stored order, and the list follows it.
		assertTrue(live.order < onServer("Ann Cam").order);
		tap(mine, "Ann Live HD");
		AppHost.pick("Move down");
		AppHost.settle();
		assertEquals(List.of("[My Streams]", "Ann Cam", "Ann Live HD"), rows(mine).subList(0, 3));
		assertTrue(live.order > onServer("Ann Cam").order);

		tap(mine, "Ann Cam");
		AppHost.pick("Delete");
		AppHost.press(DialogInterface.BUTTON_POSITIVE);
		AppHost.settle();
		// With Ann Cam deleted, the Favourite Streams header follows Ann's only channel.
		assertEquals(List.of("[My Streams]", "Ann Live HD", "[Favourite Streams]"), rows(mine).subList(0, 3));
		assertEquals(null, onServer("Ann Cam"));
	}

	/** The heart on the home screen likes and unlikes the playing channel; favourites follow. */
	@Test
	public void heartOnTheHomeScreenLikesAndUnlikesAndFavouritesFollow() {
		account("bob");
		add("Bob News", 0, 0);
		account("ann");
		User.user = null;
		MainActivity main = AppHost.start();
		logInFromLiveTab(main, "ann");
		openRightDrawer(main);
		// Finds Bob's channel by search and plays it, so the heart acts on the current channel.
		tap(searchFor(main, "bob"), "Bob News");
		AppHost.pick("Play");
		assertEquals("Bob News", Channel.currentChannel.getName());
		View heart = main.homeLayout.findViewById(R.id.homelayout_add_fav_channel);

		heart.performClick();
		AppHost.settle();
		// A like stores Ann's user id in the channel's likes on the Backend.
		assertEquals(Set.of(User.user.getUserId()), onServer("Bob News").likes);
		// Indices 2 and 3, after the My Streams header and the row that follows it.
		assertEquals(List.of("[Favourite Streams]", "Bob News"), rows(liveList(main)).subList(2, 4));

		heart.performClick();
		AppHost.settle();
		assertTrue(onServer("Bob News").likes.isEmpty());
		assertFalse(rows(liveList(main)).contains("Bob News"));
	}

	/** "Follow <user>" in a channel's menu shows that user's channels, 20 and then the rest. */
	@Test
	public void followShowsAnotherUsersChannelsAndLoadsMore() {
		// 25 public channels and one private one; Ann likes the first, so it is in her Live tab to
		// open the menu from.
		account("bob");
		int first = add("Bob 1", 0, 0).getChannelId();
		for (int i = 2; i <= 25; i++)
			add("Bob " + i, 0, 0);
		add("Bob hidden", 1, 0);
		account("ann");
		ServerManager.likeChannel(ctx(), first, true);
		User.user = null;
		MainActivity main = AppHost.start();
		logInFromLiveTab(main, "ann");
		openRightDrawer(main);

		tap(liveList(main), "Bob 1");
		AppHost.pick("Follow bob");
		AppHost.settle();
		ChannelsOfUserView follow = AppHost.find(main.rightMenu, ChannelsOfUserView.class);
		// The header shows the user's name and a count of 25, which leaves out the private
		// channel.
		assertTrue(shows(follow, "bob") && shows(follow, "25 Streams"));
		ListView list = AppHost.find(follow, LoadMoreListView.class);
		assertEquals(20, rows(list).size());
		scrollToEnd(list);
		assertEquals(25, rows(list).size());
		scrollToEnd(list);
		// Scrolling past the last page shows a toast instead of loading.
		assertEquals(main.getString(R.string.not_more_channels), ShadowToast.getTextOfLatestToast());
		assertFalse(rows(list).contains("Bob hidden"));
	}

	/** A notification's intent with an id plays that channel; its description shows a message. */
	@Test
	public void anIntentWithIdPlaysThatChannelAndItsDescriptionShowsAMessage() throws Exception {
		account("bob");
		Channel news = add("Bob News", 0, 0);
		User.user = null;
		MainActivity main = AppHost.start();

		// The id is passed as a string, and the description as URL-encoded JSON whose text is
		// shown in a dialog.
		Intent push = new Intent(main, MainActivity.class).putExtra("id", String.valueOf(news.getChannelId()))
				.putExtra("description", URLEncoder.encode("{\"title\":\"Tonight\",\"text\":\"Two new streams\"}", "UTF-8"));
		// onNewIntent is protected, so it is called by reflection on the running activity.
		ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, push));
		AppHost.settle();

		assertEquals(news.getUrl(), Channel.currentChannel.getUrl());
		assertTrue(shows(main.homeLayout, "Bob News"));
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && shows(d.getWindow().getDecorView(), "Two new streams")));
	}

	/** A live:// link opened from outside is resolved by the backend and its link played. */
	@Test
	public void aLiveLinkIsResolvedByTheBackendAndPlayed() {
		account("bob");
		Channel news = add("Bob News", 0, 0);
		User.user = null;
		// Opens a live link from Backend.liveLink the way a browser would: a browsable view intent
		// to BannerActivity.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(Backend.liveLink(news.getCode())))
				.addCategory(Intent.CATEGORY_BROWSABLE).setClass(ctx(), BannerActivity.class);
		MainActivity main = AppHost.start(view);
		AppHost.settle();

		assertEquals(news.getUrl(), Channel.currentChannel.getUrl());
		assertEquals(news.getCode(), Channel.currentChannel.getCode());
		assertTrue(shows(main.homeLayout, "Bob News"));
	}

	// ------------------------------------------------------------------ rules the jobs rest on

	/** A token the backend no longer knows is refused: the Live tab says so and a like changes nothing. */
	@Test
	public void aStaleTokenIsRefusedAndTheLiveTabSaysSo() {
		account("bob");
		int news = add("Bob News", 0, 0).getChannelId();
		account("ann");
		User.user = null;
		MainActivity main = AppHost.start();
		logInFromLiveTab(main, "ann");
		synchronized (Backend.LOCK) {
			// Clearing the Backend's tokens leaves the token the app holds unknown to it.
			Backend.tokens.clear();
		}

		main.rightMenu.searchEditLayout.findViewWithTag(RightMenuDrawerView.TAG_REFRESH).performClick();
		AppHost.settle();
		// The refresh's load fails, and the Backend's reason is shown after the app's own prefix.
		assertEquals("Load channels error: Your session has expired. Please log in again", ShadowToast.getTextOfLatestToast());
		// The list is reduced to one row holding a String, so label gives its class name.
		assertEquals(List.of("String"), rows(liveList(main)));
		// likeChannel returns the Backend's reason and stores no like.
		assertEquals("Your session has expired. Please log in again", ServerManager.likeChannel(main, news, true));
		assertTrue(onServer("Bob News").likes.isEmpty());
	}
}
