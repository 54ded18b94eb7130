/*
 * Preference screen for the sleep timer. While the screen is resumed, a change to the timer's
 * on/off switch or its minutes is broadcast locally as "sleep_settings" with the minutes as a
 * string ("0" when off). The summary of the remainder preference shows the minutes left. It starts
 * from a stored seconds count and is then updated by "update_remainder_sleep" messages on the
 * "audio_player_service" local broadcast. The receiver lives from onCreate to onDestroy; the
 * preference listener only from onResume to onPause.
 */
package com.soldelia.baseradio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Sleep timer settings. A change is sent to StationsActivity ("sleep_settings"), which hands the
 * minutes to AudioPlayerService; "0" switches the timer off.
 */
public class SleepTimerActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Resources resources;
    private String packageName;
    private SharedPreferences sharedPreferences;
    private Preference pref_remainder;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        packageName = getPackageName();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        addPreferencesFromResource(resources.getIdentifier("sleep_timer_preferences", "xml", packageName));
        pref_remainder = findPreference("pref_sleep_timer_left");
        // The stored remainder is read as seconds and shown in whole minutes by integer division,
        // so 150 shows "2" and 59 shows "0".
        show_remainder(String.valueOf(sharedPreferences.getInt("pref_sleep_timer_remainder", 0) / 60));

        // minutes left, sent by the player service every minute
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("update_remainder_sleep".equals(intent.getStringExtra("message"))) {
                    show_remainder(intent.getStringExtra("extra"));
                }
            }
        };
        // Registered here and unregistered in onDestroy, so remainder updates keep arriving while
        // the screen is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("audio_player_service"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so changes made elsewhere while the screen is in the
        // background are not broadcast from here.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the switch and the minutes matter; other keys in the same shared preferences are
        // ignored.
        if (!"pref_sleep_timer_status".equals(key) && !"pref_sleep_timer_value".equals(key)) {
            return;
        }

        String minutes = "0";
        // The minutes value is read only when the switch is on. Turning it off sends "0" even if a
        // value is stored.
        if (prefs.getBoolean("pref_sleep_timer_status", false)) {
            minutes = prefs.getString("pref_sleep_timer_value", "0");
        }

        // The message is built with StationActivity's sender, message and extra constants, and the
        // minutes go as the extra.
        Intent intent = new Intent(StationActivity.BROADCAST_SENDER);
        intent.putExtra(StationActivity.BROADCAST_MESSAGE, "sleep_settings");
        intent.putExtra(StationActivity.BROADCAST_EXTRA, minutes);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Shows the chosen minutes at once, before any update from the player arrives.
        show_remainder(minutes);
    }

    private void show_remainder(String minutes) {
        // The string resource is a format string, and the minutes fill its placeholder.
        pref_remainder.setSummary(getString(resources.getIdentifier("sleep_timer_minutes_left", "string", packageName), minutes));
    }
}
