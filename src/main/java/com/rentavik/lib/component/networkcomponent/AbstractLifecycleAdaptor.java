/*
 * Turns a third-party request's outcome into at most one callback on the main thread, whichever of
 * success, fail or the watchdog timeout arrives first. The constructor starts a RequestWatchdog.
 * handle synchronizes on that watchdog, marks the adaptor handled, stops the watchdog and posts
 * invokeSuccessImpl or invokeFailImpl to the main looper. Later outcomes are logged and ignored.
 * cancel suppresses a posted callback that has not yet run, because the runner checks isCancelled
 * only when it executes.
 */
package com.rentavik.lib.component.networkcomponent;

import android.os.Handler;
import android.os.Looper;

import com.rentavik.lib.util.LoggerExt;

import java.security.SecureRandom;

public abstract class AbstractLifecycleAdaptor<T> implements IThirdPartyLifecycle<T> {

    protected static final SecureRandom SECURE_RANDOM = new SecureRandom();
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Set when the first outcome is accepted; it is read and written under the watchdog's lock.
     */
    private volatile boolean mHandled;
    private volatile boolean mCancelled;
    private String mTag = "AbstractLifecycleAdaptor";
    private String mFailedPreLogString = "Scheduling failed callback in UI thread...";
    private String mFailedPostLogString = "Failed callback execution is scheduled in UI thread...";
    private final RequestWatchdog mDog;
    /**
     * Random number appended to the log tag so that log lines from different instances can be told
     * apart.
     */
    private final Integer mInstanceCode = SECURE_RANDOM.nextInt();
    /**
     * Bound to the main looper, so every posted runner executes on the UI thread whatever thread
     * reported the outcome.
     */
    private final Handler mMainThread = new Handler(Looper.getMainLooper());

    public AbstractLifecycleAdaptor(String logTag) {
        // The watchdog's timer starts here, so the timeout period counts from construction.
        mDog = new RequestWatchdog(this, logTag);
        mHandled = false;
        mTag = logTag +" instance code: "+mInstanceCode;
    }

    @Override
    public void fail(final T params, Object... extraParams) {
        handle(false, params, extraParams);
    }

    @Override
    public void success(final T params, Object... extraParams) {
        handle(true, params, extraParams);
    }

    private void handle(final boolean success, final T params, final Object ... extraParams) {
        String threadName = Thread.currentThread().getName();
        LOG.logDebug(mTag+" "+threadName,"Current thread has dog lock - {0}", String.valueOf(Thread.holdsLock(mDog)));
        LOG.logDebug(mTag+" "+threadName,"Attempting to accuire dog lock...");
        // This is the same monitor that RequestWatchdog.letGo and its timeout task lock, so a
        // normal callback and a timeout cannot both pass the mHandled check.
        synchronized (mDog) {
            LOG.logDebug(mTag+" "+threadName,"Accuired dog lock.");
            if (!mHandled) {
                mHandled = true;
                // Stops the pending timeout so it does not also report a failure after this
                // outcome.
                letGoDog();
                LOG.logInfo(mTag, success ? "Scheduling success callback in UI thread..." : mFailedPreLogString);
                mMainThread.post(new UIRunner(success) {
                    @Override
                    void doRun() {
                        if (!isCancelled()) {
                            if (success) {
                                invokeSuccessImpl(params, extraParams);
                            } else {
                                invokeFailImpl(params, extraParams);
                            }
                        }
                    }
                });
                LOG.logInfo(mTag, success ? "Success callback is scheduled in UI trhead." : mFailedPostLogString);
            } else {
                LOG.logInfo(mTag, "Can not handle component callback adaptor because this component has been handled already. Whether by normal callback or by timeout. Skip.");
            }
            LOG.logDebug(mTag+" "+threadName,"Released dog lock.");
        }
    }

    private void letGoDog() {
        LOG.logDebug(mTag, "Letting go dog...");
        mDog.letGo();
        LOG.logDebug(mTag, "Dog let go.");
    }

    protected abstract void invokeFailImpl(T params, Object... extraParams);

    protected abstract void invokeSuccessImpl(T params, Object... extraParams);

    @Override
    public final void requestTimeOut() {
        // Swaps in the timeout log messages, then delegates to fail with null params, so
        // invokeFailImpl implementations receive null when the outcome is a timeout.
        mFailedPreLogString = "Scheduling failed by timeout request callback in UI thread...";
        mFailedPostLogString = "Failed by timeout request callback is scheduled in UI trhead.";
        fail(null);
    }

    public boolean isCancelled() {
        if (mCancelled) {
            LOG.logDebug(mTag, "LCA is cancelled. Skip current action for it.");
        }
        return mCancelled;
    }

    /**
     * Affects only callbacks that have not run yet; a runner that is already posted checks this
     * flag when it executes and then skips the implementation.
     */
    public void cancel() {
        mCancelled = true;
    }

    private abstract class UIRunner implements Runnable {

        private final boolean mSuccess;

        private UIRunner(boolean success) {
            this.mSuccess = success;
        }

        @Override
        public void run() {
            LOG.logDebug(mTag, "Handling {0} in UI thread...", mSuccess ? "success handler" : "failed handler");
            doRun();
            LOG.logDebug(mTag, "Handling of {0} in UI thread has been finished", mSuccess ? "success handler" : "failed handler");
            mMainThread.removeCallbacks(this);
        }

        abstract void doRun();
    }
}
