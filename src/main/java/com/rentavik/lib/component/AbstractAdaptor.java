package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * Abstract class that provides base implementation of {@link IRentavikAdaptor}.
 */
public abstract class AbstractAdaptor implements IRentavikAdaptor {
    protected static final LoggerExt LOG = LoggerExt.getInstance();
    private Map<String, ?> mParamsFromServer;

    private IRentavikAdaptorListener mAdaptorListener;
    /**
     * Volatile so that a destroy() on one thread is seen by isDestroyed() checks on another.
     */
    private volatile boolean mIsDestroyed;
    private boolean mIsPrecacheRequest;
    private IViewAnimator mLayoutAnimation;
    private LayoutParametersResolver mLayoutParamsResolver;
    private final Context mContext;
    private final String mViewId;
    protected String mTag;

    /**
     * Base constructor of this class. Each adaptor must extends this constructor!
     *
     * @param context Android context.
     * @param rentavikViewId current RentavikView ID.
     */
    public AbstractAdaptor(Context context, String rentavikViewId) {
        mContext = context;
        mViewId = rentavikViewId;
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        mAdaptorListener = null;
        mIsDestroyed = true;
        mParamsFromServer = null;
        mLayoutParamsResolver = null;
        // Passing null cancels the current banner lifecycle before dropping it, and the next line
        // does the same for the interstitial one, so destroy() also stops any load in progress.
        setBannerLifecycle(null);
        setInterstitialLifecycle(null);
    }

    /** {@inheritDoc} */
    @Override
    public void pause() {
    }

    /** {@inheritDoc} */
    @Override
    public void resume() {
    }

    /** {@inheritDoc} */
    @Override
    public void setAdaptorListener(IRentavikAdaptorListener listener) {
        // The stored listener is always this wrapper and never the passed instance, so didLoad and
        // failedToLoad also release the matching lifecycle. getAdaptorListener() returns the
        // wrapper.
        mAdaptorListener = new RentavikAdaptorListenerWrapper(listener);
    }

    /**
     *
     * @return the previously installed adaptor listener or null if none was set.
     */
    public IRentavikAdaptorListener getAdaptorListener() {
        return mAdaptorListener;
    }

    /**
     *
     * @return Android context.
     */
    protected Context getContext() {
        return mContext;
    }

    /**
    *
    * @return current RentavikView ID.
    */
    protected String getViewId() {
        return mViewId;
    }

    /**
    *
    * @return Instance of {@link IViewAnimator} implementation. Or null if none was set.
    */
    protected IViewAnimator getLayoutAnimation() {
        return mLayoutAnimation;
    }

    /**
     * Set animator for view change.
     *
     * @param animator animator to be used.
     */
    protected void setLayoutAnimation(IViewAnimator animator) {
        mLayoutAnimation = animator;
    }

    /** {@inheritDoc} */
    @Override
    public void startTransaction(Map<String, ?> params) throws IllegalArgumentException {
        if (params == null) {
            //in case we got an error response
            throw new IllegalArgumentException("Error parsed response!");
        }
        // Subclass checks run before anything is stored, so a rejected map leaves the previous
        // params and resolver in place.
        checkParameters(params);
        // Stored before the two checks below. If either check throws, the new params are kept but
        // the resolver is still the one from the previous transaction.
        mParamsFromServer = params;
        // A value of the wrong type under "currentAdData" or "fullResponse" fails with
        // ClassCastException rather than IllegalArgumentException.
        ResponseBean.ResponseData currentAdData =
            (ResponseBean.ResponseData) params.get("currentAdData");
        checkNotNull(currentAdData, "responseData can not be null");
        ResponseBean fullResponse = (ResponseBean) params.get("fullResponse");
        checkNotNull(fullResponse, "fullResponse can not be null");
        // The resolver captures mTag as it is at this point, so a later change to mTag does not
        // reach it.
        mLayoutParamsResolver = new LayoutParametersResolver(fullResponse, currentAdData, mTag);
        mLayoutParamsResolver.setScale(Utils.getScale(mContext));
    }

    protected LayoutParametersResolver getLayoutParamsResolver() {
        return mLayoutParamsResolver;
    }

    /** {@inheritDoc} */
    @Override
    public void endTransaction(TransactionCode endCode) {
        // endCode must be non-null, because toString() is called on it directly.
        LOG.logInfo(mTag, "End transaction code: {0} for adaptor {1}",
                endCode.toString(), toString());
    }

    /**
     *
     * @return map of parameters that was given by server.
     *
     * Map is null if {@link IRentavikAdaptor#startTransaction(Map)} was not invoked yet
     * and after {@link IRentavikAdaptor#destroy()}.
     */
    protected Map<String, ?> getParamsFromServer() {
        return mParamsFromServer;
    }

    /** {@inheritDoc} */
    @Override
    public void precacheInterstitialAd() {
    }

    /** {@inheritDoc} */
    @Override
    public void showPrecachedInterstitialAd() {
    }

    /**
     * Helper method. Checks is incoming object is {@code null} or not.
     *
     * @param param object to be checked.
     * @param message exception message that will be thrown in case of null.
     * @throws IllegalArgumentException if {@code param} is {@code null}.
     */
    protected static void checkNotNull(Object param, String message) throws IllegalArgumentException {
        if (param == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Checks is current adaptor was destroyed or not.
     *
     * @return {@code true} if current instance was destroyed by call of
     * {@link IRentavikAdaptor#destroy()} method.
     * {@code false} otherwise.
     */
    protected boolean isDestroyed() {
        return mIsDestroyed;
    }

    protected boolean isPrecacheRequest() {
        return mIsPrecacheRequest;
    }

    @Override
    public void startViewSession() {
        LOG.logDebug(mTag, "startViewSession() for {0}", toString());
    }

    @Override
    public void endViewSession() {
        LOG.logDebug(mTag, "endViewSession() for {0}", toString());
    }

    protected void setPrecacheRequest(boolean isPrecacheRequest) {
        mIsPrecacheRequest = isPrecacheRequest;
    }

    /**
     * Default string representation of Adaptor uses adaptor
     * name provided by {@link IRentavikAdaptor#getNetworkName()} method.
     */
    @Override
    public String toString() {
        return getNetworkName();
    }

    /**
     * Implements the following logic: depending on input parameter type of adaptor,
     * current instance of banner or interstitial lifecycle adaptor is cancel.
     *
     * @param isInterstitialLoading {@code true} in case of loading interstitial adaptor life cycle
     * needs to be cancel and {@code false} in case of banner adaptor.
     */
    private void cancelCurrentLifecycleAdaptor(final boolean isInterstitialLoading) {
        // Whatever lifecycle is current is cancelled before it is replaced.
        if (isInterstitialLoading && mInterstitialLifecycle != null) {
            LOG.logDebug(mTag, "Current interstitial lifecycle adaptor has been cancelled.");
            mInterstitialLifecycle.cancel();
        } else if (!isInterstitialLoading && mBannerLifecycle != null) {
            LOG.logDebug(mTag, "Current banner lifecycle adaptor has been cancelled.");
            mBannerLifecycle.cancel();
        }
    }

    /**
     * Passing the instance that is already set cancels it and then keeps it.
     */
    protected void setInterstitialLifecycle(AbstractLifecycleAdaptor<?> lifecycle) {
        cancelCurrentLifecycleAdaptor(true);
        mInterstitialLifecycle = lifecycle;
    }

    protected void setBannerLifecycle(AbstractLifecycleAdaptor<?> lifecycle) {
        cancelCurrentLifecycleAdaptor(false);
        mBannerLifecycle = lifecycle;
    }

    private AbstractLifecycleAdaptor<?> mBannerLifecycle;
    private AbstractLifecycleAdaptor<?> mInterstitialLifecycle;

    protected AbstractLifecycleAdaptor<?> getBannerLifecycle() {
        return mBannerLifecycle;
    }

    protected AbstractLifecycleAdaptor<?> getInterstitialLifecycle() {
        return mInterstitialLifecycle;
    }

    /**
     * Sets passed in variable to null and notify about this via logs.
     *
     * @param isInterstitial True for notification about interstitial and false for banner.
     */
    void releaseAdaptor(final boolean isInterstitial) {
        // Called by the listener wrapper after each didLoad or failedToLoad. Setting null cancels
        // the lifecycle that just reported.
        if (isInterstitial) {
            setInterstitialLifecycle(null);
            LOG.logDebug(mTag, "Current interstitial lifecycle adaptor has been released.");
        } else {
            setBannerLifecycle(null);
            LOG.logDebug(mTag, "Current banner lifecycle adaptor has been released.");
        }
    }

    /**
     * Executes checking parameters. Each adaptor may have it own parameters so it is a responsibility
     * of developer to check its own parameters.
     * <p>Invoked in {@link IRentavikAdaptor#startTransaction(Map)}.
     *
     * @param params  parameters from server given by it.
     * @throws IllegalArgumentException in case or error in params.
     */
    protected abstract void checkParameters(Map<String, ?> params)
            throws IllegalArgumentException;

    /**
     * Wrapper of {@link IRentavikAdaptorListener} that is capable to handle adaptor life cycle.
     *
     */
    private class RentavikAdaptorListenerWrapper implements IRentavikAdaptorListener {
        /**
         * Holds the caller's listener. It shadows the outer field of the same name, which holds
         * this wrapper.
         */
        private final IRentavikAdaptorListener mAdaptorListener;

        private RentavikAdaptorListenerWrapper(IRentavikAdaptorListener adaptorListener) {
            mAdaptorListener = adaptorListener;
        }

        @Override
        public void adWasClicked(String name, boolean isInterstitial) {
            // Clicks are only forwarded, and the lifecycle stays attached.
            mAdaptorListener.adWasClicked(name, isInterstitial);
        }

        @Override
        public void didLoad(String name, boolean isInterstitial) {
            // The caller is notified first, while the lifecycle is still set, and only then is it
            // released.
            mAdaptorListener.didLoad(name, isInterstitial);
            releaseAdaptor(isInterstitial);
        }

        @Override
        public void failedToLoad(String name, boolean isInterstitial, String reason) {
            mAdaptorListener.failedToLoad(name, isInterstitial, reason);
            releaseAdaptor(isInterstitial);
        }
    }
}
