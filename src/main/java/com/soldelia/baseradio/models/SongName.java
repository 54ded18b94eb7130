package com.soldelia.baseradio.models;

/** JSON {"name": "..."}: the song a station plays now ("" when none) */
public class SongName {
    /**
     * Stays "" when the JSON lacks the key.
     */
    private String name = "";

    public String getName() {
        return name;
    }
}
