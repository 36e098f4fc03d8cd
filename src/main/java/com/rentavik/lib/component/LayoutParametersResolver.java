/*
 * Built once per ad, optionally given the display scale, and then asked for centred FrameLayout
 * parameters. The scale defaults to 1, so without setScale the sizes stay in the response's raw
 * units.
 */
package com.rentavik.lib.component;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;

/**
 * Size of a Rentavik ad view: the ad's AdType width and height, else the response's, times the
 * display scale; wrap content where there is none.
 */
public class LayoutParametersResolver {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final Integer mWidth;
    private final Integer mHeight;
    private final String mTag;
    private float mScale = 1;

    public LayoutParametersResolver(ResponseBean fullResponse, ResponseBean.ResponseData responseData,
            String tag) {
        ResponseBean.ResponseData.AdType adType = responseData.getAdType();
        // Both sides must be present for the ad's own size to win. An AdType with only a width
        // falls back to the response for both sides, so the two sides never come from different
        // sources.
        boolean fromAd = adType != null && adType.getWidth() != null && adType.getHeight() != null;
        mWidth = fromAd ? adType.getWidth() : fullResponse.getWidth();
        mHeight = fromAd ? adType.getHeight() : fullResponse.getHeight();
        mTag = tag;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public FrameLayout.LayoutParams getLayoutParams() {
        int width = size(mWidth);
        int height = size(mHeight);
        LOG.logDebug(mTag, "Ad view size: {0}x{1}", String.valueOf(width), String.valueOf(height));
        return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
    }

    private int size(Integer value) {
        // Null, zero or negative becomes WRAP_CONTENT; otherwise the product is truncated. For
        // example, 320 at scale 1.5 gives 480, and 50 at scale 1.33 gives 66.
        return (value != null && value > 0) ? (int) (value * mScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
