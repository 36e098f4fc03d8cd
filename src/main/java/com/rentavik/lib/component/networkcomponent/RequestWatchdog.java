/*
 * Schedules a one-shot timeout for a third-party request and reports it to the lifecycle listener
 * unless the request is let go first. The constructor schedules the check on a shared pool of two
 * threads, with a delay of twice the connect timeout. letGo sets a flag and cancels the scheduled
 * task. Both the flag check and the timeout report run under the watchdog's own monitor, which is
 * the same one the lifecycle adaptor locks.
 */
package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.util.LoggerExt;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class RequestWatchdog {
    
    static final LoggerExt LOG = LoggerExt.getInstance();
    private static final int MAXIMUM_PARALLEL_THREADS = 2;
    
    /**
     * Static, so all watchdogs share these two threads; when more than two timeouts fall due
     * together, the extra ones wait for a free thread.
     */
    private static final ScheduledExecutorService DOG_POUND = Executors.newScheduledThreadPool(MAXIMUM_PARALLEL_THREADS);
    private String tag = "RequestWatchdog";
    
    /**
     * Alias of this, used as the lock; AbstractLifecycleAdaptor holds the same monitor by
     * synchronizing on the watchdog.
     */
    final Object self = this;

    /**
     * The component which has started watch dog first.
     */
    final IThirdPartyLifecycle<?> lifecycleListener;
    boolean letGo;

    private ScheduledFuture<?> pendingWatchDog;

    RequestWatchdog(final IThirdPartyLifecycle<?> listener, final String logTag) {
        this.tag = "Watchdog for "+logTag;
        lifecycleListener = listener;
        watch();
    }
    
    private void watch() {
        // For example, a connect timeout of 5000 ms is logged and scheduled as 10000 ms.
        LOG.logInfo(
                tag, "Start watching the request... Timeout is {0} ms.",
                String.valueOf(TimeoutManager.getConnectTimeout()*2)
        );
        // the timeout is twice the connect timeout
        pendingWatchDog = DOG_POUND.schedule(
                new WatchDog(), 
                TimeoutManager.getConnectTimeout() * 2, 
                TimeUnit.MILLISECONDS
        );
    }
    
    void letGo() {
        synchronized (self) {
            // The flag makes repeated calls do nothing. If the task has started and is waiting for
            // this lock, it sees letGo set and skips the timeout.
            if (pendingWatchDog != null && !letGo) {
                letGo = true;
                pendingWatchDog.cancel(true);
            }
        } 
    }
    
    void setTag(String tag) {
        this.tag = tag;
    }

    private class WatchDog implements Runnable {

        @Override
        public void run() {
            // Renames the pool thread to this watchdog's tag; the name stays on that thread for
            // later tasks.
            Thread.currentThread().setName(tag);
            LOG.logDebug(tag,"Attempting to accuire dog lock...");
            synchronized (self) {
                LOG.logDebug(tag,"Accuired dog lock.");
                    if (!letGo) {
                        LOG.logWarning(
                                tag,
                                "Third parties request timed out!"
                        );
                        lifecycleListener.requestTimeOut();
                    } else {
                        LOG.logDebug(
                                tag,
                                "Ignoring timeout callback because component was handled already. "
                        );
                    }
            }
        }
    }
}
