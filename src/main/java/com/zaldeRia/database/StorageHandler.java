/*
 * Turns raw interface and per-uid byte counters into stored daily rows and into the totals shown
 * for wireless, mobile, hotspot, roaming and tethering traffic and for single apps.
 * wirelessHandler and mobileHandler take the session amount from Device counters and DataContext
 * start values. Only on their saving path do they write it into the newest day row and the current
 * week and month rows; they then sum stored day rows over several windows and add any unsaved part
 * of the session. The app methods join two sources per uid: counter growth since the snapshot in
 * the appstraffic or appstrafficgsm preference store, and the daily D rows of the Apptraffic
 * table. The two AsyncTask classes take those snapshots when counting starts and fold the growth
 * into D rows when it stops, so the stop task only finds work after a start has written snapshots.
 */
package com.zaldeRia.database;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import com.zaldeRia.ZaldeRia;
import com.zaldeRia.apps.AndroidApplications;
import com.zaldeRia.apps.AppIconHelperV26;
import com.zaldeRia.base.AppTrafficUnit;
import com.zaldeRia.base.Application;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.Entity;
import com.zaldeRia.base.Type;
import com.zaldeRia.interfaces.IApplicationEntity;
import com.zaldeRia.interfaces.IDevice;
import com.zaldeRia.interfaces.IEntity;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.PhotoUtil;
import com.zaldeRia.util.Preference;
import com.zaldeRia.util.ResolutionUtils;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps mobile traffic totals in the Traffic table and on the entity passed to mobileHandler.
 * Reads per-app traffic from the Apptraffic table and from the saved per-uid snapshots. The
 * per-type totals are put into an Application.
 * Builds per-app traffic totals for a time window and hands them to an IApplicationEntity, split
 * into user and system apps.
 * Builds seven-day traffic series from stored daily rows plus live counters, and runs the
 * background tasks that set and fold per-app counter baselines.
 */
@SuppressLint("SimpleDateFormat")
@SuppressWarnings({ "ucd", "TryFinallyCanBeTryWithResources" })
public class StorageHandler implements IStorageHandler {

    // Date column of the Traffic rows. Queries compare it as text against yyyy-MM-dd strings. That
    // format puts year, month and day in fixed-width order, so a text test such as updstmp >=
    // 'from' gives the same answer as a date comparison, and the bound date itself is included.
    private static final String UPDSTMP_COLUMN = "updstmp";
    // Base sum over every day row of the Traffic table. Callers append clauses starting with " and
    // " to narrow it by date and type; appending a date bound and AND TYPE="W", for example,
    // limits it to wireless rows from that day on. As an aggregate without GROUP BY, it returns
    // one row even when nothing matches.
    private static final String SUM_DAY_TRAFFIC = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\"";
    // Type code of wireless rows in the Traffic table and of the entity that wirelessHandler works
    // on; it is also the literal placed in the type IN (...) clauses.
    private static final String WIRELESS = "W";

    // Rounded session amount, computed by mobileHandler only when onstop is true; every save path
    // reads it together with onstop. Being public and static, one value is shared by all
    // instances, and it keeps its value between calls because only MOBILE_VALUE_SESSION is cleared
    // at the end of mobileHandler.
    public static int MOBILE_ROUND_VALUE_TO_SAVE = 0;
    /**
     * These fields are static, so every new StorageHandler replaces the handlers used by all
     * instances. The database queries below call them, so they must be set before they run.
     */
    private static INetworkHandler networkHandler;
    // Data access for the Apptraffic table: raw selects, the newest-row lookup, column indexes,
    // and the save and update calls used when counting stops. Like networkHandler, every
    // constructor call replaces it.
    private static IAppsHandler appsHandler;
    /**
     * Set by the constructor; startApplicationCounting sets it only when it is not set yet.
     * getAppTrafficRunning and getAppTrafficDB read it.
     */
    private Context context;
    // Wireless session bytes not yet written to a day row. wirelessHandler and
    // getNetworkTrafficForPeriod both overwrite it, so it holds the result of whichever ran last.
    // Each sum that adds it shows the stored rows plus that live amount.
    private long WIRELESS_VALUE_TO_SAVE = 0;
    // Default preference store, created once by initPreferences and read by the two handlers for
    // their flag keys; the app and chart methods open their own Preference objects instead.
    private Preference pref;
    /**
     * Holds the live session traffic of the current mobileHandler call.
     */
    private long MOBILE_VALUE_SESSION = 0;
    // Day from which the week and month row indexes are counted. It is parsed only at
    // construction, so a changed SD value affects only handlers built afterwards.
    private Date startDate;

    // Keeps the application context instead of the one passed in, so the handler does not hold a
    // short-lived component such as an activity. The preference stores and database helpers
    // created from it all share that one long-lived context.
    public StorageHandler(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    // Puts fresh NetworkHandler and AppsHandler objects into the static fields before reading
    // preferences, so the query helpers exist before any method of this instance can use them.
    private void init() {
        networkHandler = new NetworkHandler(context);
        appsHandler = new AppsHandler(context);
        initPreferences();
    }

    /**
     * Inicjuje preferencje, wartosc zaokraglenia oraz date startu liczenia
     * transferu
     */
    private void initPreferences() {

        // The length checks below call methods on readString results directly, so construction
        // relies on a missing key coming back as an empty string rather than null.
        pref = new Preference(context);

        // Same yyyy-MM-dd pattern as the updstmp column, so the stored start date parses to the
        // start of that day in the local time zone.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        String mobileTransferStartDate = pref.readString("SD");

        String mobileRoundValue = pref.readString("MRD");

        // An empty MRD value falls back to "1". mobileHandler divides the session by getRoundValue
        // and rounds up to whole multiples. With 1, a whole number of bytes stays as it is; with
        // 1024, 3000 bytes become ceil(2.93) × 1024 = 3072.
        if (mobileRoundValue.length() > 0) {
            DataContext.getInstance(context).setRoundValue(mobileRoundValue);
        } else {
            DataContext.getInstance(context).setRoundValue("1");
        }

        // A missing or unparsable start date makes the start now. The day difference used for the
        // week and month indexes is then 0, so both indexes begin at 0.
        if (mobileTransferStartDate.length() > 0) {
            try {
                startDate = formatDate.parse(mobileTransferStartDate);
            } catch (ParseException e) {
                startDate = new Date();
            }
        } else {
            startDate = new Date();
        }
    }

	// Updates the wireless entity and, when isChange is true, saves the session into the Traffic
	// table. It first derives WIRELESS_VALUE_TO_SAVE. Only for a W entity does it then handle
	// today's wireless and hotspot day rows and the current week and month rows, clear the saved
	// session, and fill every window sum from the day rows. Each section has its own try, so a
	// failing query only leaves its own fields unset. Both handlers are synchronized on the
	// instance, so calls on one object never overlap.
	@Override
    public synchronized boolean wirelessHandler(boolean isChange, IEntity entity) {
        try {

        // Ends up false only when an exception reaches the catch that pairs with the try around
        // the W section; the type test itself does not affect it.
        boolean isAnyChange = false;

        /* SPRAWDZENIE CZY WIRELESS DOSTARCZYL JAKIES INFORMACJE */

        if (!isChange) {

            // Current device wireless counter, compared below with the start value kept in
            // DataContext.
            long wifiEntity;
            wifiEntity = Device.getInstance(context).readWirelessData();

            String wifiStart = pref.readString("WS");

            // Live wireless counting counts as active only when WS holds exactly "C". Without it,
            // a rising counter still yields no session amount on this path.
            boolean wirelessInterfaceActive = wifiStart.equals("C");

            // Three cases, with start S and counter C. If C is above S while counting is active,
            // the session is C − S; S = 1000 and C = 1500 give 500. If C is below S, as after a
            // counter reset, S moves down to C and the session is 0, so the next reading measures
            // from there. In any other case, C equal to S or counting inactive, the session is 0.
            if (wifiEntity > DataContext.getInstance(context)
                    .getWirelessStartTransfer() && wirelessInterfaceActive) {
                WIRELESS_VALUE_TO_SAVE = wifiEntity
                                        - DataContext.getInstance(context)
                                        .getWirelessStartTransfer();
            } else if (wifiEntity < DataContext.getInstance(context)
                    .getWirelessStartTransfer()) {
                DataContext.getInstance(context).setWirelessStartTransfer(
                        wifiEntity);
                WIRELESS_VALUE_TO_SAVE = 0;
            } else {
                WIRELESS_VALUE_TO_SAVE = 0;
            }

        } else {
            // On the saving path the session end comes from the session data kept in DataContext,
            // not from a fresh device read. A zero or negative difference gives 0, and none of the
            // writes below run for 0.
            if (DataContext.getInstance(context).getWirelessSessionData()
                    - DataContext.getInstance(context)
                    .getWirelessStartTransfer() > 0)  {

                WIRELESS_VALUE_TO_SAVE = DataContext.getInstance(context)
                                        .getWirelessSessionData()
                            - DataContext.getInstance(context)
                            .getWirelessStartTransfer();
            } else {
                WIRELESS_VALUE_TO_SAVE = 0;
            }
        }

        // KHE equal to "Y" turns on every hotspot section below. KHON is a text that each hotspot
        // section searches, lower-cased, for the hotspot type; only on a match is the wireless
        // session also counted as hotspot traffic.
        final boolean hotspotEnable = pref.readString("KHE").equals("Y");
        final String hotspotOn = pref.readString("KHON");

        try {

            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");

            // Only a W entity gets queries and setters. Any other type skips them but still
            // reaches the success path below, where it is stored in DataContext as the wireless
            // entity.
            if (entity.getType().equals(WIRELESS)) {

                String mWifiValue;
                String mWifiUpdateTi;
                String mWifiCount;
                String mWifiId;

                Cursor mCursor = null;

                try {
                    // Newest wireless day row. The subquery finds the latest updstmp among W day
                    // rows and the outer clause selects rows with that date; only the first of
                    // them is read.
                    mCursor = networkHandler
                            .getNetworkEntry("key = \"DAY_TRAFFIC\" and type=\"W\" and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\"W\")");

                    if (mCursor.moveToFirst()) {

                        mWifiId = mCursor.getString(networkHandler.getId());

                        mWifiValue = mCursor.getString(networkHandler
                                .getValue());
                        mWifiUpdateTi = mCursor.getString(networkHandler
                                .getUpdstmp());
                        mWifiCount = mCursor.getString(networkHandler
                                .getCount());

                        // Both dates pass through the same formatter, which drops the time of day,
                        // so the getTime values are equal exactly when the newest row carries
                        // today's date.
                        Date wifiDb = formatDate.parse(mWifiUpdateTi);
                        String actualDate = formatDate.format(new Date()
                                .getTime());
                        Date newDate = formatDate.parse(actualDate);

                        if (newDate.getTime() == wifiDb.getTime()) {

                            // Row from today: the entity shows the stored value plus the unsaved
                            // session, for example 2000 + 500 = 2500. On the saving path,
                            // updateDayNetwork then receives the entity carrying that sum for the
                            // row id just read.
                            entity.setDayTraffic(Long.parseLong(mWifiValue)
                                    + WIRELESS_VALUE_TO_SAVE);

                            if (isChange && WIRELESS_VALUE_TO_SAVE > 0) {
                                networkHandler.updateDayNetwork(mWifiId,
                                        entity);
                            }

                        } else {
                            // The newest row is from an earlier day, so today starts with the
                            // session alone. A saved new row gets the previous row's count plus
                            // one: count "4" leads to "5".
                            entity.setDayTraffic(WIRELESS_VALUE_TO_SAVE);
                            if (isChange && WIRELESS_VALUE_TO_SAVE > 0) {
                                int countId = Integer.valueOf(mWifiCount) + 1;
                                networkHandler.saveDayNetwork(entity,
                                        String.valueOf(countId));
                            }
                        }
                    } else { // jezeli brak wpisow to zapisz z licznikiem 0

                        // No wireless day row exists yet, so the first one saved carries count
                        // "0".
                        entity.setDayTraffic(WIRELESS_VALUE_TO_SAVE);
                        if (isChange && WIRELESS_VALUE_TO_SAVE > 0) {
                            networkHandler.saveDayNetwork(entity, "0");
                        }

                    }
                } catch (Exception ee) {
                    // A failure in this section is logged and the method goes on, so the entity
                    // keeps whatever day traffic it had before the call.
                    Log.d("BLAD", ee.getMessage(), ee.getCause());
                    Logs.getLogs(context).saveExceptionToFile(ee);
                } finally {
                    if (mCursor != null) {
                        if (!mCursor.isClosed()) {
                            mCursor.close();
                        }

                        mCursor = null;
                    }
                }

                // Hotspot rows in the Traffic table use this lower-cased KHN value as their type.
                // The same string is the type filter in every hotspot query below and the text
                // searched for in KHON.
                String hotspotType = pref.readString("KHN")
                        .toLowerCase();

                // Same newest-row logic as the wireless day row, applied to the hotspot type. The
                // session is added to hotspot only when KHON contains that type, and only with
                // such a match can a hotspot row be written.
                if (hotspotEnable) {
                    try {
                        mCursor = networkHandler
                                .getNetworkEntry("key = \"DAY_TRAFFIC\" and type=\""
                                        + hotspotType
                                        + "\" and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\""
                                        + hotspotType + "\")");

                        if (mCursor.moveToFirst()) {

                            mWifiId = mCursor
                                    .getString(networkHandler.getId());

                            mWifiValue = mCursor.getString(networkHandler
                                    .getValue());
                            mWifiUpdateTi = mCursor.getString(networkHandler
                                    .getUpdstmp());
                            mWifiCount = mCursor.getString(networkHandler
                                    .getCount());

                            Date wifiDb = formatDate.parse(mWifiUpdateTi);
                            String actualDate = formatDate.format(new Date()
                                    .getTime());
                            Date newDate = formatDate.parse(actualDate);

                            if (newDate.getTime() == wifiDb.getTime()) {
                                long wValue;
                                // A substring test on the lower-cased KHON text, so a type that is
                                // part of a longer entry also matches, and an empty hotspot type
                                // matches any text.
                                if (hotspotOn.toLowerCase().contains(hotspotType)) {
                                    wValue = Long.parseLong(mWifiValue)
                                            + WIRELESS_VALUE_TO_SAVE;
                                } else {
                                    wValue = Long.parseLong(mWifiValue);
                                }

                                entity.setHotspotToday(wValue);

                                if (isChange
                                        && WIRELESS_VALUE_TO_SAVE > 0
                                        && hotspotOn.toLowerCase().contains(hotspotType)) {
                                    // updateDay receives the finished total, stored value plus
                                    // session, rather than an entity.
                                    networkHandler.updateDay(mWifiId, wValue);
                                }

                            } else {
                                if (hotspotOn.toLowerCase().contains(hotspotType)) {
                                    entity.setHotspotToday(WIRELESS_VALUE_TO_SAVE);
                                } else {
                                    entity.setHotspotToday(0);
                                }
                                if (isChange
                                        && WIRELESS_VALUE_TO_SAVE > 0
                                        && hotspotOn.toLowerCase().contains(hotspotType)) {
                                    // Same numbering rule as the wireless day row: the previous
                                    // count plus one.
                                    int countId = Integer.valueOf(mWifiCount) + 1;
                                    networkHandler.saveDay(
                                            WIRELESS_VALUE_TO_SAVE,
                                            String.valueOf(countId),
                                            hotspotType);
                                }
                            }

                        } else { // jezeli brak wpisow to zapisz z licznikiem 0

                            if (hotspotOn.toLowerCase().contains(hotspotType)) {
                                entity.setHotspotToday(WIRELESS_VALUE_TO_SAVE);
                            } else {
                                entity.setHotspotToday(0);
                            }

                            if (isChange
                                    && WIRELESS_VALUE_TO_SAVE > 0
                                    && hotspotOn.toLowerCase().contains(hotspotType)) {
                                networkHandler
                                        .saveDay(WIRELESS_VALUE_TO_SAVE, "0",
                                                hotspotType);
                            }

                        }
                    } catch (Exception e) {
                        Log.d("BLAD", e.getMessage(), e.getCause());
                        Logs.getLogs(context).saveExceptionToFile(e);
                    } finally {
                        if (mCursor != null) {
                            if (!mCursor.isClosed())
                                mCursor.close();

                            mCursor = null;
                        }
                    }
                }

                int week;
                int month;

                // Whole days since startDate. Long division drops the remainder, so 10 days and 20
                // hours give 10. A startDate in the future gives zero or a negative value, which
                // falls into the index-0 branches below.
                long diff = (new Date().getTime() - (startDate.getTime())) / AlarmManager.INTERVAL_DAY;

                try {
                    if (diff > 7) {
                        // With the decrement, diff 8 to 14 gives index 1, 15 to 21 gives 2 and so
                        // on. A diff of 7 or less gives 0.
                        week = (int) Math.ceil(diff / 7.0);
                        --week;
                    } else {
                        week = 0;
                    }

                    // Reads the week row for the index just computed. The subquery takes the
                    // latest updstmp among W week rows whose count equals that index, so each
                    // index stands for one seven-day block counted from startDate.
                    mCursor = networkHandler
                            .getNetworkEntry("key = \"WEEK_TRAFFIC\" and type=\"W\" and updstmp = (select max(updstmp) from Traffic where key = \"WEEK_TRAFFIC\" AND type=\"W\" AND count="
                                    + String.valueOf(week) + ")");

                    if (mCursor.moveToFirst()) {

                        mWifiValue = mCursor.getString(networkHandler
                                .getValue());
                        mWifiId = mCursor.getString(networkHandler.getId());

                        // The week total shown is the stored block value plus the unsaved session.
                        // On the saving path the entity carries that total into updateWeekNetwork.
                        long savedValue = Long.parseLong(mWifiValue)
                                + WIRELESS_VALUE_TO_SAVE;
                        entity.setWeekTraffic(savedValue);

                        if (isChange && WIRELESS_VALUE_TO_SAVE > 0) {
                            networkHandler.updateWeekNetwork(mWifiId, entity);
                        }
                    } else { // jezeli nie ma w bazie rekordow tygodnia
                        // zapisz do bazy i bierzmy z aktualnej sesji

                        entity.setWeekTraffic(WIRELESS_VALUE_TO_SAVE);

                        if (isChange && WIRELESS_VALUE_TO_SAVE > 0) {
                            networkHandler.saveWeekNetwork(entity,
                                    String.valueOf(week));
                        }
                    }
                } finally {
                    // The cursor is closed here but not cleared; the next section assigns a new
                    // one before using it.
                    if (mCursor != null) {
                        if (!mCursor.isClosed())
                            mCursor.close();
                    }
                }

                try {
                    if (diff > 30) {
                        // This uses the same pattern with 30-day blocks. A diff up to 30 gives
                        // index 0, 31 to 60 gives 1 and 61 to 90 gives 2.
                        month = (int) Math.ceil(diff / 30.0);
                        --month;
                    } else {
                        month = 0;
                    }

                    // Month rows follow the week scheme with 30-day blocks, and count holds the
                    // block index used in the lookup.
                    mCursor = networkHandler
                            .getNetworkEntry("key = \"MONTH_TRAFFIC\" and type=\"W\" and updstmp = (select max(updstmp) from Traffic where key = \"MONTH_TRAFFIC\" AND type=\"W\" AND count="
                                    + String.valueOf(month) + ")");

                    if (mCursor.moveToFirst()) {

                        mWifiValue = mCursor.getString(networkHandler
                                .getValue());
                        mWifiId = mCursor.getString(networkHandler.getId());

                        long savedValue = Long.parseLong(mWifiValue)
                                + WIRELESS_VALUE_TO_SAVE;
                        entity.setMonthTraffic(savedValue);

                        if (isChange && WIRELESS_VALUE_TO_SAVE > 0) {
                            networkHandler.updateMonthNetwork(mWifiId, entity);
                        }
                    } else { // jezeli nie ma w bazie rekordow miesiaca
                        // zapisz do bazy i bierzmy z aktualnej sesji

                        entity.setMonthTraffic(WIRELESS_VALUE_TO_SAVE);

                        // Saved with count equal to the month block index, matching the lookup
                        // clause above.
                        if (isChange && WIRELESS_VALUE_TO_SAVE > 0) {
                            networkHandler.saveMonthNetwork(entity,
                                    String.valueOf(month));
                        }
                    }
                } finally {
                    if (mCursor != null) {
                        if (!mCursor.isClosed())
                            mCursor.close();
                    }
                }

                // A saved session now stands in the day rows that the sums below read, so they
                // must not add it again.
                if (isChange) {
                    WIRELESS_VALUE_TO_SAVE = 0;
                }

                if (hotspotEnable) {
                    try {

                        Date startMonth = new Date();
                        Calendar c = new GregorianCalendar();
                        c.setTime(startMonth);
                        // Going back 29 days makes the window today plus the 29 days before it, 30
                        // dates in all, because the >= bound includes its start.
                        c.add(Calendar.DAY_OF_YEAR, -29);

                        String mSelectedRulerWeek = formatDate.format(c
                                .getTime());

                        // Sums the hotspot day rows in that window. A hotspot row saved earlier in
                        // this call is already included.
                        mCursor = networkHandler
                                .getRawNetworkEntry(SUM_DAY_TRAFFIC
                                        + " and "
                                        + UPDSTMP_COLUMN
                                        + " >='"
                                        + mSelectedRulerWeek
                                        + "' AND TYPE=\"" + hotspotType + "\"");

                        if (mCursor.moveToFirst()) {
                            String mWifiWeek = String.valueOf(mCursor.getLong(0));

                            // The wireless session joins the 30-day hotspot figure only when KHON
                            // names this hotspot type. After a save, the session has already been
                            // set to zero.
                            if (hotspotOn.toLowerCase().contains(hotspotType)) {
                                entity.setHotspotLast30(Long.parseLong(mWifiWeek)
                                        + WIRELESS_VALUE_TO_SAVE);
                            } else {
                                entity.setHotspotLast30(Long.parseLong(mWifiWeek));
                            }

                        } else {
                            if (hotspotOn.toLowerCase().contains(hotspotType)) {
                                entity.setHotspotLast30(WIRELESS_VALUE_TO_SAVE);
                            } else {
                                entity.setHotspotLast30(0);
                            }
                        }
                    } catch (Exception exception) {
                        Log.d("BLAD", exception.getMessage(),
                                exception.getCause());
                        Logs.getLogs(context).saveExceptionToFile(exception);
                    } finally {
                        if (mCursor != null) {
                            if (!mCursor.isClosed())
                                mCursor.close();
                        }
                    }
                }

                try {

                    // KFDI chooses the day the calendar week starts on: 0 Monday, 1 Saturday, 2
                    // Sunday, and any other value Monday.
                    int hotDate = pref.readInt("KFDI");

                    Date startMonth = new Date();

                    Calendar c = new GregorianCalendar();
                    c.setTime(startMonth);

                    Calendar today = new GregorianCalendar();
                    today.setTime(startMonth);

                    switch (hotDate) {
                        case 0 -> c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        case 1 -> {
                            c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            // set(DAY_OF_WEEK) moves within the calendar's current week, which can
                            // land after today. In that case it steps back one week so the sum
                            // never starts in the future.
                            if (today.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.getTime().getTime() > startMonth.getTime()) {
                                c.add(Calendar.WEEK_OF_YEAR, -1);
                            } else if (today.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && c.getTime().getTime() > startMonth.getTime() + AlarmManager.INTERVAL_DAY) {
                                c.add(Calendar.WEEK_OF_YEAR, -1);
                            }
                        }
                        // Same handling as the Saturday case, for weeks that start on Sunday.
                        case 2 -> {
                            c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            if (today.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && c.getTime().getTime() > startMonth.getTime()) {
                                c.add(Calendar.WEEK_OF_YEAR, -1);
                            } else if (today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && c.getTime().getTime() > startMonth.getTime() + AlarmManager.INTERVAL_DAY) {
                                c.add(Calendar.WEEK_OF_YEAR, -1);
                            }
                        }
                        default -> c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    }
                    // Monday too lies after today on a Sunday when the week begins on Sunday.
                    if (c.getTime().getTime() > startMonth.getTime()) {
                        c.add(Calendar.WEEK_OF_YEAR, -1);
                    }

                    // Start of the calendar week as yyyy-MM-dd; the sum below covers that date
                    // through today.
                    String mSelectedRulerWeek = formatDate.format(c.getTime());

                    String mobileValue;

                    // Wireless day rows since the week start, plus the unsaved session, give the
                    // calendar-week figure.
                    mCursor = networkHandler.getRawNetworkEntry(SUM_DAY_TRAFFIC
                            + " and " + UPDSTMP_COLUMN + " >='" + mSelectedRulerWeek
                            + "' AND TYPE=\"W\"");

                    if (mCursor.moveToFirst()) {
                        mobileValue = String.valueOf(mCursor.getLong(0));

                        try {

                            if (mobileValue != null) {
                                long savedValue = Long.parseLong(mobileValue)
                                        + WIRELESS_VALUE_TO_SAVE;
                                entity.setCalendarWeekTransfer(savedValue);
                            } else {
                                entity.setCalendarWeekTransfer(WIRELESS_VALUE_TO_SAVE);
                            }
                        } catch (NumberFormatException exception) {
                            // A failed parse still leaves the session amount as the figure rather
                            // than no value.
                            entity.setCalendarWeekTransfer(WIRELESS_VALUE_TO_SAVE);
                            Logs.getLogs(context).saveExceptionToFile(exception);
                        }

                    }

                } catch (Exception exception) {
                    Log.d("BLAD", exception.getMessage(), exception.getCause());
                    Logs.getLogs(context).saveExceptionToFile(exception);
                } finally {
                    if (mCursor != null) {
                        if (!mCursor.isClosed())
                            mCursor.close();
                    }
                }

                try {
                    Date startMonth = new Date();
                    Calendar c = new GregorianCalendar();
                    c.setTime(startMonth);

                    // od pierwszego dnia biezacego miesiaca
                    c.set(Calendar.DATE, 1);

                    String mSelectedRulerMonth = formatDate.format(c.getTime());

                    String mobileValue;

                    // Calendar-month wireless figure: day rows from the first of this month on,
                    // plus the unsaved session.
                    mCursor = networkHandler.getRawNetworkEntry(SUM_DAY_TRAFFIC
                            + " and " + UPDSTMP_COLUMN + " >='"
                            + mSelectedRulerMonth + "' AND TYPE=\"W\"");

                    if (mCursor.moveToFirst()) {
                        mobileValue = String.valueOf(mCursor.getLong(0));

                        try {
                            if (mobileValue != null) {
                                long savedValue = Long.parseLong(mobileValue)
                                        + WIRELESS_VALUE_TO_SAVE;
                                entity.setCalendarMonthTransfer(savedValue);
                            } else {
                                entity.setCalendarMonthTransfer(WIRELESS_VALUE_TO_SAVE);
                            }
                        } catch (NumberFormatException exception) {
                            entity.setCalendarMonthTransfer(WIRELESS_VALUE_TO_SAVE);
                            Logs.getLogs(context).saveExceptionToFile(exception);
                        }
                    }
                } catch (Exception exception) {
                    Log.d("BLAD", exception.getMessage(), exception.getCause());
                    Logs.getLogs(context).saveExceptionToFile(exception);
                } finally {
                    if (mCursor != null) {
                        if (!mCursor.isClosed())
                            mCursor.close();
                    }
                }

                // Hotspot calendar-month figure over the same window as the wireless one. Without
                // a match in KHON, only stored hotspot rows count.
                if (hotspotEnable) {
                    try {
                        Date startMonth = new Date();
                        Calendar c = new GregorianCalendar();
                        c.setTime(startMonth);

                        // od pierwszego dnia biezacego miesiaca
                        c.set(Calendar.DATE, 1);

                        String mSelectedRulerMonth = formatDate.format(c
                                .getTime());

                        String mobileValue;

                        mCursor = networkHandler
                                .getRawNetworkEntry(SUM_DAY_TRAFFIC
                                        + " and "
                                        + UPDSTMP_COLUMN
                                        + " >='"
                                        + mSelectedRulerMonth
                                        + "' AND TYPE=\"" + hotspotType + "\"");

                        if (mCursor.moveToFirst()) {
                            mobileValue = String.valueOf(mCursor.getLong(0));

                            if (hotspotOn.toLowerCase().contains(hotspotType)) {
                                entity.setHotspotCalendarMonth(Long.parseLong(mobileValue) + WIRELESS_VALUE_TO_SAVE);
                            } else {
                                entity.setHotspotCalendarMonth(Long.parseLong(mobileValue));
                            }
                        }
                    } catch (Exception exception) {
                        Log.d("BLAD", exception.getMessage(),
                                exception.getCause());
                        Logs.getLogs(context).saveExceptionToFile(exception);
                    } finally {
                        if (mCursor != null) {
                            if (!mCursor.isClosed())
                                mCursor.close();
                        }
                    }
                }

                /**
                 * Tygodniowa suma
                 */
                try {
                    Date startWeek = new Date();
                    Calendar c = new GregorianCalendar();
                    c.setTime(startWeek);

                    // Minus six days gives a seven-date window ending today, because the >= bound
                    // includes its start.
                    c.add(Calendar.DATE, -6);

                    String mSelectedDate = formatDate.format(c.getTime());

                    String mobileValue;

                    mCursor = networkHandler
                            .getRawNetworkEntry(SUM_DAY_TRAFFIC
                                    + " and type IN ('"
                                    + WIRELESS
                                    + "') and "
                                    + UPDSTMP_COLUMN + " >= '" + mSelectedDate + "'");

                    if (mCursor.moveToFirst()) {
                        mobileValue = String.valueOf(mCursor.getLong(0));

                        try {
                            if (mobileValue != null) {
                                long savedValue = Long.parseLong(mobileValue)
                                        + WIRELESS_VALUE_TO_SAVE;
                                entity.setLastWeekTransfer(savedValue);
                            } else {
                                entity.setLastWeekTransfer(WIRELESS_VALUE_TO_SAVE);
                            }
                        } catch (NumberFormatException exception) {
                            entity.setLastWeekTransfer(WIRELESS_VALUE_TO_SAVE);
                            Logs.getLogs(context).saveExceptionToFile(exception);
                        }
                    }
                } catch (Exception exception) {
                    Log.d("BLAD", exception.getMessage(), exception.getCause());
                    Logs.getLogs(context).saveExceptionToFile(exception);
                } finally {
                    if (mCursor != null) {
                        if (!mCursor.isClosed())
                            mCursor.close();
                    }
                }

                try {
                    Date startWeek = new Date();
                    Calendar c = new GregorianCalendar();
                    c.setTime(startWeek);

                    // miesiac ma 30 dni wiec -29 dni
                    c.add(Calendar.DATE, -29);

                    String mSelectedDate = formatDate.format(c.getTime());

                    String mobileValue;

                    mCursor = networkHandler
                            .getRawNetworkEntry(SUM_DAY_TRAFFIC
                                    + " and type IN ('"
                                    + WIRELESS
                                    + "') and "
                                    + UPDSTMP_COLUMN + " >= '" + mSelectedDate + "'");

                    if (mCursor.moveToFirst()) {
                        mobileValue = String.valueOf(mCursor.getLong(0));

                        try {
                            if (mobileValue != null) {
                                long savedValue = Long.parseLong(mobileValue)
                                        + WIRELESS_VALUE_TO_SAVE;
                                entity.setLastMonthTransfer(savedValue);
                            } else {
                                entity.setLastMonthTransfer(WIRELESS_VALUE_TO_SAVE);
                            }
                        } catch (NumberFormatException exception) {
                            entity.setLastMonthTransfer(WIRELESS_VALUE_TO_SAVE);
                            Logs.getLogs(context).saveExceptionToFile(exception);
                        }
                    }
                } catch (Exception exception) {
                    Logs.getLogs(context).saveExceptionToFile(exception);
                } finally {
                    if (mCursor != null) {
                        if (!mCursor.isClosed())
                            mCursor.close();

                        mCursor = null;
                    }
                }

                // Start of the mobile account period, as kept in DataContext. Both period sections
                // need it; with an empty value the entity keeps its previous period figures.
                String accPeriodS = DataContext.getInstance(context)
                        .getMobileDateAccountPeriod();

                if (accPeriodS.length() > 0) {
                    try {
                        Date stringToDate = formatDate.parse(accPeriodS);
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(stringToDate);

                        Date startWeek = new Date();
                        Calendar c = new GregorianCalendar();
                        c.setTime(startWeek);

                        // skoro tylko 6 ostatnich dni to -6
                        c.add(Calendar.DATE, -6);

                        String mSelectedDate;

                        // The window starts at the later of the account-period start and six days
                        // ago. A period that started three days back gives those days plus today;
                        // one that started ten days back gives the usual seven-date window.
                        if (calendar2.getTimeInMillis() < c.getTimeInMillis()) {
                            mSelectedDate = formatDate.format(c.getTime());
                        } else {
                            mSelectedDate = formatDate.format(calendar2.getTime());
                        }

                        String mobileValue;

                        mCursor = networkHandler
                                .getRawNetworkEntry(SUM_DAY_TRAFFIC
                                        + " and type IN ('"
                                        + WIRELESS
                                        + "') and "
                                        + UPDSTMP_COLUMN + " >= '" + mSelectedDate
                                        + "'");

                        if (mCursor.moveToFirst()) {

                            mobileValue = String.valueOf(mCursor.getLong(0));

                            try {
                                if (mobileValue != null) {
                                    long savedValue = Long
                                            .parseLong(mobileValue)
                                            + WIRELESS_VALUE_TO_SAVE;
                                    entity.setAccountPeriodWeek(savedValue);
                                } else {
                                    entity.setAccountPeriodWeek(WIRELESS_VALUE_TO_SAVE);
                                }
                            } catch (NumberFormatException exception) {
                                entity.setAccountPeriodWeek(WIRELESS_VALUE_TO_SAVE);
                                Logs.getLogs(context).saveExceptionToFile(
                                        exception);
                            }
                        }
                    } catch (Exception exception) {
                        Log.d("BLAD", exception.getMessage(),
                                exception.getCause());
                        Logs.getLogs(context).saveExceptionToFile(exception);
                    } finally {
                        if (mCursor != null) {
                            if (!mCursor.isClosed())
                                mCursor.close();
                            mCursor = null;
                        }
                    }
                }

                String accPeriodM = DataContext.getInstance(context)
                        .getMobileDateAccountPeriod();

                /**
                 * Miesieczna suma
                 */
                if (accPeriodM.length() > 0) {
                    try {

                        // The stored period start goes into the query as it stands, so it must
                        // have the yyyy-MM-dd form for the text comparison to follow dates.
                        String mSelectedDate = accPeriodM;
                        String mobileValue;

                        mCursor = networkHandler
                                .getRawNetworkEntry(SUM_DAY_TRAFFIC
                                        + " and type IN ('"
                                        + WIRELESS
                                        + "') and "
                                        + UPDSTMP_COLUMN + " >= '" + mSelectedDate
                                        + "'");

                        if (mCursor.moveToFirst()) {

                            mobileValue = String.valueOf(mCursor.getLong(0));

                            try {
                                if (mobileValue != null) {
                                    long savedValue = Long
                                            .parseLong(mobileValue)
                                            + WIRELESS_VALUE_TO_SAVE;
                                    entity.setAccountPeriodMonth(savedValue);
                                } else {
                                    entity.setAccountPeriodMonth(WIRELESS_VALUE_TO_SAVE);
                                }
                            } catch (NumberFormatException exception) {
                                entity.setAccountPeriodMonth(WIRELESS_VALUE_TO_SAVE);
                                Logs.getLogs(context).saveExceptionToFile(
                                        exception);
                            }
                        }
                    } catch (Exception exception) {
                        Log.d("BLAD", exception.getMessage(),
                                exception.getCause());
                        Logs.getLogs(context).saveExceptionToFile(exception);
                    } finally {
                        if (mCursor != null) {
                            if (!mCursor.isClosed())
                                mCursor.close();
                        }
                    }

                    // Hotspot part of the period sum, with the same KHON rule for adding the
                    // session.
                    if (hotspotEnable) {
                        try {

                            String mSelectedDate = accPeriodM;
                            String mobileValue;

                            mCursor = networkHandler
                                    .getRawNetworkEntry(SUM_DAY_TRAFFIC
                                            + " and type IN ('"
                                            + hotspotType
                                            + "') and "
                                            + UPDSTMP_COLUMN + " >= '"
                                            + mSelectedDate + "'");

                            if (mCursor.moveToFirst()) {

                                mobileValue = String.valueOf(mCursor.getLong(0));

                                if (hotspotOn.toLowerCase().contains(hotspotType)) {
                                    entity.setHotspotPeriodMonth(Long.parseLong(mobileValue) + WIRELESS_VALUE_TO_SAVE);
                                } else {
                                    entity.setHotspotPeriodMonth(Long.parseLong(mobileValue));
                                }

                            }
                        } catch (Exception exception) {
                            Log.d("BLAD", exception.getMessage(),
                                    exception.getCause());
                            Logs.getLogs(context).saveExceptionToFile(exception);
                        } finally {
                            if (mCursor != null) {
                                if (!mCursor.isClosed())
                                    mCursor.close();
                            }
                        }
                    }
                }

                try {

                    // All stored wireless day rows, with no date bound, plus the unsaved session
                    // give the total transfer.
                    mCursor = networkHandler
                            .getRawNetworkEntry(SUM_DAY_TRAFFIC
                                    + "  AND TYPE=\"" + WIRELESS + "\" ");

                    if (mCursor.moveToFirst()) {
                        String summTransfer = String.valueOf(mCursor
                                .getLong(0));
                        try {
                            if (summTransfer != null) {
                                long savedValue = Long
                                        .parseLong(summTransfer)
                                        + WIRELESS_VALUE_TO_SAVE;
                                entity.setTotalTransfer(savedValue);
                            } else {
                                entity.setTotalTransfer(0);
                            }
                        } catch (NumberFormatException e) {
                            entity.setTotalTransfer(0);
                            Logs.getLogs(context).saveExceptionToFile(e);
                        }
                    }

                } catch (Exception ex) {
                    Logs.getLogs(context).saveExceptionToFile(ex);
                } finally {
                    if (mCursor != null) {
                        if (!mCursor.isClosed())
                            mCursor.close();
                    }
                }

            }
            // Reached after the W section, or directly for any other type. Failures inside the
            // sections were caught there, so only errors outside them turn the result false.
            isAnyChange = true;
        } catch (Exception e) {

            // Catches what escapes the sections, such as a null entity or type at the W check. A
            // failure in the session calculation above this try is not caught here and leaves the
            // method.
            Logs.getLogs(context).saveExceptionToFile(e);
            Log.d("BLAD", e.getMessage(), e.getCause());
            isAnyChange = false;

        }

        // Only a completed pass replaces the wireless entity in DataContext. The chart methods
        // read today's wireless and hotspot values from that stored entity.
        if (isAnyChange) {
            DataContext.getInstance(context).setWirelessEntity(entity);
        }

        return isAnyChange;

        } catch (Throwable thrown) {
            // Every Throwable is caught only to be thrown again as the same object, so callers see
            // exactly the failure of the body.
            throw thrown;
        }
	}

	

	// Updates the mobile entity. With onstop true it derives a rounded session amount,
	// MOBILE_ROUND_VALUE_TO_SAVE, and writes it into the newest M day row, the R and T rows when
	// their flags allow, and the current week and month rows. With onstop false it derives the
	// live MOBILE_VALUE_SESSION and only shows it on top of stored values. It then fills the
	// roaming, tethering, calendar, rolling and account-period sums and the elapsed transfer.
	// MOBILE_VALUE_SESSION is cleared in a finally block.
	@Override
	public synchronized boolean mobileHandler(boolean onstop, IEntity entity) {
		try {
		// Amount taken off the elapsed transfer in the KSTC step at the end. Only the KSTC
		// branches below set it; otherwise it stays 0.
		long temp = 0;
		String SRDpref = pref.readString("SRD");
		String KSTCpref = pref.readString("KSTC");
		// Per-uid snapshots for mobile counting. An app's growth is its current counter minus the
		// sent and received values stored here.
		Preference appCache = new Preference(context, "appstrafficgsm");	
		// MEA holds uid keys joined by ';' with a separator after the last one, for example
		// "10101;10102;". The code cuts the last character and splits, giving two keys. These
		// apps' traffic is taken out of the mobile amount, and an empty value skips every app
		// step.
		String appEntries = pref.readString("MEA");
		if (onstop) {
			// SRD equal to "Y" picks the branch that handles sent and received separately; any
			// other value handles the combined session.
			if(SRDpref!=null&&SRDpref.compareTo("Y") == 0) {
				// Nothing is saved unless the session counter has grown past its start value.
				if(DataContext.getInstance(context).getMobileSessionData() > DataContext.getInstance(context).getMobileStartTransfer()) {
					// Sent and received growth of the session, each measured against its own start
					// value from DataContext.
					long tx_data = DataContext.getInstance(context).getMobileSessionTxData() - DataContext.getInstance(context).getMobileStartTxTransfer();
					long rx_data = DataContext.getInstance(context).getMobileSessionRxData() - DataContext.getInstance(context).getMobileStartRxTransfer();
					long application_tx;
					long application_rx;
					if(!appEntries.equals("")) {
						// uid_tot adds up the growth since snapshot of every uid that has one.
						// Uids without a snapshot, and negative growth, are left out.
						int[] mAppList = new AndroidApplications().LoadUidInfo(false, context);
						long uid_tot = 0;
						for(int i=0;i<mAppList.length;i++) {
							AppTrafficUnit application_cache = (AppTrafficUnit)appCache.readObject(String.valueOf(mAppList[i]), AppTrafficUnit.class);	
							if(application_cache !=null) {
								long last_full_data = application_cache.getValueReceived() + application_cache.getValueSent(); 
								long cur_full_data = (Device.getInstance(context).readUidReceivedData(application_cache.getUid(), context) +Device.getInstance(context).readUidSentData(application_cache.getUid(), context)) - last_full_data;
								if(cur_full_data > 0) {
									uid_tot+=cur_full_data;
								}
							}
						}
						// Session traffic that no uid accounts for, floored at 0. With tx + rx =
						// 1000 and uid_tot = 700 it is 300.
						long other_data = (tx_data + rx_data) - uid_tot;
						if(other_data < 0) { other_data = 0; }
						appEntries = appEntries.substring(0,appEntries.length()-1);				
						String[] apps_id_arr = appEntries.split(";");
						application_tx = 0;
						application_rx = 0;
						// the traffic not attributed to any app is shared out among the listed apps
						for(int i=0;i<apps_id_arr.length;i++) {
							AppTrafficUnit application_cache = (AppTrafficUnit)appCache.readObject(String.valueOf(apps_id_arr[i]), AppTrafficUnit.class);	
							if(application_cache !=null) {
								long cur_tx_uid_data = Device.getInstance(context).readUidSentData(application_cache.getUid(), context) - application_cache.getValueSent();
								long cur_rx_uid_data = Device.getInstance(context).readUidReceivedData(application_cache.getUid(), context) - application_cache.getValueReceived();

								int percent_app = 0;
								if((uid_tot > 0) && (cur_tx_uid_data >= 0) && (cur_rx_uid_data >= 0)) {
									// The listed app's share of uid_tot in whole percent, cut down
									// by integer division: 140 of 700 gives 20. This branch does
									// not cap the share at 100.
									percent_app = (int)((cur_rx_uid_data + cur_tx_uid_data) * 100 / uid_tot); 
								}	
								// That share of the unattributed traffic: 20 percent of 300 gives
								// 60.
								long app_other_data = percent_app * other_data / 100;
								int percent_rx = 0;
								if((cur_rx_uid_data >= 0) && (cur_tx_uid_data >= 0) && (cur_rx_uid_data + cur_tx_uid_data > 0)) { 
									// Received part of the app's own growth in percent: 100
									// received and 40 sent give 71. It splits the app's extra
									// share between received and sent.
									percent_rx = (int)(cur_rx_uid_data * 100 / (cur_rx_uid_data + cur_tx_uid_data));
								}

								// Kept scaled by 100 and divided when used: (100 − 71) × 60 =
								// 1740, so 17 goes to sent.
								long app_tx_data = (100 - percent_rx) * app_other_data;
								// A negative sent growth adds nothing. Otherwise the app's sent
								// growth plus its extra is counted, falling back to the growth
								// alone when that sum is not positive.
								if((cur_tx_uid_data + app_tx_data / 100 > 0) && (cur_tx_uid_data >= 0)) {
									application_tx += cur_tx_uid_data + app_tx_data / 100;
								} else if (cur_tx_uid_data >= 0) {
									application_tx += cur_tx_uid_data;
								}
								// Received side of the same split: 60 × 71 = 4260, so 42 is added
								// to the app's own 100 received.
								long app_rx_data = app_other_data * percent_rx;
								if((app_rx_data / 100 + cur_rx_uid_data > 0) && (cur_rx_uid_data >= 0)) {
									application_rx += cur_rx_uid_data + app_rx_data / 100;
								} else if (cur_rx_uid_data >= 0) {
									application_rx += cur_rx_uid_data;
								}
							}
						}
					} else {
						application_tx = 0;
						application_rx = 0;
					}
					// Sent bytes left after the listed apps, in round-value units. A fraction
					// between 0 and 1 becomes one full unit, and 1 or more is rounded up: 3000
					// with a round value of 1024 gives 2.93, then 3 × 1024 = 3072. Zero or a
					// negative amount is left unrounded.
					float tmp_tx_data = (float)(tx_data - application_tx) / (float)DataContext.getInstance(context).getRoundValue();
					if((tmp_tx_data > 0)&&(tmp_tx_data < 1)) {            	    	
						tmp_tx_data = DataContext.getInstance(context).getRoundValue();
					} else if (tmp_tx_data >=1 ){
						tmp_tx_data = (int)(Math.ceil(tmp_tx_data)*DataContext.getInstance(context).getRoundValue());
					}
					float tmp_rx_data = (float)(rx_data - application_rx) / (float)DataContext.getInstance(context).getRoundValue();
					// The received side differs: anything under one unit, zero and negatives
					// included, becomes one full unit, so a received remainder of 0 with a round
					// value of 1024 still counts 1024.
					if(tmp_rx_data < 1) {            	    	
						tmp_rx_data = DataContext.getInstance(context).getRoundValue();
					} else {
						tmp_rx_data = (int)(Math.ceil(tmp_rx_data)*DataContext.getInstance(context).getRoundValue());
					}
					// The saved amount is the rounded received part plus the rounded sent part,
					// each cut to int.
					MOBILE_ROUND_VALUE_TO_SAVE = (int)tmp_rx_data + (int)tmp_tx_data;

					// With KSTC on and no listed apps, the TCV values decide the amount. The two
					// differences are TCVST minus TCVT and TCVSR minus TCVR.
					if(appEntries.equals("") && ((KSTCpref!=null)&&(KSTCpref.equals("Y")) )) {
						long temp_calc_st_full = pref.readLong("TCVST"); 
						long temp_calc_sr_full = pref.readLong("TCVSR");
						long temp_calc_t_full = pref.readLong("TCVT"); 
						long temp_calc_r_full = pref.readLong("TCVR");
						long temp_tx_data = temp_calc_st_full - temp_calc_t_full;
						long temp_rx_data = temp_calc_sr_full - temp_calc_r_full;
						// When both differences are positive, the session exceeds each of them and
						// the combined excess is over 20, only the excess is rounded and saved.
						// For example, tx 5000 and rx 9000 against differences 1000 and 2000 leave
						// 4000 and 7000 to round.
						if(temp_tx_data > 0 && temp_rx_data > 0 && tx_data > temp_tx_data && rx_data > temp_rx_data && (tx_data + rx_data - temp_tx_data - temp_rx_data > 20)) {  
							float tmp_temp_tx = (float)(tx_data - temp_tx_data) / (float)DataContext.getInstance(context).getRoundValue();
							if((tmp_temp_tx>0)&&(tmp_temp_tx<1)) {            	    	
								tmp_temp_tx = DataContext.getInstance(context).getRoundValue();
							} else if (tmp_temp_tx >=1) {
								tmp_temp_tx = (int)(Math.ceil(tmp_temp_tx)*DataContext.getInstance(context).getRoundValue());
							}
							float tmp_temp_rx = (float)(rx_data - temp_rx_data) / (float)DataContext.getInstance(context).getRoundValue();
							if((tmp_temp_rx>0)&&(tmp_temp_rx<1)) {            	    	
								tmp_temp_rx = DataContext.getInstance(context).getRoundValue();
							} else if (tmp_temp_rx >=1) {
								tmp_temp_rx = (int)(Math.ceil(tmp_temp_rx)*DataContext.getInstance(context).getRoundValue());
							}
							temp = (int)tmp_temp_rx + (int)tmp_temp_tx;
							MOBILE_ROUND_VALUE_TO_SAVE = (int)temp;
						} else if ((temp_tx_data >= 0 && temp_rx_data >= 0) || (((temp_calc_t_full + temp_calc_r_full) - DataContext.getInstance(context).getMobileStartTransfer()) < 20)) { 
							// Reached when both differences are non-negative, or when TCVT + TCVR
							// is less than 20 above the start value. A negative difference,
							// possible only through the second condition, makes the amount 0. If
							// either difference is non-zero, the rounded amount stays but nothing
							// is taken from elapsed transfer. If both are zero, the whole rounded
							// amount is taken from it as well.
							if((temp_tx_data < 0 || temp_rx_data < 0) && (((temp_calc_t_full + temp_calc_r_full) - DataContext.getInstance(context).getMobileStartTransfer()) < 20)) {
								MOBILE_ROUND_VALUE_TO_SAVE = 0;
								temp = 0;
							} else if (temp_tx_data != 0 || temp_rx_data != 0) {
								temp = 0;
							} else {
								temp = MOBILE_ROUND_VALUE_TO_SAVE;
							}
						} else { 
							// Remaining case. A negative difference is replaced by TCVT or TCVR
							// minus the matching start value when that is positive, and each side
							// is rounded as above. The sum becomes both the saved amount and the
							// amount taken from elapsed transfer.
							if(temp_tx_data < 0 && temp_calc_t_full - DataContext.getInstance(context).getMobileStartTxTransfer() > 0) {
								temp_tx_data = temp_calc_t_full - DataContext.getInstance(context).getMobileStartTxTransfer();
							}
							if(temp_rx_data < 0 && temp_calc_r_full - DataContext.getInstance(context).getMobileStartRxTransfer() > 0) {
								temp_rx_data = temp_calc_r_full - DataContext.getInstance(context).getMobileStartRxTransfer();
							}
							float tmp_temp_tx = (float)temp_tx_data / (float)DataContext.getInstance(context).getRoundValue();
							if((tmp_temp_tx>0)&&(tmp_temp_tx<1)) {            	    	
								tmp_temp_tx = DataContext.getInstance(context).getRoundValue();
							} else if (tmp_temp_tx >=1) {
								tmp_temp_tx = (int)(Math.ceil(tmp_temp_tx)*DataContext.getInstance(context).getRoundValue());
							}
							float tmp_temp_rx = (float)temp_rx_data / (float)DataContext.getInstance(context).getRoundValue();
							if((tmp_temp_rx>0)&&(tmp_temp_rx<1)) {            	    	
								tmp_temp_rx = DataContext.getInstance(context).getRoundValue();
							} else if (tmp_temp_rx >=1) {
								tmp_temp_rx = (int)(Math.ceil(tmp_temp_rx)*DataContext.getInstance(context).getRoundValue());
							}
							temp = (int)tmp_temp_rx + (int)tmp_temp_tx;
							MOBILE_ROUND_VALUE_TO_SAVE = (int)temp;
						}
					} 
					// The elapsed transfer of the mobile entity held in DataContext is floored at
					// zero.
					if(DataContext.getInstance(context).getMobileEntity().getElapsedTransfer() < 0) {
						DataContext.getInstance(context).getMobileEntity().setElapsedTransfer(0L);
					}
				} else {
					// A session that did not grow saves nothing and takes nothing from elapsed
					// transfer.
					MOBILE_ROUND_VALUE_TO_SAVE = 0;
					temp = 0;
				}
			} else {
				// Combined path: the session is the growth of the total mobile counter past its
				// start value.
				long mob_cur = DataContext.getInstance(context).getMobileSessionData();
				if(mob_cur - DataContext.getInstance(context).getMobileStartTransfer() > 0) {
					mob_cur = mob_cur - DataContext.getInstance(context).getMobileStartTransfer();

					// Traffic of the listed apps, each with its share of the unattributed part, to
					// be removed from the session.
					long temp_percent = 0;
					if(!appEntries.equals("")) {
						int[] mAppList;
						mAppList = new AndroidApplications().LoadUidInfo(false, context);
						long uid_tot = 0;
						for(int i=0;i<mAppList.length;i++) {
							AppTrafficUnit application_cache = (AppTrafficUnit)appCache.readObject(String.valueOf(mAppList[i]), AppTrafficUnit.class);	
							if(application_cache !=null) {
								long last_full_data = application_cache.getValueReceived() + application_cache.getValueSent(); 
								long cur_full_data = Device.getInstance(context).readUidReceivedData(application_cache.getUid(), context) + Device.getInstance(context).readUidSentData(application_cache.getUid(), context);
								// Growth counts only when the current total is above the snapshot
								// total.
								if(cur_full_data > last_full_data) {
									uid_tot+=(cur_full_data - last_full_data);
								}
							}
						}
						long other_data = (mob_cur) - uid_tot;
						if(other_data < 0) { other_data = 0; }
						appEntries = appEntries.substring(0,appEntries.length()-1);				
						String[] apps_id_arr = appEntries.split(";");
						// the traffic not attributed to any app is shared out among the listed apps
						for(int i=0;i<apps_id_arr.length;i++) {
							AppTrafficUnit application_cache = (AppTrafficUnit)appCache.readObject(String.valueOf(apps_id_arr[i]), AppTrafficUnit.class);	
							if(application_cache !=null) {
								long cur_tx_uid_data = Device.getInstance(context).readUidSentData(application_cache.getUid(), context) - application_cache.getValueSent();
								long cur_rx_uid_data = Device.getInstance(context).readUidReceivedData(application_cache.getUid(), context) - application_cache.getValueReceived();

								int percent_app = 0;
								if((uid_tot > 0) && (cur_tx_uid_data >= 0) && (cur_rx_uid_data >= 0)) {
									percent_app = (int)((cur_rx_uid_data + cur_tx_uid_data) * 100 / uid_tot); 
									// Capped at 100, so one app never takes more than the whole
									// unattributed amount.
									if(percent_app > 100) {
										percent_app = 100;
									}
								}
								long app_other_data = percent_app * other_data / 100;
								long cur_uid_data = cur_rx_uid_data + cur_tx_uid_data;

								int percent_rx = 0;
								if(cur_uid_data > 0) { 
									percent_rx = (int)(cur_rx_uid_data * 100 / cur_uid_data);
								}
								long app_rx_data = percent_rx * app_other_data;
								long app_tx_data = app_other_data * (100 - percent_rx);

								// The app's growth plus its share is added when positive.
								// Otherwise its plain growth is added, but only if neither side
								// went negative.
								if((cur_rx_uid_data + app_rx_data / 100) + (cur_tx_uid_data + app_tx_data / 100) > 0) { 
									temp_percent += cur_rx_uid_data + app_rx_data / 100 + (cur_tx_uid_data + app_tx_data / 100);
								}  else if ((cur_rx_uid_data >= 0) && (cur_tx_uid_data >= 0)) {
									temp_percent += cur_uid_data;
								}
							}
						}	
					}

					// Remaining combined session in round-value units. Under one unit, zero and
					// negatives included, becomes one unit; otherwise it is rounded up. With 5000
					// − 1000 and a round value of 1024 this gives 3.9, then 4 × 1024 = 4096.
					float tmp_tx_data = (float)(mob_cur - temp_percent) / (float)DataContext.getInstance(context).getRoundValue();
					if(tmp_tx_data < 1) {            	    	
						tmp_tx_data = DataContext.getInstance(context).getRoundValue();
					} else {
						tmp_tx_data = (int)(Math.ceil(tmp_tx_data)*DataContext.getInstance(context).getRoundValue()); 
					}
					MOBILE_ROUND_VALUE_TO_SAVE = (int)tmp_tx_data;

					if((appEntries.equals(""))&& ((KSTCpref!=null)&&(KSTCpref.equals("Y")))) {
						long temp_calc_st = pref.readLong("TCVST");
						long temp_calc_sr = pref.readLong("TCVSR"); 
						long temp_calc_t = pref.readLong("TCVT");
						long temp_calc_r = pref.readLong("TCVR"); 

						// Combined TCV difference: (TCVST − TCVT) + (TCVSR − TCVR).
						long full_temp_data = (temp_calc_st - temp_calc_t) + (temp_calc_sr - temp_calc_r);
						// A positive difference with more than 20 left over means only the session
						// minus the difference is rounded, for example 10000 − 3000 = 7000. The
						// result becomes both the saved amount and temp.
						if(full_temp_data > 0 && ((mob_cur - full_temp_data) > 20)) {
							mob_cur =  mob_cur - full_temp_data;
							float tmp_mobile_data = (float)mob_cur / (float)DataContext.getInstance(context).getRoundValue();
							if(tmp_mobile_data < 1) {
								tmp_mobile_data = DataContext.getInstance(context).getRoundValue();
							} else {
								tmp_mobile_data = (int)(Math.ceil(tmp_mobile_data)*DataContext.getInstance(context).getRoundValue());
							}
							temp = (int)tmp_mobile_data;
							MOBILE_ROUND_VALUE_TO_SAVE = (int)tmp_mobile_data;
						} else if((full_temp_data < 0) && (((temp_calc_t + temp_calc_r) - DataContext.getInstance(context).getMobileStartTransfer()) >= 20)) { 
							// A negative difference with TCVT + TCVR at least 20 above the start
							// value: that distance is rounded and used instead of the session.
							long data_full = (temp_calc_t + temp_calc_r) - DataContext.getInstance(context).getMobileStartTransfer();
							float tmp_mobile_data = (float)data_full / (float)DataContext.getInstance(context).getRoundValue();
							if(tmp_mobile_data < 1) {	
								tmp_mobile_data =  DataContext.getInstance(context).getRoundValue();
							} else {
								tmp_mobile_data = (int)(Math.ceil(tmp_mobile_data)*DataContext.getInstance(context).getRoundValue());
							}
							temp = (int)tmp_mobile_data;
							MOBILE_ROUND_VALUE_TO_SAVE = (int)tmp_mobile_data;
						} else if((full_temp_data < 0) && (((temp_calc_t + temp_calc_r) - DataContext.getInstance(context).getMobileStartTransfer()) < 20)) { 
							// A negative difference within 20 of the start value: nothing is saved
							// and nothing is taken from elapsed transfer.
							temp = 0;
							MOBILE_ROUND_VALUE_TO_SAVE = 0;
						} else if (full_temp_data != 0) {
							// A positive difference leaving 20 or less: the rounded amount is
							// still saved, but temp stays 0.
							temp = 0;
						} else { 
							// Zero difference: the rounded amount is saved and also taken from
							// elapsed transfer.
							temp = MOBILE_ROUND_VALUE_TO_SAVE;
						}
					} 
					if(DataContext.getInstance(context).getMobileEntity().getElapsedTransfer() < 0) {
						DataContext.getInstance(context).getMobileEntity().setElapsedTransfer(0L);
					}
				}else {
					temp = 0;
					MOBILE_ROUND_VALUE_TO_SAVE = 0;
				}
			}
		} else {
			// session still running: only the live session value is computed, nothing is rounded
			long mob_cur = Device.getInstance(context).readMobileReceivedData() + Device.getInstance(context).readMobileSentData();
			// MS equal to "C" marks live mobile counting. Without it, the session value is neither
			// set nor reduced on this path.
			boolean mobileState = pref.readString("MS").equals("C");
			// Set only for positive growth while counting is active. Otherwise it keeps its
			// current value: 0 after any finished call of this method, or whatever
			// getNetworkTrafficForPeriod stored since.
			if((mob_cur - DataContext.getInstance(context).getMobileStartTransfer() > 0) && mobileState) {
				MOBILE_VALUE_SESSION = mob_cur - DataContext.getInstance(context).getMobileStartTransfer();
			}
			// Live form of the TCV rule, applied to MOBILE_VALUE_SESSION itself so that every
			// figure below shows the adjusted session.
			if(appEntries.equals("") && ((KSTCpref!=null)&&(KSTCpref.equals("Y"))) && mobileState) {
				long temp_calc_st = pref.readLong("TCVST");
				long temp_calc_sr = pref.readLong("TCVSR"); 
				long temp_calc_t = pref.readLong("TCVT");
				long temp_calc_r = pref.readLong("TCVR"); 
				long full_temp_data = (temp_calc_st - temp_calc_t) + (temp_calc_sr - temp_calc_r);
				// A positive difference with over 20 left is taken off: 8000 − 3000 leaves 5000.
				if(full_temp_data > 0 && ((MOBILE_VALUE_SESSION - full_temp_data) > 20)) {
					temp = MOBILE_VALUE_SESSION - full_temp_data;
					MOBILE_VALUE_SESSION -= full_temp_data;
				} else if((full_temp_data < 0) && (((temp_calc_t + temp_calc_r) - DataContext.getInstance(context).getMobileStartTransfer()) >= 20)) {
					temp = (temp_calc_t + temp_calc_r) - DataContext.getInstance(context).getMobileStartTransfer();
					MOBILE_VALUE_SESSION = temp;
				} else if((full_temp_data < 0) && (((temp_calc_t + temp_calc_r) - DataContext.getInstance(context).getMobileStartTransfer()) < 20)) {
					MOBILE_VALUE_SESSION = 0;
					temp = 0;
				} else if (full_temp_data != 0) {
					// A positive difference leaving 20 or less keeps the session but leaves temp
					// at 0.
					temp = 0;
				} else {
					temp = MOBILE_VALUE_SESSION;
				}
			}
			if(!appEntries.equals("") && mobileState) {
				// Live uid list. LoadUidInfo is called with true here and with false on the stop
				// path.
				int[] mAppList = new AndroidApplications().LoadUidInfo(true, context);
				long uid_tot = 0;
				for(int i=0;i<mAppList.length;i++) {
					AppTrafficUnit application_cache = (AppTrafficUnit)appCache.readObject(String.valueOf(mAppList[i]), AppTrafficUnit.class);	
					if(application_cache !=null) {
						long last_full_data = application_cache.getValueReceived() + application_cache.getValueSent(); 
						long cur_full_data = (Device.getInstance(context).readUidReceivedData(application_cache.getUid(), context) +Device.getInstance(context).readUidSentData(application_cache.getUid(), context)) - last_full_data;
						if(cur_full_data > 0) {
							uid_tot+=cur_full_data;
						}
					}
				}
				long other_data;
				// Unattributed live traffic, floored at 0.
				if(MOBILE_VALUE_SESSION - uid_tot > 0) {
					other_data = MOBILE_VALUE_SESSION - uid_tot;
				} else {
					other_data = 0;
				}
				// Drops the trailing separator before splitting, as on the stop path.
				String[] apps_id_arr = appEntries.substring(0,appEntries.length()-1).split(";");
				long apps_data = 0;
				// the traffic of the listed apps is taken out of the session value
				for(int i=0;i<apps_id_arr.length;i++) {
					AppTrafficUnit application_cache = (AppTrafficUnit)appCache.readObject(String.valueOf(apps_id_arr[i]), AppTrafficUnit.class);	
					if(application_cache !=null) {
						long cur_tx_uid_data = Device.getInstance(context).readUidSentData(application_cache.getUid(), context) - application_cache.getValueSent();
						long cur_rx_uid_data = Device.getInstance(context).readUidReceivedData(application_cache.getUid(), context) - application_cache.getValueReceived();

						int percent_app = 0;
						// The share of uid_tot is computed only for positive growth and is not
						// capped at 100 here.
						if((uid_tot > 0) && (cur_tx_uid_data + cur_rx_uid_data > 0)) {
							percent_app = (int)((cur_tx_uid_data + cur_rx_uid_data) * 100 / uid_tot);
						}
						long app_other_data = percent_app * other_data / 100;
						long cur_uid_data = cur_rx_uid_data + cur_tx_uid_data;
						int percent_rx = 0;
						if(cur_uid_data > 0) {
							percent_rx = (int)(cur_rx_uid_data * 100 / cur_uid_data);
						}
						long app_rx_data = percent_rx * app_other_data;
						long app_tx_data = app_other_data * (100 - percent_rx);
						// The app's growth plus its share is removed when positive. Otherwise its
						// plain growth is removed when either side grew.
						if((cur_rx_uid_data + app_rx_data / 100) + (cur_tx_uid_data + app_tx_data / 100) > 0) {
							apps_data += cur_rx_uid_data + app_rx_data / 100 + (cur_tx_uid_data + app_tx_data / 100);
						} else if ((cur_rx_uid_data > 0) || (cur_tx_uid_data > 0)) {
							apps_data += cur_uid_data;
						}
					}
				}
				// The listed apps' traffic leaves the live session; the check below keeps the
				// result at or above 0.
				MOBILE_VALUE_SESSION -= apps_data;
			}
			if(MOBILE_VALUE_SESSION < 0) {
				MOBILE_VALUE_SESSION = 0; 
			}
		}

		// KISR equal to "Y" lets the session count as roaming in the R rows and roaming sums. KERO
		// equal to "Y" turns on the roaming window sums at all.
		boolean ROHpref = pref.readString("KISR").equals("Y"); 
		boolean ROMpref = pref.readString("KERO").equals("Y"); 
		// Same yyyy-MM-dd form as the updstmp column, used for every date comparison and window
		// bound in this method.
		SimpleDateFormat simpleDateFormat_id = new SimpleDateFormat("yyyy-MM-dd");	
		boolean saved;
		try {
		// Only an M entity gets rows and sums. Other types go straight to the success path and are
		// stored in DataContext as the mobile entity.
		if((entity != null)&&(entity.getType()!=null)&&(entity.getType().equals("M"))) {
			Cursor mobile_entry = null;
			try {  
				// Newest mobile day row, found the same way as the wireless one.
				String whereClause = "key = \"DAY_TRAFFIC\" and type=\"M\" and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\"M\")"; 
				mobile_entry = networkHandler.getNetworkEntry(whereClause);
				if (mobile_entry.moveToFirst()) {
					String mobile_key = mobile_entry.getString(networkHandler.getId());
					String mobile_value = mobile_entry.getString(networkHandler.getValue());
					String date_updstmp = mobile_entry.getString(networkHandler.getUpdstmp());
					String mobile_count = mobile_entry.getString(networkHandler.getCount());

					Date dbPickUp = simpleDateFormat_id.parse(date_updstmp);
					Date dbPickUpFinal = simpleDateFormat_id.parse(simpleDateFormat_id.format(new Date().getTime()));
					// Row from today: on the stop path with a positive amount, the rounded value
					// is added and written back. Otherwise the entity only shows the stored value
					// plus the live session.
					if(dbPickUpFinal.getTime() == dbPickUp.getTime()) {
						if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
							entity.setDayTraffic(Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE);
							networkHandler.updateDayNetwork(mobile_key,entity); 
						} else {
							entity.setDayTraffic(Long.parseLong(mobile_value) + MOBILE_VALUE_SESSION);
						}
					} else {
						// Row from an earlier day: a saved amount starts a new row numbered
						// previous count plus one. Without a save, today shows the live session
						// alone.
						if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
							entity.setDayTraffic(MOBILE_ROUND_VALUE_TO_SAVE); 
							int count = Integer.valueOf(mobile_count) + 1;
							networkHandler.saveDayNetwork(entity,String.valueOf(count));							
						} else {
							entity.setDayTraffic(MOBILE_VALUE_SESSION);
						}
					}
				} else {
					// No mobile row exists yet, so the first saved row gets count "0".
					if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
						entity.setDayTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
						networkHandler.saveDayNetwork(entity,"0");
					} else {
						entity.setDayTraffic(MOBILE_VALUE_SESSION);
					}
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
			}

			mobile_entry = null;
			try {  
				// Roaming rows use type R and follow the day-row rules above, with KISR also
				// required before anything is written or added.
				String whereClause = "key = \"DAY_TRAFFIC\" and type=\"R\" and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\"R\")"; 
				mobile_entry = networkHandler.getNetworkEntry(whereClause);
				if (mobile_entry.moveToFirst()) {
					String mobile_key = mobile_entry.getString(networkHandler.getId());
					String mobile_value = mobile_entry.getString(networkHandler.getValue());
					String date_updstmp = mobile_entry.getString(networkHandler.getUpdstmp());
					String mobile_count = mobile_entry.getString(networkHandler.getCount());

					Date dbPickUp = simpleDateFormat_id.parse(date_updstmp);
					Date dbPickUpFinal = simpleDateFormat_id.parse(simpleDateFormat_id.format(new Date().getTime()));
					if(dbPickUpFinal.getTime() == dbPickUp.getTime()) {
						if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0) && ROHpref) {
							networkHandler.updateDay(mobile_key,Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE); 
							entity.setRoamingToday(Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE);
						} else if(ROHpref&&(MOBILE_VALUE_SESSION>0)) {
							// Without a save, the live session is added only when positive;
							// otherwise the stored value is shown alone.
							entity.setRoamingToday(Long.parseLong(mobile_value) + MOBILE_VALUE_SESSION);
						}
						else {
							entity.setRoamingToday(Long.parseLong(mobile_value));
						}
					} else {
						if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0) && ROHpref) {
							int count = Integer.valueOf(mobile_count) + 1;
							networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE,String.valueOf(count),"R");
							entity.setRoamingToday(MOBILE_ROUND_VALUE_TO_SAVE);
							
						} else if(ROHpref&&(MOBILE_VALUE_SESSION>0)) {
							entity.setRoamingToday(MOBILE_VALUE_SESSION);
						}
						else {
							entity.setRoamingToday(0L);
						}
					}
				} else {
					// No roaming row yet: without KISR, today's roaming is 0.
					if(ROHpref) {
						if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
							networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE,"0","R");
							entity.setRoamingToday(MOBILE_ROUND_VALUE_TO_SAVE);
						} else if(MOBILE_VALUE_SESSION>0) {
							entity.setRoamingToday(MOBILE_VALUE_SESSION);
						} else {
							entity.setRoamingToday(0L);
						}
					} else {
						entity.setRoamingToday(0L);
					}
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
			}

			// Calendar-month and 30-day roaming figures are computed only with KERO on, and the
			// session joins them only with KISR on.
			if(ROMpref) {
				mobile_entry = null;
				try {
					Date date =  new Date();	 
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(date);
					// First day of the current month, giving the lower bound of the calendar-month
					// sum.
					calendar.set(Calendar.DAY_OF_MONTH,1); 
					String beginning_month_date = simpleDateFormat_id.format(calendar.getTime());
					String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+beginning_month_date+"' AND TYPE=\"R\"";
					mobile_entry = networkHandler.getRawNetworkEntry(select_key);

					if(mobile_entry.moveToFirst()) {
						String totalSum = null;
						totalSum = String.valueOf(mobile_entry.getLong(0)); 
						if(ROHpref) {
							try {
								if(totalSum!=null) {
									entity.setRoamingCalendarMonth(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
								} else {
									entity.setRoamingCalendarMonth(MOBILE_VALUE_SESSION);	
								}
							
							} catch(NumberFormatException ex) {
								entity.setRoamingCalendarMonth(MOBILE_VALUE_SESSION);	
								Logs.getLogs(context).saveExceptionToFile(ex);	
							}
						}
						else {
							try {
								if(totalSum!=null) {
									entity.setRoamingCalendarMonth(Long.parseLong(totalSum));
								} else {
									entity.setRoamingCalendarMonth(0L);
								}
							} catch(NumberFormatException ex) {
								entity.setRoamingCalendarMonth(0L);	
								Logs.getLogs(context).saveExceptionToFile(ex);	
							}
						}
					}
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}

				mobile_entry = null; 		
				try {  
					Date date =  new Date();	 
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(date);
					// Today and the 29 days before it, 30 dates in all.
					calendar.add(Calendar.DAY_OF_YEAR, -29);
					String selected_month_date = simpleDateFormat_id.format(calendar.getTime());
					String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+selected_month_date+"' AND TYPE=\"R\"";
					mobile_entry = networkHandler.getRawNetworkEntry(select_key);
					if(ROHpref) {
						if(mobile_entry.moveToFirst()) {
							entity.setRoamingLast30(Long.parseLong(String.valueOf(mobile_entry.getLong(0)))+MOBILE_VALUE_SESSION); 
						} else {
							entity.setRoamingLast30(MOBILE_VALUE_SESSION);
						}
					} else {
						if(mobile_entry.moveToFirst()) {
							entity.setRoamingLast30(Long.parseLong(String.valueOf(mobile_entry.getLong(0))));
						} else {
							entity.setRoamingLast30(0L);
						}
					}
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}
			}

			// KITH holds whether the session counts as tethering; KETE turns the tethering
			// sections on.
			boolean TSWH = pref.readString("KITH").equals("Y");
			boolean TEH = pref.readString("KETE").equals("Y");
			Method[] wmMethods = null;
			// With tethering on but not yet marked, asks WifiManager whether the access point is
			// on. It finds isWifiApEnabled by name among the declared methods and calls it through
			// reflection. A true result stores KITH as "Y" for later calls; nothing in this method
			// sets it back.
			if(TEH&&!TSWH) {
				WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				wmMethods = manager.getClass().getDeclaredMethods();
				for(Method method: wmMethods){
					if(method.getName().equals("isWifiApEnabled")){
						try {
							if((Boolean)method.invoke(manager)) {
								pref.writeString("KITH","Y"); 
								TSWH = true;
							}
						} catch (IllegalArgumentException | IllegalAccessException	| InvocationTargetException e) {
							// hotspot state unavailable, keep the stored flag
						}
					}
				}
			}
			// Tethering rows use type T with the same day-row logic; KITH gates both saving and
			// adding.
			if(TEH)	{
				mobile_entry = null;
				try {  
					String whereClause = "key = \"DAY_TRAFFIC\" and type=\"T\" and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\"T\")"; 
					mobile_entry = networkHandler.getNetworkEntry(whereClause);
					if (mobile_entry.moveToFirst()) {
						String mobile_key = mobile_entry.getString(networkHandler.getId());
						String mobile_value = mobile_entry.getString(networkHandler.getValue());
						String date_updstmp = mobile_entry.getString(networkHandler.getUpdstmp());
						String mobile_count = mobile_entry.getString(networkHandler.getCount());

						Date dbPickUp = simpleDateFormat_id.parse(date_updstmp);
						Date dbPickUpFinal = simpleDateFormat_id.parse(simpleDateFormat_id.format(new Date().getTime()));
						if(dbPickUpFinal.getTime() == dbPickUp.getTime()) {
							if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0) && TSWH) {
								entity.setTetheringToday(Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE);
								networkHandler.updateDay(mobile_key,Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE);
							} else if(TSWH&&(MOBILE_VALUE_SESSION>0)) {
								entity.setTetheringToday(Long.parseLong(mobile_value) + MOBILE_VALUE_SESSION);
							} else {
								entity.setTetheringToday(Long.parseLong(mobile_value));
							}
						} else {
							if(TSWH) {
								entity.setTetheringToday(MOBILE_ROUND_VALUE_TO_SAVE);
							} else {
								entity.setTetheringToday(0L);
							}
							// Earlier-day row: a saved amount starts a new T row numbered previous
							// count plus one; without a save, only the live session is shown when
							// KITH is set.
							if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0) && TSWH) {
								entity.setTetheringToday(MOBILE_ROUND_VALUE_TO_SAVE);
								int count = Integer.valueOf(mobile_count) + 1;
								networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE,String.valueOf(count),"T");
							} else if(TSWH&&(MOBILE_VALUE_SESSION>0)){
								entity.setTetheringToday(MOBILE_VALUE_SESSION);
							} else {
								entity.setTetheringToday(0L);
							}
						}
					} else {
						// No tethering row exists yet, so the first saved row gets count "0".
						if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0) && TSWH) {
							entity.setTetheringToday(MOBILE_ROUND_VALUE_TO_SAVE);
							networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE,"0","T");
						}  else if(TSWH&&(MOBILE_VALUE_SESSION>0)) {
							entity.setTetheringToday(MOBILE_VALUE_SESSION);
						} else {
							entity.setTetheringToday(0L);
						}
					}
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}
			}

			// Tethering over today and the 29 days before it.
			if(TEH)	{
				mobile_entry = null; 		
				try {  
					Date date =  new Date();	 
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(date); 
					calendar.add(Calendar.DAY_OF_YEAR, -29); 
					String beginning_month_date = simpleDateFormat_id.format(calendar.getTime());
					String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+beginning_month_date+"' AND TYPE=\"T\"";				
					mobile_entry = networkHandler.getRawNetworkEntry(select_key);
					if(mobile_entry.moveToFirst()) {
						String totalSum = String.valueOf(mobile_entry.getLong(0)); 
						long val =  0L;
						if(TSWH) {
							val  = Long.parseLong(totalSum) + MOBILE_VALUE_SESSION;
						}
						else {
							val = Long.parseLong(totalSum);
						}
						entity.setTetheringLast30(val); 
					} else {
						if(TSWH) {
							entity.setTetheringLast30(MOBILE_VALUE_SESSION);
						} else {
							entity.setTetheringLast30(0L);
						}
					}
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}
			}

			// Tethering in the calendar month so far.
			if(TEH)	{
				mobile_entry = null;
				try {
					Date date =  new Date();	 
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(date);
					calendar.set(Calendar.DAY_OF_MONTH,1); 
					String beginning_month_date = simpleDateFormat_id.format(calendar.getTime());
					String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+beginning_month_date+"' AND TYPE=\"T\"";				
					mobile_entry = networkHandler.getRawNetworkEntry(select_key);
					if(mobile_entry.moveToFirst()) {
						String totalSum = null;
						totalSum = String.valueOf(mobile_entry.getLong(0)); 

						if(TSWH) {
							try {
								if(totalSum!=null) {
									entity.setTetheringCalendarMonth(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
								} else {
									entity.setTetheringCalendarMonth(MOBILE_VALUE_SESSION);	
								}
								
							} catch(NumberFormatException ex) {
								entity.setTetheringCalendarMonth(MOBILE_VALUE_SESSION);
								Logs.getLogs(context).saveExceptionToFile(ex);	
							}
							
						} else {
							try {
								if(totalSum!=null) {
									entity.setTetheringCalendarMonth(Long.parseLong(totalSum));
								} else {
									entity.setTetheringCalendarMonth(0L);
								}
							} catch(NumberFormatException ex) {
								entity.setTetheringCalendarMonth(0L);	
								Logs.getLogs(context).saveExceptionToFile(ex);	
							}
							
						}
					}
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}
			}

			// Whole days since startDate, the same day count wirelessHandler uses for its week and
			// month indexes.
			long daysDiffDate = (new Date().getTime() - startDate.getTime()) / AlarmManager.INTERVAL_DAY;
			mobile_entry = null;
			try {  
				int weekNumber = 0;
				if (daysDiffDate > 7 ) {
					// 8 to 14 days give week 1, 15 to 21 days week 2. Seven or fewer days give
					// week 0.
					weekNumber =  (int)Math.ceil(daysDiffDate / 7.0) - 1;
				}

				// Mobile week row for the current block, looked up by its count.
				String whereClause = "key = \"WEEK_TRAFFIC\" and type=\"M\" and updstmp = (select max(updstmp) from Traffic where key = \"WEEK_TRAFFIC\" AND type=\"M\" AND count="+String.valueOf(weekNumber)+")"; 
				mobile_entry = networkHandler.getNetworkEntry(whereClause);
				if (mobile_entry.moveToFirst()) {
					String mobile_value = mobile_entry.getString(networkHandler.getValue());
					String mobile_key_saved=mobile_entry.getString(networkHandler.getId());

					// The stop path with a positive amount adds it to the block and writes it
					// back. Otherwise the live session is only shown on top.
					if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
						entity.setWeekTraffic(Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE);
						networkHandler.updateWeekNetwork(mobile_key_saved,entity); 
					} else {
						entity.setWeekTraffic(Long.parseLong(mobile_value) + MOBILE_VALUE_SESSION);
					}
				} else {
					if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
						entity.setWeekTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
						// A new week row carries the block index as count so that later lookups
						// find it.
						networkHandler.saveWeekNetwork(entity,String.valueOf(weekNumber));
					} else {
						entity.setWeekTraffic(MOBILE_VALUE_SESSION);
					}
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			}
			mobile_entry = null;			
			try {  
				int monthNumber = 0;
				if (daysDiffDate > 30 ) {
					// 31 to 60 days give month 1. Thirty or fewer days give month 0.
					monthNumber =  (int)Math.ceil(daysDiffDate / 30.0) - 1;
				}
				
				// Month rows use 30-day blocks and the same count lookup.
				String whereClause = "key = \"MONTH_TRAFFIC\" and type=\"M\" and updstmp = (select max(updstmp) from Traffic where key = \"MONTH_TRAFFIC\" AND type=\"M\" AND count="+String.valueOf(monthNumber)+")"; 
				mobile_entry = networkHandler.getNetworkEntry(whereClause);
				if (mobile_entry.moveToFirst()) {
					String mobile_value = mobile_entry.getString(networkHandler.getValue());
					String mobile_key_saved=mobile_entry.getString(networkHandler.getId());

					if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
						entity.setMonthTraffic(Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE);
						networkHandler.updateMonthNetwork(mobile_key_saved,entity); 
					} else {
						entity.setMonthTraffic(Long.parseLong(mobile_value) + MOBILE_VALUE_SESSION);
					}
				} else {
					if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
						entity.setMonthTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
						networkHandler.saveMonthNetwork(entity,String.valueOf(monthNumber));
					} else {
						entity.setMonthTraffic(MOBILE_VALUE_SESSION);
					}
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			}
			mobile_entry = null;
			try {  
				// Week start from KFDI, with the same rules as in wirelessHandler.
				int preference_beg_of_week = pref.readInt("KFDI"); 
				Date date =  new Date();	 
				Date today =  new Date();	 
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				Calendar calendarToday = new GregorianCalendar();
				calendarToday.setTime(today);
				
				switch(preference_beg_of_week) {  
				case 0:
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					break;
				case 1:
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
					if((calendarToday.get(Calendar.DAY_OF_WEEK )!= Calendar.SATURDAY)) {
						if(calendar.getTime().getTime() > today.getTime()) {
							calendar.add(Calendar.WEEK_OF_YEAR, -1);
						}
					} else {
						// When today is Saturday, setting Saturday lands on today itself, so the
						// step back happens only if the result lies more than 172800000 ms past
						// now.
						if(calendar.getTime().getTime() > (today.getTime()+172800000)) {
							calendar.add(Calendar.WEEK_OF_YEAR, -1);
						}
					}
					break;
				case 2:
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					if((calendarToday.get(Calendar.DAY_OF_WEEK )!= Calendar.SUNDAY)) {
						if(calendar.getTime().getTime() > today.getTime()) {
							calendar.add(Calendar.WEEK_OF_YEAR, -1);
						}
					} else {
						if(calendar.getTime().getTime() > (today.getTime()+172800000)) {
							calendar.add(Calendar.WEEK_OF_YEAR, -1);
						}
					}
					break;
				default:
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					break;
				}
				// Monday too lies after today on a Sunday when the week begins on Sunday.
				if(calendar.getTime().getTime() > today.getTime()) {
					calendar.add(Calendar.WEEK_OF_YEAR, -1);
				}
				// Mobile day rows from the week start on, plus the live session.
				String beginning_month_date = simpleDateFormat_id.format(calendar.getTime());
				String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+beginning_month_date+"'  and TYPE='M'";		
				mobile_entry = networkHandler.getRawNetworkEntry(select_key);
				if(mobile_entry.moveToFirst()) {
					String totalSum = null;
					totalSum = String.valueOf(mobile_entry.getLong(0)); 
					try {
						if(totalSum!=null) {
							entity.setCalendarWeekTransfer(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
						} else {
							entity.setCalendarWeekTransfer(MOBILE_VALUE_SESSION);
						}
					} catch(NumberFormatException ex) {
						entity.setCalendarWeekTransfer(MOBILE_VALUE_SESSION);
						Logs.getLogs(context).saveExceptionToFile(ex);
					}
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			}
			mobile_entry = null;
			// Mobile day rows from the first of this month on, plus the live session.
			try {  
				Date date =  new Date();	 
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				calendar.set(Calendar.DAY_OF_MONTH,1); 
				String beginning_month_date = simpleDateFormat_id.format(calendar.getTime());
				String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+beginning_month_date+"'  and TYPE='M'";				
				mobile_entry = networkHandler.getRawNetworkEntry(select_key);
				if(mobile_entry.moveToFirst()) {
					String totalSum = null;
					totalSum = String.valueOf(mobile_entry.getLong(0)); 
					try {
						if(totalSum!=null) {
							entity.setCalendarMonthTransfer(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION); 
						} else {
							entity.setCalendarMonthTransfer(MOBILE_VALUE_SESSION);
						}
						
					} catch(NumberFormatException ex) {
						entity.setCalendarMonthTransfer(MOBILE_VALUE_SESSION);
						Logs.getLogs(context).saveExceptionToFile(ex);
					}
					
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			}
			mobile_entry = null;
			try {  
				Date date =  new Date();	 
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				// Seven dates ending today.
				calendar.add(Calendar.DATE, -6);
				String selected_month_date = simpleDateFormat_id.format(calendar.getTime());
				String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '"+selected_month_date+"'";			
				mobile_entry = networkHandler.getRawNetworkEntry(select_key);
				if(mobile_entry.moveToFirst()) {
					String totalSum = null;
					totalSum = String.valueOf(mobile_entry.getLong(0)); 
					try {
						if(totalSum!=null) {
							entity.setLastWeekTransfer(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);	
						} else {
							entity.setLastWeekTransfer(MOBILE_VALUE_SESSION);	
						}
					} catch(NumberFormatException ex) {
						entity.setLastWeekTransfer(MOBILE_VALUE_SESSION);		
						Logs.getLogs(context).saveExceptionToFile(ex);
					}
				} 
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			}
			mobile_entry = null;
			try {  
				Date date =  new Date();	 
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				// Thirty dates ending today.
				calendar.add(Calendar.DATE, -29);
				String selected_month_date = simpleDateFormat_id.format(calendar.getTime());
				String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '"+selected_month_date+"'";		
				mobile_entry = networkHandler.getRawNetworkEntry(select_key);
				if(mobile_entry.moveToFirst()) {
					String totalSum = null;
					totalSum = String.valueOf(mobile_entry.getLong(0)); 
					try {
						if(totalSum!=null) {
							entity.setLastMonthTransfer(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
						} else {
							entity.setLastMonthTransfer(MOBILE_VALUE_SESSION);	
						}
						
					} catch(NumberFormatException ex) {
						entity.setLastMonthTransfer(MOBILE_VALUE_SESSION);	
						Logs.getLogs(context).saveExceptionToFile(ex);	
					}			
				} 
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			}

			mobile_entry = null;
			// Account-period start. An empty value skips the period week and month along with the
			// roaming and tethering period sums.
			String account_date = DataContext.getInstance(context).getMobileDateAccountPeriod();	
			if(account_date.length() > 0) {
				try {  
					Date accountDate = simpleDateFormat_id.parse(account_date);
					Calendar c = Calendar.getInstance();
					c.setTime(accountDate);

					Date date =  new Date();	 
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(date);
					calendar.add(Calendar.DATE, -6);
					String selected_month_date;
					// The later of the period start and six days ago, as in wirelessHandler.
					if(c.getTimeInMillis() < calendar.getTimeInMillis()) {
						selected_month_date = simpleDateFormat_id.format(calendar.getTime());
					} else {
						selected_month_date = simpleDateFormat_id.format(c.getTime());
					}

					String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '"+selected_month_date+"'";				
					mobile_entry = networkHandler.getRawNetworkEntry(select_key);
					if(mobile_entry.moveToFirst()) {
						String totalSum = null;
						totalSum = String.valueOf(mobile_entry.getLong(0)); 
						try {
							if(totalSum!=null) {
								entity.setAccountPeriodWeek(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
							} else {
								entity.setAccountPeriodWeek(MOBILE_VALUE_SESSION);
							}
							
						} catch(NumberFormatException ex) {
							entity.setAccountPeriodWeek(MOBILE_VALUE_SESSION);
							Logs.getLogs(context).saveExceptionToFile(ex);	
						}
					} 
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}
			}
			account_date = DataContext.getInstance(context).getMobileDateAccountPeriod();
			if(account_date.length() > 0) {
				mobile_entry = null;
				try {  
					// Mobile use since the period start, plus the live session.
					String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '"+account_date+"'";				
					mobile_entry = networkHandler.getRawNetworkEntry(select_key);
					if(mobile_entry.moveToFirst()) {
						String totalSum = null;
						totalSum = String.valueOf(mobile_entry.getLong(0)); 

						try {
							if(totalSum!=null)	{
								entity.setAccountPeriodMonth(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
							}
							else {
								entity.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
							}
						} catch(NumberFormatException ex) {
							entity.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
							Logs.getLogs(context).saveExceptionToFile(ex);	
						}
					} 
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}

				if(ROMpref) {
					mobile_entry = null;
					try {  
						// Roaming since the period start, reached only with KERO on; the session
						// is added only with KISR.
						String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('R') and updstmp >= '"+account_date+"'";	
						mobile_entry = networkHandler.getRawNetworkEntry(select_key);
						if(mobile_entry.moveToFirst()) {
							String totalSum = null;
							totalSum = String.valueOf(mobile_entry.getLong(0)); 
							if(ROHpref) {
								try {
									if(totalSum!=null) {
										entity.setRoamingPeriodMonth(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
									}
									else {
										entity.setRoamingPeriodMonth(MOBILE_VALUE_SESSION);
									}
								} catch(NumberFormatException ex) {
									entity.setRoamingPeriodMonth(MOBILE_VALUE_SESSION);
									Logs.getLogs(context).saveExceptionToFile(ex);	
								}
							}
							else {
								try {
									if(totalSum!=null) {
										entity.setRoamingPeriodMonth(Long.parseLong(totalSum));
									}
									else {
										entity.setRoamingPeriodMonth(0L);
									}
								} catch(NumberFormatException ex) {
									entity.setRoamingPeriodMonth(0L);
									Logs.getLogs(context).saveExceptionToFile(ex);	
								}
							}
						}
					} catch(Exception ex) {
						Log.d("BLAD", ex.getMessage(), ex.getCause());
						Logs.getLogs(context).saveExceptionToFile(ex);
					} finally { 
						if(mobile_entry!=null&&!mobile_entry.isClosed()) {
							mobile_entry.close();
						}
					}
				}
				
				if(TEH) {
					mobile_entry = null;
					try {  
						// Tethering since the period start; the session is added only when KITH
						// marks it.
						String select_key_tether = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('T') and updstmp >= '"+account_date+"'";	
						mobile_entry = networkHandler.getRawNetworkEntry(select_key_tether);
						if(mobile_entry.moveToFirst()) {
							String totalSum = null;
							totalSum = String.valueOf(mobile_entry.getLong(0)); 
							if(TSWH) {
								try {
									if(totalSum!=null){
										entity.setTetheringPeriodMonth(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
									} else {
										entity.setTetheringPeriodMonth(MOBILE_VALUE_SESSION);
									}
								} catch(NumberFormatException ex) {
									entity.setTetheringPeriodMonth(MOBILE_VALUE_SESSION);	
									Logs.getLogs(context).saveExceptionToFile(ex);	
								}
								
							}
							else {
								try {
									if(totalSum!=null){
										entity.setTetheringPeriodMonth(Long.parseLong(totalSum));
									} else {
										entity.setTetheringPeriodMonth(0L);
									}
								} catch(NumberFormatException ex) {
									entity.setTetheringPeriodMonth(0L);	
									Logs.getLogs(context).saveExceptionToFile(ex);	
								}
							}
						}
					} catch(Exception ex) {
						Log.d("BLAD", ex.getMessage(), ex.getCause());
						Logs.getLogs(context).saveExceptionToFile(ex);
					} finally { 
						if(mobile_entry!=null&&!mobile_entry.isClosed()) {
							mobile_entry.close();
						}
					}
				}
			}

			mobile_entry = null;
			try {  
				// All stored mobile day rows plus the live session give the total; a parse failure
				// gives 0 rather than the session.
				String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" AND TYPE=\"M\"";	
				mobile_entry = networkHandler.getRawNetworkEntry(select_key);
				if(mobile_entry.moveToFirst()) {
					String totalSum = null;
					totalSum = String.valueOf(mobile_entry.getLong(0)); 
					try	{
						if(totalSum!=null) {
							entity.setTotalTransfer(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
						} else {
							entity.setTotalTransfer(0L);
						}
					} catch(NumberFormatException ex) {
						entity.setTotalTransfer(0L);
						Logs.getLogs(context).saveExceptionToFile(ex);	
					}		
				} 
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			} 
			try {  
				// ELAPSED_TRANS is the value this method persists through setElapsedSavedTransfer.
				// MAX_TRANS is the elapsed transfer on the entity as passed in.
				long ELAPSED_TRANS = DataContext.getInstance(context).getElapsedSavedTransfer();			
				long MAX_TRANS = entity.getElapsedTransfer();

				// With KSTC on, temp is subtracted. On the stop path a positive result is shown
				// and persisted, for example 10000 − 3072 = 6928, while zero or less shows 0
				// without persisting. A temp above the entity's own value also forces 0.
				if((KSTCpref!=null)&&(KSTCpref.equals("Y"))) {			
					if((temp>0) && (onstop)) {  
						if((ELAPSED_TRANS - temp) > 0) {
							entity.setElapsedTransfer(ELAPSED_TRANS - temp);
							DataContext.getInstance(context).setElapsedSavedTransfer(ELAPSED_TRANS - temp);
						} else {
							if(( ELAPSED_TRANS - temp ) > 0) {
								entity.setElapsedTransfer(ELAPSED_TRANS - temp);
							} else {
								entity.setElapsedTransfer(0);
							}
						}
						if((MAX_TRANS - temp )< 0) {
							entity.setElapsedTransfer(0);
						}
					} else {
						// Live path, or a zero temp: the reduction is shown but not persisted.
						if((ELAPSED_TRANS - temp )> 0) {
							entity.setElapsedTransfer(ELAPSED_TRANS - temp);
						} else {
							entity.setElapsedTransfer(0);
						}
					}
				} else {
					// Without KSTC, the rounded amount is taken off on the stop path and the
					// result, floored at 0, is persisted. On the live path, the live session is
					// taken off for display only.
					if((MOBILE_ROUND_VALUE_TO_SAVE>0) && onstop) {
						if((ELAPSED_TRANS - MOBILE_ROUND_VALUE_TO_SAVE) > 0) {
							entity.setElapsedTransfer(ELAPSED_TRANS - MOBILE_ROUND_VALUE_TO_SAVE);
							DataContext.getInstance(context).setElapsedSavedTransfer(ELAPSED_TRANS - MOBILE_ROUND_VALUE_TO_SAVE);
						} else {
							entity.setElapsedTransfer(0L);
							DataContext.getInstance(context).setElapsedSavedTransfer(0L);
						}
					}
					else {
						if((ELAPSED_TRANS - MOBILE_VALUE_SESSION) > 0) {
							entity.setElapsedTransfer(ELAPSED_TRANS - MOBILE_VALUE_SESSION);
						} else {
							entity.setElapsedTransfer(0L);
						}
					}
				}
				// Each stop clears the four TCV values, so the TCV rule starts from zeros in the
				// next session.
				if(onstop) {
					pref.writeLong("TCVST", 0);
					pref.writeLong("TCVT", 0);
					pref.writeLong("TCVSR", 0);
					pref.writeLong("TCVR", 0);
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
			}
		}
		// Set even when sections above logged failures; only an exception outside their tries
		// gives false.
		saved = true;
		} catch(Exception ex) {
			Logs.getLogs(context).saveExceptionToFile(ex);
			saved = false;
		} finally {
			// Runs on success and failure alike, so a live session value from this call never
			// carries into the next one.
			MOBILE_VALUE_SESSION = 0;
		}
		if (saved) {
			// The stored mobile entity supplies today's mobile value to the chart methods.
			DataContext.getInstance(context).setMobileEntity(entity);
		}
		return saved;
		} catch (Throwable error) {
			// rethrows the original throwable unchanged
			throw error;
		}
	}

	
	/**
	 * Startujemy zbieranie transferu z poszczegolnych aplikacji
	 * 
	 * @param type - typ
	 * @param context - kontekst aplikacji
	 */
	public void startApplicationCounting(Type type, Context context){
		// The task reads this.context on its background thread. The argument is used only when the
		// field has no value.
		if(this.context == null){
			this.context = context;
		}
		// The type's text picks the snapshot store inside the task: "M" selects appstrafficgsm and
		// anything else appstraffic.
		new AsyncStartCountingApplications().execute(type.toString());
	}

	/**
	 * Zakonczenie zbierania transferu z poszczegolnych aplikacji
	 * 
	 * @param type - typ
	 */
	public void stopApplicationCounting(Type type){
		// Folds the growth since the snapshots into the Apptraffic rows on a background thread;
		// execute returns without waiting for it.
		new AsyncStopCountingApplications().execute(type.toString());
	}
	
	/**
	 * Calkowity ruch danych aplikacji zapisany w bazie za podany okres
	 * 
	 * @param context - kontekst aplikacji
	 * @param period  - liczba dni wstecz
	 */
	public Application getTotalAppDatabasePeriodTraffic(Context context, int period){
		// The window starts period days before now, formatted as yyyy-MM-dd, so traffic from its
		// start date is included.
		Application application = new Application(0, null, null);
		Date date = new Date();
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, -period);
		
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = dateFormat.format(cal.getTime());
		
		// One row per type, holding the sent and received sums of all D rows since that date.
		String select = "SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"+dateString+"' group by type";
		 Cursor rows = appsHandler.getRawNetworkEntry(select);
		 while (rows.moveToNext()) {
			long sentSum = rows.getLong(0);
	        long receivedSum = rows.getLong(1);
	        String type = rows.getString(2);
	        // Only types whose text matches Type.MOBILE or Type.WIFI are used; rows of any other
	        // type are ignored.
	        if(type.equals(Type.MOBILE.toString())){
	        	// Math.round(x * 100.0) / 100 with a long x gives x back: 12345 × 100.0 =
	        	// 1234500.0, which rounds to 1234500 and divides in long arithmetic to 12345.
	        	application.setMobileReceivedTransfer(Math.round(receivedSum*100.0)/100);
	        	application.setMobileSentTransfer(Math.round(sentSum*100.0)/100);
	        }else if(type.equals(Type.WIFI.toString())){
	        	application.setWirelessReceivedTransfer(Math.round(receivedSum*100.0)/100);
	        	application.setWirelessSentTransfer(Math.round(sentSum*100.0)/100);
	        }
		 }
		 rows.close();
		return application;
	}
	
	/**
	 * Calkowity ruch danych po aplikacjach, które liczymy narazie
	 * 
	 * @param context    - kontekst aplikacji
	 */
	public Application getTotalAppRunningTraffic(Context context){
		Application application = new Application(0, null, null);
		Preference preference = new Preference(context);
		boolean stateWS = preference.readString("WS").equals("C"); // czy liczymy ruch internetu w wifi
		boolean stateMS = preference.readString("MS").equals("C"); // czy liczymy ruch internetu w gsm
		// With both flags on, the wifi store is used.
		if(stateWS || stateMS){
			Preference snapshots = null;
			if(stateWS){
				snapshots = new Preference(context, "appstraffic");
			}else if(stateMS){
				snapshots = new Preference(context, "appstrafficgsm");
			}
			AndroidApplications androidApplications = new AndroidApplications();
			int[] uidTab = androidApplications.LoadUidInfo(false, context);
			AppTrafficUnit appTrafficUnit = null;
			// The bound k <= 300 reads at most 301 uids, indexes 0 to 300.
			for (int k = 0; k < uidTab.length && k <= 300; k++) {
			    String s = "";
			    try {
			    	appTrafficUnit = (AppTrafficUnit) snapshots.readObject(String.valueOf(uidTab[k]), AppTrafficUnit.class);
			    	// A uid counts only when its snapshot type matches an active flag: M while MS
			    	// is on, W while WS is on.
			    	if(stateMS  && appTrafficUnit != null && appTrafficUnit.getUid() >= 0 && appTrafficUnit.getType() != null && appTrafficUnit.getType().equals("M")){
			    		s = String.valueOf(appTrafficUnit.getUid());
			    	}else if(stateWS  && appTrafficUnit != null && appTrafficUnit.getUid() >= 0 && appTrafficUnit.getType() != null && appTrafficUnit.getType().equals("W")){
			    		s = String.valueOf(appTrafficUnit.getUid());
			    	}
			    	if (s.length() > 0) { 
			    		long received = Device.getInstance(context).readUidReceivedData(appTrafficUnit.getUid(), context);
			    		long sent = Device.getInstance(context).readUidSentData(appTrafficUnit.getUid(), context);
			    		
			    		// the growth counts only when neither counter fell below its saved value
			    		if (received >= appTrafficUnit.getValueReceived() && sent >= appTrafficUnit.getValueSent()) {
			    			received = received - appTrafficUnit.getValueReceived();
			    			sent = sent - appTrafficUnit.getValueSent();
			    		}else if (received >= appTrafficUnit.getValueReceived() || sent >= appTrafficUnit.getValueSent()){
			    			received = 0;
			    			sent = 0;
			    		}else{
			    			received = 0;
			    			sent = 0;
			    		}
			    		// With both flags on the deltas come from the wifi store, so they go to
			    		// the wireless fields.
			    		if(stateMS && !stateWS){
			    			application.setMobileSentTransfer(application.getMobileSentTransfer() + sent);
			    			application.setMobileReceivedTransfer(application.getMobileReceivedTransfer() + received);
			    		}else if(stateWS){
			    			application.setWirelessSentTransfer(application.getWirelessSentTransfer() + sent);
			    			application.setWirelessReceivedTransfer(application.getWirelessReceivedTransfer() + received);
			    		}
			    	}
			    } catch (Exception e) {
			    	Log.d("BLAD", e.getMessage(), e.getCause());
			    	Logs logs = Logs.getLogs(context);
			    	logs.saveExceptionToFile(e);
			    }
			}
		}
		return application;
	}
	
	// Live growth of one app since its snapshot, from the wifi store when WS is "C" and otherwise
	// from the mobile store when MS is. A negative sent or received growth keeps both out. YouTube
	// also gets uid 1013's growth under the same rules. With counting off or no snapshot, the
	// result keeps the values the Application constructor gave it.
	public Application getAppTrafficRunning(Application program){
		int uid = program.getUid();
		Application receivedApplication = new Application(0, null, null);
		Preference preference = new Preference(context);
		boolean stateWS = preference.readString("WS").equals("C"); // czy liczymy ruch internetu w wifi
		boolean stateMS = preference.readString("MS").equals("C"); // czy liczymy ruch internetu w gsm
		AppTrafficUnit appTrafficUnit = null;
		Preference snapshots = null;
		if(stateWS){
			snapshots = new Preference(context, "appstraffic");
		}else if(stateMS){
			snapshots = new Preference(context, "appstrafficgsm");
		}
		
		// snapshots is null only when both flags are off, and this check keeps it from being
		// used then.
		if(stateMS || stateWS){
			appTrafficUnit = (AppTrafficUnit) snapshots.readObject(Integer.toString(uid), AppTrafficUnit.class);
			long valueSent = Device.getInstance(context).readUidSentData(uid, context);
			long valueReceived = Device.getInstance(context).readUidReceivedData(uid, context);
			if(appTrafficUnit != null){
				long sentDiff = valueSent - appTrafficUnit.getValueSent();
				long receivedDiff = valueReceived - appTrafficUnit.getValueReceived();
				if(receivedDiff >= 0 && sentDiff >= 0){
					if(stateMS && !stateWS){
						receivedApplication.setMobileReceivedTransfer(Math.round(receivedDiff*100.0)/100);
						receivedApplication.setMobileSentTransfer(Math.round(sentDiff*100.0)/100);
					}else if(stateWS){
						receivedApplication.setWirelessReceivedTransfer(Math.round(receivedDiff*100.0)/100);
						receivedApplication.setWirelessSentTransfer(Math.round(sentDiff*100.0)/100);
					}															
				}
			}
		}
		PackageManager pm = context.getPackageManager();
		// Only the first package of the uid is compared with the YouTube package.
		String[] s = pm.getPackagesForUid(uid);
		
		// dla YouTube doliczamy ruch z uid 1013
		if(s != null && s[0].equals("com.google.android.youtube") && (stateMS || stateWS)) {
			appTrafficUnit = (AppTrafficUnit) snapshots.readObject(Integer.toString(1013), AppTrafficUnit.class);														
			long youtubeSent = Device.getInstance(context).readUidSentData(1013, context);
			long youtubeReceived = Device.getInstance(context).readUidReceivedData(1013, context);
			if(appTrafficUnit != null){
				long youtubeSentDiff = youtubeSent - appTrafficUnit.getValueSent();
				long youtubeReceivedDiff = youtubeReceived - appTrafficUnit.getValueReceived();
				if(youtubeSentDiff >= 0 && youtubeReceivedDiff >= 0){
					if(stateMS && !stateWS){
						receivedApplication.setMobileReceivedTransfer(receivedApplication.getMobileReceivedTransfer() + Math.round(youtubeReceivedDiff*100.0)/100);
						receivedApplication.setMobileSentTransfer(receivedApplication.getMobileSentTransfer() + Math.round(youtubeSentDiff*100.0)/100);
					}else if(stateWS){
						receivedApplication.setWirelessReceivedTransfer(receivedApplication.getWirelessReceivedTransfer() + Math.round(youtubeReceivedDiff*100.0)/100);
						receivedApplication.setWirelessSentTransfer(receivedApplication.getWirelessSentTransfer() + Math.round(youtubeSentDiff*100.0)/100);
					}																
				}
			}
		}
		
		return receivedApplication;
	}
	
	// Stored D rows of one uid over the last numberOfDays days, grouped by type, with uid 1013's
	// rows added for YouTube. Failures are logged and the method returns what was summed so far.
	public Application getAppTrafficDB(int uid, int numberOfDays){
		Application receivedApplication = new Application(0, null, null);
		Cursor rows = null;
		
		try {
			Date date = new Date();
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			cal.add(Calendar.DAY_OF_YEAR, -numberOfDays);
			
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = dateFormat.format(cal.getTime());
			
			// The uid is compared as a quoted string literal.
			String select = "SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"+dateString+"' and uid=\""+uid+"\" GROUP BY type";
			rows = appsHandler.getRawNetworkEntry(select);
			while (rows.moveToNext()) {
				long sentSum = rows.getLong(0);
		        long receivedSum = rows.getLong(1);
		        String type = rows.getString(2);
		        if(type.equals(Type.MOBILE.toString())){
		        	receivedApplication.setMobileReceivedTransfer(Math.round(receivedSum*100.0)/100);
		        	receivedApplication.setMobileSentTransfer(Math.round(sentSum*100.0)/100);
		        }else if(type.equals(Type.WIFI.toString())){
		        	receivedApplication.setWirelessReceivedTransfer(Math.round(receivedSum*100.0)/100);
		        	receivedApplication.setWirelessSentTransfer(Math.round(sentSum*100.0)/100);
		        }
			}
			
			PackageManager pm = context.getPackageManager();
			String[] s = pm.getPackagesForUid(uid);
			
			// dla YouTube doliczamy ruch z uid 1013
			if(s != null && s[0].equals("com.google.android.youtube")) {														
				select = "SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"+dateString+"' and uid=\""+1013+"\" GROUP BY type";
				// The first cursor is closed before the variable takes the second one, which the
				// finally block then closes.
				rows.close();
				rows = appsHandler.getRawNetworkEntry(select);
				while (rows.moveToNext()) {
					long sentSum = rows.getLong(0);
					long receivedSum = rows.getLong(1);
					String type = rows.getString(2);
					if(type.equals(Type.MOBILE.toString())) {
						receivedApplication.setMobileReceivedTransfer(receivedApplication.getMobileReceivedTransfer() + Math.round(receivedSum*100.0)/100);
						receivedApplication.setMobileSentTransfer(receivedApplication.getMobileSentTransfer() + Math.round(sentSum*100.0)/100);									
					} else if (type.equals(Type.WIFI.toString())) {
						receivedApplication.setWirelessReceivedTransfer(receivedApplication.getWirelessReceivedTransfer() + Math.round(receivedSum*100.0)/100);
						receivedApplication.setWirelessSentTransfer(receivedApplication.getWirelessSentTransfer() + Math.round(sentSum*100.0)/100);										
					}
				}									
			}
		} catch (Exception e) {
			Logs logs = Logs.getLogs(context);
			logs.saveExceptionToFile(e);
		} finally {
			if(rows != null && !rows.isClosed())
				rows.close();
		}
		
		return receivedApplication;
	}


	// Builds the pie chart data: per-app totals for the last period days, apps with identical
	// totals merged into one entry, the first five after sorting, and an "Other" entry with the
	// rest. With existingData false and counting on, totals join live growth with stored rows;
	// otherwise only stored rows count, and with existingData true no names are resolved. Each
	// entry then gets a share of the interface traffic the apps leave unexplained. A failure is
	// logged and the entity is left unchanged.
	@Override
	public void getTop5AppsForChart(IApplicationEntity entity, int period, boolean existingData) {
		ArrayList<Application> myApp = new ArrayList<Application>();
		int[] uidApp;

		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_YEAR, -period);
			String timeStamp = dateFormat.format(calendar.getTime());

			AndroidApplications app = new AndroidApplications();
			// uidApp is read only in the live branch, which requires existingData to be false.
			if (!existingData) {
				uidApp = app.LoadUidInfo(true, context);
			} else {
				uidApp = null;
			}

			// top collects each positive total seen, as text. A total seen again goes into
			// blackTop, which later marks entries to merge.
			ArrayList<String> top = new ArrayList<String>();
			ArrayList<String> blackTop = new ArrayList<String>();

			PackageManager pm = context.getPackageManager();

			Preference pref = new Preference(context);
			boolean wsOn = pref.readString("WS").equals("C");
			boolean msOn = pref.readString("MS").equals("C");

			Preference preference = null;

			// The wifi store takes precedence when both flags are on.
			if (wsOn) {
				preference = new Preference(context, "appstraffic");
			} else if (msOn) {
				preference = new Preference(context, "appstrafficgsm");
			}

			long totMobile = 0, totWifi = 0;

			if ((msOn || wsOn) && !existingData) {
				AppTrafficUnit appTrafficUnit;
				String idApp = "";
				for (int i = 0; i < uidApp.length; i++) {
					idApp = String.valueOf(uidApp[i]);
					Application application = new Application(uidApp[i], "", null);

					// uid 1013 is skipped as an entry of its own, because its traffic is added to
					// YouTube below.
					if (Integer.valueOf(idApp) != 1013) {
						appTrafficUnit = (AppTrafficUnit) preference.readObject(idApp, AppTrafficUnit.class);

						long valueSent = Device.getInstance(context).readUidSentData(uidApp[i], context);
						long valueReceived = Device.getInstance(context).readUidReceivedData(uidApp[i], context);
						long mySent = 0;
						long myReceive = 0;
						// Growth since the snapshot goes to mobile fields only when MS alone is
						// on, and to wireless fields whenever WS is on.
						if (appTrafficUnit != null) {
							mySent = valueSent - appTrafficUnit.getValueSent();
							myReceive = valueReceived - appTrafficUnit.getValueReceived();
							if (msOn && !wsOn) {
								// if mobile connection is on then add values in mobile data
								application.setMobileReceivedTransfer(Math.round(myReceive * 100.0) / 100);
								application.setMobileSentTransfer(Math.round(mySent * 100.0) / 100);
							} else if (wsOn) {
								// if wifi connection is on then add values in wifi data
								application.setWirelessReceivedTransfer(Math.round(myReceive * 100.0) / 100);
								application.setWirelessSentTransfer(Math.round(mySent * 100.0) / 100);
							}
						}

						// to check, if same application come two times in the list then add its name
						// with, to show in instance chart
						if (top.contains(String.valueOf(application.getTotal())) && application.getTotal() > 0) {
							// The duplicate test runs before the stored rows are added, so it
							// compares only the live part of each total.
							blackTop.add(String.valueOf(application.getTotal()));
						} else if (!top.contains(String.valueOf(application.getTotal()))
								&& application.getTotal() > 0) {
							top.add(String.valueOf(application.getTotal()));
						}

						// to read data from db
						String query = "SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"
								+ timeStamp + "\'" + " and uid=\"" + idApp + "\" GROUP BY type";
						// Stored D rows per type are added on top of the live growth.
						Cursor c = appsHandler.getRawNetworkEntry(query);

						while (c.moveToNext()) {
							long sent = c.getLong(0);
							long rece = c.getLong(1);
							String type = c.getString(2);
							if (type.equals(Type.MOBILE.toString())) {
								// if mobile connection is on then add values in mobile data
								application.setMobileReceivedTransfer(
										application.getMobileReceivedTransfer() + Math.round(rece * 100.0) / 100);
								application
										.setMobileSentTransfer(application.getMobileSentTransfer() + Math.round(sent * 100.0) / 100);
							} else if (type.equals(Type.WIFI.toString())) {
								// if wifi connection is on then add values in wifi data
								application.setWirelessReceivedTransfer(application.getWirelessReceivedTransfer()
										+ Math.round(rece * 100.0) / 100);
								application.setWirelessSentTransfer(
										application.getWirelessSentTransfer() + Math.round(sent * 100.0) / 100);
							}
						}
						c.close();
						// The uid's packages give the label. With several packages the downloads
						// provider is preferred; otherwise the first package names the entry.
						String apps[] = pm.getPackagesForUid(application.getUid());

						// resolve the package name and label for this uid
						if (apps != null) {
							if (apps.length > 1) {
								for (int counter = 0; counter < apps.length; counter++) {
									if (apps[counter].equals("com.android.providers.downloads")) {
										ApplicationInfo applicationInfo = AndroidApplications
												.getAppInfo(context.getApplicationContext(), apps[counter]);
										String packageLabel = AndroidApplications
												.getAppName(context.getApplicationContext(), applicationInfo);
										application.setPackageName(apps[counter]);
										application.setName(packageLabel);
										break;
									}
								}
							}
						}

						if (apps != null) {
							if (apps.length > 0) {
								// Fills the name only when the downloads case above did not.
								if (application.getName() == null || application.getName().equals("")) {
									ApplicationInfo applicationInfo = AndroidApplications
											.getAppInfo(context.getApplicationContext(), apps[0]);
									String packageLabel = AndroidApplications
											.getAppName(context.getApplicationContext(), applicationInfo);
									application.setPackageName(apps[0]);
									application.setName(packageLabel);
								}
								// YouTube also gets uid 1013's live growth and stored rows. If
								// either 1013 counter fell below its snapshot, the snapshot moves
								// to the current values, so later growth starts there.
								if (apps[0].equals("com.google.android.youtube")) {
									// traffic of uid 1013 is counted to youtube
									AppTrafficUnit youtubeUnit = (AppTrafficUnit) preference
											.readObject(String.valueOf(1013), AppTrafficUnit.class);
									long youtubeSent = Device.getInstance(context).readUidSentData(1013, context);
									long youtubeReceived = Device.getInstance(context).readUidReceivedData(1013,
											context);
									if (youtubeUnit != null) {
										long sentDiff = youtubeSent - youtubeUnit.getValueSent();
										long receivedDiff = youtubeReceived - youtubeUnit.getValueReceived();
										if (msOn && !wsOn) {
											application.setMobileReceivedTransfer(
													application.getMobileReceivedTransfer()
															+ Math.round(receivedDiff * 100.0) / 100);
											application
													.setMobileSentTransfer(application.getMobileSentTransfer()
															+ Math.round(sentDiff * 100.0) / 100);
										} else if (wsOn) {
											application.setWirelessReceivedTransfer(
													application.getWirelessReceivedTransfer()
															+ Math.round(receivedDiff * 100.0) / 100);
											application
													.setWirelessSentTransfer(application.getWirelessSentTransfer()
															+ Math.round(sentDiff * 100.0) / 100);
										}
										// counters went back, store the current values as the new base
										if (sentDiff < 0 || receivedDiff < 0) {
											youtubeUnit.setValueReceived(youtubeReceived);
											youtubeUnit.setValueSent(youtubeSent);
											preference.writeObject(String.valueOf(youtubeUnit.getUid()), youtubeUnit);
										}
									}
									query = "SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"
											+ timeStamp + "\'" + "  and uid=\"" + String.valueOf(1013)
											+ "\" group by type";
									c = networkHandler.getRawNetworkEntry(query);
									while (c.moveToNext()) {
										long sent = c.getLong(0);
										long rece = c.getLong(1);
										String type = c.getString(2);
										if (type.equals(Type.MOBILE.toString())) {
											application.setMobileReceivedTransfer(
													application.getMobileReceivedTransfer()
															+ Math.round(rece * 100.0) / 100);
											application
													.setMobileSentTransfer(application.getMobileSentTransfer()
															+ Math.round(sent * 100.0) / 100);
										} else if (type.equals(Type.WIFI.toString())) {
											application.setWirelessReceivedTransfer(
													application.getWirelessReceivedTransfer()
															+ Math.round(rece * 100.0) / 100);
											application
													.setWirelessSentTransfer(application.getWirelessSentTransfer()
															+ Math.round(sent * 100.0) / 100);
										}
									}
									c.close();
								}
							}
						}

						// get total of wifi and mobile, if total is greater then zero then add it
						if (application.getTotal() > 0 && application.getName() != null) {
							// Only named entries with traffic are kept, and only they add to the
							// mobile and wifi totals used in the spreading step.
							myApp.add(application);
							totMobile += application.getMobileReceivedTransfer() + application.getMobileSentTransfer();
							totWifi += application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer();
						}
					}
				}
			} else {
				// read the stored traffic of every uid from db
				String query = "SELECT uid FROM Apptraffic WHERE key = \"D\" and updstmp >='"
						+ timeStamp + "\' GROUP BY uid";
				// Every uid with D rows in the window, one per row.
				Cursor d = networkHandler.getRawNetworkEntry(query);
				// getCount sizes the array before the rows are walked.
				int[] uids = new int[d.getCount()];
				int inc = 0;
				while (d.moveToNext()) {
					uids[inc] = d.getInt(0);
					inc++;
				}
				d.close();
				int i;
				ArrayList<Application> tempApplication = new ArrayList<Application>();

				for (i = 0; i < uids.length; i++) {
					query = "SELECT SUM(valuesent), SUM(valuerec), type  FROM Apptraffic WHERE key = \"D\" and updstmp >='"
							+ timeStamp + "\'" + "  and uid=\"" + uids[i] + "\" GROUP BY type";
					d = networkHandler.getRawNetworkEntry(query);
					Application application = new Application(uids[i], null, null);
					while (d.moveToNext()) {
						long sent = d.getLong(0);
						long rece = d.getLong(1);
						String type = d.getString(2);
						if (type.equals(Type.MOBILE.toString())) {
							// if mobile connection is on then add values in mobile data
							application.setMobileReceivedTransfer(Math.round(rece * 100.0) / 100);
							application.setMobileSentTransfer(Math.round(sent * 100.0) / 100);
						} else if (type.equals(Type.WIFI.toString())) {
							// if wifi connection is on then add values in wifi data
							application.setWirelessReceivedTransfer(Math.round(rece * 100.0) / 100);
							application.setWirelessSentTransfer(Math.round(sent * 100.0) / 100);
						}
					}
					d.close();
					// Entries with traffic are kept.
					if (application.getTotal() > 0) {
						tempApplication.add(application);
						// Without existingData the named entries are counted below.
						if (existingData) {
							totMobile += application.getMobileReceivedTransfer() + application.getMobileSentTransfer();
							totWifi += application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer();
						}
					}
				}
				
				// Names are resolved only without existingData; with it, the unnamed entries are
				// passed on as they are.
				if (!existingData) {
					for (Application myAppTemp : tempApplication) {
						String[] apps = pm.getPackagesForUid(myAppTemp.getUid());
						if (apps != null) {
							if (apps.length > 1) {
								for (int counter = 0; counter < apps.length; counter++) {
									if (apps[counter].equals("com.android.providers.downloads")) {
										ApplicationInfo applicationInfo = AndroidApplications.getAppInfo(context.getApplicationContext(), apps[counter]);
										String packageLabel = AndroidApplications.getAppName(context.getApplicationContext(), applicationInfo);
										myAppTemp.setPackageName(apps[counter]);
										myAppTemp.setName(packageLabel);
										break;
									}
								}
							}
						}
						if (apps != null) {
							if (apps.length > 0) {
								if (myAppTemp.getName() == null || myAppTemp.getName().equals("")) {
									ApplicationInfo applicationInfo = AndroidApplications.getAppInfo(context.getApplicationContext(), apps[0]);
									String packageLabel = AndroidApplications.getAppName(context.getApplicationContext(), applicationInfo);
									myAppTemp.setPackageName(apps[0]);
									myAppTemp.setName(packageLabel);
								}
								if (apps[0].equals("com.google.android.youtube")) {
									query = "SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + timeStamp + "\'" + "  and uid=\"" + String.valueOf(1013) + "\" group by type";
									Cursor c = networkHandler.getRawNetworkEntry(query);
									while (c.moveToNext()) {
										long sent = c.getLong(0);
										long rece = c.getLong(1);
										String type = c.getString(2);
										if (type.equals(Type.MOBILE.toString())) {
											myAppTemp.setMobileReceivedTransfer(myAppTemp.getMobileReceivedTransfer() + Math.round(rece * 100.0) / 100);
											myAppTemp.setMobileSentTransfer(myAppTemp.getMobileSentTransfer() + Math.round(sent * 100.0) / 100);
										} else if (type.equals(Type.WIFI.toString())) {
											myAppTemp.setWirelessReceivedTransfer(myAppTemp.getWirelessReceivedTransfer() + Math.round(rece * 100.0) / 100);
											myAppTemp.setWirelessSentTransfer(myAppTemp.getWirelessSentTransfer() + Math.round(sent * 100.0) / 100);
										}
									}
									c.close();
								}
							}
						}
						if (myAppTemp.getTotal() > 0 && myAppTemp.getName() != null) {
							myApp.add(myAppTemp);
							totMobile += myAppTemp.getMobileReceivedTransfer() + myAppTemp.getMobileSentTransfer();
							totWifi += myAppTemp.getWirelessReceivedTransfer() + myAppTemp.getWirelessSentTransfer();
						}
					}
				} else {
					myApp = tempApplication;
				}
			}

			// Totals that appeared more than once in the live pass.
			Set<String> set = new HashSet<String>(blackTop);
			ArrayList<Application> tempAppApps = new ArrayList<Application>();

			ArrayList<Application> secondList = new ArrayList<Application>();
			Map<String, String> map = new HashMap<String, String>();
			ArrayList<Application> listItem = new ArrayList<Application>();

			// creates two lists of application one is with duplicate application name and
			// second is with unique ones
			listItem = new ArrayList<Application>(myApp);
			// Example: two apps have total 500 and "500" is in the set. The first goes to
			// secondList with its name in the map; the second only appends ", " and its name, so
			// one entry ends up named with both.
			for (Application c : listItem) {
				if (set.contains(String.valueOf(c.getTotal())) && c.getTotal() > 0) {
					if (map.get(String.valueOf(c.getTotal())) == null) {
						map.put(String.valueOf(c.getTotal()), c.getName());
						secondList.add(c);
					} else {
						String aap = map.get(String.valueOf(c.getTotal()));
						map.put(String.valueOf(c.getTotal()), aap + ", " + c.getName());
					}
				} else {
					tempAppApps.add(c);
				}
			}

			// add duplicate application objects into temporary object with and merge them
			// with application
			// name separated by commas
			for (Application c : secondList) {
				// The merged entry keeps the first app's uid, icon and counts. The names are
				// joined, but the counts are not added together.
				String myApps = map.get(String.valueOf(c.getTotal()));
				Application tempApp = new Application(c.getUid(), myApps, c.getIcon());
				tempApp.setMobileReceivedTransfer(c.getMobileReceivedTransfer());
				tempApp.setMobileSentTransfer(c.getMobileSentTransfer());
				tempApp.setWirelessReceivedTransfer(c.getWirelessReceivedTransfer());
				tempApp.setWirelessSentTransfer(c.getWirelessSentTransfer());
				tempAppApps.add(tempApp);
			}

			// sort the list, so that top ones will be selected
			Collections.sort(tempAppApps);
			ArrayList<Application> top5AppInstance = new ArrayList<>();

			// put top five applications into new list for pie chart
			int sizeOfList = tempAppApps.size() > 5 ? 5 : tempAppApps.size();
			// At most five entries, fewer when the list is shorter.
			for (int j = 0; j < sizeOfList; j++) {
				top5AppInstance.add(tempAppApps.get(j));
			}

			// Now make combined total of other applications and add to pie
			long tempMobileReceiced = 0, tempMobileSent = 0, tempWirelessReceiced = 0, tempWirelessSent = 0;
			// Entries after the fifth are summed into "Other", which is added even when all its
			// values are 0.
			for (int j = 5; j < tempAppApps.size(); j++) {
				Application tem = tempAppApps.get(j);
				tempMobileReceiced += tem.getMobileReceivedTransfer();
				tempMobileSent += tem.getMobileSentTransfer();
				tempWirelessReceiced += tem.getWirelessReceivedTransfer();
				tempWirelessSent += tem.getWirelessSentTransfer();
			}

			// The label "Other" is set literally as the entry's name.
			Application tAp = new Application(0, "Other", null);
			tAp.setMobileReceivedTransfer(tempMobileReceiced);
			tAp.setMobileSentTransfer(tempMobileSent);
			tAp.setWirelessReceivedTransfer(tempWirelessReceiced);
			tAp.setWirelessSentTransfer(tempWirelessSent);

			// add other object to pie list
			top5AppInstance.add(tAp);

			// select the network usage of the period from db
			// we need this data, so that it can be compared with total application usage
			IEntity[] iEntity = getNetworkTrafficForPeriod(period);
			long freeMobileSpace, freeWifiSpace;

			// mobile data quota and consume total
			long openQuota = iEntity[1].getAccountPeriodMonth();
			// iEntity[1] is the mobile entity. Its accountPeriodMonth carries the mobile sum for
			// the period plus the live session.
			long closeQuota = totMobile;

			// calculates, free mobile data available
			freeMobileSpace = openQuota - closeQuota;
			// The part of the interface traffic the apps do not explain, floored at 0: 10000 −
			// 8000 leaves 2000.
			freeMobileSpace = freeMobileSpace > 0 ? freeMobileSpace : 0;

			// iEntity[0] is the wireless entity, handled the same way.
			openQuota = iEntity[0].getAccountPeriodMonth();
			closeQuota = totWifi;

			// calculates, free wifi data quota available
			freeWifiSpace = openQuota - closeQuota;
			freeWifiSpace = freeWifiSpace > 0 ? freeWifiSpace : 0;

			int percentage = 0;

			// calculate the percentage of mobile and wifi total, from estimate list.
			for (Application cApp : top5AppInstance) {
				// Each entry, "Other" included, gets the free amount in proportion to its share of
				// the app total, split by its received percentage. For example, 4000 of 8000 wifi
				// is 50 percent of 2000 free, or 1000. With 75 percent received, 750 goes to
				// received and 250 to sent.
				long totalAppWifi;
				if (totWifi > 0) {
					percentage = (int) (((cApp.getWirelessReceivedTransfer() + cApp.getWirelessSentTransfer()) * 100) / totWifi);
				} else {
					percentage = 0;
				}

				totalAppWifi = (percentage * freeWifiSpace) / 100;

				int per = 0;
				if (cApp.getWirelessReceivedTransfer() + cApp.getWirelessSentTransfer() > 0) {
					per = (int) ((cApp.getWirelessReceivedTransfer() * 100) / (cApp.getWirelessReceivedTransfer() + cApp.getWirelessSentTransfer()));
				}

				cApp.setWirelessReceivedTransfer((per * totalAppWifi) / 100 + cApp.getWirelessReceivedTransfer());
				cApp.setWirelessSentTransfer(
						cApp.getWirelessSentTransfer() + (((100 - per) * totalAppWifi) / 100));

				long totalAppMob = 0;
				if (totMobile > 0) {
					percentage = (int) (((cApp.getMobileReceivedTransfer() + cApp.getMobileSentTransfer()) * 100) / totMobile);
				} else {
					percentage = 0;
				}

				totalAppMob = (percentage * freeMobileSpace) / 100;

				// Without mobile traffic, per keeps its wireless value, but the mobile share is
				// then 0, so nothing is added.
				if (cApp.getMobileReceivedTransfer() + cApp.getMobileSentTransfer() > 0) {
					per = (int) ((cApp.getMobileReceivedTransfer() * 100) / (cApp.getMobileReceivedTransfer() + cApp.getMobileSentTransfer()));
				}

				cApp.setMobileReceivedTransfer(cApp.getMobileReceivedTransfer() + (per * totalAppMob) / 100);
				cApp.setMobileSentTransfer(cApp.getMobileSentTransfer() + (((100 - per) * totalAppMob) / 100));
			}
			entity.setUserApplications(top5AppInstance);

		} catch (Exception e) {
			// The entity is set only at the end, so a failure leaves its previous list in place.
			Logs.getLogs(context).saveExceptionToFile(e);
			e.printStackTrace();
		}
	}

	// Lists every app from loadAllApps that requests a permission containing INTERNET, with label
	// and scaled icon, split into user and system apps and sorted with SORT_ID 3. Uids without
	// packages, entries without a label or icon, and apps without that permission are dropped. A
	// failure for one uid is logged and skips only that uid.
	@Override
	public void applicationExcludeIncludeHandler(IApplicationEntity entity) {
		AndroidApplications androidApplications = new AndroidApplications();
		int[] mUidList = androidApplications.loadAllApps(context);
		new Preference(context);
		// SORT_ID is static, so it affects every Application sort until it is set back to -1 at
		// the end.
		Application.SORT_ID = 3;
		PackageManager pm = context.getPackageManager();

		ArrayList<Application> list = new ArrayList<>();
		Application myApp;

		for (int i = 0; i < mUidList.length; i++) {
			list.add(new Application(mUidList[i], null, null));
		}

		ArrayList<Application> userApps = new ArrayList<Application>();
		ArrayList<Application> systemApps = new ArrayList<Application>();
		Iterator<Application> iterator;
		iterator = list.iterator();
		while (iterator.hasNext()) {
			try {
				myApp = iterator.next();
				int uid = myApp.getUid();
				String apps[] = pm.getPackagesForUid(uid);
				if (apps != null) {
					// uid 1013 is linked to youtube
					int linkedUid = -1;
					// YouTube entries carry 1013 as the linked uid, and all others carry -1.
					if (apps[0].equals("com.google.android.youtube")) {
						linkedUid = 1013;
					}
					ApplicationInfo applicationInfo = null, applicationInfo1 = null;
					if (apps.length > 1) {
						for (int counter = 0; counter < apps.length; counter++) {
							// The downloads provider's info is used when the uid shares several
							// packages.
							if (apps[counter].equals("com.android.providers.downloads")) {
								applicationInfo1 = AndroidApplications.getAppInfo(context.getApplicationContext(), apps[counter]);
								AndroidApplications.getAppName(context.getApplicationContext(), applicationInfo1);
								AndroidApplications.getApIcon(context.getApplicationContext(), apps[counter]);
								applicationInfo = applicationInfo1;
								break;
							}
						}
					}

					if (applicationInfo == null) {
						applicationInfo = AndroidApplications.getAppInfo(context.getApplicationContext(), apps[0]);
					}

					String packageLabel = AndroidApplications.getAppName(context.getApplicationContext(), applicationInfo);
					Drawable packageIcon = AndroidApplications.getApIcon(context.getApplicationContext(), apps[0]);
					// Labels over 28 characters keep the first 28 and get ".." appended, 30
					// characters in all.
					if (packageLabel.length() > 28) {
						packageLabel = packageLabel.substring(0, 28) + "..";
					}

					// Icon edge from the scaled width: above 1 gives 48, below 1 gives 24, exactly
					// 1 keeps 32.
					int size = 32;
					float resolution = ResolutionUtils.getScaledWidth(context);
					if (resolution > 1) {
						size = 48;
					} else if (resolution < 1) {
						size = 24;
					}

					if (packageLabel != null && packageIcon != null) {
						// A state list uses its current drawable. Other icons that are not bitmaps
						// (adaptive ones, API 26 and later) are drawn into a bitmap.
						if (packageIcon instanceof StateListDrawable) {
							StateListDrawable stateListDrawable = (StateListDrawable) packageIcon;
							myApp = new Application(uid, linkedUid, packageLabel, PhotoUtil.resizeImage(((BitmapDrawable) stateListDrawable.getCurrent()).getBitmap(), size, size), applicationInfo.packageName);
						} else
							myApp = new Application(uid, linkedUid, packageLabel, PhotoUtil.resizeImage(packageIcon instanceof BitmapDrawable ? ((BitmapDrawable) packageIcon).getBitmap()
									: AppIconHelperV26.getAppIcon(pm, apps[0]), size, size), applicationInfo.packageName);

						try {
							// Any requested permission whose name contains INTERNET marks the app.
							PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
							String perm[] = packageInfo.requestedPermissions;
							if (perm != null) {
								for (int counter = 0; counter < perm.length; counter++) {
									if (perm[counter].contains("INTERNET")) {
										myApp.setNetworkPermission(true);
									}
								}
							}

						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						// check system or user application and store accordingly
						boolean isSystemApp = true;
						// Without ApplicationInfo, the app counts as a system app.
						if (applicationInfo != null) {
							isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
						}
						// Apps without the permission go into neither list.
						if (isSystemApp == false && myApp.isNetworkPermission()) {
							userApps.add(myApp);
						} else if (myApp.isNetworkPermission()) {
							systemApps.add(myApp);
						}

					}
				}
			} catch (Exception e) {
				Logs.getLogs(context).saveExceptionToFile(e);
				e.printStackTrace();
			}
		}

		Collections.sort(userApps);
		Collections.sort(systemApps);
		Application.SORT_ID = -1;
		entity.setUserApplications(userApps);
		entity.setSystemApplications(systemApps);
	}


	// Fills entity with apps that had traffic in the last days days. When live counting is on, the
	// totals also include the device counter delta since the stored base values. Every step runs
	// inside one try, whose catch rethrows any Throwable unchanged.
	@Override
	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public void applicationHandler(IApplicationEntity entity,int days) {
		try {

		// Fresh default store, used here for WS, MS and KASO.
		Preference pref = new Preference(context);
		boolean isWifi = pref.readString("WS").equals("C");
		boolean isMobile = pref.readString("MS").equals("C");

		int[] uids = null;
		if(isWifi || isMobile){
			// uids is filled only while counting is on; the fallback below reads it only when it
			// is not null.
			uids = new AndroidApplications().LoadUidInfo(true, context);
		}
		Date date=new Date();
		Calendar cal= new GregorianCalendar();
		cal.setTime(date);

		cal.add(Calendar.DAY_OF_YEAR,-days);

		SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String datePickUp=sqlDateFormat.format(cal.getTime());
		Cursor cursor;

		// KASO picks the sort order for this call; SORT_ID goes back to -1 before the lists are
		// handed over.
		Application.SORT_ID = pref.readInt("KASO");
		Preference mAppTraffPref = null;
		// The wifi store is used when WS is on, otherwise the mobile store.
		if(isWifi)
			mAppTraffPref = new Preference(context, "appstraffic");
		else if (isMobile)
			mAppTraffPref = new Preference(context, "appstrafficgsm");
		List<Application> applications = new ArrayList();


		if(isMobile || isWifi) {
			cursor = null;

			for(int i = 0;i < uids.length;i++){

				Application application = new Application(uids[i], null, null);
				AppTrafficUnit entry = (AppTrafficUnit) mAppTraffPref.readObject(String.valueOf(application.getUid()), AppTrafficUnit.class);

				IDevice device = Device.getInstance(context);
				long valueSent = device.readUidSentData(application.getUid(),context);
				long valueReceived = Device.getInstance(context).readUidReceivedData(application.getUid(),context);
				//Get data

				if(entry!= null) {

					// Growth since the snapshot. If either side is negative, neither goes into the
					// entry.
					long sentDiff = valueSent - entry.getValueSent();
					long receivedDiff = valueReceived - entry.getValueReceived();
					//Save mobile & wifi data

					if (isMobile && !isWifi && (sentDiff >= 0 && receivedDiff >= 0)) {
						application.setMobileReceivedTransfer(Math.round(receivedDiff*100.0)/100);
						application.setMobileSentTransfer(Math.round(sentDiff*100.0)/100);
					} else if (isWifi && (sentDiff >= 0 && receivedDiff >= 0)) {
						application.setWirelessReceivedTransfer(Math.round(receivedDiff*100.0)/100);
						application.setWirelessSentTransfer(Math.round(sentDiff*100.0)/100);
					}

					//Counters went back: keep the current readings as new base values
					if (sentDiff < 0 || receivedDiff < 0) {
						entry.setValueReceived(valueReceived);
						entry.setValueSent(valueSent);
						mAppTraffPref.writeObject(String.valueOf(entry.getUid()), entry);
					}
				}


				// Stored D rows per type are added to the live growth.
				cursor = networkHandler.getRawNetworkEntry(
						"SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"+datePickUp+ "'  and uid=\"" +
								application.getUid() + "\" GROUP BY type");

				while (cursor.moveToNext()) {
					long sent = cursor.getLong(0);
					long received = cursor.getLong(1);
					String type = cursor.getString(2);

					//Save mobile & wifi data

					if (type.equals(Type.MOBILE.toString())) {
						long temp = application.getMobileReceivedTransfer();
						temp += Math.round(received*100.0)/100;
						application.setMobileReceivedTransfer(temp);
						temp = application.getMobileSentTransfer();
						temp += Math.round(sent*100.0)/100;
						application.setMobileSentTransfer(temp);

					} else if (type.equals(Type.WIFI.toString())) {
						long temp = application.getWirelessReceivedTransfer();
						temp += Math.round(received*100.0)/100;
						application.setWirelessReceivedTransfer(temp);
						temp = application.getWirelessSentTransfer();
						temp += Math.round(sent*100.0)/100;
						application.setWirelessSentTransfer(temp);


					}
				}
				cursor.close();
				// Only apps with traffic go on.
				if((application.getTotal() >0 ))
				{
					applications.add(application);

				}
			}
		}
		else
		{

			// Counting off: apps come from stored rows only, one uid per row.
			cursor = networkHandler.getRawNetworkEntry("SELECT uid FROM Apptraffic WHERE key = \"D\" and updstmp >='"+datePickUp+ "' GROUP BY uid");
			int totalRows = cursor.getCount();
			int applist[] = new int[totalRows];

			int rowCounter = 0;
			while (cursor.moveToNext()) {
				int app_uid = cursor.getInt(0);
				applist[rowCounter]=app_uid;
				rowCounter ++;

			}
			cursor.close();
			for (int i=0; i < applist.length; i++) {


				cursor = networkHandler.getRawNetworkEntry(
						"SELECT SUM(valuesent), SUM(valuerec), type, uid FROM Apptraffic WHERE key = \"D\" and updstmp >='"+datePickUp+ "'  and uid=\"" +
								applist[i] + "\" GROUP BY type");
				Application application = new Application(applist[i], null, null);
				while (cursor.moveToNext()) {
					long sent = cursor.getLong(0);
					long received = cursor.getLong(1);
					String type = cursor.getString(2);
					cursor.getInt(3);
					if (type.equals(Type.MOBILE.toString())) {
						application.setMobileReceivedTransfer(Math.round(received*100.0)/100);
						application.setMobileSentTransfer(Math.round(sent*100.0)/100);

					} else if (type.equals(Type.WIFI.toString())) {
						application.setWirelessReceivedTransfer(Math.round(received*100.0)/100);
						application.setWirelessSentTransfer(Math.round(sent*100.0)/100);


					}
				}
				cursor.close();
				if((application.getTotal() >0 ))
				{

					applications.add(application);

				}
			}

		}

		// No app had traffic. Up to 20 uids from stored rows, ordered by updstmp, are listed with
		// zero values; failing that, the live uids are used.
		if(applications.size() == 0) {

			cursor = networkHandler.getRawNetworkEntry("SELECT uid FROM Apptraffic WHERE key = \"D\" GROUP BY uid ORDER BY UPDSTMP LIMIT 20");
			while (cursor.moveToNext()) {
				int uid = cursor.getInt(0);
				applications.add(new Application(uid, null, null));

			}
			cursor.close();

			if(applications.size() == 0) {
				if(uids != null && uids.length > 0){
					for (int i = 0; i < uids.length; i++) {
						applications.add(new Application(uids[i], null, null));
						// The break comes after the add, so indexes 0 to 51 are added, 52 entries
						// at most.
						if (i > 50) break;
					}

				}
			}

		}


		String appName;
		Application tempApp;

		PackageManager pm = context.getPackageManager();



		ArrayList<Application> userApplications = new ArrayList<>();

		ArrayList<Application> systemApplications = new ArrayList<>();

		String[] pkgs;


		// Each entry gets YouTube's extra traffic, a label and an icon; the finally block closes
		// any cursor opened for it.
		for(Application app : applications){
			try{
				int uid = app.getUid();

				pkgs = pm.getPackagesForUid(uid);

				// Uids that no package owns are left out.
				if(pkgs == null)
					continue;

				// As in the live loop, uid 1013's growth and stored rows are added to YouTube.
				if (pkgs[0].equals("com.google.android.youtube")) {
					// Traffic of uid 1013 is added to YouTube

					if(isMobile || isWifi){
						AppTrafficUnit entry = (AppTrafficUnit) mAppTraffPref.readObject(String.valueOf(1013), AppTrafficUnit.class);

						IDevice device = Device.getInstance(context);

						long valueSent = device.readUidSentData(1013, context);
						long valueReceived = Device.getInstance(context).readUidReceivedData(1013, context);
						//Get data

						if(entry != null) {

							long sentDiff = valueSent - entry.getValueSent();
							long receivedDiff = valueReceived - entry.getValueReceived();
							//Save mobile & wifi data
							if (isMobile && !isWifi && (sentDiff >= 0 && receivedDiff >= 0)) {
								app.setMobileReceivedTransfer(app.getMobileReceivedTransfer() + Math.round(receivedDiff*100.0)/100);
								app.setMobileSentTransfer(app.getMobileSentTransfer() + Math.round(sentDiff*100.0)/100);
							} else if (isWifi && (sentDiff >= 0 && receivedDiff >= 0)) {
								app.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer() + Math.round(receivedDiff*100.0)/100);
								app.setWirelessSentTransfer(app.getWirelessSentTransfer() + Math.round(sentDiff*100.0)/100);
							}

							//Counters went back: keep the current readings as new base values
							if (sentDiff < 0 || receivedDiff < 0) {
								entry.setValueReceived(valueReceived);
								entry.setValueSent(valueSent);
								mAppTraffPref.writeObject(String.valueOf(entry.getUid()), entry);
							}
						}

					}

					cursor = networkHandler.getRawNetworkEntry(
							"SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"+datePickUp+ "'  and uid=\"" +
									String.valueOf(1013) + "\" GROUP BY type");

					while (cursor.moveToNext()) {
						long sent = cursor.getLong(0);
						long received = cursor.getLong(1);
						String type = cursor.getString(2);
						if (type.equals(Type.MOBILE.toString())) {
							long temp = app.getMobileReceivedTransfer();
							temp += Math.round(received*100.0)/100;
							app.setMobileReceivedTransfer(temp);
							temp = app.getMobileSentTransfer();
							temp += Math.round(sent*100.0)/100;
							app.setMobileSentTransfer(temp);
						} else if (type.equals(Type.WIFI.toString())) {
							long temp = app.getWirelessReceivedTransfer();
							temp += Math.round(received*100.0)/100;
							app.setWirelessReceivedTransfer(temp);

							temp = app.getWirelessSentTransfer();
							temp += Math.round(sent*100.0)/100;
							app.setWirelessSentTransfer(temp);
						}
					}

				}

				ApplicationInfo applicationInfo = null;
				// With several packages, the downloads provider's info is preferred.
				if (pkgs.length > 1 ) {


					for (int i=0; i< pkgs.length; i++) {
						if(pkgs[i].equals("com.android.providers.downloads") ) {

							applicationInfo= AndroidApplications.getAppInfo(context.getApplicationContext(),pkgs[i]);
							appName = AndroidApplications.getAppName(context.getApplicationContext(),applicationInfo);
							AndroidApplications.getApIcon(context.getApplicationContext(), pkgs[i]);
							break;
						}
					}
				}

				if(applicationInfo == null) {

					applicationInfo = AndroidApplications.getAppInfo(context.getApplicationContext(),pkgs[0]);

				}
				appName = AndroidApplications.getAppName(context.getApplicationContext(),applicationInfo);

				Drawable icon = AndroidApplications.getApIcon(context.getApplicationContext(), pkgs[0]);
				// Labels over 28 characters keep the first 28 plus "..".
				if(appName.length() > 28){
					appName = appName.substring(0, 28) + "..";
				}

				Bitmap bitmap;
				// Edge length chosen as in applicationExcludeIncludeHandler: 48, 24 or 32.
				int iconSize = 32;
				float w = ResolutionUtils.getScaledWidth(context);
				if(w > 1.0f){
					iconSize = 48;
				}else if(w < 1.0f){
					iconSize = 24;
				}

				if(appName != null && icon != null) {

					// Icons are checked in this order: adaptive icons from API 26 through
					// AppIconHelperV26, state lists through their current drawable, bitmaps
					// directly, vector drawables drawn into a bitmap, and anything else through
					// AppIconHelperV26 by package.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && icon instanceof AdaptiveIconDrawable) {
						Bitmap adabitmap  = AppIconHelperV26.getAppIcon(pm, applicationInfo.packageName);
						tempApp = new Application(uid, appName, PhotoUtil.resizeImage(adabitmap, iconSize, iconSize),applicationInfo.packageName);

					}
					else if(icon instanceof StateListDrawable )	{

						android.graphics.drawable.StateListDrawable stateListDrawable = (android.graphics.drawable.StateListDrawable)icon;
						bitmap=((BitmapDrawable)stateListDrawable.getCurrent()).getBitmap();
						tempApp = new Application(uid, appName, PhotoUtil.resizeImage(bitmap, iconSize, iconSize),applicationInfo.packageName);

					}

					else if(icon instanceof BitmapDrawable) {

						bitmap=((BitmapDrawable)icon).getBitmap();
						tempApp = new Application(uid, appName, PhotoUtil.resizeImage(bitmap, iconSize, iconSize),applicationInfo!= null ? applicationInfo.packageName:"sys");

					} else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && applicationInfo != null  && icon  instanceof VectorDrawable) {
						VectorDrawable vectorDrawable = (VectorDrawable) icon;
						int h = vectorDrawable.getIntrinsicHeight();

						int w1 = vectorDrawable.getIntrinsicWidth();

						// Vector icons are drawn at their intrinsic size into an ARGB_8888 bitmap,
						// then scaled like the rest.
						bitmap = Bitmap.createBitmap(w1, h, Bitmap.Config.ARGB_8888);
						vectorDrawable.setBounds(0, 0, w1, h);
						vectorDrawable.draw(new Canvas(bitmap));

						tempApp = new Application(uid, appName, PhotoUtil.resizeImage(bitmap, iconSize, iconSize),applicationInfo!= null ? applicationInfo.packageName:"sys");

					} else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && icon  instanceof VectorDrawable) {
						VectorDrawable vectorDrawable = (VectorDrawable) icon;
						int h = vectorDrawable.getIntrinsicHeight();

						int w1 = vectorDrawable.getIntrinsicWidth();

						bitmap = Bitmap.createBitmap(w1, h, Bitmap.Config.ARGB_8888);
						vectorDrawable.setBounds(0, 0, w1, h);
						vectorDrawable.draw(new Canvas(bitmap));

						tempApp = new Application(uid, appName, PhotoUtil.resizeImage(bitmap, iconSize, iconSize),"sys");

					} else
						tempApp = new Application(uid, appName, PhotoUtil.resizeImage(AppIconHelperV26.getAppIcon(pm, pkgs[0]), iconSize, iconSize),applicationInfo!= null ? applicationInfo.packageName:"sys");


					// The counts move to the new entry, which also carries the label, icon and
					// package.
					tempApp.setMobileReceivedTransfer(app.getMobileReceivedTransfer());
					tempApp.setMobileSentTransfer(app.getMobileSentTransfer());

					tempApp.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer());
					tempApp.setWirelessSentTransfer(app.getWirelessSentTransfer());

					// Apps without ApplicationInfo go to the system list.
					boolean system = true;
					if(applicationInfo != null){
						system = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
					}


					if(system){
						systemApplications.add(tempApp);
					}else{
						userApplications.add(tempApp);
					}
				}

			}catch (Exception e){
				Logs.getLogs(context).saveExceptionToFile(e);
				e.printStackTrace();
			}finally{
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
			}

		}


		// Both lists sort by the KASO setting.
		Collections.sort(userApplications);
		Collections.sort(systemApplications);

		Application.SORT_ID = -1;

		entity.setUserApplications(userApplications);
		entity.setSystemApplications(systemApplications);

		} catch (Throwable thrown) {
			throw thrown;
		}

	}//Application Handler



	
	
	/**
	 * Sums the stored day traffic of the last {@code period} days and adds the
	 * traffic of the running session. Returns the wireless entity first, then the mobile one.
	 */
	@Override
	public IEntity[] getNetworkTrafficForPeriod(int period) {
		
		// accountPeriodMonth is used here to carry the sum for the period.
		Entity mobileEntity = new Entity("M");
		Entity wirelessEntity = new Entity("W");
		
		Date date = new Date();
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, -period);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		String dateFrom = format.format(cal.getTime());
		// MOBILE_VALUE_SESSION is set only for positive growth and is otherwise left as it was;
		// mobileHandler clears it at its end.
		long currVal = Device.getInstance(context).readMobileReceivedData()
				+ Device.getInstance(context).readMobileSentData();
		
		if((currVal - DataContext.getInstance(context).getMobileStartTransfer()) > 0){
			MOBILE_VALUE_SESSION = (currVal - DataContext.getInstance(context).getMobileStartTransfer());
		}
		
		Cursor cursor = null;
		try {
			// Mobile day rows from period days ago on, plus the live session.
			cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC "
					+ "WHERE key = \"DAY_TRAFFIC\" and type IN ('M') "
					+ "and updstmp >= '"+dateFrom+"'");
			if(cursor.moveToFirst()){
				String sum = String.valueOf(cursor.getLong(0));
				try {
					if(sum != null)
						mobileEntity.setAccountPeriodMonth(Long.parseLong(sum)+ MOBILE_VALUE_SESSION) ;
					else
						mobileEntity.setAccountPeriodMonth(MOBILE_VALUE_SESSION) ;
				}
				catch (NumberFormatException e) {
					mobileEntity.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
					Logs.getLogs(context).saveExceptionToFile(e);
				}
			}
		}
		catch(Exception e){
		   	Log.d("BLAD", e.getMessage(),e.getCause());  
		   	Logs.getLogs(context).saveExceptionToFile(e);
		   }
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		// Same session rule as wirelessHandler but without the WS check, and like it, this moves
		// the start value down after a counter reset. The result overwrites
		// WIRELESS_VALUE_TO_SAVE.
		long wirelessData = Device.getInstance(context).readWirelessData();
		if(wirelessData > DataContext.getInstance(context).getWirelessStartTransfer())
			WIRELESS_VALUE_TO_SAVE =  wirelessData - DataContext.getInstance(context).getWirelessStartTransfer();
		
		else if (wirelessData < DataContext.getInstance(context).getWirelessStartTransfer()){
  			    // counter is below the saved start value: start the session again from it
  			    DataContext.getInstance(context).setWirelessStartTransfer(wirelessData);
  			    WIRELESS_VALUE_TO_SAVE = 0;
  		    }
  			else
  			WIRELESS_VALUE_TO_SAVE = 0;
		
		try {
			cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC "
					+ "WHERE key = \"DAY_TRAFFIC\" and type IN ('W') "
					+ "and updstmp >= '"+dateFrom+"'");
			if(cursor.moveToFirst()){
				String sum = String.valueOf(cursor.getLong(0));
				try {
					if(sum != null)
						wirelessEntity.setAccountPeriodMonth(Long.parseLong(sum)+ WIRELESS_VALUE_TO_SAVE) ;
					else
						wirelessEntity.setAccountPeriodMonth(WIRELESS_VALUE_TO_SAVE) ;
				}
				catch (NumberFormatException e) {
					wirelessEntity.setAccountPeriodMonth(WIRELESS_VALUE_TO_SAVE);
					Logs.getLogs(context).saveExceptionToFile(e);
				}
			}
		}
		catch(Exception e){
		   	Log.d("BLAD", e.getMessage(),e.getCause());  
		   	Logs.getLogs(context).saveExceptionToFile(e);
		   }
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return new Entity[]{wirelessEntity,mobileEntity};
	}
	
	// Returns the monthly chart series: mobile, wireless and, with KHE "Y", hotspot. Each list
	// holds the current month first, as stored rows up to yesterday plus today's value from the
	// DataContext entity, then the previous month, padded with 0.00 so that each list has two
	// values.
	@Override
	public ArrayList<ArrayList> requestMonthMobile() {
		
		ArrayList<ArrayList> result = new ArrayList<ArrayList>();
		ArrayList<Double> actualMonth = new ArrayList<Double>();
		ArrayList<Double> wirelessMonth = new ArrayList<Double>();
		ArrayList<Double> hotspotMonth = new ArrayList<Double>();
		Preference pref = new Preference(ZaldeRia.getInstance());
		// Trimmed and lower-cased to match the type of hotspot rows.
		String hotspotType  = pref.readString("KHN").trim().toLowerCase();
		String hotspot = pref.readString("KHE");
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Cursor cursor = null;
		try {
			Date date = new Date();
			Calendar startActualMonth = new GregorianCalendar();
			startActualMonth.setTime(date);
			startActualMonth.set(Calendar.DAY_OF_MONTH,1);
			String startActualMonthStr = format.format(startActualMonth.getTime());
			
			Calendar startPreviousMonth = new GregorianCalendar();
			// day first, so a long current month does not roll the previous month over
			startPreviousMonth.set(Calendar.DAY_OF_MONTH,1);
			// The month is set to one less than the current one. In January getMonth gives 0, so
			// -1, which the lenient calendar turns into December of the year before.
			startPreviousMonth.set(Calendar.MONTH,date.getMonth()-1);
			String previousMonthStr =format.format(startPreviousMonth.getTime());
			
			startPreviousMonth.set(Calendar.DAY_OF_MONTH,1);
			String startPreviousMonthStr = format.format(startPreviousMonth.getTime());
			
			NetworkHandler networkHandler = new NetworkHandler(context.getApplicationContext());
			
			Calendar yesterday = new GregorianCalendar();
			yesterday.setTime(date);
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			String yesterdayStr =format.format(yesterday.getTime());
			
			// Today is left out of the stored sum and taken from the entity instead, which holds
			// today's stored row plus the unsaved session.
			cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and " +
													  "updstmp >='"+startActualMonthStr+"' and " +
													  "updstmp <='"+yesterdayStr+"' " +
									                  "GROUP BY TYPE ");
			while (cursor.moveToNext()) {
	            String value = String.valueOf(cursor.getLong(0));
	            String key = cursor.getString(1);
	            
	            // One row per type: M goes to mobile, W to wireless, and the hotspot type to
	            // hotspot only with KHE "Y".
	            if(key != null && key.compareTo("M") == 0)
	            	actualMonth.add(Double.parseDouble(value) + DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());
	            else if (key != null && key.compareTo("W") == 0)
	            	wirelessMonth.add(Double.parseDouble(value) + DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());
	             else if (key != null && key.compareTo(hotspotType) == 0 && hotspot.equals("Y"))
	            	hotspotMonth.add(Double.parseDouble(value) + DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday());
	        }
		   	// With no stored rows this month, today's value alone starts each list.
		   	if(actualMonth.isEmpty())
		   		actualMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic()));
		   	if(wirelessMonth.isEmpty())
		   		wirelessMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic()));
		   	if(hotspotMonth.isEmpty() && hotspot.equals("Y"))
		   		hotspotMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday()));
		   	
		   	cursor.close();
		   	// Previous month: from its first day up to, but not including, this month's first day.
		   	cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and " +
					  								  "updstmp >='"+startPreviousMonthStr+"' and " +
					  								  "updstmp <'"+startActualMonthStr+"' " +
					  								  "GROUP BY TYPE");
		   	while (cursor.moveToNext()) {
	            String value = String.valueOf(cursor.getLong(0));
	            String key = cursor.getString(1);
	            
	            if(key != null && key.compareTo("M") == 0)
		            	actualMonth.add(Double.parseDouble(value));
		        else if (key != null && key.compareTo("W") == 0)
		            	wirelessMonth.add(Double.parseDouble(value));
		           else if (key != null && key.compareTo(hotspotType) == 0 && hotspot.equals("Y"))
		           	    hotspotMonth.add(Double.parseDouble(value));
		   	        }
		   	// A type with no row last month gets 0.00, so each list has two values.
		   	if(actualMonth.size() == 1)
		   		   actualMonth.add(0.00);
		   	if(wirelessMonth.size() == 1)
		   		   wirelessMonth.add(0.00);
		   	if(hotspotMonth.size() == 1 && hotspot.equals("Y"))
		   		   hotspotMonth.add(0.00);
		   		
		}
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		result.add(actualMonth);
		result.add(wirelessMonth);
		// The result has three lists with hotspot on and two otherwise.
		if(hotspot.equals("Y"))
			result.add(hotspotMonth);
		return result;
	}
	
    // All-time series: stored rows up to yesterday plus today's value from the entity, one value
    // per list, mobile first.
    @Override
    public ArrayList<ArrayList> requestTotal() {
		
		ArrayList<ArrayList> result = new ArrayList<ArrayList>();
		ArrayList<Double> actualMonth = new ArrayList<Double>();
		ArrayList<Double> wirelessMonth = new ArrayList<Double>();
		Cursor cursor = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			
			NetworkHandler networkHandler = new NetworkHandler(context.getApplicationContext());
			
			Calendar yesterday = new GregorianCalendar();
			yesterday.setTime(date);
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			String yesterdayStr =format.format(yesterday.getTime());
			
			// Rows without a type are left out by the HAVING clause.
			cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" AND " +
		                  							  "updstmp<='"+yesterdayStr+"' GROUP BY TYPE HAVING TYPE NOT NULL");
			while (cursor.moveToNext()) {
	            String key = cursor.getString(1);
	            String value = String.valueOf(cursor.getLong(0));
	            
	            if(key != null && key.compareTo("M") == 0)
	            	actualMonth.add(Double.parseDouble(value) +DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());
	            else if (key != null && key.compareTo("W") == 0)
	            	wirelessMonth.add(Double.parseDouble(value) + DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());
	        }
		   	if(actualMonth.isEmpty())
		   		actualMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic()));
		   	if(wirelessMonth.isEmpty())
		   		wirelessMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic()));
		   	
		}
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		result.add(actualMonth);
		result.add(wirelessMonth);
		return result;
	}
    
    // Billing-period series: the current period from the stored start through yesterday plus
    // today's value, then the month before that start. An empty period start returns an empty
    // list.
    @Override
    public ArrayList<ArrayList> requestPeriodBilling() {
		
		ArrayList<ArrayList> result = new ArrayList<ArrayList>();
		ArrayList<Double> actualMonth = new ArrayList<Double>();
		ArrayList<Double> wirelessMonth = new ArrayList<Double>();
		ArrayList<Double> hotspotMonth = new ArrayList<Double>();
		Preference pref = new Preference(ZaldeRia.getInstance());
		String hotspotType = pref.readString("KHN").trim().toLowerCase();
		String hotspot = pref.readString("KHE");
		Cursor cursor = null;
		
		NetworkHandler networkHandler = new NetworkHandler(context.getApplicationContext());
   
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String startPeriod = DataContext.getInstance(ZaldeRia.getInstance()).getMobileDateAccountPeriod();
			Calendar cal = new GregorianCalendar();
			Date date = new Date();
			cal.setTime(date);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			String actualDate = format.format(cal.getTime());
			if(startPeriod.length() > 0){
				
			cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and " +
													  "updstmp >='"+startPeriod+"' AND " +
													  "updstmp<='"+actualDate+"' " +
									                  "GROUP BY TYPE ");
			while (cursor.moveToNext()) {
	            String value = String.valueOf(cursor.getLong(0));
	            String key = cursor.getString(1);
	            
	            if(key != null && key.compareTo("M") == 0)
	            	actualMonth.add(Double.parseDouble(value) +DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());
	            else if (key != null && key.compareTo("W") == 0)
	            	wirelessMonth.add(Double.parseDouble(value) +DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());
	             else if (key != null && key.compareTo(hotspotType) == 0 && hotspot.equals("Y"))
	            	hotspotMonth.add(Double.parseDouble(value) +DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday());
	        }
		   	if(actualMonth.isEmpty())
		   		actualMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic()));
		   	if(wirelessMonth.isEmpty())
		   		wirelessMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic()));
		  	// The hotspot list always gets today's value here, but it is returned only with KHE
		  	// "Y".
		  	if(hotspotMonth.isEmpty())
			   	hotspotMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday()));
			
			// On a ParseException the catch keeps the current-period values, so each list holds a
			// single value.
			Date previous = format.parse(startPeriod);
			Calendar prevCal = new GregorianCalendar();
			// The previous period starts one month before the period start.
			prevCal.setTime(previous);
			prevCal.add(Calendar.MONTH, -1);
			String monthPrevious = format.format(prevCal.getTime());
			
			cursor.close();
			cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and " +
					  								  "updstmp >='"+monthPrevious+"' and " +
					  								  "updstmp <'"+startPeriod+"' " +
					  								  "GROUP BY TYPE");
		   	while (cursor.moveToNext()) {
	            String value = String.valueOf(cursor.getLong(0));
	            String key = cursor.getString(1);
	            
	            if(key != null && key.compareTo("M") == 0)
		            	actualMonth.add(Double.parseDouble(value));
		        else if (key != null && key.compareTo("W") == 0)
		            	wirelessMonth.add(Double.parseDouble(value));
		           else if (key != null && key.compareTo(hotspotType) == 0 && hotspot.equals("Y"))
		           	    hotspotMonth.add(Double.parseDouble(value));
		   	        }
		   	if(actualMonth.size() == 1)
		   		   actualMonth.add(0.00);
		   	if(wirelessMonth.size() == 1)
		   		   wirelessMonth.add(0.00);
		   	if(hotspotMonth.size() == 1 && hotspot.equals("Y"))
		   		   hotspotMonth.add(0.00);
		   	
		   	}
			else
				return new ArrayList<ArrayList>();
		}
		catch (ParseException e) {
			// an unreadable period start keeps the values collected so far
		}
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		result.add(actualMonth);
		result.add(wirelessMonth);
		if(hotspot.equals("Y"))
			result.add(hotspotMonth);
		return result;
	}
		
	 // Seven-day series of one app, newest first: stored D rows per date from six days ago through
	 // today, with live growth since the snapshot added to today. YouTube also counts uid 1013.
	 public ArrayList<Double> requestChartWeekApps(int Uid) {
		long trafficToday = 0;
		String[] pkg = context.getPackageManager().getPackagesForUid(Uid);
		Preference preference = new Preference(context);
		boolean wsOn = preference.readString("WS").equals("C");		
		boolean msOn = preference.readString("MS").equals("C");		
		
		if (wsOn) {
			Preference appsWireless = new Preference(context, "appstraffic");
			AppTrafficUnit appTraffic = (AppTrafficUnit) appsWireless.readObject(Integer.toString(Uid), AppTrafficUnit.class);			
			long sent = Device.getInstance(context).readUidSentData(Uid, context);
			long recv = Device.getInstance(context).readUidReceivedData(Uid, context);
			if (appTraffic != null) {
				// Sent plus received growth since the snapshot; Math.round(x * 100.0) / 100
				// returns x for a long.
				trafficToday = (Math.round((sent - appTraffic.getValueSent()) * 100.0)) / 100 + (Math.round((recv- appTraffic.getValueReceived()) * 100.0)) / 100;
			}
			// YouTube traffic is also counted under uid 1013
			if (pkg != null && pkg[0].equals("com.google.android.youtube")) {
				AppTrafficUnit appTraffic2 = (AppTrafficUnit) appsWireless.readObject(Integer.toString(1013), AppTrafficUnit.class);
				long sent2 = Device.getInstance(context).readUidSentData(1013, context);
				long recv2 = Device.getInstance(context).readUidReceivedData(1013, context);
				if (appTraffic2 != null) {
					trafficToday += (Math.round((sent2 - appTraffic2.getValueSent()) * 100.0)) / 100 + (Math.round((recv2- appTraffic2.getValueReceived()) * 100.0)) / 100;
				}
			}	
		}
		
		// Mobile growth is added to the wifi growth when both flags are on.
		if(msOn){
			Preference appsMobile = new Preference(context, "appstrafficgsm");			
			AppTrafficUnit appTraffic = (AppTrafficUnit) appsMobile.readObject(Integer.toString(Uid), AppTrafficUnit.class);			
			long sent = Device.getInstance(context).readUidSentData(Uid, context);
			long recv = Device.getInstance(context).readUidReceivedData(Uid, context);
			if (appTraffic != null) {
				trafficToday += (Math.round((sent - appTraffic.getValueSent()) * 100.0)) / 100 + (Math.round((recv- appTraffic.getValueReceived()) * 100.0)) / 100;
			}
			if (pkg != null && pkg[0].equals("com.google.android.youtube")) {
				AppTrafficUnit appTraffic2 = (AppTrafficUnit) appsMobile.readObject(Integer.toString(1013), AppTrafficUnit.class);
				long sent2 = Device.getInstance(context).readUidSentData(1013, context);
				long recv2 = Device.getInstance(context).readUidReceivedData(1013, context);
				if (appTraffic2 != null) {
					trafficToday += (Math.round((sent2 - appTraffic2.getValueSent()) * 100.0)) / 100 + (Math.round((recv2- appTraffic2.getValueReceived()) * 100.0)) / 100;
				}	
			}
		}
		
		Cursor cursor = null;
		ArrayList<Double> dayTraffic = new ArrayList<Double>();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();

			Calendar startCalendar = new GregorianCalendar();
			startCalendar.setTime(date);
			startCalendar.add(Calendar.DAY_OF_MONTH, -6);
			String startDate = sdf.format(startCalendar.getTime());

			Calendar endCalendar = new GregorianCalendar();			
			endCalendar.setTime(date);

			String endDate = sdf.format(endCalendar.getTime());
			int i = 0;
			int k = 0;
			AppsHandler handler = new AppsHandler(context.getApplicationContext());
			if (pkg != null && pkg[0].equals("com.google.android.youtube")){
				// Rows of both uids are summed per date.
				cursor = handler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), updstmp FROM Apptraffic WHERE key = \"D\" and updstmp between '"
								+ startDate
								+ "' AND '"
								+ endDate
								+ "' and uid in ("+Uid+",1013) GROUP BY updstmp ORDER BY updstmp DESC");
			}else{
				cursor = handler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), updstmp FROM Apptraffic WHERE key = \"D\" and updstmp between '"
						+ startDate
						+ "' AND '"
						+ endDate
						+ "' and uid=\""+Uid+"\" GROUP BY updstmp ORDER BY updstmp DESC");
			}				
			// Rows come newest first, and each fills the slots from endDate down to its own date.
			// A gap gets 0, or the live value in today's slot, and the matching slot gets its sum.
			// Rows for yesterday and three days ago give [live, s1, 0, s3]. Days older than the
			// last row get no slot, so the list can be shorter than seven.
			while (cursor.moveToNext()) {
				long ts = cursor.getLong(0);
				long tr = cursor.getLong(1);
				String upd = cursor.getString(2);				
				double sumTraffic = tr + ts;
				for (i = k+1; i <= 7; i++){
					if (endDate.compareTo(upd) == 0) {						
						if(i == 1 && trafficToday > 0){
							dayTraffic.add(sumTraffic + trafficToday);
						}else{
							dayTraffic.add(sumTraffic);
						}
						endCalendar.add(Calendar.DAY_OF_MONTH, -1);
						endDate = sdf.format(endCalendar.getTime());
						k = i;
						break;
					} else {
						if (i == 1 && trafficToday > 0){
							dayTraffic.add((double) trafficToday);
						}else{
							dayTraffic.add(Double.parseDouble("0"));
						}
						endCalendar.add(Calendar.DAY_OF_MONTH, -1);
						endDate = sdf.format(endCalendar.getTime());
						k = i;
					}
				}
			}
			// With no stored rows at all, the list holds only the live value, or stays empty when
			// that is 0.
			if ((dayTraffic.size() == 0) && (trafficToday > 0)){
				dayTraffic.add((double) trafficToday);
			}
		} finally {			
			if (cursor != null && ! cursor.isClosed()) {
				cursor.close();
			}
		}
		return dayTraffic;		
	}
	 
	 // Seven-day mobile series, newest first: today's day traffic from the DataContext entity,
	 // then yesterday back to six days ago from stored M rows, with 0 for days that have no row.
	 public ArrayList<Double> requestWeekMobile() {
			Cursor cursor = null;
			ArrayList<Double> dayTraffic7 = new ArrayList<Double>();
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();

				Calendar startCalendar = new GregorianCalendar();
				startCalendar.setTime(date);
				startCalendar.add(Calendar.DAY_OF_MONTH, -6);
				String startDate = sdf.format(startCalendar.getTime());

				Calendar endCalendar = new GregorianCalendar();
				endCalendar.setTime(date);
				endCalendar.add(Calendar.DAY_OF_MONTH, -1);

				String endDate = sdf.format(endCalendar.getTime());
				int i = 0;
				int k = 0;
				NetworkHandler handler = new NetworkHandler(
						context.getApplicationContext());
				// Rows between six days ago and yesterday, newest first.
				cursor = handler
						.getNetworkEntry("key = "
								+ "\""
								+ "DAY_TRAFFIC"
								+ "\""
								+ " and type IN ('M') and "
								+ "updstmp between '"
								+ startDate
								+ "' AND '"
								+ endDate
								+ "' ORDER BY updstmp DESC");
				dayTraffic7.add((double) DataContext.getInstance(
								context.getApplicationContext())
								.getMobileEntity().getDayTraffic());
				while (cursor.moveToNext()) {
					String type = cursor.getString(handler.getType());
					String value = cursor.getString(handler.getValue());
					String upd = cursor.getString(handler.getUpdstmp());
					// A row from two days ago, with endDate at yesterday, adds 0 for yesterday,
					// steps to two days ago and adds its value, giving [today, 0, v]. Days older
					// than the last row get no slot.
					for (i = k + 1; i <= 7; i++) {
						if (type != null && type.compareTo("M") == 0) {
							if (endDate.compareTo(upd) == 0) {
								dayTraffic7.add(Double.parseDouble(value));
								endCalendar.add(Calendar.DAY_OF_MONTH, -1);
								endDate = sdf.format(endCalendar.getTime());
								k = i;
								break;
							} else {
								dayTraffic7.add(Double.parseDouble("0"));
							}
						}
						endCalendar.add(Calendar.DAY_OF_MONTH, -1);
						endDate = sdf.format(endCalendar.getTime());
						k = i;
					}
				}
			} finally {
				if (cursor != null && ! cursor.isClosed()) {
					cursor.close();
				}
			}

			return dayTraffic7;
		}
		
		/**
		 * Returns today's wireless traffic followed by the traffic of the previous days of the week.
		 * 
		 * @return list of daily wireless traffic values
		 */
	public ArrayList<Double> requestWeekWireless() {
		// Same walk as requestWeekMobile, over W rows, with today's value taken from the wireless
		// entity.
		Cursor cursor = null;
		ArrayList<Double> dayTraffic7 = new ArrayList<Double>();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();

			Calendar startCalendar = new GregorianCalendar();
			startCalendar.setTime(date);
			startCalendar.add(Calendar.DAY_OF_MONTH, -6);
			String startDate = sdf.format(startCalendar.getTime());

			Calendar endCalendar = new GregorianCalendar();
			endCalendar.setTime(date);

			endCalendar.add(Calendar.DAY_OF_MONTH, -1);
			String endDate = sdf.format(endCalendar.getTime());

			int i = 0;
			int k = 0;
			NetworkHandler networkHandler = new NetworkHandler(
					context.getApplicationContext());
			cursor = networkHandler
					.getNetworkEntry("key = "
							+ "\""
							+ "DAY_TRAFFIC"
							+ "\""
							+ " and type IN ('W') and "
							+ "updstmp between '"
							+ startDate
							+ "' AND '"
							+ endDate
							+ "' ORDER BY updstmp DESC");

			dayTraffic7.add((double) DataContext.getInstance(
							context.getApplicationContext())
							.getWirelessEntity().getDayTraffic());

			while (cursor.moveToNext()) {
				String type = cursor.getString(networkHandler.getType());
				String value = cursor.getString(networkHandler.getValue());
				String upd = cursor.getString(networkHandler.getUpdstmp());

				// A gap adds 0 and steps endDate back; a match adds the row's value and moves on
				// to the next row.
				for (i = k + 1; i <= 7; i++) {
					if (type != null && type.compareTo("W") == 0) {
						if (endDate.compareTo(upd) == 0) {
							dayTraffic7.add(Double.parseDouble(value));

							endCalendar.add(Calendar.DAY_OF_MONTH, -1);
							endDate = sdf.format(endCalendar.getTime());

							k = i;
							break;
						} else {
							dayTraffic7.add(Double.parseDouble("0"));
						}
					}
					endCalendar.add(Calendar.DAY_OF_MONTH, -1);
					endDate = sdf.format(endCalendar.getTime());
					k = i;
				}
			}
		} finally {			
			if (cursor != null && ! cursor.isClosed()) {
				cursor.close();
			}
		}

		return dayTraffic7;
	} 
	
	// Adds each app's growth since its snapshot to the newest D row of the task's type, then moves
	// the snapshot to the current counters, so the same growth is not counted twice. Only the
	// first 301 uids are handled, and any exception ends the whole pass.
	class AsyncStopCountingApplications extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... types) {

			Cursor cursor = null;
			String result = "";
			SimpleDateFormat sdf = null;
			try {
				AndroidApplications applications = new AndroidApplications();
				int apps[] = applications.LoadUidInfo(false, context);
				sdf = new SimpleDateFormat("yyyy-MM-dd");

				// Without a type there is no store to choose, so the task returns with nothing
				// written.
				if (types == null){
					return result;
				}
				
				if(types.length <= 0){
					return result;
				}
				
				if(types[0] == null){
					return result;
				}
				
				String type = types[0];
				Preference snapshots = new Preference(context, ("M".equals(type) ? "appstrafficgsm" : "appstraffic"));

				for (int i = 0; i < apps.length; i++) {
					if(i > 300){
						break;
					}
					AppTrafficUnit appTrffic = (AppTrafficUnit) snapshots.readObject(String.valueOf(apps[i]),AppTrafficUnit.class);
					// Only snapshots whose type equals the task type are folded.
					if (appTrffic != null && appTrffic.getUid() >= 0 && appTrffic.getType() != null && appTrffic.getType().equals(type)) {
			
						String uid = String.valueOf(appTrffic.getUid());						
						long uidRec = Device.getInstance(context).readUidReceivedData(appTrffic.getUid(), context);
						long uidSend = Device.getInstance(context).readUidSentData(appTrffic.getUid(), context);
						long recSumToSend = 0;
						long sentSum = 0;
						// Deltas count only when neither counter fell below the baseline. If either
						// one is lower, both deltas stay 0, yet the baseline below is still
						// overwritten with the current counters.
						if (uidRec >= appTrffic.getValueReceived()&& uidSend >= appTrffic.getValueSent()) {
							recSumToSend = uidRec- appTrffic.getValueReceived();
							sentSum = uidSend - appTrffic.getValueSent();
						} else if (uidRec < appTrffic.getValueReceived()|| uidSend < appTrffic.getValueSent()) {

						}
						// Newest D row for this uid and type.
						cursor = appsHandler.getNetworkEntry("key = \"D\" and uid=\""
								+ uid+"\" AND type=\""+type+"\" and updstmp = (select max(updstmp) from Apptraffic where key = \"D\" AND uid=\""
								+ uid+"\" AND type=\""+type+"\")");
						if (cursor != null && cursor.moveToFirst()) {
							String id = cursor.getString(appsHandler.getId());
							String valueRec = cursor.getString(appsHandler.getValueRec());
							String valueSend = cursor.getString(appsHandler.getValueSent());
							String updstmp = cursor.getString(appsHandler.getUpdstmp());
							String count = cursor.getString(appsHandler.getCount());

							// Get previous UPDSTMP
							Date prevUpdstmp = sdf.parse(updstmp);

							// Get actual UPDSTMP
							String actualUpdstmpStr = sdf.format(Long.valueOf(new Date().getTime()));
							Date actualUpdstmp = sdf.parse(actualUpdstmpStr);

							// When the newest row is from an earlier day, growth opens a new row
							// numbered previous count plus one. When it is from today, growth is
							// added to it: 500 received plus 200 growth gives 700.
							if (actualUpdstmp.getTime() != prevUpdstmp.getTime()) {
								if (recSumToSend > 0 || sentSum > 0 ) {
									int countI = Integer.valueOf(count) + 1;

									appsHandler.saveAppTraffic(sentSum, recSumToSend, String.valueOf(countI),uid,type);
								}
							} else {
								long DBrecSum = Long.parseLong(valueRec)+ recSumToSend;
								long DBsendSum = Long.parseLong(valueSend) + sentSum;
								if (recSumToSend > 0 || sentSum > 0 ) {
									appsHandler.updateAppTraffic(id,
											DBsendSum, DBrecSum);
								}
							}
						} else {if (recSumToSend > 0 || sentSum > 0 ) {
							// No row exists yet, so the first one gets count "0".
							appsHandler.saveAppTraffic(sentSum, recSumToSend, "0",uid,type);
						}
						}
						if (cursor != null) {
							cursor.close();
						}
						// The snapshot moves to the current counters even when nothing was
						// written.
						if (appTrffic != null) {
							appTrffic.setValueReceived(uidRec);
							appTrffic.setValueSent(uidSend);
							snapshots.writeObject(String.valueOf(appTrffic.getUid()), appTrffic);
						}
					}

				}
			} catch (Exception e) {
				Log.d("BLAD", e.getMessage(), e.getCause());
				Logs.getLogs(context).saveExceptionToFile(e);
			} finally {				
				if (cursor != null && ! cursor.isClosed()) {
					cursor.close();
				}
			}
			return result;
		}
	}

	// Replaces the snapshot of every listed uid with its current sent and received counters and
	// the task's type, in the store the type selects. Growth measured later starts from these
	// values.
	class AsyncStartCountingApplications extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... types) {

			String result = "";
			try {
				AndroidApplications applications = new AndroidApplications();
				int apps[] = applications.LoadUidInfo(false, context);
				
				if (types == null){
					return result;
				}
				
				if(types.length <= 0){
					return result;
				}
				
				if(types[0] == null){
					return result;
				}
				
				if (apps != null && apps.length > 0) {
					String type = types[0];
					Preference snapshots = new Preference(context, ("M".equals(type) ? "appstrafficgsm" : "appstraffic"));
					for (int i = 0; i < apps.length; i++) {
						long recSum = Device.getInstance(context).readUidReceivedData(apps[i],
								context);
						long sendSum = Device.getInstance(context).readUidSentData(apps[i],
								context);
						// Every uid gets a snapshot, with or without traffic.
						AppTrafficUnit appTraffic = new AppTrafficUnit(sendSum, recSum, apps[i], type);
						snapshots.writeObject(String.valueOf(appTraffic.getUid()), appTraffic);
					}
				}
			} catch (Exception e) {			
				Logs.getLogs(context).saveExceptionToFile(e);
				Log.d("BLAD", e.getMessage(), e.getCause());
			}
			return result;
		}
	}

	
}
