/*
 * Declares nested one-method callbacks for a task's stages: a hook before it runs, the body that
 * maps an input object to a result, cancel, progress updates, and completion with a task id and
 * the main activity.
 */
package com.bridalio.Interface;

import com.bridalio.activity.MainActivity;

public interface IAsyncTask {
	public interface setOnPreExecute {
		public void onPreExucute(Object obj);
	}

	public interface ITask {
		public Object executeTask(Object obj);
	}

	public interface setOnCancelListener {
		public void onCancelListener(Object obj);
	}

	public interface setOnUpdateProcess {
		public boolean onUpdateProcess(Object obj);
	}

	public interface setOnCompeteTask {
		public void onComplete(int taskID, MainActivity context, Object obj);
	}
}
