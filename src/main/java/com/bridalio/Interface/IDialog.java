/*
 * Declares callbacks that receive a Dialog and a data object: one interface with positive,
 * negative and neutral button handlers, and another with a single click handler.
 */
package com.bridalio.Interface;

import com.bridalio.utils.Dialog;

public interface IDialog {

	public interface setOnButtonClickListener {
		void onClickPositiveBtn(Dialog dialog, Object data);

		void onClickNegativeBtn(Dialog dialog, Object data);

		void onClickNeutralBtn(Dialog dialog, Object data);
	}

	public interface setOnClickListener {
		void onClickListener(Dialog dialog, Object data);
	}
}
