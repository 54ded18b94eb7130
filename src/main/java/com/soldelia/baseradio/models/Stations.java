/*
 * Top-level JSON object holding the array of stations.
 */
package com.soldelia.baseradio.models;

/** JSON {"stations": [...]} */
public class Stations {
    private Station[] stations;

    public Station[] getStations() {
        return stations;
    }
}
