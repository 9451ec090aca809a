package com.bridalio.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs an ads job off the main thread and hands its result to the complete listener on the main
 * thread. A task set to run immediately gets a thread of its own; the others wait their turn, one
 * after another.
 */
public class MDCAsyncTask {

	/**
	 * One shared daemon thread runs every queued task, so queued tasks finish in the order start
	 * was called.
	 */
	private static final ExecutorService queue = Executors.newSingleThreadExecutor(daemonThreads());

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	Context context;
	Activity activity;
	boolean runImmediately;
	MDCAsyncTaskInterface.setOnCompeteTask onCompleteTask;

	public MDCAsyncTask(Context context) {
		this.context = context;
	}

	public void setRunImmediately(boolean runImmediately) {
		this.runImmediately = runImmediately;
	}

	/** The activity passed to the complete listener. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setOnCompleteTaskListener(MDCAsyncTaskInterface.setOnCompeteTask onCompleteTask) {
		this.onCompleteTask = onCompleteTask;
	}

	/**
	 * Calls task.executeTask(param) in the background, then the complete listener (if any) with
	 * command 0, the activity and the task's result.
	 */
	public void start(final Object param, final MDCAsyncTaskInterface.ITask task) {
		Runnable job = new Runnable() {
			public void run() {
				// If executeTask throws, nothing is posted and the complete listener is never
				// called.
				final Object result = task.executeTask(param);
				mainHandler.post(new Runnable() {
					public void run() {
						// The listener is read on the main thread when the result arrives, so one
						// set after start still hears of it.
						if (onCompleteTask != null) {
							onCompleteTask.onComplete(0, activity, result);
						}
					}
				});
			}
		};
		if (runImmediately) {
			// A fresh thread per call, so an immediate task neither waits behind nor holds up the
			// queued ones.
			daemonThreads().newThread(job).start();
		} else {
			queue.execute(job);
		}
	}

	// Task threads must not keep the process alive on their own
	private static ThreadFactory daemonThreads() {
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "MDCAsyncTask");
				t.setDaemon(true);
				return t;
			}
		};
	}
}
