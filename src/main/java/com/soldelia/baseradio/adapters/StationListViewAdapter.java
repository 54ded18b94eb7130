/*
 * Backs one list of stations. Each filter call reloads every station from the local database,
 * keeps those matching the tab type and search text, and sorts them by playback count and then by
 * name. getView fills a recycled row with the name, the description and a logo. The logo comes
 * from inline Base64 data or, when that is empty, from the lazy bitmap manager.
 */
package com.soldelia.baseradio.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelia.baseradio.models.LazyBitmapManager;
import com.soldelia.baseradio.models.Station;
import com.soldelia.baseradio.utils.data.DatabaseManager;
import com.soldelia.baseradio.utils.misc.Misc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List of the stations of one tab, read from the local database.
 */
public class StationListViewAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and to give DatabaseManager a Context.
     */
    private Activity activity;
    private Resources resources;
    private String packageName;
    /**
     * Replaced as a whole by filter; it starts empty, so the list shows nothing until filter is
     * first called.
     */
    private List<Station> stations;

    public StationListViewAdapter(Activity activity) {
        this.activity = activity;
        this.resources = activity.getResources();
        this.packageName = activity.getPackageName();
        this.stations = new ArrayList<Station>();
    }

    /**
     * Keeps the stations on air, not hidden for this run, favorites only when type is "favorite",
     * whose search text contains the text; most played first, then by name.
     */
    public void filter(String text, String type) {
        // The search text is normalized the same way as each station's search_text, so the two can
        // be compared with contains.
        String search = Misc.normalize_string(text);
        List<Station> result = new ArrayList<Station>();

        // Reads all rows on every call, so the list reflects the database as it is now.
        for (Station station : DatabaseManager.getInstance(activity).station_load_all()) {
            // Only status 1 is listed; any station flagged by unpublish_once is skipped as well.
            if (station.getStatus() != 1 || station.getUnpublish_once() != 0) {
                continue;
            }
            // For any type other than "favorite", favorites and non-favorites are kept alike.
            if ("favorite".equals(type) && !"Y".equals(station.getFavorite())) {
                continue;
            }
            // String.contains is true for an empty string, so an empty normalized search lets
            // every station through.
            if (!station.getSearch_text().contains(search)) {
                continue;
            }
            result.add(station);
        }

        // Most played first; ties are ordered by name, ignoring case. With A at 5 plays and
        // "alpha" and "Beta" at 2 each, the order is A, alpha, Beta.
        Collections.sort(result, new Comparator<Station>() {
            @Override
            public int compare(Station a, Station b) {
                if (a.getPlaybacks() != b.getPlaybacks()) {
                    // The counts are compared rather than subtracted, so large counts cannot
                    // overflow the sign.
                    return a.getPlaybacks() > b.getPlaybacks() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        stations = result;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Station getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The database nid serves as the row id.
        return stations.get(position).getNid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A new row is inflated only when there is no view to recycle.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(resources.getIdentifier("row_station", "layout", packageName), parent, false);
        }

        Station station = stations.get(position);
        ImageView logo = row.findViewById(resources.getIdentifier("row_station_logo", "id", packageName));
        TextView name = row.findViewById(resources.getIdentifier("row_station_name", "id", packageName));
        TextView description = row.findViewById(resources.getIdentifier("row_station_description", "id", packageName));

        name.setText(station.getName());
        description.setText(station.getDescription());

        // The placeholder goes in first, so a recycled row never keeps the previous station's logo
        // while a new one loads.
        logo.setImageResource(resources.getIdentifier("logo_placeholder", "drawable", packageName));
        try {
            // A non-empty imagen is decoded as Base64 image data on the main thread. Otherwise the
            // WEBP logo is fetched asynchronously by nid.
            if (!station.getImagen().equals("")) {
                byte[] decoded = Base64.decode(station.getImagen(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                logo.setImageBitmap(bitmap);
            } else {
                // If decoding or the lookup throws, the exception is ignored and the placeholder
                // set above stays.
                LazyBitmapManager.getInstance().loadStationBitmap(station.getNid(), logo, Bitmap.CompressFormat.WEBP);
            }
        } catch (Exception e) {
        }

        return row;
    }
}
