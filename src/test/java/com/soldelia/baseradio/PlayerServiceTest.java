/*
 * Drives the real AudioPlayerService, bound through RadioTestBase, with stations whose addresses
 * point at the server. The receiver collects the "message" extra of every local broadcast on
 * "audio_player_service". The create listener collects the shadow of every MediaPlayer the service
 * makes, so a test can fail or start each attempt in turn. ExoPlayer attempts show only as GET
 * lines in the server's log, counted with count(). The tests trace how the attempts alternate
 * between the two players, when failures stop the service, and how often the relay address is
 * used.
 */
package com.soldelia.baseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldelia.baseradio.models.Station;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * AudioPlayerService's rules: the attempt cycle and the relay. The streams are stub addresses that are
 * not audio, so ExoPlayer fails on them (its GET shows in the stub's log); MediaPlayer's shadow takes
 * them and buffers until the test makes it fail or start (the device's part).
 */
public class PlayerServiceTest extends RadioTestBase {
    private static final String HOST = "https://appserver.radio.example";
    private final List<String> messages = new ArrayList<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            messages.add(intent.getStringExtra("message"));
        }
    };

    @Before
    public void setUp() {
        bindRealService();
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("audio_player_service"));
        // Each data source gets a MediaInfo of 1000 and -1, so the shadow accepts any address and
        // keeps preparing until the test invokes a listener.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, -1));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * A station with nid 7, the stream and an optional relay under HOST; an empty relay argument
     * leaves the station without a relay address.
     */
    private void play(String stream, String relay) {
        Station station = new Station();
        station.setNid(7);
        station.update_data("Test FM", "", HOST + stream, relay.isEmpty() ? "" : HOST + relay, "", "", "", "", "", "", 1, 0);
        service.playAudio(station);
    }

    @Test
    public void failures_cycle_exoplayer_and_mediaplayer_a_start_resets_and_the_fourth_failure_stops() throws Exception {
        // The nanoTime suffix makes the path unique, so the counted GET lines belong to this
        // stream alone.
        String stream = "/api/radiotailandia/notices?cycle" + System.nanoTime();
        play(stream, "");
        until(() -> players.size() == 1); // 1 ExoPlayer failed, 2 MediaPlayer
        // The single GET is attempt 1, ExoPlayer's; the first MediaPlayer, attempt 2, has the
        // plain stream as its data source and sends no request itself.
        assertEquals(1, count("GET " + stream));
        assertEquals(DataSource.toDataSource(HOST + stream), players.get(0).getDataSource());
        players.get(0).invokeErrorListener(1, 0);
        until(() -> players.size() == 2); // 3 ExoPlayer failed, 4 MediaPlayer
        assertEquals(2, count("GET " + stream));
        players.get(1).invokePreparedListener();
        // The prepared listener starts playback, which resets the attempt count used below.
        assertTrue(service.isPlayerStarted());

        // after a start a failure begins the cycle again instead of stopping
        players.get(1).invokeErrorListener(1, 0);
        until(() -> players.size() == 3); // 1 ExoPlayer failed, 2 MediaPlayer
        assertEquals(3, count("GET " + stream));
        players.get(2).invokeErrorListener(1, 0);
        until(() -> players.size() == 4); // 3 ExoPlayer failed, 4 MediaPlayer
        assertEquals(4, count("GET " + stream));
        // After three failures since the start there is no "4" message yet. The fourth failure
        // sends it, stops playback and leaves the foreground, and no fifth MediaPlayer is made.
        assertFalse(messages.contains("4"));
        players.get(3).invokeErrorListener(1, 0);
        waitFor(() -> messages.contains("4"));
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(4, players.size());
    }

    @Test
    public void a_play_without_a_station_reports_an_error_and_the_next_station_plays() throws Exception {
        // A null station still sends "4" but leaves the service usable: the next play makes a
        // player and getStation returns nid 7.
        service.playAudio(null);
        idle();
        assertTrue(messages.contains("4"));
        play("/api/radiotailandia/notices?after_none" + System.nanoTime(), "");
        until(() -> players.size() == 1);
        assertEquals(7, service.getStation().getNid());
    }

    @Test
    public void relay_is_used_at_most_once_per_relay_delay() throws Exception {
        String stream = "/api/radiotailandia/notices?main" + System.nanoTime();
        String relay = "/api/radiotailandia/notices?relay" + System.nanoTime();
        play(stream, relay);
        until(() -> players.size() == 1);
        assertEquals(1, count("GET " + relay)); // attempt 1 (ExoPlayer) took the relay
        assertEquals(DataSource.toDataSource(HOST + stream), players.get(0).getDataSource()); // attempt 2 did not

        // relay_delay (600 s) later the relay is used again, once
        db().variable_set("last_relay", String.valueOf(Long.parseLong(db().variable_get("last_relay", "0")) - 601));
        players.get(0).invokeErrorListener(1, 0);
        until(() -> players.size() == 2);
        assertEquals(2, count("GET " + relay)); // attempt 3
        // No GET for the main stream in the whole test: attempts 1 and 3 took the relay, and
        // attempts 2 and 4 are MediaPlayers, which send no request.
        assertEquals(0, count("GET " + stream));
        assertEquals(DataSource.toDataSource(HOST + stream), players.get(1).getDataSource()); // attempt 4
    }
}
