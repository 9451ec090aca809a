/*
 * Captures microphone PCM with AudioRecord, using the session's rate, channel and format settings,
 * and feeds each buffer to parent's audio encoder while parent.streaming_started stays true. When
 * the loop ends it releases the recorder and stops the encoder. Recording starts in the
 * constructor, so capture begins before run is called.
 */
package com.example.camcorder;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioEncodingTask implements Runnable{
	CameraView parent;
	int audioBufferSize;	
	byte[] b_buffer;
	AudioRecord audioRecord;
	public AudioEncodingTask(CameraView parent){
		this.parent = parent;
		StreamingSession streaming_session = StreamingSession.getInstance();
	    int sample_rate = streaming_session.audio_sample_rate;
	    int channel_config = streaming_session.audio_channel_config;
	    int audio_format = streaming_session.audio_format;
		// The minimum AudioRecord size, which also matches the max input size AACEncoder
		// configures.
		audioBufferSize = AudioRecord.getMinBufferSize(sample_rate,channel_config,audio_format);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sample_rate, channel_config, audio_format, audioBufferSize);					
		audioRecord.startRecording();
		b_buffer = new byte[audioBufferSize];

	}
	@Override
	public void run() {	
		StreamingSession streaming_session = StreamingSession.getInstance();
		while(parent.streaming_started){
			// All three encoder ids take the same path with the byte buffer; any other id reads
			// nothing, and the loop keeps cycling until streaming stops.
			if(streaming_session.audio_encoder == 1){
				int read_byte = audioRecord.read(b_buffer, 0, b_buffer.length);
				// Only ERROR_BAD_VALUE is filtered out; the whole buffer is passed on however many
				// bytes were read.
				if(read_byte != AudioRecord.ERROR_BAD_VALUE){
					parent.audio_encoder.processEncoding(b_buffer);
				}
			}
			else if(streaming_session.audio_encoder == 2){
				int read_byte = audioRecord.read(b_buffer, 0, b_buffer.length);
				if(read_byte != AudioRecord.ERROR_BAD_VALUE){
					parent.audio_encoder.processEncoding(b_buffer);
				}
			}
			else if(streaming_session.audio_encoder == -1){
				int read_byte = audioRecord.read(b_buffer, 0, b_buffer.length);
				if(read_byte != AudioRecord.ERROR_BAD_VALUE){
					parent.audio_encoder.processEncoding(b_buffer);
				}
			}			
		}
		 
		Log.i("","Stop audio encoding thread");
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;	
		// The encoder is stopped only after the loop has ended, so this thread makes no further
		// processEncoding calls.
		parent.audio_encoder.stop();
	}

}
