package com.soldelia.baseradio.utils.misc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String BROADCAST_SENDER = "audio_player_service";
    private static final String BROADCAST_MESSAGE = "message";

    /**
     * A push means the remote config changed: mark it stale and tell StationsActivity to fetch it again
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit().putBoolean("CONFIG_STALE", true).apply();

        Intent local_intent = new Intent(BROADCAST_SENDER);
        local_intent.putExtra(BROADCAST_MESSAGE, "update");
        LocalBroadcastManager.getInstance(this).sendBroadcast(local_intent);
    }

    @Override
    public void onNewToken(String token) {
    }
}
