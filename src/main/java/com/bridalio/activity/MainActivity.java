package com.bridalio.activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.media.MediaRouter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.player.IVideoCastController;
import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.IEngine;
import com.bridalio.Interface.IInfoLayout;
import com.bridalio.Interface.ILogin;
import com.bridalio.Interface.IMenuBar;
import com.bridalio.Interface.IRegister;
import com.bridalio.Interface.ISetting;
import com.bridalio.Interface.ITitle;
import com.bridalio.ads.MDCAds;
import com.bridalio.chromecast.IChromecast;
import com.bridalio.data.Channel;
import com.bridalio.data.Command;
import com.bridalio.data.Global;
import com.bridalio.data.PlayMode;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.utils.CLog;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.Log;
import com.bridalio.utils.Toast;
import com.bridalio.view.layout.BroadcastLayout;
import com.bridalio.view.layout.HelpLayout;
import com.bridalio.view.layout.HomeLayout;
import com.bridalio.view.layout.LoginLayout;
import com.bridalio.view.layout.MessagesLayout;
import com.bridalio.view.layout.RegisterLayout;
import com.bridalio.view.layout.UserGuideLayout;
import com.synerex.livemedia.engine.PlayEngine;
import java.util.Calendar;

public class MainActivity extends BaseActivity implements IEngine,
        IMenuDrawer.setOnItemClickListener, ITitle.setOnclickTitleButton, ILogin,
        IRegister, ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener,
        AppPurchasingObserverListener, Runnable, IChromecast.IChromecastStatus, TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener, View.OnClickListener, FacebookUtils.FacebookDelegate,
        DrawerLayout.DrawerListener {
    /**
     * View ids for currentIdLayout. The INDEX_ fields hold ViewFlipper child positions, and -1
     * means not assigned yet.
     */
    public static final int ID_BROADCAST = 5;
    public static final int ID_DOCUMENT = 4;
    public static final int ID_HELP = 3;
    public static final int ID_HOME = 0;
    public static final int ID_LOGIN = 1;
    public static final int ID_MESSAGES = 6;
    public static final int ID_REGISTER = 2;

    final String tag = MainActivity.class.getSimpleName();

    static {
        System.loadLibrary("mp3lame");
        System.loadLibrary("engine");
    }

    AudioTrack audioPlayer;
    IVideoCastController mCastController;
    MDCAds mdcAds;
    Handler handler = new Handler();
    ShowcaseView showcase;
    Bundle savedInstanceState;
    PowerManager.WakeLock partialWakeLock;
    PowerManager.WakeLock fullWakeLock;
    private DrawerLayout mDrawerLayout;
    boolean bCheckKeyPro = false;

    BroadcastLayout broadcastLayout;
    HelpLayout helpLayout;
    public HomeLayout homeLayout;
    LeftMenuDrawerView leftMenu;
    LoginLayout loginLayout;
    MessagesLayout messagesLayout;
    TelephonyManager mgr;
    Command nextCommand;
    PhoneStateListener phoneStateListener;
    RegisterLayout registerLayout;
    public RightMenuDrawerView rightMenu;
    RelativeLayout rlNewMessage;
    UserGuideLayout userGuideLayout;
    ViewFlipper vfMain;
    public int INDEX_HOME = -1;
    public int INDEX_LOGIN = -1;
    public int INDEX_REGISTER = -1;
    public int INDEX_HELP = -1;
    public int INDEX_DOCUMENT = -1;
    public int INDEX_BROADCAST = -1;
    public int currentIdLayout = -1;
    RunShowUpgrading runShowUpgrading = new RunShowUpgrading(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        android.util.Log.i(tag, "OnCreate");

        // A result of 0 means full setup; 13 means the device is not supported; any other value
        // leaves the activity without views.
        int ret = init(savedInstanceState);
        // Lets the activity show over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        if (ret == 0) {
            initView();
            initViewDone();
            onConfigurationChanged();

        } else if (ret == 13) { //Check support device
            // The only way out of this dialog is its positive button, which finishes the activity.
            final Dialog dialog = Dialog.showDialog(MainActivity.this,
                    4, "Unsupported device!");
            dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
                @Override
                public void onClickPositiveBtn(Dialog mDialog, Object data) {
                    mDialog.dismiss();
                    finish();
                }

                @Override
                public void onClickNeutralBtn(Dialog mDialog, Object data) {
                }

                @Override
                public void onClickNegativeBtn(Dialog mDialog, Object data) {
                }

            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CLog.i(tag, "OnNewIntent");
        // Handles the intent before passing it to the superclass.
        processIntent(intent);
        super.onNewIntent(intent);
    }

    // true when the receiver has no media loaded or is playing the current channel
    private boolean checkChromecastMediaUrl() {
        VideoCastManager castManager = MainApplication
                .getCastManager(MainActivity.this);
        try {
            if (castManager != null) {
                MediaInfo remoteMediaInformation = castManager
                        .getRemoteMediaInformation();
                if (remoteMediaInformation != null) {
                    // Compares the channel's local HTTP URL with the receiver's content id; a
                    // mismatch means the receiver is showing media from another sender, and its
                    // status must not drive this activity.
                    return Channel.currentChannel != null && Channel.currentChannel.getLocalHttpUrl().equals(remoteMediaInformation.getContentId());
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    boolean isPlayViaChromecast;
    int retryConnectToChromecastCounter;
    long retryConnectToChromecastStart;

    /**
     * Maps the remote player state to the status text on the home screen and decides whether to
     * stop the local HLS engine or retry casting. With no remote player or status, the state is
     * treated as idle with no reason.
     */
    private void updateChromecastStatus() {
        VideoCastManager castManager = MainApplication
                .getCastManager(MainActivity.this);
        if (castManager != null) {
            int state = MediaStatus.PLAYER_STATE_IDLE;
            int idleReason = MediaStatus.IDLE_REASON_NONE;
            RemoteMediaPlayer remoteMediaPlayer = castManager
                    .getRemoteMediaPlayer();
            if (remoteMediaPlayer != null) {
                MediaStatus mediaStatus = remoteMediaPlayer
                        .getMediaStatus();
                if (mediaStatus != null) {
                    state = mediaStatus.getPlayerState();
                    idleReason = mediaStatus.getIdleReason();
                }
            }
            CLog.i(tag, "updateChromecastStatus: " + state + " idlestatus:" + idleReason);
            boolean bForceStop = false;
            boolean bRetryConnect = false;
            switch (state) {
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    isPlayViaChromecast = true;
                    homeLayout.screen.updateChromecastStatus("Buffering...");
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    isPlayViaChromecast = true;
                    String streamName = "Casting...";
                    if (Channel.currentChannel != null) {
                        streamName = "Now Casting: " + Channel.currentChannel.getName();
                    }
                    homeLayout.screen.updateChromecastStatus(streamName);
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    isPlayViaChromecast = true;
                    homeLayout.screen.updateChromecastStatus("Paused");
                    break;
                case MediaStatus.PLAYER_STATE_IDLE:
                    homeLayout.screen.updateChromecastStatus("Ready To Cast");
                    bForceStop = true;
                    switch (idleReason) {
                        case MediaStatus.IDLE_REASON_INTERRUPTED:
                            Toast.show(this, "Video casting interrupted by another device", 0);
                            break;
                        case MediaStatus.IDLE_REASON_ERROR: {
                            // Retry casting on error, at most 3 times within 300 seconds
                            if (isPlayViaChromecast) {
                                Calendar nowCalendar = Calendar.getInstance();
                                // Zero marks "no retry window open"; the first error of a window
                                // stamps its start time.
                                if (retryConnectToChromecastStart == 0) {
                                    retryConnectToChromecastStart = nowCalendar
                                            .getTimeInMillis();
                                }
                                long timerNow = nowCalendar.getTimeInMillis();
                                // Whole seconds since the first retry of the current window, e.g.
                                // 301500 ms elapsed gives 301, which counts as past the 300-second
                                // window.
                                long distance = (timerNow - retryConnectToChromecastStart) / 1000;

                                CLog.i(
                                        tag,
                                        "distance = "
                                                + distance);
                                // Once the 300-second window has run out, the window restarts at
                                // now and the counter resets to 0, so a long-lived session gets
                                // three fresh attempts instead of being locked out after its first
                                // three failures.
                                if (retryConnectToChromecastCounter < 3
                                        && distance > 300) {
                                    bRetryConnect = true;
                                    retryConnectToChromecastStart = timerNow;
                                    retryConnectToChromecastCounter = 0;
                                } else if (retryConnectToChromecastCounter < 3
                                        && distance <= 300) {
                                    bRetryConnect = true;
                                } else {
                                    bRetryConnect = false;
                                }
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // Cleared after the idle-reason check on purpose, so the retry logic above
                    // still sees whether casting had been active.
                    isPlayViaChromecast = false;

                    // A retry needs the engine to be producing HLS; otherwise the window and
                    // counter are cleared so the next error starts from scratch.
                    if (bRetryConnect && PlayEngine.getEngine().isbRecordHLS()) {
                        retryConnectToChromecastCounter++;
                        // A retry keeps the local HLS engine running, since the receiver will load
                        // the same stream again.
                        bForceStop = false;
                        // Retry connecting to Chromecast when failed occurred
                        CLog.i(
                                tag,
                                "Retry connect to chromecast time: "
                                        + retryConnectToChromecastCounter);
                        if (Channel.currentChannel != null) {
                            MediaInfo mediaInfo = Channel.currentChannel.getMediaInfo();
                            if (mediaInfo != null) {
                                startCastingToChromecastDevice(mediaInfo);
                            }
                        }
                    } else {
                        retryConnectToChromecastStart = 0;
                        retryConnectToChromecastCounter = 0;
                    }

                    break;
                case MediaStatus.PLAYER_STATE_UNKNOWN:
                    isPlayViaChromecast = false;
                    homeLayout.screen.updateChromecastStatus("Unknown State");
                    bForceStop = true;
                    break;
            }

            // Force stop current HLS content
            if (bForceStop && PlayEngine.getEngine().isbRecordHLS()) {
                stopEngine();
            }
        }

    }

    /**
     * Cast callbacks. Several of them read homeLayout, so they expect initView to have run.
     */
    IVideoCastConsumer castCustomer = new VideoCastConsumerImpl() {

        @Override
        public void onMediaResult(
                RemoteMediaPlayer.MediaChannelResult results) {
            CLog.i(tag, "onMediaResult");
            // Ignores results for media that this activity did not load.
            if (checkChromecastMediaUrl()) {
                // A failed load stops the local HLS engine before the status is refreshed, so the
                // screen shows the resulting idle state.
                if (!results.getStatus().isSuccess()) {
                    Log.e("onMediaResult: failed to load -> stop current stream");
                    if (PlayEngine.getEngine().isbRecordHLS()) {
                        stopEngine();
                    }
                    updateChromecastStatus();
                }
            }
        }

        @Override
        public void onMyRemoteMediaPlayerStatusUpdated() {
            CLog.i(tag, "onMyRemoteMediaPlayerStatusUpdated");
            // Same guard as onMediaResult: only status for this app's stream updates the screen
            // and can trigger retries or a stop.
            if (checkChromecastMediaUrl()) {
                updateChromecastStatus();
            }
        }

        @Override
        public void onFailed(int resourceId, int statusCode) {
            super.onFailed(resourceId, statusCode);
            CLog.i(tag, "onFailed");
        }

        @Override
        public boolean onApplicationConnectionFailed(int errorCode) {
            if (PlayEngine.getEngine().isbRecordHLS()) {
                stopEngine();
            }
            return super.onApplicationConnectionFailed(errorCode);
        }

        @Override
        public void onApplicationStopFailed(int errorCode) {
            super.onApplicationStopFailed(errorCode);
        }

        @Override
        public void onConnectionSuspended(int cause) {
            CLog.i(tag, "onConnectionSuspended");
        }

        @Override
        public void onConnectivityRecovered() {
            CLog.i(tag, "onConnectivityRecovered");
        }

        @Override
        public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
            CLog.i(tag, "onCastDeviceDetected");
        }

        @Override
        public void onCastAvailabilityChanged(boolean castPresent) {
            CLog.i(tag, "onCastAvailabilityChanged");
            super.onCastAvailabilityChanged(castPresent);
            homeLayout.chromecastIsAvailable(castPresent);
        }

        @Override
        public void onDisconnected() {
            CLog.i(tag, "onDisconnected");

            disconnectChromecast();
            super.onDisconnected();
        }

        @Override
        public void onDeviceSelected(CastDevice device) {
            super.onDeviceSelected(device);
        }

        @Override
        public void onApplicationConnected(
                ApplicationMetadata appMetadata,
                String sessionId, boolean wasLaunched) {
            CLog.i(tag, "onApplicationConnected");
            super.onApplicationConnected(appMetadata, sessionId,
                    wasLaunched);
            homeLayout.screen.showChromecastLayout();

        }

        @Override
        public void onApplicationDisconnected(int errorCode) {
            CLog.i(tag, "onApplicationDisconnected");
            super.onApplicationDisconnected(errorCode);

            disconnectChromecast();

        }

        @Override
        public boolean onConnectionFailed(ConnectionResult result) {
            CLog.i(tag, "onConnectionFailed");
            boolean retVal = false;
            // Lets Google Play Services prompt for an update when the installed version is too
            // old; the library's default handling still runs afterwards.
            if (result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                VideoCastManager.checkGooglePlayServices(MainActivity.this);
            }

            retVal = super.onConnectionFailed(result);

            return retVal;

        }

        @Override
        public void onApplicationStatusChanged(String appStatus) {
            CLog.i(tag, "onApplicationStatusChanged: " + appStatus);
            super.onApplicationStatusChanged(appStatus);
        }

    };

    private PlayMode currentPlayMode = PlayMode.NORMAL;

    /**
     * When the engine is producing HLS and proVersionState is 0, stops the stream and offers an
     * upgrade. The positive button opens navigation drawer item 3.
     */
    private Runnable runUpgradeForCasting = new Runnable() {

        @Override
        public void run() {
            if (PlayEngine.getEngine().isbRecordHLS()) {
                if (Global.proVersionState == 0) {
                    stopCurrentStream();
                    Dialog dialog = Dialog.showDialog(MainActivity.this, 3, "Trial period has expired. Please upgrade to Pro version", "Cast to Chromecast or DLnA Renderer", -1);
                    dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

                        @Override
                        public void onClickPositiveBtn(Dialog mDialog, Object data) {
                            showNavigationDrawer(3);
                        }

                        @Override
                        public void onClickNeutralBtn(Dialog mDialog, Object data) {
                        }

                        @Override
                        public void onClickNegativeBtn(Dialog mDialog, Object data) {
                        }
                    });
                }
            }
        }
    };
}
