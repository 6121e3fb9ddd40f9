// Stand-in for StartApp's ad SDK, which cannot be had: there are no splash or interstitial ads.
package com.startapp.sdk.adsbase;

public class StartAppAd {
    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }
}
