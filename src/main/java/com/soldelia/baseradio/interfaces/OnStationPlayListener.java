package com.soldelia.baseradio.interfaces;

import com.soldelia.baseradio.models.Station;

/**
 * Called when a station of the list is tapped.
 */
public interface OnStationPlayListener {
    /**
     * Receives the Station object of the tapped row.
     */
    void onStationPlay(Station station);
}
