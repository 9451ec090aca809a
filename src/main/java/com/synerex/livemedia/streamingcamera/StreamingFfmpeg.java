/*
 * Declares the native muxing and encoding calls the encoders use, reached through one lazily
 * created shared instance.
 */
package com.synerex.livemedia.streamingcamera;

public class StreamingFfmpeg {
    private static StreamingFfmpeg sharedInstant;

    public static StreamingFfmpeg sharedInstant() {
        if (sharedInstant == null) {
            sharedInstant = new StreamingFfmpeg();
        }
        return sharedInstant;
    }

    public native boolean prepareAVFormatContext(String path);

    public native void initMp3Encoder(int frequency);
    public native void stopMp3Encoder();
    /**
     * Callers pass isVideo as 1 for video and 0 for audio. data is a ByteBuffer or ShortBuffer,
     * and offset and size mark the packet bytes.
     */
    public native void writeAVPacket(Object data, int isVideo, int offset, int size, int isSync, long pts);
    public native boolean writeExtradataFromSPSAndPPS(byte[] sps, int spsLen, byte[] pps, int ppsLen, boolean isStartCode4);
    public native void writeExtradata(byte[] extradata, int offset, boolean isVideo);
    public native void setAVOptions(AVOptions avOptions);
    public native void finalizeAVFormatContext();

    /**
     * Plain holder of stream parameters for setAVOptions, with every field defaulting to 0.
     */
    public static class AVOptions {
        public int audioSampleRate = 0;
        public int numAudioChannels = 0;
        public int audioBitrate = 0;
        public int audioCodec = 0;
        public int videoBitrate = 0;
        public int videoHeight = 0;
        public int videoWidth = 0;
    }
}
