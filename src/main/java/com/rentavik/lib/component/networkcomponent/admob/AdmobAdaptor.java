/*
 * Serves AdMob banners and interstitials from server-supplied parameters. checkParameters must run
 * first: it fills the publisher id, size, interstitial flag, refresh suppression and test device
 * id that every request reads. Each request wraps this adaptor in a fresh AdMobLifecycleAdaptor,
 * so SDK results come back to this class's onReceiveAd and onFailedToReceiveAd. These callbacks
 * report didLoad or failedToLoad to the adaptor listener and tell interstitials from banners by
 * comparing the ad with mInterstitialAd. A prefetched interstitial is parked in
 * mCachedInterstitialAd until showPrecachedInterstitialAd shows it.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

final class AdmobAdaptor extends AbstractAdaptor implements AdListener {

    private static final String YES = "YES";
    private static final String NETWORK_NAME = "admob";

    private String mAdPubId;
    private AdSize mAdSize;

    private boolean mIsInterstitial;
    /**
     * Read from "supressAutorefresh"; when true, each receive or failure callback tries to stop
     * the SDK's own refresh by reflection.
     */
    private boolean mSuppressAdmobAutorefresh;
    /**
     * True after precacheInterstitialAd and false after getNewAd; it decides whether a loaded
     * interstitial is shown at once or cached.
     */
    private boolean mIsPrefetchInterstitial;
    private String mDeviceTestId;

    private AdView mAdView;
    /**
     * Pending interstitial request. It is nulled after every receive or failure callback, so a
     * later banner callback cannot match it in the identity check.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Set only by handleInterstitialSuccess in prefetch mode, and cleared by
     * showPrecachedInterstitialAd once shown.
     */
    private InterstitialAd mCachedInterstitialAd;


    AdmobAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        mTag = viewId + " AdMobAdaptor";
    }

    @Override
    public void precacheInterstitialAd() {
        mIsPrefetchInterstitial = true;
        handleInterstitial();
    }

    @Override
    public View getNewAd() {
        View result = null;
        // Reset so an interstitial loaded by this call is shown immediately instead of cached.
        mIsPrefetchInterstitial = false;
        if (!mIsInterstitial) {
            // Banners return the wrapped view now. Interstitials return null, and their outcome
            // arrives only through the listener callbacks.
            result = executeRequest();
        } else {
            handleInterstitial();
        }
        return result;
    }

    @Override
    public View precacheAd() {
        // Always loads a banner, whatever mIsInterstitial says.
        return executeRequest();
    }

    private View executeRequest() {
        mAdView = createImpl();
        LOG.logInfo(mTag, "pubID for admob: {0}", mAdPubId);
        // Replaces the previous banner lifecycle; this adaptor becomes the listener it forwards
        // to.
        final AdMobLifecycleAdaptor bannerLifecycle = new AdMobLifecycleAdaptor(
                this, getViewId());
        setBannerLifecycle(bannerLifecycle);
        mAdView.setAdListener(bannerLifecycle);
        final AdRequest adRequest = new AdRequest();
        if (mDeviceTestId != null) {
            adRequest.addTestDevice(mDeviceTestId);
            adRequest.setTesting(true);
        }
        mAdView.loadAd(adRequest);
        // The caller gets the click-aware wrapper, not the AdView; mAdView keeps the raw view for
        // destroy().
        return wrapView(mAdView);
    }

    /**
     * Compared against literals, so null is accepted. For example "728x90" maps to
     * IAB_LEADERBOARD, while null or an unlisted size such as "320x50" falls back to BANNER.
     */
    private static AdSize getAdSize(String sizeStr) {
        AdSize adSize;
        if ("300x250".equals(sizeStr)) {
            adSize = AdSize.IAB_MRECT;
        } else if ("468x60".equals(sizeStr)) {
            adSize = AdSize.IAB_BANNER;
        } else if ("728x90".equals(sizeStr)) {
            adSize = AdSize.IAB_LEADERBOARD;
        } else {
            adSize = AdSize.BANNER;
        }
        return adSize;
    }

    private AdView createImpl() {
        // The cast requires the adaptor's context to be an Activity.
        final AdView adView = new AdView((Activity) getContext(), mAdSize,
                mAdPubId);
        adView.setGravity(Gravity.CENTER);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(lp);
        return adView;
    }

    /**
     * Looks up the declared field "a" on the ad object and invokes a no-argument method "a" on
     * that field's value. Any failure, such as a missing field or method, is only logged as a
     * warning.
     */
    private static void stopAutoRefresh(final Object adView) {
        try {
            final Field refresher = adView.getClass().getDeclaredField("a");
            refresher.setAccessible(true);

            final Method stopRefresh = refresher.getType()
                    .getDeclaredMethod("a");
            stopRefresh.invoke(refresher.get(adView));

        } catch (final Exception e) {
            // nothing to do. just log this
            LOG.logWarning("AdmobAdaptor",
                    "Could not disable autorefresh. " +
                    "Autorefresh will be controlled from Admob server.");
        }
    }

    private FrameLayout wrapView(final AdView view) {
        final FrameLayout result = new ClickAwareWrapper(getContext(),
                getAdaptorListener(), getViewId(), NETWORK_NAME);

        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        result.addView(view, lp);

        return result;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    protected void checkParameters(final Map<String, ?> paramsFromServer)
            throws IllegalArgumentException {

        // Checked for null before trim, so a missing pubID reaches checkNotNull instead of failing
        // inside trim.
        mAdPubId = (String) paramsFromServer.get("pubID");

        checkNotNull(mAdPubId, "pubID can not be null");
        mAdPubId = mAdPubId.trim();

        final Object interstitial = paramsFromServer.get("isInterstitial");
        // Case-insensitive match: "yes" gives true, while "true" or a missing key gives false.
        mIsInterstitial = interstitial != null ?
                ((String)interstitial).equalsIgnoreCase(YES) :
                false;
        mAdSize = getAdSize((String) paramsFromServer.get("adSize"));

        // Boolean.parseBoolean is true only for "true" in any case; a missing key gives false.
        mSuppressAdmobAutorefresh = Boolean.parseBoolean((String) paramsFromServer
                .get("supressAutorefresh"));
        // When present, every banner and interstitial request marks this device as a test device.
        mDeviceTestId = (String) paramsFromServer.get("testDeviceId");
        
        if (mDeviceTestId != null) {
            LOG.logInfo(mTag,
                    "AdMob testing mode enabled. Device test id: {0}",
                    mDeviceTestId);
        }
    }

    @Override
    public boolean supports(String action) {
        return true;
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return mIsInterstitial 
                ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE 
                        : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    private void handleInterstitial() {
        // Each call builds a new interstitial and replaces the reference, so only the latest one
        // is matched in the callbacks.
        mInterstitialAd = new InterstitialAd((Activity) getContext(), mAdPubId);
        final AdMobLifecycleAdaptor interstitialLifecycle =
                new AdMobLifecycleAdaptor(this, getViewId());
        setInterstitialLifecycle(interstitialLifecycle);
        mInterstitialAd.setAdListener(interstitialLifecycle);

        final AdRequest adRequest = new AdRequest();
        if (mDeviceTestId != null) {
            adRequest.addTestDevice(mDeviceTestId);
            adRequest.setTesting(true);
        }
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // Shows the cached ad, reports an interstitial didLoad, then clears the cache so a second
        // call does nothing.
        if (mCachedInterstitialAd != null) {
            mCachedInterstitialAd.show();
            mCachedInterstitialAd.stopLoading();
            getAdaptorListener().didLoad(NETWORK_NAME, true);
            mCachedInterstitialAd = null;
        }
    }

    @Override
    public void onDismissScreen(final Ad ad) {
        // do nothing
    }

    @Override
    public void onFailedToReceiveAd(final Ad ad, final AdRequest.ErrorCode errorcode) {
        LOG.logInfo(mTag, "Failed to recieve AdMob... Restarting...");

        if (mSuppressAdmobAutorefresh) {
            stopAutoRefresh(ad);
        }

        // Identity check against the pending interstitial; banner callbacks compare false. It must
        // run before mInterstitialAd is nulled below. mAdView is kept for destroy().
        final boolean isInterstitial = ad == mInterstitialAd;

        // A null error code, as AdMobLifecycleAdaptor sends when a failure carries no extras, is
        // reported as "Loading timeout.".
        getAdaptorListener().failedToLoad(NETWORK_NAME, isInterstitial,
                errorcode != null ? errorcode.toString() : "Loading timeout.");

        mInterstitialAd = null;
    }

    @Override
    public void onLeaveApplication(final Ad ad) {
        // do nothing
    }

    @Override
    public void onPresentScreen(final Ad ad) {
        // do nothing
    }

    @Override
    public void onReceiveAd(final Ad ad) {
        LOG.logInfo(mTag, "AdMob ad recieved...");

        // For banners this is false, because their callbacks carry the AdView rather than the
        // pending interstitial.
        final boolean isInterstitial = ad == mInterstitialAd;

        // Must run before mInterstitialAd is nulled below, since it uses that reference. mAdView is
        // kept, so destroy() stops and destroys the banner.
        if (isInterstitial) {
            handleInterstitialSuccess();
        }

        if (mSuppressAdmobAutorefresh) {
            stopAutoRefresh(ad);
        }

        // In prefetch mode didLoad is reported here at load time, and again by
        // showPrecachedInterstitialAd when the ad is shown.
        getAdaptorListener().didLoad(NETWORK_NAME, isInterstitial);

        mInterstitialAd = null;
    }

    private void handleInterstitialSuccess() {
        // getNewAd path: show at once. precache path: keep the ad for showPrecachedInterstitialAd.
        if (!mIsPrefetchInterstitial) {
            mInterstitialAd.show();
            mInterstitialAd.stopLoading();
        } else {
            mCachedInterstitialAd = mInterstitialAd;
        }
    }
    
    @Override
    public void destroy() {
        // Base cleanup runs first, then the pending interstitial and the banner view are stopped
        // and released.
        super.destroy();

        if (mInterstitialAd != null) {
            mInterstitialAd.stopLoading();
            mInterstitialAd = null;
        }
        if (mAdView != null) {
            mAdView.stopLoading();
            mAdView.destroy();
            mAdView = null;
        }
    }

}
