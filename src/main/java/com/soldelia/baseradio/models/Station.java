/*
 * A radio station as both the server JSON and the local database describe it. The server fields
 * are filled by Gson or by update_data. The local fields hold favorite, play count, last check and
 * a hidden-for-this-run flag. search_text is derived from name, description and frequency, is not
 * stored, and is recomputed on every load.
 */
package com.soldelia.baseradio.models;

import com.soldelia.baseradio.utils.misc.Misc;

/**
 * A radio station: the fields the server sends (parsed by Gson, field names = JSON keys)
 * and the local ones (favorite, search_text, playbacks, last_check, unpublish_once).
 */
public class Station {
    /**
     * Primary key of the stations table; rows are saved and loaded by it.
     */
    private int nid;
    private String name = "";
    private String description = "";
    private String streaming = "";
    private String relay = "";
    private String imagen = "";
    private String logo_webp = "";
    private String frequency = "";
    private String long_description = "";
    private String website = "";
    private String facebook = "";
    /**
     * Only stations with status 1 are listed.
     */
    private int status;
    private int player_type;

    // locais
    private String favorite = "N";
    /**
     * Derived and never stored in the database; it is rebuilt in update_data.
     */
    private String search_text = "";
    /**
     * Higher counts sort a station earlier in the list.
     */
    private int playbacks;
    private int last_check;
    /**
     * Any non-zero value hides the station until station_reset_unpublish_once clears the flag for
     * every station.
     */
    private int unpublish_once;

    // Gson uses this constructor, so keys missing in the JSON keep the defaults above
    public Station() {
    }

    public void refresh_search_text() {
        // Name "Radio Sol", description "News" and frequency "98.5" give the normalized form of
        // "Radio Sol News 98.5". setName and setDescription do not call this, so after either of
        // them it must be run again.
        search_text = Misc.normalize_string(name + " " + description + " " + frequency);
    }

    /**
     * Replaces every server field and rebuilds search_text. The local fields (favorite, playbacks,
     * last_check, unpublish_once) are left as they are.
     */
    public void update_data(String name, String description, String streaming, String relay, String imagen,
                            String logo_webp, String frequency, String long_description, String website,
                            String facebook, int status, int player_type) {
        this.name = name;
        this.description = description;
        this.streaming = streaming;
        this.relay = relay;
        this.imagen = imagen;
        this.logo_webp = logo_webp;
        this.frequency = frequency;
        this.long_description = long_description;
        this.website = website;
        this.facebook = facebook;
        this.status = status;
        this.player_type = player_type;
        refresh_search_text();
    }

    /**
     * Only changes this object; it must be saved with station_save to persist.
     */
    public void add_playback() {
        playbacks++;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStreaming() {
        return streaming;
    }

    public String getRelay() {
        return relay;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getLogo_webp() {
        return logo_webp;
    }

    public void setLogo_webp(String logo_webp) {
        this.logo_webp = logo_webp;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getLong_description() {
        return long_description;
    }

    public String getWebsite() {
        return website;
    }

    public String getFacebook() {
        return facebook;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPlayer_type() {
        return player_type;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getSearch_text() {
        return search_text;
    }

    public int getPlaybacks() {
        return playbacks;
    }

    public void setPlaybacks(int playbacks) {
        this.playbacks = playbacks;
    }

    public int getLast_check() {
        return last_check;
    }

    public void setLast_check(int last_check) {
        this.last_check = last_check;
    }

    public int getUnpublish_once() {
        return unpublish_once;
    }

    public void setUnpublish_once(int unpublish_once) {
        this.unpublish_once = unpublish_once;
    }
}
