/*
 * Builds a fixed help screen: a title bar with a left menu icon, a right favourite-channel icon
 * and a centred "Quick Help" label, above a guide image that scrolls sideways. The constructor
 * builds everything at once and keeps the bar height in heightTitle, so update can later resize
 * the image against Device.height. Both icon taps go to Global.onTitleClick, which must be set
 * before a tap arrives or the call throws.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Utils;

public class HelpLayout extends RelativeLayout{
	
	int width;
	int height;
	/**
	 * Title bar height in pixels after the 5/6 reduction; update reuses it, so it must stay equal
	 * to the bar's real height.
	 */
	int heightTitle;
	Context context;
	ImageView userGuide;
	
    public HelpLayout(Context context, int width, int height) {
	 	super(context);
	 	
	 	this.context = context;
		this.width = width;
		this.height = height;
		addView();
    }

	private void addView() {
		
		final int ID_TITLE = 1;
		final int ID_MENU_BTN = 2;
		final int ID_FAV_CHANNEL = 3;
		
		Resources resources  = getResources();
		int paddingSide = DisplayUtils.dpToPixels(20);
		int paddingTop = DisplayUtils.dpToPixels(10);
		
		//title
		heightTitle = (int) resources.getDimension(R.dimen.height_title_port);
		// Example: a 120 px dimension gives 120 * 5 / 6 = 100 px.
		heightTitle = heightTitle * 5 / 6;
		
		RelativeLayout rlTitle = new RelativeLayout(context);
		rlTitle.setId(ID_TITLE);
		rlTitle.setBackgroundResource(R.drawable.bg_header_port);
		rlTitle.setPadding(paddingTop, 0, paddingTop, DisplayUtils.dpToPixels(2));
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
				 	RelativeLayout.LayoutParams.MATCH_PARENT,heightTitle);
	 	addView(rlTitle, lp);
	 	
	 	//menu btn
	 	ImageView ivMenu = new ImageView(context);
	 	ivMenu.setAdjustViewBounds(true);
	 	ivMenu.setId(ID_MENU_BTN);
		ivMenu.setImageDrawable(DisplayUtils.createStateList(context, R.drawable.btn_menu, R.drawable.btn_menu_active));
	 	// Square icon at 3/5 of the bar height (100 px gives 60 px). With no horizontal rule it
	 	// sits at the left edge.
	 	lp = new RelativeLayout.LayoutParams(heightTitle * 3/5, heightTitle * 3/5);
	 	lp.addRule(RelativeLayout.CENTER_VERTICAL);
	 	rlTitle.addView(ivMenu, lp);
	 	
	 	ivMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Global.onTitleClick.OnClickLeftMenu(v, null);
			}
		});
		
		//fav channel
		ImageView ivFavChannel = new ImageView(context);
		ivFavChannel.setAdjustViewBounds(true);
	 	ivFavChannel.setId(ID_FAV_CHANNEL);
		ivFavChannel.setImageDrawable(DisplayUtils.createStateList(context, R.drawable.btn_fav_channel, R.drawable.btn_fav_channel_active));
	 	lp = new RelativeLayout.LayoutParams(heightTitle * 3/5, heightTitle * 3/5);
	 	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	 	lp.addRule(RelativeLayout.CENTER_VERTICAL);
	 	rlTitle.addView(ivFavChannel, lp);
		
	 	ivFavChannel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Global.onTitleClick.OnClickRightMenu(v, null);
			}
		});
		
	 	// Text size comes from the bar height; for example, 100 / 1.8 is about 55.6.
	 	TextView name = Utils.getTextViewTitle(context, "Quick Help", heightTitle / 1.8f);
	 	lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	 	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
	 	rlTitle.addView(name, lp);
	 	
	 	//userguide
	 	userGuide = new ImageView(context);
	 	userGuide.setImageResource(R.drawable.guide);
	 	userGuide.setScaleType(ImageView.ScaleType.FIT_XY);
	 	
	 	RelativeLayout layout = new RelativeLayout(context);
	 	int heightUserGuide = height - heightTitle;
	 	// Width keeps a fixed 878:480 ratio to height. With height 800 and a 100 px bar, the image
	 	// is 700 px tall and 700 * 878 / 480 = 1280 px wide after integer division. FIT_XY
	 	// stretches the drawable to exactly this box.
	 	lp = new RelativeLayout.LayoutParams(heightUserGuide * 878/480, heightUserGuide);
	 	
	 	layout.addView(userGuide, lp);
	 	HorizontalScrollView scroll = new HorizontalScrollView(context);
	 	scroll.setHorizontalScrollBarEnabled(false);
	 	scroll.setVerticalScrollBarEnabled(false);
	 	// The inner RelativeLayout wraps the image because HorizontalScrollView accepts only one
	 	// direct child.
	 	scroll.addView(layout);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// ID_TITLE on the bar is what lets the scroll view sit BELOW it and take the remaining
		// height.
		lp.addRule(RelativeLayout.BELOW, ID_TITLE);
		addView(scroll, lp);
	}
	
	/**
	 * Recomputes the image box with the same ratio, but from the current Device.height minus the
	 * bar rather than the height given to the constructor.
	 */
	public void update(){
		if(userGuide != null){
		 	int heightUserGuide = Device.height - heightTitle;
		 	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(heightUserGuide * 878/480, heightUserGuide);
		 	userGuide.setLayoutParams(lp);
		}
	}
}
