/*
 * Builds a tile that previews one channel: a full-size thumbnail, a bottom info bar with the
 * channel name and last update time, a centered "Offline" label and, when needed, a centered
 * spinner. The constructor stores the size and builds every child once through init. After that,
 * update(Channel) is the main entry point: it uses the channel's previewing state to decide which
 * of the thumbnail, spinner and label are visible. The spinner is created only when startWaitting
 * is first called, stopWaitting only hides it, and update removes it and clears the field, so the
 * field may be null at any time.
 */
package com.bridalio.view.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.data.Channel;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Tools;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;

public class PreviewChannelView extends RelativeLayout {

	// View width, height
	int width = 0;
	int height = 0;

	ImageView ivThumb;
	TextView tvNotification, tvTimeUpdate;
	private String timeUpdate = null;
	public Bitmap image = null;
	Context context = null;
	Channel channel = null;
	TextView tvName = null;
	ProgressBar progressBar = null;

	public PreviewChannelView(Context context, int width, int height) {
		super(context);
		this.context = context;
		this.width = width;
		this.height = height;
		init();
	}

	public void init() {
		this.setBackgroundResource(R.drawable.background_preview_channel);
		int padding = DisplayUtils.dpToPixels(10);
		ivThumb = new ImageView(context);
		ivThumb.setScaleType(ScaleType.FIT_XY);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(ivThumb, lp);
		ivThumb.setVisibility(View.GONE);

		// The info bar takes a fifth of the view height, and both text sizes are pixels derived
		// from it. For height 200 the bar is 40 px, the time text is 40 / 2.2 ≈ 18.2 px and the
		// name text is 40 / 2 = 20 px; integer division rounds odd heights down.
		int heightInfo = height / 5;
		RelativeLayout rlInfo = new RelativeLayout(context);
		LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,
				heightInfo);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlInfo.setBackgroundResource(R.drawable.bar_preview_channel);
		addView(rlInfo, lp1);

		tvTimeUpdate = new TextView(context);
		tvTimeUpdate.setSingleLine();
		tvTimeUpdate.setEllipsize(TruncateAt.END);
		tvTimeUpdate.setTextColor(0xAAFFFFFF);
		tvTimeUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (heightInfo / 2.2f));
		// The name label is placed with LEFT_OF this id, so it ends at the time label's left edge;
		// the two ids must keep matching.
		tvTimeUpdate.setId(1);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp2.setMargins(0, 0, padding, 0);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlInfo.addView(tvTimeUpdate, lp2);

		tvName = new TextView(context);
		tvName.setSingleLine();
		tvName.setEllipsize(TruncateAt.MARQUEE);
		// Selection is what makes the MARQUEE ellipsize scroll a name that is too long for one
		// line.
		tvName.setSelected(true);
		tvName.setTextColor(0xAAFFFFFF);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightInfo / 2);
		LayoutParams lpName = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lpName.addRule(RelativeLayout.LEFT_OF, 1);
		lpName.rightMargin = padding;
		lpName.leftMargin = padding;
		lpName.addRule(CENTER_VERTICAL);
		rlInfo.addView(tvName, lpName);

		tvNotification = new TextView(context);
		tvNotification.setTextColor(0xFFFFFFFF);
		tvNotification.setShadowLayer(DisplayUtils.dpToPixels(2), 0, 0,
				0xFF000000);
		tvNotification.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.dpToPixels(25));
		tvNotification.setText("Offline");
		LayoutParams lpText = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpText.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(tvNotification, lpText);
		tvNotification.setVisibility(GONE);
	}

	/**
	 * Bat dau waitting load preview
	 */
	public void startWaitting() {
		// The first call creates the spinner and adds it last, so it is drawn on top. Later calls
		// reuse it, show it again and raise it above the thumbnail and label.
		if (progressBar == null) {
			// bat dau waitting vao chua co viewWaitting
			progressBar = new ProgressBar(context);
			int heightProgress = DisplayUtils.dpToPixels(30);
			LayoutParams lpWaiting = new LayoutParams(heightProgress,
					heightProgress);
			lpWaiting.addRule(CENTER_IN_PARENT);
			addView(progressBar, lpWaiting);
		} else {
			// bat waitting khi viewWaitting != null nghia la dang co
			// viewWaitting
			progressBar.setVisibility(VISIBLE);
			progressBar.bringToFront();
		}
	}

	/**
	 * Dung viec waitting
	 */
	public void stopWaitting() {
		// Only hides the spinner; update is the method that removes it and resets the field to
		// null.
		if (progressBar != null) {
			progressBar.setVisibility(GONE);
		}
	}

	/**
	 * Update channel
	 * 
	 * @param channel
	 */
	public void update(Channel channel) {
		this.channel = channel;
		int state = channel.getPreviewingState();

		// Reads the stored update time for this channel's URL. When none is stored, the text is
		// cleared so a reused tile does not keep the previous channel's time.
		String updateTime = (String) Tools.getSharedPreferences(context, "share_reference_time_update_preview",
				channel.getUrl(), null);
		if (updateTime != null) {
			tvTimeUpdate.setText(updateTime);
		} else {
			tvTimeUpdate.setText("");
		}
		// In state 3 only the spinner changes, so the thumbnail keeps whatever visibility the
		// previous update gave it.
		if (state == 3) {
			// dang cho load preview
			startWaitting();
		} else {
			// Any other state removes the spinner entirely, so a later startWaitting builds a new
			// one.
			if (progressBar != null) {
				removeView(progressBar);
				progressBar = null;
			}
			File imgFile = new File(channel.getThumbPath());
			// The thumbnail is shown only when a file exists at the thumb path; otherwise the
			// image view is hidden.
			if (imgFile.exists()) {
				// anh thumbnail da ton tai
				if (ivThumb.getVisibility() != View.VISIBLE) {
					ivThumb.setVisibility(View.VISIBLE);
				}
				UrlImageViewHelper.setUrlDrawable(ivThumb, channel.getThumbPath());
			} else {
				// chua co anh thumbnail trong thu muc
				ivThumb.setVisibility(View.GONE);
			}
		}
		// This check runs after the thumbnail step. In state 2 the thumbnail is hidden even if it
		// was just shown, leaving only the Offline label. Every other state hides the label.
		if (state == 2) {
			// kenh offline
			if (tvNotification.getVisibility() != View.VISIBLE) {
				tvNotification.setVisibility(View.VISIBLE);
			}
			if (ivThumb.getVisibility() == View.VISIBLE) {
				ivThumb.setVisibility(View.GONE);
			}
		} else {
			if (tvNotification.getVisibility() == View.VISIBLE) {
				tvNotification.setVisibility(View.GONE);
			}
		}
		tvName.setText(channel.getName());
	}

	/**
	 * Tra ve thoi gian preview
	 */
	public String getTimeUpdate() {
		return timeUpdate;
	}

	/**
	 * Dat gia tri cho thoi gian preview
	 * @param duration
	 */
	public void setTimeUpdate(String duration) {
		this.timeUpdate = duration;
	}

	/**
	 * Tra ve anh thumb
	 */
	public Bitmap getImage() {
		return image;
	}

	/**
	 * Set anh thumb
	 * @param image
	 */
	public void setImage(final Bitmap image) {
		this.image = image;
	}
}
