/*
 * Uncaught-exception handler that first flushes the debug wrapper's log, then logs the failing
 * thread's name, message and stack trace. In debug mode it passes the exception on to a
 * HeapFileDumpHandler, which writes a heap dump for out-of-memory errors. It never forwards to a
 * handler that was installed before it.
 */
package com.rentavik.lib.exception;

import android.util.Log;

import com.rentavik.lib.util.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

public final class BackgroundUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "BackgroundUncaughtExceptionHandler";
	private static final LoggerExt LOG = LoggerExt.getInstance();
	private static final Utils.DebugWrapper DEBUG_WRAPPER = Utils.DebugWrapper.getDebugger(TAG);
	private Thread.UncaughtExceptionHandler mHeapDumpHandler;

	/**
	 * The heap dump handler is only created in debug mode, so mHeapDumpHandler stays null
	 * otherwise.
	 */
	public BackgroundUncaughtExceptionHandler() {
		if(Constants.IS_DEBUG_MODE) {
			mHeapDumpHandler = new HeapFileDumpHandler();
		}
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		DEBUG_WRAPPER.logAll();
		logException(thread, ex);
		if(mHeapDumpHandler != null) {
			mHeapDumpHandler.uncaughtException(thread, ex);
		}
	}
	
	private void logException(Thread thread, Throwable ex) {
		// The message alone can be null or empty, so the full stack trace is logged separately on
		// the next line.
		LOG.logError(TAG, "Unexpected problem on thread {0}: {1}", thread.getName(), ex.getMessage());
		LOG.logError(TAG, Log.getStackTraceString(ex));
	}

}
