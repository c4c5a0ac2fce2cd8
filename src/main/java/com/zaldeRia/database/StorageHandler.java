package com.zaldeRia.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.interfaces.IEntity;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.Preference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class StorageHandler implements IStorageHandler {

    /**
     * This is the column holding the row date, used in the >= date filters below.
     */
    private static final String NEXT_ROW = "updstmp";
    /**
     * The query ends inside a WHERE clause, so every caller appends further conditions starting
     * with " and".
     */
    private static final String SUM_DAY_TRAFFIC = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\"";
    private static final String WIRELESS = "W";

    public static int MOBILE_ROUND_VALUE_TO_SAVE = 0;
    /**
     * These fields are static, so every new StorageHandler replaces the handlers used by all
     * instances.
     */
    private static INetworkHandler networkHandler;
    private static IAppsHandler appsHandler;
    private Context context;
    private long WIRELESS_VALUE_TO_SAVE = 0;
    private Preference pref;
    private long MOBILE_VALUE_SESSION = 0;
    private Date startDate;

    public StorageHandler(Context context) {
        // Keeps the application context, which lives as long as the process, instead of the
        // caller's context.
        this.context = context.getApplicationContext();
        init();
    }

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

        pref = new Preference(context);

        // SimpleDateFormat is not thread-safe, so each method builds its own instance.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        String mobileTransferStartDate = pref.readString("SD");

        String mobileRoundValue = pref.readString("MRD");

        // An empty MRD falls back to a round value of "1".
        if (mobileRoundValue.length() > 0) {
            DataContext.getInstance(context).setRoundValue(mobileRoundValue);
        } else {
            DataContext.getInstance(context).setRoundValue("1");
        }

        // An empty or unparsable SD makes today the start, so the week and month indexes begin at
        // 0.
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

	@Override
    public synchronized boolean wirelessHandler(boolean isChange, IEntity entity) {
        try {

        boolean isAnyChange = false;

        /* SPRAWDZENIE CZY WIRELESS DOSTARCZYL JAKIES INFORMACJE */

        if (!isChange) {

            long wifiEntity;
            wifiEntity = Device.getInstance(context).readWirelessData();

            String wifiStart = pref.readString("WS");

            boolean wirelessInterfaceActive = wifiStart.equals("C");

            // The device counter is cumulative, so only the part above the stored start value
            // counts as new traffic. Example: start 5000 and reading 7200 give 2200 to save. The
            // delta is taken only while the WS preference equals "C". Otherwise nothing is counted
            // and the start value stays where it is.
            if (wifiEntity > DataContext.getInstance(context)
                    .getWirelessStartTransfer() && wirelessInterfaceActive) {
                WIRELESS_VALUE_TO_SAVE = wifiEntity
                                        - DataContext.getInstance(context)
                                        .getWirelessStartTransfer();
            } else if (wifiEntity < DataContext.getInstance(context)
                    .getWirelessStartTransfer()) {
                // A reading below the start value means the counter went backwards. The start is
                // rebased to the reading and this pass counts nothing. Example: start 5000 and
                // reading 300 set the start to 300, and a later reading of 800 then yields 500.
                DataContext.getInstance(context).setWirelessStartTransfer(
                        wifiEntity);
                WIRELESS_VALUE_TO_SAVE = 0;
            } else {
                WIRELESS_VALUE_TO_SAVE = 0;
            }

        } else {
            // In the isChange path the device is not read here. The delta comes from the session
            // value already held in DataContext, and it is zero unless that value exceeds the
            // start.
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

        // Hotspot queries run only when KHE is "Y".
        final boolean hotspotEnable = pref.readString("KHE").equals("Y");
        final String hotspotOn = pref.readString("KHON");

        try {

            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");

            // Only entities of type W are filled in. Any other type passes through unchanged.
            if (entity.getType().equals(WIRELESS)) {

                String mWifiValue;
                String mWifiUpdateTi;
                String mWifiCount;
                String mWifiId;

                Cursor mCursor = null;

                try {
                    // Picks the W day row with the latest updstmp.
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

                        // An updstmp that does not parse as yyyy-MM-dd throws here. The catch
                        // below logs it and the day figures on entity stay as they were.
                        Date wifiDb = formatDate.parse(mWifiUpdateTi);
                        String actualDate = formatDate.format(new Date()
                                .getTime());
                        Date newDate = formatDate.parse(actualDate);

                        // Both dates went through the same yyyy-MM-dd format, so they are equal
                        // when the latest row is from today, whatever the time of day.
                        if (newDate.getTime() == wifiDb.getTime()) {

                            entity.setDayTraffic(Long.parseLong(mWifiValue)
                                    + WIRELESS_VALUE_TO_SAVE);

                            // Today's row is rewritten only when something new was measured.
                            if (isChange && WIRELESS_VALUE_TO_SAVE > 0) {
                                networkHandler.updateDayNetwork(mWifiId,
                                        entity);
                            }

                        } else {
                            entity.setDayTraffic(WIRELESS_VALUE_TO_SAVE);
                            if (isChange && WIRELESS_VALUE_TO_SAVE > 0) {
                                // A new day row gets the previous row's count plus one. A count
                                // that is not numeric throws here, and the whole day step is
                                // logged and skipped.
                                int countId = Integer.valueOf(mWifiCount) + 1;
                                networkHandler.saveDayNetwork(entity,
                                        String.valueOf(countId));
                            }
                        }
                    } else { // jezeli brak wpisow to zapisz z licznikiem 0

                        // With no day row at all, the first saved row starts its count at "0".
                        entity.setDayTraffic(WIRELESS_VALUE_TO_SAVE);
                        if (isChange && WIRELESS_VALUE_TO_SAVE > 0) {
                            networkHandler.saveDayNetwork(entity, "0");
                        }

                    }
                } catch (Exception ee) {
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

                // This is lower-cased because it serves both as the type value of hotspot rows and
                // as the text searched for inside the lower-cased KHON.
                String hotspotType = pref.readString("KHN")
                        .toLowerCase();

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
                                // The pending delta counts toward the hotspot only when KHON
                                // contains hotspotType. Otherwise the stored value is shown
                                // unchanged and nothing is written.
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
                                    // updateDay receives the already summed total, not the delta.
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
                                    int countId = Integer.valueOf(mWifiCount) + 1;
                                    // A new hotspot day row starts from the delta alone, because
                                    // today has no earlier value.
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

                // This is the number of whole days elapsed since startDate. The division
                // truncates, so 10 days and 23 hours counts as 10. startDate is read only when the
                // handler is constructed, so a later change to SD needs a new instance.
                long diff = (new Date().getTime() - (startDate.getTime())) / (1000 * 60 * 60 * 24);

                try {
                    if (diff > 7 && (diff > 7)) {
                        // diff / 7 is long division, so the value is already whole before
                        // Math.ceil. With the decrement, diff 8 to 13 gives index 0, 14 to 20
                        // gives 1 and 21 to 27 gives 2. A diff of 7 or less also gives 0, so the
                        // first two weeks share one row.
                        week = (int) Math.ceil(diff / 7);
                        --week;
                    } else {
                        week = 0;
                    }

                    // The week row is found by a count column equal to the week index, so each
                    // index keeps its own running total. When no row exists for the index, a new
                    // one is saved under it.
                    mCursor = networkHandler
                            .getNetworkEntry("key = \"WEEK_TRAFFIC\" and type=\"W\" and updstmp = (select max(updstmp) from Traffic where key = \"WEEK_TRAFFIC\" AND type=\"W\" AND count="
                                    + String.valueOf(week) + ")");

                    if (mCursor.moveToFirst()) {

                        mWifiValue = mCursor.getString(networkHandler
                                .getValue());
                        mWifiId = mCursor.getString(networkHandler.getId());

                        long savedValue = Long.parseLong(mWifiValue)
                                + WIRELESS_VALUE_TO_SAVE;
                        entity.setWeekTraffic(savedValue);

                        // The week row is updated in place only when there is a positive delta to
                        // add.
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
                    if (mCursor != null) {
                        if (!mCursor.isClosed())
                            mCursor.close();
                    }
                }

                try {
                    if (diff > 30 && (diff > 30)) {
                        // This uses the same pattern with 30-day blocks. A diff up to 59 gives
                        // index 0, 60 to 89 gives 1 and 90 to 119 gives 2.
                        month = (int) Math.ceil(diff / 30);
                        --month;
                    } else {
                        month = 0;
                    }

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

                if (hotspotEnable) {
                    try {

                        Date startMonth = new Date();
                        Calendar c = new GregorianCalendar();
                        c.setTime(startMonth);
                        // Minus 29 days gives a 30-day window that includes today. The updstmp
                        // filter compares text, and yyyy-MM-dd text sorts in the same order as the
                        // dates.
                        c.add(Calendar.DAY_OF_YEAR, -29);

                        String mSelectedRulerWeek = formatDate.format(c
                                .getTime());

                        mCursor = networkHandler
                                .getRawNetworkEntry(SUM_DAY_TRAFFIC
                                        + " and "
                                        + NEXT_ROW
                                        + " >='"
                                        + mSelectedRulerWeek
                                        + "' AND TYPE=\"" + hotspotType + "\"");

                        // SUM without GROUP BY yields one row even when no rows match. In that
                        // case the column is NULL.
                        if (mCursor.moveToFirst()) {
                            String mWifiWeek = String.valueOf(mCursor.getLong(0));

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

                    int hotDate = pref.readInt("KFDI");

                    Date startMonth = new Date();

                    Calendar c = new GregorianCalendar();
                    c.setTime(startMonth);

                    Calendar today = new GregorianCalendar();
                    today.setTime(startMonth);

                    // KFDI picks the weekday the calendar week starts on. A value of 1 means
                    // Saturday and 2 means Sunday, while 0 and any other value mean Monday.
                    // Calendar.SUNDAY is 1, MONDAY is 2 and SATURDAY is 7.
                    switch (hotDate) {
                        case 0 -> c.set(Calendar.DAY_OF_WEEK, 2);
                        case 1 -> {
                            c.set(Calendar.DAY_OF_WEEK, 7);
                            // set(DAY_OF_WEEK) moves within the calendar's current week, which can
                            // land after today. In that case it steps back one week so the sum
                            // never starts in the future. Case 0 and unknown values have no such
                            // step back.
                            if (today.get(Calendar.DAY_OF_WEEK) != 7 && c.getTime().getTime() > startMonth.getTime()) {
                                c.add(Calendar.WEEK_OF_YEAR, -1);
                            } else if (today.get(Calendar.DAY_OF_WEEK) == 7 && c.getTime().getTime() > startMonth.getTime() + 86400000) {
                                c.add(Calendar.WEEK_OF_YEAR, -1);
                            }
                        }
                        case 2 -> {
                            c.set(Calendar.DAY_OF_WEEK, 1);
                            if (today.get(Calendar.DAY_OF_WEEK) != 1 && c.getTime().getTime() > startMonth.getTime()) {
                                c.add(Calendar.WEEK_OF_YEAR, -1);
                            } else if (today.get(Calendar.DAY_OF_WEEK) == 1 && c.getTime().getTime() > startMonth.getTime() + 86400000) {
                                c.add(Calendar.WEEK_OF_YEAR, -1);
                            }
                        }
                        default -> c.set(Calendar.DAY_OF_WEEK, 2);
                    }

                    String mSelectedRulerWeek = formatDate.format(c.getTime());

                    String mobileValue;

                    // This is the calendar-week sum of W day rows from the chosen weekday onward,
                    // plus the pending delta.
                    mCursor = networkHandler.getRawNetworkEntry(SUM_DAY_TRAFFIC
                            + " and " + NEXT_ROW + " >='" + mSelectedRulerWeek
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

                    mCursor = networkHandler.getRawNetworkEntry(SUM_DAY_TRAFFIC
                            + " and " + NEXT_ROW + " >='"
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
                                        + NEXT_ROW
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

                    // Minus 6 days gives a rolling 7-day window including today, unlike the
                    // calendar week computed above.
                    c.add(Calendar.DATE, -6);

                    String mSelectedDate = formatDate.format(c.getTime());

                    String mobileValue;

                    mCursor = networkHandler
                            .getRawNetworkEntry(SUM_DAY_TRAFFIC
                                    + " and type IN ('"
                                    + WIRELESS
                                    + "') and "
                                    + NEXT_ROW + " >= '" + mSelectedDate + "'");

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
                                    + NEXT_ROW + " >= '" + mSelectedDate + "'");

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

                String accPeriodS = DataContext.getInstance(context)
                        .getMobileDateAccountPeriod();

                // The account-period date is parsed as yyyy-MM-dd. If it is empty, both
                // account-period sums are skipped and those fields keep their earlier values.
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

                        // The account-period week starts at whichever date is later: the
                        // account-period start or six days ago. Example: a period that began 3
                        // days ago sums from that day, and one that began 10 days ago sums from 6
                        // days ago.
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
                                        + NEXT_ROW + " >= '" + mSelectedDate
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

                        // The stored date goes into the comparison as raw text, so it must have
                        // the same yyyy-MM-dd form as updstmp.
                        String mSelectedDate = accPeriodM;
                        String mobileValue;

                        mCursor = networkHandler
                                .getRawNetworkEntry(SUM_DAY_TRAFFIC
                                        + " and type IN ('"
                                        + WIRELESS
                                        + "') and "
                                        + NEXT_ROW + " >= '" + mSelectedDate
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

                    if (hotspotEnable) {
                        try {

                            String mSelectedDate = accPeriodM;
                            String mobileValue;

                            mCursor = networkHandler
                                    .getRawNetworkEntry(SUM_DAY_TRAFFIC
                                            + " and type IN ('"
                                            + hotspotType
                                            + "') and "
                                            + NEXT_ROW + " >= '"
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

                // The all-time wireless total is the sum of every W day row plus the pending
                // delta. A parse failure shows 0 rather than the delta.
                try {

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
            // This line is reached even when inner blocks fail, because most of them catch and log
            // their own exceptions. The week and month blocks have only a finally, so a failure
            // there skips this line and the method returns false. Entities whose type is not W
            // also get true here without any field being set.
            isAnyChange = true;
        } catch (Exception e) {

            Logs.getLogs(context).saveExceptionToFile(e);
            Log.d("BLAD", e.getMessage(), e.getCause());
            isAnyChange = false;

        }

        // The entity is handed to DataContext only after a successful pass. A failed pass leaves
        // whatever DataContext already held.
        if (isAnyChange) {
            DataContext.getInstance(context).setWirelessEntity(entity);
        }

        return isAnyChange;

        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}
}
