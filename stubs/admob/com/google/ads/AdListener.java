/*
 * Stand-in for the AdMob SDK's AdListener, written only from what AdmobAdaptor and
 * AdMobLifecycleAdaptor call.
 */
package com.google.ads;

public interface AdListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
