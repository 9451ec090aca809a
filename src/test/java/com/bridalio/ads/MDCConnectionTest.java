/*
 * Runs an MDCAsyncTask with a worker that records the thread it runs on, and a completion listener
 * that records its controller and result. It then checks that the work ran off the main looper and
 * the listener ran on it.
 */
package com.bridalio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ads package's background task. */
@RunWith(RobolectricTestRunner.class)
public class MDCConnectionTest {
    @Test
    public void taskRunsOffTheMainThreadAndReportsOnIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Slot 0 holds the worker's thread, slot 1 the listener's controller, and slot 2 the
        // result plus the listener's thread.
        final Object[] seen = new Object[3];
        MDCAsyncTask task = new MDCAsyncTask(activity);
        task.setActivity(activity);
        task.setRunImmediately(true);
        task.setOnCompleteTaskListener((command, controller, result) -> {
            seen[1] = controller;
            seen[2] = result + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere");
        });
        task.start("config", param -> {
            seen[0] = Looper.myLooper() == Looper.getMainLooper() ? "on main" : "in background";
            return param + " loaded";
        });
        // This polls for at most 500 rounds of 10 ms, about 5 s, idling the main looper each round
        // so a result posted there is delivered. It stops as soon as slot 2 is set.
        for (int i = 0; i < 500 && seen[2] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("in background", seen[0]);
        assertSame(activity, seen[1]);
        // The actual value is the failure message, so a wrong thread or result shows in the
        // report.
        assertTrue(seen[2].toString(), "config loaded on main".equals(seen[2]));
    }
}
