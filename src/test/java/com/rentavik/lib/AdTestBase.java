/*
 * Base class for the Robolectric tests. It starts one local ad server per test class and gives
 * each test a connected network and an Activity. Banners made through banner() share one listener
 * that writes every callback into mEvents, and they are destroyed after the test. Tests wait with
 * await, move the main looper clock with advance, and read only the server requests sent since
 * their own setup.
 */
package com.rentavik.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.ui.RentavikView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import stub.RentavikServer;

/**
 * Host of the tests: the stand-in server, an Activity as Android would give it, and banners
 * whose listener records every callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {

    /**
     * Static so one server on port 18089 serves every test of a class; its request log therefore
     * spans all of those tests.
     */
    protected static RentavikServer sServer;
    protected Activity mActivity;
    /** Callbacks heard, e.g. "didLoad(rentavik,false)". */
    protected final List<String> mEvents = new CopyOnWriteArrayList<String>();
    /**
     * Every banner made by banner(), destroyed in destroyBanners so nothing of one test keeps
     * running into the next.
     */
    private final List<RentavikView> mViews = new ArrayList<RentavikView>();
    /**
     * Size of the server's request log when this test began, so requests() skips entries from
     * earlier tests of the class.
     */
    private int mSeen;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = RentavikServer.start(18089);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUpHost() {
        // What Android gives: a main thread named "main", a connected network, time since boot.
        Thread.currentThread().setName("main");
        // Each test starts online; tests that go offline call setOnline(false) themselves.
        setOnline(true);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Taken after the Activity exists, so only requests made during the test body are counted.
        mSeen = sServer.requests().size();
    }

    @After
    public void destroyBanners() {
        for (RentavikView view : mViews) {
            view.destroy();
        }
        // The next test has a new application: the network receiver goes with this one.
        RequestManager.shutdown(mActivity);
    }

    protected void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection. Otherwise a connected
        // Wi-Fi NetworkInfo is installed.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected RentavikView banner(String zone) {
        // Each banner is set as the whole content view, so a newer banner replaces an older one on
        // screen. Both stay in mViews for destruction.
        RentavikView view = new RentavikView(mActivity);
        view.setPublisherId("pub");
        view.setZoneId(zone);
        view.setRentavikAdListener(new RecordingListener());
        mActivity.setContentView(view);
        mViews.add(view);
        return view;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void await(BooleanSupplier condition) {
        // 500 passes of at most 20 ms give the 10 s limit. idle runs tasks queued on the main
        // looper, and the sleep leaves time for background request threads to post their results.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked again after the loop, so a condition that became true on the last pass still
        // succeeds.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected void awaitEvent(String event) {
        await(() -> mEvents.contains(event));
    }

    /** Runs the main looper's clock forward. */
    protected static void advance(Duration time) {
        // Moves the paused main looper clock forward by the given time and runs every task that
        // falls due, so refresh timers and throttles fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Requests the server saw since this test began, whose "METHOD path" starts with prefix. */
    protected List<String> requests(String prefix) {
        List<String> all = sServer.requests();
        List<String> result = new ArrayList<String>();
        // Starts at mSeen. For example, with 4 requests logged before this test and 6 now, only
        // the last 2 are filtered.
        for (String request : all.subList(mSeen, all.size())) {
            if (request.startsWith(prefix)) {
                result.add(request);
            }
        }
        return result;
    }

    /**
     * Records every callback as its name with its arguments. requestThrottled drops its interval,
     * so tests match only the plain name.
     */
    private class RecordingListener implements IRentavikAdListener {
        public void failedToLoad(String networkName) { mEvents.add("failedToLoad(" + networkName + ")"); }
        public void didLoad(String networkName, boolean isInterstitial) { mEvents.add("didLoad(" + networkName + "," + isInterstitial + ")"); }
        public void adNetworkWasClicked(String networkName) { mEvents.add("adNetworkWasClicked(" + networkName + ")"); }
        public void attemptingToLoad(String networkName) { mEvents.add("attemptingToLoad(" + networkName + ")"); }
        public void requestThrottled(int nextRequestInterval) { mEvents.add("requestThrottled"); }
        public void failedToDisplayAds() { mEvents.add("failedToDisplayAds"); }
        public void didPrecacheAd(String networkName) { mEvents.add("didPrecacheAd(" + networkName + ")"); }
        public void finishRequestToServer() { mEvents.add("finishRequestToServer"); }
        public void startRequestToServer() { mEvents.add("startRequestToServer"); }
        public void adNetworkDismissFullScreen(String networkName) { mEvents.add("adNetworkDismissFullScreen(" + networkName + ")"); }
        public void adNetworkPresentFullScreen(String networkName) { mEvents.add("adNetworkPresentFullScreen(" + networkName + ")"); }
    }
}
