/*
 * Runs ExampleActivity off a device. main takes the zone from the first argument, or "text" when
 * there is none, starts RentavikServer on port 18089, runs this class as a JUnit test under
 * Robolectric, stops the server and exits with 0 or 1. The test builds the Activity with the zone
 * extra and then polls its last listener event, idling the main looper each turn, until the banner
 * has loaded or given up. It prints a text description of the views under the banner and then
 * takes the Activity through pause, stop and destroy.
 */
package com.rentavik.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import stub.RentavikServer;

/**
 * Runs the example with Robolectric as the Android host, against the stand-in server from stubs/:
 * java com.rentavik.example.ExampleHost ZONE
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    public static void main(String[] args) throws Exception {
        // Robolectric loads this class anew for the run, so the zone goes through a property.
        System.setProperty("zone", args.length > 0 ? args[0] : "text");
        RentavikServer server = RentavikServer.start(18089);
        Result result = JUnitCore.runClasses(ExampleHost.class);
        // The server is stopped even when the test failed, because runClasses reports failures in
        // the Result and does not throw.
        server.stop();
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Does what Android would (a main thread named "main", a connected network, time since boot), starts the Activity and prints what the banner shows. */
    @Test
    public void run() throws Exception {
        Thread.currentThread().setName("main");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        String zone = System.getProperty("zone");
        System.out.println("zone: " + zone);
        // setup() runs create, start, postCreate, resume and visible, so both the ad request in
        // onCreate and onShowActivity in onResume happen here.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class,
                new Intent().putExtra("zone", zone)).setup();
        ExampleActivity activity = controller.get();
        // Polls at most 200 times at 50 ms, about 10 seconds, and stops early at the first didLoad
        // or failedToDisplayAds. Idling the main looper on each turn runs the work posted to it,
        // which is where answers on the UI thread arrive.
        for (int i = 0; i < 200 && !isAnswer(activity.mLastEvent); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the loop ran out, this prints whatever the banner holds by then, which may be
        // nothing.
        System.out.println("banner shows: " + describe(activity.mBanner));
        // The teardown order makes the banner's onHideActivity and then its destroy run.
        controller.pause().stop().destroy();
    }

    private static boolean isAnswer(String event) {
        // Only these two events end the wait; attemptingToLoad, failedToLoad and the other events
        // can come before a final answer.
        return event != null && (event.startsWith("didLoad") || event.startsWith("failedToDisplayAds"));
    }

    /**
     * Walks the view tree depth first, describing text, image and web views and joining the
     * children's descriptions with commas. Other leaf views give an empty string, which is
     * dropped. WebView is tested before ViewGroup because it is itself a ViewGroup and would
     * otherwise be walked as one. For example, a wrapper holding a row with a 32x32 bitmap image
     * and the text Hi gives: image 32x32, text "Hi".
     */
    private static String describe(View view) {
        if (view instanceof TextView) {
            return "text \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView) {
            Object image = ((ImageView) view).getDrawable();
            return image instanceof BitmapDrawable ? "image " + ((BitmapDrawable) image).getBitmap().getWidth()
                    + "x" + ((BitmapDrawable) image).getBitmap().getHeight() : "empty image";
        } else if (view instanceof WebView) {
            return "web page " + shadowOf((WebView) view).getLastLoadedUrl();
        } else if (view instanceof ViewGroup) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = describe(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    // The separator goes only between non-empty parts, so the result never starts
                    // with a comma.
                    sb.append(sb.length() > 0 ? ", " : "").append(child);
                }
            }
            return sb.toString();
        }
        return "";
    }
}
