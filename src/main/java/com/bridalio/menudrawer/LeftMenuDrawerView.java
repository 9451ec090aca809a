/*
 * Builds the app's left navigation drawer as a ViewFlipper holding two pages: a menu list and a
 * settings screen, each built the first time showNextView asks for it and only shown on later
 * calls. Menu rows go to MenuAdapter; a tap on Settings flips to the settings page here, and any
 * other tap goes to the listener set through setOnItemClickListener. The settings page is a
 * SettingsView whose rows are anonymous GroupView subclasses made per group id; their controls
 * read current values from Global, SubtitleManager, ThemeManager and shared preferences, and
 * report changes to MainActivity through delegate or controller. update() needs the menu page to
 * exist, which the constructor ensures. It reconciles the login row, header name, avatar and
 * upgrade section with User, Global and ServerConfig.
 */
package com.bridalio.menudrawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.internal.widget.TintSpinner;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IListAdapter;
import com.bridalio.Interface.IToggleView;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.ConnectionManager;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.ImageUtils;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.SpinnerAdapter;
import com.bridalio.utils.ThemeManager;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import com.bridalio.view.control.ToggleView;
import com.bridalio.view.settings.GroupView;
import com.bridalio.view.settings.SettingsView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LeftMenuDrawerView extends RelativeLayout {

	/**
	 * Ids carried by the Item and Category rows. The click handling, selectItem and update() find
	 * rows by these numbers, so each must stay unique among the rows of the menu.
	 */
	public static final int ITEM_LOGIN = 1;
	public static final int ITEM_FRIENDS = 2;
	public static final int ITEM_LIVE = 3;
	public static final int ITEM_LOCAL = 4;
	public static final int ITEM_FRIEND_STREAM = 5;
	public static final int ITEM_ADD_CHANNEL = 6;
	public static final int ITEM_HOME = 7;
	public static final int ITEM_SETTING = 12;
	public static final int ITEM_TELL_FRIENDS = 13;
	public static final int ITEM_FEEDBACK = 14;
	public static final int ITEM_RATE_US = 15;
	public static final int ITEM_SHARE_ON_FACE = 16;
	public static final int ITEM_MORE_APP = 17;
	public static final int ITEM_LOGOUT = 18;
	public static final int ITEM_FORUM = 19;
	public static final int ITEM_ABOUT = 20;
	public static final int ITEM_HELP = 21;
	public static final int ITEM_DOCUMENT = 22;
	public static final int ITEM_LIKE_US_ON_FACEBOOK = 23;
	public static final int ITEM_UPGRADE_CREDIT_CARD = 24;
	public static final int ITEM_UPGRADE_CODE = 25;
	public static final int ITEM_UPGRADE_AMAZON = 26;
	public static final int ITEM_CATEGORY_UPGRADE = 27;
	public static final int ITEM_CATEGORY_TOOL = 28;
	public static final int ITEM_CATEGORY_BROADCAST = 29;
	public static final int ITEM_BROADCAST = 30;
	public static final int ITEM_MDC_STORE = 31;
	public static final int ITEM_MANAGE_STREAM = 32;
	public static final int ITEM_MESSAGES = 33;
	public static final int ITEM_OPEN_URL = 34;
	public static final int ITEM_SEARCH = 35;

	/**
	 * BG_CONTROLLER fills the title bar of SettingsLayout.
	 */
	public final static int BACKGROUND = 0xFF292930;
	public final static int BACKGROUND_TITLE = 0x33000000;
	public final static int BG_CONTROLLER = 0x552D3138;
	/**
	 * Page ids for showNextView. Only ID_MENU_DRAWER and ID_SETTING change the displayed flipper
	 * child; any other id only affects the animation choice and the value stored in currentLayout.
	 */
	public final static int ID_MENU_DRAWER = 1;
	public final static int ID_SETTING = 2;
	public final static int ID_HELP = 3;
	
	/**
	 * Flipper child positions of pages that have been built. -1 means not built yet, and
	 * showNextView uses that test to decide between building a page and just displaying it.
	 */
	public int INDEX_SETTING = -1;
	public int INDEX_HELP = -1;
	public int INDEX_MENU_DRAWER = -1;
	/**
	 * Page shown before the current showNextView call finishes. The method compares it with the
	 * requested id to pick animations and only then overwrites it. It starts as the menu page, so
	 * the constructor's first call falls through to the fade animations.
	 */
	int currentLayout = ID_MENU_DRAWER;

	Context context;

	/**
	 * Drawer size in pixels from the caller. Both values go to MenuAdapter and SettingsView, and
	 * width also sets the width of each settings row.
	 */
	int width;
	int height;

	IMenuDrawer.setOnItemClickListener onItemClick;

	MainActivity controller;

	ImageView ivAvatar;
	TextView tvAccount;
	TextView tvName;
	TextView tvProVersion;

	/**
	 * Handed to every settings GroupView when the settings page is first built, so it must be set
	 * before the first switch to ID_SETTING for the rows to receive it.
	 */
	Object callbackSetting;

	/**
	 * At most one of these two rows sits in items at a time. update() swaps them by identity
	 * through indexOf, so these fields must keep pointing at the exact objects in the list.
	 */
	Item loginItem;
	Item logoutItem;
	Object param;

	public ListView lvMenu;

	public SettingsLayout settingsLayout;

	public MenuAdapter mAdapter;

	ViewFlipper flipper;
	RelativeLayout rlHeader;

	/**
	 * Mixed Item and Category rows handed to MenuAdapter. update() edits this list in place and
	 * then asks the adapter to refresh.
	 */
	List<Object> items;

	/**
	 * Position the upgrade category had when update() removed the upgrade section for a pro user.
	 * -1 means there is nothing to put back.
	 */
	int indexUpgradeItem = -1;


	/**
	 * The menu page is built during construction, so lvMenu, mAdapter, items and the header views
	 * exist once this returns. context must be an Activity because the menu build casts it for
	 * MenuAdapter.
	 */
	public LeftMenuDrawerView(Context context, int width, int height) {
		super(context);
		this.context = context;
		this.width = width;
		this.height = height;

		addView();
	}

	/**
	 * Receives every menu tap except Settings. Taps made before this is set are dropped.
	 */
	public void setOnItemClickListener(IMenuDrawer.setOnItemClickListener onClick) {
		this.onItemClick = onClick;
	}

	/**
	 * Needed by the pro-version header text, the decoding and theme spinners, and the avatar
	 * download task.
	 */
	public void setController(MainActivity controller) {
		this.controller = controller;
	}

	public void setCallbackSetting(Object callback) {
		this.callbackSetting = callback;
	}

	/**
	 * Adds the flipper first and then builds the menu, so the menu becomes flipper child 0, which
	 * showNextView records as INDEX_MENU_DRAWER.
	 */
	private void addView() {

		flipper = new ViewFlipper(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(flipper, lp);

		showNextView(ID_MENU_DRAWER);
	}

	public int getCurrentLayout() {
		return currentLayout;
	}

	/**
	 * Does nothing when the adapter has not been built.
	 */
	public void notifyMenuDrawerChange() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the requested page on first use, then displays it with animations chosen from the old
	 * and new page ids. Setting the animations before setDisplayedChild makes them apply to this
	 * switch.
	 */
	public void showNextView(int id) {
		// Menu to settings slides the new page in from the right; settings back to menu slides it
		// in from the left. Every other pair, including menu to menu on the first call, uses a
		// fade.
		if (currentLayout == ID_MENU_DRAWER && id == ID_SETTING) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
		} else if (currentLayout == ID_SETTING && id == ID_MENU_DRAWER) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
		} else {
			flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
		}

		if (id == ID_MENU_DRAWER) {
			// The menu list, header, footer and adapter are built only once. Later calls just
			// redisplay child 0.
			if (INDEX_MENU_DRAWER == -1) {
				items = new ArrayList<Object>();
				items.add(new Item(ITEM_HOME, "Home", R.drawable.ic_home));

				items.add(new Item(ITEM_OPEN_URL, "Open Stream", R.drawable.ic_open_streaming));
				// Kept in a field so update() can later find this object and replace it with the
				// log-out row.
				loginItem = new Item(ITEM_LOGIN, "Log in", R.drawable.ic_login);
				items.add(loginItem);

				items.add(new Category(0, "Community"));
				// The Search row is added only when the vendor string equals "google", so its
				// presence shifts the positions of all later rows by one. Device.deviceVendor must
				// be non-null here.
				if(Device.deviceVendor.equals("google")){
					items.add(new Item(ITEM_SEARCH, "Search", R.drawable.ic_search));
				}
					items.add(new Item(ITEM_MESSAGES, "Messages", R.drawable.ic_messenger));
				
				items.add(new Item(ITEM_FORUM, "Forums", R.drawable.ic_community));
				items.add(new Item(ITEM_MANAGE_STREAM, "Manage Stream", R.drawable.ic_manage_channel));
				items.add(new Item(ITEM_BROADCAST, "Broadcast", R.drawable.ic_open_streaming));

				items.add(new Category(0, "Settings & Help"));
				items.add(new Item(ITEM_SETTING, "Settings", R.drawable.ic_setting));
				items.add(new Item(ITEM_DOCUMENT, "User Guide", R.drawable.ic_document));
				items.add(new Item(ITEM_HELP, "Quick Help", R.drawable.ic_help));

				// Unlike the other category rows, which use id 0, the upgrade category carries
				// ITEM_CATEGORY_UPGRADE so that update() can find it and remove it or put it back.
				items.add(new Category(ITEM_CATEGORY_UPGRADE, context.getString(R.string.upgrade_pro_version)));

				// Only one purchase row is added, chosen by the vendor string. update() uses the
				// same test when it rebuilds the section.
				if (Device.deviceVendor.equals("amazon")) {
					items.add(new Item(ITEM_UPGRADE_AMAZON, context.getString(R.string.amazon_in_app_purchasing),
							R.drawable.ic_amazon_purchase));
				} else {
					items.add(new Item(ITEM_UPGRADE_CREDIT_CARD, context.getString(R.string.upgrade_via_credit_card),
							R.drawable.ic_upgrade_by_credit));
				}

				items.add(new Item(ITEM_UPGRADE_CODE, context.getString(R.string.upgrade_promo_code),
						R.drawable.ic_upgrade_by_promo_code));

				items.add(new Category(ITEM_CATEGORY_TOOL, "Tools"));
				items.add(new Item(ITEM_FEEDBACK, "Feedback", R.drawable.ic_feedback));
				items.add(new Item(ITEM_RATE_US, "Rate us", R.drawable.ic_rate));
				items.add(new Item(ITEM_LIKE_US_ON_FACEBOOK, "Like us on Facebook", R.drawable.ic_like_face));
				items.add(new Item(ITEM_TELL_FRIENDS, "Share app via email", R.drawable.ic_tell_friends));
				items.add(new Item(ITEM_SHARE_ON_FACE, "Share app on Facebook", R.drawable.ic_facebook));

				items.add(new Category(0, "More App"));
				items.add(new Item(ITEM_MORE_APP, "Google Play", R.drawable.ic_more_app));
				items.add(new Item(ITEM_MDC_STORE, "Acme Store", R.drawable.ic_mdc_store));
				items.add(new Item(ITEM_ABOUT, "About", R.drawable.ic_about));

				lvMenu = new ListView(context);
				int ID_LOGO_MDC = 4;
				DisplayUtils.dpToPixels(ID_LOGO_MDC);

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
				// The header is inflated without a parent and then given AbsListView.LayoutParams,
				// the type that ListView expects for header and footer views.
				rlHeader = (RelativeLayout) inflater.inflate(R.layout.header_left_menu, null);
				
				ivAvatar = (ImageView) rlHeader.findViewById(R.id.header_avatar);
				
				tvProVersion = (TextView) rlHeader.findViewById(R.id.header_proversion);
				DisplayUtils.setTextColorListForView(tvProVersion, 0xFFC6B70B, Color.WHITE);
				// Asks the controller for pro-version information. The tap is ignored until
				// setController has been called.
				tvProVersion.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(controller != null)
							controller.getProVersionInfo();
					}
				});
				
				tvName = (TextView) rlHeader.findViewById(R.id.header_user_name);
				
				AbsListView.LayoutParams lps = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				rlHeader.setLayoutParams(lps);
				// The header and footer are added before setAdapter, which older platform versions
				// require for ListView.
				lvMenu.addHeaderView(rlHeader);
			
				int padding = DisplayUtils.dpToPixels(5);
				
				ImageView ppclink = new ImageView(context);
				ppclink.setId(ID_LOGO_MDC);
				ppclink.setAdjustViewBounds(true);
				ppclink.setImageResource(R.drawable.logo_mdc);
				
				int halfWidth = width/2;
				
				RelativeLayout footerLayout = new RelativeLayout(context);
				footerLayout.setBackgroundColor(Color.TRANSPARENT);
				
				footerLayout.setPadding(padding, padding, padding, padding);
				
				// The logo has a fixed height from a dimension resource and a wrapped width.
				// setAdjustViewBounds lets that width follow the image's aspect ratio.
				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT, (int)Tools.getDimension(context, R.dimen.height_logo_menu));
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				footerLayout.addView(ppclink, lp);
				
				TextView tvCopyright = new TextView(context);
				tvCopyright.setText("Copyright 2013 by Acme");
				tvCopyright.setTextColor(0xFF4890BE);
				tvCopyright.setEllipsize(TextUtils.TruncateAt.END);
				tvCopyright.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						DisplayUtils.dpToPixels(10));
				tvCopyright.setGravity(Gravity.CENTER);
				tvCopyright.setTypeface(DisplayUtils.createFont(context, "roboto_regular.ttf"));
				LayoutParams lp1 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp1.addRule(RelativeLayout.BELOW, ID_LOGO_MDC);
				footerLayout.addView(tvCopyright, lp1);
				
				AbsListView.LayoutParams lps1 = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				footerLayout.setLayoutParams(lps1);
				
				
				lvMenu.addFooterView(footerLayout);
				// No divider drawable is used, but the 5dp divider height still spaces the rows
				// apart.
				lvMenu.setDivider(null);
				lvMenu.setVerticalScrollBarEnabled(false);
				lvMenu.setCacheColorHint(Color.TRANSPARENT);
				lvMenu.setDividerHeight(DisplayUtils.dpToPixels(5));

				// The cast requires the drawer to have been created with an Activity context.
				mAdapter = new MenuAdapter((Activity) context, items, width, height);
				// The adapter's param is treated as an Item. Settings is handled inside the drawer
				// by flipping pages; every other row goes to onItemClick when one is set.
				mAdapter.setOnItemClickListener(new IListAdapter.setOnItemClickListener() {

					@Override
					public void onClick(int typeAdapter, Object param, int index) {
						Item item = (Item) param;
						if (item.getId() == ITEM_SETTING) {
							showNextView(ID_SETTING);
						} else if (onItemClick != null) {
							onItemClick.onItemMenuClick(LeftMenuDrawerView.this, item);
						}
					}
				});
				lvMenu.setAdapter(mAdapter);

				flipper.addView(lvMenu);
				// The menu list is the flipper's first child, added right after the flipper itself
				// was created.
				INDEX_MENU_DRAWER = 0;
			}

			flipper.setDisplayedChild(INDEX_MENU_DRAWER);

		} else if (id == ID_SETTING) {
			if (INDEX_SETTING == -1) {
				// Setting group ids, in display order
				final Integer setting_list[] = { 6, 8, 9, 1, 2, 3, 4, 5, 7, 10 };
				// The margin is used on both sides, so rows are narrower than the drawer by two
				// margins. For example, a 600px drawer with a 20px margin gives 560px rows.
				final int textSize = DisplayUtils.dpToPixels(17);
				final int margin = DisplayUtils.dpToPixels(10);
				final int width_layout = width - margin * 2;
				// The ids in setting_list are passed to the factory below one at a time. Any id
				// without a matching branch gets null back.
				SettingsView settingsView = new SettingsView(context, width, height, setting_list, margin);
				settingsView.setGroupView(new SettingsView.IGroupViews() {

					@Override
					public GroupView getGroupView(int groupId) {
						GroupView gv = null;
						// The alarm row reads the stored alarm time under preference key "41" and
						// the id of the scheduled channel under "42". It shows the toggle on only
						// while that time is still ahead.
						if (groupId == 9) {//Setting Alarm
							gv = new GroupView(context, width_layout, LayoutParams.WRAP_CONTENT, margin / 2,
									1, callbackSetting) {

								ToggleView toggle;
								// Child ids only need to be unique within each row's own
								// RelativeLayout, so every group reuses small numbers like 1 to 3
								// without conflict.
								final int ID_NAME = 1;
								final int ID_DES = 2;
								final int ID_SWITCH = 3;
								RelativeLayout layout;
								TextView tvTimer;
								TextView name;


								 @Override
								 public void update(Object param) {
									 // With no stored time, the row shows off with empty text.
									 // Otherwise the stored and current times are parsed with the
									 // same minute-level pattern and compared.
									 String timer = (String) Tools.getSharedPreferences(context,
									 "41", null);
									 if(timer == null){
										 toggle.setState(false);
										 tvTimer.setText("");
									 }else{
										 String sCurrent = Utils.getCurrentDateAndTime();
										 try {
											 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
											 Date lastDate = format.parse(timer);
											 Date date = format.parse(sCurrent);
											 // A stored time earlier than now means the alarm has
											 // passed, so both keys are cleared and the row shows
											 // off. A time equal to now is not "before" and counts
											 // as still pending.
											 if(lastDate.before(date)){
												 Tools.removeSharedPreferences(context, "41");
												 Tools.removeSharedPreferences(context, "42");
												 toggle.setState(false);
												 tvTimer.setText("");
											 }else{
												 // The row is switched on only if the stored channel
												 // id still resolves to a channel. Otherwise the
												 // toggle and text keep whatever they showed before.
												 Channel scheduleChannel = ServerManager.getChannel(context, (String) Tools.getSharedPreferences(context,
												 "42", null));
												 if(scheduleChannel != null){
													 toggle.setState(true);
													 tvTimer.setText("[" + scheduleChannel.getName() + "] "  + timer);
												 }
												
											 }
										} catch (ParseException e) {
											// A time that fails to parse leaves the row unchanged
											// and the preferences untouched.
											e.printStackTrace();
										}
									 }
									
								 }

								@Override
								public ViewGroup getLayout() {
									// Vertical padding is twice the horizontal padding. Every
									// settings row uses the same pattern.
									int padding = DisplayUtils.dpToPixels(10);
									layout = new RelativeLayout(context);
									layout.setPadding(padding, padding * 2, padding, padding * 2);

									//Toggle Button
									toggle = new ToggleView(context, false, R.drawable.btn_swich_on,
											R.drawable.btn_swich_off, true, null);
									toggle.setId(ID_SWITCH);
									// After telling MainActivity, the row is re-derived from the
									// preferences rather than from the tapped state. If nothing
									// was stored the toggle falls back to off.
									toggle.setOnStateChangeListener(new IToggleView.setOnStateChangeListener() {

										@Override
										public void onStateChange(ToggleView view, boolean state) {
											if (delegate != null) {
												((MainActivity) delegate).onSettingAlarmChange(state);
											}
											update(null);
										}
									});

									int width_toogle = DisplayUtils.dpToPixels(80);
									// Height keeps a 108:38 width-to-height ratio. For example, an
									// 80dp width of 200px gives 200 * 38 / 108 = 70px after
									// integer division.
									int height_toogle = (width_toogle * 38) / 108;
									LayoutParams lp = new LayoutParams(width_toogle, height_toogle);
									lp.addRule(RelativeLayout.CENTER_VERTICAL);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layout.addView(toggle, lp);
									
									// Name
									name = new TextView(context);
									name.setTextColor(Color.WHITE);
									name.setSingleLine();
									name.setId(ID_NAME);
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setText(R.string.setting_alarm);
									name.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									// The title and the timer text both stop at the switch's left
									// edge, and the timer sits under the title.
									lp2.addRule(RelativeLayout.LEFT_OF, ID_SWITCH);
									layout.addView(name, lp2);
									
									
									// Timer
									tvTimer = new TextView(context);
									tvTimer.setTextColor(0xAAD3D3D3);
									tvTimer.setId(ID_DES);
									// The secondary text is five sixths of the title size. For
									// example, a 36px title gives 30px text.
									tvTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 5 / 6);
									tvTimer.setEllipsize(TextUtils.TruncateAt.END);
									
									LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp3.addRule(RelativeLayout.LEFT_OF, ID_SWITCH);
									lp3.addRule(RelativeLayout.BELOW, ID_NAME);
									
									layout.addView(tvTimer, lp3);
									return layout;
								}

							};
						} else if (groupId == 8) {//Sleep Timer
							gv = new GroupView(context, width_layout, LayoutParams.WRAP_CONTENT, margin / 2,
									1, callbackSetting) {

								ToggleView toggle;
								final int ID_NAME = 1;
								final int ID_DES = 2;
								final int ID_SWITCH = 3;
								RelativeLayout layout;
								TextView tvTimer;

								 // The sleep timer keeps a single time under key "43". Unlike the
								 // alarm, which tests "before", this tests "after", so a time
								 // equal to now already counts as expired and is removed.
								 @Override
								 public void update(Object param) {
									 String timer = (String) Tools.getSharedPreferences(context,
									 "43", null);
									 if(timer == null){
										toggle.setState(false);
										 tvTimer.setText("");
									 }else{
										 String sCurrent = Utils.getCurrentDateAndTime();
										 try {
											 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
											 Date lastDate = format.parse(timer);
											 Date date = format.parse(sCurrent);
											 if(lastDate.after(date)){
												 toggle.setState(true);
												 tvTimer.setText(timer);
											 }else{
												 Tools.removeSharedPreferences(context, "43");
												 toggle.setState(false);
												 tvTimer.setText("");
											 }
										} catch (ParseException e) {
											e.printStackTrace();
										}
									 }
									
								 }

								@Override
								public ViewGroup getLayout() {
									int padding = DisplayUtils.dpToPixels(10);
									layout = new RelativeLayout(context);
									layout.setPadding(padding, padding * 2, padding, padding * 2);

									//Toggle Button
									toggle = new ToggleView(context, false, R.drawable.btn_swich_on,
											R.drawable.btn_swich_off, true, null);
									toggle.setId(ID_SWITCH);
									toggle.setOnStateChangeListener(new IToggleView.setOnStateChangeListener() {

										@Override
										public void onStateChange(ToggleView view, boolean state) {
											if (delegate != null) {
												((MainActivity) delegate).onSettingSleepTimer(state);
											}
											// Re-reads key "43" so the toggle reflects what was
											// stored, not just the user's tap.
											update(null);
										}
									});

									int width_toogle = DisplayUtils.dpToPixels(80);
									int height_toogle = (width_toogle * 38) / 108;
									LayoutParams lp = new LayoutParams(width_toogle, height_toogle);
									lp.addRule(RelativeLayout.CENTER_VERTICAL);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layout.addView(toggle, lp);
									
									
									TextView name;
									// Name
									name = new TextView(context);
									name.setTextColor(Color.WHITE);
									name.setSingleLine();
									name.setId(ID_NAME);
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setText("Sleep Timer");
									name.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp2.addRule(RelativeLayout.LEFT_OF, ID_SWITCH);
									layout.addView(name, lp2);
									
									
									// Timer
									tvTimer = new TextView(context);
									tvTimer.setTextColor(0xAAD3D3D3);
									tvTimer.setId(ID_DES);
									tvTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 5 / 6);
									tvTimer.setEllipsize(TextUtils.TruncateAt.END);
									
									LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp3.addRule(RelativeLayout.LEFT_OF, ID_SWITCH);
									lp3.addRule(RelativeLayout.BELOW, ID_NAME);
									
									layout.addView(tvTimer, lp3);
									return layout;
								}

							};
						} else if (groupId == 6) {// Automatically login
							gv = new GroupView(context, width_layout, LayoutParams.WRAP_CONTENT, margin / 2,
									6, callbackSetting) {

								final int ID_NAME = 1;
								final int ID_DES = 2;
								final int ID_SWITCH = 3;
								RelativeLayout layout;

								// This row has no refresh logic. The checkbox's initial state
								// comes from Global.automaticallyLogin, read once when the layout
								// is built.
								@Override
								public void update(Object param) {
								}

								@Override
								public ViewGroup getLayout() {
									int padding = DisplayUtils.dpToPixels(10);
									layout = new RelativeLayout(context);
									layout.setPadding(padding, padding * 2, padding, padding * 2);

									CheckBox cbAutomaticallyLogin = new CheckBox(context);
									cbAutomaticallyLogin.setChecked(Global.automaticallyLogin);
									cbAutomaticallyLogin.setId(ID_SWITCH);
									LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.CENTER_VERTICAL);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layout.addView(cbAutomaticallyLogin, lp);

									// Each check change is passed to MainActivity when a delegate
									// is present. Nothing is written here.
									cbAutomaticallyLogin
											.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

												@Override
												public void onCheckedChanged(CompoundButton buttonView,
														boolean isChecked) {
													if (delegate != null) {
														((MainActivity) delegate).onSettingChangeAutomaticallyLogin(isChecked);
													}
												}
											});

									TextView name;
									// Name
									name = new TextView(context);
									name.setTextColor(Color.WHITE);
									name.setSingleLine();
									name.setId(ID_NAME);
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setText(R.string.setting_automaticlly_login);
									name.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp2.addRule(RelativeLayout.LEFT_OF, ID_SWITCH);
									layout.addView(name, lp2);

									TextView des;
									// Des
									des = new TextView(context);
									des.setTextColor(0xAAD3D3D3);
									des.setId(ID_DES);
									des.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 5 / 6);
									des.setText(R.string.setting_automaticlly_login_des);
									des.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp3.addRule(RelativeLayout.LEFT_OF, ID_SWITCH);
									lp3.addRule(RelativeLayout.BELOW, ID_NAME);
									layout.addView(des, lp3);

									return layout;
								}

							};
						} else if (groupId == 1) {//Disable Video
							gv = new GroupView(context, width_layout, LayoutParams.WRAP_CONTENT, margin / 2,
									1, callbackSetting) {

								final int ID_NAME = 1;
								final int ID_DES = 2;
								final int ID_SWITCH = 3;
								RelativeLayout layout;

								@Override
								public void update(Object param) {
								}

								@Override
								public ViewGroup getLayout() {
									int padding = DisplayUtils.dpToPixels(10);
									layout = new RelativeLayout(context);
									layout.setPadding(padding, padding * 2, padding, padding * 2);

									// The toggle is created in the off state and this group's
									// update is empty. Changes only flow outward to
									// onSettingDisableVideo.
									ToggleView toggle = new ToggleView(context, false, R.drawable.btn_swich_on,
											R.drawable.btn_swich_off, true, null);
									toggle.setId(ID_SWITCH);
									toggle.setOnStateChangeListener(new IToggleView.setOnStateChangeListener() {

										@Override
										public void onStateChange(ToggleView view, boolean state) {
											if (delegate != null) {
												((MainActivity) delegate).onSettingDisableVideo(state);
											}
										}
									});

									int width_toogle = DisplayUtils.dpToPixels(80);
									int height_toogle = (width_toogle * 38) / 108;
									LayoutParams lp = new LayoutParams(width_toogle, height_toogle);
									lp.addRule(RelativeLayout.CENTER_VERTICAL);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layout.addView(toggle, lp);

									TextView name;
									// Name
									name = new TextView(context);
									name.setTextColor(Color.WHITE);
									name.setSingleLine();
									name.setId(ID_NAME);
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setText(R.string.setting_disable_video);
									name.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp2.addRule(RelativeLayout.LEFT_OF, ID_SWITCH);
									layout.addView(name, lp2);

									TextView des;
									// Des
									des = new TextView(context);
									des.setTextColor(0xAAD3D3D3);
									des.setId(ID_DES);
									des.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 5 / 6);
									des.setText(R.string.setting_disable_video_des);
									des.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp3.addRule(RelativeLayout.LEFT_OF, ID_SWITCH);
									lp3.addRule(RelativeLayout.BELOW, ID_NAME);
									layout.addView(des, lp3);

									return layout;
								}

							};
						} else if (groupId == 2) {// ConnectionTimeout
							gv = new GroupView(context, width_layout, LayoutParams.WRAP_CONTENT, margin / 2,
									2, callbackSetting) {

								final int ID_NAME = 1;
								final int ID_SEEKBAR = 2;
								final int ID_VALUE = 3;
								RelativeLayout layout;

								@Override
								public void update(Object param) {
								}

								@Override
								public ViewGroup getLayout() {
									int padding = DisplayUtils.dpToPixels(10);
									layout = new RelativeLayout(context);
									layout.setPadding(padding, padding * 2, padding, padding * 2);

									final TextView value;
									value = new TextView(context);
									value.setTextColor(0xFF84D6F4);
									value.setId(ID_VALUE);
									value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									// Seconds are shown to the right, and the title is laid out to
									// the left of this label.
									value.setText(Global.connectionTimeout + "s");
									value.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

									layout.addView(value, lp);

									TextView name;
									// Name
									name = new TextView(context);
									name.setTextColor(Color.WHITE);
									name.setId(ID_NAME);
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setSingleLine();
									name.setText(R.string.setting_connection_timeout);
									name.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp2.addRule(RelativeLayout.LEFT_OF, ID_VALUE);

									layout.addView(name, lp2);

									// Timeout range is 20..60 seconds
									SeekBar bar = new SeekBar(context);
									bar.setMax(40);
									bar.setId(ID_SEEKBAR);
									// Progress is the offset from 20. For example, a 30s timeout
									// gives progress 10, and full progress 40 maps back to 60s.
									bar.setProgress(Global.connectionTimeout - 20);
									bar.setThumb(getResources().getDrawable(R.drawable.selector_seekbar_thumb));
									bar.setProgressDrawable(context.getResources().getDrawable(
											R.drawable.bg_seekbar_process));

									// Below API level 11 the bar gets 5dp horizontal padding.
									// Newer levels keep the default.
									if (Device.apiLevel < 11) {
										bar.setPadding(DisplayUtils.dpToPixels(5), 0, DisplayUtils.dpToPixels(5), 0);
									}
									bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

										@Override
										public void onStopTrackingTouch(SeekBar seekBar) {
											// The new timeout is sent only when the user lets go.
											// While dragging, only the label changes.
											if (delegate != null) {
												((MainActivity) delegate).onSettingConnectionTimeOut(seekBar
														.getProgress() + 20);
											}
										}

										@Override
										public void onStartTrackingTouch(SeekBar seekBar) {

										}

										@Override
										public void onProgressChanged(SeekBar seekBar, int progress,
												boolean fromUser) {
											// The label follows every progress change using the
											// same +20 offset that is reported on release.
											value.setText((progress + 20) + "s");
										}
									});
									LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp3.topMargin = padding;
									lp3.addRule(RelativeLayout.BELOW, ID_NAME);

									layout.addView(bar, lp3);

									return layout;
								}
							};

						} else if (groupId == 3) {// Brightness
							gv = new GroupView(context, width_layout, LayoutParams.WRAP_CONTENT, margin / 2,
									3, callbackSetting) {

								final int ID_NAME = 1;
								final int ID_SEEKBAR = 2;
								final int ID_VALUE = 3;
								RelativeLayout layout;

								@Override
								public void update(Object param) {
								}

								@Override
								public ViewGroup getLayout() {
									int padding = DisplayUtils.dpToPixels(10);
									layout = new RelativeLayout(context);
									layout.setPadding(padding, padding * 2, padding, padding * 2);

									TextView name;
									// Name
									name = new TextView(context);
									name.setTextColor(Color.WHITE);
									name.setId(ID_NAME);
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setText(R.string.setting_brightness);
									name.setEllipsize(TextUtils.TruncateAt.END);
									name.setSingleLine();
									LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									layout.addView(name, lp);

									// Value
									final TextView tvValue = new TextView(context);
									tvValue.setTextColor(0xFF84D6F4);
									tvValue.setId(ID_VALUE);
									tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									// Only values from 1 to 100 are shown. Anything else leaves
									// the label empty and the bar at progress 0.
									int currentBrightness = Tools.getCurrentBrighness(context);
									if (currentBrightness > 0 && currentBrightness <= 100) {
										tvValue.setText(currentBrightness + "%");
									} else {
										tvValue.setText("");
									}
									tvValue.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									lp2.addRule(RelativeLayout.LEFT_OF, ID_NAME);
									lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layout.addView(tvValue, lp2);

									// Brightness range is 10..100 percent
									SeekBar bar = new SeekBar(context);
									bar.setMax(90);
									if (currentBrightness > 0 && currentBrightness <= 100) {
										// Progress is the offset from 10. For example, 55% gives
										// progress 45, and the maximum 90 maps back to 100%.
										bar.setProgress(currentBrightness - 10);
									}
									bar.setThumb(getResources().getDrawable(R.drawable.selector_seekbar_thumb));
									bar.setProgressDrawable(context.getResources().getDrawable(
											R.drawable.bg_seekbar_process));

									if (Device.apiLevel < 11) {
										bar.setPadding(DisplayUtils.dpToPixels(5), 0, DisplayUtils.dpToPixels(5), 0);
									}
									bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

										@Override
										public void onStopTrackingTouch(SeekBar seekBar) {
											// Reports progress + 10, so the value sent is always
											// between 10 and 100.
											if (delegate != null) {
												((MainActivity) delegate).onSettingChangeBrightness(seekBar
														.getProgress() + 10);
											}
										}

										@Override
										public void onStartTrackingTouch(SeekBar seekBar) {

										}

										@Override
										public void onProgressChanged(SeekBar seekBar, int progress,
												boolean fromUser) {
											tvValue.setText((progress + 10) + "%");
										}
									});
									LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp3.topMargin = padding;
									lp3.addRule(RelativeLayout.BELOW, ID_NAME);

									layout.addView(bar, lp3);

									return layout;
								}
							};

						} else if (groupId == 4) {// Decoding Type
							gv = new GroupView(context, width_layout, LayoutParams.WRAP_CONTENT, margin / 2,
									4, callbackSetting) {

								final int ID_SPINNER = 1;
								final int ID_NAME = 2;
								RelativeLayout layout;

								@Override
								public void update(Object param) {
									// This needs getLayout to have run first, since it assigns
									// layout and adds the spinner as child 0.
									Spinner spinner = (Spinner) layout.getChildAt(0);
									if (spinner != null) {
										// Offered decoders depend on hardware decoding and OpenGL ES 2.0 support
										String[] items;
										if (Tools.isHardwareDecodeAvailable() && Tools.isOpenGL20Available(context)) {
											items = new String[]{"H/W+", "H/W", "S/W"};
										} else if (Tools.isHardwareDecodeAvailable()) {
											items = new String[]{"H/W+", "S/W"};
										} else if (Tools.isOpenGL20Available(context)) {
											items = new String[]{"H/W", "S/W"};
										} else {
											items = new String[]{"S/W"};
										}
										// Global.decodingType 0, 1 and 2 map to "H/W+", "H/W" and
										// "S/W". If the stored type is not among the offered
										// entries, indexOf gives -1 and the selection is left as
										// it is.
										ArrayList<String> alItems = new ArrayList<String>(Arrays.asList(items));
										int selection;
										if (Global.decodingType == 0) {
											selection = alItems.indexOf("H/W+");
										} else if (Global.decodingType == 1) {
											selection = alItems.indexOf("H/W");
										} else {
											selection = alItems.indexOf("S/W");
										}
										if (selection != -1) {
											spinner.setSelection(selection);
										}
									}
								}

								@Override
								public ViewGroup getLayout() {
									int padding = DisplayUtils.dpToPixels(10);
									layout = new RelativeLayout(context);
									layout.setPadding(padding, padding * 2, padding, padding * 2);

									Spinner sDecoding = new TintSpinner(context);
									String[] items;
									// This capability test must stay the same as in update(),
									// because both build the entry list the stored type is looked
									// up in.
									if (Tools.isHardwareDecodeAvailable() && Tools.isOpenGL20Available(context)) {
										items = new String[]{"H/W+", "H/W", "S/W"};
									} else if (Tools.isHardwareDecodeAvailable()) {
										items = new String[]{"H/W+", "S/W"};
									} else if (Tools.isOpenGL20Available(context)) {
										items = new String[]{"H/W", "S/W"};
									} else {
										items = new String[]{"S/W"};
									}

									final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
											android.R.layout.simple_spinner_item, items);
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sDecoding.setAdapter(adapter);
									sDecoding.setId(ID_SPINNER);

									// Decoding types: 0 = H/W+, 1 = H/W, 2 = S/W
									sDecoding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
											// Entries are matched by their label, not their
											// position, because the offered list and so the
											// positions change with device support.
											String item = adapter.getItem(arg2);
											if (item.equals("H/W+")) {
												if (controller != null) {
													controller.onSettingChangeDecodingType(0);
												}
											} else if (item.equals("H/W")) {
												if (controller != null) {
													controller.onSettingChangeDecodingType(1);
												}
											} else if (item.equals("S/W")) {
												if (controller != null) {
													controller.onSettingChangeDecodingType(2);
												}
											}
										}

										@Override
										public void onNothingSelected(AdapterView<?> arg0) {

										}
									});

									// The same lookup as update(), done through the adapter. An
									// unsupported stored type leaves the spinner at its first
									// entry.
									int selection;
									if (Global.decodingType == 0) {
										selection = adapter.getPosition("H/W+");
									} else if (Global.decodingType == 1) {
										selection = adapter.getPosition("H/W");
									} else {
										selection = adapter.getPosition("S/W");
									}
									if (selection != -1) {
										sDecoding.setSelection(selection);
									}

									LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.CENTER_VERTICAL);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layout.addView(sDecoding, lp);

									TextView name;
									// Name
									name = new TextView(context);
									name.setTextColor(Color.WHITE);
									name.setId(ID_NAME);
									name.setSingleLine();
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setText(R.string.setting_decoding_type);
									name.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp2.addRule(RelativeLayout.LEFT_OF, ID_SPINNER);
									layout.addView(name, lp2);

									return layout;
								}
							};
						} else if (groupId == 10) {// LIVE THEMES
							gv = new GroupView(context, width_layout, LayoutParams.WRAP_CONTENT, margin / 2,
									4, callbackSetting) {

								final int ID_SPINNER = 1;
								final int ID_NAME = 2;
								RelativeLayout layout;

								@Override
								public void update(Object param) {
									// The spinner is child 0 of layout. The themes are offset by
									// one because entry 0 is "Default".
									Spinner spinner = (Spinner) layout.getChildAt(0);
									if (spinner != null) {
										
										ArrayList<ThemeManager.ThemeObject> themes = ThemeManager.sharedInstant().themes;
										int possition = 0;
										if (themes != null) {
											for (int i = 0; i < themes.size(); i++) {
												ThemeManager.ThemeObject theme = themes.get(i);
												// The position is that of the last theme equal to
												// the current theme. With no match or no theme list
												// it stays 0, meaning "Default".
												if (theme.equals(ThemeManager.sharedInstant().currentTheme(context))) {
													possition = i + 1;
												}
											}
										}

										spinner.setSelection(possition);
									}
								}

								@Override
								public ViewGroup getLayout() {
									int padding = DisplayUtils.dpToPixels(10);
									layout = new RelativeLayout(context);
									layout.setPadding(padding, padding * 2, padding, padding * 2);

									// Spinner entries are "Default" followed by the theme names in
									// the order of ThemeManager's list, so entry i > 0 stands for
									// themes.get(i - 1).
									List<String> lThemes = new ArrayList<String>();
									lThemes.add("Default");
									final ArrayList<ThemeManager.ThemeObject> themes = ThemeManager.sharedInstant().themes;
									if (themes != null) {
										for (ThemeManager.ThemeObject theme : themes){
											lThemes.add(theme.getName());
										}
									}

									Spinner sThemes = new TintSpinner(context);

									ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
											android.R.layout.simple_spinner_item, lThemes);
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sThemes.setAdapter(adapter);
									sThemes.setId(ID_SPINNER);

									sThemes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
											// Entry 0 sends null to mean the default theme. Any
											// other entry sends the matching ThemeObject.
											if (arg2 == 0) {
												controller.onSettingThemeChange(null);
											} else if (arg2 > 0) {
												controller.onSettingThemeChange(themes.get(arg2 - 1));
											}
										}

										@Override
										public void onNothingSelected(AdapterView<?> arg0) {

										}
									});

									LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.CENTER_VERTICAL);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layout.addView(sThemes, lp);

									TextView name;
									// Name
									name = new TextView(context);
									name.setTextColor(Color.WHITE);
									name.setId(ID_NAME);
									name.setSingleLine();
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setText("Themes");
									name.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp2.addRule(RelativeLayout.LEFT_OF, ID_SPINNER);
									layout.addView(name, lp2);

									// Called only after the spinner has been added, since update
									// reads it back as child 0.
									update(null);

									return layout;
								}
							};
						} else if (groupId == 5) { // RECORDING FORMAT
							gv = new GroupView(context, width_layout, LayoutParams.WRAP_CONTENT, margin / 2,
									5, callbackSetting) {

								final int ID_SPINNER = 1;
								final int ID_NAME = 2;
								RelativeLayout layout;
																

								@Override
								public void update(Object param) {
									// Uses findViewById here, unlike the other spinner rows, which
									// use child position.
									Spinner spinner = (Spinner) layout.findViewById(ID_SPINNER);
									if (spinner != null) {

										// Positions follow the adapter order mp4, flv, ts, mkv.
										// Any format other than the first three selects position
										// 3. Global.recordingFormat must be non-null.
										if (Global.recordingFormat.equals("mp4"))
											spinner.setSelection(0);
										else if (Global.recordingFormat.equals("flv"))
											spinner.setSelection(1);
										else if (Global.recordingFormat.equals("ts"))
											spinner.setSelection(2);
										else 
											spinner.setSelection(3);
									}
								}

								@Override
								public ViewGroup getLayout() {
									int padding = DisplayUtils.dpToPixels(10);
									layout = new RelativeLayout(context);
									layout.setPadding(padding, padding * 2, padding, padding * 2);
									
									Spinner sRecordinfFormat = new TintSpinner(context);
									sRecordinfFormat.setId(ID_SPINNER);
									
									// The order of this array defines the positions used by both
									// the initial selection and update(), so all three must change
									// together.
									final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
											android.R.layout.simple_spinner_item, new String[]{"mp4", "flv", "ts", "mkv"});
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sRecordinfFormat.setAdapter(adapter);

									sRecordinfFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										// The selected format string goes straight to
										// MainActivity.
										@Override
										public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
											((MainActivity)delegate).onSettingChangeRecordingFormat(adapter.getItem(arg2));
										}

										@Override
										public void onNothingSelected(AdapterView<?> arg0) {

										}
									});

									if (Global.recordingFormat.equals("mp4"))
										sRecordinfFormat.setSelection(0);
									else if (Global.recordingFormat.equals("flv"))
										sRecordinfFormat.setSelection(1);
									else if (Global.recordingFormat.equals("ts"))
										sRecordinfFormat.setSelection(2);
									else 
										sRecordinfFormat.setSelection(3);									

									LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.CENTER_VERTICAL);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layout.addView(sRecordinfFormat, lp);

									TextView name;
									// Name
									name = new TextView(context);
									name.setTextColor(Color.WHITE);
									name.setId(ID_NAME);
									name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									name.setSingleLine();
									name.setText(R.string.setting_recording_format);
									name.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp2.addRule(RelativeLayout.LEFT_OF, ID_SPINNER);
									layout.addView(name, lp2);									

									return layout;
								}

							};
						} else if (groupId == 7) {  // Subtitle
							gv = new GroupView(context, width_layout, LayoutParams.WRAP_CONTENT, margin / 2,
									7, callbackSetting) {

								//Controller
								final int ID_SWITCH = 1;
								// Ids 1 to 4 belong to the enable controls. Ids 5 and up belong to
								// the nested settings layouts. The static ids are allowed in an
								// anonymous class because they are compile-time constants.
								final int ID_NAME = 2;
								final int ID_DES = 3;
								final int ID_CONTROLLER = 4;

								//Sub Setting Controller
								final static int ID_FONT_COLOR = 5;
								final static int ID_FONT_SIZE = 6;
								final static int ID_DELAY = 7;
								
								
								RelativeLayout layout;

								 final static int ID_SUBTITLE_SETTING = 8;

								 final static int ID_COLOR_SPINNER = 9;
								 final static int ID_COLOR_NAME = 10;
								final static int ID_SIZE_SPINNER = 11;
								final static int ID_DELAY_VALUE = 12;
								final static int ID_DELAY_NAME = 13;
								
								@Override
								public void update(Object param) {
								}

								@Override
								public ViewGroup getLayout() {
									int padding = DisplayUtils.dpToPixels(10);
									layout = new RelativeLayout(context);
									layout.setPadding(padding, padding * 2, padding, padding * 2);
									
									
									// The enable checkbox, the title and the description share
									// rlController, which is added to layout first and so becomes
									// child 0.
									RelativeLayout rlController = new RelativeLayout(context);
									CheckBox cbSubtitle = new CheckBox(context);
									cbSubtitle.setChecked(SubtitleManager.bSubtitle);
									cbSubtitle.setId(ID_SWITCH);
									LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									lp.addRule(RelativeLayout.CENTER_VERTICAL);
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									rlController.addView(cbSubtitle, lp);
									
									cbSubtitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
											// Child 1 is rlSubtitleSetting, added right after
											// rlController. Visibility and the fade animation
											// change only when the state really changes, and
											// MainActivity is told either way.
											View settingLayout = layout.getChildAt(1);
											if(settingLayout != null){
												if(isChecked){
													if(settingLayout.getVisibility() != View.VISIBLE){
														settingLayout.setVisibility(View.VISIBLE);
														settingLayout.startAnimation(AnimationUtils.loadAnimation(context,  R.anim.fade_in));
													}
												}else{
													if(settingLayout.getVisibility() == View.VISIBLE){
														settingLayout.setVisibility(View.GONE);
														settingLayout.startAnimation(AnimationUtils.loadAnimation(context,  R.anim.fade_out));
													}
												}
											}
											((MainActivity)delegate).onSettingChangeSubtitle(isChecked);
										}
									});
									
									TextView tvSubtitleName = new TextView(context);
									tvSubtitleName.setTextColor(Color.WHITE);
									tvSubtitleName.setSingleLine();
									tvSubtitleName.setId(ID_NAME);
									tvSubtitleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									tvSubtitleName.setText(R.string.setting_subtitle);
									tvSubtitleName.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp2.addRule(RelativeLayout.LEFT_OF, ID_SWITCH);
									rlController.addView(tvSubtitleName, lp2);

									TextView tvDes;
									// Des
									tvDes = new TextView(context);
									tvDes.setTextColor(0xAAD3D3D3);
									tvDes.setId(ID_DES);
									tvDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 5 / 6);
									tvDes.setText(R.string.setting_subtitle_des);
									tvDes.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									lp3.addRule(RelativeLayout.LEFT_OF, ID_SWITCH);
									lp3.addRule(RelativeLayout.BELOW, ID_NAME);
									rlController.addView(tvDes, lp3);
									
									rlController.setId(ID_CONTROLLER);
									LayoutParams lp4 = new LayoutParams(
											LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									layout.addView(rlController, lp4);
									
									
									//All setting here
									RelativeLayout rlSubtitleSetting = new RelativeLayout(context);
									rlSubtitleSetting.setId(ID_SUBTITLE_SETTING);
									LayoutParams lp5 = new LayoutParams(
											LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									lp5.addRule(RelativeLayout.BELOW, ID_CONTROLLER);
									lp5.topMargin = padding;
									layout.addView(rlSubtitleSetting, lp5);
									
									// The detail controls start hidden when subtitles are off, so
									// the checkbox listener only has to toggle them.
									if(!SubtitleManager.bSubtitle){
										rlSubtitleSetting.setVisibility(View.GONE);
									}
									
									
									//Color Chooser Controller
									RelativeLayout rlColorChooser = new RelativeLayout(context);
									rlColorChooser.setId(ID_FONT_COLOR);
									LayoutParams lp6 = new LayoutParams(
											LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									rlSubtitleSetting.addView(rlColorChooser, lp6);

									Spinner sColorChooser = new TintSpinner(context);
									sColorChooser.setId(ID_COLOR_SPINNER);
									
									// Supported colours are boxed into an Object list for
									// SpinnerAdapter. The current SubtitleManager.textColor is
									// then looked up among them.
									ArrayList<Object> params = new ArrayList<Object>();
									for(int color : SubtitleManager.supportedColorText){
										params.add(color);
									}
									
									final SpinnerAdapter adapter = new SpinnerAdapter(context, Color.WHITE,
											params);
									sColorChooser.setAdapter(adapter);

									sColorChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
											((MainActivity)delegate).onSettingChangeSubtitleFontColor(adapter.getItem(arg2));
										}

										@Override
										public void onNothingSelected(AdapterView<?> arg0) {

										}
									});
									
									int postion = adapter.getPosition(SubtitleManager.textColor);
									// When the current colour is not in the list, no selection is
									// set and the spinner keeps its first entry.
									if (postion != -1) {
										sColorChooser.setSelection(postion);
									}
									
									LayoutParams lp7 = new LayoutParams(
											LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									lp7.addRule(RelativeLayout.CENTER_VERTICAL);
									lp7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									rlColorChooser.addView(sColorChooser, lp7);
									
									
									TextView tvColorChooserName = new TextView(context);
									tvColorChooserName.setTextColor(Color.WHITE);
									tvColorChooserName.setId(ID_COLOR_NAME);
									tvColorChooserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									tvColorChooserName.setSingleLine();
									tvColorChooserName.setText(R.string.setting_subtitle_color);
									tvColorChooserName.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp8 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
									lp8.addRule(RelativeLayout.CENTER_VERTICAL);
									lp8.addRule(RelativeLayout.LEFT_OF, ID_COLOR_SPINNER);
									rlColorChooser.addView(tvColorChooserName, lp8);
									
									
									//Choose font size layout
									RelativeLayout rlFontSize = new RelativeLayout(context);
									rlFontSize.setId(ID_FONT_SIZE);
									RelativeLayout.LayoutParams lp9 = new LayoutParams(
											LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									lp9.addRule(RelativeLayout.BELOW, ID_FONT_COLOR);
									lp9.topMargin = padding;
									rlSubtitleSetting.addView(rlFontSize, lp9);
									
									Spinner sSizeChooser = new TintSpinner(context);
									sSizeChooser.setId(ID_SIZE_SPINNER);
									
									ArrayList<String> paramFontSize = new ArrayList<String>();
									// Sizes are stored as strings, so the current size is
									// converted with String.valueOf before the position lookup.
									for(int size : SubtitleManager.supportedFontSize){
										paramFontSize.add(String.valueOf(size));
									}
									
									final ArrayAdapter<String> adapterFontSize = new ArrayAdapter<String>(context,
											android.R.layout.simple_spinner_item, paramFontSize);
									adapterFontSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									sSizeChooser.setAdapter(adapterFontSize);

									sSizeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
											((MainActivity)delegate).onSettingChangeSubtitleFontSize(adapterFontSize.getItem(arg2));
										}

										@Override
										public void onNothingSelected(AdapterView<?> arg0) {

										}
									});

									postion = adapterFontSize.getPosition(String.valueOf(SubtitleManager.textSize));
									if (postion != -1) {
										sSizeChooser.setSelection(postion);
									}
									
									LayoutParams lp10 = new LayoutParams(
											LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									lp10.addRule(RelativeLayout.CENTER_VERTICAL);
									lp10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									rlFontSize.addView(sSizeChooser, lp10);
									
									TextView tvFontSize = new TextView(context);
									tvFontSize.setTextColor(Color.WHITE);
									tvFontSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									tvFontSize.setSingleLine();
									tvFontSize.setText(R.string.setting_subtitle_font_size);
									tvFontSize.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp11 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
									lp11.addRule(RelativeLayout.CENTER_VERTICAL);
									lp11.addRule(RelativeLayout.LEFT_OF, ID_SIZE_SPINNER);
									rlFontSize.addView(tvFontSize, lp11);
									
									
									//Set Delay For Subtitle
									RelativeLayout rlDelay = new RelativeLayout(context);
									rlDelay.setId(ID_DELAY);
									RelativeLayout.LayoutParams lp12 = new LayoutParams(
											LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									lp12.addRule(RelativeLayout.BELOW, ID_FONT_SIZE);
									lp12.topMargin = padding;
									rlSubtitleSetting.addView(rlDelay, lp12);
									
									final TextView bDelay = new TextView(context);
									bDelay.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									bDelay.setTextColor(0xFF84D6F4);
									bDelay.setText(SubtitleManager.delay + " s ");
									bDelay.setId(ID_DELAY_VALUE);
									bDelay.setGravity(Gravity.RIGHT);
									// The delay value has a fixed 70dp width and right alignment,
									// so the label does not shift as the number of digits changes.
									LayoutParams lp13 = new LayoutParams(DisplayUtils.dpToPixels(70),LayoutParams.WRAP_CONTENT);
									lp13.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									
									
									rlDelay.addView(bDelay, lp13);
									
									TextView tvDelay = new TextView(context);
									tvDelay.setTextColor(Color.WHITE);
									tvDelay.setId(ID_DELAY_NAME);
									tvDelay.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
									tvDelay.setSingleLine();
									tvDelay.setText(R.string.setting_subtitle_delay);
									tvDelay.setEllipsize(TextUtils.TruncateAt.END);
									LayoutParams lp14 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
									lp14.addRule(RelativeLayout.LEFT_OF, ID_SIZE_SPINNER);
									rlDelay.addView(tvDelay, lp14);
									
									// Delay range is -10..10 seconds
									SeekBar sbDelay = new SeekBar(context);
									sbDelay.setMax(20);
									// Progress is the delay plus 10. For example, a delay of -3
									// gives progress 7, and progress 20 maps back to +10 seconds.
									sbDelay.setProgress(SubtitleManager.delay + 10);
									sbDelay.setThumb(getResources().getDrawable(R.drawable.selector_seekbar_thumb));
									sbDelay.setProgressDrawable(context.getResources().getDrawable(
											R.drawable.bg_seekbar_process));

									if (Device.apiLevel < 11) {
										sbDelay.setPadding(DisplayUtils.dpToPixels(5), 0, DisplayUtils.dpToPixels(5), 0);
									}
									sbDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

										@Override
										public void onStopTrackingTouch(SeekBar seekBar) {
											// Reports progress - 10 on release, the inverse of the
											// offset used at setup.
											if (delegate != null) {
												((MainActivity) delegate).onSettingChangeSubtitleDelay(seekBar.getProgress() - 10);
											}
										}

										@Override
										public void onStartTrackingTouch(SeekBar seekBar) {

										}

										@Override
										public void onProgressChanged(SeekBar seekBar, int progress,
												boolean fromUser) {
											// The label shows the signed delay as the thumb moves,
											// before anything is reported.
											bDelay.setText((seekBar.getProgress() -10) + " s ");
										}
									});
									
									LayoutParams lp15 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									lp15.addRule(RelativeLayout.BELOW, ID_DELAY_NAME);
									lp15.topMargin = DisplayUtils.dpToPixels(10);
									rlDelay.addView(sbDelay, lp15);
									
									return layout;
								}

							};
						}
						// null for group ids that have no branch.
						return gv;
					}
				});

				// The settings page is wrapped with a title bar and added after the menu, so its
				// flipper index is the last child position.
				settingsLayout = new SettingsLayout(context, settingsView, margin);
				flipper.addView(settingsLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				INDEX_SETTING = flipper.getChildCount() - 1;
			} else {
				if (settingsLayout != null) {
					// On later visits the existing views are kept and only the SettingsView
					// adapter is asked to refresh.
					settingsLayout.notifyDatasetchange();
				}
			}
			flipper.setDisplayedChild(INDEX_SETTING);

		}
		// Updated only after the switch, so the next call can compare against this page.
		currentLayout = id;
	}

	/**
	 * Consumes the back press only on the settings page, returning to the menu. On the menu it
	 * returns false so the caller can handle the press.
	 */
	public boolean onBackPress() {
		boolean result = false;

		if (currentLayout == ID_SETTING) {
			showNextView(ID_MENU_DRAWER);
			result = true;
		}

		return result;
	}

	/**
	 * Finds the first Item with the given id in the adapter's list and asks the ListView to select
	 * its index. Category rows are skipped. mAdapter and lvMenu exist from construction on.
	 */
	public void selectItem(int id) {
		List<Object> items = mAdapter.getItems();

		for (Object item : items) {
			if (item instanceof Item) {
				if (((Item) item).getId() == id) {
					lvMenu.setSelection(items.indexOf(item));
					break;
				}
			}
		}
	}

	/**
	 * Reconciles the menu with the current user, pro state and price, then refreshes the adapter
	 * once at the end. It relies on the views and list built by the menu page.
	 */
	public void update() {
		if (User.user == null) {
			if (loginItem == null) {
				loginItem = new Item(ITEM_LOGIN, "Log in", R.drawable.ic_login);
			}

			// Logged out: the log-out row, if present, is replaced in place by the log-in row,
			// keeping its position. A second call finds no log-out row and changes nothing.
			int index = items.indexOf(logoutItem);

			if (index != -1) {
				items.set(index, loginItem);
			}

			// Guests show the fixed name and no avatar image.
			tvName.setText("Guest");
			ivAvatar.setVisibility(View.GONE);
		} else {
			if (logoutItem == null) {
				logoutItem = new Item(ITEM_LOGOUT, "Log out", R.drawable.ic_logout);
			}

			// Logged in: the log-in row is swapped for the log-out row at the same position.
			int index = items.indexOf(loginItem);

			if (index != -1) {
				items.set(index, logoutItem);
			}

			tvName.setText(User.user.getNickName());
			ivAvatar.setVisibility(View.VISIBLE);

			final String avatar = User.user.getAvatarUrl();

			// A non-empty avatar URL starts a download. A null or empty one just shows the default
			// avatar.
			if (avatar != null && avatar.length() != 0) {
				// The default image stays visible until the download finishes, and also if it
				// fails.
				ivAvatar.setImageResource(R.drawable.ic_default_avatar);

				AsyncTask task = new AsyncTask(controller);

				task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

					@Override
					public void onComplete(int command, MainActivity controller, Object result) {
						// The result is treated as raw image bytes. If decoding fails, bitmap is
						// null and the default image stays.
						if (result != null) {
							byte[] buffer = (byte[]) result;
							Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
							if (bitmap != null) {
								bitmap = ImageUtils.getCircularBitmap(bitmap);
							}

							if (bitmap != null) {
								ivAvatar.setImageBitmap(bitmap);
							}
						}
					}
				});
				task.start(null, new IAsyncTask.ITask() {

					@Override
					public Object executeTask(Object param) {
						String url;
						// Facebook avatar URLs are first resolved by a helper to a direct image
						// URL. Other URLs are downloaded as given.
						if (avatar.startsWith("http://graph.facebook.com/")) {
							url = Tools.getDirectUrlFacebookUserAvatar(avatar);
						} else {
							url = avatar;
						}

						return ConnectionManager.downloadFile(url);
					}
				});
			} else {
				ivAvatar.setImageResource(R.drawable.ic_default_avatar);
			}
		}
		
		// Pro users see the pro label, and the whole upgrade section is taken out of the list.
		if (Global.proVersionState == 1) {
			if(tvProVersion.getVisibility() != View.VISIBLE){
				tvProVersion.setVisibility(View.VISIBLE);
			}
			
			// Matches are collected first and removed afterwards with removeAll, so the loop's
			// indices do not shift while it runs. For example, without the Search row the upgrade
			// category sits at 12 with its two rows at 13 and 14. All three go, and 12 is
			// remembered.
			ArrayList<Object> arRemovedObj = new ArrayList<Object>();
			for(int i = 0 ; i < items.size(); i++){
				Object item = items.get(i);
				if(item instanceof Item){
					if((((Item) item).getId() == LeftMenuDrawerView.ITEM_UPGRADE_CODE) || (((Item) item).getId() == LeftMenuDrawerView.ITEM_UPGRADE_CREDIT_CARD)
							 || (((Item) item).getId() == LeftMenuDrawerView.ITEM_UPGRADE_AMAZON)){
						arRemovedObj.add(item);
					}
				}else if(item instanceof Category){
					if(((Category) item).getId() == LeftMenuDrawerView.ITEM_CATEGORY_UPGRADE){
						// The category's index is recorded before anything is removed. Because the
						// category comes before its rows, that index is where the section started.
						indexUpgradeItem = i;
						arRemovedObj.add(item);
					}
				}
			}
			
			items.removeAll(arRemovedObj);
		} else {
			if(tvProVersion.getVisibility() == View.VISIBLE){
				tvProVersion.setVisibility(View.GONE);
			}
			//Inject items
			if(indexUpgradeItem != -1 && ServerConfig.price != -1){
				items.add(indexUpgradeItem, new Category(LeftMenuDrawerView.ITEM_CATEGORY_UPGRADE, context.getString(R.string.upgrade_pro_version)));

				if (Device.deviceVendor.equals("amazon")) {
					items.add(indexUpgradeItem + 1, new Item(LeftMenuDrawerView.ITEM_UPGRADE_AMAZON, context.getString(R.string.amazon_in_app_purchasing),
							R.drawable.ic_amazon_purchase));
				} else {
					items.add(indexUpgradeItem + 1, new Item(LeftMenuDrawerView.ITEM_UPGRADE_CREDIT_CARD,context.getString( R.string.upgrade_via_credit_card),
							R.drawable.ic_upgrade_by_credit));
				}

				items.add(indexUpgradeItem + 2, new Item(LeftMenuDrawerView.ITEM_UPGRADE_CODE, context.getString(R.string.upgrade_promo_code),
						R.drawable.ic_upgrade_by_promo_code));
				// Cleared so a second non-pro call does not insert the section twice.
				indexUpgradeItem = -1;
			}
		}
		
		// Without a price the upgrade section is removed whatever the pro state. This pass does
		// not record indexUpgradeItem, so the restore branch above cannot bring back a section
		// removed here.
		if(ServerConfig.price == -1){
			ArrayList<Object> arRemovedObj = new ArrayList<Object>();
			for(int i = 0 ; i < items.size(); i++){
				Object item = items.get(i);
				if(item instanceof Item){
					if((((Item) item).getId() == LeftMenuDrawerView.ITEM_UPGRADE_CODE) || (((Item) item).getId() == LeftMenuDrawerView.ITEM_UPGRADE_CREDIT_CARD)
							 || (((Item) item).getId() == LeftMenuDrawerView.ITEM_UPGRADE_AMAZON)){
						arRemovedObj.add(item);
					}
				}else if(item instanceof Category){
					if(((Category) item).getId() == LeftMenuDrawerView.ITEM_CATEGORY_UPGRADE){
						arRemovedObj.add(item);
					}
				}
			}
			
			items.removeAll(arRemovedObj);
		}

		// A single refresh covers the row swap and any removals or insertions made above.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Settings page container: a title bar with a centred caption and a back control, with the
	 * given SettingsView filling the space below it.
	 */
	public class SettingsLayout extends RelativeLayout {

		public SettingsView settingView;
		

		public SettingsLayout(Context context, ViewGroup settingView, int margin) {
			super(context);
			this.settingView = (SettingsView) settingView;

			// The id lets the settings view be placed BELOW the title bar.
			int ID_TITLE = 1;
			RelativeLayout title = new RelativeLayout(context);
			title.setId(ID_TITLE);
			int height_title = DisplayUtils.dpToPixels(50);
			title.setBackgroundColor(BG_CONTROLLER);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height_title);
			addView(title, lp);
			
			View vSeperator = new View(context);
			vSeperator.setBackgroundResource(R.drawable.line_menu);
			LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixels(2));
			lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			title.addView(vSeperator, lp1);
			// The separator is added but kept hidden.
			vSeperator.setVisibility(View.GONE);

			TextView text = new TextView(context);
			text.setTypeface(Typeface.DEFAULT_BOLD);
			text.setText("Settings");
			// The caption size is the title height divided by 2.5. For example, a 50dp bar of
			// 100px gives 40.
			DisplayUtils.setTextSizeForView(text, (int) (height_title / 2.5f));
			text.setTextColor(0xBBFFFFFF);
			LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			title.addView(text, lp2);

			View vBack = new View(context);
			vBack.setBackgroundDrawable(DisplayUtils.createStateList(context, R.drawable.ic_back_normal,
					R.drawable.ic_back_active));
			// The back control is a square two thirds of the bar's height. For example, a 100px
			// bar gives 66px after integer division.
			int height_back = (height_title * 2) / 3;
			LayoutParams lp3 = new LayoutParams(height_back, height_back);
			lp3.leftMargin = DisplayUtils.dpToPixels(10);
			lp3.addRule(RelativeLayout.CENTER_VERTICAL);
			title.addView(vBack, lp3);
			vBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Goes back through showNextView, so it uses the same slide-out animation as
					// onBackPress.
					LeftMenuDrawerView.this.showNextView(ID_MENU_DRAWER);
				}
			});

			LayoutParams lp4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp4.addRule(RelativeLayout.BELOW, ID_TITLE);
			addView(settingView, lp4);
		}

		/**
		 * Refreshes the SettingsView adapter. It is called when the settings page is shown again.
		 */
		public void notifyDatasetchange() {
			settingView.adapter.notifyDataSetChanged();
		}
	}

}
