/*
 * Decodes H.264 video frames onto a SurfaceView and MP3 or AAC audio chunks into an AudioTrack
 * with Android's MediaCodec. Each decode call builds its codec lazily on first use and then feeds
 * one input buffer and drains at most one output buffer. The static flags bStop and
 * bSurfaceAvailable gate every call. stopHardwareDecode tears down both codecs, and
 * reConfigureVideoCodec tears down only the video one so the next videoDecode rebuilds it.
 */
package com.synerex.livemedia.engine;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceView;

import com.bridalio.Interface.IEngine;
import com.bridalio.Interface.IHardwareDecode;
import com.bridalio.utils.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class HardwareDecode implements IHardwareDecode{
	/**
	 * Static, so shared by every instance; stopHardwareDecode sets it and nothing in this class
	 * clears it, so after a stop each decode call returns ERROR_OTHER.
	 */
	public static boolean bStop = false;
	/**
	 * Only read here: videoDecode returns ERROR_DECODE_NO_SURFACE while it is false.
	 */
	public static boolean bSurfaceAvailable = false;
	
	/**
	 * Result codes of the decode methods; success is ERROR_NONE, which is 5, not zero.
	 */
	public final static int ERROR_DECODE_VIDEO_TIMEOUT = 0;
	public final static int ERROR_DECODE_EXCEPTION = 1;
	public final static int ERROR_DECODE_NO_SURFACE = 2;
	public final static int ERROR_DECODE_AUDIO_TIMEOUT = 3;
	public final static int ERROR_OTHER = 4;
	public final static int ERROR_NONE = 5;
	public final static int ERROR_ILLEGALSTATE = 6;
	
	MediaCodec videoCodec = null;
	ByteBuffer[] inputBuffers = null;
	ByteBuffer[] outputBuffers = null;
	MediaFormat videoFormat = null;
	MediaCodec.BufferInfo info = null;
	/**
	 * Microseconds, so 10 ms; used for every output dequeue and for the audio input dequeue.
	 */
	int kTimeOutUs = 10000;
	
	MediaCodec audioCodec = null;
	MediaFormat audioFormat = null;
	ByteBuffer[] inputBuffersAudio = null;
	ByteBuffer[] outputBuffersAudio = null;
	MediaCodec.BufferInfo infoAudio = null;
	
	public IEngine delegate = null;
	
	/**
	 * Synchronized with reConfigureVideoCodec, so the codec cannot be released in the middle of a
	 * frame.
	 */
	@Override
	public synchronized int videoDecode(Object buffer, Object extradata, String url, int width, int height, SurfaceView sf, boolean isBufferStream) throws Exception {
		// A null surface is only rejected before the codec exists; once it is built, sf is never
		// read again.
		if (videoCodec == null && videoFormat == null && sf == null) {
			return ERROR_DECODE_NO_SURFACE;
		}
		
		if (!HardwareDecode.bSurfaceAvailable) {
			return ERROR_DECODE_NO_SURFACE;
		}
		
		if (HardwareDecode.bStop) {
			return ERROR_OTHER;
		}
		byte[] buff = (byte[]) buffer;
		byte[] csd = (byte[]) extradata;
		int ret = ERROR_NONE;
		// Both null means first frame or after a teardown; width, height, extradata and sf are
		// only used here.
		if (videoCodec == null && videoFormat == null) {
			videoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
			// The format was already built as "video/avc" with csd-0 from extradata; the decoder
			// is created for that format's mime.
			videoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csd));
			videoCodec = MediaCodec.createDecoderByType(videoFormat.getString(MediaFormat.KEY_MIME));
			try {
				videoCodec.configure(videoFormat, sf.getHolder().getSurface(), null, 0);
			} catch (IllegalStateException e) {
				return ERROR_ILLEGALSTATE;
			}
			videoCodec.start();
			inputBuffers = videoCodec.getInputBuffers();
			outputBuffers = videoCodec.getOutputBuffers();
			info = new MediaCodec.BufferInfo();
		}
		try {
			// A timeout of -1 blocks until an input buffer frees up, holding the object lock
			// meanwhile.
			int inputBufIndex = videoCodec.dequeueInputBuffer(-1);
			if (inputBufIndex >= 0) {							
				ByteBuffer dstBuf = inputBuffers[inputBufIndex];
				dstBuf.clear();						
				dstBuf.put(buff);						
				// The whole array is queued with timestamp 0; if it exceeds the buffer's capacity,
				// put throws and the call returns ERROR_DECODE_EXCEPTION.
				videoCodec.queueInputBuffer(inputBufIndex, 0, buff.length, 0, 0);
			}
			// Decoder latency means output lags input, so a timeout here still means this call's
			// frame was queued.
			int res = videoCodec.dequeueOutputBuffer(info, kTimeOutUs);
			if (res >= 0) {
				int outputBufIndex = res;
				// true renders the frame to the configured surface.
				videoCodec.releaseOutputBuffer(outputBufIndex, true);
			} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				outputBuffers = videoCodec.getOutputBuffers();
				Log.i("output buffers have changed.");
			} else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				MediaFormat oformat = videoCodec.getOutputFormat();
				Log.i("output format has changed to " + oformat);
			} else if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {
				ret = ERROR_DECODE_VIDEO_TIMEOUT;
				Log.i("dequeueOutputBuffer timed out! ");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = ERROR_DECODE_EXCEPTION;
		}
		return ret;
	}

	@Override
	public int audioDecode(Object buffer, Object extradata, int sampleRate,
			int channels, AudioTrack at) {
		// Unlike videoDecode this is not synchronized and never checks bSurfaceAvailable.
		if (HardwareDecode.bStop) {
			return ERROR_OTHER;
		}
		byte[] buff = (byte[]) buffer;
		byte[] csd = (byte[]) extradata;
		int ret = ERROR_NONE;
		if (audioCodec == null && audioFormat == null) {
			String mime;
			// Empty extradata selects MP3 with no csd; otherwise AAC with the extradata as csd-0.
			if (csd.length == 0) {
				mime = "audio/mpeg";
				audioFormat = MediaFormat.createAudioFormat(mime, sampleRate, channels);
			} else {
				mime = "audio/mp4a-latm";
				audioFormat = MediaFormat.createAudioFormat(mime, sampleRate, channels);
				audioFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csd));
			}
			
			try {
				audioCodec = MediaCodec.createDecoderByType(mime);
			} catch (IOException e) {
				e.printStackTrace();
				// Clearing the format lets the next call retry codec creation.
				audioFormat = null;
				return ERROR_DECODE_EXCEPTION;
			}
			
			audioCodec.configure(audioFormat, null, null, 0);
			audioCodec.start();
			inputBuffersAudio = audioCodec.getInputBuffers();
			outputBuffersAudio = audioCodec.getOutputBuffers();
			infoAudio = new MediaCodec.BufferInfo();
		}
		
		try {
			// Waits at most 10 ms; if no input buffer frees up, this chunk is not queued and the
			// call still returns ERROR_NONE.
			int inputBufIndex = audioCodec.dequeueInputBuffer(kTimeOutUs);
			if (inputBufIndex >= 0) {							
				ByteBuffer dstBuf = inputBuffersAudio[inputBufIndex];
				dstBuf.clear();						
				dstBuf.put(buff);						
				audioCodec.queueInputBuffer(inputBufIndex, 0, buff.length, 0, 0);
			}
			int res = audioCodec.dequeueOutputBuffer(infoAudio, kTimeOutUs);
			if (res >= 0) {
				int outputBufIndex = res;
				ByteBuffer buf = outputBuffersAudio[outputBufIndex];
				// Copies infoAudio.size bytes starting at the buffer's current position, then
				// clears it for reuse.
				final byte[] chunk = new byte[infoAudio.size];
				buf.get(chunk);
				buf.clear();
				if (at != null) {
					// The AudioTrack streams and is already playing, so each chunk is queued
					// after the last.
					at.write(chunk, 0, chunk.length);
				}
				// false because the audio codec has no surface to render to.
				audioCodec.releaseOutputBuffer(outputBufIndex, false);
			} else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				outputBuffersAudio = audioCodec.getOutputBuffers();
				Log.i("output buffers have changed.");
			} else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				MediaFormat oformat = audioCodec.getOutputFormat();
				Log.i("output format has changed to " + oformat);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = ERROR_DECODE_EXCEPTION;
		}
		return ret;
	}

	@Override
	public void stopHardwareDecode() throws Exception {
		Log.i("stop hardware decode");
		HardwareDecode.bStop = true;
		if (videoCodec != null && videoFormat != null) {
			try {
				// stop throws if the codec never started, for example after a failed configure;
				// swallowing it still lets release run.
				videoCodec.stop();
			} catch (IllegalStateException e) {
				// ignored; the codec is released below
			}
			
			videoCodec.release();
			videoCodec = null;
			videoFormat = null;
			info = null;
		}
		// The buffer arrays are cleared and dropped even when the codec block above was skipped.
		if (inputBuffers != null) {
			for (ByteBuffer buf: inputBuffers) {
				if (buf != null) {
					buf.clear();
				}
			}
			inputBuffers = null;
		}
		if (outputBuffers != null) {
			for (ByteBuffer buf: outputBuffers) {
				if (buf != null) {
					buf.clear();
				}
			}
			outputBuffers = null;
		}
		
		if (audioCodec != null && audioFormat != null) {
			// Flushing before stop discards any buffers still held by the decoder.
			audioCodec.flush();
			audioCodec.stop();
			audioCodec.release();
			audioCodec = null;
			audioFormat = null;
			infoAudio = null;
		}
		
		if (inputBuffersAudio != null) {
			for (ByteBuffer buf: inputBuffersAudio) {				
				buf.clear();
			}
			inputBuffersAudio = null;
		}
		
		if (outputBuffersAudio != null) {
			for (ByteBuffer buf: outputBuffersAudio) {				
				buf.clear();
			}
			outputBuffersAudio = null;
		}
		
	}
	
	@Override
	public synchronized void reConfigureVideoCodec() {
		Log.i("recofigure video codec");
		if (videoCodec != null && videoFormat != null) {
			videoCodec.stop();
			videoCodec.release();
			videoCodec = null;
			videoFormat = null;
			info = null;
		}

		if (inputBuffers != null) {
			for (ByteBuffer buf : inputBuffers) {
				if (buf != null)
					buf.clear();
			}
			inputBuffers = null;
		}
		if (outputBuffers != null) {
			for (ByteBuffer buf : outputBuffers) {
				if (buf != null)
					buf.clear();
			}
			outputBuffers = null;
		}
	}
}
