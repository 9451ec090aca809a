package com.bridalio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalio.AppHost;
import com.bridalio.activity.MainActivity;
import com.bridalio.ads.ExitView;
import com.bridalio.data.Global;
import com.bridalio.player.R;
import com.bridalio.utils.AdsManager;
import com.synerex.livemedia.engine.PlayEngine;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * Ads in the free version, tried from the app's start: the banner over the player
 * from the networks the config names, the interstitial on stop, the exit ad and the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

	@Before
	public void adsConfig() throws Exception {
		// Statics left by an earlier test are cleared before the config is set.
		sane();
		Backend.start();
		Backend.reset();
		synchronized (Backend.LOCK) {
			// MoPub (served; no ad network here) and stand-in networks that never fill, then the
			// app's own local banner.
			Backend.config.adsOrder = "mopub|amazon|soma|mmedia|local";
			// Ids match adsOrder by position: amazon "key", soma "1", mmedia "apid", and the local
			// banner its click address.
			Backend.config.adsIds = "unit|key|1|apid|http://store.example/banner";
			Backend.config.adsDelay = 3;
			Backend.config.adsInterstitials = "mmedia|adcolony";
			// These ids match adsInterstitials by position.
			Backend.config.adsInterstitialIds = "apid|app*zone";
			Backend.config.adsInterstitialInterval = 2;
			// The backend's first product becomes the exit ad.
			Backend.products.add(new JSONObject().put("ApplicationId", "com.other.app").put("Platform", 0)
					.put("Name", "Other App").put("Slogan", "Try it").put("TextButton", "Get it")
					.put("MarketURL", "market://details?id=com.other.app"));
		}
	}

	/** The app leaves ads state in statics for its process (its onDestroy ends the process). */
	@After
	public void sane() {
		Global.proVersionState = 0;
		// The ads are destroyed before their handler and lists are dropped.
		AdsManager.destroyAds();
		AdsManager.handler = null;
		AdsManager.runShowAds = null;
		AdsManager.adsList = null;
		AdsManager.adsInterstitialList = null;
		AdsManager.adsInterstitialItem = null;
		AdsManager.showInterstitialCounter = 0;
	}

	/** Opens a stream by URL from the left menu's Open Stream, as a user does. */
	static void openStream(MainActivity main) {
		UpgradeJobsTest.tapLeftItem(main, 34);
		AppHost.find(shadowOf(UpgradeJobsTest.dialog()).getView(), EditText.class).setText("http://media.example/live.m3u8");
		UpgradeJobsTest.press(DialogInterface.BUTTON_POSITIVE);
		AppHost.settle();
	}

	/** The engine reports a state from its own thread, as the native side does. */
	static void engineReports(int state) throws InterruptedException {
		// The state is reported from another thread, joined, then idled, so the work posted to the
		// main thread runs.
		Thread t = new Thread(() -> PlayEngine.getEngine().updateInterfaceForEngine(state, 0, true, null));
		t.start();
		t.join();
		AppHost.idle(Duration.ZERO);
	}

	static void enginePlays() throws InterruptedException {
		// Video info is reported before the engine states.
		PlayEngine.getEngine().updateVideoInfomationFromEngine(2048000, 640, 360, "h264", "aac");
		engineReports(1);
		engineReports(2);
	}

	static void engineStops() throws InterruptedException {
		engineReports(3);
		engineReports(0);
	}

	static void waitSeconds(int s) {
		for (int i = 0; i < s; i++) {
			AppHost.idle(Duration.ofSeconds(1));
			AppHost.settle();
		}
	}

	@Test
	public void bannerOverThePlayerComesFromTheFirstNetworkThatFillsAndLeavingReportsTracking() throws Exception {
		MainActivity main = AppHost.start();
		AppHost.settle();
		openStream(main);
		enginePlays();
		waitSeconds(2);
		assertNull(main.findViewById(R.id.ads_id));   // ads_delay is 3 s
		waitSeconds(4);                                 // amazon, soma and mmedia answer no fill
		View banner = main.findViewById(R.id.ads_id);
		assertTrue(banner.isShown());
		// the failed mmedia banner's 30 s reload (a real timer) leaves the local banner alone
		Thread.sleep(31000);
		AppHost.idle(Duration.ZERO);
		assertTrue(banner.isShown());
		ImageView local = AppHost.find(banner, ImageView.class);
		local.performClick();
		assertEquals("http://store.example/banner",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		engineStops();
		assertNull(main.findViewById(R.id.ads_id));

		main.onBackPressed();   // on Home: the exit ad of the backend's first product
		AppHost.settle();
		ExitView exit = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ExitView.class);
		assertEquals("Other App", ((TextView) exit.findViewById(R.id.tv_name)).getText().toString());
		exit.findViewById(R.id.tv_exit).performClick();
		assertTrue(main.isFinishing());
		synchronized (Backend.LOCK) {
			assertTrue(Backend.adsTracking.get("amazon")[0] >= 1);   // error
			assertTrue(Backend.adsTracking.get("local")[1] >= 1);    // click
			assertTrue(Backend.adsTracking.get("local")[3] >= 1);    // received
		}
	}

	/** With the config naming these banner networks and ids, opens a stream that plays past the ads delay. */
	static MainActivity playWithBanners(String order, String ids) throws InterruptedException {
		synchronized (Backend.LOCK) {
			Backend.config.adsOrder = order;
			Backend.config.adsIds = ids;
		}
		MainActivity main = AppHost.start();
		AppHost.settle();
		openStream(main);
		enginePlays();
		// Six seconds passes the 3 s ads delay with time left for the networks that don't fill.
		waitSeconds(6);
		return main;
	}

	/** Two units of one network are each tried before the next network. */
	@Test
	public void bannerTriesBothUnitsOfANetworkThenTheNext() throws Exception {
		// Each amazon unit takes the id at its own position.
		MainActivity main = playWithBanners("amazon|amazon|local", "key|key2|http://store.example/banner");
		assertTrue(main.findViewById(R.id.ads_id).isShown());
		assertNotNull(AppHost.find(main.findViewById(R.id.ads_id), ImageView.class));   // the local banner
	}

	/** A network name the app doesn't know builds no banner, and playing goes on. */
	@Test
	public void bannerFromANetworkTheAppDoesNotKnowShowsNothing() throws Exception {
		MainActivity main = playWithBanners("newnet|local", "unit|http://store.example/banner");
		assertNull(main.findViewById(R.id.ads_id));
		// Playing keeps the state enginePlays left.
		assertEquals(2, PlayEngine.getEngine().engineState);
	}

	@Test
	public void withTheExitAdSeenBackShowsTheExitDialogWhoseNegativeButtonOpensTheStore() {
		MainActivity main = AppHost.start();
		AppHost.settle();
		main.onBackPressed();
		AppHost.settle();
		// The first back showed the exit ad. Dismissing it makes the next back show the exit
		// dialog.
		ShadowDialog.getLatestDialog().dismiss();
		main.onBackPressed();
		AppHost.settle();
		UpgradeJobsTest.press(DialogInterface.BUTTON_NEGATIVE);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store button leaves the app running.
		assertFalse(main.isFinishing());
		main.onBackPressed();
		AppHost.settle();
		UpgradeJobsTest.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void interstitialFallsBackInTheConfiguredOrderAndIsTriedOnEveryIntervalthStop() throws Exception {
		MainActivity main = AppHost.start();
		AppHost.settle();
		waitSeconds(2);   // mmedia answers no fill: adcolony is next
		// Index 1 is adcolony, next after mmedia in adsInterstitials.
		assertEquals(AdsManager.adsInterstitialList.get(1), AdsManager.adsInterstitialItem);
		openStream(main);
		for (int stop = 1; stop <= 3; stop++) {
			enginePlays();
			engineStops();
		}
		// The counter counts every stop, so three stops give 3.
		assertEquals(3, AdsManager.showInterstitialCounter);
	}

}
