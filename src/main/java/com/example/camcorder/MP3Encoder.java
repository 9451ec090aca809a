package com.example.camcorder;

import android.media.AudioRecord;
import android.os.Environment;
import android.util.Log;

import com.synerex.livemedia.engine.PlayEngine;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Encodes captured PCM to MP3 through PlayEngine and sends each result as an FLV audio tag while
 * the parent's header has been written.
 */
public class MP3Encoder extends AudioEncoder {
	
	int numSamplesEncoded;
	
	private DataOutputStream outputStream = null;
	
	boolean encodingInProgress;
	
	boolean stopSignalReceived = false;
	
	public MP3Encoder() {
		numSamplesEncoded = 0;
		
		File sdCard = Environment.getExternalStorageDirectory();
		File file = new File(sdCard, "sound.wav");
		
		// Opens the file sound.wav and builds a WAV header, but the header is never written. The
		// file therefore stays empty until it is closed in stop.
		try {
			outputStream = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(file)));
			Log.i("AvcEncoder", "outputStream initialized");

			// builds the wav header for the raw audio data              
			byte[] chunk_size = { (byte) 0x00, (byte) 0x20, (byte) 0x22,
					(byte) 0x00 };
			byte[] sample_rate = { (byte) 0x44, (byte) 0xAC, (byte) 0x00,
					(byte) 0x00 };
			byte[] byte_rate = { (byte) 0x88, (byte) 0x58, (byte) 0x01,
					(byte) 0x00 };

			byte[] RIFF_WAVE_header = {
					// RIFF header
					82, 73, 70, 70, // Contains the letters "RIFF"
					chunk_size[0], chunk_size[1], chunk_size[2], chunk_size[3], // Size of the wav portion of the file, which follows the first 8 bytes. File size - 8
					87, 65, 86, 69, // Contains the letters "WAVE"
					// fmt sub-chunk
					102, 109, 116, 32, // Contains the letters "fmt "
					16, 0, 0, 0, // 16 for PCM.  This is the size of the rest of the Subchunk which follows this number.
					1, 0,// Data format PCM
					1, 0, // Number of channels 1=Mono 2=Sterio
					sample_rate[0], sample_rate[1], sample_rate[2], sample_rate[3],// Sampling Frequency in Hz
					byte_rate[0], byte_rate[1], byte_rate[2], byte_rate[3],// bytes per second 
					2, 0, // 2=16-bit mono, 4=16-bit stereo
					16, 0, // Number of bits per sample
					// Data sub-chunk
					100, 97, 116, 97, // Contains the letters "data"
					chunk_size[0], chunk_size[1], chunk_size[2], chunk_size[3]// Size of the data section.
					};
			Log.i("", "Header length: " + RIFF_WAVE_header.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		StreamingSession streaming_session = StreamingSession.getInstance();
		
		int sampleRateInHz = streaming_session.audio_sample_rate;
		int channelConfig = streaming_session.audio_channel_config;
		int audioFormat = streaming_session.audio_format;
		int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz,channelConfig, audioFormat);
		Log.i("Audio Encoding", "Buffer size: " + minBufferSize);

		PlayEngine.mp3_init();
		// The native encoder is sized from AudioRecord's minimum buffer, so the session's rate,
		// channel and format must be valid for AudioRecord.
		PlayEngine.mp3_bufffer_size(minBufferSize);
		
	}
	
	@Override
	public void processEncoding(short[] data) {
		if(!stopSignalReceived)
			encodingInProgress = true;
		
		long nowNanos = System.nanoTime();
		// Milliseconds since the parent's start time are used as the FLV timestamp.
		long nowUs = (nowNanos - parent.startWhen)/ 1000;
		byte[] encoded_data = PlayEngine.mp3_encode(data);
		numSamplesEncoded++;
		
		if(parent.header_written){
			// Holding the parent lock serialises use of FLVUtil's shared audio buffer and of the
			// writes to the output.
			synchronized(parent){
				byte[] bytes = FLVUtil.buildAudioFrame(encoded_data, nowUs/1000);	
				if(bytes != null)
					parent.write_data(bytes);
			}
		}		
		
		if(!stopSignalReceived)
			encodingInProgress = false;
	}

	@Override
	public void processEncoding(byte[] data) {
		if(!stopSignalReceived)
			encodingInProgress = true;
		
		long nowNanos = System.nanoTime();
		long nowUs = (nowNanos - parent.startWhen)/ 1000;
		byte[] encoded_data = PlayEngine.mp3_encode(StreamingEngine.bytes_2_shorts(data));
		numSamplesEncoded++;
		
		if(parent.header_written){
			synchronized(parent){
				byte[] bytes = FLVUtil.buildAudioFrame(encoded_data, nowUs/1000);	
				if(bytes != null)
					parent.write_data(bytes);
			}
		}		
		
		if(!stopSignalReceived)
			encodingInProgress= false;
	}
	

	@Override
	public void stop() {
		// The waiting thread runs separately, so stop does not block. The flag reads are not
		// volatile, so the thread may never see encodingInProgress change.
		new Thread(new Runnable() {
			   public void run() {
				   
				   // wait until current encoding attempt is completed				   
				   
				   while(encodingInProgress) {
					   try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}				   
				   }
				   Log.i("", "encoding current audio frame done!");
				   stopSignalReceived = true;
			   }
			 }).start();
		
		try {
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		PlayEngine.mp3_stop();
		Log.i("MP3 Encoder", numSamplesEncoded + " audio samples encoded!");
		numSamplesEncoded = 0;
		parent.audio_encoding_done = true;
	}
	
	private byte[] short2byte(short[] sData) {
		int shortArrsize = sData.length;
		byte[] bytes = new byte[shortArrsize * 2];

		for (int i = 0; i < shortArrsize; i++) {
			bytes[i * 2] = (byte) (sData[i] & 0x00FF);
			bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
			// Zeroes the caller's input array as a side effect.
			sData[i] = 0;
		}
		return bytes;
	}
	
	static CameraView parent;

}
