/*
 * Selects where playback goes: on the device, Chromecast or DLNA.
 */
package com.bridalio.data;

public enum PlayMode {
	NORMAL,
	VIA_CHROMECAST,
	VIA_DLNA;
}
