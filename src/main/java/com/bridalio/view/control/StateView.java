/*
 * Two-state button built from two full-size image children stacked in a RelativeLayout; the
 * boolean state decides which one is visible while the other is GONE. The images come either from
 * resource ids, each pair turned into one StateListDrawable, or as ready ImageViews. Both of those
 * constructors run init, which adds the children, sets the starting visibility and wires the
 * clicks. A tap on the visible image reports to the IStateView listener, and when immediately is
 * true the images and state swap first. The single-argument constructor does none of this and
 * leaves both images null.
 */
package com.bridalio.view.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridalio.Interface.IStateView;
import com.bridalio.utils.DisplayUtils;

@SuppressLint("ViewConstructor")
public class StateView extends RelativeLayout {

	IStateView delegate;
	ImageView imgNormal = null;
	ImageView imgActive = null;
	/**
	 * When false, a tap only notifies the listener, and the caller must call setState or
	 * changeState to move to the other image.
	 */
	boolean immediately = true;
	private boolean state;

	public StateView(Context context) {
		super(context);
	}

	/**
	 * Khoi tao StateView
	 * 
	 * @param context
	 * @param state
	 *            default On/Off
	 * @param idImg
	 *            ID image dang off
	 * @param idImgPress
	 *            ID image khong pressed
	 * @param idImgActive
	 *            ID image dang on
	 * @param idImgActivePress
	 *            ID image khi pressed
	 */
	public StateView(Context context, boolean state, boolean immediately, int idImg, int idImgPress,
			int idImgActive, int idImgActivePress) {
		super(context);
		this.state = state;
		imgNormal = new ImageView(context);
		imgNormal.setAdjustViewBounds(true);
		// Pairs the off image with its pressed variant in one StateListDrawable; the active pair
		// below is built the same way.
		StateListDrawable drawable = DisplayUtils.createStateList(context, idImg,
				idImgPress);
		imgNormal.setAdjustViewBounds(true);
		imgNormal.setImageDrawable(drawable);

		imgActive = new ImageView(context);
		imgActive.setAdjustViewBounds(true);
		drawable = DisplayUtils.createStateList(context, idImgActive, idImgActivePress);
		imgActive.setAdjustViewBounds(true);
		imgActive.setImageDrawable(drawable);
		this.immediately = immediately;
		init();
	}

	/**
	 * Khoi tao StateView
	 * 
	 * @param context
	 * @param state
	 *            default On/Off
	 * @param imgPlay
	 *            link imgNormal
	 * @param imgPause
	 *            hinh soi khi active
	 */
	public StateView(Context context, boolean state, boolean immediately, ImageView imgPlay,
			ImageView imgPause) {
		super(context);
		this.state = state;
		// These views are added as children in init, so they must not already have a parent.
		imgNormal = imgPlay;
		imgActive = imgPause;
		this.immediately = immediately;
		init();
	}

	public void setOnStateChangeListener(IStateView handler) {
		delegate = handler;
	}

	public void init() {
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Both children share one LayoutParams and overlap exactly; hiding one leaves the other as
		// the only visible image.
		addView(imgNormal, params);
		addView(imgActive, params);
		if (!state) {
			// display normal
			imgActive.setVisibility(View.GONE);
		} else {
			// display active
			imgNormal.setVisibility(View.GONE);
		}

		imgNormal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (immediately) {
					imgNormal.setVisibility(View.GONE);
					imgActive.setVisibility(View.VISIBLE);
					state = true;
				}
				// The second argument is the state before the tap: false from the normal image,
				// true from the active one, whether or not immediately already flipped it.
				delegate.onclick(StateView.this, false);
			}
		});

		imgActive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (immediately) {
					state = false;
					imgActive.setVisibility(View.GONE);
					imgNormal.setVisibility(View.VISIBLE);
				}
				delegate.onclick(StateView.this, true);
			}
		});
	}

	/**
	 * Always flips the state and redraws, without notifying the listener.
	 */
	public void changeState() {
		state = !state;
		if (this.state) {
			imgNormal.setVisibility(View.GONE);
			imgActive.setVisibility(View.VISIBLE);
		} else {
			imgActive.setVisibility(View.GONE);
			imgNormal.setVisibility(View.VISIBLE);
		}
	}

	public void setState(boolean state) {
		// Passing the current value does nothing; like changeState, this never calls the listener.
		if (this.state != state) {
			this.state = state;
			if (this.state) {
				imgNormal.setVisibility(View.GONE);
				imgActive.setVisibility(View.VISIBLE);
			} else {
				imgActive.setVisibility(View.GONE);
				imgNormal.setVisibility(View.VISIBLE);
			}
		}
	}

	public boolean getState() {
		return state;
	}

	/**
	 * set hinh khi active and normal
	 * 
	 * @param activeDrawable
	 * @param normalDrawable
	 */
	public void setImageDrawables(Drawable activeDrawable, Drawable normalDrawable) {
		// Takes the active drawable first and the normal one second. Replacing a state list built
		// by the id constructor drops its pressed look unless the new drawable is also a state
		// list.
		imgNormal.setImageDrawable(normalDrawable);
		imgActive.setImageDrawable(activeDrawable);
	}
}
