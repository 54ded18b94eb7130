/*
 * Handles incoming push messages. Any message, whatever its content, marks the configuration as
 * stale in the default shared preferences. It then sends an "update" message as a local broadcast
 * on the player service's sender action.
 */
package com.soldelia.baseradio.utils.misc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soldelia.baseradio.playback.AudioPlayerService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * A push means the remote config changed: mark it stale and tell StationsActivity to fetch it again
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // apply writes asynchronously, so the flag is set in memory at once and persisted later.
        sharedPreferences.edit().putBoolean("CONFIG_STALE", true).apply();

        // The payload of remoteMessage is not read; only its arrival matters.
        Intent local_intent = new Intent(AudioPlayerService.BROADCAST_SENDER);
        local_intent.putExtra(AudioPlayerService.BROADCAST_MESSAGE, "update");
        LocalBroadcastManager.getInstance(this).sendBroadcast(local_intent);
    }
}
