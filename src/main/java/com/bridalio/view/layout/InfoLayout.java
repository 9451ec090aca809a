/*
 * Builds one overlay panel, chosen once by the type constant passed to the constructor: a message,
 * a message with a back button, a spinner with a loading label, a connection error, empty
 * playlist, song or pinned-playlist prompts, or a login prompt. Everything is built in the
 * constructor, so changing type afterwards rebuilds nothing. The params array carries per-type
 * values read by position, mostly a text color at index 0. Only the login button reports clicks,
 * and they reach the listener set through setOnLoginClickListener.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.Interface.IInfoLayout;
import com.bridalio.data.Device;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;

public class InfoLayout extends RelativeLayout implements View.OnClickListener{

	/**
	 * Set from the constructor. A value that matches no TYPE_ constant leaves the panel empty
	 * except for its padding and background.
	 */
	int type = -1;
	/**
	 * Entries are read by index with casts, so each type needs the right shapes. A wrong type
	 * throws ClassCastException, and a null entry throws NullPointerException on unboxing. The
	 * login type never reads this array.
	 */
	Object[] params;
	Context context;
	/**
	 * Only the login button notifies this listener; while it is null, login taps are ignored.
	 */
	IInfoLayout.setOnLoginClickListener onLogin;
	public static final int TYPE_INFO = 0;
	public static final int TYPE_LOADING = 1;
	public static final int TYPE_NO_CONNECTION = 2;
	public static final int TYPE_NO_PLAYLIST = 3;
	public static final int TYPE_NO_SONG = 4;
	public static final int TYPE_LOGIN_REQUEST = 5;
	public static final int TYPE_NO_PINNED_PLAYLIST = 6;
	public static final int TYPE_INFO_WITH_BACK_BTN = 7;
	
	public InfoLayout(Context context, int type, Object[] params) {
		super(context);
		this.type = type;
		this.params = params;
		this.context = context;
		addView();
		// View.setOnClickListener makes the view clickable even with a null listener, so the
		// overlay consumes taps instead of letting them fall through to views behind it.
		setOnClickListener(null);
		// ARGB with alpha 0x44, which gives a translucent black dim over whatever is behind.
		setBackgroundColor(0x44000000);
	}

	/**
	 * Ids 1 and 2 are reused in every branch. That works because only one branch runs, and ids
	 * only need to be unique among the siblings that refer to each other.
	 */
	private void addView() {
		int padding = DisplayUtils.dpToPixels(10);
		setPadding(padding, padding, padding, padding);
		
		if(type == TYPE_INFO){
			
			final int ID_TEXT = 1;
			TextView tvText = new TextView(context);
			tvText.setId(ID_TEXT);
			// params[1] must be a String, and params[0] an Integer used as the text color.
			tvText.setText((String)params[1]);
			tvText.setPadding(DisplayUtils.dpToPixels(20), 0, DisplayUtils.dpToPixels(20), 0);
			
			tvText.setTextSize(17);
			tvText.setGravity(Gravity.CENTER);
			tvText.setTextColor((int)params[0]);
		 	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
		 			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		 	addView(tvText, lp);
			
		}else if(type == TYPE_INFO_WITH_BACK_BTN){
			
			final int ID_TEXT = 1;
			TextView tvText = new TextView(context);
			tvText.setId(ID_TEXT);
			tvText.setText((String)params[1]);
			tvText.setPadding(DisplayUtils.dpToPixels(5), 0, DisplayUtils.dpToPixels(5), 0);
			
			tvText.setTextSize(15);
			tvText.setGravity(Gravity.CENTER);
			tvText.setTextColor((int)params[0]);
		 	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
		 			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		 	addView(tvText, lp);
			
			Button back = new Button(context);
			back.setText(R.string.back);
			back.setTextSize(15);
			back.setTextColor((int)params[0]);
			lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.topMargin = DisplayUtils.dpToPixels(5);
			// The button hangs 5 dp under the message by its id, centred horizontally.
			lp.addRule(RelativeLayout.BELOW, ID_TEXT);
			addView(back, lp);
			
		}else if(type == TYPE_LOADING){
			
			final int ID_PROGRESS = 1;
			ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyle);
			progress.setBackgroundColor(Color.TRANSPARENT);
			progress.setId(ID_PROGRESS);
			// These casts still need Integer values at indices 0 and 1. The label color is at
			// index 2, so this type needs at least three entries.
			int width = (int)params[0];
			int height = (int)params[1];
		 	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
		 			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		 	addView(progress, lp);
			
			TextView loading = new TextView(context);
			loading.setText("Loading...");
			loading.setTextSize(15);
			loading.setTextColor((int)params[2]);
			loading.setGravity(Gravity.CENTER);
			lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.topMargin = DisplayUtils.dpToPixels(10);
			// The label sits 10 dp under the centred spinner.
			lp.addRule(RelativeLayout.BELOW, ID_PROGRESS);
			addView(loading, lp);
		}else if(type == TYPE_NO_CONNECTION){
			
			final int ID_TEXT = 1;
			
			TextView tvText = new TextView(context);
			tvText.setId(ID_TEXT);
			// The text comes from a string resource, so only params[0], the color, is read.
			tvText.setText(R.string.error_connection);
			tvText.setTextSize(15);
			tvText.setGravity(Gravity.CENTER);
			tvText.setTextColor((int)params[0]);
		 	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(
		 			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		 	lp.topMargin = DisplayUtils.dpToPixels(5);
		 	addView(tvText, lp);
		 	
		}else if(type == TYPE_NO_PLAYLIST){
			
			final int ID_TEXT = 1;
			final int ID_BUTTON = 2;
			// This inner container groups the label and button, so lp2 centres the pair as one
			// block.
			RelativeLayout rlLayout = new RelativeLayout(context);
			
			Button bRetry = new Button(context);
			bRetry.setId(ID_BUTTON);
			bRetry.setText("Add a playlist");
			bRetry.setTextColor((int)params[0]);
		 	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 	lp.addRule(RelativeLayout.BELOW, ID_TEXT);
		 	rlLayout.addView(bRetry, lp);
			
			TextView tvText = new TextView(context);
			tvText.setId(ID_TEXT);
			tvText.setText("No playlist");
			tvText.setTextSize(20f);
			tvText.setGravity(Gravity.CENTER);
			tvText.setTextColor((int)params[0]);
		 	RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	// Top of rlLayout, with the button BELOW it; the label is added after the button, but
		 	// RelativeLayout resolves ids regardless of add order.
		 	lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 	lp1.topMargin = DisplayUtils.dpToPixels(5);
		 	rlLayout.addView(tvText, lp1);
		 	
		 	RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		 	addView(rlLayout, lp2);
		 	
		}else if(type == TYPE_NO_SONG){
			
			final int ID_TEXT = 1;
			final int ID_BUTTON = 2;
			
			Button bRetry = new Button(context);
			bRetry.setId(ID_BUTTON);
			bRetry.setText("Add songs");
			bRetry.setTextColor((int)params[0]);
		 	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	// The button is centred in the panel and the label hangs ABOVE it by id, so the pair
		 	// sits above centre. This differs from the no-playlist case, which centres the pair as
		 	// a group.
		 	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		 	addView(bRetry, lp);
			
			TextView tvText = new TextView(context);
			tvText.setId(ID_TEXT);
			tvText.setText("No song");
			tvText.setTextSize(20f);
			tvText.setGravity(Gravity.CENTER);
			tvText.setTextColor((int)params[0]);
		 	RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	lp1.addRule(RelativeLayout.ABOVE, ID_BUTTON);
		 	lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 	lp1.topMargin = DisplayUtils.dpToPixels(5);
		 	addView(tvText, lp1);
		 	
		}else if(type == TYPE_LOGIN_REQUEST){
			final int ID_TEXT = 1;
			final int ID_BUTTON = 2;
			RelativeLayout rlLayout = new RelativeLayout(context);
			
			TextView tvText = new TextView(context);
			tvText.setId(ID_TEXT);
			// This throws NullPointerException if Device.deviceVendor is null. The match is
			// case-sensitive, so only exactly "google" selects the alternate text.
			if(Device.deviceVendor.equals("google")){
				tvText.setText(R.string.txt_login_request_2);
			}else{
				tvText.setText(R.string.txt_login_request);
			}
			
			tvText.setPadding(DisplayUtils.dpToPixels(20), 0, DisplayUtils.dpToPixels(20), 0);
			
			tvText.setTextSize(16);
			tvText.setGravity(Gravity.CENTER);
			// Both colors here are fixed, a translucent light gray text and a dark button label,
			// so params is never consulted.
			tvText.setTextColor(0xAAD3D3D3);
		 	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 	rlLayout.addView(tvText, lp);
		 	
			Button bLogin = new Button(context);
			bLogin.setText("Login");
			bLogin.setId(ID_BUTTON);
			bLogin.setTextColor(0xbb000000);
			// The only view in any branch wired to this class's onClick.
			bLogin.setOnClickListener(this);
			bLogin.setBackgroundResource(R.drawable.selector_btn_login);
		 	RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 	lp1.addRule(RelativeLayout.BELOW, ID_TEXT);
		 	rlLayout.addView(bLogin, lp1);
		 	
		 	RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		 	addView(rlLayout, lp2);
		}else if(type == TYPE_NO_PINNED_PLAYLIST){
			
			final int ID_TEXT = 1;
			final int ID_BUTTON = 2;
			
			Button bRetry = new Button(context);
			bRetry.setId(ID_BUTTON);
			bRetry.setText("Pin playlists");
			bRetry.setTextColor((int)params[0]);
		 	RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		 	addView(bRetry, lp);
			
			TextView tvText = new TextView(context);
			tvText.setId(ID_TEXT);
			tvText.setText("None of playlist pinned");
			tvText.setTextSize(20f);
			tvText.setGravity(Gravity.CENTER);
			tvText.setTextColor((int)params[0]);
		 	RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	// Same arrangement as the no-song case: the button is centred and the label is placed
		 	// above it.
		 	lp1.addRule(RelativeLayout.ABOVE, ID_BUTTON);
		 	lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 	lp1.topMargin = DisplayUtils.dpToPixels(5);
		 	addView(tvText, lp1);
		 	
		}
	}

	/**
	 * Forwards the clicked view with a null second argument, and does nothing when no listener is
	 * set.
	 */
	@Override
	public void onClick(View v) {
		if(onLogin != null)
			onLogin.onLoginClickListener(v, null);
	}
	
	/**
	 * Can be called after construction, since onClick reads the field at tap time; passing null
	 * stops the forwarding.
	 */
	public void setOnLoginClickListener(IInfoLayout.setOnLoginClickListener onLogin){
		this.onLogin = onLogin;
	}
}
