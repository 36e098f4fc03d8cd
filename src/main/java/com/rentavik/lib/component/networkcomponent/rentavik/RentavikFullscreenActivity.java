/*
 * Opens the full-screen content named by the intent's implementation id: a script page WebView,
 * the video player's view, or the banner view waiting in CustomInterstitialStarter. When no view
 * can be had, it finishes at once. A positive showtime extra schedules finish through
 * DelayedCallbackExecutor. onDestroy cancels that timer, lowers the script window's flag and
 * closes the video.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rentavik.lib.component.CustomInterstitialStarter;
import com.rentavik.lib.component.networkcomponent.DelayedCallbackExecutor;

/**
 * The library's one full-screen window: a page in {@link ScriptFullscreen}, the
 * {@link VideoFullscreen} player, or a banner shown as an interstitial; it closes after its
 * showtime when it has one.
 */
public class RentavikFullscreenActivity extends Activity {

    private String mImplementationId;
    private VideoFullscreen mVideo;
    private DelayedCallbackExecutor mCloser;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // The key's spelling must match the senders: CustomInterstitialStarter and
        // RentavikVideoAdaptor put the same "imlementationIdKey".
        mImplementationId = intent.getStringExtra("imlementationIdKey");
        View view = null;
        if (ScriptFullscreen.IMPLEMENTATION_ID.equals(mImplementationId)) {
            view = ScriptFullscreen.open(this, intent.getStringExtra("url"));
        } else if (VideoFullscreen.IMPLEMENTATION_ID.equals(mImplementationId)) {
            mVideo = VideoFullscreen.open(this);
            view = (mVideo != null) ? mVideo.getView() : null;
        } else if (CustomInterstitialStarter.IMPLEMENTATION_ID.equals(mImplementationId)) {
            view = CustomInterstitialStarter.takeView();
        }
        // An unknown id, no video, or no waiting view all end here, so the window is never shown
        // empty.
        if (view == null) {
            finish();
            return;
        }
        setContentView(view);
        // An absent extra reads as 0. The video intent carries no showtime, so the player stays
        // until it is closed.
        final int showtime = intent.getIntExtra("interstitialShowtime", 0);
        if (showtime > 0) {
            mCloser = new DelayedCallbackExecutor(showtime, new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            mCloser.execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so the delayed finish can not fire for an activity that is already being
        // destroyed.
        if (mCloser != null) {
            mCloser.clear();
        }
        // Chosen by the id rather than a field, because open keeps no object that could be closed.
        if (ScriptFullscreen.IMPLEMENTATION_ID.equals(mImplementationId)) {
            ScriptFullscreen.close();
        }
        if (mVideo != null) {
            mVideo.close();
        }
        super.onDestroy();
    }
}
