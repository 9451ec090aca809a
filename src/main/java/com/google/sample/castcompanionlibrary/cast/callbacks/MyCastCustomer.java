/*
 * Adds to IVideoCastConsumer a callback taking a RemoteMediaPlayer media channel result and one
 * for status updates.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import com.google.android.gms.cast.RemoteMediaPlayer;

public abstract interface MyCastCustomer extends IVideoCastConsumer {
	public abstract void onMediaResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult);
	public abstract void onMyRemoteMediaPlayerStatusUpdated();
}
