/*
 * Sends a download-track request until the server confirms it. The confirmation is kept as a flag
 * in private preferences, so later calls send nothing. The flag is written only in the success
 * callback, so a failed or unconfirmed request is retried on the next call.
 */
package com.rentavik.lib.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.Utils;

/**
 * Tells the server once per install that the app was downloaded.
 */
public final class DownloadTrackingManager {

    private static final String PREFS = "rentavik_download_tracking";
    private static final String TRACKED_KEY = "tracked";
    private static final DownloadTrackingManager INSTANCE = new DownloadTrackingManager();

    private DownloadTrackingManager() {
    }

    public static DownloadTrackingManager getInstance() {
        return INSTANCE;
    }

    public void sendDTRequestIfNeeded(Context context) {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Two calls made before the first answer arrives both send, since the flag is set only on
        // confirmation.
        if (!prefs.getBoolean(TRACKED_KEY, false)) {
            RequestManager.makeDownloadTrackRequest(context, Utils.getDeviceId(context), "DT manager",
                    new DefaultRequestCallback<String>() {
                        @Override
                        public void onSuccessInBackground(String result) {
                            // Only a body that reads true, in any letter case, sets the flag; any
                            // other body leaves it unset.
                            if (Boolean.parseBoolean(result)) {
                                // commit blocks, and it runs on the request's worker thread.
                                prefs.edit().putBoolean(TRACKED_KEY, true).commit();
                            }
                        }
                    });
        }
    }
}
