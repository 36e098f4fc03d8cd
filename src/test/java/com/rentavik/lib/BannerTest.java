/*
 * Checks the kinds of ads a banner can show, and what happens on failure, click and full-screen
 * display, against the local server's zones. Most tests reuse one banner through show(): it moves
 * the clock past the 10 s throttle, switches the zone, requests and waits for one more didLoad.
 * click feeds a touch straight to the ad's wrapper, and awaitStarted waits for the Activity that
 * the click starts. find walks the view tree for the first view of a type.
 */
package com.rentavik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.ui.RentavikView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The other creative kinds, fallback, clicks, interstitials, several banners. */
public class BannerTest extends AdTestBase {

    /**
     * Compared with the class name in started intents to tell full-screen windows from ACTION_VIEW
     * pages.
     */
    private static final String FULLSCREEN = RentavikFullscreenActivity.class.getName();

    /** Icon, image (sized by its adType times the density), script and redirect show in the banner. */
    @Test
    @Config(qualifiers = "hdpi")
    public void eachCreativeKindShowsInsideTheBanner() {
        RentavikView view = banner("icon");
        show(view, "icon");
        assertEquals("Rent a car today", ShowAdTest.findText(view).getText().toString());
        ImageView icon = find(view, ImageView.class);
        // The icon is fetched after the ad shows, so its drawable appears later.
        await(() -> icon.getDrawable() != null);

        show(view, "image");
        ImageView image = find(view, ImageView.class);
        await(() -> image.getDrawable() != null);
        assertEquals(480, image.getLayoutParams().width);
        assertEquals(75, image.getLayoutParams().height);

        show(view, "script");
        // Script creatives are handed to the WebView as data, not as a url.
        assertEquals("<html><body>Script ad</body></html>",
                shadowOf(find(view, WebView.class)).getLastLoadDataWithBaseURL().data);

        show(view, "redirect");
        // A redirect creative loads the server's page url instead.
        assertEquals("http://" + sServer.host() + "/page/script", shadowOf(find(view, WebView.class)).getLastLoadedUrl());
    }

    /** A video ad opens the full-screen player as an interstitial, which hits the middle and end urls. */
    @Test
    public void videoAdOpensThePlayer() {
        banner("video").sendRequestForAd();
        awaitEvent("adNetworkPresentFullScreen(rentavik)");
        assertTrue(mEvents.contains("didLoad(rentavik,true)"));
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(FULLSCREEN, intent.getComponent().getClassName());
        // The extra key is spelt as the SDK reads it.
        assertEquals("VideoFullscreen", intent.getStringExtra("imlementationIdKey"));
        ActivityController<RentavikFullscreenActivity> player = Robolectric.buildActivity(
                RentavikFullscreenActivity.class, intent).setup();
        try {
            VideoView video = find(player.get().getWindow().getDecorView(), VideoView.class);
            // A 10 s duration with the position at 5 s puts playback at the midpoint. The clock
            // then moves 1 s before the middle pixel is awaited.
            shadowOf(video).setDuration(10000);
            video.seekTo(5000);
            advance(Duration.ofSeconds(1));
            await(() -> requests("GET /px/middle-video").size() == 1);
            // Calling the completion listener directly stands for playback ending, which fires the
            // end pixel.
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            await(() -> requests("GET /px/end-video").size() == 1);
        } finally {
            player.destroy();
        }
    }

    /** A failed image and an unknown network are skipped, and the next component shows. */
    @Test
    public void failedComponentGivesWayToTheNextOne() {
        RentavikView view = banner("fallback");
        show(view, "fallback");
        // The exact order shows the first component failing and the second loading. Each has its
        // own attemptingToLoad and finishRequestToServer.
        assertEquals(Arrays.asList("startRequestToServer", "attemptingToLoad(rentavik)", "finishRequestToServer",
                "failedToLoad(rentavik)", "attemptingToLoad(rentavik)", "finishRequestToServer",
                "didLoad(rentavik,false)"), mEvents);
        assertEquals("Rent a car today", ShowAdTest.findText(view).getText().toString());

        show(view, "unknownfirst");
        assertEquals("Rent a car today", ShowAdTest.findText(view).getText().toString());
        // The show pixel proves the ad after the skipped unknown network was counted as shown.
        await(() -> requests("GET /px/show-unknownfirst").size() == 1);
    }

    /** No ads give failedToDisplayAds; an exhausted queue asks the server again. */
    @Test
    public void emptyResponseFailsAndExhaustedQueueAsksAgain() {
        RentavikView view = banner("empty");
        view.sendRequestForAd();
        awaitEvent("failedToDisplayAds");

        // Past the 10 s throttle, so the next request is not refused.
        advance(Duration.ofSeconds(11));
        mEvents.clear();
        view.setZoneId("admobfail");
        view.sendRequestForAd();
        awaitEvent("failedToDisplayAds");
        assertTrue(mEvents.contains("failedToLoad(admob)"));
        List<String> adRequests = requests("POST /ad/request");
        // Three requests: one for "empty", one for "admobfail", and one sent when that zone's
        // queue ran out.
        assertEquals(3, adRequests.size());
        // The repeated request must carry rvCR 704.
        assertTrue(adRequests.get(2).contains("\"rvCR\":\"704\""));
    }

    /** A touched text ad is tracked, its cbca pixel is hit, and its page opens in ACTION_VIEW. */
    @Test
    public void clickIsTrackedAndOpensThePage() {
        RentavikView view = banner("text");
        // show returns the ad's ClickAwareWrapper, which click touches.
        click(show(view, "text"));
        await(() -> requests("GET /px/click-text").size() == 1);
        assertTrue(mEvents.contains("adNetworkWasClicked(rentavik)"));
        // The click report must name the ad's click id.
        assertTrue(requests("POST /ad/click").get(0).contains("clk-text"));
        Intent intent = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://" + sServer.host() + "/page/text", intent.getDataString());

        // The answer to a click can come after the banner, and with it the ad's data, is gone.
        click(show(view, "text"));
        view.destroy();
        // The page still opens although the banner was destroyed before the click's answer came.
        assertEquals("http://" + sServer.host() + "/page/text", awaitStarted().getDataString());
    }

    /** New-window destinations open the script window, video urls the video player, also after destroy. */
    @Test
    public void clickOpensFullscreenWindowsByDestination() {
        RentavikView view = banner("newwindow");
        // A new-window destination opens the full-screen script window with the page url, not
        // ACTION_VIEW.
        click(show(view, "newwindow"));
        Intent intent = awaitStarted();
        assertEquals(FULLSCREEN, intent.getComponent().getClassName());
        assertEquals("ScriptFullscreen", intent.getStringExtra("imlementationIdKey"));
        assertEquals("http://" + sServer.host() + "/page/newwindow", intent.getStringExtra("url"));

        click(show(view, "videoclick"));
        // Destroyed before the click completes; the video player must still start.
        view.destroy();
        intent = awaitStarted();
        assertEquals(FULLSCREEN, intent.getComponent().getClassName());
        assertEquals("VideoFullscreen", intent.getStringExtra("imlementationIdKey"));
    }

    /** A forced interstitial shows the banner's view full screen for its showtime. */
    @Test
    public void forcedInterstitialShowsForItsShowtime() {
        banner("interstitial").sendRequestForAd();
        awaitEvent("didLoad(rentavik,true)");
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(FULLSCREEN, intent.getComponent().getClassName());
        // The showtime passed to the window is in milliseconds.
        assertEquals(3000, intent.getIntExtra("interstitialShowtime", 0));
        ActivityController<RentavikFullscreenActivity> window = Robolectric.buildActivity(
                RentavikFullscreenActivity.class, intent).create();
        try {
            Activity activity = window.get();
            assertEquals("Rent a car today",
                    ShowAdTest.findText(activity.getWindow().getDecorView()).getText().toString());
            // At 2999 ms the window is still up; 1 ms more reaches the 3000 ms showtime and it
            // finishes.
            advance(Duration.ofMillis(2999));
            assertFalse(activity.isFinishing());
            advance(Duration.ofMillis(1));
            assertTrue(activity.isFinishing());
        } finally {
            window.destroy();
        }
    }

    /** With several banners each needs its own id before it may request. */
    @Test
    public void severalBannersNeedTheirOwnIds() {
        RentavikView first = banner("text");
        RentavikView second = banner("icon");
        // Without view ids these two calls send nothing, which the count of two ad requests below
        // confirms.
        first.sendRequestForAd();
        second.sendRequestForAd();
        first.setRentavikViewId("first");
        second.setRentavikViewId("second");
        first.sendRequestForAd();
        second.sendRequestForAd();
        await(() -> count("didLoad(rentavik,false)") == 2);
        // The later calls are not throttled, so the refused ones did not start a throttle.
        assertFalse(mEvents.contains("requestThrottled"));
        assertEquals(2, requests("POST /ad/request").size());
    }

    /** Past the throttle, asks for the zone's ads and waits until one more ad has loaded. */
    private ClickAwareWrapper show(RentavikView view, String zone) {
        // Counted first, so the wait below needs a new load and not one left from an earlier show.
        int loads = count("didLoad(rentavik,false)");
        advance(Duration.ofSeconds(11));
        view.setZoneId(zone);
        view.sendRequestForAd();
        await(() -> count("didLoad(rentavik,false)") > loads);
        // Every ad shown sits inside a ClickAwareWrapper, which click needs.
        return find(view, ClickAwareWrapper.class);
    }

    private static void click(ClickAwareWrapper ad) {
        // An ACTION_DOWN at (1, 1) delivered straight to the wrapper's intercept method, without
        // dispatch through the view tree.
        ad.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private Intent awaitStarted() {
        // peek leaves the intent queued; get then takes it, so the next awaitStarted sees only
        // later starts.
        await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        return shadowOf(mActivity).getNextStartedActivity();
    }

    private int count(String event) {
        int count = 0;
        for (String heard : mEvents) {
            count += heard.equals(event) ? 1 : 0;
        }
        return count;
    }

    /**
     * Depth-first and in child order: the view itself is checked first, then each subtree. Returns
     * the first match, or null when none exists.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
