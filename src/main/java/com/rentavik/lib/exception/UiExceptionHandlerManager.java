/*
 * Installs a wrapper around the existing uncaught-exception handler of the thread named "main",
 * and does so once. When an exception reaches the wrapper, it flushes the debug log, calls every
 * handler in a shared static set, and then calls the original handler. Handlers can be added or
 * removed through static methods at any time, and cleanUp empties the set. In debug mode, init
 * also registers a heap dump handler.
 */
package com.rentavik.lib.exception;

import com.rentavik.lib.util.Constants;
import com.rentavik.lib.util.Utils;

import java.util.HashSet;
import java.util.Set;

public final class UiExceptionHandlerManager {

	private static final String TAG = "UiExceptionHandlerManager";
	private static final Utils.DebugWrapper DEBUG_WRAPPER = Utils.DebugWrapper.getDebugger(TAG);
	private static boolean sIsInitialized;

	private UiExceptionHandlerManager() {
		
	}
	
	/**
	 * Repeated calls after a successful init do nothing. Throws IllegalStateException when called
	 * from any thread not named "main", and then leaves the manager uninitialized.
	 */
	public static synchronized void init() {
		if(!sIsInitialized) {
			Thread currentThread = Thread.currentThread();
			if(!currentThread.getName().equals("main")) {
				throw new IllegalStateException("Can not initialize manager not in UI thread");
			}
			currentThread.setUncaughtExceptionHandler(new UnhandledExceptionWrapper(currentThread.getUncaughtExceptionHandler()));
			if(Constants.IS_DEBUG_MODE) {
				registerHandler(new HeapFileDumpHandler());
			}
			sIsInitialized = true;
		}
	}

	public static void registerHandler(Thread.UncaughtExceptionHandler handler) {
		// If an equal handler is already present, add returns false. The old instance is then
		// removed and the new one added, so the latest instance replaces its equal predecessor.
		boolean isRegistered = UnhandledExceptionWrapper.HANDLERS.add(handler);
		if(!isRegistered) {
			unRegisterHandler(handler);
			UnhandledExceptionWrapper.HANDLERS.add(handler);
		}
	} 
	
	public static void unRegisterHandler(Thread.UncaughtExceptionHandler handler) {
		UnhandledExceptionWrapper.HANDLERS.remove(handler);
	}
	
	public static void cleanUp() {
		UnhandledExceptionWrapper.HANDLERS.clear();
	}
	
	private static class UnhandledExceptionWrapper implements Thread.UncaughtExceptionHandler {

		/**
		 * A HashSet, so handlers run in an unspecified order, not in the order they were
		 * registered.
		 */
		private static final Set<Thread.UncaughtExceptionHandler> HANDLERS = new HashSet<Thread.UncaughtExceptionHandler>();
		private final Thread.UncaughtExceptionHandler mDefaultHandler;
		
		private UnhandledExceptionWrapper(Thread.UncaughtExceptionHandler defaultHandler) {
			mDefaultHandler = defaultHandler;
		}
		
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			DEBUG_WRAPPER.logAll();
			for (Thread.UncaughtExceptionHandler handler : HANDLERS) {
				handler.uncaughtException(thread, ex);
			}
			// The original handler runs last. When the thread had no explicit handler at init,
			// Thread.getUncaughtExceptionHandler returned its thread group, so the group's default
			// behaviour applies here.
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
