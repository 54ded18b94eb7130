// Stand-in for Google's Firebase Cloud Messaging SDK (firebase-messaging), which can't be had here.
// A push message: its data key/value pairs.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
