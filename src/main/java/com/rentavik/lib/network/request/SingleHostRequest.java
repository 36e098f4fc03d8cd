/*
 * Sends one fire-and-forget HTTP GET to the task's URI and only logs what comes back: status line
 * and body on success, or a warning on failure. It records the thread running the request so that
 * abortRequest can interrupt it, and it clears that reference when the request ends. Results are
 * always null, both the response string and the converted value.
 */
package com.rentavik.lib.network.request;

import android.util.Log;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class SingleHostRequest<T> extends AbortableAsyncTask<T> {
    /**
     * The logger to print log messages.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private Thread mWorkerThread;

    public SingleHostRequest(String url, String rentavikViewId) {
        super(url, rentavikViewId);
    }

    /**
     * This task has no POST path; the override just returns null.
     */
    @Override
    protected String tryToConnect(HttpHost host, HttpPost post) {
        return null;
    }

    @Override
    public void abortRequest() {
        super.abortRequest();
        // Besides the base abort, a request in progress has its thread interrupted; when no
        // request is running there is nothing to interrupt.
        if (mWorkerThread != null) {
            mWorkerThread.interrupt();
        }
    }

    @Override
    protected String makeRequest() {
        // Checking the abort flag first means an abort that came before this point sends nothing
        // at all.
        if (RequestManager.isOnline() && !isAborted()) {
            mWorkerThread = Thread.currentThread();
            try {
                HttpClient httpClient = Utils.getClient();
                URI uri = new URI(getUri());
                HttpGet request = new HttpGet(uri);

                HttpResponse response = httpClient.execute(request);

                LOG.logDebug("SingleHostRequest of " + getRentavikViewId() , 
                        "Response code for {0} url: {1}", getUri(), response.getStatusLine().toString());
                // Reading the body with EntityUtils.toString also consumes the response entity.
                LOG.logDebug("SingleHostRequest of " + getRentavikViewId() , 
                        "Response for {0} url: {1}", getUri(), 
                        EntityUtils.toString(response.getEntity()));
            } catch (URISyntaxException e) {
                LOG.logWarning("SingleHostRequest of " + getRentavikViewId() , 
                        "Can not send track request to {0} because of its uri syntax error.",
                        getUri());
            } catch (Exception e) {
                // Any other failure, network errors included, is logged with its stack trace
                // rather than thrown, so the task still finishes normally.
                LOG.logWarning("SingleHostRequest of " + getRentavikViewId() , 
                        Log.getStackTraceString(e));
            } finally {
                // The pool thread moves on to other tasks, which a later abort must not interrupt.
                mWorkerThread = null;
            }
        }
        // The method returns null on every path, whether the request succeeded, failed or was
        // skipped.
        return null;
    }

    @Override
    protected T convertServerResponse(String response) {
        return null;
    }

    /**
     * Lets subclasses read or replace the thread that abortRequest interrupts.
     */
    protected Thread getWorkerThread() {
        return mWorkerThread;
    }

    protected void setWorkerThread(Thread workerThread) {
        mWorkerThread = workerThread;
    }

}
