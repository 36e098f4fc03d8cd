/*
 * Hosts one RentavikView banner as the whole content of an Activity. onCreate sets a fixed
 * publisher id, the zone from the launching intent and a listener, and then asks for an ad at
 * once. Each lifecycle callback is passed on to the banner: onShowActivity on resume,
 * onHideActivity on pause and destroy on destroy, so the banner follows the window. Every listener
 * event is printed and kept in mLastEvent, which ExampleHost polls to learn when an answer has
 * come.
 */
package com.rentavik.example;

import android.app.Activity;
import android.os.Bundle;

import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.ui.RentavikView;

/**
 * A publisher's Activity holding a banner, as RentavikView's javadoc asks. The zone comes from
 * the "zone" extra.
 */
public class ExampleActivity extends Activity {

    RentavikView mBanner;
    /**
     * Volatile so that a write made on whatever thread runs a listener callback is seen by a
     * reader polling from another thread, as ExampleHost does. Only the latest event is kept; each
     * new one overwrites the last.
     */
    volatile String mLastEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBanner = new RentavikView(this);
        mBanner.setPublisherId("example-publisher");
        // A missing extra passes null as the zone id, and RentavikView decides what that means.
        mBanner.setZoneId(getIntent().getStringExtra("zone"));
        mBanner.setRentavikAdListener(new PrintingListener());
        setContentView(mBanner);
        // The listener is set before this request, so none of the request's events can arrive
        // before PrintingListener is in place.
        mBanner.sendRequestForAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBanner.onShowActivity();
    }

    @Override
    protected void onPause() {
        // The banner is told before the superclass pauses, the reverse of onResume, where it is
        // told last.
        mBanner.onHideActivity();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mBanner.destroy();
        super.onDestroy();
    }

    private void print(String event) {
        System.out.println("listener: " + event);
        mLastEvent = event;
    }

    /**
     * Turns each callback into a line naming the method and its arguments, e.g. didLoad(x, false).
     * ExampleHost's isAnswer matches these lines by their prefix.
     */
    private class PrintingListener implements IRentavikAdListener {
        public void failedToLoad(String networkName) { print("failedToLoad(" + networkName + ")"); }
        public void didLoad(String networkName, boolean isInterstitial) { print("didLoad(" + networkName + ", " + isInterstitial + ")"); }
        public void adNetworkWasClicked(String networkName) { print("adNetworkWasClicked(" + networkName + ")"); }
        public void attemptingToLoad(String networkName) { print("attemptingToLoad(" + networkName + ")"); }
        public void requestThrottled(int nextRequestInterval) { print("requestThrottled(" + nextRequestInterval + ")"); }
        public void failedToDisplayAds() { print("failedToDisplayAds()"); }
        public void didPrecacheAd(String networkName) { print("didPrecacheAd(" + networkName + ")"); }
        public void finishRequestToServer() { print("finishRequestToServer()"); }
        public void startRequestToServer() { print("startRequestToServer()"); }
        public void adNetworkDismissFullScreen(String networkName) { print("adNetworkDismissFullScreen(" + networkName + ")"); }
        public void adNetworkPresentFullScreen(String networkName) { print("adNetworkPresentFullScreen(" + networkName + ")"); }
    }
}
