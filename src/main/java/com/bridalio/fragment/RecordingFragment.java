/*
 * Shows the video files of the recording folder in a pull-to-refresh list, and hands a tapped
 * video to the hosting MainActivity. The list comes from the static Channel.recordingChannels.
 * getRecordingVideo rebuilds it in an AsyncTask: it scans the folder, sorts the files newest
 * first, and attaches durations cached in shared preferences or asks PlayEngine for them.
 * notifyRecordingVideoChange then pushes the list to the adapter. The static firstLoad flag is set
 * after a completed scan, so a recreated fragment reuses the existing list instead of rescanning.
 * onAttach must run before onCreateView, because every view and the adapter are built from the
 * controller.
 */
package com.bridalio.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.Playlist;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.Log;
import com.bridalio.utils.Tools;
import com.synerex.livemedia.engine.PlayEngine;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class RecordingFragment extends Fragment implements IListAdapter.setOnItemClickListener {
	
	/**
	 * Host activity set in onAttach; used as the Context for every view and task, and as the
	 * target for item clicks.
	 */
	private MainActivity controller;
	ListAdapter adapter;
	Object content;
	/**
	 * Holds only the latest scan; getRecordingVideo stops the previous one before creating a new
	 * one.
	 */
	AsyncTask taskGetRecordingVideo;
	PullToRefreshListView lvRecordingVideo;
	/**
	 * Static, so it outlives this instance; once a scan has completed, later instances only
	 * redisplay Channel.recordingChannels.
	 */
	public static boolean firstLoad = false;
	Handler handler = new Handler();
	/**
	 * The width and height are kept in plain fields and only used when onCreateView builds the
	 * ListAdapter.
	 */
	public static RecordingFragment newInstant(int width, int height) {
		RecordingFragment frag = new RecordingFragment();
		frag.width = width;
		frag.height = height;
		return frag;
	}

	int width, height;
	public static final int POSITION = 2;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the adapter already exists; the first load shows the loading
		// state, and later loads reuse the cached list.
		if( firstLoad ){
			notifyRecordingVideoChange();
		}else
			getRecordingVideo(true);
	}

	@Override
	public void onAttach(Activity activity) {
		// Fails fast when the host is not a MainActivity, because everything else here relies on
		// controller.
		if (!(activity instanceof MainActivity))
			throw new ClassCastException(
					"local video fragment not cast activity to MainActivity");
		controller = ((MainActivity) activity);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		RelativeLayout layout = new RelativeLayout(controller);
		lvRecordingVideo = new PullToRefreshListView(controller);
		SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(controller);
		soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
		lvRecordingVideo.setOnPullEventListener(soundListener);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(lvRecordingVideo, lp);
		
		lvRecordingVideo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				
				// While the adapter is still loading, no second scan starts; the pull indicator is
				// just closed after 1000 ms.
				if( adapter.isLoading() ){
					handler.postDelayed(new Runnable() { 
						@Override
						public void run() {
							refreshView.onRefreshComplete();		
						}
					}, 1000);
					return;
				}
	        	String label = DateUtils.formatDateTime(controller,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);	
				// Passes false so the current rows stay visible during a pull refresh instead of
				// being replaced by the loading state.
				getRecordingVideo(false);
			}

			
		});
		ListView lvReality = lvRecordingVideo.getRefreshableView();
		lvReality.setVerticalScrollBarEnabled(false);
		lvReality.setBackgroundColor(0x00000000);
		lvReality.setCacheColorHint(0x00000000);
		lvReality.setDivider(null);
		lvReality.setDividerHeight(DisplayUtils.dpToPixels(2));
		
		adapter = new ListAdapter(controller,
				5, null, width, height);
		adapter.setController(controller);
		lvReality.setAdapter(adapter);
		
		adapter.setOnItemClickListener(this);
		return layout;
	}
	/**
	 * A null or empty list shows the "no video found" text instead of rows.
	 */
	public void notifyRecordingVideoChange(){
		if( Channel.recordingChannels == null || Channel.recordingChannels.isEmpty()  ){
			adapter.setContents(controller.getString( R.string.no_video_found));
		}else 
			adapter.setContents(Channel.recordingChannels);
		
		adapter.notifyDataSetChanged();
	}
	
	public void getRecordingVideo(final boolean bShowLoading){
		Log.i("get local video called");
		if (taskGetRecordingVideo != null)
			taskGetRecordingVideo.stop();
		taskGetRecordingVideo = new AsyncTask(controller);
		taskGetRecordingVideo.setRunImmediately(true);
		taskGetRecordingVideo.setController(controller);
		taskGetRecordingVideo.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
			@Override
			public void onPreExucute(Object pram) {
				if(bShowLoading){
					// Only for a load that wants the loading state; a refresh keeps the old
					// contents until onComplete.
					adapter.setContents(0);
					adapter.notifyDataSetChanged();
				}
			}
		});
		taskGetRecordingVideo
				.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
					@Override
					public void onComplete(int command,
							MainActivity controller, Object result) {
						firstLoad = true;
						notifyRecordingVideoChange();
						// Closes the pull indicator only when this load was started by a pull.
						if( lvRecordingVideo != null  && lvRecordingVideo.isRefreshing() ){
							lvRecordingVideo.onRefreshComplete();
						}

					}
				});
		
		taskGetRecordingVideo.start(null, new IAsyncTask.ITask() {
			
			@Override
			public Object executeTask(Object param) {
				//0. if not created, create new
				if( Channel.recordingChannels == null ){
					Channel.recordingChannels = new ArrayList<Channel>();
				}
				//1. get info of videos in recording folder
				Channel.recordingChannels.clear();
				ArrayList<Channel> recordingVideos = getRecordingChannel( new File( Constants.pathRecordingFolder ));
				
				//2. order by date
				if( recordingVideos != null ){
					//order channel by Date
					Collections.sort(recordingVideos,
							new Comparator<Channel>() {
								public int compare(Channel arg0,
										Channel arg1) {
									// Sorts newest first: lastModified 200 vs 100 returns -1, so
									// the 200 entry comes first.
									return arg0.getLastModified() > arg1
											.getLastModified() ? -1
											: 1;
								}
							});
				
					//3. get duration from saved information, otherwise ask the engine for it
					for( Channel channel : recordingVideos ){
						// Duration is cached per file url in "share_reference_duration" with
						// default -1. A stored -2 drops the file from the list. -1 (nothing
						// stored) adds the channel and asks PlayEngine for a thumbnail and
						// duration. Any other value is used as seconds.
						int duration = (Integer)Tools.getSharedPreferences(controller, "share_reference_duration", channel.getUrl(), -1);
						if( duration == -2 )
							continue;
						Channel.recordingChannels.add(channel);
						if( duration == -1 ){
							String url = channel.getUrl();
							PlayEngine.getEngine().getThumbAndDurationVideo(url, Channel.getWidthThumb(controller), Channel.getHeightThumb(controller));
						}else
							channel.setDurationBySecond(duration);
					}
				}
				return null;
			}
		});
		
		
	}
	@Override
	public void onClick(int typeAdapter, Object param, int index) {
		// Only Channel rows open playback; other row contents are ignored.
		if( param instanceof Channel ){
			controller.onChannelClick((Channel)param);
		}
		
	}
	//add the channels of the local playlist of the recording folder
	public void getRecordingChannel( Context context ){
		if( Playlist.localPlaylists == null )
			return;
		if( Channel.recordingChannels == null )
			Channel.recordingChannels = new ArrayList<Channel>();
		Iterator<Playlist> iterator = Playlist.localPlaylists.iterator();
		while( iterator.hasNext() ){
			Playlist playlist = iterator.next();
			if( playlist.getUrl().equals(Constants.pathRecordingFolder)){
				ArrayList<Channel> channels = playlist.getChannels();
				if( channels != null )
					Channel.recordingChannels.addAll(channels);
				return;
			}
		}
	}
	/**
	 * File.listFiles returns null when the path is not a readable directory; the method then
	 * returns an empty list, never null.
	 */
	public ArrayList<Channel> getRecordingChannel( File path ){
		ArrayList<Channel> result = new ArrayList<Channel>();
		 File[] listVideo = path.listFiles( new FileFilter() {
			 private String[] extension = {".mp4", ".flv", ".ts", ".mkv" };
			 
				public boolean accept(File pathname) {
					// Skips folders and hidden files, and matches extensions case-insensitively,
					// so "Clip.MP4" is accepted.
					if( pathname.isDirectory() || pathname.isHidden() )
						return false;
					
					for( String ext : extension)
						if( pathname.getName().toLowerCase().endsWith(ext))
							return true;
					return false;
				}
			});
		 //build channel
		if( listVideo != null ){
			for( File video : listVideo ){
				String sName = video.getName();
				// Splits at the last dot: "match.final.ts" gives name "match.final" and format
				// ".ts".
				int index = sName.lastIndexOf(".");
				
				if( index != -1 ){
					Channel channel = new Channel();
					channel.setUrl(video.getPath());
					channel.setPublishedDate(video.lastModified());
					channel.setLastModified(video.lastModified());
					channel.setName(sName.substring(0, index));
					channel.setFormat(sName.substring(index, sName.length()));
					SubtitleManager.getSubtitlePath(channel);
					channel.setType(1);				
					result.add( channel);
				}
			}
		}
		
		return result;
	}

	
}
