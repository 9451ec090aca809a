/*
 * Callback types for MDCAsyncTask: ITask holds the background work and returns its result, and
 * setOnCompeteTask receives that result with a command and activity.
 */
package com.bridalio.ads;

import android.app.Activity;

public interface MDCAsyncTaskInterface {

	public interface ITask {
		public Object executeTask(Object liveStation);
	}

	public interface setOnCompeteTask {
		public void onComplete(int command, Activity controller, Object obj);
	}

	interface setOnCancelListener {
		public void onCancelListener(Object param);
	}

	interface setOnUpdateProcess {
		public boolean onUpdateProcess(Object param);
	}

	interface setOnPreExecute {
		void onPreExucute(Object obj);
	}
}
