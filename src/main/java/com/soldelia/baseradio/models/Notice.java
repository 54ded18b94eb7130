package com.soldelia.baseradio.models;

/** A notice of the app: text and link (see_more) */
public class Notice {
    /**
     * Default "" so a key missing from the JSON gives an empty string, not null.
     */
    private String notice = "";
    private String link = "";

    public String getNotice() {
        return notice;
    }

    public String getLink() {
        return link;
    }
}
