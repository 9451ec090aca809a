/*
 * Callbacks for Popup: positive, negative and neutral button handlers, plus a dismiss callback
 * that also receives an int position and a data object.
 */
package com.bridalio.Interface;

import com.bridalio.utils.Popup;

public interface IPopup {

	public interface setOnButtonClickListener {
		public void onClickPositiveBtn(Popup popup, Object data);

		public void onClickNegativeBtn(Popup popup, Object data);

		public void onClickNeutralBtn(Popup popup, Object data);
	}

	public interface setOnDismissListener {
		public void onDismiss(Popup popup, int position, Object data);
	}

}
