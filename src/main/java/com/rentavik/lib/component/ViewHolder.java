/*
 * A plain holder of two view slots for one controller: the ad on screen and the one precached to
 * replace it. Nothing here moves a view between the slots or touches their parents.
 */
package com.rentavik.lib.component;

import android.view.View;

/**
 * Holds a controller's shown ad view and its precached one.
 */
class ViewHolder {

    private View mAdView;
    private View mPrecachedAdView;

    View getAdView() {
        return mAdView;
    }

    void setAdView(View adView) {
        mAdView = adView;
    }

    View getPrecachedAdView() {
        return mPrecachedAdView;
    }

    void setPrecachedAdView(View precachedAdView) {
        mPrecachedAdView = precachedAdView;
    }

    @Override
    public String toString() {
        return "ViewHolder [mAdView=" + mAdView + ", mPrecachedAdView=" + mPrecachedAdView + "]";
    }
}
