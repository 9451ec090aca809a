// Stand-in for the cast companion library's IVideoCastConsumer (not served): the callbacks
// VideoCastManager makes to a registered consumer. The project's MyCastCustomer (beside this file in
// src/main/java) adds onMediaResult and onMyRemoteMediaPlayerStatusUpdated. The stand-in Chromecast
// neither fails nor drops the connection, so the stand-in manager never calls
// onApplicationConnectionFailed, onApplicationStatusChanged, onApplicationStopFailed,
// onApplicationDisconnected, onConnectionFailed, onConnectionSuspended, onConnectivityRecovered or
// onFailed: they are here because the project's consumer overrides them.
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;

/**
 * The real interface has more callbacks, among them onRemoteMediaPlayerStatusUpdated and
 * onRemoteMediaPlayerMetadataUpdated.
 */
public interface IVideoCastConsumer {
	/** A route matching the manager's selector was found. */
	void onCastDeviceDetected(MediaRouter.RouteInfo info);

	void onCastAvailabilityChanged(boolean castPresent);

	void onDeviceSelected(CastDevice device);

	void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

	boolean onApplicationConnectionFailed(int errorCode);

	void onApplicationStatusChanged(String appStatus);

	void onApplicationStopFailed(int errorCode);

	void onApplicationDisconnected(int errorCode);

	void onDisconnected();

	boolean onConnectionFailed(ConnectionResult result);

	void onConnectionSuspended(int cause);

	void onConnectivityRecovered();

	void onFailed(int resourceId, int statusCode);
}
