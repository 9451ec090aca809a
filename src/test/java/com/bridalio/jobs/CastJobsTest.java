package com.bridalio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.AppHost;
import com.bridalio.activity.MainActivity;
import com.bridalio.activity.MainApplication;
import com.bridalio.data.Channel;
import com.bridalio.player.R;
import com.bridalio.utils.ServerManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.syvorix.main.DLnA;
import com.synerex.livemedia.engine.PlayEngine;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;

import org.droidupnp.model.cling.RendererDevice;
import org.droidupnp.model.upnp.CallableRendererFilter;
import org.droidupnp.model.upnp.IRendererState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * A new user casts another user's live channel to the stand-in Chromecast and to the
 * stand-in DLNA renderer; the free version's 5-minute casting trial. The native engine is
 * Robolectric's no-op: the test reports its restream states through PlayEngine's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CastJobsTest {
	private static final String NAME = "Harbour Cam";

	private MainActivity main;

	@Before
	public void start() throws Exception {
		// The account and channel are seeded under Backend.LOCK, the lock the backend's maps are
		// shared under.
		synchronized (Backend.LOCK) {
			Backend.Account owner = new Backend.Account();
			owner.id = 7001;
			owner.nickname = "harbourmaster";
			Backend.accounts.put(owner.id, owner);
			Backend.Channel c = new Backend.Channel();
			c.id = 7002;
			c.owner = owner.id;
			c.name = NAME;
			c.url = "http://media-cdn.example/live/harbour.m3u8";
			c.code = "123456";
			c.published = "2015-01-01 00:00:00";
			Backend.channels.put(c.id, c);
		}
		// Earlier tests leave their screens resumed, where a device would have paused them: they
		// no longer listen to the cast manager nor count as shown.
		VideoCastManager cast = MainApplication.getCastManager(RuntimeEnvironment.getApplication());
		((Collection<?>) ReflectionHelpers.getField(cast, "consumers")).clear();
		ReflectionHelpers.setField(cast, "uiCounter", 0);
		main = AppHost.start();
		// the Local tab's first storage scan ends before anything is timed
		for (int i = 0; i < 10 && !com.bridalio.fragment.LocalVideoFragment.firstLoad; i++) {
			AppHost.settle();
		}
		// the phone's Wi-Fi address (on this machine), which the cast devices fetch the restream from
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.23"));
		shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@After
	public void leaveDisconnected() {
		// Both cast targets are released and their callbacks run before the engine reports the end
		// of the restream. Only then is the current channel cleared.
		MainApplication.getCastManager(main).disconnect();
		DLnA.upnpServiceController.setSelectedRenderer(null);
		AppHost.idle(Duration.ZERO);
		// the restream ends as the native engine reports it; no channel stays current
		PlayEngine.getEngine().updateInterfaceForRecordToHLSEngine(0, null);
		AppHost.idle(Duration.ZERO);
		Channel.currentChannel = null;
		// paused, as the next test's start would pause it: it stops listening to the cast manager
		ReflectionHelpers.callInstanceMethod(main, "performPause");
	}

	@Test
	public void castsAChannelToTheChromecastAndDisconnects() throws Exception {
		ListView menu = channelMenu();
		// Before a Chromecast is connected, the channel menu has no Chromecast entry.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			assertNotEquals("Play via chromecast", menu.getAdapter().getItem(i));
		// The menu is dismissed so the next latest dialog is the cast route picker.
		ShadowDialog.getLatestDialog().dismiss();
		VideoCastManager cast = connectChromecast();
		assertNotNull("the cast panel shows", castStatus());

		restream("Play via chromecast");
		MediaInfo media = cast.getRemoteMediaInformation();
		// The Chromecast gets the HLS playlist at the phone's Wi-Fi address, port 8888.
		assertEquals("http://127.0.0.23:8888/playlist.m3u8", media.getContentId());
		assertEquals(NAME, media.getMetadata().getString(MediaMetadata.KEY_TITLE));
		assertEquals(1, media.getMetadata().getImages().size());
		assertEquals("Now Casting: " + NAME, castStatus());
		cast.getRemoteMediaPlayer().reportPlayerState(MediaStatus.PLAYER_STATE_BUFFERING, 0);
		AppHost.idle(Duration.ZERO);
		assertEquals("Buffering...", castStatus());

		main.homeLayout.mediaRouteButton.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(Duration.ZERO);
		assertFalse(cast.isConnected());
		assertNull(castStatus());
	}

	@Test
	public void castsAChannelToTheDlnaRendererAndStops() {
		restream("Play on DLNA Renderer");
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Select Renderer", shadowOf(picker).getTitle().toString());
		shadowOf(picker).clickOnItem(0);
		AppHost.idle(Duration.ZERO);

		RendererDevice renderer = (RendererDevice) DLnA.upnpServiceController.getSelectedRenderer();
		// The DLNA renderer gets an MPEG-TS stream, not the HLS playlist the Chromecast gets.
		assertEquals("http://127.0.0.23:8888/live.ts", renderer.getCurrentItem().getURI());
		assertEquals("video/MP2T", renderer.getCurrentItem().getMimeType());
		assertEquals(IRendererState.State.PLAY, renderer.getTransportState());
		View panel = main.findViewById(R.id.rl_dlna);
		assertEquals("Now Casting: " + NAME, ((TextView) panel.findViewById(R.id.tv_now_casting)).getText().toString());
		assertEquals("Stand-in Renderer", ((TextView) panel.findViewById(R.id.tv_device)).getText().toString());

		panel.findViewById(R.id.iv_close).performClick();
		AppHost.idle(Duration.ZERO);
		assertEquals(IRendererState.State.STOP, renderer.getTransportState());
		assertNull(DLnA.upnpServiceController.getSelectedRenderer());
		assertNull(main.findViewById(R.id.rl_dlna));
	}

	@Test
	public void freeTrialStopsChromecastCastingAfterFiveMinutes() throws Exception {
		VideoCastManager cast = connectChromecast();
		restream("Play via chromecast");
		// After 299 s the cast is still playing; one more second reaches 300 s, the five-minute
		// trial, and casting stops.
		AppHost.idle(Duration.ofSeconds(299));
		assertEquals(MediaStatus.PLAYER_STATE_PLAYING, cast.getRemoteMediaPlayer().getMediaStatus().getPlayerState());

		AppHost.idle(Duration.ofSeconds(1));
		assertEquals(MediaStatus.PLAYER_STATE_IDLE, cast.getRemoteMediaPlayer().getMediaStatus().getPlayerState());
		assertTrialExpiredDialogOpensTheMenu();
	}

	@Test
	public void freeTrialStopsDlnaCastingAfterFiveMinutes() {
		restream("Play on DLNA Renderer");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		AppHost.idle(Duration.ofSeconds(299));
		RendererDevice renderer = (RendererDevice) DLnA.upnpServiceController.getSelectedRenderer();
		assertEquals(IRendererState.State.PLAY, renderer.getTransportState());

		AppHost.idle(Duration.ofSeconds(1));
		assertEquals(IRendererState.State.STOP, renderer.getTransportState());
		assertTrialExpiredDialogOpensTheMenu();
	}

	@Test
	public void deviceErrorsReloadTheMediaThreeTimesThenCastingStops() throws Exception {
		VideoCastManager cast = connectChromecast();
		restream("Play via chromecast");
		RemoteMediaPlayer device = cast.getRemoteMediaPlayer();
		// Each of the first three error reports reloads the media, so it plays again. The fourth
		// leaves it idle and the panel goes back to "Ready To Cast".
		for (int i = 0; i < 3; i++) {
			device.reportPlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_ERROR);
			AppHost.idle(Duration.ZERO);
			assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getMediaStatus().getPlayerState());
		}
		device.reportPlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_ERROR);
		AppHost.idle(Duration.ZERO);
		assertEquals(MediaStatus.PLAYER_STATE_IDLE, device.getMediaStatus().getPlayerState());
		assertEquals("Ready To Cast", castStatus());
	}

	private void assertTrialExpiredDialogOpensTheMenu() {
		AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(expired.isShowing());
		assertTrue(shadowOf(expired).getMessage().toString().contains("Trial period has expired"));
		expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DrawerLayout drawers = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		AppHost.slide(drawers);
		// Confirming the expiry dialog opens the left drawer.
		assertTrue(drawers.isDrawerOpen(Gravity.LEFT));
	}

	/** The cast button appears once the Chromecast is found; the user picks it. */
	private VideoCastManager connectChromecast() {
		assertEquals(View.VISIBLE, main.homeLayout.mediaRouteButton.getVisibility());
		main.homeLayout.mediaRouteButton.performClick();
		// The first route in the picker is the Chromecast.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		AppHost.idle(Duration.ZERO);
		VideoCastManager cast = MainApplication.getCastManager(main);
		assertTrue(cast.isConnected());
		return cast;
	}

	/**
	 * Picks the cast action from the channel's menu, lets the restream start, and reports what the
	 * native engine reports once the restream runs (state 4).
	 */
	private void restream(String action) {
		pick(action);
		// Settling lets the restream start on other threads before the recording flag is checked.
		AppHost.settle();
		assertTrue(PlayEngine.getEngine().isbRecordHLS());
		PlayEngine.getEngine().updateInterfaceForRecordToHLSEngine(4, null);
		AppHost.idle(Duration.ZERO);
	}

	/** Taps the channel as its search result row does and picks the action from its menu. */
	private void pick(String action) {
		ListView items = channelMenu();
		int i = 0;
		while (!action.equals(items.getAdapter().getItem(i)))
			i++;
		// The list's item click listener runs with the row's view, and i is passed as both
		// position and id.
		items.performItemClick(items.getChildAt(i), i, i);
		AppHost.idle(Duration.ZERO);
	}

	/**
	 * The channel's menu, opened as a tap on its row in the right drawer's search results opens it
	 * (the results of the app's own ServerManager.search on the backend).
	 */
	@SuppressWarnings("unchecked")
	private ListView channelMenu() {
		ArrayList<Object> found = (ArrayList<Object>) ServerManager.search(main, NAME, 1, 0, 20);
		// found.get(0) expects the seeded channel to be the first result for its name.
		main.onChannelClick((Channel) found.get(0));
		AppHost.idle(Duration.ZERO);
		return AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
	}

	/** The Chromecast panel's status line, null when the panel is closed. */
	private String castStatus() {
		TextView tv = (TextView) main.homeLayout.screen.findViewById(R.id.textView1);
		// The status view is absent while the Chromecast panel is closed, which gives null.
		return tv == null ? null : tv.getText().toString();
	}
}
