/*
 * Stand-in for the AdMob SDK's AdRequest, written only from what AdmobAdaptor calls. It holds the
 * test settings; the stand-in's ads do not depend on them.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }

    private final Set<String> mTestDevices = new HashSet<String>();
    private boolean mTesting;

    public void addTestDevice(final String deviceId) {
        mTestDevices.add(deviceId);
    }

    public void setTesting(final boolean testing) {
        mTesting = testing;
    }
}
