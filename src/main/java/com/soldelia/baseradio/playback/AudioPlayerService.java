/*
 * Bound, sticky service that plays one station stream and reports its state to activities through
 * local broadcasts. playAudio counts attempts: attempts 1 and 3 use ExoPlayer, attempts 2 and 4
 * use MediaPlayer, and an error from either player calls playAudio again until attempt 4 fails,
 * which stops playback and broadcasts "4". Player callbacks set isPreparing and playerStarted and
 * broadcast "1" while loading, "2" when ready, "3" on idle and "5" at stream end. Each attempt
 * posts a foreground notification, and a static timer thread can stop playback after a set number
 * of minutes.
 */
package com.soldelia.baseradio.playback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.soldelia.baseradio.activities.BrowserActivity;
import com.soldelia.baseradio.activities.StationActivity;
import com.soldelia.baseradio.activities.StationsActivity;
import com.soldelia.baseradio.controller.CheckOlder;
import com.soldelia.baseradio.models.Station;
import com.soldelia.baseradio.utils.data.DatabaseManager;

public class AudioPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, Player.Listener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
    public static final String ON_COMPLETE_BROADCAST_ACTION = "com.soldelia.baseradio.audioplayerService";
    /**
     * Action of every broadcast sent by sendMessageToActivity; BROADCAST_MESSAGE holds the code
     * and BROADCAST_EXTRA the optional second value.
     */
    public static final String BROADCAST_SENDER = "audio_player_service";
    public static final String BROADCAST_EXTRA = "extra";
    public static final String BROADCAST_MESSAGE = "message";
    private Context context;
    private ExoPlayer exoPlayer;
    private MediaPlayer simpleMediaPlayer;
    private Station station;
    private NotificationManager notificationManager;
    /**
     * Shared and overwritten by both showNotification and the one-argument sendMessageToActivity,
     * so it only holds whichever Intent was built last.
     */
    private Intent intent;
    /**
     * Picks the activity the notification opens: "station_activity", "stations_activity" or
     * "song_name_activity", with any other value falling back to the stations list.
     */
    private String current_activity;
    private AudioManager mAudioManager;
    private boolean playerStarted;
    /**
     * True from the start of an attempt until a player reports ready; isPlaying treats this as
     * playing so focus loss, the sleep timer and rebuildNotification also act on a stream that is
     * still preparing.
     */
    private boolean isPreparing;
    /**
     * One id for both notify and startForeground, so every attempt replaces the same notification.
     */
    private int NOTIFICATION_ID = 111;
    /**
     * Remembers whether playback was active when audio focus was lost, so only that case restarts
     * on regaining focus.
     */
    private boolean back_to_playing;
    /**
     * Seconds that must pass since the relay URL was last used before playAudio picks it again.
     */
    private int relay_delay;
    /**
     * Counts attempts in the current retry chain; playAudio raises it before choosing a player,
     * and ready, stream end, a new station and stopAudio(true) reset it to 0.
     */
    private int attempts_to_play;
    @Override
    public IBinder onBind(Intent intent){
        return mBinder;
    }
    public class PlayerBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }
    private final IBinder mBinder = new PlayerBinder();
    @Override
    public void onCreate(){
        super.onCreate();
        timer_on = false;
        back_to_playing = false;
        playerStarted = false;
        isPreparing = false;
        station = new Station();
        relay_delay = 600;
        exoPlayer = null;
        simpleMediaPlayer = null;
        attempts_to_play = 0;
        context = getApplicationContext();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        intent = new Intent(ON_COMPLETE_BROADCAST_ACTION);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(this,AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        current_activity = "stations_activity";
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        return START_STICKY;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        try {
            stopAudio(true);
            mAudioManager.abandonAudioFocus(this);
            if(sleep_app != null) {
                sleep_app.stop_thread();
                sleep_app = null;
            }
        } catch (Exception ignored) {

        }
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange <= 0) {
            //LOSS -> PAUSE
            if(isPlaying()){
                back_to_playing = true;
                stopAudio();
            }else{
                back_to_playing = false;
            }
        }else if(back_to_playing){
            //resume playback
            playAudio();
        }
    }
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

    }
    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }
    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        if(isLoading){
            sendMessageToActivity("1");
        }
    }
    public void onCompletion(){
        stopSelf();
    }
    /**
     * Channel id comes from the package string with dots replaced: "com.soldelia.baseradio" gives
     * "channel_com_soldelia_baseradio". Title and small icon are looked up by resource name at run
     * time, and startForeground runs on every call, keeping the service in the foreground while a
     * stream is tried.
     */
    public void showNotification(){
        String NOTIFICATION_CHANNEL_ID = "channel_"+"com.soldelia.baseradio".replace(".","_");
        int notification_title_id = getResources().getIdentifier("app_name", "string",
                getApplicationContext().getPackageName());
        String notification_default_title = getString(notification_title_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                NOTIFICATION_CHANNEL_ID);
        switch (current_activity){
            case "station_activity":
                intent = new Intent(this, StationActivity.class);
                break;
            case "stations_activity":
                intent = new Intent(this, StationsActivity.class);
                break;
            case "song_name_activity":
                intent = new Intent(this, BrowserActivity.class);
                break;
            default:
                intent = new Intent(this, StationsActivity.class);
                break;
        }
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 a PendingIntent must state its mutability, hence FLAG_MUTABLE only
            // on S and above.
            pendingIntent = PendingIntent.getActivity(this, 0, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(this, 0, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationBuilder.setContentTitle(notification_default_title).setContentText(station.getName())
                .setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(getResources().getIdentifier("ic_launcher", "mipmap",
                getApplicationContext().getPackageName()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed on Android O and above, so this
            // can run on every attempt.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    notification_default_title, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
            notificationBuilder.setPriority(NotificationManager.IMPORTANCE_MAX);
            notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        }
        notificationBuilder.setOngoing(true);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
        startForeground(NOTIFICATION_ID, notification);
    }
    public void cancelNotification(){
        // Removes the notification and leaves the foreground state, but the service itself keeps
        // running.
        stopForeground(true);
    }
    /**
     * Removes and re-posts the notification only while a stream is preparing or playing, so a
     * changed station or current_activity shows up without starting a notification for a stopped
     * player; display errors are ignored.
     */
    public void rebuildNotification() {
        cancelNotification();
        if (isPreparing() || isPlaying()) {
            try {
                showNotification();
            } catch (Exception ignored) {}
        }
    }
    public Context getContext() {
        return context;
    }
    public void setContext(Context context) {
        this.context = context;
    }

    public String getCurrent_activity() {
        return current_activity;
    }
    public void setCurrent_activity(String current_activity) {
        this.current_activity = current_activity;
    }

    public Station getStation() {
        return station;
    }
    public void setStation(Station station) {
        this.station = station;
    }

    public boolean isPlayerStarted() {
        return playerStarted;
    }
    public boolean isPreparing() {
        return isPreparing;
    }

    public boolean isPlaying() {
        return isPreparing || playerStarted;
    }
    /**
     * Tears down any previous player first so at most one exists. The stream URL is
     * HTML-unescaped, so "&amp;" becomes "&". A non-empty relay wins when more than relay_delay
     * seconds passed since "last_relay": with last_relay 1000, time 1500 gives 500 and keeps the
     * stream, time 1700 gives 700, uses the relay and stores 1700. The relay replaces the URL
     * after the https-to-http step, so it is never downgraded.
     */
    public void playAudio(){
        stopAudio();
        if(station == null || station.getStreaming().equals("")){
            return;
        }
        String url = Html.fromHtml(station.getStreaming().trim()).toString();
        Long last_relay = Long.valueOf(DatabaseManager.getInstance(context).variable_get("last_relay", "0"));
        Long time_now = System.currentTimeMillis() / 1000;
        // On devices CheckOlder marks as older, the second ExoPlayer try (3) and the second
        // MediaPlayer try (4) use plain http.
        if(CheckOlder.getInstance().isOlder() && (attempts_to_play == 3 || attempts_to_play == 4)){
            url = url.replace("https://", "http://");
        }
        if(!station.getRelay().trim().equals("") && (time_now - last_relay) > relay_delay){
            url = station.getRelay().trim();
            DatabaseManager.getInstance(context).variable_set("last_relay",String.valueOf(time_now));
        }
        try{
            // Counted before the switch, so the first call after a reset lands in case 1;
            // isPreparing is set now so the stream counts as playing while it prepares.
            attempts_to_play++;
            isPreparing = true;
            // odd attempts use ExoPlayer, even attempts fall back to MediaPlayer
            switch (attempts_to_play){
                case 1:
                case 3:
                    MediaSource mediaSource = buildMediaSource(url, station.getPlayer_type());
                    exoPlayer = new ExoPlayer.Builder(context).build();
                    exoPlayer.setMediaSource(mediaSource);
                    exoPlayer.prepare();
                    exoPlayer.setPlayWhenReady(true);
                    // From here state changes arrive through onPlaybackStateChanged,
                    // onIsLoadingChanged and onPlayerError.
                    exoPlayer.addListener(this);
                    showNotification();
                    break;
                case 2:
                case 4:
                    // MediaPlayer has no loading callback wired here, so "1" is broadcast directly
                    // below; its listeners lead to onPrepared, onError and onCompletion.
                    simpleMediaPlayer = new MediaPlayer();
                    simpleMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    simpleMediaPlayer.setDataSource(url);
                    simpleMediaPlayer.prepareAsync();
                    simpleMediaPlayer.setOnErrorListener(this);
                    simpleMediaPlayer.setOnPreparedListener(this);
                    simpleMediaPlayer.setOnCompletionListener(this);
                    simpleMediaPlayer.setOnInfoListener(this);
                    simpleMediaPlayer.setOnBufferingUpdateListener(this);
                    sendMessageToActivity("1");
                    showNotification();
                    break;
                default:
                    // A fifth or later call without a reset ends the chain: attempts go to 0, the
                    // notification is removed and both flags are cleared.
                    stopAudio(true);
                    break;
            }
        }catch(Exception exc){
            // A failure while building the player reports "4" but keeps the attempt count.
            stopAudio();
            sendMessageToActivity("4");
        }
    }
    /**
     * Starts a new retry chain. A null station or empty stream stops playback, broadcasts "4" and
     * is still stored, so a later playAudio() returns at once. The same nid only restarts when
     * nothing is preparing or playing; any other station replaces the current one.
     */
    public void playAudio(Station station){
        attempts_to_play = 0;
        if(station == null || station.getStreaming().equals("")){
            stopAudio();
            cancelNotification();
            sendMessageToActivity("4");
            this.station = station;
        }else{
            if(this.station != null && station.getNid() == this.station.getNid()){
                //resume if not playing
                if(!isPlaying()){
                    playAudio();
                }
            }else{
                this.station = station;
                playAudio();
            }
        }
    }
    /**
     * Clears both flags first so isPlaying is false even if teardown throws. MediaPlayer.stop
     * throws IllegalStateException when the player was never prepared or is in its error state;
     * catching it lets release still run. Attempts and notification are left untouched, so error
     * retries keep counting.
     */
    public void stopAudio(){
        isPreparing = false;
        playerStarted = false;
        try {
            if(exoPlayer != null) {
                exoPlayer.stop();
                exoPlayer.release();
                exoPlayer = null;
            }
            if(simpleMediaPlayer != null) {
                try {
                    simpleMediaPlayer.stop();
                } catch (IllegalStateException in_error_state) {}
                simpleMediaPlayer.release();
                simpleMediaPlayer = null;
            }
        }catch (Exception inexc){}
    }
    /**
     * Full stop: with attempts reset to 0 the next playAudio() starts again with ExoPlayer.
     */
    public void stopAudio(boolean remove_notification){
        attempts_to_play = 0;
        if(remove_notification){
            cancelNotification();
        }
        stopAudio();
    }
    /**
     * Util.inferContentType looks at the URI, so for example a ".m3u8" path is HLS, ".mpd" DASH
     * and ".ism" Smooth Streaming; anything else plays as a progressive stream. HLS switches to
     * the H.264-ignoring extractor for URLs on that host or player_type 6.
     */
    private MediaSource buildMediaSource(String uri, int player_type) {
        Uri parsedUri = Uri.parse(uri);
        MediaSource mediaSource;
        int type = Util.inferContentType(parsedUri);
        String userAgent = Util.getUserAgent(this, getApplicationName(this));
        switch (type) {
            case C.TYPE_DASH:
                mediaSource = buildMediaSourceDashRedirects(userAgent, parsedUri);
            break;
            case C.TYPE_HLS:
                if (!uri.contains("cdn.nedmedia.io") && player_type != 6) {
                    mediaSource = buildMediaSourceHLSRedirects(userAgent, parsedUri);
                } else {
                    mediaSource = buildMediaSourceHLSIgnoreFlag(userAgent, parsedUri);
                }
            break;
            case C.TYPE_SS:
                mediaSource = buildMediaSourceSmoothStreamingRedirects(userAgent, parsedUri);
            break;
            default:
                mediaSource = buildMediaSourceDefaultRedirects(userAgent, parsedUri);
            break;
        }
        return mediaSource;
    }
    /**
     * Cross-protocol redirects let an http URL redirect to https and back; connect and read each
     * time out after 8000 ms.
     */
    private DefaultHttpDataSource.Factory getDataSourceRedirects(String ua) {
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        factory.setUserAgent(ua);
        factory.setAllowCrossProtocolRedirects(true);
        factory.setConnectTimeoutMs(8*1000);
        factory.setReadTimeoutMs(8*1000);
        return factory;
    }
    private MediaSource buildMediaSourceDefaultRedirects(
            String userAgent, Uri uri) {
        ProgressiveMediaSource.Factory factory =
                new ProgressiveMediaSource.Factory(getDataSourceRedirects(userAgent));
        MediaItem mi = new MediaItem.Builder().setUri(uri).build();
        return factory.createMediaSource(mi);
    }
    private MediaSource buildMediaSourceDashRedirects(
            String userAgent, Uri uri) {
        DashMediaSource.Factory factory =
                new DashMediaSource.Factory(getDataSourceRedirects(userAgent));
        MediaItem mi = new MediaItem.Builder().setUri(uri).build();
        return factory.createMediaSource(mi);
    }
    private MediaSource buildMediaSourceHLSIgnoreFlag(
            String userAgent, Uri uri) {
        // FLAG_IGNORE_H264_STREAM makes the TS reader skip the H.264 video track, and false stops
        // undeclared CEA-608 captions from being exposed.
        HlsExtractorFactory extractorFactory = new DefaultHlsExtractorFactory(
                DefaultTsPayloadReaderFactory.FLAG_IGNORE_H264_STREAM,
                false);
        // The library-default HTTP factory is used, without the user agent, redirect and timeout
        // settings the other builders get.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(httpDataSourceFactory).setExtractorFactory(extractorFactory);
        MediaItem mi = new MediaItem.Builder().setUri(uri).build();
        return factory.createMediaSource(mi);
    }
    private MediaSource buildMediaSourceHLSRedirects(
            String userAgent, Uri uri) {
        HlsMediaSource.Factory factory =
                new HlsMediaSource.Factory(getDataSourceRedirects(userAgent));
        MediaItem mi = new MediaItem.Builder().setUri(uri).build();
        return factory.createMediaSource(mi);
    }
    private MediaSource buildMediaSourceSmoothStreamingRedirects(
            String userAgent, Uri uri) {
        SsMediaSource.Factory factory =
                new SsMediaSource.Factory(getDataSourceRedirects(userAgent));
        MediaItem mi = new MediaItem.Builder().setUri(uri).build();
        return factory.createMediaSource(mi);
    }
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // A labelRes of 0 means the label was given as a literal string, held in
        // nonLocalizedLabel.
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }
    private void sendMessageToActivity(String msg) {
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        intent = new Intent(BROADCAST_SENDER);
        // Data you need to pass to activity
        intent.putExtra(BROADCAST_MESSAGE, msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    private void sendMessageToActivity(String msg, String extra) {
        Intent intent = new Intent(BROADCAST_SENDER);
        intent.putExtra(BROADCAST_MESSAGE, msg);
        intent.putExtra(BROADCAST_EXTRA, extra);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    @Override
    public void onPlayerError(PlaybackException error) {
        if(attempts_to_play < 4){
            playAudio();
            sendMessageToActivity("1");
        }else{
            stopAudio(true);
            sendMessageToActivity("4");
        }
    }
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        switch (playbackState){
            case Player.STATE_BUFFERING:
                sendMessageToActivity("1");
            break;
            case Player.STATE_READY:
                // Reaching ready resets the count, so a later error starts a fresh chain of four
                // attempts.
                attempts_to_play = 0;
                playerStarted = true;
                isPreparing = false;
                sendMessageToActivity("2");
            break;
            case Player.STATE_ENDED:
                // An ended live stream is restarted from attempt 1 after reporting "5".
                attempts_to_play = 0;
                sendMessageToActivity("5");
                playAudio();
            break;
            case Player.STATE_IDLE:
                sendMessageToActivity("3");
                break;
        }
    }

    private boolean timer_on;
    /**
     * Static, so it outlives the service instance that started it; onDestroy stops and clears it.
     */
    private static ThreadSleepApp sleep_app;

    /**
     * Countdown kept in seconds, mirrored into the default SharedPreferences keys
     * "pref_sleep_timer_status", "pref_sleep_timer_value" (minutes as text) and
     * "pref_sleep_timer_remainder".
     */
    public class ThreadSleepApp extends Thread {
        private SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        private SharedPreferences.Editor editorPref = sharedPref.edit();

        /**
         * Volatile because the service thread writes these while the countdown loop reads them.
         */
        private volatile boolean execute;
        private volatile int remainder;
        private int time;
        public int getTime() {
            return time;
        }
        public int getRemainder() {
            return remainder;
        }
        public boolean isExecute() {
            return execute;
        }
        /**
         * Only sets the fields: a new thread still needs start(), while calling this on a running
         * thread restarts its countdown in place.
         */
        public void start_thread(int time){
            this.execute = true;
            this.time = time;
            // The remaining time is kept in seconds. For example, time = 15 gives 900.
            this.remainder = this.time * 60;
        }
        public void stop_thread(){
            this.execute = false;
            this.remainder = 0;
        }
        /**
         * Writes the current state so settings screens can read it; a stopped timer is stored as
         * false, "0" and 0.
         */
        public void refresh_timer(){
            if(isExecute()) {
                editorPref.putBoolean("pref_sleep_timer_status", true);
                editorPref.putString("pref_sleep_timer_value", String.valueOf(time));
                editorPref.putInt("pref_sleep_timer_remainder", remainder);
            }else{
                editorPref.putBoolean("pref_sleep_timer_status", false);
                editorPref.putString("pref_sleep_timer_value", "0");
                editorPref.putInt("pref_sleep_timer_remainder", 0);
            }
            editorPref.apply();
        }
        @Override
        public void run() {
            while (execute) {
                if(this.remainder % 60 == 0){
                    sendMessageToActivity("update_remainder_sleep", ""+(this.remainder / 60));
                    editorPref.putInt("pref_sleep_timer_remainder", this.remainder);
                    editorPref.apply();
                }
                try {
                    if(this.remainder <= 0){
                        editorPref.putBoolean("pref_sleep_timer_status", false);
                        editorPref.putString("pref_sleep_timer_value", "0");
                        editorPref.putInt("pref_sleep_timer_remainder", 0);
                        editorPref.apply();
                        if(isPlaying()) {
                            // the players belong to the main thread
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    stopAudio();
                                }
                            });
                            sendMessageToActivity("player_stopped_by_sleep");
                        }
                        this.execute = false;
                        this.stop_thread();
                        break;
                    }
                    --this.remainder;
                    sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }
    }
    /**
     * Does nothing when no timer thread exists.
     */
    public void refresh_timer(){
        if(sleep_app != null) {
            sleep_app.refresh_timer();
        }
    }
    /**
     * time is in minutes, 0 cancels. The one-second Thread.sleep blocks the caller for about one
     * tick of the countdown loop so the old thread can see execute cleared. A running timer is
     * reset in place; a finished one is replaced, since a Java Thread can be started only once.
     */
    public void sleep_timer_settings(int time) {
        if(time == 0){
            if(timer_on){
                timer_on = false;
            }
            if(sleep_app != null) {
                sleep_app.stop_thread();
                try {
                    Thread.sleep(1000);
                }catch(InterruptedException ex){
                }
                sleep_app = null;
            }
        }else{
            if(timer_on){
                timer_on = true;
            }
            if(sleep_app == null){
                sleep_app = new ThreadSleepApp();
                sleep_app.start_thread(time);
                sleep_app.start();
            }else if(sleep_app.isExecute()){
                sleep_app.start_thread(time);
            }else{
                sleep_app.stop_thread();
                try {
                    Thread.sleep(1000);
                }catch(InterruptedException ex){
                }
                sleep_app = new ThreadSleepApp();
                sleep_app.start_thread(time);
                sleep_app.start();
            }
        }
    }
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false marks the info event as not handled.
        return false;
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if(attempts_to_play < 4){
            playAudio();
            sendMessageToActivity("1");
        }else{
            stopAudio(true);
            sendMessageToActivity("4");
        }
        return true;
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Flags switch to started before start() so the "2" broadcast and isPlaying agree; if
        // start() throws, only playerStarted is rolled back.
        playerStarted = true;
        isPreparing = false;
        try{
            attempts_to_play = 0;
            sendMessageToActivity("2");
            simpleMediaPlayer.start();
        }catch(Exception ex){
            playerStarted = false;
        }
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        attempts_to_play = 0;
        sendMessageToActivity("5");
        playAudio();
    }
}
