/*
 * Shows a splash layout and, when a network is available, waits one second, then reads the server
 * URLs, sets up Firebase messaging and remote config, and syncs the local station database through
 * three chained GET requests. The first request loads station data, the second loads image and
 * logo changes, and the third loads removed stations. Each step starts the next one from both its
 * success listener and its error listener, and the last step opens StationsActivity, so a failed
 * request never stops the app from starting. The fields nids_cache and nids_new are shared across
 * the chain and are compared at the end to disable stations that no response returned. When
 * offline, a dialog lets the user relaunch this activity or end the process.
 */
package com.soldelia.baseradio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Window;

import androidx.collection.ArrayMap;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.soldelia.baseradio.controller.AdManager;
import com.soldelia.baseradio.controller.CheckOlder;
import com.soldelia.baseradio.models.SimpleRequest;
import com.soldelia.baseradio.models.Station;
import com.soldelia.baseradio.models.Stations;
import com.soldelia.baseradio.utils.data.DatabaseManager;
import com.soldelia.baseradio.utils.misc.Misc;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import projects.dcortes.com.baseproject.service.ServiceHandler;

public class SplashScreenActivity extends Activity {
    private Context context;
    private String packageName;
    private Resources resources;
    private String app_id;
    private String ws_stations_url;
    private String ws_stations_images_url;
    private String ws_stations_deleted_url;
    /**
     * Read from DatabaseManager variables in runApp before the sync starts; an empty string means
     * that request has never succeeded. The response listeners store new values in the database
     * but never update these fields, so later requests in the same chain still send the old
     * values.
     */
    private String changed, last_update;
    /**
     * nids_cache is filled only on a first load, from the stations already cached. nids_new
     * collects the nid of every station in all three responses, so the final sweep in
     * clear_stations_json can find cached stations that no response mentioned.
     */
    private ArrayList<Integer> nids_cache, nids_new;
    private SharedPreferences sharedPreferences;

    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/

    public static final String INTERSTITIAL_FREQUENCY = "interstitial_frequency";
    /**
     * Remote config keys; remote_config_update_values copies each one into a DatabaseManager
     * variable of the same name.
     */
    public static final String INTERSTITIAL_QUANTITY = "interstitial_quantity";
    public static final String DOMAIN_TO_USE = "domain_to_use";
    public static final String INLINE_ADAPTIVE_BANNERS = "inline_adaptive_banners";

    /**
     * Assigned in remote_config_load, which must run before remote_config_fetch_values or
     * remote_config_update_values read it.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = this.getResources();
        packageName = this.getPackageName();
        context = getApplicationContext();

        nids_cache = new ArrayList<Integer>();
        nids_new = new ArrayList<Integer>();

        // Runs whether or not a network is available. The advertising id lookup happens off the
        // main thread, and the result reaches AdManager in onPostExecute.
        new TaskGetAdvertisingId().execute(context);

        // Must run before any DatabaseManager.getInstance call in runApp and in the response
        // listeners.
        DatabaseManager.init(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Resources are looked up by name with getIdentifier against packageName throughout, not
        // through generated R constants.
        setContentView(resources.getIdentifier("activity_splash_screen", "layout", packageName));

        /**
         * Verificando se tem Internet
         */
        if (Misc.isNetworkAvailable((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE))) {
            // AdManager is initialized only on the online path. The one-second postDelayed keeps
            // the splash layout on screen before runApp starts the requests.
            AdManager.getInstance().init(this, resources, packageName);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runApp();
                }
            }, 1000);
        } else {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(getString(resources.getIdentifier("internet_required", "string", packageName)))
                    .setCancelable(false)
                    .setPositiveButton(getString(resources.getIdentifier("try_again", "string", packageName)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishing and then starting the same intent reruns onCreate, so the
                            // network check is repeated from scratch.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getString(resources.getIdentifier("exit", "string", packageName)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ends the whole process, not just this activity.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
            final AlertDialog alert = dlgAlert.create();
            alert.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/

    public void runApp() {
        // Each URL resource holds the literal text "app_id" as a placeholder, which the replace
        // calls below swap for the configured app id. For example, an id of 42 turns
        // ".../app_id/list" into ".../42/list".
        app_id = getString(resources.getIdentifier("app_id", "string", packageName));
        ws_stations_url = getString(resources.getIdentifier("stations_url", "string", packageName));
        ws_stations_images_url = getString(resources.getIdentifier("stations_images_url", "string", packageName));
        ws_stations_deleted_url = getString(resources.getIdentifier("stations_deleted_url", "string", packageName));

        ws_stations_url = ws_stations_url.replace("app_id", app_id);
        ws_stations_images_url = ws_stations_images_url.replace("app_id", app_id);
        ws_stations_deleted_url = ws_stations_deleted_url.replace("app_id", app_id);

        // These values must be read before load_stations_json, because they decide whether this
        // run is a first load or an update and which parameters each request sends.
        changed = DatabaseManager.getInstance(context).variable_get("changed", "");
        last_update = DatabaseManager.getInstance(context).variable_get("last_update", "");

        // When CheckOlder reports true, each URL that starts with the https "appserver." prefix is
        // switched to the plain http "appservernossl." prefix. A URL that does not start with that
        // exact prefix stays unchanged.
        if (CheckOlder.getInstance().isOlder()) {
            ws_stations_url = ws_stations_url.replace("https://appserver.", "http://appservernossl.");
            ws_stations_images_url = ws_stations_images_url.replace("https://appserver.", "http://appservernossl.");
            ws_stations_deleted_url = ws_stations_deleted_url.replace("https://appserver.", "http://appservernossl.");
        }

        // The Firebase tasks started here finish asynchronously, so the station sync below does
        // not wait for them.
        remote_config_load();

        load_stations_json();
    }

    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/

    private void load_stations_json() {
        /**
         * Define se é uma primeira carga
         */

        // inicia uma instancia do service handler
        ServiceHandler service = new ServiceHandler();

        // define alguns parametros de cabeçalo

        service.addHeader("Content-Type", "Application/json");

        // cria o array de parametros

        Map<String, Object> data = new ArrayMap<>();

        // On a first load, every cached nid goes into nids_cache so that stations missing from all
        // responses can be disabled later. On an update, only last_update is sent and nids_cache
        // stays empty, so that sweep does nothing.
        if (last_update.equals("")) {
            // se nao tiver last_update é uma primeira carga

            List<Station> list = DatabaseManager.getInstance(context).station_load_all();

            for (Station cached_station : list) {
                nids_cache.add(cached_station.getNid());
            }
        } else {
            // se já tiver last_update é uma atualização

            data.put("last_update", last_update);
        }

        // Define o listener para o envio dos dados para a requisicao via VOLLEY

        Response.Listener<Stations> json_receiver = new Response.Listener<Stations>() {
            @Override
            public void onResponse(Stations stations_received) {

                // The sync date is stored as day-month-year as soon as any response arrives, even
                // when it holds no stations.
                String date_format = "dd-MM-yyyy";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(date_format);
                Date date = new Date();

                DatabaseManager.getInstance(context).variable_set("last_update", simpleDateFormat.format(date));

                if (stations_received!=null) {
                    if (stations_received.getStations()!=null) {
                        // Each received station is either saved as new or merged into the cached
                        // row with the same nid.
                        for (Station station : stations_received.getStations()) {
                            nids_new.add(station.getNid());

                            Station cached_station = DatabaseManager.getInstance(context).station_load(station.getNid());

                            // Strips the data URI prefix so only the base64 payload is stored. For
                            // example, "data:image/png;base64,AAAA" becomes "AAAA".
                            station.setImagen(station.getImagen().replace("data:image/png;base64,", ""));
                            station.setImagen(station.getImagen().replace("data:image/jpg;base64,", ""));
                            station.setImagen(station.getImagen().replace("data:image/jpeg;base64,", ""));

                            station.setLogo_webp(Misc.remove_domain(station.getLogo_webp()));

                            // Html.fromHtml turns markup and entities into plain text, so "A &amp;
                            // B" is stored as "A & B".
                            station.setName(Html.fromHtml(station.getName()).toString());
                            station.setDescription(Html.fromHtml(station.getDescription()).toString());

                            // A new station gets its search text built and is saved as received.
                            // An existing station is updated through update_data, and any field
                            // that update_data does not take keeps its cached value.
                            if (cached_station==null) {
                                station.refresh_search_text();
                            } else {
                                // An empty image or logo in the response keeps the cached one, so
                                // a response without them does not erase stored artwork.
                                String imagem = station.getImagen().equals("") ? cached_station.getImagen() : station.getImagen();
                                String logowebp = station.getLogo_webp().equals("") ? cached_station.getLogo_webp() : station.getLogo_webp();
                                cached_station.update_data(
                                        station.getName(),
                                        station.getDescription(),
                                        station.getStreaming(),
                                        station.getRelay(),
                                        imagem,
                                        logowebp,
                                        station.getFrequency(),
                                        station.getLong_description(),
                                        station.getWebsite(),
                                        station.getFacebook(),
                                        station.getStatus(),
                                        station.getPlayer_type());

                                // The merged cached object is saved in place of the received one.
                                station = cached_station;
                            }

                            DatabaseManager.getInstance(context).station_save(station);
                        }
                    }
                }

                // Any exception while loading leaves an empty list, which skips the migration
                // below.
                List<Station> stations_check = new ArrayList<Station>();

                try {
                    stations_check = DatabaseManager.getInstance(context).station_load_all();
                } catch (Exception e) {}

                String old_database_migrated = "N";

                try {
                    old_database_migrated = DatabaseManager.getInstance(context).variable_get("old_database_migrated", "N");
                } catch (Exception e) {}

                // The migration runs only once at least one station exists, because favorites are
                // applied by nid to existing rows. The flag is set to "Y" after every attempt,
                // including one where migrate_from_old_database returned early.
                if (!stations_check.isEmpty() && old_database_migrated.equals("N")) {
                    migrate_from_old_database();
                    DatabaseManager.getInstance(context).variable_set("old_database_migrated", "Y");
                }

                // The chain continues to the image request here and also from the error listener
                // below.
                load_stations_images_json();
            }
        };

        // Define o listener para o retorno em caso de erro

        Response.ErrorListener e_listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                load_stations_images_json();
            }
        };

        // envia os dados atraves do objectRequest
        //  1º URL do WS
        //  2º Method, via GET (Usando a classe GET do VOLLEY)
        //  3º Array data como parametros
        //  4º Model Class
        //  5º Response listener
        //  6º Response Error Listener

        service.objectRequest(ws_stations_url, Request.Method.GET, data, Stations.class, json_receiver, e_listener);
    }

    private void load_stations_images_json() {
        // inicia uma instancia do service handler
        ServiceHandler service = new ServiceHandler();

        // define alguns parametros de cabeçalo

        service.addHeader("Content-Type", "Application/json");

        // cria o array de parametros

        Map<String, Object> data = new ArrayMap<>();

        // changed is sent only after a previous image sync has stored it. Otherwise the request
        // goes out with no parameters.
        if (!changed.equals("")) {
            // se já tiver changed é uma atualização

            data.put("changed", changed);
        }

        Response.Listener<Stations> json_receiver = new Response.Listener<Stations>() {
            @Override
            public void onResponse(Stations stations_received) {
                // This date uses year/month/day, which differs from the day-month-year format used
                // for last_update.
                String date_format = "yyyy/MM/dd";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(date_format);
                Date date = new Date();

                DatabaseManager.getInstance(context).variable_set("changed", simpleDateFormat.format(date));

                if (stations_received!=null) {
                    if (stations_received.getStations()!=null) {
                        // Only stations already cached that come with a non-empty logo are
                        // changed. For these the stored base64 image is cleared and the logo path
                        // is kept instead. Other stations are only added to nids_new.
                        for (Station station : stations_received.getStations()) {
                            nids_new.add(station.getNid());

                            Station cached_station = DatabaseManager.getInstance(context).station_load(station.getNid());

                            if (cached_station != null) {
                                if (!station.getLogo_webp().equals("")) {
                                    cached_station.setImagen("");
                                    cached_station.setLogo_webp(Misc.remove_domain(station.getLogo_webp()));

                                    DatabaseManager.getInstance(context).station_save(cached_station);
                                }
                            }
                        }
                    }
                }

                clear_stations_json();
            }
        };

        // Define o listener para o retorno em caso de erro

        Response.ErrorListener e_listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                clear_stations_json();
            }
        };

        // envia os dados atraves do objectRequest
        //  1º URL do WS
        //  2º Method, via GET (Usando a classe GET do VOLLEY)
        //  3º Array data como parametros
        //  4º Model Class
        //  5º Response listener
        //  6º Response Error Listener

        service.objectRequest(ws_stations_images_url, Request.Method.GET, data, Stations.class, json_receiver, e_listener);
    }

    private void clear_stations_json() {
        // inicia uma instancia do service handler
        ServiceHandler service = new ServiceHandler();

        // define alguns parametros de cabeçalo

        service.addHeader("Content-Type", "Application/json");

        // cria o array de parametros

        Map<String, Object> data = new ArrayMap<>();

        // This sends the last_update read in runApp, not the date the first request just stored.
        if (!last_update.equals("")) {
            // se já tiver last_update é uma atualização

            data.put("last_update", last_update);
        }

        Response.Listener<Stations> json_receiver = new Response.Listener<Stations>() {
            @Override
            public void onResponse(Stations stations_received) {
                // Every cached station listed in this response is disabled: its image is cleared
                // and its status set to 0. Stations that are not cached are skipped.
                if (stations_received!=null) {
                    if (stations_received.getStations()!=null) {
                        for (Station station : stations_received.getStations()) {
                            nids_new.add(station.getNid());

                            Station cached_station = DatabaseManager.getInstance(context).station_load(station.getNid());

                            if (cached_station!=null) {
                                cached_station.setImagen("");
                                cached_station.setStatus(0);

                                DatabaseManager.getInstance(context).station_save(cached_station);
                            }
                        }
                    }
                }

                // This sweep runs only on a first load and only on success. For example, if the
                // cache held nids 1, 2 and 3 and the responses mentioned only 1 and 3, then
                // station 2 gets status 0.
                if (!nids_cache.isEmpty()) {
                    for (Integer nid : nids_cache) {
                        if (!nids_new.contains(nid)) {
                            Station cached_station = DatabaseManager.getInstance(context).station_load(nid);
                            cached_station.setImagen("");
                            cached_station.setStatus(0);

                            DatabaseManager.getInstance(context).station_save(cached_station);
                        }
                    }
                }

                // The next screen opens from both the success listener and the error listener, so
                // a failed request still lets the app start.
                open_stations_activity();
            }
        };

        // Define o listener para o retorno em caso de erro

        Response.ErrorListener e_listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                open_stations_activity();
            }
        };

        // envia os dados atraves do objectRequest
        //  1º URL do WS
        //  2º Method, via GET (Usando a classe GET do VOLLEY)
        //  3º Array data como parametros
        //  4º Model Class
        //  5º Response listener
        //  6º Response Error Listener

        service.objectRequest(ws_stations_deleted_url, Request.Method.GET, data, Stations.class, json_receiver, e_listener);
    }

    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/

    private void remote_config_load() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                    }
                });

        // The task outcome does not affect anything else here.
        FirebaseMessaging.getInstance().subscribeToTopic("PUSH_RC")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                        if (task.isSuccessful()) {
                        }
                    }
                });

        // Notification channels exist only from Android O, so older versions skip this step. The
        // channel id and name come from string resources, and the channel uses low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(resources.getIdentifier("default_notification_channel_id", "string", packageName));
            String channelName = getString(resources.getIdentifier("default_notification_channel_name", "string", packageName));
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // If a notification message is tapped, any data accompanying the notification
        // message is available in the intent extras.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value_object = getIntent().getExtras().get(key);
            }
        }

        // Must be assigned before remote_config_fetch_values reads CONFIG_STALE.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // With a minimum fetch interval of 3600 seconds, any fetchAndActivate within an hour of
        // the last fetch uses cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The defaults come from an XML resource found by name and apply until fetched values are
        // activated.
        mFirebaseRemoteConfig.setDefaultsAsync(resources.getIdentifier("remote_config_defaults", "xml", packageName));

        remote_config_fetch_values();
    }

    /**
     * The first call stores the currently active or default values right away, so the database
     * variables are set even if the fetch fails or finishes late.
     */
    private void remote_config_fetch_values() {
        runtimeEnableAutoInit();
        remote_config_update_values();

        // A true CONFIG_STALE flag is reset to false.
        if (sharedPreferences.getBoolean("CONFIG_STALE", false)) {
            sharedPreferences.edit().putBoolean("CONFIG_STALE", false).apply();
        }

        try {
            // The listener is tied to this activity, so it is dropped once the activity stops. In
            // that case a fetch that finishes after the move to StationsActivity is not copied
            // into the database here.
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
        } catch (Exception e) {}
    }

    private void remote_config_update_values() {
        // These locals hold a value only if getString throws. Each value is trimmed before it is
        // saved.
        String interstitial_frequency = "";
        String interstitial_quantity = "";
        String domain_to_use = "https://media.example";
        String inline_adaptive_banners = "0";

        try {
            interstitial_frequency = mFirebaseRemoteConfig.getString(INTERSTITIAL_FREQUENCY);
        } catch (Exception e) {}
        try {
            interstitial_quantity = mFirebaseRemoteConfig.getString(INTERSTITIAL_QUANTITY);
        } catch (Exception e) {}
        try {
            domain_to_use = mFirebaseRemoteConfig.getString(DOMAIN_TO_USE);
        } catch (Exception e) {}
        try {
            inline_adaptive_banners = mFirebaseRemoteConfig.getString(INLINE_ADAPTIVE_BANNERS);
        } catch (Exception e) {}

        DatabaseManager.getInstance(context).variable_set("interstitial_frequency", interstitial_frequency.trim());
        DatabaseManager.getInstance(context).variable_set("interstitial_quantity", interstitial_quantity.trim());
        DatabaseManager.getInstance(context).variable_set("domain_to_use", domain_to_use.trim());
        DatabaseManager.getInstance(context).variable_set("inline_adaptive_banners", inline_adaptive_banners.trim());
    }

    /**
     * Turns on automatic token generation for Firebase Messaging.
     */
    public void runtimeEnableAutoInit() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    public void checkAllStations() {
        // Time is kept in whole seconds as an int, and the last check is stored as a decimal
        // string.
        int current_time_stamp = (int) (System.currentTimeMillis() / 1000);
        int last_check_time_stamp = 0;

        try {
            // A missing or unparsable stored value leaves 0, which forces a check.
            last_check_time_stamp = Integer.parseInt(DatabaseManager.getInstance(context).variable_get("station_status_last_check", "0"));
        } catch (Exception e) {}

        int sete_dias = 86400 * 7;

        // Checks run at most once every seven days, which is 604800 seconds. For example, with the
        // last check at 1000000, a current time of 1500000 returns early, while 1700000 runs the
        // checks.
        if (last_check_time_stamp>0 && current_time_stamp<(last_check_time_stamp+sete_dias)) {
            return;
        }

        List<Station> stations = DatabaseManager.getInstance(context).station_load_all();

        for (Station s : stations) {
            if (!s.getStreaming().contains("https://")) {
                continue;
            }

            SimpleRequest sr = new SimpleRequest(s.getStreaming());

            // An SSL error disables the station with status 0. Any other failed response only sets
            // unpublish_once, which open_stations_activity resets on the next launch.
            if (sr.hasSSLError()) {
                s.setStatus(0);
                DatabaseManager.getInstance(context).station_save(s);
            } else {
                if (!sr.isOK()) {
                    s.setUnpublish_once(1);
                    DatabaseManager.getInstance(context).station_save(s);
                }
            }
        }

        // The timestamp is saved only after every station has been probed, so an interrupted run
        // checks again next time.
        DatabaseManager.getInstance(context).variable_set("station_status_last_check", String.valueOf(current_time_stamp));
    }

    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/

    private void open_stations_activity() {
        // The flags set by the previous check are cleared before a new check can set them again.
        DatabaseManager.getInstance(context).station_reset_unpublish_once();

        // The station probe runs only when CheckOlder reports true. Its thread can keep running
        // after this activity finishes.
        if (CheckOlder.getInstance().isOlder()) {
            // one request per station: off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkAllStations();
                }
            }).start();
        }

        // The sleep timer is reset to off with zero values on every launch.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_sleep_timer_status", false);
        editor.putString("pref_sleep_timer_value", "0");
        editor.putInt("pref_sleep_timer_remainder", 0);
        editor.apply();

        // Finishing first removes the splash from the back stack, so Back from StationsActivity
        // does not return here.
        finish();
        Intent intent = new Intent(this, StationsActivity.class);
        startActivity(intent);
    }

    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/

    public void migrate_from_old_database() {
        // The old database name comes from a string resource. Nothing happens if that file does
        // not exist.
        String db_name = getString(context.getResources().getIdentifier("db_name", "string", context.getPackageName()));
        File database_file = context.getDatabasePath(db_name);

        if(database_file.exists()) {
            List<Integer> nids_favorite = new ArrayList<Integer>();

            try {
                // Any exception while opening or querying returns early, before the file is
                // deleted, so the old database stays on disk.
                SQLiteDatabase sqldb = openOrCreateDatabase(db_name, Context.MODE_PRIVATE, null);

                boolean distinct = true;
                String table = "station";
                String columns[] = {"nid"};
                String selection = " favorite = 'Y'";
                String[] selectionArgs = null;
                String groupBy = null;
                String having = null;
                String orderBy = null;
                String limit = null;

                // Selects the distinct nids marked favorite = 'Y' in the old station table.
                Cursor cursor = sqldb.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

                int nid;

                while (cursor.moveToNext()) {
                    try {
                        // A nid that cannot be parsed as an integer is skipped, and the rest of
                        // the rows are still read.
                        nid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("nid")));
                        nids_favorite.add(nid);
                    } catch (Exception e1) {}
                }
                cursor.close();
                sqldb.close();
            } catch (Exception e) {
                return;
            }

            // The collected favorites are applied to the current database in one call, and the old
            // file is deleted afterward even when no favorites were found.
            if (!nids_favorite.isEmpty()) {
                DatabaseManager.getInstance(context).station_set_favorite_multiple(nids_favorite);
            }

            database_file.delete();
        }
    }

    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/

    static class TaskGetAdvertisingId extends AsyncTask<Context, Void, String> {
        /**
         * When Play Services is unavailable or the lookup fails, adInfo stays null. The
         * NullPointerException below is then caught, and the empty string is returned.
         */
        @Override
        protected String doInBackground(Context... params) {
            AdvertisingIdClient.Info adInfo = null;

            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String advertId = "";

            try {
                advertId = adInfo.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            return advertId;
        }

        @Override
        protected void onPostExecute(String advertisingId) {
            // Runs on the main thread and hands AdManager either the id or an empty string.
            AdManager.getInstance().setAdvertId(advertisingId);
        }
    }
}
