package com.example.camcorder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Helpers of the camera broadcast: finding a usable encoder and reshaping PCM samples.
 */
public class StreamingEngine {

	/**
	 * Finds the first encoder of the device for the mime type that takes a YUV 4:2:0 layout
	 * AVCEncoder can convert the camera's NV21 frames into (planar or semi-planar). Its name and
	 * those color formats are returned; an empty colorFormats list means there is none.
	 */
	public static EncoderInfo getVideoEncoderInfo(String mime) {
		EncoderInfo info = new EncoderInfo();
		info.mime = mime;
		int count = MediaCodecList.getCodecCount();
		// The loop ends at the first encoder that offered a usable format, so later encoders are
		// never looked at.
		for (int i = 0; i < count && info.colorFormats.size() == 0; i++) {
			MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
			if (!codec.isEncoder()) {
				continue;
			}
			for (String type : codec.getSupportedTypes()) {
				// Mime types are compared without regard to case.
				if (!type.equalsIgnoreCase(mime)) {
					continue;
				}
				for (int format : codec.getCapabilitiesForType(type).colorFormats) {
					if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
							|| format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
						info.colorFormats.add(format);
					}
				}
				// Only the formats of this one encoder are kept; the break and the outer loop's
				// condition stop the search here.
				if (info.colorFormats.size() > 0) {
					info.name = codec.getName();
					break;
				}
			}
		}
		return info;
	}

	/**
	 * 16-bit little-endian PCM bytes to samples: {0x34, 0x12, 0xFF, 0xFF} gives {0x1234, -1}. An
	 * odd last byte is dropped.
	 */
	public static short[] bytes_2_shorts(byte[] data) {
		short[] samples = new short[data.length / 2];
		for (int i = 0; i < samples.length; i++) {
			// The low byte is masked so it is not sign-extended; the high byte keeps its sign,
			// which becomes the sample's sign.
			samples[i] = (short) ((data[i * 2] & 0xFF) | (data[i * 2 + 1] << 8));
		}
		return samples;
	}
}
