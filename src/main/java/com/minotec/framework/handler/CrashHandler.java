package com.minotec.framework.handler;

import android.content.Context;
import android.util.Log;

/**
 * The app's handler of uncaught exceptions: it logs the crash with the app's package name and then
 * hands it on to the handler that was in place before, so the process ends as it otherwise would.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private final Context context;

	private final Thread.UncaughtExceptionHandler previous;

	public CrashHandler(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// a later app instance (tests start many) replaces an earlier one instead of stacking on it
		this.previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + context.getPackageName() + " on thread " + thread.getName(), ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
