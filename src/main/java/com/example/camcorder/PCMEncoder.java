/*
 * Passes raw audio byte chunks, unchanged, into FLV audio tags stamped in milliseconds since the
 * parent's start time, and writes them to the shared parent view under its lock once its header is
 * written.
 */
package com.example.camcorder;

import android.util.Log;

public class PCMEncoder extends AudioEncoder {
	
	int numSamplesEncoded = 0;
	
	boolean encodingInProgress;
	
	boolean stopSignalReceived = false;
	
	@Override
	public void processEncoding(byte[] data) {
		if(!stopSignalReceived)
			encodingInProgress = true;
		
		long nowNanos = System.nanoTime();
		// Nanoseconds over 1000 give microseconds, divided again below into milliseconds:
		// 2,500,000,000 ns becomes 2500.
		long nowUs = (nowNanos - parent.startWhen)/ 1000;
		numSamplesEncoded++;
		
		if(parent.header_written){
			synchronized(parent){
				byte[] bytes = FLVUtil.buildAudioFrame(data, nowUs/1000);	
				// A chunk whose length plus 17 exceeds the 10000-byte limit yields null and is
				// dropped, though still counted.
				if(bytes != null)
					parent.write_data(bytes);
			}
		}		
		
		if(!stopSignalReceived)
			encodingInProgress= false;
	}

	@Override
	public void processEncoding(short[] data) {
		
	}
	

	@Override
	public void stop() {
		new Thread(new Runnable() {
			   public void run() {
				   
				   // wait until current encoding attempt is completed				   
				   
				   while(encodingInProgress);
				   Log.i("", "encoding current audio frame done!");
				   stopSignalReceived = true;
			   }
			 }).start();
		
		
		Log.i("PCM Encoder", numSamplesEncoded + " audio samples encoded!");
		numSamplesEncoded = 0;
		parent.audio_encoding_done = true;
	}
	
	static CameraView parent;

}
