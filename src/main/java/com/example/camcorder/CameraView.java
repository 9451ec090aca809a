/*
 * Opens a camera, picks and applies an NV21 preview size, and shows the preview on this surface.
 * Once streaming starts, it copies each preview frame into a bounded queue. The video encoding
 * task, and optionally an audio encoding task, each run on their own thread and are built with
 * this view. startCamera must succeed, setting previewing, before start_streaming does anything.
 * stopStreaming blocks until the done flags are raised, closes any output file and stops the
 * PlayEngine. A tap on the view sets a camera focus area and shows a focus indicator until
 * autofocus reports back.
 */
package com.example.camcorder;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bridalio.utils.Tools;
import com.bridalio.view.layout.BroadcastLayout;
import com.synerex.livemedia.engine.PlayEngine;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback,
		PreviewCallback, AutoFocusCallback {
	/**
	 * Only set true once startPreview has succeeded; start_streaming and stopCamera both check it.
	 */
	boolean previewing = false;
	private SurfaceHolder mHolder;
	private Camera mCamera;
	/**
	 * streaming_started decides whether onPreviewFrame queues frames; has_audio decides whether
	 * cleanup also waits for the audio flag.
	 */
	boolean has_audio, streaming_started;
	boolean header_written = false;
	public List<Size> previewSizes;
	public Size previewSize;
	int numVideoFrames;
	/**
	 * Limit on queued frames: a frame that arrives while the queue already holds 10 is still
	 * counted in numVideoFrames but dropped.
	 */
	int MAX_FRAME_BUFFER_ELEMENTS = 10;
	
	//Video Encoder
	ConcurrentLinkedQueue<byte[]> frameYUVBuffer;
	VideoEncodingTask video_enc_task;
	Thread video_enc_thread;
	/**
	 * Volatile so that the loop in cleanup sees writes made on other threads.
	 */
	volatile boolean video_encoding_done;
	
	// Audio Encoder
	AudioEncoder audio_encoder;
	AudioEncodingTask audio_enc_task;
	Thread audio_enc_thread;
	volatile boolean audio_encoding_done;
	BufferedOutputStream out_stream;
	long startWhen;

	Context context;
	BroadcastLayout broadcastLayout;

	/**
	 * Set true in the constructor and never changed here, so startCamera always takes the
	 * callback-buffer path.
	 */
	boolean usedBuffer;

	public CameraView(Context context, final BroadcastLayout broadcastLayout) {
		super(context);
		this.context = context;
		this.broadcastLayout = broadcastLayout;
		mHolder = getHolder();
		// Before Honeycomb a camera preview surface must be declared as push-buffers; later
		// releases set this automatically.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} 
		previewing = false;
		has_audio = false;
		streaming_started = false;
		numVideoFrames = 0;
		usedBuffer = true;
		frameYUVBuffer = new ConcurrentLinkedQueue<byte[]>();
	}
	
	/**
	 * Keeps the last front-facing and last back-facing id seen and returns the back camera by
	 * default. It returns the front one when preference "31" is 1 and a front camera exists, or
	 * when there is no back camera. It returns -1 only when neither kind exists; for example, a
	 * device with only a front camera and preference 0 gets the front id.
	 */
	private int findCamera() {
		int camera_numbers = Camera.getNumberOfCameras();
		// check sharedpreference
		int sharedPrefCameraId = (Integer)Tools.getSharedPreferences(context, "31", 0);
		
		int backcamera = -1, frontcamera = -1;
		int cameraId = -1;
		for (int id = 0; id < camera_numbers; id++) {
			CameraInfo caminfo = new CameraInfo();
			android.hardware.Camera.getCameraInfo(id, caminfo);
			if (caminfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				Log.d("", "Camera found");
				frontcamera = id;
			} else if (caminfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				backcamera = id;
			}
		}
		
		cameraId = backcamera;
		if(sharedPrefCameraId == 1){
			if(frontcamera != -1)
				cameraId = frontcamera;
		}
		
		if (cameraId == -1) {
			if(backcamera != -1)
				cameraId = backcamera;
			else if(frontcamera != -1)
				cameraId = frontcamera;
		}
		
		return cameraId;
	}
	
	/**
	 * Picks the largest preview size whose width is at most 480, or at most 640
	 * when no size is that narrow.
	 * @return preview size.
	 */
	public Size getSupportedPreviewSize() {
		// Stores the list in the field that startCamera later checks and scans; the sort below
		// reorders this same list in place.
		previewSizes = mCamera.getParameters().getSupportedPreviewSizes();
		Iterator<Size> iSize = previewSizes.iterator();
		while (iSize.hasNext()) {
			Size tmpSize = iSize.next();
			Log.i("info", "preview: width=" + tmpSize.width + " height="
					+ tmpSize.height);
		}
		Collections.sort(previewSizes, new Comparator<Size>() {
			@Override
			public int compare(Size lhs, Size rhs) {
				return Integer.valueOf(lhs.width).compareTo(
						Integer.valueOf(rhs.width));
			}
		});
		Size tmpSize = mCamera.new Size(0, 0);
		float tmpHeight = 1920f;
		
		boolean bExits;
		// Holds a width limit; tmpHeight holds the smallest gap below it found so far. For widths
		// 176, 320 and 640 the limit stays 480 and 320 wins with a gap of 160. For widths 640 and
		// 1280 the limit becomes 640 and 640 wins. If every width exceeds 640, the 0x0 Size is
		// returned.
		int curHeight = 480;// set the temporary width limit to 480
		bExits = false;
		for(Size tmp: previewSizes){
			if(tmp.width<=curHeight){bExits=true;break;}
		}
		if(!bExits)
			curHeight=640;
		
		if (previewSizes != null) {
			iSize = previewSizes.iterator();
			while(iSize.hasNext()){
				Size tmp = iSize.next();
				// The strict comparison keeps the first of several sizes with equal width, which
				// after the ascending sort is the first one listed.
				if (tmp.width <= curHeight && (curHeight-tmp.width)<tmpHeight) {
					tmpSize = tmp;
					tmpHeight = curHeight-tmp.width;
				}
			}
		}
		return tmpSize;
	}
	

	private void submitFocusAreaRect(final float x, final float y, final Rect touchRect){
		if (mCamera == null) {
			return;
		}

		final Camera.Parameters cameraParameters = mCamera.getParameters();

		if (cameraParameters.getMaxNumFocusAreas() == 0) {
			return;
		}

		// Convert from View's width and height to +/- 1000
		final Rect focusArea = new Rect();
		// Maps view pixels linearly onto the camera's -1000..1000 range with integer math and
		// clamps each edge. For example, on a 1080-wide view, left 540 gives 540*2000/1080-1000 =
		// 0 and left 0 gives -1000.
		focusArea.set(Math.max(-1000, Math.min(1000, touchRect.left * 2000 / getWidth() - 1000)), Math.max(-1000, Math.min(1000, touchRect.top * 2000 / getHeight() - 1000)), Math.max(-1000, Math.min(1000, touchRect.right * 2000 / getWidth() - 1000)), Math.max(-1000, Math.min(1000, touchRect.bottom * 2000 / getHeight() - 1000)));

		final ArrayList<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
		// 1000 is the largest weight a camera area may have.
		focusAreas.add(new Camera.Area(focusArea, 1000));

		cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		cameraParameters.setFocusAreas(focusAreas);
		mCamera.setParameters(cameraParameters);
		broadcastLayout.showAutoFocusImg((int)x, (int)y);
		// The result arrives in onAutoFocus, which hides the indicator shown just above.
		mCamera.autoFocus(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			final float x = motionEvent.getX();
			final float y = motionEvent.getY();
			
			final float touchMajor = motionEvent.getTouchMajor();
			final float touchMinor = motionEvent.getTouchMinor();

			// The rectangle is centred on the touch point and sized by the touch's major and minor
			// axes.
			final Rect touchRect = new Rect((int) (x - touchMajor / 2),
					(int) (y - touchMinor / 2), (int) (x + touchMajor / 2),
					(int) (y + touchMinor / 2));
			submitFocusAreaRect(x, y, touchRect);
		}

		// Returning true for every event, including ACTION_DOWN, is what keeps the later ACTION_UP
		// coming to this view.
		return true;
	}
	
	/**
	 * Builds "WxH" strings sorted by width, the same format that startCamera parses from and saves
	 * to preference "34".
	 */
	public ArrayList<String> getSupportPreviewSizeStr() {
		List<Size> tmpList = mCamera.getParameters().getSupportedPreviewSizes();
		Collections.sort(tmpList, new Comparator<Size>() {
			@Override
			public int compare(Size lhs, Size rhs) {
				return Integer.valueOf(lhs.width).compareTo(
						Integer.valueOf(rhs.width));
			}
		});

		ArrayList<String> tmpRet = new ArrayList<String>();
		if (tmpList != null) {
			Iterator<Size> iSize = tmpList.iterator();
			while (iSize.hasNext()) {
				Size tmpSize = iSize.next();
				tmpRet.add(tmpSize.width + "x" + tmpSize.height);
			}
		}
		return tmpRet;
	}
	
	/**
	 * Returns null on success and an error message otherwise; the camera is opened only if none is
	 * held yet.
	 */
	public Object startCamera() {
		Log.i("Start Camera", "Start Camera");
		
		if (mCamera == null) {
			// Camera not created
			int idCam = findCamera();
			if (idCam == -1) {
				return "Cannot find camera";
			} else {
				try {
					mCamera = Camera.open(idCam);
				} catch (RuntimeException ex) {
					return "Cannot open Camera";
				}
			}
		}
		if (mCamera == null) {
			Log.i("Start Camera", "Cannot init camera");
			return "Cannot init camera"; // camera cannot init
		}

		// Getting all supported preview sizes of the camera
		previewSize = getSupportedPreviewSize();
		
		if (previewSizes != null && !previewSizes.isEmpty()) {
			// get preview size from sharedpreference
			String tmpSize = (String) Tools.getSharedPreferences(context, "34", null);
			if(tmpSize != null){
				String resolution[] = tmpSize.split("x");
				int width = Integer.parseInt(resolution[0]);
				int height = Integer.parseInt(resolution[1]);
				
				for(Size tmp: previewSizes){
					if(tmp.width == width && tmp.height == height){
						previewSize.width = width;
						previewSize.height = height;
						break;
					}
				}
			}
			if (previewSize == null) {
				Log.e("Start Camera", "Cannot find preview size");
				// fall back to the default camera if the front camera was selected
				int camid = (Integer)Tools.getSharedPreferences(context, "31", 0);
				if(camid == 1){
					Tools.setSharedPreferences(context, "31", 0);
				}	
				return "Cannot find preview size";
			} else {
				// save the last resolution in setting.
				Tools.setSharedPreferences(context, "34", previewSize.width + "x" + previewSize.height);
			}
			Log.i("info", "width preview=" + previewSize.width);
			Log.i("info", "height preview =" + previewSize.height);

			// Getting camera parameters and change the size to the supported
			// preview size

			Parameters parameters = mCamera.getParameters();
			// NV21 uses 12 bits per pixel, which the callback buffer size below depends on.
			parameters.setPreviewFormat(ImageFormat.NV21);
			StreamingSession streaming_session = StreamingSession.getInstance();
			streaming_session.setVideo_width(previewSize.width);
			streaming_session.setVideo_height(previewSize.height);
			
			// Getting camera supported preview size and set to the parameters 
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			parameters.setPictureSize(previewSize.width, previewSize.height);

			// Setting camera parameters
			try {
				mCamera.setParameters(parameters);
			} catch (Exception ex) {
				ex.printStackTrace();
				return "Cannot init camera";
			}
			
			if (usedBuffer) {
				// Full-size Y plane plus interleaved VU at quarter resolution gives w*h*3/2 bytes;
				// 640x480 needs 460800. The session dimensions were set just above from
				// previewSize.
				int buffer_size = streaming_session.video_width * streaming_session.video_height * 3 / 2;
				mCamera.addCallbackBuffer(new byte[buffer_size]);
				mCamera.addCallbackBuffer(new byte[buffer_size]);
				mCamera.addCallbackBuffer(new byte[buffer_size]);
				// Three buffers are queued; onPreviewFrame returns each one so the camera can
				// reuse it.
				mCamera.setPreviewCallbackWithBuffer(this);
			} else {
				mCamera.setPreviewCallback(this);
			}
			
			try {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
				previewing = true;
				return null; // ok
			} catch (IOException e) {
				previewing = false;
				e.printStackTrace();
			}
			
			return "Start camera exception";
		} else
			return "Cannot find preview size of camera";
	}

	/**
	 * Does nothing unless the preview was started. The callback is cleared before release, and the
	 * null field lets startCamera open a camera again.
	 */
	public void stopCamera() {
		if (previewing) {
			// Camera started
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
			previewing = false;
		} else {
			// Cannot stop
			Log.i("", "Camera not started");
		}
	}

	public void handleErrorInEncodeProccess(){
		broadcastLayout.handleErrorInEncodeProccess();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int fmt, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	/**
	 * Logs the average rate: for example, 250 frames over 10 seconds gives 25.0. The flags are
	 * reset before cleanup, which waits for the encoders, and the engine is stopped only after
	 * that wait.
	 */
	public void stopStreaming() {
		if (streaming_started) {
			Log.i("Frame Video", numVideoFrames + " frames generated!");
			long time_elapsed = System.nanoTime() - startWhen;
			double timestamps = (double) time_elapsed / 1e9;
			Log.i("Summary", "Time in seconds: " + timestamps + ", "
					+ (usedBuffer ? "Buffer used" : "Don't use buffer")
					+ ", frame rate: " + (double) numVideoFrames / timestamps);
			numVideoFrames = 0;
			streaming_started = false;
			header_written = false;
			cleanup();
			
			// stop the native streaming engine
			PlayEngine.engine_stop();
		}
	}

	/**
	 * Spins without sleeping until the required done flags are set. out_stream is closed only if
	 * initOutput opened it.
	 */
	void cleanup() {
		// wait until the encoding threads report completion
		while (true) {
			if (has_audio == true) {
				if (video_encoding_done && audio_encoding_done) {
					Log.i("", "Video and Audio Encoding Done!");
					break;
				}
			} else {
				if (video_encoding_done) {
					Log.i("", "Video Encoding Done!");
					break;
				}
			}
		}
		if(out_stream != null){
			try {
				out_stream.flush();
				out_stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs a running preview. Encoders and threads are created first, then the engine is
	 * initialised, given the audio type and started, and only then are the threads started.
	 */
	public void start_streaming(boolean has_audio) {
		if (!previewing) {
			Log.i("", "Camera not started!");
			return;
		}
		streaming_started = true;
		this.has_audio = has_audio;
		StreamingSession streaming_session = StreamingSession.getInstance();
		video_enc_task = new VideoEncodingTask(this);
		video_enc_thread = new Thread(video_enc_task);
		video_encoding_done = false;

		if (this.has_audio == true) {
			audio_enc_task = new AudioEncodingTask(this);
			audio_enc_thread = new Thread(audio_enc_task);
			audio_encoding_done = false;
			// audio encoder types: 1 = AAC, 2 = MP3, -1 = raw PCM
			if (streaming_session.audio_encoder == 1) {
				audio_encoder = new AACEncoder();
				// Check if AAC is available on the device
				if (audio_encoder.working == false) {
					Log.i("Audio Encoding",
							"Device doesn't support AAC hardware encoding, change to MP3 encoding");
					audio_encoder = new MP3Encoder();
					MP3Encoder.parent = this;
					streaming_session.audio_encoder = 2;
				} else {
					AACEncoder.parent = this;
				}
			} else if (streaming_session.audio_encoder == 2) {
				audio_encoder = new MP3Encoder();
				MP3Encoder.parent = this;
			}else if (streaming_session.audio_encoder == -1){
				audio_encoder = new PCMEncoder();
				PCMEncoder.parent = this;
			}
			PlayEngine.engine_init();
			PlayEngine.setAudioEncodeType(streaming_session.audio_encoder);
			PlayEngine.ffmpeg_streaming_start(streaming_session.server_url,25);
			
			video_enc_thread.start();
			audio_enc_thread.start();
		} else {
			// Only video encoding started
			PlayEngine.engine_init();
			PlayEngine.setAudioEncodeType(streaming_session.audio_encoder);
			PlayEngine.ffmpeg_streaming_start(streaming_session.server_url,25);
			
			video_enc_thread.start();
		}
	}

	/**
	 * Creates the file in the external storage root. On failure it only prints the stack trace and
	 * leaves out_stream as it was.
	 */
	void initOutput(String filename) {
		File file = new File(Environment.getExternalStorageDirectory(), filename);
		try {
			out_stream = new BufferedOutputStream(new FileOutputStream(file));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void write_data(byte[] data) {
		PlayEngine.ffmpeg_write_data(data);
	}

	public Camera getCamera(){
		return mCamera;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame is cloned because the camera receives the same array back below and overwrites
		// it.
		if (streaming_started) {
			numVideoFrames++;
			if (frameYUVBuffer.size() < MAX_FRAME_BUFFER_ELEMENTS)
				frameYUVBuffer.add(data.clone());
		}

		if (usedBuffer) {
			// With setPreviewCallbackWithBuffer, every buffer must be handed back or the camera
			// runs out of its three buffers and stops delivering frames. frameYUVBuffer holds a
			// copy, so the camera can refill this array without touching queued frames.
			mCamera.addCallbackBuffer(data);
		}
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		broadcastLayout.hideAutoFocusImg();
	}
}
