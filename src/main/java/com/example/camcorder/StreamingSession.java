/*
 * Holds one shared set of streaming settings: server URL, video size, rates and color formats,
 * audio sample format and encoder choice. Callers reach it through getInstance, which builds the
 * object on its first call and returns that same object afterwards, while the private constructor
 * keeps other classes from making more. Every setting is a public field with its default given at
 * declaration, and the getters and setters read and write those same fields, so direct field
 * access and accessor calls always see the same value.
 */
package com.example.camcorder;

import android.graphics.ImageFormat;
import android.media.AudioFormat;

public class StreamingSession
{
	public static final int RAW_AUDIO = -1;
	public static final int AAC_ENCODER = 1;
	public static final int MP3_ENCODER = 2;

	/**
	 * Package-visible and null until the first getInstance call creates the object.
	 */
	static StreamingSession instance;
	private StreamingSession()
	{
	}
	public boolean isAudio_raw_streaming()
	{
		return audio_raw_streaming;
	}
	public void setAudio_raw_streaming(boolean audio_raw_streaming)
	{
		this.audio_raw_streaming = audio_raw_streaming;
	}
	public static StreamingSession getInstance()
	{
		if (instance == null)
			instance = new StreamingSession();
		return instance;
	}
	public String server_url = "";
	public int encoder_color_format;
	public String getServer_url()
	{
		return server_url;
	}
	public boolean isHas_audio()
	{
		return has_audio;
	}
	public void setHas_audio(boolean has_audio)
	{
		this.has_audio = has_audio;
	}
	public void setServer_url(String server_url)
	{
		this.server_url = server_url;
	}
	/**
	 * Input and output rates both start at 25 and are independent fields, so changing one leaves
	 * the other as it is.
	 */
	public int input_rate = 25;
	public int output_rate = 25;
	/**
	 * Camera input defaults to NV21 frames, while encoder_color_format has no initializer and
	 * starts at 0 until something assigns it.
	 */
	public int input_color_format = ImageFormat.NV21;
	public int video_height = 240;
	public int video_width = 320;
	public int video_bit_rate = 250000;
	public int video_frame_rate = 25;

	/**
	 * Audio defaults to 8000 Hz, mono, 16-bit PCM at 64000 bits per second; audio_channel_count is
	 * set to 1 separately, and setAudio_channel_config does not change it.
	 */
	public int audio_sample_rate = 8000;
	public int audio_bit_rate = 64000;
	public int audio_channel_config = AudioFormat.CHANNEL_IN_MONO;
	public int audio_format = AudioFormat.ENCODING_PCM_16BIT;
	public int audio_channel_count = 1;
	public boolean audio_raw_streaming = false;
	public int getAudio_channel_config()
	{
		return audio_channel_config;
	}
	public void setAudio_channel_config(int audio_channel_config)
	{
		this.audio_channel_config = audio_channel_config;
	}
	public int getAudio_format()
	{
		return audio_format;
	}
	public void setAudio_format(int audio_format)
	{
		this.audio_format = audio_format;
	}
	public int getOutput_rate()
	{
		return output_rate;
	}
	public void setOutput_rate(int output_rate)
	{
		this.output_rate = output_rate;
	}
	public int getInput_rate()
	{
		return input_rate;
	}
	public void setInput_rate(int input_rate)
	{
		this.input_rate = input_rate;
	}
	public int getVideo_height()
	{
		return video_height;
	}
	public void setVideo_height(int video_height)
	{
		this.video_height = video_height;
	}
	public int getVideo_width()
	{
		return video_width;
	}
	public void setVideo_width(int video_width)
	{
		this.video_width = video_width;
	}
	public int getVideo_bit_rate()
	{
		return video_bit_rate;
	}
	public void setVideo_bit_rate(int video_bit_rate)
	{
		this.video_bit_rate = video_bit_rate;
	}
	public int getVideo_frame_rate()
	{
		return video_frame_rate;
	}
	public void setVideo_frame_rate(int video_frame_rate)
	{
		this.video_frame_rate = video_frame_rate;
	}
	public int getAudio_sample_rate()
	{
		return audio_sample_rate;
	}
	public void setAudio_sample_rate(int audio_sample_rate)
	{
		this.audio_sample_rate = audio_sample_rate;
	}
	public int getAudio_bit_rate()
	{
		return audio_bit_rate;
	}
	public void setAudio_bit_rate(int audio_bit_rate)
	{
		this.audio_bit_rate = audio_bit_rate;
	}
	/**
	 * Both stay null until assigned.
	 */
	public EncoderInfo a_encoder_info;
	public EncoderInfo v_encoder_info;
	public boolean has_audio = false;
	/**
	 * Starts at 2, the same value as MP3_ENCODER.
	 */
	public int audio_encoder = 2;
}
