/*
 * Stand-in for appcompat-v7's android.support.v7.internal.widget.TintSpinner, which only appcompat
 * below 23 had (23.0.1, the oldest served, dropped it). A plain working Spinner, inflatable from XML.
 */
package android.support.v7.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * No background tinting here, unlike appcompat's TintSpinner.
 */
public class TintSpinner extends Spinner {
	public TintSpinner(Context context) {
		super(context);
	}

	public TintSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TintSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
