/*
 * Shows the live camera preview for broadcasting to a channel and lays the broadcast controls over
 * it: a title bar, a start/stop toggle, an autofocus marker, a status HUD and a stream-info panel.
 * It also builds a settings dialog whose spinners save each choice to shared preferences as soon
 * as it is picked. The constructor registers the layout as the PlayEngine streaming callback and
 * starts the camera on a background task; when that task completes, the preview is resized and the
 * menu bar and info panel are created. A channel must be set through update() before that task
 * completes, because both setup() and showMenuBar() dereference it. Engine state changes come in
 * through updateInterfaceForStreamingEngine, which moves to the UI thread and drives the toggle,
 * the status HUD and a 10-second poll of server stream info.
 */
package com.bridalio.view.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.internal.widget.TintSpinner;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.example.camcorder.CameraView;
import com.example.camcorder.EncoderInfo;
import com.example.camcorder.StreamingEngine;
import com.example.camcorder.StreamingSession;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.IStreamingEngineCallback;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.BroadcastingInfo;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Log;
import com.bridalio.utils.Popup;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.view.control.ImageStateView;
import com.bridalio.view.control.ProgressHUD;
import com.bridalio.view.settings.GroupView;
import com.bridalio.view.settings.SettingsView;
import com.synerex.livemedia.engine.PlayEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Doubles as the click listener for every tagged control, the streaming-engine callback, and a
 * Runnable whose run() restarts the camera when it is posted to the handler.
 */
public class BroadcastLayout extends RelativeLayout implements View.OnClickListener,
		IStreamingEngineCallback, Runnable {

	/**
	 * Holds the settings dialog only while it is showing; its dismiss listener sets it back to
	 * null, so dismissSettingDialog() does nothing when no dialog is open.
	 */
	Dialog settingDialog;

	CameraView cameraView;
	ImageStateView isvBroadcast;
	Context context;

	int width, height;
	RelativeLayout rlMenuBar;
	TextView tvChannelName;
	ImageView ivAutofocus;
	/**
	 * Filled in only by setup(), with the shared StreamingSession instance; startBroadcasting()
	 * reads the encoder and audio settings from it.
	 */
	StreamingSession streamingSesstion;
	ProgressHUD progressHUD;
	/**
	 * Created in the success path of startCamera() and kept GONE until the engine reports state 2.
	 */
	BroadcastInfoLayout broadcastingInfo;
	/**
	 * Bound to the thread that built the layout; it runs both the stream-info polling runnable and
	 * the posted camera restart in run().
	 */
	Handler handler = new Handler();
	MainActivity activity;
	/**
	 * Preview sizes reported by the camera after a successful start; the Video Size spinner in the
	 * settings dialog is built from this list.
	 */
	ArrayList<String> resolutionCamera;
	/**
	 * Built lazily on the first call to showStatusLayout() and then reused, only toggling between
	 * VISIBLE and GONE.
	 */
	RelativeLayout rlStatus;
	/**
	 * Set by update() and replaced when a different channel is picked in the settings dialog;
	 * setup() takes the publisher URL from it.
	 */
	Channel channel;
	/**
	 * Only one stream-info request is kept; updateBroadcastingInfo() stops the previous task
	 * before it starts a new one.
	 */
	AsyncTask taskUpdateBroadcasting;

	/**
	 * Click tags that onClick() compares against view.getTag() to decide which control was
	 * pressed.
	 */
	public final static int TAG_BORADCAST = 1, TAG_MENU_BTN = 2, TAG_MORE_BTN = 3;
	public final static int TAG_SETTING_DONE = 6, TAG_SETTING_CLOSE = 7, TAG_MENU_LAYOUT = 4;
	/**
	 * ID_ constants go to setId() and act as RelativeLayout anchors, while TAG_ constants go to
	 * setTag(). The two live in separate spaces, so equal numbers such as ID_TITLE_LAYOUT and
	 * TAG_BORADCAST, both 1, do not collide.
	 */
	public final static int ID_TITLE_LAYOUT = 1, ID_SETTING_BTN = 2, ID_MENU_BTN = 3,
			TAG_BROADCAST_LAYOUT = 5, ID_AUTOFOCUS = 4, ID_TITLE_SETTING = 5,
			TAG_HELP_BTN = 8;

	/**
	 * The layout's own tag sends taps on empty preview space to the empty TAG_BROADCAST_LAYOUT
	 * branch of onClick(). The engine callback is registered here so engine state changes reach
	 * this instance, and exit() clears it again.
	 */
	public BroadcastLayout(Context context, int width, int height) {
		super(context);
		this.context = context;
		this.width = width;
		this.height = height;
		setTag(TAG_BROADCAST_LAYOUT);
		setOnClickListener(this);

		PlayEngine.setStreamingEngineCallback(this);
		// Calls the private no-argument addView(), which inserts the camera view and starts the
		// camera task.
		addView();
	}

	/**
	 * Reads the stored stream settings, falling back to defaults when a key is missing, and
	 * applies them to the shared session. Bitrates are kept in kilo units and multiplied by 1000
	 * here; for example, the default video value of 256 becomes 256000. The caller must have set
	 * channel first, because the server URL comes from it.
	 */
	public void setup() {
		int videoBitrate = (Integer) Tools.getSharedPreferences(context,
				"32", 256);
		int videoFramerate = (Integer) Tools.getSharedPreferences(context,
				"33", 25);
		int audioChannel = (Integer) Tools.getSharedPreferences(context,
				"37", 0);
		int audioBitrate = (Integer) Tools.getSharedPreferences(context,
				"35", 64);
		int audioSamplerate = (Integer) Tools.getSharedPreferences(context,
				"36", 44100);

		this.streamingSesstion = StreamingSession.getInstance();
		// The publish target is fixed here, so a channel change takes effect only on the next call
		// to setup().
		streamingSesstion.setServer_url(channel.getPublisherUrl(context));

		// Build.BRAND "generic" is the emulator case: audio is turned off and the video bitrate
		// and frame rate are left as they were.
		if (!Build.BRAND.equalsIgnoreCase("generic")) {
			Log.i("Run on device");
			streamingSesstion.setVideo_bit_rate(videoBitrate * 1000);
			streamingSesstion.setVideo_frame_rate(videoFramerate);
			// Audio is enabled only when the device reports the microphone feature. Otherwise an
			// error dialog is shown, and dismissing it also moves the activity to another layout
			// (see showDialogError).
			if (context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_MICROPHONE)) {
				streamingSesstion.setHas_audio(true);
				streamingSesstion.audio_bit_rate = audioBitrate * 1000;
				streamingSesstion.audio_sample_rate = audioSamplerate;
			} else {
				Log.i("Microphone not present, audio disabled!");
				showDialogError("Microphone not present, audio disabled!");
			}
		} else {
			streamingSesstion.setHas_audio(false);
		}
	}

	public void setMainActivity(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * A private overload, separate from ViewGroup.addView(View, LayoutParams). When the host is
	 * MainActivity it locks the orientation first, then adds the full-size camera view and starts
	 * the camera.
	 */
	private void addView() {

		if (context instanceof MainActivity)
			DisplayUtils.setOrientation((MainActivity) context, 1);
		int padding = DisplayUtils.dpToPixels(5);
		int margin = DisplayUtils.dpToPixels(10);

		cameraView = new CameraView(context, this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added before any overlay, so the preview sits at the bottom of the z-order and every
		// control added later draws above it.
		addView(cameraView, lp);

		startCamera();
	}

	/**
	 * Looks up the platform's H.264 ("video/avc") encoder and stores its info on the session
	 * before streaming starts. An encoder that reports no color formats cannot accept camera
	 * frames, so the method shows an error and returns without starting.
	 */
	public void startBroadcasting() {
		// check if can open AVC Encorder
		EncoderInfo info = StreamingEngine
				.getVideoEncoderInfo("video/avc");
		streamingSesstion.v_encoder_info = info;
		if (info.colorFormats.size() == 0) {
			showDialogError("Cannot create AVC Encoder");
			return;
		}
		// The audio flag comes from setup(), so audio stays off on the emulator and on devices
		// without a microphone.
		cameraView.start_streaming(streamingSesstion.has_audio);
	}

	/**
	 * Only asks the camera view to stop; the engine then reports states 3 and 0 through the
	 * callback, and those update the UI.
	 */
	public void stopBroadcasting() {
		Log.i("stop broadcasting");
		cameraView.stopStreaming();
	}

	/**
	 * Rejects a null channel up front, because setup() dereferences it at once to get the server
	 * URL.
	 */
	public void update(Channel channel) {
		if (channel == null)
			throw new NullPointerException("Broadcast Channel = null");
		this.channel = channel;
		setup();
	}

	/**
	 * Asks the server for stream statistics of the named channel without blocking the caller. A
	 * result is applied only if it is a BroadcastingInfo and the panel is still visible, so a
	 * reply that arrives after the panel was hidden is dropped.
	 */
	private void updateBroadcastingInfo(final String name) {
		Log.i("update broadcasting info");
		if (taskUpdateBroadcasting != null)
			taskUpdateBroadcasting.stop();
		taskUpdateBroadcasting = new AsyncTask(context);
		taskUpdateBroadcasting
				.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

					@Override
					public void onComplete(int command, MainActivity controller,
							Object result) {
						if (result instanceof BroadcastingInfo) {
							if (broadcastingInfo.getVisibility() == View.VISIBLE)
								broadcastingInfo
										.update((BroadcastingInfo) result);
						}
					}
				});

		// The server query for the channel code runs inside the task body, not in the calling
		// code.
		taskUpdateBroadcasting.start(null, new IAsyncTask.ITask() {

			@Override
			public Object executeTask(Object param) {
				return ServerManager.getBroadcastingStreamInfo(context, name);
			}
		});
	}

	/**
	 * Routes every click by its Integer tag; views with no tag, or a tag of another type, are
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof Integer) {
			int tag = (Integer) v.getTag();
			// The toggle's current drawable state decides the action. In state -1, broadcasting
			// starts only if the engine is idle (0) and the device is online. In state 1, the stop
			// request is ignored while the engine is already stopping (3) or idle (0).
			if (tag == TAG_BORADCAST) {
				int state = isvBroadcast.getCurrentState();
				if (state == -1) {
					if (PlayEngine.streamingEngineState != 0)
						return;
					if (!Tools.checkInternetConnection(context)) {
						Toast.show(context, R.string.error_connection, 0);
						return;
					}
					startBroadcasting();
				} else if (state == 1) {
					if (PlayEngine.streamingEngineState == 3
							|| PlayEngine.streamingEngineState == 0)
						return;
					stopBroadcasting();
				}
				state = state == 0 ? 1 : 0;
				isvBroadcast.setState(state);
			} else if (tag == TAG_MORE_BTN) {
				// The overflow menu is anchored to the pressed button; one item opens the settings
				// dialog and the other opens a channel-info dialog for the current channel.
				PopupMenu menu = new PopupMenu(context, v);
				menu.getMenuInflater().inflate(R.menu.menu_broadcasting_layout,
						menu.getMenu());
				menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						int id = item.getItemId();
						if (id == R.id.streaming_setting)
							showSettingDialog();
						else if (id == R.id.streaming_info)
							com.bridalio.utils.Dialog.showDialog(context, 8, channel);

						// Returning false reports the menu item as not consumed, after its action
						// has already run.
						return false;
					}
				});
				menu.show();
			} else if (tag == TAG_MENU_BTN)
				Global.onTitleClick.OnClickLeftMenu(v, null);
			else if (tag == TAG_MENU_LAYOUT) {

			} else if (tag == TAG_BROADCAST_LAYOUT) {

			} else if (tag == TAG_HELP_BTN) {
				// Layout parameters for the help popup, passed as they are to Popup.showAtLocation
				// together with the current channel.
				int[] params = new int[] { 7,
						Device.width * 3 / 4, -2,
						1, 0, Device.height / 4,
						1 };
				Popup.showAtLocation(context, this, channel,
						-1, params);
			}

		}
	}

	public void dismissSettingDialog() {
		if (settingDialog != null)
			settingDialog.dismiss();
	}

	/**
	 * Builds the settings UI from three groups, supplied by the getGroupView callback, and wraps
	 * it in an AlertDialog. Each spinner writes its preference the moment a value is picked, so
	 * Close does not roll anything back; Done only re-applies what is already stored. Spinner also
	 * reports its initial selection through onItemSelected after layout, so opening the dialog
	 * writes the current values back again.
	 */
	public void showSettingDialog() {
		final RelativeLayout layout = new RelativeLayout(context);

		int padding = DisplayUtils.dpToPixels(5);

		RelativeLayout title = new RelativeLayout(context);
		title.setId(BroadcastLayout.ID_TITLE_SETTING);

		int height_title = DisplayUtils.dpToPixels(50);

		View vSeperator = new View(context);
		vSeperator.setBackgroundColor(0x22FFFFFF);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixels(1));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		title.addView(vSeperator, lp);

		TextView text = new TextView(context);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		text.setText("Settings");
		DisplayUtils.setTextSizeForView(text, (int) (height_title / 2.5f));
		text.setTextColor(0xFFFFFFFF);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.addView(text, lp);

		// Group ids requested from SettingsView; getGroupView builds a group for 1, 2 and 3 and
		// returns null for any other id.
		Integer[] settingIdList = new Integer[] { 1, 2, 3 };
		final int textSize = DisplayUtils.dpToPixels(15);
		final int margin = DisplayUtils.dpToPixels(5);
		SettingsView settingView = new SettingsView(context,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				settingIdList, padding);
		settingView.setGroupView(new SettingsView.IGroupViews() {

			@Override
			public GroupView getGroupView(int groupId) {
				GroupView gv = null;
				// Group 1 holds the camera-facing spinner and the channel spinner, stacked as two
				// rows.
				if (groupId == 1) {
					gv = new GroupView(context, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, margin / 2, groupId,
							null) {
						RelativeLayout layout;
						final int ID_SPINNER = 1, ID_NAME = 2,
								ID_SPINNER_CHANNEL = 3, ID_NAME_CHANNEL = 4;

						@Override
						public void update(Object pram) {
						}

						@Override
						public ViewGroup getLayout() {
							int paddingG = DisplayUtils.dpToPixels(10);
							layout = new RelativeLayout(context);
							layout.setPadding(paddingG, paddingG, paddingG,
									paddingG);
							RelativeLayout.LayoutParams lp;

							Spinner sDecoding = new TintSpinner(context);
							// The stored value is the position, not the label: 0 is "Back" and 1
							// is "Front".
							String[] items = new String[] { "Back", "Front" };
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									context,
									android.R.layout.simple_spinner_item, items);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sDecoding.setAdapter(adapter);
							sDecoding.setId(ID_SPINNER);
							sDecoding
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											Tools.setSharedPreferences(context,
													"31",
													arg2);
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> arg0) {
										}
									});
							// With nothing stored, the default 0 selects "Back".
							int selection = (Integer) Tools
									.getSharedPreferences(
											context,
											"31", 0);
							sDecoding.setSelection(selection);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							layout.addView(sDecoding, lp);

							// TITLE
							TextView name = new TextView(context);
							name.setTextColor(0xFFFFFFFF);
							name.setId(ID_NAME);
							name.setSingleLine();
							name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									textSize);
							name.setText("Camera");
							name.setEllipsize(TextUtils.TruncateAt.END);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							// The label fills the space to the left of the spinner and ellipsizes,
							// so a long label cannot push the spinner off the row.
							lp.addRule(RelativeLayout.LEFT_OF, ID_SPINNER);
							layout.addView(name, lp);

							// CHANNEL
							sDecoding = new TintSpinner(context);
							// Known broadcast channels followed by one trailing "Create New"
							// entry; with 3 channels, items has length 4 and "Create New" sits at
							// index 3.
							final ArrayList<Channel> channels = Channel
									.getBroadcastChannels();
							final int size = channels.size();
							items = new String[size + 1];
							items[size] = "Create New";
							for (int i = 0; i < size; i++)
								items[i] = channels.get(i).getName();
							adapter = new ArrayAdapter<String>(context,
									android.R.layout.simple_spinner_item, items);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sDecoding.setAdapter(adapter);
							sDecoding.setId(ID_SPINNER_CHANNEL);
							sDecoding
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											// Picking the trailing entry (position == size) closes
											// the settings and opens a popup for a new, empty
											// channel, with the activity set as its controller.
											if (arg2 == size) {
												dismissSettingDialog();
												Channel channel = new Channel();
												channel.setName(null);
												channel.setUrl(null);
												channel.setDescription("");
												int[] params = new int[] {
														6,
														Device.width,
														-2,
														Gravity.BOTTOM, 0, 0,
														1 };
												Popup popup = Popup
														.showAtLocation(
																context,
																BroadcastLayout.this,
																channel,
																R.style.animation_push_down_to_up,
																params);
												popup.setController(activity);
											} else {
												// A normal pick stores the channel's code and makes
												// it the active channel; its URL reaches the session
												// only when setup() runs again.
												Tools.setSharedPreferences(
														context,
														"38",
														channels.get(arg2)
																.getCode());
												BroadcastLayout.this.channel = channels.get(arg2);
											}
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> arg0) {
										}
									});
							// Restores the saved channel by its stored code; when nothing is
							// stored or no channel matches, the first entry is selected.
							Channel channel = Channel
									.getChannelByCode((String) Tools
											.getSharedPreferences(
													context,
													"38",
													null));
							if (channel == null)
								selection = 0;
							else
								selection = channels.indexOf(channel);
							sDecoding.setSelection(selection);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							// Each row anchors BELOW the spinner of the row above it, and the
							// label beside it uses the same rule so the two stay aligned.
							lp.addRule(RelativeLayout.BELOW, ID_SPINNER);
							layout.addView(sDecoding, lp);

							// TITLE
							name = new TextView(context);
							name.setTextColor(0xFFFFFFFF);
							name.setId(ID_NAME);
							name.setSingleLine();
							name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									textSize);
							name.setText("Channel");
							name.setEllipsize(TextUtils.TruncateAt.END);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.LEFT_OF,
									ID_SPINNER_CHANNEL);
							lp.addRule(RelativeLayout.BELOW, ID_SPINNER);
							layout.addView(name, lp);

							return layout;
						}
					};
				} else if (groupId == 2) {
					// Group 2 holds three rows for video: preview size, bitrate and frame rate.
					gv = new GroupView(context, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, margin / 2, groupId,
							null) {
						RelativeLayout layout;
						final int ID_VIDEO_CHANNEL_TEXT = 1,
								ID_VIDEO_CHANNEL_SPINNER = 2,
								ID_VIDEO_BITRATE_TXT = 3,
								ID_VIDEO_BITRATE_SPINNER = 4,
								ID_VIDEO_FRAMERATE_TXT = 5,
								ID_VIDEO_FRAMERATE_SPINNER = 6;

						@Override
						public void update(Object pram) {
						}

						@Override
						public ViewGroup getLayout() {
							int paddingG = DisplayUtils.dpToPixels(10);
							layout = new RelativeLayout(context);
							layout.setPadding(paddingG, paddingG, paddingG,
									paddingG);
							RelativeLayout.LayoutParams lp;

							// SIZE VIDEO
							Spinner sDecoding = new TintSpinner(context);
							// The resolution list is filled only on the successful camera start
							// that also builds the menu bar, and the settings dialog is reachable
							// only from that menu bar, so the list is set by the time this runs.
							String[] items = resolutionCamera
									.toArray(new String[1]);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									context,
									android.R.layout.simple_spinner_item, items);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sDecoding.setAdapter(adapter);
							sDecoding.setId(ID_VIDEO_CHANNEL_SPINNER);
							sDecoding
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											// The label string itself is stored;
											// handleErrorInEncodeProccess() later reads it back to
											// name the resolution in its error message.
											Tools.setSharedPreferences(
													context,
													"34",
													arg0.getItemAtPosition(arg2));
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> arg0) {
										}
									});
							// Selects the entry equal to the stored string; a missing preference
							// compares as null, nothing matches, and the first size stays
							// selected.
							int selection = 0;
							for (int i = 0; i < items.length; i++) {
								if (items[i].equals((String) Tools
										.getSharedPreferences(context, "34",
												null))) {
									selection = i;
									break;
								}
							}
							sDecoding.setSelection(selection);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							layout.addView(sDecoding, lp);

							// TITLE
							TextView name = new TextView(context);
							name.setTextColor(0xFFFFFFFF);
							name.setId(ID_VIDEO_CHANNEL_TEXT);
							name.setSingleLine();
							name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									textSize);
							name.setText("Video Size");
							name.setEllipsize(TextUtils.TruncateAt.END);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.LEFT_OF,
									ID_VIDEO_CHANNEL_SPINNER);
							layout.addView(name, lp);

							// BITRATE VIDEO
							sDecoding = new TintSpinner(context);
							final int size = Constants.STREAMING_VIDEO_BITRATE_SUPPORT.length;
							items = new String[size];
							// Labels add a "K" suffix (512 becomes "512K") while the preference
							// keeps the bare number, which setup() then multiplies by 1000.
							for (int i = 0; i < size; i++)
								items[i] = Constants.STREAMING_VIDEO_BITRATE_SUPPORT[i]
										+ "K";
							adapter = new ArrayAdapter<String>(context,
									android.R.layout.simple_spinner_item, items);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sDecoding.setAdapter(adapter);
							sDecoding.setId(ID_VIDEO_BITRATE_SPINNER);
							sDecoding
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											// Stores the array value at the picked position, so
											// the array order must match the order of the spinner
											// labels.
											Tools.setSharedPreferences(
													context,
													"32",
													Constants.STREAMING_VIDEO_BITRATE_SUPPORT[arg2]);
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> arg0) {
										}
									});
							selection = 0;
							for (int i = 0; i < items.length; i++) {
								// Finds the index whose value equals the stored one (default 256);
								// if none matches, index 0 stays selected.
								if (Constants.STREAMING_VIDEO_BITRATE_SUPPORT[i] == (Integer) Tools
										.getSharedPreferences(context, "32",
												256)) {
									selection = i;
									break;
								}
							}
							sDecoding.setSelection(selection);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							lp.addRule(RelativeLayout.BELOW,
									ID_VIDEO_CHANNEL_SPINNER);
							layout.addView(sDecoding, lp);

							// TITLE
							name = new TextView(context);
							name.setTextColor(0xFFFFFFFF);
							name.setId(ID_VIDEO_CHANNEL_TEXT);
							name.setSingleLine();
							name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									textSize);
							name.setText("Video Bit rate");
							name.setEllipsize(TextUtils.TruncateAt.END);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.LEFT_OF,
									ID_VIDEO_BITRATE_SPINNER);
							lp.addRule(RelativeLayout.BELOW,
									ID_VIDEO_CHANNEL_SPINNER);
							layout.addView(name, lp);

							// FRAMERATE VIDEO
							sDecoding = new TintSpinner(context);
							final int size1 = Constants.STREAMING_VIDEO_FRAMERATE_SUPPORT.length;
							items = new String[size1];
							// Frame-rate labels are the bare numbers, with no suffix.
							for (int i = 0; i < size1; i++)
								items[i] = ""
										+ Constants.STREAMING_VIDEO_FRAMERATE_SUPPORT[i];
							adapter = new ArrayAdapter<String>(context,
									android.R.layout.simple_spinner_item, items);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sDecoding.setAdapter(adapter);
							sDecoding.setId(ID_VIDEO_FRAMERATE_SPINNER);
							sDecoding
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											Tools.setSharedPreferences(
													context,
													"33",
													Constants.STREAMING_VIDEO_FRAMERATE_SUPPORT[arg2]);
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> arg0) {
										}
									});
							selection = 0;
							for (int i = 0; i < items.length; i++) {
								// Same lookup as the bitrate row, with a default of 25 when
								// nothing is stored.
								if (Constants.STREAMING_VIDEO_FRAMERATE_SUPPORT[i] == (Integer) Tools
										.getSharedPreferences(context, "33",
												25)) {
									selection = i;
									break;
								}
							}
							sDecoding.setSelection(selection);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							lp.addRule(RelativeLayout.BELOW, ID_VIDEO_BITRATE_SPINNER);
							layout.addView(sDecoding, lp);

							// TITLE
							name = new TextView(context);
							name.setTextColor(0xFFFFFFFF);
							name.setId(ID_VIDEO_CHANNEL_TEXT);
							name.setSingleLine();
							name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									textSize);
							name.setText("Video Frame rate");
							name.setEllipsize(TextUtils.TruncateAt.END);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.LEFT_OF,
									ID_VIDEO_FRAMERATE_SPINNER);
							lp.addRule(RelativeLayout.BELOW, ID_VIDEO_BITRATE_SPINNER);
							layout.addView(name, lp);
							return layout;
						}
					};
				} else if (groupId == 3) {
					// Group 3 holds three rows for audio: channel, bitrate and sample rate. It
					// reuses the row-id names of the video group, since each group has its own
					// RelativeLayout.
					gv = new GroupView(context, LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, margin / 2, groupId,
							null) {
						RelativeLayout layout;
						final int ID_VIDEO_CHANNEL_TEXT = 1,
								ID_VIDEO_CHANNEL_SPINNER = 2,
								ID_VIDEO_BITRATE_TXT = 3,
								ID_VIDEO_BITRATE_SPINNER = 4,
								ID_VIDEO_FRAMERATE_TXT = 5,
								ID_VIDEO_FRAMERATE_SPINNER = 6;

						@Override
						public void update(Object pram) {
						}

						@Override
						public ViewGroup getLayout() {
							int paddingG = DisplayUtils.dpToPixels(10);
							layout = new RelativeLayout(context);
							layout.setPadding(paddingG, paddingG, paddingG,
									paddingG);
							RelativeLayout.LayoutParams lp;

							// CHANNEL AUDIO
							Spinner sAudioChannel = new TintSpinner(context);
							// The constant array serves as the label list directly, and the stored
							// value is the picked position.
							String[] items = Constants.STREAMING_AUDIO_CHANNEL_SUPPORT;
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									context,
									android.R.layout.simple_spinner_item, items);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sAudioChannel.setAdapter(adapter);
							sAudioChannel.setId(ID_VIDEO_CHANNEL_SPINNER);
							sAudioChannel
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											Tools.setSharedPreferences(
													context,
													"37",
													arg2);
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> arg0) {
										}
									});
							// With nothing stored, the default 0 selects the first audio-channel
							// entry.
							int selection = (Integer) Tools
									.getSharedPreferences(
											context,
											"37",
											0);
							sAudioChannel.setSelection(selection);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							layout.addView(sAudioChannel, lp);

							// TITLE
							TextView name = new TextView(context);
							name.setTextColor(0xFFFFFFFF);
							name.setId(ID_VIDEO_CHANNEL_TEXT);
							name.setSingleLine();
							name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									textSize);
							name.setText("Audio Channel");
							name.setEllipsize(TextUtils.TruncateAt.END);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.LEFT_OF,
									ID_VIDEO_CHANNEL_SPINNER);
							layout.addView(name, lp);

							// BITRATE AUDIO
							Spinner sAudioBitrate = new TintSpinner(context);
							final int size = Constants.STREAMING_AUDIO_BITRATE_SUPPORT.length;
							items = new String[size];
							// Same "K" labeling as the video bitrate; for example, the default 64
							// appears as "64K" and setup() turns it into 64000.
							for (int i = 0; i < size; i++)
								items[i] = Constants.STREAMING_AUDIO_BITRATE_SUPPORT[i]
										+ "K";
							adapter = new ArrayAdapter<String>(context,
									android.R.layout.simple_spinner_item, items);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sAudioBitrate.setAdapter(adapter);
							sAudioBitrate.setId(ID_VIDEO_BITRATE_SPINNER);
							sAudioBitrate
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											Tools.setSharedPreferences(
													context,
													"35",
													Constants.STREAMING_AUDIO_BITRATE_SUPPORT[arg2]);
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> arg0) {
										}
									});
							selection = 0;
							for (int i = 0; i < items.length; i++) {
								// Looks up the stored audio bitrate (default 64) and falls back to
								// index 0 when it is not in the supported list.
								if (Constants.STREAMING_AUDIO_BITRATE_SUPPORT[i] == (Integer) Tools
										.getSharedPreferences(context, "35",
												64)) {
									selection = i;
									break;
								}
							}
							sAudioBitrate.setSelection(selection);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							lp.addRule(RelativeLayout.BELOW,
									ID_VIDEO_CHANNEL_SPINNER);
							layout.addView(sAudioBitrate, lp);

							// TITLE
							name = new TextView(context);
							name.setTextColor(0xFFFFFFFF);
							name.setId(ID_VIDEO_CHANNEL_TEXT);
							name.setSingleLine();
							name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									textSize);
							name.setText("Audio Bit Rate");
							name.setEllipsize(TextUtils.TruncateAt.END);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.LEFT_OF,
									ID_VIDEO_BITRATE_SPINNER);
							lp.addRule(RelativeLayout.BELOW,
									ID_VIDEO_CHANNEL_SPINNER);
							layout.addView(name, lp);

							// SAMPLE RATE AUDIO
							Spinner sVideoFramerate = new TintSpinner(context);
							final int size1 = Constants.STREAMING_AUDIO_SAMPLE_RATE_SUPPORT.length;
							items = new String[size1];
							// Sample-rate labels are the bare numbers, such as 44100.
							for (int i = 0; i < size1; i++)
								items[i] = ""
										+ Constants.STREAMING_AUDIO_SAMPLE_RATE_SUPPORT[i];
							adapter = new ArrayAdapter<String>(context,
									android.R.layout.simple_spinner_item, items);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							sVideoFramerate.setAdapter(adapter);
							sVideoFramerate.setId(ID_VIDEO_FRAMERATE_SPINNER);
							sVideoFramerate
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {
											Tools.setSharedPreferences(
													context,
													"36",
													Constants.STREAMING_AUDIO_SAMPLE_RATE_SUPPORT[arg2]);
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> arg0) {
										}
									});
							selection = 0;
							for (int i = 0; i < items.length; i++) {
								// Looks up the stored sample rate (default 44100) and falls back
								// to index 0 when it is not in the list.
								if (Constants.STREAMING_AUDIO_SAMPLE_RATE_SUPPORT[i] == (Integer) Tools
										.getSharedPreferences(context, "36",
												44100)) {
									selection = i;
									break;
								}
							}
							sVideoFramerate.setSelection(selection);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							lp.addRule(RelativeLayout.BELOW, ID_VIDEO_BITRATE_SPINNER);
							layout.addView(sVideoFramerate, lp);

							// TITLE
							name = new TextView(context);
							name.setTextColor(0xFFFFFFFF);
							name.setId(ID_VIDEO_CHANNEL_TEXT);
							name.setSingleLine();
							name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
									textSize);
							name.setText("Audio Sample rate");
							name.setEllipsize(TextUtils.TruncateAt.END);
							lp = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.LEFT_OF,
									ID_VIDEO_FRAMERATE_SPINNER);
							lp.addRule(RelativeLayout.BELOW, ID_VIDEO_BITRATE_SPINNER);
							layout.addView(name, lp);
							return layout;
						}
					};
				}
				return gv;
			}
		});
		// The group container fills the dialog width and sits below the ID_TITLE_SETTING anchor.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.BELOW, ID_TITLE_SETTING);
		layout.addView(settingView, lp2);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setTitle("Settings");
		builder.setPositiveButton("Done",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Settings are re-applied only while the engine is idle (state 0);
						// otherwise the user is told to stop broadcasting first, and the saved
						// values wait for the next apply.
						if (PlayEngine.streamingEngineState != 0)
							Toast.show(context, "Please stop broadcasting first", 1);
						else {
							// setup() runs first so the session holds the new preferences and
							// channel URL, then startCamera() reopens the camera on its background
							// task.
							setup();
							startCamera();
						}
					}
				});
		builder.setNegativeButton("Close",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		// Kept in settingDialog so that choosing "Create New" in the channel spinner can close it
		// through dismissSettingDialog().
		settingDialog = builder.create();
		settingDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						settingDialog = null;
					}
				});
		settingDialog.show();
	}

	/**
	 * Builds the translucent title bar, which holds the menu, help and overflow buttons and the
	 * channel name, plus the broadcast toggle at bottom center. Every button is routed to
	 * onClick() by its tag. It dereferences channel for the title, so update() must have been
	 * called first.
	 */
	public void showMenuBar() {
		rlMenuBar = new RelativeLayout(context);
		rlMenuBar.setTag(TAG_MENU_LAYOUT);
		LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		int padding = DisplayUtils.dpToPixels(5);
		int margin = DisplayUtils.dpToPixels(10);

		RelativeLayout rlTitle = new RelativeLayout(context);
		rlTitle.setId(ID_TITLE_LAYOUT);
		rlTitle.setBackgroundResource((R.drawable.bg_gradient_back_transparent));
		rlTitle.setPadding(padding, 0, padding, 0);
		int height_title_layout = DisplayUtils.dpToPixels(40);
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				height_title_layout);
		addView(rlTitle, lp);

		ImageView ivMenu = new ImageView(context);
		ivMenu.setAdjustViewBounds(true);
		ivMenu.setId(ID_MENU_BTN);
		ivMenu.setTag(TAG_MENU_BTN);
		ivMenu.setImageDrawable(DisplayUtils.createStateList(
				context,
				R.drawable.btn_menu,
				R.drawable.btn_menu_active));
		// Icon sizes are fractions of the 40dp bar height; at 2 px per dp the bar is 80 px, the
		// menu icon 48 px and the overflow and help icons 64 px.
		lp = new RelativeLayout.LayoutParams(height_title_layout * 3 / 5,
				height_title_layout * 3 / 5);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlTitle.addView(ivMenu, lp);
		ivMenu.setOnClickListener(this);

		ImageView ivSetting = new ImageView(context);
		ivSetting.setAdjustViewBounds(true);
		ivSetting.setId(ID_SETTING_BTN);
		ivSetting.setTag(TAG_MORE_BTN);
		ivSetting.setImageDrawable(DisplayUtils.createStateList(
				context,
				R.drawable.ic_menu_moreoverflow_normal_holo_dark,
				R.drawable.ic_menu_moreoverflow_normal_holo_dark_active));
		lp = new RelativeLayout.LayoutParams(height_title_layout * 4 / 5,
				height_title_layout * 4 / 5);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlTitle.addView(ivSetting, lp);
		ivSetting.setOnClickListener(this);

		ImageView ivHelp = new ImageView(context);
		ivHelp.setAdjustViewBounds(true);
		ivHelp.setTag(TAG_HELP_BTN);
		ivHelp.setImageResource(R.drawable.ic_broadcast_help);
		lp = new RelativeLayout.LayoutParams(height_title_layout * 4 / 5,
				height_title_layout * 4 / 5);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		// The help button sits just left of the overflow button, found by its ID_SETTING_BTN id.
		lp.addRule(RelativeLayout.LEFT_OF, ID_SETTING_BTN);
		rlTitle.addView(ivHelp, lp);
		ivHelp.setOnClickListener(this);

		tvChannelName = new TextView(context);
		tvChannelName.setSingleLine();
		tvChannelName.setEllipsize(TextUtils.TruncateAt.END);
		tvChannelName.setSelected(true);
		// The title text is sized from the bar height; an 80 px bar gives text of about 34.8 px.
		tvChannelName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				height_title_layout / 2.3f);
		tvChannelName.setTextColor(0xFFFFFFFF);
		tvChannelName.setGravity(Gravity.CENTER);
		tvChannelName.setText("...");
		lp = new RelativeLayout.LayoutParams(height_title_layout,
				height_title_layout);
		// Anchored between the menu and overflow buttons, so the name takes the space between them
		// with a 10dp margin on each side.
		lp.addRule(RelativeLayout.RIGHT_OF, ID_MENU_BTN);
		lp.addRule(RelativeLayout.LEFT_OF, ID_SETTING_BTN);
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		rlTitle.addView(tvChannelName, lp);

		int heightBroadcastBtn = DisplayUtils.dpToPixels(60);
		// Maps toggle states to drawables: -1 shows the idle button and 1 the active one;
		// onClick() and the engine callback switch between them.
		HashMap<Integer, Object> states = new HashMap<Integer, Object>();
		states.put(-1, R.drawable.btn_broadcast);
		states.put(1, R.drawable.btn_broadcast_active);
		isvBroadcast = new ImageStateView(context, states);
		isvBroadcast.setTag(TAG_BORADCAST);
		isvBroadcast.setOnClickListener(this);
		lp = new RelativeLayout.LayoutParams(heightBroadcastBtn,
				heightBroadcastBtn);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = margin;
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(isvBroadcast, lp);

		tvChannelName.setText(channel.getName());

		// Sets the initial toggle state from the engine, so a bar rebuilt during an active
		// broadcast shows the active state.
		int state = PlayEngine.streamingEngineState == 0 ? -1 : 1;
		isvBroadcast.setState(state);
	}

	/**
	 * Always returns false, so back presses are never consumed here.
	 */
	public boolean onBackPress() {
		return false;
	}

	/**
	 * Replaces any earlier focus marker with a new 60dp image and plays a scale animation on it.
	 * The top margin centers it vertically on y, and the left margin starts it half its size to
	 * the right of x. At 2 px per dp and a touch at (300, 400), the 120 px image gets top 340 and
	 * left 360.
	 */
	public void showAutoFocusImg(int x, int y) {
		if (ivAutofocus != null) {
			removeView(ivAutofocus);
			ivAutofocus = null;
		}
		ivAutofocus = new ImageView(context);
		ivAutofocus.setId(ID_AUTOFOCUS);
		ivAutofocus.setImageResource(R.drawable.ic_autofocus);

		int height = DisplayUtils.dpToPixels(60);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				height, height);
		lp.topMargin = y - height / 2;
		lp.leftMargin = x + height / 2;
		addView(ivAutofocus, lp);
		ivAutofocus.startAnimation((AnimationUtils.loadAnimation(context,
				R.anim.scale_up_1_1_2)));
	}

	/**
	 * Removes the marker if one is present and clears the reference, so the next show starts
	 * fresh.
	 */
	public void hideAutoFocusImg() {
		if (ivAutofocus != null) {
			removeView(ivAutofocus);
			ivAutofocus = null;
		}
	}

	/**
	 * Accepts the message as a String or as a string resource id; any other type, or null, leaves
	 * the HUD unchanged. The HUD is built once, with the spinner image as child 0 (id 100) and the
	 * TextSwitcher as child 1 (id 101). Later calls find the switcher by that child index, so the
	 * order the children are added in must not change.
	 */
	public void showStatusLayout(Object param) {
		String info = null;
		if (param instanceof String)
			info = (String) param;
		else if (param instanceof Integer)
			info = context.getString((Integer) param);
		if (info != null) {
			TextSwitcher tsNotification;
			if (rlStatus == null) {
				int padding = DisplayUtils.dpToPixels(25);
				rlStatus = new RelativeLayout(context);
				rlStatus.setBackgroundResource(R.drawable.progress_hud_bg);
				rlStatus.setPadding(padding, padding, padding, padding);
				LayoutParams lp = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				addView(rlStatus, lp);

				// The spinner drawable is started as soon as it is created and keeps running
				// across hide and show, because only the container's visibility changes.
				AnimationDrawable spinner = (AnimationDrawable) context
						.getResources().getDrawable(R.anim.spinner);
				ImageView loading = new ImageView(context);
				loading.setImageDrawable(spinner);
				loading.setId(100);
				spinner.start();
				lp = new RelativeLayout.LayoutParams(
						DisplayUtils.dpToPixels(20),
						DisplayUtils.dpToPixels(20));
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rlStatus.addView(loading, lp);

				tsNotification = new TextSwitcher(context);
				tsNotification.setId(101);
				// TextSwitcher calls this factory for the views it alternates between, so every
				// message gets the same single-line, shadowed style.
				tsNotification.setFactory(new ViewSwitcher.ViewFactory() {

					@Override
					public View makeView() {
						TextView t = new TextView(context);
						t.setSingleLine();
						t.setGravity(Gravity.CENTER_VERTICAL);
						t.setEllipsize(TextUtils.TruncateAt.END);
						t.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								DisplayUtils.dpToPixels(15));
						t.setTextColor(0xAAFFFFFF);
						t.setShadowLayer(DisplayUtils.dpToPixels(2), 0, 0,
								0xFF000000);
						return t;
					}
				});
				lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.BELOW, 100);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.topMargin = DisplayUtils.dpToPixels(5);
				rlStatus.addView(tsNotification, lp);
			}
			// The fade-in runs only when the HUD was hidden, so a message update while it is
			// showing swaps the text without replaying the animation.
			if (rlStatus.getVisibility() != View.VISIBLE) {
				rlStatus.setVisibility(View.VISIBLE);
				rlStatus.bringToFront();
				rlStatus.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.fade_in));
			}
			tsNotification = (TextSwitcher) rlStatus.getChildAt(1);
			tsNotification.setText(info);
		}
	}

	public void stopCamera() {
		if (cameraView != null) {
			cameraView.stopCamera();
		}
	}

	/**
	 * Stops streaming only when the engine is in state 2. It then clears the static callback so
	 * the engine no longer calls this layout, and releases the camera.
	 */
	public void exit() {
		if (PlayEngine.streamingEngineState == 2)
			stopBroadcasting();
		PlayEngine.streamingEngineCallback = null;
		stopCamera();
	}

	/**
	 * Sets visibility to GONE before starting the fade-out, and does nothing when the HUD was
	 * never built or is already hidden.
	 */
	public void hideStatusLayout() {
		if (rlStatus != null && rlStatus.getVisibility() == VISIBLE) {
			rlStatus.setVisibility(View.GONE);
			rlStatus.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_out));
		}
	}

	/**
	 * The engine may call this from a thread other than the UI thread, so every view change is
	 * posted through activity.runOnUiThread; setMainActivity() must have been called first. State
	 * 1 shows "Connecting...", state 2 hides the HUD and starts the info panel, state 3 shows
	 * "Stopping...", and state 0 resets the toggle to idle.
	 */
	@Override
	public void updateInterfaceForStreamingEngine(final int state, String info) {
		Log.i("Streaming engine state = " + state);

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (state == 1) {
					showStatusLayout("Connecting...");
					isvBroadcast.setState(1);
				} else if (state == 2) {
					isvBroadcast.setState(1);
					hideStatusLayout();
					if (broadcastingInfo.getVisibility() != View.VISIBLE)
						broadcastingInfo.setVisibility(View.VISIBLE);
					showBroadcastingInfo();
				} else if (state == 3) {
					isvBroadcast.setState(1);
					showStatusLayout("Stopping...");
					hideBroadcastingInfo();
				} else if (state == 0) {
					isvBroadcast.setState(-1);
					// A pending global command is handled only once the engine is idle: command 3
					// re-applies the settings and posts run() to restart the camera. The command
					// is cleared either way, so it runs at most once.
					if (Global.nextCommand != null) {
						int command = Global.nextCommand.getCommandId();
						if (command == 3) {
							setup();
							// restart the camera with the new settings
							handler.post(BroadcastLayout.this);
						}
						Global.nextCommand = null;
					}
					hideStatusLayout();
					hideBroadcastingInfo();
				}
			}
		});
	}

	/**
	 * Polls stream info for the current channel code every 10,000 ms by reposting itself; a null
	 * code ends the chain.
	 */
	Runnable runUpdateBroadcastingInfo = new Runnable() {

		@Override
		public void run() {
			String name = channel.getCode();
			if (name != null) {
				updateBroadcastingInfo(name);
				handler.postDelayed(runUpdateBroadcastingInfo, 10000);
			}
		}
	};

	/**
	 * Removing pending callbacks before posting keeps a single polling chain even if the engine
	 * reports state 2 more than once. The first poll runs 10 seconds after the panel appears.
	 */
	public void showBroadcastingInfo() {
		if (broadcastingInfo.getVisibility() != View.VISIBLE)
			broadcastingInfo.setVisibility(View.VISIBLE);
		broadcastingInfo.bringToFront();
		broadcastingInfo.startBroadcasting();
		handler.removeCallbacks(runUpdateBroadcastingInfo);
		handler.postDelayed(runUpdateBroadcastingInfo, 10000);
	}

	/**
	 * Hides the panel and cancels the polling chain; an in-flight request may still complete, but
	 * its result is ignored because the panel is no longer visible.
	 */
	public void hideBroadcastingInfo() {
		broadcastingInfo.setVisibility(View.GONE);
		broadcastingInfo.stopBroadcasting();
		handler.removeCallbacks(runUpdateBroadcastingInfo);
	}

	/**
	 * Reports the failure on the UI thread using the stored resolution label (a missing one prints
	 * as "null") and then stops streaming.
	 */
	public void handleErrorInEncodeProccess() {
		Log.i("handleErrorInEncodeProccess");
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String resolution = (String) Tools.getSharedPreferences(
						context, "34", null);
				showDialogError("Encoder don't support " + resolution
						+ " resolution");
				stopBroadcasting();
			}
		});
	}

	/**
	 * Shows an error dialog that cannot be closed by touching outside it. Dismissing it always
	 * tells the activity to show layout 0, so every error raised here also navigates away from the
	 * broadcast screen.
	 */
	public void showDialogError(String info) {
		com.bridalio.utils.Dialog dialog = com.bridalio.utils.Dialog.showDialog(context, 4, info);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.showNextLayout(0, null);
			}
		});
		dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

			@Override
			public void onClickPositiveBtn(com.bridalio.utils.Dialog dialog, Object pram) {

			}

			@Override
			public void onClickNeutralBtn(com.bridalio.utils.Dialog dialog, Object pram) {

			}

			@Override
			public void onClickNegativeBtn(com.bridalio.utils.Dialog dialog, Object pram) {

			}
		});
	}

	/**
	 * Restarts the camera off the UI thread and shows a progress HUD until it finishes. A String
	 * result is treated as an error message; any other result means success. On success the
	 * preview is scaled to fit the screen with its aspect ratio kept and centered, and the menu
	 * bar and info panel are added.
	 */
	public void startCamera() {
		AsyncTask task = new AsyncTask(context);
		task.setRunImmediately(true);
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

			@Override
			public void onComplete(int command, MainActivity controller,
					Object result) {
				if (progressHUD != null) {
					progressHUD.dismiss();
					progressHUD = null;
				}
				if (result instanceof String)
					showDialogError((String) result);
				else {
					// Uses the smaller of the two scale factors. With a 1080x1920 screen and a
					// 1280x720 preview, scaleWidth is 0.84375 and scaleHeight is about 2.67, so
					// the preview becomes 1080x607 and is centered.
					int widthPre = cameraView.previewSize.width;
					int heightPre = cameraView.previewSize.height;
					float scaleWidth = (float) Device.width / widthPre;
					float scaleHeight = (float) Device.height / heightPre;
					int widthScale;
					int heightScale;

					if (scaleWidth <= scaleHeight) {
						widthScale = Device.width;
						heightScale = (int) (heightPre * scaleWidth);
					} else {
						heightScale = Device.height;
						widthScale = (int) (widthPre * scaleHeight);
					}
					// Refreshed on every successful start, so the Video Size spinner lists what
					// the camera now reports.
					resolutionCamera = cameraView.getSupportPreviewSizeStr();

					LayoutParams lp = new RelativeLayout.LayoutParams(
							widthScale, heightScale);
					lp.addRule(CENTER_IN_PARENT);
					cameraView.setLayoutParams(lp);
					showMenuBar();

					int margin = DisplayUtils.dpToPixels(10);
					// Placed below the title bar with a 10dp left margin and hidden until the
					// engine reports state 2.
					broadcastingInfo = new BroadcastInfoLayout(context,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp.addRule(RelativeLayout.BELOW, ID_TITLE_LAYOUT);
					lp.leftMargin = margin;
					addView(broadcastingInfo, lp);
					broadcastingInfo.setVisibility(View.GONE);
					// Keeps the toggle above the info panel added just before it; the null check
					// covers the case where the menu bar was not built.
					if (isvBroadcast != null)
						isvBroadcast.bringToFront();
				}
			}
		});
		task.setOnPreExcute(new IAsyncTask.setOnPreExecute() {

			@Override
			public void onPreExucute(Object pram) {
				progressHUD = ProgressHUD.show(context, "Starting Camera...",
						true, false, null);
			}
		});
		task.start(null, new IAsyncTask.ITask() {

			@Override
			public Object executeTask(Object param) {
				try {
					// Waits one second before touching the camera; an interrupt only logs and the
					// restart continues.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Releases any open camera before starting a new one, so repeated calls to
				// startCamera() do not try to hold two cameras.
				stopCamera();
				return cameraView.startCamera();
			}
		});

	}

	/**
	 * Runs when posted to the handler after an idle-state command; it stops and restarts the
	 * camera directly on the handler's thread, without the progress HUD or preview resizing.
	 */
	@Override
	public void run() {
		cameraView.stopCamera();
		cameraView.startCamera();
	}
}
