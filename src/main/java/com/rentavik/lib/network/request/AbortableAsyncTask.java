/*
 * Adds abort and callback handling around a request task. onPreExecute registers the task in a
 * static map under its view id and fires preExecute. doInBackground sends through makeRequest,
 * converts the answer and fires the background callback. onPostExecute unregisters the task and
 * fires the UI callback. An abort only sets a flag, so a request already on the wire still runs,
 * but the flag is checked before conversion and before each callback.
 */
package com.rentavik.lib.network.request;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request task that can be aborted, alone or with every running task of its view id. An aborted
 * task calls back nothing. A non-null converted answer goes to the success callbacks, null to the
 * fail ones.
 */
public abstract class AbortableAsyncTask<T> extends SafeAsyncTask<T> {

    /**
     * Guarded by its own lock. A list is created the first time a view id is used and is not
     * removed when it becomes empty.
     */
    private static final Map<String, List<AbortableAsyncTask<?>>> RUNNING =
            new HashMap<String, List<AbortableAsyncTask<?>>>();

    private IRequestCallback<T> mCallback;
    /**
     * When false, abortRequest does nothing, so the task keeps its callbacks even through
     * abortAllRequests.
     */
    private volatile boolean mCanBeAborted = true;
    private volatile boolean mIsAborted;

    public AbortableAsyncTask(String uri, String rentavikViewId) {
        setUri(uri);
        setRentavikViewId(rentavikViewId);
    }

    public void setCallback(IRequestCallback<T> callback) {
        mCallback = callback;
    }

    public void setCanBeAborted(boolean canBeAborted) {
        mCanBeAborted = canBeAborted;
    }

    public boolean isAborted() {
        return mIsAborted;
    }

    public void abortRequest() {
        if (mCanBeAborted) {
            // The flag is volatile, so the worker thread sees it at its next check.
            mIsAborted = true;
            unregister();
        }
    }

    public static void abortAllRequests(String rentavikViewId) {
        List<AbortableAsyncTask<?>> tasks;
        synchronized (RUNNING) {
            // The whole list is taken out under the lock and aborted outside it, so each
            // abortRequest's unregister finds no list for this id. A task that cannot be aborted
            // drops out of the map but still runs and calls back.
            tasks = RUNNING.remove(rentavikViewId);
        }
        if (tasks != null) {
            for (AbortableAsyncTask<?> task : tasks) {
                task.abortRequest();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        synchronized (RUNNING) {
            List<AbortableAsyncTask<?>> tasks = RUNNING.get(getRentavikViewId());
            if (tasks == null) {
                tasks = new ArrayList<AbortableAsyncTask<?>>();
                RUNNING.put(getRentavikViewId(), tasks);
            }
            tasks.add(this);
        }
        if (mCallback != null) {
            mCallback.preExecute();
        }
    }

    @Override
    protected T doInBackground(Void... params) {
        super.doInBackground(params);
        String response = makeRequest();
        // An answer that arrives after an abort is not converted. A null answer, or a conversion
        // that gives null, counts as failure.
        T result = (response != null && !mIsAborted) ? convertServerResponse(response) : null;
        if (mCallback != null && !mIsAborted) {
            if (result != null) {
                mCallback.onSuccessInBackground(result);
            } else {
                // Failure callbacks always receive null.
                mCallback.onFailInBackground(null);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        // Unregisters before the callbacks run, so a callback that starts a new task for the same
        // id sees the map without this one.
        unregister();
        // An abort that lands between the background callback and this point skips the UI
        // callback, so a task can report background success with no UI success.
        if (mCallback != null && !mIsAborted) {
            if (result != null) {
                mCallback.onSuccessUi(result);
            } else {
                mCallback.onFailUi(null);
            }
        }
    }

    private void unregister() {
        synchronized (RUNNING) {
            List<AbortableAsyncTask<?>> tasks = RUNNING.get(getRentavikViewId());
            if (tasks != null) {
                tasks.remove(this);
            }
        }
    }

    /**
     * Sends the request.
     *
     * @return the server's answer, or null when there is none
     */
    protected abstract String makeRequest();

    /**
     * Sends the post to the host.
     *
     * @return the server's answer, or null when the host did not answer
     */
    protected abstract String tryToConnect(HttpHost host, HttpPost post);

    /**
     * Returns null to signal failure.
     */
    protected abstract T convertServerResponse(String response);
}
