/*
 * Encodes camera preview frames to H.264 with the MediaCodec named in the session's encoder info,
 * converting each NV21 frame to the codec's colour layout first. The first output buffer carries
 * SPS and PPS. They are split out and used to build the FLV header, which is written to the static
 * CameraView parent before header_written is set. Later outputs become FLV video tags written
 * under a lock on parent. The first queued frame also sets parent.startWhen, the time origin the
 * audio encoder uses as well.
 */
package com.example.camcorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AVCEncoder {
	/**
	 * Four-byte Annex-B start code that normalize and has_marker check for.
	 */
	byte[] MARKER = new byte[]{0, 0, 0, 1} ;
	MediaCodec encoder;
	int width;
	int height;
	int bit_rate;
	int frame_rate;
	boolean stopSignalReceived = false;
	private MediaCodec.BufferInfo mVideoBufferInfo;
	/**
	 * Shared across instances; it must be set before the first processEncoding call.
	 */
	static CameraView parent;
	boolean encoding_started = false;
	boolean working;
    private byte[] sps = null;  
    private byte[] pps = null;     
	byte[] u_tmp;
	byte[] v_tmp;
	byte[] tmp_buf;
	boolean encodingInProgress;
	int numFramesEncoded = 0;
	public AVCEncoder(){
		String mime = "video/avc";
		StreamingSession streaming_session = StreamingSession.getInstance();
		try{	
		encoder = MediaCodec.createByCodecName(streaming_session.v_encoder_info.name);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}		
		// The first colour format the codec lists is adopted and stored in the session, where
		// convert_color reads it back.
		streaming_session.encoder_color_format = streaming_session.v_encoder_info.colorFormats.get(0);
		width = streaming_session.video_width;
	    height = streaming_session.video_height;
		bit_rate = streaming_session.video_bit_rate;
		frame_rate = streaming_session.video_frame_rate;
		MediaFormat mediaFormat = MediaFormat.createVideoFormat(mime, width, height);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bit_rate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frame_rate);
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, streaming_session.encoder_color_format);
		// Requests a key frame every 5 seconds.
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
		encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);		
		encoder.start();
		
		mVideoBufferInfo = new MediaCodec.BufferInfo();
		working = true;
		// 4:2:0 buffers: a full luma plane plus two quarter-size chroma planes, so 640x480 gives
		// 460800 bytes in all and 76800 per chroma plane; tmp_buf is reused, so each converted
		// frame overwrites the last.
		tmp_buf = new byte[width*height * 3/2];
		u_tmp = new byte[width*height/4];
		v_tmp = new byte[width*height/4];
	}
	public void processEncoding(byte[] input){
		if(!stopSignalReceived)
			encodingInProgress = true;
		ByteBuffer[] inputBuffers = encoder.getInputBuffers();
	    ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
		int inputBufferIndex = encoder.dequeueInputBuffer(-1);
		if(inputBufferIndex >= 0){
			ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
			// The queued size comes from the incoming NV21 frame, taken before conversion replaces
			// input.
			int sampleSize = input.length;
			inputBuffer.clear();			
			input = convert_color(input);
			inputBuffer.put(input);
			// The first frame defines time zero: its nanoTime becomes parent.startWhen and it is
			// queued with timestamp 0, and later frames and audio measure from it.
			if(!encoding_started){							
				encoding_started = true;
				long presentationTimeNs = System.nanoTime();
				parent.startWhen =  presentationTimeNs;	
				encoder.queueInputBuffer(inputBufferIndex, 0, sampleSize,0,0);			
			}
			else{
				long presentationTimeNs = System.nanoTime();
				long presentationTimeUs = (presentationTimeNs - parent.startWhen)/1000;
				encoder.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, 0);
			}
			numFramesEncoded++;
		}
		int outputBufferIndex = encoder.dequeueOutputBuffer(mVideoBufferInfo, 0);
		while (outputBufferIndex >= 0) {			
			ByteBuffer outBuffer = outputBuffers[outputBufferIndex];	
			byte[] outData = new byte[mVideoBufferInfo.size];
			outBuffer.get(outData);		
			// Until SPS and PPS are captured, output is treated as codec configuration rather than
			// as a frame.
			if(sps != null && pps != null){
				boolean is_key_frame = false;
				// The flags are compared for equality, so a buffer carrying the sync flag together
				// with another flag is not marked as a key frame.
				if(mVideoBufferInfo.flags == MediaCodec.BUFFER_FLAG_SYNC_FRAME){
					is_key_frame = true;
				}			
				// FLV timestamps are in milliseconds, so the microsecond PTS is divided by 1000.
				long pts = mVideoBufferInfo.presentationTimeUs/1000;
				byte[] frame = FLVUtil.buildVideoFrame(outData, is_key_frame, pts, mVideoBufferInfo.offset);				
				// Frames are dropped until the header has been written.
				if(frame!=null && parent.header_written==true){
					synchronized(parent){	
						parent.write_data(frame);
					}
				}
				if(!stopSignalReceived)
					encodingInProgress = false;
			}
			else{
				// first output holds SPS and PPS, each prefixed by a 00 00 00 01 start code
				ByteBuffer spsPpsBuffer = ByteBuffer.wrap(outData);
				// getInt reads the first four bytes big-endian, so 1 means the buffer opens with
				// 00 00 00 01.
				if (spsPpsBuffer.getInt() == 1) {
						// Consumes bytes until four consecutive reads give 00 00 00 01, with
						// short-circuiting ending each test at its first mismatch; the position
						// then sits on the first PPS byte, and a buffer with no second start code
						// throws BufferUnderflowException.
						while(spsPpsBuffer.get()!=0 || spsPpsBuffer.get()!=0  || spsPpsBuffer.get()!=0  || spsPpsBuffer.get()!= 1){
							
						}												
				        int ppsIndex = spsPpsBuffer.position();                   
				        // The SPS lies between the two start codes, so 8 bytes of start codes are
				        // excluded; with ppsIndex 20, 12 SPS bytes are copied from offset 4.
				        sps = new byte[ppsIndex - 8];
				        System.arraycopy(outData, 4, sps, 0, sps.length);  
				        // The PPS is everything after the second start code.
				        pps = new byte[outData.length - ppsIndex];
				        System.arraycopy(outData, ppsIndex, pps, 0, pps.length);    
				        byte[] frame = FLVUtil.createFLVNew(
				                width, height,
				                frame_rate, parent.has_audio, sps, pps);				   
				        // The FLV header and sequence header go out first; setting header_written
				        // afterwards lets audio and video frames through.
				        parent.write_data(frame);	
				        parent.header_written = true;
				}
				else{
						System.out.println("something is amiss?");
				}
			}
			encoder.releaseOutputBuffer(outputBufferIndex, false);
			outputBufferIndex = encoder.dequeueOutputBuffer(mVideoBufferInfo, 0);	
		}
		if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {			
			outputBuffers = encoder.getOutputBuffers();
		} 
		else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			MediaFormat format = encoder.getOutputFormat();
			System.out.println("Format changed to: " + format);
		}
		
	}
	/**
	 * The waiting thread only sets stopSignalReceived later; the codec is stopped and released at
	 * once on the calling thread, video_encoding_done is set and encoding_started is cleared.
	 */
	public void stop(){
		if(encoder!=null){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Polls every 10 ms instead of spinning.
					while(encodingInProgress){
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Log.i("","encoding current video frame done!");
					stopSignalReceived = true;
				}
			}).start();
			
			Log.i("Encoding Video",numFramesEncoded+" frames encoded!");
			encoder.stop();				
			encoder.release();			
			parent.video_encoding_done = true;		
			encoding_started = false;
		}
		
	}
	byte[] convert_color(byte[] input){
		StreamingSession streaming_session = StreamingSession.getInstance();
		// A planar target gets separate U and V planes; any other stored format gets interleaved
		// UV.
		if(streaming_session.encoder_color_format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar){
			return convert_NV21_to_YUV420P(input , streaming_session.video_width, streaming_session.video_height);
		}
		else{
			return convert_NV21_to_YUV420SP(input , streaming_session.video_width, streaming_session.video_height);
		}
		
	}
	/**
	 * NV21 holds luma followed by interleaved V,U pairs; this splits them into a U plane followed
	 * by a V plane (I420) in the shared tmp_buf.
	 */
	byte[] convert_NV21_to_YUV420P(byte[] nv21_bytes, int width, int height){	
		int pos = width * height;	
		int uv_pos = 0;
		for (int i = 0; i < pos / 4; i++) {				
			v_tmp[i] = nv21_bytes[pos + uv_pos];				
			u_tmp[i] = nv21_bytes[pos + uv_pos + 1];				
			uv_pos += 2;
		}	
	
		System.arraycopy(nv21_bytes, 0, tmp_buf, 0 , width * height);
		System.arraycopy(u_tmp, 0, tmp_buf, width * height, u_tmp.length);
		System.arraycopy(v_tmp, 0, tmp_buf, width * height + u_tmp.length, v_tmp.length);	
		
		return tmp_buf;
		
		
	}
	/**
	 * Swaps each V,U byte pair into U,V order (NV12), so V0 U0 becomes U0 V0; luma is copied
	 * unchanged.
	 */
	byte[] convert_NV21_to_YUV420SP(byte[] nv21_bytes , int width, int height){
		int pos = width * height;	
		int uv_length = width*height /4;
		System.arraycopy(nv21_bytes, 0, tmp_buf, 0 , width * height);
		for (int i = 0; i < uv_length * 2; i += 2) {
			tmp_buf[pos + i] = nv21_bytes[pos + i + 1];
			tmp_buf[pos + i + 1] = nv21_bytes[pos + i];
		}
		return tmp_buf;
	}

	
	/**
	 * Prefixes the frame with the 4-byte start code unless has_marker finds one already there.
	 */
	byte[] normalize(byte[] frame) {
		if (has_marker(frame)) {
			return frame;
		}
		byte[] res = new byte[frame.length + MARKER.length];
		System.arraycopy(MARKER, 0, res, 0, MARKER.length);
		System.arraycopy(frame, 0, res, MARKER.length, frame.length);
		return res;
	}

	boolean has_marker(byte[] frame) {
		// Frames shorter than 5 bytes count as unmarked, so a bare 4-byte start code gets a second
		// one prefixed.
		if (frame.length < 5){
			return false;
		}
		return frame[0] == 0 && frame[1] == 0 && frame[2] == 0 && frame[3] == 1;
	}
}
