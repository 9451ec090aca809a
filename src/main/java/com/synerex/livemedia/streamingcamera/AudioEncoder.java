/*
 * Captures microphone PCM and, depending on config.audioCodecType, either feeds it to a MediaCodec
 * AAC encoder or passes the raw bytes to the native MP3 path, writing packets through
 * StreamingFfmpeg. startRecording builds the encoder and AudioRecord and starts a max-priority
 * thread. stopRecording sets the flag that thread polls. In AAC mode the thread alternates
 * draining output and feeding input; on stop it queues an end-of-stream buffer and drains until
 * the encoder releases itself, then calls activity.onStopDone. Packet writes happen under
 * config.sync, and AAC writes wait for config.bWriteExtradata.
 */
package com.synerex.livemedia.streamingcamera;

import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioEncoder {
    public static final String TAG = "AudioEncoder";
    public static final boolean VERBOSE = false;

    /**
     * Polled by both encoding threads as their loop condition; set true by stopRecording and
     * stopMp3Encoder, and cleared by startRecording so a stopped object can record again.
     */
    boolean audioEncoderStopped = false;
    int audioInputBufferIndex;
    int audioInputLength;
    int rawFileCount;
    long audioRelativePresentationTimeUs;
    long audioAbsolutePresentationTimeNs;

    ByteBuffer mp3ByteBuffer;
    byte[] mp3Buffer;
    int mp3BufferSize;

    public MediaCodec mAudioEncoder;
    public MediaFormat mAudioFormat;

    int encoderStatus;
    /**
     * Output poll timeout in microseconds, so drainEncoder waits at most 100 µs before returning
     * on INFO_TRY_AGAIN_LATER.
     */
    final int TIMEOUT_USEC = 100;

    public TrackInfo mAudioTrackInfo;
    public MediaCodec.BufferInfo	mAudioBufferInfo;

    int outPacketSize;
    int outBitsSize;

    public AudioRecord audioRecord;
    /**
     * Must be set before startRecording in AAC mode, because the encoding thread calls
     * activity.onStopDone once the encoder has drained.
     */
    public StreamingCameraActivity activity;

    boolean bWriteRaw = true;

    StreamingConfig config;
    StreamingFfmpeg ffmpeg;

    public AudioEncoder () {
        config = StreamingConfig.sharedInstant();
        ffmpeg = StreamingFfmpeg.sharedInstant();
    }

    /*
    Start sending audio data to Encoder
     */
    public void startRecording() {
        // Cleared first so that an earlier stop does not make the new thread exit at once.
        audioEncoderStopped = false;
        // Any other codec type, such as AUDIO_CODEC_NONE, starts nothing.
        if (config.audioCodecType == StreamingConfig.AUDIO_CODEC_AAC) {
            prepareAudioEncoder();
            setupAudioRecord();
            startAudioRecord();
        } else if (config.audioCodecType == StreamingConfig.AUDIO_CODEC_MP3) {
            setupMp3AudioRecord();
            startMp3AudioRecord();
        }
    }

    public void stopRecording() {
        // In AAC mode only the flag is set; the thread then queues end-of-stream and releases the
        // encoder and AudioRecord itself. In MP3 mode the stop runs here on the caller's thread.
        audioEncoderStopped = true;
        if (config.audioCodecType == StreamingConfig.AUDIO_CODEC_MP3) {
            stopMp3Encoder();
        }
    }

    /*
    AAC Lowcomplexity profile
     */
    private void prepareAudioEncoder() {
        mAudioBufferInfo = new MediaCodec.BufferInfo();
        mAudioTrackInfo = new TrackInfo();
        mAudioFormat = new MediaFormat();
        mAudioFormat.setString(MediaFormat.KEY_MIME, config.audioMimeType);
        // Mono low-complexity AAC at the configured sample rate and bit rate, 44100 Hz and 64000
        // bit/s with defaults.
        mAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mAudioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, config.audioSampleRate);
        mAudioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        mAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.audioBitRate);
        // Each input chunk that sendAudioToEncoder queues is samplePerFrame * 2 bytes, 2048 with
        // defaults, which fits well under this limit.
        mAudioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

        try {
            mAudioEncoder = MediaCodec.createEncoderByType(config.audioMimeType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mAudioEncoder.configure(mAudioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The encoder is started here so the thread's first drainEncoder and dequeueInputBuffer
        // calls find it running.
        mAudioEncoder.start();
    }

    private void setupAudioRecord() {
        int min_buffer_size = AudioRecord.getMinBufferSize(config.audioSampleRate, config.channelConfig, config.audioFormat);
        // Start from ten frames (10240 with defaults). If the platform minimum is larger, round it
        // up to whole frames and double it; a minimum of 12000 gives (12000 / 1024 + 1) * 1024 * 2
        // = 24576.
        int buffer_size = config.samplePerFrame * 10;
        if (buffer_size < min_buffer_size)
            buffer_size = ((min_buffer_size / config.samplePerFrame) + 1) * config.samplePerFrame * 2;
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.audioSampleRate, config.channelConfig, config.audioFormat, buffer_size);
    }

    private void setupMp3AudioRecord() {
        // MP3 mode reads exactly the platform minimum size on each pass, and a direct ByteBuffer
        // of that size is what gets handed to the native writer.
        mp3BufferSize = AudioRecord.getMinBufferSize(config.audioSampleRate, config.channelConfig, config.audioFormat);
        mp3Buffer = new byte[mp3BufferSize];
        mp3ByteBuffer = ByteBuffer.allocateDirect(mp3BufferSize);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.audioSampleRate, config.channelConfig, config.audioFormat, mp3BufferSize);

        // The native MP3 encoder is initialized before startMp3AudioRecord begins writing packets.
        ffmpeg.initMp3Encoder(8192);
    }

    /*
    Get data from AudioRecord and write to encoder
     */
    private void startMp3AudioRecord() {
        if (audioRecord != null) {
            // Captured into a final local because the anonymous Runnable needs it, and because
            // stopMp3Encoder sets the field to null while the thread may still be reading.
            final AudioRecord record = audioRecord;
            Thread audioEncodingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    record.startRecording();
                    // Audio Buffer
                    while (!audioEncoderStopped) {
                        // Blocks until data is read. The result is a byte count or a negative
                        // error code, and only ERROR_BAD_VALUE is skipped.
                        int numberOfSamples = record.read(mp3Buffer, 0, mp3BufferSize);
                        if (numberOfSamples != AudioRecord.ERROR_BAD_VALUE) {
                            long timestampNs = System.nanoTime();
                            // Nanoseconds since config.startWhen divided by 1,000,000; for
                            // example, 2,500,000,000 ns after start gives 2500.
                            long audioAbsolutePresentationTimeUs = (timestampNs-config.startWhen)/1000000;
                            ((Buffer) mp3ByteBuffer).clear();
                            // The whole array is copied between clear and flip, leaving position 0
                            // and limit mp3BufferSize for the native read. The read length travels
                            // separately as numberOfSamples.
                            mp3ByteBuffer.put(mp3Buffer);
                            ((Buffer) mp3ByteBuffer).flip();

                            // The flag is checked again under the lock. stopMp3Encoder sets it
                            // before taking config.sync, so no packet is written after the native
                            // encoder has been stopped inside that lock.
                            synchronized (config.sync) {
                                if (!audioEncoderStopped) ffmpeg.writeAVPacket(mp3ByteBuffer.asShortBuffer(), 0,  0, numberOfSamples, 1, audioAbsolutePresentationTimeUs);
                            }
                        }
                    }
                    // By this point stopRecording has usually called stopMp3Encoder already. The
                    // null check there makes this second call skip audioRecord.stop.
                    stopMp3Encoder();
                }
            }, "Audio Encoder Thread");
            audioEncodingThread.setPriority(Thread.MAX_PRIORITY);
            audioEncodingThread.start();
        }
    }

    private void stopMp3Encoder() {
        // Setting the flag before taking the lock means a writer waiting on config.sync sees it
        // and drops its packet.
        audioEncoderStopped = true;
        synchronized (config.sync) {
            if (audioRecord != null) {
                audioRecord.stop();
            }
            audioRecord = null;
            ffmpeg.stopMp3Encoder();
        }
    }

    /**
     * Called from drainEncoder when the end-of-stream output arrives. Nulling mAudioEncoder is
     * what ends the final drain loop in startAudioRecord.
     */
    private void stopAndReleaseAudioEncoder() {
        Log.d(TAG, "Stop and release Audio Encoder");
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder.release();
            mAudioEncoder= null;
        }
    }

    /**
     * Also reached from drainEncoder at end of stream, after the thread has already stopped the
     * AudioRecord.
     */
    private void releaseAudioRecord() {
        Log.d(TAG, "Release Audio Record");
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    /*
    Get data from AudioRecord and write to encoder
     */
    private void startAudioRecord() {
        if (audioRecord != null) {
            Thread audioEncodingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Uses the field directly, unlike the MP3 thread; releaseAudioRecord nulls it
                    // only after the thread's last use of it.
                    audioRecord.startRecording();
                    // Audio Buffer
                    while (!audioEncoderStopped) {
                        // Each pass first writes any ready encoded output under config.sync, then
                        // blocks to feed one more frame of PCM.
                        synchronized (config.sync) {
                            drainEncoder();
                        }
                        sendAudioToEncoder(false);
                    }

                    // After stop, one last frame is queued with the end-of-stream flag, and
                    // recording stops before the final drain.
                    sendAudioToEncoder(true);
                    audioRecord.stop();
                    // Loops until drainEncoder sees the end-of-stream output and
                    // stopAndReleaseAudioEncoder sets mAudioEncoder to null.
                    while (mAudioEncoder != null) {
                        synchronized (config.sync) {
                            drainEncoder();
                        }
                    }
                    activity.onStopDone();
                    Log.d(TAG, "Exit audio encode thread");
                }
            }, "Audio");
            audioEncodingThread.setPriority(Thread.MAX_PRIORITY);
            audioEncodingThread.start();
        }
    }

    /**
     * Blocks for a free input buffer, fills it from the AudioRecord, and queues it with a time
     * relative to config.startWhen.
     */
    public void sendAudioToEncoder(boolean endOfStream) {
        // send current frame as chunk
        try {
            ByteBuffer[] inputBuffers = mAudioEncoder.getInputBuffers();
            // A timeout of -1 waits with no limit, so this blocks until the encoder frees an input
            // buffer.
            audioInputBufferIndex = mAudioEncoder.dequeueInputBuffer(-1);
            if (audioInputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[audioInputBufferIndex];
                ((Buffer) inputBuffer).clear();
                // Reads samplePerFrame * 2 bytes, which in the default 16-bit mono format is one
                // frame of 1024 samples in 2048 bytes.
                audioInputLength = audioRecord.read(inputBuffer, config.samplePerFrame * 2);
                audioAbsolutePresentationTimeNs = System.nanoTime();
                audioAbsolutePresentationTimeNs = audioAbsolutePresentationTimeNs - (long) (audioInputLength / config.audioSampleRate / 1000 / 1000 / 1000);
                if (audioInputLength == AudioRecord.ERROR_INVALID_OPERATION) Log.e(TAG, "Audio read error");
                // Nanoseconds since config.startWhen divided by 1,000,000, used as this buffer's
                // presentation time.
                audioRelativePresentationTimeUs = (audioAbsolutePresentationTimeNs - config.startWhen) / 1000000;

                // The end-of-stream buffer still carries the last audio that was read.
                if (endOfStream) {
                    Log.i(TAG, "EOS received in sendAudioToEncoder");
                    mAudioEncoder.queueInputBuffer(audioInputBufferIndex, 0, audioInputLength, audioRelativePresentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    mAudioEncoder.queueInputBuffer(audioInputBufferIndex, 0, audioInputLength, audioRelativePresentationTimeUs, 0);
                }
            }
        } catch (Throwable t) {
            // Any failure is logged and swallowed, so the calling loop keeps running.
            Log.e(TAG, "_offerAudioEncoder exception");
            t.printStackTrace();
        }
    }

    private void drainEncoder() {
        // Writes every ready output packet. It returns when nothing arrives within TIMEOUT_USEC,
        // and breaks out after the end-of-stream buffer.
        ByteBuffer[] encoderOutputBuffers = mAudioEncoder.getOutputBuffers();

        while (true) {
            encoderStatus = mAudioEncoder.dequeueOutputBuffer(mAudioBufferInfo, TIMEOUT_USEC);

            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                return;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = mAudioEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Should happen before receiving buffers, and should only happen once
            } else if (encoderStatus < 0) {
                // let's ignore it
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                // A non-negative status is an index into the cached output array, which is
                // refreshed on INFO_OUTPUT_BUFFERS_CHANGED.
                ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
                if (encoderOutputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                // Zero-size buffers, such as an empty end-of-stream marker, are released without
                // writing.
                if (mAudioBufferInfo.size != 0) {
                    ((Buffer) encoderOutputBuffer).position(mAudioBufferInfo.offset);
                    ((Buffer) encoderOutputBuffer).limit(mAudioBufferInfo.offset + mAudioBufferInfo.size);

                    // isSync is 1 only when flags equals exactly BUFFER_FLAG_KEY_FRAME.
                    int isSync = mAudioBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME ? 1 : 0;
                    // Audio packets (isVideo 0) are dropped until VideoEncoderCore has written the
                    // extradata and set config.bWriteExtradata, and again once stop is requested.
                    if (config.bWriteExtradata && !audioEncoderStopped) ffmpeg.writeAVPacket(encoderOutputBuffer, 0, mAudioBufferInfo.offset, mAudioBufferInfo.size, isSync, mAudioBufferInfo.presentationTimeUs);
                }

                // The buffer goes back to the codec before the end-of-stream check, so it is
                // returned before the codec is stopped.
                mAudioEncoder.releaseOutputBuffer(encoderStatus, false);
                if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "end of audio stream reached.");
                    stopAndReleaseAudioEncoder();
                    releaseAudioRecord();
                    break;      // out of while
                }
            }
        }
    }

    /**
     * Holds a track index that defaults to 0; prepareAudioEncoder creates a new one for each AAC
     * session.
     */
    class TrackInfo {
        int index = 0;  // representative track(audio or video)
    }
}
