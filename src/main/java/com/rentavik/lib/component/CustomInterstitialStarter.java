/*
 * Hands a banner's view to RentavikFullscreenActivity through a static slot, since a View can not
 * travel inside an Intent. showActivity launches through ActivtyLauncher with this object as the
 * source. isAllowedToLaunch refuses when there is no view, beforeLaunch puts the view in the slot,
 * and getIntent names this implementation and the showtime. The activity then claims the view with
 * takeView.
 */
package com.rentavik.lib.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;

/**
 * Shows a banner's view full screen, in {@link RentavikFullscreenActivity}, for its showtime.
 */
public class CustomInterstitialStarter implements IActivityLauncherSource {

    public static final String IMPLEMENTATION_ID = "CustomInterstitial";

    /** The view waiting for the full-screen window. */
    private static View sView;

    private final Context mContext;
    private final View mView;
    private final String mNetworkName;
    private final Integer mShowtime;

    public CustomInterstitialStarter(Context context, View view, String networkName, Integer showtime) {
        mContext = context;
        mView = view;
        mNetworkName = networkName;
        mShowtime = showtime;
    }

    public void showActivity() {
        new ActivtyLauncher(this, mContext).setTag(mNetworkName + " interstitial").launchActivity();
    }

    /**
     * @return the view to show full screen, out of any parent; null when none waits
     */
    public static synchronized View takeView() {
        // Reading and clearing happen together under the class lock, so each stored view is handed
        // out at most once. A second call gets null, and the activity then finishes.
        View view = sView;
        sView = null;
        // The view is removed from its old parent first, because Android will not add a view that
        // already has a parent to the new window.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public boolean isAllowedToLaunch() {
        return mView != null;
    }

    @Override
    public Intent getIntent() {
        Intent intent = new Intent(mContext, RentavikFullscreenActivity.class);
        intent.putExtra("imlementationIdKey", IMPLEMENTATION_ID);
        // A missing showtime becomes 0, which the activity treats as no timed close.
        intent.putExtra("interstitialShowtime", mShowtime != null ? mShowtime : 0);
        return intent;
    }

    @Override
    public void beforeLaunch() {
        // Uses the same lock as takeView. A second launch before the first window has taken its
        // view replaces the waiting view.
        synchronized (CustomInterstitialStarter.class) {
            sView = mView;
        }
    }

    @Override
    public void onSuccessToLaunch() {
    }

    @Override
    public void onFailToLaunch(String failMessage) {
    }

    @Override
    public void onActivityNotFound(String activityName) {
    }
}
