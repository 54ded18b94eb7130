/*
 * Main station-list screen: it binds to AudioPlayerService, shows a two-tab ViewPager of stations
 * (all and favorites) filtered by the search box, and drives a player bar whose look is switched
 * by playerLoading, playerStarted, playerStopped and playerException in answer to local broadcasts
 * from the service and from StationActivity. Tapping a station goes through onStationPlay, which
 * may first show an interstitial limited by a time window and a count kept in DatabaseManager,
 * then opens StationActivity. Banner and native ads act as fallbacks for each other, and a
 * background thread polls the song name once a minute while playing. Ads and remote config start
 * one second after onCreate, and the notices follow a two-second AsyncTask.
 */
package com.soldelia.baseradio.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.collection.ArrayMap;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.soldelia.baseradio.adapters.StationsViewPagerAdapter;
import com.soldelia.baseradio.controller.AdManager;
import com.soldelia.baseradio.controller.CheckOlder;
import com.soldelia.baseradio.interfaces.OnStationPlayListener;
import com.soldelia.baseradio.models.EnumAdStatus;
import com.soldelia.baseradio.models.LazyBitmapManager;
import com.soldelia.baseradio.models.Notice;
import com.soldelia.baseradio.models.Notices;
import com.soldelia.baseradio.models.SongName;
import com.soldelia.baseradio.models.Station;
import com.soldelia.baseradio.models.Stations;
import com.soldelia.baseradio.playback.AudioPlayerService;
import com.soldelia.baseradio.utils.data.DatabaseManager;
import com.soldelia.baseradio.utils.misc.MyFirebaseMessagingService;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import projects.dcortes.com.baseproject.service.ServiceHandler;

//------------------------------------------------------------------------------------------------------
public class StationsActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, ViewPager.OnPageChangeListener, OnStationPlayListener {
    /**
     * Keys under which the interstitial window length in seconds and the number of interstitials
     * allowed per window are stored through DatabaseManager.variable_get/variable_set.
     * remote_config_update_values writes the same two keys as literal strings, so they have to
     * stay identical.
     */
    private static final String INTERSTITIAL_FREQUENCY = "interstitial_frequency";
    private static final String INTERSTITIAL_QUANTITY = "interstitial_quantity";
    /**
     * Variables
     */
    // General
    private Station station_aux;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null from onCreate
     * until the bind completes and again after the service goes away.
     */
    private AudioPlayerService audioPlayerService;
    /**
     * Current banner, recreated by every load_normal_ad call; load_ad removes and destroys the old
     * one first so layout_ads never holds two banners.
     */
    private AdView adView;
    /**
     * Native ads are shown in nativeFrameLayout and banners in layout_ads; the load callbacks hide
     * one container when they show the other.
     */
    private FrameLayout nativeFrameLayout;
    private LinearLayout layout_ads;
    /**
     * Several of these TextViews show icon glyphs rather than text, because onCreate gives them
     * the icon font typeface.
     */
    private TextView song_name, station_name, player_button, button_favorite_station, song_image, search_lyrics_image;
    /**
     * URL templates read from string resources; app_notices_url and station_detail_url have their
     * "app_id" placeholder replaced in onCreate, and station_detail_url also gets "station_nid"
     * replaced per request.
     */
    private String search_station, song_name_url, station_bad_url, station_good_url, static_app_name, app_id, app_notices_url, station_detail_url;
    private ImageView play_station_image;
    private ProgressBar progressBarLoading;
    private RelativeLayout player_buttons_wrapper, song_name_wrapper;
    private Menu mMenu;
    /**
     * Station shown in the player bar and opened after an interstitial closes; updateStation and
     * onStationPlay both assign it.
     */
    private Station current_station;
    /**
     * icon_* hold string resource ids passed to setText(int), while color_* hold resolved color
     * values passed to setTextColor.
     */
    private int icon_heart, icon_play, color_selected, color_not_selected, icon_stop;
    // Tabs
    private StationsViewPagerAdapter adapter;
    private ViewPager viewPager;
    private String[] tab_names;
    // Media player play attempts
    private Map<Integer, Integer> offline_radios;
    /**
     * playback_attempts sets how often a failure shows the dialog (every Nth one),
     * interstitial_delay is the window in seconds, and interstitial_by_time is how many
     * interstitials that window allows.
     */
    private int playback_attempts, interstitial_delay, interstitial_by_time;
    private boolean show_song_name;
    // Broadcast receiver
    private BroadcastReceiver receiver, receiverStation, receiverRemoteConfig;
    // AdMob Interstitial
    private InterstitialAd interstitial;
    /**
     * Cycles PENDING -> LOADING (preload_interstitial) -> READY (load callback) -> PENDING (shown,
     * dismissed or failed); preload_interstitial only starts work from PENDING.
     */
    private EnumAdStatus interstitial_status;
    /**
     * show_interstitial is true from a load request until the ad is shown or fails to load, and
     * while true it blocks further preloads.
     */
    private boolean show_interstitial, interstitial_is_showing, ads_is_test_device;
    // Firebase
    private FirebaseAnalytics mFirebaseAnalytics;
    private MyFirebaseMessagingService fbMessagingService;
    private SharedPreferences sharedPreferences;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    // Thread update song name
    private ThreadSongName thread_song_name;
    // Misc
    private String packageName;
    private Resources resources;
    private Context context;
    private Typeface typefaceRegular, typefaceBold, typefaceItalic, typefaceFA5Solid;
    private TaskStackBuilder stackBuilder;
    /**
     * Only shown when the database has stations; ShowNoticesTask dismisses it and sets it back to
     * null.
     */
    private ProgressDialog dialog_delay;
    private List<Station> stations;
    /**
     * True between onResume and onPause (and from the end of onCreate); playerException shows its
     * dialog only while this is true and otherwise hands the dialog off by broadcast.
     */
    private boolean isResumed;
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    /**
     * Keeps audioPlayerService in step with the bound service and, once connected, syncs the
     * player bar with whatever the service is already doing.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioPlayerService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the service runs in this process and returns its own
            // PlayerBinder.
            AudioPlayerService.PlayerBinder binder = (AudioPlayerService.PlayerBinder) service;
            audioPlayerService = binder.getService();
            // The service can already be playing or preparing when this screen is recreated, so
            // the bar is brought up to its real state here instead of waiting for a broadcast.
            if (audioPlayerService.isPlaying()) {
                updateStation(audioPlayerService.getStation().getNid());
                playerStarted();
            } else if (audioPlayerService.isPreparing()) {
                playerLoading();
            }
            audioPlayerService.refresh_timer();
        }
    };

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are looked up by name through getIdentifier all over the class, so resources
        // and packageName must be set before any view or string lookup; an unknown name resolves
        // to id 0.
        resources = getResources();
        packageName = getPackageName();
        context = getApplicationContext();
        // Must run before any DatabaseManager.getInstance call below, including the station load
        // that decides whether the list is empty.
        DatabaseManager.init(context);
        search_station = "";
        setContentView(resources.getIdentifier("activity_listview_stations", "layout", packageName));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        player_buttons_wrapper = findViewById(resources.getIdentifier("player_buttons_wrapper", "id", packageName));
        song_name_wrapper = findViewById(resources.getIdentifier("song_name_wrapper", "id", packageName));
        layout_ads = findViewById(resources.getIdentifier("layout_ads", "id", packageName));
        nativeFrameLayout = findViewById(resources.getIdentifier("fl_adplaceholder", "id", packageName));
        progressBarLoading = findViewById(resources.getIdentifier("progressBarLoading", "id", packageName));
        station_name = findViewById(resources.getIdentifier("play_station_name", "id", packageName));
        song_name = findViewById(resources.getIdentifier("song_name", "id", packageName));
        play_station_image = findViewById(resources.getIdentifier("play_station_image", "id", packageName));
        song_image = findViewById(resources.getIdentifier("song_image", "id", packageName));
        search_lyrics_image = findViewById(resources.getIdentifier("song_image_search", "id", packageName));
        player_button = findViewById(resources.getIdentifier("player_button", "id", packageName));
        button_favorite_station = findViewById(resources.getIdentifier("favorite_station", "id", packageName));

        // Behaviour switches and endpoints come from resources, so each app built on this code can
        // set them without code changes.
        show_song_name = resources.getBoolean(resources.getIdentifier("show_song_name", "bool", packageName));
        playback_attempts = resources.getInteger(resources.getIdentifier("playback_attempts", "integer", packageName));
        song_name_url = resources.getString(resources.getIdentifier("song_name_url", "string", packageName));
        station_bad_url = resources.getString(resources.getIdentifier("station_bad_url", "string", packageName));
        station_good_url = resources.getString(resources.getIdentifier("station_good_url", "string", packageName));
        static_app_name = resources.getString(resources.getIdentifier("static_app_name", "string", packageName));
        app_id = resources.getString(resources.getIdentifier("app_id", "string", packageName));
        app_notices_url = resources.getString(resources.getIdentifier("notice_url", "string", packageName));
        station_detail_url = resources.getString(resources.getIdentifier("station_detail_url", "string", packageName));

        icon_heart = resources.getIdentifier("fa_icon_heart", "string", packageName);
        icon_play = resources.getIdentifier("fa_icon_play", "string", packageName);
        icon_stop = resources.getIdentifier("fa_icon_stop", "string", packageName);
        color_selected = resources.getColor(resources.getIdentifier("btnSelectedColor", "color", packageName));
        color_not_selected = resources.getColor(resources.getIdentifier("btnNotSelectedColor", "color", packageName));

        // register font
        typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");
        typefaceItalic = Typeface.createFromAsset(getAssets(), "fonts/OpenSans/OpenSans-RegularItalic.ttf");
        typefaceFA5Solid = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome5/FontAwesome5FreeSolid.otf");

        // set variables
        app_notices_url = app_notices_url.replace("app_id", app_id);
        station_detail_url = station_detail_url.replace("app_id", app_id);

        // start tabs
        tab_names = new String[]{resources.getString(resources.getIdentifier("all", "string", packageName)), resources.getString(resources.getIdentifier("favorite", "string", packageName))};

        adapter = new StationsViewPagerAdapter(getSupportFragmentManager(), this.tab_names);
        viewPager = findViewById(resources.getIdentifier("pager", "id", packageName));
        viewPager.setAdapter(adapter);

        // set favorite icon
        button_favorite_station.setText(icon_heart);
        button_favorite_station.setTextColor(color_not_selected);

        // set font
        song_name.setTypeface(typefaceRegular);
        station_name.setTypeface(typefaceRegular);
        // The icon font makes the glyph strings held by these views render as icons.
        player_button.setTypeface(typefaceFA5Solid);
        button_favorite_station.setTypeface(typefaceFA5Solid);
        song_image.setTypeface(typefaceFA5Solid);
        search_lyrics_image.setTypeface(typefaceFA5Solid);
        // set listener
        play_station_image.setOnClickListener(this);
        station_name.setOnClickListener(this);
        player_button.setOnClickListener(this);
        button_favorite_station.setOnClickListener(this);

        // show_song_name items
        song_name.setOnClickListener(this);
        song_image.setOnClickListener(this);
        search_lyrics_image.setOnClickListener(this);

        // Both parts of the player bar stay hidden until a player state (loading, started) makes
        // them visible.
        song_name_wrapper.setVisibility(View.GONE);
        player_buttons_wrapper.setVisibility(View.GONE);

        // On devices CheckOlder reports as older, both URLs are rewritten from their https host
        // prefix to a plain http host prefix.
        if (CheckOlder.getInstance().isOlder()) {
            app_notices_url = app_notices_url.replace("https://appserver.", "http://appservernossl.");
            station_detail_url = station_detail_url.replace("https://appserver.", "http://appservernossl.");
        }

        stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack
        stackBuilder.addParentStack(StationsActivity.class);

        // receiver for player state updates
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra(BROADCAST_MESSAGE);
                switch (message) {
                    case "1":
                        playerLoading();
                        break;
                    case "2":
                        playerStarted();
                        break;
                    case "3":
                        playerStopped();
                        break;
                    case "4":
                        playerException();
                        break;
                    case "5":
                        resetPlayer();
                        break;
                    case "player_stopped_by_sleep":
                        // For a sleep stop the audio is stopped here as well before the bar shows
                        // the stopped state and the toast.
                        audioPlayerService.stopAudio(true);
                        playerStoppedBySleep();
                        break;
                }

            }
        };

        // station listener
        receiverStation = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra(BROADCAST_MESSAGE);
                String extra = intent.getStringExtra(BROADCAST_EXTRA);

                try {
                    switch (message) {
                        case "play":
                            start_play();
                            break;
                        case "stop":
                            audioPlayerService.stopAudio(true);
                            playerStopped();
                            break;
                        case "exit":
                            exit();
                            break;
                        case "change_favorite":
                            change_favorite();
                            break;
                        case "player_started":
                            playerStarted();
                            break;
                        case "player_stopped":
                            playerStopped();
                            break;
                        case "exception":
                            playerException();
                            break;
                        case "notify_good":
                            notify_station_is_right();
                            break;
                        case "notify_bad":
                            volley_notify_station_not_work();
                            break;
                        case "alter_notification":
                            // Tells the service which screen is in front so it rebuilds its
                            // notification for that screen.
                            if (audioPlayerService != null) {
                                audioPlayerService.setCurrent_activity(extra);
                                audioPlayerService.rebuildNotification();
                            }
                            break;
                        case "sleep_settings":
                            // The extra carries minutes as text, for example "30" gives 30.
                            int minutes = Integer.parseInt(extra);
                            audioPlayerService.sleep_timer_settings(minutes);
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        };

        // remote config listener
        receiverRemoteConfig = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra(BROADCAST_MESSAGE);
                String extra = intent.getStringExtra(BROADCAST_EXTRA);

                try {
                    switch (message) {
                        case "update":
                            remote_config_fetch_values();
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        };

        // No interstitial exists until load_interstitial's callback stores one.
        interstitial = null;
        final Handler handler = new Handler();
        // Preference, remote config and ad setup run one second later on the main thread; until
        // then sharedPreferences and mFirebaseRemoteConfig are null and the interstitial limits
        // are zero.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // get the shared preferences object
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings =
                        new FirebaseRemoteConfigSettings.Builder()
                                .setMinimumFetchIntervalInSeconds(3600)
                                .build();
                mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
                mFirebaseRemoteConfig.setDefaultsAsync(resources.getIdentifier("remote_config_defaults", "xml", packageName));

                // remote config default values
                try {
                    // The stored value comes from an earlier remote config update; an empty or
                    // non-numeric value makes parseInt throw, and the window falls back to 3600
                    // seconds.
                    interstitial_delay = Integer.parseInt(DatabaseManager.getInstance(context).variable_get(INTERSTITIAL_FREQUENCY, ""));
                } catch (Exception e) {
                    interstitial_delay = 60 * 60; // 1 hour in seconds by default
                }

                try {
                    // Same fallback rule: a missing or non-numeric stored quantity gives one
                    // interstitial per window.
                    interstitial_by_time = Integer.parseInt(DatabaseManager.getInstance(context).variable_get(INTERSTITIAL_QUANTITY, ""));
                } catch (Exception e) {
                    interstitial_by_time = 1; // 1 ad by default
                }

                ads_is_test_device = AdManager.getInstance().isATestDevice();

                show_interstitial = false;
                interstitial_is_showing = false;
                // The banner loads first, and the status is set to PENDING before
                // preload_interstitial, because preload_interstitial returns at once unless the
                // status is PENDING.
                load_ad();
                interstitial_status = EnumAdStatus.PENDING;
                preload_interstitial();
            }
        }, 1000);

        // check if there are some stations
        boolean there_are = true;
        stations = DatabaseManager.getInstance(context).station_load_all();

        // With no stations stored, the user is offered a reload through the splash screen instead
        // of an empty list.
        if (stations.size() < 1) {
            // leave last_updated at blank so the app remember to fires the updates
            DatabaseManager.getInstance(context).variable_set("last_update", "");

            // if database is empty
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(resources.getIdentifier("stations_list_empty", "string", packageName)))
                    .setCancelable(false)
                    .setPositiveButton(getString(resources.getIdentifier("yes", "string", packageName)), new DialogInterface.OnClickListener() {
                        // Closes this screen and starts SplashScreenActivity so the station list
                        // can be loaded again.
                        public void onClick(final DialogInterface dialog, final int id) {
                            finish();
                            Intent i = new Intent(StationsActivity.this, SplashScreenActivity.class);
                            startActivity(i);
                        }
                    }).setNegativeButton(getString(resources.getIdentifier("no_and_exit", "string", packageName)), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    exit();
                }
            });

            // show dialog
            final AlertDialog alert = builder.create();
            alert.show();
            there_are = false;
        }

        // if there are stations, show the loading dialog and the notices
        if (there_are) {
            // start dialog
            dialog_delay = ProgressDialog.show(StationsActivity.this, "", getString(resources.getIdentifier("loading", "string", packageName)));
            dialog_delay.setCancelable(false);

            // init and launch apis
            new ShowNoticesTask().execute("");
        }

        // if there are favorite stations
        if (DatabaseManager.getInstance(context).station_there_are_favorites()) {
            // set current item
            viewPager.setCurrentItem(1);
        }

        // activate tab listener
        viewPager.addOnPageChangeListener(this);

        // Bind service
        Intent intent = new Intent(getApplicationContext(), AudioPlayerService.class);
        // Bound through the application context, so the binding belongs to the application rather
        // than to this activity instance.
        getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Offline counts start empty for every new instance of this screen.
        isResumed = true;
        offline_radios = new HashMap<Integer, Integer>();

        // run thread update song name
        if (show_song_name) {
            // Only created here, not started; start_thread replaces it with a fresh started thread
            // when playback begins.
            thread_song_name = new ThreadSongName();
        } else {
            thread_song_name = null;
        }

        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The menu may not exist yet when this callback fires; the resulting
                        // exception leaves item null, and then only the form loading happens.
                        MenuItem item;
                        try {
                            item = mMenu.findItem(resources.getIdentifier("action_consent", "id", packageName));
                        } catch (Exception e) {
                            item = null;
                        }

                        // The consent information state was updated.
                        // You are now ready to check if a form is
                        // available.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadGoogleConsentForm(false);

                            // show menu
                            if (item != null) {
                                item.setVisible(true);
                            }
                        } else {
                            // hide menu
                            if (item != null) {
                                item.setVisible(false);
                            }
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                    }
                });


        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("audio_player_service"));

        // Register to receive messages of StationActivity.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverStation, new IntentFilter("station_activity"));

        // Register to receive remote config messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverRemoteConfig, new IntentFilter("audio_player_service"));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        // Stops banner refreshes while hidden, and marks the screen as not in front so dialogs are
        // routed elsewhere.
        super.onPause();
        // pause ad view
        if (adView != null) adView.pause();

        isResumed = false;
    }

    /**
     * OnResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // resume ad view
        if (adView != null) adView.resume();

        // update state
        if (audioPlayerService != null) {
            // Tells the service this screen is in front again, then re-syncs the bar and
            // notification with its real state, since broadcasts may have been handled while the
            // screen was in the background.
            audioPlayerService.setCurrent_activity(BROADCAST_SENDER);
            if (audioPlayerService.isPreparing()) {
                playerLoading();
                audioPlayerService.rebuildNotification();
            } else if (audioPlayerService.isPlayerStarted()) {
                playerStarted();
                audioPlayerService.rebuildNotification();
            }
        }
        isResumed = true;
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        // Destroys the banner, stops the song name thread and unregisters all three receivers;
        // each of them was registered in onCreate.
        super.onDestroy();
        // destroy ad view
        if (adView != null) adView.destroy();
        // stop the song name thread
        stop_thread();

        // destroy receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverStation);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRemoteConfig);
    }

    /**
     * preload_interstitial
     */
    public void preload_interstitial() {
        // try to show interstitial
        if (show_interstitial) {
            // Nothing to do if a load is already requested or the status is not PENDING; setting
            // LOADING before the async load keeps a second call from sending another request.
            return;
        }

        if (interstitial_status != EnumAdStatus.PENDING) {
            return;
        }

        interstitial_status = EnumAdStatus.LOADING;
        try {
            Long now = System.currentTimeMillis() / 1000;
            // Both stored values default to "0", so on the very first run the elapsed time since
            // epoch second 0 is far past any window and a load starts.
            Long last_interstitial = Long.valueOf(DatabaseManager.getInstance(context).variable_get("last_interstitial", "0"));
            int interstitial_count = Integer.valueOf(DatabaseManager.getInstance(context).variable_get("interstitial_count", "0"));

            // reset par time condition
            if ((now - last_interstitial) > interstitial_delay) {
                DatabaseManager.getInstance(context).variable_set("interstitial_count", "0");
                // if within time condition
                load_interstitial();
            } else if (interstitial_count < interstitial_by_time) {
                // if by time condition
                load_interstitial();
            } else {
                // nothing to load now: a later call checks again
                interstitial_status = EnumAdStatus.PENDING;
            }
        } catch (Exception e) {
        }
    }

    /**
     * load_interstitial
     */
    public void load_interstitial() {
        // Set before the async request so preload_interstitial does not start a second load; the
        // failure callback clears it again so a later preload can retry.
        show_interstitial = true;
        // Request a new interstitial ad
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, getString(resources.getIdentifier("ad_unit_id_interstitial", "string", packageName)),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitial = ad;
                        interstitial_status = EnumAdStatus.READY;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitial = null;
                        interstitial_status = EnumAdStatus.PENDING;
                        show_interstitial = false;
                    }
                });
    }

    /**
     * display_interstitial
     *
     * @return boolean
     */
    public boolean display_interstitial() {
        // Shows only when an ad was requested, has arrived and is READY; returning true tells
        // onStationPlay not to open the station now, because the callbacks below open
        // current_station after the ad.
        if (show_interstitial && interstitial != null && interstitial_status == EnumAdStatus.READY) {
            // Playback is stopped so the ad's audio does not overlap the stream.
            if (audioPlayerService != null && audioPlayerService.isPlaying()) {
                audioPlayerService.stopAudio();
            }

            // increase count
            int interstitial_count = 0;
            // A non-numeric stored count is read as 0, so the count restarts at 1.
            try {
                interstitial_count = Integer.valueOf(DatabaseManager.getInstance(context).variable_get("interstitial_count", "0"));
            } catch (Exception e) {
            }

            DatabaseManager.getInstance(context).variable_set("interstitial_count", String.valueOf(interstitial_count + 1));

            // update last_interstitial
            try {
                // The show time is stored in epoch seconds, the same unit preload_interstitial
                // compares against interstitial_delay.
                Long now = System.currentTimeMillis() / 1000;
                DatabaseManager.getInstance(context).variable_set("last_interstitial", String.valueOf(now));
            } catch (Exception e) {
            }


            interstitial.show(StationsActivity.this);
            show_interstitial = false;
            interstitial_is_showing = true;

            // Both dismissal and show failure lead on to the station the user picked, so the tap
            // is never lost.
            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // preload another interstitial
                    preload_interstitial();
                    // if interstitial is on display is showing_interstitial is true
                    interstitial_is_showing = false;
                    interstitial_status = EnumAdStatus.PENDING;
                    open_station_activity(current_station, false);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // if interstitial is on display is showing_interstitial is true
                    interstitial_status = EnumAdStatus.PENDING;
                    open_station_activity(current_station, false);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    interstitial = null;
                    interstitial_status = EnumAdStatus.PENDING;
                }
            });
            return true;
        }
        return false;
    }


    /**
     * @return AdSize
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Converts pixels to density-independent pixels for the adaptive banner, for example 1080
        // px at density 2.625 gives 411 dp.
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * load_ad
     */
    public void load_ad() {
        try {
            // Called from the delayed setup and on every configuration change; each call hides the
            // native ad, tears down the old banner and builds a new one sized for the current
            // width.
            MobileAds.initialize(this);
            nativeFrameLayout.setVisibility(View.GONE);
            if (adView != null) {
                adView.setVisibility(View.GONE);
                layout_ads.removeView(adView);
                adView.destroy();
            }
            load_normal_ad(true);
        } catch (final Exception e) {
        }
    }

    /**
     * load_normal_ad
     */
    public void load_normal_ad(final boolean reload) {
        AdSize adSize = getAdSize();
        // Create the adView.
        adView = new AdView(this);
        adView.setAdUnitId(getString(resources.getIdentifier("ad_unit_id", "string", packageName)));
        adView.setAdSize(adSize);
        layout_ads.addView(adView);

        // The banner stays hidden until onAdLoaded, so an empty slot never takes space.
        adView.setVisibility(View.GONE);
        // download and show ads
        AdRequest adRequest = AdManager.getInstance().getAdRequest();
        adView.loadAd(adRequest);

        // set add listener
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // With reload true a failed banner falls back to a native ad loaded with reload
                // false, whose own failure therefore stops there: load_ad -> banner fails ->
                // native fails -> no more requests.
                if (reload) {
                    load_native_adv_ad(false);
                }
            }

            @Override
            public void onAdLoaded() {
                layout_ads.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
                nativeFrameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * @param reload
     */
    public void load_native_adv_ad(final boolean reload) {
        String id;
        // Test devices use a separate native ad unit id from the real one.
        if (ads_is_test_device) {
            id = getString(resources.getIdentifier("admob_nat_adv_test", "string", packageName));
        } else {
            id = getString(resources.getIdentifier("admob_nat_adv", "string", packageName));
        }

        AdLoader adLoader = new AdLoader.Builder(this, id).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // Show the ad.
                boolean with_icon;
                String section;

                // An ad without an icon uses the plain layout, whose icon slot is then filled from
                // the ad's first image.
                if (unifiedNativeAd.getIcon() == null) {
                    section = "ad_unified";
                    with_icon = false;
                } else {
                    section = "ad_unified_with_icon";
                    with_icon = true;
                }

                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(resources.getIdentifier(section, "layout", packageName), null);
                // Populate the ad view with the ad assets.
                populateUnifiedNativeAdView(unifiedNativeAd, adView, with_icon);

                // Only one container is visible at a time: the banner container is hidden and the
                // frame is emptied before the native view is added.
                layout_ads.setVisibility(View.GONE);
                nativeFrameLayout.removeAllViews();
                nativeFrameLayout.addView(adView);
                nativeFrameLayout.setVisibility(View.VISIBLE);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (reload) {
                    load_normal_ad(false);
                }
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * populateUnifiedNativeAdView
     *
     * @param nativeAd
     * @param adView
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean with_icon) {
        // Icon source is the ad icon or, for the plain layout, the first image; an ad without
        // images leaves it null and the icon view is hidden.
        NativeAd.Image icon = null;
        try {
            if (with_icon) {
                icon = nativeAd.getIcon();
            } else {
                List<NativeAd.Image> images = nativeAd.getImages();

                if (images.size() > 0) {
                    icon = images.get(0);
                }
            }
        } catch (Exception e) {
        }

        try {
            // Each asset is bound in its own try so a missing view or missing asset hides only
            // that view; for example, an ad without a star rating throws on toString() and only
            // the rating bar is hidden.
            adView.setIconView(adView.findViewById(resources.getIdentifier("ad_icon", "id", packageName)));
            if (icon == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            }
        } catch (Exception e) {
            adView.getIconView().setVisibility(View.GONE);
        }

        try {
            adView.setHeadlineView(adView.findViewById(resources.getIdentifier("ad_headline", "id", packageName)));
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        } catch (Exception e) {
            adView.getHeadlineView().setVisibility(View.GONE);
        }

        try {
            adView.setBodyView(adView.findViewById(resources.getIdentifier("ad_body", "id", packageName)));
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        } catch (Exception e) {
            adView.getBodyView().setVisibility(View.GONE);
        }

        try {
            adView.setCallToActionView(adView.findViewById(resources.getIdentifier("ad_cta", "id", packageName)));
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        } catch (Exception e) {
            adView.getCallToActionView().setVisibility(View.GONE);
        }

        try {
            adView.setStarRatingView(adView.findViewById(resources.getIdentifier("ad_rating_bar", "id", packageName)));
            ((RatingBar) adView.getStarRatingView()).setRating(Float.parseFloat(nativeAd.getStarRating().toString()));
        } catch (Exception e) {
            adView.getStarRatingView().setVisibility(View.GONE);
        }

        try {
            adView.setPriceView(adView.findViewById(resources.getIdentifier("ad_price", "id", packageName)));
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        } catch (Exception e) {
            adView.getPriceView().setVisibility(View.GONE);
        }

        // Must come after all asset views are registered, so the SDK knows which views belong to
        // the ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * onNewIntent
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent current, which onCreateOptionsMenu reads when it replays a
        // search.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * handleIntent
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // Setting the SearchView text fires onQueryTextChange, which filters the list; passing
            // false as the submit flag means no new search is submitted.
            SearchView searchView = (SearchView) mMenu.findItem(resources.getIdentifier("menu_search", "id", packageName)).getActionView();
            searchView.setQuery(query, false);
        }
    }

    /**
     * Handles clicks on the player bar
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Tapping the bar's image or name reopens the current station; same_station is true only
        // while playing, which also triggers an immediate song name refresh.
        if (v.getId() == resources.getIdentifier("play_station_image", "id", packageName) || v.getId() == resources.getIdentifier("play_station_name", "id", packageName)) {
            if (audioPlayerService.isPlaying()) {
                open_station_activity(current_station, true);
            } else {
                open_station_activity(current_station, false);
            }
        } else if (v.getId() == resources.getIdentifier("player_button", "id", packageName)) {
            // A player button tap is also used as a chance to preload an interstitial for the next
            // station tap.
            preload_interstitial();
            // open station
            if (audioPlayerService.isPlaying()) {
                // stop player
                audioPlayerService.stopAudio(true);
                playerStopped();
            } else {
                // A station with an empty streaming URL is not played; the button then does
                // nothing.
                if (!audioPlayerService.getStation().getStreaming().equals("")) {
                    // start player
                    play_station_image.setVisibility(View.GONE);
                    progressBarLoading.setVisibility(View.VISIBLE);
                    // The bar switches to loading (spinner, stop glyph) at once, before the
                    // service reports its state.
                    player_button.setText(icon_stop);

                    // play
                    audioPlayerService.playAudio();
                }
            }
        } else if (v.getId() == resources.getIdentifier("favorite_station", "id", packageName)) {
            change_favorite();
        } else if (v.getId() == resources.getIdentifier("song_name", "id", packageName) || v.getId() == resources.getIdentifier("song_image", "id", packageName) || v.getId() == resources.getIdentifier("song_image_search", "id", packageName)) {
            // Guards against a missing view or text before reading the song name.
            if (song_name == null || song_name.getText() == null || song_name.getText().toString() == null) {
                return;
            }

            // get song_name
            final String song_name_ = song_name.getText().toString().trim();
            if (!song_name_.equals("")) {
                // The service is told the browser screen is in front so its notification matches,
                // then the trimmed song name is passed to BrowserActivity.
                audioPlayerService.setCurrent_activity("song_name_activity");
                audioPlayerService.rebuildNotification();
                Intent i = new Intent(this, BrowserActivity.class);
                i.putExtra("song_name", song_name_);
                startActivity(i);
            }
        }
    }

    /**
     * onKeyLongPress
     *
     * @param keyCode
     * @param event
     * @return boolean
     */
    @Override
    public boolean onKeyLongPress(final int keyCode, final KeyEvent event) {
        // Long-presses of the call key are consumed here and not passed on.
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            // stop call back
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * onKeyUp
     *
     * @param keyCode
     * @param event
     * @return boolean
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            // stop call back
            if (event.isTracking() && !event.isCanceled()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * onKeyDown
     *
     * @param keyCode
     * @param event
     * @return boolean
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back never finishes this screen normally: with no service it exits, while playing it
        // moves the task to the back, while preparing it asks the user, and when idle it exits the
        // whole app.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back pressed
            if (audioPlayerService == null) {
                exit();
            } else if (audioPlayerService.isPlayerStarted()) {
                try {
                    moveTaskToBack(true);
                } catch (Exception ex) {
                }
            } else if (audioPlayerService.isPreparing()) {
                // prepare dialog
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(resources.getIdentifier("player_is_preparing", "string", packageName)))
                        .setCancelable(false)
                        .setPositiveButton(getString(resources.getIdentifier("minimize_and_wait", "string", packageName)), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                try {
                                    moveTaskToBack(true);
                                } catch (Exception ex) {
                                }
                            }
                        })
                        .setNegativeButton(getString(resources.getIdentifier("exit", "string", packageName)), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                exit();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            } else {
                exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onConfigurationChanged
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The adaptive banner size depends on screen width, so a rotation reloads the ad.
        super.onConfigurationChanged(newConfig);
        // reload the banner for the new screen size
        load_ad();
    }

    /**
     * @param notice
     */
    public void show_notice(final Notice notice) {
        // One non-cancelable dialog per notice; "see more" opens the notice link with ACTION_VIEW
        // and "continue" just closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(notice.getNotice())
                .setCancelable(false)
                .setPositiveButton(getString(resources.getIdentifier("see_more", "string", packageName)), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getLink()));
                        startActivity(i);
                    }
                })
                .setNegativeButton(getString(resources.getIdentifier("_continue", "string", packageName)), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * @return device details
     */
    public String android_log_details() {
        // Builds a multi-line text of the time and Build fields, for example "\nDATE: 01-02-2020
        // 10:00:00.\nMODEL: ..."; it is only used as analytics data in error reports.
        final String date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        String details = "";

        try {
            details = "\nDATE: " + date + "." +
                    "\nMODEL: " + Build.MODEL + "." +
                    "\nDEVICE: " + Build.DEVICE + "." +
                    "\nBRAND: " + Build.BRAND + "." +
                    "\nDISPLAY: " + Build.DISPLAY + "." +
                    "\nBOARD: " + Build.BOARD + "." +
                    "\nHOST: " + Build.HOST + "." +
                    "\nMANUFACTURER: " + Build.MANUFACTURER + "." +
                    "\nPRODUCT: " + Build.PRODUCT + ".";
        } catch (Exception e) {
        }
        return details;
    }

    /**
     * open_station_activity
     *
     * @param station
     */
    public void open_station_activity(Station station, boolean same_station) {
        // check station is good
        if (station == null) {
            // add report
            ga_track_action("main screen", "error", "open_station_activity", "Station is null. ", android_log_details(), 0);
            return;
        }

        Intent i = new Intent(this, StationActivity.class);
        i.putExtra("station_nid", station.getNid());
        // same_station tells StationActivity the station is the one already playing.
        i.putExtra("same_station", same_station);
        startActivity(i);

        // update song name on station activity if player is on
        if (same_station && show_song_name) {
            volley_update_song_name();
        }
    }

    /**
     * This method change the station favorite
     */
    public void change_favorite() {
        try {
            // Reloads the playing station from the database so the toggle works on the stored
            // flag, then saves it, hands it to the service and redraws the list; a null service or
            // station ends in the catch with no change.
            Station station = DatabaseManager.getInstance(context).station_load(audioPlayerService.getStation().getNid());
            if (station.getFavorite().equals("Y")) {
                station.setFavorite("N");
                button_favorite_station.setTextColor(color_not_selected);
            } else {
                station.setFavorite("Y");
                button_favorite_station.setTextColor(color_selected);
            }

            DatabaseManager.getInstance(context).station_save(station);
            audioPlayerService.setStation(station);
            refresh_listview();
        } catch (Exception ex) {
        }
    }

    /**
     * onStationPlay
     *
     * @param station
     */
    @Override
    public void onStationPlay(Station station) {
        if (audioPlayerService != null && station != null) {
            // if is the same station and it's playing, retrieve the station from the database (to get update selection
            // and launch intent to activity
            station = DatabaseManager.getInstance(context).station_load(station.getNid());
            // Tapping the station that is already playing goes straight to its screen, with no
            // interstitial.
            if (audioPlayerService.getStation() != null && audioPlayerService.getStation().getNid() == station.getNid() && audioPlayerService.isPlaying()) {
                audioPlayerService.setStation(station);
                open_station_activity(station, true);
            } else {
                // Stored first because the interstitial callbacks open current_station after the
                // ad closes.
                current_station = station;
                preload_interstitial();
                // The preload just above is async, so display_interstitial succeeds only for an ad
                // loaded by an earlier call.
                if (!display_interstitial()) {
                    open_station_activity(station, false);
                }
            }
        }
    }

    /**
     * onPageScrolled
     *
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * onPageSelected
     *
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Each tab change reloads the visible list with the current search text.
        refresh_listview();
    }

    /**
     * onPageScrollStateChanged
     *
     * @param state
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * start_play
     */
    public void start_play() {
        // Started by the "play" broadcast from StationActivity: plays current_station, shows
        // loading, redraws the bar and logs the play to analytics.
        audioPlayerService.playAudio(current_station);
        playerLoading();
        updateStation(current_station.getNid());
        add_station_tracking(current_station.getNid(), current_station.getName());
    }

    /**
     * add_station_tracking
     *
     * @param nid
     * @param name
     */
    public void add_station_tracking(int nid, String name) {
        ga_track_action("main screen", "ui_action", "button_press", "Playing", name, nid);
    }

    /**
     * @param location
     * @param item_category
     * @param item
     * @param item_press
     * @param item_id
     */
    public void ga_track_action(String location, String item_category, String item, String item_press, String item_id, int nid_to_get_name) {
        // add report
        Bundle params = new Bundle();
        // The arguments map onto analytics params; ITEM_ID joins nid and item_id, for example nid
        // 42 with "Radio X" gives "42 (Radio X)".
        params.putString(FirebaseAnalytics.Param.LOCATION, location);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item_category);
        params.putString(FirebaseAnalytics.Param.ORIGIN, item);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(nid_to_get_name) + " (" + item_id + ")");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, item_id);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, item_press);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * @param nid
     */
    public void updateStation(int nid) {
        Station station = DatabaseManager.getInstance(context).station_load(nid);
        // An unknown nid leaves the bar and current_station unchanged.
        if (station == null) {
            return;
        }

        current_station = station;
        try {
            // An inline Base64 image is decoded and shown directly; otherwise LazyBitmapManager
            // loads the station's bitmap into the view.
            if (!station.getImagen().equals("")) {
                byte[] decodedString = Base64.decode(station.getImagen(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                // show image
                play_station_image.setImageBitmap(decodedByte);
                // remove background
                play_station_image.setBackgroundColor(Color.TRANSPARENT);
            } else {
                LazyBitmapManager.getInstance().loadStationBitmap(station.getNid(), play_station_image, Bitmap.CompressFormat.WEBP);
            }
        } catch (Exception e) {
        }

        // add_playback
        station.add_playback();

        DatabaseManager.getInstance(context).station_save(station);

        station_name.setText(station.getName());
        if (station.getFavorite().equals("Y")) {
            button_favorite_station.setTextColor(color_selected);
        } else {
            button_favorite_station.setTextColor(color_not_selected);
        }
    }

    /**
     * playerLoading
     */
    public void playerLoading() {
        // Loading state: song name cleared and hidden, bar shown with spinner in place of the
        // station image, stop glyph on the button.
        song_name.setText("");
        player_buttons_wrapper.setVisibility(View.VISIBLE);
        song_name_wrapper.setVisibility(View.GONE);
        play_station_image.setVisibility(View.GONE);
        progressBarLoading.setVisibility(View.VISIBLE);
        player_button.setText(icon_stop);
    }

    /**
     * playerStarted
     */
    public void playerStarted() {
        // start event
        player_buttons_wrapper.setVisibility(View.VISIBLE);
        // Started state swaps the spinner back for the station image, redraws station details,
        // reports the station as working and restarts the song name polling.
        progressBarLoading.setVisibility(View.GONE);
        play_station_image.setVisibility(View.VISIBLE);
        player_button.setText(icon_stop);
        // update info
        updateStation(audioPlayerService.getStation().getNid());
        notify_station_is_right();
        // call thread update song name
        start_thread();
    }

    /**
     * playerStopped
     */
    public void playerStopped() {
        // Stopped state keeps the bar visible with the play glyph and ends the song name polling.
        song_name_wrapper.setVisibility(View.GONE);
        progressBarLoading.setVisibility(View.GONE);
        play_station_image.setVisibility(View.VISIBLE);
        player_button.setText(icon_play);
        player_button.setClickable(true);

        // stop thread update song name
        stop_thread();
    }

    /**
     * playerStoppedBySleep
     */
    public void playerStoppedBySleep() {
        playerStopped();
        Toast.makeText(getApplicationContext(), getString(resources.getIdentifier("player_stopped_by_sleep", "string", packageName)), Toast.LENGTH_LONG).show();
    }

    /**
     * playerException
     */
    public void playerException() {
        try {
            // After the stopped state the whole bar is hidden, since the station could not be
            // played.
            playerStopped();
            player_buttons_wrapper.setVisibility(View.GONE);
            song_name_wrapper.setVisibility(View.GONE);

            // Nid 0 is used when the service or its station is missing; getStation() below then
            // fails and the catch ends the method silently.
            int station_nid = 0;
            if (audioPlayerService != null && audioPlayerService.getStation() != null) {
                station_nid = audioPlayerService.getStation().getNid();
            }

            refresh_station_info(station_nid, audioPlayerService.getStation());
            // Example with playback_attempts 3: failures 1 and 2 show a toast, 3 shows the report
            // dialog, 4 and 5 toast, 6 the dialog again; a value of 0 makes the modulo throw into
            // the catch, so nothing is shown.
            int times = offline_radios.containsKey(station_nid) ? offline_radios.get(station_nid) + 1 : 1;
            offline_radios.put(station_nid, times);
            //check number of times to activate a message
            if (times % playback_attempts == 0) {
                //show a dialog to notify about the station
                if (isResumed) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(resources.getIdentifier("could_not_be_reproduced_report", "string", packageName)))
                            .setCancelable(false)
                            .setPositiveButton(getString(resources.getIdentifier("notify", "string", packageName)), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    volley_notify_station_not_work();
                                }
                            })
                            .setNegativeButton(getString(resources.getIdentifier("_continue", "string", packageName)), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // While this screen is in the background the dialog request is broadcast on
                    // BROADCAST_SENDER for whichever screen is listening.
                    sendMessageToActivity("exception_show_dialog", "");
                }
            } else {
                //show toast about this
                Toast.makeText(getApplicationContext(), getString(resources.getIdentifier("could_not_be_reproduced", "string", packageName)), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * @param station_nid
     */
    public void refresh_station_info(int station_nid, Station station_playing) {
        // Epoch seconds, captured before any request so the callback stores this time as
        // last_check.
        int now = (int) (System.currentTimeMillis() / 1000);

        // load station
        station_aux = DatabaseManager.getInstance(context).station_load(station_nid);
        if (station_aux == null) {
            station_aux = DatabaseManager.getInstance(context).station_load(station_playing.getNid());
        }

        if (station_aux == null) {
            station_aux = station_playing;
        }

        // check time
        int last_check = station_aux.getLast_check();

        // generate url to send notification
        final String station_detail_url_final = station_detail_url.replace("station_nid", String.valueOf(station_nid));

        // A check happens at most every five minutes per station, for example now 1000 and
        // last_check 600 gives 400 > 300, so the server is asked.
        if ((now - last_check) > 5 * 60) {
            // get all stations
            ServiceHandler restClient = new ServiceHandler();
            restClient.addHeader("Content-Type", "Application/json");
            restClient.objectRequest(station_detail_url_final, Request.Method.GET, new ArrayMap<String, Object>(), Stations.class, new Response.Listener<Stations>() {
                @Override
                public void onResponse(Stations stations) {
                    if (stations != null && stations.getStations() != null && stations.getStations().length > 0) {
                        for (Station station : stations.getStations()) {
                            try {
                                // Only the entry matching station_aux's nid is applied: status 0
                                // from the server turns the local station off, otherwise
                                // unpublish_once is set; the loop stops after the first match.
                                if (station_aux != null && station != null && station_aux.getNid() == station.getNid()) {
                                    if (station.getStatus() == 0) {
                                        station_aux.setStatus(0); // if the station is down, set it off
                                    } else {
                                        station_aux.setUnpublish_once(1); // if the station was unpublished once, set this on one
                                    }
                                    station_aux.setLast_check(now);
                                    // save station
                                    DatabaseManager.getInstance(context).station_save(station_aux);

                                    // refresh listview
                                    refresh_listview();
                                    return;
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

        } else {
            // Within the five-minute window no request is made and only unpublish_once is set and
            // saved.
            station_aux.setUnpublish_once(1); // if the station was unpublished once, set this on one
            // save station
            DatabaseManager.getInstance(context).station_save(station_aux);

            // refresh listview
            refresh_listview();
        }
    }

    /**
     * resetPlayer
     */
    public void resetPlayer() {
        // A player reset reuses the loading state and adds a short toast.
        playerLoading();
        Toast.makeText(getApplicationContext(), getString(resources.getIdentifier("reset_player", "string", packageName)), Toast.LENGTH_SHORT).show();
    }

    /**
     * start_thread
     */
    public void start_thread() {
        // Does nothing when song names are turned off in resources.
        if (show_song_name == false) {
            return;
        }

        // The old thread only leaves its loop after its current sleep, so it may run for up to a
        // minute after stop_thread, but it then finishes without fetching again.
        if (thread_song_name != null && thread_song_name.isAlive()) {
            thread_song_name.stop_thread();
        }
        thread_song_name = null;

        // create thread
        thread_song_name = new ThreadSongName();
        thread_song_name.start();
    }

    /**
     * stop_thread
     */
    public void stop_thread() {
        if (thread_song_name != null) {
            thread_song_name.stop_thread();
        }
        // Hides the song name right away instead of waiting for the thread to end.
        song_name_wrapper.setVisibility(View.GONE);
        thread_song_name = null;
    }

    /**
     * onCreateOptionsMenu
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Stored for handleIntent and the consent callback, which both look up items from it
            // later.
            mMenu = menu;
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(resources.getIdentifier("main", "menu", packageName), menu);

            // Get the SearchView and set the searchable configuration
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(resources.getIdentifier("menu_search", "id", packageName)).getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(false);
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
            // a search intent that started the screen came before the menu
            handleIntent(getIntent());
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * onOptionsItemSelected
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == resources.getIdentifier("action_exit", "id", packageName)) {
            // Each branch returns true for items handled here; unknown items return false.
            exit();
            return true;
        } else if (item.getItemId() == resources.getIdentifier("action_sleep_timer", "id", packageName)) {
            Intent i = new Intent(this, SleepTimerActivity.class);
            startActivity(i);
            return true;
        } else if (item.getItemId() == resources.getIdentifier("action_consent", "id", packageName)) {
            loadGoogleConsentForm(true);
            return true;
        } else if (item.getItemId() == resources.getIdentifier("menu_search", "id", packageName)) {
            return true;
        } else {
            return false;
        }
    }

    private void refresh_listview() {
        // Normalizes a missing query to empty text before filtering.
        if (search_station == null || search_station.equals(null)) {
            search_station = "";
        }

        // Refreshes the list of the current tab with the query, then re-registers this activity as
        // the station-play listener.
        adapter.refresh_data(viewPager.getCurrentItem(), search_station);
        set_listview_listener();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView; filtering already happens as the user
        // types.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters live on every keystroke.
        search_station = newText;
        refresh_listview();

        return true;
    }

    @Override
    public boolean onClose() {
        // Closing the search clears the filter; returning false lets the SearchView collapse
        // normally.
        search_station = "";
        refresh_listview();

        return false;
    }

    /**
     * runtimeEnableAutoInit
     */
    public void runtimeEnableAutoInit() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    /**
     * Stores the current remote config values and fetches new ones
     */
    private void remote_config_fetch_values() {

        // Runs from the remote config broadcast; before the delayed onCreate setup,
        // sharedPreferences and mFirebaseRemoteConfig are null and the broadcast receiver's catch
        // absorbs the failure.
        runtimeEnableAutoInit();
        // added update values to be fired even if there is no update
        remote_config_update_values();

        // check if last call is stale
        if (sharedPreferences.getBoolean("CONFIG_STALE", false)) {
            // reset the stale flag
            sharedPreferences.edit().putBoolean("CONFIG_STALE", false).apply();
        }

        // After a successful fetch and activation the values are written again; the Boolean result
        // is not checked.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            remote_config_update_values();
                        }
                    }
                });

    }

    private void remote_config_update_values() {
        // Each key is read in its own try, so a failing read stores an empty string; an empty
        // stored value later makes onCreate fall back to its defaults.
        String interstitial_frequency = "";
        try {
            interstitial_frequency = mFirebaseRemoteConfig.getString("interstitial_frequency");
        } catch (Exception e) {
        }
        String interstitial_quantity = "";
        try {
            interstitial_quantity = mFirebaseRemoteConfig.getString("interstitial_quantity");
        } catch (Exception e) {
        }

        String domain_to_use = "";
        try {
            domain_to_use = mFirebaseRemoteConfig.getString("domain_to_use");
        } catch (Exception e) {
        }

        DatabaseManager.getInstance(context).variable_set("interstitial_frequency", interstitial_frequency.trim());
        DatabaseManager.getInstance(context).variable_set("interstitial_quantity", interstitial_quantity.trim());
        DatabaseManager.getInstance(context).variable_set("domain_to_use", domain_to_use.trim());
    }

    /**
     * sendMessageToActivity
     *
     * @param action
     * @param extra
     */
    private void sendMessageToActivity(String action, String extra) {
        // Broadcasts on this activity's own action name, which other screens listen for, for
        // example close_activity or set_song_name.
        Intent intent = new Intent(StationsActivity.BROADCAST_SENDER);
        // You can also include some extra data.
        intent.putExtra(StationsActivity.BROADCAST_MESSAGE, action);
        intent.putExtra(StationsActivity.BROADCAST_EXTRA, extra);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Stops the player, closes the activities and kills the process
     */
    public void exit() {
        if (audioPlayerService != null) {
            // Tears down the service's playback by calling its onDestroy directly, then tells
            // other screens to close.
            audioPlayerService.onDestroy();
        }

        sendMessageToActivity("close_activity", "");
        final Handler handler = new Handler();
        // The 250 ms delay gives the close broadcast time to be delivered before the process is
        // killed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }, 250);
    }


    /**
     * set_listview_listener
     */
    public void set_listview_listener() {
        adapter.setOnStationPlay(this);
    }

    /**
     * Refreshes the song name every minute
     */
    public class ThreadSongName extends Thread {
        /**
         * Volatile so a stop_thread call from the UI thread is seen by the loop.
         */
        private volatile boolean execute = true;

        public void stop_thread() {
            execute = false;
        }

        public void run() {
            // Posts a fetch to the UI thread right away, then every 60 seconds until stopped; an
            // interrupt only logs and the loop goes on.
            while (execute) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //start update screen service
                            volley_update_song_name();
                        }
                    });
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ThreadGetImages
     */
    public class ThreadGetImages extends Thread {
        /**
         * Same loop as ThreadSongName: posts volley_update_song_name to the UI thread, then sleeps
         * 60 seconds, until stop_thread clears the flag.
         */
        private boolean execute = true;

        public void stop_thread() {
            execute = false;
        }

        public void run() {
            while (execute) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //start update screen service
                            volley_update_song_name();
                        }
                    });
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Waits briefly for the interstitial, then closes the loading dialog and loads the notices
     */
    private class ShowNoticesTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Waits 2 seconds, then, if an interstitial was requested, polls up to three more
            // times a second apart; for example an ad ready after 1.5 s of polling ends the wait
            // at the second poll, about 4 s in all.
            try {
                // wait for the timer
                final int sleep_time = 2000; // miliseconds
                // sleeps the tab
                Thread.sleep(sleep_time);
            } catch (InterruptedException e) {
            }

            // wait for the interstitial
            if (show_interstitial) {
                for (int i = 0; i < 3; i++) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    try {
                        // A null ad keeps waiting; a READY status ends the wait early.
                        if (interstitial == null) {
                            continue;
                        } else if (interstitial_status == EnumAdStatus.READY) {
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // return true yes
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Dismisses the loading dialog if still shown, then loads notices and hooks up
                // station taps.
                if (dialog_delay != null && dialog_delay.isShowing()) {
                    dialog_delay.dismiss();
                }
                volley_get_app_notices();
            } catch (Exception e) {
            }

            dialog_delay = null;
            set_listview_listener();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * volley_get_app_notices
     */
    public void volley_get_app_notices() {
        // get app notices.
        ServiceHandler restClient = new ServiceHandler();
        restClient.addHeader("Content-Type", "Application/json");

        ArrayMap<String, Object> getParams = new ArrayMap<String, Object>();
        // Shows one dialog per returned notice, so several notices open stacked dialogs; errors
        // are ignored.
        restClient.objectRequest(app_notices_url, Request.Method.GET, getParams, Notices.class, new Response.Listener<Notices>() {
            @Override
            public void onResponse(Notices notices) {
                if (notices != null && notices.getNotices() != null && notices.getNotices().length > 0) {
                    for (Notice notice : notices.getNotices()) {
                        show_notice(notice);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * volley_update_song_name
     */
    public void volley_update_song_name() {
        // and get update information from the server
        ServiceHandler restClient = new ServiceHandler();
        restClient.addHeader("Content-Type", "Application/json");
        Map<String, Object> getParams = new ArrayMap<String, Object>();
        try {
            // Sends the playing station's nid as id; with no service or station the request goes
            // out without it.
            getParams.put("id", audioPlayerService.getStation().getNid());
        } catch (Exception ex) {
        }
        restClient.objectRequest(song_name_url, Request.Method.GET, getParams, SongName.class, new Response.Listener<SongName>() {
            @Override
            public void onResponse(SongName response) {
                // A non-empty name is shown in the bar and forwarded to StationActivity; an empty
                // name or an error hides the song name row.
                if (response != null && !response.getName().equals("")) {
                    song_name.setText(response.getName());
                    sendMessageToActivity("set_song_name", response.getName());
                    song_name_wrapper.setVisibility(View.VISIBLE);
                } else {
                    song_name_wrapper.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                song_name_wrapper.setVisibility(View.GONE);
            }
        });
    }


    /**
     * volley_notify_station_not_work
     */
    public void volley_notify_station_not_work() {
        // notify station to server.
        ServiceHandler restClient = new ServiceHandler();
        restClient.addHeader("Content-Type", "Application/json");

        Map<String, Object> getParams = new ArrayMap<String, Object>();
        // Reports the playing station as broken with nid, URL-encoded name and stream URL and the
        // app name; an encoding failure leaves later params out.
        try {
            getParams.put("nid", audioPlayerService.getStation().getNid());
            getParams.put("name", URLEncoder.encode(audioPlayerService.getStation().getName(), "UTF-8"));
            getParams.put("url", URLEncoder.encode(audioPlayerService.getStation().getStreaming(), "UTF-8"));
            getParams.put("app", URLEncoder.encode(static_app_name, "UTF-8"));
        } catch (Exception e) {
        }

        restClient.objectRequest(station_bad_url, Request.Method.GET, getParams, Object.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
                // Confirms the report with a toast only after the server answers.
                Toast.makeText(getApplicationContext(), getString(resources.getIdentifier("notify_sent", "string", packageName)), Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * notify_station_is_right
     */
    public void notify_station_is_right() {
        // notify station to server.
        ServiceHandler restClient = new ServiceHandler();
        restClient.addHeader("Content-Type", "Application/json");

        Map<String, Object> getParams = new ArrayMap<String, Object>();
        // Same params as the failure report, sent to the working-station URL each time playback
        // starts; the answer is ignored.
        try {
            getParams.put("nid", audioPlayerService.getStation().getNid());
            getParams.put("name", URLEncoder.encode(audioPlayerService.getStation().getName(), "UTF-8"));
            getParams.put("url", URLEncoder.encode(audioPlayerService.getStation().getStreaming(), "UTF-8"));
            getParams.put("app", URLEncoder.encode(static_app_name, "UTF-8"));
        } catch (Exception e) {
        }

        restClient.objectRequest(station_good_url, Request.Method.GET, getParams, Object.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object object) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * @param force show the form even if consent is not required
     */
    public void loadGoogleConsentForm(final boolean force) {
        // Loads a consent form; the form is shown only when forced from the menu or when the
        // status is REQUIRED.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        StationsActivity.this.consentForm = consentForm;
                        if (force ||
                                consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    StationsActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // After dismissal a new form is loaded without
                                            // forcing, so another one is ready if consent is still
                                            // REQUIRED.
                                            StationsActivity.this.loadGoogleConsentForm(false);
                                            // Handle dismissal by reloading form.
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError loadError) {
                        // Handle the error.
                    }
                });
    }

    /**
     * Action name and extra keys for the local broadcasts this screen sends; receivers elsewhere
     * read the same keys.
     */
    public static final String BROADCAST_SENDER = "stations_activity";
    public static final String BROADCAST_MESSAGE = "message";
    public static final String BROADCAST_EXTRA = "extra";
}
//------------------------------------------------------------------------------------------------------
