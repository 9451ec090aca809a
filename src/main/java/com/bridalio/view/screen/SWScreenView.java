/*
 * Renders decoded video in software. A producer hands in raw pixel ByteBuffers, and a background
 * thread copies each one into an ARGB_8888 bitmap and draws it scaled into dstRect on this
 * SurfaceView. The expected order is updateVideoDimension with non-zero sizes, which allocates the
 * frame holder and computes dstRect, then ready() to start the thread, then repeated setBitmap
 * calls; buffers passed before a holder exists are dropped. The holder's lock is shared by the
 * producer, the draw loop and clearBitmap, so the bitmap is not recycled in the middle of a draw.
 */
package com.bridalio.view.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.bridalio.Interface.IScreenView;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.utils.Log;
import com.bridalio.utils.Utils;

import java.nio.ByteBuffer;

public class SWScreenView extends SurfaceView implements Runnable,
				SurfaceHolder.Callback, IScreenView.ScreenView
{
	public int widthVideo = 0, heightVideo = 0;

	/**
	 * widthScale and heightScale hold the scaled video size in pixels, not ratios. heightScreen
	 * replaces Device.height as the screen height when the orientation is 0 for zoom 0, or not 1
	 * for zooms 1 and 2.
	 */
	public int widthScreen = 0, heightScreen = 0, widthScale = 0, heightScale = 0;

	private Thread drawThread = null;

	/**
	 * Volatile because other threads set it while the draw thread polls it.
	 */
	private volatile boolean stopDraw = false;
	
	private boolean bDrawFrame = true;

	private final SurfaceHolder holder;

	private int frameRate = 0;

	private IScreenView delegate = null;

	Rect dstRect = null;

	BufferData videoFrame;

	private int timerIntervale = 0;
	
	private Paint paint = null;

	public SWScreenView(Context context, IScreenView delegate, int screenWidth,
			int screenHeight, boolean enablePostProcessing) {
		super(context);

		holder = getHolder();
		holder.addCallback(this);

		this.delegate = delegate;

		this.heightScreen = screenHeight;
		widthScreen = screenWidth;
		
		paint = new Paint();
		paint.setFilterBitmap(enablePostProcessing);
	}

	/**
	 * Holds the reusable bitmap for the current video size and the latest pixel buffer. Reads and
	 * writes of buff, and recycling of the bitmap, all synchronize on obj.
	 */
	class BufferData {

		Object obj = new Object();
		boolean valueSet = false;
		Bitmap bitmap = null;
		ByteBuffer buff = null;
		byte[] data = null;
		int test = 0;

		public BufferData(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		}

		/**
		 * Copies the latest buffer into the bitmap. Returns null when no buffer has been set or
		 * the copy throws, for example when the buffer holds fewer than width*height*4 bytes or
		 * the bitmap has been recycled.
		 */
		Bitmap getBitmap() {
			synchronized (obj) {
				if (buff != null) {
					try {
						bitmap.copyPixelsFromBuffer(buff);
						return bitmap;
					} catch (Exception e) {
						return null;
					}
				}
				return null;
			}
		}
		
		ByteBuffer getBuffer(){
			synchronized (obj) {
				if (buff != null) {
					try {
						return buff;
					} catch (Exception e) {
						return null;
					}
				}
				return null;
			}
		}

		void setBitmap(ByteBuffer value) {
			synchronized (obj) {
				buff = value;
			}
		}

		void clearBitmap() {
			synchronized (obj) {
				if (bitmap != null)
					bitmap.recycle();
			}
		}
	}

	public Bitmap getVideoFrame() {
		return videoFrame != null ? videoFrame.getBitmap() : null;
	}
	
	public ByteBuffer getVideoBuffer(){
		return videoFrame != null ? videoFrame.getBuffer() : null;
	}

	public void setTimerInterval(int timerInterval) {
		Log.i("time interval = " + timerInterval);
		this.timerIntervale = timerInterval;
	}

	public void setBitmap(ByteBuffer buff) {
		if (videoFrame != null) {
			videoFrame.setBitmap(buff);
		}
	}

	public void setDrawFrame(boolean value) {
		this.bDrawFrame = value;
	}
	
	public boolean getDrawFrame(){
		return bDrawFrame;
	}
	
	public Paint getPaint() {
		return paint;
	}
	
	public void setPaint(Paint paint){
	}
	
	public void setFilterBitmap(boolean value){
		if (paint == null) {
			paint = new Paint();
		}
		paint.setFilterBitmap(value);
	}

	/**
	 * Clears the stop flag and starts a new thread only when none is alive, so calling it again
	 * while the loop runs does not start a second loop.
	 */
	public void ready() {
		stopDraw = false;
		bDrawFrame = true;

		if (drawThread == null || !drawThread.isAlive()) {
			drawThread = new Thread(this, "thread draw");
			drawThread.start();
		}
	}

	public void stopDraw() {
		this.stopDraw = true;
	}
	
	public void stop(){
		this.timerIntervale = 0;
		if(this.videoFrame != null)
			videoFrame.clearBitmap();
	}

	/**
	 * A new frame holder is allocated only for non-zero sizes. With a zero size the old holder
	 * stays, but the new dimensions are still used for scaling.
	 */
	public void updateVideoDimension(int videoWidth, int videoHeight) {
		this.widthVideo = videoWidth;
		this.heightVideo = videoHeight;
		if (videoWidth != 0 && videoHeight != 0) {
			if (videoFrame != null)
				videoFrame.clearBitmap();
			this.videoFrame = new BufferData(videoWidth, videoHeight);
		}
		adjustScreenSize(Global.zoomType);
	}

	@Override
	public void adjustScreenSize(int zoomType) {
		// 0: stretch to the whole view
		if (zoomType == 0) {
			if (Device.orientation == 0)
				dstRect = new Rect(0, 0, Device.width, heightScreen);
			else
				dstRect = new Rect(0, 0, Device.width, Device.height);
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			setLayoutParams(layout);
		// 1: fill the screen keeping the aspect ratio, overflow centred
		} else if (zoomType == 1) {
			int screenWidth = Device.width;
			int screenHeight = Device.orientation == 1 ? Device.height
					: heightScreen;
			float widthScale = (float) screenWidth / widthVideo;
			float heightScale = (float) screenHeight / heightVideo;

			// The larger factor fills the screen and dstRect overflows it. For a 1280x720 screen
			// and a 640x480 video the rect is (0,-120)-(1280,840), so the canvas clips 120 px at
			// the top and at the bottom.
			if (widthScale >= heightScale) {
				this.widthScale = screenWidth;
				this.heightScale = (int) (widthScale * heightVideo);
				dstRect = new Rect(0, (screenHeight - this.heightScale) / 2,
						screenWidth, this.heightScale
								+ ((screenHeight - this.heightScale) / 2));
			} else {
				this.widthScale = (int) (widthVideo * heightScale);
				this.heightScale = screenHeight;
				dstRect = new Rect((screenWidth - this.widthScale) / 2, 0,
						this.widthScale + ((screenWidth - this.widthScale) / 2),
						this.heightScale);
			}
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			setLayoutParams(layout);
		// 2: fit inside the screen keeping the aspect ratio, centred
		} else if (zoomType == 2) {
			int screenWidth = Device.width;
			int screenHeight = Device.orientation == 1 ? Device.height
					: heightScreen;
			float widthScale = (float) screenWidth / widthVideo;
			float heightScale = (float) screenHeight / heightVideo;

			// The smaller factor fits the whole frame. The view itself is sized to the scaled
			// video and centred by gravity, so dstRect starts at the view's origin; the same
			// example gives a 960x720 view.
			if (widthScale <= heightScale) {
				this.widthScale = screenWidth;
				this.heightScale = (int) (widthScale * heightVideo);
				dstRect = new Rect(0, 0, this.widthScale, this.heightScale);
			} else {
				this.heightScale = screenHeight;
				this.widthScale = (int) (widthVideo * heightScale);
				dstRect = new Rect(0, 0, this.widthScale, this.heightScale);
			}
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
					this.widthScale, this.heightScale);
			layout.gravity = Gravity.CENTER;
			setLayoutParams(layout);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("change size width = " + width + "height = " + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("create surface");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i("destroy surface");
		// Stops the loop and waits for it, so no draw touches the surface after this callback
		// returns; an interrupted join is retried.
		stopDraw = true;
		boolean retry = true;
		while (retry) {
			try {
				if (drawThread != null)
					drawThread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.i("finish draw");
	}

	@Override
	public void run() {

		long startDraw;
		long finishDraw;
		long dis;
		while (!stopDraw) {
			if(bDrawFrame == true)
			{
				if (holder.getSurface().isValid())
				{
					Canvas canvas = null;
					startDraw = Utils.getCurrentTime();
					// videoFrame is read once, so if updateVideoDimension replaces it
					// concurrently, copying and drawing still use the same holder.
					BufferData frame = videoFrame;
					Bitmap bitmap = frame != null ? frame.getBitmap() : null;
					// There is no frame yet or the copy failed, so the loop polls again after 40
					// ms.
					if (bitmap == null) {
						try {
							Thread.sleep(40);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					canvas = holder.lockCanvas();
					if(canvas != null && dstRect != null)
					{
						// The draw runs under the holder's lock and after an isRecycled check,
						// because stop() or updateVideoDimension can recycle this bitmap from
						// another thread.
						synchronized (frame.obj) {
							if (!bitmap.isRecycled())
								canvas.drawBitmap(bitmap, null, dstRect, paint);
						}
						holder.unlockCanvasAndPost(canvas);
						finishDraw = Utils.getCurrentTime();
						dis = finishDraw - startDraw;
						// keep the frame interval
						if (dis < timerIntervale) {
							try {
								Thread.sleep(timerIntervale - dis);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				else
				{
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Log.i("exit thread draw");
	}
}
