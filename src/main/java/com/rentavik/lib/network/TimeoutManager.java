/*
 * Holds the SDK's fixed HTTP timeouts: 10 seconds to connect and 20 seconds to read, with no way
 * to change them at run time.
 */
package com.rentavik.lib.network;

/**
 * Connect and read timeouts of the SDK's HTTP requests, in ms.
 */
public final class TimeoutManager {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    private TimeoutManager() {
    }

    public static int getConnectTimeout() {
        return CONNECT_TIMEOUT;
    }

    public static int getReadTimeout() {
        return READ_TIMEOUT;
    }
}
