/*
 * Tests how ad requests fall over between hosts, the one-time download tracking, cookies, and the
 * request layer beneath them. HostsProviderManager and CookieManager keep their state in static
 * fields, so freshHostProviders and freshCookies clear those fields by reflection to act as a new
 * process. Tests that change host Constants restore them in finally and rebuild the providers,
 * since the values are static and shared with later tests.
 */
package com.rentavik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.cookie.CookieHolder;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.rentavik.lib.network.request.IRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.util.Constants;
import com.rentavik.lib.util.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Host failover, download tracking, cookies and the request layer they run on. */
public class NetworkTest extends AdTestBase {

    /**
     * Host address the tests put in place of live hosts so that requests to it fail.
     */
    static final String DEAD = "127.0.0.1:1";

    /** A dead primary host falls over to the secondary ones, dead level-one hosts to the downloaded list. */
    @Test
    public void requestFallsOverToSecondaryHostsThenToDownloadedList() throws Exception {
        RentavikView view = banner("text");
        String[] live = {Constants.PRIMARY_HOST, Constants.SECONDARY_HOST1, Constants.SECONDARY_HOST2,
                Constants.SECONDARY_HOST3};
        try {
            // Rebuilt first, so providers left by an earlier test do not hide the Constants
            // changed below.
            freshHostProviders(mActivity);
            Constants.PRIMARY_HOST = DEAD;
            view.sendRequestForAd();
            awaitEvent("didLoad(rentavik,false)");
            // With only the primary host dead, the secondary hosts still bring the request to the
            // server once.
            assertEquals(1, requests("POST /ad/request").size());
            // That request also downloaded the server list over the level-one hosts and kept it.
            File list = mActivity.getFileStreamPath("ServerIPsList");
            await(() -> list.length() > 0);
            // Kept as a list longer than 1024 chars: dozens of dead hosts before the live one.
            String kept = new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8);
            // substring(1) drops the list's opening bracket, so 80 DEAD entries go in front of the
            // kept hosts. Each entry is 14 characters, which makes 1120 and pushes the list past
            // 1024.
            Files.write(list.toPath(), ("[" + ("\"" + DEAD + "\",").repeat(80) + kept.substring(1))
                    .getBytes(StandardCharsets.UTF_8));

            // Every level-one host is now dead, so only the downloaded list can reach the server.
            Constants.SECONDARY_HOST1 = Constants.SECONDARY_HOST2 = Constants.SECONDARY_HOST3 = DEAD;
            freshHostProviders(mActivity);
            advance(Duration.ofSeconds(11));
            view.sendRequestForAd();
            await(() -> mEvents.stream().filter("didLoad(rentavik,false)"::equals).count() == 2);
            assertEquals(2, requests("POST /ad/request").size());
            // Still one list download: the second request used the kept file and did not fetch the
            // list again.
            assertEquals(1, requests("POST /servers/ad").size());
        } finally {
            Constants.PRIMARY_HOST = live[0];
            Constants.SECONDARY_HOST1 = live[1];
            Constants.SECONDARY_HOST2 = live[2];
            Constants.SECONDARY_HOST3 = live[3];
            freshHostProviders(mActivity);
        }
    }

    /** The first banner of an install tracks the download, a later one does not. */
    @Test
    public void downloadIsTrackedOncePerInstall() {
        RentavikView first = banner("text");
        await(() -> mActivity.getSharedPreferences("rentavik_download_tracking", Context.MODE_PRIVATE)
                .getBoolean("tracked", false));
        List<String> tracked = requests("POST /track/download");
        assertEquals(1, tracked.size());
        assertTrue(tracked.get(0).contains("\"bundleId\":\"" + mActivity.getPackageName() + "\""));
        assertTrue(tracked.get(0).contains("\"deviceId\":\"" + Utils.getDeviceId(mActivity) + "\""));

        first.destroy();
        RentavikView later = banner("text");
        later.sendRequestForAd();
        awaitEvent("didLoad(rentavik,false)");
        // The later banner loads an ad but tracks nothing more, since the preference already says
        // tracked.
        assertEquals(1, requests("POST /track/download").size());
    }

    /** A response's cookie goes back with the next request while valid, and is kept across runs. */
    @Test
    public void cookiesAreSentBackWhileValidAndKept() throws Exception {
        // Cleared first, so the only cookies are the ones this test produces.
        freshCookies();
        RentavikView view = banner("text");
        view.sendRequestForAd();
        awaitEvent("didLoad(rentavik,false)");
        String session = lastSessionCookie();
        // A cookie with expires 1, which the next request must leave out.
        CookieManager.saveCookies(new CookieHolder[] {
                new Gson().fromJson("{\"name\":\"old\",\"value\":\"x\",\"expires\":1}", CookieHolder.class)});

        advance(Duration.ofSeconds(11));
        view.sendRequestForAd();
        await(() -> requests("POST /ad/request").size() == 2);
        String next = requests("POST /ad/request").get(1);
        // The first ad response set the session cookie, and it leads the next request's cookie
        // array.
        assertTrue(next, next.contains("\"cookie\":[" + session));
        assertFalse(next.contains("\"old\""));

        // The second response replaced the session cookie; its new value is awaited in memory
        // before the reload.
        String replaced = lastSessionCookie();
        await(() -> Utils.toJson(CookieManager.getValidCookies()).contains(replaced));
        freshCookies();
        // After freshCookies clears memory, the cookie can only come back from what was saved to
        // preferences.
        CookieManager.initCookieManager(mActivity);
        assertTrue(Utils.toJson(CookieManager.getValidCookies()).contains(replaced));
    }

    /** The cookie that the server's latest ad response set: its value counts the ad requests. */
    private static String lastSessionCookie() {
        // Counts every ad request in the server's whole log, not just this test's, since the value
        // matches all requests the server has served.
        return "{\"name\":\"session\",\"value\":\""
                + sServer.requests().stream().filter(r -> r.startsWith("POST /ad/request")).count() + "\"";
    }

    /** Aborting a view's requests silences its abortable tasks only; offline, nothing is sent. */
    @Test
    public void abortAndOfflineRules() {
        banner("text");
        List<String> abortable = new CopyOnWriteArrayList<String>();
        List<String> kept = new CopyOnWriteArrayList<String>();
        // The one-argument makeAdRequest gives an abortable task; passing false makes the second
        // one unaffected by abort.
        AbortableAsyncTask<String> first = RequestManager.makeAdRequest(adRequest("v", abortable));
        AbortableAsyncTask<String> second = RequestManager.makeAdRequest(adRequest("v", kept), false);
        // Aborts by view id "v", the id both tasks were given.
        AbortableAsyncTask.abortAllRequests("v");
        await(() -> first.getStatus() == AsyncTask.Status.FINISHED && second.getStatus() == AsyncTask.Status.FINISHED);
        // The aborted task ran only preExecute; no result callback followed.
        assertEquals(List.of("preExecute"), abortable);
        assertEquals(List.of("preExecute", "onSuccessInBackground", "onSuccessUi"), kept);

        setOnline(false);
        List<String> offline = new CopyOnWriteArrayList<String>();
        int sent = requests("POST /ad/request").size();
        // Offline, makeAdRequest returns null and has already called onNoConnection, since the
        // list is checked right after.
        assertNull(RequestManager.makeAdRequest(adRequest("v", offline)));
        assertEquals(List.of("onNoConnection"), offline);
        // Same count as before: nothing was sent.
        assertEquals(sent, requests("POST /ad/request").size());
    }

    /** Utils.isVideoUrl knows video files from pages. */
    @Test
    public void videoUrlsAreKnown() {
        assertTrue(Utils.isVideoUrl("http://h/v.mp4"));
        assertTrue(Utils.isVideoUrl("http://h/v.3gp"));
        assertFalse(Utils.isVideoUrl("http://h/page"));
    }

    private static RequestManager.RequestDataObject<String> adRequest(String viewId, List<String> calls) {
        RequestData data = new RequestData();
        data.setPublisher("pub");
        data.setZone("text");
        // Targets the single-ad uri and asks for the response as a String.
        return new RequestManager.RequestDataObject<String>(Constants.SINGLE_AD_URI, data, viewId,
                new IRequestCallback<String>() {
                    public void preExecute() { calls.add("preExecute"); }
                    public void onSuccessInBackground(String result) { calls.add("onSuccessInBackground"); }
                    public void onFailInBackground(String result) { calls.add("onFailInBackground"); }
                    public void onSuccessUi(String result) { calls.add("onSuccessUi"); }
                    public void onFailUi(String result) { calls.add("onFailUi"); }
                    public void onNoConnection() { calls.add("onNoConnection"); }
                }, String.class);
    }

    /** As a new process: HostsProviderManager keeps its providers and first context statically. */
    static void freshHostProviders(Context context) throws Exception {
        // Nulls both providers and the kept application context, so init below takes this context
        // and reads the current Constants.
        for (String name : new String[] {"sAdHostProvider", "sCurrencyHostProvider", "sApplicationContext"}) {
            Field field = HostsProviderManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // Static fields, so the target object is null.
            field.set(null, null);
        }
        // Must come after the reset; otherwise the earlier providers would stay.
        HostsProviderManager.init(context);
    }

    /** As a new process: CookieManager keeps its cookies and first preferences statically. */
    private static void freshCookies() throws Exception {
        Field prefs = CookieManager.class.getDeclaredField("sPrefs");
        prefs.setAccessible(true);
        // Nulled so the next initCookieManager sets the preferences again and reads the saved
        // cookies.
        prefs.set(null, null);
        Field cookies = CookieManager.class.getDeclaredField("COOKIES");
        cookies.setAccessible(true);
        ((Map<?, ?>) cookies.get(null)).clear();
    }
}
