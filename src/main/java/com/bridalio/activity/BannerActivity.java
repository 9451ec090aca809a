/*
 * Shows the intro screen for 500 ms and then opens MainActivity, passing along any URL found in
 * the launch intent as the "url" extra. A non-default theme can replace the intro background with
 * its own IntroBg.png.
 */
package com.bridalio.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.ThemeManager;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.URLDecoder;

public class BannerActivity extends FragmentActivity {
	String tag = BannerActivity.class.getSimpleName();
	Handler handler = new Handler();
	String url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		if (getIntent() != null) {
			// An intent with categories yields a URL only when BROWSABLE is among them; a launcher
			// intent carries CATEGORY_LAUNCHER, so url stays null.
			if (getIntent().getCategories() != null) {
				if (getIntent().getCategories().contains(Intent.CATEGORY_BROWSABLE)) {
					url = getIntent().getDataString();
					if (url != null) {
						try {
							// If decoding throws, url keeps the still-encoded string and is remade
							// anyway.
							url = URLDecoder.decode(url, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						url = Utils.remakeUrl(url);
					}
				}
			} else {
				// An intent without categories gives its data string as-is, with no decoding or
				// remaking, and it may be null.
				url = getIntent().getDataString();
				Log.i("info", "url = " + url);
			}
		}
		setContentView(R.layout.intro);
		RelativeLayout inCon = (RelativeLayout) findViewById(R.id.rl_intro);
		TextView applicationText = (TextView) findViewById(R.id.tv_application_name);
		TextView version = (TextView) findViewById(R.id.tv_version);
		applicationText.setTypeface(DisplayUtils.createFont(this, "board_directors.otf"));
		version.setTypeface(DisplayUtils.createFont(this, "roboto_regular.ttf"));
		version.setText("Version " + Tools.getVersionName(this));

		ThemeManager.ThemeObject obj = ThemeManager.sharedInstant().currentTheme(this);
		// The default theme keeps the layout background; other themes swap it only when their
		// image file exists.
		if (!obj.getName().equals("Default")) {
			String path = obj.pathLocal("IntroBg.png");
			File checkExist = new File(path);
			if (checkExist.exists()) {
				BitmapDrawable image = new BitmapDrawable(getResources(), path);
				inCon.setBackgroundDrawable(image);
			}
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Finishing first takes the banner off the back stack, so Back from MainActivity
				// does not return here.
				finish();
				Intent mainActivity = new Intent(BannerActivity.this, MainActivity.class);
				if (url != null) {
					mainActivity.putExtra("url", url);
				}
				startActivity(mainActivity);
				overridePendingTransition(R.anim.fade_in, 0);
			}
		}, 500L);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending 500 ms hand-off so that MainActivity is not started after the banner
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
