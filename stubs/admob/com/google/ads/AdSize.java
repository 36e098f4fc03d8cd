/*
 * Stand-in for the AdMob SDK's AdSize, written only from what AdmobAdaptor uses: the four sizes,
 * in dp.
 */
package com.google.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize IAB_MRECT = new AdSize(300, 250);
    public static final AdSize IAB_BANNER = new AdSize(468, 60);
    public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);

    final int mWidth;
    final int mHeight;

    private AdSize(final int width, final int height) {
        mWidth = width;
        mHeight = height;
    }
}
