/*
 * Drives the app under Robolectric from a fresh backend to check four things: the help, link and
 * share items of the left menu, a channel's share intent, the first-run guide dialog and drawer
 * showcase appearing only once, and a theme picked in Settings. The helpers read what the app
 * started from the shadow application, one intent per call, and unwrap a chooser to reach the
 * intent inside it. Each test starts MainActivity through AppHost and settles it before tapping
 * anything.
 */
package com.bridalio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalio.AppHost;
import com.bridalio.FacebookStandIn;
import com.bridalio.activity.BannerActivity;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Constants;
import com.bridalio.data.Global;
import com.bridalio.data.ServerConfig;
import com.bridalio.player.R;
import com.bridalio.utils.Popup;
import com.bridalio.utils.ThemeManager;
import com.bridalio.utils.Tools;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.view.settings.SettingsView;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.github.amlcurran.showcaseview.ShowcaseView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Help, links and sharing from the left menu, the first-run guides and the
 * live themes of the settings, tried from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

	/**
	 * Runs before each test, so every test begins from Backend.reset rather than from accounts or
	 * channels an earlier test added.
	 */
	@Before
	public void freshBackend() {
		Backend.start();
		Backend.reset();
	}

	@After
	public void sane() {
		// Borrows AdsJobsTest's teardown because one test here plays a channel.
		new AdsJobsTest().sane();   // a channel played here
	}

	static Intent started() {
		// getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
		// call yields the next start in order, or null when nothing more was started.
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The intent inside a chooser, or the intent itself. */
	static Intent chosen(Intent intent) {
		// A chooser carries the real intent in EXTRA_INTENT; for example, the Feedback item's mail
		// intent arrives wrapped this way, while link items arrive bare.
		return Intent.ACTION_CHOOSER.equals(intent.getAction())
				? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
	}

	static String opened(MainActivity main, int item) {
		// Taps the left-menu row at this index and returns the data URI of the activity that tap
		// started; opened(main, 19), for example, yields Constants.PATH_FORUM.
		UpgradeJobsTest.tapLeftItem(main, item);
		return started().getDataString();
	}

	@Test
	public void helpScreensAndLinksOfTheLeftMenuOpenWhatTheCodeBuilds() {
		MainActivity main = AppHost.start();
		AppHost.settle();
		// Kept so the share-by-mail check below can compare the message's last line with the same
		// market link.
		String market = ServerConfig.marketUrl;
		assertEquals("market://details?id=" + main.getPackageName(), market);   // from the config

		// Items are addressed by their position in the left menu's adapter, so reordering the menu
		// changes which screen each index opens.
		UpgradeJobsTest.tapLeftItem(main, 21);
		assertEquals(MainActivity.ID_HELP, main.currentIdLayout);   // Quick Help
		UpgradeJobsTest.tapLeftItem(main, 22);
		assertEquals(MainActivity.ID_DOCUMENT, main.currentIdLayout);   // User Guide
		// The guide is a WebView inside the content frame; its shadow records the URL the app last
		// asked it to load.
		WebView guide = AppHost.find(main.findViewById(R.id.content_frame), WebView.class);
		assertEquals(Constants.PATH_HELP, shadowOf(guide).getLastLoadedUrl());

		UpgradeJobsTest.tapLeftItem(main, 20);   // About
		// About opens a popup window rather than a dialog, so the version line is read from
		// Popup.customPopup's content view.
		TextView version = (TextView) Popup.customPopup.popupWindow.getContentView().findViewById(R.id.tv_version);
		assertEquals("Version " + Global.VERSION_NAME + " - " + Global.VERSION_CODE + "\nMDC Edition",
				version.getText().toString());
		// Closes the popup so that it does not cover the menu taps that follow.
		Popup.dismissAllPopup();

		// Each opened call consumes one started intent, so these checks rely on every tap starting
		// exactly one activity.
		assertEquals(Constants.PATH_FORUM, opened(main, 19));
		assertEquals(Constants.PATH_MANAGE_STREAM, opened(main, 32));
		assertEquals(Constants.PATH_MDC_STORE, opened(main, 31));
		assertEquals("market://details?id=" + main.getPackageName(), opened(main, 15));
		assertTrue(opened(main, 17).startsWith("market://search?q=pub:"));
		assertEquals("fb://page/YOUR_FACEBOOK_PAGE_ID", opened(main, 23));

		UpgradeJobsTest.tapLeftItem(main, 14);   // Feedback
		Intent feedback = chosen(started());
		assertEquals("support@vendor.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Feedback of version " + Global.VERSION_NAME));

		UpgradeJobsTest.tapLeftItem(main, 13);   // Share app by e-mail
		Intent share = chosen(started());
		assertEquals("message/rfc822", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + market));
	}

	@Test
	public void shareAppOnFacebookFromAGuestSignsInAsksToPublishOnceAndPostsTheMarketLink() {
		MainActivity main = AppHost.start();
		AppHost.settle();
		// granted at install, as on a device (the manifest asks for it)
		shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		// The posted list is static and shared, so it is cleared to count only this test's posts.
		FacebookStandIn.posted.clear();
		try {
			// The share item first signs the guest in with read access, then asks again for
			// publish_actions before posting.
			UpgradeJobsTest.tapLeftItem(main, 16);
			AppHost.signInOnFacebook(main, "100077", "Sam Share");
			AppHost.signInOnFacebook(main, "100077", "Sam Share", "publish_actions");
			// asked for publishing once: no third sign-in
			ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
			// A null result means nothing more was started; any later start must not be another
			// login screen.
			assertFalse(next != null && LoginActivity.class.getName().equals(next.intent.getComponent().getClassName()));
			List<Bundle> feed = new ArrayList<Bundle>();
			// Each recorded post is an array holding the graph path at index 0 and the request
			// Bundle at index 1; only posts to me/feed are collected.
			for (Object[] post : FacebookStandIn.posted) {
				if ("me/feed".equals(post[0])) {
					feed.add((Bundle) post[1]);
				}
			}
			assertEquals(1, feed.size());
			assertEquals(ServerConfig.marketUrl, feed.get(0).getString("message"));
			assertEquals("Successful", ShadowToast.getTextOfLatestToast());
		} finally {
			// Clears the active session even when an assertion fails, so later tests do not start
			// signed in.
			Session.setActiveSession(null);
		}
	}

	@Test
	public void aChannelsShareSendsItsNameAndShareLink() throws Exception {
		int id;
		synchronized (Backend.LOCK) {
			Backend.Channel c = new Backend.Channel();
			// Both the local id and the channel get 41, which the share link is expected to carry.
			c.id = id = 41;
			c.name = "Harbour Cam";
			c.code = "123456";
			c.url = "http://media.example/harbour.m3u8";
			c.published = c.lastOnline = "2024-01-01 00:00:00";
			Backend.channels.put(c.id, c);
		}
		// A browsable VIEW intent for the channel's live link, aimed at BannerActivity as a tapped
		// web link would be, so the app starts by playing that channel.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Backend.liveLink("123456")))
				.addCategory(Intent.CATEGORY_BROWSABLE)
				.setClass(RuntimeEnvironment.getApplication(), BannerActivity.class);
		MainActivity main = AppHost.start(link);
		AppHost.settle();
		// The share button appears only in the menu bar of a playing stream, so the engine's
		// playing state is reported first.
		AdsJobsTest.enginePlays();
		main.homeLayout.screen.performClick();   // a tap on the playing screen shows the menu bar
		main.findViewById(R.id.iv_share_stream).performClick();
		Intent share = chosen(started());
		assertEquals("Harbour Cam", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// With id 41 the expected link ends in StreamId=41.
		assertEquals("Watch Harbour Cam channel for free at:\nhttp://channel-share.example/detail_channel.php?StreamId=" + id,
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void firstRunDialogOnceAndEachDrawersShowcaseOnlyTheFirstTimeItOpens() {
		MainActivity main = AppHost.start();
		DialogInterface first = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.dialog_guide_message),
				shadowOf((android.app.AlertDialog) first).getMessage().toString());
		// Declining the guide still records the preference under key "21" as true, which is what
		// keeps the dialog from showing again.
		UpgradeJobsTest.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue((Boolean) Tools.getSharedPreferences(main, "21", false));

		DrawerLayout drawers = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		main.OnClickRightMenu(null, null);
		// The drawer only counts as open after its slide is run to the end.
		AppHost.slide(drawers);
		ShowcaseView showcase = AppHost.find(main.getWindow().getDecorView(), ShowcaseView.class);
		assertTrue(showcase.isShown());
		showcase.mEndButton.performClick();   // "Continue": on to the add-stream button
		showcase.mEndButton.performClick();   // "Got it"
		assertFalse(showcase.isShown());
		drawers.closeDrawers();
		AppHost.slide(drawers);

		// Reopening the right drawer must leave the same showcase hidden.
		main.OnClickRightMenu(null, null);   // not again
		AppHost.slide(drawers);
		assertFalse(showcase.isShown());

		// Compares the number of dialogs shown before and after a second start; an unchanged count
		// means no new first-run dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		AppHost.start();   // the next start shows no first-run dialog
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theThemeListComesFromTheBackendAndChoosingOneAppliesItsImages() {
		MainActivity main = AppHost.start();
		AppHost.settle();
		UpgradeJobsTest.tapLeftItem(main, 12);   // Settings, inside the drawer
		SettingsView settings = AppHost.find(main.findViewById(R.id.left_drawer), SettingsView.class);
		Spinner themes = null;   // the live themes group, scrolled to as the user does
		// Builds every settings row with a null convertView and keeps the spinner whose first
		// entry is "Default"; if several rows match, the last one found is kept.
		for (int i = 0; i < settings.getAdapter().getCount(); i++) {
			for (Spinner s : AppHost.all(settings.getAdapter().getView(i, null, settings), Spinner.class)) {
				if ("Default".equals(s.getAdapter().getItem(0))) {
					themes = s;
				}
			}
		}
		// Positions 1 and 2 hold the names the backend serves; position 0 is the built-in default.
		assertEquals("Ocean", themes.getAdapter().getItem(1));
		assertEquals("Forest", themes.getAdapter().getItem(2));
		themes.setSelection(2);
		// the user's pick, told to the spinner's listener as the spinner does after its layout
		themes.getOnItemSelectedListener().onItemSelected(themes, null, 2, 2);
		AppHost.idle(Duration.ZERO);
		// Waits up to ten settle rounds for the downloaded theme to become current.
		for (int i = 0; i < 10 && !"Forest".equals(ThemeManager.sharedInstant().currentTheme(main).getName()); i++) {
			AppHost.settle();   // the theme's images download
		}
		assertEquals("Forest", ThemeManager.sharedInstant().currentTheme(main).getName());
		View leftMenu = AppHost.find(main.findViewById(R.id.left_drawer), LeftMenuDrawerView.class);
		BitmapDrawable image = (BitmapDrawable) leftMenu.getBackground();   // the theme's LeftMenuBg
		// A positive width shows the theme's image was decoded, not just assigned.
		assertTrue(image.getBitmap().getWidth() > 0);
		assertTrue(ThemeManager.sharedInstant().currentTheme(main).exist());
	}

}
