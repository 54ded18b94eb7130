// Stand-in for Google Mobile Ads SDK (play-services-ads), which can't be had here.
// An ad request; it carries nothing, since no ad service is asked here.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
