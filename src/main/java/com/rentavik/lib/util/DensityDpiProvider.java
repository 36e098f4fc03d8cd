/*
 * Turns densityDpi into a coarse name for the display.
 */
package com.rentavik.lib.util;

import android.util.DisplayMetrics;

/**
 * Names the display density from densityDpi (Android 1.6 and later).
 */
final class DensityDpiProvider {

    private DensityDpiProvider() {
    }

    static String getDisplayDensity(DisplayMetrics metrics) {
        String density = "";
        // Exactly medium (160) gives Medium; anything above it, for example 240 or 320, gives
        // High; anything below gives the empty string.
        if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            density = "Medium";
        } else if (metrics.densityDpi > DisplayMetrics.DENSITY_MEDIUM) {
            density = "High";
        }
        return density;
    }
}
