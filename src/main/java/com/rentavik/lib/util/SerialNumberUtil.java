/*
 * Returns Build.SERIAL, the device serial number Android exposes, with its deprecation warning
 * suppressed.
 */
package com.rentavik.lib.util;

import android.os.Build;

/**
 * Gives the device serial number (Android 2.3 and later).
 */
final class SerialNumberUtil {

    private SerialNumberUtil() {
    }

    @SuppressWarnings("deprecation")
    static String getSerial() {
        return Build.SERIAL;
    }
}
