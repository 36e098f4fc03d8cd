/*
 * Relays AdMob SDK callbacks to a wrapped AdListener. Receive and failure callbacks go through the
 * base class's success and fail calls, and the invokeSuccessImpl and invokeFailImpl overrides then
 * deliver them to the wrapped listener. Screen present, dismiss and leave-application callbacks
 * skip that path and are forwarded directly, but only while the base class does not report the
 * adaptor as cancelled.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

final class AdMobLifecycleAdaptor extends AbstractLifecycleAdaptor<Ad>
        implements AdListener {
    
    /**
     * Receives every forwarded callback; AdmobAdaptor passes itself here.
     */
    private final AdListener mListener;

    AdMobLifecycleAdaptor(final AdListener listener, final String tag) {
        super(tag + " AdMobLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected void invokeFailImpl(final Ad params, final Object... extras) {
        // The AdMob error code travels as the first extra. Without extras the listener gets a null
        // code, which AdmobAdaptor reports as "Loading timeout.".
        if (extras != null && extras.length > 0) {
            mListener.onFailedToReceiveAd(params, (AdRequest.ErrorCode) extras[0]);
        } else {
            mListener.onFailedToReceiveAd(params, null);
        }
    }

    @Override
    protected void invokeSuccessImpl(final Ad params, final Object... extras) {
        mListener.onReceiveAd(params);
    }

    @Override
    public void onDismissScreen(final Ad ad) {
        if (!isCancelled()) {
            mListener.onDismissScreen(ad);
        }
    }

    @Override
    public void onFailedToReceiveAd(final Ad ad, final AdRequest.ErrorCode error) {
        fail(ad, error);
    }

    @Override
    public void onLeaveApplication(final Ad ad) {
        if (!isCancelled()) {
            mListener.onLeaveApplication(ad);
        }
    }

    @Override
    public void onPresentScreen(final Ad ad) {
        if (!isCancelled()) {
            mListener.onPresentScreen(ad);
        }
    }

    @Override
    public void onReceiveAd(final Ad ad) {
        success(ad);
    }
}
