/*
 * Runs AsyncTask jobs against Robolectric's main looper. Job bodies block on latches so each test
 * controls when work ends, and idleUntil runs the main looper's queue so callbacks that were
 * posted back get delivered. The tests check which thread runs each hook, how progress and the
 * dialog follow the job, how queued tasks are ordered against immediate ones, and which listeners
 * fire after a cancel or a stop.
 */
package com.bridalio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.bridalio.Interface.IAsyncTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Work off the UI thread, results and progress back on it, queueing, stop and cancel. */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {
    /**
     * A new activity for each test instance; it owns every task and its progress dialog.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * This is the thread that builds the instance and runs both the test and the main looper, so
     * assertSame compares each callback's thread against it.
     */
    private final Thread ui = Thread.currentThread();

    /**
     * Polls up to 500 times at 10 ms each, about five seconds. After each sleep it idles the main
     * looper so that results and progress posted by the worker arrive. If the condition never
     * holds, the final assert fails the test.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void jobRunsOffTheUiThreadWithItsDialogAndCompletesOnIt() throws Exception {
        AtomicReference<Thread> pre = new AtomicReference<>(), job = new AtomicReference<>(), done = new AtomicReference<>();
        AtomicReference<Object> result = new AtomicReference<>();
        CountDownLatch release = new CountDownLatch(1);
        AsyncTask task = new AsyncTask(activity);
        task.configProcessDialog(1, false, true, "Downloading...");
        task.setOnPreExcute(p -> pre.set(Thread.currentThread()));
        task.setOnCompleteTaskListener((id, controller, r) -> {
            done.set(Thread.currentThread());
            result.set(r);
        });
        task.start("in", p -> {
            job.set(Thread.currentThread());
            task.updateProgress(40);
            try {
                release.await();
            } catch (InterruptedException e) {
                return null;
            }
            return p + "-out";
        });
        // This is checked straight after start with no idling, so the pre-execute hook must run
        // synchronously on the calling thread.
        assertSame(ui, pre.get());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The job is still held on release, so 40 must show while the work runs; the update
        // reaches the dialog only through the looper.
        idleUntil(() -> dialog.getProgress() == 40);
        assertTrue(dialog.isShowing());

        // Once released, the job returns "in" + "-out". The listener must get that value on the UI
        // thread, and by then the dialog must be closed.
        release.countDown();
        idleUntil(() -> done.get() != null);
        assertNotSame(ui, job.get());
        assertSame(ui, done.get());
        assertEquals("in-out", result.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void queuedJobsWaitTheirTurnButImmediateOnesDoNot() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean secondRan = new AtomicBoolean(), immediateRan = new AtomicBoolean();
        new AsyncTask(activity).start(null, p -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // stopping
            }
            return null;
        });
        new AsyncTask(activity).start(null, p -> {
            secondRan.set(true);
            return null;
        });
        // This task runs immediately, so it must start while the first task still blocks the
        // queue; the second, plain task must wait for the first to return.
        AsyncTask immediate = new AsyncTask(activity);
        immediate.setRunImmediately(true);
        immediate.start(null, p -> {
            immediateRan.set(true);
            return null;
        });
        idleUntil(immediateRan::get);
        assertFalse(secondRan.get());
        release.countDown();
        idleUntil(secondRan::get);
    }

    @Test
    public void stoppedTaskStaysSilentAndCancelledOneTellsItsListener() throws Exception {
        // Both tasks below share completed, so the final assertFalse covers the cancelled task and
        // the stopped one.
        AtomicBoolean completed = new AtomicBoolean(), interrupted = new AtomicBoolean(), finished = new AtomicBoolean();
        AtomicBoolean started = new AtomicBoolean();
        AtomicReference<Object> cancelled = new AtomicReference<>();
        IAsyncTask.ITask waitForever = p -> {
            started.set(true);
            try {
                new CountDownLatch(1).await();
            } catch (InterruptedException e) {
                interrupted.set(true);
            }
            finished.set(true);
            return "late";
        };
        // Backing out of the dialog must interrupt the waiting job and hand the start parameter
        // "login" to the cancel listener.
        AsyncTask cancel = new AsyncTask(activity);
        cancel.setRunImmediately(true);
        cancel.configProcessDialog(0, false, true, null);
        cancel.setOnCompleteTaskListener((id, c, r) -> completed.set(true));
        cancel.setOnCancelListener(cancelled::set);
        cancel.start("login", waitForever);
        // Waits until the job is inside its wait, so the cancel hits a running thread.
        idleUntil(started::get);
        // the user backs out of the dialog
        ShadowDialog.getLatestDialog().cancel();
        idleUntil(finished::get);
        assertTrue(interrupted.get());
        assertEquals("login", cancelled.get());

        AsyncTask stop = new AsyncTask(activity);
        stop.setRunImmediately(true);
        stop.setOnCompleteTaskListener((id, c, r) -> completed.set(true));
        stop.setOnCancelListener(cancelled::set);
        // Clears the value the cancel half left, so any call from the stopped task would show.
        cancelled.set(null);
        started.set(false);
        CountDownLatch release = new CountDownLatch(1);
        stop.start(null, p -> {
            started.set(true);
            try {
                release.await();
            } catch (InterruptedException e) {
                // stopping
            }
            finished.set(true);
            return "late";
        });
        // Resetting after start is safe, because the job cannot reach finished.set until release
        // is counted down.
        finished.set(false);
        idleUntil(started::get);
        stop.stop();
        // The job returns "late" either way, so the test sees its result dropped instead of
        // waiting on a thread that never ends.
        release.countDown();
        idleUntil(finished::get);
        // One more idle runs anything the job's return posted before the listeners are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(completed.get());
        assertEquals(null, cancelled.get());
    }
}
