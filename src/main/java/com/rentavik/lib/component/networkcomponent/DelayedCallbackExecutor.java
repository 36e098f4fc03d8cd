package com.rentavik.lib.component.networkcomponent;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one callback on the main thread after a fixed delay; clear() removes every post of it not
 * yet run, including ones from repeated execute() calls.
 */
public final class DelayedCallbackExecutor {
    private final long mDelay;
    
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    
    private final Runnable mCallback;
    
    /**
     * Handles creation of delayed callbacks
     *
     * @param delay delay in milliseconds
     * @param toExecute callback to execute
     */
    public DelayedCallbackExecutor(long delay, Runnable toExecute) {
        mDelay = delay;
        mCallback = toExecute;
    }

    public void execute() {
        mHandler.postDelayed(mCallback, mDelay);
    }
    
    public void clear() {
        mHandler.removeCallbacks(mCallback);
    }
}
