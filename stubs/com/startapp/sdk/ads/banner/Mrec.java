// Stand-in for StartApp's ad SDK, which cannot be had: the larger (medium rectangle) banner.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.util.AttributeSet;

public class Mrec extends Banner {
    public Mrec(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
