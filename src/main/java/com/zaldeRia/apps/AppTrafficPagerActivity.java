package com.zaldeRia.apps;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zaldeRia.R;
import com.zaldeRia.base.Application;
import com.zaldeRia.interfaces.IApplicationEntity;
import com.zaldeRia.service.ServiceStub;

import java.util.ArrayList;

/**
 * Traffic per application, in two tabs: user apps and system apps.
 */
public class AppTrafficPagerActivity extends AppCompatActivity {

    /**
     * Filled by AsyncLoadApplications and read by AppFragment when it builds its list.
     */
    public static ArrayList<Application> userApps;
    public static ArrayList<Application> systemApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        AsyncLoadApplications task = new AsyncLoadApplications();
        task.setContext(getApplicationContext());
        task.execute();
    }

    /**
     * Loads the apps with their traffic of the last KAPSD days into userApps and systemApps. Run
     * with AppFragment.BACKGROUND ("B") it only preloads them; otherwise the tabs are shown once
     * they are loaded.
     */
    public class AsyncLoadApplications extends AsyncTask<String, Void, String> {

        Context context;

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            IApplicationEntity applications = ServiceStub.requestApplications(context, false);
            userApps = applications.getUserApplications();
            systemApps = applications.getSystemApplications();
            return params.length > 0 ? params[0] : "";
        }

        @Override
        protected void onPostExecute(String result) {
            // A screen left before the load ended has no tabs to fill.
            if (AppFragment.BACKGROUND.equals(result) || getSupportFragmentManager().isDestroyed())
                return;
            AppsPagerAdapter.show(AppTrafficPagerActivity.this, false);
        }
    }
}
