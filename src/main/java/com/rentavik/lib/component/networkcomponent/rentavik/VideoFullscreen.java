/*
 * Builds a full-screen video player view in code and drives its tracking. setParams stores the
 * params in static fields, and open later builds a player from them. The constructor lays out a
 * black frame with a centred VideoView and a top button bar, starts playback and starts polling
 * the position. The polling runnable and the completion listener send the middle and end urls
 * through RequestManager with the stored tag. close stops the polling and playback and clears the
 * shared showing flag that the constructor set.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.Utils;

/**
 * The video player window: plays the video, hits its middle and end urls, and has a close and,
 * for a video ad, a "more" button.
 */
public final class VideoFullscreen {

    public static final String IMPLEMENTATION_ID = "VideoFullscreen";

    /** True while the player is open. */
    public static volatile boolean sIsShowingVideoNow;

    /**
     * Milliseconds between position checks by mMiddleWatcher, and also the delay before the first
     * check.
     */
    private static final int POSITION_POLL_PERIOD = 500;

    /**
     * Written by setParams and read by open under the class lock. open does not clear them, so a
     * later open without a new setParams plays the same params again.
     */
    private static VideoPlayerParams sParams;
    private static String sTag;

    /**
     * Bound to the main looper, so the watcher reads the VideoView on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VideoPlayerParams mParams;
    private final String mTag;
    private final VideoView mVideoView;
    private final FrameLayout mView;

    /**
     * Hits the middle urls once half of the video has played, else looks again later.
     */
    private final Runnable mMiddleWatcher = new Runnable() {
        @Override
        public void run() {
            final int duration = mVideoView.getDuration();
            // The duration is not positive until the video is prepared, so the check keeps waiting
            // until then. For example, duration 30000 and position 15000 give 30000 >= 30000, and
            // the urls are sent. After firing the watcher does not repost itself, so the middle
            // urls are hit at most once per player.
            if (duration > 0 && mVideoView.getCurrentPosition() * 2 >= duration) {
                track(mParams.mMiddleVideoCallback);
            } else {
                mHandler.postDelayed(this, POSITION_POLL_PERIOD);
            }
        }
    };

    /**
     * Hands the next player its params; an Intent can not carry the adaptor's reference.
     */
    static synchronized void setParams(final VideoPlayerParams params, final String tag) {
        sParams = params;
        sTag = tag;
    }

    /**
     * @return the player for the params last handed over, or null when there are none
     */
    static synchronized VideoFullscreen open(final Activity activity) {
        return (sParams != null) ? new VideoFullscreen(activity, sParams, sTag) : null;
    }

    /**
     * Sets the showing flag first; it stays true until close runs.
     */
    private VideoFullscreen(final Activity activity, final VideoPlayerParams params,
            final String tag) {
        sIsShowingVideoNow = true;
        mParams = params;
        mTag = tag;
        mView = new FrameLayout(activity);
        mView.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(activity);
        mView.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        final LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundDrawable(Utils.getToolbarImage(activity));
        final ImageView close = new ImageView(activity);
        close.setImageDrawable(Utils.getSkipImage(activity));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The close button only finishes the host activity.
                activity.finish();
            }
        });
        bar.addView(close);
        // The adaptor is resolved once, here. When the params carry no reference, or the adaptor
        // was already collected, the bar gets no more button.
        final RentavikVideoAdaptor adaptor = (params.mComponent != null)
                ? params.mComponent.get() : null;
        if (adaptor != null) {
            final ImageView more = new ImageView(activity);
            more.setImageDrawable(Utils.getVisitSiteImage(activity));
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The listener is read at click time and may be null, in which case the click
                    // is dropped.
                    if (adaptor.getAdaptorListener() != null) {
                        adaptor.getAdaptorListener().adWasClicked(adaptor.getNetworkName(), true);
                    }
                }
            });
            bar.addView(more);
        }
        // Added after the video, so the bar is drawn over the top of it.
        mView.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                // Fires when playback reaches the end, which sends the end urls.
                track(mParams.mEndVideoCallback);
            }
        });
        mVideoView.setVideoURI(Uri.parse(params.mVideoURL));
        mVideoView.start();
        // The first position check comes one poll period after start.
        mHandler.postDelayed(mMiddleWatcher, POSITION_POLL_PERIOD);
    }

    View getView() {
        return mView;
    }

    void close() {
        // Removing the watcher first keeps it from reading a stopped view and posting itself
        // again.
        mHandler.removeCallbacks(mMiddleWatcher);
        mVideoView.stopPlayback();
        sIsShowingVideoNow = false;
    }

    private void track(final String[] urls) {
        if (urls != null) {
            for (String url : urls) {
                // Each url is a separate track request with this player's tag; a null array sends
                // nothing.
                RequestManager.makeTrackEventRequest(url, mTag);
            }
        }
    }
}
