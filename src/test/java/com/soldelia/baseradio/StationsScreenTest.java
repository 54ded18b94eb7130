/*
 * Tests StationsActivity: the list and its favourite tab, the dialog for an empty database,
 * search, the player bar, the notice dialog and exit. It also tests StationListViewAdapter.filter
 * directly on hand-made rows. state() stands in for the player service by sending its
 * "audio_player_service" local broadcast with a message code. This lets the test check the bar for
 * each state without any playback. Dialog clicks and broadcasts are followed by idle() so their
 * main-looper work runs before the checks.
 */
package com.soldelia.baseradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.soldelia.baseradio.activities.SplashScreenActivity;
import com.soldelia.baseradio.activities.StationActivity;
import com.soldelia.baseradio.activities.StationsActivity;
import com.soldelia.baseradio.adapters.StationListViewAdapter;
import com.soldelia.baseradio.models.Station;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StationsScreenTest extends RadioTestBase {

    /** Dialog buttons run their listener through the main looper; idle() runs only what is due now. */
    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private void state(String message) {
        // The message code is the only extra the bar reacts to here; idle() delivers the broadcast
        // before the caller checks anything.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("audio_player_service").putExtra("message", message));
        idle();
    }

    @Test
    public void list_shows_all_stations_and_favourite_tab_only_favourites() throws Exception {
        StationsActivity a = startApp();
        // These are the four stations of the seeded data, in the order the list shows them.
        assertEquals(Arrays.asList("Chiang Mai Lûk Thung", "Phuket Beach Radio", "Rock & Roll FM", "Rádio Sawasdee"), shown(a));

        // The heart acts on the service's current station, so one has to be set first.
        service.setStation(db().station_load(103));
        TextView heart = view(a, "favorite_station");
        heart.performClick();
        assertEquals("Y", db().station_load(103).getFavorite());
        assertEquals(app.getColor(id("btnSelectedColor", "color")), heart.getCurrentTextColor());

        // Page 1 is the favourites tab; after the tap only 103 is a favourite.
        this.<ViewPager>view(a, "pager").setCurrentItem(1);
        assertEquals(Arrays.asList("Chiang Mai Lûk Thung"), shown(a));

        heart.performClick();
        assertEquals("N", db().station_load(103).getFavorite());
        assertEquals(app.getColor(id("btnNotSelectedColor", "color")), heart.getCurrentTextColor());
        // Unfavouriting on the favourites tab removes the station from it at once.
        assertEquals(Arrays.asList(), shown(a));
    }

    @Test
    public void empty_database_asks_to_sync_again_or_exit() {
        bindRealService();
        // No app start means no stations, so the screen opens with the "list empty" dialog.
        StationsActivity a = build(StationsActivity.class, null);
        AlertDialog dialog = (AlertDialog) dialog(a);
        assertEquals(app.getString(id("stations_list_empty", "string")), shadowOf(dialog).getMessage().toString());
        // Confirming finishes the list and starts SplashScreenActivity to sync again.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        List<String> sent = new ArrayList<>();
        // Records each message the screen broadcasts under "stations_activity".
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("stations_activity"));
        StationsActivity b = build(StationsActivity.class, null);
        click((AlertDialog) dialog(b), AlertDialog.BUTTON_NEGATIVE); // idle() does not run the exit task
        // The negative button broadcasts close_activity exactly once.
        assertEquals(Arrays.asList("close_activity"), sent);
    }

    @Test
    public void search_filters_the_current_tab_accent_and_case_blind() throws Exception {
        StationsActivity a = startApp();
        MenuBuilder menu = new MenuBuilder(a);
        // Creating the menu on a bare MenuBuilder gives the real SearchView without a toolbar.
        a.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(id("menu_search", "id")).getActionView();

        search.setQuery("sawasdee", false);
        assertEquals(Arrays.asList("Rádio Sawasdee"), shown(a));
        search.setQuery("RADIO", false);
        // "RADIO" matches both "Radio" and "Rádio", so matching ignores case and accents.
        assertEquals(Arrays.asList("Phuket Beach Radio", "Rádio Sawasdee"), shown(a));
        search.setQuery("lûk", false);
        assertEquals(Arrays.asList("Chiang Mai Lûk Thung"), shown(a));
        search.setQuery("luk", false);
        // "luk" finds "Lûk" just as "lûk" does.
        assertEquals(Arrays.asList("Chiang Mai Lûk Thung"), shown(a));
        // Closing the search clears the filter and brings all four stations back.
        a.onClose();
        assertEquals(4, shown(a).size());

        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "phuket");
        // onNewIntent is protected in Activity; invoking it by reflection still runs
        // StationsActivity's override, because Java calls methods by their runtime type.
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(a, intent);
        // A search intent puts its query into the SearchView and filters the list by it.
        assertEquals("phuket", search.getQuery().toString());
        assertEquals(Arrays.asList("Phuket Beach Radio"), shown(a));
    }

    @Test
    public void tap_opens_station_and_player_bar_follows_the_player() throws Exception {
        StationsActivity a = ready(); // the notices task (~2 s) closes the loading dialog, then sets the list listener
        // Position 0 is station 103, so the started intent must carry that nid.
        list(a).performItemClick(null, 0, 0);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(StationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(103, opened.getIntExtra("station_nid", 0));

        service.setStation(db().station_load(103));
        View wrapper = view(a, "player_buttons_wrapper");
        TextView button = view(a, "player_button");
        String play = app.getString(id("fa_icon_play", "string")), stop = app.getString(id("fa_icon_stop", "string"));
        // Code 1 shows the bar with its loading spinner.
        state("1");
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        assertEquals(View.VISIBLE, view(a, "progressBarLoading").getVisibility());
        // Code 2 shows the stop icon and the current station's name.
        state("2");
        assertEquals(stop, button.getText().toString());
        assertEquals("Chiang Mai Lûk Thung", this.<TextView>view(a, "play_station_name").getText().toString());
        // Code 3 switches back to the play icon.
        state("3");
        assertEquals(play, button.getText().toString());

        // The bar's button toggles the service directly, and the icon follows.
        button.performClick();
        assertTrue(service.isPlaying());
        assertEquals(stop, button.getText().toString());
        button.performClick();
        assertFalse(service.isPlaying());
        assertEquals(play, button.getText().toString());

        // Code 4 hides the bar, and code 5 shows the reset toast.
        state("4");
        assertEquals(View.GONE, wrapper.getVisibility());
        state("5");
        assertEquals(app.getString(id("reset_player", "string")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notice_shows_as_dialog_and_see_more_opens_its_link() throws Exception {
        StationsActivity a = ready();
        // The dialog showing once the list is ready is the server's notice.
        AlertDialog notice = (AlertDialog) dialog(a);
        assertEquals("Nova versão disponível!", shadowOf(notice).getMessage().toString());
        // Its positive button opens the notice's link in a viewer.
        click(notice, AlertDialog.BUTTON_POSITIVE);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.radio.example/novidades", view.getDataString());
    }

    @Test
    public void exit_stops_the_player_and_closes_the_station_screen() throws Exception {
        StationsActivity a = startApp();
        // The station screen is built directly and playback is started on the service, without any
        // tap.
        StationActivity station = build(StationActivity.class, new Intent(app, StationActivity.class).putExtra("station_nid", 101));
        service.playAudio(db().station_load(101));
        assertTrue(service.isPlaying());
        assertFalse(station.isFinishing());

        a.onOptionsItemSelected(new RoboMenuItem(id("action_exit", "id")));
        idle(); // only what is due now: never the exit task
        assertFalse(service.isPlaying());
        // Exit from the list also finishes the station screen that is open.
        assertTrue(station.isFinishing());
    }

    @Test
    public void filter_keeps_stations_on_air_not_hidden_favourites_and_search_ordered() {
        // A plain Activity is enough as the adapter's context.
        Activity activity = build(Activity.class, null);
        // Each row holds nid, name, the value passed to update_data, unpublish_once, playbacks and
        // favourite. Row 4, with 0 in the third field, and row 5, with unpublish_once set, drop
        // out even though row 5 is a favourite.
        Object[][] rows = {{1, "Beta", 1, 0, 0, "N"}, {2, "alpha", 1, 0, 0, "N"}, {3, "Zulu", 1, 0, 5, "N"},
                {4, "Off", 0, 0, 9, "N"}, {5, "Hidden", 1, 1, 9, "Y"}, {6, "Fav Lûk", 1, 0, 0, "Y"}};
        for (Object[] r : rows) {
            Station s = new Station();
            s.setNid((Integer) r[0]);
            s.update_data((String) r[1], "", "", "", "", "", "", "", "", "", (Integer) r[2], 0);
            s.setUnpublish_once((Integer) r[3]);
            s.setPlaybacks((Integer) r[4]);
            s.setFavorite((String) r[5]);
            db().station_save(s);
        }
        StationListViewAdapter adapter = new StationListViewAdapter(activity);
        adapter.filter("", "all");
        // Zulu comes first with 5 playbacks; the rest have 0 and follow by name regardless of
        // case: alpha, Beta, Fav Lûk.
        assertEquals(Arrays.asList("Zulu", "alpha", "Beta", "Fav Lûk"), names(adapter));
        adapter.filter("", "favorite");
        assertEquals(Arrays.asList("Fav Lûk"), names(adapter));
        // The search ignores case and accents here too, so "LUK" finds "Lûk".
        adapter.filter("LUK", "all");
        assertEquals(Arrays.asList("Fav Lûk"), names(adapter));
    }

    private List<String> names(StationListViewAdapter adapter) {
        // Reads the adapter's rows in the order it shows them, so the checks above see that order.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).getName());
        return names;
    }
}
