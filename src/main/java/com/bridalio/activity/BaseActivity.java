/*
 * Base activity that creates a FacebookUtils helper in onCreate. It forwards the destroy,
 * activity-result, pause and resume events to the helper before the framework handles them, so
 * subclasses get the helper wired into their lifecycle.
 */
package com.bridalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.bridalio.utils.FacebookUtils;

public class BaseActivity extends ActionBarActivity {
	String tag = BaseActivity.class.getSimpleName();
	FacebookUtils facebookUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be created here, before any other callback runs; the forwarding overrides assume it
		// is non-null.
		facebookUtils = new FacebookUtils();
		facebookUtils.init(this, savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		facebookUtils.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		facebookUtils.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		facebookUtils.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		facebookUtils.onResume();
		super.onResume();
	}

}
