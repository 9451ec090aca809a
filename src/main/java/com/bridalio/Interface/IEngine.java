/*
 * Contract that a host implements for the playback engine. The engine reports media info, video
 * size, buffer status and durations to the host, and hands it decoded audio bytes and video
 * buffers. It also asks the host for the audio track, the surface view and a channel's URL list.
 */
package com.bridalio.Interface;

import android.media.AudioTrack;
import android.view.SurfaceView;

import com.synerex.livemedia.engine.PlayEngine;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public interface IEngine {
	/**
	 * Receives the size, total bitrate and format string that the engine found for a local
	 * channel's media.
	 */
	public void onUpdateMediaInfoOfLocalChannel(Object object, int videoWidth, int videoHeight, int totalBitrate, String format);

	public void updateVideoSizeFromEngine(int videoWidth, int videoHeight);

	public void updateBufferStatus(int status, PlayEngine player);

	public ArrayList<String> getListUrlOfChannel(long channelId);

	public void updateInterfaceForEngine(PlayEngine player);

	/**
	 * Reports the sample rate, channel count and bits per sample of the audio that the engine
	 * produces.
	 */
	public void initAudioFromEngine(int sampleRate, int channels, int bitPerSample);

	public void updateAudioWithData(byte[] data);

	public void updateScreenWithData(ByteBuffer data);

	public AudioTrack getAudioTrack();

	public SurfaceView getSurfaceView();

	public void requestRender();

	void onUpdateDurationOfLocalChannel(String fileName, int duration);

	public void setVideoTimer(int milliSecond);

	/**
	 * Asks the host to play the given URL with software decoding instead.
	 */
	void switchSoftwareDecoding(String url);

	void updateStatusChannelForPreviewEngine(int width, long duration, Object info, int channelID, int bitrate);

	void updateInterfaceForPreviewEngine(PlayEngine engine);

	void stopCurrentStream();

	void updateInterfaceForRecordToHLSEngine(PlayEngine engine);
}
