/*
 * Abstracts a video display view as one type: a method that sizes it to a given width, plus the
 * View-style layout, visibility, touch and keep-screen-on methods.
 */
package com.bridalio.Interface;

import android.view.View;
import android.view.ViewGroup;

public interface IScreenView {
	interface ScreenView {
		public void adjustScreenSize(int nWidth);

		public void setLayoutParams(ViewGroup.LayoutParams params);

		public void setVisibility(int visibility);

		public void setOnTouchListener(View.OnTouchListener listener);

		public void setKeepScreenOn(boolean isKeepOn);

		public ViewGroup.LayoutParams getLayoutParams();
	}
}
