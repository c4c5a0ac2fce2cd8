/*
 * Builds the list of UIDs whose traffic is tracked, and offers PackageManager lookups for a single
 * package. UIDs taken from installed packages or directory names are kept only when below 2000 or
 * from 10000 up, never 1000, and each appears once. LoadUidInfo reads them from /proc/uid_stat
 * entry names, or from installed applications when that directory yields nothing. It stores that
 * list as APPL, then adds UIDs seen in recent Apptraffic rows and stores the result as APPLF. The
 * KNFA preference records the directory's entry count, and the stored arrays are reused while that
 * count is unchanged.
 */
package com.zaldeRia.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zaldeRia.database.AppsHandler;
import com.zaldeRia.database.IAppsHandler;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.Preference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AndroidApplications {

    /**
     * Results of LoadUidInfo: the full list also holds UIDs found in recent Apptraffic rows, the
     * save list does not. When the stored arrays are reused, only the requested one is read back,
     * so the other keeps whatever an earlier call left.
     */
    private int[] appListFull;
    private int[] appListToSave;

    /**
     * A package the PackageManager cannot find counts as a system app, because the lookup failure
     * returns true.
     */
    public static boolean isSystemApp(Context cx, String packagename) {
        PackageManager pm = cx.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }

        return (0 != (ApplicationInfo.FLAG_SYSTEM & ai.flags));
    }

    public int[] loadAllApps(Context cx) {
        List<Integer> uidList = new ArrayList<Integer>();
        final PackageManager pm = cx.getPackageManager();

        List<ApplicationInfo> apps = pm
                .getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : apps) {
            // Keeps UIDs below 2000 and from 10000 up; for example 1013 and 10045 pass and 5000 is
            // dropped, while 1000 is rejected on the next line.
            if (packageInfo.uid >= 0 && packageInfo.uid < 2000
                    || packageInfo.uid >= 10000) {
                // contains keeps each UID once, so packages that share a UID add a single entry.
                if (!uidList.contains(packageInfo.uid) && packageInfo.uid != 1000) {
                    uidList.add(packageInfo.uid);
                }
            }
        }

        int[] ids = new int[uidList.size()];
        for (int i = 0; i < uidList.size(); i++) {
            ids[i] = uidList.get(i);
        }
        return ids;
    }

    public static ApplicationInfo getAppInfo(Context cx, String packagename) {
        PackageManager pm = cx.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        return ai;
    }

    public static String getAppName(Context cx, ApplicationInfo ai) {
        PackageManager pm = null;
        try {
            pm = cx.getPackageManager();
            // Any exception from the label lookup yields null instead of propagating.
            return pm.getApplicationLabel(ai).toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getApIcon(Context cx, String packagename) {
        PackageManager pm = cx.getPackageManager();
        try {
            return pm.getApplicationIcon(packagename);
        } catch (Exception e) {
            return null;
        }
    }

    public int[] LoadUidInfo(boolean LoadFullList, Context context) {
        int knfa = new Preference(context).readInt("KNFA");
        String[] list = new File("/proc/uid_stat/").list();
        // Stored arrays are reused only when the directory is readable and not empty and has the
        // same entry count as when they were built. With KNFA 42 and 42 entries the stored array
        // is read; with 43 entries both lists are rebuilt.
        if (list != null && knfa == list.length && LoadFullList && knfa > 0) {
            Preference pref = new Preference(context, "appids");
            appListFull = (int[]) pref.readObject("APPLF", int[].class);
        } else if (list != null && knfa == list.length && !LoadFullList && knfa > 0) {
            Preference pref = new Preference(context, "appids");
            appListToSave = (int[]) pref.readObject("APPL", int[].class);
        } else {
            if (list != null) {
                // The new count is stored before rebuilding, so the next call against an unchanged
                // directory reuses what is written below.
                new Preference(context).writeInt("KNFA", list.length);
            }
            List<Integer> uidList = new ArrayList<Integer>();
            if (list != null && list.length > 0) {
                for (int i = 0; i < list.length; i++) {
                    // Each directory entry name is parsed as a UID; a name that is not a number
                    // throws out of this method.
                    int uid = Integer.parseInt(list[i]);

                    if (uid >= 0 && uid < 2000 || uid >= 10000) {
                        if (!uidList.contains(uid) && uid != 1000) {
                            uidList.add(uid);
                        }
                    }
                }

            } else {
                // Without usable /proc/uid_stat entries the UIDs come from installed applications;
                // a failure here is swallowed and leaves the list empty or partial.
                try {
                    final PackageManager pm = context.getPackageManager();

                    List<ApplicationInfo> apps = pm
                            .getInstalledApplications(PackageManager.GET_META_DATA);
                    for (ApplicationInfo packageInfo : apps) {
                        if (packageInfo.uid >= 0 && packageInfo.uid < 2000
                                || packageInfo.uid >= 10000) {
                            if (!uidList.contains(packageInfo.uid) && packageInfo.uid != 1000) {
                                uidList.add(packageInfo.uid);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
            // The save list is fixed here, before database UIDs are added to uidList for the full
            // list.
            appListToSave = new int[uidList.size()];
            for (int i = 0; i < uidList.size(); i++) {
                appListToSave[i] = uidList.get(i);
            }

            Preference pref = new Preference(context, "appids");
            pref.writeObject("APPL", appListToSave, int[].class);

            IAppsHandler appsHand = new AppsHandler(context);
            Cursor crs = null;
            try {
                Date today = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = new GregorianCalendar();
                cal.setTime(today);
                // The cutoff is KAPSD days before today; with KAPSD 3, only rows whose updstmp is
                // at or after the date three days back, written as yyyy-MM-dd, are grouped.
                cal.add(Calendar.DAY_OF_YEAR, -new Preference(context).readInt("KAPSD"));

                String sql = "SELECT uid FROM Apptraffic where updstmp>='" +
                        format.format(cal.getTime()) + "' group by uid";

                crs = appsHand.getRawNetworkEntry(sql);
                if (crs != null) {
                    if (crs.moveToFirst()) {
                        do {
                            int uid = crs.getInt(0);
                            // Database UIDs skip the range filter; only 1000 and duplicates are
                            // dropped.
                            if (!uidList.contains(uid) && uid != 1000) {
                                uidList.add(uid);
                            }

                        } while (crs.moveToNext());
                    }
                }
            } catch (Exception ex) {
                // A query failure is logged, and the full list is still written with the UIDs
                // gathered so far.
                Logs.getLogs(context).saveExceptionToFile(ex);
                Log.d("BLAD", ex.getMessage(), ex.getCause());
            } finally {
                if (crs != null && !crs.isClosed())
                    crs.close();
            }
            appListFull = new int[uidList.size()];
            for (int i = 0; i < uidList.size(); i++) {
                appListFull[i] = uidList.get(i);
            }
            pref.writeObject("APPLF", appListFull, int[].class);
        }

        return LoadFullList ? appListFull : appListToSave;
    }
}
