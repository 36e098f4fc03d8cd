/*
 * Uncaught-exception handler that logs the state of one IAdaptorController. The controller is held
 * weakly, and once it has been collected the handler does nothing. All instances are equal and
 * share hash code 1, so a set such as the one in UiExceptionHandlerManager holds at most one of
 * them.
 */
package com.rentavik.lib.exception;

import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.util.LoggerExt;

import java.lang.ref.WeakReference;

public final class UnhandledExceptionDumpWrapper implements Thread.UncaughtExceptionHandler {

	private static final LoggerExt LOG = LoggerExt.getInstance();
	private final WeakReference<IAdaptorController> mToDump;
	
	/**
	 * The weak reference lets the component be garbage collected even while this handler stays
	 * registered.
	 */
	public UnhandledExceptionDumpWrapper(IAdaptorController componentToDump) {
		mToDump = new WeakReference<IAdaptorController>(componentToDump);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		IAdaptorController toDump = mToDump.get();
		if (toDump != null) {
			LOG.logError("ComponentDumper", "Current component state " +
					"will be printed below. It DOES NOT mean that Rentavik caused " +
					"this uncaught exception it just dumps current component " +
					"state to make it easier to find the cause of this " +
					"exception if it is caused by Rentavik code.");
			// The component's view id serves as the log tag and its dump() text as the message.
			LOG.logError(toDump.getViewId(), toDump.dump());
			LOG.logError("ComponentDumper", "Dump finished.");
		}
	}
	
	@Override
	public int hashCode() {
		// This constant hash, paired with the equals below, makes every instance interchangeable.
		// Registering a new one therefore replaces the previous one rather than adding a second.
		return 1;
	}
	
	@Override
	public boolean equals(Object o) {
		return o instanceof UnhandledExceptionDumpWrapper;
	}

}
