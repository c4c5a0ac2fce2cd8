/*
 * Keeps network-traffic counters current through alarms and broadcasts. Below API 23, onReceive
 * dispatches on the intent action. UPDATE raises the stored session totals and re-arms itself
 * after an adaptive delay. MIDNIGHT may save the day's wifi and mobile totals just before midnight
 * and re-arms for the next day, and PLAN re-arms at the next start or stop hour of a daily window
 * while taking snapshots of the mobile counters. From API 23 the receiver instead saves traffic
 * through BaseService and hands periodic work to JobSchedulerTask. The three alarms use request
 * codes 1, 2 and 3, and the static am and sender hold whichever alarm was set last.
 */
package com.zaldeRia.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.MasterDataContext;
import com.zaldeRia.base.Type;
import com.zaldeRia.database.IStorageHandler;
import com.zaldeRia.database.StorageHandler;
import com.zaldeRia.database.StorageHandlerProxy;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.MathUtils;
import com.zaldeRia.util.Permissions;
import com.zaldeRia.util.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ZaldeRiaReceiver extends BroadcastReceiver {
    /**
     * Delay in seconds until the next UPDATE alarm; performUpdateGUI overwrites it before each
     * use.
     */
    private int timerTransferUpdateFrequence = 3;
    private static final String UPDATE_PLAN = "PLAN";
    private static final String UPDATE_APPLICATION = "UPDATE";
    private static final String MIDNIGHT="MIDNIGHT";
    /**
     * Static so the value outlives each receiver instance. Every scheduler overwrites both fields,
     * so they always refer to the last alarm set.
     */
    private static AlarmManager am;
    private static PendingIntent sender;

    /**
     * Stored session values only grow: each device reading replaces the stored one only when it is
     * larger, so a lower reading leaves the old total in place. The mobile total is received plus
     * sent, e.g. 700 + 300 = 1000, compared with the stored value.
     */
    public void updateTransferInFiles(Context context){
        Preference preference = new Preference(context);
        long wirelessActualSize=Device.getInstance(context).readWirelessData();
        long wirelessOldSize=DataContext.getInstance(context).getWirelessSessionData();
        if(wirelessActualSize>wirelessOldSize){
            DataContext.getInstance(context).setWirelessSessionData(wirelessActualSize);
        }
        long mobileActualSize_RX=Device.getInstance(context).readMobileReceivedData();
        long mobileActualSize_TX=Device.getInstance(context).readMobileSentData();
        long mobileOldSize=DataContext.getInstance(context).getMobileSessionData();
        long mobileActualSize=mobileActualSize_RX+mobileActualSize_TX;
        if(mobileActualSize>mobileOldSize){
            DataContext.getInstance(context).setMobileSessionData(mobileActualSize);
        }
        // Separate received and sent maxima are kept only while the SRD preference equals Y.
        if(preference.readString("SRD").compareTo("Y")==0){
            long mobileActualTxSize=DataContext.getInstance(context).getMobileSessionTxData();
            long mobileActualRxSize=DataContext.getInstance(context).getMobileSessionRxData();
            if(mobileActualSize_RX>mobileActualRxSize){
                DataContext.getInstance(context).setMobileSessionRxData(mobileActualSize_RX);
            }
            if(mobileActualSize_TX>mobileActualTxSize){
                DataContext.getInstance(context).setMobileSessionTxData(mobileActualSize_TX);
            }
        }

    }

    /**
     * Wifi takes priority when both WS and MS read C, so at most one type is stopped per call.
     */
    public void updateApps(Context context){
        IStorageHandler storageHandler= StorageHandlerProxy.getStorageHandler(context);
        Preference preference = new Preference(context.getApplicationContext());
        boolean wifiOnline=(preference.readString("WS").equals("C"))?true:false;
        boolean mobileOnline=(preference.readString("MS").equals("C"))?true:false;
        if(wifiOnline)storageHandler.stopApplicationCounting(Type.WIFI);
        else if(mobileOnline)storageHandler.stopApplicationCounting(Type.MOBILE);
    }


    /**
     * Picks the next UPDATE delay from three modes and arms the alarm. Below API 23 it also
     * refreshes the root controller's components on selected ticks.
     */
    public void performUpdateGUI(Context context) {

        Preference preference = new Preference(context.getApplicationContext());
        String startBgRx=preference.readString("KTLU");
        String startUpdate=preference.readString("KTFU");
        // When KTLU and KTFU are both Y, the delay is 300 seconds once. KTFU is then cleared, so
        // the next call falls into the 1800-second branch, which also stops per-app counting.
        if(startBgRx.equals("Y") && startUpdate.equals("Y")) {
            timerTransferUpdateFrequence = 60*5;
            preference.writeString("KTFU", "N");
        }
        else if(startBgRx.equals("Y") && startUpdate.equals("N")){
            timerTransferUpdateFrequence = 60*30;
            updateApps(context);
        }
        else{
            // Otherwise the delay grows by 3 seconds per call from the stored KTSE value and stops
            // at 120: 0 gives 3, 117 gives 120, and 120 stays 120.
            int value=preference.readInt("KTSE");
            value=value+3;
            if(value>120)value=120;
            timerTransferUpdateFrequence = value; // READ VALUE FROM PREF ="KTSE"
            preference.writeInt("KTSE",value);
        }
        Intent in = new Intent(context.getApplicationContext(),ZaldeRiaReceiver.class); // Build the intent to call the receiver
        in.putExtra("alarm_message", "O'Doyle Rules!");
        in.setAction(UPDATE_APPLICATION);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so re-arming replaces
        // the previous UPDATE alarm instead of adding another.
        sender = PendingIntent.getBroadcast(
                context.getApplicationContext(), 1, in, PendingIntent.FLAG_UPDATE_CURRENT);
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        boolean wifiOnline=(preference.readString("WS").equals("C"))?true:false;
        boolean mobileOnline=(preference.readString("MS").equals("C"))?true:false;

        // KMAS holds the session value seen on the previous call. A difference since then such as
        // 5000 - 3500 = 1500 exceeds 1024 and forces a refresh. KMAS is only updated while one
        // link reads C, with mobile taking priority.
        float odNiedawna = preference.readLong("KMAS");
        boolean refreshAfterOneMegaBytes=false;
        if(mobileOnline){
            if((DataContext.getInstance(context).getMobileSessionData()-odNiedawna)>1024){
                refreshAfterOneMegaBytes=true;
            }
            preference.writeLong("KMAS",DataContext.getInstance(context).getMobileSessionData());
        }else if(wifiOnline){
            if((DataContext.getInstance(context).getWirelessSessionData()-odNiedawna)>1024){
                refreshAfterOneMegaBytes=true;
            }
            preference.writeLong("KMAS",DataContext.getInstance(context).getWirelessSessionData());
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // With the 3-second step, the delays 21, 33, 42 and 51 are each reached once on the
            // way to 120. Every delay above 60, including the 300 and 1800 modes, also refreshes,
            // and refreshAfterOneMegaBytes can force a refresh on any tick.
            if(timerTransferUpdateFrequence==21 ||timerTransferUpdateFrequence==33 || timerTransferUpdateFrequence == 42 ||
                    timerTransferUpdateFrequence == 51 || timerTransferUpdateFrequence > 60 || refreshAfterOneMegaBytes) {
                // Both the service and its root controller may be absent, so each is null-checked
                // before the refresh.
                if (ZaldeRiaService.getZaldeRiaService() != null)
                    if (ZaldeRiaService.getZaldeRiaService().getRootControler() != null)
                        ZaldeRiaService.getZaldeRiaService().getRootControler().refreshAllComponents(context.getApplicationContext());
            }
        }
        // ADD MILLISSECONDS TO MAKE SYSTEM CALL ALARM
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() +
                (timerTransferUpdateFrequence * 1000) , sender);

    }


    /**
     * Runs only when KSTC is Y. KSTCT and KSTCTS are hours added to today's midnight to build the
     * start and stop times, and each branch arms one PLAN alarm (request code 3) at the boundary
     * that comes next. A start earlier than the stop is a same-day window; a stop earlier than the
     * start wraps past midnight. If no branch matches, for example when start equals stop, no
     * alarm is set and the chain ends.
     */
    public void planUpdate(Context context){
        Preference preference = new Preference(context);
        String statusCounting=preference.readString("KSTC");
        if(statusCounting.equals("Y")){
            Intent intent = new Intent(context, ZaldeRiaReceiver.class); // Build the intent to call the receiver
            intent.putExtra("alarm_message", "O'Doyle Rules!");
            intent.setAction(UPDATE_PLAN);
            int startTime=preference.readInt("KSTCT");
            int endTime=preference.readInt("KSTCTS");
            Calendar calendarNow,calendarStartTimer,calendarStopTimer;
            calendarNow=Calendar.getInstance();
            calendarNow.setTime(new Date());
            calendarStartTimer=Calendar.getInstance();
            calendarStartTimer.setTime(new Date());
            calendarStartTimer.set(Calendar.HOUR_OF_DAY,0);
            calendarStartTimer.set(Calendar.MINUTE,0);
            calendarStartTimer.set(Calendar.SECOND,0);
            calendarStartTimer.set(Calendar.MILLISECOND,0);
            calendarStartTimer.add(Calendar.HOUR_OF_DAY,startTime);
            calendarStopTimer=Calendar.getInstance();
            calendarStopTimer.setTime(new Date());
            calendarStopTimer.set(Calendar.HOUR_OF_DAY,0);
            calendarStopTimer.set(Calendar.MINUTE,0);
            calendarStopTimer.set(Calendar.SECOND,0);
            calendarStopTimer.set(Calendar.MILLISECOND,0);
            calendarStopTimer.add(Calendar.HOUR_OF_DAY,endTime);
            // TCVST/TCVSR and TCVT/TCVR are two pairs of sent/received mobile snapshots, and the
            // branches below treat zero as not yet recorded.
            long startTxTimerCounter=preference.readLong("TCVST");
            long startRxTimerCounter=preference.readLong("TCVSR");
            long getTxTimerCounter=preference.readLong("TCVT");
            long getRxTimerCounter=preference.readLong("TCVR");
            // Before a same-day window, e.g. 06:00 for 08:00 to 18:00, the alarm is set at 08:00.
            // The TCVST/TCVSR pair is filled only when TCVT/TCVR are already set and TCVST/TCVSR
            // are still zero.
            if((new Date()).getTime()<calendarStartTimer.getTimeInMillis()
                    && (new Date()).getTime()<calendarStopTimer.getTimeInMillis()
                    && calendarStartTimer.getTimeInMillis()<calendarStopTimer.getTimeInMillis()
                    ){

                sender = PendingIntent.getBroadcast(
                        context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, calendarStartTimer.getTimeInMillis(), sender);
                if(getTxTimerCounter!=0 && getRxTimerCounter!=0 && startTxTimerCounter==0 && startRxTimerCounter==0) {
                    long mobileActualSize_RX = Device.getInstance(context).readMobileReceivedData();
                    long mobileActualSize_TX = Device.getInstance(context).readMobileSentData();
                    preference.writeLong("TCVST",mobileActualSize_TX);
                    preference.writeLong("TCVSR",mobileActualSize_RX);
                }
            }else if((new Date()).getTime()>calendarStartTimer.getTimeInMillis() && (new Date()).getTime()<calendarStopTimer.getTimeInMillis()
                    && calendarStartTimer.getTimeInMillis()<calendarStopTimer.getTimeInMillis() ) {
                // Inside a same-day window, e.g. 10:00 for 08:00 to 18:00, the alarm is set at the
                // 18:00 stop, and TCVT/TCVR are recorded if both are still zero.
                sender = PendingIntent.getBroadcast(
                        context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, calendarStopTimer.getTimeInMillis(), sender);
                if (getTxTimerCounter == 0 && getRxTimerCounter == 0) {
                    long mobileActualSize_RX = Device.getInstance(context).readMobileReceivedData();
                    long mobileActualSize_TX = Device.getInstance(context).readMobileSentData();
                    preference.writeLong("TCVT", mobileActualSize_TX);
                    preference.writeLong("TCVR", mobileActualSize_RX);
                }
            }else if((new Date()).getTime()>calendarStartTimer.getTimeInMillis() && (new Date()).getTime()>calendarStopTimer.getTimeInMillis()
                    && calendarStartTimer.getTimeInMillis()<calendarStopTimer.getTimeInMillis() ){
                // After a same-day window, the start is moved one day ahead, so 20:00 for 08:00 to
                // 18:00 gives an alarm at tomorrow's 08:00.
                sender = PendingIntent.getBroadcast(
                        context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                calendarStartTimer.add(Calendar.DAY_OF_YEAR,1);
                am.set(AlarmManager.RTC_WAKEUP, calendarStartTimer.getTimeInMillis(), sender);
                if(getTxTimerCounter!=0 && getRxTimerCounter!=0 && startTxTimerCounter==0 && startRxTimerCounter==0) {
                    long mobileActualSize_RX = Device.getInstance(context).readMobileReceivedData();
                    long mobileActualSize_TX = Device.getInstance(context).readMobileSentData();
                    preference.writeLong("TCVST",mobileActualSize_TX);
                    preference.writeLong("TCVSR",mobileActualSize_RX);
                }

            }else if((new Date()).getTime()<calendarStartTimer.getTimeInMillis()
                    && (new Date()).getTime()>calendarStopTimer.getTimeInMillis()){
                // Between the stop and start of a wrapping window, e.g. 10:00 for 22:00 to 06:00,
                // the alarm is set at 22:00 today.
                sender = PendingIntent.getBroadcast(
                        context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, calendarStartTimer.getTimeInMillis(), sender);
                if(getTxTimerCounter!=0 && getRxTimerCounter!=0 && startTxTimerCounter==0 && startRxTimerCounter==0) {
                    long mobileActualSize_RX = Device.getInstance(context).readMobileReceivedData();
                    long mobileActualSize_TX = Device.getInstance(context).readMobileSentData();
                    preference.writeLong("TCVST",mobileActualSize_TX);
                    preference.writeLong("TCVSR",mobileActualSize_RX);
                }
            }else if((new Date()).getTime()<calendarStartTimer.getTimeInMillis()
                    && (new Date()).getTime()<calendarStopTimer.getTimeInMillis()
                    && calendarStopTimer.getTimeInMillis()<calendarStartTimer.getTimeInMillis()
                    ){
                // In the early-morning part of a wrapping window, e.g. 03:00 for 22:00 to 06:00,
                // the alarm is set at 06:00, and TCVT/TCVR are recorded if both are zero.
                sender = PendingIntent.getBroadcast(
                        context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC_WAKEUP, calendarStopTimer.getTimeInMillis(), sender);
                if(getTxTimerCounter==0 && getRxTimerCounter==0) {
                    long mobileActualSize_RX = Device.getInstance(context).readMobileReceivedData();
                    long mobileActualSize_TX = Device.getInstance(context).readMobileSentData();
                    preference.writeLong("TCVT",mobileActualSize_TX);
                    preference.writeLong("TCVR",mobileActualSize_RX);
                }
            }else if((new Date()).getTime()>calendarStartTimer.getTimeInMillis() && (new Date()).getTime()>calendarStopTimer.getTimeInMillis()
                    && calendarStopTimer.getTimeInMillis()<calendarStartTimer.getTimeInMillis() ){
                // In the late part of a wrapping window, e.g. 23:00 for 22:00 to 06:00, the stop
                // is moved to tomorrow's 06:00.
                sender = PendingIntent.getBroadcast(
                        context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                calendarStopTimer.add(Calendar.DAY_OF_YEAR,1);
                am.set(AlarmManager.RTC_WAKEUP, calendarStopTimer.getTimeInMillis(), sender);
                if(getTxTimerCounter==0 && getRxTimerCounter==0) {
                    long mobileActualSize_RX = Device.getInstance(context).readMobileReceivedData();
                    long mobileActualSize_TX = Device.getInstance(context).readMobileSentData();
                    preference.writeLong("TCVT",mobileActualSize_TX);
                    preference.writeLong("TCVR",mobileActualSize_RX);
                }
            }
        }
    }


    /**
     * Targets 23:59:55 today: formatting and then parsing yyyy-MM-dd gives today's local midnight,
     * to which one day is added and five seconds taken away. If that time is still ahead, only the
     * alarm is set; once it has passed, the saves run and the alarm moves to the same time
     * tomorrow. An exact tie with the current millisecond sets no alarm.
     */
    public void midnightUpdate(Context context) {
        Intent intent = new Intent(context, ZaldeRiaReceiver.class);
        intent.putExtra("alarm_message", "O'Doyle Rules!");
        intent.setAction(MIDNIGHT);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String wczesniej=dateFormat.format(new Date());
        // If parsing fails, d keeps the current time, so the target becomes now plus one day minus
        // five seconds.
        Date d=new Date();
        try {
            d=dateFormat.parse(wczesniej);
        }
        catch (ParseException e) {

        }
        Calendar calendarSave = Calendar.getInstance();
        calendarSave.setTime(d);
        calendarSave.add(Calendar.DAY_OF_YEAR, +1);
        calendarSave.add(Calendar.SECOND, -5);
        Calendar calendarNow=Calendar.getInstance();
        calendarNow.setTime(new Date());

        // Request code 2 keeps the MIDNIGHT alarm separate from the UPDATE (1) and PLAN (3)
        // alarms.
        sender = PendingIntent.getBroadcast(
                context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Preference preference = new Preference(context);
        String timerWifi = preference.readString("WS");
        String timerMobile = preference.readString("MS");
        if(calendarSave.getTime().getTime()>calendarNow.getTime().getTime()){
            am.set(AlarmManager.RTC_WAKEUP, calendarSave.getTimeInMillis(), sender);
        }else if(calendarSave.getTime().getTime()<calendarNow.getTime().getTime()){
            // Both saves run only when the network-history or phone-stats permission is missing.
            // The mobile save also needs getRoundValue() equal to 1 and MS reading C; the wifi
            // save needs WS reading C.
            if(
                    (!Permissions.getInstance().hasPermissionToReadNetworkHistory(context) || !Permissions.getInstance().hasPermissionToReadPhoneStats(context)) &&DataContext.getInstance(context).getRoundValue() == 1 && (timerMobile.compareTo("C") == 0))
                mobileMidnightSave(context);
            if((!Permissions.getInstance().hasPermissionToReadNetworkHistory(context) || !Permissions.getInstance().hasPermissionToReadPhoneStats(context)) 
            &&timerWifi.compareTo("C")==0){
                wifiMidnightSave(context);
            }
            // calendarSave still holds today's 23:59:55, so adding one more day gives tomorrow's.
            calendarSave.add(Calendar.DAY_OF_YEAR, +1);
            am.set(AlarmManager.RTC_WAKEUP, calendarSave.getTimeInMillis(), sender);
        }
    }

    /**
     * Cancels only the PendingIntent last stored in sender, whichever of the three alarms that
     * was; before any alarm is set, nothing happens.
     */
    public void shutdownAlarm() {
        if (am != null) { // Be sure we have an alarm
            if (sender != null) { // Be sure we have an intent
                am.cancel(sender); // Cancel the pending intent of the last scheduled alarm
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Below API 23 the action selects the work; any other or missing action only makes sure
        // the service is running.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            if(intent.getAction() != null && intent.getAction().equals(UPDATE_APPLICATION)){
                // The service is started if absent before the counters are updated and the next
                // alarm is armed.
                if (ZaldeRiaService.getZaldeRiaService() == null)
                    ZaldeRiaService.startService(context.getApplicationContext());

                updateTransferInFiles(context.getApplicationContext());
                performUpdateGUI(context.getApplicationContext());

            }else if(intent.getAction() != null && intent.getAction().equals(MIDNIGHT)){
                midnightUpdate(context.getApplicationContext());


            }
            else if(intent.getAction() != null && intent.getAction().equals(UPDATE_PLAN)){
                planUpdate(context);
            }
            else if (ZaldeRiaService.getZaldeRiaService() == null)

                ZaldeRiaService.startService(context.getApplicationContext());


        }else{
            // From API 23 every broadcast, whatever its action, saves the current traffic and
            // makes sure the periodic job is scheduled; scheduleJob initialises the job only once
            // per process.
            BaseService.get(context).saveCurrectTrafficToFile();
            JobSchedulerTask.scheduleJob(context);
        }

    }


    /**
     * Closes the wifi day. The device reading is clamped to at least the stored session value and
     * stored, and the storage handler then saves the wireless entity. On success, the start
     * transfer moves to that reading and the session resets to 0; a failed save is logged and
     * leaves both values unchanged.
     */
    public void wifiMidnightSave(Context context){
        MasterDataContext dataContext = DataContext.getInstance(context);
        long currectReadingFromDevice = Device.getInstance(context).readWirelessData();
        long oldReadingFromDevice = DataContext.getInstance(context).getWirelessSessionData();
        if (currectReadingFromDevice < oldReadingFromDevice) currectReadingFromDevice = oldReadingFromDevice;
        DataContext.getInstance(context).setWirelessSessionData(currectReadingFromDevice);
        Preference preference = new Preference(context);
        // KHON is written from the current SSID only while it is empty; a null SSID or the literal
        // text null is skipped.
        if(preference.readString("KHON").equals("")){
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String name = wm.getConnectionInfo().getSSID();
            if(name!=null && name.equals("null")==false)preference.writeString("KHON", name);
        }
        StorageHandler storageHandler = new StorageHandler(context);
        boolean result = storageHandler.wirelessHandler(true,dataContext.getWirelessEntity());
        if(result==false)Logs.getLogs(context).save("wifi  midnight problem");
        else{
            long WirelessRoundDiff = DataContext.getInstance(context).getWirelessSessionData()-dataContext.getWirelessStartTransfer();
            MathUtils.roundedCalculatedEntity(WirelessRoundDiff);
            DataContext.getInstance(context).setWirelessStartTransfer(currectReadingFromDevice);
            DataContext.getInstance(context).setWirelessSessionData(0);
        }
    }


    /**
     * Closes the mobile day the same way as wifiMidnightSave. The total and the received and sent
     * parts are each clamped to at least their stored values, so a reading of 800 against a stored
     * 1000 is saved as 1000.
     */
    public void mobileMidnightSave(Context context){



            MasterDataContext dataContext=DataContext.getInstance(context);
            long currectMobileSize_RX=Device.getInstance(context).readMobileReceivedData();
            long currectMobileSize_TX=Device.getInstance(context).readMobileSentData();
            long currectMobileSize=currectMobileSize_RX+ currectMobileSize_TX;
            long oldMobileSize=DataContext.getInstance(context).getMobileSessionData();
            if(currectMobileSize<oldMobileSize)currectMobileSize=oldMobileSize;
            long oldMobileSize_TX=DataContext.getInstance(context).getMobileSessionTxData();
            long oldMobileSize_RX=DataContext.getInstance(context).getMobileSessionRxData();
            if(currectMobileSize_RX<oldMobileSize_RX)currectMobileSize_RX=oldMobileSize_RX;
            if(currectMobileSize_TX<oldMobileSize_TX)currectMobileSize_TX=oldMobileSize_TX;
            DataContext.getInstance(context).setMobileSessionRxData(currectMobileSize_RX);
            DataContext.getInstance(context).setMobileSessionTxData(currectMobileSize_TX);
            DataContext.getInstance(context).setMobileSessionData(currectMobileSize);
            StorageHandler storageHandler=new StorageHandler(context);
            // MOBILE_ROUND_VALUE_TO_SAVE is a static field on StorageHandler. It is read here and
            // reset to 0, so a later save starts from zero.
            boolean status=storageHandler.mobileHandler(true,dataContext.getMobileEntity());
            if(status==true){
                int roundValue=StorageHandler.MOBILE_ROUND_VALUE_TO_SAVE;
                StorageHandler.MOBILE_ROUND_VALUE_TO_SAVE=0;
                MathUtils.roundedCalculatedEntity(roundValue);
                // Start counters move only when the round value is positive. The total is read
                // again from the device, and the clamped total is used only if that new sum is 0
                // or less.
                if(roundValue>0){
                    DataContext.getInstance(context).setMobileStartTxTransfer(currectMobileSize_TX);
                    DataContext.getInstance(context).setMobileStartRxTransfer(currectMobileSize_RX);
                    long calkow=Device.getInstance(context).readMobileReceivedData()+Device.getInstance(context).readMobileSentData();
                    if(calkow>0)DataContext.getInstance(context).setMobileStartTransfer(calkow);
                    else DataContext.getInstance(context).setMobileStartTransfer(currectMobileSize);
                }
            } else Logs.getLogs(context).save("mobile midnight  error");
            // Unlike wifiMidnightSave, the session values are zeroed whether or not the save
            // succeeded.
            DataContext.getInstance(context).setMobileSessionTxData(0);
            DataContext.getInstance(context).setMobileSessionRxData(0);
            DataContext.getInstance(context).setMobileSessionData(0);
        }
}
