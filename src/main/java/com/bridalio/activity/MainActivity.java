/*
 * Hosts the player's whole UI and passes every event between the native play engine, the screen
 * layouts, the two side drawers, the casting targets, and the account and licence services. init
 * prepares the shared statics and registers this activity as the engine's callback; initView and
 * initViewDone then build a ViewFlipper of layouts, start the server config fetch, log in and
 * handle the launch intent. A play, record or broadcast request made while the engine is busy is
 * parked in Global.nextCommand and the stream is stopped; nextStream replays the request when the
 * engine reports state 0. Casting to a Cast receiver or a DLNA renderer runs the engine as a local
 * HLS or MPEG-TS producer served on port 8888, and the remote device is pointed at that address
 * once the producer reports state 4. Pro status lives in Global.proVersionState, which checkKey
 * sets from a key stored in shared preferences, and it gates upgrade prompts, ads and recording.
 */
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
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import com.syvorix.main.DLnA;
import com.example.lib.nanohttpserver.NanoHTTPDManager;
import com.lib.gcm.GcmUtils;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.data.Constants;
import com.bridalio.data.Device;
import com.bridalio.phonereceiver.MyPhoneStateListener;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.AdsManager;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.ConnectionManager;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Popup;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.ThemeManager;
import com.bridalio.utils.Tools;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import org.droidupnp.controller.cling.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.EditText;
import com.bridalio.data.ServerConfig;
import fr.nghs.android.abd.AdBlockersDetector;
import java.io.File;
import java.nio.ByteBuffer;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.support.v4.app.Fragment;
import android.view.SurfaceView;
import com.facebook.Session;
import com.bridalio.data.ProVersionInfo;
import com.bridalio.data.User;
import com.bridalio.fragment.DLnAFragment;
import com.bridalio.fragment.LiveStreamFragment;
import com.bridalio.menudrawer.Item;
import com.bridalio.utils.Utils;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;
import com.synerex.livemedia.streamingcamera.StreamingCameraActivity;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.sample.iap.entitlement.MyPurchasingObserver;
import com.bridalio.Interface.IUser;
import com.synerex.livemedia.engine.HardwareDecode;
import android.widget.ImageView;
import com.amazon.sample.iap.entitlement.MySKU;
import com.bridalio.data.Message;
import com.bridalio.utils.RSACryptography;
import com.bridalio.view.control.ImageStateView;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.bridalio.utils.MyAlarm;
import java.util.Collection;
import org.droidupnp.model.upnp.CallableRendererFilter;
import org.droidupnp.model.upnp.IUpnpDevice;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TimePicker;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.bridalio.dlna.DeviceDisplay;
import org.droidupnp.model.cling.didl.ClingVideoItem;
import org.droidupnp.model.upnp.IRendererCommand;
import org.droidupnp.model.upnp.didl.IDIDLItem;
import org.fourthline.cling.support.model.Protocol;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.VideoItem;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.bridalio.data.Packet;
import com.bridalio.view.layout.ChatsLayout;
import java.util.List;

/**
 * Takes every listener role itself, so menus, dialogs, the engine, purchase callbacks and the
 * drawer all call back into this one instance. Several of the interface methods below have empty
 * bodies and ignore their events.
 */
public class MainActivity extends BaseActivity implements IEngine,
        IMenuDrawer.setOnItemClickListener, ITitle.setOnclickTitleButton, ILogin,
        IRegister, ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener,
        AppPurchasingObserverListener, Runnable, IChromecast.IChromecastStatus, TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener, View.OnClickListener, FacebookUtils.FacebookDelegate,
        DrawerLayout.DrawerListener {
    /**
     * Layout ids accepted by showNextLayout and kept in currentIdLayout. They are not flipper
     * positions, which live in the INDEX_ fields. ID_MESSAGES has no INDEX_ field because that
     * layout is rebuilt on every visit.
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
        // Loaded when the class is initialised, before onCreate runs. If either library is missing
        // the class fails with UnsatisfiedLinkError and the activity never starts.
        System.loadLibrary("mp3lame");
        System.loadLibrary("engine");
    }

    /**
     * Output track for decoded PCM. initAudioFromEngine builds it and updateAudioWithData feeds
     * it. stopEngine, stopDrawBitmapAndPlayAudio and engine state 3 release it and set it to null,
     * so every user checks it for null first.
     */
    AudioTrack audioPlayer;
    IVideoCastController mCastController;
    MDCAds mdcAds;
    /**
     * Created on the thread that constructs the activity, the main thread, and used here only for
     * the delayed upgrade prompts. onDestroy drops every pending callback and message.
     */
    Handler handler = new Handler();
    ShowcaseView showcase;
    Bundle savedInstanceState;
    /**
     * Both locks are created in createWakeLocks during a successful init. The partial lock is
     * acquired in onPause so the CPU keeps running in the background. The full lock is acquired by
     * wakeDevice when a scheduled channel fires. onResume releases each one that is held.
     */
    PowerManager.WakeLock partialWakeLock;
    PowerManager.WakeLock fullWakeLock;
    private DrawerLayout mDrawerLayout;
    /**
     * Set when the browser upgrade page is opened. The next onResume asks the server for the key
     * with progress and result dialogs, then clears the flag, so coming back from the purchase
     * page picks up a new licence.
     */
    boolean bCheckKeyPro = false;

    BroadcastLayout broadcastLayout;
    HelpLayout helpLayout;
    public HomeLayout homeLayout;
    LeftMenuDrawerView leftMenu;
    LoginLayout loginLayout;
    MessagesLayout messagesLayout;
    TelephonyManager mgr;
    /**
     * Separate from Global.nextCommand. It holds only a chat message (command 10) that sendMessage
     * parks until the chat server answers LOGIN in handlePacket.
     */
    Command nextCommand;
    PhoneStateListener phoneStateListener;
    RegisterLayout registerLayout;
    public RightMenuDrawerView rightMenu;
    RelativeLayout rlNewMessage;
    UserGuideLayout userGuideLayout;
    ViewFlipper vfMain;
    /**
     * Flipper child positions, -1 while the layout is not in vfMain. Each is recorded as
     * getChildCount() - 1 right after addView. Help, document and broadcast go back to -1 when
     * showNextLayout removes their views; home, login and register keep their index for the life
     * of the activity.
     */
    public int INDEX_HOME = -1;
    public int INDEX_LOGIN = -1;
    public int INDEX_REGISTER = -1;
    public int INDEX_HELP = -1;
    public int INDEX_DOCUMENT = -1;
    public int INDEX_BROADCAST = -1;
    /**
     * ID_ value of the layout on screen, -1 until the first showNextLayout. showNextLayout assigns
     * it last, so its early returns leave the old value in place.
     */
    public int currentIdLayout = -1;
    /**
     * Posted 120000 ms after playback starts while the user is not pro. Its counter is checked (≤
     * 2) before each post and incremented by run, so counts 0, 1 and 2 allow a post and the prompt
     * shows at most three times per activity instance.
     */
    RunShowUpgrading runShowUpgrading = new RunShowUpgrading(this);

    /**
     * The window gets FLAG_SHOW_WHEN_LOCKED whatever init returns. Result 0 builds the views,
     * finishes setup and applies the orientation rules. Result 13 only shows an unsupported-device
     * dialog whose positive button finishes the activity. For any non-zero result no layouts,
     * drawers or wake locks exist and homeLayout stays null, which onResume tests before using
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        android.util.Log.i(tag, "OnCreate");

        int ret = init(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        if (ret == 0) {
            initView();
            initViewDone();
            onConfigurationChanged();

        } else if (ret == 13) { //Check support device
            // Dialog type 4 is a single-button message. Only the positive callback acts here; it
            // dismisses the dialog and closes the activity.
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

    /**
     * A second launch into the running activity (for example from a notification or a scheduled
     * alarm) goes through processIntent, so its extras are handled without rebuilding the views.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        CLog.i(tag, "OnNewIntent");
        processIntent(intent);
        super.onNewIntent(intent);
    }

    // true when the receiver has no media loaded or is playing the current channel
    private boolean checkChromecastMediaUrl() {
        // Gates the Cast callbacks below so that status for content this app did not load does not
        // stop the local stream. It returns false when there is no cast manager or when any call
        // throws. When the receiver reports content, the result is true only if the current
        // channel's local HTTP URL equals that content id.
        VideoCastManager castManager = MainApplication
                .getCastManager(MainActivity.this);
        try {
            if (castManager != null) {
                MediaInfo remoteMediaInformation = castManager
                        .getRemoteMediaInformation();
                if (remoteMediaInformation != null) {
                    return Channel.currentChannel != null && Channel.currentChannel.getLocalHttpUrl().equals(remoteMediaInformation.getContentId());
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True while the receiver reports buffering, playing or paused. An IDLE with IDLE_REASON_ERROR
     * retries only if this was set, that is, only if the receiver was actually playing since the
     * last idle.
     */
    boolean isPlayViaChromecast;
    /**
     * Retries made in the current window, and the window's start in epoch milliseconds. A start of
     * 0 means no window is open.
     */
    int retryConnectToChromecastCounter;
    long retryConnectToChromecastStart;

    /**
     * Reads the receiver's player state, shows a matching label on the home screen, and on IDLE or
     * UNKNOWN stops the local HLS producer unless an error retry is started instead. The callbacks
     * call it only after checkChromecastMediaUrl passes; stopCurrentStream and the HLS state-0
     * callback also call it.
     */
    private void updateChromecastStatus() {
        VideoCastManager castManager = MainApplication
                .getCastManager(MainActivity.this);
        if (castManager != null) {
            // Defaults used when the cast manager has no remote player or no status yet, so a
            // missing status counts as an idle receiver with no reason.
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
                                // Retry window traced: the first error opens the window (start =
                                // now), distance is 0 and the counter is 0, so a retry runs and
                                // the counter becomes 1. Up to three errors inside 300 s are
                                // retried. A fourth sees counter 3, so no retry happens, both
                                // fields reset to 0 and the producer is stopped. An error more
                                // than 300 s after the window opened, with fewer than 3 retries,
                                // restarts the window and zeroes the counter before retrying.
                                Calendar nowCalendar = Calendar.getInstance();
                                if (retryConnectToChromecastStart == 0) {
                                    retryConnectToChromecastStart = nowCalendar
                                            .getTimeInMillis();
                                }
                                long timerNow = nowCalendar.getTimeInMillis();
                                long distance = (timerNow - retryConnectToChromecastStart) / 1000;

                                CLog.i(
                                        tag,
                                        "distance = "
                                                + distance);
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
                    // Cleared after the retry decision, so a later ERROR retries only if the
                    // receiver reaches buffering, playing or paused again first.
                    isPlayViaChromecast = false;

                    // A retry runs only while the local HLS producer is still running, and reloads
                    // the MediaInfo that playOnChromecastDevice stored on the current channel.
                    // Clearing bForceStop keeps the producer alive for that retry.
                    if (bRetryConnect && PlayEngine.getEngine().isbRecordHLS()) {
                        retryConnectToChromecastCounter++;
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
                // Only the HLS producer that feeds the receiver is stopped; ordinary on-device
                // playback is left alone.
                stopEngine();
            }
        }

    }

    /**
     * Registered with the cast manager in onResume and removed in onPause, so these callbacks
     * reach this activity only while it is in the foreground.
     */
    IVideoCastConsumer castCustomer = new VideoCastConsumerImpl() {

        // A failed load of this app's own content stops the HLS producer and refreshes the status
        // label. Results for other content are ignored through checkChromecastMediaUrl.
        @Override
        public void onMediaResult(
                RemoteMediaPlayer.MediaChannelResult results) {
            CLog.i(tag, "onMediaResult");
            if (checkChromecastMediaUrl()) {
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
            if (checkChromecastMediaUrl()) {
                updateChromecastStatus();
            }
        }

        @Override
        public void onFailed(int resourceId, int statusCode) {
            super.onFailed(resourceId, statusCode);
            CLog.i(tag, "onFailed");
        }

        // If the receiver application cannot be reached, the producer has no consumer, so it is
        // stopped before the default handling runs.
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

        // The home layout shows or hides its cast button from this flag.
        @Override
        public void onCastAvailabilityChanged(boolean castPresent) {
            CLog.i(tag, "onCastAvailabilityChanged");
            super.onCastAvailabilityChanged(castPresent);
            homeLayout.chromecastIsAvailable(castPresent);
        }

        // Local teardown (stop remote media, hide the cast overlay, stop the producer) runs before
        // the base class handles the disconnect.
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

        // When Play services must be updated, the library's check is run, which can prompt the
        // user. The base class result is returned unchanged.
        @Override
        public boolean onConnectionFailed(ConnectionResult result) {
            CLog.i(tag, "onConnectionFailed");
            boolean retVal = false;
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

    /**
     * Set only when playWithChannel actually starts a stream. stopCurrentStream uses it to decide
     * whether the receiver or the DLNA renderer must also be stopped, and
     * updateInterfaceForRecordToHLSEngine uses it to decide where the producer's output goes.
     */
    private PlayMode currentPlayMode = PlayMode.NORMAL;

    /**
     * Posted 300000 ms (five minutes) after casting starts for a non-pro user. If the HLS producer
     * is still running and the user is still not pro, the stream is stopped and an upgrade dialog
     * is shown. Its positive button opens the drawer with gravity value 3.
     * updateViewAfterCheckProVersionKey and stopEngine cancel it.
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

	/**
	 * Handles intent extras in a fixed order. First, a "description" JSON becomes an info dialog.
	 * Then the first non-blank of "url", "id" and "ScheduleChannel" queues a Global.nextCommand.
	 * Finally any pending Global.nextCommand is consumed, including one queued before this call: 5
	 * shows a dialog, 0 plays a channel, and 4 fetches a channel by id and then plays it.
	 */
	private void processIntent(Intent intent) {
		if (intent != null) {
			String msg = intent.getStringExtra("message");
			String url = intent.getStringExtra("url");
			String channelId = intent.getStringExtra("id");
			String scheChannel = intent.getStringExtra("ScheduleChannel");
			String des = intent.getStringExtra("description");
			CLog.i(tag, "url=" + url);
			CLog.i(tag, "id=" + channelId);
			CLog.i(tag, "message=" + msg);
			// The trimmed text is URL-decoded; if decoding throws, the raw trimmed text is kept.
			// It is then parsed as JSON with optional "title", "text" and a "button" object
			// holding "title" and "link". For example "%7B%22text%22%3A%22Hi%22%7D" decodes to
			// {"text":"Hi"} and gives a dialog with content "Hi" and a null title. Without "text"
			// no dialog appears.
			if (des != null && des.trim().length() != 0) {
				des = des.trim();
				try {
					des = URLDecoder.decode(des, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				android.util.Log.i(tag, "des=" + des);
				try {
					JSONObject jobj = new JSONObject(des);
					String title = null;
					if (jobj.has("title")) {
						title = jobj.getString("title");
					}
					String content = null;
					if (jobj.has("text")) {
						content = jobj.getString("text");
					}
					String btnTitle = null;
					String btnLink = null;
					if (jobj.has("button")) {
						jobj = jobj.getJSONObject("button");
						if (jobj.has("title")) {
							btnTitle = jobj.getString("title");
						}
						if (jobj.has("link")) {
							btnLink = jobj.getString("link");
						}
					}
					if (content != null) {
						Dialog dialog = Dialog.showDialog(MainActivity.this, 6, new String[] {
								title, content, btnTitle, btnLink });
						dialog.setController(this);
					}
				} catch (JSONException e) {
					Log.e("parse des failed");
					e.printStackTrace();
				}

			}
			if (url != null && url.trim().length() != 0) {
				if (url.startsWith("live://")) {
					url = url.replaceFirst("live", "http");
					// setRunImmediately is used by every background task here that must run at
					// once; the progress dialog reads "Get Links...". The 60, 60 arguments below
					// go unchanged to ConnectionManager.connectToServer.
					AsyncTask asTask = new AsyncTask(this);
					asTask.setRunImmediately(true);
					asTask.configProcessDialog(0, false, true, "Get Links...");
					asTask.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
						@Override
						public void onComplete(int command, MainActivity controller, Object object) {
							if (object instanceof String) {
								// Anything other than Result "Success", or a JSON error, ends the
								// request silently; the user sees only the progress dialog close.
								try {
									JSONObject j = new JSONObject((String) object);
									String result = j.getString("Result");
									if (result.equals("Success")) {
										String channelname = j.getString("ChannelName");
										String code = j.getString("Code");
										int channelID = j.getInt("StreamId");
										JSONArray linksArray = j.getJSONArray("Links");
										int nArray = linksArray.length();
										ArrayList<String> urls = new ArrayList<String>();
										for (int i = 0; i < nArray; i++) {
											String link = linksArray.getString(i);
											urls.add(link);
										}
										final ArrayList<Channel> channels = new ArrayList<Channel>();
										ArrayList<String> linkName = new ArrayList<String>();
										for (String link : urls) {
											Channel channel = new Channel();
											channel.setType(0);
											channel.setName(channelname);
											channel.setCode(code);
											channel.setChannelID(channelID);
											channel.setUrl(link);
											channels.add(channel);

											// source name is the host part up to the first dot
											int pos = link.indexOf("://");
											int pos2 = link.indexOf(".");
											if (pos2 == -1) pos2 = link.length();
											if (pos == -1) pos = 0;
											else pos = pos + 3;
											if (pos < pos2) {
												String name = link.substring(pos, pos2);
												linkName.add("Source: " + name);
											}
										}
										// A single link plays at once, several links show a picker
										// titled "Select Source", and an empty Links array does
										// nothing.
										if (channels.size() == 1) {
											playWithChannel(channels.get(0));
										} else if (channels.size() > 1) {
											AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
											builder.setItems(linkName.toArray(new String[1]), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													// The picker index is checked against the channel
													// list before use, so a position outside it is
													// ignored.
													if (arg1 < channels.size()) {
														playWithChannel(channels.get(arg1));
													}
												}
											});
											builder.setTitle("Select Source");
											builder.setIcon(R.drawable.ic_launcher);
											builder.create().show();
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
					asTask.start(url, new IAsyncTask.ITask() {
						@Override
						public Object executeTask(Object taskObject) {
							String result = (String) taskObject;
							return ConnectionManager.connectToServer(result, 60, 60);
						}
					});
				} else {
					// URLs without the live scheme are queued as command 0 and played by the
					// consuming block at the end of this same call.
					Channel channel = new Channel();
					String nameChannel = "";
					if (url.indexOf("file://") == 0) {
						nameChannel = url.replaceFirst("file://", "");
						channel.setType(1);
						try {
							nameChannel = URLDecoder.decode(nameChannel, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						int lastIndexBackSlap = nameChannel.lastIndexOf("/");
						if (lastIndexBackSlap != -1) {
							channel.setName(nameChannel.substring(lastIndexBackSlap + 1, nameChannel.length()));
						} else
							channel.setName(nameChannel);
						channel.setUrl(nameChannel);
					} else {
						// Any other URL becomes a type 2 channel named "New Channel" whose decoded
						// URL is played as given.
						channel.setName("New Channel");
						channel.setType(2);
						try {
							url = URLDecoder.decode(url, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						channel.setUrl(url);
					}
					Global.nextCommand = new Command(0, channel);
				}
			} else if (channelId != null && channelId.trim().length() != 0) {
				// Only the id is queued here; the consuming block below looks the channel up on
				// the server before playing it.
				Global.nextCommand = new Command(4, channelId);
			} else if (scheChannel != null && scheChannel.trim().length() != 0) {
				// The scheduled-channel path turns music volume to its maximum and moves the
				// on-screen slider to match. It needs homeLayout, rightMenu and leftMenu, so it
				// depends on initView having run.
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int volume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				homeLayout.updateSbVolume(volume);

				// Acquires the full wake lock, which also turns the screen on; onResume releases
				// it.
				wakeDevice();
				Channel channel = ServerManager.getChannel(this, scheChannel);
				Global.nextCommand = new Command(0, channel);
				// Removes the stored schedule entries under keys "41" and "42" (onChannelClickDone
				// writes the scheduled channel's JSON under "42"), then refreshes both menus so
				// they no longer show the alarm.
				Tools.removeSharedPreferences(this, "41");
				Tools.removeSharedPreferences(this, "42");
				rightMenu.notifyUserChannelChange();
				if (leftMenu.settingsLayout != null) leftMenu.settingsLayout.notifyDatasetchange();
			}
		}
		// The command is cleared before it runs, so a handler that queues a new command, such as
		// playWithChannel while the engine is busy, is not wiped out afterwards.
		if (Global.nextCommand != null) {
			Command cmd = Global.nextCommand;
			Global.nextCommand = null;
			int commandId = cmd.getCommandId();
			if (commandId == 5) {
				Dialog.showDialog(MainActivity.this, 2, cmd.getContent());
			} else if (commandId == 0) {
				playWithChannel((Channel) cmd.getContent());
			} else if (commandId == 4) {
				final String id = (String) cmd.getContent();
				// Fetches the channel with a progress dialog. A String result is an error message
				// shown in a dialog; a Channel result is played.
				AsyncTask asTask = new AsyncTask(this);
				asTask.configProcessDialog(0, false, true, "Getting Channel...");
				asTask.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
					@Override
					public void onComplete(int command, MainActivity controller, Object object) {
						if (object instanceof String) {
							Dialog.showDialog(MainActivity.this, 4, object);
						} else if (object instanceof Channel) {
							playWithChannel((Channel) object);
						}
					}
				});
				asTask.start(id, new IAsyncTask.ITask() {
					@Override
					public Object executeTask(Object taskObject) {
						String id = (String) taskObject;
						return ServerManager.getChannelById(MainActivity.this, id);
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		CLog.i(tag, "on Activity result called");
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Device updates its orientation first, then the shared no-argument version applies fullscreen
	 * and immersive flags and re-lays out the home screen and the right menu.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		CLog.i(tag, "On config change");
		super.onConfigurationChanged(newConfig);
		Device.onConfigurationChanged(this);
		onConfigurationChanged();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// instance state is intentionally not saved
	}

	/**
	 * Tells the home layout that the user is leaving; onResume and onDestroy send the matching
	 * onUserComeHint.
	 */
	@Override
	protected void onUserLeaveHint() {
		if (homeLayout != null) homeLayout.onUserLeaveHint();
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CLog.i(tag, "pause MainActivity");
		if (homeLayout != null) homeLayout.onUserLeaveHint();
		// The partial lock keeps the CPU running while the activity is in the background; onResume
		// releases it.
		if (partialWakeLock != null) partialWakeLock.acquire();
		// Balances the incrementUiCounter and addVideoCastConsumer calls in onResume.
		VideoCastManager castMgr = MainApplication.getCastManager(this);
		if (null != castMgr) {
			castMgr.decrementUiCounter();
			castMgr.removeVideoCastConsumer(castCustomer);
		}
	}

	/**
	 * Resume order matters: the Facebook delegate is reattached first, then audio resumes, and a
	 * pending browser upgrade is checked against the server. Everything after the homeLayout test
	 * needs a successful init, which is also the only path that creates the wake locks used below.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		CLog.i(tag, "on resume");
		facebookUtils.setFacebookDelegate(this);
		if (homeLayout != null) homeLayout.onUserComeHint();
		// Set by upgradeProVersionByPaypal when the browser opens; the key is queried once with
		// progress and result dialogs.
		if (bCheckKeyPro) {
			getProVersionKeyOnServer(true, true);
			bCheckKeyPro = false;
		}
		// On an unsupported device init set up no views or wake locks: only its dialog shows.
		if (homeLayout == null) return;
		VideoCastManager castMgr = MainApplication.getCastManager(this);
		if (null != castMgr) {
			castMgr.addVideoCastConsumer(castCustomer);
			castMgr.incrementUiCounter();
			PlayEngine engine = PlayEngine.getEngine();
			// The cast overlay stays up when the receiver is connected and the engine is idle
			// (state 0) or producing HLS for it; otherwise it is dismissed.
			if (castMgr.isConnected() && (engine.engineState == 0 || engine.isbRecordHLS())) {
				homeLayout.screen.showChromecastLayout();
			} else {
				homeLayout.screen.dismissChromecastLayout();
			}
		}
		
		// Releases whatever onPause or wakeDevice acquired. A lock that is not held is skipped,
		// since releasing an unheld lock throws.
		if(fullWakeLock.isHeld()){
			fullWakeLock.release();
		}
		if(partialWakeLock.isHeld()){
			partialWakeLock.release();
		}
		// The UPnP controller is created once per process in init and resumed on every return to
		// the foreground.
		if(DLnA.upnpServiceController!=null){
			DLnA.upnpServiceController.resume(this);
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Keeps the system bars in step with orientation: orientation 0 wants sticky immersive off,
	 * orientation 1 wants it on. For example, orientation 1 with the flag absent calls
	 * toggleHideyBar, which sets hide-navigation, fullscreen and sticky immersive together.
	 */
	@SuppressWarnings("deprecation")
	public void onConfigurationChanged() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int visibility = getWindow().getDecorView().getSystemUiVisibility();
			// (visibility | FLAG) == visibility is true exactly when the FLAG bit is already set.
			boolean stickyImmersive = ((visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == visibility);
			if ((Device.orientation == 0 && stickyImmersive)
					|| (Device.orientation == 1 && !stickyImmersive)) {
				toggleHideyBar();
			}
		}
		// Orientation 0 leaves fullscreen off; any other value turns it on.
		if (Device.orientation == 0) {
			DisplayUtils.setFullScreen(this, false);
		} else {
			DisplayUtils.setFullScreen(this, true);
		}

		if (homeLayout != null) {
			homeLayout.onConfigurationChanged();
		}
		if (rightMenu != null) rightMenu.onConfigrationChange();
		// Every open popup is closed whenever this runs.
		Popup.dismissAllPopup();
	}

	public void showNavigationDrawer(final int gravity) {
		mDrawerLayout.openDrawer(gravity);

	}

	/**
	 * Back is offered to the innermost open thing first: an open right drawer (its own back
	 * handling, else close), an open left drawer, then the current layout. Register goes back to
	 * login. Broadcast and messages may consume back themselves, else go home. Other layouts go
	 * home, and only on home is exit offered.
	 */
	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			if (!rightMenu.onBackPress()) mDrawerLayout.closeDrawer(Gravity.RIGHT);
		} else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			if (!leftMenu.onBackPress()) mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			if (currentIdLayout == ID_REGISTER) {
				showNextLayout(ID_LOGIN, null);
			} else if (currentIdLayout == ID_BROADCAST) {
				if (!broadcastLayout.onBackPress()) {
					showNextLayout(ID_HOME, null);
				}
			} else if (currentIdLayout == ID_MESSAGES) {
				if (!messagesLayout.onBackPressed()) {
					showNextLayout(ID_HOME, null);
				}
			} else if (currentIdLayout != ID_HOME) {
				showNextLayout(ID_HOME, null);
			} else {
				if (!homeLayout.onBackPressed()) {
					// Sends ads tracking to the server in the background; nothing waits for its
					// result.
					AsyncTask asTask = new AsyncTask(this);
					asTask.setRunImmediately(true);
					asTask.start(null, new IAsyncTask.ITask() {
						@Override
						public Object executeTask(Object taskObject) {
							ServerManager.updateAdsTracking(MainActivity.this);
							return null;
						}
					});
					// Only the exit view of the ads exit dialog finishes the activity; other taps
					// on that dialog do nothing here.
					View.OnClickListener onclickMDCAds = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.tv_exit) {
								MainActivity.this.finish();
								MainActivity.this.overridePendingTransition(0, R.anim.out_scale_down);
							}
						};
					};
					// The ads exit dialog is used when it agrees to show; otherwise the app's own
					// exit dialog appears, with finish on positive and the store page on negative.
					if (mdcAds == null || !mdcAds.showExitDialog(this, onclickMDCAds)) {
						Dialog dialog = Dialog.showDialog(this, 0, this);
						dialog.setController(this);
						dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
							@Override
							public void onClickPositiveBtn(Dialog dialog, Object controller) {
								finish();
								MainActivity.this.overridePendingTransition(0, R.anim.out_scale_down);
							}

							@Override
							public void onClickNeutralBtn(Dialog dialog, Object controller) {

							}

							@Override
							public void onClickNegativeBtn(Dialog dialog, Object controller) {
								Tools.openWeb(MainActivity.this, Constants.PATH_MDC_STORE);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Stops the local HTTP server, detaches from the cast manager, tells the home layout the user
	 * came back and destroys it, and stops listening to call state.
	 */
	@Override
	protected void onDestroy() {
		CLog.i(tag, "onDestroy MainActivity");
		AdsManager.destroyAds();
		NanoHTTPDManager.stopServer();
		VideoCastManager castMgr = MainApplication.getCastManager(this);
		if (null != castMgr) castMgr.clearContext(this);
		if (homeLayout != null) {
			homeLayout.onUserComeHint();
			homeLayout.onDestroy();
		}
		if (mgr != null && phoneStateListener != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		// Drops the delayed upgrade prompts before the process ends.
		handler.removeCallbacksAndMessages(null);
		// Killing the process discards all static state (Global, Channel, the engine and the DLnA
		// statics), so the next launch starts again from init. Nothing placed after this call can
		// be relied on to run.
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		super.onDestroy();
	}

	/**
	 * The hardware menu key opens the right drawer and consumes the key-up.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (homeLayout.onKeyDown(keyCode, event)) {
			// the home layout's result does not consume the event
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPostCreate(final Bundle savedInstanceState) {
		CLog.i(tag, "On Post Create");
		
		super.onPostCreate(savedInstanceState);
		
	}
	


	/**
	 * Returns Device.init's code, and does all of the following setup only when that code is 0.
	 * Order matters: paths before Global, the channel list cleared before the engine binds to this
	 * activity, and Global.mainActivity set before any component looks it up.
	 */
	private int init(final Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		int res = Device.init(this);
		
		if(res == 0)
		{
			Constants.setPath();
			Global.init(this, this);
			Channel.clearChannels();
			// Registers this activity as the engine's IEngine callback, so engine state, frames
			// and audio reach the updateInterfaceForEngine family below.
			PlayEngine.setEngine(this);
			SubtitleManager.init(this);
			MyPhoneStateListener.controller = this;
			Global.mainActivity = this;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			createWakeLocks();
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// The in-app purchase observer is registered only when Device.deviceVendor equals that
			// vendor string; upgradeProVersionByAmazon relies on it.
			if(Device.deviceVendor.equals("amazon")) setupIAPOnCreate();
			Tools.getHashKey(this, Device.packageName);
			// Registers for push messages only when no id is stored yet.
			if (GcmUtils.getGcmIdFromShare(this) == null) GcmUtils.registerGcmId(this);
			// Created once per instance. Ringing and off-hook pause the home layout, idle resumes
			// it. The listener is registered with the TelephonyManager for call state only and
			// removed in onDestroy.
			if (phoneStateListener == null) {
				phoneStateListener = new PhoneStateListener() {
					@Override
					public void onCallStateChanged(final int state, final String incomingNumber) {
						if (homeLayout != null) {
							if (state == TelephonyManager.CALL_STATE_RINGING) {
								homeLayout.onUserLeaveHint();
							} else if (state == TelephonyManager.CALL_STATE_IDLE) {
								homeLayout.onUserComeHint();
							} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
								homeLayout.onUserLeaveHint();
							}
						}
						super.onCallStateChanged(state, incomingNumber);
					}
				};
			}
			if (mgr == null) mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (mgr != null) {
				mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
			try {
				ThemeManager.sharedInstant().loadThemeConfig(this, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The UPnP factory and controller are process-wide statics created once. Later
			// launches in the same process reuse them, and playWithChannel and onChannelClick
			// expect them to be non-null.
			if (DLnA.factory == null) {
				DLnA.factory = new Factory();
			}

			if (DLnA.upnpServiceController == null) {
				DLnA.upnpServiceController = DLnA.factory.createUpnpServiceController(this);
			}
		}
		return res;
	}

	/**
	 * Runs after the views exist. It applies the saved theme, starts the ads helper, fetches the
	 * server config, starts login and shows the first-run dialog. processIntent runs last, so
	 * intent playback finds the home layout and login already under way.
	 */
	private void initViewDone() {
		// A theme whose files are not present locally falls back to the default look through
		// setTheme(null).
		ThemeManager.ThemeObject theme = ThemeManager.sharedInstant().currentTheme(this);
        if (theme.exist()) {
	        setTheme(ThemeManager.sharedInstant().currentTheme(this));
        } else {
        	setTheme((ThemeManager.ThemeObject) null);
        }

		mdcAds = MDCAds.sharedInstant();
		mdcAds.init(this, Device.packageName);
		mdcAds.loadConfigComplete = new MDCAds.ILoadConfigComplete() {
			@Override
			public void onComplete() {
			}
		};
		
		// The config task returns a Boolean. True saves the fresh server config locally; false
		// loads the cached copy. Either way ads are then set up, a newer version triggers the
		// update dialog, and a non-empty server message shows the greeting.
		Global.taskGetServerConfig = new AsyncTask(this);
		Global.taskGetServerConfig.setRunImmediately(true);
		Global.taskGetServerConfig.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				// The ad-blocker result is sent to the server from its own background task;
				// nothing waits on it.
				AdBlockersDetector abd = new AdBlockersDetector(MainActivity.this);
				abd.detectAdBlockers(new AdBlockersDetector.Callback() {
				    @Override
				    public void onResult(boolean adBlockerFound, AdBlockersDetector.Info info) {
				    	CLog.i(tag, "AdsBlocker = " + adBlockerFound);
				        
						AsyncTask task = new AsyncTask(MainActivity.this);
						task.start(null, new IAsyncTask.ITask() {
							@Override
							public Object executeTask(Object param) {
				            	ServerManager.updateAdsLockDetector(MainActivity.this, adBlockerFound);
								return null;
							}
						});
				    }
				});
				// A price of -1 makes the left menu refresh its entries.
				if (ServerConfig.price == -1) {
					 leftMenu.update();
				}
				if ((Boolean)result == true) {
					ServerConfig.saveLocalConfig(MainActivity.this);
				} else {
					ServerConfig.getLocalConfig(MainActivity.this);
				}

				AdsManager.nextAdsInterstitial();
				AdsManager.initInterstitial(MainActivity.this);
				
				// Compares the installed version name with the version in the server config.
				boolean isNewVersion = Tools.isNewAppVersionAvailable(Global.VERSION_NAME, ServerConfig.version);
				if (isNewVersion == true) {
					showUpdateDialog(MainActivity.this);
				}
				
				if (ServerConfig.message != null && ServerConfig.message.length() != 0) {
					showGreeting();
				}
			}
		});
		Global.taskGetServerConfig.start(null, new IAsyncTask.ITask() {

			@Override
			public Object executeTask(Object param) {
				return ServerManager.getConfig(MainActivity.this);
			}
		});

		// With automatic login off, onLoginDone(null) still runs, so the pro key check and the
		// right-menu refresh happen for anonymous use too.
		if (Global.automaticallyLogin == true) {
			loginAutomatically();
		} else {
			onLoginDone(null);
		}
		
		// show the first-start dialog only once
		boolean isShowedUserGuide = (Boolean)Tools.getSharedPreferences(this, "21", false);
		// The flag is written only when the dialog is dismissed, so the first-run dialog reappears
		// on each launch until it has been dismissed once.
		if (isShowedUserGuide == false) {
			Dialog dlg = Dialog.showDialog(this, 11, null);
			dlg.setController(this);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					Tools.setSharedPreferences(MainActivity.this, "21", true);
				}
			});
		}
		
		// Handles the intent that started the activity; later intents arrive through onNewIntent.
		processIntent(getIntent());
	}

	/**
	 * The drawers are built before the first layout is shown, and home is the first layout shown.
	 */
	private void initView() {
    	setContentView(R.layout.activity_main);
		vfMain = (ViewFlipper) findViewById(R.id.content_frame);
		
		initNavigationDrawer();
		
		// show home
		showNextLayout(ID_HOME, null);
	}

	/**
	 * Ads are shown only through the home layout and are skipped until it exists.
	 */
	public void showAds(boolean delay) {
		if (homeLayout != null) {
			homeLayout.showAds(delay);
		}
	}
	
	/**
	 * Switches the ViewFlipper to a layout and creates it on first use. Help, user guide,
	 * broadcast and messages are destroyed whenever a different layout is chosen; home, login and
	 * register are kept once built.
	 */
	public void showNextLayout(int nextLayout, Object argument) {
		// The messages layout resizes the window for the keyboard; all others pan.
		if (nextLayout == ID_MESSAGES) {
			// messages: resize the window for the keyboard
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		
		// leaving a running broadcast needs confirmation first
		if (currentIdLayout == ID_BROADCAST && PlayEngine.streamingEngineState == 2) {
			// Leaving a live broadcast (streaming state 2) only asks for confirmation. The
			// positive button stops broadcasting but does not switch layouts, so the user has to
			// choose the destination again. currentIdLayout is not changed.
			Dialog dlg = Dialog.showDialog(this, 3, "Do you want to stop broadcasting?");
            dlg.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
				@Override
				public void onClickPositiveBtn(Dialog dialog, Object argument) {
					broadcastLayout.stopBroadcasting();
				}
				
				@Override
				public void onClickNeutralBtn(Dialog dialog, Object argument) {
					
				}
				
				@Override
				public void onClickNegativeBtn(Dialog dialog, Object argument) {
					
				}
			});
			return;
		}

        // Disposable layouts are torn down only when the target differs, so re-showing help calls
        // update on the existing instance instead of rebuilding it.
        if (nextLayout != currentIdLayout) {
	        // release help layout
	        if (helpLayout != null) {
		        DisplayUtils.unbindDrawables(helpLayout, false);
		        vfMain.removeView(helpLayout);
		        helpLayout = null;
		        INDEX_HELP = -1;
	        }
	        if (userGuideLayout != null) {
	        	DisplayUtils.unbindDrawables(userGuideLayout, false);
		        vfMain.removeView(userGuideLayout);
		        userGuideLayout = null;
		        INDEX_DOCUMENT = -1;
	        }
	        
	        // The broadcast layout is exited before its drawables are unbound and its view is
	        // removed.
	        if (broadcastLayout != null) {
				broadcastLayout.exit();
	        	DisplayUtils.unbindDrawables(broadcastLayout, false);
		        vfMain.removeView(broadcastLayout);
		        broadcastLayout = null;
		        INDEX_BROADCAST = -1;
	        }
	        
	        if (messagesLayout != null) {
	        	DisplayUtils.unbindDrawables(messagesLayout, false);
		        vfMain.removeView(messagesLayout);
		        messagesLayout = null;
	        }
        }
        
		switch (nextLayout) {
		case ID_HOME:
			// Home is sized with Device.getWidth/getHeight(this, 0); the other layouts use the
			// cached Device.width and Device.height.
			if (INDEX_HOME == -1) {
				homeLayout = new HomeLayout(this, Device.getWidth(this, 0), Device.getHeight(this, 0), this);
				vfMain.addView(homeLayout);
				INDEX_HOME = vfMain.getChildCount() - 1;
			}
			vfMain.setDisplayedChild(INDEX_HOME);
			
			break;
			
		case ID_LOGIN:
			if (INDEX_LOGIN == -1) {
				loginLayout = new LoginLayout(this, Device.width, Device.height, this);
				vfMain.addView(loginLayout);
				INDEX_LOGIN = vfMain.getChildCount() - 1;
			}
			vfMain.setDisplayedChild(INDEX_LOGIN);
			
			// Login refreshes its fields every time it is shown, not only on creation.
			loginLayout.update();
			break;
			
		case ID_REGISTER:
			if (INDEX_REGISTER == -1) {
				registerLayout = new RegisterLayout(this, Device.width, Device.height, this);
				vfMain.addView(registerLayout);
				INDEX_REGISTER = vfMain.getChildCount() - 1;
			}
			vfMain.setDisplayedChild(INDEX_REGISTER);
			break;
			
		case ID_HELP:
			if (INDEX_HELP == -1) {
				helpLayout = new HelpLayout(this, Device.width, Device.height);
				vfMain.addView(helpLayout);
				INDEX_HELP = vfMain.getChildCount() - 1;
			} else {
				// Only an existing help layout is updated; a new one starts fresh.
				helpLayout.update();
			}
			vfMain.setDisplayedChild(INDEX_HELP);
			
			break;
			
		case ID_DOCUMENT: // user guide
			if (INDEX_DOCUMENT == -1) {
				userGuideLayout = new UserGuideLayout(this, Device.width, Device.height);
				vfMain.addView(userGuideLayout);
				INDEX_DOCUMENT = vfMain.getChildCount() - 1;
			}
			vfMain.setDisplayedChild(INDEX_DOCUMENT);
			
			break;
			
		case ID_BROADCAST:
			// Broadcast needs an idle engine. Otherwise the request is parked as command 2 with
			// its channel and the stream is stopped; nextStream calls this method again with
			// ID_BROADCAST once the engine reports state 0. The early return leaves
			// currentIdLayout as it was.
			if (PlayEngine.getEngine().engineState != 0) {
				// stop the playing stream first, the broadcast follows as the next command
				Global.nextCommand = new Command(2, argument);
				stopCurrentStream();
				return;
			}
			
			if (INDEX_BROADCAST == -1) {
				broadcastLayout = new BroadcastLayout(this, Device.width, Device.height);
				broadcastLayout.setMainActivity(this);
				vfMain.addView(broadcastLayout);
				INDEX_BROADCAST = vfMain.getChildCount() - 1;
			}
			// The broadcast layout is updated with the channel argument on every visit, even when
			// it already exists.
			broadcastLayout.update((Channel) argument);
			vfMain.setDisplayedChild(INDEX_BROADCAST);
			
			break;
			
		case ID_MESSAGES:
			// A new messages layout is built on every visit, always as the last flipper child; its
			// position is not stored.
			messagesLayout =  new MessagesLayout(this, Device.width, Device.height);
			vfMain.addView(messagesLayout);
			vfMain.setDisplayedChild(vfMain.getChildCount() - 1);
			break;
		}
		
		// Assigned only after a successful switch.
		currentIdLayout = nextLayout;
	}
	
	public void showQuickHelp() {
		showNextLayout(ID_HELP, null);
	}

	/**
	 * Downloads the package named by the update URL to Constants.PATH_FOLDER + "LiveMedia.APK",
	 * showing a type 1 progress dialog, then hands the file to the package installer. The
	 * installer's result returns to onActivityResult, which only logs it.
	 */
	private void upgradeApp(String url) {
		AsyncTask task = new AsyncTask(this);
		task.setRunImmediately(true);
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				Intent intent = new Intent(Intent.ACTION_VIEW);

				// The task's result is the saved file path that executeTask returned; it is
				// wrapped in a file URI with the Android package MIME type.
				intent.setDataAndType(Uri.fromFile(new File((String)result)),
			    "application/vnd.android.package-archive");
				startActivityForResult(intent, 0);
			}
		});
		task.configProcessDialog(1, false, true, "Downloading...");
		task.start(url, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				// The task object is passed to downloadFile, which is how progress reaches the
				// dialog.
				String path = Constants.PATH_FOLDER + "LiveMedia.APK";
				ConnectionManager.downloadFile((String)param, path, task);
				return path;
			}
		});
	}

	public void closeNavigationDrawer() {
		mDrawerLayout.closeDrawers();
	}
	
	/**
	 * This activity listens to the drawer so that opening either side can show its one-time
	 * showcase. Both menus use the width_navigation_drawer dimension and the full device height.
	 */
	private void initNavigationDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerListener(this);
		
		// The dimension is truncated to whole pixels.
		int widthDrawer = (int) getResources().getDimension(R.dimen.width_navigation_drawer); 
		CLog.i(tag, "width navigation drawer:" + widthDrawer);
		
		// initialize left menu
		leftMenu = new LeftMenuDrawerView(this, widthDrawer, Device.height);
		leftMenu.setCallbackSetting(this);
		leftMenu.setOnItemClickListener(this);
		leftMenu.setController(this);
		((RelativeLayout)findViewById(R.id.left_drawer)).addView(leftMenu, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// initialize right menu
		rightMenu = new RightMenuDrawerView(this, widthDrawer, Device.height, this);
		((RelativeLayout)findViewById(R.id.right_drawer)).addView(rightMenu, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The dialog list gets "Add a new stream" prepended, so index 0 means a new stream and any
	 * index i ≥ 1 maps to userChannels[i - 1]. For example, user channels [A, B] give ["Add a new
	 * stream", "A", "B"], and picking 2 updates B.
	 */
	public void addOrUpdateOneStream(final String url) {
        // If the user has saved streams, let him pick one to update or add a new one;
        // otherwise show the popup to add a new stream
		ArrayList<String> alUserChannelName = Channel.getUserChannelNameList();
        // Only with saved streams is the chooser shown; otherwise the add-stream popup opens,
        // prefilled with the current channel's URL.
        if (!alUserChannelName.isEmpty()) {
        	alUserChannelName.add(0, "Add a new stream");

    		Dialog dlg = Dialog.showDialog(this, 10, alUserChannelName.toArray(new String[1]));
    		dlg.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
    			@Override
    			public void onClickPositiveBtn(Dialog dialog, Object argument) {
    				// The dialog returns a list whose first element is the chosen index.
    				int indexSelected = (Integer)((ArrayList)argument).get(0);
    				if (indexSelected == 0) { // add a new stream
    					dialog.dismiss();
    					
    	                int[] pos = { 0, Device.width, -2, 80, 0, 0, 1 };
    	                Popup popup = Popup.showAtLocation(MainActivity.this, vfMain, 
						Channel.currentChannel.getUrl(), 
						R.style.animation_push_down_to_up, pos);
    	                popup.setController(MainActivity.this);
    				} else {
    					// The index is bounds-checked before use. The chosen channel takes the new
    					// URL and type 0, its id is copied onto the current channel, and
    					// updateChannel then sends the change to the server.
    					if (Channel.userChannels != null && ( indexSelected - 1 ) < Channel.userChannels.size()
    							&& ( indexSelected - 1 ) >= 0) {
    						Channel channel =  Channel.userChannels.get(indexSelected - 1);
    						channel.setUrl(url);
    						channel.setType(0);
    						if (Channel.currentChannel != null) {
                                Channel.currentChannel.setChannelID(channel.getChannelId());
    						}
    						updateChannel(channel);
    					}
    				}
    			}
    			
    			@Override
    			public void onClickNeutralBtn(Dialog dialog, Object argument) {
    				
    			}
    			
    			@Override
    			public void onClickNegativeBtn(Dialog dialog, Object argument) {
    			}
    		});
    		
        } else {
            // The popup is prefilled from Channel.currentChannel, so it expects a current channel
            // to exist.
            int[] pos = { 0, Device.width, -2, 80, 0, 0, 1 };
            Popup popup = Popup.showAtLocation(this, vfMain, 
				Channel.currentChannel.getUrl(), 
				R.style.animation_push_down_to_up, pos);
            popup.setController(this);
        }
	}

	/**
	 * Main engine callback. The home layout always updates first. State 0 (stopped) cleans up the
	 * engine timers, records the result on the current channel, runs any queued command and then
	 * reports lastError. State 2 (playing) schedules the upgrade prompt. State 3 releases audio
	 * and may show an interstitial ad.
	 */
	@Override
	public void updateInterfaceForEngine(final PlayEngine engine) {
		CLog.i(tag, "updateInterfaceFroEngine = " + engine.engineState);

		homeLayout.updateInterfaceForEngine(engine);
		CLog.i(tag, "update homeLayout done");
		switch (engine.engineState) {
		case 0: // engine stopped
			// A stream that stops before two minutes of play cancels its pending upgrade prompt.
			handler.removeCallbacks(runShowUpgrading);
			
			engine.removeStopTimer();
			engine.removeKillThreadTimer();
			engine.stopConnectionTimer();
			PlayEngine.resetMediaInfo();
			
			// Reads Channel.currentChannel without a null test, so the state-0 callback expects a
			// channel to have been set by the play path.
			if (Channel.currentChannel.getType() == 2) {
				// Type 2 channels (a plain URL opened through processIntent) are marked status 1
				// after an error. After a clean stop, status 2 means the stream really played, and
				// the user is offered to save it through addOrUpdateOneStream.
				if (engine.lastError != 0) {
					Channel.currentChannel.setStatus(1);
				} else {
					if (Channel.currentChannel.isStatus() == 2) {
				        Dialog dlg = Dialog.showDialog(this, 3, getString(R.string.config_save_channel));
				        dlg.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
							@Override
							public void onClickPositiveBtn(Dialog dialog, Object argument) {
								dialog.dismiss();
								addOrUpdateOneStream(Channel.currentChannel.getUrl());
							}

							@Override
							public void onClickNeutralBtn(Dialog dialog, Object argument) {
								
							}

							@Override
							public void onClickNegativeBtn(Dialog dialog, Object argument) {
								dialog.dismiss();
							}
						});
					}
				}
			} else if (Channel.currentChannel.getType() == 0 &&
                       Channel.currentChannel.getChannelId() != -1) {
                // Server channels (type 0 with an id other than -1) report the viewing to the
                // server in the background, with flag 1 when the channel reached the playing
                // status 2.
                AsyncTask task = new AsyncTask(this);
                // The status is read on this thread before the task starts, so the value sent is
                // the one at stop time.
                final int status = Channel.currentChannel.isStatus();

                task.start(Integer.valueOf(Channel.currentChannel.getChannelId()), new IAsyncTask.ITask() {
                    @Override
                    public Object executeTask(Object param) {
						ServerManager.updateViewingChannel(MainActivity.this,
                                (Integer) param,
                                status == 2 ? 1 : 0);
						return null;
					}
				});
			}

			// The queued command runs before the error dialogs below, and nextStream itself holds
			// back play and record commands when lastError is not 0.
			nextStream();
			
			// lastError 2 only logs; 0 and 7 show nothing; any other value not handled in its own
			// case shows errString in a dialog when it is set.
			switch (engine.lastError) {
            case 2:
                CLog.i(tag, "re connect");
                break;
            case 10: { // stream needs user name and password
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.user_password, null);

                final EditText etUser = (EditText) rl.findViewById(R.id.et_user);
                final EditText etPassword = (EditText) rl.findViewById(R.id.et_password);

                AlertDialog.Builder build = new AlertDialog.Builder(this);
                build.setTitle("Stream authentication required !");
                build.setIcon(R.drawable.ic_launcher);
                build.setView(rl);
                build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty user name only shows a toast; a non-empty one replays the
                        // current channel with both credentials.
                        if (etUser.getText().toString().length() != 0) {
                            playWithChannel(Channel.currentChannel,
                                    etUser.getText().toString(), etPassword.getText().toString());
                        } else {
                            Toast.show(MainActivity.this, "Missing authentication credentials", 1);
                        }
                    }
                });
                build.setNegativeButton("Cancel", null);
                build.create().show();
                break;
            }
            case 9: { // recording failed
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.error_record);
                builder.setTitle("Error");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Ok", null);
                builder.setNegativeButton("Help", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showNextLayout(ID_DOCUMENT, null);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            }
            case 0:
            case 7:
                break;
            default:
                if (engine.errString != null) {
                    Dialog.showDialog(this, 4, engine.errString);
                }
                break;
			}
			break;

		case 2: // engine playing
			// Status 2 is what the state-0 branch later reads to decide the save prompt and the
			// viewing report.
			Channel.currentChannel.setStatus(2);
			
			// Reposting after removeCallbacks keeps at most one prompt pending; the counter limit
			// is explained on runShowUpgrading.
			if (Global.proVersionState == 0 &&
					runShowUpgrading.getnShowUpgrading() <= 2) {
				handler.removeCallbacks(runShowUpgrading);
				handler.postDelayed(runShowUpgrading, 120000L);
			}

			break;

        case 3:
            engine.stopConnectionTimer();
            // State 3 frees the audio track and unlocks the screen. Non-pro users watching
            // anything but a local file (type 1) get an interstitial ad.
            if (audioPlayer != null) {
                audioPlayer.flush();
                audioPlayer.stop();
                audioPlayer.release();
                audioPlayer = null;
            }
            unlockScreen();

            if (Channel.currentChannel != null && Channel.currentChannel.getType() != 1 && Global.proVersionState == 0) {
                AdsManager.showInterstitial(MainActivity.this);
            }

            break;
        default:
            break;
		}
	}

	/**
	 * Hands each frame buffer from the engine straight to the home layout for drawing.
	 */
	@Override
	public void updateScreenWithData(ByteBuffer buff) {
		homeLayout.updateScreenWithData(buff);
	}

	/**
	 * Each audio chunk also drives the subtitle refresh, so subtitles update only while audio is
	 * arriving. A null buffer still refreshes the subtitle but writes nothing.
	 */
	@Override
	public void updateAudioWithData(byte[] buffer) {
		if (SubtitleManager.isSubtitleAvailable() == true) {
			displaySubtitle();
		}
        if (buffer == null) {
            return;
        }

		if (audioPlayer != null) {
			audioPlayer.write(buffer, 0, buffer.length);
		}
	}

	/**
	 * Converts the engine clock to milliseconds and shifts it by the subtitle delay in seconds.
	 * For example, 12.5 s with a delay of 2 looks up the cue at 12500 − 2000 = 10500 ms.
	 */
	public void displaySubtitle() {
		final int mSecond = (int)(PlayEngine.getEngine().getCurrentTime() * 1000);
		int delay = SubtitleManager.delay * 1000;
		final String content = SubtitleManager.getCurrentContent(mSecond - delay);
		
		if (content != null) {
			// The screen is updated through runOnUiThread, so it runs on the UI thread whichever
			// thread delivered the audio.
			runOnUiThread(new Runnable() {
				public void run() {
					if (content != null) {
						homeLayout.screen.updateSubtitle(content);
					}
				}
			});
		}
	}

	@Override
	public void setVideoTimer(int timerInterval) {
		homeLayout.setVideoTimer(timerInterval);
	}
	
	@Override
	public void updateBufferStatus(int percent, PlayEngine engine) {
		homeLayout.updateBufferStatus(percent, engine);
	}

	@Override
	public void updateVideoSizeFromEngine(int width, int height) {
		
	}
	
	/**
	 * Maps the engine's format to AudioTrack constants: 1 channel gives mono and any other count
	 * stereo; 8 bits gives 8-bit PCM and any other depth 16-bit. For example, 44100 Hz, 2 channels
	 * and 16 bits give a stereo 16-bit track.
	 */
	@Override
	public void initAudioFromEngine(int samplerate, int channelNumber, int bitResolution) {
		int channelConfig;
		int audioFormat;
		if (channelNumber == 1)
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		else if (channelNumber == 2)
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		else
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;

		if (bitResolution == 8)
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		else if (bitResolution == 16)
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		else
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;

		// The smallest buffer the platform accepts for this format is used, to keep latency low.
		int minBufferSize = AudioTrack.getMinBufferSize(
				samplerate, channelConfig, audioFormat);
		// A previous track is released before a new one is made, so a format change mid-stream
		// does not leak the old track.
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
		try {
			audioPlayer = new AudioTrack(
					AudioManager.STREAM_MUSIC, samplerate,
					channelConfig, audioFormat, minBufferSize,
					AudioTrack.MODE_STREAM);
			audioPlayer.play();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			
			CLog.i(tag, "loi tao audioPlayer");
			// On an invalid format the field ends up null, so updateAudioWithData skips writing
			// and playback continues without sound.
			if (audioPlayer != null) {
				audioPlayer.stop();
				audioPlayer = null;
			}
		}
	}

	/**
	 * Always returns null; audio goes through audioPlayer and updateAudioWithData instead.
	 */
	@Override
	public AudioTrack getAudioTrack() {
		return null;
	}
	
	/**
	 * Shared stop path for playback, recording and the HLS producer. It cancels the casting
	 * upgrade prompt and the connection timer, and stops hardware decoding when decodingType is 0.
	 * Nothing more is done when the engine is already in state 3.
	 */
	private void stopEngine(){
		handler.removeCallbacks(runUpgradeForCasting);
		PlayEngine engine = PlayEngine.getEngine();
		engine.stopConnectionTimer();
		
		// decodingType 0 is the mode whose hardware decoder must be stopped explicitly.
		if (Global.decodingType == 0) {
			engine.stopHardwareDecode();
		}
		if (engine.engineState != 3) {
			if (audioPlayer != null) {
				try {
					audioPlayer.flush();
					audioPlayer.stop();
					audioPlayer.release();
					audioPlayer = null;
				} catch (Exception e) {
					e.printStackTrace();
					// If releasing the track throws, the method returns before asking the engine
					// to stop.
					return;
				}
			}
			
			if (engine != null && engine.engineState != 0) {
				engine.normalStopEngine();
				// The normal stop timer starts only for plain playback; recording and the HLS
				// producer stop without it.
				if (!engine.isbRecording() && !engine.isbRecordHLS()) {
					engine.runNormalStopTimer();
				}
			}
		}
	}
	
	/**
	 * Stops the remote side first (the receiver for VIA_CHROMECAST, the DLNA fragment's casting
	 * for VIA_DLNA), then always stops the local engine through stopEngine.
	 */
	@Override
	public void stopCurrentStream() {
		CLog.i(tag, "stopCurrentStream");
		if (currentPlayMode == PlayMode.VIA_CHROMECAST) {
			VideoCastManager videoCastManager = MainApplication.getCastManager(this);
			if ((videoCastManager != null)) {
				try {
					if(videoCastManager.isConnected()){
						videoCastManager.stop();
					}					
				} catch (Exception e) {
					Log.e("Stop media chromecast failed");
				} finally {
					// The status refresh runs in finally, so the label and the producer cleanup
					// happen even when stopping the receiver throws.
					updateChromecastStatus();
				}
			} else {
				homeLayout.screen.dismissChromecastLayout();
			}
		} else if (currentPlayMode == PlayMode.VIA_DLNA) {
			// The DLNA fragment is found by the tag "fragment_1"; if it is absent or of another
			// type, only the local engine is stopped.
			if (DLnA.upnpServiceController != null) {
				Fragment frag = this.getSupportFragmentManager().findFragmentByTag("fragment_1");
				if (frag instanceof DLnAFragment) {
					CLog.i(tag, "find DLnAFragment");
					((DLnAFragment) frag).stopCasting();
				}
			}
		}
		stopEngine();
		
		
	}

	/**
	 * Called by the engine to fall back from decoding type 0. It picks decoding 1 when OpenGL ES
	 * 2.0 is available and 2 otherwise, and remembers the URL so that playWithStream uses decoding
	 * 1 for it next time.
	 */
	@Override
	public void switchSoftwareDecoding(String channelUrl) {
		Toast.show(this, R.string.switch_decoding, 1);

		if (Tools.isOpenGL20Available(this)) {
			Global.decodingType = 1;
		} else {
			Global.decodingType = 2;
		}

		Channel.addUrlSoftwareDecoding(channelUrl);
	}

	@Override
	public void requestRender() {
		
	}
	
	@Override
	public void updateInterfaceForPreviewEngine(PlayEngine engine) {
		CLog.i(tag, "preview status =" + engine.statePreviewEngine);
		if (engine.statePreviewEngine == 1) {
		}
	}
	
	/**
	 * Records each preview result on the matching user channel. Statuses 1 and 2 store the update
	 * time per URL; status 1 saves the frame as the thumbnail and status 2 deletes it. The
	 * live-stream fragment is then told to redraw. An unknown id does nothing.
	 */
	@Override
	public void updateStatusChannelForPreviewEngine(int statusChannel, long idChannel, Object data, int width,
			int height) {
		Channel channel = Channel.getUserChannelsById(idChannel);
		ArrayList<Channel> channels = Channel.getUserChannel();
		if (channel != null) {
			CLog.i(tag, "Preview " + channel.getName() + " with status = " + statusChannel);
			channel.setPreviewingState(statusChannel);
			
			//only one channel keeps state 3, the others fall back to 4
			if (statusChannel == 3 && channels != null) {
				for (Channel c : channels) {
					if (!c.equals(channel) && c.getPreviewingState() == 3) {
						c.setPreviewingState(4);
					}
				}
			}
			
			// The time is stored per channel URL under "share_reference_time_update_preview".
			if (statusChannel == 1 || statusChannel == 2) {
				Tools.setSharedPreferences(this, "share_reference_time_update_preview", channel.getUrl(),
						Utils.getCurrentDate());
			}
			
			if (statusChannel == 1) {
				//save preview frame as channel thumbnail
				Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				// copyPixelsFromBuffer needs width × height × 4 bytes for ARGB_8888; a 320 × 180
				// preview needs 230400 bytes, and the call throws if the buffer holds fewer.
				ByteBuffer buffer = (ByteBuffer) data;
				thumb.copyPixelsFromBuffer(buffer);
				// The old thumbnail is deleted before saving, and the image cache entry for that
				// path is cleared so the new frame is shown.
				String path = channel.getThumbPath();
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				Tools.saveImage(thumb, path);
				UrlImageViewHelper.cleanFile(this, channel.getThumbPath());
			} else if (statusChannel == 2) {
				File file = new File(channel.getThumbPath());
				if (file.exists()) {
					file.delete();
				}
			}
			
			Fragment frag = rightMenu.getFragment(LiveStreamFragment.POSITION);
			if (frag instanceof LiveStreamFragment) {
				((LiveStreamFragment) frag).notifyPreviewChannelChange();
			}
		}
	}
	
	/**
	 * Returns a one-element list with the channel's URL, or null when the id is not a known user
	 * channel.
	 */
	@Override
	public ArrayList<String> getListUrlOfChannel(long idChannel) {
		ArrayList<String> result = new ArrayList<>();
		Channel channel = Channel.getUserChannelsById(idChannel);
		if (channel != null) {
			result.add(channel.getUrl());
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * The hardware decoder draws into the home screen's SurfaceView; getSurfaceSWDecode returns
	 * the software target.
	 */
	@Override
	public SurfaceView getSurfaceView() {
		return homeLayout.screen.getSurfaceViewHW();
	}
	
	public Object getSurfaceSWDecode(){
		return homeLayout.screen.getSurfaceSW();
	}
	
	/**
	 * Called by the engine when it stops. Software bitmap drawing is stopped only for decoding
	 * type 2; the audio track is released with errors logged only.
	 */
	public void stopDrawBitmapAndPlayAudio(){
		CLog.i(tag,"stop draw bitmap is called form ENGINE");
		if (homeLayout != null) {
			if (Global.decodingType == 2) {
				homeLayout.screen.stopDrawBitmapSW();
			}
		}
		
		// audio player
		if (audioPlayer != null) {
			try {
				audioPlayer.flush();
				audioPlayer.stop();
				audioPlayer.release();
				audioPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds a Facebook status from the app name, the share text, a link that depends on
	 * Device.deviceVendor, and a fixed image, then posts it through the shared FacebookUtils.
	 */
	public void shareAppOnFacebook() {
		FacebookUtils.FACEBOOK_STATUS status = null;
		String name = getString(com.mopub.mobileads.R.string.app_name);
		String msg = getString(R.string.txt_share_app);
		String link;
		String urlImage = "http://edge.vendor.example/icon_256.png";
        if(Device.deviceVendor.equals("samsung")) {
        	link = "http://apps.samsung.com/mercury/topApps/topAppsDetail.as?productId=YOUR_SAMSUNG_PRODUCT_ID";
        } else {
        	link = ServerConfig.marketUrl;
        }
		
		status = new FacebookUtils.FACEBOOK_STATUS(name, msg, link, urlImage);
		facebookUtils.postStatus(status);
	}
	
	/**
	 * Dispatches left-menu item ids. Most branches end by closing the drawer. The ids 24 and 26
	 * paths return early when nobody is logged in, which leaves the drawer open behind their
	 * dialog. RunShowUpgrading also calls this method with a null menu.
	 */
	@Override
	public void onItemMenuClick(LeftMenuDrawerView menu, Object param) {
		Item item = (Item) param;
		int itemId = item.getId();
		// Item 33 opens messages, 1 login, 7 home, 21 quick help and 22 the user guide; the web,
		// mail, market and Facebook items below hand off to other apps.
		if (itemId == 33) {
			showNextLayout(ID_MESSAGES, null);
			
		} else if(itemId == 1) {
			showNextLayout(ID_LOGIN, null);
			
		} else if (itemId == 19) {
			Tools.openWeb(this, Constants.PATH_FORUM);
			
		} else if (itemId == 7) {
			showNextLayout(ID_HOME, null);
			
		} else if (itemId == 14) {
			String[] recipients = {"support@vendor.example"};
			String subject = "["+ getString(com.mopub.mobileads.R.string.app_name) +" for Android] Feedback of version "+ Global.VERSION_NAME;
			Tools.sendEmail(recipients, subject, "", this);
			
		} else if(itemId == 18) {
			Dialog dialog = Dialog.showDialog(this, 3, getString(R.string.config_logout));
			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
				
				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
					onLogoutDone(param);
				}
				
				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {
					
				}
				
				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {
					dialog.dismiss();
				}
			});
			
		} else if (itemId == 16) {
			shareAppOnFacebook();
		} else if(itemId == 13) {
			Tools.sendEmail(null, 
							getString(com.mopub.mobileads.R.string.app_name), 
							(getString(com.mopub.mobileads.R.string.app_name) + " - "+ getString(R.string.txt_share_app)+"\n")+ ServerConfig.marketUrl, 
							this);
		} else if(itemId == 17) {
			Tools.openMarketMDCProduct(this);
		} else if(itemId == 15) {
			Tools.openMarket(this, Device.packageName);
		} else if(itemId == 20) {
			Popup.showAtLocation(this, vfMain,null,-1,new int[]{4, Device.width, Device.height, Gravity.CENTER, 0, 0,1});
		}else if (itemId == 21) {
			showNextLayout(ID_HELP, null);
		} else if (itemId == 22) {
			showNextLayout(ID_DOCUMENT, null);
		} else if (itemId == 23) {
			Tools.openFacebookPage(this, "YOUR_FACEBOOK_PAGE_ID");
		} else if (itemId == 25) {
			// Promo code flow: dialog 14 returns the typed code. Without a login, dialog 20 lets
			// the user upgrade anyway (positive, keyed to the device id hash) or log in first
			// (negative: stored credentials if any, else the login layout).
			Dialog dUpgrade = Dialog.showDialog(this, 14, null);
			dUpgrade.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
					final String code = (String) param;
					if (User.user == null) {
						Dialog d = Dialog.showDialog(MainActivity.this, 20, MainActivity.this.getString(R.string.txt_login_request_to_upgrade));
						d.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

							@Override
							public void onClickPositiveBtn(Dialog dialog, Object param) {
								upgradeProVersionByPromoCode(code);
							}

							@Override
							public void onClickNeutralBtn(Dialog dialog, Object param) {
								
							}

							@Override
							public void onClickNegativeBtn(Dialog dialog, Object param) {
								// loginAutomatically returns true when stored credentials started
								// a login, in which case the login layout is not shown.
								if (loginAutomatically()) {
									return;
								}

								showNextLayout(1, null);
							}
						});
					} else {
						upgradeProVersionByPromoCode(code);
					}
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {
					
				}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {
					
				}
			});
					
		} else if (itemId == 24) {
			
			// Same login-or-continue pattern as the promo code flow, ending in the browser
			// purchase page.
			if (User.user == null) {
				Dialog d = Dialog.showDialog(this, 20, this.getString(R.string.txt_login_request_to_upgrade));
				d.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

					@Override
					public void onClickPositiveBtn(Dialog dialog, Object param) {
						upgradeProVersionByPaypal();
					}

					@Override
					public void onClickNeutralBtn(Dialog dialog, Object param) {
						
					}

					@Override
					public void onClickNegativeBtn(Dialog dialog, Object param) {
						if (loginAutomatically()) {
							return;
						}

						showNextLayout(1, null);
					}
				});
				// Returning here skips closeNavigationDrawer.
				return;
			} else {
				upgradeProVersionByPaypal();
			}
		} else if (itemId == 26) {
			
			if (User.user == null) {
				Dialog d = Dialog.showDialog(this, 20, this.getString(R.string.txt_login_request_to_upgrade));
				d.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

					@Override
					public void onClickPositiveBtn(Dialog dialog, Object param) {
						upgradeProVersionByAmazon();
					}

					@Override
					public void onClickNeutralBtn(Dialog dialog, Object param) {
						
					}

					@Override
					public void onClickNegativeBtn(Dialog dialog, Object param) {
						if (loginAutomatically()) {
							return;
						}
						
						showNextLayout(1, null);
					}
				});
				return;
			} else {
				upgradeProVersionByAmazon();
			}
		} 
		else if (itemId == 30) {
			// Broadcasting needs a login. Without a broadcast channel, a popup to create one
			// opens; otherwise the camera streaming activity starts directly.
			if (User.user == null) {
				Dialog _d = Dialog.showDialog(this, 3, getString(R.string.login_request_to_start_broadcasting));
				_d.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
					
					@Override
					public void onClickPositiveBtn(Dialog dialog, Object param) {
						if(loginAutomatically()) {
							return;
						}
						
						showNextLayout(1, null);
					}
					
					@Override
					public void onClickNeutralBtn(Dialog dialog, Object param) {
						
					}
					
					@Override
					public void onClickNegativeBtn(Dialog dialog, Object param) {
						
					}
				});
			} else if (!Channel.hasBroadcastChannel()) {
				// The new channel has no name or URL, so the popup starts empty.
				Channel channel = new Channel();
				channel.setName(null);
				channel.setUrl(null);
				channel.setDescription("");
				
				int[] dimesion = {6, Device.width, -2, Gravity.BOTTOM, 0, 0, 1};
				
				Popup popup = Popup.showAtLocation(this, vfMain, channel, R.style.animation_push_down_to_up, dimesion);
				popup.setController(this);
			} else {
				//Start broadcast activity directly
				String broadcastChannelCode = (String) Tools.getSharedPreferences(this, "38", null);
				// Channel choice: the code saved under "38" is looked up. With no saved code, the
				// first broadcast channel is used and its code saved. If the saved code is not
				// found, the first broadcast channel is used without saving.
				Channel brChannel;
				
				if (broadcastChannelCode == null) {
					//Take first channel as default broadcast channel
					brChannel = Channel.getBroadcastChannels().get(0);
					//Save this channel for later use
					Tools.setSharedPreferences(this, "38", brChannel.getCode());
				} else {
					brChannel = Channel.getChannelByCode(broadcastChannelCode);
				}
				
				if (brChannel == null) {
					brChannel = Channel.getBroadcastChannels().get(0);
				}
				
				// The channel travels to the camera activity as the "Channel" extra.
				Intent innt = new Intent(this, StreamingCameraActivity.class);
				innt.putExtra("Channel", brChannel);
				startActivity(innt);
			}
		} else if (itemId == 32) {
			Tools.openWeb(this, Constants.PATH_MANAGE_STREAM);
		} else if (itemId == 31) {
			Tools.openWeb(this, Constants.PATH_MDC_STORE);
		} else if (itemId == 34) {
			onAddOneStreamClickListener();
		} else if (itemId == 35) {
			Tools.openWeb(this, "http://www.vendor.example");
		}
		
		// Closes the drawer after most items, including those that open another activity or app.
		closeNavigationDrawer();
	}

	@Override
	public void OnClickRightMenu(View v, Object param) {
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(Gravity.RIGHT);
		}
	}

	@Override
	public void OnClickLeftMenu(View v, Object param) {
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}
	
	@Override
	public void onRegisterClickListener(View v, Object param) {
		showNextLayout(ID_REGISTER, param);
	}
	
	public void loginViaFacebook() {
		facebookUtils.loginFacebook();
	}
	
	public void postToFacebook(String message, String name, String caption, String des,
								String link, String linkImage) {
		FacebookUtils.FACEBOOK_STATUS status = new FacebookUtils.FACEBOOK_STATUS(name, message, link, linkImage);
		facebookUtils.postStatus(status);
	}
	
	/**
	 * A User param becomes the current user: the home layout is shown, the menus and messages
	 * refresh, and the account type is stored under "3" with the email under "1" or the Facebook
	 * id under "28". A String param is a failure message. Whatever the param, the pro key is then
	 * checked and the right menu refreshed.
	 */
	@Override
	public void onLoginDone(Object param) {
		CLog.i(tag, "on login done with param = "+ param);
		
		if (param instanceof User) {
			User.setUser((User) param);
			
			Toast.show(this, "Logged in with id " + User.user.getNickName(), 1);

			//show home layout 
			showNextLayout(ID_HOME, param);
			
			//update profile information
			leftMenu.update();

			//update left menu: message layout
			MessagesLayout.getMessageStatic(this);
			
			//save some user information
			int typeAccount = User.user.getType();
		   	// Key "3" is the account type that later drives loginAutomatically and the pro-key
		   	// user id.
		   	Tools.setSharedPreferences(this, "3", typeAccount);
		   	
			if (typeAccount == 0) {
				Tools.setSharedPreferences(MainActivity.this, "1", User.user.getEmail());
			} else if (typeAccount == 1) {
				Tools.setSharedPreferences(MainActivity.this, "28", User.user.getFacebookId());
			}
			
			//Update user channel playback
			homeLayout.updateCurrentChannel(Channel.currentChannel);
		} else if (param instanceof String) {//if request login, register failed
			Toast.show(this, (String) param, 1);
		}
		
		// The local key is checked first; the server is queried only when it does not yield pro,
		// without progress or result dialogs.
		checkLocalProVersionKey();
		
		if (Global.proVersionState == 0) {
			getProVersionKeyOnServer(false, false);
		}
		//Update right menu
		rightMenu.refreshUserChannel();
	}
	
	/**
	 * Needs an order id stored under "30" by a successful key fetch; with none it returns after
	 * closing the drawer. A running info task is stopped before a new one starts.
	 */
	public void getProVersionInfo() {
		
		closeNavigationDrawer();
		
		final int orderId = (Integer) Tools.getSharedPreferences(MainActivity.this, "30", -1);
		if (orderId == -1) {
			return;
		}
		
		if (Global.taskGetProVersionInfo != null) {
			Global.taskGetProVersionInfo.stop();
		} 
		
		Global.taskGetProVersionInfo = new AsyncTask(MainActivity.this);
		Global.taskGetProVersionInfo.configProcessDialog(0, false, true, "Getting infomation...");
		Global.taskGetProVersionInfo.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				// A ProVersionInfo result opens a details dialog; a String result is an error
				// shown as a toast.
				if (result instanceof ProVersionInfo) {
					Dialog.showDialog(MainActivity.this, 15, result);
				} else if (result instanceof String){
					Toast.show(MainActivity.this, (String) result, 0);
				}
			}
		});
		
		Global.taskGetProVersionInfo.start(null, new IAsyncTask.ITask() {
			
			@Override
			public Object executeTask(Object param) {
				return ServerManager.getProVersionInfo(MainActivity.this, orderId);
			}
		});
	}
	
	//Executing process when log out user on LEFT MENU
	public void onLogoutDone(Object param) {
		// The user-channel task is stopped and the right menu logged out only when such a task
		// exists.
		if (Global.taskGetUserChannel != null) {
			Global.taskGetUserChannel.stop();
			rightMenu.logout();// roll off fragment
		}
		
		// logout facebook
		if (User.user != null && User.user.getType() == 1) {
			// Only a Facebook account (type 1) has its open session closed and its token cleared.
			Session fbs = Session.getActiveSession();
			
			if (fbs != null && !fbs.isClosed()) {
				fbs.closeAndClearTokenInformation();
			}
		}
		
		// Pro status is reset and the stored key, order id and other user data keys are removed
		// before User.logout, so nothing from the old account is left to validate.
		Global.proVersionState = 0;//re-config pro version data
		
		//Remove some information
		Tools.removeSharedPreferences(this, "27");
		Tools.removeSharedPreferences(this, "30");
		Tools.removeSharedPreferences(this, "38");
		Tools.removeSharedPreferences(this, "35");
		Tools.removeSharedPreferences(this, "37");
		Tools.removeSharedPreferences(this, "36");
		Tools.removeSharedPreferences(this, "31");
		Tools.removeSharedPreferences(this, "32");
		Tools.removeSharedPreferences(this, "33");
		Tools.removeSharedPreferences(this, "34");

		User.logout(this);
		leftMenu.update();

		rightMenu.notifyUserChannelChange();// refresh fragment after user logout
		
		// Asks the server again for a key tied to the device id hash, since no account is logged
		// in now.
		getProVersionKeyOnServer(false, false);
		MessagesLayout.clear();
		if (messagesLayout != null) {
			messagesLayout.notifyMessagesChange();
		}
	}

	/**
	 * Stores the new account's email, its password as an MD5 hash and account type 0, which
	 * loginAutomatically then uses to log in.
	 */
	@Override
	public void onSuccessRegister(String email, String pass) {
		Tools.setSharedPreferences(this, "1", email);
		Tools.setSharedPreferences(this, "2", Utils.md5(pass));
		Tools.setSharedPreferences(this, "3", Integer.valueOf(0));
		loginAutomatically();
	}
  
	/**
	 * Only the first URL decides the decoder. A URL that needed a software fallback gets decoding
	 * 1 when the saved setting (key "15") is 0; otherwise the saved setting applies. Duration and
	 * the hardware stop flag are reset before each play.
	 */
	public void playWithStream(Object[] url,String sUser,String sPassword) {
		if(url != null && url.length != 0) {
			PlayEngine.getEngine().duration = 0;
			if(Channel.lUrlSoftwareDecoding != null &&  Channel.lUrlSoftwareDecoding.contains((String)url[0]) && 
					(Integer)Tools.getSharedPreferences(this, "15", Constants.DEFAULT_DECODING)==0) {
				Global.decodingType = 1;
			}
			else Global.decodingType = (Integer)Tools.getSharedPreferences(this, "15", Constants.DEFAULT_DECODING);
			HardwareDecode.bStop = false;
			PlayEngine.getEngine().playStreamURL(url,sUser,sPassword);
		}
	}
	
	public void playWithChannel(Channel channel,String sUser,String sPassword) {
		PlayMode playMode = PlayMode.NORMAL;
		VideoCastManager castManger = MainApplication.getCastManager(this);
		// Mode choice: a connected cast manager means Chromecast, otherwise a selected UPnP
		// renderer means DLNA, otherwise normal playback. DLnA.upnpServiceController must already
		// exist, as init ensures.
		if(castManger != null && castManger.isConnected()) {
			playMode = PlayMode.VIA_CHROMECAST;
			CLog.i(tag, "");
		}
		else if(DLnA.upnpServiceController.getSelectedRenderer() != null) {
			playMode = PlayMode.VIA_DLNA;
		}
		playWithChannel(channel,sUser,sPassword,playMode);
		
	}
	
	/**
	 * A null channel opens the right drawer so the user can pick one.
	 */
	public void playWithChannel(Channel channel,String sUser,String sPassword,PlayMode playMode) {
		if(channel == null) {
			mDrawerLayout.openDrawer(Gravity.RIGHT);
		}
		else {
			// Otherwise the home layout is shown, the drawer closed, the UPnP renderer cleared
			// unless the mode is DLNA, and the cast session dropped unless the mode is Chromecast.
			if(currentIdLayout != ID_HOME)
				showNextLayout(ID_HOME, null);
			closeNavigationDrawer();
			
			//check upnp
			if(playMode != PlayMode.VIA_DLNA)
				DLnA.upnpServiceController.setSelectedRenderer(null);
			//check chrome cast
			if(playMode != PlayMode.VIA_CHROMECAST) {
				VideoCastManager castManger = MainApplication.getCastManager(this);
				if(castManger != null) {
					try {
						if(castManger.isConnected())
							castManger.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			PlayEngine engine = PlayEngine.getEngine();
			
			// While the engine is in state 3 the request is only met with a toast and is not
			// queued.
			if(engine.engineState == 3) {
				Toast.show(this, "Stopping...", 0);
			}
			else if(engine.engineState == 2 || engine.engineState == 1) {
				// A busy engine (1 or 2) parks the request as command 0, 6 or 7 by mode and stops
				// the stream. For example, picking Chromecast while another stream plays queues 6;
				// the state-0 callback then runs nextStream, which calls this method again with
				// VIA_CHROMECAST.
				int command = 0;
				if(playMode == PlayMode.VIA_CHROMECAST)
					command = 6;
				else if(playMode == PlayMode.VIA_DLNA)
					command = 7;
				
				Global.nextCommand = new Command(command, channel);
				stopCurrentStream();
		
			}
			else {
				// Idle engine: the mode is recorded for stopCurrentStream, the queue cleared and
				// the channel's JSON saved under "48".
				currentPlayMode = playMode;
				Global.nextCommand = null;

				try {
					Tools.setSharedPreferences(this, "48", channel.toJson().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				// The pause position is reset only when a different channel is chosen.
				if(!channel.equals(Channel.currentChannel))
					engine.setPausePostion(-1.0f);
				
				// Remote modes only prepare the local producer here; the remote device is pointed
				// at it when the producer reaches state 4.
				if(playMode == PlayMode.VIA_CHROMECAST) {
					homeLayout.updateCurrentChannel(channel);
					playOnChromecastDevice(channel);
				}
				else if(playMode == PlayMode.VIA_DLNA) {
					homeLayout.updateCurrentChannel(channel);
					playOnDLnADevice(channel);
				} else if(!engine.isPausing()) {
					// A fresh normal play clears old subtitles.
					homeLayout.updateCurrentChannel(channel);
					SubtitleManager.timedText = null;
					// A local file (type 1) with a subtitle path loads the subtitles first when
					// subtitles are on. Playback starts in the completion callback even if loading
					// fails, and the method returns so it does not start twice.
					if(SubtitleManager.bSubtitle && channel.getType() == 1 && channel.getSubtitlePath() != null) {
						if(Global.taskGetSubtitle != null) {
							Global.taskGetSubtitle.stop();
						}
						Global.taskGetSubtitle = new AsyncTask(this);
						Global.taskGetSubtitle.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
							
							@Override
							public void onPreExucute(Object pram) {
								homeLayout.screen.showStatusLayout(getString(R.string.loading_subtitle));
							}
						});
						Global.taskGetSubtitle.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
							
							@Override
							public void onComplete(int command, MainActivity controller, Object result) {
								if((Boolean)result == false) {
									Toast.show(MainActivity.this, R.string.error_load_subtitle, 0);
								}
								playWithStream(new Object[]{channel.getUrl()},sUser,sPassword);
								
							}
						});
						Global.taskGetSubtitle.start(channel.getSubtitlePath(), new IAsyncTask.ITask() {
							
							@Override
							public Object executeTask(Object param) {
								return SubtitleManager.getSubtitle((String)param);
							}
						});
						return;
					}
					
					playWithStream(new Object[]{channel.getUrl()},sUser,sPassword);
				}
				else{
					// While paused, the stream is replayed without updating the current channel or
					// reloading subtitles.
					playWithStream(new Object[]{channel.getUrl()},sUser,sPassword);
				}
				
			}

			
		}
	}
	
	public void playWithChannel(Channel channel) {
		playWithChannel(channel,"","");
	}
	
	/**
	 * Passes the pause point as a fraction of the duration; 30 s into a 120 s file gives 0.25.
	 */
	public void pauseCurrentStream() {
		PlayEngine engine = PlayEngine.getEngine();
		engine.pauseStream(engine.getCurrentTime() / Channel.currentChannel.getDurationBySecond());
		
	}
	
	/**
	 * Only a real change is applied. While playing with decoding type 0, it is refused unless both
	 * codecs are known and the video codec is "h264". The choice is saved under "15", and a
	 * playing stream is restarted through command 0 and stopCurrentStream.
	 */
	@Override
	public void onSettingChangeDecodingType(int pos) {
		if(pos != Global.decodingType) {
			PlayEngine engine = PlayEngine.getEngine();
			if(engine.engineState == 2 && Global.decodingType == 0) {
				String videoCodec = engine.videoCodec;
				String audioCodec = engine.audioCodec;
				if(videoCodec == null || audioCodec == null || !videoCodec.equals("h264") ) {
					Toast.show(this, R.string.decoding_no_support, 0);
					return;
				}
			}
			
				
			Global.decodingType = pos;
			Tools.setSharedPreferences(this, "15", Global.decodingType);
			if(engine.engineState == 2) {
				Global.nextCommand = new Command(0, Channel.currentChannel);
				stopCurrentStream();
			}
		}
	}

	/**
	 * Locking works only while playing (state 2) and also fixes the orientation. Unlocking frees
	 * the orientation unless onRotationScreen has pinned it through Global.bLockScreen.
	 */
	@Override
	public void onLockScreen(View view, Object data) {
		Boolean bLockScreen = (Boolean) data;
		if(bLockScreen) {
			if(PlayEngine.getEngine().engineState == 2) {
				homeLayout.lockScreen();
				DisplayUtils.lockOrientation(this);
			}
		}
		else {
			unlockScreen();
			if(!Global.bLockScreen)
				DisplayUtils.unlockOrientation(this);
		}
	}
	
	public void unlockScreen() {
		homeLayout.unlockScreen();
	}
	
	/**
	 * The zoom cycles only while playing, and each step is saved under "16".
	 */
	@Override
	public void onAdjustScreen(View view, Object data) {
		if(PlayEngine.getEngine().engineState == 2) {
			Global.zoomType = Global.getNextZoomType();
			homeLayout.onAdjustScreen(Global.zoomType);
			Tools.setSharedPreferences(this, "16", Global.zoomType);
		}
	}

	/**
	 * Orientation value 0 is passed through and any other value becomes 1. Global.bLockScreen is
	 * set so that unlocking the screen keeps this rotation.
	 */
	@Override
	public void onRotationScreen(View view, Object data) {
		int orientation = (Integer)data;
		Global.bLockScreen = true;
		if(orientation == 0) {
			DisplayUtils.setOrientation(this, 0);
		}
		else
			DisplayUtils.setOrientation(this, 1);
		
	}
	
	@Override
	public void onShowInfoVideo(View view, Object data) {
		homeLayout.showInfoVideo();
	}

	public void hideMenubar() {
		homeLayout.screen.hideMenuBar();
	}
	/**
	 * Every recording channel with this URL gets the duration. Only the first matching local
	 * channel gets it, and that one is also persisted per URL. The frame is then saved as the
	 * local video's thumbnail, replacing any old file.
	 */
	@Override
	public void onUpdateMediaInfoOfLocalChannel(Object buffer, int width,
			int height, int duration, String url) {
		CLog.i(tag, "update url= " + url);
		if(Channel.recordingChannels != null)
		for(int i = 0 ; i < Channel.recordingChannels.size(); i++) {
			Channel c = Channel.recordingChannels.get(i);
			if(c.getUrl().equals(url)) {
				c.setDurationBySecond(duration);
			}
		}
		if(Channel.localChannels != null)
			for(int i = 0 ; i < Channel.localChannels.size(); i++) {
				Channel channel = Channel.localChannels.get(i);
				if(channel.getUrl().equals(url)) {
					Tools.setSharedPreferences(this, "share_reference_duration", url, duration);
					channel.setDurationBySecond(duration);
					break;
				}
			}
		// The buffer must hold width × height × 4 bytes for ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer((ByteBuffer) buffer);
		String path = Channel.getThumbLocalVideoPath(url);
		File file = new File(path);
		if(file.exists())
			file.delete();
		
		Tools.saveImage(bitmap, path);
	}
	/**
	 * Unlike the previous method, every matching local channel is updated. A thumbnail is taken
	 * from the file only for ".mp4" URLs whose duration is not -2.
	 */
	@Override
	public void onUpdateDurationOfLocalChannel(String url, int duration) {
		CLog.i(tag, "update duration url= " + url);
		if(Channel.recordingChannels != null)
		for(Channel c : Channel.recordingChannels) {
			if(c.getUrl().equals(url)) {
				c.setDurationBySecond(duration);
			}
		}
		if(Channel.localChannels != null)
			for(int i = 0 ; i < Channel.localChannels.size(); i++) {
				Channel channel = Channel.localChannels.get(i);
				if(channel.getUrl().equals(url)) {
					Tools.setSharedPreferences(this, "share_reference_duration", url, duration);
					channel.setDurationBySecond(duration);
				}
			}
		if(url.endsWith(".mp4") && duration != -2) {
			Bitmap  bitmap = Utils.getThumbOfMediaFile(url);
			String path = Channel.getThumbLocalVideoPath(url);
			File file = new File(path);
			if(file.exists()) {
				file.delete();
			}
			Tools.saveImage(bitmap, path);
		}
		
	}


	/**
	 * Shows the login layout only when no stored account type allowed an automatic login.
	 */
	@Override
	public void onLoginClickListener(View view, Object param) {
		if(!loginAutomatically()) {
			showNextLayout(ID_LOGIN, null);
			closeNavigationDrawer();
		}
	}
	
	/**
	 * Reads the account type saved under "3". Type 0 logs in with the stored email and hash, and a
	 * false return refreshes the right menu. Type 1 starts Facebook login. Any other value calls
	 * onLoginDone(null). Returns true only for types 0 and 1.
	 */
	public boolean loginAutomatically() {
		int typeLogin = (Integer) Tools.getSharedPreferences(this, "3", -1);
		
		boolean bFounded = false;
		if(typeLogin == 0) {
			boolean bLogin = User.loginMDC(this, new IUser.setOnLoginAutoResult() {
				
				@Override
				public void onLoginAutoResult(Object result) {
					onLoginDone(result);
				}
			});
			bFounded = true;
			if(!bLogin)
				rightMenu.refreshUserChannel();
		}
		else if(typeLogin  == 1) {
			loginViaFacebook();
			bFounded = true;
		}
		else {
			// This still runs the pro key check and the menu refresh for anonymous use.
			onLoginDone(null);
		}
		return bFounded;
	}
	
	/**
	 * Validates the key stored under "27" against a user id: the stored email (type 0) or Facebook
	 * id (type 1) when logged in, otherwise the MD5 of the device id. No key, or a logged-in
	 * account with no stored id, means not pro.
	 */
	public void checkLocalProVersionKey() {
		CLog.i(tag, "prokey: check local pro version key start");
		String key = (String) Tools.getSharedPreferences(this, "27", null);
		if(key == null) {
			CLog.i(tag, "prokey: not found local key");
			Global.proVersionState = 0;
		}
		else {
			//check version key
			String usename = null;
			if(User.user != null) {
				int typeAccount = (Integer)Tools.getSharedPreferences(this, "3", -1);
				if(typeAccount == 0) {
					usename = (String) Tools.getSharedPreferences(this, "1", null);
				}
				else if(typeAccount == 1) {
					usename = (String) Tools.getSharedPreferences(this, "28", null);
				}
				else {
					usename = Utils.md5(Utils.getImei_AndroidId(this));
				}
			}
			else {
				usename = Utils.md5(Utils.getImei_AndroidId(this));
			}
			
			if(usename == null) {
				CLog.i(tag, "prokey: not found facebook id or email");
				Global.proVersionState = 0;
			}
			else {
				// The menus are refreshed only after a key was actually checked.
				checkKey(this,key, usename, "Live Media Player");
				updateViewAfterCheckProVersionKey();
			}
		}
	}
	
	/**
	 * Registers this activity as the purchase listener and asks for the store user id; purchase
	 * results arrive in onPurchaseResponseSuccess.
	 */
	private void setupIAPOnCreate() {
		CLog.i(tag, "setupIAPOnCreate");
    	MyPurchasingObserver purchasingObserver = new MyPurchasingObserver(this);
    	purchasingObserver.setListener(this);
        PurchasingManager.registerObserver(purchasingObserver);
        PurchasingManager.initiateGetUserIdRequest();
	}
	
	/**
	 * Pro status cancels both pending upgrade prompts and removes ads; the left menu is refreshed
	 * either way.
	 */
	public void updateViewAfterCheckProVersionKey() {
		if(Global.proVersionState == 1) {
			handler.removeCallbacks(runShowUpgrading);
			handler.removeCallbacks(runUpgradeForCasting);
			AdsManager.destroyAds();
		}
		leftMenu.update();
	}
	
	/**
	 * Customer type is the stored account type 0 or 1 when logged in, otherwise 3 with the device
	 * id hash. For example, a logged-in user with no stored type reads -1, falls into the last
	 * branch and becomes type 3. Any running key task is stopped before a new one starts.
	 */
	public void getProVersionKeyOnServer(boolean bShowProgressDialog, final boolean bShowResult) {
		String usename = null;
		int type = 3;
		if(User.user != null) {
			type = (Integer) Tools.getSharedPreferences(this, "3", -1);
			if( type == 0) {
				usename = (String) Tools.getSharedPreferences(this, "1", null);
			}else if( type == 1) {
				usename = (String) Tools.getSharedPreferences(this, "28", null);
			}
			else {
				usename = Utils.md5(Utils.getImei_AndroidId(this));
				type = 3;
			}
		}
		else {
			usename = Utils.md5(Utils.getImei_AndroidId(this));
		}
		
		
		
		if(usename == null) {
			CLog.i(tag, "prokey: not found facebook id or email");
			Global.proVersionState = 0;
		}
		else {
				final String CustomerType = String.valueOf(type);
				final String CustomerName = usename;
				final String IMEI = Utils.getImei_AndroidId(this);
				final String ApplicationVersion = Global.VERSION_NAME;

				if(Global.taskGetProVersionKey != null)
					Global.taskGetProVersionKey.stop();
				Global.taskGetProVersionKey = new AsyncTask(this);
				Global.taskGetProVersionKey.setRunImmediately(true);
				if(bShowProgressDialog)
					Global.taskGetProVersionKey.configProcessDialog(0, false, true,"Checking the key...");
				
				Global.taskGetProVersionKey.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onComplete(int command, MainActivity controller,
							Object result) {
						// A ProKey result stores the key under "27" and, unless it is -1, the
						// order id under "30", then validates it locally. bShowResult decides
						// whether the outcome or the server's message is shown.
						if(result instanceof ServerManager.ProKey) {
							String key = ((ServerManager.ProKey)result).getKey();
							int orderId = ((ServerManager.ProKey)result).getOrderId();
							Tools.setSharedPreferences(MainActivity.this, "27", key);
							if(orderId != -1)
								Tools.setSharedPreferences(MainActivity.this, "30", orderId);
							checkLocalProVersionKey();
							if(bShowResult) {
								if(Global.proVersionState == 1)
									Dialog.showDialog(MainActivity.this, 2,
										getString(R.string.upgrade_pro_version_successfull), getString(R.string.congratulation), R.drawable.ic_launcher);
							}
						}
						else if(result instanceof String) {
							CLog.i(tag, "prokey : get pro version key on server return :" + result);
							if(bShowResult)
								Dialog.showDialog(MainActivity.this, 2, result);
						}
					}
				});
				
				Global.taskGetProVersionKey.start(null,new IAsyncTask.ITask() {
					
					@Override
					public Object executeTask(Object param) {
						return ServerManager.getProVersionKey(MainActivity.this, CustomerName, CustomerType, "Live Media Player", IMEI, ApplicationVersion);
					}
				});
		}
				
	}
	
	/**
	 * Sends the purchase to the server as the key "<userId> - <sku>", for example "U1 - SKUX",
	 * together with the same customer type and name rules as getProVersionKeyOnServer. On success
	 * the returned key is stored and checked as in the other upgrade paths.
	 */
	public void afterUpgradeProVersionByAmazon(String userId, String proVersion) {
        final String key = userId + " - " + proVersion;
		String usename = null;
		int type = 3;
		if(User.user != null) {
			type = (Integer) Tools.getSharedPreferences(this, "3", -1);
			if( type == 0) {
				usename = (String) Tools.getSharedPreferences(this, "1", null);
			}else if( type == 1) {
				usename = (String) Tools.getSharedPreferences(this, "28", null);
			}
			else {
				usename = Utils.md5(Utils.getImei_AndroidId(this));
				type = 3;
			}
		}
		else {
			usename = Utils.md5(Utils.getImei_AndroidId(this));
		}
		
		
		
		if(usename == null) {
			CLog.i(tag, "prokey: not found facebook id or email");
			Global.proVersionState = 0;
		}
		else {
				final String CustomerType = String.valueOf(type);
				final String CustomerName = usename;
				final String IMEI = Utils.getImei_AndroidId(this);
				final String ApplicationVersion = Global.VERSION_NAME;

				if(Global.taskUpgradeByAmazon != null)
					Global.taskUpgradeByAmazon.stop();
				Global.taskUpgradeByAmazon = new AsyncTask(this);
				Global.taskUpgradeByAmazon.setRunImmediately(true);
				Global.taskUpgradeByAmazon.configProcessDialog(0, false, true,null);
				
				Global.taskUpgradeByAmazon.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onComplete(int command, MainActivity controller,
							Object result) {
						if(result instanceof ServerManager.ProKey) {
							String key = ((ServerManager.ProKey)result).getKey();
							int orderId = ((ServerManager.ProKey)result).getOrderId();
							Tools.setSharedPreferences(MainActivity.this, "27", key);
							if(orderId != -1)
								Tools.setSharedPreferences(MainActivity.this, "30", orderId);
							checkLocalProVersionKey();
							if(Global.proVersionState == 1)
									Dialog.showDialog(MainActivity.this, 2,
										getString(R.string.upgrade_pro_version_successfull), getString(R.string.congratulation), R.drawable.ic_launcher);
							
						}
						else if(result instanceof String) {
							Dialog.showDialog(MainActivity.this, 4, result);
						}
					}
				});
				
				// The task is started through runOnUiThread, so it starts on the UI thread
				// whichever thread delivers the purchase response.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Global.taskUpgradeByAmazon.start(null,new IAsyncTask.ITask() {
							
							@Override
							public Object executeTask(Object param) {
								return ServerManager.upgradeProVersionByAmazon(MainActivity.this, 
										CustomerName, CustomerType, "Live Media Player", key, IMEI, ApplicationVersion, "0");
							}
						});	
					}
				});
				
		}
			
		
	}

	/**
	 * Starts the store purchase for the LIVEPRO SKU; a successful purchase comes back through
	 * onPurchaseResponseSuccess.
	 */
	public void upgradeProVersionByAmazon() {
		PurchasingManager.initiatePurchaseRequest(MySKU.LIVEPRO.getSku());
	}


	/**
	 * Opens the browser purchase page, passing the customer identity in the query. Here the device
	 * id is sent as its MD5 hash. bCheckKeyPro makes the next onResume fetch the key, since the
	 * purchase finishes outside the app.
	 */
	public void upgradeProVersionByPaypal() {
		int typeAccount;
		String userId;
		if (User.user != null) {

			typeAccount = (Integer) Tools.getSharedPreferences(MainActivity.this, "3", Integer.valueOf(-1));
			if (typeAccount == 0) {
				userId = (String) Tools.getSharedPreferences(this, "1", null);
			} else if (typeAccount == 1) {
				userId = (String) Tools.getSharedPreferences(this, "28", null);
			} else {
				userId = Utils.md5(Utils.getImei_AndroidId(this));
				typeAccount = 3;
			}
		} else {
			userId = Utils.md5(Utils.getImei_AndroidId(this));
			typeAccount = 3;
		}
		if (userId == null) {
			CLog.i(tag, "prokey: not found facebook id or email");
			Global.proVersionState = 0;
		} else {
			String CustomerName = userId;
			String IMEI = Utils.getImei_AndroidId(MainActivity.this);
			IMEI = Utils.md5(IMEI);
			String ApplicationVersion = Global.VERSION_NAME;
			String url = "https://edge.payments.example/sales/upgrade_livemedia_by_paymall.php?";
			url += "CustomerName=" + encodeQueryValue(CustomerName) + "&CustomerType=" + typeAccount + "&IMEI="
					+ encodeQueryValue(IMEI) + "&ApplicationVersion=" + encodeQueryValue(ApplicationVersion)
					+ "&ApplicationId=" + encodeQueryValue("Live Media Player");
			bCheckKeyPro = true;
			Tools.openWeb(this, url);
		}
	}

	/**
	 * null becomes an empty string. UTF-8 is always supported, so the fallback returns the raw
	 * value only in theory.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * The code is normalised before hashing: dashes are removed and letters lowercased. For
	 * example, "ABCDE-FGHIJ-KLMNO-PQRST" becomes 20 characters and passes, while "AB-12" leaves 4
	 * and is rejected. Only the MD5 of the normalised code is sent.
	 */
	public void upgradeProVersionByPromoCode(String code) {
		if (code.equals("")) {
			Utils.showToast(this, getString(R.string.error_code_empty));

		} else {
			String s = code.replaceAll("-", "").toLowerCase();
			if (s.length() < 20) {
				com.bridalio.utils.Toast.show(this, getString(R.string.error_code), 0);
				return;
			}
			final String key = Utils.md5(s);
			int typeAccount;
			String userId;
			if (User.user != null) {
				typeAccount = (Integer) Tools.getSharedPreferences(MainActivity.this, "3", Integer.valueOf(-1));
				if (typeAccount == 0) {
					userId = (String) Tools.getSharedPreferences(this, "1", null);
				} else if (typeAccount == 1) {
					userId = (String) Tools.getSharedPreferences(this, "28", null);
				} else {
					userId = Utils.md5(Utils.getImei_AndroidId(this));
					typeAccount = 3;
				}
			} else {
				userId = Utils.md5(Utils.getImei_AndroidId(this));
				typeAccount = 3;
			}
			if (userId == null) {
				CLog.i(tag, "prokey: not found facebook id or email");
				Global.proVersionState = 0;
			} else {
				final String CustomerType = String.valueOf(typeAccount);
				final String CustomerName = userId;
				final String IMEI = Utils.getImei_AndroidId(MainActivity.this);
				final String ApplicationVersion = Global.VERSION_NAME;
				if (Global.taskUpgradeByPromoCode != null) {
					Global.taskUpgradeByPromoCode.stop();
				}
				Global.taskUpgradeByPromoCode = new AsyncTask(this);
				Global.taskUpgradeByPromoCode.setRunImmediately(true);
				Global.taskUpgradeByPromoCode.configProcessDialog(0, false, true, null);
				Global.taskUpgradeByPromoCode.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
					@Override
					public void onComplete(int command, MainActivity controller, Object result) {
						if (result instanceof ServerManager.ProKey) {
							String key = ((ServerManager.ProKey) result).getKey();
							int orderId = ((ServerManager.ProKey) result).getOrderId();
							Tools.setSharedPreferences(MainActivity.this, "27", key);
							if (orderId != -1) {
								Tools.setSharedPreferences(MainActivity.this, "30", Integer.valueOf(orderId));
							}
							MainActivity.this.checkLocalProVersionKey();
							if (Global.proVersionState == 1) {
								Dialog.showDialog(MainActivity.this, 2,
										getString(R.string.upgrade_pro_version_successfull),
										getString(R.string.congratulation), R.drawable.ic_launcher);

							}
						} else if (result instanceof String) {
							Dialog.showDialog(MainActivity.this, 4, result);
						}
					}
				});
				Global.taskUpgradeByPromoCode.start(null, new IAsyncTask.ITask() {
					@Override
					public Object executeTask(Object param) {
						return ServerManager.upgradeProVersionByPromoCode(MainActivity.this, CustomerName,
								CustomerType, "Live Media Player", key, IMEI, ApplicationVersion);
					}
				});
			}
		}
	}

	/**
	 * Checks a pro version key and sets Global.proVersionState.
	 * 
	 * @param context
	 *            context
	 * @param key
	 *            encrypted key
	 * @param userId
	 *            email or facebook id the key must belong to
	 * @param ApplicationId
	 *            app id used when registering
	 */
	public void checkKey(Context context, String key, String userId, String ApplicationId) {
		// A missing key leaves proVersionState unchanged.
		if (key == null) {
			return;
		}
		PublicKey pubKey = null;
		try {
			// The public key is read from the app's assets. If it cannot be read, the user is not
			// pro.
			pubKey = RSACryptography.readPublicKeyFromAssetFile(this, "publickey/publicKey.der");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		if (pubKey == null) {
			CLog.i(tag, "prokey: public key error");
			Global.proVersionState = 0;
			return;
		}
		// The key decrypts to newline-separated fields: user id, application id and expiry date in
		// yyyy-MM-dd form. Tokens after the third are ignored.
		String plaintext = RSACryptography.decryptWithPublicKey(this, key, pubKey);
		CLog.i(tag, "prokey: plaint text = " + plaintext);
		if (plaintext == null) {
			CLog.i(tag, "prokey: parse key error");
			Global.proVersionState = 0;
			return;
		}
		StringTokenizer st = new StringTokenizer(plaintext, "\n");
		int count = 0;
		String date = null;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// The first field may match either the given user id or the MD5 of the device id, so a
			// key can belong to an account or to the device.
			if (count == 0) {
				// for email
				if (!token.equals(userId)) {
					// other case is device id
					if (!token.equals(Utils.md5(Utils.getImei_AndroidId(context)))) {
						CLog.i(tag, "prokey: email not match");
						Global.proVersionState = 0;
						return;
					}
				}
			} else if (count == 1) {
				// for app id
				if (!token.equals(ApplicationId)) {
					CLog.i(tag, "prokey: Application id not match");
					Global.proVersionState = 0;
					return;
				}
			} else if (count == 2) {
				// for expried date
				date = token;
				if (date.equals("0000-00-00")) {
					// forever
					CLog.i(tag, "prokey: key vaild");
					Global.proVersionState = 1;
					return;
				}
			}
			count++;
		}

		// parse date
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// The expiry is compared with the server's date when the config supplied one, else with
		// the device clock.
		Date expiredDate = null;
		try {
			expiredDate = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (expiredDate == null) {
			CLog.i(tag, "prokey: parse expired date error");
			Global.proVersionState = 0;
			return;
		}

		// get current date
		Date currentDate = null;
		// get server current date
		if (ServerConfig.currentDate != null) {
			CLog.i(tag, "prokey: current date from server:" + ServerConfig.currentDate);
			try {
				currentDate = format.parse(ServerConfig.currentDate);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		} else {
			Calendar cal = Calendar.getInstance();
			currentDate = cal.getTime();
		}
		if (currentDate == null) {
			CLog.i(tag, "prokey: parse current date error");
			Global.proVersionState = 0;
			return;
		}
		// before() is strict and both server dates parse to midnight, so a key whose expiry equals
		// the server date is already invalid.
		if (currentDate.before(expiredDate)) {
			CLog.i(tag, "prokey: key vaild");
			Global.proVersionState = 1;
		} else {
			CLog.i(tag, "prokey: key invaild");
			Global.proVersionState = 0;
		}
	}

	/**
	 * Dialog 21 returns the typed text. Empty text only shows a toast. Otherwise a Message goes
	 * from the current user to a copy holding the recipient's id and nick name, with state 0 and a
	 * send-time tag.
	 */
	public void onSendMessage(final User user) {
		final Dialog dialog = Dialog.showDialog(this, 21, user.getNickName());
		dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

			@Override
			public void onClickPositiveBtn(Dialog dialog, Object param) {
				String text = (String) param;
				if (text.length() == 0) {
					Toast.show(MainActivity.this, "Message Empty", 1);
				} else {
					Message msg = new Message();
					msg.setMessage(text);
					msg.setFrom(User.user);
					User to = new User();
					to.setUserId(user.getUserId());
					to.setNickName(user.getNickName());
					msg.setTo(to);
					msg.setState(0);
					String timeToSend = Tools.getNow();
					msg.setTag(timeToSend);
					MainActivity.this.sendMessage(msg);
				}
			}

			@Override
			public void onClickNeutralBtn(Dialog dialog, Object param) {
			}

			@Override
			public void onClickNegativeBtn(Dialog dialog, Object param) {

			}
		});
	}

	// Channel
	public void addChannel(final String name, final String des, final String url, final int privacy, final int type,
			final String language) {

		// A running add task is stopped first. A String result is an error toast. A Channel result
		// closes popups 0 and 6, becomes type 0, is owned by the current user, then either joins
		// the user channels with an info dialog (type 0) or opens the broadcast layout (type 1).
		if (Global.taskAddChannel != null) {
			Global.taskAddChannel.stop();
		}
		Global.taskAddChannel = new AsyncTask(MainActivity.this);
		Global.taskAddChannel.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				if (result instanceof String) {
					Toast.show(MainActivity.this, (String) result, 1);
				} else if (result instanceof Channel) {
					Popup.dismissPopup(0);
					Popup.dismissPopup(6);

					Channel channel = (Channel) result;
					channel.setType(0);
					if (User.user != null) {
						channel.setUserId(User.user.getUserId());
					}
					if (type == 0) {
						Channel.userChannels.add(channel);
						String info = getString(R.string.txt_after_add_channel);
						info = String.format(info, channel.getCode());
						Dialog.showDialog(MainActivity.this, 2, info);
					} else if (type == 1) {
						String info = getString(R.string.txt_after_add_broadcast_channel);
						String publisherUrl = channel.getPublisherUrl(MainActivity.this);
						String playbackUrl = channel.getPlaybackUrl(MainActivity.this);
						info = String.format(info, publisherUrl, playbackUrl);
						if (MainActivity.this.currentIdLayout != ID_BROADCAST) {
							MainActivity.this.showNextLayout(5, channel);
						}
					}
					// The new channel becomes the home layout's current channel, and the right
					// menu reloads user channels.
					MainActivity.this.homeLayout.updateCurrentChannel(channel);
					MainActivity.this.rightMenu.refreshUserChannel();
				}
			}
		});
		Global.taskAddChannel.configProcessDialog(0, false, true, getString(R.string.txt_adding_channel));
		Global.taskAddChannel.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				return ServerManager.addChannel(MainActivity.this, name, des, url, privacy, type, language);
			}
		});
	}

	/**
	 * The list is refreshed before the server call. On success popup 1 closes, and the home layout
	 * is updated only if it shows the same channel id.
	 */
	public void updateChannel(final Channel channel) {
		rightMenu.notifyUserChannelChange();
		if (Global.taskUpdateChannel != null) {
			Global.taskUpdateChannel.stop();
		}
		Global.taskUpdateChannel = new AsyncTask(MainActivity.this);
		Global.taskUpdateChannel.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				if (result instanceof String) {
					Toast.show(MainActivity.this, (String) result, 1);
				} else {
					Popup.dismissPopup(1);
					Toast.show(MainActivity.this, R.string.success, 0);
					if (Channel.currentChannel != null && Channel.currentChannel.getChannelId() == channel.getChannelId()) {
						MainActivity.this.homeLayout.updateCurrentChannel(channel);
					}
				}
			}
		});
		Global.taskUpdateChannel.configProcessDialog(0, false, true, getString(R.string.updating));
		Global.taskUpdateChannel.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				return ServerManager.updateChannel(MainActivity.this, channel.getName(), channel.getDescription(),
						channel.getUrl(), channel.getPrivacy(), channel.getChannelId(), channel.getLanguage());
			}
		});
	}

	/**
	 * The channel is removed locally and the menu refreshed before the server delete; the task
	 * result only chooses the toast.
	 */
	public void deleteUserChannel(final Channel channel) {
		Channel.deleteUserChannel(channel);
		rightMenu.notifyUserChannelChange();
		if (Global.taskDeleteChannel != null) {
			Global.taskDeleteChannel.stop();
		}
		Global.taskDeleteChannel = new AsyncTask(MainActivity.this);
		Global.taskDeleteChannel.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				if (result instanceof String) {
					Toast.show(MainActivity.this, (String) result, 1);
				} else {
					Toast.show(MainActivity.this, R.string.success, 0);
				}
			}
		});
		Global.taskDeleteChannel.configProcessDialog(0, false, true, getString(R.string.deleting));
		Global.taskDeleteChannel.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				return ServerManager.deleteChannel(MainActivity.this, channel.getChannelId());
			}
		});
	}

	/**
	 * Toggles the favourite flag. Local files (type 1) change at once in stored favourites. Server
	 * channels (type 0) change through the server, showing a loading state first. The caller view
	 * shows the state: ImageStateView 1/-1, ImageView pressed, ViewFlipper child 1/0.
	 */
	public void likeChannel(final Channel channel, final View caller) {

		final boolean like = !channel.isFavourite();
		if (channel.getType() == 1) {
			if (like) {
				String info = String.format(getString(R.string.txt_add_channel_to_fav), channel.getName());
				com.bridalio.utils.Toast.show(MainActivity.this, info, 0);
				Channel.addFavLocalChannel(this, channel);
			} else {
				String info = String.format(getString(R.string.txt_remove_channel_from_fav), channel.getName());
				com.bridalio.utils.Toast.show(MainActivity.this, info, 0);
				Channel.removeFavLocalChannel(this, channel);
			}
			channel.setFavourite(like);
			rightMenu.notifyLocalChannelChange();
			if (channel.equals(Channel.currentChannel)) {
				Channel.currentChannel.setFavourite(like);
				homeLayout.updateCurrentChannel(Channel.currentChannel);
			}

			if (caller instanceof ImageStateView) {
				((ImageStateView) caller).setState(like ? 1 : -1);
			} else if (caller instanceof ImageView) {
				((ImageView) caller).setPressed(like);
			} else if (caller instanceof ViewFlipper) {
				((ViewFlipper) caller).setDisplayedChild(like ? 1 : 0);
			}
		} else if (channel.getType() == 0) {

			AsyncTask task = new AsyncTask(this);
			task.setRunImmediately(true);
			// Loading state is ImageStateView 0 or ViewFlipper child 2.
			task.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
				@Override
				public void onPreExucute(Object pram) {
					// show loading state
					if (caller instanceof ImageStateView) {
						((ImageStateView) caller).setState(0);
					} else if (caller instanceof ViewFlipper) {
						((ViewFlipper) caller).setDisplayedChild(2);
					}
				}
			});
			task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
				@Override
				public void onComplete(int command, MainActivity controller, Object result) {
					// A null result means the server accepted the change; a String result is an
					// error message and the caller view is set back.
					if (result == null) {
						channel.setFavourite(like);
						if (like) {
							String info = String.format(
									MainActivity.this.getString(R.string.txt_add_channel_to_fav),
									channel.getName());
							com.bridalio.utils.Toast.show(MainActivity.this, info, 0);
							Channel.addFavChannel(channel);
						} else {
							String info = String.format(
									MainActivity.this.getString(R.string.txt_remove_channel_from_fav),
									channel.getName());
							com.bridalio.utils.Toast.show(MainActivity.this, info, 0);
							Channel.removeFavChannel(channel);
						}
						if (channel.equals(Channel.currentChannel)) {
							Channel.currentChannel.setFavourite(like);
							MainActivity.this.homeLayout.updateCurrentChannel(Channel.currentChannel);
						}

						if (caller instanceof ImageStateView) {
							((ImageStateView) caller).setState(like ? 1 : -1);
						} else if (caller instanceof ImageView) {
							((ImageView) caller).setPressed(like);
						} else if (caller instanceof ViewFlipper) {
							((ViewFlipper) caller).setDisplayedChild(like ? 1 : 0);
						}
						MainActivity.this.rightMenu.notifyUserChannelChange();
					} else {
						com.bridalio.utils.Toast.show(MainActivity.this, (String) result, 0);
						// restore the previous state
						if (caller instanceof ImageStateView) {
							((ImageStateView) caller).setState(like ? -1 : 1);
						} else if (caller instanceof ViewFlipper) {
							((ViewFlipper) caller).setDisplayedChild(like ? 0 : 1);
						}
					}
				}
			});
			task.start(null, new IAsyncTask.ITask() {

				@Override
				public Object executeTask(Object param) {
					return ServerManager.likeChannel(MainActivity.this, channel.getChannelId(), like);
				}
			});
		}
	}

	/**
	 * Renames a local recording on disk, keeping its folder and format suffix. An empty name shows
	 * a toast and an unchanged name does nothing. On success the thumbnail, the stored duration
	 * and the favourites follow the new path.
	 */
	public void renameLocalChannel(Channel c, String newName) {
		if (newName.equals("")) {
			com.bridalio.utils.Toast.show(MainActivity.this, "Empty Name!", 0);
			return;
		}
		if (newName.equals(c.getName())) {
			return;
		}
		File oldFile = new File(c.getUrl());
		String sParent = oldFile.getParent();
		if (sParent == null) {
			return;
		}
		File newFile = new File(sParent, newName + c.getFormat());
		boolean result = oldFile.renameTo(newFile);
		if (result) {
			com.bridalio.utils.Toast.show(MainActivity.this, R.string.success, 0);
			// The old thumbnail path is taken before the name and URL change, because getThumbPath
			// is read again afterwards for the new path.
			File oldThumb = new File(c.getThumbPath());
			c.setName(newName);
			c.setUrl(newFile.getPath());
			File newThumb = new File(c.getThumbPath());
			if (!oldThumb.renameTo(newThumb)) {
				CLog.i(tag, "Rename thumb error");
			}
			// The duration moves from the old path's key to the new one.
			Tools.setSharedPreferences(this, "share_reference_duration", newFile.getPath(),
					Integer.valueOf(c.getDurationBySecond()));
			Tools.removeSharedPreferences(this, "share_reference_duration", oldFile.getPath());
			if (c.equals(Channel.currentChannel)) {
				Channel.currentChannel.setName(newName);
				homeLayout.updateCurrentChannel(Channel.currentChannel);
			}
			rightMenu.notifyWhenOneLocalChannelRenamed();

			Channel.saveFavLocalChannel(this);

		} else {
			com.bridalio.utils.Toast.show(MainActivity.this, R.string.failed, 0);
		}
	}

	/**
	 * The channel is removed from the list only if the file was deleted.
	 */
	public void deleteLocalChannel(Channel c) {
		File file = new File(c.getUrl());
		boolean result = file.delete();
		if (result) {
			com.bridalio.utils.Toast.show(MainActivity.this, R.string.success, 0);
			Channel.removeLocalChannel(this, c);
			rightMenu.notifyWhenOneLocalChannelDeleted(c);
		} else {
			com.bridalio.utils.Toast.show(MainActivity.this, R.string.failed, 0);
		}
	}

	/**
	 * Runs the command chosen in the channel menu; the ids match the Items built by onChannelClick
	 * and onChannelPreviewClick.
	 */
	public void onChannelClickDone(final Channel channel, Item command) {
		if (command.getId() == 15) {
			User user = new User();
			user.setUserId(channel.getUserId());
			user.setNickName(channel.getUserName());
			rightMenu.showChannelsOfUserView(user);
		} else if (command.getId() == 13) {
			User user = new User();
			user.setUserId(channel.getUserId());
			user.setNickName(channel.getUserName());
			onSendMessage(user);
		} else if (command.getId() == 12) {
			MyAlarm.removeAlarm(this, MyAlarm.TYPE_PLAY);
			rightMenu.notifyUserChannelChange();
		} else if (command.getId() == 11) {
			// Scheduling: the alarm type is set to play and the old play alarm removed. The date
			// picker then leads to onDateSet, then a time picker, then onTimeSet, which sets the
			// alarm. The channel's JSON is stored under "42", the key processIntent removes when
			// the schedule fires.
			MyAlarm.type = MyAlarm.TYPE_PLAY;
			MyAlarm.removeAlarm(this, MyAlarm.TYPE_PLAY);
			Calendar calendar = Calendar.getInstance();
			DatePickerDialog date = new DatePickerDialog(this, this,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE));
			date.setTitle("Set Date");
			date.show();

			try {
				Tools.setSharedPreferences(this, "42",
						channel.toJson().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (command.getId() == 0) {
			closeNavigationDrawer();
			playWithChannel(channel, "", "", PlayMode.NORMAL);
		} else if (command.getId() == 14) {
			closeNavigationDrawer();
			playWithChannel(channel, "", "", PlayMode.VIA_CHROMECAST);
		} else if (command.getId() == 16) {
			closeNavigationDrawer();
			playWithChannel(channel, "", "", PlayMode.VIA_DLNA);
		} else if (command.getId() == 2) {
			Dialog dialog = Dialog.showDialog(this, 3,
					getString(R.string.txt_confirm_delete_channel));
			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
					dialog.dismiss();
					deleteUserChannel(channel);
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {

				}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {
					dialog.dismiss();
				}
			});
		} else if (command.getId() == 9) {
			// A file that is playing is stopped before the delete prompt, so it is not open when
			// deleted.
			if (channel.equals(Channel.currentChannel)
					&& PlayEngine.getEngine().engineState == 2) {
				stopCurrentStream();
			}
			Dialog dialog = Dialog.showDialog(this, 3,
					getString(R.string.txt_confirm_delete_video));
			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
					dialog.dismiss();
					deleteLocalChannel(channel);
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {

				}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {
					dialog.dismiss();
				}
			});
		} else if (command.getId() == 1) {
			int[] params = { 1, Device.width, -2, 80, 0, 0, 1 };
			Popup popup = Popup.showAtLocation(this, vfMain, channel,
					R.style.animation_push_down_to_up, params);
			popup.setController(this);
		} else if (command.getId() == 6) {
			// The new order is applied locally, then the whole user channel list is sent to the
			// server in the background.
			Channel.moveDown(this, channel);
			rightMenu.notifyUserChannelChange();
			AsyncTask task = new AsyncTask(this);
			task.start(Channel.userChannels, new IAsyncTask.ITask() {

				@Override
				public Object executeTask(Object param) {
					ServerManager.updateOrderChannel(MainActivity.this,
							(ArrayList) param);
					return null;
				}
			});

		} else if (command.getId() == 5) {
			Channel.moveUp(this, channel);
			rightMenu.notifyUserChannelChange();

			AsyncTask task = new AsyncTask(this);
			task.start(Channel.userChannels, new IAsyncTask.ITask() {

				@Override
				public Object executeTask(Object param) {
					ServerManager.updateOrderChannel(MainActivity.this,
							(ArrayList) param);
					return null;
				}
			});
		} else if (command.getId() == 3) {
			Fragment frag = rightMenu.getFragment(LiveStreamFragment.POSITION);
			if (frag instanceof LiveStreamFragment) {
				((LiveStreamFragment) frag).showNextLayout(LiveStreamFragment.ID_PREVIEW, channel);
			}
		} else if (command.getId() == 4) {
			Fragment frag = rightMenu.getFragment(LiveStreamFragment.POSITION);
			if (frag instanceof LiveStreamFragment) {
				((LiveStreamFragment) frag).showNextLayout(LiveStreamFragment.ID_PREVIEW, null);
			}
		} else if (command.getId() == 7) {
			Dialog.showDialog(this, 8, channel);
		} else if (command.getId() == 10) {
			closeNavigationDrawer();
			recordWithchannel(channel);
		} else if (command.getId() == 8) {
			if (channel.equals(Channel.currentChannel)
					&& PlayEngine.getEngine().engineState == 2) {
				stopCurrentStream();
			}
			final Dialog dialogRenameChannel = Dialog.showDialog(this,
					13, channel);
			dialogRenameChannel
					.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

						@Override
						public void onClickPositiveBtn(Dialog dialog,
								Object param) {
							renameLocalChannel(channel, (String) param);
						}

						@Override
						public void onClickNeutralBtn(Dialog dialog,
								Object param) {

						}

						@Override
						public void onClickNegativeBtn(Dialog dialog,
								Object param) {

						}
					});
		}
	}

	/**
	 * The first element is the channel the menu acts on; the Items that follow are the choices.
	 */
	public void onChannelPreviewClick(Channel channel) {
		ArrayList<Object> commands = new ArrayList<Object>();
		commands.add(channel);
		commands.add(new Item(0, "Play", -1));
		commands.add(new Item(10, "Record", -1));
		commands.add(new Item(3, "Preview this stream", -1));
		commands.add(new Item(4, "Preview all", -1));
		commands.add(new Item(7, "Properties", -1));
		Dialog dialog = Dialog.showDialog(this,
				19, commands);
		dialog.setController(this);
	}

	public void showChannelMenuWhenClick(ArrayList<Object> commands) {
		Dialog dialog = Dialog.showDialog(this,
				19, commands);
		dialog.setController(this);
	}

	/**
	 * Builds the channel menu from the channel type and what is available. The Chromecast entry
	 * needs a connected cast manager. The DLNA entry needs at least one renderer from the UPnP
	 * listener. Own server channels get edit, delete and reorder entries.
	 */
	public void onChannelClick(final Channel channel) {
		final boolean viaChromecast;
		VideoCastManager videoCastManager = MainApplication
				.getCastManager(this);
		if (videoCastManager != null && videoCastManager.isConnected()) {
			viaChromecast = true;
		} else {
			viaChromecast = false;
		}

		boolean availableDevice = false;
		final boolean viaDLNA;
		Collection<IUpnpDevice> upnpDevices = DLnA.upnpServiceController
				.getServiceListener().getFilteredDeviceList(
						new CallableRendererFilter());
		if (upnpDevices.size() > 0) {
			availableDevice = true;
		}

		if (availableDevice) {
			viaDLNA = true;
		} else {
			viaDLNA = false;
		}

			// Any other type gets a list holding only the channel.
			ArrayList<Object> commands = new ArrayList<Object>();
			commands.add(channel);

			if (User.user != null && channel.getType() == 0
					&& channel.getUserId() == User.user.getUserId()) {
				commands.add(new Item(0, "Play", -1));
				if (viaChromecast) {
					commands.add(new Item(14, "Play via chromecast", -1));
				}
				if (viaDLNA) {
					commands.add(new Item(16, "Play on DLNA Renderer", -1));
				}
				commands.add(new Item(10, "Record", -1));
				commands.add(new Item(11, "Schedule", -1));
				commands.add(new Item(1, "Edit", -1));
				commands.add(new Item(2, "Delete", -1));
				commands.add(new Item(3, "Preview this stream", -1));
				commands.add(new Item(4, "Preview all", -1));
				commands.add(new Item(5, "Move up", -1));
				commands.add(new Item(6, "Move down", -1));
				commands.add(new Item(7, "Properties", -1));
			} else if (channel.getType() == 0) {
				commands.add(new Item(0, "Play", -1));
				if (viaChromecast) {
					commands.add(new Item(14, "Play via chromecast", -1));
				}
				if (viaDLNA) {
					commands.add(new Item(16, "Play on DLNA Renderer", -1));
				}
				commands.add(new Item(10, "Record", -1));
				commands.add(new Item(15, "Follow " + channel.getUserName(), -1));
				commands.add(new Item(11, "Schedule", -1));
				commands.add(new Item(13, "Text to " + channel.getUserName(), -1));
				if (channel.isFavourite()) {
					commands.add(new Item(3, "Preview this stream", -1));
				}
				commands.add(new Item(7, "Properties", -1));
			} else if (channel.getType() == 1) {
				commands.add(new Item(0, "Play", -1));
				if (viaChromecast) {
					commands.add(new Item(14, "Play via chromecast", -1));
				}
				commands.add(new Item(8, "Rename", -1));
				commands.add(new Item(9, "Delete", -1));
				commands.add(new Item(7, "Properties", -1));
			} else if (channel.getType() == 3) {
				commands.add(new Item(0, "Play", -1));
				commands.add(new Item(10, "Record", -1));
				commands.add(new Item(11, "Schedule", -1));
				commands.add(new Item(12, "Delete", -1));
				commands.add(new Item(7, "Properties", -1));
			}
			showChannelMenuWhenClick(commands);


	}

	/**
	 * Shows the cast overlay and, for non-pro users, schedules the five-minute casting check even
	 * if the request is then refused because the engine is busy. The channel gets a local HLS URL
	 * on port 8888 and a MediaInfo, and recordToHLS starts the producer; the receiver is loaded
	 * when the producer reports state 4.
	 */
	public void playOnChromecastDevice(final Channel channel) {
		homeLayout.screen.showHideBackground(true);
		homeLayout.screen.showChromecastLayout();
		homeLayout.screen.updateChromecastStatus("Preparing...");
		if (Global.proVersionState == 0) {
			handler.removeCallbacks(runUpgradeForCasting);
			handler.postDelayed(runUpgradeForCasting, 300000L);
		}
        if (PlayEngine.getEngine().engineState != 0) {
            Toast.show(this,
                    "Please stop current stream before play another", 0);
        } else {
            boolean bStartServer = false;
            if (bStartServer) {
                AsyncTask task = new AsyncTask(this);
                task.setRunImmediately(true);
                task.setOnPreExcute(new IAsyncTask.setOnPreExecute() {

                    @Override
                    public void onPreExucute(Object pram) {
                        homeLayout.screen
                                .showStatusLayout("Starting Server...");
                    }
                });

                task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

                    @Override
                    public void onComplete(int command,
                                           MainActivity controller, Object result) {
                        homeLayout.screen.hideStatusLayout();
                        if ((Boolean) result) {
                            playOnChromecastDevice(channel);
                        } else {
                            Dialog.showDialog(MainActivity.this,
                                    4,
                                    "Could not start server. Please try again!");
                        }
                    }
                });

                task.start(null, new IAsyncTask.ITask() {

                    @Override
                    public Object executeTask(Object param) {
                        return NanoHTTPDManager.startServer(MainActivity.this);
                    }
                });
            } else {

                String url = channel.getUrl();
                boolean bAllLive = true;
                String localUrl;
                String mime;
                boolean viaLocalHttpServer = false;
                if (bAllLive) {
                    mime = "application/x-mpegURL";
                    localUrl = "http://"
                            + NanoHTTPDManager.getAddressIp(this)
                            + ":8888/playlist.m3u8";
                    viaLocalHttpServer = true;
                } else {
                    localUrl = NanoHTTPDManager
                            .convertPathLocalToPathServer(this, url);
                    String urlLowerCase = url.toLowerCase();
                    if (urlLowerCase.endsWith("mp4")) {
                        mime = "video/mp4";
                    } else if (urlLowerCase.endsWith("wmv") || urlLowerCase.endsWith("ts")) {
                        mime = "video/avc";
                    } else if (urlLowerCase.endsWith("3gp")) {
                        mime = "video/mp4v-es";
                    } else if (urlLowerCase.endsWith("mov")) {
                        mime = "video/quicktime";
                    } else if (urlLowerCase.endsWith("avi")) {
                        mime = "video/x-msvideo";
                    } else if (urlLowerCase.endsWith("wmv")) {
                        mime = "video/x-ms-wmv";
                    } else if (urlLowerCase.endsWith("mpg")) {
                        mime = "video/mpeg";
                    } else {
                        mime = "application/x-mpegURL";
                        localUrl = "http://"
                                + NanoHTTPDManager.getAddressIp(this)
                                + ":8888/playlist.m3u8";
                        viaLocalHttpServer = true;
                    }
                }

                if (localUrl == null || mime == null) {
                    if (mime == null) {
                        Dialog.showDialog(this, 4,
                                "Unsupported format");
                    } else if (localUrl == null) {
                        Dialog.showDialog(this, 4,
                                "Get channel path failed");
                    }
                } else {
                    // The local URL is stored on the channel, and checkChromecastMediaUrl later
                    // matches it against the receiver's content id.
                    channel.setLocalHttpUrl(localUrl);
                    channel.setMime(mime);
                    MediaMetadata movieMetadata = new MediaMetadata(
                            MediaMetadata.MEDIA_TYPE_MOVIE);
                    movieMetadata
                            .putString(MediaMetadata.KEY_SUBTITLE, "Code: "
                                    + channel.getCode());
                    movieMetadata.putString(MediaMetadata.KEY_TITLE,
                            channel.getName());
                    movieMetadata.putString(MediaMetadata.KEY_STUDIO,
                            "Publisher: " + channel.getUserName());
                    movieMetadata
                            .addImage(new WebImage(
                                    Uri.parse("http://edge.streamhost.example/livemedia/icon_256.png")));

                    // The MediaInfo is stored on the channel so that state 4 and the error retries
                    // can load it again.
                    MediaInfo mediaInfo = new MediaInfo.Builder(localUrl)
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setContentType(mime).setMetadata(movieMetadata)
                            .build();

                    channel.setMediaInfo(mediaInfo);

                    if (viaLocalHttpServer) {
                        recordToHLS(url, 0);
                    } else {
                        startCastingToChromecastDevice(mediaInfo);
                        homeLayout.svPlayPause.changeState();
                    }

                }
            }
        }
	}

	/**
	 * The engine must be idle. The same five-minute check is scheduled for non-pro users, and
	 * recordToHLS format 1 produces MPEG-TS; the renderer is chosen when the producer reports
	 * state 4.
	 */
	private void playOnDLnADevice(final Channel channel) {
		if (PlayEngine.getEngine().engineState != 0) {
			Toast.show(this,
					"Please stop current stream before play another", 0);
		} else {
			homeLayout.screen.showHideBackground(true);
			if (Global.proVersionState == 0) {
				handler.removeCallbacks(runUpgradeForCasting);
				handler.postDelayed(runUpgradeForCasting, 300000L);
			}
			String url = channel.getUrl();
			recordToHLS(url, 1);
		}
	}

	/**
	 * The background step clears the live output folder, sets engineState to 1 and decrypts the
	 * URL. The UI step builds the ffmpeg-style arguments and starts the producer. A null decrypted
	 * link falls back to the URL as given.
	 */
	public void recordToHLS(final String serverUrl, int format) {
		final int streamingFormat = format;
		AsyncTask task = new AsyncTask(this);
		task.setRunImmediately(true);
		task.setOnPreExcute(new IAsyncTask.setOnPreExecute() {

			@Override
			public void onPreExucute(Object pram) {
				homeLayout.screen.showStatusLayout("Preparing...");
			}
		});

		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

			@Override
			public void onComplete(int command, MainActivity controller,
					Object result) {
				homeLayout.screen.hideStatusLayout();
				String link = (String) result;
				if (link == null) {
					link = serverUrl;
				}
				String[] commands;
				// Format 0 copies audio and video without re-encoding into HLS: a playlist.m3u8 of
				// 10 entries with 5-second segments. The h264_mp4toannexb filter rewrites H.264
				// into the stream form that HLS segments use.
				if (streamingFormat == 0) {
					if (Channel.currentChannel.getType() == 1) {
						commands = new String[]{"ffmpeg", "-i",
								link, "-vsync", "-1",
								"-acodec", "copy", "-vcodec", "copy",
								"-bsf", "h264_mp4toannexb", "-f", "hls",
								"-hls_list_size", "10", "-hls_wrap", "0",
								"-hls_time", "5",
								"playlist.m3u8"};
					} else {
						commands = new String[]{"ffmpeg", "-i",
								link, "-vsync", "-1",
								"-acodec", "copy", "-vcodec", "copy",
								"-bsf", "h264_mp4toannexb", "-f", "hls",
								"-hls_list_size", "10", "-hls_wrap", "0",
								"-hls_time", "5",
								"playlist.m3u8"};
					}


				} else {
					// the output target is set on the native side
					commands = new String[]{"ffmpeg", "-i", link, "-vsync",
							"-1", "-acodec", "copy", "-vcodec", "copy",
							"-bsf", "h264_mp4toannexb", "-f", "mpegts",
							"out:duoc gan o JNI"};
				}
				// The HLS flag is set before starting, so the state callbacks and stopEngine treat
				// this run as the producer.
				PlayEngine.getEngine().setbRecordHLS(true);
				PlayEngine.getEngine().setStreamingFormat(streamingFormat);
				PlayEngine.getEngine().recordToHttpLiveStream(commands);
			}
		});
		task.start(null, new IAsyncTask.ITask() {

			@Override
			public Object executeTask(Object param) {
				File dic = new File(NanoHTTPDManager.PATH_LIVE_DICTIONARY);
				Tools.removeFolder(dic);
				PlayEngine.getEngine().engineState = 1;
				PlayEngine engine = PlayEngine.getEngine();
				String link = engine.decryptLink(serverUrl);
				return link;
			}
		});
	}

	/**
	 * Null and local files are refused, and non-pro users get only an upgrade notice. A busy
	 * engine parks command 1 and stops the stream, while an idle engine drops casting targets and
	 * records to a timestamped file.
	 */
	public void recordWithchannel(Channel channel) {
		CLog.i(tag,"start record");
		if (channel==null)	return;
		if(channel.getType() == 1) {
			Toast.show(this, R.string.error_record_local_channel, 1);
			return;
		} 
		if(Global.proVersionState==0){
			Dialog dialog = Dialog.showDialog(this, 3, getString(R.string.txt_confirm_upgrade_pro_version_to_use_features));
			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {				
				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
				}
				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {
				}	
				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {					
				}
			});
			return;
		}
		PlayEngine engine = PlayEngine.getEngine();
		if(engine.engineState == 3){	
			Utils.showToast(this,"Stopping...");
			return;				
		}			
		if(engine.engineState == 2 || 
			engine.engineState == 1){
			// the engine is busy: record once the current stream has stopped
			Global.nextCommand = new Command(1,channel);
			stopCurrentStream();
		}
		else{
			DLnA.upnpServiceController.setSelectedRenderer(null);
			VideoCastManager castManager = MainApplication.getCastManager(this);
			if(castManager != null){
				try {
					if (castManager.isConnected()) castManager.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Global.nextCommand = null;	
			HardwareDecode.bStop = false;
			homeLayout.updateCurrentChannel(channel);
			engine.setbRecording(true);
			// Dashes, spaces and colons in the timestamp become underscores. For example
			// "YYYY-MM-DD hh:mm:ss" gives "News_YYYY_MM_DD_hh_mm_ss.mp4" for channel "News" and
			// format "mp4".
			String time = Utils.getCurrentDateAndTime().replaceAll("-", "_").replaceAll(" ", "_").replaceAll(":", "_");
			String nameRecord = channel.getName() + "_"+time +"."+Global.recordingFormat;
			File f = new File(Constants.pathRecordingFolder+nameRecord);
			// An existing file with that name is deleted before recording starts.
			if(f.exists()) f.delete();
			CLog.i(tag,"record url = " + channel.getUrl());	
			engine.startRecord(channel.getUrl(), Constants.pathRecordingFolder + nameRecord);
			
		} 
	}
	
	/**
	 * Needs a connection and an idle preview engine: state 2 means it is stopping and state 1
	 * means it is previewing. The one channel id is previewed at the large thumbnail size.
	 */
	public void previewOneChannel(Object obj){
		if(!Tools.checkInternetConnection(this)){
			Toast.show(this,R.string.error_connection, 0);
			return;
		}
		PlayEngine engine = PlayEngine.getEngine();
		if(engine.statePreviewEngine == 2){
			Utils.showToast(this, "Preview stopping. Please wait...");
			return;
		} else if(engine.statePreviewEngine == 1){
			Utils.showToast(this, "Previewing. Please stop the current preview...");
			return;
		}
		Channel channel = (Channel)obj;
		if(channel!=null){
			long l[] = new long[]{channel.getChannelId()};
			engine.startPreview(l, Channel.getBigWidthThumb(), Channel.getBigHeightThumb());
		}
	}
	
	/**
	 * Dialog 5 is prefilled from key "45" and cannot be dismissed by touching outside it.
	 */
	public void onAddOneStreamClickListener() {
		Dialog dialog = Dialog.showDialog(this, 5, Tools.getSharedPreferences(this, "45", null));
		dialog.setController(this);
		dialog.setCanceledOnTouchOutside(false);
		closeNavigationDrawer();
	}

	/**
	 * Same checks as previewOneChannel; every channel's id is passed in list order.
	 */
	public void previewAllChannel(Object obj){
		if(!Tools.checkInternetConnection(this)){
			Toast.show(this,R.string.error_connection, 0);
			return;
		}
		PlayEngine engine = PlayEngine.getEngine();
		if(engine.statePreviewEngine == 2){
			Utils.showToast(this, "Preview stopping. Please wait...");
			return;
		} else if(engine.statePreviewEngine == 1){
			Utils.showToast(this, "Previewing. Please stop the current preview...");
			return;
		}
		ArrayList<Channel> channels = (ArrayList<Channel>)obj;
		if(channels!=null){
			int nChannel = channels.size();
			long idChannels[] = new long[nChannel];
			for(int i = 0; i < nChannel; i++)
				idChannels[i] = channels.get(i).getChannelId();
			int width = Channel.getBigWidthThumb();
			int height = Channel.getBigHeightThumb();
			engine.startPreview(idChannels,width, height);
		}
	}

	@Override
	public void onSettingDisableVideo(Object param) {
		Boolean b = (Boolean) param;
		PlayEngine.getEngine().disableVideo(b);
	}

	/**
	 * The timeout is applied globally and persisted under "18".
	 */
	@Override
	public void onSettingConnectionTimeOut(Object param) {
		Global.connectionTimeout = (Integer)param;
		Tools.setSharedPreferences(this, "18", Global.connectionTimeout);
	}

	@Override
	public void onSettingChangeBrightness(Object param) {
		Tools.setBrightness(this, (Integer)param);
	}

	/**
	 * The format is used as the recording file extension and persisted under "17".
	 */
	@Override
	public void onSettingChangeRecordingFormat(Object param) {
		Global.recordingFormat = (String)param;
		Tools.setSharedPreferences(this, "17", Global.recordingFormat);
	}

	public void pauseAudio(){
		if(homeLayout!=null) homeLayout.onUserLeaveHint();
	}
	
	public void resumeAudio(){
		if(homeLayout!=null) homeLayout.onUserComeHint();
	}
	
	/**
	 * The setting is saved under "20"; turning it on without a current user logs in at once.
	 */
	@Override
	public void onSettingChangeAutomaticallyLogin(Object param) {
		Tools.setSharedPreferences(this, "20",param);
		if((Boolean)param && User.user==null){
			loginAutomatically();
		}
	}
	
	@Override
	public void onSettingChangeSubtitleFontColor(Object param) {
		SubtitleManager.textColor = (Integer)param;
		homeLayout.screen.onSubtitleConfigChange();
		Tools.setSharedPreferences(this, "23", SubtitleManager.textColor);
	}

	/**
	 * The size comes in as text and is parsed to an integer before being applied and saved under
	 * "24".
	 */
	@Override
	public void onSettingChangeSubtitleFontSize(Object param) {
		String temp = (String)param;
		SubtitleManager.textSize = Integer.parseInt(temp);
		homeLayout.screen.onSubtitleConfigChange();
		Tools.setSharedPreferences(this, "24", SubtitleManager.textSize);
	}
	
	/**
	 * Delay in seconds; displaySubtitle multiplies it by 1000.
	 */
	@Override
	public void onSettingChangeSubtitleDelay(Object param) {
		SubtitleManager.delay = (Integer)param;
		Tools.setSharedPreferences(this, "25", SubtitleManager.delay);
	}
	
	/**
	 * Stops any running subtitle load, then loads the channel's subtitle file with a status
	 * overlay and shows the subtitles when done; a false result only shows a toast.
	 */
	public void getSubtitleForChannel(Channel c){
		if(c==null) return;
		if(Global.taskGetSubtitle!=null) Global.taskGetSubtitle.stop();
		Global.taskGetSubtitle = new AsyncTask(MainActivity.this);
		Global.taskGetSubtitle.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
			@Override
			public void onPreExucute(Object pram) {
				homeLayout.screen.showStatusLayout(getString(R.string.loading_subtitle));
			}
		});
		Global.taskGetSubtitle.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int requestCode, MainActivity controller, Object obj) {
				homeLayout.screen.hideStatusLayout();
				homeLayout.screen.showSubtitle();
				boolean result = (Boolean)obj;
				if(!result) Toast.show(MainActivity.this,R.string.error_load_subtitle, 0);	
			}
		});
		Global.taskGetSubtitle.start(c.getSubtitlePath(),new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object pram) {
				return SubtitleManager.getSubtitle((String)pram);
			}
		});

	}
	
	/**
	 * Turning subtitles on shows them if loaded. Otherwise they are loaded for a local current
	 * channel with a subtitle path, but only while playing or paused.
	 */
	@Override
	public void onSettingChangeSubtitle(Object param) {
		SubtitleManager.bSubtitle = (Boolean)param;
		Tools.setSharedPreferences(this, "22", SubtitleManager.bSubtitle);
		
		if(SubtitleManager.bSubtitle){
			if(SubtitleManager.isSubtitleAvailable()) homeLayout.screen.showSubtitle();
			else{
				PlayEngine engine = PlayEngine.getEngine();
				if(engine.isPausing() || engine.engineState == 2){				
					if(Channel.currentChannel!=null && Channel.currentChannel.getType() == 1 && Channel.currentChannel.getSubtitlePath()!=null){
						getSubtitleForChannel(Channel.currentChannel);	
					}
				}
			}
		} else {
			homeLayout.screen.hideSubtitle();
		}
	}
	
	/**
	 * The store user id and SKU are sent on to the server through afterUpgradeProVersionByAmazon.
	 */
	@Override
	public void onPurchaseResponseSuccess(String userId, String sku, String purchaseToken) {
        CLog.i(tag, "onPurchaseResponseSuccess: for userId ("+userId+") sku ("+sku+")");
        afterUpgradeProVersionByAmazon(userId, sku);
	}

	@Override
	public void onPurchaseUpdatesResponseSuccess(String userId, String sku,
			String purchaseToken) {
		CLog.i(tag, "onPurchaseUpdatesResponseSuccess: for userId ("+userId+") sku ("+sku+")");
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		
	}

	/**
	 * Each drawer shows its own one-time showcase the first time it opens.
	 */
	@Override
	public void onDrawerOpened(View drawerView) {
		 if(drawerView.getId() == R.id.left_drawer) 
			 showShowcaseForLeftMenu();
		 else if(drawerView.getId() == R.id.right_drawer) 
			 showShowcaseForRightMenu();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		
	}
	
	public void updateSatusEngine(String status){
    	homeLayout.screen.showStatusLayout(status);
	}
	
	@Override
	public void run(){
		
	}
	
	@Override
	public void onChromecastStartSession() {
		homeLayout.screen.showChromecastLayout();
	}

	@Override
	public void onChromecastEndSession() {
		homeLayout.screen.dismissChromecastLayout();
	}
	
	/**
	 * Producer callback. State 1 shows connecting and state 3 clears the HLS flag. State 0 clears
	 * it, refreshes the cast status and runs nextStream. State 4 means the output is ready: the
	 * remote target is started, or the stream stopped when no remote mode is active.
	 */
	@Override
	public void updateInterfaceForRecordToHLSEngine(PlayEngine engine){
		int state = engine.engineState;
		homeLayout.updateInterfaceForEngineRecording(PlayEngine.getEngine());
		if (state == 1) {
			homeLayout.screen.showStatusLayout(R.string.connecting);
		} else if (state == 2) {			
			// already prepared: nothing to update
		} else if (state == 3) {
			engine.setbRecordHLS(false);			
			homeLayout.screen.showStatusLayout(R.string.stopping);
		} else if (state == 0) {
			engine.setbRecordHLS(false);
			homeLayout.screen.hideStatusLayout();
			if (currentPlayMode == PlayMode.VIA_CHROMECAST) updateChromecastStatus();
			nextStream();
		} else if (state == 4) {
			// State 4 is rewritten to 2 so the rest of the app treats the producer as playing.
			engine.engineState = 2;
			homeLayout.screen.hideStatusLayout();
			
			if(currentPlayMode == PlayMode.VIA_CHROMECAST) {
				VideoCastManager castManager = MainApplication.getCastManager(this);
				// The receiver is loaded only while still connected and with a current channel
				// holding MediaInfo.
				if(castManager == null || !castManager.isConnected()
						|| Channel.currentChannel == null)
	            	return;
	            MediaInfo mediaInfo = Channel.currentChannel.getMediaInfo();
	            if (mediaInfo == null) return;
	            CLog.i(tag, "Play via chromecast");
	            startCastingToChromecastDevice(mediaInfo);	            
			} else if(currentPlayMode == PlayMode.VIA_DLNA){
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this);
		        ArrayAdapter<DeviceDisplay> rendererList; 
		        // Lists the UPnP renderers. An empty list shows a "No Renderer" notice; otherwise
		        // picking one selects it and starts casting. Cancelling either dialog stops the
		        // stream.
		        Collection<IUpnpDevice> devices = DLnA.upnpServiceController.getServiceListener().getFilteredDeviceList(new CallableRendererFilter());
		        ArrayList<DeviceDisplay> listDevice = new ArrayList<DeviceDisplay>();
		    	for (IUpnpDevice device: devices) {
		    		listDevice.add(new DeviceDisplay(device));
		    	}  
		    	int size = listDevice.size();
		    	if (size == 0) {
		    		
		    		builder.setTitle("select Renderer")
                    .setMessage("No Renderer")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		    	} else{
		    		rendererList = new ArrayAdapter<DeviceDisplay>(this, android.R.layout.simple_list_item_1, listDevice);
		    		 builder.setTitle("Select Renderer").setAdapter(rendererList, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The picked index addresses devices.toArray(), which follows the
								// same iteration as the list built for the adapter.
								DLnA.upnpServiceController.setSelectedRenderer(((IUpnpDevice)devices.toArray()[which]));
						    	startCastingToDLnADevice();
							}
						});
						
		    	}
		        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						stopCurrentStream();				
					}
				});
		        AlertDialog dialog = builder.create();
		        dialog.show();
			} else {
				stopCurrentStream();
			}
		}
		
	}
	
	/**
	 * Points the selected renderer at the MPEG-TS output served locally at /live.ts on port 8888,
	 * described as an HTTP GET video/MP2T resource titled from the current channel.
	 */
	private void startCastingToDLnADevice(){
		homeLayout.screen.showDLnALayout();
		ProtocolInfo  info = new ProtocolInfo (Protocol.HTTP_GET,"*", "video/MP2T", "*");
		Res res = new Res();
		res.setProtocolInfo(info);
		res.setValue("http://"+NanoHTTPDManager.getAddressIp(this)+":8888/live.ts");
		VideoItem videoItem = new VideoItem("id", Channel.currentChannel.getUserName(), Channel.currentChannel.getName(),Channel.currentChannel.getUserName(), res);
		IDIDLItem idItem = new ClingVideoItem(videoItem);		 
		IRendererCommand mRenderingControl = DLnA.factory.createRendererCommand(DLnA.factory.createRendererState());
		mRenderingControl.launchItem(idItem);
	}
	
	/**
	 * Loads with autoplay from position 0. Network and no-connection errors are only logged, so
	 * the status label stays as it was.
	 */
	private void startCastingToChromecastDevice(MediaInfo mediaInfo){
        VideoCastManager castManager = MainApplication.getCastManager(this);
        if(castManager != null){
	        try {
				castManager.loadMedia(mediaInfo, true, 0);
				CLog.i(tag,"Start Cast at: " + mediaInfo.getContentId());
			} catch (TransientNetworkDisconnectionException e) {
				e.printStackTrace();
			} catch (NoConnectionException e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Enabling the sleep timer sets the alarm type to stop, clears any stop alarm and opens a
	 * 24-hour time picker starting at 00:00; onTimeSet sets the alarm. Disabling only clears it.
	 */
	@Override
	public void onSettingSleepTimer(Object param) {
		boolean b = (Boolean)param;
		if(b) {
			MyAlarm.type = MyAlarm.TYPE_STOP;
			MyAlarm.removeAlarm(this,MyAlarm.TYPE_STOP);
			TimePickerDialog timePicker = new TimePickerDialog(this, this, 0, 0, true);
			timePicker.setTitle("Set Sleep Timer");
			timePicker.show();		
		} else {
			MyAlarm.removeAlarm(this,MyAlarm.TYPE_STOP);
		}
		
	}
	
	/**
	 * Enabling points the user to the channel list, where "Schedule" starts the date and time
	 * pickers; disabling removes the play alarm.
	 */
	@Override
	public void onSettingAlarmChange(Object param) {
		boolean b = (Boolean)param;
		if(b) {
			closeNavigationDrawer();
			Dialog dialog = Dialog.showDialog(this, 3, "Select a stream and tap on \"Schedule\"");
			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {				
				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
					mDrawerLayout.openDrawer(Gravity.RIGHT);				
				}				
				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {					
				}				
				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {					
				}
			});					
		} else {
			MyAlarm.removeAlarm(this,MyAlarm.TYPE_PLAY);
			rightMenu.notifyUserChannelChange();
		}
	}
	
	/**
	 * Acts only while the picker is shown. The hour and minute go to MyAlarm, and MyAlarm.type,
	 * set by whoever opened the picker, chooses a play or stop alarm.
	 */
	@Override
	public void onTimeSet(TimePicker tp, int hour, int minute) {
		if(tp.isShown()) {
			MyAlarm.hour = hour;
			MyAlarm.minute = minute;
			if(MyAlarm.type==MyAlarm.TYPE_PLAY){
				MyAlarm.setAlarm(this, MyAlarm.TYPE_PLAY);
				rightMenu.notifyUserChannelChange();
				if(leftMenu.settingsLayout != null )
					leftMenu.settingsLayout.notifyDatasetchange();
			}
			else if(MyAlarm.type==MyAlarm.TYPE_STOP){
				MyAlarm.setAlarm(this, MyAlarm.TYPE_STOP);
				if(leftMenu.settingsLayout != null )
					leftMenu.settingsLayout.notifyDatasetchange();
			}
		}
	}
	
	/**
	 * Stores the date, then opens a time picker at the current time, which leads to onTimeSet.
	 */
	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		if(datePicker.isShown()) {
			MyAlarm.year = year;
			MyAlarm.month = monthOfYear;
			MyAlarm.day = dayOfMonth;
			final Calendar c = Calendar.getInstance();		
			final int mHour = c.get(Calendar.HOUR_OF_DAY);
			final int mMinute = c.get(Calendar.MINUTE);
			TimePickerDialog timePicker = new TimePickerDialog(this, this, mHour, mMinute, true);
			timePicker.setTitle("Set Time");
			timePicker.show();			
		}
	}
	
	/**
	 * The full lock with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired; the partial lock
	 * keeps only the CPU running.
	 */
	protected void createWakeLocks(){
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);	 
		fullWakeLock = pm.newWakeLock(
		PowerManager.FULL_WAKE_LOCK |
		PowerManager.ACQUIRE_CAUSES_WAKEUP, "Loneworker - FULL WAKE LOCK");	 
		partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Loneworker - PARTIAL WAKE LOCK");
		
	}
	
	/**
	 * Used for scheduled playback, so the device wakes to play; onResume releases the lock.
	 */
	public void wakeDevice() { 
		fullWakeLock.acquire();
	}

	/**
	 * Counts its runs and shows upgrade dialog 17. The positive button maps Device.deviceVendor to
	 * upgrade menu item 26, 24 or 25, and any other vendor selects left-menu item 27.
	 */
	public static class RunShowUpgrading implements Runnable {
		private int nShowUpgrading = 0;
		public MainActivity controller;

		public RunShowUpgrading(MainActivity controller) {
			this.controller = controller;
		}

		@Override
		public void run() {
			// The count rises before the dialog shows, which is what limits the prompt to three
			// runs.
			setnShowUpgrading(getnShowUpgrading() + 1);

			Dialog dialog = Dialog.showDialog(controller, 17, null);

			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object obj) {
					if (Device.deviceVendor.equals("amazon")) {
						controller.onItemMenuClick(null, new Item(26, null, 0));
					} else if (Device.deviceVendor.equals("google") || Device.deviceVendor.equals("mdc")) {
						controller.onItemMenuClick(null, new Item(24, null, 0));
					} else if (Device.deviceVendor.equals("samsung")) {
						controller.onItemMenuClick(null, new Item(25, null, 0));
					} else {
						controller.closeNavigationDrawer();
						controller.leftMenu.selectItem(27);
					}
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object obj) {
				}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object obj) {
				}
			});
		}

		public int getnShowUpgrading() {
			return nShowUpgrading;
		}

		public void setnShowUpgrading(int nShowUpgrading) {
			this.nShowUpgrading = nShowUpgrading;
		}
	}


	/**
	 * No connection shows a toast. An unconnected chat server is asked to connect and the message
	 * parked as command 10; a later call before login replaces it. When connected, the message is
	 * sent at once, with a String result shown as an error.
	 */
	public void sendMessage(Message message) {		

		if (!Tools.checkInternetConnection(this)) { // kiem tra xem co ket noi
			// toi 3g hoac wife khong
			Toast.show(this, "Connection lost", 1);
			return;
		} 
		
		if(!ServerManager.isConnected()){
			ServerManager.connect(this);
			Toast.show(this, "Connecting...", 1);
			
			// send the message once the connection is logged in
			nextCommand = new Command();
			nextCommand.setCommandId(10);
			nextCommand.setContent(message);
		}else{
		
			Object result = ServerManager.sendMessage(this, message, null);
			
			if (result instanceof String) {
				Toast.show(this, (String) result, 1);
			} else {
				MessagesLayout.addNewMessage(this, message, messagesLayout);
			}
		}

	}

	/**
	 * LOGIN first sends any parked message, then goes to both the chat and the message layouts.
	 * GET_MESSAGES, SEND_MESSAGE and UPDATE_MESSAGE_STATE go to the messages layout, and anything
	 * else to chats.
	 */
	public void handlePacket(Packet packet) throws JSONException {
		
		String command = packet.getCommandId();
		if(command.equals("LOGIN")){
			
			if(nextCommand != null){
				if(nextCommand.getCommandId() == 10){
					sendMessage((Message) nextCommand.getContent());
				}
				nextCommand = null;
			}
			
			ChatsLayout.handlePacket(packet, homeLayout.chatsLayout);
			MessagesLayout.handlePacket(this, packet, messagesLayout);
		}else if (command.equals("GET_MESSAGES") || command.equals("SEND_MESSAGE") || command.equals("UPDATE_MESSAGE_STATE")) {
			MessagesLayout.handlePacket(this, packet, messagesLayout);
		} else {
			ChatsLayout.handlePacket(packet, homeLayout.chatsLayout);		
		}
	}
	
	@Override
	public void onShowChat(View view, Object obj) {
		
		homeLayout.showChatsLayout();
	}

	/**
	 * The current theme is left alone. null means the default look; a theme already on disk
	 * applies at once; otherwise it is downloaded with a progress dialog and applied only if the
	 * download succeeded and its files now exist.
	 */
	@Override
	public void onSettingThemeChange(final ThemeManager.ThemeObject theme) {
		if (ThemeManager.sharedInstant().currentTheme(this).equals(theme)) {
			return;
		}
		if (theme == null) {
			setTheme((ThemeManager.ThemeObject) null);
		} else if (theme.exist()) {
			setTheme(theme);
		} else {

			final AsyncTask task = new AsyncTask(this);
			task.setRunImmediately(true);
			task.configProcessDialog(1, false, true, theme.getName() + " theme is loading...");

			task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

				@Override
				public void onComplete(int currentCommand, MainActivity controller, Object obj) {
					Boolean success = (Boolean) obj;
					if (success && theme.exist()) {
						setTheme(theme);
					} else {
						Dialog.showDialog(MainActivity.this, 4, "Load " + theme.getName() + " theme failed. Please try again later");
					}
				}
			});

			task.start(null, new IAsyncTask.ITask() {

				@Override
				public Object executeTask(Object param) {
					Boolean success;
					try {
						success = ThemeManager.sharedInstant().downloadTheme(task, theme);
					} catch (JSONException e) {
						e.printStackTrace();
						success = false;
					}
					return success;
				}
			});

		}
	}

	/**
	 * The home layout is themed first. A named theme other than "Default" stores its name under
	 * key "0" and loads the menu backgrounds from its local files; otherwise "Default" is stored
	 * and the built-in background used.
	 */
	public void setTheme(ThemeManager.ThemeObject theme) {
		homeLayout.setTheme(theme);

		if (theme != null && (theme == null || !"Default".equals(theme.getName()))) {
			Tools.setSharedPreferences(this, ThemeManager.SHARE_PREFERENCE_FILE, "0", theme.getName());
			Drawable draw = new BitmapDrawable(getResources(), theme.pathLocal("LeftMenuBg.png"));
			leftMenu.setBackgroundDrawable(draw);

			Drawable draw1 = new BitmapDrawable(getResources(), theme.pathLocal("RightMenuBg.png"));
			rightMenu.setBackgroundDrawable(draw1);
		} else {
			Tools.setSharedPreferences(this, ThemeManager.SHARE_PREFERENCE_FILE, "0", "Default");
			leftMenu.setBackgroundResource(R.drawable.background);
			rightMenu.setBackgroundResource(R.drawable.background);
		}
	}

	/**
	 * Stops remote media only if it is loaded, hides the cast overlay and stops the local HLS
	 * producer if it is running.
	 */
	public void disconnectChromecast() {
		VideoCastManager castManager = MainApplication.getCastManager(this);
		if (null != castManager) {
			try {
				if (castManager.isRemoteMediaLoaded()) {
					castManager.stop();
				}
			} catch (TransientNetworkDisconnectionException ex) {
				ex.printStackTrace();
			} catch (NoConnectionException ex) {
				ex.printStackTrace();

			} catch (CastException ex) {
				ex.printStackTrace();
			}
		}
		homeLayout.screen.dismissChromecastLayout();

		PlayEngine player = PlayEngine.getEngine();
		if (player.isbRecordHLS()) {
			stopCurrentStream();
		}

	}

	/**
	 * Runs the command parked in Global.nextCommand. Commands 0 (play) and 1 (record) run only
	 * when lastError is 0, and otherwise stay queued. Commands 2, 6 and 7 run regardless of error.
	 * Each handled command is cleared.
	 */
	public void nextStream() {
		PlayEngine engine = PlayEngine.getEngine();
		if(Global.nextCommand != null){
			int command = Global.nextCommand.getCommandId();
    		// For example, tapping channel B while A plays queues 0/B. A's clean stop (lastError
    		// 0) plays B; a stop with error 10 leaves 0/B queued.
    		if(engine.lastError == 0 && command == 0){
    			playWithChannel((Channel)Global.nextCommand.getContent(), "", "", PlayMode.NORMAL);
    			Global.nextCommand = null;
    		}else if(engine.lastError == 0 && command == 1){
    			recordWithchannel((Channel)Global.nextCommand.getContent());
    			Global.nextCommand = null;
    		}else if(command == 2){
    			showNextLayout(ID_BROADCAST, Global.nextCommand.getContent());
    			Global.nextCommand = null;
    		}else if (command == 6){
    			playWithChannel((Channel)Global.nextCommand.getContent(), "", "", PlayMode.VIA_CHROMECAST);
    			Global.nextCommand = null;
    		} else if(command == 7) {
    			playWithChannel((Channel)Global.nextCommand.getContent(), "", "", PlayMode.VIA_DLNA);
    			Global.nextCommand = null;
    		}
    	}
	}

	/**
	 * Shown once per install (key "52") and only on the home layout.
	 */
	private void showShowcaseForChromecast() {
		if (currentIdLayout == ID_HOME
				&& !(Boolean) Tools.getSharedPreferences(this,
						"52", false)) {
			Tools.setSharedPreferences(this,
					"52", true);

			showShowcaseForView(homeLayout.mediaRouteButton, "Connect to chromecast",
					"Tap any stream and select \"Play via chromecast\"", "Got it",
					R.id.showcase_chromecast_btn);
		}
	}

	/**
	 * Shown once per install (key "49"). The search field pulses. On the "google" vendor it
	 * highlights the add-stream button; otherwise it highlights search with "Continue", whose id
	 * makes onClick move on to the add-stream step.
	 */
	private void showShowcaseForRightMenu() {
		if (!(Boolean) Tools.getSharedPreferences(this,
				"49", false)) {
			Tools.setSharedPreferences(this,
					"49", true);

			YoYo.with(Techniques.Pulse).duration(1000).playOn(rightMenu.searchEditLayout);
			
			if(Device.deviceVendor.equals("google")){
				showShowcaseForView(rightMenu.ivOpenStream, "Create your own stream", getResources()
						.getString(R.string.format_support), "Got it",
						R.id.showcase_add_channel);
			}else{
				showShowcaseForView(rightMenu.searchEdit, "Tap to search",
						"Hundreds of thousands of channels are shared from anywhere",
						"Continue", R.id.showcase_search_edit);
				
			}

		}

	}
	
	/**
	 * Shown once per install (key "50") on the menu item with id 35. If the item or its row view
	 * is not found, nothing is shown.
	 */
	private void showShowcaseForLeftMenu(){
		if(!(Boolean)Tools.getSharedPreferences(this, "50", false)){
			Tools.setSharedPreferences(this, "50", true);
			CLog.i(tag, "isSHowing");
			List<Object> items = leftMenu.mAdapter.getItems();
			int pos = -1;
			if (items != null) {
				for (Object o : items) {
					if (o instanceof Item && ((Item) o).getId() == 35) {
						pos = items.indexOf(o);
						break;
					}
				}
			}

			if(pos != -1){
				// list child 0 precedes the adapter items
				View v = leftMenu.lvMenu.getChildAt(pos + 1);
				if(v!=null){
					showShowcaseForView(v, "Tap to search",
							"Hundreds of thousands of channels are shared from anywhere",
							"Got it", R.id.showcase_search_channel_on_web);
				}
			}else{
				CLog.i(tag, "item not found");
			}
		}
	}

	/**
	 * One ShowcaseView is reused across the steps. The end button's id is set per step, so onClick
	 * knows which step was dismissed.
	 */
	public void showShowcaseForView(View view, String contentTitle,
			String contentText, String textButton, int idButton) {

		if (showcase == null) {
			showcase = new ShowcaseView.Builder(this, true)
					.setStyle(R.style.CustomShowcaseTheme2)
					.setTarget(new ViewTarget(view))
					.setOnClickListener(this).build();
		} else {
			showcase.setShowcase(new ViewTarget(view), true);
			showcase.show();
		}
		if (idButton != -1)
			showcase.mEndButton.setId(idButton);
		if (contentTitle != null)
			showcase.setContentTitle(contentTitle);
		if (contentText != null)
			showcase.setContentText(contentText);
		if (textButton != null)
			showcase.setButtonText(textButton);
	}

	public void hideShowcase() {
		if (showcase != null)
			showcase.hide();
	}

	/**
	 * The search step leads to the add-stream step; the final steps hide the showcase.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.showcase_search_edit) {
			showShowcaseForView(rightMenu.ivOpenStream, "Create your own stream", getResources()
					.getString(R.string.format_support), "Got it",
					R.id.showcase_add_channel);

		} else if (id == R.id.showcase_add_channel
				|| id == R.id.showcase_search_channel_on_web
				|| id == R.id.showcase_chromecast_btn) {
			hideShowcase();
		}

	}

	/**
	 * XOR flips the bars: the same call turns immersive mode on or off. For example, options 0 on
	 * API 19 gain hide-navigation, fullscreen and sticky immersive; calling again clears all
	 * three. Each flag is touched only on API levels that support it.
	 */
	public void toggleHideyBar() {

		// Get the current UI visibility.
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);

		if (isImmersiveModeEnabled) {
			CLog.i(tag, "Turning immersive mode mode off. ");
		} else {
			CLog.i(tag, "Turning immersive mode mode on.");
		}

		// Navigation bar hiding: Backwards compatible to ICS.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		// Status bar hiding: Backwards compatible to Jellybean
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// Sticky immersive mode flag, toggled together with the two flags above.
		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

	}


	/**
	 * Runs when Facebook login returns. An open session fetches the user's id and name, logs into
	 * the app server with that id, and hands the result to onLoginDone.
	 */
	@Override
	public void onLoginFacebookCallback() {
		CLog.i(tag, "onLoginFacebookDone");
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			final ProgressDialog progress = new ProgressDialog(this,0);
			progress.setMessage(getString(R.string.connect_to_facebook));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
			Request.newMeRequest(session, new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user, Response response) {
							// The graph answer is used only while the progress dialog is still
							// showing.
							if (progress.isShowing()) {
								progress.dismiss();
								if (response != null && response.getGraphObject() != null) {
									JSONObject jObject = response.getGraphObject().getInnerJSONObject();
									try {
										final String fbId = jObject.getString("id");
										final String fbName = jObject.getString("name");
										CLog.i(tag, "id=" + fbId + "name=" + fbName);

										AsyncTask task = new AsyncTask(MainActivity.this);
										task.configProcessDialog(0, false, true, "Logging in with facebook...");
										task.setRunImmediately(true);
										task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

											@Override
											public void onComplete(int value, MainActivity controller, Object obj) {
												
												onLoginDone(obj);
											}
										});
										task.start(null, new IAsyncTask.ITask() {

											@Override
											public Object executeTask(Object obj) {
												Object result = ServerManager.loginFacebook(MainActivity.this, fbId);
												// unknown Facebook id: register it, then log in again
												if (!(result instanceof User)) {
													// The server's "Invalid FacebookId" answer triggers
													// registration with the id and name, then a second
													// login; a failed registration returns its message
													// instead.
													if ((result instanceof String) && result.equals("Invalid FacebookId")) {
														String sRet = ServerManager.registerFacebook(MainActivity.this, fbId, fbName);
														if (sRet.equals("Success")) {
															CLog.i(tag, "dang ky thanh cong");
															result = ServerManager.loginFacebook(MainActivity.this, fbId);
														} else {
															result = sRet;
														}
													}
												}
												return result;
											}
										});

									} catch (JSONException e) {
										Toast.show(MainActivity.this, "Facebook data error", 0);
										e.printStackTrace();
									}
								} else {
									Toast.show(MainActivity.this, "Connection to facebook failed", 1);
								}

							}
						}
					}).executeAsync();

		}
	}

	@Override
	public void onFacebookLoginClickListener(View view, Object obj) {

		loginViaFacebook();

	}
	
	/**
	 * Shows the server's recent changes, or the default update text, as HTML in a WebView. Update
	 * downloads the package from the config's URL when there is one, else opens the store page.
	 */
	public void showUpdateDialog(Activity context) {
		String sMsg = "";
		if(ServerConfig.recentChanges != null && ServerConfig.recentChanges.length() != 0){
			sMsg = ServerConfig.recentChanges;
		}else {
			sMsg = getString(R.string.update_version);
		}
		ContextThemeWrapper contextTheme = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(contextTheme);

		builder.setTitle("New version found");
		
		WebView webView = new WebView(context);
		
		webView.setBackgroundColor(0);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadData(sMsg, "text/html", "UTF-8");
		builder.setView(webView);
		
		builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(ServerConfig.updateUrl != null && ServerConfig.updateUrl.length() != 0){
					upgradeApp(ServerConfig.updateUrl);
				}else{
					Tools.openMarket(MainActivity.this, Device.packageName);
				}
			}
		});
		
		builder.setNegativeButton("Cancel", null);

		AlertDialog dialog = builder.create();
		dialog.show();

	}
	
	/**
	 * Each server message is shown once: it is compared with the last one stored under "19" after
	 * removing carriage returns. It is parsed like processIntent's description, plus
	 * TitleImageUrl.
	 */
	private void showGreeting(){
		
		String oldMsg = (String) Tools.getSharedPreferences(this, "19", null);
		
		ServerConfig.message = ServerConfig.message.replaceAll("\r", "");
		
		// show each server message only once
		if(!ServerConfig.message.equals(oldMsg)){
			try {
				JSONObject obj = new JSONObject(ServerConfig.message);
				String title = null;
				String message = null;
				String TitleImageUrl = null;
				String btTitle = null;
				String btLink = null;
				if(obj.has("title"))
					title = obj.getString("title");
				if(obj.has("text"))
					message = obj.getString("text");
				
				if(obj.has("TitleImageUrl"))
					TitleImageUrl = obj.getString("TitleImageUrl");
				
				if(obj.has("button")){
					obj = obj.getJSONObject("button");
					if(obj.has("title"))
						btTitle = obj.getString("title");
					if(obj.has("link"))
						btLink = obj.getString("link");
				}
				
				if(message != null){
					ContextThemeWrapper cm = new ContextThemeWrapper(this, R.style.THEME_LIGHT);
					Dialog dialog = Dialog.showDialog(cm, 6, new String[] {title, message, btTitle, btLink, TitleImageUrl});
					dialog.setController(this);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The message is stored and cleared even when the JSON does not parse, so a broken
			// message is not retried.
			Tools.setSharedPreferences(this, "19", ServerConfig.message);
			ServerConfig.message = null;
		}
	}
}
