package com.example.camcorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The FLV tags the in-app broadcast writes for each encoded video frame. */
public class FLVUtilTest {

    @Test
    public void videoFrameReplacesStartCodeWithNalLengthAndEndsWithTagSize() {
        byte[] nal = {0, 0, 0, 1, 0x65, 0x11, 0x22};
        byte[] tag = FLVUtil.buildVideoFrame(nal, true, 0x01020304L, 0);

        assertEquals(11 + 5 + 4 + 3 + 4, tag.length);
        assertEquals(FLVUtil.FLV_TAG_TYPE_VIDEO, tag[0]);
        assertArrayEquals(new byte[] {0, 0, 12}, new byte[] {tag[1], tag[2], tag[3]}); // body size
        // 24-bit timestamp, then its high byte
        assertArrayEquals(new byte[] {2, 3, 4, 1}, new byte[] {tag[4], tag[5], tag[6], tag[7]});
        assertEquals(0x17, tag[11]);
        assertArrayEquals(new byte[] {0, 0, 0, 3, 0x65, 0x11, 0x22},
                java.util.Arrays.copyOfRange(tag, 16, 23));
        assertArrayEquals(new byte[] {0, 0, 0, 23}, java.util.Arrays.copyOfRange(tag, 23, 27));
    }

    @Test
    public void oversizedVideoFrameIsDropped() {
        assertNull(FLVUtil.buildVideoFrame(new byte[15000], true, 0, 0));
    }
}
