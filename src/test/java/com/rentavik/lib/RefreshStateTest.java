/*
 * Tests precache, refresh timing, throttle, pause, reconnect, state save and restore, destroy, and
 * the log level. Timing is driven by moving the main looper clock and counting
 * startRequestToServer events. The after helper wraps a listener in a dynamic proxy, so a test can
 * act inside the ad flow right after a chosen callback. logs counts matching messages in
 * Robolectric's captured log.
 */
package com.rentavik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.util.Constants;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Precache, refresh, lifecycle and state, the log level. */
public class RefreshStateTest extends AdTestBase {

    /** A precached ad shows nothing until the next request, which shows it without the server. */
    @Test
    public void precachedAdIsShownByTheNextRequest() {
        RentavikView view = banner("text");
        view.precacheAd();
        awaitEvent("didPrecacheAd(rentavik)");
        // Precached: nothing is added to the banner yet.
        assertEquals(0, view.getChildCount());
        // The ad is only tracked once it is shown.
        assertTrue(requests("POST /ad/track").isEmpty());

        view.sendRequestForAd();
        awaitEvent("didLoad(rentavik,false)");
        await(() -> requests("POST /ad/track").size() == 1);
        // Still one ad request: the cached ad was shown without asking the server.
        assertEquals(1, requests("POST /ad/request").size());
        assertEquals("Rent a car today", ShowAdTest.findText(view).getText().toString());

        // A throttled precache leaves the next request a plain one.
        view.precacheAd();
        // Precache within 10 s of the last request is throttled.
        assertTrue(mEvents.contains("requestThrottled"));
        advance(Duration.ofSeconds(11));
        view.sendRequestForAd();
        // The second load comes from a plain request after the throttle.
        await(() -> count("didLoad(rentavik,false)") == 2);
    }

    /**
     * The default session life is at least 10 s; a server sessionLength is used for the
     * next refresh only, then the default again.
     */
    @Test
    public void refreshFollowsTheSessionLives() {
        RentavikView view = banner("session");
        view.setDefaultSessionLife(5);
        // 5 is below the 10 s minimum and is raised to 10.
        assertEquals(10, view.getDefaultSessionLife());
        view.sendRequestForAd();
        awaitEvent("didLoad(rentavik,false)");
        // Later refreshes ask for "text", which the third request confirms.
        view.setZoneId("text");

        // At 29.9 s there is no refresh; by 30.1 s there is. So the first refresh follows the 30 s
        // session from the "session" zone's response.
        advance(Duration.ofMillis(29900));
        assertEquals(1, starts());
        advance(Duration.ofMillis(200));
        assertEquals(2, starts());
        await(() -> count("didLoad(rentavik,false)") == 2);

        // Then the 10 s default applies again: none at 9.9 s, one by 10.1 s.
        advance(Duration.ofMillis(9900));
        assertEquals(2, starts());
        advance(Duration.ofMillis(200));
        assertEquals(3, starts());
        await(() -> requests("POST /ad/request").size() == 3);
        assertTrue(requests("POST /ad/request").get(2).contains("\"zone\":\"text\""));
    }

    /** A second request within 10 s is throttled; a paused banner does not refresh. */
    @Test
    public void throttleAndPauseHoldRequestsBack() {
        RentavikView view = banner("text");
        view.setDefaultSessionLife(10);
        view.sendRequestForAd();
        awaitEvent("didLoad(rentavik,false)");
        view.sendRequestForAd();
        // The second request comes within 10 s of the first and is throttled.
        assertTrue(mEvents.contains("requestThrottled"));

        view.setPaused(true);
        advance(Duration.ofSeconds(11));
        // Paused, the banner starts no refresh in 11 s, so the count stays at 1.
        assertEquals(1, starts());
        assertEquals(1, requests("POST /ad/request").size());
    }

    /** Regaining the network restarts the refresh of a banner with a session life. */
    @Test
    public void reconnectingRestartsRefresh() {
        RentavikView view = banner("text");
        view.setDefaultSessionLife(10);
        // The network is online from setup, so this broadcast reads as regaining it.
        mActivity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The refresh starts within the 10 s session life without any sendRequestForAd.
        advance(Duration.ofSeconds(10));
        assertEquals(1, starts());
        awaitEvent("didLoad(rentavik,false)");
    }

    /**
     * onHideActivity saves the banner's state; a new banner restores it on onShowActivity
     * and replays the saved response on its first request, without the server.
     */
    @Test
    public void stateIsSavedAndRestored() {
        RentavikView first = banner("text");
        first.setDefaultSessionLife(20);
        first.sendRequestForAd();
        awaitEvent("didLoad(rentavik,false)");
        await(() -> requests("POST /ad/track").size() == 1);
        // Paused before hiding, so the restored banner must come back paused.
        first.setPaused(true);
        first.onHideActivity();

        mEvents.clear();
        // Made outside banner(), so it is destroyed in finally. It takes the first banner's
        // listener so its callbacks still reach mEvents.
        RentavikView second = new RentavikView(mActivity);
        try {
            second.setRentavikAdListener(first.getRentavikAdListener());
            second.onShowActivity();
            assertEquals("pub", second.getPublisherId());
            assertEquals("text", second.getZoneId());
            assertEquals(20, second.getDefaultSessionLife());
            assertTrue(second.isPaused());

            second.sendRequestForAd();
            awaitEvent("didLoad(rentavik,false)");
            await(() -> requests("POST /ad/track").size() == 2);
            // Still one ad request: the saved response was replayed.
            assertEquals(1, requests("POST /ad/request").size());
            assertEquals("Rent a car today", ShowAdTest.findText(second).getText().toString());
        } finally {
            second.destroy();
        }
    }

    /**
     * A destroyed banner sends nothing and calls back nothing, also when destroyed while an
     * image loads and after the 35 s adaptor watchdog.
     */
    @Test
    public void destroyedBannerIsSilent() {
        RentavikView idle = banner("text");
        idle.destroy();
        idle.sendRequestForAd();
        idle.precacheAd();
        advance(Duration.ofSeconds(11));
        // The destroyed banner called back nothing, even after 11 s.
        assertTrue(mEvents.isEmpty());

        RentavikView loading = banner("image");
        loading.setRentavikAdListener(after(loading.getRentavikAdListener(), "attemptingToLoad",
                () -> new Handler(Looper.getMainLooper()).post(loading::destroy)));
        loading.sendRequestForAd();
        awaitEvent("attemptingToLoad(rentavik)");
        // 40 s passes the 35 s adaptor watchdog.
        advance(Duration.ofSeconds(40));
        assertFalse(mEvents.contains("didLoad(rentavik,false)"));
        assertEquals(0, loading.getChildCount());
        assertEquals(1, requests("POST /ad/request").size());
    }

    /** A component that fails after onHideActivity stopped its queue asks the server for nothing. */
    @Test
    public void hiddenBannerDoesNotAskAgain() {
        RentavikView view = banner("fallback");
        view.setRentavikAdListener(after(view.getRentavikAdListener(), "attemptingToLoad",
                () -> new Handler(Looper.getMainLooper()).post(view::onHideActivity)));
        view.sendRequestForAd();
        awaitEvent("attemptingToLoad(rentavik)");
        advance(Duration.ofSeconds(40));
        // No restart was logged, and the server saw only the one request.
        assertEquals(0, logs("Restarting request to server"));
        assertEquals(1, requests("POST /ad/request").size());
    }

    /** setLogLevel drops what is below it; getSDKVersion answers the SDK's version. */
    @Test
    public void logLevelFiltersTheLog() {
        RentavikView view = banner("text");
        // Logged at VERBOSE level: the first interval message.
        view.setDefaultSessionLife(5);
        RentavikView.setLogLevel(Log.ERROR);
        try {
            // At ERROR this interval message is dropped, while the null-publisher one still logs.
            // So the first is below ERROR and the second is at ERROR or above.
            view.setDefaultSessionLife(5);
            view.setPublisherId(null);
        } finally {
            RentavikView.setLogLevel(Log.VERBOSE);
        }
        assertEquals(1, logs("Interval can not be less"));
        assertEquals(1, logs("Can not set null publisher id!"));
        assertEquals(Constants.SDK_VERSION, RentavikView.getSDKVersion());
    }

    /** The listener handed, that also runs action after each call of the named callback. */
    static IRentavikAdListener after(IRentavikAdListener listener, String callback, Runnable action) {
        return (IRentavikAdListener) Proxy.newProxyInstance(IRentavikAdListener.class.getClassLoader(),
                new Class<?>[] {IRentavikAdListener.class}, (proxy, method, args) -> {
                    // Calls the real listener first, so the recorded event exists before the
                    // action runs. The result is then passed back.
                    Object result = method.invoke(listener, args);
                    if (method.getName().equals(callback)) {
                        action.run();
                    }
                    return result;
                });
    }

    private int starts() {
        return count("startRequestToServer");
    }

    private int count(String event) {
        int n = 0;
        for (String e : mEvents) {
            if (e.equals(event)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Counts captured log messages containing text, from every tag and priority.
     */
    private static int logs(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }
}
