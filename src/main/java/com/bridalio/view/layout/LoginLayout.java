/*
 * Builds a login screen in code: a fixed header bar with two icon buttons and a title, then a
 * scrolling form with email and password fields, a login button, a social-login button and two
 * underlined links. Every child is placed with RelativeLayout rules that refer to the local
 * numeric ids, and most sizes and margins derive from one header height, so the screen scales
 * together. Login hashes the password, runs ServerManager.loginMDC through the project's
 * AsyncTask, saves the hash when a User comes back and hands every result to the ILogin delegate.
 * update() refills the email field from a saved preference.
 */
package com.bridalio.view.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.ILogin;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Constants;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;

public class LoginLayout extends RelativeLayout {
	public static final int BG_LOGIN = 0xFF007D37;
	public static final int BG_LOGIN_PRESS = 0xFF004A21;
	public static final int COLOR_USER = 0xBBFFFFFF;
	public static final int BG_LOGIN_FACE = 0xFF3B5A9B;
	public static final int BG_LOGIN_FACE_PRESS = 0xFF192642;
	/**
	 * Kept as fields because the listeners and updateEmailEditText read them after the constructor
	 * returns.
	 */
	EditText etEmail, etPassword;
	Button bLogin;
	ILogin delegate;
	int width, height;
	Context context;
	/**
	 * One listener shared by the login button and the password field's Done key, so both paths run
	 * the same validation and request.
	 */
	View.OnClickListener onLoginClick;

	public LoginLayout(Context context, int width, int height, ILogin delegate) {
		super(context);
		this.context = context;
		this.width = width;
		this.height = height;
		this.delegate = delegate;
		// Builds the whole view tree at construction time, so context and delegate must be
		// assigned before this call.
		addView();
	}

	private void addView() {
		// Ids only need to be unique among the views that the BELOW rules refer to.
		final int ID_TITLE = 1;
		final int ID_EDIT_USER = 3;
		final int ID_EDIT_PASS = 4;
		final int ID_REGISTER = 5;
		final int ID_LOGIN = 6;
		final int ID_LOGIN_FACE = 7;
		final int ID_MENU_BTN = 8;
		final int ID_FAV_CHANNEL = 9;
		final int ID_FORGET_PASSWORD = 10;
		// Holds the form; it is later wrapped in a ScrollView so the form can scroll while the
		// header stays in place.
		RelativeLayout rlLayout = new RelativeLayout(context);
		final Resources res = getResources();
		setBackgroundColor(0xFF292930);
		final int marginLayout = DisplayUtils.dpToPixels(30);
		final int padding = DisplayUtils.dpToPixels(10);
		int heightTitle = (int) res.getDimension(R.dimen.height_title_port);
		// Header is five sixths of the dimension, for example 60 px becomes 50 px; later sizes are
		// fractions of this value.
		heightTitle = heightTitle * 5 / 6;
		RelativeLayout rlTitle = new RelativeLayout(context);
		rlTitle.setId(ID_TITLE);
		rlTitle.setBackgroundResource(R.drawable.bg_header_port);
		rlTitle.setPadding(padding, 0, padding, DisplayUtils.dpToPixels(2));
		// -1 is MATCH_PARENT, so the header spans the full width.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, heightTitle);
		addView(rlTitle, lp);
		ImageView ivMenu = new ImageView(context);
		ivMenu.setAdjustViewBounds(true);
		ivMenu.setId(ID_MENU_BTN);
		ivMenu.setImageDrawable(DisplayUtils.createStateList(context, R.drawable.btn_menu, R.drawable.btn_menu_active));
		// Square icons at three fifths of the header height, for example 50 * 3 / 5 = 30 px.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(heightTitle * 3 / 5, heightTitle * 3 / 5);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		rlTitle.addView(ivMenu, lp1);
		ivMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Global.onTitleClick must be non-null by the time the icon is tapped.
				Global.onTitleClick.OnClickLeftMenu(v, null);

			}
		});

		// ivFavChannel initial
		ImageView ivFavChannel = new ImageView(context);
		ivFavChannel.setAdjustViewBounds(true);
		ivFavChannel.setId(ID_FAV_CHANNEL);
		ivFavChannel.setImageDrawable(DisplayUtils.createStateList(context, R.drawable.btn_fav_channel, R.drawable.btn_fav_channel_active));
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(heightTitle * 3 / 5, heightTitle * 3 / 5);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		rlTitle.addView(ivFavChannel, lp2);
		ivFavChannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Global.onTitleClick.OnClickRightMenu(v, null);

			}
		});

		// Title text size is the header height divided by 1.8, about 27 for a 50 px header.
		TextView name = Utils.getTextViewTitle(context, "Log in", heightTitle / 1.8f);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(-2, -2);
		lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlTitle.addView(name, lp3);
		int height_edit_text = heightTitle;
		int width_edit_view = Device.deviceType == 0 ? width * 4 / 5 : width * 3 / 4;
		etEmail = new EditText(context);
		etEmail.setGravity(Gravity.CENTER_VERTICAL);
		etEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		etEmail.setId(ID_EDIT_USER);
		Drawable draw = res.getDrawable(R.drawable.ic_user);
		// setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to half
		// the field height, 25 px for 50.
		draw.setBounds(0, 0, height_edit_text / 2, height_edit_text / 2);
		etEmail.setCompoundDrawables(draw, null, null, null);
		etEmail.setSingleLine();
		etEmail.setTextColor(0xFFFFFFFF);
		etEmail.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		etEmail.setHint("Email");
		etEmail.setBackgroundResource(R.drawable.bg_edit_text_dark);
		etEmail.setPadding(padding, 0, padding, 0);
		// Text size is the field height divided by 2.2, truncated: 50 / 2.2 = 22.7 gives 22.
		DisplayUtils.setTextSizeForView(etEmail, (int) (height_edit_text / 2.2f));
		DisplayUtils.setSoftKeyboardForView(context, etEmail, false);
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(-1, height_edit_text);
		lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Top margin of 50 * 3 / 2 = 75 px separates the email field from the top of the form.
		lp4.topMargin = heightTitle * 3 / 2;
		lp4.leftMargin = marginLayout;
		lp4.rightMargin = marginLayout;
		lp4.addRule(RelativeLayout.BELOW, ID_TITLE);
		rlLayout.addView(etEmail, lp4);

		etPassword = new EditText(context);
		etPassword.setId(ID_EDIT_PASS);
		etPassword.setGravity(Gravity.CENTER_VERTICAL);
		etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// The Done key triggers the same handler as tapping the button; returning
					// false leaves the action unconsumed, so the default IME handling still runs.
					onLoginClick.onClick(bLogin);
				}
				return false;
			}
		});
		draw = res.getDrawable(R.drawable.ic_password);
		draw.setBounds(0, 0, height_edit_text / 2, height_edit_text / 2);
		etPassword.setCompoundDrawables(draw, null, null, null);
		etPassword.setSingleLine();
		etPassword.setHint("Password");
		etPassword.setBackgroundResource(R.drawable.bg_edit_text_dark);
		etPassword.setPadding(padding, 0, padding, 0);
		DisplayUtils.setTextSizeForView(etPassword, (int) (height_edit_text / 2.2f));
		// The password variation masks the typed characters.
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(-1, height_edit_text);
		lp5.leftMargin = marginLayout;
		lp5.rightMargin = marginLayout;
		lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Integer division gives 50 * 2 / 3 = 33 px between the two fields.
		lp5.topMargin = heightTitle * 2 / 3;
		lp5.addRule(RelativeLayout.BELOW, ID_EDIT_USER);
		rlLayout.addView(etPassword, lp5);

		int height_login_btn = height_edit_text;
		bLogin = new Button(context);
		bLogin.setId(ID_LOGIN);
		bLogin.setTypeface(DisplayUtils.createFont(context, "roboto_regular.ttf"));
		// setTextSize takes scaled units, so the pixel size is converted before being applied.
		bLogin.setTextSize(DisplayUtils.pixelsToDp(height_login_btn / 2.2f));
		bLogin.setText("Log in");
		bLogin.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(-1, -2);
		lp6.addRule(RelativeLayout.BELOW, ID_EDIT_PASS);
		lp6.topMargin = heightTitle * 3 / 2;
		lp6.leftMargin = marginLayout;
		lp6.rightMargin = marginLayout;
		lp6.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlLayout.addView(bLogin, lp6);
		onLoginClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String email = etEmail.getText().toString();
				final String pass = etPassword.getText().toString();
				// An empty email or an empty password shows a toast and returns before any request
				// is made.
				if (email.equals("") || pass.equals("")) {
					Toast.show(context, R.string.error_empty_email_pass, 1);
					return;
				}
				// Computed once so the same hash goes to the server and into preferences.
				final String passwordMd5 = Utils.md5(pass);
				AsyncTask task = new AsyncTask(context);
				task.configProcessDialog(0, false, true, context.getString(R.string.logingin));
				task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

					@Override
					public void onComplete(int command, MainActivity controller, Object object) {
						// Only a User result stores the hash under key "2"; the delegate still
						// receives any other object so it can handle failures.
						if (object instanceof User)
							Tools.setSharedPreferences(context, "2", passwordMd5);

						// Unlike the other click handlers, this call does not check delegate for
						// null.
						delegate.onLoginDone(object);
					}
				});
				task.start(null, new IAsyncTask.ITask() {

					@Override
					public Object executeTask(Object param) {
						// Sends the email with the hashed password, never the plain text.
						return ServerManager.loginMDC(context, email, passwordMd5);
					}
				});
			}
		};
		bLogin.setOnClickListener(onLoginClick);

		Button loginFace = new Button(context);
		loginFace.setId(ID_LOGIN_FACE);
		loginFace.setTypeface(DisplayUtils.createFont(context, "roboto_regular.ttf"));
		loginFace.setTextSize(DisplayUtils.pixelsToDp(height_login_btn / 2.2f));
		loginFace.setText("Log in with Facebook");
		loginFace.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(-1, -2);
		lp7.addRule(RelativeLayout.BELOW, ID_LOGIN);
		lp7.topMargin = heightTitle * 2 / 3;
		lp7.leftMargin = marginLayout;
		lp7.rightMargin = marginLayout;
		lp7.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlLayout.addView(loginFace, lp7);
		loginFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null delegate makes this button do nothing.
				if (delegate != null)
					delegate.onFacebookLoginClickListener(v, null);
			}
		});

		// register text view
		TextView register = new TextView(context);
		register.setId(ID_REGISTER);
		register.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
		register.setTextSize(DisplayUtils.pixelsToDp((int) (height_login_btn / 2.2f)));
		// The links use COLOR_USER and BG_LOGIN as their color pair.
		DisplayUtils.setTextColorListForView(register, COLOR_USER, BG_LOGIN);
		SpannableString content = new SpannableString("Register an account?");
		// The underline spans the whole text, from index 0 to its length.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		register.setText(content);
		register.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(-2, -2);
		lp8.addRule(RelativeLayout.BELOW, ID_LOGIN_FACE);
		lp8.topMargin = heightTitle * 2 / 3;
		lp8.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlLayout.addView(register, lp8);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (delegate != null)
					delegate.onRegisterClickListener(v, null);

			}
		});

		// forget password text view
		TextView tvForgetPassword = new TextView(context);
		tvForgetPassword.setId(ID_FORGET_PASSWORD);
		tvForgetPassword.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
		tvForgetPassword.setTextSize(DisplayUtils.pixelsToDp((int) (height_login_btn / 2.2f)));
		DisplayUtils.setTextColorListForView(tvForgetPassword, COLOR_USER, BG_LOGIN);
		SpannableString content1 = new SpannableString("Forget password?");
		content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
		tvForgetPassword.setText(content1);
		tvForgetPassword.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(-2, -2);
		lp9.addRule(RelativeLayout.BELOW, ID_REGISTER);
		lp9.topMargin = heightTitle * 2 / 3;
		lp9.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlLayout.addView(tvForgetPassword, lp9);
		tvForgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Casts context to Activity, so the layout must be created with an Activity
				// context or this tap throws ClassCastException.
				Tools.openWeb((Activity) context, Constants.PATH_RESET_PASSWORD);

			}
		});
		// bottom spacer
		View sepe = new View(context);
		// Blank view one header high, giving the scrolled form empty space below its last link.
		RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(-1, heightTitle);
		lp10.addRule(RelativeLayout.BELOW, ID_FORGET_PASSWORD);
		rlLayout.addView(sepe, lp10);

		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(rlLayout);
		scrollView.setVerticalScrollBarEnabled(false);
		lp = new RelativeLayout.LayoutParams(-1, -1);
		// Placing the scroll view below the header keeps the header fixed while only the form
		// scrolls.
		lp.addRule(RelativeLayout.BELOW, ID_TITLE);
		addView(scrollView, lp);
	}

	/**
	 * Both fields are created in the constructor, so the null checks only matter if they are
	 * cleared later; making the password focusable does not move focus to it.
	 */
	public void updateEmailEditText(String email) {
		if (etEmail != null)
			etEmail.setText(email);
		if (etPassword != null)
			etPassword.setFocusable(true);
	}

	public void update() {

		// Reads the email saved under key "1"; the null default means nothing is saved, and then
		// the field keeps its current text.
		final String saveEmail = (String) Tools.getSharedPreferences(context, "1", null);
		if (saveEmail != null)
			updateEmailEditText(saveEmail);

	}

}
