/*
 * Shows a fixed default image as its background and adds no children, whatever size values it
 * receives.
 */
package com.bridalio.view.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;

import com.bridalio.player.R;

@SuppressLint("ViewConstructor")
public class ThumbailView extends RelativeLayout {
	public ThumbailView(Context context, int width, int height) {
		super(context);

		setBackgroundResource(R.drawable.default_image);
	}
}
