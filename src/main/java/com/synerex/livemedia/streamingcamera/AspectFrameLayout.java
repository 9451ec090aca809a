package com.synerex.livemedia.streamingcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that keeps a width/height ratio: it takes the largest size of that ratio that fits
 * in the space it is offered, so the camera preview inside is not stretched.
 */
public class AspectFrameLayout extends FrameLayout {
	/**
	 * -1 means no ratio is set yet, so measuring falls through to the plain FrameLayout.
	 */
	private double aspectRatio = -1;

	public AspectFrameLayout(Context context) {
		super(context);
	}

	public AspectFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Width divided by height, e.g. 640.0 / 480 for a 4:3 preview. Zero or less lays out as a
	 * plain FrameLayout.
	 */
	public void setAspectRatio(double aspectRatio) {
		// An unchanged ratio does not trigger a new layout pass.
		if (this.aspectRatio != aspectRatio) {
			this.aspectRatio = aspectRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Example: 1000x600 offered, ratio 4/3, no padding: 1000 > 800, so width becomes 800 and
		// height stays 600.
		if (aspectRatio > 0 && width > 0 && height > 0) {
			int horizontalPadding = getPaddingLeft() + getPaddingRight();
			int verticalPadding = getPaddingTop() + getPaddingBottom();
			// The ratio applies to the content area; the padding is added back to the final size.
			int innerWidth = width - horizontalPadding;
			int innerHeight = height - verticalPadding;
			// Too wide for the ratio: narrow it; too tall: shorten it.
			if (innerWidth > innerHeight * aspectRatio) {
				innerWidth = (int) Math.round(innerHeight * aspectRatio);
			} else {
				innerHeight = (int) Math.round(innerWidth / aspectRatio);
			}
			// EXACTLY makes the parent give the children the ratio-sized box instead of the
			// offered space.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(innerWidth + horizontalPadding, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(innerHeight + verticalPadding, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
