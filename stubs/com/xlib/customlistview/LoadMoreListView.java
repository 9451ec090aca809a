/*
 * Stand-in for com.xlib.customlistview.LoadMoreListView (not served by any registry). A working
 * ListView, inflatable from XML: when its last row comes into view it calls onLoadMore once, and
 * again only after onLoadMoreComplete, and (for the same rows) only after the list was scrolled away
 * from its end and back. A list whose rows all fit on screen has nothing to scroll and loads no more.
 * setStopLoadMore(true) turns loading off.
 */
package com.xlib.customlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private OnScrollListener outerScrollListener;
	private boolean loading;
	private boolean stopLoadMore;
	// Row count at the last request, -1 once the end has left the view.
	private int requestedAt = -1;

	public LoadMoreListView(Context context) {
		super(context);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (outerScrollListener != null) outerScrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (outerScrollListener != null)
					outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				checkEnd(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	private void checkEnd(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean atEnd = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// Header and footer rows are no content to load more of.
		boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount() && visibleItemCount < totalItemCount;
		if (!atEnd) {
			requestedAt = -1;
			return;
		}
		if (!hasRows || loading || stopLoadMore || onLoadMoreListener == null || requestedAt == totalItemCount)
			return;
		loading = true;
		requestedAt = totalItemCount;
		onLoadMoreListener.onLoadMore();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		outerScrollListener = l;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	/** Ends the current load; the next time the end shows, onLoadMore is called again. */
	public void onLoadMoreComplete() {
		loading = false;
	}

	public void setStopLoadMore(boolean stop) {
		stopLoadMore = stop;
		if (!stop) requestedAt = -1;
	}
}
