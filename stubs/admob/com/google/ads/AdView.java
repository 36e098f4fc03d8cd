/*
 * Stand-in for the AdMob SDK's AdView, written only from what AdmobAdaptor calls. The banner is a
 * plain placeholder, the word "AdMob" on a solid background, sized to the AdSize. loadAd answers
 * on the main looper: a failure for an empty publisher id, else a received ad.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {

    private final AdLoader mLoader;

    public AdView(final Activity activity, final AdSize adSize, final String pubId) {
        super(activity);
        mLoader = new AdLoader(this, pubId);
        final float density = activity.getResources().getDisplayMetrics().density;
        final TextView label = new TextView(activity);
        label.setText("AdMob");
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(Math.round(adSize.mWidth * density),
                Math.round(adSize.mHeight * density)));
    }

    public void setAdListener(final AdListener listener) {
        mLoader.mListener = listener;
    }

    /**
     * The request is ignored, unlike the AdMob SDK, whose AdView uses it to build its ad request.
     */
    public void loadAd(final AdRequest request) {
        mLoader.load();
    }

    public void stopLoading() {
        mLoader.stop();
    }

    public void destroy() {
        stopLoading();
    }
}
