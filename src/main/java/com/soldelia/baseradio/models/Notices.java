/*
 * Top-level JSON object holding the array of notices.
 */
package com.soldelia.baseradio.models;

/** JSON {"notices": [...]} */
public class Notices {
    private Notice[] notices;

    public Notice[] getNotices() {
        return notices;
    }
}
