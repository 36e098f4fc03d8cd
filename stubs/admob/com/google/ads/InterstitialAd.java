/*
 * Stand-in for the AdMob SDK's InterstitialAd, written only from what AdmobAdaptor calls. loadAd
 * answers on the main looper: a failure for an empty publisher id, else a received ad; show()
 * reports the presented screen.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPubId;
    private AdListener mListener;
    private Runnable mPendingAnswer;

    public InterstitialAd(final Activity activity, final String pubId) {
        mPubId = pubId;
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
                    mListener.onFailedToReceiveAd(InterstitialAd.this,
                            AdRequest.ErrorCode.INVALID_REQUEST);
                } else {
                    mListener.onReceiveAd(InterstitialAd.this);
                }
            }
        };
        mHandler.post(mPendingAnswer);
    }

    public void show() {
        if (mListener != null) {
            mListener.onPresentScreen(this);
        }
    }

    public void stopLoading() {
        if (mPendingAnswer != null) {
            mHandler.removeCallbacks(mPendingAnswer);
            mPendingAnswer = null;
        }
    }
}
