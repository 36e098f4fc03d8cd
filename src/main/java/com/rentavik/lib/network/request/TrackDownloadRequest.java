/*
 * Posts a map of the app's package name and the device id to the download-track path, and returns
 * the raw body as a String.
 */
package com.rentavik.lib.network.request;

import android.content.Context;

import com.rentavik.lib.util.Constants;
import com.rentavik.lib.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server that the app with this package was installed on the device.
 */
public class TrackDownloadRequest extends RentavikRequestTask<String> {

    public TrackDownloadRequest(String rentavikViewId, Context context, String deviceId) {
        // A plain Map is not an ICookieRequest, so this request carries no cookies. With no
        // provider set, it goes to the ad hosts.
        super(createData(Utils.getAppPackage(context), deviceId), Constants.DOWNLOAD_TRACK_URI,
                String.class, rentavikViewId);
    }

    private static Map<String, String> createData(String bundleId, String deviceId) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("bundleId", bundleId);
        data.put("deviceId", deviceId);
        return data;
    }
}
