/*
 * Image view that switches among images keyed by an integer state. setState records the state,
 * then shows the mapped value, either a resource id or a file path decoded with BitmapFactory.
 * Only the first constructor and setStates supply the map, so one of them must run before setState
 * is called.
 */
package com.bridalio.view.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.HashMap;

public class ImageStateView extends ImageView {
	private HashMap<Integer, Object> states;
	private int currentState;

	public ImageStateView(Context context, HashMap<Integer, Object> states) {
		super(context);
		this.states = states;
		setAdjustViewBounds(true);

	}

	public ImageStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAdjustViewBounds(true);
	}

	public ImageStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdjustViewBounds(true);
	}

	public ImageStateView(Context context) {
		super(context);
		setAdjustViewBounds(true);
	}

	public void setState(int state) {
		setCurrentState(state);
		Object img = states.get(state);
		// A missing key, or a value that is neither Integer nor String, leaves the image unchanged
		// even though the state was still recorded.
		if (img instanceof Integer) {
			setImageResource((Integer) img);
		} else if (img instanceof String) {
			// decodeFile returns null when the file cannot be decoded, and passing that null to
			// setImageBitmap clears the image.
			Bitmap bm = BitmapFactory.decodeFile((String) img);
			setImageBitmap(bm);
		}
	}

	public HashMap<Integer, Object> getStates() {
		return states;
	}

	public void setStates(HashMap<Integer, Object> states) {
		this.states = states;
	}

	public int getCurrentState() {
		return currentState;
	}

	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

}
