package com.zaldeRia.apps;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.viewpagerindicator.TitlePageIndicator;
import com.zaldeRia.R;

/**
 * The two tabs of the app screens, 0 user apps and 1 system apps: traffic lists (AppFragment) or
 * exclusion lists (AppExcludedFragment).
 */
class AppsPagerAdapter extends FragmentPagerAdapter {

    private final String[] CONTENT;
    private final boolean excluded;

    private AppsPagerAdapter(AppCompatActivity activity, boolean excluded) {
        super(activity.getSupportFragmentManager());
        CONTENT = new String[]{activity.getString(R.string.apps_user), activity.getString(R.string.apps_system)};
        this.excluded = excluded;
    }

    /**
     * Puts the tabs into the activity's pager and its title indicator.
     */
    static void show(AppCompatActivity activity, boolean excluded) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setAdapter(new AppsPagerAdapter(activity, excluded));
        ((TitlePageIndicator) activity.findViewById(R.id.indicator)).setViewPager(pager);
    }

    @Override
    public Fragment getItem(int position) {
        return excluded ? AppExcludedFragment.newInstance(position) : AppFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CONTENT[position].toUpperCase();
    }
}
