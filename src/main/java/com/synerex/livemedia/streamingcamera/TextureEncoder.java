package com.synerex.livemedia.streamingcamera;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * Video encoding thread of the streaming camera. It draws the camera texture (shared with the
 * preview's GL context) into the input surface of a VideoEncoderCore and drains the encoder into
 * the native muxer. Started and fed by CameraSurfaceRenderer on the GL thread.
 */
public class TextureEncoder {
	private static final String TAG = "TextureEncoder";

	public StreamingCameraActivity activity;

	/**
	 * Guards running and handler, which are touched from the GL thread and from the encoder
	 * thread.
	 */
	private final Object lock = new Object();
	// Set from startRecording until the thread has released everything.
	private boolean running;
	private Handler handler;

	// Used on the encoder thread only.
	private StreamingConfig config;
	private VideoEncoderCore core;
	private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
	private CameraSurfaceRenderer.ExternalTextureDrawer drawer;
	private int textureId;
	private float cropX = 1f, cropY = 1f;

	/**
	 * Starts the thread and the encoder; config.eglContext is the context the camera texture lives
	 * in. Does nothing while a recording is still running.
	 */
	public void startRecording(final StreamingConfig config) {
		synchronized (lock) {
			// The check and the set happen under the lock, so two starts cannot make two threads.
			if (running) {
				return;
			}
			running = true;
			HandlerThread thread = new HandlerThread(TAG);
			thread.start();
			// The handler exists before the lock is released, so the prepare post below is queued
			// and not dropped.
			handler = new Handler(thread.getLooper());
		}
		// Everything posted later queues behind prepare on this one thread, so the work runs in
		// the order it was posted.
		post(new Runnable() {
			@Override
			public void run() {
				prepare(config);
			}
		});
	}

	/**
	 * Ends the stream; the thread then releases the encoder and reports through
	 * activity.onStopDone().
	 */
	public void stopRecording() {
		// finish runs after every frame already queued. With no recording running there is no
		// handler, and the call does nothing.
		post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	public boolean isRecording() {
		synchronized (lock) {
			return running;
		}
	}

	/**
	 * The preview's GL context was made again (a new activity): draw from the new one.
	 */
	public void updateSharedContext(final EGLContext sharedContext) {
		post(new Runnable() {
			@Override
			public void run() {
				// When the encoder could not be created there are no EGL objects to redo.
				if (core != null) {
					releaseEgl();
					setupEgl(sharedContext);
				}
			}
		});
	}

	public void setTextureId(final int id) {
		post(new Runnable() {
			@Override
			public void run() {
				textureId = id;
			}
		});
	}

	/**
	 * A new camera frame is in the texture; texMatrix is its transform (copied here).
	 */
	public void frameAvailable(float[] texMatrix) {
		// The caller reuses its array for the next frame while this one waits in the queue.
		final float[] matrix = texMatrix.clone();
		// The time is taken when the frame is handed over, not when the encoder thread draws it.
		final long timestampNs = System.nanoTime();
		post(new Runnable() {
			@Override
			public void run() {
				drawFrame(matrix, timestampNs);
			}
		});
	}

	/**
	 * Posts made before a start or after finish are dropped.
	 */
	private void post(Runnable runnable) {
		synchronized (lock) {
			if (handler != null) {
				handler.post(runnable);
			}
		}
	}

	private void prepare(StreamingConfig config) {
		this.config = config;
		try {
			core = new VideoEncoderCore(config);
		} catch (Exception e) {
			Log.e(TAG, "Cannot create the video encoder", e);
			// With core null, later frames and finish skip the encoder; the thread stays until
			// stopRecording.
			core = null;
			activity.onError("Cannot create the video encoder");
			return;
		}
		core.activity = activity;
		// The preview frame is cropped around its centre to the video's aspect ratio.
		cropX = 1f;
		cropY = 1f;
		if (config.previewWidth > 0 && config.previewHeight > 0) {
			// Example: preview 1280x720 (1.78), video 640x480 (1.33): cropX = 0.75 and cropY stays
			// 1.
			float previewAspect = (float) config.previewWidth / config.previewHeight;
			float videoAspect = (float) config.videoWidth / config.videoHeight;
			if (previewAspect > videoAspect) {
				cropX = videoAspect / previewAspect;
			} else {
				cropY = previewAspect / videoAspect;
			}
		}
		setupEgl(config.eglContext);
	}

	private void drawFrame(float[] texMatrix, long timestampNs) {
		if (core == null || eglSurface == EGL14.EGL_NO_SURFACE) {
			return;
		}
		synchronized (config.sync) {
			// Output that is already encoded is taken before the next frame goes in. config.sync
			// is held so this drain does not run at the same time as other holders of that lock.
			core.drainEncoder(false);
		}
		GLES20.glViewport(0, 0, config.videoWidth, config.videoHeight);
		drawer.draw(textureId, texMatrix, cropX, cropY);
		// The muxer takes milliseconds from config.startWhen, as the audio path gives them; the
		// encoder reports the surface time in microseconds, so milliseconds * 1000 ns are set.
		long ms = (timestampNs - config.startWhen) / 1000000;
		// Example: 33,400,000 ns after startWhen gives ms 33, and 33,000 is passed.
		EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, ms * 1000);
		// Swapping hands the drawn frame to the encoder's input surface.
		EGL14.eglSwapBuffers(eglDisplay, eglSurface);
	}

	private void finish() {
		if (core != null) {
			synchronized (config.sync) {
				// true ends the stream and drains the remaining output.
				core.drainEncoder(true);
			}
			// The EGL surface is destroyed before the encoder that owns the input surface it draws
			// into.
			releaseEgl();
			core.release();
			core = null;
		}
		synchronized (lock) {
			// The thread ends after this task. A null handler drops later posts, and running false
			// allows a new start.
			handler.getLooper().quit();
			handler = null;
			running = false;
		}
		if (activity != null) {
			activity.onStopDone();
		}
	}

	private void setupEgl(EGLContext sharedContext) {
		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
			throw new RuntimeException("eglInitialize failed");
		}
		int[] attributes = {
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGLExt.EGL_RECORDABLE_ANDROID, 1,
				EGL14.EGL_NONE};
		EGLConfig[] configs = new EGLConfig[1];
		int[] count = new int[1];
		if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
			throw new RuntimeException("No recordable EGL config");
		}
		// Sharing with the preview's context makes the camera texture id usable here.
		eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], sharedContext,
				new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
		eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], core.getInputSurface(),
				new int[] {EGL14.EGL_NONE}, 0);
		if (eglContext == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE
				|| !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
			throw new RuntimeException("Cannot make the encoder's EGL surface current: " + EGL14.eglGetError());
		}
		// Created after eglMakeCurrent because its constructor compiles shaders in the current
		// context.
		drawer = new CameraSurfaceRenderer.ExternalTextureDrawer();
	}

	private void releaseEgl() {
		if (drawer != null) {
			drawer.release();
			drawer = null;
		}
		// EGL_NO_DISPLAY means nothing is set up; the fields are reset below, so a second call
		// does nothing.
		if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
			// The context and surface are unbound from this thread before they are destroyed.
			EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(eglDisplay, eglSurface);
			EGL14.eglDestroyContext(eglDisplay, eglContext);
			EGL14.eglReleaseThread();
		}
		eglDisplay = EGL14.EGL_NO_DISPLAY;
		eglContext = EGL14.EGL_NO_CONTEXT;
		eglSurface = EGL14.EGL_NO_SURFACE;
	}
}
