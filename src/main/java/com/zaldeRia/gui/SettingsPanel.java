/*
 * Hosts the settings screen: a toolbar with a save action, and a ViewPager of settings pages under
 * a title indicator. initialize picks four page titles below Android M and three from M on, and
 * the inner adapter takes its page count from that array. From M on, each SettingsFragmentNewApi
 * page the adapter creates or restores is recorded by position, so the save action can call each
 * page's save method. A static field exposes the most recently created panel.
 */
package com.zaldeRia.gui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaldeRia.R;
import com.zaldeRia.RootControler;
import com.zaldeRia.ZaldeRia;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.HashMap;
import java.util.Map;

public class SettingsPanel extends AppCompatActivity {

    SettingsAdapter mAdapter;
    ViewPager mPager;
    TitlePageIndicator mIndicator;
    private static String[] CONTENT;
    /**
     * Set in onCreate before the pages are built; null until a panel has been created.
     */
    public static SettingsPanel settingInstance;

    SettingsFragmentNewApi settingsFragmmentNewApi = null;

    /**
     * Maps page position to fragment. Position 0 is saved with savePlan, 1 with saveGUI and 2 with
     * saveWIFI; other positions are stored but not saved here.
     */
    Map<Integer, SettingsFragmentNewApi> settingFragments = new HashMap<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.btn_save:
                // The field is set only once a SettingsFragmentNewApi page exists, so below
                // Android M this save path does nothing. After saving, showMessage on the page
                // created or restored most recently decides the outcome: when it returns false,
                // the screen closes.
                if (settingsFragmmentNewApi != null) {
                    if (settingFragments.get(0) != null)
                        settingFragments.get(0).savePlan();
                    if (settingFragments.get(1) != null)
                        settingFragments.get(1).saveGUI();
                    if (settingFragments.get(2) != null)
                        settingFragments.get(2).saveWIFI();
                    if (!settingsFragmmentNewApi.showMessage()) {
                        finish();
                    }
                }
                break;
        }
        // Returning true marks every item as handled, including items other than save.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = new MenuInflater(getApplicationContext());
        menuInflater.inflate(R.menu.menusettings, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        settingInstance = this;
        initialize();
    }

    public static SettingsPanel getInstance() {
        return settingInstance;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Main data is reloaded every time this screen is destroyed, whether or not anything was
        // saved; unless Android started this screen again alone, as no main screen exists then to
        // show it, and that screen loads its data when it starts.
        if (ZaldeRia.getInstance() != null)
            RootControler.getInstance(false).loadData();
    }

    private void initialize() {
        setContentView(R.layout.settings_layout);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            CONTENT = new String[]{
                    getApplicationContext().getString(R.string.notification_text_data_progress),
                    getApplicationContext().getString(R.string.settings_gui),
                    getApplicationContext().getString(R.string.wifi_stats),
                    getApplicationContext().getString(R.string.settings_advanced)
            };
        } else {
            CONTENT = new String[]{
                    getApplicationContext().getString(R.string.notification_text_data_progress),
                    getApplicationContext().getString(R.string.settings_gui),
                    getApplicationContext().getString(R.string.wifi_stats)
            };
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAdapter = new SettingsAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 4 covers every one of the three or four pages here. All pages therefore stay
        // created and present in settingFragments when save is pressed.
        mPager.setOffscreenPageLimit(4);
        mPager.setAdapter(mAdapter);
        mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

    }

    class SettingsAdapter extends SettingsFragmentAdapter {
        public SettingsAdapter(FragmentManager fm) {
            super(fm, SettingsPanel.this.getApplicationContext());
        }

        @Override
        public Fragment getItem(int position) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return SettingsFragment.newInstance(position, SettingsPanel.this.getApplicationContext());
            }
            else {

                // Records each new page by position and as the latest page, which the save action
                // uses for showMessage.
                settingsFragmmentNewApi = SettingsFragmentNewApi.newInstance(position, SettingsPanel.this.getApplicationContext());
                settingFragments.put(position, settingsFragmmentNewApi);
                return settingsFragmmentNewApi;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page the FragmentManager restored after a recreation comes without getItem, so it
            // goes into the map here.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof SettingsFragmentNewApi) {
                settingsFragmmentNewApi = (SettingsFragmentNewApi) fragment;
                settingFragments.put(position, settingsFragmmentNewApi);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows CONTENT, so it is 4 below Android M and 3 from M on. The base
            // count and setCount have no effect on this adapter.
            return CONTENT.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside CONTENT; the title is upper-cased with the default
            // locale.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }
    }
}
