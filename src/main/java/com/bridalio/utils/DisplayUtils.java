/*
 * Collects static Android UI helpers: pressed/normal drawables and buttons, pixel and dp
 * conversion, view-tree teardown, window flags, orientation and immersive mode, and slide and fade
 * animations. The class keeps no state of its own. Conversions and several branches read the
 * static Device fields, so those fields must be set before the helpers give useful results. The
 * button builders rely on the createStateList variants.
 */
package com.bridalio.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridalio.data.Device;

public class DisplayUtils {
	static final String tag = DisplayUtils.class.getSimpleName();

	/**
	 * The image switches to idImgPress while the view is pressed.
	 */
	public static ImageView createButton(Context context, int idImgNormal, int idImgPress) {
		ImageView button = new ImageView(context);
		button.setImageDrawable(DisplayUtils.createStateList(context, idImgNormal, idImgPress));
		return button;
	}
	
	public static ImageView createButton(Context context, int width, int height, int idImgNormal, int idImgPress) {
		ImageView button = new ImageView(context);
		Drawable draw = DisplayUtils.createStateList(context, idImgNormal, idImgPress, width, height);
		// Bounds are set on the list here and on each state drawable inside createStateList, so
		// every state draws at width by height.
		draw.setBounds(0, 0, width, height);
		button.setImageDrawable(draw);
		return button;
	}
	
	public static ImageView createImageButton(Context context, Bitmap img, Bitmap imgBackground, Bitmap imgBackgroundPress, int id) {
		ImageView button = new ImageView(context);
		// Ids of 0 or below are skipped, and the view keeps its default id.
		if(id > 0) {
			button.setId(id);
		}
		button.setImageBitmap(img);
		// setBackground exists only from API 16; older levels set the same background through
		// setBackgroundDrawable.
		if(Device.apiLevel >= 16) {
			button.setBackground(DisplayUtils.createStateList(context, imgBackground, imgBackgroundPress));
		} else {
			button.setBackgroundDrawable(DisplayUtils.createStateList(context, imgBackground, imgBackgroundPress));
		}
		return button;
	}
	
	/**
	 * Converts to dp because setTextSize(float) reads its value as sp; at density 2, 30 px becomes
	 * 15.
	 */
	public static void setTextSizeForView(View view, int px) {
		if(view instanceof TextView) {
			((TextView) view).setTextSize(DisplayUtils.pixelsToDp(px));	
		}
		else if(view instanceof Button) {
			((Button) view).setTextSize(DisplayUtils.pixelsToDp(px));					
		}
		else if(view instanceof EditText) {
			((EditText) view).setTextSize(DisplayUtils.pixelsToDp(px));					
		}
	}
	
	public static void setTextColorListForView(TextView textView, int normalColor, int pressColor) {
		if(textView != null) {
			// ColorStateList uses the first state set that matches. Pressed and focused both map
			// to pressColor, and the empty set matches any state, so it must stay last to act as
			// the default.
			textView.setTextColor(new ColorStateList(
					new int[][] { 
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused },
							new int[] { } // default
							
					},
					new int[] { 
							pressColor, pressColor, normalColor,
					}
					));			
		}
	}

	/**
	 * Returns 0 instead of dividing when Device.density is 0; otherwise px 30 at density 1.5 gives
	 * 20.
	 */
	public static float pixelsToDp(float px) {
		return Device.density == 0 ? 0 : (px / Device.density);
	}
	
	/**
	 * The int cast truncates the result toward zero, and 0 comes back whenever density is 0.
	 */
	public static int dpToPixels(int dp) {
		if(Device.density == 0) {
			return 0;
		}
		
		// With deviceType 1 and dpi at most 320, the extra factor is 160/dpi + 0.5. At dpi 240 and
		// density 1.5, 10 dp gives 1.1667 * 10 * 1.5 = 17.5, cut to 17, instead of 15.
		if (Device.deviceType == 1 && Device.dpi <= 320) {
			float xdpi = 160.0f / Device.dpi + 0.5f;
			return (int) (xdpi * dp * Device.density);
		}
		return (int) (dp * Device.density);
	}
	
	/**
	 * Takes the diagonal in inches from pixel size over densityDpi and treats anything above 6 as
	 * a tablet. 1080x1920 at 480 dpi gives about 4.6 (false), and 1600x2560 at 320 dpi gives about
	 * 9.4 (true).
	 */
	public static boolean isTablet(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width=dm.widthPixels;
		int height=dm.heightPixels;
		int dens=dm.densityDpi;
		double wi=(double)width/(double)dens;
		double hi=(double)height/(double)dens;
		double x = Math.pow(wi,2);
		double y = Math.pow(hi,2);
		double screenInches = Math.sqrt(x+y); 
		Log.i( "screen size = "+ screenInches);
		if(screenInches > 6) {
			return true;
		}
		return false;
	}
	
	/**
	 * The pressed entry is added first because StateListDrawable uses the first matching set; the
	 * negated attribute matches whenever the view is not pressed.
	 */
	public static StateListDrawable createStateList(Context context, int idNormal, int idPress) {
		Resources resources = context.getResources();
		StateListDrawable state = new StateListDrawable();
		state.addState(new int[] {android.R.attr.state_pressed}  , resources.getDrawable(idPress));
		state.addState(new int[] {-android.R.attr.state_pressed} , resources.getDrawable(idNormal));
		return state;
	}
	
	public static StateListDrawable createStateListColor(int colorNormal, int colorPress) {
		StateListDrawable state = new StateListDrawable();
		state.addState(new int[] {android.R.attr.state_pressed}  , new ColorDrawable(colorPress));
		state.addState(new int[] {-android.R.attr.state_pressed} , new ColorDrawable(colorNormal));
		return state;
	}
	
	public static StateListDrawable createStateList(Context context, int idNormal, int idPress, int width, int height) {
		Resources resources = context.getResources();
		StateListDrawable state = new StateListDrawable();
		Drawable dPress = resources.getDrawable(idPress);
		dPress.setBounds(0, 0, width, height);
		Drawable dNormal = resources.getDrawable(idNormal);
		dNormal.setBounds(0, 0, width, height);
		state.addState(new int[] {android.R.attr.state_pressed}  , dPress);
		state.addState(new int[] {-android.R.attr.state_pressed} , dNormal);
		return state;
	}
	
	/**
	 * Drawable.createFromPath reads file-system paths and returns null when a file cannot be
	 * decoded.
	 */
	public static StateListDrawable createStateList(String pathNormal, String pathPress) {
		StateListDrawable state = new StateListDrawable();
		state.addState(new int[] {android.R.attr.state_pressed}  , Drawable.createFromPath(pathPress));
		state.addState(new int[] {-android.R.attr.state_pressed} , Drawable.createFromPath(pathNormal));
		return state;
	}
	
	/**
	 * Passing the context's Resources lets the BitmapDrawables scale to the display density.
	 */
	public static StateListDrawable createStateList(Context context, Bitmap btNormal, Bitmap btPress) {
		StateListDrawable state = new StateListDrawable();
		state.addState(new int[] {android.R.attr.state_pressed}  , new BitmapDrawable(context.getResources(), btPress));
		state.addState(new int[] {-android.R.attr.state_pressed} , new BitmapDrawable(context.getResources(), btNormal));
		return state;
	}
	
	/**
	 * Unbind all views, release all resource of view 
	 */
	private static void unbindDrawables(View view) {
		// Children are handled first, while the getChildCount and getChildAt loop can still reach
		// them, and removeAllViews runs afterwards.
		if(view == null) {
			return;
		}
		if (view.getBackground() != null) {
			// Clearing the callback stops the background drawable from holding a reference back to
			// its view.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView is skipped because its removeAllViews throws
			// UnsupportedOperationException, so its children stay attached.
			if(!AdapterView.class.isInstance(view)) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}
	
	/**
	 * Clears background callbacks depth first, then detaches the children of each ViewGroup that
	 * is not an AdapterView.
	 */
	public static void removeAllView(View view) {
		if(view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				removeAllView(((ViewGroup) view).getChildAt(i));
			}
			if(!AdapterView.class.isInstance(view)) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}
	
	/**
	 * Performs the same depth-first teardown, calling the one-argument overload for each child.
	 */
	public static void unbindDrawables(View view, boolean bSetNull) {
		if(view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			if(!AdapterView.class.isInstance(view)) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}
	
	public static int getStatusBarHeight(Context context) { 
		int result = 0;
		// getIdentifier returns 0 when the platform defines no status_bar_height dimension, and
		// then the height stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		} return result;
	} 
	
	public static void setFullScreen(Activity activity, boolean bFullScreen) {
		if (bFullScreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	public static void showStatusBarOverlay(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
	
	public static void setOrientation(Activity activity, int orientation) {
		// Only 1 selects sensor landscape; every other value, including 0, selects sensor
		// portrait.
		if(orientation == 1) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}
	
	/**
	 * Lock current orientation
	 */
	public static void lockOrientation(Activity activity) {
		Log.i("lock orientation");
		// Maps Device.orientation 0 to portrait and any other value to landscape, then pins it
		// through setOrientation.
		if(Device.orientation == 0) {
			setOrientation(activity, 0);
		} else {
			setOrientation(activity, 1);
		}
	}
	
	public static void unlockOrientation(Activity activity) {
		Log.i("unlock orientation");
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	public static void setAnimationForViewFlipper(Context context, ViewFlipper flipper, int inAnimation, int outAnimatioin) {
		if(flipper != null) {
			// -1 means no animation and clears the flipper's in or out animation.
			if(inAnimation != -1) {
				flipper.setInAnimation(context, inAnimation);	
			} else {
				flipper.setInAnimation(null);
			}
			
			if(outAnimatioin != -1) {
				flipper.setOutAnimation(context, outAnimatioin);
			} else {
				flipper.setOutAnimation(null);
			}
		}
	}
	
	public static void setSoftKeyboardForView(Context context, EditText view, boolean bVisible) {
		if(view != null) {
			// Both cases call hideSoftInputFromWindow; bVisible only chooses between
			// HIDE_IMPLICIT_ONLY and 0 as the flag.
			int flags = (bVisible ? InputMethodManager.HIDE_IMPLICIT_ONLY : 0);
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), flags);		
		}
	}
	
	public static Typeface createFont(Context context, String typeFont) {
		// Fonts are read from assets, so x.ttf resolves to fonts/x.ttf; a missing asset makes
		// createFromAsset throw.
		String path = "fonts/" + typeFont;
		return Typeface.createFromAsset(context.getAssets(), path);
	}
	
	public static void setAnimationForView(Context context, View view, int resID, int visibility) {
		if(view == null) {
			return;
		}
		
		// Returning when the visibility already matches keeps the animation from replaying on
		// repeated calls.
		if(view.getVisibility() == visibility) {
			return;
		}
		
		Animation anim = (Animation) AnimationUtils.loadAnimation(context,
				resID);
		// ViewGroup keeps drawing a child whose animation is running, so an exit animation still
		// plays after the visibility change that follows.
		view.startAnimation(anim);
		view.setVisibility(visibility);
	}

	public static void setAnimationForView(Context context, View view,
			Animation anim, int visibility) {
		if (view == null) {
			return;
		}

		if (view.getVisibility() == visibility) {
			return;
		}

		view.startAnimation(anim);
		view.setVisibility(visibility);
	}
	
	public static void openWifiSetting(Activity activity) {
		try {
			// Any failure to start the screen, such as no activity for the intent, is caught and
			// ignored, so the call silently does nothing.
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			activity.startActivity(intent);
		} catch (Exception e) {
			
		}
		
	}
	
	public static void open3GSetting(Activity activity) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// Targets an explicit component in the com.android.phone package; where it is absent,
			// the exception is swallowed the same way.
			intent.setClassName("com.android.phone", "com.android.phone.Settings");
			activity.startActivity(intent);
	    } catch (Exception e) {
	        
        }
	}
	
	public static Animation inFromLeftAnimation(int duration) {
		// TranslateAnimation takes fromX, toX, fromY, toY; RELATIVE_TO_PARENT -1 starts one parent
		// width to the left, and 0 ends in place.
		Animation inFromLeft = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0,
		        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0
		    );
		inFromLeft.setDuration(duration);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}
	
	public static Animation outToRightAnimation(int duration) {
		Animation outtoRight = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1f,
		        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0
		    );
		outtoRight.setDuration(duration);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	
	public static Animation inFromRightAnimation(int duration) {
		Animation inFromRight = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT,  1f, Animation.RELATIVE_TO_PARENT, 0,
		        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0
		    );
		inFromRight.setDuration(duration);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}
	
	public static Animation inFromTopAnimation(int duration) {
		Animation translate = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
		        Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0
		    );
		translate.setDuration(duration);
		translate.setInterpolator(new AccelerateInterpolator());
		
		Animation alpha =  new AlphaAnimation(0, 1);
		alpha.setDuration(duration);
		
		// AnimationSet(false) lets each child keep its own interpolator, so the slide from one
		// parent height above accelerates while the fade from 0 to 1 uses the default.
		AnimationSet outtoLeft = new AnimationSet(false);
		outtoLeft.addAnimation(translate);
		outtoLeft.addAnimation(alpha);
		return outtoLeft;
	}
	
	public static Animation outToBottomAnimation(int duration) {
		// Ends one parent height below, moving the view out downward.
		Animation outtoLeft = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
		        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1f
		    );
		outtoLeft.setDuration(duration);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	
	public static Animation inFromBottomAnimation(int duration) {
		Animation outtoLeft = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
		        Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0
		    );
		outtoLeft.setDuration(duration);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	
	public static Animation outToTopAnimation(int duration) {
		Animation outtoLeft = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
		        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1f
		    );
		outtoLeft.setDuration(duration);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	
	public static Animation outToLeftAnimation(int duration) {
		Animation outtoLeft = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1f,
		        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0
		    );
		outtoLeft.setDuration(duration);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	public static void hideNavigationBar(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		// Hides the navigation gestures control bar
		if(Build.VERSION.SDK_INT >= 14) {
			// Flags build up by SDK level: from 14 HIDE_NAVIGATION, from 16 also FULLSCREEN, from
			// 18 also IMMERSIVE_STICKY. Below 14 the decor view is left untouched.
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			if(Build.VERSION.SDK_INT >= 16) {
			      // Hides the status bar
			      uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			if(Build.VERSION.SDK_INT >= 18) {
				// Keeps the bars hidden after user interaction
				uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;    	
			}
			// These flags replace the decor view's previous visibility value rather than merging
			// with it.
			decorView.setSystemUiVisibility(uiOptions);
		}
	}
	
	public static void toggleHideyBar(Activity activity, boolean hide) {
	    
		int oldUiOptions = activity.getWindow().getDecorView()
		        .getSystemUiVisibility();

		int newUiOptions = oldUiOptions;

		// OR-ing the sticky bit leaves the value unchanged only when that bit is already set, so
		// this tests for it.
		boolean isImmersiveModeEnabled = ((oldUiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == oldUiOptions);

		if (isImmersiveModeEnabled) {
		    // CLog methods have empty bodies, so these messages are not written anywhere.
		    CLog.i(tag, "Turning immersive mode mode off. ");
		} else {
		    CLog.i(tag, "Turning immersive mode mode on.");
		}
		
		// Only toggle when the requested state differs from the current one
		if ((hide && !isImmersiveModeEnabled) || (!hide && isImmersiveModeEnabled)) {
			// Navigation bar hiding:  Backwards compatible to ICS.
			if (Build.VERSION.SDK_INT >= 14) {
				// XOR flips each bit rather than setting it. From flags 0 on SDK 18 or later,
				// hiding yields HIDE_NAVIGATION | FULLSCREEN | IMMERSIVE_STICKY, and showing flips
				// all three back to 0.
				newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			
			// Status bar hiding: Backwards compatible to Jellybean
			if (Build.VERSION.SDK_INT >= 16) {
				newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
			} 
			
			if (Build.VERSION.SDK_INT >= 18) {
				newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			} 

			// Applied only when the requested state differed; otherwise the window's flags stay as
			// they were.
			activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		}
	}
}
