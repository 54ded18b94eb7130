// Stand-in for Google Mobile Ads SDK (play-services-ads), which can't be had here.
// The error an ad load reports; here every load ends with one (no ad service).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
