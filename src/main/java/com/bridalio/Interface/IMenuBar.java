/*
 * Callbacks for playback menu bar actions: showing chat or video info, and rotating, locking or
 * adjusting the screen, each given the view and data.
 */
package com.bridalio.Interface;

import android.view.View;

public interface IMenuBar {

	void onShowChat(View view, Object data);

	void onShowInfoVideo(View view, Object data);

	void onRotationScreen(View view, Object data);

	void onLockScreen(View view, Object data);

	void onAdjustScreen(View view, Object data);
}
