/*
 * Implemented by callers and invoked by AbortableAsyncTask; the failure methods receive null,
 * never a partial result.
 */
package com.rentavik.lib.network.request;

/**
 * Callbacks of a request task: before it runs, on its worker thread and on the UI thread.
 *
 * @param <T> type of the converted server answer
 */
public interface IRequestCallback<T> {

    void preExecute();

    void onSuccessInBackground(T result);

    void onFailInBackground(T result);

    void onSuccessUi(T result);

    void onFailUi(T result);

    void onNoConnection();
}
