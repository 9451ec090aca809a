// Stand-in for the cast companion library's VideoCastManager (not served), working with the
// stand-in Chromecast (MediaRouter's one Cast route and its RemoteMediaPlayer):
// - while the UI counter is above 0 it scans; the route found goes to the consumers as
//   onCastDeviceDetected and onCastAvailabilityChanged(true);
// - selecting the route (MediaRouteButton) connects: onDeviceSelected, then
//   onApplicationConnected with a new session id; isConnected() is true;
// - loadMedia/stop/setVolume go to the device's RemoteMediaPlayer; its status changes reach
//   MyCastCustomer consumers as onMyRemoteMediaPlayerStatusUpdated, load results as onMediaResult;
// - unselecting the route or disconnect() stops the media (setStopOnDisconnect) and ends the
//   session: onDisconnected.
// Consumers are called on the main thread, after the call that caused the event has returned.
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.MyCastCustomer;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class VideoCastManager {

	/**
	 * Only STREAM here, and setVolume always sets the stream volume; the real enum also has
	 * DEVICE, for the device's own volume.
	 */
	public enum VolumeType {
		STREAM
	}

	private static VideoCastManager sInstance;

	private final String applicationId;
	private final MediaRouter router;
	private final MediaRouteSelector selector;
	private final MediaRouter.Callback routerCallback = new RouterCallback();
	private final Set<IVideoCastConsumer> consumers = new LinkedHashSet<IVideoCastConsumer>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private int uiCounter;
	private int features;
	private boolean stopOnDisconnect;
	private VolumeType volumeType = VolumeType.STREAM;
	private volatile RemoteMediaPlayer remoteMediaPlayer;

	private VideoCastManager(Context context, String applicationId) {
		this.context = context;
		this.applicationId = applicationId;
		router = MediaRouter.getInstance(context);
		selector = new MediaRouteSelector.Builder()
				.addControlCategory(CastMediaControlIntent.categoryForRemotePlayback(applicationId))
				.build();
		// Listens for selection all the time; scanning follows the UI counter.
		router.addCallback(selector, routerCallback, 0);
	}

	/** Made once per process; later calls return the same manager. */
	public static synchronized VideoCastManager initialize(Context context, String applicationId,
			Class<?> targetActivity, String dataNamespace) {
		if (sInstance == null)
			sInstance = new VideoCastManager(context, applicationId);
		return sInstance;
	}

	/** Shows Google Play services' own dialog when they are missing or too old. */
	public static boolean checkGooglePlayServices(Activity activity) {
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (code == ConnectionResult.SUCCESS)
			return true;
		if (GooglePlayServicesUtil.isUserRecoverableError(code))
			GooglePlayServicesUtil.getErrorDialog(code, activity, 0).show();
		return false;
	}

	/** Bit mask of optional features; the stand-in has none of them. */
	public void enableFeatures(int features) {
		this.features = features;
	}

	public void setStopOnDisconnect(boolean stopOnDisconnect) {
		this.stopOnDisconnect = stopOnDisconnect;
	}

	public void setVolumeType(VolumeType volumeType) {
		this.volumeType = volumeType;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void clearContext(Context context) {
		if (this.context == context)
			this.context = null;
	}

	public void addMediaRouterButton(MediaRouteButton button) {
		button.setRouteSelector(selector);
	}

	public synchronized void addVideoCastConsumer(IVideoCastConsumer consumer) {
		if (consumer != null)
			consumers.add(consumer);
	}

	public synchronized void removeVideoCastConsumer(IVideoCastConsumer consumer) {
		consumers.remove(consumer);
	}

	/** From 0 to 1 visible screens: scanning starts. */
	public synchronized void incrementUiCounter() {
		if (uiCounter++ == 0)
			router.addCallback(selector, routerCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
	}

	/** Back to 0 visible screens: scanning stops. */
	public synchronized void decrementUiCounter() {
		if (uiCounter > 0 && --uiCounter == 0)
			router.addCallback(selector, routerCallback, 0);
	}

	public boolean isConnected() {
		return remoteMediaPlayer != null;
	}

	/** Null when not connected. */
	public RemoteMediaPlayer getRemoteMediaPlayer() {
		return remoteMediaPlayer;
	}

	/** The media the device has, or null. */
	public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException,
			NoConnectionException {
		RemoteMediaPlayer player = checkConnectivity();
		MediaStatus status = player.getMediaStatus();
		return status == null ? null : status.getMediaInfo();
	}

	/** True while the device plays, pauses or buffers media. */
	public boolean isRemoteMediaLoaded() throws TransientNetworkDisconnectionException,
			NoConnectionException {
		MediaStatus status = checkConnectivity().getMediaStatus();
		return status != null && (status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING
				|| status.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED
				|| status.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING);
	}

	public void loadMedia(MediaInfo media, boolean autoPlay, int position)
			throws TransientNetworkDisconnectionException, NoConnectionException {
		final RemoteMediaPlayer.MediaChannelResult result = checkConnectivity().load(media, autoPlay, position);
		notifyConsumers(new ConsumerCall() {
			@Override
			public void call(IVideoCastConsumer consumer) {
				if (consumer instanceof MyCastCustomer)
					((MyCastCustomer) consumer).onMediaResult(result);
			}
		});
	}

	public void stop() throws CastException, TransientNetworkDisconnectionException,
			NoConnectionException {
		RemoteMediaPlayer.MediaChannelResult result = checkConnectivity().stop();
		if (!result.getStatus().isSuccess())
			throw new CastException("No media to stop");
	}

	/** volume from 0 to 1 */
	public void setVolume(double volume) throws CastException, TransientNetworkDisconnectionException,
			NoConnectionException {
		RemoteMediaPlayer.MediaChannelResult result = checkConnectivity().setStreamVolume(volume);
		if (!result.getStatus().isSuccess())
			throw new CastException("Failed to set the " + volumeType + " volume to " + volume);
	}

	/** Unselects the Cast route, which ends the session. */
	public void disconnect() {
		MediaRouter.RouteInfo route = router.getSelectedRoute();
		if (route != null && route.matchesSelector(selector))
			router.selectRoute(null);
	}

	/**
	 * Never throws TransientNetworkDisconnectionException; the real manager throws it while a
	 * dropped connection is being recovered.
	 */
	private RemoteMediaPlayer checkConnectivity() throws NoConnectionException {
		RemoteMediaPlayer player = remoteMediaPlayer;
		if (player == null)
			throw new NoConnectionException("Not connected to a Cast device");
		return player;
	}

	private void onRouteSelected(MediaRouter.RouteInfo route) {
		final CastDevice device = new CastDevice(route.getId(), route.getName());
		notifyConsumers(new ConsumerCall() {
			@Override
			public void call(IVideoCastConsumer consumer) {
				consumer.onDeviceSelected(device);
			}
		});
		// The stand-in device launches the receiver application at once.
		final RemoteMediaPlayer player = new RemoteMediaPlayer();
		player.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
			@Override
			public void onStatusUpdated() {
				if (remoteMediaPlayer != player)
					return;
				notifyConsumers(new ConsumerCall() {
					@Override
					public void call(IVideoCastConsumer consumer) {
						if (consumer instanceof MyCastCustomer)
							((MyCastCustomer) consumer).onMyRemoteMediaPlayerStatusUpdated();
					}
				});
			}
		});
		remoteMediaPlayer = player;
		final String session = UUID.randomUUID().toString();
		final ApplicationMetadata metadata = new ApplicationMetadata(applicationId);
		notifyConsumers(new ConsumerCall() {
			@Override
			public void call(IVideoCastConsumer consumer) {
				consumer.onApplicationConnected(metadata, session, true);
			}
		});
	}

	private void onRouteUnselected() {
		RemoteMediaPlayer player = remoteMediaPlayer;
		if (player == null)
			return;
		remoteMediaPlayer = null;
		if (stopOnDisconnect)
			player.stop();
		notifyConsumers(new ConsumerCall() {
			@Override
			public void call(IVideoCastConsumer consumer) {
				consumer.onDisconnected();
			}
		});
	}

	private interface ConsumerCall {
		void call(IVideoCastConsumer consumer);
	}

	/** Each consumer registered when the call runs. */
	private void notifyConsumers(final ConsumerCall call) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<IVideoCastConsumer> list;
				synchronized (VideoCastManager.this) {
					list = new ArrayList<IVideoCastConsumer>(consumers);
				}
				for (IVideoCastConsumer consumer : list)
					call.call(consumer);
			}
		});
	}

	private class RouterCallback extends MediaRouter.Callback {
		@Override
		public void onRouteAdded(MediaRouter router, final MediaRouter.RouteInfo route) {
			notifyConsumers(new ConsumerCall() {
				@Override
				public void call(IVideoCastConsumer consumer) {
					consumer.onCastDeviceDetected(route);
					consumer.onCastAvailabilityChanged(true);
				}
			});
		}

		@Override
		public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
			VideoCastManager.this.onRouteSelected(route);
		}

		@Override
		public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
			VideoCastManager.this.onRouteUnselected();
		}
	}
}
