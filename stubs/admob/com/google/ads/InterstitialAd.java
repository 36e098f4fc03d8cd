/*
 * Stand-in for the AdMob SDK's InterstitialAd, written only from what AdmobAdaptor calls. loadAd
 * answers on the main looper: a failure for an empty publisher id, else a received ad; show()
 * reports the presented screen.
 */
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {

    private final AdLoader mLoader;

    public InterstitialAd(final Activity activity, final String pubId) {
        mLoader = new AdLoader(this, pubId);
    }

    public void setAdListener(final AdListener listener) {
        mLoader.mListener = listener;
    }

    public void loadAd(final AdRequest request) {
        mLoader.load();
    }

    /**
     * Reports a presented screen even when no ad was received, unlike the AdMob SDK.
     */
    public void show() {
        if (mLoader.mListener != null) {
            mLoader.mListener.onPresentScreen(this);
        }
    }

    public void stopLoading() {
        mLoader.stop();
    }
}
