package com.synerex.livemedia.streamingcamera;

import android.hardware.Camera;

/**
 * Camera settings helpers for the streaming camera.
 */
public class CameraUtils {

	/**
	 * Sets the preview size on parms: the requested size when the camera offers it, otherwise the
	 * size the camera prefers for video (left unchanged when it names none). The caller reads the
	 * chosen size back with getPreviewSize().
	 */
	public static void choosePreviewSize(Camera.Parameters parms, int width, int height) {
		// Only an exact match counts; a near size is never chosen. The camera is unchanged until
		// these parameters are set on it.
		for (Camera.Size size : parms.getSupportedPreviewSizes()) {
			if (size.width == width && size.height == height) {
				parms.setPreviewSize(width, height);
				return;
			}
		}
		// Cameras without separate video sizes return null here.
		Camera.Size preferred = parms.getPreferredPreviewSizeForVideo();
		if (preferred != null) {
			parms.setPreviewSize(preferred.width, preferred.height);
		}
	}
}
