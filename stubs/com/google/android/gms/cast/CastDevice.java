// Stand-in for com.google.android.gms.cast.CastDevice (play-services-cast, not served): the Cast
// device behind a selected media route (VideoCastManager makes one from the stand-in Chromecast).
package com.google.android.gms.cast;

public final class CastDevice {
	private final String deviceId;
	private final String friendlyName;

	public CastDevice(String deviceId, String friendlyName) {
		this.deviceId = deviceId;
		this.friendlyName = friendlyName;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	@Override
	public String toString() {
		return "\"" + friendlyName + "\" (" + deviceId + ")";
	}
}
