/*
 * Static holder whose only method, stopWatching, does nothing.
 */
package com.rentavik.lib.service;

/**
 * Watches the SD card state. Nothing starts watching, so stopping has nothing to release.
 */
public final class SdCardWatchingService {

    private SdCardWatchingService() {
    }

    public static void stopWatching() {
    }
}
