// Stand-in for Google Mobile Ads SDK (play-services-ads), which can't be had here.
// There is no ad service here, so initialize has nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
