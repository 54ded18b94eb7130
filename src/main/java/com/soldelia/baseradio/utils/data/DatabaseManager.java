/*
 * SQLite helper behind a process-wide instance. It keeps two tables: stations, keyed by nid, and
 * variables, a name to value store. Stations are saved whole with insert-or-replace and loaded
 * back through one query routine. That routine rebuilds each Station, including its search_text.
 * The no-argument getInstance returns null until a call with a Context has created the instance.
 */
package com.soldelia.baseradio.utils.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldelia.baseradio.models.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database: stations and named variables.
 * Its file differs from the string db_name, which is the old database migrated by SplashScreenActivity.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "baseradio.db";
    /**
     * Version 1, and onUpgrade is empty, so a schema change needs a new version with upgrade
     * steps.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseManager instance;

    private DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static void init(Context context) {
        getInstance(context);
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the instance does not hold on to any activity.
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    public static DatabaseManager getInstance() {
        // Returns null until init or getInstance(Context) has run.
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // search_text has no column; it is rebuilt from the stored fields on every load.
        db.execSQL("CREATE TABLE stations (nid INTEGER PRIMARY KEY, name TEXT, description TEXT, streaming TEXT,"
                + " relay TEXT, imagen TEXT, logo_webp TEXT, frequency TEXT, long_description TEXT, website TEXT,"
                + " facebook TEXT, status INTEGER, player_type INTEGER, favorite TEXT,"
                + " playbacks INTEGER, last_check INTEGER, unpublish_once INTEGER)");
        db.execSQL("CREATE TABLE variables (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /*============================================================================================*/

    public String variable_get(String name, String default_value) {
        Cursor cursor = getReadableDatabase().query("variables", new String[]{"value"}, "name = ?",
                new String[]{name}, null, null, null);
        try {
            // When no row has this name, the default is returned. A stored NULL value comes back
            // as null.
            return cursor.moveToFirst() ? cursor.getString(0) : default_value;
        } finally {
            cursor.close();
        }
    }

    public void variable_set(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // REPLACE on the primary key makes this an upsert: setting "x" twice leaves one row with
        // the latest value.
        getWritableDatabase().insertWithOnConflict("variables", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /*============================================================================================*/

    public Station station_load(int nid) {
        List<Station> list = station_query("nid = ?", new String[]{String.valueOf(nid)});
        // nid is the primary key, so at most one row matches.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Station> station_load_all() {
        // No ORDER BY is given, so the row order is left to SQLite; callers sort as they need.
        return station_query(null, null);
    }

    /**
     * Every column is written, because REPLACE removes the old row and inserts a new one. A column
     * left out would fall back to NULL.
     */
    public void station_save(Station station) {
        ContentValues values = new ContentValues();
        values.put("nid", station.getNid());
        values.put("name", station.getName());
        values.put("description", station.getDescription());
        values.put("streaming", station.getStreaming());
        values.put("relay", station.getRelay());
        values.put("imagen", station.getImagen());
        values.put("logo_webp", station.getLogo_webp());
        values.put("frequency", station.getFrequency());
        values.put("long_description", station.getLong_description());
        values.put("website", station.getWebsite());
        values.put("facebook", station.getFacebook());
        values.put("status", station.getStatus());
        values.put("player_type", station.getPlayer_type());
        values.put("favorite", station.getFavorite());
        values.put("playbacks", station.getPlaybacks());
        values.put("last_check", station.getLast_check());
        values.put("unpublish_once", station.getUnpublish_once());
        getWritableDatabase().insertWithOnConflict("stations", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void station_reset_unpublish_once() {
        ContentValues values = new ContentValues();
        values.put("unpublish_once", 0);
        // Clears the flag on every row at once, making all hidden stations visible again.
        getWritableDatabase().update("stations", values, null, null);
    }

    /**
     * Only sets favorites and never clears one. A nid with no row updates nothing, and each update
     * runs as its own statement.
     */
    public void station_set_favorite_multiple(List<Integer> nids) {
        ContentValues values = new ContentValues();
        values.put("favorite", "Y");
        SQLiteDatabase db = getWritableDatabase();
        for (Integer nid : nids) {
            db.update("stations", values, "nid = ?", new String[]{String.valueOf(nid)});
        }
    }

    public boolean station_there_are_favorites() {
        Cursor cursor = getReadableDatabase().query("stations", new String[]{"nid"}, "favorite = ?",
                new String[]{"Y"}, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private List<Station> station_query(String selection, String[] selectionArgs) {
        List<Station> list = new ArrayList<Station>();
        // Passing null columns selects all of them, so getColumnIndexOrThrow finds each one by
        // name.
        Cursor c = getReadableDatabase().query("stations", null, selection, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                Station station = new Station();
                station.setNid(c.getInt(c.getColumnIndexOrThrow("nid")));
                // update_data tambem refaz o search_text
                station.update_data(
                        c.getString(c.getColumnIndexOrThrow("name")),
                        c.getString(c.getColumnIndexOrThrow("description")),
                        c.getString(c.getColumnIndexOrThrow("streaming")),
                        c.getString(c.getColumnIndexOrThrow("relay")),
                        c.getString(c.getColumnIndexOrThrow("imagen")),
                        c.getString(c.getColumnIndexOrThrow("logo_webp")),
                        c.getString(c.getColumnIndexOrThrow("frequency")),
                        c.getString(c.getColumnIndexOrThrow("long_description")),
                        c.getString(c.getColumnIndexOrThrow("website")),
                        c.getString(c.getColumnIndexOrThrow("facebook")),
                        c.getInt(c.getColumnIndexOrThrow("status")),
                        c.getInt(c.getColumnIndexOrThrow("player_type")));
                // The local fields are set after update_data, which does not touch them.
                station.setFavorite(c.getString(c.getColumnIndexOrThrow("favorite")));
                station.setPlaybacks(c.getInt(c.getColumnIndexOrThrow("playbacks")));
                station.setLast_check(c.getInt(c.getColumnIndexOrThrow("last_check")));
                station.setUnpublish_once(c.getInt(c.getColumnIndexOrThrow("unpublish_once")));
                list.add(station);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
