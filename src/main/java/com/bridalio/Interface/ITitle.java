/*
 * Callbacks for the title bar's left and right menu buttons, each given the view and data.
 */
package com.bridalio.Interface;

import android.view.View;

public interface ITitle {

	public interface setOnclickTitleButton {
		public void OnClickLeftMenu(View view, Object data);

		public void OnClickRightMenu(View view, Object data);
	}
}
