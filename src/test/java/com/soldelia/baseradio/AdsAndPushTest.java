/*
 * Checks how the app reacts to a config push message, when it restarts the interstitial count, and
 * how the consent form is shown from the options menu. Each test starts the app with the helpers
 * of RadioTestBase. It reads and writes variables in the app database through db(), then runs the
 * main looper with idle() or advance() so that the work the app posted has run before the
 * assertions.
 */
package com.soldelia.baseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soldelia.baseradio.activities.StationsActivity;
import com.soldelia.baseradio.utils.misc.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsAndPushTest extends RadioTestBase {
    @Test
    public void push_makes_the_list_store_the_remote_config_again() throws Exception {
        ready();
        List<Boolean> stale = new ArrayList<>();
        // Every value written under CONFIG_STALE is recorded in order, so the test sees both the
        // set and the later reset, not only the final value.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
            if ("CONFIG_STALE".equals(key)) stale.add(prefs.getBoolean(key, false));
        };
        PreferenceManager.getDefaultSharedPreferences(app).registerOnSharedPreferenceChangeListener(listener);
        // A value unlike the server's, so the later assertion of "3600" proves the config was
        // stored again rather than left as it was.
        db().variable_set("interstitial_frequency", "1");

        // startCommand hands the intent with the "config" extra to the messaging service as a push
        // would; idle() then runs what it posted on the main looper.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent().putExtra("config", "changed")).create().startCommand(0, 1);
        idle();
        assertEquals(Arrays.asList(true, false), stale); // set by the push, reset by remote_config_fetch_values
        assertEquals("3600", db().variable_get("interstitial_frequency", ""));
    }

    @Test
    public void interstitial_count_restarts_only_once_the_delay_has_passed() throws Exception {
        StationsActivity st = startApp();
        long now = System.currentTimeMillis() / 1000;
        // now - 10 puts the last interstitial ten seconds back: inside the 3600-second frequency,
        // but past the 5-second one set below.
        db().variable_set("last_interstitial", String.valueOf(now - 10));
        db().variable_set("interstitial_count", "5");
        advance(1000); // first second: preload_interstitial, within the 3600 s of interstitial_frequency
        assertEquals("5", db().variable_get("interstitial_count", ""));

        db().variable_set("interstitial_frequency", "5");
        // A new list screen is built so that its start reads the 5-second frequency; st still
        // refers to the first screen, which takes the taps below.
        build(StationsActivity.class, null);
        advance(1000); // 10 s since the last one > 5 s: the count starts again
        assertEquals("0", db().variable_get("interstitial_count", ""));

        // the first screen loaded none above: a tap past its delay loads one, and so does the tap after a failed load
        for (int tap = 0; tap < 2; tap++) {
            // 7200 seconds back is far past the 5-second frequency, so each tap restarts the count
            // whatever the previous tap's load did.
            db().variable_set("last_interstitial", String.valueOf(now - 7200));
            db().variable_set("interstitial_count", "5");
            st.onStationPlay(db().station_load(101));
            assertEquals("0", db().variable_get("interstitial_count", ""));
            idle(); // the stand-in's load fails
        }
    }

    @Test
    public void consent_menu_shows_the_form_and_dismissing_it_shows_nothing_more() throws Exception {
        StationsActivity st = ready();
        int consent = id("action_consent", "id");
        // The same check runs on the list screen and on the station screen that tapping nid 104
        // opens, since both handle the consent menu item.
        for (Activity screen : new Activity[]{st, tap(st, 104)}) {
            // May be null; assertNotSame below then proves the menu showed a new dialog rather
            // than finding an earlier one.
            Dialog before = dialog(screen);
            screen.onOptionsItemSelected(new RoboMenuItem(consent));
            idle();
            Dialog form = dialog(screen);
            assertNotSame(before, form);
            assertTrue(form.isShowing());

            form.dismiss(); // the dismissed listener loads the form again, shown only when consent is required
            idle();
            // dialog() returns the last dialog shown for this screen, so getting the same form
            // back means no new dialog appeared after the dismissal.
            assertSame(form, dialog(screen));
        }
    }
}
