/*
 * Tests Tools and two data classes against the Robolectric application context. ServerConfig's
 * static fields must round-trip through saved settings, and preferences must keep their value type
 * and their file. Message stamps must shift between server UTC and the device zone, versions must
 * compare as numbers, and input checks must reject bad text. The time test changes the default
 * zone and restores it in finally so other tests see the usual one.
 */
package com.bridalio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bridalio.data.Chat;
import com.bridalio.data.ServerConfig;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preferences, message times, version compare and input rules of Tools. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void serverConfigSurvivesARestartThroughBothOverloads() {
        ServerConfig.marketUrl = "market://details?id=x";
        ServerConfig.updateUrl = "http://u.example/app.apk";
        ServerConfig.edgeServer = "http://edge.example/";
        ServerConfig.saveLocalConfig(ctx);
        // Clearing the fields proves that getLocalConfig reloads them from storage.
        ServerConfig.marketUrl = ServerConfig.updateUrl = ServerConfig.edgeServer = null;

        ServerConfig.getLocalConfig(ctx);
        assertEquals("market://details?id=x", ServerConfig.marketUrl);
        assertEquals("http://u.example/app.apk", ServerConfig.updateUrl);
        assertEquals("http://edge.example/", ServerConfig.edgeServer);
    }

    @Test
    public void preferencesKeepTheirTypeAndFile() {
        Tools.setSharedPreferences(ctx, "3", 0);
        Tools.setSharedPreferences(ctx, "21", true);
        Tools.setSharedPreferences(ctx, "share_reference_duration", "/v.mp4", 42);
        // The value comes back boxed in the type of the default passed in: Integer here and
        // Boolean below.
        assertEquals(Integer.valueOf(0), Tools.getSharedPreferences(ctx, "3", -1));
        assertEquals(Boolean.TRUE, Tools.getSharedPreferences(ctx, "21", false));
        // The four-argument overloads name the preference file first and then the key.
        assertEquals(Integer.valueOf(42), Tools.getSharedPreferences(ctx, "share_reference_duration", "/v.mp4", -1));
        // a key of another file is not in the default one
        assertNull(Tools.getSharedPreferences(ctx, "/v.mp4", null));

        Tools.removeSharedPreferences(ctx, "3");
        Tools.removeSharedPreferences(ctx, "share_reference_duration", "/v.mp4");
        // After a removal the default is returned.
        assertEquals(Integer.valueOf(-1), Tools.getSharedPreferences(ctx, "3", -1));
        assertEquals(Integer.valueOf(-1), Tools.getSharedPreferences(ctx, "share_reference_duration", "/v.mp4", -1));
    }

    @Test
    public void messageTimesMoveBetweenServerUtcAndLocalTime() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+07:00"));
        try {
            // With the zone at GMT+7, 00:30 UTC reads as 07:30. Going back, seven hours come off,
            // which crosses midnight into 2023-12-31.
            assertEquals("2024-01-01 07:30:00", Tools.formatTimezone("2024-01-01 00:30:00"));
            // a send tag (getNow) goes back to the server's time, to the second
            assertEquals("2023-12-31 17:00:05", Tools.formatTimezoneBack("2024-01-01 00:00:05.123"));
            assertTrue(Tools.getNow().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
            // Text that is not a timestamp passes through unchanged.
            assertEquals("Pending", Tools.formatTimezone("Pending"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void newVersionIsComparedPartByPartAsNumbers() {
        // The parts compare as numbers, so 9 < 10 makes 1.10 newer even though "1.10" sorts before
        // "1.9" as text.
        assertTrue(Tools.isNewAppVersionAvailable("1.9", "1.10"));
        // A longer version with the same leading parts counts as newer. 2 is not newer than 2.0,
        // and a null version never is.
        assertTrue(Tools.isNewAppVersionAvailable("2.3", "2.3.1"));
        assertFalse(Tools.isNewAppVersionAvailable("1.10", "1.9"));
        assertFalse(Tools.isNewAppVersionAvailable("2.0", "2"));
        assertFalse(Tools.isNewAppVersionAvailable("2.0", null));
    }

    @Test
    public void inputRules() throws Exception {
        assertTrue(Tools.isNumeric("123456"));
        assertFalse(Tools.isNumeric("12a456"));
        assertFalse(Tools.isNumeric(""));
        assertTrue(Tools.checkEmail("user@mail.example"));
        assertFalse(Tools.checkEmail("user@"));
        // a chat's UserId may come as text
        assertEquals(12, Chat.getMessageFromJson(new JSONObject("{\"UserId\":\"12\"}")).getUserId());
        // A value that is not a number gives -1 instead of an exception.
        assertEquals(-1, Tools.getIntFromJson(new JSONObject("{\"UserId\":\"x\"}"), "UserId"));
    }
}
