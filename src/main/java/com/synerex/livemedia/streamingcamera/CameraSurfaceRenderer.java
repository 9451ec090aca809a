/*
 * Draws the camera preview from an external texture on the GLSurfaceView's thread and, while
 * recording, hands the same texture and its matrix to the TextureEncoder. onSurfaceCreated builds
 * the drawer, texture and SurfaceTexture and posts the SurfaceTexture to the UI handler.
 * onDrawFrame latches the newest camera image, brings the encoder in line with the
 * recordingEnabled flag, then draws the picture letterboxed to the preview's aspect ratio.
 * notifyPausing deletes GL objects, so it needs this context current; the next onSurfaceCreated
 * rebuilds them. ExternalTextureDrawer holds one linked shader program per GL context.
 */
package com.synerex.livemedia.streamingcamera;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the camera preview (runs on the GLSurfaceView's thread). It makes the external
 * texture the camera writes into, hands its SurfaceTexture to the activity, draws each frame on
 * screen and, while recording, passes the same frame to the TextureEncoder.
 */
public class CameraSurfaceRenderer implements GLSurfaceView.Renderer {
	private static final int RECORDING_OFF = 0;
	private static final int RECORDING_ON = 1;
	/**
	 * RESUMED means the encoder was already running when this surface was made, so it needs the
	 * new shared context, not a fresh start.
	 */
	private static final int RECORDING_RESUMED = 2;

	private final StreamingCameraActivity.InterfaceHandler interfaceHandler;
	private final TextureEncoder encoder;
	private final StreamingConfig config;

	private ExternalTextureDrawer drawer;
	private SurfaceTexture surfaceTexture;
	private int textureId = -1;
	private final float[] texMatrix = new float[16];

	/**
	 * recordingEnabled is what callers ask for; recordingStatus is what the encoder has been told.
	 * onDrawFrame reconciles the two once per frame.
	 */
	private boolean recordingEnabled;
	private int recordingStatus = RECORDING_OFF;

	private int previewWidth, previewHeight;
	private int surfaceWidth, surfaceHeight;

	public CameraSurfaceRenderer(StreamingCameraActivity.InterfaceHandler interfaceHandler, TextureEncoder encoder,
			StreamingConfig config) {
		this.interfaceHandler = interfaceHandler;
		this.encoder = encoder;
		this.config = config;
	}

	/**
	 * Size of the camera's preview frames; the on-screen picture keeps their aspect ratio.
	 */
	public void setCameraPreviewSize(int width, int height) {
		previewWidth = width;
		previewHeight = height;
	}

	/**
	 * Turns encoding on or off; it takes effect on the next frame drawn.
	 */
	public void changeRecordingState(boolean isRecording) {
		recordingEnabled = isRecording;
	}

	/**
	 * Frees the GL objects while the context still exists (the view is about to pause).
	 */
	public void notifyPausing() {
		if (surfaceTexture != null) {
			surfaceTexture.release();
			surfaceTexture = null;
		}
		if (drawer != null) {
			drawer.release();
			drawer = null;
		}
		if (textureId != -1) {
			GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
			textureId = -1;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig eglConfig) {
		// An encoder still running from an earlier activity goes on with this context's texture.
		recordingEnabled = encoder.isRecording();
		recordingStatus = recordingEnabled ? RECORDING_RESUMED : RECORDING_OFF;

		drawer = new ExternalTextureDrawer();
		textureId = ExternalTextureDrawer.createTexture();
		// Camera frames land in this SurfaceTexture; updateTexImage copies the newest one into
		// textureId.
		surfaceTexture = new SurfaceTexture(textureId);
		// The camera is connected on the UI thread.
		interfaceHandler.sendMessage(interfaceHandler.obtainMessage(
				StreamingCameraActivity.InterfaceHandler.MSG_SET_SURFACE_TEXTURE, surfaceTexture));
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		// Before onSurfaceCreated or after notifyPausing there is no texture to draw.
		if (surfaceTexture == null) {
			return;
		}
		// Must come before getTransformMatrix, since the matrix belongs to the image just latched.
		surfaceTexture.updateTexImage();

		if (recordingEnabled) {
			if (recordingStatus == RECORDING_OFF) {
				// The encoder's context shares this one so it can sample textureId; it is read
				// here because only the GL thread has this context current.
				config.eglContext = EGL14.eglGetCurrentContext();
				encoder.startRecording(config);
				recordingStatus = RECORDING_ON;
			} else if (recordingStatus == RECORDING_RESUMED) {
				encoder.updateSharedContext(EGL14.eglGetCurrentContext());
				recordingStatus = RECORDING_ON;
			}
		} else if (recordingStatus != RECORDING_OFF) {
			// Only sent when a start or resume happened, so a flag that was never on sends
			// nothing.
			encoder.stopRecording();
			recordingStatus = RECORDING_OFF;
		}

		surfaceTexture.getTransformMatrix(texMatrix);
		if (recordingStatus == RECORDING_ON) {
			// Both calls queue on the encoder's handler in order, so the id is set before the
			// frame is drawn.
			encoder.setTextureId(textureId);
			encoder.frameAvailable(texMatrix);
		}

		// The picture keeps the preview's aspect ratio, centred in the surface.
		int width = surfaceWidth;
		int height = surfaceHeight;
		if (previewWidth > 0 && previewHeight > 0) {
			// Integer cross-multiplication compares aspect ratios without division. Example:
			// surface 1080x1920 and preview 1280x720 give 777600 against 2457600, so height
			// becomes 1080*720/1280 = 607 and the y offset is (1920-607)/2 = 656.
			if (width * previewHeight > height * previewWidth) {
				width = height * previewWidth / previewHeight;
			} else {
				height = width * previewHeight / previewWidth;
			}
		}
		// The whole surface is cleared, so the bars outside the picture are black.
		GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glViewport((surfaceWidth - width) / 2, (surfaceHeight - height) / 2, width, height);
		// A crop of 1 by 1 shows the full frame; the encoder passes its own crop.
		drawer.draw(textureId, texMatrix, 1f, 1f);
	}

	/**
	 * Draws an external (camera) texture over the whole viewport with OpenGL ES 2; used by the
	 * preview and by the encoder, each in its own context.
	 */
	static class ExternalTextureDrawer {
		private static final String VERTEX_SHADER =
				"uniform mat4 uTexMatrix;\n"
				+ "attribute vec4 aPosition;\n"
				+ "attribute vec4 aTexCoord;\n"
				+ "varying vec2 vTexCoord;\n"
				+ "void main() {\n"
				+ "  gl_Position = aPosition;\n"
				+ "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
				+ "}\n";
		private static final String FRAGMENT_SHADER =
				"#extension GL_OES_EGL_image_external : require\n"
				+ "precision mediump float;\n"
				+ "varying vec2 vTexCoord;\n"
				+ "uniform samplerExternalOES sTexture;\n"
				+ "void main() {\n"
				+ "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
				+ "}\n";
		/**
		 * x,y pairs for a triangle strip over all of clip space, in the same corner order as the
		 * texture coordinates built in draw.
		 */
		private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

		/**
		 * Direct buffers in native byte order, because GL reads the vertex data from native
		 * memory.
		 */
		private final FloatBuffer positions = floatBuffer(8);
		private final FloatBuffer texCoords = floatBuffer(8);
		private int program;
		private final int aPosition, aTexCoord, uTexMatrix;

		ExternalTextureDrawer() {
			((Buffer) positions.put(POSITIONS)).position(0);
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
			GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
			GLES20.glLinkProgram(program);
			int[] status = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
			if (status[0] != GLES20.GL_TRUE) {
				throw new RuntimeException("Cannot link program: " + GLES20.glGetProgramInfoLog(program));
			}
			// Locations are fixed once linked, so they are looked up once and reused by every
			// draw.
			aPosition = GLES20.glGetAttribLocation(program, "aPosition");
			aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
			uTexMatrix = GLES20.glGetUniformLocation(program, "uTexMatrix");
		}

		static int createTexture() {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			// Camera textures bind to the external target, not TEXTURE_2D, and take no mipmaps,
			// hence linear filters and edge clamping.
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			return textures[0];
		}

		/**
		 * cropX and cropY are the shares of the frame's width and height shown, around its
		 * centre (1 shows all of it).
		 */
		void draw(int textureId, float[] texMatrix, float cropX, float cropY) {
			// Example: cropX 0.75 gives left 0.125 and right 0.875, the middle three quarters of
			// the width.
			float left = (1f - cropX) / 2, right = 1f - left;
			float bottom = (1f - cropY) / 2, top = 1f - bottom;
			((Buffer) texCoords.put(new float[] {left, bottom, right, bottom, left, top, right, top})).position(0);

			GLES20.glUseProgram(program);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
			// The vertex shader applies this matrix to the cropped coordinates to reach the
			// SurfaceTexture's image.
			GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, texMatrix, 0);
			GLES20.glEnableVertexAttribArray(aPosition);
			GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, positions);
			GLES20.glEnableVertexAttribArray(aTexCoord);
			GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			// Attributes and bindings are reset so later draws in the same context do not inherit
			// them.
			GLES20.glDisableVertexAttribArray(aPosition);
			GLES20.glDisableVertexAttribArray(aTexCoord);
			GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
			GLES20.glUseProgram(0);
		}

		void release() {
			// Only the program is owned here; the texture belongs to the caller.
			GLES20.glDeleteProgram(program);
			program = 0;
		}

		private static int compile(int type, String source) {
			int shader = GLES20.glCreateShader(type);
			GLES20.glShaderSource(shader, source);
			GLES20.glCompileShader(shader);
			int[] status = new int[1];
			GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
			// The log is read before the shader is deleted, because it belongs to the shader.
			if (status[0] == 0) {
				String log = GLES20.glGetShaderInfoLog(shader);
				GLES20.glDeleteShader(shader);
				throw new RuntimeException("Cannot compile shader: " + log);
			}
			return shader;
		}

		private static FloatBuffer floatBuffer(int count) {
			// Four bytes per float.
			return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
	}
}
