/*
 * Backs the drawer menu list with Category headers and Item rows, building each row as a TextView
 * in code. Category rows are disabled, bold group titles. Item rows show an icon and title and
 * report clicks to onItemClickHandler with typeAdapter -1. The two view types keep recycled rows
 * styled for the right kind of entry.
 */
package com.bridalio.menudrawer;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalio.Interface.IListAdapter;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.view.layout.MessagesLayout;

import java.util.List;

public class MenuAdapter extends BaseAdapter{
	/**
	 * The list passed in is stored as is, so later changes to it show after notifyDataSetChanged.
	 */
	private List<Object> mItems;
	Activity activity;
	IListAdapter.setOnItemClickListener onItemClickHandler = null;
	public final static int COLOR_BACKGROUND_ITEM = 0xFF2C323F;
	public final static int COLOR_BACKGROUND_ITEM_PRESS = 0xFF7FCDEA;
	public final static int COLOR_GROUP_NAME = 0xBBFFFFFF;
	public final static int COLOR_ITEM_NAME = 0xFFFFFFFF;
	int height, width;
	
	public MenuAdapter(Activity activity,
			List<Object> items, int width, int height) {
		this.activity = activity;
		mItems = items;
		this.width = width;
		this.height = height;
	}
	public void setOnItemClickListener(IListAdapter.setOnItemClickListener onItemClickHandler ){
		this.onItemClickHandler = onItemClickHandler;
	}
	public List<Object> getItems(){
		return mItems;
	}
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Item is type 0 and anything else is type 1; this must stay within getViewTypeCount so a
		// recycled row has the matching style.
		return ( getItem(position) instanceof Item ) ? 0 : 1;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public boolean isEnabled(int position) {
		// Only Item rows are enabled; together with areAllItemsEnabled returning false, category
		// headers cannot be selected.
		return ( getItem(position) instanceof Item ) ? true : false;
	}
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final Object item = getItem(position);
		
		// Base row height; the icon is drawn at two thirds of it, so a 150 px row gives a 100 px
		// square icon.
		int height_row = DisplayUtils.dpToPixels(50);
        if (item instanceof Category) {
        	int i = height_row/2;
        	// Styling happens only when a new view is created; a recycled view keeps its style and
        	// only gets new text.
        	if (v == null) {

				TextView tv = new TextView(activity);
				v = tv;
				tv.setTextColor(COLOR_GROUP_NAME);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tv.setTextSize(14);
				tv.setSingleLine();
				int padding = DisplayUtils.dpToPixels(10);
				tv.setPadding(padding, padding/2, padding, padding/2);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setBackgroundColor(0x33000000);
				
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(lp);
				
			}
			((TextView) v).setText(((Category) item).getmTitle());
		} else {
			int padding = DisplayUtils.dpToPixels(10);
			if (v == null) {
				
				TextView tv = new TextView(activity);
				v = tv;
				tv.setTextColor(-1);
				tv.setTextSize(17);
				tv.setSingleLine();
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setBackgroundResource(R.drawable.bg_row);
				tv.setCompoundDrawablePadding(DisplayUtils.dpToPixels(5));
				tv.setPadding(DisplayUtils.dpToPixels(5), padding, 0, padding);
				
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(lp);
				
			}
			Item i = (Item)item;
			
			TextView textView = (TextView)v;
			// Id 33 appends the unread message count, so 4 unread gives "<title> (4 unread)",
			// while 0 shows the plain title.
			if(i.getId() == 33 ){
				int number = MessagesLayout.getMessageUnreadCount();
				if( number == 0 )
					textView.setText(i.getmTitle());
				else
					textView.setText(i.getmTitle()+" ("+number+" unread)");
			}else
				textView.setText(i.getmTitle());
			
			Drawable draw = activity.getResources().getDrawable(
					((Item) item).getmIconRes());
			draw.setBounds(0, 0, height_row * 2/3, height_row * 2/3);
			textView.setCompoundDrawables(draw, null, null, null);

			// The listener is reset on every bind, so a recycled row reports its current item and
			// position.
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					if( onItemClickHandler != null )
						onItemClickHandler.onClick(-1, item, position);
				}
			});
		}
		return v;
	}
	
}
