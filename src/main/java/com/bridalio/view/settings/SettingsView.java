/*
 * Shows settings groups as a list in which each Integer in contents is a group id. The adapter
 * asks the IGroupViews supplier set through setGroupView for the matching GroupView and refreshes
 * it with update(null) each time the row is shown. setGroupView must be called before the first
 * rows are built, because getView calls the supplier without a null check.
 */
package com.bridalio.view.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridalio.data.Device;

public class SettingsView extends ListView
{	
	Context context;
	int width, height;
	Integer[] contents;
	public SettingAdapter adapter;
	int margin;
	IGroupViews groupViews;
	
	public interface IGroupViews
	{
		public GroupView getGroupView(int groupID);
	}
	
	public SettingsView(Context context, int width, int height, Integer[] contents, int margin)
	{
		super(context);
		this.contents = contents;
		this.context = context;
		this.width = width;
		this.height = height;
		this.margin = margin;

		// One-pixel header and footer views; they sit outside the adapter's positions.
		AbsListView.LayoutParams sepParams = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 1);
		View sep1 = new View(context);
		sep1.setLayoutParams(sepParams);
		addHeaderView(sep1);

		View sep2 = new View(context);
		sep2.setLayoutParams(sepParams);		
		addFooterView(sep2);
		
		setDivider(null);
		setCacheColorHint(Color.TRANSPARENT);
		setVerticalScrollBarEnabled(false);
		if (Device.apiLevel >= 9)
			setOverScrollMode(OVER_SCROLL_NEVER);
		// This must come after setDivider(null), which resets the divider height to zero. With no
		// divider drawable set, it leaves margin pixels of blank space between groups.
		setDividerHeight(margin);
		adapter = new SettingAdapter(context, -1, contents);
		setAdapter(adapter);
				
		setPadding(margin, 0, margin, 0);		
	}
	
	public void setGroupView(IGroupViews groupViews)
	{
		this.groupViews = groupViews;
	}
	
	public class SettingAdapter extends ArrayAdapter<Integer>
	{
		public Integer[] contents;
		public Context context;
		
		public SettingAdapter(Context context, int textViewResourceId, Integer[] objects)
		{
			super(context, textViewResourceId, objects);
			this.contents = objects;
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// reuse the recycled view only if it is the group for this position
			if((convertView instanceof GroupView) && (convertView.getId() == contents[position]))
			{
				((GroupView)convertView).update(null);
			}
			else
			{
				GroupView groupView = groupViews.getGroupView(contents[position]);
				// A group id that the supplier does not know produces an empty placeholder row.
				if(groupView == null)
					convertView = new View(context);
				else
				{
					convertView = groupView;
					groupView.update(null);
				}
			}
			return convertView;
		}
	}
}
