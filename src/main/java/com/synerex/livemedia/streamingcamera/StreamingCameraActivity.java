/*
 * Runs a live camera broadcast screen. It opens a hardware camera and feeds the preview into a
 * GLSurfaceView whose renderer is handed the static video encoder. Audio and video go through a
 * shared ffmpeg muxer to the channel's publisher URL. A state field with four values (idle,
 * connecting, streaming, stopping) decides what the record button does, and the public callbacks
 * onConnectDone, onStopDone and onError post messages to InterfaceHandler so control updates run
 * on the UI thread. Settings picked in a dialog are saved to shared preferences under short string
 * keys, and setup() copies them into StreamingConfig; onCreate calls setup() before the camera
 * opens. While streaming, a runnable repeating every 10 seconds refreshes an on-screen panel with
 * broadcast info from the server, and tapping the preview starts a camera autofocus on that spot.
 */
package com.synerex.livemedia.streamingcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.internal.widget.TintSpinner;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalio.Interface.IAsyncTask.ITask;
import com.bridalio.Interface.IAsyncTask.setOnCompeteTask;
import com.bridalio.Interface.IDialog.setOnButtonClickListener;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.BroadcastingInfo;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.Global;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Popup;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.view.layout.BroadcastInfoLayout;
import com.bridalio.view.settings.GroupView;
import com.bridalio.view.settings.SettingsView;
import com.bridalio.view.settings.SettingsView.IGroupViews;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SurfaceTexture frame listener, autofocus callback and preview touch listener, so
 * new camera frames, focus results and taps on the preview all come back to this instance rather
 * than to separate helper objects.
 */
public class StreamingCameraActivity extends Activity implements SurfaceTexture.OnFrameAvailableListener,
		AutoFocusCallback, OnTouchListener {

	private static final String TAG = "StreamingCameraActivity";
	private static final boolean VERBOSE = false;

	// camera states
	static final int STATE_IDLE = 0;
	static final int STATE_CONNECTING = 1;
	static final int STATE_STREAMING = 2;
	static final int STATE_STOPPING = 3;
	/**
	 * Current streaming state, always one of the STATE_ constants. It changes in onCreate,
	 * clickToggleRecording, startRecording (on failure), onConnectDone and onStopDone, and
	 * updateControls draws the button, the spinner and the info panel from it.
	 */
	int state = 0;

	/**
	 * Built during activity construction on the UI thread, it only schedules the broadcast-info
	 * refresh loop; onDestroy removes every callback it still holds.
	 */
	Handler handler = new Handler();

	// encoder objects
	private static TextureEncoder sVideoEncoder = new TextureEncoder();
	/**
	 * Static, so both encoders outlive any one activity instance. onCreate points their activity
	 * field at the newest instance and checks whether video encoding is still running from before.
	 */
	private static AudioEncoder sAudioEncoder = new AudioEncoder();

	// interface between Activity and Renderer thread
	private InterfaceHandler mInterfaceHandler;

	/**
	 * Process-wide singletons from sharedInstant(). setup() and openCamera write into config, and
	 * startRecording reads it to build the ffmpeg options and to find the output path.
	 */
	StreamingConfig config;
	StreamingFfmpeg ffmpeg;

	// channel used for streaming
	Channel channel;

	// update broadcasting info periodically
	Runnable runUpdateBroadcastingInfo = new Runnable() {

		@Override
		public void run() {
			// Reschedules itself every 10 seconds only while the channel has a code; a null code
			// ends the loop. hideBroadcastingInfo and onDestroy cancel a pending run from outside.
			String id = channel.getCode();
			if (id != null) {
				updateBroadcastingInfo(id);
				// recall after 10sec
				handler.postDelayed(runUpdateBroadcastingInfo, 10 * 1000);
			}
		}
	};

	/**
	 * The open camera, or null before openCamera and after releaseCamera. openCamera throws if it
	 * is already set, and submitFocusAreaRect ignores taps while it is null.
	 */
	private Camera mCamera;

	// GLSurfaceView used for preview
	private GLSurfaceView mGLView;
	/**
	 * Lives on the GL thread. The activity reaches it only through mGLView.queueEvent, so its
	 * methods run on that thread and never on the UI thread.
	 */
	private CameraSurfaceRenderer mCameraSurfaceRender;

	/**
	 * Choices for the Video Size spinner. Each entry is in WIDTHxHEIGHT form because setup()
	 * splits the saved string on "x" and parses both halves as integers.
	 */
	static ArrayList<String> resolutionCamera = new ArrayList<String>();

	static {
		resolutionCamera.add("480x320");
		resolutionCamera.add("640x480");
		resolutionCamera.add("720x480");
		resolutionCamera.add("800x600");
		resolutionCamera.add("960x540");
		resolutionCamera.add("1280x720");
		resolutionCamera.add("1920x1080");

	}

	/**
	 * Panel that is visible only in STATE_STREAMING. updateControls shows or hides it, and the
	 * 10-second refresh fills it with server data.
	 */
	BroadcastInfoLayout broadcastingInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_capture);
		// give the encoders a reference to this activity
		sVideoEncoder.activity = this;
		sAudioEncoder.activity = this;

		// load configuration
		config = StreamingConfig.sharedInstant();
		// ffmpeg object
		ffmpeg = StreamingFfmpeg.sharedInstant();

		// create main handler (to update activity's UI)
		mInterfaceHandler = new InterfaceHandler(this);

		// A video encoder that is still recording from an earlier instance means streaming
		// survived the activity being recreated, so the new screen starts in STATE_STREAMING
		// instead of idle.
		if (sVideoEncoder.isRecording()) {
			// will be encoding this time
			state = STATE_STREAMING;
		}

		// prepare UI
		mGLView = (GLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);
		// GLSurfaceView requires the client version to be chosen before setRenderer is called, so
		// this order must stay.
		mGLView.setEGLContextClientVersion(2); // select GLES 2.0

		mCameraSurfaceRender = new CameraSurfaceRenderer(mInterfaceHandler, sVideoEncoder, config);
		mGLView.setRenderer(mCameraSurfaceRender);
		// With WHEN_DIRTY a frame is drawn only when requestRender is called, which
		// onFrameAvailable does once per new camera frame, so drawing follows the camera rate.
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// Taps on the preview go to onTouch for tap-to-focus. Keeping the screen on stops the
		// display from sleeping during a broadcast.
		mGLView.setOnTouchListener(this);
		mGLView.setKeepScreenOn(true);

		broadcastingInfo = (BroadcastInfoLayout) findViewById(R.id.rl_broadcastinfo);

		// The intent's channel must be stored before setup() runs, because setup() re-applies
		// this.channel through updateChannel to set config.outputPath.
		proccessIntent(getIntent());
		// Loads the saved settings into config, including config.cameraType, which the openCamera
		// call below reads to choose the back or front camera.
		setup();
		// open camera and update config
		openCamera(config.previewWidth, config.previewHeight, config.cameraType); // updates config.previewWidth/Height

		// Set the preview aspect ratio.
		AspectFrameLayout layout = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
		// Uses the size the camera actually accepted, not the one requested, since openCamera
		// overwrote config.previewWidth and previewHeight. For example 1280x720 gives a ratio of
		// about 1.78.
		layout.setAspectRatio((double) config.previewWidth / config.previewHeight);
		// config Renderer
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Runs on the GL thread, so the renderer receives the final preview size on its
				// own thread.
				mCameraSurfaceRender.setCameraPreviewSize(config.previewWidth, config.previewHeight);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Neither the camera nor the GL view is touched here; the button, the spinner and the info
		// panel are only brought back in line with the current state.
		Log.d(TAG, "onResume -- acquiring camera");

		// update stop/start button
		updateControls();
		Log.d(TAG, "onResume complete: " + this);
	}

	@Override
	protected void onPause() {
		// The camera, the GL view and any running stream are left as they are; the camera is
		// released only in onDestroy.
		Log.d(TAG, "onPause -- releasing camera");
		super.onPause();

		Log.d(TAG, "onPause complete");
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();

		// The camera is released first. Then the renderer is asked to clean up on its own thread
		// before the GL view is paused.
		releaseCamera();

		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Tell the renderer that it's about to be paused so it can clean up.
				mCameraSurfaceRender.notifyPausing();
			}
		});
		mGLView.onPause();
		// Clearing the weak reference makes any message still posted to the handler be dropped,
		// instead of reaching this destroyed activity.
		mInterfaceHandler.invalidateHandler();

		// A null token removes every pending callback and message, which ends the 10-second
		// broadcast-info refresh loop.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		// Override to disable the back button (we don't want to exit in the
		// middle of a recording).  We could silently ignore it, but it seems
		// best to provide a hint as to why it's "broken".
		if (state == STATE_STREAMING || state == STATE_CONNECTING) {
			// Back is held while connecting or streaming. The dialog's positive button runs
			// clickToggleRecording, which from those states moves to STATE_STOPPING. The other two
			// buttons do nothing, and back works normally again only once the state has returned
			// to idle.
			Dialog dialog = Dialog.showDialog(this, 3, "Stop streaming to continue?");
			dialog.setOnButtonClickListener(new setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object obj) {
					clickToggleRecording(findViewById(R.id.toggleRecording_button));
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object obj) {

				}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object obj) {

				}
			});
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A channel from a new intent replaces the current one and changes config.outputPath.
		// startRecording only reads the path when a stream starts, so the change applies from the
		// next start.
		proccessIntent(intent);
		super.onNewIntent(intent);
	}

	private void proccessIntent(Intent intent) {
		// A null intent, or one without a "Channel" extra, leaves the current channel and output
		// path unchanged.
		if (intent != null) {
			Channel channel = (Channel) intent.getSerializableExtra("Channel");
			if (channel != null) {
				Log.d(TAG, "Channel: " + channel);
				updateChannel(channel);
			}
		}
	}

	private void updateChannel(Channel channel) {
		// Besides updating the label, this is where this class puts the publisher URL into
		// config.outputPath, which startRecording hands to ffmpeg.
		this.channel = channel;
		TextView tvChannel = (TextView) findViewById(R.id.tv_channelname);
		tvChannel.setText(channel.getName());
		config.outputPath = channel.getPublisherUrl(this);
	}

	public void onConnectDone() {
		// change state to streaming
		state = STATE_STREAMING;
		// The UI change is posted as MSG_UPDATE_CONTROL rather than done inline, so it runs on the
		// UI thread whichever thread calls this.
		mInterfaceHandler.sendMessage(mInterfaceHandler.obtainMessage(InterfaceHandler.MSG_UPDATE_CONTROL, null));
	}

	public void onStopDone() {
		// Acts only when audio has stopped, video is no longer recording and the state is not
		// already idle. A call while one encoder is still running does nothing, and a repeated
		// call after the switch does not finalize the ffmpeg context a second time.
		if (sAudioEncoder.audioEncoderStopped && !sVideoEncoder.isRecording() && state != STATE_IDLE) {
			// audio and video are stopped
			state = STATE_IDLE;
			mInterfaceHandler.sendMessage(mInterfaceHandler.obtainMessage(InterfaceHandler.MSG_UPDATE_CONTROL, null));
			// The muxer is finalized only after both encoders have stopped, and after the state is
			// already idle.
			ffmpeg.finalizeAVFormatContext();
		}
	}

	public void onError(String error) {
		// Stops capture but leaves the state alone; it reaches STATE_IDLE only later, through
		// onStopDone. The posted message then shows the error text on the UI thread through
		// handleError.
		stopRecording();
		mInterfaceHandler.sendMessage(mInterfaceHandler.obtainMessage(InterfaceHandler.MSG_ERROR, error));
	}

	public void handleError(String error) {
		// show toast error
		Toast.show(this, error, 1);
		updateControls();
	}

	/**
	 * Opens a camera, and attempts to establish preview mode at the specified width and height.
	 * <p>
	 * Sets config.previewWidth and config.previewHeight to the actual width/height of the preview.
	 */
	private void openCamera(int desiredWidth, int desiredHeight, int cameraType) {
		Log.i(TAG, "Open Camera " + desiredWidth + " x " + desiredHeight);
		// Meant to run once per opened camera; calling it again without releaseCamera throws.
		if (mCamera != null) {
			throw new RuntimeException("camera already initialized");
		}

		// Type 0 prefers the back camera. Camera.open() returns null when the device has none, so
		// the loop then takes the first front-facing camera.
		if (cameraType == 0) {
			if (mCamera == null) {
				mCamera = Camera.open();    // opens first back-facing camera
			}
			if (mCamera == null) {
				Log.d(TAG, "No back-facing camera found; opening default");
				CameraInfo info = new CameraInfo();
				int numCameras = Camera.getNumberOfCameras();
				for (int i = 0; i < numCameras; i++) {
					Camera.getCameraInfo(i, info);
					if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
						mCamera = Camera.open(i);
						break;
					}
				}
			}
		} else {
			// Any other type searches for a front-facing camera first, and falls back to
			// Camera.open() for the first back-facing one.
			if (mCamera == null) {
				CameraInfo info = new CameraInfo();
				int numCameras = Camera.getNumberOfCameras();
				for (int i = 0; i < numCameras; i++) {
					Camera.getCameraInfo(i, info);
					if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
						mCamera = Camera.open(i);
						break;
					}
				}
			}
			if (mCamera == null) {
				Log.d(TAG, "No font-facing camera found; opening default");
				mCamera = Camera.open();    // opens first back-facing camera
			}
		}
		// Still null here means no camera of either facing could be opened.
		if (mCamera == null) {
			throw new RuntimeException("Unable to open camera");
		}

		Camera.Parameters parms = mCamera.getParameters();

		// Use the last supported preview fps range.
		List<int[]> fpsRanges = parms.getSupportedPreviewFpsRange();
		// Android lists supported fps ranges in ascending order, so the last entry is the highest.
		// Both bounds are frames per second times 1000.
		int[] maxFpsRange = fpsRanges.get(fpsRanges.size() - 1);
		parms.setPreviewFpsRange(maxFpsRange[0], maxFpsRange[1]);

		// The preview size chosen here is read back from parms after setParameters, so config ends
		// up with whatever the camera settled on.
		CameraUtils.choosePreviewSize(parms, desiredWidth, desiredHeight);

		// Give the camera a hint that we're recording video.
		parms.setRecordingHint(true);

		mCamera.setParameters(parms);

		Camera.Size mCameraPreviewSize = parms.getPreviewSize();
		Log.i(TAG, "Camera is set preview size: " + mCameraPreviewSize.width + " X " + mCameraPreviewSize.height);
		// Overwrites the requested size. onCreate then uses these values for the aspect ratio and
		// for the renderer.
		config.previewWidth = mCameraPreviewSize.width;
		config.previewHeight = mCameraPreviewSize.height;
	}

	/**
	 * Stops camera preview, and releases the camera to the system.
	 */
	private void releaseCamera() {
		// Does nothing when no camera is open. Nulling mCamera lets openCamera run again.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			Log.d(TAG, "releaseCamera -- done");
		}
	}

	public void showBroadcastingInfo() {
		if (broadcastingInfo.getVisibility() != View.VISIBLE) {
			broadcastingInfo.setVisibility(View.VISIBLE);
		}
		// Brings the panel above the preview before starting it.
		broadcastingInfo.bringToFront();
		broadcastingInfo.startBroadcasting();

		// Removing first keeps repeated calls from stacking several refresh loops. The first
		// refresh comes 10 seconds after the panel appears.
		handler.removeCallbacks(runUpdateBroadcastingInfo);
		handler.postDelayed(runUpdateBroadcastingInfo, 10 * 1000);
	}

	public void hideBroadcastingInfo() {
		broadcastingInfo.setVisibility(View.GONE);
		broadcastingInfo.stopBroadcasting();

		// Cancels the pending refresh. A fetch already in flight has its result ignored, because
		// onComplete checks that the panel is still visible.
		handler.removeCallbacks(runUpdateBroadcastingInfo);
	}

	AsyncTask taskUpdateBroadcasting;

	private void updateBroadcastingInfo(final String name) {
		Log.d(TAG, "update broadcasting info");
		// The previous request is stopped before a new one is made, so the field always tracks
		// only the newest fetch.
		if (taskUpdateBroadcasting != null) {
			taskUpdateBroadcasting.stop();
		}
		taskUpdateBroadcasting = new AsyncTask(this);
		taskUpdateBroadcasting.setOnCompleteTaskListener(new setOnCompeteTask() {

			@Override
			public void onComplete(int action, MainActivity controller, Object result) {
				// Results apply only if they are BroadcastingInfo and the panel is still showing.
				// A null or other result, or a reply that lands after streaming ended, changes
				// nothing.
				if ((result instanceof BroadcastingInfo) && broadcastingInfo.getVisibility() == View.VISIBLE) {
					broadcastingInfo.update((BroadcastingInfo) result);
				}
			}
		});

		taskUpdateBroadcasting.start(null, new ITask() {

			@Override
			public Object executeTask(Object param) {
				// The server lookup, keyed by the channel code that runUpdateBroadcastingInfo
				// passes in as name.
				return ServerManager.getBroadcastingStreamInfo(StreamingCameraActivity.this, name);
			}
		});
	}

	/**
	 * onClick handler for "record" button.
	 */
	public void clickToggleRecording(@SuppressWarnings("unused") View unused) {
		// Ignored while stopping, so a second tap cannot restart the stream before onStopDone
		// returns the state to idle.
		if (state == STATE_STOPPING) {
			return;
		}
		boolean value = false; // encode is off
		// Connecting or streaming becomes stopping and runs stopRecording; idle becomes connecting
		// and runs startRecording.
		if (state == STATE_STREAMING || state == STATE_CONNECTING) {
			state = STATE_STOPPING;
			value = false;
		} else if (state == STATE_IDLE) {
			state = STATE_CONNECTING;
			value = true;
		}
		if (value) {
			startRecording();
		} else {
			stopRecording();
		}
		// If startRecording failed, it already reset the state to idle, so the controls drawn here
		// match the real outcome.
		updateControls();
	}

	/**
	 * Starts recording.
	 */
	private void startRecording() {
		// Sets per-session values in the shared config before any encoder starts: bWriteExtradata
		// is cleared, and startWhen is stamped in System.nanoTime units.
		config.bWriteExtradata = false;

		config.startWhen = System.nanoTime();

		// prepare ffmpeg
		StreamingFfmpeg.AVOptions avOptions = new StreamingFfmpeg.AVOptions();
		// The output size comes from config.videoWidth and videoHeight, which hold the Video Size
		// setting, not the camera preview size.
		avOptions.videoWidth = config.videoWidth;
		avOptions.videoHeight = config.videoHeight;
		avOptions.audioSampleRate = config.audioSampleRate;
		// Two channels only when channelConfig is CHANNEL_IN_STEREO. setup() maps a saved audio
		// channel of 0 to mono and any other value to stereo, so a saved 1 gives 2 here.
		avOptions.numAudioChannels = (config.channelConfig == AudioFormat.CHANNEL_IN_STEREO) ? 2 : 1;
		avOptions.videoBitrate = config.videoBitRate;
		avOptions.audioBitrate = config.audioBitRate;
		avOptions.audioCodec = config.audioCodecType;
		ffmpeg.setAVOptions(avOptions);

		// The ffmpeg context must open on outputPath before either encoder starts. Audio then
		// starts first, and the renderer is switched to recording on the GL thread.
		boolean ret = ffmpeg.prepareAVFormatContext(config.outputPath);
		if (ret) {
			sAudioEncoder.startRecording();        // start audio thread [for frameavailable()]
			// start encoding
			mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					// notify to capturing thread that we are recording
					mCameraSurfaceRender.changeRecordingState(true);
				}
			});
		} else {
			// On failure no encoder was started, so the state goes straight back to idle without
			// waiting for onStopDone.
			state = STATE_IDLE;
			Log.d(TAG, "Prepare ffmpeg failed");
		}
	}

	/**
	 * Stops recording.
	 */
	private void stopRecording() {
		// Audio is stopped directly on this thread and video through the GL thread. The state
		// turns idle only when onStopDone sees both stopped.
		sAudioEncoder.stopRecording();  // stop audio thread [so don't receive onframe()]----> stop audioencoder

		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// notify to capturing thread that we are no longer recording
				mCameraSurfaceRender.changeRecordingState(false);
			}
		});
	}

	/**
	 * Updates the on-screen controls to reflect the current state of the app.
	 */
	private void updateControls() {
		View b = findViewById(R.id.toggleRecording_button);
		ProgressBar loading = (ProgressBar) findViewById(R.id.pb_loading);
		// The button shows the start image only when idle. The progress spinner shows only in the
		// transitional states, connecting and stopping.
		if (state == STATE_IDLE) {
			b.setBackgroundResource(R.drawable.btn_streaming);
		} else {
			b.setBackgroundResource(R.drawable.btn_stop_streaming);
		}
		if (state == STATE_IDLE || state == STATE_STREAMING) {
			loading.setVisibility(View.GONE);
		} else {
			loading.setVisibility(View.VISIBLE);
		}
		// Showing the panel also restarts the refresh loop and hiding it cancels the loop, so
		// every call here keeps the timer in line with the state.
		if (state == STATE_STREAMING) {
			showBroadcastingInfo();
		} else {
			hideBroadcastingInfo();
		}
	}

	/**
	 * Connects the SurfaceTexture to the Camera preview output, and starts the preview.
	 */
	private void handleSetSurfaceTexture(SurfaceTexture st) {
		// Arrives as MSG_SET_SURFACE_TEXTURE on the UI thread and needs the camera opened in
		// onCreate. The frame listener is registered before the preview starts, so every camera
		// frame leads to onFrameAvailable.
		st.setOnFrameAvailableListener(this);
		try {
			mCamera.setPreviewTexture(st);
		} catch (IOException ioe) {
			// An IOException from attaching the texture is rethrown unchecked, and the preview is
			// not started.
			throw new RuntimeException(ioe);
		}
		mCamera.startPreview();
	}

	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		// May be called on any thread. requestRender is what makes the WHEN_DIRTY view draw the
		// new frame.
		mGLView.requestRender();
	}

	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there. Other threads post its
	 * MSG_ constants to reach methods that touch views.
	 */
	static class InterfaceHandler extends Handler {
		/**
		 * Message id for handleSetSurfaceTexture()
		 */
		public static final int MSG_SET_SURFACE_TEXTURE = 0;
		public static final int MSG_UPDATE_CONTROL = 1;
		public static final int MSG_ERROR = 2;

		// Weak reference to the Activity; only access this from the UI thread.
		private WeakReference<StreamingCameraActivity> mWeakActivity;

		public InterfaceHandler(StreamingCameraActivity activity) {
			mWeakActivity = new WeakReference<StreamingCameraActivity>(activity);
		}

		/**
		 * Drop the reference to the activity.  Useful as a paranoid measure to ensure that
		 * attempts to access a stale Activity through a handler are caught.
		 */
		public void invalidateHandler() {
			mWeakActivity.clear();
		}

		@Override  // runs on UI thread
		public void handleMessage(Message inputMessage) {
			int what = inputMessage.what;
			Log.d(TAG, "InterfaceHandler [" + this + "]: what=" + what);

			// After invalidateHandler, or once the activity is collected, the reference is empty
			// and the message is dropped with a warning.
			StreamingCameraActivity activity = mWeakActivity.get();
			if (activity == null) {
				Log.w(TAG, "InterfaceHandler.handleMessage: activity is null");
				return;
			}

			switch (what) {
			case MSG_SET_SURFACE_TEXTURE:
				activity.handleSetSurfaceTexture((SurfaceTexture) inputMessage.obj);
				break;
			case MSG_UPDATE_CONTROL:
				activity.updateControls();
				break;
			case MSG_ERROR:
				activity.handleError((String) inputMessage.obj);
				break;
			default:
				// Any what value other than the three constants throws.
				throw new RuntimeException("unknown msg " + what);
			}
		}
	}

	public void onClick(View v) {
		// Only the help and more buttons are handled; clicks from any other id do nothing.
		int id = v.getId();
		if (id == R.id.iv_help) {
			// Help overlay: a full-screen RelativeLayout added over the main layout, with its text
			// pinned bottom-centre, 20dp above the edge.
			final RelativeLayout layout = new RelativeLayout(this);
			layout.setBackgroundResource(R.drawable.bg_broadcast_help);
			int padding = DisplayUtils.dpToPixels(10);
			TextView tvContent = new TextView(this);
			tvContent.setPadding(padding, padding, padding, padding);
			tvContent.setTextColor(Color.WHITE);
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(15));
			String content = "To view this live stream on another device:\n"
					+ "1. Use Live Media Player and search for \"%s\" OR\n" + "2. Open this url on your favorite player:\n" + "%s";
			// The first %s takes the channel code and the second the playback URL.
			content = String.format(content, channel.getCode(), channel.getPlaybackUrl(this));
			tvContent.setText(content);
			LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp.bottomMargin = DisplayUtils.dpToPixels(20);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(tvContent, lp);
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_streamingcamera);
			mainLayout.addView(layout, lp);
			// Tapping anywhere on the overlay removes it. Every help click builds and adds a new
			// overlay.
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((RelativeLayout) findViewById(R.id.main_streamingcamera)).removeView(layout);
				}
			});
		} else if (id == R.id.iv_more) {
			// The more menu opens the settings dialog for streaming_setting and the channel dialog
			// for streaming_info. Returning false leaves the click unconsumed.
			PopupMenu popup = new PopupMenu(this, v);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.menu_broadcasting_layout, popup.getMenu());

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					int id = item.getItemId();
					if (id == R.id.streaming_setting) {
						showSettingDialog();
					} else if (id == R.id.streaming_info) {
						Dialog.showDialog(StreamingCameraActivity.this, 8, channel);
					}
					return false;
				}
			});

			popup.show();
		}
	}

	AlertDialog settingDialog;

	public void showSettingDialog() {
		// Settings cannot be changed during a broadcast. The user is asked to stop, and even on
		// yes the dialog is not opened, so it must be opened again once the state is idle.
		if (state == STATE_STREAMING || state == STATE_CONNECTING) {
			Dialog dialog = Dialog.showDialog(this, 3, "Do you want to stop streaming?");
			dialog.setOnButtonClickListener(new setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object obj) {
					clickToggleRecording(findViewById(R.id.toggleRecording_button));
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object obj) {

				}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object obj) {

				}
			});
			return;
		}
		RelativeLayout dialogContainer = new RelativeLayout(this);
		// create title
		RelativeLayout title = new RelativeLayout(this);
		title.setId(ID_TITLE_SETTING);

		int roundpixels = 5;
		roundpixels = DisplayUtils.dpToPixels(roundpixels);

		int height_title = DisplayUtils.dpToPixels(50);

		View vSeperator = new View(this);
		vSeperator.setBackgroundColor(0x22FFFFFF);
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixels(1));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		title.addView(vSeperator, lp);
		TextView text = new TextView(this);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		text.setText("Settings");
		DisplayUtils.setTextSizeForView(text, (int) (height_title / 2.5f));
		text.setTextColor(Color.WHITE);

		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.addView(text, lp);

		// The ids handed to SettingsView. getGroupView below builds channel controls for 1, video
		// controls for 2 and audio controls for 3, and returns null for any other id.
		final Integer[] settingIdList = { 1, 2, 3 };

		// Kept final so the anonymous group views below can read them.
		final int textSize = DisplayUtils.dpToPixels(15);
				final int margin = DisplayUtils.dpToPixels(5);
				SettingsView settingView = new SettingsView(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
						settingIdList, margin);
				settingView.setGroupView(new IGroupViews() {

					@Override
					public GroupView getGroupView(int id) {
						GroupView groupView = null;
						if (id == 1) {
							groupView = new GroupView(StreamingCameraActivity.this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
									margin / 2, id, null) {
								@Override
								public void update(Object obj) {

								}

								RelativeLayout layout;

								@Override
								public ViewGroup getLayout() {
									int padding = DisplayUtils.dpToPixels(10);
									layout = new RelativeLayout(StreamingCameraActivity.this);
									layout.setPadding(padding, padding, padding, padding);

									final int ID_SPINNER = 1;
									final int ID_NAME = 2;
									final int ID_SPINNER_CHANNEL = 3;
									final int ID_NAME_CHANNEL = 4;
									Spinner sChannelSpinner = new TintSpinner(StreamingCameraActivity.this);
									final ArrayList<Channel> channels = Channel.getBroadcastChannels();
									final int size = channels.size();
									// Lists every broadcast channel by name, plus a trailing
									// "Create New" at index size. With no channels, that item
									// stands alone at index 0.
									String[] items = new String[size + 1];
									items[size] = "Create New";
									for (int i = 0; i < size; i++) {
										items[i] = channels.get(i).getName();
									}
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(StreamingCameraActivity.this,
											android.R.layout.simple_spinner_item, items);
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sChannelSpinner.setAdapter(adapter);
									sChannelSpinner.setId(ID_SPINNER_CHANNEL);

									sChannelSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											// Picking the trailing item closes the settings and
											// opens a bottom popup for a new blank channel,
											// controlled by Global.mainActivity. The saved channel
											// and output path are left unchanged.
											if (position == size) {
												dismissSettingDialog();
												Channel channel = new Channel();
												channel.setName(null);
												channel.setUrl(null);
												channel.setDescription("");
												Popup popup = Popup.showAtLocation(StreamingCameraActivity.this,
														StreamingCameraActivity.this.findViewById(R.id.main_streamingcamera), channel,
														R.style.animation_push_down_to_up, new int[] { 6, LayoutParams.MATCH_PARENT,
														LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 0, 0, 1 });
												popup.setController(Global.mainActivity);
												return;
											}
											// Any real channel is remembered by its code under key
											// "38" and applied at once, which also updates
											// config.outputPath.
											Tools.setSharedPreferences(StreamingCameraActivity.this, "38", channels
													.get(position).getCode());
											updateChannel(channels.get(position));
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {

										}
									});
									Channel tmp = (Channel) Channel.getChannelByCode((String) Tools.getSharedPreferences(StreamingCameraActivity.this,
											"38", null));
									// The saved code is looked up to restore the selection; when
									// nothing is saved, the first item is chosen.
									int selectedIndex = tmp == null ? 0 : channels.indexOf(tmp);
									sChannelSpinner.setSelection(selectedIndex);

									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									lp.addRule(RelativeLayout.BELOW, ID_SPINNER);
									layout.addView(sChannelSpinner, lp);

									TextView nameChannel = new TextView(StreamingCameraActivity.this);
									nameChannel.setTextColor(Color.WHITE);
									nameChannel.setId(ID_NAME);
									nameChannel.setSingleLine();
									nameChannel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									nameChannel.setText("Channel");
									nameChannel.setEllipsize(TruncateAt.END);
									RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp3.addRule(RelativeLayout.LEFT_OF, ID_SPINNER_CHANNEL);
									lp3.addRule(RelativeLayout.BELOW, ID_SPINNER);

									layout.addView(nameChannel, lp3);

									return layout;
								}
							};

						} else if (id == 2) {
							groupView = new GroupView(StreamingCameraActivity.this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
									margin / 2, id, null) {
								@Override
								public void update(Object obj) {

								}

								RelativeLayout layout;

								@Override
								public ViewGroup getLayout() {
									int padding = DisplayUtils.dpToPixels(10);
									layout = new RelativeLayout(StreamingCameraActivity.this);
									layout.setPadding(padding, padding, padding, padding);

									final int ID_VIDEO_CHANNEL_TEXT = 1;
									final int ID_VIDEO_CHANNEL_SPINNER = 2;
									final int ID_VIDEO_BITRATE_TXT = 3;
									final int ID_VIDEO_BITRATE_SPINNER = 4;
									final int ID_VIDEO_FRAMERATE_TXT = 5;
									final int ID_VIDEO_FRAMERATE_SPINNER = 6;
									/* ###################################################### */
									Spinner sVideoSize = new TintSpinner(StreamingCameraActivity.this);
									// toArray allocates a new array of the list's length when the
									// one passed is too small, so all seven resolutions appear.
									String[] items = resolutionCamera.toArray(new String[1]);
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(StreamingCameraActivity.this,
											android.R.layout.simple_spinner_item, items);
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sVideoSize.setAdapter(adapter);
									sVideoSize.setId(ID_VIDEO_CHANNEL_SPINNER);

									sVideoSize.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											// Video size is saved as the displayed string, e.g.
											// "1280x720", which setup() later splits into width
											// and height.
											Tools.setSharedPreferences(StreamingCameraActivity.this, "34",
													parent.getItemAtPosition(position));
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {

										}
									});
									int selectedIndex = 0;// default select index 0
									// Compares each item with the saved string. No saved value, or
									// no match, keeps index 0.
									for (int i = 0; i < items.length; i++) {
										String tmpItem = items[i];
										if (tmpItem.equals(Tools.getSharedPreferences(StreamingCameraActivity.this,
												"34", null))) {
											selectedIndex = i;
											break;
										}
									}
									sVideoSize.setSelection(selectedIndex);

									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layout.addView(sVideoSize, lp);

									TextView name = new TextView(StreamingCameraActivity.this);
									name.setTextColor(Color.WHITE);
									name.setId(ID_VIDEO_CHANNEL_TEXT);
									name.setSingleLine();
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setText("Video Size");
									name.setEllipsize(TruncateAt.END);

									lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.LEFT_OF, ID_VIDEO_CHANNEL_SPINNER);

									layout.addView(name, lp);

									/* ###################################################### */
									Spinner sVideoBitrate = new TintSpinner(StreamingCameraActivity.this);
									int size = Constants.STREAMING_VIDEO_BITRATE_SUPPORT.length;
									items = new String[size];
									for (int i = 0; i < size; i++) {
										// Labels add "K" for display only. The saved value is the
										// raw number from Constants, e.g. 256, which setup()
										// multiplies by 1000.
										items[i] = Constants.STREAMING_VIDEO_BITRATE_SUPPORT[i] + "K";
									}
									adapter = new ArrayAdapter<String>(StreamingCameraActivity.this,
											android.R.layout.simple_spinner_item, items);
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sVideoBitrate.setAdapter(adapter);
									sVideoBitrate.setId(ID_VIDEO_BITRATE_SPINNER);

									sVideoBitrate.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											Tools.setSharedPreferences(StreamingCameraActivity.this, "32",
													Constants.STREAMING_VIDEO_BITRATE_SUPPORT[position]);
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {

										}
									});
									selectedIndex = 0;// default select index 0
									for (int i = 0; i < items.length; i++) {
										// Restores the saved bitrate, with 256 when none is saved;
										// the saved value is read again on each pass. No match
										// keeps index 0.
										if (Constants.STREAMING_VIDEO_BITRATE_SUPPORT[i] == ((Integer) Tools.getSharedPreferences(
												StreamingCameraActivity.this, "32", 256)).intValue()) {
											selectedIndex = i;
											break;
										}
									}
									sVideoBitrate.setSelection(selectedIndex);

									lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									lp.addRule(RelativeLayout.BELOW, ID_VIDEO_CHANNEL_SPINNER);
									layout.addView(sVideoBitrate, lp);

									name = new TextView(StreamingCameraActivity.this);
									name.setTextColor(Color.WHITE);
									name.setId(ID_VIDEO_CHANNEL_TEXT);
									name.setSingleLine();
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setText("Video Bit rate");
									name.setEllipsize(TruncateAt.END);

									lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.LEFT_OF, ID_VIDEO_BITRATE_SPINNER);
									lp.addRule(RelativeLayout.BELOW, ID_VIDEO_CHANNEL_SPINNER);
									layout.addView(name, lp);
									/* ###################################################### */
									Spinner sVideoFramerate = new TintSpinner(StreamingCameraActivity.this);
									size = Constants.STREAMING_VIDEO_FRAMERATE_SUPPORT.length;
									items = new String[size];
									for (int i = 0; i < size; i++) {
										// Frame rates are shown as plain numbers and saved as
										// listed under "33". The restore loop below uses 25 when
										// nothing is saved.
										items[i] = Constants.STREAMING_VIDEO_FRAMERATE_SUPPORT[i] + "";
									}
									adapter = new ArrayAdapter<String>(StreamingCameraActivity.this, android.R.layout.simple_spinner_item, items);
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sVideoFramerate.setAdapter(adapter);
									sVideoFramerate.setId(ID_VIDEO_FRAMERATE_SPINNER);

									sVideoFramerate.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											Tools.setSharedPreferences(StreamingCameraActivity.this, "33",
													Constants.STREAMING_VIDEO_FRAMERATE_SUPPORT[position]);
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {

										}
									});
									selectedIndex = 0;// default select index 0
									for (int i = 0; i < items.length; i++) {
										if (Constants.STREAMING_VIDEO_FRAMERATE_SUPPORT[i] == ((Integer) Tools.getSharedPreferences(
												StreamingCameraActivity.this, "33", 25)).intValue()) {
											selectedIndex = i;
											break;
										}
									}
									sVideoFramerate.setSelection(selectedIndex);

									lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									lp.addRule(RelativeLayout.BELOW, ID_VIDEO_BITRATE_SPINNER);
									layout.addView(sVideoFramerate, lp);

									name = new TextView(StreamingCameraActivity.this);
									name.setTextColor(Color.WHITE);
									name.setId(ID_VIDEO_CHANNEL_TEXT);
									name.setSingleLine();
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setText("Video Frame rate");
									name.setEllipsize(TruncateAt.END);

									lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.LEFT_OF, ID_VIDEO_FRAMERATE_SPINNER);
									lp.addRule(RelativeLayout.BELOW, ID_VIDEO_BITRATE_SPINNER);
									layout.addView(name, lp);
									return layout;
								}
							};
						} else if (id == 3) {
							groupView = new GroupView(StreamingCameraActivity.this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
									margin / 2, id, null) {
								@Override
								public void update(Object obj) {

								}

								RelativeLayout layout;

								@Override
								public ViewGroup getLayout() {
									int padding = DisplayUtils.dpToPixels(10);
									layout = new RelativeLayout(StreamingCameraActivity.this);
									layout.setPadding(padding, padding, padding, padding);

									final int ID_VIDEO_CHANNEL_TEXT = 1;
									final int ID_VIDEO_CHANNEL_SPINNER = 2;
									final int ID_VIDEO_BITRATE_TXT = 3;
									final int ID_VIDEO_BITRATE_SPINNER = 4;
									final int ID_VIDEO_FRAMERATE_TXT = 5;
									final int ID_VIDEO_FRAMERATE_SPINNER = 6;
									/* ###################################################### */
									Spinner sAudioChannel = new TintSpinner(StreamingCameraActivity.this);
									String[] items = Constants.STREAMING_AUDIO_CHANNEL_SUPPORT;
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(StreamingCameraActivity.this,
											android.R.layout.simple_spinner_item, items);
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sAudioChannel.setAdapter(adapter);
									sAudioChannel.setId(ID_VIDEO_CHANNEL_SPINNER);

									sAudioChannel.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											// The audio channel is saved as the spinner position
											// itself, not as a value from the list. setup() treats
											// position 0 as mono and any other as stereo.
											Tools.setSharedPreferences(StreamingCameraActivity.this, "37",
													position);
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {

										}
									});
									// The saved position is restored directly, with 0 when nothing
									// is saved.
									int selectedIndex = ((Integer) Tools.getSharedPreferences(StreamingCameraActivity.this,
											"37", 0)).intValue();
									sAudioChannel.setSelection(selectedIndex);

									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layout.addView(sAudioChannel, lp);

									TextView name = new TextView(StreamingCameraActivity.this);
									name.setTextColor(Color.WHITE);
									name.setId(ID_VIDEO_CHANNEL_TEXT);
									name.setSingleLine();
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setText("Audio Channel");
									name.setEllipsize(TruncateAt.END);

									lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.LEFT_OF, ID_VIDEO_CHANNEL_SPINNER);

									layout.addView(name, lp);

									/* ###################################################### */
									Spinner sAudioBitrate = new TintSpinner(StreamingCameraActivity.this);
									int size = Constants.STREAMING_AUDIO_BITRATE_SUPPORT.length;
									items = new String[size];
									for (int i = 0; i < size; i++) {
										items[i] = Constants.STREAMING_AUDIO_BITRATE_SUPPORT[i] + "K";
									}
									adapter = new ArrayAdapter<String>(StreamingCameraActivity.this,
											android.R.layout.simple_spinner_item, items);
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sAudioBitrate.setAdapter(adapter);
									sAudioBitrate.setId(ID_VIDEO_BITRATE_SPINNER);

									sAudioBitrate.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											// Saved as the listed number under "35", with 64 when
											// unset. setup() turns 64 into 64000.
											Tools.setSharedPreferences(StreamingCameraActivity.this, "35",
													Constants.STREAMING_AUDIO_BITRATE_SUPPORT[position]);
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {

										}
									});
									selectedIndex = 0;// default select index 0
									for (int i = 0; i < items.length; i++) {
										if (Constants.STREAMING_AUDIO_BITRATE_SUPPORT[i] == ((Integer) Tools.getSharedPreferences(
												StreamingCameraActivity.this, "35", 64)).intValue()) {
											selectedIndex = i;
											break;
										}
									}
									sAudioBitrate.setSelection(selectedIndex);

									lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									lp.addRule(RelativeLayout.BELOW, ID_VIDEO_CHANNEL_SPINNER);
									layout.addView(sAudioBitrate, lp);

									name = new TextView(StreamingCameraActivity.this);
									name.setTextColor(Color.WHITE);
									name.setId(ID_VIDEO_CHANNEL_TEXT);
									name.setSingleLine();
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setText("Audio Bit Rate");
									name.setEllipsize(TruncateAt.END);

									lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.LEFT_OF, ID_VIDEO_BITRATE_SPINNER);
									lp.addRule(RelativeLayout.BELOW, ID_VIDEO_CHANNEL_SPINNER);
									layout.addView(name, lp);
									/* ###################################################### */
									Spinner sVideoFramerate = new TintSpinner(StreamingCameraActivity.this);
									size = Constants.STREAMING_AUDIO_SAMPLE_RATE_SUPPORT.length;
									items = new String[size];
									for (int i = 0; i < size; i++) {
										// Sample rates in hertz, shown and saved under "36"
										// exactly as listed. The restore loop uses 44100 when
										// nothing is saved.
										items[i] = Constants.STREAMING_AUDIO_SAMPLE_RATE_SUPPORT[i] + "";
									}
									adapter = new ArrayAdapter<String>(StreamingCameraActivity.this, android.R.layout.simple_spinner_item, items);
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sVideoFramerate.setAdapter(adapter);
									sVideoFramerate.setId(ID_VIDEO_FRAMERATE_SPINNER);

									sVideoFramerate.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											Tools.setSharedPreferences(StreamingCameraActivity.this, "36",
													Constants.STREAMING_AUDIO_SAMPLE_RATE_SUPPORT[position]);
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {

										}
									});
									selectedIndex = 0;// default select index 0
									for (int i = 0; i < items.length; i++) {
										if (Constants.STREAMING_AUDIO_SAMPLE_RATE_SUPPORT[i] == ((Integer) Tools.getSharedPreferences(
												StreamingCameraActivity.this, "36", 44100)).intValue()) {
											selectedIndex = i;
											break;
										}
									}
									sVideoFramerate.setSelection(selectedIndex);

									lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									lp.addRule(RelativeLayout.BELOW, ID_VIDEO_BITRATE_SPINNER);
									layout.addView(sVideoFramerate, lp);

									name = new TextView(StreamingCameraActivity.this);
									name.setTextColor(Color.WHITE);
									name.setId(ID_VIDEO_CHANNEL_TEXT);
									name.setSingleLine();
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setText("Audio Sample rate");
									name.setEllipsize(TruncateAt.END);

									lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.LEFT_OF, ID_VIDEO_FRAMERATE_SPINNER);
									lp.addRule(RelativeLayout.BELOW, ID_VIDEO_BITRATE_SPINNER);
									layout.addView(name, lp);
									return layout;

								}
							};
						}
						// Null for any id other than 1, 2 or 3.
						return groupView;
					}
				});
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.BELOW, ID_TITLE_SETTING);
				dialogContainer.addView(settingView, lp1);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(dialogContainer);
				builder.setTitle("Settings");
				// Update copies the saved preferences into config through setup(). The camera and
				// preview stay as they are; startRecording reads the new values on the next start.
				builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setup();
					}
				});
				// Close only dismisses the dialog. Spinner choices were already saved on
				// selection, so they still take effect the next time setup() runs.
				builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				settingDialog = builder.create();
				// Clearing the field on every dismissal makes dismissSettingDialog do nothing when
				// no dialog is showing.
				settingDialog.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						settingDialog = null;
					}
				});
				settingDialog.show();
			}
	
	public void setup() {
		// Each read falls back to a default when the key is unset: 256 and 25 for video, position
		// 0, 64 and 44100 for audio, "640x480" for size, and camera type 0.
		int videoBitRate = (Integer) Tools.getSharedPreferences(StreamingCameraActivity.this, "32", 256);
		int videoFramerate = (Integer) Tools.getSharedPreferences(StreamingCameraActivity.this, "33", 25);

		int audioChannel = (Integer) Tools.getSharedPreferences(StreamingCameraActivity.this, "37", 0);
		int audioBitrate = (Integer) Tools.getSharedPreferences(StreamingCameraActivity.this, "35", 64);
		int audioSampleRate = (Integer) Tools.getSharedPreferences(StreamingCameraActivity.this, "36", 44100);

		String videoSize = (String) Tools.getSharedPreferences(StreamingCameraActivity.this, "34", "640x480");

		int cameraType = (Integer) Tools.getSharedPreferences(StreamingCameraActivity.this, "31", 0);

		// Re-applies the current channel so config.outputPath matches it.
		updateChannel(channel);
		
		// Stored bitrates are in thousands of bits per second, so 256 becomes 256000.
		config.videoBitRate = videoBitRate * 1000;
		config.frameRate = videoFramerate;

		// 0 selects mono input; any other stored value selects stereo.
		config.channelConfig = audioChannel == 0 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
		config.audioBitRate = audioBitrate * 1000;
		config.audioSampleRate = audioSampleRate;

		// Read only by openCamera, which in onCreate runs right after this call.
		config.cameraType = cameraType;

		// For example "1280x720" splits into 1280 and 720. Both sides of the x must be digits, or
		// parseInt throws.
		if (videoSize != null) {
			String[] items = videoSize.split("x");
			config.videoWidth = Integer.parseInt(items[0]);
			config.videoHeight = Integer.parseInt(items[1]);
		}

	}

	public void dismissSettingDialog() {
		if (settingDialog != null) {
			settingDialog.dismiss();
		}
	}

	static final int FILTER_NONE = 0;
	static final int FILTER_BLACK_WHITE = 1;
	static final int FILTER_BLUR = 2;
	static final int FILTER_SHARPEN = 3;
	static final int FILTER_EDGE_DETECT = 4;
	static final int FILTER_EMBOSS = 5;

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// Removes the indicator whether or not focusing succeeded.
		hideAutoFocusImg();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Focus is submitted only when the finger lifts.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Now the touch event is inside our area.
			float x = event.getX();
			float y = event.getY();
			float touchMajor = event.getTouchMajor();
			float touchMinor = event.getTouchMinor();

			// A box the size of the contact's major and minor axes, centred on the touch. For
			// example x=300 and y=200 with major 40 and minor 20 give the rect 280,190 to 320,210.
			Rect actualRect = new Rect((int) (x - touchMajor / 2), (int) (y - touchMinor / 2), (int) (x + touchMajor /2),
					(int) (y + touchMinor / 2));
			submitFocusAreaRect(x, y, actualRect);
		}

		// Returning true for every event, ACTION_DOWN included, is what keeps the later ACTION_UP
		// coming to this listener.
		return true;
	}

	private void submitFocusAreaRect(final float tmpX, final float tmpY, final Rect touchRect) {
		// With no open camera, or a camera that reports no focus areas, the tap is ignored.
		if (mCamera == null) {
			return;
		}

		Camera.Parameters cameraParameters = mCamera.getParameters();

		if (cameraParameters.getMaxNumFocusAreas() == 0) {
			return;
		}
		// map the touch rect into the camera's -1000..1000 focus coordinate space
		Rect focusArea = new Rect();
		View main = mGLView;
		// Maps the touch rectangle from view pixels into the camera's focus space, which runs from
		// -1000 to 1000 on each axis. Multiplying by 2000 before dividing keeps integer precision.
		// For example, on a 1080-pixel-wide view, left = 540 gives 540 * 2000 / 1080 - 1000 = 0,
		// the centre. Near an edge the result is clipped to -1000..1000; a lift outside the view
		// focuses nowhere.
		focusArea.set(touchRect.left * 2000 / main.getWidth() - 1000, touchRect.top * 2000 / main.getHeight() - 1000, touchRect.right
				* 2000 / main.getWidth() - 1000, touchRect.bottom * 2000 / main.getHeight() - 1000);
		if (!focusArea.intersect(-1000, -1000, 1000, 1000))
			return;

		ArrayList<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
		// A single area with the highest allowed weight, 1000.
		focusAreas.add(new Camera.Area(focusArea, 1000));

		// Auto mode is set together with the area, so the autoFocus call below focuses there;
		// onAutoFocus then hides the indicator.
		cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		cameraParameters.setFocusAreas(focusAreas);
		mCamera.setParameters(cameraParameters);
		// The indicator is placed at the raw touch point, not at the clipped camera area.
		showAutoFocusImg((int) tmpX, (int) tmpY);

		mCamera.autoFocus(this);
	}

	/**
	 * The single focus indicator on screen, or null. showAutoFocusImg replaces it and
	 * hideAutoFocusImg removes it.
	 */
	ImageView ivAutofocus;
	public static final int ID_MENU_BTN = 3;
	public static final int ID_AUTOFOCUS = 4;
	public static final int ID_TITLE_LAYOUT = 1;
	public static final int ID_SETTING_BTN = 2;
	/**
	 * Ids for views built in code: ID_AUTOFOCUS marks the focus indicator, and ID_TITLE_SETTING is
	 * the settings title that the settings view is laid out below.
	 */
	public static final int ID_TITLE_SETTING = 5;

	public void showAutoFocusImg(final int fx, final int fy) {

		final RelativeLayout main = (RelativeLayout) findViewById(R.id.main_streamingcamera);
		// Removing an existing indicator first keeps a quick second tap from leaving two
		// indicators on screen.
		if (ivAutofocus != null) {
			main.removeView(ivAutofocus);
			ivAutofocus = null;
		}
		ivAutofocus = new ImageView(this);
		ivAutofocus.setId(ID_AUTOFOCUS);
		ivAutofocus.setImageResource(R.drawable.ic_autofocus);

		int height = DisplayUtils.dpToPixels(60);
		LayoutParams lp = new RelativeLayout.LayoutParams(height, height);
		// The margins centre the square on the touch point. If 60dp comes to 180 px, a tap at
		// y=500 gives a topMargin of 410.
		lp.topMargin = fy - height / 2;
		lp.leftMargin = fx - height / 2;

		main.addView(ivAutofocus, lp);

		// The scale animation plays once the view is added, and it stays until onAutoFocus or the
		// next tap removes it.
		ivAutofocus.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_up_1_1_2));
	}

	public void hideAutoFocusImg() {
		final RelativeLayout main = (RelativeLayout) findViewById(R.id.main_streamingcamera);
		// Does nothing when no indicator is showing.
		if (ivAutofocus != null) {
			main.removeView(ivAutofocus);
			ivAutofocus = null;
		}
	}

}
