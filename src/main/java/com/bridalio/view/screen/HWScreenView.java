/*
 * Hosts one SurfaceView inside a RelativeLayout; the caller supplies the surface's holder
 * callback, and this view resizes the surface for one of three zoom modes. adjustScreenSize reads
 * the current video size from the shared PlayEngine and the screen size from Device, then replaces
 * the surface's layout params, so it only gives a sensible size once the engine holds the video
 * dimensions. Visibility changes go to both the surface and this container.
 */
package com.bridalio.view.screen;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.bridalio.Interface.IScreenView;
import com.bridalio.data.Device;
import com.synerex.livemedia.engine.PlayEngine;

public class HWScreenView extends RelativeLayout implements IScreenView.ScreenView
{
	public SurfaceView surface;
	/**
	 * Last size and margins computed by adjustScreenSize for zoom types 1 and 2; zoom type 0
	 * leaves them as they were.
	 */
	int width_surface, height_surface, top_margin, left_margin;
	/**
	 * heightPort is used as the screen height whenever Device.orientation is not 1.
	 */
	int widthPort,heightPort;

	public HWScreenView(Context context, SurfaceHolder.Callback callback, int widthPort, int heightPort)
	{
		super(context);
		this.widthPort = widthPort;
		this.heightPort = heightPort;
		
		surface = new SurfaceView(context);
		surface.getHolder().addCallback(callback);
		this.addView(surface, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	public void changeScreenSize(int screenWidth, int screenHeight)
	{
		
	}

	@Override
	public void setVisibility(int visibility)
	{		
		// The surface is a separate child view, so it is shown or hidden explicitly as well as the
		// container.
		surface.setVisibility(visibility);
		super.setVisibility(visibility);
	}

	@Override
	public void adjustScreenSize(int zoomType)
	{
		PlayEngine engine = PlayEngine.getEngine();
		int videoWidth = engine.widthVideo;
		int videoHeight = engine.heightVideo;		

		// 0: stretch to the whole view
		if(zoomType == 0)
		{
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			surface.setLayoutParams(layout);
		}
		// 1: fill the screen keeping the aspect ratio, centred with margins
		else if(zoomType == 1)
		{
			int screenWidth = Device.width;
			int screenHeight = Device.orientation == 1 ? Device.height : heightPort;		
			float widthScale = (float) screenWidth / videoWidth;
			float heightScale = (float) screenHeight / videoHeight;

			// Scaling by the larger factor covers the whole screen and lets the other side
			// overflow. Example: a 1280x720 screen and a 640x480 video give factors 2.0 and 1.5,
			// so the surface is 1280x960 with top margin (720-960)/2 = -120, which crops 120 px
			// above and below.
			if (widthScale >= heightScale)
			{
				width_surface = screenWidth;
				height_surface = (int) (widthScale * videoHeight);
				left_margin = 0;
				top_margin = (screenHeight - height_surface) / 2;
				LayoutParams layout = new LayoutParams(width_surface, height_surface);
				layout.topMargin = top_margin;
				layout.leftMargin = left_margin;
				layout.bottomMargin = top_margin;
				surface.setLayoutParams(layout);
			}
			else
			{
				width_surface = (int) (videoWidth * heightScale);
				height_surface = screenHeight;
				top_margin = 0;
				left_margin = (screenWidth - width_surface) / 2;
				LayoutParams layout = new LayoutParams(width_surface, height_surface);
				layout.topMargin = top_margin;
				layout.leftMargin = left_margin;
				layout.rightMargin = left_margin;
				surface.setLayoutParams(layout);
			}			
		}
		// 2: fit inside the screen keeping the aspect ratio, centred
		else if(zoomType == 2)
		{
			int screenWidth = Device.width;
			int screenHeight = Device.orientation == 1 ? Device.height : heightPort;
			float widthScale = (float) screenWidth / videoWidth;
			float heightScale = (float) screenHeight / videoHeight;
			int surfaceWidth;
			int surfaceHeight;

			// Scaling by the smaller factor keeps the whole frame visible. With the same 1280x720
			// screen and 640x480 video the else branch gives 960x720, and CENTER_IN_PARENT centres
			// it without margins.
			if (widthScale <= heightScale)
			{
				surfaceWidth = screenWidth;
				surfaceHeight = (int) (widthScale * videoHeight);
			}
			else
			{
				surfaceHeight = screenHeight;
				surfaceWidth = (int) (heightScale * videoWidth);
			}
			width_surface = surfaceWidth;
			height_surface = surfaceHeight;
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width_surface, height_surface);
			layout.addRule(CENTER_IN_PARENT);
			
			surface.setLayoutParams(layout);
		}	
	}
}
