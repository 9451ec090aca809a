package com.bridalio.view.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bridalio.Interface.IToggleView;

@SuppressLint("ViewConstructor")
public class ToggleView extends ImageView {
	private boolean state;
	IToggleView.setOnStateChangeListener delegate;
	/**
	 * -1 means resource ids were not given, which tells the code to use the drawable fields
	 * instead.
	 */
	int idCheckImage = -1;
	int idUnCheckImage = -1;
	Drawable drawCheckImg;
	Drawable drawUnCheckImg;
	boolean immediately ;

	/**
	 * Khoi tao toggleview
	 * 
	 * @param context
	 * @param state
	 *            state cuar button
	 * @param idCheckImage
	 *            id resource of check image
	 * @param idUncheckImage
	 *            id resource of uncheck image
	 */
	public ToggleView(Context context, boolean state, int idCheckImage, int idUncheckImage, boolean immediately,
			IToggleView.setOnStateChangeListener listener) {
		super(context);
		this.state = state;
		delegate = listener;
		this.idCheckImage = idCheckImage;
		this.idUnCheckImage = idUncheckImage;
		this.immediately = immediately;
		init();
	}

	/**
	 * Khoi tao toggleview
	 * 
	 * @param context
	 * @param state
	 * @param drawCheckImg Drawable of check image
	 * @param drawUncheckImg Drawable of uncheck image
	 */
	public ToggleView(Context context, boolean state, Drawable drawCheckImg, Drawable drawUncheckImg, boolean immediately,
			IToggleView.setOnStateChangeListener listener) {
		super(context);
		this.state = state;
		delegate = listener;
		this.drawCheckImg = drawCheckImg;
		drawUnCheckImg = drawUncheckImg;
		this.immediately = immediately;
		init();
	}

	public void setOnStateChangeListener(IToggleView.setOnStateChangeListener handler) {
		delegate = handler;
	}

	/**
	 * Uses the resource ids when given, otherwise the drawable fields.
	 */
	public void init() {
		setAdjustViewBounds(true);
		if (idCheckImage != -1 && idUnCheckImage != -1) {
			if (state) {
				setImageResource(idCheckImage);
			} else {
				setImageResource(idUnCheckImage);
			}
		} else {
			if (state) {
				setImageDrawable(drawCheckImg);
			} else {
				setImageDrawable(drawUnCheckImg);
			}
		}

		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When immediately is false, the state is not flipped here and the listener
				// receives the current state.
				if (immediately) {
					state = !state;
					if (idCheckImage != -1 && idUnCheckImage != -1) {
						if (state) {
							setImageResource(idCheckImage);
						} else {
							setImageResource(idUnCheckImage);
						}
					} else {
						if (state) {
							setImageDrawable(drawCheckImg);
						} else {
							setImageDrawable(drawUnCheckImg);
						}
					}
				}
				if (delegate != null) {
					delegate.onStateChange(ToggleView.this, state);
				}
			}
		});
	}

	/**
	 * Set su kien
	 */
	public void setClick() {
		if (delegate != null) {
			delegate.onStateChange(ToggleView.this, state);
		}
	}

	/**
	 * Thay doi trang thai hien tai
	 */
	public void changeState() {
		state = !state;
		if (idCheckImage != -1 && idUnCheckImage != -1) {
			if (state) {
				setImageResource(idCheckImage);
			} else {
				setImageResource(idUnCheckImage);
			}
		} else {
			if (state) {
				setImageDrawable(drawCheckImg);
			} else {
				setImageDrawable(drawUnCheckImg);
			}
		}
	}

	/**
	 * Set trang thai cho view
	 * 
	 * @param state
	 */
	public void setState(boolean state) {
		// Unlike StateView, this always reapplies the image even when the state is unchanged.
		this.state = state;
		if (idCheckImage != -1 && idUnCheckImage != -1) {
			if (state) {
				setImageResource(idCheckImage);
			} else {
				setImageResource(idUnCheckImage);
			}
		} else {
			if (state) {
				setImageDrawable(drawCheckImg);
			} else {
				setImageDrawable(drawUnCheckImg);
			}
		}
	}

	/**
	 * Lay trang thai hien tai
	 */
	public boolean getState() {
		return state;
	}
}
