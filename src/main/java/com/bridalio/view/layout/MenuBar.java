/*
 * Builds the player's overlay controls from one of two layouts, chosen by Device.orientation when
 * the bar is built, and keeps them in step with PlayEngine. Every control click goes through one
 * onClick, which hands the action to MainActivity or to the global title handler. update() reads
 * the engine state, the current channel and the cast connection to pick which child each
 * ViewFlipper shows and whether the seek row appears. While playing and seekable, updateSeekBar()
 * runs a one-second Timer whose ticks post back to the UI thread. hideMenuBar() fades the bar out
 * and cancels that timer, so the two methods share the timer field.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.bridalio.activity.MainActivity;
import com.bridalio.activity.MainApplication;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.Popup;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import com.bridalio.view.control.ImageStateView;
import com.bridalio.view.control.StateView;
import com.bridalio.view.control.ToggleView;
import com.synerex.livemedia.engine.PlayEngine;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Menu bar over the media view, with separate layouts for portrait and
 * landscape.
 */
public class MenuBar extends RelativeLayout implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * These fields are bound only in the landscape branch of initView, so they stay null in
     * portrait; update() reads them only when Device.orientation is 1.
     */
    ImageView ivAdFav;
    ViewFlipper vfPlayPause;
    ViewFlipper vfRecord;
    TextView tvChannelName;
    ViewFlipper vfAddRemoveFav;

    ImageView ivBack;
    ImageView ivNext;
    ImageView ivPlay;
    ImageView ivRecord, ivRotationLand;

    StateView svPlayPause;
    SeekBar seekbar;
    /**
     * Drives the periodic seek refresh; each updateSeekBar() call replaces it, and hideMenuBar()
     * cancels and clears it.
     */
    Timer timer;
    TextView tvPlayTime;
    TextView tvEntireTime;
    ImageStateView tvAddFav;
    ToggleView tvRecord;
    public static final int TAG_FAV_BTN = 1;
    RelativeLayout rlControlPort, menuPort, menuLand, rlFooterLand, rlSeekBar,
            rlSeekBarPort, rlSeekBarLand;
    public static final int ID_SEEKBAR_LAYOUT = 100;
    Context context;
    Handler handler = new Handler();
    MainActivity controller;
    int widthPort, heightPort;

    /**
     * Inflates and binds the layout for the current orientation, then syncs with the engine, so
     * Device.orientation must be set before construction; the layout chosen here stays fixed for
     * this instance.
     */
    public MenuBar(Context context, int width, int height,
            final MainActivity controller) {
        super(context);
        this.widthPort = width;
        this.heightPort = height;
        this.context = context;
        this.controller = controller;
        initView();
        update();
    }

    /**
     * Inflates into this view, then binds only the controls the chosen layout holds; findViewById
     * on an id missing from that layout would return null.
     */
    private void initView() {
        // orientation 0 is portrait
        if (Device.orientation == 0) {
            View.inflate(this.context, R.layout.menu_port, this);
        } else {
            View.inflate(this.context, R.layout.menu_land, this);
            ivAdFav = ((ImageView) findViewById(R.id.iv_add_fav));
            vfPlayPause = ((ViewFlipper) findViewById(R.id.vf_play_pause));
            tvChannelName = ((TextView) findViewById(R.id.tv_stream_name));

            // Menu, play/pause, favourite and record buttons exist only in the landscape layout.
            findViewById(R.id.iv_show_menu_left).setOnClickListener(this);
            findViewById(R.id.iv_show_menu_right).setOnClickListener(this);

            findViewById(R.id.iv_play).setOnClickListener(this);
            findViewById(R.id.iv_pause).setOnClickListener(this);
            findViewById(R.id.iv_add_fav).setOnClickListener(this);
            findViewById(R.id.iv_remove_fav).setOnClickListener(this);

            findViewById(R.id.iv_stop_record_land).setOnClickListener(this);
            ivRecord = ((ImageView) findViewById(R.id.iv_record_land));
            ivRecord.setOnClickListener(this);

            vfAddRemoveFav = (ViewFlipper) findViewById(R.id.vf_add_remove_fav);
            vfRecord = (ViewFlipper) findViewById(R.id.vf_start_stop_record);
        }
        // Controls shared by both layouts; all clicks land in onClick and are told apart by view
        // id.
        findViewById(R.id.iv_rotate).setOnClickListener(this);
        findViewById(R.id.iv_adjust_screen).setOnClickListener(this);
        findViewById(R.id.iv_stream_info).setOnClickListener(this);
        findViewById(R.id.iv_share_stream).setOnClickListener(this);
        findViewById(R.id.iv_chat).setOnClickListener(this);
        findViewById(R.id.iv_lock_screen).setOnClickListener(this);

        rlSeekBar = (RelativeLayout) findViewById(R.id.rl_seekbar);
        // Only portrait gets the gradient behind the seek row.
        if (Device.orientation == 0) {
            rlSeekBar.setBackgroundResource(R.drawable.bg_gradient_transparent_black);
        }
        seekbar = (SeekBar) findViewById(R.id.sb_timer);
        seekbar.setOnSeekBarChangeListener(this);
        tvPlayTime = (TextView) findViewById(R.id.tv_play);
        tvEntireTime = (TextView) findViewById(R.id.tv_total);
    }

    /**
     * Animates only when the bar is visible, but always cancels the refresh timer and dismisses
     * the popup, so calling it twice is harmless.
     */
    public void hideMenuBar() {
        if (getVisibility() == View.VISIBLE) {
            final Animation ani = AnimationUtils.loadAnimation(this.context,
                    R.anim.fade_out);
            this.setAnimation(ani);
            this.setVisibility(View.INVISIBLE);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        Popup.dismissPopup(3);
    }

    public static final int ITEM_SHARE_FACEBOOK = 0, ITEM_SHARE_EMAIL = 1;

    /**
     * Positions are whole seconds on the seekbar and milliseconds for the labels; a stream that
     * isn't seekable gets no timer and no visible seek row.
     */
    public void updateSeekBar() {
        if (PlayEngine.getEngine().isSeekable()) {
            final PlayEngine engine = PlayEngine.getEngine();
            final float playTime = engine.getCurrentTime();
            float entireTime = engine.getCurrentDuration();
            tvPlayTime.setText(Utils.convertMS((int) (playTime * 1000)));
            tvEntireTime.setText(Utils.convertMS((int) (entireTime * 1000)));
            // Casting truncates, e.g. a duration of 125.7 s gives max 125 and a play time of 30.4
            // s gives progress 30, while the label shows the untruncated 30400 ms.
            seekbar.setMax((int) entireTime);
            seekbar.setProgress((int) playTime);

            // Cancels the previous timer first so at most one refresh loop runs.
            if (timer != null) {
                timer.cancel();
            }
            // The task keeps its own final reference, so it can cancel its own timer even after
            // the field has been replaced or set to null.
            final Timer refreshTimer = new Timer();
            timer = refreshTimer;
            // Runs at once and then every 1000 ms on the Timer's background thread, not the UI
            // thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // engine state 2 means playing
                    if (PlayEngine.getEngine().engineState != 2) {
                        refreshTimer.cancel();
                    }
                    // Views may only be touched on the UI thread, so each tick posts through the
                    // activity; a tick that has just cancelled the timer still posts this one
                    // update.
                    final Runnable runUpdateSeekbarInterface = new Runnable() {
                        @Override
                        public void run() {
                            int play = (int) engine.getCurrentTime();
                            seekbar.setProgress(play);
                            tvPlayTime.setText(Utils.convertMS(play * 1000));
                            // Stops refreshing once progress reaches the end, e.g. play 125 with
                            // max 125.
                            if (play == seekbar.getMax()) {
                                refreshTimer.cancel();
                            }
                        }
                    };
                    controller.runOnUiThread(runUpdateSeekbarInterface);
                }
            }, 0, 1000);
        } else {
            // Hides the row even though update() has just made it visible before calling here.
            rlSeekBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Refreshes the controls from the engine and the current channel; the seek row shows only in
     * engine state 2, and every other view change is made only in landscape.
     */
    public void update() {
        final PlayEngine engine = PlayEngine.getEngine();
        if (engine.engineState == 2) {
            rlSeekBar.setVisibility(View.VISIBLE);
            updateSeekBar();
        } else {
            rlSeekBar.setVisibility(View.GONE);
        }
        // Only the landscape layout bound these views.
        if (Device.orientation == 1) {
            if (Channel.currentChannel != null) {
                tvChannelName.setText(Channel.currentChannel.getName());
                // Child 1 marks a favourite channel and child 0 a channel that is not; with no
                // channel, the name reads "..." and child 0 shows.
                vfAddRemoveFav
                        .setDisplayedChild(Channel.currentChannel
                                .isFavourite() ? 1 : 0);
            } else {
                tvChannelName.setText("...");
                vfAddRemoveFav.setDisplayedChild(0);
            }

            // Engine state 0 shows child 0 and every other state shows child 1.
            if (engine.engineState == 0) {
                vfPlayPause.setDisplayedChild(0);
            } else {
                vfPlayPause.setDisplayedChild(1);
            }

            // Child 1 shows only when the engine is not in state 0 and is recording; otherwise
            // child 0 shows.
            if (engine.engineState == 0) {
                vfRecord.setDisplayedChild(0);
            } else {
                if (engine.isbRecording()) {
                    vfRecord.setDisplayedChild(1);
                } else {
                    vfRecord.setDisplayedChild(0);
                }
            }

            final VideoCastManager castManager = MainApplication
                    .getCastManager(context);
            // Hides the play and record row while a cast session is connected; nothing in this
            // method makes it visible again.
            if (castManager != null && castManager.isConnected()) {
                this.findViewById(R.id.rl_play_record).setVisibility(
                        View.INVISIBLE);
            }
        }
    }

    /**
     * Fires for user drags and for the timer's setProgress calls alike; progress is in seconds, so
     * it is multiplied by 1000 for convertMS.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        tvPlayTime.setText(Utils.convertMS(progress * 1000));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeks only while the engine is in state 2, passing a fraction of the bar rather than
     * seconds, e.g. progress 50 of max 125 gives seekTo(0.4).
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        final PlayEngine engine = PlayEngine.getEngine();
        if (engine.engineState == 2) {
            int progress = seekBar.getProgress();
            float percent = (float) progress / seekBar.getMax();
            engine.seekTo(percent);
            tvPlayTime.setText(Utils.convertMS(progress * 1000));
        }
    }

    /**
     * Builds the same share text as the iv_share_stream branch of onClick; only channels of type 0
     * can be shared, and the inner null check repeats the outer one.
     */
    View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Channel.currentChannel == null
                    || Channel.currentChannel.getType() != 0) {
                Toast.show(context, "Could not share local media", 0);
            } else {
                if (Channel.currentChannel != null) {
                    String title = Channel.currentChannel.getName();
                    String msg = "Watch "
                            + Channel.currentChannel.getName()
                            + " channel for free at:\nhttp://channel-share.example/detail_channel.php?StreamId="
                            + Channel.currentChannel.getChannelId();
                    Tools.shareText(controller, "Share "
                            + Channel.currentChannel.getName(), title, msg);
                }
            }
        }
    };
    ChatButton ivChat = null;
    ChatButton ivChatLand = null;

    /**
     * Dispatches first on an Integer tag and then on the view id; both steps run for every click,
     * so a tagged view that also has a listed id triggers both actions.
     */
    @Override
    public void onClick(View v) {

        Object tag = v.getTag();

        if (tag instanceof Integer) {
            Integer t = (Integer) tag;
            switch (t.intValue()) {
                case TAG_FAV_BTN:
                    ImageStateView isvFav = (ImageStateView) v;
                    // Likes only when the tagged view's state is not 0.
                    if (isvFav.getCurrentState() != 0) {
                        controller.likeChannel(Channel.currentChannel, isvFav);
                    }
                    break;
            }
        }

        // Ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.iv_show_menu_left:
                Global.onTitleClick.OnClickLeftMenu(v, null);
                break;
            case R.id.iv_show_menu_right:
                Global.onTitleClick.OnClickRightMenu(v, null);
                break;

            case R.id.iv_adjust_screen:
                controller.onAdjustScreen(v, null);
                break;

            case R.id.iv_rotate:
                // Requests the other orientation: 0 becomes 1, and any other value becomes 0.
                controller.onRotationScreen(v,
                        Device.orientation == 0 ? 1 : 0);
                break;
            case R.id.iv_add_fav:
            case R.id.iv_remove_fav:
                // Liking is refused with no channel, for the user's own channel, for type 2
                // channels, for type 0 channels when no one is logged in, and for channels whose
                // user id is -1.
                boolean bError = false;
                if (Channel.currentChannel == null) {
                    bError = true;
                } else if ((User.user != null)
                        && (User.user.getUserId() == Channel.currentChannel
                        .getUserId())) {
                    bError = true;
                } else if (Channel.currentChannel.getType() == 2) {
                    bError = true;
                } else if (Channel.currentChannel.getType() == 0 && (User.user == null)) {
                    bError = true;
                } else if (Channel.currentChannel.getUserId() == -1) {
                    bError = true;
                }
                if (bError) {
                    Toast.show(context, "Please login or current stream could not liked", 0);
                } else {
                    // Passes the favourite flipper so the like call can act on the button it
                    // changes.
                    controller.likeChannel(Channel.currentChannel,
                            vfAddRemoveFav);
                }
                break;
            case R.id.iv_play:
                controller.playWithChannel(Channel.currentChannel);
                break;
            case R.id.iv_pause:
                controller.stopCurrentStream();
                break;

            case R.id.iv_lock_screen:
                controller.onLockScreen(v, true);
                break;
            case R.id.iv_record_land:
                controller.recordWithchannel(Channel.currentChannel);
                break;
            // Stopping a recording stops the whole stream and then hides the bar.
            case R.id.iv_stop_record_land:
                controller.stopCurrentStream();
                controller.hideMenubar();
                break;
            case R.id.iv_share_stream:
                // Only a non-null channel of type 0 is shared; the message combines its name and
                // channel id.
                if (Channel.currentChannel == null
                        || Channel.currentChannel.getType() != 0) {
                    Toast.show(context, "Could not share local media", 0);
                } else {
                    if (Channel.currentChannel != null) {
                        String title = Channel.currentChannel.getName();
                        String msg = "Watch "
                                + Channel.currentChannel.getName()
                                + " channel for free at:\nhttp://channel-share.example/detail_channel.php?StreamId="
                                + Channel.currentChannel.getChannelId();
                        Tools.shareText(controller, "Share "
                                + Channel.currentChannel.getName(), title, msg);
                    }
                }
                break;
            case R.id.iv_stream_info:
                controller.onShowInfoVideo(v, null);
                break;
            case R.id.iv_chat:
                controller.onShowChat(v, null);
                break;
        }
    }
}
