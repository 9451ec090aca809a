/*
 * Holds one shared, mutable set of streaming settings with fixed defaults, which the audio and
 * video encoders read.
 */
package com.synerex.livemedia.streamingcamera;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.opengl.EGLContext;

public class StreamingConfig {
    public static StreamingConfig config;

    public String outputPath;
    public int videoWidth, videoHeight;
    public int cameraType;
    public int audioBitRate, audioSampleRate, audioFormat, channelConfig, audioCodecType, samplePerFrame;
    public int frameRate;
    public int videoBitRate;
    public String videoMimeType, audioMimeType;
    public int previewWidth, previewHeight;
    public EGLContext eglContext;
    /**
     * Base time, in System.nanoTime units, from which audio presentation times are measured.
     */
    public long startWhen = 0;
    /**
     * AudioEncoder holds this lock around its encoder drains and packet writes.
     */
    public Object sync = new Object();
    /**
     * VideoEncoderCore sets this true once SPS/PPS extradata is written; encoded packets are
     * written only after that.
     */
    public boolean bWriteExtradata = false;

    public static final int AUDIO_CODEC_NONE = -1;
    public static final int AUDIO_CODEC_MP3 = 0;
    public static final int AUDIO_CODEC_AAC = 1;

    /**
     * The first call creates the instance and fills in defaults through init; later calls return
     * the same object.
     */
    public static StreamingConfig sharedInstant() {
        if (config == null) {
            config = new StreamingConfig();
            config.init();
        }
        return config;
    }

    public void init() {
        videoMimeType = "video/avc";
        audioMimeType = "audio/mp4a-latm";
        videoBitRate = 4000000;
        videoWidth = 1280;
        videoHeight = 720;
        frameRate = 30;
        audioBitRate = 64000;
        samplePerFrame = 1024;
        audioSampleRate = 44100;
        channelConfig = AudioFormat.CHANNEL_IN_MONO;
        audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        audioCodecType = AUDIO_CODEC_AAC;
        previewWidth = 0;
        previewHeight = 0;
        cameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}
