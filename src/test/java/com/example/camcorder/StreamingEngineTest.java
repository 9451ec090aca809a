/*
 * Checks three pieces of the camcorder code under Robolectric: which AVC encoder
 * StreamingEngine.getVideoEncoderInfo picks, how AVCEncoder.convert_color reorders a camera
 * frame's chroma, and how StreamingEngine.bytes_2_shorts decodes PCM. Encoders are added to
 * Robolectric's ShadowMediaCodecList through addEncoder, and getVideoEncoderInfo reads them back.
 * The colour test puts that result and a 4x2 frame size on the StreamingSession singleton before
 * it calls convert_color, so those fields must be set first.
 */
package com.example.camcorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The broadcast's encoder check (BroadcastLayout.startBroadcasting) and the MP3 path's samples. */
@RunWith(RobolectricTestRunner.class)
public class StreamingEngineTest {

	/**
	 * Every encoder registered here advertises video/avc at 640x480; only its name and its colour
	 * formats differ between calls.
	 */
	private static void addEncoder(String name, int... colorFormats) {
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480))
						.setColorFormats(colorFormats).build())
				.build());
	}

	@Test
	public void picksTheFirstAvcEncoderTakingAFormatAVCEncoderConverts() {
		// This encoder offers only COLOR_FormatSurface, so the lookup has to skip it and take the
		// next AVC encoder.
		addEncoder("surface.only", CodecCapabilities.COLOR_FormatSurface);
		addEncoder("yuv.encoder", CodecCapabilities.COLOR_FormatSurface,
				CodecCapabilities.COLOR_FormatYUV420SemiPlanar, CodecCapabilities.COLOR_FormatYUV420Planar);
		EncoderInfo info = StreamingEngine.getVideoEncoderInfo("video/avc");

		assertEquals("yuv.encoder", info.name);
		// The expected list keeps the two YUV formats in the order they were registered and leaves
		// out COLOR_FormatSurface, even though the encoder listed it.
		assertEquals(Arrays.asList(CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
				CodecCapabilities.COLOR_FormatYUV420Planar), info.colorFormats);
	}

	@Test
	public void aSemiPlanarEncoderGetsTheCameraFrameWithEachChromaPairSwapped() {
		addEncoder("nv12.encoder", CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		StreamingSession session = StreamingSession.getInstance();
		session.v_encoder_info = StreamingEngine.getVideoEncoderInfo("video/avc");
		// A 4x2 frame has 8 luma bytes followed by 4*2/2 = 4 chroma bytes, which make two V,U
		// pairs. The expected output keeps the luma as it is and turns (10,20) into (20,10) and
		// (11,21) into (21,11).
		session.video_width = 4;
		session.video_height = 2;
		// NV21: eight luma bytes, then V,U pairs
		byte[] nv21 = {1, 2, 3, 4, 5, 6, 7, 8, 10, 20, 11, 21};

		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11}, new AVCEncoder().convert_color(nv21));
	}

	@Test
	public void pcmBytesAreLittleEndianSamples() {
		// Each pair of bytes is read low byte first: 0x34,0x12 gives 0x1234, and 0xFF,0xFF gives
		// 0xFFFF, which is -1 as a signed short.
		assertArrayEquals(new short[] {0x1234, -1},
				StreamingEngine.bytes_2_shorts(new byte[] {0x34, 0x12, (byte) 0xFF, (byte) 0xFF}));
	}
}
