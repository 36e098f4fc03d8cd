/*
 * Frame layout that watches touches on their way to its children and reports each press-down as an
 * ad click to a listener. After a click it ignores further presses for two seconds.
 * onInterceptTouchEvent always returns false, so the children still receive every event and the
 * wrapper only observes. After a reported click, a new background thread sleeps for
 * WAIT_BETWEEN_CLICKS and then clears the disable flag. That flag is volatile because the
 * background thread writes it while the UI thread reads it.
 */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.util.LoggerExt;

/**
 * Provides a way to handle the click event on mobile device. 
 * Ignores further clicks for a while after a click happens. 
 */
public class ClickAwareWrapper extends FrameLayout {

    /** Common {@link LoggerExt} for all instances. */
    static final LoggerExt LOG = LoggerExt.getInstance();
    /** Period of time between banner clicks **/
    static final int WAIT_BETWEEN_CLICKS = 2000;
    final String mViewId;
    private final String mNetworkName;
    private final IRentavikAdaptorListener mAdaptorListener;
    /**
     * True during the pause after a click; set on the UI thread and cleared by the delay thread.
     */
    volatile boolean mIsTouchDisabled;
    boolean mIsPressed;
    /**
     * Passed to the listener with each click; false until setInterstitial is called.
     */
    private boolean mIsInterstitial;

    /**
     * Default constructor of {@link ClickAwareWrapper}.
     * 
     * @param context - android.content.Context.
     * @param listener - {@link IRentavikAdaptorListener}.
     * @param viewId - view identifier.
     * @param networkName - name of advertisement network.
     */
    public ClickAwareWrapper(Context context, IRentavikAdaptorListener listener,
            String viewId, String networkName) {
        super(context);
        
        mAdaptorListener = listener;
        this.mViewId = viewId;
        this.mNetworkName = networkName;
    }

    /**
     * Logs only down, up, cancel and outside actions; other actions, such as moves, are not
     * logged.
     */
    private static void logEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LOG.logDebug("EVENT TYPE", "DOWN");
                break;
            case MotionEvent.ACTION_UP:
                LOG.logDebug("EVENT TYPE", "UP");
                break;
            case MotionEvent.ACTION_CANCEL:
                LOG.logDebug("EVENT TYPE", "CANCEL");
                break;
            case MotionEvent.ACTION_OUTSIDE:
                LOG.logDebug("EVENT TYPE", "OUTSIDE");
                break;
            default:
                break;
        }
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LOG.logDebug(mViewId, "onInterceptTouchEvent. Event: {0}", ev.toString());
        logEvent(ev);

        // Only ACTION_DOWN counts, so a tap reports one click and its up event does not add a
        // second. With no listener, nothing is reported and touches are never disabled.
        if (!mIsTouchDisabled && ev.getAction() == MotionEvent.ACTION_DOWN
                && mAdaptorListener != null) {
            mAdaptorListener.adWasClicked(mNetworkName, mIsInterstitial);
            mIsTouchDisabled = true;

            // waiting between the same clicks
            enableAfterDelay();
        }
        return false;
    }

    private void enableAfterDelay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LOG.logInfo(mViewId, "Banner is not clickable for {0}ms...",
                            String.valueOf(WAIT_BETWEEN_CLICKS));
                    Thread.sleep(WAIT_BETWEEN_CLICKS);
                    LOG.logInfo(mViewId, "Banner is clickable again");
                } catch (InterruptedException e) {
                    LOG.logWarning("Click watch thread", e.getMessage());
                }
                // This runs even when the sleep is interrupted, so the wrapper does not stay
                // unclickable.
                ClickAwareWrapper.this.mIsTouchDisabled = false;
            }

        }).start();
    }

    public void setInterstitial(boolean isInterstitial) {
        mIsInterstitial = isInterstitial;
    }

}
