/*
 * Inflates the dlna_layout resource into this RelativeLayout on construction and keeps the Context
 * it was given.
 */
package com.bridalio.chromecast;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bridalio.player.R;

public class DLnALayout extends RelativeLayout {
	Context context;

	public DLnALayout(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dlna_layout, this);
	}
}
