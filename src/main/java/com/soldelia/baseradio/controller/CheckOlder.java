/*
 * Lazily creates one shared instance that decides, once and on creation, whether the device counts
 * as older: only below Lollipop, and only when a SimpleRequest to a fixed URL reports hasSSLError.
 * isOlder returns that cached flag.
 */
package com.soldelia.baseradio.controller;

import android.os.Build;

import com.soldelia.baseradio.models.SimpleRequest;

public class CheckOlder {

    private static CheckOlder INSTANCE;
    private boolean older;

    private CheckOlder() {
        check();
    }

    private void check() {
        older = false;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SimpleRequest simpleRequest = new SimpleRequest("https://misc-api.config-host.example/getconfig/pubvendors");
            if(simpleRequest.hasSSLError()) {
                older = true;
            }
        }
    }

    public static CheckOlder getInstance(){
        if(INSTANCE == null){
            INSTANCE = new CheckOlder();
        }
        return INSTANCE;
    }

    public boolean isOlder() {
        return older;
    }

}
