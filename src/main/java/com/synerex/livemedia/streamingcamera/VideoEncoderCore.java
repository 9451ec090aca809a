/*
 * Runs a MediaCodec video encoder configured from StreamingConfig, which takes its frames from a
 * Surface rather than input buffers. The caller draws onto getInputSurface and calls drainEncoder
 * repeatedly. The codec-config output is split into SPS and PPS and written as extradata; on
 * success that sets config.bWriteExtradata and notifies the activity. After that, encoded frames
 * go out as video packets. drainEncoder(true) signals end of input and polls until the
 * end-of-stream buffer, and release then stops the codec.
 */
package com.synerex.livemedia.streamingcamera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VideoEncoderCore {
    private static final String TAG = "VideoEncoderCore";
    private static final boolean VERBOSE = false;

    private MediaCodec encoder;
    private MediaCodec.BufferInfo bufferInfo;
    private Surface mInputSurface;

    int encoderStatus;
    final int TIMEOUT_USEC = 100;


    int outPacketSize;
    int outBitsSize;

    int rawFileCount;
    /**
     * Must be set before a drainEncoder call receives codec config, because that path calls
     * onError or onConnectDone on it.
     */
    public StreamingCameraActivity activity;
    boolean bWriteRaw = true;

    StreamingConfig config;
    StreamingFfmpeg ffmpeg;

    /**
     * These are static, and the constructor overwrites MIME_TYPE and FRAME_RATE from its config,
     * so all instances share the last values set.
     */
    private static String MIME_TYPE = "video/avc";    // H.264 Advanced Video
    private static int FRAME_RATE = 30;               // 30fps
    private static int IFRAME_INTERVAL = 5;           // sync frame every 5 seconds

    public VideoEncoderCore(StreamingConfig c) throws IOException {
        ffmpeg = StreamingFfmpeg.sharedInstant();
        config = c;

        bufferInfo = new MediaCodec.BufferInfo();
        MIME_TYPE = config.videoMimeType;
        FRAME_RATE = config.frameRate;

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, config.videoWidth, config.videoHeight);
        // COLOR_FormatSurface makes the encoder take frames from the input Surface instead of
        // input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.videoBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input Surface to be created after configure and before start.
        mInputSurface = encoder.createInputSurface();
        encoder.start();
    }

    public Surface getInputSurface() { return mInputSurface; }

    public void release() {
        // The null check makes repeated calls do nothing.
        if(encoder != null) {
            encoder.stop();
            encoder.release();
            encoder= null;
        }
    }

    public void drainEncoder(boolean endOfStream) {
        // With endOfStream, input is closed first, and the loop below keeps polling through
        // timeouts until the end-of-stream buffer arrives.
        if (endOfStream) {
            Log.d(TAG, "sending EOS to Video encoder");
            encoder.signalEndOfInputStream();
        }

        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        while (true) {
            encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);

            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet; keep spinning only while awaiting EOS
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Should happen before receiving buffers, and should only happen once
            } else if (encoderStatus < 0) {
                // let's ignore it
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
                if (encoderOutputBuffer == null)
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");

                // The codec-config buffer is parsed as parameter sets, with its first 4 bytes
                // taken to be a 00 00 00 01 start code.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    byte[] outData = new byte[bufferInfo.size];
                    encoderOutputBuffer.get(outData, 0, bufferInfo.size);
                    ArrayList<Byte> PPS = new ArrayList<Byte>();
                    ArrayList<Byte> SPS = new ArrayList<Byte>();
                    int startPPS = -1;
                    String extradataStr = "";

                    for (int i = 0; i < bufferInfo.size; i++) {
                        // Builds a hex dump used only for logging.
                        extradataStr += String.format("%2X", outData[i]);
                    }
                    Log.i(TAG, "Extradata: " + extradataStr);

                    // skip first 4 bytes
                    for (int i = 4; i < bufferInfo.size; i++) {
                        // Stops four bytes from the end so i+3 stays inside outData. Because each
                        // match overwrites startPPS, it ends as the last start code at or after
                        // index 4.
                        if (i+4 > bufferInfo.size) continue;
                        if ((outData[i] == 0) && (outData[i+1] == 0) && (outData[i+2] == 0) && (outData[i+3] == 1)) {
                            startPPS = i;
                        }
                    }

                    // For example, 00 00 00 01 S1 S2 S3 00 00 00 01 P1 P2 (size 13) gives startPPS
                    // 7, SPS at indices 4 to 6 and PPS at 11 to 12, neither with its start code.
                    // With no second start code, nothing is written and bWriteExtradata is
                    // unchanged.
                    if (startPPS != -1) {
                        // skip first 4 bytes
                        for (int i = 4; i < bufferInfo.size; i++) {
                            if (i < startPPS)
                                SPS.add(outData[i]);
                            else if (i >= startPPS + 4)
                                PPS.add(outData[i]);
                        }

                        // On failure the activity gets an error; on success, audio and video
                        // packet writes are enabled.
                        boolean ret = ffmpeg.writeExtradataFromSPSAndPPS(toByteArray(SPS), SPS.size(), toByteArray(PPS), PPS.size(), true);
                        if (!ret) {
                            activity.onError("Unable connect to stream. Please try again later!");
                        } else {
                            config.bWriteExtradata = true;
                            activity.onConnectDone();
                        }
                    }

                    // Zeroing the size keeps the config buffer from also being written as a video
                    // packet below.
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    ((Buffer) encoderOutputBuffer).position(bufferInfo.offset);
                    ((Buffer) encoderOutputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                    // isSync is 1 only when flags equals exactly BUFFER_FLAG_KEY_FRAME.
                    int isSync = bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME ? 1 : 0;
                    // Video packets (isVideo 1) are skipped before extradata is written and during
                    // the end-of-stream drain.
                    if (config.bWriteExtradata && !endOfStream) ffmpeg.writeAVPacket(encoderOutputBuffer, 1, bufferInfo.offset, bufferInfo.size, isSync, bufferInfo.presentationTimeUs);
                }
                encoder.releaseOutputBuffer(encoderStatus, false);   // tell the media to release output buffer and re-use

                // Only this buffer ends an end-of-stream drain; a normal drain also leaves on a
                // timeout.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "end of Video stream reached");
                    break;      // out of while
                }
            }
        }
    }

    /**
     * Unboxes the list into a byte array of the same length; an empty list gives an empty array.
     */
    private byte[] toByteArray(ArrayList<Byte> aByte) {
        byte[] array = new byte[aByte.size()];
        for (int i = 0; i < aByte.size(); i++) {
            array[i] = aByte.get(i);
        }
        return array;
    }
}
