// Stand-in for Google Mobile Ads SDK (play-services-ads), which can't be had here.
// Callbacks of a shown interstitial; never called here, since no interstitial ever loads.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
