/*
 * Builds spinner rows for an ArrayAdapter from its own list of contents, which setContents fills
 * from either a single Integer or String or an ArrayList. Both the closed view and the drop-down
 * view go through getCustomView. In the color chooser mode that method draws each entry as a 20dp
 * square filled with the entry's color, so entries must then be Integer color values.
 */
package com.bridalio.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<Object> {
	ArrayList<Object> contents;
	public static final int TYPE_COLOR_CHOOSER = 0;
	Context context;
	int type;
	public SpinnerAdapter(Context context, int textViewResourceId,
			List<Object> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		setContents(objects);
	}
	
	public void setType(int _type) {
		this.type = _type;
	}
	
	@SuppressWarnings("unchecked")
	public void setContents(Object _contents) {
		if (contents == null) 
			contents = new ArrayList<Object>();
		else
			contents.clear();

		if (_contents != null) { 
			if (_contents instanceof Integer || _contents instanceof String)
				contents.add(_contents);
			else {
				ArrayList<Object> strArray = (ArrayList<Object>) _contents;
				Object[] objArray = strArray.toArray();
				contents.addAll(Arrays.asList(objArray));
			}
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		RelativeLayout row = null;
		// A recycled row is assumed to be a RelativeLayout built earlier by this method.
		if (convertView != null)
			row = (RelativeLayout) convertView;
		Object content = contents.get(position);
		if (type == TYPE_COLOR_CHOOSER) {
			final int ID_COLOR = 1;
			View color = null;
			if (row == null) {
				row = new RelativeLayout(context);
				int padding = DisplayUtils.dpToPixels(5);
				row.setPadding(padding, padding, padding, padding);
				
				color = new View(context); color.setId(ID_COLOR);
				int size = DisplayUtils.dpToPixels(20);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				row.addView(color, lp);
			}
			else {
				// Reused rows already hold the square under ID_COLOR, so only its color changes.
				color = row.findViewById(ID_COLOR);
			}
			if (color != null) 
				color.setBackgroundColor((Integer) content);
		}
		return row;
	}
}
