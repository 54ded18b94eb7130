// Stand-in for Google's Firebase Cloud Messaging SDK (firebase-messaging), which can't be had here.
// There is no token service here: getToken and subscribeToTopic give failed Tasks saying so, and
// setAutoInitEnabled is a plain call that keeps nothing.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IllegalStateException("No token: there is no messaging token service here"));
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forException(new IllegalStateException("Can't subscribe to topic " + topic + ": there is no messaging token service here"));
    }

    public void setAutoInitEnabled(boolean enable) {
    }
}
