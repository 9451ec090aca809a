/*
 * Base container for one settings group. It applies the group border and wraps the layout that the
 * subclass returns from getLayout, giving the group id to both. getLayout runs inside this
 * constructor, before the subclass's field initialisers, so it must not depend on them.
 */
package com.bridalio.view.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridalio.player.R;

public abstract class GroupView  extends RelativeLayout{
	public final static int COLOR_TEXT = Color.WHITE;
	public int width,height,margin;
	public Object delegate;
	
	public GroupView(Context context,int width,int height,int margin,int idValue,Object delegate){
		super(context);
		// SettingsView compares this id with the row's group id to decide whether a recycled row
		// can be reused.
		this.setId(idValue);
		this.delegate = delegate;
		
		this.width = width;
		this.height = height;
		this.margin = margin;
		
		this.setBackgroundResource(R.drawable.border_setting_group);
		
		ViewGroup mainlayout = getLayout();
		mainlayout.setId(idValue);
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		this.addView(mainlayout, params);
	}
	
	public abstract ViewGroup getLayout();
	public abstract void update(Object obj);
}
