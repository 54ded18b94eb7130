/*
 * Shows the cached stations in a list or grid through a StationListViewAdapter, filtered by a type
 * and text taken from the fragment arguments. The type defaults to "all" and the text to an empty
 * string. Item clicks go to an OnStationPlayListener, with repeat clicks inside the same short
 * window ignored. setFilter_text changes the text and reloads the list, and loadStations creates
 * the adapter later if the activity was not available at first.
 */
package com.soldelia.baseradio.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.soldelia.baseradio.adapters.StationListViewAdapter;
import com.soldelia.baseradio.interfaces.OnStationPlayListener;
import com.soldelia.baseradio.models.Station;

public class StationsFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Time of the last click that was accepted, in whole seconds since the epoch.
     */
    private Long last_click;
    private Resources resources;
    private String packageName;
    private StationListViewAdapter adapter;
    private String filter_type, filter_text;
    private OnStationPlayListener listener;
    private View view;
    /**
     * Typed as AbsListView so the layout can supply either a ListView or a GridView under the same
     * id.
     */
    private AbsListView listview;

    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resources = getResources();
        packageName = getContext().getPackageName();

        view = inflater.inflate(resources.getIdentifier("fragment_stations", "layout", packageName), container, false);

        Bundle bundle = getArguments();

        filter_type = "all";
        filter_text = "";

        // Null arguments throw a NullPointerException that is caught, which keeps the defaults. A
        // missing key yields null, which the checks below replace with the defaults.
        try {
            filter_type = bundle.getString("filter_type");
            filter_text = bundle.getString("filter_text");
        } catch (NullPointerException e) {}

        if (filter_type==null || filter_type.equals(null)) {
            filter_type = "all";
        }

        if (filter_text==null || filter_text.equals(null)) {
            filter_text = "";
        }

        listview = view.findViewById(resources.getIdentifier("listview_stations", "id", packageName));

        // If creating the adapter throws, adapter is left null and loadStations tries again when
        // an activity is available.
        try {
            adapter = new StationListViewAdapter(getActivity());
        } catch (NullPointerException e) {
            adapter = null;
        }

        loadStations();

        // Must be set before the listener is attached, because onItemClick subtracts from it.
        last_click = Long.valueOf(0);

        listview.setOnItemClickListener(this);

        return view;
    }

    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/

    public void setOnStationPlay(OnStationPlayListener listener) {
        // The listener may stay null, in which case clicks are accepted but nothing plays.
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Station station = adapter.getItem(position);
        Long current_click = (System.currentTimeMillis()/1000);

        // Times are in whole seconds, and the difference must exceed 1. After an accepted click at
        // second 100, clicks at 100 and 101 are ignored and a click at 102 plays. last_click
        // advances only on accepted clicks.
        if (current_click-last_click > 1) {
            if (listener != null) {
                listener.onStationPlay(station);
            }

            last_click = current_click;
        }
    }

    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/

    public void setFilter_text(String text) {
        // A null value clears the filter to an empty string. The list is then refiltered at once.
        if (text==null || text.equals(null)) {
            filter_text = "";
        } else {
            filter_text = text;
        }

        loadStations();
    }

    public void loadStations() {
        // Creates the adapter lazily. If there is no activity, it returns and leaves the list
        // unchanged.
        if (adapter == null) {
            FragmentActivity activity = getActivity();

            if (activity==null) {
                return;
            }

            try {
                adapter = new StationListViewAdapter(activity);
            } catch (NullPointerException e) {
                adapter = null;
            }
        }

        if (adapter == null) {
            return;
        }

        // Applies the current text and type to the adapter before it is attached.
        adapter.filter(filter_text, filter_type);

        // se o setAdapter de AbsListView nao existir, usa a classe concreta da view
        try {
            // If setAdapter is not found on AbsListView, the code looks at the concrete class name
            // of the view. It casts to ListView only when that name matches exactly and to
            // GridView otherwise.
            listview.setAdapter(adapter);
        } catch (NoSuchMethodError e) {
            if (view.findViewById(resources.getIdentifier("listview_stations", "id", packageName)).getClass().getName().equalsIgnoreCase("android.widget.ListView")) {
                ListView lv = view.findViewById(resources.getIdentifier("listview_stations", "id", packageName));
                lv.setAdapter(adapter);
            } else {
                GridView gv = view.findViewById(resources.getIdentifier("listview_stations", "id", packageName));
                gv.setAdapter(adapter);
            }
        }
    }

    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/
    /*============================================================================================*/
}
