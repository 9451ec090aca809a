/*
 * Stand-in for the Smaato SOMA SDK (com.smaato.soma, not served): the base of
 * its ad views.
 */
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseView extends FrameLayout {
	public BaseView(Context context) {
		super(context);
	}
}
