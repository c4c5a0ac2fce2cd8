/*
 * Tracks mobile and Wi-Fi data sessions by listening for connectivity and screen on/off
 * broadcasts. Session state is kept in Preference keys and DataContext counters. On a connect
 * event, the connectivity receiver marks the session open in "WS" or "MS", stores a start time and
 * baseline byte counts, and starts an AsyncTaskUpdateMasterData. On a disconnect it calls
 * saveWirelessData or saveMobileData, which persist the session through the BaseService's storage
 * handler, write a log line and reset the counters. The constructor builds both receivers and
 * registers them through addListener, and removeListenerWithTimer unregisters them; the receivers
 * and the ZaldeRiaReceiver are static, so each new instance replaces the previous ones.
 */
package com.zaldeRia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zaldeRia.R;
import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.MasterDataContext;
import com.zaldeRia.base.Type;
import com.zaldeRia.database.StorageHandler;
import com.zaldeRia.database.StorageHandlerNewApi;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.MathUtils;
import com.zaldeRia.util.Preference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

public class NetworkListener {

    private MasterDataContext masterDataContext;
    private Preference preference;
    /**
     * Static and shared by every instance; removeListenerWithTimer sets it to null and only the
     * constructor assigns it again, so registering again needs a new NetworkListener.
     */
    private static BroadcastReceiver mReceiver;
    private static BroadcastReceiver screenReceiver;
    /**
     * Set to true by addListener and to false at the end of removeListenerWithTimer.
     */
    public static boolean isRegistered = false;
    /**
     * When true, removeListenerWithTimer also calls shutdownAlarm on the shared ZaldeRiaReceiver.
     */
    public static boolean DESTROY_MANUALLY = false;
    /**
     * Shared by both receivers and both save methods for GUI, midnight and plan updates and for
     * shutdownAlarm; it is replaced on each construction.
     */
    private static ZaldeRiaReceiver zaldeRiaReceive;
    /**
     * Supplies the context and the storage handler, and provides clearLogs and clearAppData, which
     * the save methods call after closing a session.
     */
    private BaseService rootControler;

    public NetworkListener(BaseService baseService) {
        rootControler = baseService;
        masterDataContext = DataContext.getInstance(rootControler.getContext().getApplicationContext());
        preference = new Preference(rootControler.getContext().getApplicationContext());
        zaldeRiaReceive = new ZaldeRiaReceiver();

        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Preference pref;
                // Screen off sets both "KTLU" and "KTFU" to "Y"; screen on sets them back to "N".
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    pref = new Preference(context);
                    pref.writeString("KTLU", "Y");
                    pref.writeString("KTFU", "Y");
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    pref = new Preference(context);
                    pref.writeString("KTLU", "N");
                    pref.writeString("KTFU", "N");
                    // Screen on also resets the "KTSE" counter, as the connect paths do.
                    pref.writeInt("KTSE", 0);
                    String ws = preference.readString("WS");
                    String ms = preference.readString("MS");
                    // The GUI is refreshed when "WS" is still empty or when either the Wi-Fi or
                    // the mobile session is marked "C".
                    if ((ws.compareTo("") == 0) || (ws.compareTo("C") == 0) || (ms.compareTo("C") == 0)) {
                        zaldeRiaReceive.performUpdateGUI(context);
                    }
                }
            }

        };

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // When the broadcast carries no network info extra, the currently active network
                // is used instead; if that is null too, neither branch below matches and the
                // broadcast is ignored.
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                if (networkInfo == null)
                    networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

                // The type lists are rebuilt on each broadcast; WIMAX is counted as a mobile type,
                // and only TYPE_WIFI counts as Wi-Fi.
                ArrayList<Integer> mobileAvaibleType = new ArrayList<Integer>();
                mobileAvaibleType.add(ConnectivityManager.TYPE_MOBILE);
                mobileAvaibleType.add(ConnectivityManager.TYPE_MOBILE_HIPRI);
                mobileAvaibleType.add(ConnectivityManager.TYPE_MOBILE_DUN);
                mobileAvaibleType.add(ConnectivityManager.TYPE_MOBILE_SUPL);
                mobileAvaibleType.add(ConnectivityManager.TYPE_WIMAX);
                ArrayList<Integer> wirelessAvaibleType = new ArrayList<Integer>();
                wirelessAvaibleType.add(ConnectivityManager.TYPE_WIFI);

                if ((networkInfo != null) && wirelessAvaibleType.contains(networkInfo.getType())) {
                    // CONNECTING is handled like CONNECTED, so start bookkeeping can run before
                    // the link is up; the "WS" guard below keeps it from running again on the
                    // later CONNECTED broadcast.
                    if ((networkInfo.getState() == State.CONNECTED) || (networkInfo.getState() == State.CONNECTING)) {

                        String ws = preference.readString("WS");
                        // If a mobile session is still marked "C" and "ISKE" is "Y", "ISK" is set
                        // to "Y"; saveMobileData does nothing while "ISK" is "Y", and the mobile
                        // connect path sets it back to "N".
                        if (preference.readString("MS").compareTo("C") == 0 && preference.readString("ISKE").equals("Y")) {
                            preference.writeString("ISK", "Y");
                        }
                        preference.writeInt("KTSE", 0);

                        // "KWPST" holds the Wi-Fi connect time in epoch milliseconds;
                        // saveWirelessData writes it back to 0.
                        preference.writeLong("KWPST", new Date().getTime());

                        // Below API 23 each Wi-Fi connect broadcast triggers GUI, midnight and
                        // plan updates directly.
                        if (Build.VERSION.SDK_INT < 23) {
                            zaldeRiaReceive.performUpdateGUI(context);
                            zaldeRiaReceive.midnightUpdate(context);
                            zaldeRiaReceive.planUpdate(context);
                        }

                        // Start bookkeeping runs once per session: only while "WS" is empty or
                        // "D". It then writes "C", so repeated broadcasts skip it until
                        // saveWirelessData writes "D" again.
                        if ((ws.compareTo("") == 0) || (ws.compareTo("D") == 0)) {
                            preference.writeString("WS", "C");
                            long traffic = Device.getInstance(context).readWirelessData();
                            // A stored baseline within 20 units above the current reading is kept.
                            // For example, with a baseline of 1000, a reading of 1015 keeps 1000,
                            // while a reading of 5000 or 900 replaces it.
                            long lastStartTransfer = DataContext.getInstance(context).getWirelessStartTransfer();
                            // reset the start value when the counter jumped or went back
                            if ((traffic > (lastStartTransfer + 20)) || (traffic < (lastStartTransfer)))
                                DataContext.getInstance(context).setWirelessStartTransfer(traffic);

                            // Wi-Fi session start time in milliseconds; saveWirelessData resets it
                            // to 0.
                            DataContext.getInstance(context).setWirelessNetworkStartTime(new Date().getTime());

                            // The SSID is stored under "KHON" so saveWirelessData can name the
                            // network in its log line; a value equal to the text "null" is not
                            // stored.
                            String homeNetworkName = null;
                            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            if (wifiManager != null && wifiManager.getConnectionInfo() != null)
                                homeNetworkName = wifiManager.getConnectionInfo().getSSID();
                            if ((homeNetworkName != null) && (!homeNetworkName.equals("null")))
                                preference.writeString("KHON", homeNetworkName);

                            // Per-application counting is started only for API levels 8 to 22; the
                            // save methods stop it for the same range.
                            if ((Build.VERSION.SDK_INT > 7) && (Build.VERSION.SDK_INT < 23)) {
                                rootControler.getStorageHandler().startApplicationCounting(Type.WIFI, context);
                            }

                            AsyncTaskUpdateMasterData asyncTask = new AsyncTaskUpdateMasterData(context);
                            asyncTask.execute();
                        }
                    } else if ((networkInfo.getState() == State.DISCONNECTING) || networkInfo.getState() == State.DISCONNECTED) {
                        // The disconnect path saves with the application context; saveWirelessData
                        // itself does nothing unless "WS" is empty or "C".
                        saveWirelessData(context.getApplicationContext());
                    }
                } else if ((networkInfo != null) && mobileAvaibleType.contains(networkInfo.getType())) {
                    // Because this test runs before the disconnect test, a network in state
                    // UNKNOWN takes the connect path.
                    if ((networkInfo.getState() == State.CONNECTED) || (networkInfo.getState() == State.CONNECTING) || networkInfo.getState() == State.UNKNOWN) {
                        String ms = preference.readString("MS");

                        // "KMPST" holds the mobile connect time in epoch milliseconds;
                        // saveMobileData writes it back to 0.
                        preference.writeLong("KMPST", new Date().getTime());

                        preference.writeInt("KTSE", 0);
                        if (Build.VERSION.SDK_INT < 23) {
                            zaldeRiaReceive.performUpdateGUI(context);
                            zaldeRiaReceive.midnightUpdate(context);
                            zaldeRiaReceive.planUpdate(context);
                        }

                        // Clearing "ISK" lets the next mobile disconnect be saved by
                        // saveMobileData.
                        if (preference.readString("ISK").equals("Y"))
                            preference.writeString("ISK", "N");

                        // Mobile start bookkeeping runs once per session, while "MS" is empty or
                        // "D"; "MS" becomes "C" after the baselines below are stored.
                        if ((ms.compareTo("") == 0) || (ms.compareTo("D") == 0)) {

                            // The roaming flag "KISR" is only set here; saveMobileData clears it
                            // to "N".
                            if (networkInfo.isRoaming())
                                preference.writeString("KISR", "Y");


                            //Tethering / Hotspot
                            if (Build.VERSION.SDK_INT < 23) {


                                // Tethering is checked only when "KETE" is "Y". A HIPRI network
                                // counts directly; otherwise WifiManager's declared methods are
                                // searched by reflection for isWifiApEnabled, and "KITH" is set to
                                // "Y" when it returns true. Reflection exceptions are ignored and
                                // leave "KITH" unchanged.
                                boolean isEnable = preference.readString("KETE").equals("Y");

                                if (isEnable && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                                    preference.writeString("KITH", "Y");
                                } else if (isEnable) {

                                    WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                                    for (Method m : manager.getClass().getDeclaredMethods()) {
                                        if (m.getName().equals("isWifiApEnabled")) {
                                            try {
                                                if ((Boolean) m.invoke(manager)) {
                                                    preference.writeString("KITH", "Y");
                                                }
                                            } catch (IllegalArgumentException e) {
                                            } catch (IllegalAccessException e) {
                                            } catch (InvocationTargetException e) {
                                            }
                                        }
                                    }
                                }
                            }

                            // Received and sent counters are read separately so that the total and
                            // each direction get their own baseline, each with the same 20-unit
                            // tolerance.
                            long rxFromStart = Device.getInstance(context).readMobileReceivedData();
                            long txFromStart = Device.getInstance(context).readMobileSentData();
                            long transferNow = rxFromStart + txFromStart;

                            long lastStartTransfer = DataContext.getInstance(context).getMobileStartTransfer();
                            // reset the start value when the counter jumped or went back
                            if ((transferNow > (lastStartTransfer + 20)) || (transferNow < (lastStartTransfer)))
                                DataContext.getInstance(context).setMobileStartTransfer(transferNow);

                            DataContext.getInstance(context).setMobileNetworksStartTime(new Date().getTime());

                            // Same rule as the total: a sent baseline of 300 is kept for readings
                            // from 300 to 320 and replaced otherwise.
                            long lastStartTxTransfer = DataContext.getInstance(context).getMobileStartTxTransfer();
                            if ((txFromStart > (lastStartTxTransfer + 20)) || (txFromStart < (lastStartTxTransfer)))
                                DataContext.getInstance(context).setMobileStartTxTransfer(txFromStart);

                            long lastStartRxTransfer = DataContext.getInstance(context).getMobileStartRxTransfer();
                            if ((rxFromStart > (lastStartRxTransfer + 20)) || (rxFromStart < (lastStartRxTransfer)))
                                DataContext.getInstance(context).setMobileStartRxTransfer(rxFromStart);


                            preference.writeString("MS", "C");

                            if ((Build.VERSION.SDK_INT > 7) && (Build.VERSION.SDK_INT < 23)) {
                                rootControler.getStorageHandler().startApplicationCounting(Type.MOBILE, context);
                            }

                            AsyncTaskUpdateMasterData asyncTask = new AsyncTaskUpdateMasterData(context);
                            asyncTask.execute();
                        }
                    } else if (networkInfo.getState() == State.UNKNOWN || networkInfo.getState() == State.DISCONNECTING || networkInfo.getState() == State.DISCONNECTED) {
                        // A mobile network that is disconnecting or disconnected closes the
                        // session with its own network info, which saveMobileData uses for the
                        // subtype label.
                        saveMobileData(networkInfo, context.getApplicationContext());
                    }

                }

            }
        };

        addListener(rootControler.getContext().getApplicationContext());
    }

    /**
     * Closes an open mobile session, but only while "MS" is "C" and "ISK" is not "Y". It clamps
     * the current counters so they never fall below the stored session values and asks the storage
     * handler to persist them. On success it logs the saved amount and moves the baselines
     * forward. Whether or not the save succeeds, it marks the session "D" and zeroes the session
     * counters and timing keys.
     */
    public void saveMobileData(NetworkInfo mobileInfo, Context context) {

        String mobileType;

        // With no network info the label comes from the phone type, "CDMA" or "GSM"; otherwise it
        // is the subtype name in upper case.
        if (mobileInfo == null) {

            TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
                mobileType = "CDMA";
            else
                mobileType = "GSM";
        } else
            mobileType = mobileInfo.getSubtypeName().toUpperCase();

        String isk = preference.readString("ISK");

        if ((preference.readString("MS").compareTo("C") == 0) && !isk.equals("Y")) {
            zaldeRiaReceive.shutdownAlarm();
            long newRxData = Device.getInstance(context).readMobileReceivedData();
            long newTxData = Device.getInstance(context).readMobileSentData();
            long transferNow = newRxData + newTxData;

            long lastSessionTransfer = DataContext.getInstance(context).getMobileSessionData();

            // Clamping keeps the session from shrinking. For example, with a stored session total
            // of 5000 and a new reading of 3000, 5000 is kept; the received and sent values are
            // clamped the same way.
            if (transferNow < lastSessionTransfer)
                transferNow = lastSessionTransfer;


            long lastSessionTxData = DataContext.getInstance(context).getMobileSessionTxData();
            long lastSessionRxData = DataContext.getInstance(context).getMobileSessionRxData();

            if (newRxData < lastSessionRxData)
                newRxData = lastSessionRxData;


            if (newTxData < lastSessionTxData)
                newTxData = lastSessionTxData;


            DataContext.getInstance(context).setMobileSessionRxData(newRxData);
            DataContext.getInstance(context).setMobileSessionTxData(newTxData);

            DataContext.getInstance(context).setMobileSessionData(transferNow);

            // On success, the amount to log is read from the static MOBILE_ROUND_VALUE_TO_SAVE of
            // whichever handler class is in use, then set back to 0 so the next save starts from
            // zero.
            boolean result = rootControler.getStorageHandler().mobileHandler(true, masterDataContext.getMobileEntity());
            CalculatedEntity data;
            long value;

            if (result) {
                if (rootControler.getStorageHandler() instanceof StorageHandlerNewApi) {
                    value = StorageHandlerNewApi.MOBILE_ROUND_VALUE_TO_SAVE;
                    StorageHandlerNewApi.MOBILE_ROUND_VALUE_TO_SAVE = 0;
                } else {
                    value = StorageHandler.MOBILE_ROUND_VALUE_TO_SAVE;
                    StorageHandler.MOBILE_ROUND_VALUE_TO_SAVE = 0;
                }


                data = MathUtils.roundedCalculatedEntity(value);

                if (value > 0) {
                    // When "SRD" is "Y", the log shows sent and received amounts since their
                    // baselines, with the saved total in brackets; otherwise it shows the type,
                    // the localized "saved" text and the total.
                    if (preference.readString("SRD").compareTo("Y") == 0) {
                        CalculatedEntity txData = MathUtils.roundedCalculatedEntity((DataContext.getInstance(context).getMobileSessionTxData()) - (DataContext.getInstance(context).getMobileStartTxTransfer()));
                        CalculatedEntity rxData = MathUtils.roundedCalculatedEntity((DataContext.getInstance(context).getMobileSessionRxData()) - (DataContext.getInstance(context).getMobileStartRxTransfer()));

                        Logs.getLogs(context).save(mobileType + " TX:" + txData.getValue() + txData.getUnit().getName() + " RX:" + rxData.getValue() + rxData.getUnit().getName() + " [" + data.getValue() + data.getUnit().getName() + "]");
                    } else {
                        String saved = context.getString(R.string.saved) + " ";
                        CalculatedEntity entity = MathUtils.roundedCalculatedEntity(transferNow - (DataContext.getInstance(context).getMobileStartTransfer()));
                        Logs.getLogs(context).save(mobileType + " " + saved + data.getValue() + data.getUnit().getName());
                    }

                    // The baselines move to this session's readings so the next session counts
                    // from here.
                    DataContext.getInstance(context).setMobileStartTxTransfer(newTxData);
                    DataContext.getInstance(context).setMobileStartRxTransfer(newRxData);

                    DataContext.getInstance(context).setMobileSessionData(0);
                    // A fresh reading becomes the total baseline; if it is 0 or less, the clamped
                    // transferNow is used instead.
                    long currentTransfer = Device.getInstance(context).readMobileReceivedData() + Device.getInstance(context).readMobileSentData();

                    if (currentTransfer > 0)
                        DataContext.getInstance(context).setMobileStartTransfer(currentTransfer);
                    else
                        DataContext.getInstance(context).setMobileStartTransfer(transferNow);
                }
            } else {
                Logs.getLogs(context).save("mobile  error - please contact with DEV");
            }

            // These resets run after a failed save as well as a successful one, so the session is
            // closed either way.
            DataContext.getInstance(context).setMobileNetworksStartTime(0);
            preference.writeString("MS", "D");

            preference.writeString("KISR", "N");
            preference.writeString("KITH", "N");

            AsyncTaskUpdateMasterData asyncTask = new AsyncTaskUpdateMasterData(context);
            asyncTask.execute();

            DataContext.getInstance(context).setMobileSessionTxData(0);
            DataContext.getInstance(context).setMobileSessionRxData(0);

            DataContext.getInstance(context).setMobileSessionData(0);

            // The "TCV" counters and the connect time are zeroed together with the session data.
            preference.writeLong("TCVST", 0);
            preference.writeLong("TCVT", 0);

            preference.writeLong("TCVSR", 0);
            preference.writeLong("TCVR", 0);

            preference.writeLong("KMPST", 0);

            int sdk = Build.VERSION.SDK_INT;
            if (rootControler != null) {
                rootControler.clearLogs();
                // Application data is cleared only above API 7, the same lower bound used for
                // application counting.
                if (sdk > 7) {
                    rootControler.clearAppData();
                }
            }

            if ((Build.VERSION.SDK_INT > 7) && (Build.VERSION.SDK_INT < 23)) {
                rootControler.getStorageHandler().stopApplicationCounting(Type.MOBILE);
            }

            preference.writeLong("KMAS", 0);


        }
    }

    /**
     * Closes the Wi-Fi session while "WS" is empty or "C". Like the mobile save, it clamps the
     * counter to the stored session value and persists the session through the storage handler. It
     * then logs the amount with a shortened SSID and marks the session "D".
     */
    public void saveWirelessData(Context context) {
        boolean result;

        long newTransfer = Device.getInstance(context).readWirelessData();

        String ws = preference.readString("WS");
        if ((ws.compareTo("") == 0) || (ws.compareTo("C") == 0)) {
            // The counter is read before the "WS" check, so it is read even when no session is
            // open.
            zaldeRiaReceive.shutdownAlarm();

            long fromLastSession = DataContext.getInstance(context).getWirelessSessionData();
            if (newTransfer < fromLastSession)
                newTransfer = fromLastSession;

            DataContext.getInstance(context).setWirelessSessionData(newTransfer);

            // The SSID comes from "KHON" when set; otherwise it is read from the current
            // connection and stored if it is not the text "null".
            String ssid = preference.readString("KHON");

            if (ssid.equals("")) {
                ssid = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
                if ((ssid != null) && (!ssid.equals("null")))
                    preference.writeString("KHON", ssid);
            }

            result = rootControler.getStorageHandler().wirelessHandler(true, masterDataContext.getWirelessEntity());

            if (!result) {
                Logs.getLogs(context).save("wifi  error - please contact with DEV");
            } else {
                // The session amount is the session counter minus the start baseline; a counter of
                // 12000 with a baseline of 2000 logs 10000.
                long sessionData = (DataContext.getInstance(context).getWirelessSessionData() - (DataContext.getInstance(context).getWirelessStartTransfer()));
                CalculatedEntity data = MathUtils.roundedCalculatedEntity(sessionData);

                // Only a positive amount moves the baseline, zeroes the session value and clears
                // "KHON"; otherwise the stored SSID stays for the next save.
                if (sessionData > 0) {

                    // Long names are cut for the log line: an SSID of more than 10 characters
                    // keeps its first 8 and gets "..." appended, so "CoffeeShopWiFi" becomes
                    // "CoffeeSh...".
                    if (ssid != null && (ssid.length() > 10))
                        ssid = ssid.substring(0, 8) + "...";

                    Logs.getLogs(context).save("WIFI [" + ssid + "] " + data.getValue() + data.getUnit().getName());

                    DataContext.getInstance(context).setWirelessStartTransfer(newTransfer);
                    DataContext.getInstance(context).setWirelessSessionData(0);

                    preference.writeString("KHON", "");
                }
            }

            // As in the mobile save, the session is closed even when persisting failed.
            preference.writeString("WS", "D");
            preference.writeLong("KWPST", 0);

            DataContext.getInstance(context).setWirelessNetworkStartTime(0);

            AsyncTaskUpdateMasterData asyncTask = new AsyncTaskUpdateMasterData(context);
            asyncTask.execute();

            int sdk = Build.VERSION.SDK_INT;
            if (rootControler != null) {
                rootControler.clearLogs();
                if (sdk > 7) {
                    rootControler.clearAppData();
                }

            }
            if ((Build.VERSION.SDK_INT > 7) && (Build.VERSION.SDK_INT < 23)) {
                rootControler.getStorageHandler().stopApplicationCounting(Type.WIFI);
            }

            preference.writeLong("KMAS", 0);
        }
    }

    /**
     * Unregisters both receivers. An IllegalArgumentException from unregisterReceiver is ignored,
     * and each field is set to null in finally, so a second call skips both receivers. The method
     * is synchronized with addListener on the same instance.
     */
    public synchronized void removeListenerWithTimer(Context context) {
        isRegistered = true;

        if (mReceiver != null) {
            try {
                context.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
            } finally {
                mReceiver = null;
            }
        }

        if (screenReceiver != null) {
            try {
                context.unregisterReceiver(screenReceiver);
            } catch (IllegalArgumentException e) {
            } finally {
                screenReceiver = null;
            }
        }
        isRegistered = false;

        if (DESTROY_MANUALLY)
            zaldeRiaReceive.shutdownAlarm();

    }

    /**
     * The screen receiver is registered twice with one filter per action, and only below API 23;
     * the connectivity receiver is registered on every API level.
     */
    public synchronized void addListener(Context context) {

        if (Build.VERSION.SDK_INT < 23) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            context.registerReceiver(screenReceiver, intentFilter);
            intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenReceiver, intentFilter);
            isRegistered = true;
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(mReceiver, intentFilter);
        isRegistered = true;

    }


}
