/*
 * A static helper for RentavikFullscreenActivity's script window. open raises sIsShowing and
 * returns a WebView with JavaScript enabled that is loading the url, and close lowers the flag
 * when the activity is destroyed. The flag is volatile, so readers on other threads see the
 * change.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * The full-screen window of a new-window destination: its url in a WebView.
 */
public final class ScriptFullscreen {

    public static final String IMPLEMENTATION_ID = "ScriptFullscreen";

    /** True while the window is open. */
    public static volatile boolean sIsShowing;

    private ScriptFullscreen() {
    }

    static View open(final Activity activity, final String url) {
        sIsShowing = true;
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        return webView;
    }

    static void close() {
        sIsShowing = false;
    }
}
