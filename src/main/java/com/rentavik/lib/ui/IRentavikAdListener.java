/*
 * Implemented by the host app to follow a view's ad lifecycle: server request start and finish,
 * load attempts, loads, failures, precaching, clicks, throttling and full-screen changes.
 */
package com.rentavik.lib.ui;

/**
 * Callbacks of a {@link RentavikView}; they run on the UI thread.
 */
public interface IRentavikAdListener {

    void failedToLoad(String networkName);

    void didLoad(String networkName, boolean isInterstitial);

    void adNetworkWasClicked(String networkName);

    void attemptingToLoad(String networkName);

    void requestThrottled(int nextRequestInterval);

    void failedToDisplayAds();

    void didPrecacheAd(String networkName);

    void finishRequestToServer();

    void startRequestToServer();

    void adNetworkDismissFullScreen(String networkName);

    void adNetworkPresentFullScreen(String networkName);
}
