/*
 * The contract every ad network adaptor meets. It names its network and ad type, and builds or
 * precaches the ad view. It works inside a transaction opened with startTransaction and closed
 * with endTransaction and a TransactionCode, and follows the host's pause, resume and destroy. It
 * reports load and click events to the listener it is given.
 */
package com.rentavik.lib.component;

import android.view.View;

import java.util.Map;

/**
 * An ad network's adaptor: it builds the ad views of its network and reports through its
 * {@link IRentavikAdaptorListener}.
 */
public interface IRentavikAdaptor {

    enum TransactionCode {
        CODE_SUCCESS,
        CODE_FAILED,
        CODE_CANCELLED
    }

    enum RentavikAdType {
        BANNER_AD_TYPE,
        INTERSTITIAL_AD_TYPE,
        UNKNOWN_AD_TYPE
    }

    enum AdaptorAction {
        /**
         * supports takes the string code, so a caller asks
         * supports(PRECACHE_INTERSTITIAL.getCode()).
         */
        PRECACHE_INTERSTITIAL("precacheInterstitial");

        private final String mCode;

        AdaptorAction(String code) {
            mCode = code;
        }

        public String getCode() {
            return mCode;
        }
    }

    String getNetworkName();

    RentavikAdType getAdType();

    boolean supports(String action);

    /**
     * @return the new ad's view, or null for an interstitial
     */
    View getNewAd();

    View precacheAd();

    void precacheInterstitialAd();

    void showPrecachedInterstitialAd();

    void startTransaction(Map<String, ?> params) throws IllegalArgumentException;

    void endTransaction(TransactionCode endCode);

    void setAdaptorListener(IRentavikAdaptorListener listener);

    void destroy();

    void pause();

    void resume();

    void startViewSession();

    void endViewSession();
}
