/*
 * Checks the start path from MainActivity through SplashScreenActivity to StationsActivity. It
 * covers the first sync with the server, later syncs driven by last_update, the no-network dialog,
 * the carry-over of favourites from an older database, and the list opening when the server cannot
 * be reached. Two further tests call app code directly: Misc.enableSSLCertificateVerify against
 * certificate and host-name checks, and ServiceHandler passing GET parameters to the query string
 * unchanged. After each start, station data is read back from the app database through db().
 */
package com.soldelia.baseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.android.volley.Request;
import com.soldelia.baseradio.activities.SplashScreenActivity;
import com.soldelia.baseradio.activities.StationsActivity;
import com.soldelia.baseradio.models.SongName;
import com.soldelia.baseradio.models.Station;
import com.soldelia.baseradio.utils.misc.Misc;
import com.soldelia.radiotailandia.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import projects.dcortes.com.baseproject.service.ServiceHandler;

public class AppStartTest extends RadioTestBase {
    /**
     * Saves a station that exists only locally, with status 1 (the second-to-last argument of
     * update_data), so that a later sync can be seen turning it off.
     */
    private Station local(int nid, String name) {
        Station s = new Station();
        s.setNid(nid);
        s.update_data(name, "", "", "", "", "", "", "", "", "", 1, 0);
        db().station_save(s);
        return s;
    }

    @Test
    public void start_syncs_the_stations_and_opens_the_list() throws Exception {
        StationsActivity list = startApp();
        // The names and their order are those the all tab shows after the first sync; shown() also
        // prints them.
        assertEquals(Arrays.asList("Chiang Mai Lûk Thung", "Phuket Beach Radio", "Rock & Roll FM", "Rádio Sawasdee"), shown(list));
        assertEquals("Músicas tailandesas & notícias", db().station_load(101).getDescription());
        assertTrue(db().station_load(101).getImagen().startsWith("iVBOR"));
        assertEquals("/sites/default/files/logos/102.webp", db().station_load(102).getLogo_webp());
        // The variables the first start stores, read back as strings from the variable table.
        assertEquals("3600", db().variable_get("interstitial_frequency", ""));
        assertEquals("1", db().variable_get("interstitial_quantity", ""));
        assertEquals("https://cdn.radio.example", db().variable_get("domain_to_use", ""));
        assertEquals("0", db().variable_get("inline_adaptive_banners", ""));
    }

    @Test
    public void later_starts_send_last_update_and_changed_and_apply_only_the_changes() throws Exception {
        local(106, "Only here");
        startApp();
        assertEquals(0, db().station_load(106).getStatus()); // first sync: not on the server -> off

        // Local edits to 102 and a new local 105 survive a start whose last_update is the day of
        // the previous sync, as the server reports no changes since then.
        Station rock = db().station_load(102);
        rock.setName("Local name");
        rock.setLogo_webp("/local.webp");
        rock.setFavorite("Y");
        db().station_save(rock);
        local(105, "Deleted on the server");
        startApp(); // nothing changed on the server since today
        assertEquals("Local name", db().station_load(102).getName());
        assertEquals("/local.webp", db().station_load(102).getLogo_webp());
        assertEquals(1, db().station_load(105).getStatus());

        // Moving last_update back makes the next start ask for every change since that date. The
        // server's fields of 102 then overwrite the local name and logo, while the local favourite
        // flag stays.
        db().variable_set("last_update", "01-01-2024");
        startApp(); // everything changed since then, 105 deleted since then
        assertEquals("Rock & Roll FM", db().station_load(102).getName());
        assertEquals("Y", db().station_load(102).getFavorite());
        assertEquals(0, db().station_load(105).getStatus());
    }

    @Test
    public void no_network_asks_to_try_again_or_exit() {
        // With no active network the splash screen shows the dialog instead of syncing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashScreenActivity splash = next(build(MainActivity.class, null), SplashScreenActivity.class);
        AlertDialog dialog = (AlertDialog) dialog(splash);
        assertEquals(app.getString(id("internet_required", "string")), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(id("exit", "string")), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Try again finishes this splash and starts a new SplashScreenActivity, checked through
        // the next started intent rather than by building it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // try_again
        idle();
        assertTrue(splash.isFinishing());
        Intent again = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), again.getComponent().getClassName());

        // The same dialog is clicked again after the splash finished; exit kills the process,
        // which ShadowProcess records instead of ending the JVM.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // exit
        idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void old_database_favourites_are_carried_over() throws Exception {
        String db_name = app.getString(id("db_name", "string"));
        // An older database under the app's db_name, with only the nid and favorite columns the
        // start reads favourites from.
        SQLiteDatabase old = app.openOrCreateDatabase(db_name, Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE station (nid INTEGER, favorite TEXT)");
        old.execSQL("INSERT INTO station VALUES (?, ?), (?, ?)", new Object[]{103, "Y", 104, "N"});
        old.close();

        // With a favourite carried over, the list opens on its favourites tab, which holds only
        // 103, the one marked Y; 104 keeps N.
        StationsActivity list = startApp();
        assertEquals("Y", db().station_load(103).getFavorite());
        assertEquals("N", db().station_load(104).getFavorite());
        assertFalse(app.getDatabasePath(db_name).exists());
        assertEquals(Collections.singletonList("Chiang Mai Lûk Thung"), shown(list)); // the favourites tab
    }

    @Test
    public void unreachable_server_the_splash_still_opens_the_list() throws Exception {
        // the host's part: every TLS handshake fails (no trusted certificate)
        KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) makes an empty key store, so the trust managers built from it accept no
        // certificate.
        none.load(null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(none);
        SSLContext failing = SSLContext.getInstance("TLS");
        failing.init(null, tmf.getTrustManagers(), null);
        // The default factory is JVM-wide and later tests share this JVM, so the previous one is
        // kept and restored in finally.
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(failing.getSocketFactory());
        StationsActivity list;
        try {
            list = startApp();
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }
        // With every request failing, no station is stored, and the list still opens with the
        // empty-list message instead of the start stopping on the splash screen.
        assertTrue(db().station_load_all().isEmpty());
        assertEquals(app.getString(id("stations_list_empty", "string")),
                shadowOf((AlertDialog) dialog(list)).getMessage().toString());
    }

    @Test
    public void misc_ssl_setup_still_checks_certificates_and_host_names() throws Exception {
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // The two trust-store properties, the default socket factory and the default host-name
        // verifier are all JVM-wide, so all four are put back in finally.
        String store = System.getProperty("javax.net.ssl.trustStore"), password = System.getProperty("javax.net.ssl.trustStorePassword");
        try {
            Misc.enableSSLCertificateVerify();
            // With the trust store the JVM was started with, the certificate and host name pass
            // and the server answers 200.
            assertEquals(200, status("https://appserver.radio.example/api/radiotailandia/notices"));
            assertEquals(-1, status("https://127.0.0.1/api/radiotailandia/notices")); // the stub's certificate names other hosts
            // a trust store without the stub's certificate
            System.setProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts");
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            Misc.enableSSLCertificateVerify();
            assertEquals(-1, status("https://appserver.radio.example/api/radiotailandia/notices"));
        } finally {
            System.setProperty("javax.net.ssl.trustStore", store);
            System.setProperty("javax.net.ssl.trustStorePassword", password);
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            HttpsURLConnection.setDefaultHostnameVerifier(verifier);
        }
    }

    /** The answer's status, or -1 when the connection is refused. */
    private static int status(String url) {
        try {
            // getResponseCode opens the connection, so a failed TLS handshake or host-name check
            // surfaces here as an IOException and maps to -1.
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }

    @Test
    public void get_params_reach_the_query_string_as_given() throws Exception {
        // The success listener stores the parsed SongName and the error listener is null; waitFor
        // runs the main looper until the answer has arrived.
        AtomicReference<SongName> song = new AtomicReference<>();
        // "%33" is "3" already URL-encoded by the caller: encoded again the server would read "10%33"
        new ServiceHandler().objectRequest(app.getString(id("song_name_url", "string")), Request.Method.GET,
                Collections.<String, Object>singletonMap("id", "10%33"), SongName.class, song::set, null);
        waitFor(() -> song.get() != null);
        assertEquals("Lam Phloen - Mor Lam Trio", song.get().getName());
    }
}
