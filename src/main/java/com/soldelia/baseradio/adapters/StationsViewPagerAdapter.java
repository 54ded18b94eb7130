/*
 * Feeds a ViewPager with one StationsFragment per tab name. Position 1 gets the "favorite" filter
 * and every other position gets "all". The adapter keeps the live fragments by position, whether
 * the pager created or restored them, so a search text or a play listener given later can reach
 * them. The last search text is kept and passed to any fragment created afterwards.
 */
package com.soldelia.baseradio.adapters;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.soldelia.baseradio.activities.StationsFragment;
import com.soldelia.baseradio.interfaces.OnStationPlayListener;

/**
 * One StationsFragment per tab: tab 0 shows all the stations, tab 1 only the favorites.
 */
public class StationsViewPagerAdapter extends FragmentStatePagerAdapter {
    private String[] tab_names;
    private String filter_text;
    private OnStationPlayListener listener;
    // fragments created (or restored) by the pager, by position
    private SparseArray<StationsFragment> fragments;

    public StationsViewPagerAdapter(FragmentManager fm, String[] tab_names) {
        // Only the fragment of the visible page is moved to the resumed state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tab_names = tab_names;
        this.filter_text = "";
        this.fragments = new SparseArray<StationsFragment>();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // Only position 1 is the favorites tab.
        bundle.putString("filter_type", position == 1 ? "favorite" : "all");
        // The stored text is passed in, so a fragment created after a search starts already
        // filtered.
        bundle.putString("filter_text", filter_text);

        StationsFragment fragment = new StationsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state without calling getItem.
        // Recording it here is what lets refresh_data and setOnStationPlay reach it.
        StationsFragment fragment = (StationsFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        // Fragments created after setOnStationPlay receive the listener here.
        if (listener != null) {
            fragment.setOnStationPlay(listener);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropped so that refresh_data does not reach a fragment the pager has destroyed.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return tab_names.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tab_names[position];
    }

    /**
     * Filters the list of the tab at position by text
     */
    public void refresh_data(int position, String text) {
        // Stored before the lookup, so even when no fragment exists yet the text reaches the next
        // one getItem creates.
        filter_text = text == null ? "" : text;

        StationsFragment fragment = fragments.get(position);
        if (fragment == null) {
            return;
        }

        // a view created later reads the text from its arguments
        if (fragment.getArguments() != null) {
            fragment.getArguments().putString("filter_text", filter_text);
        }

        // Only a fragment with a view is filtered now; one without a view reads the text from its
        // arguments when the view is created.
        if (fragment.getView() != null) {
            fragment.setFilter_text(filter_text);
        }
    }

    public void setOnStationPlay(OnStationPlayListener listener) {
        this.listener = listener;
        // Applied to every fragment alive now; later ones get it in instantiateItem.
        for (int i = 0; i < fragments.size(); i++) {
            fragments.valueAt(i).setOnStationPlay(listener);
        }
    }
}
