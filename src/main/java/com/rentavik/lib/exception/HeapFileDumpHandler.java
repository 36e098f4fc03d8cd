/*
 * Writes a heap dump to a fixed file on external storage when an uncaught error is an
 * OutOfMemoryError or is directly caused by one. Any other throwable is ignored. The class is
 * package-private and is used by both exception handlers in this package.
 */
package com.rentavik.lib.exception;

import android.os.Debug;
import android.util.Log;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.IOException;

final class HeapFileDumpHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "HeapFileDumpHandler";
	private static final String DUMP_FILE_PATH = "/sdcard/rentavik_oom_dump.hprof";
	private static final LoggerExt LOG = LoggerExt.getInstance();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Only one level of cause is checked, so an OutOfMemoryError wrapped twice produces no
			// dump.
			Throwable cause = ex.getCause();
			boolean isMemError = ex instanceof OutOfMemoryError
					|| cause instanceof OutOfMemoryError;
			if (!isMemError) {
				return;
			}
			// If storage cannot be written, only an info message is logged and no dump is
			// attempted.
			if (Utils.canWriteToSDCard()) {
				Debug.dumpHprofData(DUMP_FILE_PATH);
			} else {
				LOG.logInfo(TAG, "Can not save heap dump file because SD card is not availale or it is read only.");
			}
		} catch (IOException e) {
			LOG.logWarning(TAG, "Can not save heap dump file");
			LOG.logWarning(TAG, Log.getStackTraceString(e));
		}
	}
}
