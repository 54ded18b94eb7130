/*
 * Process-wide holder for mobile ads. init starts the Mobile Ads SDK and keeps the resources used
 * to look up the test device list. The advertising id, set separately, is compared against that
 * list, and getAdRequest builds a plain request.
 */
package com.soldelia.baseradio.controller;

import android.app.Activity;
import android.content.res.Resources;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.Arrays;

public class AdManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AdManager INSTANCE;
    private Resources resources;
    private String packageName;
    private String advert_id;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AdManager();
        }
        return INSTANCE;
    }

    public void init(Activity activity, Resources resources, String packageName) {
        MobileAds.initialize(activity);
        this.resources = resources;
        this.packageName = packageName;
    }

    public void setAdvertId(String advert_id) {
        this.advert_id = advert_id;
    }

    /**
     * true when the advertising id of this device is in the string-array test_devices
     */
    public boolean isATestDevice() {
        // before init or before the advertising id arrives, the device is not known
        if (resources == null || advert_id == null || advert_id.equals("")) {
            return false;
        }
        // The list is read from the "test_devices" string array, found by name; the match is exact
        // and case-sensitive.
        String[] test_devices = resources.getStringArray(resources.getIdentifier("test_devices", "array", packageName));
        return Arrays.asList(test_devices).contains(advert_id);
    }

    public AdRequest getAdRequest() {
        // The request carries no targeting, keywords or extras.
        return new AdRequest.Builder().build();
    }
}
