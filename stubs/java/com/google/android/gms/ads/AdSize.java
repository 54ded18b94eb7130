// Stand-in for Google Mobile Ads SDK (play-services-ads), which can't be had here.
// The size of a banner: no ad is served here, so it keeps nothing of the width the caller asks for.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }

    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
