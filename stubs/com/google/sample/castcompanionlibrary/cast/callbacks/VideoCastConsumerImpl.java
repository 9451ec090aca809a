// Stand-in for the cast companion library's VideoCastConsumerImpl (not served): a consumer that
// does nothing, to override as needed. It is a MyCastCustomer (the project's consumer, in
// src/main/java), so VideoCastManager also gives it onMediaResult and status updates.
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;

public class VideoCastConsumerImpl implements MyCastCustomer {
	@Override
	public void onMediaResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
	}

	@Override
	public void onMyRemoteMediaPlayerStatusUpdated() {
	}

	@Override
	public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
	}

	@Override
	public void onCastAvailabilityChanged(boolean castPresent) {
	}

	@Override
	public void onDeviceSelected(CastDevice device) {
	}

	@Override
	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
	}

	@Override
	public boolean onApplicationConnectionFailed(int errorCode) {
		return false;
	}

	@Override
	public void onApplicationStatusChanged(String appStatus) {
	}

	@Override
	public void onApplicationStopFailed(int errorCode) {
	}

	@Override
	public void onApplicationDisconnected(int errorCode) {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public boolean onConnectionFailed(ConnectionResult result) {
		return false;
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectivityRecovered() {
	}

	@Override
	public void onFailed(int resourceId, int statusCode) {
	}
}
