/*
 * Shows a broadcast's running time, a recording icon, the viewer count and the bitrate in a padded
 * overlay whose children are built in code by addView(), which every constructor calls. update()
 * rewrites the viewer and bitrate labels from a BroadcastingInfo. startBroadcasting() and
 * stopBroadcasting() start and cancel the view's own run() on a Handler, which counts elapsed
 * seconds and redraws the timer text once per second.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.data.BroadcastingInfo;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Utils;

public class BroadcastInfoLayout extends RelativeLayout implements Runnable {
	int width;
	int height;
	TextView tvViewer;
	TextView tvBitrate;
	TextView tvTimer;
	ImageView ivRecord;
	/**
	 * Created with no Looper argument, so it posts to the thread that constructed the view, and
	 * run() touches the TextViews on that thread.
	 */
	Handler handler = new Handler();
	/**
	 * Whole seconds since the last startBroadcasting(); run() adds one per tick.
	 */
	int timer = 0;

	Context context;

	public BroadcastInfoLayout(Context context, int w, int h) {
		super(context);
		this.context = context;
		this.width = w;
		this.height = h;
		addView();
	}

	public BroadcastInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		addView();
	}

	public BroadcastInfoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		addView();
	}

	/**
	 * Children are placed by fixed ids: the icon (1) sits right of the timer (2), viewers (3) sit
	 * below the icon and bitrate (4) below viewers, so changing an id breaks the RIGHT_OF and
	 * BELOW rules that refer to it.
	 */
	private void addView() {
		int padding = DisplayUtils.dpToPixels(10);
		int heightRecordBtn = DisplayUtils.dpToPixels(20);
		setBackgroundResource(R.drawable.bg_broadcasting_info);
		setPadding(padding,padding,padding,padding);
		// Stops the display sleeping for as long as this view is on screen.
		setKeepScreenOn(true);
		RelativeLayout.LayoutParams lp;

		tvTimer = new TextView(context);
		tvTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(13));
		tvTimer.setTextColor(Color.WHITE);
		tvTimer.setId(2);
		tvTimer.setText("00:00");
		
		// The timer gets the icon's 20dp height so both sit on one row.
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, heightRecordBtn);
		addView(tvTimer,lp);
		
		ivRecord = new ImageView(context);
		ivRecord.setAdjustViewBounds(true);
		ivRecord.setId(1);
		ivRecord.setImageResource(R.drawable.ic_recording);
		
		lp = new RelativeLayout.LayoutParams(heightRecordBtn,heightRecordBtn);
		lp.addRule(RelativeLayout.RIGHT_OF,2);
		addView(ivRecord,lp);

		tvViewer = new TextView(context);
		tvViewer.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(13));
		tvViewer.setTextColor(Color.WHITE);
		tvViewer.setId(3);
		tvViewer.setText("0 Viewers");
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW,1);
		addView(tvViewer,lp);

		tvBitrate = new TextView(context);
		tvBitrate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(13));
		tvBitrate.setTextColor(Color.WHITE);
		tvBitrate.setId(4);
		tvBitrate.setText("0 Kb/s");
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW,3);
		addView(tvBitrate,lp);
	}
	
	/**
	 * A null update is ignored, so the labels keep their last values; the bitrate is divided by
	 * 1000 to show it in Kb/s.
	 */
	public void update(BroadcastingInfo data) {
		if (data != null) {
			tvBitrate.setText((data.getBitrate() / 1000) + " Kb/s");
			tvViewer.setText(data.getViewCount() + " Viewers");
		}
	}
	
	/**
	 * Pending ticks are removed before the first one is scheduled a second later, so calling this
	 * twice does not leave two tick chains counting at once.
	 */
	public void startBroadcasting() {
		timer = 0;
	    handler.removeCallbacks(this);
	    handler.postDelayed(this, 1000);
	}

	/**
	 * Only cancels the ticks; the timer text keeps the last shown time until the first tick after
	 * the next start.
	 */
	public void stopBroadcasting() {
		timer = 0;
		handler.removeCallbacks(this);
	}

	/**
	 * Each tick re-posts itself, forming a one-second loop that runs until stopBroadcasting()
	 * removes it; after 65 ticks convertMS receives 65000 ms.
	 */
	public void run() {
		timer ++;
		tvTimer.setText(Utils.convertMS(timer * 1000));
		handler.postDelayed(this, 1000);
	}
}
