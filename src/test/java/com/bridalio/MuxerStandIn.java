package com.bridalio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.synerex.livemedia.streamingcamera.StreamingFfmpeg;

/**
 * Stand-in for the native muxer (StreamingFfmpeg's libraries don't exist), registered for every run in
 * robolectric.properties: it accepts the ingest address it is given and closes it when finalized.
 */
@Implements(StreamingFfmpeg.class)
public class MuxerStandIn {
	/** The ingest address that is open, or null. */
	public static String opened;

	/**
	 * This always succeeds, so a broadcast can start without the native libraries.
	 */
	@Implementation
	protected boolean prepareAVFormatContext(String path) {
		opened = path;
		return true;
	}

	@Implementation
	protected void finalizeAVFormatContext() {
		// Clearing the address lets a test check that the muxer was finalized.
		opened = null;
	}
}
