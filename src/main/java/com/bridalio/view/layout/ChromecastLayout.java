/*
 * Builds a cast status panel entirely in code: a Reconnect button at the top right, the route
 * name, playback state and media name stacked on the left, and a seek bar along the bottom with a
 * time label above it. update() fills every text from a ChromecastData snapshot. The Reconnect
 * button asks ChromecastManager to play the current channel again. The seek bar callbacks are
 * empty, so dragging moves only the widget.
 */
package com.bridalio.view.layout;

import android.graphics.Color;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridalio.activity.MainActivity;
import com.bridalio.chromecast.ChromecastData;
import com.bridalio.chromecast.ChromecastManager;
import com.bridalio.chromecast.IChromecast;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Utils;

public class ChromecastLayout extends RelativeLayout implements
		SeekBar.OnSeekBarChangeListener, IChromecast.IChromecastView, View.OnClickListener {

	SeekBar sbTime;
	MainActivity activity;
	int width, height;
	TextView tvTime;
	TextView tvName;
	TextView tvState;
	TextView tvInfo;

	public ChromecastLayout(MainActivity context, int _width, int _height) {
		super(context);
		activity = context;
		width = _width;
		height = _height;
		addView();
	}

	/**
	 * Tag that onClick checks to recognise the Reconnect button.
	 */
	public static final int TAG_RECONNECT = 1;

	/**
	 * Positions rely on RelativeLayout rules that name sibling ids set with setId: 7 Reconnect, 4
	 * info, 6 state, 5 name, 3 seek bar and 2 time. These ids must stay unique and match the rules
	 * that refer to them.
	 */
	private void addView() {
		int padding = DisplayUtils.dpToPixels(10);
		setPadding(padding, padding, padding, padding);
		TextView tvReconnect = new TextView(activity);
		tvReconnect.setTextColor(Color.WHITE);
		tvReconnect.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.dpToPixels(18));
		tvReconnect.setSingleLine();
		tvReconnect.setId(7);
		tvReconnect.setText("Reconnect");
		tvReconnect.setOnClickListener(this);
		tvReconnect.setTag(TAG_RECONNECT);
		tvReconnect.setBackgroundResource(R.drawable.bg_dark_button);
		// Vertical padding is one third of the 10dp horizontal padding.
		tvReconnect.setPadding(padding, padding / 3, padding, padding / 3);
		tvReconnect.setShadowLayer(DisplayUtils.dpToPixels(2), 0, 0,
				Color.BLACK);
		RelativeLayout.LayoutParams lepp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lepp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(tvReconnect, lepp);

		tvInfo = new TextView(activity);
		tvInfo.setTextColor(Color.WHITE);
		tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.dpToPixels(25));
		tvInfo.setSingleLine();
		tvInfo.setId(4);
		tvInfo.setShadowLayer(DisplayUtils.dpToPixels(2), 0, 0, Color.BLACK);
		RelativeLayout.LayoutParams lepi = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Info spans the width left of the Reconnect button (id 7), so a long route name cannot
		// overlap it.
		lepi.addRule(RelativeLayout.LEFT_OF, 7);
		addView(tvInfo, lepi);

		tvState = new TextView(activity);
		tvState.setTextColor(Color.WHITE);
		tvState.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.dpToPixels(20));
		tvState.setSingleLine();
		tvState.setId(6);
		tvState.setShadowLayer(DisplayUtils.dpToPixels(2), 0, 0, Color.BLACK);
		RelativeLayout.LayoutParams leps = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// State sits below info (id 4), and the name block sits below state (id 6), giving a
		// three-line stack.
		leps.addRule(RelativeLayout.BELOW, 4);
		addView(tvState, leps);

		tvName = new TextView(activity);
		tvName.setTextColor(Color.WHITE);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.dpToPixels(18));
		// The media name may wrap to two lines and is then cut with an ellipsis at the end.
		tvName.setMaxLines(2);
		tvName.setEllipsize(TextUtils.TruncateAt.END);
		tvName.setId(5);
		tvName.setShadowLayer(DisplayUtils.dpToPixels(2), 0, 0, Color.BLACK);
		RelativeLayout.LayoutParams lepn = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lepn.addRule(RelativeLayout.BELOW, 6);
		addView(tvName, lepn);

		sbTime = new SeekBar(activity);
		sbTime.setId(3);
		sbTime.setOnSeekBarChangeListener(this);
		sbTime.setThumb(DisplayUtils.createStateList(activity,
				R.drawable.ic_thumb_normal, R.drawable.ic_thumb_press));
		sbTime.setProgressDrawable(activity.getResources().getDrawable(
				R.drawable.bg_seekbar_process));
		// Extra 5dp side padding is applied only below API level 11.
		if ( Device.apiLevel < 11 ) {
			sbTime.setPadding(DisplayUtils.dpToPixels(5), 0, DisplayUtils.dpToPixels(5), 0);
		}
		RelativeLayout.LayoutParams leps_ = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		leps_.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(sbTime, leps_);

		tvTime = new TextView(activity);
		tvTime.setTextColor(0xaaffffff);
		tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.dpToPixels(12));
		tvTime.setTypeface(DisplayUtils.createFont(activity, "roboto_bold.ttf"));
		tvTime.setShadowLayer(DisplayUtils.dpToPixels(1), 0, 0, Color.BLACK);
		tvTime.setId(2);
		tvTime.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams lept_ = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lept_.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The time label is right-aligned directly above the seek bar, found through id 3.
		lept_.addRule(RelativeLayout.ABOVE, 3);
		addView(tvTime, lept_);
	}

	@Override
	public void update(ChromecastData _data) {
		MediaRouter.RouteInfo info = _data.getChromecast();
		tvInfo.setText(info.getName());

		// State codes map 0 to Idle, 1 to playing, 2 to Pause and 3 to Buffering; any other value
		// shows Unknown.
		int state = _data.getState();
		if (state == 0) {
			tvState.setText("Idle");
		} else if (state == 3) {
			tvState.setText("Buffering");
		} else if (state == 2) {
			tvState.setText("Pause");
		} else if (state == 1) {
			tvState.setText("Now Playling");
		} else {
			tvState.setText("Unknown");
		}

		Channel channel = _data.getChannel();
		// With no channel in the data, the name falls back to a placeholder text.
		if (channel != null) {
			tvName.setText(channel.getName());
		} else {
			tvName.setText("Unknown Media");
		}
		// Both values go through Utils.convertMS and are shown as "current / total".
		String total = Utils.convertMS(_data.getDuration());
		String current = Utils.convertMS(_data.getCurrent());
		tvTime.setText(current + " / " + total);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		// The instanceof check keeps views with other tag types from failing the cast; a match
		// replays Channel.currentChannel.
		if (v.getTag() instanceof Integer && ((Integer)v.getTag()) == TAG_RECONNECT) {
			ChromecastManager.playChannel(Channel.currentChannel);
		}
	}
}
