/*
 * Shows user apps at position 0 or system apps otherwise, from AppTrafficPagerActivity's static
 * lists, and estimates a clicked app's traffic. A click stores the item in the static application
 * field and then starts AsyncLoadApplications, which takes that item as its own. On a background
 * thread the task combines ServiceStub stored and running counters with DataContext day and week
 * figures. On success it opens a popup with the day and week totals. The page's position is saved
 * in its state so a recreated page shows the same list.
 */
package com.zaldeRia.apps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.zaldeRia.base.Application;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.MyCustomAdapter;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.Preference;

import java.util.ArrayList;

public final class AppFragment extends Fragment {

    public int position;
    /**
     * Static: holds the last clicked item, shared by all instances; each task takes it when it is
     * created.
     */
    public static Application application;

    public static AppFragment newInstance(int position) {
        AppFragment frag = new AppFragment();
        frag.position = position;
        return frag;
    }

    public static final String BACKGROUND = "B";

    /**
     * Estimates today and week traffic for the selected app, mobile plus wireless. The result goes
     * into the task's today and week fields.
     */
    public class AsyncLoadApplications extends AsyncTask<String, Void, String> {

        Context context;
        /**
         * The task's own: the clicked item, taken when the task is created, and its figures, so a
         * second click's task changes none of them.
         */
        Application application = AppFragment.application;
        long today = 0;
        long week = 0;

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // A context set by the click handler is kept; otherwise the activity's application
            // context is used, and with neither the task ends with an empty-string result.
            if (getActivity() != null && getActivity().getApplicationContext() != null && context == null) {
                context = getActivity().getApplicationContext();
            } else if ((getActivity() == null || getActivity().getApplicationContext() == null) && context == null) {
                return "";
            }

            // KAPSD selects how the estimates are made. Above 0, the counted day figures are
            // topped up in proportion; at 0 or below, today is capped by the item's own total. At
            // 6 the week figure is the item's total outright, and any other value gives it a
            // proportional top-up.
            int stDayMob = new Preference(context).readInt("KAPSD");

            Application appTraffic = ServiceStub.getAppTrafficRunning(context, application);

            // Period 0 and period 6 results, for this app and for all apps, are stored counts; the
            // running values read below are added on top of each.
            Application first = ServiceStub.getAppPeriodTraffic(context, application.getUid(), 0);
            Application second = ServiceStub.getAppPeriodTraffic(context, application.getUid(), 6);

            Application runningMobileWirTraffic = ServiceStub.getTotalAppPeriodTraffic(context, 0);
            Application runningMobileWirTraffic_w = ServiceStub.getTotalAppPeriodTraffic(context, 6);
            // Without running traffic for the app there is nothing to estimate, so the
            // empty-string result makes onPostExecute skip the popup.
            if (appTraffic == null) return "";

            long appkb = appTraffic.getMobileTotal();
            long appkb_w = appTraffic.getWirelessTotal();
            Application runningT = ServiceStub.getTotalAppRunningTraffic(context);
            long kb = runningT.getMobileTotal();
            long kb_w = runningT.getWirelessTotal();

            long totalAppToday = first.getMobileTotal() + appkb;
            long totalAppW = second.getMobileTotal() + appkb;
            long totalkbToday = runningMobileWirTraffic.getMobileTotal() + kb;
            long totalkbW = runningMobileWirTraffic_w.getMobileTotal() + kb;
            long DayLimit = DataContext.getInstance(context).getMobileEntity().getDayTraffic();
            long WeekLimit = DataContext.getInstance(context).getMobileEntity().getLastWeekTransfer();
            // Headroom is the DataContext day or week figure minus what all apps have counted so
            // far; a top-up happens only while it is positive.
            long rozDayLimit = DayLimit - totalkbToday;
            long rozWeekLimit = WeekLimit - totalkbW;
            if (stDayMob > 0) { //start day is another
                if (totalkbToday > 0 && totalAppToday < totalkbToday && rozDayLimit > 0) {
                    // The app's share is a long integer percentage, truncated before the float
                    // math. Example: the app has 300, all apps 1000, and the day figure is 1500,
                    // so headroom is 500, the share is 30, sred is 30*500/100 = 150, and today
                    // becomes 450.
                    float sred = (float) (totalAppToday * 100 / totalkbToday) * (rozDayLimit);
                    sred /= 100;
                    if (sred < 0)
                        sred = 0;
                    totalAppToday += sred;
                }
            } else if (stDayMob <= 0) {
                // Today becomes the smaller of the day figure and the item's own mobile total.
                if (DataContext.getInstance(context).getMobileEntity().getDayTraffic() < application.getMobileTotal()) {
                    totalAppToday = DataContext.getInstance(context).getMobileEntity().getDayTraffic();
                } else {
                    totalAppToday = application.getMobileTotal();
                }
            }
            float sred = 0;
            if (stDayMob != 6) {
                if (totalkbW > 0 && totalAppW < totalkbW && rozWeekLimit > 0) {
                    sred = (float) (totalAppW * 100 / totalkbW) * (rozWeekLimit);
                    sred /= 100;
                    totalAppW += sred;
                    // Only after a top-up, and only when KAPSD is below 6, is the week figure
                    // raised to at least the item's mobile total.
                    if (stDayMob < 6 && totalAppW < application.getMobileTotal()) {
                        totalAppW = application.getMobileTotal();
                    }
                }
            }
            else if(stDayMob == 6){
                totalAppW = application.getMobileTotal();
            }
            // The week figure is never left below today's.
            if(totalAppToday>totalAppW){
                totalAppW = totalAppToday;
            }

            // The wireless figures repeat the mobile steps, using the wireless counts and the
            // wireless entity's day and week figures from DataContext.
            long appkbWir = first.getWirelessTotal() + appkb_w;
            long appkbWir_w = second.getWirelessTotal() + appkb_w;
            long totalkbToday_w = runningMobileWirTraffic.getWirelessTotal() + kb_w;
            long totalkbW_w = ServiceStub.getTotalAppPeriodTraffic(context, 6).getWirelessTotal() + kb_w;
            long DayLimitWir = DataContext.getInstance(context).getWirelessEntity().getDayTraffic();
            long WeekLimitWir = DataContext.getInstance(context).getWirelessEntity().getLastWeekTransfer();
            long rozDayLimitWir = DayLimitWir - totalkbToday_w;
            long rozWeekLimitWir = WeekLimitWir - totalkbW_w;
            if (stDayMob > 0) {
                if (totalkbToday_w > 0 && appkbWir < totalkbToday_w && rozDayLimitWir > 0) {
                    float sred_w = (float) (appkbWir * 100 / totalkbToday_w) * (rozDayLimitWir);
                    sred_w /= 100;
                    if (sred_w < 0)
                        sred_w = 0;
                    appkbWir += sred_w;
                }
            } else if (stDayMob <= 0) {
                if (DataContext.getInstance(context).getWirelessEntity().getDayTraffic() < application.getWirelessTotal()) {
                    appkbWir = DataContext.getInstance(context).getWirelessEntity().getDayTraffic();
                } else {
                    appkbWir = application.getWirelessTotal();
                }
            }
            float sred_w = 0;
            if (stDayMob != 6) {

                if (totalkbW_w > 0 && appkbWir_w < totalkbW_w && rozWeekLimitWir > 0) {
                    sred_w = (float) (appkbWir_w * 100 / totalkbW_w) * (rozWeekLimitWir);
                    sred_w /= 100;
                    if (sred_w < 0)
                        sred_w = 0;
                    appkbWir_w += sred_w;
                    if (stDayMob < 6 && appkbWir_w < application.getWirelessTotal()) {
                        appkbWir_w = application.getWirelessTotal();
                    }
                }
            }
            else if(stDayMob == 6){
                appkbWir_w = application.getWirelessTotal();
            }
            if(appkbWir>appkbWir_w){
                appkbWir_w = appkbWir;
            }

            // Each result is the sum of its mobile and wireless estimates; returning null marks
            // success for onPostExecute.
            today = totalAppToday + appkbWir;
            week = totalAppW + appkbWir_w;
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // After an early return there are no figures to show or store.
            if (result != null) return;
            Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("popup://aps"));
            intent.putExtra("today", today);
            intent.putExtra("week", week);
            intent.putExtra("name", application.getName());
            context.startActivity(intent);
            application.setToday(today);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fragment the system restored has its position only in its saved state.
        if (savedInstanceState != null) position = savedInstanceState.getInt("position");
        ListView list = new ListView(getContext());

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the task is created, which takes it as its own.
                application = (Application) parent.getItemAtPosition(position);
                AsyncLoadApplications asyncLoad = new AsyncLoadApplications();
                asyncLoad.setContext(getContext());
                String params[] = new String[]{BACKGROUND};
                asyncLoad.execute(params);

            }
        });

        // Both gradient colors are the same grey, so the 1-pixel divider is a solid line.
        int[] colors = {Color.rgb(100, 100, 100), Color.rgb(100, 100, 100)};

        GradientDrawable gr = new GradientDrawable(Orientation.RIGHT_LEFT, colors);
        list.setDivider(gr);
        list.setDividerHeight(1);

        list.setAdapter(createAdapter());

        LinearLayout layout = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        layout.setLayoutParams(params);
        layout.setGravity(Gravity.TOP);
        layout.addView(list);

        return layout;
    }

    /**
     * Position 0 lists user apps and any other position lists system apps, each taken as an array
     * snapshot of the pager activity's static lists.
     */
    public MyCustomAdapter createAdapter() {
        return position == 0
            ? new MyCustomAdapter(getContext(), android.R.layout.simple_list_item_2, getUserList(), position)
            : new MyCustomAdapter(getContext(), android.R.layout.simple_list_item_2, getSystemList(), position);
    }

    public Object[] getSystemList() {
        // While a static list is null the page gets an empty array, so the adapter always receives
        // a non-null array.
        return AppTrafficPagerActivity.systemApps != null
            ? AppTrafficPagerActivity.systemApps.toArray()
            : (new ArrayList<Application>()).toArray();
    }

    public Object[] getUserList() {
        return AppTrafficPagerActivity.userApps != null
            ? AppTrafficPagerActivity.userApps.toArray()
            : (new ArrayList<Application>()).toArray();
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
