/*
 * Base background task that records the pool thread running it, gives that thread a custom
 * uncaught-exception handler, and renames the thread to describe the request while it runs.
 * Subclasses must call super.doInBackground first so that the thread is recorded; onPostExecute
 * then restores the thread's original name and forgets it.
 */
package com.rentavik.lib.network.request;

import android.os.AsyncTask;

import com.rentavik.lib.exception.BackgroundUncaughtExceptionHandler;
import com.rentavik.lib.util.LoggerExt;

/**
 * With no params or progress, T is the result passed to onPostExecute.
 */
public abstract class SafeAsyncTask<T> extends AsyncTask<Void, Void, T> {
    /**
     * Log cat tag.
     */
    private static final String TAG = "SafeAsyncTask";
    
    /**
     * The logger to print log messages.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();
    
    private Thread mWorkerThread;
    private String mRentavikViewId;
    
    // URI info is needed to update thread name
    private String mHost;
    private String mUri;
    private String mOriginalName;

    @Override
    protected T doInBackground(Void... params) {
        // The thread is recorded here so that later setter calls can rename it and onPostExecute
        // can restore its name.
        mWorkerThread = Thread.currentThread();
        mOriginalName = mWorkerThread.getName();
        mWorkerThread.setUncaughtExceptionHandler(new BackgroundUncaughtExceptionHandler());
        LOG.logDebug(TAG, "Custom uncaughtExceptionHandler has been set.");
        return null;
    }
    
    @Override
    protected void onPostExecute(T result) {
        // Runs on the UI thread but renames the pool thread, which has finished this task by then,
        // back to its saved name.
        mWorkerThread.setName(mOriginalName);
        mWorkerThread = null;
    }

    protected String getHost() {
        return mHost;
    }

    protected void setHost(String host) {
        mHost = host;
        setThreadName();
    }

    protected String getUri() {
        return mUri;
    }

    protected void setUri(String uri) {
        mUri = uri;
        setThreadName();
    }
    
    /**
     * The thread is renamed only while a worker thread is recorded; setters called before
     * execution just store their values. A name looks like "<view id> Host: <host>, Uri: <uri>",
     * with null printed for unset parts.
     */
    private void setThreadName() {
        if (mWorkerThread != null) {
            mWorkerThread.setName(mRentavikViewId + " Host: " + mHost + ", Uri: " + mUri);
        }
    }

    protected String getRentavikViewId() {
        return mRentavikViewId;
    }

    protected void setRentavikViewId(String rentavikViewId) {
        mRentavikViewId = rentavikViewId;
        setThreadName();
    }
}
