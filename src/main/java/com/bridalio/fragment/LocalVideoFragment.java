/*
 * Lists the device's local video files on two screens inside a ViewFlipper. The first is a
 * pull-to-refresh list of local folders and favourite channels. The second lists one folder's
 * videos under a back row. getLocalVideo starts a background task that refills the static
 * Playlist.localPlaylists and Channel.localChannels. It scans either the folder paths saved under
 * preference key "8" or, when none are saved, walks several storage roots recursively and then
 * saves the folders it found. The task then applies cached durations, drops channels marked -2,
 * asks the play engine about those still unknown, and on completion prunes empty playlists and
 * redraws the lists.
 */
package com.bridalio.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.example.lib.nanohttpserver.NanoHTTPDManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.Global;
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
import java.util.Arrays;
import java.util.Collections;

/**
 * Receives row clicks from both ListAdapters through onClick, which decides whether to open a
 * folder, play a channel, rescan or go back.
 */
public class LocalVideoFragment  extends Fragment  implements IListAdapter.setOnItemClickListener{
    public static final int ID_FAV_VIDEO = 1;
    public static final int ID_VIDEO_OF_FOLDER = 2;
    public static final int POSITION = 1;

    private MainActivity controller;

    /**
     * Child index of each screen inside vfContent, or -1 until showNextLayout first builds that
     * screen; the -1 check is what makes the build lazy and one-time per instance.
     */
    public int INDEX_FAV_VIDEO = -1;
    public int INDEX_VIDEO_OF_FOLDER = -1;

    ListAdapter adapter;
    ListAdapter adapterVideoOfFolder;

    /**
     * -1 means nothing is shown yet, so the first showNextLayout call never returns early and gets
     * the idle animation.
     */
    int currentLayout = - 1;

    int width;
    int height;
    /**
     * Static, so it outlives this instance: once any load task has completed, a newly created
     * fragment only re-reads the already loaded lists instead of rescanning storage.
     */
    public  static boolean firstLoad  = false;
    /**
     * Static and shared by all instances; getLocalVideo stops the previous task before replacing
     * it.
     */
    static AsyncTask taskGetLocalVideo;
    Object content;
    PullToRefreshListView lvLocalVideo;
    ListView lvVideoOfFolder;
    ViewFlipper vfContent;
    Handler handler = new Handler();

    /**
     * The width and height are kept in fields and passed on to both ListAdapters when their
     * screens are built.
     */
    public static LocalVideoFragment newInstant (int width , int height) {
        LocalVideoFragment frag = new LocalVideoFragment();
        frag.width = width;
        frag.height = height;
        return frag;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (firstLoad) notifyLocalVideoChange();
        else {
            lvLocalVideo.setRefreshing(true);
            // the served pull-to-refresh 2.1.1 calls no refresh listener for setRefreshing
            getLocalVideo(true);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        if (!(activity instanceof MainActivity))
            throw new ClassCastException( "local video fragment not cast activity to MainActivity");

        controller = (MainActivity) activity;
        super.onAttach(activity);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vfContent = new ViewFlipper(controller);
        showNextLayout(ID_FAV_VIDEO, null);
        return vfContent;
    }

    /**
     * Returns true only when the back press was used to leave the folder screen for the main list;
     * false lets the caller handle it.
     */
    public boolean onBackPressed (){
        boolean result = false;
        if (currentLayout == ID_VIDEO_OF_FOLDER) {
            showNextLayout(ID_FAV_VIDEO , null);
            result = true;
        }
        return result;
    }

    public void showNextLayout(int id , Object param ) {
        // Selecting the screen already shown does nothing, so its contents are neither re-read nor
        // animated.
        if (currentLayout == id) return;

        // Going into a folder slides the new screen in from the right, coming back reverses it;
        // any other change, such as the first display from -1, uses the idle animation.
        if (currentLayout == ID_FAV_VIDEO && id == ID_VIDEO_OF_FOLDER ) {
            vfContent.setInAnimation(AnimationUtils.loadAnimation(controller, R.anim.push_right_in));
            vfContent.setOutAnimation(AnimationUtils.loadAnimation(controller, R.anim.push_left_out));
        }else if (currentLayout == ID_VIDEO_OF_FOLDER && id == ID_FAV_VIDEO ) {
            vfContent.setInAnimation(AnimationUtils.loadAnimation(controller , R.anim.push_left_in));
            vfContent.setOutAnimation(AnimationUtils.loadAnimation(controller, R.anim.push_right_out));
        } else  {
            vfContent.setInAnimation(AnimationUtils.loadAnimation(controller , R.anim.animation_idle));
            vfContent.setOutAnimation(AnimationUtils.loadAnimation(controller, R.anim.animation_idle));
        }

        if (id == ID_FAV_VIDEO) {
            // Built once; the index is the child count minus one because addView just appended
            // this list as the last child.
            if ( INDEX_FAV_VIDEO == -1) {
                lvLocalVideo = new PullToRefreshListView(controller);
                SoundPullEventListener<ListView> soundListener = new SoundPullEventListener<ListView>(controller);
                soundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING , R.raw.refreshing_sound);
                lvLocalVideo.setOnPullEventListener(soundListener);
                vfContent.addView(lvLocalVideo);
                lvLocalVideo.setOnRefreshListener(new             PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                        // While the adapter reports loading, no second scan starts; the pull
                        // indicator is closed after 1000 ms so it does not keep spinning.
                        if (adapter.isLoading())
                        {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshView.onRefreshComplete();
                                }
                            }, 1000);

                            return;
                        }
                        String label = DateUtils.formatDateTime(controller, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        getLocalVideo(true);
                    }
                });

                ListView lvReality = lvLocalVideo.getRefreshableView();
                lvReality.setVerticalScrollBarEnabled(false);
                lvReality.setCacheColorHint(0);
                lvReality.setDivider(null);
                lvReality.setDividerHeight(DisplayUtils.dpToPixels(2));
                // Created with null contents and no rows; the contents are set right after the if
                // block.
                adapter = new ListAdapter (controller, 0, null, width, height);
                adapter.setController(controller);
                lvReality.setAdapter(adapter);
                adapter.setOnItemClickListener(this);
                INDEX_FAV_VIDEO = vfContent.getChildCount() - 1;

            }
            // Re-read on every display so the main list reflects whatever the static lists hold
            // now.
            ArrayList<Object> result = Playlist.getLocalPlaylistAndFavChannelWithCategory(controller);
            adapter.setContents(result);
            adapter.notifyDataSetChanged();
            vfContent.setDisplayedChild(INDEX_FAV_VIDEO);
        } else if (id == ID_VIDEO_OF_FOLDER) {
            if (INDEX_VIDEO_OF_FOLDER == -1 ) {
                lvVideoOfFolder = new ListView(controller);
                lvVideoOfFolder.setVerticalScrollBarEnabled(false);
                lvVideoOfFolder.setBackgroundColor(Color.TRANSPARENT);
                lvVideoOfFolder.setDivider(null);
                lvVideoOfFolder.setDividerHeight(DisplayUtils.dpToPixels(2));

                adapterVideoOfFolder = new ListAdapter (controller, 0, null ,width , height);

                adapterVideoOfFolder.setController(controller);
                lvVideoOfFolder.setAdapter(adapterVideoOfFolder);
                adapterVideoOfFolder.setOnItemClickListener(this);
                vfContent.addView(lvVideoOfFolder);
                INDEX_VIDEO_OF_FOLDER = vfContent.getChildCount() - 1;
            }

            // param has to be a Playlist here. For a folder "Movies" with three videos the list
            // gets four rows: the back row labelled "Movies", then the three channels.
            Playlist playlist = (Playlist) param;
            ArrayList<Object> list = new ArrayList<Object>();
            list.add (new ListAdapter.BackItem(-1, playlist.getName()));
            list.addAll(playlist.getChannels());
            adapterVideoOfFolder.setContents(list);
            adapterVideoOfFolder.notifyDataSetChanged();
            vfContent.setDisplayedChild(INDEX_VIDEO_OF_FOLDER);
        }

        currentLayout = id;
    }

    /**
     * Checked because the load task and its posted runnable can finish after the fragment has been
     * detached.
     */
    public void notifyLocalVideoChange() {
        if (!isAdded()) return;

        // On the folder screen only a redraw is done, using the contents already set; the main
        // screen rebuilds its contents from the static lists.
        if (currentLayout == ID_VIDEO_OF_FOLDER)
            adapterVideoOfFolder.notifyDataSetChanged();
        else {
            ArrayList<Object> result = Playlist.getLocalPlaylistAndFavChannelWithCategory(controller);
            adapter.setContents(result);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removing the saved path list makes getLocalPlaylistPath return null, so the next task does a
     * full deep scan instead of the fast one.
     */
    public void refreshLocalVideo( boolean bShowLoading ) {
        Tools.removeSharedPreferences(controller, "8");
        getLocalVideo(  bShowLoading );
    }


    /**
     * With bShowLoading true, the pre-execute step resets the main adapter with setContents(0) and
     * redraws it before the scan starts.
     */
    public void getLocalVideo(  final boolean bShowLoading ) {
        Log.i("get local video called");

        if (taskGetLocalVideo != null) taskGetLocalVideo.stop();
        taskGetLocalVideo = new com.bridalio.utils.AsyncTask(controller);
        taskGetLocalVideo.setRunImmediately(true);
        taskGetLocalVideo.setController(controller);

        taskGetLocalVideo.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
            @Override
            public void onPreExucute(Object pram) {
                if (bShowLoading) {
                    adapter.setContents(0);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        taskGetLocalVideo.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
            @Override
            public void onComplete(int command, MainActivity controller, Object result) {
                Log.i("finish get local channel");
                // Set on completion so later fragment instances skip the scan in
                // onActivityCreated.
                firstLoad  = true;
                //########preprocess local data#############
                ArrayList<Channel> errorChannel;

                if (Channel.localChannels != null) {

                    // Error channels are gathered first and removed afterwards; removing them
                    // inside the for-each loop would modify localChannels while it is being
                    // iterated.
                    errorChannel = new ArrayList<Channel>();
                    for (Channel channel : Channel.localChannels) {
                        if (channel.getDurationBySecond() == -2)
                            errorChannel.add(channel);
                    }

                    for (Channel channel : errorChannel) Channel.removeErrorLocalChannel(channel);
                }

                if (Playlist.localPlaylists != null) {

                    //remove all empty playlist
                    Playlist playlist;
                    // Empty playlists are nulled in place and then removed together, so indexes do
                    // not shift during the loop; a playlist whose channel list is null is kept.
                    for (int i = 0; i < Playlist.localPlaylists.size() ; i ++) {
                        playlist = Playlist.localPlaylists.get(i);
                        if (playlist.getChannels() != null && playlist.getChannels().isEmpty())
                            Playlist.localPlaylists.set(i , null);
                    }
                    Playlist.localPlaylists.removeAll(Collections.singleton(null));
                }

                //########set data to interface##############
                if (isAdded())
                    notifyLocalVideoChange();
                // Closes the refresh indicator started in onActivityCreated or by a pull.
                if ( lvLocalVideo != null && lvLocalVideo.isRefreshing())
                    lvLocalVideo.onRefreshComplete();
            }
        });

        taskGetLocalVideo.start(null, new IAsyncTask.ITask() {
            @Override
            public Object executeTask(Object param) {
                // Each task clears and refills the same static lists, so the lock keeps two tasks'
                // scans from running at once.
                synchronized (LocalVideoFragment.class) {

                //########discover file######################
                if (Playlist.localPlaylists != null)  Playlist.localPlaylists.clear();
                else Playlist.localPlaylists = new ArrayList<Playlist>();

                if (Channel.localChannels != null) Channel.localChannels.clear();
                // A saved path list allows a fast scan of just those folders, without descending
                // into subfolders; otherwise each root is walked in full.
                ArrayList<String> aPath = getLocalPlaylistPath(controller);

                if (aPath != null) {
                    //fast discover
                    for (String path : aPath)
                        getChannelList(new File (path));
                } else {
                    // deep discover
                    File root = new File(Constants.PATH_SDCARD);
                    // Roots that do not exist return at once, so the same three calls serve
                    // devices with or without these mounts.
                    getDirAndChannelList(root);
                    getDirAndChannelList(new File("/mnt/external_sd/"));
                    getDirAndChannelList(new File("/mnt/extSdCard/"));
                    // Saved only after a deep scan, so the next task can take the fast path.
                    saveLocalPlaylistPath(controller);
                }

                //########preprocess local data#############
                ArrayList<Channel> errorchannel = new ArrayList<Channel>();
                if (Channel.localChannels != null)
                    for (int i = 0; i < Channel.localChannels.size(); i++) {
                        Channel channel = Channel.localChannels.get(i);
                        // Durations are cached by URL in the "share_reference_duration"
                        // preferences; -1 (the default) means not yet known and -2 marks a file
                        // treated as an error and dropped.
                        int duration = (Integer)Tools.getSharedPreferences(controller,
                                "share_reference_duration",
                                channel.getUrl(), -1);

                        channel.setDurationBySecond(duration);
                        if (duration == -2) {
                            errorchannel.add(channel);
                        }
                    }

                for (Channel channel : errorchannel) Channel.removeErrorLocalChannel(channel);
                errorchannel.clear();
                Log.i("finish load local channel");
                try {
                    Thread.sleep(1000);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Views may only be touched on the UI thread, so favourites are loaded and the
                // lists redrawn there, before the slower engine requests below.
                controller.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.i("get local channel finish");
                        Channel.getFavLocalChannel(controller);
                        notifyLocalVideoChange();
                    }
                });

                // Second pass: any channel whose cached duration is still -1 gets a thumbnail and
                // duration request from the play engine, sized by Channel's thumbnail dimensions.
                if (Channel.localChannels != null)
                    for (int i = 0; i < Channel.localChannels.size(); i++) {
                        Channel channel = Channel.localChannels.get(i);
                        if (channel == null) continue;
                        int duration = (Integer)Tools.getSharedPreferences(controller,
                                "share_reference_duration",
                                channel.getUrl(), -1);

                        // unknown duration: ask the engine for thumbnail and duration
                        if (duration == -1) {
                            String url = channel.getUrl();
                            PlayEngine.getEngine().getThumbAndDurationVideo(url, Channel.getWidthThumb(controller), Channel.getHeightThumb(controller));
                        }


                    }

                // The completion listener does not read this result.
                return null;
                }
            }
        });

    }

    @Override
    public void onClick(int typeAdapter, Object param, int index) {
        if (param instanceof  Playlist)
            showNextLayout (ID_VIDEO_OF_FOLDER , param);
        else if (param instanceof Channel)
            controller.onChannelClick((Channel) param);
        else if (param instanceof ListAdapter.ScanLocalVideo)
            getLocalVideo(  true);
        else if (param instanceof ListAdapter.BackItem)
            showNextLayout(ID_FAV_VIDEO, null);
    }

    /**
     * Scans one folder only, not its subfolders; the folder becomes a playlist only if it holds at
     * least one supported video.
     */
    public void getChannelList(File root) {

        if (root == null || !root.exists()) return;

        Log.i ("discover folder = " + root.getAbsolutePath());

        ArrayList<Channel> channels =  getChannelOfFolder(root );

        if (channels == null || channels.isEmpty()) return;

        Playlist playlist = new Playlist();
        playlist.setName(root.getName());
        playlist.setChannels(channels);
        playlist.setChannelNumber(channels.size());
        // The trailing "/" is kept in the URL, and saveLocalPlaylistPath stores these URLs as the
        // paths for later fast scans.
        playlist.setUrl(root.getAbsolutePath() + "/");
        Playlist.localPlaylists.add(playlist);
    }



    public void getDirAndChannelList(File root) {


        // The live folder of NanoHTTPDManager is skipped together with everything below it.
        if (root == null || !root.exists() || root.getPath().equals(NanoHTTPDManager.PATH_LIVE_DICTIONARY)) return;

        Log.i ("discover folder = " + root.getAbsolutePath());

        ArrayList<Channel> channels =  getChannelOfFolder(root );

        if (channels != null && !channels.isEmpty()) {
            Playlist playlist = new Playlist();
            playlist.setName(root.getName());
            playlist.setChannels(channels);
            playlist.setChannelNumber(channels.size());
            playlist.setUrl(root.getAbsolutePath() + "/");
            Playlist.localPlaylists.add(playlist);
        }


        // Only visible subdirectories are descended into; listFiles returns null for an unreadable
        // folder, which the check below handles.
        File [] dirs = root.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory() && !pathname.isHidden();
            }
        });

        if (dirs != null)
            for (File dir : dirs) {
                getDirAndChannelList(dir);
            }

    }

    public ArrayList<Channel> getChannelOfFolder(File file ) {

        ArrayList<Channel> result = new ArrayList<Channel>();
        // Regular, non-hidden files are accepted when their lower-cased name ends with one of the
        // supported formats.
        final File [] listVideo = file.listFiles(new FileFilter() {
            private String[] extension = Global.supportedVideoFomat;
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory() || pathname.isHidden())return false;

                for (String ext:extension) if (pathname.getName().toLowerCase().endsWith(ext)) return true;
                return false;
            }
        });

        if (listVideo != null)
            for (File video : listVideo) {
                Channel channel = new Channel();
                channel.setUrl(video.getPath());
                String sName = video.getName();
                // Name and format are split at the last dot: "clip.final.mp4" gives name
                // "clip.final" and format ".mp4". A matching file name with no dot is skipped.
                int index = sName.lastIndexOf(".");

                if (index != -1) {
                    channel.setName(sName.substring(0, index));
                    channel.setFormat(sName.substring(index, sName.length()));
                    SubtitleManager.getSubtitlePath(channel );
                    // Each video found is also added to the static Channel.localChannels, which
                    // the load task later walks for durations.
                    Channel.addLocalChannel(channel);
                    channel.setPublishedDate(video.lastModified());
                    channel.setLastModified(video.lastModified());

                    result.add(channel);
                }
            }
        return result;
    }

    /**
     * Writes one playlist URL per line, then adds the recording folder if it is not already in the
     * text. For example, folders "/sdcard/A/" and "/sdcard/B/" give "/sdcard/A/\n/sdcard/B/\n"
     * followed by the recording folder path.
     */
    public void saveLocalPlaylistPath(Context context) {

        if (Playlist.localPlaylists != null) {
            StringBuilder sb = new StringBuilder();
            for (Playlist playlist : Playlist.localPlaylists)
                sb.append(playlist.getUrl() + "\n");

            if (sb.indexOf(Constants.pathRecordingFolder) == -1)
                sb.append(Constants.pathRecordingFolder);
            Tools.setSharedPreferences(context, "8", sb.toString());
        }


    }


    /**
     * Returns null when nothing is saved under key "8", which sends the load task down the deep
     * scan path. Otherwise it returns the saved lines in order, with trailing empty entries
     * dropped by split.
     */
    public ArrayList<String> getLocalPlaylistPath (Context context) {

        ArrayList<String> list = null;
        String value = (String) Tools.getSharedPreferences(context, "8" , null);
        if (value != null)  {

            String [] aStr = value.split("\n");
            if (aStr != null && aStr.length != 0)
                list = new ArrayList<String>( Arrays.asList(aStr));

        }

        return list;
    }
}
