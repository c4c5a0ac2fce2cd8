package com.zaldeRia.apps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zaldeRia.R;
import com.zaldeRia.base.Application;
import com.zaldeRia.interfaces.IApplicationEntity;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.Preference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Apps with the Internet permission, in two tabs (user and system apps), each with a tick that
 * excludes it. The ticked uids are saved into "MEA" when the tabs are destroyed.
 */
public class AppTrafficExcludeActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so it refers to the most recently created screen.
     */
    private static AppTrafficExcludeActivity instance;

    /**
     * Read by AppExcludedFragment when it builds its list.
     */
    public static ArrayList<Application> userApps;
    public static ArrayList<Application> systemApps;

    public static AppTrafficExcludeActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.settings_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        IApplicationEntity applications = ServiceStub.requestApplications(getApplicationContext(), true);
        userApps = applications.getUserApplications();
        systemApps = applications.getSystemApplications();

        // The uids already in "MEA" ("uid;" entries, maybe closed by "#") start ticked.
        List<String> excluded = Arrays.asList(new Preference(this).readString("MEA").split(";"));
        ArrayList<Application> all = new ArrayList<Application>(userApps);
        all.addAll(systemApps);
        for (Application app : all) {
            app.setExcluded(excluded.contains(String.valueOf(app.getUid())));
        }
        // Closes a value the last tabs left open (the first tab destroyed had no entries), so the
        // first tab destroyed this time starts it anew instead of adding to it.
        Preference preference = new Preference(this);
        if (preference.readString("MEA").length() > 0 && !preference.readString("MEA").contains("#"))
            preference.writeString("MEA", preference.readString("MEA") + "#");

        AppsPagerAdapter.show(this, true);
    }
}
