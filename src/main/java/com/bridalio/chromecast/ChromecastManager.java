/*
 * Keeps all Cast routing state in static fields and drives a remote-playback session through
 * MediaRouter control intents. init must run first: it builds the route selector, router callback,
 * broadcast receivers, PendingIntents and result handler that the other methods use. Route
 * discovery feeds routeInfos and the route button's visibility. Selecting a route schedules
 * startSession, whose result stores the session ID. Session-status broadcasts then mark the
 * session active and trigger a status sync, while media-status results set playerState and push
 * the state to the two delegates through updateInterface. onResume and onPause register and
 * unregister the receivers, so they must be called in pairs.
 */
package com.bridalio.chromecast;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemMetadata;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaSessionStatus;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.player.R;
import com.bridalio.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static and shared by all callers; most fields set in init are dereferenced
 * without null checks, so init(MainActivity) has to run before the other methods.
 */
public class ChromecastManager {

	// Casting constants
	public static final String APPLICATION_ID = "4F8B3483";
	/**
	 * Holds one of the PLAYER_STATE_* values below; processMediaStatusBundle sets it from item
	 * status, and clearStreamState resets it to PLAYER_STATE_NONE.
	 */
	public static int playerState;
	public static final int PLAYER_STATE_NONE = 0;
	public static final int PLAYER_STATE_PLAYING = 1;
	public static final int PLAYER_STATE_PAUSED = 2;
	public static final int PLAYER_STATE_BUFFERING = 3;
	/**
	 * Each action string serves both as the IntentFilter action and as the action of the matching
	 * PendingIntent handed to the route provider, so the two uses must stay identical.
	 */
	private static final String ACTION_RECEIVE_SESSION_STATUS_UPDATE = "com.synerex.livemedia.chromecast.RECEIVE_SESSION_STATUS_UPDATE";
	private static final String ACTION_RECEIVE_MEDIA_STATUS_UPDATE = "com.synerex.livemedia.chromecast.RECEIVE_MEDIA_STATUS_UPDATE";

	/**
	 * Set by init and used as the Context for the router, PendingIntents, receiver registration
	 * and error dialogs.
	 */
	public static MainActivity activity;
	public static MediaRouter mediaRouter;
	public static MediaRouteSelector mediaRouteSelector;
	public static MediaRouter.Callback mediaRouterCallback;
	/**
	 * Target of every control request in sendIntentToRoute; null means no route is selected, which
	 * updateInterface reports as an ended session.
	 */
	public static MediaRouter.RouteInfo currentRoute;
	/**
	 * Routes reported by the router callback; whether it is empty decides the route button's
	 * visibility, and adds and removes synchronize on the list itself.
	 */
	public static ArrayList<MediaRouter.RouteInfo> routeInfos;
	public static IChromecast.IChromecastStatus statusDelegate;
	public static IChromecast.IChromecastView viewDelegate;
	private static BroadcastReceiver mSessionStatusBroadcastReceiver;

	public static MediaRouteButton mediaRouteButton;

	/** The session ID returned from the MRP by START_SESSION. */
	private static String mSessionId;
	private static BroadcastReceiver mMediaStatusBroadcastReceiver;
	private static IntentFilter mSessionStatusBroadcastIntentFilter;
	private static IntentFilter mMediaStatusBroadcastIntentFilter;
	/** The PendingIntent for MediaRouteProviders to reply to for sessions. */
	private static PendingIntent mSessionStatusUpdateIntent;
	/** The PendingIntent for MediaRouteProviders to reply to for items. */
	private static PendingIntent mMediaStatusUpdateIntent;

	/**
	 * Created in init; cancelRefreshTimer removes pending posts of mRefreshRunnable from it.
	 */
	protected static Handler mHandler;
	private static long mStreamPositionTimestamp;
	private static long mLastKnownStreamPosition;
	private static long mStreamDuration;
	/**
	 * Set to the item ID of the last paused, playing or buffering status; updateInterface treats
	 * null as having no media item and clears the channel.
	 */
	private static String mCurrentItemId;
	private static String mLastRouteId;
	/**
	 * True only when the last recorded item status was PLAYING.
	 */
	private static boolean mStreamAdvancing;
	/**
	 * Set true on SESSION_STATE_ACTIVE and false on ended, invalidated or unselected; isAlive
	 * returns it, so playChannel sends nothing until the session is active.
	 */
	private static boolean mSessionActive;
	private static Runnable mRefreshRunnable;
	private static ResultBundleHandler mMediaResultHandler;
	/**
	 * One second, i.e. 1000 ms.
	 */
	private static final int REFRESH_INTERVAL_MS = (int) TimeUnit.SECONDS
			.toMillis(1);

	/**
	 * Receives the result bundle of a control request; sendIntentToRoute calls it only for
	 * non-null bundles.
	 */
	private interface ResultBundleHandler {
		public void handleResult(Bundle result);
	}

	/**
	 * Built at class load with the no-argument constructor, so the class must first be loaded on a
	 * thread with a Looper; it delays startSession after a route is selected.
	 */
	public static Handler handler = new Handler();
	/**
	 * Rebuilt on every init; its fields are what viewDelegate.update receives.
	 */
	public static ChromecastData chromecastData;

	/**
	 * The router, selector and callback are created once and reused across calls, while the
	 * receivers, filters, PendingIntents, handler and runnable are rebuilt each time; the
	 * receivers are only registered later, in onResume.
	 */
	public static void init(MainActivity act) {
		activity = act;
		// The activity is passed as the status delegate, so updateInterface reports session start
		// and end to it.
		setStatusDelegate(activity);
		if (routeInfos == null)
			routeInfos = new ArrayList<MediaRouter.RouteInfo>();
		routeInfos.clear();
		chromecastData = new ChromecastData();
		if (mediaRouter == null)
			mediaRouter = MediaRouter.getInstance(activity);
		// Build a MediaRouteSelector for remote playback on this receiver
		// application.
		if (mediaRouteSelector == null)
			mediaRouteSelector = new MediaRouteSelector.Builder()
					.addControlCategory(
							CastMediaControlIntent
									.categoryForRemotePlayback(APPLICATION_ID))
					.build();

		if (mediaRouterCallback == null)
			mediaRouterCallback = new MyMediaRouterCallback();

		// Set up the broadcast receivers that receive intents from the MRP.
		mSessionStatusBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("Got a session status broadcast intent from the MRP: "
						+ intent);
				// Session status arrives as the broadcast's extras, in the same bundle layout
				// processSessionStatusBundle reads.
				processSessionStatusBundle(intent.getExtras());
			}
		};

		// Set up the broadcast receivers that receive intents from the MRP.
		mSessionStatusBroadcastIntentFilter = new IntentFilter(
				ACTION_RECEIVE_SESSION_STATUS_UPDATE);

		Intent intent = new Intent(ACTION_RECEIVE_SESSION_STATUS_UPDATE);
		intent.setComponent(activity.getCallingActivity());
		// Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT; they stay distinct
		// because their actions differ.
		mSessionStatusUpdateIntent = PendingIntent.getBroadcast(activity, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mMediaStatusBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("Got a media status broadcast intent from the MRP: "
						+ intent);
				processMediaStatusBundle(intent.getExtras());
			}
		};

		// Set up the broadcast receivers that receive intents from the MRP.
		mMediaStatusBroadcastIntentFilter = new IntentFilter(
				ACTION_RECEIVE_MEDIA_STATUS_UPDATE);

		intent = new Intent(ACTION_RECEIVE_MEDIA_STATUS_UPDATE);
		intent.setComponent(activity.getCallingActivity());
		mMediaStatusUpdateIntent = PendingIntent.getBroadcast(activity, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Feeds control request results into the media status handling.
		mMediaResultHandler = new ResultBundleHandler() {
			@Override
			public void handleResult(Bundle result) {
				processMediaStatusBundle(result);
			}
		};

		mHandler = new Handler();
		mRefreshRunnable = new Runnable() {
			public void run() {
				onRefreshEvent();
				startRefreshTimer();
			}
		};
	}

	/**
	 * updateInterface calls viewDelegate.update without a null check whenever a session and a
	 * route exist, so this must be set before a session becomes active.
	 */
	public static void setViewDelegate(IChromecast.IChromecastView view) {
		viewDelegate = view;
	}

	public static void setStatusDelegate(IChromecast.IChromecastStatus status) {
		statusDelegate = status;
	}

	// ==========================Timer
	// =======================================
	protected final static void startRefreshTimer() {
	}

	protected final static void cancelRefreshTimer() {
		mHandler.removeCallbacks(mRefreshRunnable);
	}

	// ==========================Cast
	// =============================================
	public static void playMedia(MediaInfo info) {
		// Null info is ignored; otherwise info.getMetadata() must be non-null. The MediaInfo is
		// turned into a MediaRouter ACTION_PLAY intent for the stored session, with item updates
		// sent to mMediaStatusUpdateIntent.
		if (info != null) {
			MediaMetadata metadata = info.getMetadata();
			Log.i("Casting " + metadata.getString(MediaMetadata.KEY_TITLE)
					+ " (" + info.getContentType() + ")");
			Intent intent = new Intent(MediaControlIntent.ACTION_PLAY);
			intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
			intent.setDataAndType(Uri.parse(info.getContentId()),
					info.getContentType());

			// Add session ID.
			intent.putExtra(MediaControlIntent.EXTRA_SESSION_ID, mSessionId);
			intent.putExtra(MediaControlIntent.EXTRA_ITEM_STATUS_UPDATE_RECEIVER,
					mMediaStatusUpdateIntent);

			// Only non-empty fields are copied into the item metadata, so an empty MediaMetadata
			// produces an empty bundle.
			Bundle metadataBundle = new Bundle();
			String title = metadata.getString(MediaMetadata.KEY_TITLE);
			if (!TextUtils.isEmpty(title)) {
				metadataBundle.putString(MediaItemMetadata.KEY_TITLE,
						title);
			}

			List<WebImage> images = metadata.getImages();
			String artist = metadata.getString(MediaMetadata.KEY_ARTIST);
			// When KEY_ARTIST is absent, the studio name is used as the artist; an entry that has
			// only a studio shows that studio.
			if (artist == null) {
				artist = metadata.getString(MediaMetadata.KEY_STUDIO);
			}
			if (!TextUtils.isEmpty(artist)) {
				metadataBundle.putString(MediaItemMetadata.KEY_ARTIST,
						artist);
			}
			// Only the first image is sent, as the artwork URI.
			if (images != null && !images.isEmpty()) {
				// Get the first image as a URI
				Uri imageUrl = images.get(0).getUrl();
				if (imageUrl != null) {
					metadataBundle.putString(
							MediaItemMetadata.KEY_ARTWORK_URI,
							imageUrl.toString());
				}
			}
			intent.putExtra(MediaControlIntent.EXTRA_ITEM_METADATA, metadataBundle);
			sendIntentToRoute(intent, mMediaResultHandler);
		}
	}

	protected static void onRefreshEvent() {
		Log.i("onRefreshEvent");
	}

	/**
	 * Updates are applied only when their ID matches the stored session. Before startSession's
	 * result arrives mSessionId is null, so updates are dropped, and a different ID is only
	 * logged. ACTIVE marks the session alive and requests a sync. ENDED and INVALIDATED drop the
	 * session ID. updateInterface runs after every matched update, including unexpected states.
	 */
	private static void processSessionStatusBundle(Bundle bundle) {
		Log.i("processSessionStatusBundle()");

		String sessionId = bundle
				.getString(MediaControlIntent.EXTRA_SESSION_ID);
		MediaSessionStatus status = MediaSessionStatus.fromBundle(bundle
				.getBundle(MediaControlIntent.EXTRA_SESSION_STATUS));
		int sessionState = status.getSessionState();
		Log.i("got a session status update for session " + sessionId
				+ ", state = " + sessionState + ", mSessionId=" + mSessionId);

		if (mSessionId == null) {
			// No session started yet; ignore the update.
		} else if (!mSessionId.equals(sessionId)) {
			Log.e("Received status for unknown session: " + sessionId);
		} else {
			switch (sessionState) {
			case MediaSessionStatus.SESSION_STATE_ACTIVE:
				Log.i("session " + sessionId + " is ACTIVE");
				mSessionActive = true;
				// Asks the route for the current media state so playerState and the view catch up
				// with an already running session.
				syncStatus();
				break;
			case MediaSessionStatus.SESSION_STATE_ENDED:
				Log.i("session " + sessionId + " is ENDED");
				mSessionId = null;
				mSessionActive = false;
				clearCurrentMediaItem();
				break;
			case MediaSessionStatus.SESSION_STATE_INVALIDATED:
				Log.i("session " + sessionId + " is INVALIDATED");
				mSessionId = null;
				mSessionActive = false;
				clearCurrentMediaItem();
				break;
			default:
				Log.i("Received unexpected session state: " + sessionState);
				break;
			}
			updateInterface();
		}
	}

	/**
	 * Uses the Cast remote-playback category without an application ID; the result goes through
	 * mMediaResultHandler, and later item updates go to the media-status PendingIntent.
	 */
	private static void syncStatus() {
		Log.i("Invoking SYNC_STATUS request");
		Intent intent = new Intent(
				CastMediaControlIntent.ACTION_SYNC_STATUS);
		intent.addCategory(CastMediaControlIntent.categoryForRemotePlayback());
		intent.putExtra(MediaControlIntent.EXTRA_SESSION_ID, mSessionId);
		intent.putExtra(MediaControlIntent.EXTRA_ITEM_STATUS_UPDATE_RECEIVER,
				mMediaStatusUpdateIntent);
		sendIntentToRoute(intent, mMediaResultHandler);
	}

	/**
	 * A session counts as started only when both a session ID and a current route exist; otherwise
	 * onChromecastEndSession is sent. Right after ACTIVE and before any media status, for example,
	 * mCurrentItemId is null, so the view gets the route and state with the channel cleared.
	 */
	private static void updateInterface() {
		boolean haveRoute = currentRoute != null;
		boolean haveSession = mSessionId != null;
		boolean haveMediaItem = mCurrentItemId != null;
		if (haveSession && haveRoute) {
			chromecastData.setChromecast(currentRoute);
			chromecastData.setState(playerState);
			if (!haveMediaItem)
				chromecastData.setChannel(null);
			statusDelegate.onChromecastStartSession();
			viewDelegate.update(chromecastData);
		} else {
			statusDelegate.onChromecastEndSession();
		}
	}

	// ==========================Custom
	public static void playChannel(Channel channel) {
		// Builds a buffered movie MediaInfo from the channel's local HTTP URL and MIME type with
		// empty metadata, so playMedia sends no title, artist or artwork.
		if (isAlive()) {
			Log.i("play on chromecast with channel=" + channel);
			MediaMetadata mediaMetadata = new MediaMetadata(
					MediaMetadata.MEDIA_TYPE_MOVIE);
			String url = channel.getLocalHttpUrl();
			MediaInfo mediaInfo = new MediaInfo.Builder(url)
					.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
					.setContentType(channel.getMime()).setMetadata(mediaMetadata)
					.build();
			playMedia(mediaInfo);
		}
	}

	/**
	 * Stored in chromecastData, which clearStreamState clears and updateInterface nulls while no
	 * item ID is known.
	 */
	public static void setChannel(Channel channel) {
		chromecastData.setChannel(channel);
	}

	private static void clearCurrentMediaItem() {
	}

	public static boolean isAlive() {
		return mSessionActive;
	}

	/**
	 * Bundles without an item ID or an item-status entry are ignored. Canceled, invalidated, error
	 * and finished states go to clearCurrentMediaItem. Paused, playing and buffering states map to
	 * playerState, for example PLAYBACK_STATE_BUFFERING becomes PLAYER_STATE_BUFFERING (3); they
	 * also record the item ID, refresh the interface and then store the duration, position and
	 * timestamp. HTTP status and headers in the item extras are only logged.
	 */
	private static void processMediaStatusBundle(Bundle bundle) {
		Log.i("processMediaStatusBundle()");
		String itemId = bundle.getString(MediaControlIntent.EXTRA_ITEM_ID);
		Log.i("itemId = " + itemId);
		if (itemId != null) {
			if (bundle
					.containsKey(MediaControlIntent.EXTRA_ITEM_STATUS)) {
				Bundle itemStatusBundle = (Bundle) bundle
						.getParcelable(MediaControlIntent.EXTRA_ITEM_STATUS);
				MediaItemStatus itemStatus = MediaItemStatus
						.fromBundle(itemStatusBundle);

				int state = itemStatus.getPlaybackState();

				Log.i("playbackState=" + state);
				if (state == MediaItemStatus.PLAYBACK_STATE_CANCELED
						|| state == MediaItemStatus.PLAYBACK_STATE_INVALIDATED
						|| state == MediaItemStatus.PLAYBACK_STATE_ERROR
						|| state == MediaItemStatus.PLAYBACK_STATE_FINISHED) {
					// Stream is dead
					Log.e("ERROR LOAD MEDIA");
					clearCurrentMediaItem();
				} else if (state == MediaItemStatus.PLAYBACK_STATE_PAUSED
						|| state == MediaItemStatus.PLAYBACK_STATE_PLAYING
						|| state == MediaItemStatus.PLAYBACK_STATE_BUFFERING) {
					// Reset first, then overwritten by whichever of the three states matched.
					playerState = PLAYER_STATE_NONE;
					if (state == MediaItemStatus.PLAYBACK_STATE_PAUSED) {
						playerState = PLAYER_STATE_PAUSED;
					} else if (state == MediaItemStatus.PLAYBACK_STATE_PLAYING) {
						playerState = PLAYER_STATE_PLAYING;
					} else if (state == MediaItemStatus.PLAYBACK_STATE_BUFFERING) {
						playerState = PLAYER_STATE_BUFFERING;
					}
					mCurrentItemId = itemId;
					updateInterface();
					mStreamDuration = itemStatus.getContentDuration();
					mLastKnownStreamPosition = itemStatus.getContentPosition();
					mStreamPositionTimestamp = itemStatus.getTimestamp();
					Log.d("stream position now: " + mLastKnownStreamPosition);
					mStreamAdvancing = (state == MediaItemStatus.PLAYBACK_STATE_PLAYING);

					if (mStreamAdvancing) {
					}
				} else {
					Log.i("Unexpected playback state: " + state);
				}
				Bundle itemBundle = itemStatus.getExtras();

				if (itemBundle != null) {
					if (itemBundle
							.containsKey(MediaItemStatus.EXTRA_HTTP_STATUS_CODE)) {
						int httpStatus = itemBundle
								.getInt(MediaItemStatus.EXTRA_HTTP_STATUS_CODE);
						Log.i("HTTP status: " + httpStatus);
					}

					if (itemBundle
							.containsKey(MediaItemStatus.EXTRA_HTTP_RESPONSE_HEADERS)) {
						Bundle httpHeaders = itemBundle
								.getBundle(MediaItemStatus.EXTRA_HTTP_RESPONSE_HEADERS);
						Log.i("HTTP headers: " + httpHeaders);
					}
				}
			}
		}
	}

	/**
	 * Clears the known routes and adds the router callback with active scanning; routes then
	 * arrive through onRouteAdded, so init must have set the selector and callback.
	 */
	public static void discoverChromecastDevice() {
		if (routeInfos == null)
			routeInfos = new ArrayList<MediaRouter.RouteInfo>();
		routeInfos.clear();
		mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback,
				MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
	}

	public static void stopChromecastDevice() {

	}

	/**
	 * Resets the position, the player state and the view data only; the session ID, the item ID
	 * and the route are left untouched.
	 */
	public static void clearStreamState() {
		mStreamAdvancing = false;
		mStreamPositionTimestamp = 0;
		mLastKnownStreamPosition = 0;
		playerState = PLAYER_STATE_NONE;
		chromecastData.clear();
	}

	/**
	 * Clears stream state, stores the route and posts startSession 3000 ms later. A null route
	 * still schedules startSession, which returns early unless another route has been selected in
	 * the meantime.
	 */
	public static void setSelectedRoute(MediaRouter.RouteInfo info) {
		clearStreamState();
		currentRoute = info;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startSession();
			}
		}, 3000);
	}

	/**
	 * Sends the intent as a control request on currentRoute. A non-null result goes to
	 * resultHandler when one is given, a null result is only logged, and an error shows a dialog
	 * with the provider's message or a default text.
	 */
	private static void sendIntentToRoute(final Intent intent,
			final ResultBundleHandler resultHandler) {
		String sessionId = intent
				.getStringExtra(MediaControlIntent.EXTRA_SESSION_ID);
		Log.i("sending intent to route: " + intent + ", session: " + sessionId);

		currentRoute
				.sendControlRequest(intent, new MediaRouter.ControlRequestCallback() {
					@Override
					public void onResult(Bundle data) {
						Log.i("got onResult for " + intent.getAction()
								+ " with bundle " + data);
						if (data != null) {
							if (resultHandler != null)
								resultHandler.handleResult(data);
						} else {
							Log.e("got onResult with a null bundle");
						}
					}

					@Override
					public void onError(String error, Bundle data) {
						showErrorDialog(error == null ? "Request to route failed"
								: error);
					}
				});
	}

	/**
	 * Skipped while the activity is finishing; the OK button only dismisses the dialog.
	 */
	protected final static void showErrorDialog(String errorString) {
		if (!activity.isFinishing()) {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.error)
					.setMessage(errorString)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							}).create().show();
		}
	}

	/**
	 * Asks the route for a remote-playback session of APPLICATION_ID that relaunches the receiver
	 * app and stops it when the session ends. The direct result only stores the session ID; the
	 * session becomes active only when a SESSION_STATE_ACTIVE broadcast later arrives through
	 * mSessionStatusUpdateIntent.
	 */
	private static void startSession() {
		Log.i("Start Session");
		if (currentRoute == null) {
			Log.i("current route ==null -> not start session");
			return;
		}
		Intent intent = new Intent(
				MediaControlIntent.ACTION_START_SESSION);
		intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
		intent.putExtra(
				MediaControlIntent.EXTRA_SESSION_STATUS_UPDATE_RECEIVER,
				mSessionStatusUpdateIntent);
		intent.putExtra(CastMediaControlIntent.EXTRA_CAST_APPLICATION_ID,
				APPLICATION_ID);
		intent.putExtra(
				CastMediaControlIntent.EXTRA_CAST_RELAUNCH_APPLICATION, true);
		intent.putExtra(CastMediaControlIntent.EXTRA_DEBUG_LOGGING_ENABLED, true);
		intent.putExtra(CastMediaControlIntent.EXTRA_CAST_STOP_APPLICATION_WHEN_SESSION_ENDS,
				true);
		sendIntentToRoute(intent, new ResultBundleHandler() {
			@Override
			public void handleResult(Bundle result) {
				// If the result lacks a session ID, mSessionId stays null and
				// processSessionStatusBundle ignores all later updates.
				mSessionId = result.getString(MediaControlIntent.EXTRA_SESSION_ID);
				Log.i("Got a session ID of: " + mSessionId);
			}
		});

	}

	/**
	 * Runs only when a session ID is stored, and passes no handler, so the result bundle is
	 * discarded.
	 */
	private static void requestSessionStatus() {
		if (mSessionId != null) {
			Intent intent = new Intent(
					MediaControlIntent.ACTION_GET_SESSION_STATUS);
			intent.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
			intent.putExtra(MediaControlIntent.EXTRA_SESSION_ID, mSessionId);
			sendIntentToRoute(intent, null);
		}
	}

	/**
	 * Keeps routeInfos and the route button in step with the router and forwards selection
	 * changes; the other overrides only log or defer to the base class.
	 */
	private static class MyMediaRouterCallback extends MediaRouter.Callback {
		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
			Log.i("MyMediaRouterCallback onRouteSelected: route=" + route);
			setSelectedRoute(route);
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
			Log.i("MyMediaRouterCallback onRouteUnselected: route=" + route);
			// setSelectedRoute(null) clears stream state and schedules a startSession that will
			// find no route; the session fields are then cleared so updateInterface reports the
			// end of the session.
			setSelectedRoute(null);
			clearCurrentMediaItem();
			mSessionActive = false;
			mSessionId = null;
			updateInterface();
		}

		@Override
		public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider) {
			Log.i("MyMediaRouterCallback onProviderAdded: provider="
					+ provider.getPackageName());
			super.onProviderAdded(router, provider);
		}

		@Override
		public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider) {
			Log.i("MyMediaRouterCallback onProviderChanged: provider="
					+ provider.getPackageName());
			super.onProviderChanged(router, provider);
		}

		@Override
		public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider) {
			super.onProviderRemoved(router, provider);
		}

		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
			Log.i("MyMediaRouterCallback onRouteAdded  " + route.getName()
					+ " added");
			// Synchronizes on the list itself, matching onRouteRemoved.
			synchronized (routeInfos) {
				routeInfos.add(route);
			}
			setVisibilityMediaRouteButton();
			super.onRouteAdded(router, route);
		}

		@Override
		public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
			super.onRouteChanged(router, route);
		}

		@Override
		public void onRoutePresentationDisplayChanged(MediaRouter router,
				MediaRouter.RouteInfo route) {
			super.onRoutePresentationDisplayChanged(router, route);
		}

		@Override
		public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
			Log.i("MyMediaRouterCallback onRouteRemoved  " + route.getName()
					+ " ");
			synchronized (routeInfos) {
				routeInfos.remove(route);
			}
			setVisibilityMediaRouteButton();
			super.onRouteRemoved(router, route);
		}

		@Override
		public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo route) {
			super.onRouteVolumeChanged(router, route);
		}
	}

	/**
	 * Dereferences the selector built in init, so init must run before this.
	 */
	public static void setMediaRouteButton(MediaRouteButton button) {
		mediaRouteButton = button;
		mediaRouteButton.setRouteSelector(mediaRouteSelector);
	}

	/**
	 * A null button is skipped; otherwise the button is GONE with no known routes and VISIBLE with
	 * one or more.
	 */
	public static void setVisibilityMediaRouteButton() {
		if (mediaRouteButton != null) {
			if (routeInfos.isEmpty())
				mediaRouteButton.setVisibility(View.GONE);
			else
				mediaRouteButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removing the callback stops discovery. The receivers must have been registered by onResume,
	 * since unregisterReceiver throws for a receiver that is not registered.
	 */
	public static void onPause() {
		if (mediaRouter != null) {
			mediaRouter.removeCallback(mediaRouterCallback);
		}
		cancelRefreshTimer();
		activity.unregisterReceiver(mSessionStatusBroadcastReceiver);
		activity.unregisterReceiver(mMediaStatusBroadcastReceiver);
	}

	/**
	 * Registers both receivers first, so that replies from the session-status request can be
	 * received when they arrive.
	 */
	public static void onResume() {
		startRefreshTimer();
		activity.registerReceiver(mSessionStatusBroadcastReceiver,
				mSessionStatusBroadcastIntentFilter);
		activity.registerReceiver(mMediaStatusBroadcastReceiver,
				mMediaStatusBroadcastIntentFilter);
		requestSessionStatus();
	}
}
