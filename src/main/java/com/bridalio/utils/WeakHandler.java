package com.bridalio.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main thread that holds its owner weakly, so a pending message does not keep a
 * finished Activity alive. getOwner() is null once the owner is gone or was never set.
 */
public abstract class WeakHandler<T> extends Handler {

	private WeakReference<T> owner;

	public WeakHandler(T owner) {
		// Bound to the main looper, so messages run on the main thread whichever thread creates
		// the handler.
		super(Looper.getMainLooper());
		setOwner(owner);
	}

	public T getOwner() {
		return owner.get();
	}

	public void setOwner(T owner) {
		this.owner = new WeakReference<T>(owner);
	}
}
