/*
 * Callback fired when a ToggleView changes state, passing the view and an isHandle flag.
 */
package com.bridalio.Interface;

import com.bridalio.view.control.ToggleView;

public interface IToggleView {
	public interface setOnStateChangeListener {
		public void onStateChange(ToggleView view, boolean isHandle);
	}
}
