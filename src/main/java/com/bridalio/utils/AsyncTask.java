package com.bridalio.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.activity.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a job off the UI thread and hands its result back on the UI thread. Jobs started with
 * setRunImmediately(true) get a thread of their own at once; the others wait their turn on one
 * shared thread, in the order they were started. An optional progress dialog shows while the job
 * runs. stop() drops the task silently; cancel() drops it and tells the cancel listener.
 */
public class AsyncTask {
	private static final ThreadFactory DAEMON = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncTask");
			t.setDaemon(true);
			return t;
		}
	};
	/**
	 * One daemon thread shared by every instance, so queued jobs of all tasks run one at a time,
	 * in start order.
	 */
	private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(DAEMON);

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MainActivity controller;
	private boolean runImmediately;

	private boolean showDialog;
	private int dialogStyle;
	private boolean indeterminate, cancelable;
	private String dialogMessage;
	private ProgressDialog dialog;

	private IAsyncTask.setOnPreExecute onPreExecute;
	private IAsyncTask.setOnCompeteTask onComplete;
	private IAsyncTask.setOnCancelListener onCancel;

	/**
	 * Written by stop or cancel on any thread and read on the worker, hence volatile.
	 */
	private volatile boolean stopped;
	/**
	 * Set only while executeTask runs, so cancel interrupts this job and not a later job on the
	 * shared thread.
	 */
	private volatile Thread worker;
	private Object param;

	public AsyncTask(Context context) {
		this.context = context;
		// A MainActivity context becomes the controller by default; setController replaces it.
		if (context instanceof MainActivity) controller = (MainActivity) context;
	}

	public void setRunImmediately(boolean runImmediately) {
		this.runImmediately = runImmediately;
	}

	/** The MainActivity handed to onComplete. */
	public void setController(MainActivity controller) {
		this.controller = controller;
	}

	/**
	 * Shows a progress dialog while the job runs: style 0 a spinner, 1 a bar filled by
	 * updateProgress; a cancelable dialog cancels the task when the user dismisses it.
	 */
	public void configProcessDialog(int style, boolean indeterminate, boolean cancelable, String message) {
		this.showDialog = true;
		this.dialogStyle = style;
		this.indeterminate = indeterminate;
		this.cancelable = cancelable;
		this.dialogMessage = message;
	}

	public void setOnPreExcute(IAsyncTask.setOnPreExecute listener) {
		this.onPreExecute = listener;
	}

	public void setOnCompleteTaskListener(IAsyncTask.setOnCompeteTask listener) {
		this.onComplete = listener;
	}

	public void setOnCancelListener(IAsyncTask.setOnCancelListener listener) {
		this.onCancel = listener;
	}

	/** Runs onPreExucute(param) on the UI thread, then task.executeTask(param) off it. */
	public void start(final Object param, final IAsyncTask.ITask task) {
		this.param = param;
		// The dialog and onPreExecute need the UI thread. The job is handed off only after them,
		// so onPreExecute always finishes before executeTask starts.
		onMain(new Runnable() {
			@Override
			public void run() {
				// Stopped or cancelled before this ran: no dialog is shown and no job is started.
				if (stopped) return;
				if (showDialog) showDialog();
				if (onPreExecute != null) onPreExecute.onPreExucute(param);
				Runnable work = new Runnable() {
					@Override
					public void run() {
						if (stopped) return;
						worker = Thread.currentThread();
						// Clears an interrupt left on a reused thread, so the job does not start
						// out looking cancelled.
						Thread.interrupted();
						try {
							final Object result = task.executeTask(param);
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A task stopped while its job ran drops the result.
									if (stopped) return;
									dismissDialog();
									if (onComplete != null) onComplete.onComplete(0, controller, result);
								}
							});
						} catch (final RuntimeException e) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (stopped) return;
									dismissDialog();
									// The job's exception is thrown again on the UI thread, after
									// the dialog closes; a stopped task drops it.
									throw e;
								}
							});
						} finally {
							worker = null;
							// Clears this job's cancel interrupt so it cannot reach the next job
							// on the shared thread.
							Thread.interrupted();
						}
					}
				};
				// runImmediately is read here, when the pre-execute step runs, not when start was
				// called.
				if (runImmediately) DAEMON.newThread(work).start();
				else SERIAL.execute(work);
			}
		});
	}

	/** Drops the task: no completion or cancel callback follows. */
	public void stop() {
		stopped = true;
		onMain(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
			}
		});
	}

	/** Drops the task and calls the cancel listener on the UI thread. */
	public void cancel(boolean mayInterruptIfRunning) {
		// Only the first cancel acts, and none after stop, so the cancel listener runs at most
		// once.
		if (stopped) return;
		stopped = true;
		Thread t = worker;
		// Only a job that checks its interrupt flag stops early, as ConnectionManager.downloadFile
		// does.
		if (mayInterruptIfRunning && t != null) t.interrupt();
		onMain(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
				// param is the one given to the last start call.
				if (onCancel != null) onCancel.onCancelListener(param);
			}
		});
	}

	/** Sets the bar of a style 1 dialog to percent; callable from the job's thread. */
	public void updateProgress(final int percent) {
		// Posted even from the UI thread; once the dialog is dismissed it is null and the update
		// is ignored.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) dialog.setProgress(percent);
			}
		});
	}

	private void showDialog() {
		// A dialog cannot be shown on a finishing activity, so the job then runs without one.
		if (context instanceof Activity && ((Activity) context).isFinishing()) return;
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(dialogStyle == 1 ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(indeterminate);
		// Max 100, so updateProgress takes a percent.
		dialog.setMax(100);
		if (dialogMessage != null) dialog.setMessage(dialogMessage);
		dialog.setCancelable(cancelable);
		// Only Back can cancel a cancelable dialog, not a touch outside it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				// Dismissing with Back cancels the task and interrupts its running job.
				cancel(true);
			}
		});
		dialog.show();
	}

	private void dismissDialog() {
		if (dialog == null) return;
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// the window is already gone
		}
		dialog = null;
	}

	private void onMain(Runnable r) {
		// On the UI thread the runnable runs at once, so start and stop made there take effect in
		// call order.
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else handler.post(r);
	}
}
