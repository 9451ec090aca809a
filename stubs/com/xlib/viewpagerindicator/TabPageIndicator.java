/*
 * Stand-in for com.xlib.viewpagerindicator.TabPageIndicator (not served by any registry). A working
 * tab strip, inflatable from XML: one tab per page of the ViewPager given to setViewPager, titled by
 * the adapter's page titles; tapping a tab shows its page, and the shown page's tab is selected
 * (highlighted) and scrolled into view. It listens to the pager itself and passes the page events
 * on to the listener set with setOnPageChangeListener.
 */
package com.xlib.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private static final int COLOR_SELECTED_BG = 0xFF1E88E5;
	private static final int COLOR_SELECTED_TEXT = Color.WHITE;
	private static final int COLOR_TEXT = 0xFFBDBDBD;

	private final LinearLayout tabs;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		pager = view;
		view.setOnPageChangeListener(this);
		buildTabs();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		listener = l;
	}

	private void buildTabs() {
		tabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		if (adapter == null) return;
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0, n = adapter.getCount(); i < n; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title != null ? title : "");
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setPadding(pad, 0, pad, 0);
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(COLOR_SELECTED_BG));
			bg.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
			tab.setBackground(bg);
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0, n = tabs.getChildCount(); i < n; i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			boolean selected = i == position;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED_TEXT : COLOR_TEXT);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
			if (selected) {
				final View v = tab;
				post(new Runnable() {
					@Override
					public void run() {
						smoothScrollTo(v.getLeft() - (getWidth() - v.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
		if (listener != null) listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) listener.onPageScrollStateChanged(state);
	}
}
