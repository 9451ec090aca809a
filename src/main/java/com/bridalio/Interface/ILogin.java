/*
 * Callbacks from a login screen for the register and Facebook login taps, and for login completion
 * with its result data.
 */
package com.bridalio.Interface;

import android.view.View;

public interface ILogin {
	public void onRegisterClickListener(View view, Object data);

	public void onFacebookLoginClickListener(View view, Object data);

	void onLoginDone(Object data);
}
