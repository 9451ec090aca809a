/*
 * Callback through which a streaming engine reports a status code for an RTMP URL.
 */
package com.bridalio.Interface;

public interface IStreamingEngineCallback {
	public void updateInterfaceForStreamingEngine(int status, String rtmpUrl);
}
