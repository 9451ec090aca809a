/*
 * Checks Utils' string helpers on fixed inputs: hashing, link tidying, duration and date formats,
 * and the CPU summary. For that last one, Build.CPU_ABI is forced through reflection and restored
 * in finally.
 */
package com.bridalio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Hashes, links, durations, dates and the CPU description of Utils. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        // These are the well-known MD5 digests of "abc" and of the empty string, in lower-case
        // hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
        // the device id behind md5(IMEI) is always there
        String id = Utils.getImei_AndroidId(RuntimeEnvironment.getApplication());
        assertFalse(id == null || id.isEmpty());
    }

    @Test
    public void remakeUrlTidiesNetworkLinksOnly() {
        // A network link is trimmed, its scheme is lower-cased and its space becomes %20. A plain
        // path stays as it is, and a file link only has its scheme lower-cased.
        assertEquals("live://host.example/a%20b?c=1", Utils.remakeUrl("  LIVE://host.example/a b?c=1 "));
        assertEquals("/sdcard/My Video.mp4", Utils.remakeUrl("/sdcard/My Video.mp4"));
        assertEquals("file:///sdcard/a b.mp4", Utils.remakeUrl("File:///sdcard/a b.mp4"));
    }

    @Test
    public void durationsAndDates() throws Exception {
        // 75500 ms is 75 s, so 01:15 with the half second dropped. The hour field appears only for
        // 3723000 ms, which is 1 h 2 min 3 s.
        assertEquals("01:15", Utils.convertMS(75500));
        assertEquals("01:02:03", Utils.convertMS(3723000));
        assertTrue(Utils.getCurrentDate().matches("\\d{4}-\\d\\d-\\d\\d"));
        // the timers in the left menu parse it with this pattern
        String now = Utils.getCurrentDateAndTime();
        // parse reads only the leading "yyyy-MM-dd HH:mm" part, so formatting it again must give
        // back the first 16 characters.
        assertEquals(now.substring(0, 16),
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(now)));
    }

    @Test
    public void cpuInfoNamesTheAbiDeviceInitLooksFor() {
        String saved = Build.CPU_ABI;
        // CPU_ABI is static final, so it can only be changed through reflection.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        try {
            assertTrue(Utils.getInfo().startsWith("abi: x86\n"));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", saved);
        }
    }
}
