package com.bridalio.chromecast;

import android.support.v7.media.MediaRouter;

import com.bridalio.data.Channel;

/**
 * What the Chromecast view shows: the route in use, the player state, the channel being played and
 * the position and duration in milliseconds.
 */
public class ChromecastData {

	private MediaRouter.RouteInfo chromecast;

	private int state;

	private Channel channel;

	/**
	 * Both times are in milliseconds and start at 0.
	 */
	private int duration;

	private int current;

	public MediaRouter.RouteInfo getChromecast() {
		return chromecast;
	}

	public void setChromecast(MediaRouter.RouteInfo chromecast) {
		this.chromecast = chromecast;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Channel getChannel() {
		return channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public int getDuration() {
		return duration;
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Forgets the route, state, channel and times of the last session.
	 */
	public void clear() {
		// Leaves the object as a new instance would be, with every field null or 0.
		chromecast = null;
		state = 0;
		channel = null;
		duration = 0;
		current = 0;
	}
}
