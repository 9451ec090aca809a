package com.bridalio.utils;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hashed device id the servers get. */
@RunWith(RobolectricTestRunner.class)
public class AndroidIdTest {

    @Test
    public void androidIdIsSentAsItsMd5() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                AndroidId.md5OfAndroidId(RuntimeEnvironment.getApplication()));
    }
}
