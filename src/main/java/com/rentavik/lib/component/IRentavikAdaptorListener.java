/*
 * An adaptor's reports of a load, a failure with a text cause, and a click, each with its network
 * and whether the ad is an interstitial.
 */
package com.rentavik.lib.component;

/**
 * Events of an adaptor.
 */
public interface IRentavikAdaptorListener {

    void adWasClicked(String networkName, boolean isInterstitial);

    void didLoad(String networkName, boolean isInterstitial);

    void failedToLoad(String networkName, boolean isInterstitial, String causeOfFailure);
}
