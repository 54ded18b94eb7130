// Stand-in for Google Mobile Ads SDK (play-services-ads), which can't be had here.
// Options of a native ad request; the code sets none.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
