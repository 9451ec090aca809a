package com.bridalio.view.screen;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.bridalio.Interface.IScreenView;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.synerex.livemedia.engine.PlayEngine;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Video surface for decoding type 1: the engine draws each frame with OpenGL ES 2 on this view's
 * render thread. The view sizes itself for the zoom type, and the engine is told the surface and
 * video sizes whenever the surface changes.
 */
public class GLScreenView extends GLSurfaceView implements IScreenView.ScreenView, GLSurfaceView.Renderer
{
	int widthPort, heightPort;
	/**
	 * The engine reads this at surface creation, so the start value comes from Global.zoomType.
	 */
	int zoomType = Global.zoomType;

	public GLScreenView(Context context, int widthPort, int heightPort)
	{
		super(context);
		this.widthPort = widthPort;
		this.heightPort = heightPort;
		// Must come before setRenderer(); GLSurfaceView refuses to change the client version once
		// a renderer is set.
		setEGLContextClientVersion(2);
		// Continuous rendering: the engine hands over its next decoded frame on every draw.
		setRenderer(this);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Runs on the render thread each time the EGL surface is made, such as after the view is
		// paused and resumed.
		PlayEngine.initGLView(zoomType, getRenderMode());
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		PlayEngine engine = PlayEngine.getEngine();
		// Called on the render thread whenever the surface size changes, with the video size known
		// to the engine at that moment.
		PlayEngine.setupViewPort(width, height, engine.widthVideo, engine.heightVideo);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		PlayEngine.nextGLFrame();
	}

	/**
	 * 0 stretches over the whole parent, 1 covers the screen keeping the aspect ratio (the
	 * overflow is clipped), 2 fits inside it keeping the aspect ratio; 1 and 2 are centred. The
	 * video size comes from the engine, so call this once the stream dimensions are known.
	 */
	@Override
	public void adjustScreenSize(int zoomType)
	{
		this.zoomType = zoomType;
		if (zoomType != 1 && zoomType != 2)
		{
			setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			return;
		}
		PlayEngine engine = PlayEngine.getEngine();
		int screenWidth = Device.width;
		// Device.orientation 1 uses the full device height; otherwise the height passed in at
		// construction is used.
		int screenHeight = Device.orientation == 1 ? Device.height : heightPort;
		// Example: screen 1080x1920, video 1280x720 gives widthScale 0.84375 and heightScale
		// 2.667.
		float widthScale = (float) screenWidth / engine.widthVideo;
		float heightScale = (float) screenHeight / engine.heightVideo;
		// With the numbers above, type 1 takes 2.667 (3413x1920, sides clipped) and type 2 takes
		// 0.84375 (1080x607).
		float scale = zoomType == 1 ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
		setLayoutParams(new FrameLayout.LayoutParams((int) (engine.widthVideo * scale),
				(int) (engine.heightVideo * scale), Gravity.CENTER));
	}
}
