/*
 * Contract for hardware decoding: video decoding of a URL or local stream onto a SurfaceView,
 * audio decoding into an AudioTrack, and stopping or reconfiguring the video codec.
 */
package com.bridalio.Interface;

import android.media.AudioTrack;
import android.view.SurfaceView;

public interface IHardwareDecode {
	public int videoDecode(Object objVideoFormat, Object objVideoCodec, String rtmpUrl, int videoWidth, int videoHeight, SurfaceView surfaceView, boolean isLocalStream) throws Exception;

	public int audioDecode(Object objAudioFormat, Object objAudioCodec, int audioPerSample, int audioNumOfChannel, AudioTrack track);

	public void stopHardwareDecode() throws Exception;

	public void reConfigureVideoCodec();
}
