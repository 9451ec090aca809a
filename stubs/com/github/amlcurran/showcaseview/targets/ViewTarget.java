/*
 * Stand-in for com.github.amlcurran.showcaseview.targets.ViewTarget (the served ShowcaseView library
 * keeps the end button private, which this app's code reads, so it is replaced here). It names the
 * view a ShowcaseView points at.
 */
package com.github.amlcurran.showcaseview.targets;

import android.view.View;

public class ViewTarget {
	private final View view;

	public ViewTarget(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
