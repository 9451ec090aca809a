/*
 * Shows the user's channels in a pull-to-refresh list and a "Preview" page, switching between the
 * two inside a ViewFlipper built entirely in code. showNextLayout() builds each page the first
 * time it is shown and stores its child index, so later visits only switch the child.
 * getLiveStream() fetches channels in a background task. On completion it either puts a status
 * code into the adapter (loading, connection error, login required) or calls
 * notifyLiveStreamChange() to refill the list from Channel. Clicks from both adapters and the back
 * button are forwarded to MainActivity, which must host the fragment. The static firstLoad flag
 * lets a new instance reuse loaded data instead of fetching again.
 */
package com.bridalio.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.Log;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Toast;

import java.util.ArrayList;

public class LiveStreamFragment extends Fragment implements IListAdapter.setOnItemClickListener, View.OnClickListener{
	/**
	 * Page ids passed to showNextLayout() and remembered in currentLayout.
	 */
	public static final int ID_USER_CHANNEL = 1 ;
	public static final int ID_PREVIEW= 2 ;
	public static final int POSITION = 0 ;
	/**
	 * Tag set on the preview page's back image so that onClick(View) can recognise it.
	 */
	public static final int TAG_BACK_PREVIEW = 1;
	/**
	 * Child index of the page inside vfContent; -1 until that page has been built.
	 */
	public int INDEX_USER_CHANNEL = -1 ;
	public int INDEX_PREVIEW= -1 ;
	private MainActivity controller ;
	ListAdapter adapter;
	ListAdapter adapterPreview;
	ListView lvPreview ;
	PullToRefreshListView lvLiveStream ;
	ViewFlipper vfContent;
	Handler handler = new Handler();
	/**
	 * Id of the page now shown, -1 before the first call. It picks the transition animation and
	 * decides whether a repeated preview call only re-previews.
	 */
	int currentLayout = -1 ;
	/**
	 * Static, so it is shared by every instance. It is set when any load completes, including
	 * failed ones.
	 */
	public static boolean firstLoad = false;
	/**
	 * Latest channel fetch; starting a new one stops this one first.
	 */
	AsyncTask taskGetLiveStream;
	Object content;
	/**
	 * Item sizes passed to the adapters; the preview adapter gets the width minus both side
	 * paddings.
	 */
	int width;
	int height;
	/**
	 * The sizes go into plain fields rather than the arguments bundle and are handed to the
	 * adapters when the pages are built.
	 */
	public static LiveStreamFragment newInstant(int width, int height){
		LiveStreamFragment frag = new LiveStreamFragment();
		frag.width = width ;
		frag.height = height ;
		return frag ;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		// After any completed load the data already in Channel is shown directly; otherwise a
		// fetch is started with the loading row visible.
		if(firstLoad){
			notifyLiveStreamChange();
		}else{
			getLiveStream(true);
		}
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Checked before super.onAttach() so that controller is always a MainActivity. It serves
		// as the Context for every view and adapter built here.
		if (!(activity instanceof MainActivity))  
            throw new ClassCastException("local video fragment not cast activity to MainActivity");
        controller = (MainActivity) activity;
        super.onAttach(activity);
	}
	 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The flipper starts empty; showNextLayout() builds the channel page, and since
		// currentLayout is -1 it uses the idle animation.
		vfContent = new ViewFlipper(controller) ;
		showNextLayout(ID_USER_CHANNEL, null);	
		return vfContent ;
	}
	
	
	public void notifyPreviewChannelChange(){
		// The preview adapter exists only after the preview page has been shown once.
		if(isAdded() && adapterPreview != null){
			adapterPreview.notifyDataSetChanged();

		}
		
	}
	/**
	 * Returns true only when the preview page was showing and the user was sent back to the
	 * channel list; otherwise the back press is left to the caller.
	 */
	public boolean onBackPressed() {
		boolean result = false ;
	
			if(currentLayout == ID_PREVIEW){
				showNextLayout(ID_USER_CHANNEL, null);
				result = true ;
			}
			
		
		return result;
	}

	public void notifyLiveStreamChange(){
		if(isAdded()){
			if(User.user == null){
				// Status code 2 is the same one getLiveStream() uses for a login-required result.
				adapter.setContents(2);
			}else{
				ArrayList<Object> result = Channel.getUserChannelWithCategory(controller);
				adapter.setContents(result);
				
			}
			adapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * The animation is chosen from the pair (current page, target page). Going from channels to
	 * preview slides in from the right and out to the left, the reverse pair uses the mirrored
	 * animations, and any other pair, including the same page, uses the idle animation. The target
	 * page is then built if needed and displayed.
	 */
	public void showNextLayout(int id, Object param){
		 if(currentLayout == id){
			 vfContent.setInAnimation(AnimationUtils.loadAnimation(controller, R.anim.animation_idle));
			 vfContent.setOutAnimation(AnimationUtils.loadAnimation(controller, R.anim.animation_idle));
		 }else if(currentLayout == ID_USER_CHANNEL && id == ID_PREVIEW){
			 vfContent.setInAnimation(AnimationUtils.loadAnimation(controller, R.anim.push_right_in));
			 vfContent.setOutAnimation(AnimationUtils.loadAnimation(controller, R.anim.push_left_out));
		 }else if(currentLayout == ID_PREVIEW && id == ID_USER_CHANNEL){
			 vfContent.setInAnimation(AnimationUtils.loadAnimation(controller, R.anim.push_left_in));
			 vfContent.setOutAnimation(AnimationUtils.loadAnimation(controller, R.anim.push_right_out));
		 }else {
			 vfContent.setInAnimation(AnimationUtils.loadAnimation(controller, R.anim.animation_idle));
			 vfContent.setOutAnimation(AnimationUtils.loadAnimation(controller, R.anim.animation_idle));
		 }
		if(id == ID_USER_CHANNEL){
			// The page is appended last, so its index is childCount - 1. The first page built gets
			// 0 and the second gets 1, whichever order they are built in.
			if(INDEX_USER_CHANNEL == -1){
				lvLiveStream = new PullToRefreshListView(controller) ;
				SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(controller);
				soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
				lvLiveStream.setOnPullEventListener(soundListener);
				vfContent.addView(lvLiveStream);
				lvLiveStream.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
						// While the adapter is still loading, no second fetch starts; the pull
						// indicator is simply closed after 1000 ms.
						if(adapter.isLoading()){
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									refreshView.onRefreshComplete();
									
								}
							}, 1000);
						}else{
							// The last-updated label shows the current date and time. The fetch
							// passes false because the pull indicator already shows progress, so
							// no loading row is needed.
							String label = DateUtils.formatDateTime(controller, System.currentTimeMillis(),
		                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		
		                    // Do work to refresh the list here.
		                    getLiveStream(false);			
						}
						
					}
				});
				
				ListView lvReality = lvLiveStream.getRefreshableView();
				lvReality.setVerticalScrollBarEnabled(false);
				lvReality.setCacheColorHint(0);
				lvReality.setDivider(null);
				lvReality.setDividerHeight(DisplayUtils.dpToPixels(2));
	            // Adapter type 1 starts with no contents; a load or notifyLiveStreamChange() fills
	            // it later.
	            adapter = new ListAdapter(controller, 1, null, width, height);
				adapter.setController(controller);
	            lvReality.setAdapter(adapter);
	            adapter.setOnItemClickListener(this);
	            INDEX_USER_CHANNEL = vfContent.getChildCount() - 1 ;
			}
			vfContent.setDisplayedChild(INDEX_USER_CHANNEL);
		}else if(id == ID_PREVIEW){
			if(INDEX_PREVIEW == -1){
				
				RelativeLayout rlPreview = new RelativeLayout(controller);
				int padding = DisplayUtils.dpToPixels(20);
				int height_header = DisplayUtils.dpToPixels(45);
				// set header
				RelativeLayout rlHeader = new RelativeLayout(controller);
				rlHeader.setBackgroundColor(0x55000000);
				// The ids 1, 2 and 3 are used for the relative rules: the separator sits below the
				// header (1) and the list sits below the separator (3).
				rlHeader.setId(1);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height_header);
				rlPreview.addView(rlHeader, lp);
				View vSepe = new View(controller);
				vSepe.setId(3);
				vSepe.setBackgroundResource(R.drawable.line_menu);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DisplayUtils.dpToPixels(2));
				lp1.addRule(RelativeLayout.BELOW, 1);
				rlPreview.addView(vSepe, lp1);
				vSepe.setVisibility(View.GONE);
				
				
				ImageView ivBack = new ImageView(controller);
				ivBack.setImageResource(R.drawable.ic_back);
				ivBack.setBackgroundResource(R.drawable.bg_white_button);
				ivBack.setId(2);
				ivBack.setTag(TAG_BACK_PREVIEW);
				// The back button is a square two thirds of the header height, so a 45 dp header
				// gives a 30 dp button.
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(2*height_header/3,2*height_header/3);
				lp2.addRule(RelativeLayout.CENTER_VERTICAL);
				lp2.leftMargin = padding / 2;
				rlHeader.addView(ivBack, lp2);
				ivBack.setOnClickListener(this);
				
				TextView tvPreview = new TextView(controller);
				tvPreview.setTextColor(0xAAD3D3D3);
				tvPreview.setTypeface(Typeface.DEFAULT_BOLD);
				tvPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(20));
				tvPreview.setSingleLine();
				tvPreview.setText("Preview");
				tvPreview.setEllipsize(TextUtils.TruncateAt.END);
				RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
				rlHeader.addView(tvPreview, lp3);
				
				// set ListView
				lvPreview = new ListView(controller);
				lvPreview.setCacheColorHint(0);
				
				View vSepe1 = new View(controller) ;
				// The 1 px header and footer rows, together with the divider height of padding,
				// leave a gap of padding above the first item and below the last. The header also
				// shifts list positions by one.
				android.widget.AbsListView.LayoutParams lpx = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
				vSepe1.setLayoutParams(lpx);
				lvPreview.addHeaderView(vSepe1);
				
				View vSepe2 = new View(controller) ;
				android.widget.AbsListView.LayoutParams lpx1 = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
				vSepe2.setLayoutParams(lpx1);
				lvPreview.addFooterView(vSepe2);
				
				lvPreview.setVerticalScrollBarEnabled(false);
				lvPreview.setBackgroundColor(0);
				lvPreview.setDivider(null);
				lvPreview.setDividerHeight(padding);
				// Adapter type 7 fills the page with the user's channels. If 20 dp converts to p
				// pixels, each item gets width - 2p to match the list's side margins.
				adapterPreview = new ListAdapter(controller, 7, Channel.getUserChannel(), width - 2*padding, height);
				adapterPreview.setController(controller);
				lvPreview.setAdapter(adapterPreview);
				adapterPreview.setOnItemClickListener(this);
				RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lp4.addRule(RelativeLayout.BELOW, 3);
				lp4.leftMargin = padding;
				lp4.rightMargin = padding;
				rlPreview.addView(lvPreview, lp4);
				vfContent.addView(rlPreview);
				INDEX_PREVIEW = vfContent.getChildCount() - 1 ;
				
			}
			
			 // Already on the preview page: only the preview target changes, without switching the
			 // page or reloading the list.
			 if(id == currentLayout){
				 if(param instanceof Channel){
					 controller.previewOneChannel(param);
				 }else{
					 controller.previewAllChannel(Channel.getUserChannel());
					 // previewAllChannel() previews the whole list, and the list is scrolled back
					 // to its top.
					 lvPreview.setSelection(0);
				 }
			 }else{
				 // On entering, the list is reloaded from Channel.getUserChannel() so that it
				 // reflects the latest data.
				 vfContent.setDisplayedChild(INDEX_PREVIEW);
	        	 adapterPreview.setContents(Channel.getUserChannel());
	        	 adapterPreview.notifyDataSetChanged();
				 if(param instanceof Channel){
					 controller.previewOneChannel(param);
					 int index = Channel.getUserChannel().indexOf(param);
					 if(index != -1){
						 // The +1 skips the header row, so channel 0 is at list position 1. A
						 // channel that is not in the list leaves the scroll position unchanged.
						 lvPreview.setSelection(index + 1);
					 }
				 }else{
					 controller.previewAllChannel(Channel.getUserChannel()); 
					 lvPreview.setSelection(0);
				 }
			 }
		}
		
		// Recorded after the switch so that the next call compares against this page.
		currentLayout = id ;
		
	}
	
	/**
	 * Fetches the user's channels off the UI thread. bShowLoading is true for the first load and
	 * false for pull-to-refresh.
	 */
	public void getLiveStream(final boolean bShowLoading){
		Log.i("get live stream called");
		if(taskGetLiveStream != null){
			taskGetLiveStream.stop();
		}
		taskGetLiveStream = new AsyncTask(controller);
		taskGetLiveStream.setRunImmediately(true);
		taskGetLiveStream.setController(controller);
		taskGetLiveStream.setOnPreExcute(new IAsyncTask.setOnPreExecute() {		
			@Override
			public void onPreExucute(Object pram) {
				if(bShowLoading){
					// Status code 0 puts the adapter into its loading display before the task
					// runs.
					adapter.setContents(0);
		        	adapter.notifyDataSetChanged();
				}
			}
		});
		
		taskGetLiveStream.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {	
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				firstLoad = true ;
				// String results are errors matched against string resources: a connection error
				// gives code 1, a login error gives code 2, and any other text is toasted and
				// shown as a message row. An Integer result counts as success and refills the list
				// from Channel. Any other type only closes the refresh indicator.
				if(result instanceof String){
					if (result.equals(controller.getString(R.string.error_connection))) {
						adapter.setContents(1);
					}else if (result.equals(controller.getString(R.string.error_login_request))) {
						adapter.setContents(2);
					} else {
						Toast.show(controller, "Load channels error: " + (String)result, 1) ;
						adapter.setContents(controller.getString(R.string.error_and_try_again));
					}
					adapter.notifyDataSetChanged();
					
				}else if(result instanceof Integer){
					notifyLiveStreamChange();
				}
				
				// The pull indicator is closed whatever the result, so it never stays spinning.
				if(lvLiveStream != null && lvLiveStream.isRefreshing()){
					lvLiveStream.onRefreshComplete();
				}
			}
		});
		
		taskGetLiveStream.start(null, new IAsyncTask.ITask() {		
			@Override
			public Object executeTask(Object param) {
				if (User.user == null){
					// Without a user no server call is made; this string becomes status code 2 in
					// onComplete().
					return controller.getString(R.string.error_login_request) ;
				}else{
					// The server's return value is passed unchanged to onComplete(), where its
					// type decides the outcome.
					return ServerManager.getChannelsByUser(controller, User.user.getUserId(), User.user.getToken(), User.user.getUserId(), User.user.getNowPlayingSongId());
				}
			}
		});		
		
	}
	@Override
	public void onClick(int typeAdapter, Object param, int index) {
		if(typeAdapter == 7){
			controller.onChannelPreviewClick((Channel)param);
		}else if(param instanceof Channel){
			controller.onChannelClick((Channel)param);
		}else if(param instanceof ListAdapter.AddOneStream){
			controller.onAddOneStreamClickListener();
		}
		
	}
	@Override
	public void onClick(View v) {
		// Only the preview back button carries an Integer tag in this fragment.
		if(v.getTag() instanceof Integer){
			int i = (Integer)v.getTag();
			if(i == TAG_BACK_PREVIEW){
				showNextLayout(ID_USER_CHANNEL, null);
			}
			
				
		}
		
	}

}
