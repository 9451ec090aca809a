/*
 * Shows one user's profile header above a paged list of that user's channels. The constructor
 * builds the views, fills the header from the given user, loads the first page of 20 channels and
 * then refetches the user to refresh the header. Scrolling to the end calls onLoadMore, which
 * requests 20 more channels starting at the adapter's current count. A tapped channel becomes a
 * command list for the controller's channel menu, and the close icon asks the controller's right
 * menu to remove this view.
 */
package com.bridalio.menudrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.activity.MainApplication;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;
import com.xlib.customlistview.LoadMoreListView;

import java.util.ArrayList;

public class ChannelsOfUserView extends RelativeLayout implements LoadMoreListView.OnLoadMoreListener, IListAdapter.setOnItemClickListener, View.OnClickListener {
	
	Context context;
	
	LoadMoreListView lvChannel;
	
	ListAdapter adapterChannels;
	
	/**
	 * Replaced by the result of getUserInfo; its id drives every server request here.
	 */
	User user;
	
	TextView tvName;
	
	TextView tvChannelsNumber;
	
	ImageView ivAvatar;
	
	MainActivity controller;
	
	/**
	 * Only the first-page load is tracked and stopped on reload; onLoadMore tasks are not kept.
	 */
	AsyncTask taskGetChannels;
	
	public ChannelsOfUserView(Context context, User user, MainActivity controller) {
		super(context);
		this.context = context;
		this.user = user;
		this.controller = controller;
		// initView must come first because updateUserInfo writes into header views that initView
		// creates.
		initView();
		updateUserInfo();
		getChannels( true );
		getUserInfo();
		
	}
	/**
	 * Only this field changes; the adapter and any running task keep the controller they were
	 * given in initView or getChannels.
	 */
	public void setController( MainActivity controller ){
		this.controller = controller;
	}

	private void initView() {
		LayoutInflater inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		inflater.inflate(R.layout.channels_of_user, this);
		
		lvChannel = (LoadMoreListView) findViewById(R.id.lv_channels);
		lvChannel.setOnLoadMoreListener(this);
		lvChannel.setVerticalScrollBarEnabled(false);
		lvChannel.setDivider(null);
		lvChannel.setDividerHeight(DisplayUtils.dpToPixels(2));
		
		
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		addHeader();
		
		adapterChannels = new ListAdapter(context, 2, null, DisplayUtils.dpToPixels(240), Device.height);
		adapterChannels.setController(controller);
		
		adapterChannels.setOnItemClickListener(this);
		lvChannel.setAdapter(adapterChannels);
		
	}
	
	private void addHeader(){
		RelativeLayout ll = (RelativeLayout) View.inflate(context, R.layout.user_info, null);
		ll.setOnClickListener(this);
		ivAvatar = (ImageView) ll.findViewById(R.id.iv_avatar);
		tvName = (TextView) ll.findViewById(R.id.tv_name);
		tvChannelsNumber = (TextView) ll.findViewById(R.id.tv_channel_number);
		lvChannel.addHeaderView(ll);
		ll.findViewById(R.id.iv_close).setOnClickListener(this);
	}
	@Override
	public void onLoadMore() {
		AsyncTask task = new AsyncTask(context);
		task.setRunImmediately(true);
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(int command, MainActivity controller,
					Object result) {
				// Ends the load-more indicator before looking at the result, so it clears on
				// errors too.
				lvChannel.onLoadMoreComplete();
				// null shows a parse-error toast, a String is shown as the server's message, and
				// an empty list stops further load-more. Anything else is appended.
				if( result == null ){
					Toast.show(context, R.string.error_parse_json_obj, 1);
				}else if( result instanceof String){
					Toast.show(context, (String)result, 1);	
				}else{
					ArrayList<Object> channels = (ArrayList<Object>)result;
					if( channels != null && channels.isEmpty() ){
						Toast.show(context, R.string.not_more_channels, 1);
						lvChannel.setStopLoadMore(true);
					}else{
						adapterChannels.appendContents((ArrayList<Object>)result);
						adapterChannels.notifyDataSetChanged();
					}	
				}
			}
		});
		task.start(null, new IAsyncTask.ITask() {
			
			@Override
			public Object executeTask(Object param) {
				
				// The offset is the adapter's current count: with 20 rows shown, the next request
				// starts at 20.
				return ServerManager.getChannelOfOtherUser(context, user.getUserId(), adapterChannels.getCount(), 20);
			}
		});
	}
	@Override
	public void onClick(int typeAdapter, Object param, int index) {
		// Nothing happens unless the view was created with a MainActivity context.
		if (context instanceof MainActivity) {
			if (param instanceof Channel) {
				Channel channel = (Channel) param;
				// If not connect chromecast, we should not show this item
				boolean viaChromecast = false;
				VideoCastManager castManager = MainApplication
						.getCastManager(context);
				if (castManager != null) {
					if (castManager.isConnected())
						viaChromecast = true;
				}
				// The channel goes first, followed by the menu Items; the chromecast entry is
				// added only while the cast manager reports a connection.
				ArrayList<Object> commands = new ArrayList<Object>();
				commands.add(channel);
				commands.add(new Item(0, "Play", -1));
				if (viaChromecast)
					commands.add(new Item(14, "Play via chromecast", -1));
				commands.add(new Item(10, "Record", -1));
				commands.add(new Item(13, "Text to " + channel.getUserName(), -1));
				commands.add(new Item(7, "Properties", -1));
				controller.showChannelMenuWhenClick(commands);
			}
		}
		
	}
	private void getUserInfo(){
		AsyncTask task = new AsyncTask(context);
		task.setRunImmediately(true);
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			
			@Override
			public void onComplete(int command, MainActivity controller,
					Object result) {
				// A result that is not a User leaves the header as it was.
				if( result instanceof User ){
					user = (User)result;
					updateUserInfo();
				}
			}
		});
		task.start(null,  new IAsyncTask.ITask() {
			
			@Override
			public Object executeTask(Object param) {
				return ServerManager.getUserInfo(context, user.getUserId() );
			}
		});
	}
	private void getChannels( final boolean bShowLoading){
		// Stops any earlier first-page load so its result cannot overwrite this one.
		if( taskGetChannels != null )
			taskGetChannels.stop();
		taskGetChannels = new AsyncTask(context);
		taskGetChannels.setRunImmediately(true);
		taskGetChannels.setController(controller);
		taskGetChannels.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
			@Override
			public void onPreExucute(Object pram) {
				if( bShowLoading ){
					adapterChannels.setContents(0);
					adapterChannels.notifyDataSetChanged();
				}
			}
		});
		taskGetChannels.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete( int command,
					MainActivity controller, Object result) {

				// The known connection and login error strings map to adapter contents 1 and 2.
				// Any other string shows a toast and an error-and-retry text. A non-String result
				// replaces the rows.
				if( result instanceof String){
					if (result.equals(controller.getString(R.string.error_connection))) {
						adapterChannels.setContents(1);
					}else if( result.equals(controller.getString(R.string.error_login_request))){
						adapterChannels.setContents(2);
					}else{
						Toast.show(controller, "Load channels error: " + (String)result, 1);
						adapterChannels.setContents(controller.getString(R.string.error_and_try_again));
					}
				}else{
					adapterChannels.setContents((ArrayList<Object>) result);
				}
				adapterChannels.notifyDataSetChanged();
				
			}
		});
		taskGetChannels.start(null,  new IAsyncTask.ITask() {
			
			@Override
			public Object executeTask(Object param) {
				
				// Always requests from offset 0, so the page replaces the list rather than
				// extending it.
				return ServerManager.getChannelOfOtherUser(context, user.getUserId(), 0, 20);
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the close icon reacts; a click elsewhere on the header does nothing.
		if( v.getId() == R.id.iv_close ){
			controller.rightMenu.removeChannelfOfUserView();
			return; 
		}
		
		
	}
	private void updateUserInfo(){
		// Shows the default avatar drawable until, or unless, the url loads.
		UrlImageViewHelper.setUrlDrawable(ivAvatar, user.getAvatarUrl() , R.drawable.ic_man_avatar);
		tvName.setText(user.getNickName());
		// A channel number of 3 is shown as "3 Streams".
		tvChannelsNumber.setText( user.getChannelNumber() +" Streams");
	}
}
