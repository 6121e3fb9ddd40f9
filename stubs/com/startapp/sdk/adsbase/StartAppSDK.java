// Stand-in for StartApp's ad SDK, which cannot be had: setting it up does nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }

    public static void enableReturnAds(boolean enable) {
    }
}
