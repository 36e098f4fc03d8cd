/*
 * Stand-in for the AdMob SDK's Ad type, written only from what AdmobAdaptor calls: the common type
 * of AdView and InterstitialAd.
 */
package com.google.ads;

public interface Ad {
}
