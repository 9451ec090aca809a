/*
 * Builds the live-channel preview screen entirely in code, with no layout resource. A title bar
 * holds a left menu button, a right favourite-channel button and a centred "Preview" label. Below
 * it, a ScrollView holds a two-column grid with one PreviewChannelView per entry of
 * Channel.getLiveChannels(). The two buttons forward their clicks to Global.onTitleClick. The grid
 * is built once, in the constructor.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridalio.Interface.ILogin;
import com.bridalio.data.Channel;
import com.bridalio.data.Global;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Utils;
import com.bridalio.view.control.PreviewChannelView;

import java.util.ArrayList;

public class PreviewLayout extends RelativeLayout {
	/**
	 * View ids used inside this layout. The scroll area is placed BELOW ID_TITLE, so the title
	 * must keep that id.
	 */
	public static final int ID_TITLE = 1;
	public static final int ID_MENU_BTN = 2;
	public static final int ID_FAV_CHANNEL = 3;
	public static final int BG_LOGIN = 0xFF007D37;
	public static final int BG_LOGIN_PRESS = 0xFF004A21;
	public static final int BG_LOGIN_FACE = 0xFF3B5A9B;
	public static final int BG_LOGIN_FACE_PRESS = 0xFF192642;
	public static final int COLOR_USER = 0xBBFFFFFF;
	Context context;
	int width, height;
	ArrayList<Channel> channels;

	public PreviewLayout(Context context, int width, int height,
			ILogin delegate) {
		super(context);
		this.context = context;
		this.width = width;
		this.height = height;
		addView();
	}

	private void addView() {
		Resources resources = getResources();
		setBackgroundColor(0xFF292930);
		int padding = DisplayUtils.dpToPixels(10);
		int heightTitle = (int) resources.getDimension(R.dimen.height_title_port);
		// The title is 5/6 of the portrait title dimension; for example, 120px becomes 100px.
		heightTitle = heightTitle * 5 / 6;

		RelativeLayout rlTitle = new RelativeLayout(context);
		rlTitle.setId(ID_TITLE);
		rlTitle.setBackgroundResource(R.drawable.bg_header_port);
		rlTitle.setPadding(padding, 0, padding, DisplayUtils.dpToPixels(2));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				heightTitle);
		addView(rlTitle, lp);

		ImageView ivMenu = new ImageView(context);
		ivMenu.setAdjustViewBounds(true);
		ivMenu.setId(ID_MENU_BTN);
		ivMenu.setImageDrawable(DisplayUtils.createStateList(context,
				R.drawable.btn_menu, R.drawable.btn_menu_active));
		// Both buttons are square at 3/5 of the title height, so 60x60 for a 100px title.
		lp = new LayoutParams(heightTitle * 3 / 5, heightTitle *3/5);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlTitle.addView(ivMenu, lp);
		ivMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.onTitleClick.OnClickLeftMenu(v, null);
			}
		});

		ImageView ivFavChannel = new ImageView(context);
		ivFavChannel.setAdjustViewBounds(true);
		ivFavChannel.setId(ID_FAV_CHANNEL);
		ivFavChannel.setImageDrawable(DisplayUtils.createStateList(context,
				R.drawable.btn_fav_channel, R.drawable.btn_fav_channel_active));
		lp = new LayoutParams(heightTitle * 3 / 5,heightTitle *3/5);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlTitle.addView(ivFavChannel, lp);
		ivFavChannel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.onTitleClick.OnClickRightMenu(v, null);
			}
		});

		TextView name = Utils.getTextViewTitle(context, "Preview",
				heightTitle / 1.8f);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlTitle.addView(name, lp);
		
		RelativeLayout rlChannels = new RelativeLayout(context);
		rlChannels.setPadding(padding, padding, padding, padding);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(rlChannels);
		lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, ID_TITLE);
		addView(scroll, lp);

		channels = Channel.getLiveChannels();
		// Three paddings cover the left edge, the gap between columns and the right edge. For
		// example, width 1000 with padding 20 gives (1000 - 60) / 2 = 470 per cell and a height of
		// 470 * 10 / 16 = 293 (integer division).
		int widthPre = (width - padding * 3) / 2;
		int heightPre = widthPre * 10 / 16;
		// Two-column grid; each channel view's id is its index + 1
		for (int i = 0; i < channels.size(); i++) {
			PreviewChannelView channel = new PreviewChannelView(context,
					widthPre, heightPre);
			channel.update(channels.get(i));
			channel.setId(i + 1);
			lp = new LayoutParams(widthPre,
					heightPre);
			// Index 0 has no rules and sits at the top-left. Index 1 sits to the right of id 1.
			if (i != 0) {
				if (i == 1)
					lp.addRule(RelativeLayout.RIGHT_OF, 1);
				else if (i % 2 == 0) {
					// Even indices start a new row in the left column. For example, i=2 goes below
					// id 2 (index 1), the right cell of the row above.
					lp.addRule(RelativeLayout.BELOW, i);
					lp.topMargin = padding;
				} else if (i % 2 == 1) {
					// For example, i=3 goes right of id 3 (index 2) and below id 2 (index 1). The
					// cells in both columns carry a topMargin for the vertical spacing of the row.
					lp.addRule(RelativeLayout.RIGHT_OF, i);
					lp.addRule(RelativeLayout.BELOW, i - 1);
					lp.topMargin = padding;
				}
			}
			rlChannels.addView(channel, lp);
		}
	}
	
	public void update() {

	}
}
