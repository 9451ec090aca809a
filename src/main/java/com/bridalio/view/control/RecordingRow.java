/*
 * Builds one list row for a channel: a thumbnail box on the left with the duration overlaid at its
 * bottom, a favourite toggle on the right, and a three-line name between them. The constructor
 * lays out every child from the given row width and height. update(Channel) then fills the
 * thumbnail, name, duration and favourite state from a channel. The toggle is created hidden; when
 * its listener receives state true, it shows a confirmation dialog that the negative button
 * dismisses.
 */
package com.bridalio.view.control;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.IToggleView;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.player.R;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;

public class RecordingRow extends RelativeLayout {
	ImageView ivThumb = null;
	ToggleView tvFav = null;
	TextView tvSongName = null;
	TextView tvDuration = null;

	Channel channel;
	Context context;
	MainActivity controller = null;

	public RecordingRow(final Context context, MainActivity controller,
	                    int width, int height) {
		super(context);

		this.context = context;
		this.controller = controller;
		// These ids only anchor RelativeLayout rules among this row's children, so they need only
		// differ from each other within the row.
		int ID_THUMB = 1;
		int ID_FAV = 2;
		int ID_VIDEO_NAME = 3;
		// The gap before the name is a fortieth of the row width, for example 20 px for an 800 px
		// row.
		int padding = width / 40;
		
		int paddingThumb = DisplayUtils.dpToPixels(5);
		// Layout Thumb
		// Thiet lap RelaiveLayout chua anh de lay vi tri
		RelativeLayout rlThumb = new RelativeLayout(context);
		rlThumb.setId(ID_THUMB);
		// The thumb box is the row height minus the top and bottom margins, with width at 14:9 of
		// that. With height 100 and 10 px margins: 80 * 14 / 9 = 1120 / 9 = 124 px. Multiplying
		// first means integer division loses under one pixel.
		LayoutParams lpThumb = new LayoutParams((height - paddingThumb * 2)
				* 14/9, height - paddingThumb * 2);
		lpThumb.leftMargin = paddingThumb;
		lpThumb.topMargin = paddingThumb;
		lpThumb.bottomMargin = paddingThumb;
		lpThumb.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(rlThumb, lpThumb);

		ivThumb = new ImageView(context);
		ivThumb.setScaleType(ScaleType.FIT_XY);
		ivThumb.setImageResource(R.drawable.default_image);
		LayoutParams lp4 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		rlThumb.addView(ivThumb, lp4);

		// The toggle starts off with immediately false, so a tap neither flips nor redraws it; the
		// null listener is replaced just below.
		tvFav = new ToggleView(context, false, R.drawable.btn_fav_channle_on,
				R.drawable.btn_fav_channel_off, false, null);
		tvFav.setId(ID_FAV);
		tvFav.setBackgroundResource(R.drawable.bg_white_button);
		tvFav.setOnStateChangeListener(new IToggleView.setOnStateChangeListener() {

			@Override
			public void onStateChange(ToggleView button, boolean state) {
				// Because the toggle does not flip on tap, state is its current value: the dialog
				// opens only when a toggle that is already on is tapped.
				if (state) {
					Dialog dialog = Dialog.showDialog(context, 3,
							context.getString(R.string.confirm_dislike_channel));
					dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

						@Override
						public void onClickPositiveBtn(Dialog dialog, Object obj) {
						}

						@Override
						public void onClickNeutralBtn(Dialog dialog, Object obj) {
						}

						@Override
						public void onClickNegativeBtn(Dialog dialog, Object obj) {
							// The negative button closes the dialog.
							dialog.dismiss();
						}
					});
				}
			}
		});
		// The toggle is half the row height wide; its height follows the image.
		LayoutParams lp5 = new LayoutParams(height / 2,
				LayoutParams.WRAP_CONTENT);
		lp5.addRule(RelativeLayout.CENTER_VERTICAL);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(tvFav, lp5);
		// The toggle starts hidden, but update still keeps its state in step with the channel.
		tvFav.setVisibility(GONE);

		// Layout Song Name
		tvSongName = new TextView(context);
		tvSongName.setTextColor(0xFFFFFFFF);
		tvSongName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.dpToPixels(15));
		tvSongName.setId(ID_VIDEO_NAME);
		tvSongName.setLines(3);
		tvSongName.setGravity(Gravity.CENTER_VERTICAL);
		tvSongName.setEllipsize(TruncateAt.END);
		// The name spans the full row height and sits between the thumb box and the toggle through
		// RIGHT_OF and LEFT_OF, with three fixed lines and an end ellipsis.
		LayoutParams lp2 = new LayoutParams(LayoutParams.FILL_PARENT, height);
		lp2.leftMargin = padding;
		lp2.addRule(RelativeLayout.RIGHT_OF, ID_THUMB);
		lp2.addRule(RelativeLayout.LEFT_OF, ID_FAV);
		tvSongName.setLayoutParams(lp2);
		addView(tvSongName);

		// Layout Song Duration
		int padd = DisplayUtils.dpToPixels(3);
		tvDuration = new TextView(context);
		tvDuration.setTextColor(0xFFFFFFFF);
		tvDuration.setBackgroundColor(0xAA000000);
		tvDuration.setPadding(padd, 0, padd, 0);
		tvDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.dpToPixels(12));
		tvDuration.setSingleLine();
		tvDuration.setEllipsize(TruncateAt.END);
		LayoutParams lpSongDuration = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpSongDuration.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvDuration.setLayoutParams(lpSongDuration);
		// Added to the thumb box rather than the row, so ALIGN_PARENT_BOTTOM pins it over the
		// thumbnail's bottom-left corner, drawn above the image.
		rlThumb.addView(tvDuration);
	}

	public void update(Channel channel) {
		// A null channel is ignored, and the row keeps showing the previous channel.
		if (channel != null) {
			this.channel = channel;
			File imgFile = new File(channel.getThumbPath());
			// The default image is the fallback when no file exists, so a reused row never keeps
			// an older channel's picture.
			if (imgFile.exists()) {
				UrlImageViewHelper.setUrlDrawable(ivThumb, channel.getThumbPath());
			} else {
				ivThumb.setImageResource(R.drawable.default_image);
			}

			tvSongName.setText(channel.getName());
			tvDuration.setText(channel.getDurationStr());
			// setState redraws the toggle without calling its listener, so syncing from data never
			// opens the dialog.
			tvFav.setState(channel.isFavourite());
		}
	}

}
