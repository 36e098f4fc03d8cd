/*
 * Stand-in for the AdMob SDK's AdView, written only from what AdmobAdaptor calls. The banner is a
 * plain placeholder, the word "AdMob" on a solid background, sized to the AdSize. loadAd answers
 * on the main looper: a failure for an empty publisher id, else a received ad.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPubId;
    private AdListener mListener;
    private Runnable mPendingAnswer;

    public AdView(final Activity activity, final AdSize adSize, final String pubId) {
        super(activity);
        mPubId = pubId;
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
        mListener = listener;
    }

    public void loadAd(final AdRequest request) {
        stopLoading();
        mPendingAnswer = new Runnable() {
            @Override
            public void run() {
                mPendingAnswer = null;
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mPubId)) {
                    mListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
                } else {
                    mListener.onReceiveAd(AdView.this);
                }
            }
        };
        mHandler.post(mPendingAnswer);
    }

    public void stopLoading() {
        if (mPendingAnswer != null) {
            mHandler.removeCallbacks(mPendingAnswer);
            mPendingAnswer = null;
        }
    }

    public void destroy() {
        stopLoading();
    }
}
