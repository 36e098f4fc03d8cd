/*
 * The video creative adaptor, which is also its own ActivtyLauncher source. createAd launches
 * RentavikFullscreenActivity with the video implementation id and returns no view, and precacheAd
 * has none either. Before the launch, the adaptor hands VideoFullscreen its player params: a weak
 * reference to itself, the video url, and the response's middle and end callback arrays. Once
 * launched, it posts didLoad as an interstitial. showActivity does the same launch for a bare url
 * through an anonymous source, and both paths refuse while VideoFullscreen says a video is
 * showing.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;

import java.lang.ref.WeakReference;

/**
 * Plays a Rentavik video creative full screen, in {@link VideoFullscreen}; one video at a time.
 */
public class RentavikVideoAdaptor extends AbstractRentavikAdaptor {

    public RentavikVideoAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        mTag = viewId + " RentavikVideoAdaptor";
    }

    /**
     * Launches the player; the result comes through this adaptor's launcher callbacks.
     */
    @Override
    protected View createAd() {
        // Passing this as the source means the launcher uses this class's isAllowedToLaunch,
        // getIntent, beforeLaunch and launch callbacks below.
        new ActivtyLauncher(this, getContext()).setTag(mTag).launchActivity();
        // null, as the interface allows for an interstitial, so nothing is placed in the banner.
        return null;
    }

    @Override
    public View precacheAd() {
        return null;
    }

    /**
     * Launches the player for a clicked video url, with no adaptor behind it.
     */
    public static void showActivity(final Activity activity, final String url,
            final VideoPlayerParams params, final String tag) {
        final IActivityLauncherSource source = new IActivityLauncherSource() {
            public boolean isAllowedToLaunch() {
                // Checked for each launch, so a second launch is refused while a video plays.
                return !VideoFullscreen.sIsShowingVideoNow;
            }

            public Intent getIntent() {
                return createIntent(activity, url);
            }

            public void beforeLaunch() {
                // The caller builds the params; no adaptor stands behind this launch unless the
                // caller set one in them.
                VideoFullscreen.setParams(params, tag);
            }

            public void onSuccessToLaunch() {
                // nothing to do in that case
            }

            public void onFailToLaunch(final String failMessage) {
                LOG.logWarning(tag, failMessage);
            }

            public void onActivityNotFound(final String activityName) {
                // nothing to do in that case
            }
        };
        new ActivtyLauncher(source, activity).setTag(tag).launchActivity();
    }

    /**
     * No showtime extra is added, so the activity never closes the player on a timer.
     */
    private static Intent createIntent(final Context context, final String url) {
        final Intent intent = new Intent(context, RentavikFullscreenActivity.class);
        intent.putExtra("imlementationIdKey", VideoFullscreen.IMPLEMENTATION_ID);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    public boolean isAllowedToLaunch() {
        return !VideoFullscreen.sIsShowingVideoNow;
    }

    @Override
    public Intent getIntent() {
        return createIntent(getContext(), getResponseData().getVideoUrl());
    }

    @Override
    public void beforeLaunch() {
        final VideoPlayerParams params = new VideoPlayerParams();
        // Weak, so the static player state does not keep a finished adaptor and its context alive.
        params.mComponent = new WeakReference<>(this);
        params.mVideoURL = getResponseData().getVideoUrl();
        params.mMiddleVideoCallback = getResponseData().getValidCbmArray();
        params.mEndVideoCallback = getResponseData().getValidCbeArray();
        VideoFullscreen.setParams(params, mTag);
    }

    /**
     * Reported once getNewAd has returned.
     */
    @Override
    public void onSuccessToLaunch() {
        // true marks an interstitial, which matches getAdType.
        postDidLoad(true);
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE;
    }
}
