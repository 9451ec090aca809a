/*
 * Builds the portrait player screen in code and routes its buttons to the MainActivity controller.
 * The layout has a title bar (menu, favourites, cast button, channel name and code line), a bottom
 * control area (a row with like, volume and record, then a row with back, play/pause and next),
 * and a ScreenView that fills the space above the controls. The engine-state, buffer and
 * configuration callbacks reshape these views. The views share static state in
 * Channel.currentChannel, Device.orientation, Global and AdsManager. The volume level is kept in
 * shared preferences and pushed to the AudioManager music stream, the seek bar, the mute toggle
 * and any connected cast device.
 */
package com.bridalio.view.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.IStateView;
import com.bridalio.Interface.IToggleView;
import com.bridalio.activity.MainActivity;
import com.bridalio.activity.MainApplication;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.AdsManager;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Log;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.ThemeManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.view.control.ImageStateView;
import com.bridalio.view.control.StateView;
import com.bridalio.view.control.ToggleView;
import com.bridalio.view.screen.ScreenView;
import com.synerex.livemedia.engine.PlayEngine;

import java.nio.ByteBuffer;
import java.util.HashMap;

import org.json.JSONException;

/**
 * A RelativeLayout that holds every child built in addView and also acts as the volume seek bar's
 * listener. The constructor must run addView before anything else, because most methods
 * dereference screen, rlTitle, rlControl or the buttons without checking them.
 */
@SuppressLint("NewApi")
public class HomeLayout extends RelativeLayout implements OnSeekBarChangeListener {
	/**
	 * Resource ids are set on the views so RelativeLayout rules such as RIGHT_OF, LEFT_OF, BELOW
	 * and ABOVE can point at siblings; each id must stay unique within its parent.
	 */
	public static final int  ID_MENU_BTN = R.id.homelayout_menu_btn, ID_TITLE = R.id.homelayout_title,
			ID_FAV_CHANNEL_BTN = R.id.homelayout_fav_channel_btn, ID_RECORD_BTN = R.id.homelayout_record_btn,
			ID_TITLE_NAME = R.id.homelayout_title_name,
			ID_VOLUME_BTN = R.id.homelayout_volume_btn, ID_ADD_FAV_CHANNEL = R.id.homelayout_add_fav_channel,
			ID_CONTROL = R.id.homelayout_control, ID_VOLUME_LAYOUT = R.id.homelayout_volume_layout,
			ID_SEEKBAR_LAYOUT = R.id.homelayout_seekbar_layout, ID_SCREEN = R.id.homelayout_screen,
			ID_CONTROL_PLAY = R.id.homelayout_control_play, ID_CONTROL_NEXT = R.id.homelayout_control_next,
			ID_CONTROL_BACK = R.id.homelayout_control_back,  ID_CAST = R.id.homelayout_cast;
	
	/**
	 * rlTitle is also handed to the ScreenView. rlControl holds the volume row and rlMedia, the
	 * row with the transport buttons.
	 */
	RelativeLayout rlTitle, rlControl, rlMedia;
	public StateView svPlayPause;
	ImageView ivMore, ivBack, ivNext, ivShare, ivAdjustScreen, ivRotation;
	StateView svRecord;
	ImageStateView tvAddFav;
	ToggleView tvVolume;
	SeekBar sbVolume;
	TextView tvChannelName, tvCode;
	Context context;
	/**
	 * widthPort and heightPort are the portrait sizes given by the caller; heightScreen is derived
	 * from them in addView.
	 */
	int heightScreen, widthPort, heightPort;
	AudioManager audioManager;
	public ScreenView screen;
	MainActivity controller;
	/**
	 * Non-null while the chat popup is open; onConfigurationChanged relies on this to rebuild the
	 * popup at the new size.
	 */
	public PopupWindow popupChat;
	/**
	 * Stays null when inflating the cast button fails, so every use is null-checked.
	 */
	public MediaRouteButton mediaRouteButton = null;
	public ChatsLayout chatsLayout;
	/**
	 * The order matters: addView creates screen before hideMenuBar uses it. Passing null to
	 * updateCurrentChannel makes it try to restore the last channel from preferences.
	 */
	public HomeLayout(Context context, int widthPort, int heightPort, MainActivity controller){
		super(context);
		this.context = context;
		this.widthPort = widthPort;
		this.heightPort = heightPort;
		this.controller = controller;
		addView();
		screen.hideMenuBar();
		updateCurrentChannel(null);
	}
	
	/**
	 * Builds the whole view tree once and wires its listeners, then ends with
	 * onConfigurationChanged so orientation-specific visibility and ads are applied at once.
	 */
	private void addView(){
		Log.i("add view homeLayout");
		setBackgroundColor(Color.BLACK);
		Resources resources = context.getResources();
		int padding = 5;
		// Converts the 5 dp padding to pixels, so the same spacing holds on every screen density.
		padding = DisplayUtils.dpToPixels(padding);
		// Text sizes and row heights derive from this value. For example, heightTitle 90 px gives
		// a 30 px name text, a code text of about 25.7 px, and name and code rows of 45 px each.
		int heightTitle = (int)resources.getDimension(R.dimen.height_title_port);
		rlTitle = new RelativeLayout(context);
		rlTitle.setId(ID_TITLE);
		rlTitle.setPadding(padding, 0, padding, DisplayUtils.dpToPixels(2));
		
		ImageView ivMenu = new ImageView(context);
		ivMenu.setAdjustViewBounds(true);
		ivMenu.setId(ID_MENU_BTN);
		ivMenu.setImageDrawable(DisplayUtils.createStateList(context, R.drawable.btn_menu, R.drawable.btn_menu_active));
		RelativeLayout.LayoutParams lpMenu = new RelativeLayout.LayoutParams(DisplayUtils.dpToPixels(30), DisplayUtils.dpToPixels(30));
		lpMenu.addRule(RelativeLayout.CENTER_VERTICAL);
		rlTitle.addView(ivMenu, lpMenu);
		ivMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Global.onTitleClick.OnClickLeftMenu(v, null);
			}
		});
		
		ImageView ivFavChannel = new ImageView(context);
		ivFavChannel.setAdjustViewBounds(true);
		ivFavChannel.setId(ID_FAV_CHANNEL_BTN);
		ivFavChannel.setImageDrawable(DisplayUtils.createStateList(context, R.drawable.btn_fav_channel, R.drawable.btn_fav_channel_active));
		RelativeLayout.LayoutParams lpFavChannel = new RelativeLayout.LayoutParams(DisplayUtils.dpToPixels(30), DisplayUtils.dpToPixels(30));
		lpFavChannel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpFavChannel.addRule(RelativeLayout.CENTER_VERTICAL);
		rlTitle.addView(ivFavChannel, lpFavChannel);
		ivFavChannel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Global.onTitleClick.OnClickRightMenu(v, null);
			}
		});
		
		// An inflation failure is logged and not rethrown, so the screen still builds without a
		// cast button.
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mediaRouteButton = (MediaRouteButton)inflater.inflate(R.layout.cast_button, null, false);
		} catch (Exception ex) {
			android.util.Log.e("HomeLayout", "Exception", ex);
		}
		
		if(mediaRouteButton != null){
			mediaRouteButton.setId(ID_CAST);
			LayoutParams lpCast = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpCast.addRule(RelativeLayout.CENTER_VERTICAL);
			lpCast.addRule(RelativeLayout.LEFT_OF, ID_FAV_CHANNEL_BTN);
			lpCast.rightMargin = DisplayUtils.dpToPixels(10);
			rlTitle.addView(mediaRouteButton, lpCast);
			// Starts invisible; chromecastIsAvailable shows it when a device is found. INVISIBLE
			// keeps its space, so the name and code that sit LEFT_OF it do not shift.
			mediaRouteButton.setVisibility(View.INVISIBLE);
			// The button is registered with the cast manager only when the application provides
			// one.
			VideoCastManager mCastMgr = MainApplication.getCastManager(context);
			if (mCastMgr != null)  {
				mCastMgr.addMediaRouterButton(mediaRouteButton);
			}
		}else{
			Log.e("MediaRouteButton = null");
		}
		
		tvChannelName = new TextView(context);
		tvChannelName.setSingleLine();
		tvChannelName.setId(ID_TITLE_NAME);
		tvChannelName.setEllipsize(TextUtils.TruncateAt.END);
		tvChannelName.setSelected(true);
		tvChannelName.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tvChannelName.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightTitle/3f);
		tvChannelName.setTextColor(Color.WHITE);
		tvChannelName.setShadowLayer(DisplayUtils.dpToPixels(2), 0, 0, Color.BLACK);
		tvChannelName.setText("...");
		tvChannelName.setPadding(padding, 0, padding, 0);
		RelativeLayout.LayoutParams lpChannelName = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, heightTitle/2);
		lpChannelName.addRule(RelativeLayout.RIGHT_OF, ID_MENU_BTN);
		lpChannelName.addRule(RelativeLayout.LEFT_OF, ID_CAST);
		lpChannelName.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpChannelName.leftMargin = DisplayUtils.dpToPixels(50);
		rlTitle.addView(tvChannelName, lpChannelName);
		tvChannelName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the channel dialog only when a channel is current; taps are ignored
				// otherwise.
				if(Channel.currentChannel != null)
				  Dialog.showDialog(context, 8, Channel.currentChannel);
			}
		});
		
		tvCode = new TextView(context);
		tvCode.setSingleLine();
		tvCode.setEllipsize(TextUtils.TruncateAt.END);
		tvCode.setSelected(true);
		tvCode.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		tvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, heightTitle/3.5f);
		tvCode.setTextColor(Color.WHITE);
		tvCode.setShadowLayer(DisplayUtils.dpToPixels(1), 0, 0, Color.BLACK);
		tvCode.setText("...");
		RelativeLayout.LayoutParams lpCode = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, heightTitle/2);
		lpCode.addRule(RelativeLayout.RIGHT_OF, ID_MENU_BTN);
		lpCode.addRule(RelativeLayout.LEFT_OF, ID_CAST);
		lpCode.addRule(RelativeLayout.BELOW, ID_TITLE_NAME);
		lpCode.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpCode.leftMargin = DisplayUtils.dpToPixels(50);
		rlTitle.addView(tvCode, lpCode);
		
		int paddingControlLayout = 5;
		paddingControlLayout = DisplayUtils.dpToPixels(paddingControlLayout);
		// The control area is one third of the portrait height plus its top padding. Example:
		// heightPort 1200 and padding 10 px give 410; the volume row gets 410/3 = 136, the like
		// and record buttons 68, the seek bar row 90 and the volume button 60.
		int heightControl = heightPort/3 + paddingControlLayout;
		rlControl = new RelativeLayout(context);
		rlControl.setId(ID_CONTROL);
		rlControl.setPadding(0, paddingControlLayout, 0, 0);
		LayoutParams lpControl = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightControl);
		lpControl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Aligned to the bottom; the screen is placed ABOVE this id, so it takes the space that is
		// left.
		addView(rlControl, lpControl);
		
		RelativeLayout rlVolume = new RelativeLayout(context);
		int height_volume_layout = heightControl/3;
		rlVolume.setId(ID_VOLUME_LAYOUT);
		RelativeLayout.LayoutParams lpVolume = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_volume_layout);
		rlControl.addView(rlVolume, lpVolume);
		
		rlMedia = new RelativeLayout(context);
		RelativeLayout.LayoutParams lpMedia = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The media row sits below the volume row and fills the rest of rlControl.
		lpMedia.addRule(RelativeLayout.BELOW, ID_VOLUME_LAYOUT);
		rlControl.addView(rlMedia, lpMedia);
		
		svRecord = new StateView(context, true, false,  R.drawable.btn_stop_record, R.drawable.btn_stop_record,
				R.drawable.btn_start_record, R.drawable.btn_start_record_active);
		svRecord.setId(ID_RECORD_BTN);
		int heigh_record_btn = height_volume_layout/2;
		// The state passed in is the one the user asked for: true asks to start recording and
		// false asks to stop. onConfigurationChanged keeps the toggle false while the engine
		// records.
		svRecord.setOnStateChangeListener(new IStateView() {
			
			@Override
			public void onclick(StateView btn, boolean state) {
				if(state){
					if(controller != null){
						// With no channel selected, recording cannot start. The error dialog's
						// positive button opens the navigation drawer so a stream can be picked.
						if(Channel.currentChannel == null){
							Dialog dialog = Dialog.showDialog(context, 2,
									"Please select a live stream for recording", "Error",
									R.drawable.ic_launcher);
							dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
								
								@Override
								public void onClickPositiveBtn(Dialog dialog, Object obj) {
									controller.showNavigationDrawer(5);
								}
								
								@Override
								public void onClickNeutralBtn(Dialog dialog, Object obj) {}
								
								@Override
								public void onClickNegativeBtn(Dialog dialog, Object obj) {}
							});
						}else
						   controller.recordWithchannel(Channel.currentChannel);
					}
				}else{
					// Stopping recording is done by stopping the current stream;
					// updateInterfaceForEngine then resets the toggle when the engine reaches
					// state 0.
					controller.stopCurrentStream();
				}
			}
		});
		RelativeLayout.LayoutParams lpRecord = new RelativeLayout.LayoutParams(heigh_record_btn, heigh_record_btn);
		lpRecord.addRule(ALIGN_PARENT_RIGHT);
		lpRecord.rightMargin = DisplayUtils.dpToPixels(5);
		lpRecord.addRule(RelativeLayout.CENTER_VERTICAL);
		rlVolume.addView(svRecord, lpRecord);
		
		// -1: not favourite, 0: loading, 1: favourite
		HashMap<Integer, Object> states = new HashMap<Integer, Object>();
		states.put(-1, R.drawable.btn_add_fav);
		states.put(0, R.drawable.loading_white_small);
		states.put(1, R.drawable.btn_add_fav_active);
		tvAddFav = new ImageStateView(context, states);
		tvAddFav.setId(ID_ADD_FAV_CHANNEL);
		tvAddFav.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in this order and each one ends with a message: not logged in, no
				// channel, own stream, channel id not above 0. Only when all pass is the like
				// request sent, with tvAddFav so the controller can update its state.
				if(User.user == null){ 
					Toast.show(context, "Please login to continue", 1);
				}else if(Channel.currentChannel == null){
					Toast.show(context, "Current stream not exits", 1);
				}else if(Channel.currentChannel.getUserId() == User.user.getUserId()){
					Toast.show(context,	"Could not like own stream", 1);					
				}else if(Channel.currentChannel.getChannelId() <= 0){
					Toast.show(context,	"Could not like this stream. Please save it", 1);
				} else if(tvAddFav.getCurrentState() != 0) {
					controller.likeChannel(Channel.currentChannel, tvAddFav);
				} 
			}
		});
		RelativeLayout.LayoutParams lpAddFav = new RelativeLayout.LayoutParams(heigh_record_btn, heigh_record_btn);
		lpAddFav.leftMargin = DisplayUtils.dpToPixels(5);
		lpAddFav.addRule(RelativeLayout.CENTER_VERTICAL);
		rlVolume.addView(tvAddFav, lpAddFav);
		
		RelativeLayout rlSeekbar = new RelativeLayout(context);
		rlSeekbar.setPadding(0, 0, DisplayUtils.dpToPixels(5), 0);
		rlSeekbar.setId(ID_SEEKBAR_LAYOUT);
		// The seek bar row is two thirds of the volume row's height and sits between the like and
		// record buttons.
		int height_seekbar_layout = height_volume_layout*2/3;
		RelativeLayout.LayoutParams lpSeekbar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_seekbar_layout);
		lpSeekbar.addRule(RelativeLayout.RIGHT_OF, ID_ADD_FAV_CHANNEL);
		lpSeekbar.addRule(RelativeLayout.LEFT_OF, ID_RECORD_BTN);
		lpSeekbar.addRule(RelativeLayout.CENTER_VERTICAL);
		lpSeekbar.leftMargin = DisplayUtils.dpToPixels(5);
		lpSeekbar.rightMargin = DisplayUtils.dpToPixels(5);
		rlVolume.addView(rlSeekbar, lpSeekbar);

		if(audioManager == null){
			// setVolumeControlStream makes the hardware volume keys adjust the music stream while
			// the activity is in front, the same stream used everywhere in this class.
			controller.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);		
		}
		// The seek bar max is set to the stream's max index, so progress maps one to one onto
		// stream volume steps.
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		tvVolume = new ToggleView(context, false, R.drawable.selector_volume, R.drawable.selector_volume_mute, true, null);
		tvVolume.setId(ID_VOLUME_BTN);
		// Turning the toggle on restores the saved level through updateVolume. Turning it off
		// zeroes the stream and the bar but not the saved preference; setProgress from code
		// reports fromUser false, so onProgressChanged does not overwrite it, and unmuting brings
		// back the earlier level.
		tvVolume.setOnStateChangeListener(new IToggleView.setOnStateChangeListener() {
			
			@Override
			public void onStateChange(ToggleView toggleView, boolean state) {
				if(state){
					updateVolume();
				}else{
					sbVolume.setProgress(0);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				}
			}
		});
		RelativeLayout.LayoutParams lpVolumeBtn = new RelativeLayout.LayoutParams(height_seekbar_layout*2/3, height_seekbar_layout*2/3);
		lpVolumeBtn.addRule(RelativeLayout.CENTER_VERTICAL);
		lpVolumeBtn.leftMargin = height_seekbar_layout/4;
		rlSeekbar.addView(tvVolume, lpVolumeBtn);
		
		sbVolume = new SeekBar(context);
		sbVolume.setMax(maxVolume);
		// The bar starts at 0 until updateVolume fills in the real level.
		sbVolume.setProgress(0);
		sbVolume.setThumb(resources.getDrawable(R.drawable.selector_seek_bar_thumb));
		sbVolume.setProgressDrawable(resources.getDrawable(R.drawable.seekbar_process_white));
		// Adds horizontal padding below API level 11 only.
		if(Device.apiLevel < 11) sbVolume.setPadding(DisplayUtils.dpToPixels(10), 0, DisplayUtils.dpToPixels(10), 0);
		RelativeLayout.LayoutParams lpSbVolume = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpSbVolume.addRule(RelativeLayout.CENTER_IN_PARENT);
		lpSbVolume.addRule(RelativeLayout.RIGHT_OF, ID_VOLUME_BTN);
		rlSeekbar.addView(sbVolume, lpSbVolume);
		// User drags are handled in onProgressChanged below.
		sbVolume.setOnSeekBarChangeListener(this);
		
		svPlayPause = new StateView(context, true, false, R.drawable.btn_pause_port, R.drawable.btn_pause_port_active,
				R.drawable.btn_play_port, R.drawable.btn_play_port_active);
		svPlayPause.setId(ID_CONTROL_PLAY);
		// The transport buttons fill four fifths of the media row. With the sizes above, (410 -
		// 136) * 4 / 5 = 219 px for play/pause and 219 * 2 / 3 = 146 px for back and next.
		int heightPlayPause = (heightControl - height_volume_layout)*4/5;
		RelativeLayout.LayoutParams lpPlayPause = new RelativeLayout.LayoutParams(heightPlayPause, heightPlayPause);
		lpPlayPause.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlMedia.addView(svPlayPause, lpPlayPause);
		// false asks to stop the stream. true plays the current channel, or opens the navigation
		// drawer when none is selected.
		svPlayPause.setOnStateChangeListener(new IStateView() {
			
			@Override
			public void onclick(StateView btn, boolean state) {
				if(!state){	
					if(Channel.currentChannel != null && Channel.currentChannel.getType() == 1){
					}
					controller.stopCurrentStream();
				}else{
					if(Channel.currentChannel == null){
						controller.showNavigationDrawer(5);
					}else{
						controller.playWithChannel(Channel.currentChannel);
					}
				}
			}
		});
		
		ivNext = new ImageView(context);
		ivNext.setId(ID_CONTROL_NEXT);
		ivNext.setAdjustViewBounds(true);
		ivNext.setImageDrawable(DisplayUtils.createStateList(context, R.drawable.btn_next_port, R.drawable.btn_next_port_active));
		RelativeLayout.LayoutParams lpNext = new RelativeLayout.LayoutParams(heightPlayPause*2/3, heightPlayPause*2/3);
		lpNext.addRule(RelativeLayout.RIGHT_OF, ID_CONTROL_PLAY);
		lpNext.addRule(RelativeLayout.CENTER_VERTICAL);
		lpNext.leftMargin = DisplayUtils.dpToPixels(10);
		rlMedia.addView(ivNext, lpNext);
		ivNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Next and back are enabled only for type 1 channels (see updateCurrentChannel). A
				// null neighbour shows a short toast and nothing is played.
				Channel channel = Channel.getNextChannel();
				if(channel == null) {
					Toast.show(context, R.string.no_next_channel, 0);
				}else{
					controller.playWithChannel(channel);
				}
			}
		});
		
		ivBack = new ImageView(context);
		ivBack.setId(ID_CONTROL_BACK);
		ivBack.setAdjustViewBounds(true);
		ivBack.setImageDrawable(DisplayUtils.createStateList(context, R.drawable.btn_back_port, R.drawable.btn_back_port_active));
		RelativeLayout.LayoutParams lpBack = new RelativeLayout.LayoutParams(heightPlayPause*2/3, heightPlayPause*2/3);
		lpBack.addRule(RelativeLayout.LEFT_OF, ID_CONTROL_PLAY);
		lpBack.addRule(RelativeLayout.CENTER_VERTICAL);
		lpBack.rightMargin = DisplayUtils.dpToPixels(10);
		rlMedia.addView(ivBack, lpBack);
		ivBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Channel channel = Channel.getBackChannel();
				if(channel == null) {
					Toast.show(context, R.string.no_back_channel, 0);
				}else{
					controller.playWithChannel(channel);
				}
			}
		});
		
		// Example: heightPort 1200, control 410 and title 90 leave 700 px for the screen.
		heightScreen = heightPort-heightControl-heightTitle;
		// The title bar is passed to the ScreenView; the ScreenView is then stacked ABOVE the
		// control area at full width.
		screen = new ScreenView(context, widthPort, heightScreen, controller, rlTitle);
		screen.setId(ID_SCREEN);
		RelativeLayout.LayoutParams lpScreen = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpScreen.addRule(RelativeLayout.ABOVE, ID_CONTROL);
		addView(screen, lpScreen);
		// Applies the current orientation at once so the first frame shows the right bars.
		onConfigurationChanged();
    }
	
	/**
	 * Opens the chat popup for the current channel, or shows a toast when none plays. In
	 * orientation 0 the popup is full width and a third of the height; otherwise it takes
	 * Device.height as width, and as height either all of Device.height (deviceType 0) or half of
	 * it. Example: Device.width 720 and Device.height 1280 in orientation 0 give 720 x 426.
	 */
	public void showChatsLayout(){
		if(Channel.currentChannel == null){
			Toast.show(context, R.string.txt_play_to_chat, 1);
		}else{
			int width, height;
			if(Device.orientation == 0){
				width = Device.width;
				height = Device.height/3;
			}else{
				width = Device.height;
				if(Device.deviceType == 0){
					height = Device.height;
				}else{
					height = Device.height/2;
				}
			}
			chatsLayout = new ChatsLayout(controller, width, height);
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
			chatsLayout.startAnimation(anim);
			// Chats are fetched for the current channel id before the popup appears.
			chatsLayout.getChats(Channel.currentChannel.getChannelId(), 0, 20);
			popupChat = new PopupWindow(context);
			popupChat = new PopupWindow(chatsLayout, width, height, true);
			// A background drawable is set because PopupWindow needs one for outside touches to
			// dismiss it.
			popupChat.setBackgroundDrawable(new BitmapDrawable());
			popupChat.setOutsideTouchable(true);
			popupChat.setAnimationStyle(R.style.animation_push_down_to_up);
			
			// On dismissal, releases the chat view's drawables and clears both fields, so the next
			// show builds a fresh ChatsLayout.
			popupChat.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					DisplayUtils.unbindDrawables(chatsLayout, true);
					popupChat = null;
					chatsLayout = null;
				}
			});
			// Anchored at the bottom-right of this layout; the screen's menu bar is hidden so it
			// does not overlap the chat.
			popupChat.showAtLocation(this, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
			screen.hideMenuBar();
		}
	}
	
	/**
	 * Dismissing also runs the onDismiss listener above, which frees the chat view.
	 */
	public void dismissChatLayout(){
		if(popupChat != null){
			popupChat.dismiss();
			popupChat = null;
		}
	}
	
	/**
	 * With bDelay and a positive AdsManager.adsDelay in seconds, the show is scheduled on the
	 * shared handler; otherwise the ad is shown at once. Example: adsDelay 5 posts the show after
	 * 5000 ms.
	 */
	public void showAds(boolean bDelay){
		if (bDelay && AdsManager.adsDelay > 0) {
			if(AdsManager.handler == null)
			  AdsManager.handler = new Handler();
			if (AdsManager.runShowAds == null) {
				// The runnable is created only once and kept in AdsManager, so later calls reuse
				// it.
				AdsManager.runShowAds = new Runnable() {

					@Override
					public void run() {
						// Orientation is read when the runnable runs, not when it was scheduled.
						// In orientation 1 the ad goes into the screen at the bottom-right;
						// otherwise it goes into this layout at the top.
						if (Device.orientation == 1) {
							LayoutParams lpAds = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							lpAds.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							lpAds.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							AdsManager.showAds((MainActivity) context, screen,
									lpAds);
						} else {
							LayoutParams lpAds = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							lpAds.addRule(RelativeLayout.CENTER_HORIZONTAL
									| RelativeLayout.ALIGN_PARENT_TOP);
							AdsManager.showAds((MainActivity) context,
									HomeLayout.this, lpAds);
						}
					}
				};
			}
			// Removing any pending run first means repeated calls leave exactly one scheduled
			// show, and the delay restarts on each call.
			AdsManager.handler.removeCallbacks(AdsManager.runShowAds);
			AdsManager.handler.postDelayed(AdsManager.runShowAds, (AdsManager.adsDelay * 1000));
		} else {
			if (Device.orientation == 1) {
				LayoutParams lpAds = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpAds.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lpAds.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				AdsManager.showAds((MainActivity) context, screen, lpAds);
			} else {
				LayoutParams lpAds = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpAds.addRule(RelativeLayout.CENTER_HORIZONTAL
						| RelativeLayout.ALIGN_PARENT_TOP);
				AdsManager.showAds((MainActivity) context, HomeLayout.this, lpAds);
			}
		}
	}
	
	/**
	 * Moves the bar only; setProgress from code reports fromUser false, so the saved preference is
	 * left as it is.
	 */
	public void updateSbVolume(int vol){
		if(sbVolume != null) 
			sbVolume.setProgress(vol);
	}
	
	/**
	 * For either volume key, saves the stream's present volume and reapplies it through
	 * updateVolume, which also syncs the bar, toggle and cast volume. Returns true only for those
	 * keys, so the caller can tell the key was handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean value = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			Log.i("volume change");
			int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// "46" holds the saved volume
			Tools.setSharedPreferences(context, "46", Integer.valueOf(curVolume));
			updateVolume();
			value = true;
			break;
		}
		return value;
	}
	
	/**
	 * The saved level defaults to -1 when no preference exists; in that case it is seeded from the
	 * stream's present volume. The level is then applied to the stream, the bar and the toggle (on
	 * unless 0).
	 */
	public void updateVolume(){
		int curVolume = (int)(Integer)Tools.getSharedPreferences(context, "46", Integer.valueOf(-1));
		if(curVolume == -1){
			curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Tools.setSharedPreferences(context, "46", Integer.valueOf(curVolume));	
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
		sbVolume.setProgress(curVolume);
		tvVolume.setState(curVolume != 0);
		VideoCastManager mCastMgr = MainApplication.getCastManager(context);
		if (mCastMgr != null && mCastMgr.isConnected())  {
			float volume = curVolume;
			try {
				// The cast device takes a fraction from 0 to 1; float division is used so that,
				// for example, level 9 of max 15 gives 0.6 instead of integer 0.
				mCastMgr.setVolume(volume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			} catch (Exception e) {
				Log.e("Change volume to chromecast failed");
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Passes the engine's video size, bit rate and codecs to the screen's info overlay.
	 */
	public void showInfoVideo(){
		PlayEngine engine = PlayEngine.getEngine();
		screen.showMediaInfo(engine.widthVideo, engine.heightVideo, engine.bit_rate, engine.videoCodec, engine.audioCodec);
	}
	
	/**
	 * Only the stream is muted, not the saved preference, so onUserComeHint can restore the
	 * earlier level.
	 */
	public void onUserLeaveHint() {
		if(audioManager != null)
		  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}
	
	public void onUserComeHint(){
		updateVolume();
	}
	
	/**
	 * Always returns false, so the back key is never consumed here.
	 */
	public boolean onBackPressed(){
		return false;  
	}
	
	/**
	 * Orientation 0 shows both bars, refreshes the channel display and syncs the record toggle
	 * with the engine. Any other orientation hides both bars with GONE, so the screen can take
	 * their space.
	 */
	public void onConfigurationChanged(){
		screen.onConfigurationChanged();
		if(Device.orientation == 0){
			rlTitle.setVisibility(View.VISIBLE);
			rlControl.setVisibility(View.VISIBLE);

			updateCurrentChannel(Channel.currentChannel);
			// While the engine records, the toggle is set to false, showing the stop image;
			// otherwise true, ready to start.
			if(PlayEngine.getEngine().isbRecording())
				svRecord.setState(false);
			else
				svRecord.setState(true);
		}else{
			rlTitle.setVisibility(View.GONE);
			rlControl.setVisibility(View.GONE);
		}
		
		// The open chat popup is rebuilt so its size follows the new orientation.
		if(popupChat != null){
			dismissChatLayout();
			showChatsLayout();
		}
		
		// Moves an existing ad to the parent and position for the current orientation, the same
		// placements used by showAds.
		if(AdsManager.isAdsAvailable()){
			if (Device.orientation == 1) {
				LayoutParams lpAds = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpAds.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lpAds.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				AdsManager.changeParentLayout(controller, screen, lpAds);
			} else {
				LayoutParams lpAds = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpAds.addRule(RelativeLayout.CENTER_HORIZONTAL
						| RelativeLayout.ALIGN_PARENT_TOP);
				AdsManager.changeParentLayout(controller, HomeLayout.this, lpAds);
			}
		}
	}
	
	/**
	 * Only syncs the play/pause button: state 0 shows play (true), states 1 and 2 show pause
	 * (false), and any other state leaves it unchanged.
	 */
	public void updateInterfaceForEngineRecording(PlayEngine engine){
		switch(engine.engineState){
		case 0:
			svPlayPause.setState(true);
		   break;
		case 1:
			svPlayPause.setState(false);
		   break;
		case 2:
			svPlayPause.setState(false);
		   break;
		}
	}

	// engine states: 0 stopped, 1 connecting, 2 playing, 3 stopping
	public void updateInterfaceForEngine(PlayEngine engine){
		switch(engine.engineState){
		// Stopped. The screen is hidden only when the engine is not pausing and no next command is
		// queued, so a pending switch keeps the screen up; a paused engine keeps it and lets the
		// display sleep.
		case 0:
			screen.hideMenuBar();
			screen.dismissStatusLayout();
			svPlayPause.setState(true);
			if(!engine.isPausing()){
				if(Global.nextCommand == null){	
					screen.hideScreen();
				}
			}else{
				screen.setKeepScreenOn(false);
			}
			// A finished recording resets the record toggle, clears the engine's flag, hides the
			// timer and refreshes the right menu's recording list.
			if(engine.isbRecording()){
				if(svRecord != null) svRecord.setState(true);
				engine.setbRecording(false);
				screen.hideRecodingTimer();
				controller.rightMenu.refreshRecordingVideo();
			}
			AdsManager.destroyAds();
		   break;
		case 1:
			// The connecting status is skipped when resuming from a pause.
			if(!engine.isPausing()){
			  screen.showStatusLayout(R.string.connecting);
			}
		   svPlayPause.setState(false);
		   screen.hideMenuBar();
		   screen.hidePauseLayout();
		   break;
		case 2:
			screen.dismissStatusLayout();
			// A paused engine that reaches playing is resumed. Otherwise, with decoding type 0 and
			// a codec other than "h264", the controller is asked to switch to software decoding
			// for the same URL.
			if(engine.isPausing()){
				engine.resumeStream();
			}else{
				if(Global.decodingType == 0 && !engine.videoCodec.equals("h264")){
					controller.switchSoftwareDecoding(engine.getCurrentUrl());
				}
			}
		   screen.showScreen();
		   if(SubtitleManager.bSubtitle && SubtitleManager.timedText != null){
			   screen.showSubtitle();
		   }
		   if(engine.isbRecording()){
			   if(svRecord != null) svRecord.setState(false);
			   screen.showRecordingTimer();
		   }
		   svPlayPause.setState(false);
		   screen.hideMenuBar();
		   screen.hidePauseLayout();
		   // Ads are scheduled with the delay for every channel type except 1.
		   if(Channel.currentChannel != null && Channel.currentChannel.getType() != 1)
			   showAds(true);
		   break;	
		case 3:
			// Stopping. With no queued command the screen is hidden and a stopping status shown;
			// with one queued, the connecting status is shown for the next stream; a pausing
			// engine shows the pause layout instead.
			if(!engine.isPausing()){
				if(Global.nextCommand == null){
				   screen.hideScreen();
				   screen.showStatusLayout(R.string.stopping);
				}else{
					screen.hideVideoInfo();
					screen.hideMenuBar();
					screen.showStatusLayout(R.string.connecting);
				}
			}else{
				screen.showPauseLayout();
			}
			break;
		}
	}
	
	/**
	 * View changes are posted to the UI thread, so any thread may call this. Percent 100 or more
	 * hides the status. 0 to 99 shows the buffering text, for example 42 gives the buffering
	 * string followed by "42%", but only while the engine is in state 2. Negative values change
	 * nothing.
	 */
	public void updateBufferStatus(final int percent, final PlayEngine engine){
		controller.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(percent >= 100){
					screen.hideStatusLayout();
				}else if(percent >= 0 && percent < 100){
					if(engine.engineState == 2){
					   screen.showStatusLayout(context.getString(R.string.buffering)+percent+"%");
					}else{
					   screen.hideStatusLayout();
					}
				}
			}
		});
	}
	
	public void updateScreenWithData(ByteBuffer buff){
		screen.updateScreenWithData(buff);
	}
	
	public void setVideoTimer(int timer_interval){
		screen.setVideoTimer(timer_interval);
	}

	/**
	 * Only user drags are saved and applied; updateVolume's own setProgress calls report fromUser
	 * false, so they do not loop back here.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser){
			Tools.setSharedPreferences(context, "46", Integer.valueOf(progress));
			updateVolume();
		}
	}

	/**
	 * Required by OnSeekBarChangeListener; no action is needed when a drag starts or ends.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	public void onAdjustScreen(int type){
		screen.adjustScreenSize(type);
	}
	
	/**
	 * In orientation 0, fades out the bars that are visible. INVISIBLE keeps their layout space,
	 * so the screen does not resize while locked.
	 */
	public void lockScreen(){
		if(Device.orientation == 0){
		   if(rlControl.getVisibility() == View.VISIBLE){
			  rlControl.setVisibility(View.INVISIBLE);
			  rlControl.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
		   }
		   if(rlTitle.getVisibility() == View.VISIBLE){
			   rlTitle.setVisibility(View.INVISIBLE);
			   rlTitle.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
		   }
		}
		screen.lockScreen();
	}
	
	/**
	 * Reverses lockScreen, fading back in only the bars that are not already visible.
	 */
	public void unlockScreen(){
		if(Device.orientation == 0){
			if(rlControl.getVisibility() != View.VISIBLE){
				 rlControl.setVisibility(View.VISIBLE);
				 rlControl.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
			}
			if(rlTitle.getVisibility() != View.VISIBLE){
				rlTitle.setVisibility(View.VISIBLE);
				rlTitle.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
			}	
		}
		screen.unlockScreen();
	}
	
	/**
	 * Makes the channel current and refreshes the title, code line, like state and transport
	 * buttons.
	 */
	public void updateCurrentChannel(Channel channel){
		if(channel == null){
			// "48" holds the last channel as JSON
			String sJson = (String)Tools.getSharedPreferences(context, "48", null);
			if(sJson != null){
				channel = ServerManager.getChannel(context, sJson);
			}
		}
		// Still null means nothing to show, so the like button is hidden and the previous current
		// channel is left unchanged.
		if(channel == null){
			if(tvAddFav.getVisibility() == View.VISIBLE)
			   tvAddFav.setVisibility(View.INVISIBLE);
		}else{
			// The favourite check runs before isFavourite is read below; the like button then
			// shows state 1 or -1.
			Channel.checkFavChannel(channel);
			Channel.currentChannel = channel;
			tvChannelName.setText(channel.getName());

			if(tvAddFav.getVisibility() != View.VISIBLE)
			  tvAddFav.setVisibility(View.VISIBLE);
			tvAddFav.setState(channel.isFavourite() ? 1 : -1);
			// Type 2 turns the code line into an underlined save link, type 1 shows the local
			// label, and other types show code and user name, or "..." when there is no code.
			if(channel.getType() == 2){
				SpannableString content = new SpannableString(context.getString(R.string.save_channel));
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				tvCode.setText(content);
				tvCode.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Reads Channel.currentChannel at click time, not the channel captured
						// here. Status 2 saves the URL, 1 reports a link error, 0 reports that the
						// check is still running, and other values do nothing.
						int status = Channel.currentChannel.isStatus();
						if(status == 2){
							controller.addOrUpdateOneStream(Channel.currentChannel.getUrl());
						}else if(status == 1){
							Toast.show(context, R.string.link_error, 1);
						}else if(status == 0){
							Toast.show(context, R.string.checking_url, 1);
						}
					}
				});
			}else if (channel.getType() == 1){
				tvCode.setText(R.string.local);
				tvCode.setOnClickListener(null);
			}else{
				tvCode.setOnClickListener(null);
				if(channel.getCode() != null)
				   tvCode.setText(channel.getCode()+" - "+channel.getUserName());
				else
				   tvCode.setText("...");
			}
			// Next and back work only for type 1 channels.
			if(channel.getType() == 1){
				ivNext.setEnabled(true);
				ivBack.setEnabled(true);
			}else{
				ivNext.setEnabled(false);
				ivBack.setEnabled(false);
			}
			
			int id = channel.getChannelId();
			// The stream id is sent only for saved channels (id above 0) while the server is
			// connected; a JSON failure is logged and the rest of the update goes on.
			if(id > 0 && ServerManager.isConnected()){
				try {
					ServerManager.updateStreamId(context, id);
				} catch (JSONException e) {
					Log.e("UPDATESTREAMID JSONEXCEPTION");
					e.printStackTrace();
				}
			}			
			
			// Also tells ChatsLayout the new stream id, even when the id is 0 or less.
			ChatsLayout.updateCurrentStreamId(channel.getChannelId());
		}		
	}
	
	/**
	 * A named, non-default theme loads its header, control and play/pause images from the theme's
	 * local files. A null or "Default" theme restores the built-in resources and a fixed title
	 * colour. In both branches the play states are passed before the pause states.
	 */
	public void setTheme(ThemeManager.ThemeObject theme){
		screen.setTheme(theme);
		if(theme != null && ! (theme == null || "Default".equals(theme.getName()))){
			String path;
			path = theme.pathLocal("HeaderBg.png");
			Drawable headerDraw = new BitmapDrawable(getResources(), path);
			rlTitle.setBackgroundDrawable(headerDraw);
			
			path = theme.pathLocal("ControlBg.png");
			Drawable controlDraw = new BitmapDrawable(getResources(), path);
			rlControl.setBackgroundDrawable(controlDraw);
			
			String sPlayNormalPath 		= theme.pathLocal("PlayNormal.png");
			String sPlayActivePath 		= theme.pathLocal("PlayActive.png");
			String sPauseNormalPath 	= theme.pathLocal("PauseNormal.png");
			String sPauseActivePath 	= theme.pathLocal("PauseActive.png");
			svPlayPause.setImageDrawables(DisplayUtils.createStateList(sPlayNormalPath, sPlayActivePath), 
					DisplayUtils.createStateList(sPauseNormalPath, sPauseActivePath));
			
		}else{
			rlControl.setBackgroundResource(R.drawable.bg_control);
			svPlayPause.setImageDrawables(DisplayUtils.createStateList(context, R.drawable.btn_play_port, R.drawable.btn_play_port_active),
					DisplayUtils.createStateList(context, R.drawable.btn_pause_port, R.drawable.btn_pause_port_active));
			rlTitle.setBackgroundColor(1996488704);
		}
	}
	/**
	 * Shows or hides the cast button; INVISIBLE keeps its space so the title text does not move.
	 */
	public void chromecastIsAvailable(boolean isAvailable){
		if(mediaRouteButton != null)
        	mediaRouteButton.setVisibility(isAvailable ? VISIBLE : INVISIBLE);
	}
	/**
	 * Only the screen needs releasing here; the chat popup is not dismissed by this method.
	 */
	public void onDestroy(){
		screen.onDestroy();
	}
}
