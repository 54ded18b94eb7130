// Stand-in for Google Mobile Ads SDK (play-services-ads), which can't be had here.
// A banner view. The ad service serves nothing here: loadAd reports onAdFailedToLoad to the
// listener set at that moment, later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    // unit and size would shape the request; nothing is served here, so they are not kept
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the SDK, this never throws when the ad unit ID or ad size was not set before loadAd.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // the listener may be set after loadAd, so it is read now
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(3, "No ad to show: there is no ad service here"));
                }
            }
        });
    }

    // pause / resume stop and restart ad refresh; no ad is shown here, so there is none
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        // a destroyed banner reports nothing more
        adListener = null;
    }
}
