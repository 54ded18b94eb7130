/*
 * Checks the song-name display and the sleep timer against the running player service. play()
 * points a station's stream at a URL that ShadowMediaPlayer knows as an hour-long medium. It keeps
 * taps at least two seconds apart through the shared last_tap field, then waits until the service
 * reports that station as started. The song test hooks the Volley queue held in a static field of
 * ServiceHandler, so it can tell when the song-name answer for a station has arrived. The timer
 * tests write SleepTimerActivity's shared preferences and then watch playback and the
 * AudioPlayerService.ThreadSleepApp threads.
 */
package com.soldelia.baseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.RequestQueue;
import com.soldelia.baseradio.activities.BrowserActivity;
import com.soldelia.baseradio.activities.SleepTimerActivity;
import com.soldelia.baseradio.activities.StationActivity;
import com.soldelia.baseradio.activities.StationsActivity;
import com.soldelia.baseradio.playback.AudioPlayerService;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import projects.dcortes.com.baseproject.service.ServiceHandler;

public class SongAndTimerTest extends RadioTestBase {
    static final String SONG = "Sabai Sabai - Banda Sawasdee"; // station 101 in the stub data

    /**
     * Time of the previous tap in ms. It starts at 0, so the first wait in play() is negative and
     * clamped to zero; JUnit makes a new instance per test, so it resets for each test.
     */
    long last_tap;

    /**
     * Taps the station (the list takes one tap every two seconds); its screen sends "play". The station is given an
     * address ExoPlayer can't read (an image) and that MediaPlayer, the service's second attempt, plays without end.
     */
    StationActivity play(StationsActivity st, int nid) throws Exception {
        // The nid at the end gives each station its own data source, so the media info registered
        // below belongs to that station alone.
        String url = "https://cdn.radio.example/sites/default/files/stream-" + nid;
        // The address must be in the table before the tap, because the station screen reads the
        // station from the database.
        db().getWritableDatabase().execSQL("UPDATE stations SET streaming = ? WHERE nid = ?", new Object[]{url, nid});
        // A duration of 3 600 000 ms with a preparation delay of 0 prepares at once and keeps
        // playing past any wait in these tests.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // Example: last tap at 10 000, now 10 500, so it sleeps 1 500 ms; after more than two
        // seconds the delay is negative and Math.max turns it into 0.
        Thread.sleep(Math.max(0, last_tap + 2000 - System.currentTimeMillis()));
        last_tap = System.currentTimeMillis();
        StationActivity sa = tap(st, nid);
        // Matching the nid as well keeps a switch from 101 to 104 from returning while the service
        // still reports the earlier station.
        until(() -> service.isPlayerStarted() && service.getStation().getNid() == nid);
        return sa;
    }

    @Test
    public void song_name_shows_on_both_screens_and_opens_a_web_search() throws Exception {
        StationsActivity st = ready();
        // The listener adds URLs while waitFor reads the list, so a copy-on-write list avoids
        // concurrent-modification failures.
        List<String> answered = new CopyOnWriteArrayList<>();
        // The queue is a static field, hence get(null); each finished request's URL is recorded,
        // whether or not it succeeded.
        Field queue = ServiceHandler.class.getDeclaredField("queue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(null)).addRequestFinishedListener(r -> answered.add(r.getUrl()));

        StationActivity sa = play(st, 101);
        // Both screens must show the name: song_name in the list's player bar and textSongName on
        // the station screen.
        waitFor(() -> SONG.equals(text(view(st, "song_name"))) && SONG.equals(text(view(sa, "textSongName"))));
        assertEquals(View.VISIBLE, view(st, "song_name_wrapper").getVisibility());
        assertEquals(View.VISIBLE, view(sa, "textSongName").getVisibility());

        view(st, "song_name").performClick();
        // The click starts an activity whose intent carries the song under the "song_name" extra.
        Intent search = shadowOf(st).getNextStartedActivity();
        assertEquals(SONG, search.getStringExtra("song_name"));
        // BrowserActivity is built from that same intent. The URL it loads is the search_url
        // string followed by the URL-encoded song, so spaces become "+" and "-" stays as is.
        BrowserActivity browser = build(BrowserActivity.class, search);
        assertEquals(app.getString(id("search_url", "string")) + URLEncoder.encode(SONG, "UTF-8"),
                shadowOf((WebView) view(browser, "webview_browser")).getLastLoadedUrl());
        // The station screen's name starts the same kind of intent.
        view(sa, "textSongName").performClick();
        assertEquals(SONG, shadowOf(sa).getNextStartedActivity().getStringExtra("song_name"));

        // 104 has no song: once its answer is in, the name stays hidden and a tap opens nothing
        StationActivity sa104 = play(st, 104);
        // The wait is on the recorded request because the expected end state, a hidden name, gives
        // nothing new to detect on screen.
        waitFor(() -> answered.stream().anyMatch(u -> u.endsWith("song_name?id=104")));
        assertEquals(View.GONE, view(st, "song_name_wrapper").getVisibility());
        view(st, "song_name").performClick();
        view(sa104, "textSongName").performClick();
        // Both clicks above must leave no started activity behind.
        assertNull(shadowOf(st).getNextStartedActivity());
        assertNull(shadowOf(sa104).getNextStartedActivity());
    }

    /** Turns the timer on or off the way the user does: through the preferences of SleepTimerActivity. */
    void setTimer(SleepTimerActivity timer, boolean on, String minutes) {
        // commit() writes synchronously, so the values are stored before idle() runs the work the
        // change triggers on the main looper.
        PreferenceManager.getDefaultSharedPreferences(timer).edit()
                .putBoolean("pref_sleep_timer_status", on).putString("pref_sleep_timer_value", minutes).commit();
        idle();
    }

    @Test
    public void sleep_timer_stops_playback_when_it_runs_out() throws Exception {
        StationsActivity st = ready();
        StationActivity sa = play(st, 103);
        // The same menu id serves both the station screen and the list.
        int menu_id = id("action_sleep_timer", "id");
        sa.onOptionsItemSelected(new RoboMenuItem(menu_id));
        assertEquals(SleepTimerActivity.class.getName(), shadowOf(sa).getNextStartedActivity().getComponent().getClassName());
        // The timer is then set from the list's menu to one minute, while station 103 plays.
        st.onOptionsItemSelected(new RoboMenuItem(menu_id));
        setTimer(next(st, SleepTimerActivity.class), true, "1");

        // 400 rounds of 200 ms allow about 80 s for the one-minute timer; the loop ends as soon as
        // playback stops.
        for (int i = 0; i < 400 && service.isPlaying(); i++) { // the timer ticks in real seconds
            idle();
            Thread.sleep(200);
        }
        // One more run of due tasks, so the UI updates for the stop are applied before the checks.
        idle();
        assertFalse(service.isPlaying());
        String play_icon = app.getString(id("fa_icon_play", "string"));
        // Both the list's player bar and the station screen must fall back to the play icon.
        assertEquals(play_icon, text(view(st, "player_button")));
        assertEquals(play_icon, text(view(sa, "btnAction")));
        // The stop is announced with its own toast, which tells it apart from a user stop.
        assertEquals(app.getString(id("player_stopped_by_sleep", "string")),
                ShadowToast.getTextOfLatestToast());

        view(sa, "btnAction").performClick(); // the play button plays again
        until(service::isPlayerStarted);
    }

    /**
     * Scans every thread in the process, so the result counts each live timer thread of that type,
     * whoever started it.
     */
    static List<Thread> timerThreads() {
        List<Thread> found = new CopyOnWriteArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof AudioPlayerService.ThreadSleepApp && t.isAlive()) found.add(t);
        }
        return found;
    }

    @Test
    public void switching_the_timer_off_stops_the_timer_thread() throws Exception {
        StationsActivity st = ready();
        st.onOptionsItemSelected(new RoboMenuItem(id("action_sleep_timer", "id")));
        SleepTimerActivity timer = next(st, SleepTimerActivity.class);
        setTimer(timer, true, "15");
        List<Thread> running = timerThreads();
        // Turning the timer on must start exactly one timer thread.
        assertEquals(1, running.size());

        setTimer(timer, false, "15");
        // join gives the thread up to 2 s to end; the next line checks it really ended rather than
        // the wait running out.
        running.get(0).join(2000);
        assertFalse(running.get(0).isAlive());
        // A fresh scan confirms that no other timer thread took its place.
        assertTrue(timerThreads().isEmpty());
    }
}
