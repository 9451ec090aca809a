/*
 * Builds one list row for a channel with the same layout as the recording row: a thumbnail box
 * with the duration overlaid, a three-line name and a favourite button on the right. Here the
 * button is an ImageStateView keyed by three integer states; it is visible from the start and
 * calls the MainActivity's likeChannel. update(Channel) fills the row from a channel and sets the
 * button to 1 or -1 from isFavourite.
 */
package com.bridalio.view.control;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.util.HashMap;

public class VideoRow extends RelativeLayout {
	ImageView ivThumb = null;
	ImageStateView tvFav = null;
	TextView tvSongName = null;
	TextView tvDuration = null;

	Channel channel;
	Context context;
	MainActivity controller = null;

	public VideoRow(Context context, MainActivity controller, int width, int height) {
		super(context);

		this.context = context;
		this.controller = controller;
		int ID_THUMB = 1;
		int ID_FAV = 2;
		int ID_VIDEO_NAME = 3;
		// The gap before the name is a fortieth of the row width, so a 720 px row gives 18 px.
		int padding = width / 40;

		int paddingThumb = DisplayUtils.dpToPixels(5);
		// Layout Thumb
		// Thiet lap RelaiveLayout chua anh de lay vi tri
		RelativeLayout rlThumb = new RelativeLayout(context);
		rlThumb.setId(ID_THUMB);
		// The thumb box is the row height less both margins, with width at 14/9 of that. Height
		// 120 with 10 px margins gives 100 * 14 / 9 = 155 px.
		LayoutParams lpThumb = new LayoutParams((height - paddingThumb * 2) * 14 / 9, height
				- paddingThumb * 2);
		lpThumb.leftMargin = paddingThumb;
		lpThumb.topMargin = paddingThumb;
		lpThumb.bottomMargin = paddingThumb;
		lpThumb.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(rlThumb, lpThumb);

		ivThumb = new ImageView(context);
		ivThumb.setScaleType(ScaleType.FIT_XY);
		ivThumb.setImageResource(R.drawable.default_image);
		LayoutParams lp4 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rlThumb.addView(ivThumb, lp4);

		// -1: chua like, 0: dang xu ly, 1: da like
		HashMap<Integer, Object> hashMap = new HashMap<Integer, Object>();
		hashMap.put(-1, R.drawable.btn_fav_channel_off);
		hashMap.put(0, R.drawable.loading_white);
		hashMap.put(1, R.drawable.btn_fav_channle_on);
		// The map goes from state value to drawable resource. update only ever sets 1 or -1; state
		// 0 is never set inside this class.
		tvFav = new ImageStateView(context, hashMap);
		tvFav.setId(ID_FAV);
		tvFav.setBackgroundResource(R.drawable.bg_white_button);
		tvFav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Taps are ignored while the button is in state 0, so likeChannel is not called
				// again until the state leaves 0. The channel is read when the tap happens, so it
				// is the one from the latest update, or null before any update.
				if (tvFav.getCurrentState() != 0) {
					controller.likeChannel(channel, view);
				}
			}
		});
		// The button is a third of the row height wide, with a small right margin.
		LayoutParams lp5 = new LayoutParams(height / 3, LayoutParams.WRAP_CONTENT);
		lp5.addRule(RelativeLayout.CENTER_VERTICAL);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp5.rightMargin = DisplayUtils.dpToPixels(5);
		addView(tvFav, lp5);

		// Layout Song Name
		tvSongName = new TextView(context);
		tvSongName.setTextColor(Color.WHITE);
		tvSongName.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(15));
		tvSongName.setId(ID_VIDEO_NAME);
		tvSongName.setLines(3);
		tvSongName.setGravity(Gravity.CENTER_VERTICAL);
		tvSongName.setEllipsize(TruncateAt.END);
		LayoutParams lp2 = new LayoutParams(LayoutParams.FILL_PARENT, height);
		lp2.leftMargin = padding;
		lp2.addRule(RelativeLayout.RIGHT_OF, ID_THUMB);
		// The name fills the space between the thumb box and the favourite button.
		lp2.addRule(RelativeLayout.LEFT_OF, ID_FAV);
		tvSongName.setLayoutParams(lp2);
		addView(tvSongName);

		// Layout Song Duration
		int padd = DisplayUtils.dpToPixels(3);
		tvDuration = new TextView(context);
		tvDuration.setTextColor(Color.WHITE);
		tvDuration.setBackgroundColor(0xAA000000);
		tvDuration.setPadding(padd, 0, padd, 0);
		tvDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(12));
		tvDuration.setSingleLine();
		tvDuration.setEllipsize(TruncateAt.END);
		LayoutParams lpSongDuration = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpSongDuration.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvDuration.setLayoutParams(lpSongDuration);
		// Added to the thumb box, so the duration sits over the thumbnail's bottom-left corner.
		rlThumb.addView(tvDuration);
	}

	public void update(Channel channel) {
		// A null channel is ignored, and the row keeps its previous content.
		if (channel != null) {
			this.channel = channel;
			File imgFile = new File(channel.getThumbPath());
			// The default image is the fallback when no thumb file exists, so a reused row never
			// keeps an older picture.
			if (imgFile.exists()) {
				UrlImageViewHelper.setUrlDrawable(ivThumb, channel.getThumbPath());
			} else {
				ivThumb.setImageResource(R.drawable.default_image);
			}

			tvSongName.setText(channel.getName());
			tvDuration.setText(channel.getDurationStr());
			// Maps the favourite flag onto the map's keys: true becomes 1 and false becomes -1.
			tvFav.setState(channel.isFavourite() ? 1 : -1);
		}
	}
}
