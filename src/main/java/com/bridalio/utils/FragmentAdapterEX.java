/*
 * Pager adapter whose page count is the size of its own copy of the contents list. For TYPE_FAV,
 * position 0 is live stream, 1 is local video and 2 is recording. Built fragments are cached by
 * position until the pager destroys that page. getItemPosition makes every page rebuild on
 * notifyDataSetChanged.
 */
package com.bridalio.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.bridalio.fragment.LiveStreamFragment;
import com.bridalio.fragment.LocalVideoFragment;
import com.bridalio.fragment.RecordingFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Adapter dùng cho các màn hình yêu cầu phân trang <br>
 * Cho phép cache các fragment đã sử dụng
 * */
public class FragmentAdapterEX extends FragmentStatePagerAdapter {

	public static final int TYPE_FAV = 0;
	int type;
	ArrayList<Object> contents;
	ArrayList<String> pageTitle;

	int width;
	int height;
	/**
	 * Cache from position to fragment; getItem fills it and destroyItem empties it page by page.
	 */
	LinkedHashMap<Integer, Fragment> fragmentsReference;

	public FragmentAdapterEX(FragmentManager fm, int type, Object contents, int width,
			int height) {
		super(fm);
		this.type = type;
		setContents(contents);
		this.width = width;
		this.height = height;
		
		fragmentsReference = new LinkedHashMap<Integer, Fragment>();
	}

	public void setPageTitle(ArrayList<String> pageTitle) {
		this.pageTitle = pageTitle;
	}

	public void setContents(Object contents) {
		if (this.contents == null)
			this.contents = new ArrayList<Object>();
		else
			this.contents.clear();

		if (contents != null) {
			// Contents must be an ArrayList or the cast throws; items are copied, so later changes
			// to the caller's list do not change getCount.
			ArrayList<Object> list = (ArrayList<Object>) contents;
			Object[] array = list.toArray();
			this.contents.addAll(Arrays.asList(array));
		}
	}

	public void setItemContent(int position, Object content) {
		// Positions at or past the end are ignored.
		if (contents != null && contents.size() > position)
			contents.set(position, content);
	}

	@Override
	public Fragment getItem(int arg0) {
		Log.i("FragmentAdapter getItem =" + arg0);
		// Throws IndexOutOfBoundsException for a position past the contents, so pages only exist
		// for listed items.
		contents.get(arg0);
		Fragment frag = fragmentsReference.get(arg0);
		if (frag == null) {
			if (type == TYPE_FAV) {
				if (arg0 == 1) {
					frag = LocalVideoFragment.newInstant(width,
							height);
				} else if (arg0 == 0) {
					frag = LiveStreamFragment.newInstant(width,
							height);
				} else if (arg0 == 2) {
					frag = RecordingFragment.newInstant(width,
							height);
				}
			} 
			
			
			fragmentsReference.put(arg0, frag);
		}

		return frag;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and request again every page after
		// notifyDataSetChanged.
		return POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Titles, when set, need one entry per page, or get throws.
		return pageTitle != null ? pageTitle.get(position) : "";
	}

	@Override
	public int getCount() {
		return contents == null ? 0 : contents.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.i("destroy item position =" + position);
		// Removed before the state adapter drops the page, so getFragment returns null until
		// getItem builds it again.
		fragmentsReference.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * Trả về fragment tại vị trí key
	 * */
	public Fragment getFragment(int key) {
		return fragmentsReference.get(key);
	}

}
