/*
 * Central logger for the SDK, shared as one instance: each level method passes its Log priority to
 * one private log method. That method drops calls below the priority set with setLogLevel and
 * fills MessageFormat placeholders only when arguments are given. It then prints through
 * android.util.Log.println.
 */
package com.rentavik.lib.util;

import android.util.Log;

import java.text.MessageFormat;

/**
 * SDK logger. With arguments a message is a {@link MessageFormat} pattern; without them it is
 * printed as it is. Messages below the set android.util.Log priority are dropped.
 */
public final class LoggerExt {

    /**
     * Eagerly created, and the private constructor stops any other instance, so setLogLevel on
     * this object governs every caller.
     */
    private static final LoggerExt INSTANCE = new LoggerExt();

    /**
     * Volatile so a level set on one thread is seen by threads that log. VERBOSE, the lowest
     * standard priority, lets every message through until a level is set.
     */
    private volatile int mLogLevel = Log.VERBOSE;

    private LoggerExt() {
    }

    public static LoggerExt getInstance() {
        return INSTANCE;
    }

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    public void logDebug(String tag, String message, Object... args) {
        log(Log.DEBUG, tag, message, args);
    }

    public void logInfo(String tag, String message, Object... args) {
        log(Log.INFO, tag, message, args);
    }

    public void logWarning(String tag, String message, Object... args) {
        log(Log.WARN, tag, message, args);
    }

    public void logError(String tag, String message, Object... args) {
        log(Log.ERROR, tag, message, args);
    }

    public void logThrowable(String tag, Throwable throwable) {
        // No arguments are passed, so the stack trace is printed verbatim and braces or quotes in
        // it are never read as MessageFormat syntax.
        log(Log.ERROR, tag, Log.getStackTraceString(throwable));
    }

    private void log(int priority, String tag, String message, Object... args) {
        // Log priorities rise from VERBOSE to ERROR. With the level at ERROR, a WARN call fails
        // this test and is dropped, while ERROR passes.
        if (priority >= mLogLevel) {
            // With arguments, MessageFormat treats single quotes as escapes, so "can't {0}" loses
            // its quote. Without arguments the text is printed untouched.
            String text = (args == null || args.length == 0) ? message : MessageFormat.format(message, args);
            // String.valueOf turns a null tag or text into "null", so println always gets a
            // non-null string.
            Log.println(priority, String.valueOf(tag), String.valueOf(text));
        }
    }
}
