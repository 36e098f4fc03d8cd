/*
 * Base for Rentavik's own creatives. checkParameters stores the current ad data and the full
 * response from the server map. getNewAd and precacheAd record the precache flag and then defer to
 * the subclass's createAd. handleTrackClickResponse takes the redirect from a click result and
 * routes it to the video player, to a fullscreen activity through ActivtyLauncher, or to an
 * ACTION_VIEW intent. The adaptor is also its own launcher source, and a launch failure is
 * reported as an interstitial load failure. destroy releases the stored responses.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class AbstractRentavikAdaptor extends AbstractAdaptor implements IActivityLauncherSource {

    /**
     * Opens a redirect URL in RentavikFullscreenActivity. Refused while a script fullscreen is
     * already showing, so only one is open at a time.
     */
    private static class LauncherScriptSource implements IActivityLauncherSource {
        private final String mRedirectUrl;
        private final Context mContext;
        private LauncherScriptSource(final Context context, final String redirectUrl) {
            mRedirectUrl = redirectUrl;
            mContext = context;
        }

        public void onSuccessToLaunch() {
            // nothing to do in that case
        }

        public void onFailToLaunch(final String error) {
            // nothing to do in that case
        }

        public boolean isAllowedToLaunch() {
            // ScriptFullscreen.sIsShowing is static, so the refusal holds across all adaptor
            // instances.
            return !ScriptFullscreen.sIsShowing;
        }

        public Intent getIntent() {
            // Built on the application context, so the intent does not depend on the caller's
            // activity.
            final Intent intent = new Intent(mContext.getApplicationContext(),
                    RentavikFullscreenActivity.class);
            intent.putExtra("imlementationIdKey",
                    ScriptFullscreen.IMPLEMENTATION_ID);
            intent.putExtra("url", mRedirectUrl);
            intent.putExtra("interstitialShowtime", 5000000);
            return intent;
        }

        public void beforeLaunch() {
            // nothing to do in that case
        }

        public void onActivityNotFound(final String className) {
            // nothing to do in that case
        }
    }

    /**
     * Filled by checkParameters and nulled by releaseResponses. It supplies the destination type
     * and video callbacks used on click.
     */
    private ResponseBean.ResponseData mResponseData;
    private ResponseBean mFullResponse;

    public AbstractRentavikAdaptor(final Context context, final String viewId) {
        super(context, viewId);
    }

    @Override
    protected void checkParameters(final Map<String, ?> paramsFromServer)
            throws IllegalArgumentException {
        // Missing keys leave these null with no check, and a value of another type throws
        // ClassCastException.
        mResponseData = (ResponseBean.ResponseData)paramsFromServer.get("currentAdData");
        mFullResponse = (ResponseBean)paramsFromServer.get("fullResponse");
    }

    private String getUrl(final TrackClickResult clickResult) {
        // The server's location wins; the subclass override is used only when it is null.
        // Surrounding spaces are trimmed off.
        String location = clickResult.getLocation();
        if (location == null) {
            location = getOverridenLocationUrl();
            if (location == null) {
                return null;
            }
        }
        return location.trim();
    }

    /**
     * Default has no fallback, so a click result without a location is dropped with a warning.
     */
    protected String getOverridenLocationUrl() {
        return null;
    }

    private boolean openInNewWindow() {
        // Missing ad data or destination type means the URL opens with ACTION_VIEW. Only the five
        // listed types use the fullscreen launcher.
        final Integer destType = (getResponseData() != null) ? getResponseData().getDestType() : null;
        
        if (destType == null) {
            return false;
        }
        
        final DestinationType type = Utils.getDestinationByCode(destType);
        
        switch (type) {
            case OfferFlipbook:
            case OfferWatch:
            case DestinationType_NewWindow:
            case OfferDownload:
            case OfferPromotion:
                return true;
        }
        return false;
    }

    public void handleTrackClickResponse(final TrackClickResult clickResult) {
        final String url = getUrl(clickResult);

        LOG.logDebug(mTag, "Url to go by click is :{0}", url);

        if (url == null) {
            LOG.logWarning(mTag, "Invalid redirect url: {0}", url);
            return;
        }

        // The click handling requires the adaptor's context to be an Activity.
        final Activity context = (Activity)getContext();

        if (Utils.isVideoUrl(url)) {
            // Static flag shared by all adaptors, so only one video plays at a time.
            if (!VideoFullscreen.sIsShowingVideoNow) {
                final VideoPlayerParams params = createParametersObject(url);
                RentavikVideoAdaptor.showActivity(context, url, params, mTag);
            } else {
                LOG.logWarning(mTag,
                        "Can not play video because video is playing right now." +
                        " Close it and try to request video again.");
            }
        } else {
            if (openInNewWindow()) {
                // This launcher refuses to start while a script fullscreen is showing.
                final IActivityLauncherSource adaptor = new LauncherScriptSource(context, url);
                final ActivtyLauncher launcher = new ActivtyLauncher(adaptor, context);
                launcher.setTag(mTag).launchActivity();
            } else {
                try {
                    // With no activity to handle the URL, the error is only logged.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    LOG.logError(mTag, anfe.getMessage());
                }
            }
        }
    }

    private VideoPlayerParams createParametersObject(final String url) {
        final VideoPlayerParams params = new VideoPlayerParams();
        params.mComponent = new WeakReference<>(null);
        params.mVideoURL = url;
        // The callbacks come from the current ad's response; without currentAdData (or after
        // destroy) there are none.
        if (mResponseData != null) {
            params.mMiddleVideoCallback = mResponseData.getValidCbmArray();
            params.mEndVideoCallback = mResponseData.getValidCbeArray();
        }
        return params;
    }

    @Override
    public View getNewAd() {
        // The flag is recorded before createAd runs, so the subclass build sees whether this is a
        // precache request.
        setPrecacheRequest(false);
        return createAd();
    }

    @Override
    public View precacheAd() {
        setPrecacheRequest(true);
        return createAd();
    }

    /**
     * Builds the creative's view, the same for a shown and a precached ad.
     */
    protected abstract View createAd();

    @Override
    public String getNetworkName() {
        return "rentavik";
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        // Every Rentavik adaptor reports banner type unless a subclass overrides this.
        return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public boolean supports(final String action) {
        // Supports no action.
        return false;
    }

    /**
     * Puts the creative's view, sized for the ad, in a wrapper that makes touches clicks.
     */
    protected FrameLayout wrap(final View content) {
        final FrameLayout wrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(),
                getViewId(), getNetworkName());
        wrapper.addView(content, getLayoutParamsResolver().getLayoutParams());
        return wrapper;
    }

    /**
     * Reports didLoad on the main thread, so after getNewAd or precacheAd has returned.
     */
    protected void postDidLoad(final boolean isInterstitial) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Guard needed because the adaptor may be destroyed before the posted runnable
                // runs; no didLoad is sent then.
                if (!isDestroyed()) {
                    getAdaptorListener().didLoad(getNetworkName(), isInterstitial);
                }
            }
        });
    }

    protected ResponseBean.ResponseData getResponseData() {
        return mResponseData;
    }

    protected ResponseBean getFullResponse() {
        return mFullResponse;
    }
    
    /**
     * After this, getResponseData returns null. Clicks then open through ACTION_VIEW and videos
     * get no callbacks.
     */
    protected void releaseResponses() {
        mResponseData = null;
        mFullResponse = null;
    }
    
    @Override
    public void destroy() {
        super.destroy();
        releaseResponses();
    }


    public void onFailToLaunch(final String cause) {
        // Launcher failures are reported as interstitial load failures of the "rentavik" network.
        getAdaptorListener().failedToLoad(getNetworkName(), true, cause);
    }

    public void onSuccessToLaunch() {
        // nothing to do in that case
    }

    public void beforeLaunch() {
        // nothing to do in that case
    }

    public Intent getIntent() {
        // Default empty intent; subclasses that launch through this source supply the real target
        // here.
        return new Intent();
    }

    public void onActivityNotFound(final String className) {
        // nothing to do in that case
        
    }

    public boolean isAllowedToLaunch() {
        return true;
    }
}
