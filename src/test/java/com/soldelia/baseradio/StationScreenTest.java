/*
 * Drives StationActivity together with the station list and AudioPlayerService. The @Before hook
 * sets up every MediaPlayer shadow from the fields prepare and failing. Tests change these mid-run
 * to choose a stream that stays preparing, one that starts, or one that errors. A local broadcast
 * receiver counts the service's "4" messages in errors. open() swaps a station's stream for a
 * non-audio address ending in its nid, starts the station from the list and advances the clock 500
 * ms; the tests then check views, service state, the notification, request counts and reports.
 */
package com.soldelia.baseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.soldelia.baseradio.activities.StationActivity;
import com.soldelia.baseradio.activities.StationsActivity;
import com.soldelia.baseradio.models.Station;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The station screen and the player service as StationsActivity joins them (issue 6).
 * The device's part: every opened station gets a stream of its own that is not audio (a JSON answer:
 * ExoPlayer fails on it) and MediaPlayer's shadow buffers it (prepare -1), starts it (0) or reports
 * an error (failing).
 */
public class StationScreenTest extends RadioTestBase {
    /**
     * The nid is appended in open(), so the requests for each station's stream can be counted
     * separately.
     */
    private static final String NOT_AUDIO = "/api/radiotailandia/notices?stream";
    private StationsActivity list;
    /**
     * prepare is the preparation delay given to each MediaInfo: -1 keeps players preparing, 0 lets
     * them start. errors counts the "4" messages received.
     */
    private int prepare = -1, errors;
    /**
     * Read when each MediaPlayer is created, so setting it affects only players made afterwards.
     */
    private boolean failing;

    @Before
    public void device() {
        // The lambda reads prepare on each call rather than capturing it, so a test can change it
        // between openings.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, prepare));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // The error is posted to the main looper instead of raised here. It therefore fires
            // after the creating code has returned and could set its listeners; what=1 is
            // MediaPlayer.MEDIA_ERROR_UNKNOWN.
            if (failing) new Handler(Looper.getMainLooper()).post(() -> shadow.invokeErrorListener(1, 0));
        });
    }

    private void start() throws Exception {
        list = startApp();
        // Registered after startApp, so only messages sent from then on are counted.
        LocalBroadcastManager.getInstance(app).registerReceiver(counter, new IntentFilter("audio_player_service"));
    }

    private final BroadcastReceiver counter = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main looper, so errors only changes while the
            // test runs the looper.
            if ("4".equals(intent.getStringExtra("message"))) errors++;
        }
    };

    /** A tap on the station in the list, then StationActivity.init 500 ms later. */
    private StationActivity open(int nid) {
        Station s = db().station_load(nid);
        // The loaded values are saved back unchanged; only the stream address is swapped for the
        // non-audio one.
        s.update_data(s.getName(), s.getDescription(), "https://appserver.radio.example" + NOT_AUDIO + nid, "",
                s.getImagen(), s.getLogo_webp(), s.getFrequency(), s.getLong_description(), s.getWebsite(), s.getFacebook(), 1, 0);
        db().station_save(s);
        list.onStationPlay(s);
        // The returned screen is the one the list just started, so callers check that instance's
        // views.
        StationActivity station = next(list, StationActivity.class);
        advance(500);
        return station;
    }

    private Bitmap bitmap(Activity a, String name) {
        Drawable d = ((ImageView) view(a, name)).getDrawable();
        // Null when no drawable is set yet or it is not a bitmap, which lets until() poll for a
        // downloaded logo.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void opening_a_station_shows_it_plays_it_and_shows_the_notification() throws Exception {
        start();
        StationActivity station = open(101);
        assertEquals("Rádio Sawasdee", text(view(station, "txtRadioName")));
        // The width tells which image is shown: 8 px for this stored image, 64 px for the logo
        // downloaded for 102.
        assertEquals(8, bitmap(station, "imgRadioLogo").getWidth()); // Base64 imagen
        assertEquals(101, service.getStation().getNid());
        // prepare is still -1 here, so the player stays preparing and isPreparing holds.
        assertTrue(service.isPreparing());
        Notification n = shadowOf(service).getLastForegroundNotification();
        // A tap on the foreground notification must open the station screen.
        assertEquals(StationActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // 102 has no imagen: its logo is downloaded, written to the cache and not downloaded again
        String path = "/sites/default/files/logos/102.webp?t=" + System.nanoTime();
        // The nanoTime suffix gives a path no earlier run has cached, so the first open has to
        // download it.
        Station s = db().station_load(102);
        s.setLogo_webp(path);
        db().station_save(s);
        StationActivity rock = open(102);
        assertEquals("Rock & Roll FM", text(view(rock, "txtRadioName")));
        until(() -> bitmap(rock, "imgRadioLogo") != null);
        assertEquals(64, bitmap(rock, "imgRadioLogo").getWidth());
        // The cache file name is "logo_" plus the hex String.hashCode of the full logo URL, so the
        // test rebuilds that URL from the host and the path.
        assertTrue(new File(app.getCacheDir(), "logo_" + Integer.toHexString(("https://cdn.radio.example" + path).hashCode())).exists());
        StationActivity again = open(102);
        until(() -> bitmap(again, "imgRadioLogo") != null);
        // The third open drew its logo from the cache, so the path was fetched only once.
        assertEquals(1, count("GET " + path));
    }

    @Test
    public void play_stop_and_favourite_from_the_station_screen() throws Exception {
        start();
        StationActivity station = open(102);
        // The player is preparing after open, so the button starts out as a stop button.
        TextView action = view(station, "btnAction");
        action.performClick();
        waitFor(() -> !service.isPlaying());
        assertEquals(app.getString(id("fa_icon_play", "string")), text(action));
        action.performClick();
        waitFor(() -> service.isPreparing());
        assertEquals(app.getString(id("fa_icon_stop", "string")), text(action));

        TextView heart = view(list, "favorite_station");
        view(station, "btnFavorites").performClick();
        // The favourite is written to the database, and the list's heart must take the selected
        // colour as well.
        waitFor(() -> db().station_load(102).getFavorite().equals("Y"));
        assertEquals(app.getColor(id("btnSelectedColor", "color")), heart.getCurrentTextColor());
        view(station, "btnFavorites").performClick();
        waitFor(() -> db().station_load(102).getFavorite().equals("N"));
        assertEquals(app.getColor(id("btnNotSelectedColor", "color")), heart.getCurrentTextColor());

        // stopped here and started again from the list's player bar: the stop button here stops it
        action.performClick();
        waitFor(() -> !service.isPlaying());
        // With 0 the restarted player actually starts, which the next checks need.
        prepare = 0;
        view(list, "player_button").performClick();
        until(service::isPlayerStarted);
        // The station screen's button follows the service even though playback was restarted from
        // the list.
        assertEquals(app.getString(id("fa_icon_stop", "string")), text(action));
        action.performClick();
        waitFor(() -> !service.isPlaying());
    }

    @Test
    public void details_popup_hides_empty_rows_opens_the_website_and_closes() throws Exception {
        start();
        StationActivity sawasdee = open(101);
        view(sawasdee, "btnMore").performClick();
        // The details popup is taken from the application's shadow, as the latest popup window
        // shown.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Rádio Sawasdee, Bangkok.", text(view(popup, "txtLongDescription")));
        assertEquals("FM 95.5", text(view(popup, "txtFrequency")));
        // 101 has all four details, so each row is visible.
        for (String row : new String[]{"txtLongDescription", "containerFrequency", "containerWebSite", "containerFacebook"}) {
            assertEquals(row, View.VISIBLE, view(popup, row).getVisibility());
        }
        view(popup, "btnWebSite").performClick();
        Intent web = shadowOf(sawasdee).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The website button opens the station's site with an ACTION_VIEW intent.
        assertEquals("https://www.sawasdee.radio.example", web.getDataString());

        StationActivity rock = open(102);
        view(rock, "btnMore").performClick();
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        popup = window.getContentView();
        assertEquals("FM 102.0", text(view(popup, "txtFrequency")));
        // 102 has only a frequency, so the other three rows are hidden.
        for (String row : new String[]{"txtLongDescription", "containerWebSite", "containerFacebook"}) {
            assertEquals(row, View.GONE, view(popup, row).getVisibility());
        }
        assertTrue(window.isShowing());
        // The close button dismisses the popup window itself.
        view(popup, "btnClose").performClick();
        assertFalse(window.isShowing());
    }

    @Test
    public void failed_playback_toasts_asks_to_report_every_third_time_and_a_started_stream_reports_good() throws Exception {
        start();
        // Set before open, so the very first player already errors.
        failing = true;
        StationActivity station = open(101);
        // the list is behind the station screen, as on a device: the report dialog shows on the station screen
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        for (int failure = 1; failure <= 3; failure++) {
            ShadowToast.reset();
            // The first failure comes from open() itself; the later ones come from pressing play
            // again.
            if (failure > 1) view(station, "btnAction").performClick(); // play again
            final int n = failure;
            until(() -> errors >= n);
            // Exactly n, so no failure is counted twice.
            assertEquals(failure, errors);
            assertFalse(service.isPlaying());
            // Each failure adds two GETs of the stream, so the count reads 2, 4 and 6 after
            // failures 1, 2 and 3.
            assertEquals(2 * failure, count("GET " + NOT_AUDIO + 101)); // ExoPlayer on attempts 1 and 3
            // Failures 1 and 2 show a toast; the third shows none, because the report dialog asked
            // for below appears instead.
            assertEquals(failure < 3 ? app.getString(id("could_not_be_reproduced", "string")) : null, ShadowToast.getTextOfLatestToast());
        }
        // The station's data is fetched from the server once over the three failures.
        assertEquals(1, count("GET /api/radiotailandia/station/101"));
        ((AlertDialog) dialog(station)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog sends a bad report that names the nid, the station name and its
        // stream URL.
        until(() -> count("REPORT bad nid=101 name=Rádio Sawasdee url=https://appserver.radio.example" + NOT_AUDIO + 101) == 1);

        failing = false;
        prepare = 0;
        open(104);
        // A station that starts is reported as good, with the same fields.
        until(() -> count("REPORT good nid=104 name=Phuket Beach Radio url=https://appserver.radio.example" + NOT_AUDIO + 104) > 0);
        assertTrue(service.isPlayerStarted());
    }

    @Test
    public void audio_focus_loss_stops_and_gain_plays_again() throws Exception {
        start();
        prepare = 0;
        open(101);
        until(service::isPlayerStarted);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // Losing focus stops playback at once.
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus plays again; the check is made at once, so the service is still
        // preparing.
        assertTrue(service.isPreparing());
    }

    @Test
    public void exit_from_the_station_menu_stops_the_service_and_closes_the_screen() throws Exception {
        start();
        StationActivity station = open(101);
        // The exit item on the station screen's menu stops playback and closes the screen.
        station.onOptionsItemSelected(new RoboMenuItem(id("station_action_exit", "id")));
        // only what is due now: StationsActivity.exit() kills the process 250 ms later
        idle();
        assertFalse(service.isPlaying());
        // The service must also leave the foreground, which removes its notification.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(station.isFinishing());
    }
}
