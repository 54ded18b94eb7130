package com.soldelia.baseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.soldelia.baseradio.activities.BrowserActivity;
import com.soldelia.baseradio.activities.SleepTimerActivity;
import com.soldelia.baseradio.activities.StationActivity;
import com.soldelia.baseradio.activities.StationsActivity;
import com.soldelia.baseradio.playback.AudioPlayerService;
import com.soldelia.baseradio.utils.data.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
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

    /** The app's LocalBroadcastManager is a static singleton: without this, screens of earlier tests keep receiving. */
    @Before
    public void freshBroadcasts() throws Exception {
        resetBroadcasts();
    }

    static void resetBroadcasts() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static <T extends View> T view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** The list after its first second, its loading dialog gone (the list then takes taps) and its notice shown. */
    static StationsActivity ready(RadioTestBase t) throws Exception {
        StationsActivity st = t.startApp();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        t.advance(1000);
        t.waitFor(() -> !loading.isShowing() && ShadowDialog.getLatestDialog() != loading);
        return st;
    }

    /** Taps the station on the list; the station screen that opens. */
    static StationActivity tap(RadioTestBase t, StationsActivity st, int nid) {
        ListView list = view(st, "listview_stations");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == nid) list.performItemClick(null, i, nid);
        }
        return t.next(st, StationActivity.class).get();
    }

    long last_tap;

    /**
     * Taps the station (the list takes one tap every two seconds); its screen sends "play". The stub's stream is a
     * 2 s file that ExoPlayer plays out and restarts at once here, so the station is given an address ExoPlayer
     * can't read (an image) and that MediaPlayer, the service's second attempt, plays without end.
     */
    StationActivity play(StationsActivity st, int nid) throws Exception {
        String url = "https://cdn.radio.example/sites/default/files/stream-" + nid;
        DatabaseManager.getInstance(app).getWritableDatabase().execSQL("UPDATE stations SET streaming = ? WHERE nid = ?", new Object[]{url, nid});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        Thread.sleep(Math.max(0, last_tap + 2000 - System.currentTimeMillis()));
        last_tap = System.currentTimeMillis();
        StationActivity sa = tap(this, st, nid);
        for (int i = 0; i < 200 && !(service.isPlayerStarted() && service.getStation().getNid() == nid); i++) {
            advance(500);
            Thread.sleep(50);
        }
        assertTrue(service.isPlayerStarted() && service.getStation().getNid() == nid);
        return sa;
    }

    @Test
    public void song_name_shows_on_both_screens_and_opens_a_web_search() throws Exception {
        StationsActivity st = ready(this);
        List<String> answered = new CopyOnWriteArrayList<>();
        Field queue = ServiceHandler.class.getDeclaredField("queue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(null)).addRequestFinishedListener(r -> answered.add(r.getUrl()));

        StationActivity sa = play(st, 101);
        waitFor(() -> SONG.equals(text(st, "song_name")) && SONG.equals(text(sa, "textSongName")));
        assertEquals(View.VISIBLE, view(st, "song_name_wrapper").getVisibility());
        assertEquals(View.VISIBLE, view(sa, "textSongName").getVisibility());

        view(st, "song_name").performClick();
        Intent search = shadowOf(st).getNextStartedActivity();
        assertEquals(SONG, search.getStringExtra("song_name"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, search).setup().get();
        assertEquals(app.getString(app.getResources().getIdentifier("search_url", "string", app.getPackageName())) + URLEncoder.encode(SONG, "UTF-8"),
                shadowOf((WebView) view(browser, "webview_browser")).getLastLoadedUrl());
        view(sa, "textSongName").performClick();
        assertEquals(SONG, shadowOf(sa).getNextStartedActivity().getStringExtra("song_name"));

        // 104 has no song: once its answer is in, the name stays hidden and a tap opens nothing
        StationActivity sa104 = play(st, 104);
        waitFor(() -> answered.stream().anyMatch(u -> u.endsWith("song_name?id=104")));
        assertEquals(View.GONE, view(st, "song_name_wrapper").getVisibility());
        view(st, "song_name").performClick();
        view(sa104, "textSongName").performClick();
        assertNull(shadowOf(st).getNextStartedActivity());
        assertNull(shadowOf(sa104).getNextStartedActivity());
    }

    /** Turns the timer on or off the way the user does: through the preferences of SleepTimerActivity. */
    void setTimer(SleepTimerActivity timer, boolean on, String minutes) {
        PreferenceManager.getDefaultSharedPreferences(timer).edit()
                .putBoolean("pref_sleep_timer_status", on).putString("pref_sleep_timer_value", minutes).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sleep_timer_stops_playback_when_it_runs_out() throws Exception {
        StationsActivity st = ready(this);
        StationActivity sa = play(st, 103);
        int menu_id = app.getResources().getIdentifier("action_sleep_timer", "id", app.getPackageName());
        sa.onOptionsItemSelected(new RoboMenuItem(menu_id));
        assertEquals(SleepTimerActivity.class.getName(), shadowOf(sa).getNextStartedActivity().getComponent().getClassName());
        st.onOptionsItemSelected(new RoboMenuItem(menu_id));
        setTimer(next(st, SleepTimerActivity.class).get(), true, "1");

        for (int i = 0; i < 400 && service.isPlaying(); i++) { // the timer ticks in real seconds
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
        String play_icon = app.getString(app.getResources().getIdentifier("fa_icon_play", "string", app.getPackageName()));
        assertEquals(play_icon, text(st, "player_button"));
        assertEquals(play_icon, text(sa, "btnAction"));
        assertEquals(app.getString(app.getResources().getIdentifier("player_stopped_by_sleep", "string", app.getPackageName())),
                ShadowToast.getTextOfLatestToast());
    }

    static List<Thread> timerThreads() {
        List<Thread> found = new CopyOnWriteArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof AudioPlayerService.ThreadSleepApp && t.isAlive()) found.add(t);
        }
        return found;
    }

    @Test
    public void switching_the_timer_off_stops_the_timer_thread() throws Exception {
        StationsActivity st = ready(this);
        st.onOptionsItemSelected(new RoboMenuItem(app.getResources().getIdentifier("action_sleep_timer", "id", app.getPackageName())));
        SleepTimerActivity timer = next(st, SleepTimerActivity.class).get();
        setTimer(timer, true, "15");
        List<Thread> running = timerThreads();
        assertEquals(1, running.size());

        setTimer(timer, false, "15");
        running.get(0).join(2000);
        assertFalse(running.get(0).isAlive());
        assertTrue(timerThreads().isEmpty());
    }
}
