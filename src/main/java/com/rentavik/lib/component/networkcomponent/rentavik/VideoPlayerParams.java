/*
 * Plain holder that the caller fills and that VideoFullscreen's constructor reads; its public
 * fields are not checked.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import java.lang.ref.WeakReference;

/**
 * What {@link VideoFullscreen} plays and tracks: the video url, its tracking urls, and the video
 * adaptor that launched it (empty when a click opened the video).
 */
public class VideoPlayerParams {
    /**
     * Weak, so an open player does not keep the adaptor alive; a null or cleared reference means
     * no more button.
     */
    public WeakReference<RentavikVideoAdaptor> mComponent;
    public String mVideoURL;
    /** Hit when half of the video has played. */
    public String[] mMiddleVideoCallback;
    /** Hit when the video has played to its end. */
    public String[] mEndVideoCallback;
}
