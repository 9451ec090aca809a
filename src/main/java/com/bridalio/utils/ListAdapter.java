/*
 * Turns a mixed list of objects into Android ListView rows. getView picks the row view from two
 * things: the adapter type, set in the constructor or by setTypeAdapter, and the runtime class of
 * each item. Integer status codes and plain strings in the list become status rows built by
 * createInfoLayout. Channels, playlists, categories, chats, messages and key-value menu entries
 * are bound into reused row views of the matching class. Callers change the list through
 * setContents and the append, insert and remove methods. Clicks and long clicks on item rows go to
 * the registered IListAdapter handlers, which receive the adapter type, the item and its position.
 */
package com.bridalio.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Chat;
import com.bridalio.data.Conversation;
import com.bridalio.data.Device;
import com.bridalio.data.KVItem;
import com.bridalio.data.Message;
import com.bridalio.data.Playlist;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Category;
import com.bridalio.player.R;
import com.bridalio.view.control.ChannelRow;
import com.bridalio.view.control.FolderRow;
import com.bridalio.view.control.PlaylistRow;
import com.bridalio.view.control.PreviewChannelView;
import com.bridalio.view.control.RecordingRow;
import com.bridalio.view.control.VideoRow;
import com.bridalio.view.layout.ChatRow;
import com.bridalio.view.layout.ConversationRow;
import com.bridalio.view.layout.InfoLayout;
import com.bridalio.view.layout.MessageInboxRow;
import com.bridalio.view.layout.MessageSentRow;

import java.util.ArrayList;
import java.util.Arrays;

public class ListAdapter extends BaseAdapter {
	/**
	 * ShowMoreItem.update compares a row's label with this text and draws a matching label in grey
	 * instead of the highlight color.
	 */
	public static final String NO_RESULT= "No result";
	/**
	 * Adapter types: getView compares the type field against these values to choose which group of
	 * row classes to build.
	 */
	public static final int TYPE_LOCAL_VIDEO=0;
	public static final int TYPE_FAV_LIVE=1;
	public static final int TYPE_SEARCH_CHANNEL=2;
	public static final int TYPE_LIVE_CHANNEL=3;
	public static final int TYPE_FUNCTION_BTN=4;
	public static final int TYPE_RECORDING_VIDEO=5;
	public static final int TYPE_CHANNEL_MENU=6;
	public static final int TYPE_PREVIEW=7;
	public static final int TYPE_CHATS=8;
	public static final int TYPE_CONVERSACTION=9;
	public static final int TYPE_MESSAGE=10;
	
	
	/**
	 * Status codes stored as Integer items in contents; createInfoLayout turns each one into an
	 * InfoLayout status row, and isLoading looks for LOANDING at index 0.
	 */
	public static final int NO_CONNECTION=1;
	public static final int LOANDING=0;
	public static final int LOGIN_REQUEST=2;
	public static final int NO_SONG=3;
	public static final int NO_PLAYLIST=4;
	public static final int NO_PINNED_PLAYLIST=5;

	
	/**
	 * When false, isEnabled reports every position as disabled; setClickItem(boolean) sets it.
	 */
	boolean bClickable=true;
	
	/**
	 * Holds status codes, strings and domain objects side by side; setContents clears and refills
	 * this same list instead of replacing it, so a reference taken from getContents stays current.
	 */
	ArrayList<Object> contents;
	
	int type;
	public MainActivity controller;
	Context context;
	/**
	 * heightRow starts as width/7 (a width of 1080 gives 154) and is overwritten by each getView
	 * branch that builds a row, so it always holds the last height chosen.
	 */
	int width,height,heightRow;
	Object delegate;
	ListView listView;
	
	IListAdapter.setOnItemClickListener onItemClickHandler=null;
	IListAdapter.setOnItemLongClickListener onItemLongClickHander=null;
	
	Object params;
	
	/**
	 * One-shot flag: the chat and message branches animate the last row once and then reset it to
	 * false.
	 */
	boolean bEnableAnimation=false;
	
	/**
	 * Pressed color for the function-button rows; the resting color is 0xff303030.
	 */
	int BG_ITEM_PRESS=0xff257897;
	
	/**
	 * Must be called before rows are bound, because VideoRow, RecordingRow and ChannelRow receive
	 * this controller when they are built.
	 */
	public void setController(MainActivity controller){
		this.controller=controller;
	}
	
	/**
	 * The contents argument is handled as in setContents.
	 */
	public ListAdapter(Context context,int type,Object contents,int width,int height){	
		this.type=type;
		this.context=context;
		this.width=width;
		this.height=height;
		heightRow=width/7;
		setContents(contents);
	}
	
	public void setListView(ListView view){
		listView=view;
	}
	
	public void setDelegate(Object delegate){
		this.delegate=delegate;
	}
	
	public void setTypeAdapter(int type){
		this.type=type;
	}
	
	public void setOnItemClickListener(IListAdapter.setOnItemClickListener onItemClickHandler){
		this.onItemClickHandler=onItemClickHandler;
	}
	public void setOnItemLongClickListener(IListAdapter.setOnItemLongClickListener onItemLongClick){
		onItemLongClickHander=onItemLongClick;
	}
	/**
	 * Fires the click handler for an item without a touch, using the same arguments as a real
	 * click; out-of-range indexes and a missing list or handler are ignored.
	 */
	public void setClickItem(int itemIndex){
		if(contents!=null && onItemClickHandler!=null && itemIndex>=0 && itemIndex<contents.size()){
			onItemClickHandler.onClick(type, contents.get(itemIndex), itemIndex);
		}
	}
	
	public void setEnableAnimation(boolean value){
		bEnableAnimation=value;
	}
	
	public void setParams(Object params){
		this.params=params;
	}
	
	public Object getParams(){
		return params;
	}
	
	public int getAdapterType(){
		return type;
	}
	
	/**
	 * An Integer or String becomes a single status item. Any other non-null input must be an
	 * ArrayList, whose elements are copied in. Null leaves the list empty.
	 */
	public void setContents(Object objInput){
		
		if(contents==null){
			contents=new ArrayList<Object>();
		}else{
			contents.clear();
		}
		if(objInput!=null){
			if(objInput instanceof Integer){
				contents.add(objInput);
			}else if(objInput instanceof String){
				contents.add(objInput);
			}else{
				@SuppressWarnings("unchecked")
				ArrayList<Object> strArray=(ArrayList<Object>) objInput;
				Object [] objArray=strArray.toArray();
				contents.addAll(Arrays.asList(objArray));
			}
		}
	}
	
	public ArrayList<Object> getContents(){
		return contents;
	}
	
	/**
	 * An Integer is appended as one status item; otherwise the argument is treated as an ArrayList
	 * and its elements go to the end in their own order.
	 */
	public void appendContents(Object objInput){
		if(contents==null){
			contents=new ArrayList<Object>();
		}
		if(objInput instanceof Integer){
			contents.add(objInput);
		}else{
			@SuppressWarnings("unchecked")
			ArrayList<Object> strArray=(ArrayList<Object>) objInput;
			Object [] objArray=strArray.toArray();
			contents.addAll(Arrays.asList(objArray));
		}
	}
	
	/**
	 * Null input is ignored. Items always go to the front: an Integer becomes element 0, and a
	 * list is inserted at index 0 with its order kept, ahead of the existing items.
	 */
	public void appendContents(Object objInput,int index){		
		if(objInput!=null){
			if(contents==null){
				contents=new ArrayList<Object>();
			}
			if(objInput instanceof Integer){
				contents.add(0,objInput);
			}else{
				@SuppressWarnings("unchecked")
				ArrayList<Object> strArray=(ArrayList<Object>) objInput;
				contents.addAll(0,strArray);
			}
		}
	}
	
	/**
	 * Only the first element is checked, so a loading marker at any other index is not reported;
	 * the Integer is unboxed and compared with 0.
	 */
	public boolean isLoading(){
		boolean bLoanding=false;
		if(contents!=null && !contents.isEmpty()){			
			Object temp=contents.get(0);
			if(temp instanceof Integer && ((Integer)temp)==LOANDING){
				bLoanding=true;
			}
		}				
		return bLoanding;
	}
	
	/**
	 * ArrayList.add throws IndexOutOfBoundsException when index is negative or greater than the
	 * current size; null content is skipped.
	 */
	public void insertItem(Object content,int index){
		if(content!=null){
			if(contents==null){
				contents=new ArrayList<Object>();
			}
			contents.add(index, content);
		}
	}
	
	public void insertItem(Object content){
		if(content!=null){
			if(contents==null){
				contents=new ArrayList<Object>();
			}
			contents.add(content);
		}
	}
	
	/**
	 * ArrayList.remove(Object) drops only the first element equal to the argument, using equals,
	 * and does nothing if none matches.
	 */
	public void removeItem(Object objInput){
		if( objInput!=null && contents!=null){
			contents.remove(objInput);
		}
	}
	
	@Override
	public int getCount() {
		return contents==null ? 0 : contents.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for a missing or empty list; for a non-empty list, a position outside
		// the range throws from ArrayList.get.
		return contents!=null && !contents.isEmpty() ? contents.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change whenever items are inserted ahead of a row.
		return position;
	}
	
	public int getItemIndex(Object object){
		// Returns -1 when the object is not in the list, using equals as ArrayList.indexOf does.
		return contents.indexOf(object);
	}
	
	@Override
	public boolean isEnabled(int position) {
	    // With bClickable true this defers to BaseAdapter; with it false every row reports
	    // disabled.
	    return bClickable?super.isEnabled(position):bClickable;
	}
	
	/**
	 * The boolean overload toggles row enabling, while setClickItem(int) fires a click.
	 */
	public void setClickItem(boolean value){
		bClickable=value;
	}
	
	public int getHeight(){
		return height;
	}
	
	public int getWidth(){
		return width;
	}
	
	// Builds a status row (loading, offline, login, empty lists, back or plain info) or returns null for regular items
	private RelativeLayout createInfoLayout(Object content,int width,int height){
		int textInfoColor=0xffd3d3d3;
		RelativeLayout row=null;
		if(content instanceof Integer){
			switch ((Integer)content) {
				case LOANDING:
					// Loading is the only status that also receives the row width and height; the
					// other modes receive only the text color.
					row=new InfoLayout(context,1,new Object [] {width,height,textInfoColor});
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
					break;
				case NO_CONNECTION:
					row=new InfoLayout(context,2,new Object [] {textInfoColor});
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
					break;
				case LOGIN_REQUEST:
					row=new InfoLayout(context,5,new Object [] {textInfoColor});
					((InfoLayout)row).setOnLoginClickListener((MainActivity)context);
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
					break;
				case NO_SONG:
					row=new InfoLayout(context,4,new Object [] {textInfoColor});
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
					break;
				case NO_PLAYLIST:
					row=new InfoLayout(context,3,new Object [] {textInfoColor});
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
					break;
				case NO_PINNED_PLAYLIST:
					row=new InfoLayout(context,6,new Object [] {textInfoColor});
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
					break;
				// An unknown Integer code yields null, so getView falls through to its item
				// branches for that position.
				default:
					break;
			}
		}else if(content instanceof String){
			// replace strips every occurrence of the marker, not only the prefix, so "[BACK]News"
			// shows as "News".
			if(((String)content).startsWith("[BACK]")){
				String sContent=((String)content).replace("[BACK]", "");
				row=new InfoLayout(context,7,new Object [] {textInfoColor,sContent});
				row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			}else{
				row=new InfoLayout(context,0,new Object [] {textInfoColor,content});
				row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			}
		}
		// A new status row is created on every call; these rows are never reused from convertView.
		return row;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		RelativeLayout row = null;

		// A recycled view is only used further down when it is an instance of the row class a
		// branch needs; otherwise that branch builds a new one.
		if (convertView != null ){
			row = (RelativeLayout) convertView;
		}
		final Object content=contents.get(position);		
		RelativeLayout infoLayout;
		
		if(type==TYPE_LOCAL_VIDEO){	
			// Status rows fill the screen height minus 72dp (40dp plus 32dp). For example, if
			// Device.height is 1920 and the two dp values convert to 120 and 96 pixels, the row is
			// 1704 pixels tall.
			int height=Device.height-(DisplayUtils.dpToPixels(40)+DisplayUtils.dpToPixels(32));
			infoLayout=createInfoLayout(content, width, height);
			if(infoLayout!=null){
				// Status rows are returned early, so they never get the click and long-click
				// listeners attached at the end of getView.
				return infoLayout;
			}
			
			// In this branch every item must be one of the classes tested below; each builds or
			// reuses its own row class and height.
			if(content instanceof Channel){
				
				heightRow=DisplayUtils.dpToPixels(70);
				if(row==null || !(row instanceof VideoRow)){
					row = new VideoRow(context,controller,width, heightRow);
				}
				((VideoRow)row).update((Channel)content);
				row.setBackgroundResource(R.drawable.bg_row);
				
			}else if(content instanceof Playlist){
				
				heightRow=DisplayUtils.dpToPixels(50);
				if(row==null || !(row instanceof FolderRow)){
					row = new FolderRow(context,width, heightRow);
				}
				((FolderRow)row).update((Playlist)content);
				row.setBackgroundResource(R.drawable.bg_row);
			}else if(content instanceof Category){
				
				if(row==null || !(row instanceof CategoryItem)){
					heightRow=DisplayUtils.dpToPixels(30);
					row=new CategoryItem(context,width,heightRow);
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightRow));
				}
				((CategoryItem)row).update((Category) content);
			}else if(content instanceof ScanLocalVideo){
				if(row==null || !(row instanceof ScanLocalVideoItem)){
					heightRow=DisplayUtils.dpToPixels(40);
					row=new ScanLocalVideoItem(context,width,heightRow);
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightRow));
				}
				((ScanLocalVideoItem)row).update((ScanLocalVideo) content);
				row.setBackgroundResource(R.drawable.bg_row);
			}else if(content instanceof BackItem){
				
				heightRow=DisplayUtils.dpToPixels(40);
				// A back row is built fresh every time, even when convertView is already a
				// BackRow.
				row=new BackRow(context,width,heightRow);
				((BackRow)row).update((BackItem)content);
				row.setBackgroundResource(R.drawable.bg_row);
				
			}else if(content instanceof Text ){
				
				if(row==null || !(row instanceof TextItem)){
					// Text rows wrap their content rather than taking a fixed height, so a long
					// message can span several lines.
					row=new TextItem(context,width,ViewGroup.LayoutParams.WRAP_CONTENT);
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				((TextItem)row).update((Text)content);				
			}
		}else if(type==TYPE_RECORDING_VIDEO){
			
			// Same status height as the local-video list. Only Channel, Category and Text items
			// are rendered here, with recording rows for channels.
			int height=Device.height-(DisplayUtils.dpToPixels(40)+DisplayUtils.dpToPixels(32));
			infoLayout=createInfoLayout(content, width, height);
			if(infoLayout!=null){
				return infoLayout;
			}
			
			if(content instanceof Channel ){
								
				heightRow=DisplayUtils.dpToPixels(70);
				if(row==null || !(row instanceof RecordingRow)){
					row = new RecordingRow(context,controller,width,heightRow);
				}
				((RecordingRow)row).update((Channel)content);
				row.setBackgroundResource(R.drawable.bg_row);
				
			}else if(content instanceof Category ){
				
				if(row==null || !(row instanceof CategoryItem)){
					heightRow=DisplayUtils.dpToPixels(30);
					row=new CategoryItem(context,width,heightRow);
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightRow));
				}
				((CategoryItem)row).update((Category) content);
				
			}else if(content instanceof Text ){
				
				if(row==null || !(row instanceof TextItem)){
					row=new TextItem(context,width,ViewGroup.LayoutParams.WRAP_CONTENT);
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				((TextItem)row).update((Text)content);
			}
			
		}else if(type==TYPE_FAV_LIVE){
			
			int height=Device.height-(DisplayUtils.dpToPixels(40)+DisplayUtils.dpToPixels(32));
			infoLayout=createInfoLayout(content, width, height);
			if(infoLayout!=null){
				return infoLayout;
			}
			
			if(content instanceof BackItem){
				
				heightRow=DisplayUtils.dpToPixels(40);
				row=new BackRow(context,width,heightRow);
				((BackRow)row).update((BackItem) content);
								
			}else if(content instanceof Channel ){
								
				heightRow=DisplayUtils.dpToPixels(70);
				if(row==null || !(row instanceof ChannelRow)){
					// ChannelRow is built without a width or height; heightRow is still set to
					// 70dp, but it is not passed to the row.
					row = new ChannelRow(context,controller);
				}
				((ChannelRow)row).update((Channel)content);
				row.setBackgroundResource(R.drawable.bg_row);
				
			}else if(content instanceof Category ){
				
				if(row==null || !(row instanceof CategoryItem)){
					heightRow=DisplayUtils.dpToPixels(30);
					row=new CategoryItem(context,width,heightRow);
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightRow));
				}
				((CategoryItem)row).update((Category) content);
				
			}else if(content instanceof AddOneStream ){
				if(row==null || !(row instanceof AddOneStreamItem)){
					heightRow=DisplayUtils.dpToPixels(40);
					row=new AddOneStreamItem(context,width,heightRow);
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightRow));
				}
				((AddOneStreamItem)row).update((AddOneStream)content);
				row.setBackgroundResource(R.drawable.bg_row);
			}else if(content instanceof Text ){
				
				if(row==null || !(row instanceof TextItem)){
					row=new TextItem(context,width,ViewGroup.LayoutParams.WRAP_CONTENT);
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				((TextItem)row).update((Text)content);				
			}
			
		}else if(type==TYPE_LIVE_CHANNEL ){
			
			// Only 40dp is subtracted here, so live-channel status rows are 32dp taller than in
			// the other lists.
			int height=Device.height-(DisplayUtils.dpToPixels(40));
			infoLayout=createInfoLayout(content, width, height);
			if(infoLayout!=null){
				return infoLayout;
			}
			
			if(content instanceof BackItem){
				heightRow=DisplayUtils.dpToPixels(40);
				row=new BackRow(context,width,heightRow);
				((BackRow)row).update((BackItem) content);
			}else{
				heightRow=DisplayUtils.dpToPixels(70);
				if(row==null || !(row instanceof ChannelRow)){
					row = new ChannelRow(context,controller);
				}
				((ChannelRow)row).update((Channel)content);
			}
			// The row background is applied to both the back row and the channel row.
			row.setBackgroundResource(R.drawable.bg_row);			
			
		}else if(type==TYPE_SEARCH_CHANNEL ){
			
			int height=Device.height-(DisplayUtils.dpToPixels(40)+DisplayUtils.dpToPixels(32));			
			infoLayout=createInfoLayout(content, width, height);
			if(infoLayout!=null){
				return infoLayout;
			}
						
			if(content instanceof Channel ){	
				
				// Channels of type 1 use a 60dp VideoRow; every other channel type uses a
				// ChannelRow.
				if(((Channel)content).getType()==1){
					heightRow=DisplayUtils.dpToPixels(60);
					if(row==null || !(row instanceof VideoRow)){
						row = new VideoRow(context,controller,width, heightRow);
					}
					((VideoRow)row).update((Channel)content);
				}else{
					if(row==null || !(row instanceof ChannelRow)){
						heightRow=DisplayUtils.dpToPixels(70);
						row = new ChannelRow(context,controller);
					}
					((ChannelRow)row).update((Channel)content);	
				}
				row.setBackgroundResource(R.drawable.bg_row);				
				
			}else if(content instanceof Playlist ){
				
				if(row==null || !(row instanceof PlaylistRow)){
					heightRow=DisplayUtils.dpToPixels(65);
					row=new PlaylistRow(context,width,heightRow);
				}
				((PlaylistRow)row).update((Playlist)content);
				row.setBackgroundResource(R.drawable.bg_row);
				
			}else if(content instanceof Category ){
				
				if(row==null || !(row instanceof CategoryItem)){
					heightRow=DisplayUtils.dpToPixels(30);
					row=new CategoryItem(context,width,heightRow);
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightRow));
				}
				((CategoryItem)row).update((Category) content);
				
			}else if(content instanceof ShowMore ){
				
				if(row==null || !(row instanceof ShowMoreItem)){
					heightRow=DisplayUtils.dpToPixels(40);
					row=new ShowMoreItem(context,width,heightRow);
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightRow));					
				}
				((ShowMoreItem)row).update((ShowMore)content);
				row.setBackgroundResource(R.drawable.bg_row);
			}
			
		}else if(type==TYPE_FUNCTION_BTN){
			
			// Fixed child ids let a recycled row find its icon and label again with findViewById,
			// without rebuilding the layout.
			int ID_ICON=1;
			int ID_TEXT=2;
			View icon;
			TextView text;
			
			// Any non-null convertView is assumed to be a row built by this branch, holding both
			// child ids.
			if(row==null){	
				row=new RelativeLayout(context);
				row.setBackgroundDrawable(DisplayUtils.createStateListColor(0xff303030, BG_ITEM_PRESS));
								
				heightRow=(int) context.getResources().getDimension(R.dimen.height_row_more);
				AbsListView.LayoutParams lpx = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightRow);
				row.setLayoutParams(lpx);
				
				icon=new View(context);
				icon.setId(ID_ICON);
				// The icon is a square two thirds of the row height: a 60px row gives a 40px icon.
				// The label gets heightRow/2.5, which is 24 for the same row.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(heightRow*2/3, heightRow*2/3);
				lp.leftMargin=width/30;
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				row.addView(icon, lp);
				
				text=new TextView(context);
				text.setSingleLine();
				text.setId(ID_TEXT);
				text.setEllipsize(TextUtils.TruncateAt.END);
				DisplayUtils.setTextSizeForView(text, (int)(heightRow/2.5f));
				text.setTextColor(0xaad3d3d3);			
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(width*2/3, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp1.leftMargin=width/20;
				lp1.addRule(RelativeLayout.CENTER_VERTICAL);
				lp1.addRule(RelativeLayout.RIGHT_OF, ID_ICON);
				row.addView(text, lp1);	
			}else{
				icon=row.findViewById(ID_ICON);
				text=(TextView) row.findViewById(ID_TEXT);
			}
			
			// Each item must be a KVItem whose key is the label String and whose value is an
			// Integer drawable resource id, used as the icon background.
			KVItem items=(KVItem) contents.get(position);
			text.setText((String)items.getKey());
			icon.setBackgroundResource((Integer)items.getValue());
			
		}else if(type==TYPE_PREVIEW){
			
			if(row==null){
				// Preview rows are three fifths of the adapter width: 1080 gives 648. A non-null
				// convertView is cast straight to PreviewChannelView.
				heightRow=width*3/5;
				row = new PreviewChannelView(context, width,heightRow);
				AbsListView.LayoutParams lpx = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightRow);
				row.setLayoutParams(lpx);
			}
			((PreviewChannelView)row).update((Channel)content);
			
		}else if(type==TYPE_CHATS){
			
			// Chat, conversation and message status rows use the adapter's own height from the
			// constructor, not the Device-based height.
			infoLayout=createInfoLayout(content, width, height);
			if(infoLayout!=null){
				return infoLayout;
			}
			
			if(row==null || !(row instanceof ChatRow)){
				row=new ChatRow(context);
			}
			// Only the last row animates, and only once: the flag is cleared at once, so a caller
			// calls setEnableAnimation(true) again before each new arrival that should slide in.
			if(position==(getCount()-1) && bEnableAnimation){
				row.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));
				bEnableAnimation=false;
			}
			((ChatRow)row).update((Chat)content);
			
		}else if(type==TYPE_CONVERSACTION){			
			
			infoLayout=createInfoLayout(content, width, height);
			if(infoLayout!=null){
				return infoLayout;
			}
			
			if(row==null || !(row instanceof ConversationRow)){
				row=new ConversationRow(context);
			}
			((ConversationRow)row).update((Conversation)content);
		}else if(type==TYPE_MESSAGE){
			
			infoLayout=createInfoLayout(content, width, height);
			if(infoLayout!=null){
				return infoLayout;
			}
			
			Message message=(Message)content;
			User from=message.getFrom();
			// Messages whose sender equals User.user get the sent layout, and all others the inbox
			// layout; the row class is swapped whenever a recycled row is of the other kind.
			if(from.equals(User.user)){
				if(row==null || !(row instanceof MessageSentRow)){
					row= new MessageSentRow(context);
				}
				((MessageSentRow)row).update(message);
			}else{
				if(row==null || !(row instanceof MessageInboxRow)){
					row= new MessageInboxRow(context);
				}
				((MessageInboxRow)row).update(message);
			}
			
			// In addition to the chat rule, a message row animates only when getState() returns 0.
			if(position==(getCount()-1) && bEnableAnimation && message.getState()==0){
				row.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));
				bEnableAnimation=false;
			}
		}
		
		// The listener captures the item and position of this binding. It reads the type field at
		// click time, so a later setTypeAdapter call changes the type that is reported.
		row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				if(onItemClickHandler!=null){
					onItemClickHandler.onClick(type,content,position);
				}				
			}
		});
		
		row.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(onItemLongClickHander!=null){
					onItemLongClickHander.onLongClick(v,type,content,position);
					return true;
				}
				// Without a long-click handler, returning false lets the long press also be
				// handled as a normal click afterwards.
				return false;
			}
		});
		return row;
	}

	
	/**
	 * Item model for a back row; BackRow shows only the name, and the id is kept for click
	 * handlers.
	 */
	public static class BackItem {
		int id; String name;
		public BackItem(int id,String name){
			this.id=id;
			this.name=name;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}		
	}
	
	/**
	 * Back row with an icon at the left, two thirds of the row height square, and a single centred
	 * label across the full width.
	 */
	public class BackRow extends RelativeLayout {
		TextView tvBack=null;
		
		public BackRow(Context context,int width,int height) {
			super(context);
			
			int padding=DisplayUtils.dpToPixels(10);
			
			ImageView ivBack=new ImageView(context);
			ivBack.setImageResource(R.drawable.ic_back);
			ivBack.setId(1);
			LayoutParams lp= new RelativeLayout.LayoutParams(height*2/3,height*2/3);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(ivBack,lp);
			
			tvBack=new TextView(context); 
			tvBack.setGravity(Gravity.CENTER);
			tvBack.setTextColor(0xffffffff);
			tvBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(17));
			tvBack.setSingleLine();
			tvBack.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// A MARQUEE ellipsize scrolls only while the TextView is selected, so selecting it
			// here makes long names scroll.
			tvBack.setSelected(true);
			RelativeLayout.LayoutParams lp1= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(tvBack,lp1);
			
			setPadding(padding, padding, padding, padding);
		}
		public void update(BackItem item){
			tvBack.setText(item.getName());
		}
	}
	
	/**
	 * Centred bold single-line label sized from the row height (height/2.5 before pixelsToDp); a
	 * 40px row starts from 16.
	 */
	public class ShowMoreItem extends RelativeLayout{
		TextView tv;
		public ShowMoreItem(Context context,int width,int height) {
			super(context);
			
			tv=new TextView(context);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextSize(DisplayUtils.pixelsToDp((int)(height/2.5f)));
			tv.setSingleLine();
			tv.setGravity(Gravity.CENTER);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			RelativeLayout.LayoutParams lp1= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			addView(tv,lp1);
		}
		public void update(ShowMore more){
			if(tv!=null){
				tv.setText(more.name);
			}
			// The NO_RESULT label is drawn grey, and any other label is drawn in the highlight
			// color.
			if(more.name.equals(NO_RESULT)){
				tv.setTextColor(0xaad3d3d3);
			}else{
				tv.setTextColor(0xff84d6f4);
			}
		}
	}
	
	public static class ShowMore {
		public String name;
		public ShowMore(String name){
			this.name= name;
		}
	}
	/**
	 * Label strings kept with the ShowMore items and category headings.
	 */
	public static final String SHOW_MORE_CHANNEL="More channels";
	public static final String SHOW_MORE_CODE="More channels by code";
	public static final String SHOW_MORE_PLAYLIST="More playlists";
	public static final String SHOW_MORE_BROADCAST="More broadcasts";
	
	public static final String CATEGORY_CHANNEL="Channels";
	public static final String CATEGORY_CODE="Channels by code";
	public static final String CATEGORY_PLAYLIST="Playlists";

	/**
	 * Same label layout as ShowMoreItem, but always drawn in the highlight color.
	 */
	public class AddOneStreamItem extends RelativeLayout{
		TextView tv;
		public AddOneStreamItem(Context context,int width,int height) {
			super(context);
			
			tv=new TextView(context);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextSize(DisplayUtils.pixelsToDp((int)(height/2.5f)));
			tv.setSingleLine();
			tv.setGravity(Gravity.CENTER);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextColor(0xff84d6f4);
			RelativeLayout.LayoutParams lp1= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			addView(tv,lp1);
		}
		public void update(AddOneStream item){
			if(tv!=null){
				tv.setText(item.name);
			}
		}
	}
	
	public static class AddOneStream {
		public String name;
		public AddOneStream(String name){
			this.name= name;
		}
	}
	public static class Text {
		public String name;
		public Text(String name){
			this.name= name;
		}
	}
	/**
	 * Same single-label layout as AddOneStreamItem, used for ScanLocalVideo items in the
	 * local-video list.
	 */
	public class ScanLocalVideoItem extends RelativeLayout{
		TextView tv;
		public ScanLocalVideoItem(Context context,int width,int height) {
			super(context);
			
			tv=new TextView(context);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextSize(DisplayUtils.pixelsToDp((int)(height/2.5f)));
			tv.setSingleLine();
			tv.setGravity(Gravity.CENTER);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextColor(0xff84d6f4);
			RelativeLayout.LayoutParams lp1= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			addView(tv,lp1);
		}
		public void update(ScanLocalVideo item){
			if(tv!=null){
				tv.setText(item.name);
			}
		}
	}
	/**
	 * Free-text row with 20dp padding on all sides and a 15dp label, sized in pixels through
	 * dpToPixels.
	 */
	public class TextItem extends RelativeLayout{

		TextView tv;
		public TextItem(Context context,int width,int height) {
			super(context);
			
			int padding=DisplayUtils.dpToPixels(20);
			setPadding(padding, padding, padding, padding);
			
			tv=new TextView(context);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(15));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(0xaad3d3d3);
			LayoutParams lp1= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			addView(tv,lp1);
		}
		public void update(Text item){
			if(tv!=null){
				tv.setText(item.name);
			}
		}
	}
	public static class ScanLocalVideo {
		public String name;		
		public ScanLocalVideo(String name){
			this.name= name;
		}
	}
	
	
	/**
	 * Section header row: a translucent black background (alpha 0x33), padding on the left only,
	 * and bold text at half the row height before pixelsToDp.
	 */
	public class CategoryItem extends RelativeLayout{
		TextView tv;
		public CategoryItem(Context context,int width,int height) {
			super(context);
			
			setBackgroundColor(0x33000000);
			int padding=DisplayUtils.dpToPixels(10);
			setPadding(padding, 0, 0, 0);
			
			tv=new TextView(context);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextSize(DisplayUtils.pixelsToDp(height/2));
			tv.setSingleLine();
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			RelativeLayout.LayoutParams lp1= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			addView(tv,lp1);
		}
		public void update(Category category){
			if(tv!=null){
				tv.setText(category.getmTitle());
			}
			// A color of 0 is treated as unset and falls back to the default grey; any other value
			// is used as the ARGB text color.
			if(category.getColor()!=0){
				tv.setTextColor(category.getColor());
			}else{
				tv.setTextColor(0xaad3d3d3);
			}			
		}
	}
}
