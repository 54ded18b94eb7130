/*
 * Checks the local data rules without starting the app: Station's search text and update_data, how
 * DatabaseManager keeps stations and variables, and Misc's removal and addition of a logo domain.
 * Each test gets a fresh DatabaseManager by clearing its static instance before getInstance. One
 * test clears it again partway through to reopen the same file, as a restart would.
 */
package com.soldelia.baseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.soldelia.baseradio.models.Station;
import com.soldelia.baseradio.utils.data.DatabaseManager;
import com.soldelia.baseradio.utils.misc.Misc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules of the local data the start and the list rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseManager db;

    @Before
    public void open() throws Exception {
        // Clearing the static field makes getInstance build a manager for this test's application
        // rather than reuse one made during an earlier test.
        RadioTestBase.reset(DatabaseManager.class, "instance");
        db = DatabaseManager.getInstance(app);
    }

    /**
     * Fills every field, with the nid repeated in the addresses so that stations differ; the
     * second-to-last argument is the status, 1 here.
     */
    private static Station station(int nid, String name) {
        Station s = new Station();
        s.setNid(nid);
        s.update_data(name, "Músicas tailandesas", "https://s/" + nid + ".mp3", "https://r/" + nid + ".mp3", "iVBOR",
                "/logos/" + nid + ".webp", "FM 95.5", "Longa", "https://w", "https://f", 1, 2);
        return s;
    }

    @Test
    public void search_text_is_accent_and_case_blind() {
        Station s = station(101, "Rádio SAWASDEE");
        // The search text is built in normalized form, so the normalized "radio sawasdee" matches
        // the name "Rádio SAWASDEE", and the description and the "FM 95.5" field are searched too.
        assertTrue(s.getSearch_text().contains(Misc.normalize_string("radio sawasdee")));
        assertTrue(s.getSearch_text().contains(Misc.normalize_string("MUSICAS")));
        assertTrue(s.getSearch_text().contains("95.5"));
        s.setName("Chiang Mai Lûk Thung");
        // refresh_search_text rebuilds the text from the current fields after setName.
        s.refresh_search_text();
        assertTrue(s.getSearch_text().contains(Misc.normalize_string("luk thung")));
    }

    @Test
    public void update_data_keeps_the_local_fields() {
        Station s = station(102, "Old");
        s.setFavorite("Y");
        s.add_playback();
        s.add_playback();
        s.setLast_check(1234);
        s.setUnpublish_once(1);
        // update_data overwrites the server fields, here name and status 0, and keeps favourite,
        // playbacks, last_check and unpublish_once. With every other server field empty, the
        // search text trims to just "new".
        s.update_data("New", "", "", "", "", "", "", "", "", "", 0, 1);
        assertEquals("New", s.getName());
        assertEquals(0, s.getStatus());
        assertEquals("Y", s.getFavorite());
        assertEquals(2, s.getPlaybacks());
        assertEquals(1234, s.getLast_check());
        assertEquals(1, s.getUnpublish_once());
        assertEquals("new", s.getSearch_text().trim());
    }

    @Test
    public void the_database_keeps_stations_and_variables_across_restarts() throws Exception {
        Station s = station(101, "Rádio Sawasdee");
        s.setFavorite("Y");
        s.add_playback();
        s.setLast_check(99);
        s.setUnpublish_once(1);
        db.station_save(s);
        db.station_save(station(102, "Rock"));
        // A missing nid loads as null, and a missing variable returns the default passed in.
        assertNull(db.station_load(999));
        assertEquals("dflt", db.variable_get("last_update", "dflt"));
        db.variable_set("last_update", "01-05-2024");
        // The second set of the same key replaces the first; the reload below reads only the
        // latest value.
        db.variable_set("last_update", "02-05-2024");

        // a new instance over the same file, as after the app restarts
        RadioTestBase.reset(DatabaseManager.class, "instance");
        DatabaseManager again = DatabaseManager.getInstance(app);
        // Comparing the Gson JSON of both objects checks that every serialized field, the local
        // ones included, survived the save and the reload.
        assertEquals(new Gson().toJson(s), new Gson().toJson(again.station_load(101)));
        assertEquals("02-05-2024", again.variable_get("last_update", ""));

        again.station_reset_unpublish_once();
        assertEquals(0, again.station_load(101).getUnpublish_once());
        s.setFavorite("N");
        // With 101 saved back as N and 102 never a favourite, none remain.
        // station_set_favorite_multiple then marks only the nids given, so 101 stays N.
        again.station_save(s);
        assertFalse(again.station_there_are_favorites());
        again.station_set_favorite_multiple(Arrays.asList(102));
        assertTrue(again.station_there_are_favorites());
        assertEquals("N", again.station_load(101).getFavorite());
    }

    @Test
    public void logo_addresses_lose_and_regain_the_domain() {
        String path = "/sites/default/files/logos/102.webp";
        // remove_domain strips the scheme and host and leaves a bare path as it is.
        assertEquals(path, Misc.remove_domain("https://cdn.radio.example" + path));
        assertEquals(path, Misc.remove_domain(path));
        // Without domain_to_use the fallback domain is added; a value with spaces is trimmed, and
        // an empty value falls back again.
        assertEquals("https://cdn.radio.example" + path, Misc.add_domain(path)); // no domain_to_use yet
        db.variable_set("domain_to_use", " https://other.example ");
        assertEquals("https://other.example" + path, Misc.add_domain(path));
        db.variable_set("domain_to_use", "");
        assertEquals("https://cdn.radio.example" + path, Misc.add_domain(path));
    }
}
