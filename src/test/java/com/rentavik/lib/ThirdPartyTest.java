/*
 * Drives banners whose zones lead to AdMob through the com.google.ads classes on the test class
 * path. The tests check the load, interstitial, precache, failure and destroy-while-loading paths
 * through the events in mEvents and the requests the server logged. The last test checks that
 * preinitializeNetwork replaces the factory AdaptorFactoryCache returns for the AdMob factory
 * class.
 */
package com.rentavik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.rentavik.lib.component.AdaptorFactoryCache;
import com.rentavik.lib.component.networkcomponent.IAdaptorFactory;
import com.rentavik.lib.component.networkcomponent.admob.AdmobAdaptorFactory;
import com.rentavik.lib.ui.RentavikView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** AdMob through its stand-in, and a factory initialized in advance. */
public class ThirdPartyTest extends AdTestBase {

    /**
     * Passed as the factory name to both AdaptorFactoryCache.getFactory and preinitializeNetwork.
     */
    private static final String FACTORY = AdmobAdaptorFactory.class.getName();

    /** An AdMob banner is found by the network's name, and by the factoryClass it names. */
    @Test
    public void admobBannerIsFoundByNameAndByFactoryClass() {
        RentavikView view = banner("admob");
        view.sendRequestForAd();
        awaitEvent("didLoad(admob,false)");
        assertEquals(Arrays.asList("startRequestToServer", "attemptingToLoad(admob)", "finishRequestToServer",
                "didLoad(admob,false)"), mEvents);
        assertEquals("AdMob", ShowAdTest.findText(view).getText().toString());

        view.setZoneId("admobfactory");
        advance(Duration.ofSeconds(10));
        // Clearing drops the first load's events, so the wait below can only be satisfied by the
        // second load.
        mEvents.clear();
        view.sendRequestForAd();
        awaitEvent("didLoad(admob,false)");
        // get(1) is the second ad request, the one made after the zone switch, so its body must
        // name the new zone.
        assertTrue(requests("POST /ad/request").get(1).contains("\"zone\":\"admobfactory\""));
        assertEquals("AdMob", ShowAdTest.findText(view).getText().toString());
    }

    /** An AdMob interstitial is shown full screen, and a precached one by the next request. */
    @Test
    public void admobInterstitialIsShownAndPrecached() {
        RentavikView view = banner("admobinterstitial");
        view.sendRequestForAd();
        awaitEvent("adNetworkPresentFullScreen(admob)");
        // The interstitial's load is reported with true, where the banners in this file report
        // false.
        assertTrue(mEvents.contains("didLoad(admob,true)"));

        advance(Duration.ofSeconds(10));
        mEvents.clear();
        view.precacheAd();
        awaitEvent("didPrecacheAd(admob)");
        // A precache alone must not report a load; the load comes only with the next
        // sendRequestForAd.
        assertFalse(mEvents.contains("didLoad(admob,true)"));
        view.sendRequestForAd();
        awaitEvent("didLoad(admob,true)");
        // Two ad requests in all, the first load and the precache, so the later sendRequestForAd
        // used the precached ad without a third POST.
        assertEquals(2, requests("POST /ad/request").size());
    }

    /** An AdMob ad that AdMob refuses is reported as failed. */
    @Test
    public void admobFailureIsReported() {
        banner("admobfail").sendRequestForAd();
        awaitEvent("failedToLoad(admob)");
        assertFalse(mEvents.contains("didLoad(admob,false)"));
    }

    /**
     * The adaptor watchdog: the only AdMob adaptor that never answers is one whose banner
     * was destroyed while it loaded; it must neither crash nor call back, also after the 35 s
     * watchdog.
     */
    @Test
    public void bannerDestroyedWhileAdmobLoadsIsSilent() {
        RentavikView view = banner("admob");
        // The wrapped listener posts destroy to the main looper once attemptingToLoad fires,
        // rather than running it inside the callback, so the banner goes away while the AdMob load
        // is still pending.
        view.setRentavikAdListener(RefreshStateTest.after(view.getRentavikAdListener(), "attemptingToLoad",
                () -> new Handler(Looper.getMainLooper()).post(view::destroy)));
        view.sendRequestForAd();
        awaitEvent("attemptingToLoad(admob)");
        // 40 s is past the 35 s watchdog, so any answer from the load or from the watchdog would
        // have arrived by now.
        advance(Duration.ofSeconds(40));
        assertFalse(mEvents.contains("didLoad(admob,false)"));
        // No child view may remain, so no AdView is left attached to the destroyed banner.
        assertEquals(0, view.getChildCount());
    }

    /** preinitializeNetwork caches a new factory, which banners then use. */
    @Test
    public void preinitializedFactoryIsCachedAndUsed() {
        // The cached instance before preinitializing; assertNotSame below shows that
        // preinitializeNetwork put a new one in the cache.
        IAdaptorFactory before = AdaptorFactoryCache.getFactory(FACTORY, Collections.emptyMap());
        RentavikView.preinitializeNetwork(FACTORY, Collections.singletonMap("pubID", "pub-1"));
        IAdaptorFactory factory = AdaptorFactoryCache.getFactory(FACTORY, Collections.emptyMap());
        assertNotSame(before, factory);

        banner("admobfactory").sendRequestForAd();
        awaitEvent("didLoad(admob,false)");
        // Loading a banner through the factory keeps the preinitialized instance in the cache
        // rather than replacing it.
        assertSame(factory, AdaptorFactoryCache.getFactory(FACTORY, Collections.emptyMap()));
    }
}
