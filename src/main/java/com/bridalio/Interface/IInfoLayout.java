/*
 * Declares a login-click callback that is given the tapped view and a data object.
 */
package com.bridalio.Interface;

import android.view.View;

public interface IInfoLayout {

	public interface setOnLoginClickListener {
		public void onLoginClickListener(View view, Object data);
	}
}
