/*
 * Shows the detail screen for one radio station and keeps its controls in step with playback.
 * onCreate builds the header and an unattached details popup, then schedules init, which loads the
 * station record named by the intent's station_nid and fills both. Playback itself runs elsewhere:
 * this screen sends commands on the local broadcast action "station_activity" and reacts to codes
 * and commands arriving on "audio_player_service" and "stations_activity". It also fills an ad
 * slot with either a banner or a native ad, and it requests user consent status, showing a consent
 * form when required or when asked from the menu.
 */
package com.soldelia.baseradio.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.soldelia.baseradio.controller.AdManager;
import com.soldelia.baseradio.models.LazyBitmapManager;
import com.soldelia.baseradio.models.Station;
import com.soldelia.baseradio.utils.data.DatabaseManager;

import java.util.List;

/**
 * Serves as the click listener for its own views. onClick tells them apart by comparing each view
 * id with ids looked up by resource name at runtime.
 */
public class StationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the last form delivered to loadGoogleConsentForm's success listener.
     */
    private ConsentForm consentForm;
    /**
     * Set in onCreate before the consent update request. The update listener and
     * loadGoogleConsentForm both read its status, so they depend on onCreate having run first.
     */
    private ConsentInformation consentInformation;

    private LinearLayout layout_ads;
    private LinearLayout layout_frequency;
    private LinearLayout layout_website;
    private LinearLayout layout_facebook;

    private ProgressBar pb_loading;

    /**
     * A text view used as the play/stop button. Its text is a string resource id, icon_play or
     * icon_stop, drawn in the solid icon typeface.
     */
    private TextView btn_action;
    private TextView btn_more;
    private TextView btn_favorite;
    private TextView btn_facebook;
    private TextView btn_website;
    private Button btn_close;

    /**
     * The fields ending in 2 belong to popupView, the details popup, not to the activity layout.
     * They mirror the header's logo, name and song.
     */
    private TextView icon_song_name2;
    private ImageView img_radio_logo2;
    private TextView txt_radio_name2;
    private TextView txt_song_name2;
    private TextView txt_long_description;
    private TextView txt_frequency;
    private TextView txt_website;
    private TextView txt_facebook;
    private TextView icon_frequency;

    private ImageView img_radio_logo;
    private TextView txt_radio_name;
    private TextView txt_song_name;

    private Typeface typefaceBold;
    private Typeface typefaceRegular;
    private Typeface typefaceItalic;
    private Typeface typefaceFA5Brands;
    private Typeface typefaceFA5Regular;
    private Typeface typefaceFA5Solid;

    /**
     * Both are registered at the end of onCreate and unregistered in onDestroy, and both use the
     * local broadcast bus only.
     */
    private BroadcastReceiver receiver_activity;
    private BroadcastReceiver receiver_service;

    /**
     * The action string of every intent this screen sends. Incoming messages arrive on different
     * actions, "audio_player_service" and "stations_activity".
     */
    public static final String BROADCAST_SENDER  = "station_activity";
    /**
     * The message key carries the command, and the extra key an optional argument such as the song
     * name for set_song_name.
     */
    public static final String BROADCAST_MESSAGE = "message";
    public static final String BROADCAST_EXTRA   = "extra";

    /**
     * True while the button shows the stop icon. onClick reads it to decide whether a press sends
     * "stop" or "play".
     */
    private boolean is_playing;
    private boolean extra_info_status;
    /**
     * Read by load_native_adv_ad to choose the test or live native ad unit. init sets it before
     * each of its load_ad calls, so a load triggered earlier, by a configuration change, sees
     * false.
     */
    private boolean ads_is_test_device;
    /**
     * Taken from the intent's same_station extra. True means the player is already on this
     * station, so init shows stop without sending play.
     */
    private boolean same_station;

    private RelativeLayout top_bar;
    private LinearLayout container_extra_info;

    private Animation animation_slide_open;
    private Animation animation_slide_close;

    /**
     * These hold string resource ids resolved by name and passed straight to setText.
     */
    private int icon_heart;
    private int icon_play;
    private int icon_stop;
    private Resources resources;
    private String packageName;
    /**
     * Inflated once in onCreate with no parent. Every PopupWindow opened from btnMore reuses it,
     * so its child views keep their content between openings.
     */
    private View popupView;
    /**
     * The current banner only. load_ad removes and destroys any earlier one before a new one is
     * made, and resume, pause and destroy are forwarded to it when it is not null.
     */
    private AdView adView;
    /**
     * Hosts the native ad view. It is hidden whenever a banner loads, and layout_ads is hidden
     * whenever a native ad loads.
     */
    private FrameLayout nativeFrameLayout;
    private Context context;
    /**
     * Set in onCreateOptionsMenu. It can still be null when the consent update returns, so that
     * listener wraps the lookup in a try and skips the item when it stays null.
     */
    private Menu mMenu;
    //station data
    private String station_name;
    /**
     * Base64-encoded image data. An empty string makes init load the logo lazily by station id
     * instead.
     */
    private String station_logo;
    private String station_logo_url_webp;
    private String station_description;
    private String station_frequency;
    private String station_website;
    private String station_facebook;
    /**
     * "Y" marks a favorite. Any other value shows the outline heart.
     */
    private String station_favorite;
    private int station_nid;
    /**
     * True only when the stored variable inline_adaptive_banners is exactly "1". It selects
     * banner-first loading with the inline size, instead of native-first loading with the anchored
     * size.
     */
    private boolean inline_adaptive_banners;

    /**
     * Every layout, view, string, menu and animation here is found by name through getIdentifier
     * against this package. A renamed resource is therefore not caught at build time, and
     * getIdentifier returns 0 for it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //_________________________________ Instance variables
        this.resources   = this.getResources();
        this.packageName = this.getPackageName();

        this.context = this.getApplicationContext();
        // DatabaseManager is initialised here, before the getInstance call below and the one in
        // init.
        DatabaseManager.init(this.context);

        setContentView(this.resources.getIdentifier("activity_station", "layout", this.packageName));
        this.img_radio_logo = this.findViewById(this.resources.getIdentifier("imgRadioLogo", "id", this.packageName));
        this.txt_radio_name = this.findViewById(this.resources.getIdentifier("txtRadioName", "id", this.packageName));
        this.txt_song_name  = this.findViewById(this.resources.getIdentifier("textSongName", "id", this.packageName));

        this.btn_action    = this.findViewById(this.resources.getIdentifier("btnAction", "id", this.packageName));
        this.btn_more      = this.findViewById(this.resources.getIdentifier("btnMore", "id", this.packageName));
        this.btn_favorite  = this.findViewById(this.resources.getIdentifier("btnFavorites", "id", this.packageName));
        this.pb_loading    = this.findViewById(this.resources.getIdentifier("loading_station", "id", this.packageName));
        this.layout_ads    = this.findViewById(this.resources.getIdentifier("layout_ads", "id", this.packageName));
        this.nativeFrameLayout = this.findViewById(this.resources.getIdentifier("fl_adplaceholder", "id",this.packageName));

        this.icon_heart = this.resources.getIdentifier("fa_icon_heart", "string", this.packageName);
        this.icon_play  = this.resources.getIdentifier("fa_icon_play", "string", this.packageName);
        this.icon_stop  = this.resources.getIdentifier("fa_icon_stop", "string", this.packageName);

        this.typefaceRegular        = Typeface.createFromAsset(getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        this.typefaceBold           = Typeface.createFromAsset(getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");
        this.typefaceItalic         = Typeface.createFromAsset(getAssets(), "fonts/OpenSans/OpenSans-RegularItalic.ttf");
        this.typefaceFA5Brands      = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome5/FontAwesome5FreeBrands.otf");
        this.typefaceFA5Regular     = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome5/FontAwesome5FreeRegular.otf");
        this.typefaceFA5Solid       = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome5/FontAwesome5FreeSolid.otf");
        this.animation_slide_open   = AnimationUtils.loadAnimation(this.context, this.resources.getIdentifier("slide_open","anim", this.packageName));
        this.animation_slide_close  = AnimationUtils.loadAnimation(this.context, this.resources.getIdentifier("slide_close","anim", this.packageName));

        this.top_bar = this.findViewById(this.resources.getIdentifier("top_bar", "id", this.packageName));

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so its views exist before any popup is shown and init can fill
        // them ahead of time.
        this.popupView = inflater.inflate(this.resources.getIdentifier("popup_station_details", "layout", this.packageName),
                null);
        this.container_extra_info  = this.popupView.findViewById(this.resources.getIdentifier("containerExtraInfo", "id", this.packageName));

        this.icon_song_name2       = this.popupView.findViewById(this.resources.getIdentifier("iconSongName2", "id", this.packageName));
        this.img_radio_logo2       = this.popupView.findViewById(this.resources.getIdentifier("imgRadioLogo2", "id", this.packageName));
        this.txt_radio_name2       = this.popupView.findViewById(this.resources.getIdentifier("txtRadioName2", "id", this.packageName));
        this.txt_song_name2        = this.popupView.findViewById(this.resources.getIdentifier("textSongName2", "id", this.packageName));
        this.txt_long_description  = this.popupView.findViewById(this.resources.getIdentifier("txtLongDescription", "id", this.packageName));
        this.txt_frequency  = this.popupView.findViewById(this.resources.getIdentifier("txtFrequency", "id", this.packageName));
        this.txt_website    =  this.popupView.findViewById(this.resources.getIdentifier("txtWebSite", "id", this.packageName));
        this.txt_facebook   =  this.popupView.findViewById(this.resources.getIdentifier("txtFacebook", "id", this.packageName));
        this.btn_website    =  this.popupView.findViewById(this.resources.getIdentifier("btnWebSite", "id", this.packageName));
        this.btn_facebook   =  this.popupView.findViewById(this.resources.getIdentifier("btnFacebook", "id", this.packageName));

        this.icon_frequency = this.popupView.findViewById(this.resources.getIdentifier("iconFrequency", "id", this.packageName));

        this.layout_frequency = this.popupView.findViewById(this.resources.getIdentifier("containerFrequency", "id", this.packageName));
        this.layout_website   = this.popupView.findViewById(this.resources.getIdentifier("containerWebSite", "id", this.packageName));
        this.layout_facebook  = this.popupView.findViewById(this.resources.getIdentifier("containerFacebook", "id", this.packageName));

        this.btn_close      = this.popupView.findViewById(this.resources.getIdentifier("btnClose", "id", this.packageName));
        //_________________________________ Instance de actions
        this.btn_favorite.setText(this.icon_heart);
        // The heart glyph stays the same; set_favorite_image shows filled or outline by switching
        // between the solid and regular typefaces.
        this.btn_action.setText(this.icon_play);

        this.txt_radio_name.setTypeface(this.typefaceBold);
        this.btn_action.setTypeface(this.typefaceFA5Solid);
        this.btn_more.setTypeface(this.typefaceFA5Solid);
        this.btn_facebook.setTypeface(this.typefaceFA5Brands);

        this.icon_frequency.setTypeface(this.typefaceFA5Solid);
        this.btn_website.setTypeface(this.typefaceFA5Solid);
        this.btn_favorite.setTypeface(this.typefaceFA5Regular);

        this.icon_song_name2.setTypeface(this.typefaceFA5Solid);

        // All of these share onClick. btn_close is wired separately each time the popup opens.
        this.btn_action.setOnClickListener(this);
        this.btn_more.setOnClickListener(this);
        this.btn_website.setOnClickListener(this);
        this.btn_facebook.setOnClickListener(this);
        this.txt_website.setOnClickListener(this);
        this.txt_facebook.setOnClickListener(this);
        this.btn_favorite.setOnClickListener(this);
        this.txt_song_name.setOnClickListener(this);
        this.txt_song_name2.setOnClickListener(this);
        this.icon_song_name2.setOnClickListener(this);
        //_________________________________ Instance de variables
        this.txt_song_name.setVisibility(View.GONE);
        // The song row stays hidden until a set_song_name message arrives.
        this.txt_song_name2.setVisibility(View.GONE);
        this.icon_song_name2.setVisibility(View.GONE);

        // Both flags start true, so a button press before init runs sends "stop".
        this.is_playing = true;
        this.same_station = true;
        inline_adaptive_banners = false;
        // The stored value defaults to "0" when absent, which leaves native-first loading in
        // effect.
        String banners_adaptativos = DatabaseManager.getInstance(context).variable_get("inline_adaptive_banners", "0");
        if  ( banners_adaptativos.equals("1") ) {
            inline_adaptive_banners = true;
        }
        // init() runs 500 ms after creation, off the first layout pass, unless the screen is
        // finishing by then. Until then the station
        // fields are null, so clicks that read them (favorite, website, Facebook) depend on init()
        // having run.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    init();
                }
            }
        }, 500);
        //*************************************************************************
        // Player state codes sent by the audio player service
        this.receiver_service = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                // Codes map as follows: 1 loading, 2 started, 3 stopped, 4 error, 5 reset, plus a
                // sleep-timer stop. Any other message matches no case and is ignored.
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
                        playerStoppedBySleep();
                        break;
                }
            }
        };

        this.receiver_activity = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // These are commands on the "stations_activity" action: close this screen, mirror
                // a stop, show the current song, or show the playback error dialog.
                String message = intent.getStringExtra(BROADCAST_MESSAGE);
                switch (message) {
                    case "close_activity":
                        finish();
                        break;
                    case "player_stopped":
                        playerStopped();
                        break;
                    case "set_song_name":
                        {
                            // One song value fills the header and the popup together and makes the
                            // whole row visible. playerStopped and a stop press hide it again.
                            String song_name = intent.getStringExtra(BROADCAST_EXTRA);
                            txt_song_name.setText(song_name);
                            txt_song_name2.setText(song_name);
                            txt_song_name.setVisibility(View.VISIBLE);
                            txt_song_name2.setVisibility(View.VISIBLE);
                            icon_song_name2.setVisibility(View.VISIBLE);
                        }
                        break;
                    case "exception_show_dialog":
                        exception_show_dialog();
                        break;
                }
            }
        };
        //*************************************************************************
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Consent status is requested on every creation of this screen. On success, the menu's
        // consent entry is shown only when a form is available, and that form is loaded without
        // force, so it opens only if consent is still REQUIRED.
        this.consentInformation = UserMessagingPlatform.getConsentInformation(this);
        this.consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        MenuItem item = null;
                        // If the menu is not built yet, the exception is swallowed and item stays
                        // null, so only the visibility change is skipped.
                        try {
                            item = mMenu.findItem(resources.getIdentifier("action_consent", "id", packageName));
                        } catch (Exception e){

                        }
                        if (consentInformation.isConsentFormAvailable()) {
                            loadGoogleConsentForm(false);
                            if ( item != null ) {
                                item.setVisible(true);
                            }
                        } else {
                            if ( item != null ) {
                                item.setVisible(false);
                            }
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    }
                });
        //************************************************************************
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver_service, new IntentFilter("audio_player_service"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver_activity, new IntentFilter("stations_activity"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the consent update callback can show or hide the consent item later.
        this.mMenu = menu;
        getMenuInflater().inflate(this.resources.getIdentifier("activity_station_menu", "menu", this.packageName), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == this.resources.getIdentifier("station_action_exit", "id", this.packageName)) {
            // Exit is delegated to the listener through a broadcast; this screen does not call
            // finish here.
            sendMessageToActivity("exit","");
            return true;
        }
        if (item.getItemId() == this.resources.getIdentifier("action_sleep_timer", "id", this.packageName)) {
            Intent i = new Intent(this,SleepTimerActivity.class);
            startActivity(i);
            return true;
        }
        // Passing true shows the form even when consent status is not REQUIRED.
        if (item.getItemId() == this.resources.getIdentifier("action_consent", "id", this.packageName)) {
            loadGoogleConsentForm(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ( adView != null) {
            adView.resume();
        }
        // Tells the listener this screen is in front, on every resume including the first one.
        sendMessageToActivity("alter_notification", "station_activity");
    }

    @Override
    public void onPause() {
        super.onPause();
        if ( adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered only here, so broadcasts are still handled while the activity
        // is paused or stopped.
        super.onDestroy();
        if ( adView != null) {
            adView.destroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver_service);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver_activity);
    }

    //_____________________________________________________________________________________________
    @Override
    public void onClick(View view) {
        // Each branch looks up its id by name again on every click.
        if (view.getId() ==  this.resources.getIdentifier("btnAction", "id", this.packageName)){
            // A stop press updates the UI at once through playerStopped, without waiting for
            // service code 3. A play press shows loading until code 2 or 3 arrives.
            if (this.is_playing) {
                sendMessageToActivity("stop","");
                playerStopped();
                this.txt_song_name.setVisibility(View.GONE);
                this.txt_song_name2.setVisibility(View.GONE);
                this.icon_song_name2.setVisibility(View.GONE);
            } else {
                sendMessageToActivity("play","");
                playerLoading();
            }
        } else if (view.getId() ==  this.resources.getIdentifier("btnFavorites", "id", this.packageName)) {
            // Toggles locally, then asks the listener to record the change. For example, "Y"
            // becomes "N", while "N" or any other non-null value becomes "Y". A null value becomes
            // "N".
            if (this.station_favorite != null) {
                this.station_favorite = this.station_favorite.equals("Y") ? "N" : "Y";
            } else {
                this.station_favorite = "N";
            }
            this.set_favorite_image();
            sendMessageToActivity("change_favorite","");
        } else if (view.getId() ==  this.resources.getIdentifier("textSongName", "id", this.packageName) ||
                view.getId() ==  this.resources.getIdentifier("textSongName2", "id", this.packageName) ||
                view.getId() ==  this.resources.getIdentifier("iconSongName2", "id", this.packageName)) {
            // Reads the header copy even when the popup's copy or icon was tapped; the
            // set_song_name branch always gives both the same text.
            String song_name = this.txt_song_name.getText().toString();
            if (song_name == null) {
                return;
            }
            song_name = song_name.trim();
            if (song_name.equals("")) {
                return;
            }
            // Notifies the listener that the song search screen is taking over, then starts that
            // screen with the trimmed name.
            sendMessageToActivity("alter_notification", "song_name_activity");
            Intent i = new Intent(this, BrowserActivity.class);
            i.putExtra("song_name", song_name);
            startActivity(i);
        } else if (view.getId() ==  this.resources.getIdentifier("btnWebSite", "id", this.packageName) ||
                view.getId() ==  this.resources.getIdentifier("txtWebSite", "id", this.packageName)) {
            // A null or empty address leaves the click with no effect; the same holds for
            // station_facebook below.
            if (this.station_website == null) {
                return;
            }
            if (this.station_website.equals("")) {
                return;
            }
            // When no installed app can open the address, the ActivityNotFoundException is caught
            // and nothing happens.
            try {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.station_website));
                startActivity(viewIntent);
            } catch (ActivityNotFoundException ex) {
            }
        } else if (view.getId() ==  this.resources.getIdentifier("btnFacebook", "id", this.packageName) ||
                view.getId() ==  this.resources.getIdentifier("txtFacebook", "id", this.packageName)) {
            if (this.station_facebook == null) {
                return;
            }
            if (this.station_facebook.equals("")) {
                return;
            }
            try {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.station_facebook));
                startActivity(viewIntent);
            } catch (ActivityNotFoundException ex) {
            }
        } else if (view.getId() ==  this.resources.getIdentifier("btnMore", "id", this.packageName)) {
            // A new full-screen, focusable window is made on each press, always wrapping the same
            // popupView.
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            try {
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                // Replaces the close listener from any earlier window, so close dismisses the
                // window created on this press.
                this.btn_close.setOnClickListener(null);
                this.btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                    }
                });
                // A touch on the popup's root that no child view consumes dismisses the window.
                popupView.setOnTouchListener(new View.OnTouchListener() {
                    @Override public boolean onTouch(View touchedView, MotionEvent event) {
                        popupWindow.dismiss();
                        return true;
                    }
                });
            } catch (Exception e) {
            }
        }
    }
    //_____________________________________________________________________________________________
    public void init() {
        Intent intent = this.getIntent();
        try {
            // A missing extras bundle throws here and takes the fallback path in the catch.
            this.station_nid = intent.getExtras().getInt("station_nid");
            this.same_station = intent.getExtras().getBoolean("same_station");

            DatabaseManager db = DatabaseManager.getInstance(this.context);

            Station station = db.station_load(this.station_nid);
            this.station_name       = station.getName();
            this.station_logo       = station.getImagen();
            this.station_logo_url_webp = station.getLogo_webp();
            this.station_favorite   = station.getFavorite();
            this.station_description = station.getLong_description();
            this.station_frequency   = station.getFrequency();
            this.station_website     = station.getWebsite();
            this.station_facebook    = station.getFacebook();

        } catch (Exception e) {
            finish();
            Intent i = new Intent(this,StationsActivity.class);
            startActivity(i);
            return;
        }

        this.set_favorite_image();
        // A non-empty Base64 logo is decoded once on this thread, and the bitmap is shared by both
        // image views. An empty one is requested by station id as WEBP, once for each view.
        if (!this.station_logo.equals("")) {
            byte[] decodedString = Base64.decode(this.station_logo, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            this.img_radio_logo.setImageBitmap(decodedByte);
            this.img_radio_logo.setBackgroundColor(Color.TRANSPARENT);
            this.img_radio_logo2.setImageBitmap(decodedByte);
            this.img_radio_logo2.setBackgroundColor(Color.TRANSPARENT);
        } else {
            LazyBitmapManager.getInstance().loadStationBitmap(this.station_nid,this.img_radio_logo, Bitmap.CompressFormat.WEBP);
            LazyBitmapManager.getInstance().loadStationBitmap(this.station_nid,this.img_radio_logo2, Bitmap.CompressFormat.WEBP);
        }
        this.txt_radio_name.setText(this.station_name);
        this.txt_radio_name2.setText(this.station_name);
        if (this.station_description != null) {
            // The long description is rendered as HTML, so markup stored with the station shows as
            // formatted text.
            this.txt_long_description.setText(Html.fromHtml(this.station_description));
        }
        if (this.station_frequency != null) {
            this.txt_frequency.setText(this.station_frequency);
        }
        // For the same station, only the spinner and icon change. Otherwise the screen shows
        // loading and sends play, and later service codes move it to the started or stopped state.
        if (this.same_station ) {
            this.pb_loading.setVisibility(View.INVISIBLE);
            this.btn_action.setText(this.icon_stop);
        } else {
            this.playerLoading();
            sendMessageToActivity("play", "");
        }
        // When all four detail fields are null or empty, the more button is hidden. Hiding each
        // row individually is skipped, because the popup can no longer be opened.
        if ((this.station_description == null || this.station_description.equals("")) && (this.station_frequency == null || this.station_frequency.equals("")) &&
            (this.station_website == null || this.station_website.equals("")) && ( this.station_facebook == null || this.station_facebook.equals(""))) {
            this.btn_more.setVisibility(View.GONE);
            this.ads_is_test_device = AdManager.getInstance().isATestDevice();
            load_ad();
            return;
        }
        if (this.station_description == null || this.station_description.equals("")) {
            this.txt_long_description.setVisibility(View.GONE);
        }
        if (this.station_frequency == null || this.station_frequency.equals("")) {
            this.layout_frequency.setVisibility(View.GONE);
        }
        if (this.station_website == null || this.station_website.equals("")) {
            this.layout_website.setVisibility(View.GONE);
        }
        if (this.station_facebook == null || this.station_facebook.equals("")) {
            this.layout_facebook.setVisibility(View.GONE);
        }
        // Set right before load_ad so the native loader picks the correct ad unit.
        this.ads_is_test_device = AdManager.getInstance().isATestDevice();
        load_ad();
    }
    //_____________________________________________________________________________________________
    private void sendMessageToActivity(String message, String extra) {
        Intent local_intent = new Intent(BROADCAST_SENDER);
        local_intent.putExtra(BROADCAST_MESSAGE, message);
        local_intent.putExtra(BROADCAST_EXTRA, extra);
        LocalBroadcastManager.getInstance(this).sendBroadcast(local_intent);
    }
    //_____________________________________________________________________________________________
    public void playerLoading() {
        this.pb_loading.setVisibility(View.VISIBLE);
        this.btn_action.setText(this.icon_stop);
        this.is_playing = true;
    }

    /**
     * Echoes player_started to the listener after the service reports it.
     */
    public void playerStarted() {
        this.pb_loading.setVisibility(View.INVISIBLE);
        this.btn_action.setText(this.icon_stop);
        this.is_playing = true;
        sendMessageToActivity("player_started","");
    }

    /**
     * Clears the song row and tells the listener. is_playing follows the button's icon, so the
     * next press after any stop sends "play".
     */
    public void playerStopped() {
        this.pb_loading.setVisibility(View.INVISIBLE);
        this.btn_action.setText(this.icon_play);
        this.is_playing = false;
        this.txt_song_name.setVisibility(View.GONE);
        this.txt_song_name2.setVisibility(View.GONE);
        this.icon_song_name2.setVisibility(View.GONE);
        // Also runs when the listener itself sent player_stopped, since receiver_activity routes
        // that message here, so the echo goes out in that case too.
        sendMessageToActivity("player_stopped","");
    }

    /**
     * Behaves like any stop, then adds a long toast with the sleep-timer text.
     */
    public void playerStoppedBySleep() {
        playerStopped();
        Toast.makeText(getApplicationContext(),getString(this.resources.getIdentifier("player_stopped_by_sleep", "string", this.packageName)), Toast.LENGTH_LONG).show();
    }

    public void playerException() {
        // playerStopped clears is_playing, so the next button press sends "play"
        this.playerStopped();
    }

    /**
     * A reset shows the loading state rather than stopped, along with a short toast.
     */
    public void resetPlayer() {
        this.playerLoading();
        Toast.makeText(getApplicationContext(), getString(this.resources.getIdentifier("reset_player", "string", this.packageName)), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads station_favorite, which init sets before its first call and the favorite click sets
     * before its own call.
     */
    public void set_favorite_image() {
        if (this.station_favorite.equals("Y")) {
            this.btn_favorite.setTypeface(this.typefaceFA5Solid);
        } else {
            this.btn_favorite.setTypeface(this.typefaceFA5Regular);
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap. Notify sends notify_bad to the
     * listener, and continue only closes the dialog.
     */
    public void exception_show_dialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(this.resources.getIdentifier("could_not_be_reproduced_report", "string", this.packageName)))
                .setCancelable(false)
                .setPositiveButton(getString(this.resources.getIdentifier("notify", "string", this.packageName)), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        sendMessageToActivity("notify_bad","");
                    }
                })
                .setNegativeButton(getString(this.resources.getIdentifier("_continue", "string", this.packageName)), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    //**********************************************************************************************
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        // Rebuilds the ad on each configuration change delivered here, so the banner size follows
        // the new width and orientation.
        super.onConfigurationChanged(config);
        load_ad();
    }

    /**
     * Returns fresh metrics of the default display in pixels; the width and height helpers below
     * each build their own copy.
     */
    private DisplayMetrics get_screen_size() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    private int get_screen_width() {
        DisplayMetrics screen = get_screen_size();
        return screen.widthPixels;
    }

    private int get_screen_height() {
        DisplayMetrics screen = get_screen_size();
        return screen.heightPixels;
    }

    /**
     * Chooses the inline adaptive size when inline_adaptive_banners is set; otherwise it uses an
     * anchored size spanning the screen width.
     */
    private AdSize get_ad_size() {
        if ( this.inline_adaptive_banners ) {
            return get_ad_size_inline_adaptive_banners();
        }
        return get_ad_size_adaptive_banners();
    }

    private AdSize get_ad_size_adaptive_banners() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float adWidthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to dp, and the cast truncates. For example, 1080 px at density 2.75
        // gives 392.7, stored as 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private AdSize get_ad_size_inline_adaptive_banners() {
        // Uses a fixed 320 dp width; the library chooses the height for the current orientation.
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, 320);
    }

    /**
     * Hides the native slot and tears down any banner, then starts with a banner when
     * inline_adaptive_banners is true, else with a native ad. The first loader gets reload true;
     * on failure it tries the other type once with reload false, which ends the chain. Exceptions
     * thrown during setup are swallowed.
     */
    public void load_ad() {
        try {
            // MobileAds.initialize is called again on every load_ad, including each configuration
            // change.
            MobileAds.initialize(this);
            if ( this.nativeFrameLayout != null ) {
                this.nativeFrameLayout.setVisibility(View.GONE);
            }
            if (this.adView != null) {
                this.adView.setVisibility(View.GONE);
                this.layout_ads.removeView(this.adView);
                this.adView.destroy();
            }
            if ( this.inline_adaptive_banners ) {
                load_normal_ad(true);
            } else {
                load_native_adv_ad(true);
            }
        } catch (Exception ex) {

        }
    }
    //**********************************************************************************************
    public void load_normal_ad(final boolean reload) {
        AdSize adSize = get_ad_size();
        this.adView = new AdView(this);
        this.adView.setAdUnitId(this.getString(this.resources.getIdentifier("ad_unit_id", "string", this.packageName)));
        this.adView.setAdSize(adSize);
        this.layout_ads.addView(adView);
        this.adView.setVisibility(View.GONE);
        this.adView.loadAd(AdManager.getInstance().getAdRequest());
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                layout_ads.setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
                nativeFrameLayout.setVisibility(View.GONE);
            }
            @Override
            public void onAdFailedToLoad (LoadAdError error) {
                super.onAdFailedToLoad(error);
                // A fallback call passes false, so a second failure stops here instead of bouncing
                // between the two ad types.
                if ( reload ) {
                    load_native_adv_ad(false);
                }
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdClicked() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    //**********************************************************************************************
    public void load_native_adv_ad(final boolean reload) {
        String ad_unit_id;
        if ( this.ads_is_test_device ) {
            ad_unit_id = this.getString(this.resources.getIdentifier("admob_nat_adv_test", "string", this.packageName));
        } else {
            ad_unit_id = this.getString(this.resources.getIdentifier("admob_nat_adv", "string", this.packageName));
        }

        AdLoader.Builder builder = new AdLoader.Builder(this, ad_unit_id);
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        String layout_name;
                        boolean has_icon;
                        // An ad with an icon uses the layout that has an icon slot. Others use the
                        // plain layout, and populateUnifiedNativeAdView then puts the first image
                        // there.
                        if ( unifiedNativeAd.getIcon() == null ) {
                            layout_name = "ad_unified";
                            has_icon = false;
                        } else {
                            layout_name = "ad_unified_with_icon";
                            has_icon = true;
                        }
                        // This local NativeAdView is separate from the adView field, which only
                        // ever holds banners.
                        NativeAdView adView = (NativeAdView) getLayoutInflater()
                                .inflate(resources.getIdentifier(layout_name, "layout", packageName), null);
                        populateUnifiedNativeAdView(unifiedNativeAd, adView, has_icon);
                        // Showing a native ad hides the banner container, and removeAllViews drops
                        // any earlier native view first.
                        layout_ads.setVisibility(View.GONE);
                        nativeFrameLayout.removeAllViews();
                        nativeFrameLayout.addView(adView);
                        nativeFrameLayout.setVisibility(View.VISIBLE);
                    }
                });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                if ( reload ) {
                    load_normal_ad(false);
                }
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                // Methods in the NativeAdOptions.Builder class can be
                // used here to specify individual options settings.
                .build()).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds each asset view in its own try, so a failure on one asset hides only that view. An ad
     * without an icon reuses its first image in the icon slot, and with no images the slot is
     * hidden.
     */
    private void populateUnifiedNativeAdView( NativeAd nativeAd, NativeAdView adView, boolean has_icon ) {
        NativeAd.Image icon = null;
        try {
            if (has_icon) {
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
            adView.setIconView(adView.findViewById(resources.getIdentifier("ad_icon", "id", this.packageName)));
            if ( icon == null ) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            }
        } catch (Exception e) {
            adView.getIconView().setVisibility(View.GONE);
        }

        try {
            adView.setHeadlineView(adView.findViewById(resources.getIdentifier("ad_headline", "id", this.packageName)));
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        } catch (Exception e) {
            adView.getHeadlineView().setVisibility(View.GONE);
        }

        try {
            adView.setBodyView(adView.findViewById(resources.getIdentifier("ad_body", "id", this.packageName)));
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        } catch (Exception e) {
            adView.getBodyView().setVisibility(View.GONE);
        }

        try {
            adView.setCallToActionView(adView.findViewById(resources.getIdentifier("ad_cta", "id", this.packageName)));
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        } catch (Exception e) {
            adView.getCallToActionView().setVisibility(View.GONE);
        }

        try {
            // The rating goes through its string form; a null rating throws, and the rating bar is
            // then hidden.
            adView.setStarRatingView(adView.findViewById(resources.getIdentifier("ad_rating_bar", "id", this.packageName)));
            ((RatingBar) adView.getStarRatingView()).setRating(Float.parseFloat(nativeAd.getStarRating().toString()));
        } catch (Exception e) {
            adView.getStarRatingView().setVisibility(View.GONE);
        }

        try {
            adView.setPriceView(adView.findViewById(resources.getIdentifier("ad_price", "id", this.packageName)));
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        } catch (Exception e) {
            adView.getPriceView().setVisibility(View.GONE);
        }
        // The ad is registered after its asset views are set above.
        adView.setNativeAd(nativeAd);
    }
    //**********************************************************************************************
    public void loadGoogleConsentForm(boolean force) {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        StationActivity.this.consentForm = consentForm;
                        if(force || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    StationActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            loadGoogleConsentForm(false);
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                }
        );
    }
}
