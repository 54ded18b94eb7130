package com.soldelia.baseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldelia.baseradio.activities.StationsActivity;
import com.soldelia.baseradio.models.Station;
import com.soldelia.baseradio.utils.data.DatabaseManager;

import org.junit.Test;

public class AppStartTest extends RadioTestBase {
    @Test
    public void start_syncs_the_stations_and_opens_the_list() throws Exception {
        StationsActivity stations = startApp();
        DatabaseManager db = DatabaseManager.getInstance(app);
        for (Station s : db.station_load_all()) {
            System.out.println("STATION " + s.getNid() + " " + s.getName() + " status=" + s.getStatus());
        }
        assertEquals("Rock & Roll FM", db.station_load(102).getName());
        assertTrue(stations != null);
    }
}
