/*
 * Builds FLV bytes with FLVUtil and reads fields back at fixed offsets. It checks the layout of an
 * AVC video tag made from one start-code NAL unit, the AMF types and size of createFLV's metadata
 * tag, and the null answer for a frame that is too large.
 */
package com.example.camcorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The FLV header and tags the in-app broadcast writes. */
@RunWith(RobolectricTestRunner.class)
public class FLVUtilTest {

    @Test
    public void videoFrameReplacesStartCodeWithNalLengthAndEndsWithTagSize() {
        byte[] nal = {0, 0, 0, 1, 0x65, 0x11, 0x22};
        byte[] tag = FLVUtil.buildVideoFrame(nal, true, 0x01020304L, 0);

        // The parts are the 11-byte tag header, the 5-byte video header, the 4-byte NAL length,
        // the 3 payload bytes left after the 4-byte start code, and the 4-byte trailing size: 27
        // in all.
        assertEquals(11 + 5 + 4 + 3 + 4, tag.length);
        assertEquals(FLVUtil.FLV_TAG_TYPE_VIDEO, tag[0]);
        assertArrayEquals(new byte[] {0, 0, 12}, new byte[] {tag[1], tag[2], tag[3]}); // body size
        // 24-bit timestamp, then its high byte
        assertArrayEquals(new byte[] {2, 3, 4, 1}, new byte[] {tag[4], tag[5], tag[6], tag[7]});
        // 0x17 packs keyframe (1) with codec id 7, AVC.
        assertEquals(0x17, tag[11]);
        assertArrayEquals(new byte[] {0, 0, 0, 3, 0x65, 0x11, 0x22},
                java.util.Arrays.copyOfRange(tag, 16, 23));
        // The trailing size counts the header and the body, 11 + 12 = 23, but not itself.
        assertArrayEquals(new byte[] {0, 0, 0, 23}, java.util.Arrays.copyOfRange(tag, 23, 27));
    }

    @Test
    public void metadataNumbersAreDoublesAndTheStereoFlagABooleanInATagOfItsDeclaredSize() {
        byte[] flv = FLVUtil.createFLV(640, 480, 30, true);

        int width = after(flv, "width");
        assertEquals(FLVUtil.AMF_DATA_TYPE_NUMBER, flv[width]);
        // ByteBuffer reads big-endian by default, matching AMF's 8-byte double.
        assertEquals(640.0, java.nio.ByteBuffer.wrap(flv, width + 1, 8).getDouble(), 0);
        assertEquals(FLVUtil.AMF_DATA_TYPE_BOOL, flv[after(flv, "stereo")]);
        // the 11-byte tag header starts at 13; the body runs to the 4-byte trailing size
        int declared = (flv[14] & 0xff) << 16 | (flv[15] & 0xff) << 8 | flv[16] & 0xff;
        // 24 is the 9-byte file header, the 4-byte first previous-tag size and the 11-byte tag
        // header.
        assertEquals(flv.length - 4 - 24, declared);
    }

    /** The index just past an AMF property name. */
    private static int after(byte[] flv, String name) {
        // An AMF key is a 2-byte big-endian length followed by the name. "\0" plus one char covers
        // names under 256 characters, and ISO_8859_1 keeps each char as one byte.
        byte[] key = ("\0" + (char) name.length() + name).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        for (int i = 0; i + key.length <= flv.length; i++)
            if (java.util.Arrays.equals(key, java.util.Arrays.copyOfRange(flv, i, i + key.length)))
                return i + key.length;
        throw new AssertionError(name);
    }

    @Test
    public void oversizedVideoFrameIsDropped() {
        // A 15000-byte frame gets null instead of a tag.
        assertNull(FLVUtil.buildVideoFrame(new byte[15000], true, 0, 0));
    }
}
