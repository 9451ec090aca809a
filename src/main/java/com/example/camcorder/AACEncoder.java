/*
 * Encodes raw PCM audio chunks to AAC with a MediaCodec set up from the shared StreamingSession.
 * Each output packet is wrapped in a 7-byte ADTS header, turned into an FLV audio tag by FLVUtil
 * and written through the static CameraView parent. Timestamps are measured from parent.startWhen,
 * which AVCEncoder sets on its first frame, and packets are written only after
 * parent.header_written becomes true. AudioEncodingTask feeds processEncoding, and stop releases
 * the codec and sets parent.audio_encoding_done.
 */
package com.example.camcorder;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AACEncoder extends AudioEncoder{
	MediaCodec encoder;
	int status = 0;
	boolean stopSignalReceived = false;
	int numSamplesEncoded = 0;
	/**
	 * Sampling rates indexed by ADTS frequency index; getFrequencyIndex returns the position of an
	 * exact match, so 44100 gives 4.
	 */
	public static final int[] AUDIO_SAMPLING_RATES = {
        96000, // 0
        88200, // 1
        64000, // 2
        48000, // 3
        44100, // 4
        32000, // 5 
        24000, // 6
        22050, // 7
        16000, // 8
        12000, // 9
        11025, // 10
        8000,  // 11
        7350,  // 12
        -1,   // 13
        -1,   // 14
        -1,   // 15
    };
	private MediaCodec.BufferInfo mAudioBufferInfo;
	boolean encodingInProgress;
	/**
	 * Shared by all instances; it must be assigned before processEncoding or stop runs, since both
	 * dereference it.
	 */
	static CameraView parent;
	public AACEncoder(){
		StreamingSession streaming_session = StreamingSession.getInstance();
	    int sample_rate = streaming_session.audio_sample_rate;
	    int audio_bit_rate = streaming_session.audio_bit_rate;
	    int channel_config = streaming_session.audio_channel_config;
	    int audio_format = streaming_session.audio_format;
	    int audioBufferSize = AudioRecord.getMinBufferSize(sample_rate, channel_config, audio_format);
	    mAudioBufferInfo = new MediaCodec.BufferInfo();
	    String mime = "audio/mp4a-latm";
	  
	    try
		{
	      encoder = MediaCodec.createEncoderByType(mime);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}		
		MediaFormat mediaFormat = new MediaFormat();
		mediaFormat.setString(MediaFormat.KEY_MIME, mime);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, audio_bit_rate);
		// Lets an input buffer hold one minimal AudioRecord buffer, the chunk size
		// AudioEncodingTask reads with the same rate, channel and format.
		mediaFormat.setInteger("max-input-size", audioBufferSize);
		mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, streaming_session.audio_channel_count);
		mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sample_rate);
		// Profile 2 is AAC-LC, which matches the object type written as 2 - 1 in each ADTS header.
		mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, 2);
		try{	
			encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);		
			encoder.start();
		}
		catch (Exception e){
			// A configure or start failure is recorded by clearing the inherited working flag
			// instead of being thrown.
			working = false;
		  		
		}
	   
	}
	public void processEncoding(short[] input){
		
	}
	public void processEncoding(byte[] input){
		if(!stopSignalReceived)
			encodingInProgress = true;
		ByteBuffer[] inputBuffers = encoder.getInputBuffers();
		// A timeout of -1 blocks until an input buffer is free, so the capture thread waits on the
		// codec.
		int inputBufferIndex = encoder.dequeueInputBuffer(-1);
		
		if(inputBufferIndex >= 0){
			ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
			
			inputBuffer.clear();
			inputBuffer.put(input);
			long presentationTimeNs = System.nanoTime();
			// Microseconds since parent.startWhen; for example, 40,000,000 ns after the first
			// video frame gives 40000 us.
			long presentationTimeUs = (presentationTimeNs - parent.startWhen)/1000;
			numSamplesEncoded++;
			encoder.queueInputBuffer(inputBufferIndex, 0, input.length,
					presentationTimeUs, 0);
		}
		
		ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
		
		// A zero timeout drains only the output that is already ready; anything still pending is
		// collected on a later call.
		int outputBufferIndex = encoder.dequeueOutputBuffer(mAudioBufferInfo,
				0);
		while (outputBufferIndex >= 0) {			
			ByteBuffer outBuffer = outputBuffers[outputBufferIndex];	             						
			// Each packet is the AAC payload plus the ADTS header, so a 300-byte payload becomes
			// 307 bytes, and that total is the length written into the header.
			int outPacketSize = mAudioBufferInfo.size + 7; // 7 is ADTS size
			outBuffer.position(mAudioBufferInfo.offset);
			outBuffer.limit(mAudioBufferInfo.offset+mAudioBufferInfo.size);         
			byte[] data = new byte[outPacketSize]; 
			this.addADTStoPacket(data, outPacketSize);
			outBuffer.get(data, 7, mAudioBufferInfo.size); 			
	        outBuffer.position(mAudioBufferInfo.offset);	        
			// Audio is discarded until the video encoder has written the FLV header.
			if(parent.header_written==true){				
				// The lock on parent keeps this write from overlapping the video encoder's frame
				// writes, which lock the same object.
				synchronized(parent){	
					byte[] frame = FLVUtil.buildAudioFrame(data, 
				            mAudioBufferInfo.presentationTimeUs/1000);
					if(frame!=null){
						parent.write_data(frame);	
					}
				}
				
		  	}
			// Cleared once an output packet has been handled; stop's waiting thread polls this
			// flag.
			if(!stopSignalReceived)
				encodingInProgress = false;
			outBuffer.clear();			
			encoder.releaseOutputBuffer(outputBufferIndex, false);
			outputBufferIndex = encoder.dequeueOutputBuffer(
					mAudioBufferInfo, 0);			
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
	 * Linear search; a rate not in the table returns -1.
	 */
	private int getFrequencyIndex(int sampling_rate){		
		for(int i=0;i<AUDIO_SAMPLING_RATES.length;i++){
			if(sampling_rate==AUDIO_SAMPLING_RATES[i]){
				return i;
			}
		}
		return  -1;
	}
	/**
	 * Fills bytes 0 to 6 with the ADTS sync word and flags, profile, frequency index and channel
	 * configuration, then spreads the 13-bit packetLen over bytes 3 to 5. For packetLen 307, byte
	 * 3 gets 307>>11 = 0 in its low bits, byte 4 gets (307 & 0x7FF)>>3 = 38, and byte 5 gets ((307
	 * & 7)<<5) + 0x1F = 127.
	 */
	private void addADTStoPacket(byte[] packet, int packetLen)
	{
	    StreamingSession streaming_session = StreamingSession.getInstance();
		int freqIdx = getFrequencyIndex(streaming_session.audio_sample_rate);
	    int chanCfg = streaming_session.audio_channel_count;	    
	    packet[0] = (byte) 0xFF;
	    packet[1] = (byte) 0xF9;
	    packet[2] = (byte) (((2 - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
	    packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
	    packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
	    packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
	    packet[6] = (byte) 0xFC;
	}
	/**
	 * Starts a thread that spins on encodingInProgress and then sets stopSignalReceived, while the
	 * calling thread stops and releases the codec at once and marks parent.audio_encoding_done.
	 */
	public void stop(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(encodingInProgress){
				}
				Log.i("","encoding current audio frame done!");
				stopSignalReceived = true;
			}
		}).start();
		
		Log.i("AAC Encoder",numSamplesEncoded+" audio samples encoded!");
		numSamplesEncoded = 0;
		encoder.stop();	
		encoder.release();		
		parent.audio_encoding_done = true;
	}
}
