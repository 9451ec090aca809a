/*
 * Stand-in for com.github.amlcurran.showcaseview.ShowcaseView (the served ShowcaseView library keeps
 * mEndButton private, which this app's code reads, so it is replaced here). A plain coach-mark overlay:
 * build() lays a semi-transparent full-screen layer over the activity's content with a title, a text
 * and an end button whose clicks go to the listener given to the Builder. The target view is framed
 * and the texts sit below it (or above it when it is in the lower half). hide() hides the layer,
 * show() shows it again, setShowcase() moves it to another target.
 */
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ShowcaseView extends RelativeLayout {
	private static final int SCRIM = 0xCC000000;
	private static final int FRAME = 0xFFFFC107;

	public Button mEndButton;
	private final TextView titleView;
	private final TextView textView;
	private final LinearLayout textBlock;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int[] targetPos = new int[2];
	private final int[] ownPos = new int[2];
	private ViewTarget target;
	private int styleRes;

	ShowcaseView(Context context) {
		super(context);
		setBackgroundColor(SCRIM);
		setClickable(true); // the layer takes the touches meant for what lies under it
		setWillNotDraw(false);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(FRAME);
		framePaint.setStrokeWidth(dp(3));

		int pad = (int) dp(16);
		textBlock = new LinearLayout(context);
		textBlock.setOrientation(LinearLayout.VERTICAL);
		textBlock.setPadding(pad, pad, pad, pad);

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		textBlock.addView(titleView);

		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setPadding(0, pad / 2, 0, 0);
		textBlock.addView(textView);
		addView(textBlock, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mEndButton = new Button(context);
		mEndButton.setText("OK");
		mEndButton.setTextColor(Color.BLACK);
		mEndButton.setBackgroundColor(FRAME);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.setMargins(pad, pad, pad, pad);
		addView(mEndButton, lp);
	}

	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}

	/**
	 * animate is ignored here; the library animates the move to the new target.
	 */
	public void setShowcase(ViewTarget target, boolean animate) {
		this.target = target;
		requestLayout();
		invalidate();
	}

	public void show() {
		setVisibility(VISIBLE);
		bringToFront();
	}

	/**
	 * Hides at once; the library fades the layer out.
	 */
	public void hide() {
		setVisibility(GONE);
	}

	public void setContentTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setContentText(CharSequence text) {
		textView.setText(text);
	}

	public void setButtonText(CharSequence text) {
		mEndButton.setText(text);
	}

	/** The target's bounds in this layer's coordinates, or null when it is not laid out. */
	private int[] targetBounds() {
		View v = target == null ? null : target.getView();
		if (v == null || v.getWidth() == 0 || v.getHeight() == 0)
			return null;
		v.getLocationInWindow(targetPos);
		getLocationInWindow(ownPos);
		int left = targetPos[0] - ownPos[0];
		int top = targetPos[1] - ownPos[1];
		return new int[] { left, top, left + v.getWidth(), top + v.getHeight() };
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int[] box = targetBounds();
		int h = b - t;
		int y;
		if (box == null)
			y = (h - textBlock.getHeight()) / 2;
		else if (box[1] + box[3] < h) // target in the upper half: texts below it
			y = box[3];
		else
			y = box[1] - textBlock.getHeight();
		y = Math.max(0, Math.min(y, h - textBlock.getHeight()));
		textBlock.layout(0, y, r - l, y + textBlock.getHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int[] box = targetBounds();
		if (box != null)
			canvas.drawRect(box[0], box[1], box[2], box[3], framePaint);
	}

	public static class Builder {
		private final Activity activity;
		private final ShowcaseView view;
		private OnClickListener listener;

		public Builder(Activity activity) {
			this(activity, false);
		}

		/** The flag picks the library's newer look; this stand-in has one plain look either way. */
		public Builder(Activity activity, boolean newStyle) {
			this.activity = activity;
			this.view = new ShowcaseView(activity);
		}

		/** Remembered only: this stand-in draws its own plain colours. */
		public Builder setStyle(int theme) {
			view.styleRes = theme;
			return this;
		}

		public Builder setTarget(ViewTarget target) {
			view.target = target;
			return this;
		}

		public Builder setOnClickListener(OnClickListener listener) {
			this.listener = listener;
			return this;
		}

		/** Adds the layer over the activity's content and returns it, shown. */
		public ShowcaseView build() {
			view.mEndButton.setOnClickListener(listener);
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			if (content == null)
				content = (ViewGroup) activity.getWindow().getDecorView();
			content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}
	}
}
