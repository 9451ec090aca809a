package com.bridalio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalio.AppHost;
import com.bridalio.MuxerStandIn;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Item;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.Popup;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import com.bridalio.view.control.ImageStateView;
import com.bridalio.view.layout.BroadcastInfoLayout;
import com.bridalio.view.layout.BroadcastLayout;
import com.bridalio.view.layout.LoginLayout;
import com.bridalio.view.layout.RegisterLayout;
import com.example.camcorder.CameraView;
import com.example.camcorder.StreamingSession;
import com.synerex.livemedia.engine.PlayEngine;
import com.synerex.livemedia.streamingcamera.StreamingCameraActivity;
import com.synerex.livemedia.streamingcamera.StreamingConfig;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Broadcasting live from the camera, in the app's broadcast screen and in
 * StreamingCameraActivity. Robolectric's shadows are the camera, microphone and codecs. The native
 * engine is Robolectric's no-op, so the test reports the engine's states as the engine would; the
 * native muxer is MuxerStandIn, registered for every run. Robolectric
 * draws no GL, so the test reports the video encoder's "connected" as it would after the header.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobsTest {

	/** The device: a back and a front camera, a microphone and an AVC encoder. */
	@Before
	public void devices() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720)).setIsEncoder(true)
						.setColorFormats(new int[] { MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar })
						.build())
				.build());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
	}

	@After
	public void sane() {
		Popup.dismissAllPopup();
		User.user = null;
		Channel.userChannels = null;
		PlayEngine.streamingEngineState = 0;
		PlayEngine.streamingEngineCallback = null;
		ReflectionHelpers.setStaticField(StreamingSession.class, "instance", null);
		StreamingConfig.config = null;
		MuxerStandIn.opened = null;
	}

	@Test
	public void broadcastScreenWithoutACameraSaysSoAndGoesHome() {
		MainActivity main = AppHost.start();
		ShadowCamera.clearCameraInfo();
		Channel channel = new Channel();
		channel.setCode("123456");
		main.showNextLayout(MainActivity.ID_BROADCAST, channel);
		await(() -> "Cannot find camera".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		click(error, DialogInterface.BUTTON_POSITIVE);
		assertEquals(MainActivity.ID_HOME, main.currentIdLayout);
	}

	@Test
	public void publisherUrlCarriesTheEmailAccountsPasswordHashOrTheFacebookId() {
		Context app = RuntimeEnvironment.getApplication();
		Channel channel = new Channel();
		channel.setCode("123456");
		assertNull(channel.getPublisherUrl(app));
		User.user = new User();
		Tools.setSharedPreferences(app, "1", "a+b@b.example");
		Tools.setSharedPreferences(app, "2", Utils.md5("secret1"));
		Tools.setSharedPreferences(app, "28", "fb42");
		assertEquals(ServerConfig.edgeServer + "123456?Email=a%2Bb%40b.example&Password=e52d98c459819a11775936d8dfbb7929&Type=0",
				channel.getPublisherUrl(app));
		User.user.setType(1);
		assertEquals(ServerConfig.edgeServer + "123456?FacebookId=fb42&Type=1", channel.getPublisherUrl(app));
		assertEquals(ServerConfig.edgeServer + "123456", channel.getPlaybackUrl(app));
	}

	/** The left menu's "Broadcast" row, tapped in the opened drawer. */
	static void tapBroadcast(MainActivity main) {
		main.OnClickLeftMenu(null, null);
		AppHost.slide(main.findViewById(R.id.drawer_layout));
		ListView menu = AppHost.find(main.findViewById(R.id.left_drawer), ListView.class);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			Object row = menu.getAdapter().getItem(i);
			if (row instanceof Item && ((Item) row).getId() == LeftMenuDrawerView.ITEM_BROADCAST) {
				menu.getAdapter().getView(i, null, menu).performClick();
				AppHost.slide(main.findViewById(R.id.drawer_layout)); // the drawer closes
				return;
			}
		}
		throw new AssertionError("no Broadcast row in the left menu");
	}

	@Test
	public void inAppBroadcastFromLoginToLiveAndBack() {
		MainActivity main = AppHost.start();

		// not logged in: the app asks to log in; a new user registers there and is logged in
		tapBroadcast(main);
		Dialog ask = (Dialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.login_request_to_start_broadcasting), shadowOf(ask).getMessage().toString());
		register(main, ask, "caster@example.com");

		// logged in: the create-broadcast form (Popup type 6); the backend gives the code
		tapBroadcast(main);
		Backend.Channel made = create(main, "My live show");
		assertEquals(MainActivity.ID_BROADCAST, main.currentIdLayout);
		assertEquals(1, made.type);
		assertEquals(1, made.privacy);
		assertEquals("From my phone", made.description);
		assertEquals(language, made.language);

		// the broadcast screen opens with the camera preview
		BroadcastLayout screen = ReflectionHelpers.getField(main, "broadcastLayout");
		CameraView camera = ReflectionHelpers.getField(screen, "cameraView");
		await(() -> ReflectionHelpers.getField(screen, "isvBroadcast") != null);
		assertTrue(shadowOf(camera.getCamera()).isPreviewing());

		// the toggle streams to the publisher URL: the code, the e-mail and the password's md5
		ImageStateView toggle = ReflectionHelpers.getField(screen, "isvBroadcast");
		toggle.performClick();
		assertEquals(ServerConfig.edgeServer + made.code + "?Email=caster%40example.com&Password=" + Utils.md5("secret1")
				+ "&Type=0", StreamingSession.getInstance().server_url);
		assertTrue((Boolean) ReflectionHelpers.getField(camera, "streaming_started"));
		// the engine connects and goes live; the ingest server measures the bitrate
		PlayEngine.updateInterfaceForStreamingEngine(1, null);
		PlayEngine.updateInterfaceForStreamingEngine(2, null);
		made.bitrate = 512000;
		AppHost.idle(Duration.ofSeconds(10));
		BroadcastInfoLayout info = ReflectionHelpers.getField(screen, "broadcastingInfo");
		assertTrue(info.isShown());
		await(() -> AppHost.all(info, TextView.class).stream().anyMatch(t -> "512 Kb/s".equals(t.getText().toString())));
		text(info, TextView.class, Backend.viewers(made.id) + " Viewers");

		// back asks before stopping a live broadcast; "no" keeps it live
		main.onBackPressed();
		Dialog stop = (Dialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to stop broadcasting?", shadowOf(stop).getMessage().toString());
		click(stop, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MainActivity.ID_BROADCAST, main.currentIdLayout);
		assertTrue((Boolean) ReflectionHelpers.getField(camera, "streaming_started"));

		// the toggle stops it
		toggle.performClick();
		assertFalse((Boolean) ReflectionHelpers.getField(camera, "streaming_started"));
		PlayEngine.updateInterfaceForStreamingEngine(3, null);
		PlayEngine.updateInterfaceForStreamingEngine(0, null);
		AppHost.idle(Duration.ZERO);
		assertEquals(-1, toggle.getCurrentState());
		assertFalse(info.isShown());

		// settings: front camera, another size, bitrate and frame rate
		View more = screen.findViewWithTag(BroadcastLayout.TAG_MORE_BTN);
		more.performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.streaming_setting));
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.idle(Duration.ZERO);
		List<Spinner> spinners = AppHost.all(settings.getWindow().getDecorView(), Spinner.class);
		String size = String.valueOf(spinners.get(2).getAdapter().getItem(1));
		spinners.get(0).setSelection(1);
		spinners.get(2).setSelection(1);
		spinners.get(3).setSelection(2);
		spinners.get(4).setSelection(15);
		AppHost.idle(Duration.ZERO);
		click(settings, DialogInterface.BUTTON_POSITIVE);
		await(() -> ShadowCamera.getLastOpenedCameraId() == 1);
		StreamingSession session = StreamingSession.getInstance();
		assertEquals(size, session.video_width + "x" + session.video_height);
		assertEquals(512000, session.video_bit_rate);
		assertEquals(30, session.video_frame_rate);

		// back from a broadcast that is not live goes home without asking
		main.onBackPressed();
		assertEquals(MainActivity.ID_HOME, main.currentIdLayout);
	}

	@Test
	public void streamingCameraActivityStreamsTheChannelItIsGiven() {
		MainActivity main = AppHost.start();
		tapBroadcast(main);
		register(main, (Dialog) ShadowAlertDialog.getLatestAlertDialog(), "camera@example.com");
		tapBroadcast(main);
		Backend.Channel made = create(main, "Camera show");
		main.onBackPressed();

		// with a broadcast channel, the menu item starts the camera activity with it
		tapBroadcast(main);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(StreamingCameraActivity.class.getName(), started.getComponent().getClassName());
		StreamingCameraActivity camera = Robolectric.buildActivity(StreamingCameraActivity.class, started).setup().get();
		assertEquals("Camera show", ((TextView) camera.findViewById(R.id.tv_channelname)).getText().toString());
		assertNotNull(ReflectionHelpers.getField(camera, "mCamera"));

		// the toggle opens the muxer on the channel's publisher URL
		View toggle = camera.findViewById(R.id.toggleRecording_button);
		toggle.performClick();
		assertEquals(ServerConfig.edgeServer + made.code + "?Email=camera%40example.com&Password=" + Utils.md5("secret1")
				+ "&Type=0", MuxerStandIn.opened);
		assertTrue(camera.findViewById(R.id.pb_loading).isShown());
		// the video encoder (GL, which Robolectric does not draw) has written the header: live, info polled
		camera.onConnectDone();
		AppHost.idle(Duration.ZERO);
		made.bitrate = 256000;
		AppHost.idle(Duration.ofSeconds(10));
		BroadcastInfoLayout info = (BroadcastInfoLayout) camera.findViewById(R.id.rl_broadcastinfo);
		await(() -> AppHost.all(info, TextView.class).stream().anyMatch(t -> "256 Kb/s".equals(t.getText().toString())));
		// back asks to stop first
		camera.onBackPressed();
		assertEquals("Stop streaming to continue?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(camera.isFinishing());
		// the toggle stops: the encoders end and the muxer is closed
		toggle.performClick();
		await(() -> MuxerStandIn.opened == null);
		assertFalse(info.isShown());

		// help shows where to watch; a tap closes it
		camera.findViewById(R.id.iv_help).performClick();
		TextView help = text(camera.findViewById(R.id.main_streamingcamera), TextView.class, String.format(
				"To view this live stream on another device:\n1. Use Live Media Player and search for \"%s\" OR\n"
						+ "2. Open this url on your favorite player:\n%s", made.code, ServerConfig.edgeServer + made.code));
		View overlay = (View) help.getParent();
		overlay.performClick();
		assertNull(overlay.getParent());
		// more: the channel's info, and the settings
		camera.findViewById(R.id.iv_more).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.streaming_info));
		assertEquals("Camera show", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.streaming_setting));
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.idle(Duration.ZERO);
		List<Spinner> spinners = AppHost.all(settings.getWindow().getDecorView(), Spinner.class);
		spinners.get(1).setSelection(1);
		spinners.get(2).setSelection(3);
		AppHost.idle(Duration.ZERO);
		click(settings, DialogInterface.BUTTON_POSITIVE);
		StreamingConfig config = StreamingConfig.sharedInstant();
		assertEquals(spinners.get(1).getItemAtPosition(1), config.videoWidth + "x" + config.videoHeight);
		assertEquals(1024000, config.videoBitRate);
	}

	/** Registers a new user from the login request, which logs them in. */
	private static void register(MainActivity main, Dialog ask, String email) {
		click(ask, DialogInterface.BUTTON_POSITIVE);
		LoginLayout login = AppHost.find(main.findViewById(android.R.id.content), LoginLayout.class);
		assertTrue(login.isShown());
		text(login, TextView.class, "Register an account?").performClick();
		RegisterLayout register = AppHost.find(main.findViewById(android.R.id.content), RegisterLayout.class);
		List<EditText> fields = AppHost.all(register, EditText.class);
		String[] values = { "Caster", email, email, "secret1", "secret1" };
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
		AppHost.all(register, CheckBox.class).get(0).performClick();
		button(register, "Register").performClick();
		await(() -> User.user != null);
		assertEquals(email, User.user.getEmail());
	}

	private String language;

	/** Fills the shown create-broadcast form: private, another language. */
	private Backend.Channel create(MainActivity main, String name) {
		View form = Popup.customPopup.popupWindow.getContentView();
		List<EditText> inputs = AppHost.all(form, EditText.class);
		inputs.get(0).setText(name);
		inputs.get(1).setText("From my phone");
		assertFalse(inputs.get(2).isEnabled());
		AppHost.all(form, CheckBox.class).get(0).performClick();
		text(form, TextView.class, "English").performClick();
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		language = String.valueOf(languages.getListView().getAdapter().getItem(1));
		shadowOf(languages).clickOnItem(1);
		button(form, "Create").performClick();
		await(() -> main.currentIdLayout == MainActivity.ID_BROADCAST && Channel.hasBroadcastChannel());
		return Backend.channels.values().stream().filter(c -> c.name.equals(name)).findFirst().get();
	}

	/** Lets other threads work until the condition holds (the camera opens after a 1 s wait). */
	private static void await(BooleanSupplier done) {
		for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
			AppHost.settle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		AppHost.idle(Duration.ZERO);
	}

	private static Button button(View root, String text) {
		return text(root, Button.class, text);
	}

	/** The view of the type showing the text. */
	private static <T extends TextView> T text(View root, Class<T> type, String text) {
		for (T t : AppHost.all(root, type)) {
			if (text.equals(String.valueOf(t.getText()))) {
				return t;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}

}
