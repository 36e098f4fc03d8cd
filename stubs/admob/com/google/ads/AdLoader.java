/*
 * Part of the AdMob SDK stand-in: the loading that AdView and InterstitialAd share. A load
 * answers on the main looper: a failure for an empty publisher id, else a received ad.
 */
package com.google.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

final class AdLoader {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Ad mAd;
    private final String mPubId;
    AdListener mListener;
    private Runnable mPendingAnswer;

    AdLoader(final Ad ad, final String pubId) {
        mAd = ad;
        mPubId = pubId;
    }

    void load() {
        stop();
        mPendingAnswer = new Runnable() {
            @Override
            public void run() {
                mPendingAnswer = null;
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(mPubId)) {
                    mListener.onFailedToReceiveAd(mAd, AdRequest.ErrorCode.INVALID_REQUEST);
                } else {
                    mListener.onReceiveAd(mAd);
                }
            }
        };
        mHandler.post(mPendingAnswer);
    }

    /** Drops a pending answer. */
    void stop() {
        if (mPendingAnswer != null) {
            mHandler.removeCallbacks(mPendingAnswer);
            mPendingAnswer = null;
        }
    }
}
