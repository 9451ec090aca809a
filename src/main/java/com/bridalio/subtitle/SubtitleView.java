/*
 * Shows subtitles as one horizontally centered TextView pinned to the bottom of a RelativeLayout.
 * Its color, size, font, shadow and spacing come from the static SubtitleManager fields and
 * Device.orientation. The constructor applies all of them once. onSubtitleConfigChange and
 * onOrientationChange re-apply some of them after those shared values change, and update replaces
 * the text.
 */
package com.bridalio.subtitle;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.data.Device;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Log;

public class SubtitleView extends RelativeLayout{
	 
	TextView tvSubtitle;
	Context context;
	int width;
	int height;
	
	public SubtitleView(Context context, int width, int height) {
		super(context);
		this.context = context;
		this.width = width;
		this.height = height;
		addView();
	}
	 
	private void addView() {
		tvSubtitle = new TextView(context);
		tvSubtitle.setTextColor(SubtitleManager.textColor);
		// Orientation 0 uses textSize as is. Any other value multiplies it by 1.5 and truncates
		// before the dp-to-pixel step, so textSize 15 becomes 22 dp.
		if(Device.orientation == 0) {
			tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(SubtitleManager.textSize));
		} else {
			tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels((int) (SubtitleManager.textSize * 1.5f)));			
		}
		tvSubtitle.setTypeface(DisplayUtils.createFont(context, SubtitleManager.textFont));
		// The shadow radius is textSize / 10 run through pixelsToDp, so textSize 20 at density 2
		// gives a radius of 1.
		tvSubtitle.setShadowLayer(DisplayUtils.pixelsToDp(SubtitleManager.textSize / 10.0f), 0, 0, SubtitleManager.textColorOfShadow);
		tvSubtitle.setPadding(SubtitleManager.leftRightPadding, 0, SubtitleManager.leftRightPadding, 0);
		tvSubtitle.setGravity(Gravity.CENTER_HORIZONTAL);
		 
		LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = SubtitleManager.bottomPadding;
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(tvSubtitle, lp);
		
	}
	
	/**
	 * Re-applies only color, size and shadow; font, padding and bottom margin keep their
	 * construction-time values.
	 */
	public void onSubtitleConfigChange() {
		if(tvSubtitle != null) {
			tvSubtitle.setTextColor(SubtitleManager.textColor);
			if(Device.orientation == 0) {
				tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(SubtitleManager.textSize));
			} else {
				tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels((int) (SubtitleManager.textSize * 1.5f)));
			}
			tvSubtitle.setShadowLayer(DisplayUtils.pixelsToDp(SubtitleManager.textSize / 10.0f), 0, 0, SubtitleManager.textColorOfShadow);
		}
	}
	
	/**
	 * Null text is ignored and the current subtitle stays on screen; an empty string clears it.
	 */
	public void update(String text) {
		if(text != null) {
			Log.i("update subtitle =" + text);
			if(tvSubtitle != null) {
				tvSubtitle.setText(text);
			}
		}
	}

	/**
	 * Recomputes only the text size, by the same rule as addView.
	 */
	public void onOrientationChange() {
		if(tvSubtitle != null) {
			if(Device.orientation == 0) {
				tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(SubtitleManager.textSize));
			} else {
				tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels((int) (SubtitleManager.textSize * 1.5f)));			
			}
		}
	}
 
}
