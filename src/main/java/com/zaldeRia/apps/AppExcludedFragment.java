/*
 * Shows one page of the exclusion screen: user apps at position 0 and system apps otherwise, taken
 * from AppTrafficExcludeActivity's static lists through MyCustomExcludedAdapter. When the fragment
 * is destroyed, it walks its list items and records the UIDs of those marked excluded in the MEA
 * preference. Position is saved in instance state so a recreated page shows the same list.
 */
package com.zaldeRia.apps;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.zaldeRia.base.Application;
import com.zaldeRia.base.MyCustomExcludedAdapter;
import com.zaldeRia.util.Preference;

import java.util.ArrayList;

public final class AppExcludedFragment extends Fragment {

    /**
     * Null until onCreateView runs; without it onDestroy can still clear MEA but writes no UIDs.
     */
    ListView list;

    public int position;
    /**
     * Static, so every instance shares the Preference created by the most recent newInstance or
     * onDestroy call.
     */
    static Preference pref;

    public static AppExcludedFragment newInstance(int position) {
        AppExcludedFragment frag = new AppExcludedFragment();
        frag.position = position;
        pref = new Preference(AppTrafficExcludeActivity.getInstance());
        return frag;
    }

    @Override
    public void onDestroy() {
        // A fragment the system restored never went through newInstance.
        pref = new Preference(getActivity());
        String exc = "";
        // MEA holds semicolon-separated excluded UIDs, and a trailing # means a second page has
        // appended to it. Finding # starts a new round by clearing it. Example: the user page
        // excludes 10050, so MEA becomes 10050;, then the system page excluding 1013 appends to
        // give 10050;1013;#.
        String appMEA = pref.readString("MEA");
        if (appMEA.contains("#")) {
            pref.writeString("MEA", "");
        }

        if (list != null) {
            for (int i = 0; i < list.getCount(); i++) {
                Application app = (Application) list.getItemAtPosition(i);

                if (app.isExcluded()) {
                    exc += app.getUid() + ";";
                    // A shared UID of -1 means none; any other value is recorded alongside the
                    // item's own UID.
                    if (app.getUidShared() != -1)
                        exc += app.getUidShared() + ";";
                }
            }

            // appMEA is the value read before any clearing. Text without # gets this page's UIDs
            // and a closing #; otherwise this page's UIDs start a new value, and nothing is
            // written if it excluded no app.
            if (appMEA.length() > 0 && !appMEA.contains("#")) {
                pref.writeString("MEA", pref.readString("MEA") + exc + "#");
            } else {
                if (exc.length() > 0) {
                    pref.writeString("MEA", exc);
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fragment the system restored has its position only in its saved state.
        if (savedInstanceState != null) position = savedInstanceState.getInt("position");
        list = new ListView(getActivity());

        // Both gradient colors are the same grey, so the 1-pixel divider is a solid line.
        int[] colors = {Color.rgb(100, 100, 100), Color.rgb(100, 100, 100)};

        GradientDrawable gr = new GradientDrawable(Orientation.RIGHT_LEFT, colors);
        list.setDivider(gr);

        list.setDividerHeight(1);

        MyCustomExcludedAdapter adapter = createAdapter();

        list.setAdapter(adapter);

        LinearLayout layout = new LinearLayout(getActivity());
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.TOP);
        layout.addView(list);

        return layout;
    }

    public MyCustomExcludedAdapter createAdapter() {
        MyCustomExcludedAdapter adapter;
        // Position 0 shows user apps; any other position shows system apps.
        if (position == 0) { // UserApps
            adapter = new MyCustomExcludedAdapter(getActivity(),
                    android.R.layout.simple_list_item_2,
                    getUserList(), position);

        } else {
            adapter = new MyCustomExcludedAdapter(getActivity(),
                    android.R.layout.simple_list_item_2,
                    getSystemList(), position);
        }
        return adapter;
    }

    /**
     * Returns an array snapshot of the activity's static list, or an empty array while that list
     * is null.
     */
    public Object[] getSystemList() {

        if (AppTrafficExcludeActivity.systemApps != null) {
            return AppTrafficExcludeActivity.systemApps.toArray();
        } else {
            return (new ArrayList<Application>()).toArray();

        }
    }

    public Object[] getUserList() {

        if (AppTrafficExcludeActivity.userApps != null) {
            return AppTrafficExcludeActivity.userApps.toArray();
        } else {
            return (new ArrayList<Application>()).toArray();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
        if (outState.isEmpty()) {
            outState.putBoolean("bug:fix", true);
        }
    }

}
