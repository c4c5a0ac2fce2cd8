/*
 * Keeps one shared instance, made by get, that owns the list of observers refreshed together: a
 * traffic refresher, the notification bar, two widgets and a plan updater. refreshAllComponents
 * rebuilds that list when it is empty; otherwise it refreshes at most once per five seconds,
 * updating entries in list order. displayNotificationBar picks the notification class from the
 * SCDB and KNBL preferences, and when one exists it swaps it in and re-adds all five entries.
 * saveCurrectTrafficToFile folds device counters into DataContext's session and start values,
 * saving and logging them when MS or WS is "C" and a read permission is missing.
 */
package com.zaldeRia.service;

import android.content.Context;
import android.os.Build;

import com.zaldeRia.R;
import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.ZaldeRiaUpdater;
import com.zaldeRia.base.Type;
import com.zaldeRia.database.AppsHandler;
import com.zaldeRia.database.Database;
import com.zaldeRia.database.IStorageHandler;
import com.zaldeRia.database.LogsHandler;
import com.zaldeRia.database.StorageHandler;
import com.zaldeRia.database.StorageHandlerProxy;
import com.zaldeRia.gui.ZaldeRiaNotification;
import com.zaldeRia.gui.NotificationBarAccountFactory;
import com.zaldeRia.gui.NotificationBarCalendarFactory;
import com.zaldeRia.gui.NotificationBarElapsedFactory;
import com.zaldeRia.gui.NotificationBarElapsedProgressFactory;
import com.zaldeRia.gui.NotificationBarElapsedTodayProgressFactory;
import com.zaldeRia.gui.NotificationBarGSMFactory;
import com.zaldeRia.interfaces.IListener;
import com.zaldeRia.interfaces.IObserver;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.MathUtils;
import com.zaldeRia.util.Permissions;
import com.zaldeRia.util.Preference;
import com.zaldeRia.widget.ZaldeRiaWidget;
import com.zaldeRia.widget.ZaldeRiaWidgetSmall;
import com.zaldeRia.widget.RefreshTraffic;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseService {

	
	/**
	 * These are static, so every refresh and notification swap sees the same observers;
	 * displayNotificationBar and refreshAllComponents reassign them.
	 */
	private static IObserver planUpdater;
	private static IObserver zaldeRiaNotification;
	private static IObserver trafficRefresh;
	private static IObserver zaldeRiaWidget;
	private static IObserver zaldeRiaWidgetSmall;
	private static BaseService baseService;
	private static Preference preference;
	/**
	 * Set only by the constructor, and the refresh listener passes this context to every update,
	 * whatever context a later caller holds.
	 */
	private static Context context;
	private NetworkListener networkListener;


	/**
	 * Filled in init, but getStorageHandler asks the proxy again on each call instead of reading
	 * this field.
	 */
	private IStorageHandler storage;
	/**
	 * A copy-on-write list, so perform iterates a snapshot and the removes and adds in
	 * displayNotificationBar cannot raise ConcurrentModificationException mid-update; list order
	 * is update order.
	 */
	private CopyOnWriteArrayList<IObserver> componentsToUpdate = new CopyOnWriteArrayList<IObserver>();
	
	private IListener refreshAllComponents = new IListener() {

		@Override
		public void perform() {
			// The type filter means only these five kinds are updated; any other IObserver added
			// through getComponentsToUpdate stays in the list but is skipped.
			for (IObserver iObserver : componentsToUpdate) 
				if(iObserver instanceof ZaldeRiaWidget ||
				   iObserver instanceof ZaldeRiaWidgetSmall ||
				   iObserver instanceof ZaldeRiaNotification ||
				   iObserver instanceof ZaldeRiaUpdater ||
				   iObserver instanceof RefreshTraffic)
				iObserver.update(context);
		}
	};

	/**
	 * Writes the static context, so building another instance with this public constructor
	 * replaces the context the singleton uses.
	 */
	public BaseService(Context ctx) {
		context = ctx;
	}

	/**
	 * Returns the live list, not a copy, so callers' changes affect the next perform.
	 */
	public CopyOnWriteArrayList<IObserver> getComponentsToUpdate() {
		return componentsToUpdate;
	}
	
	
	public IStorageHandler getStorageHandler() { return StorageHandlerProxy.getStorageHandler(context); }

	public Context getContext() {
		return context;
	}

	public IObserver getZaldeRiaNotification() {
		return zaldeRiaNotification;
	}

	/**
	 * Returns the listener made in init and creates nothing; an instance built with the public
	 * constructor instead of get has none.
	 */
	public NetworkListener initNetworkListener(){
		return networkListener;
	}

	/**
	 * Builds the instance and runs init on the first call only; later calls ignore their argument.
	 */
	public static BaseService get(Context serviceContext) {
		if(baseService==null){
			baseService = new BaseService(serviceContext);
			baseService.init();
		}
		return baseService;
	}

	/**
	 * Order matters. The database is opened first, so that a new install's first-run values are
	 * written before anything reads the plan. preference is set before displayNotificationBar, so
	 * that method skips its own fallback. displayNotificationBar must create zaldeRiaNotification
	 * before it is added at 489, or null would be added.
	 */
	private void init(){
		Database.getSingletonInstance(context).getSession();
		Device.getInstance(context).checkAppCalc(context);
		storage = StorageHandlerProxy.getStorageHandler(context);
		preference = new Preference (context);
		networkListener = new NetworkListener(this);
		zaldeRiaWidget = new ZaldeRiaWidget();
		zaldeRiaWidgetSmall = new ZaldeRiaWidgetSmall();
		trafficRefresh = new RefreshTraffic(context);
		// trafficRefresh goes in first, so each perform updates it before the notification, the
		// widgets and planUpdater.
		componentsToUpdate.add(trafficRefresh);
		displayNotificationBar(context);
		planUpdater = new ZaldeRiaUpdater(context);


		componentsToUpdate.add(zaldeRiaNotification);
		componentsToUpdate.add(zaldeRiaWidget);
		componentsToUpdate.add(zaldeRiaWidgetSmall);
		componentsToUpdate.add(planUpdater);


	}


	/**
	 * Compares fresh device readings with DataContext's start and session values, saves and logs a
	 * mobile or Wi-Fi block when its counter has passed the start, resets start values that are
	 * zero or above the reading, then zeroes all four session counters.
	 */
	public void saveCurrectTrafficToFile(){

		long mobileStartTransfer = DataContext.getInstance(context)
				.getMobileStartTransfer();
		long mobileStartTxTransfer = DataContext.getInstance(context)
				.getMobileStartTxTransfer();
		long mobileStartRxTransfer = DataContext.getInstance(context)
				.getMobileStartRxTransfer();
		long mobTrafSent = Device.getInstance(context).readMobileSentData();
		long mobTrafReceived = Device.getInstance(context)
				.readMobileReceivedData();
		// Sent plus received; this and its two parts become the new start values after a mobile
		// save.
		long mobTraf = mobTrafSent + mobTrafReceived;
		long wifiTransfer = Device.getInstance(context).readWirelessData();
		long wifiStartTransfer = DataContext.getInstance(context)
				.getWirelessStartTransfer();
		long saveMobile = Device.getInstance(context).readMobileReceivedData();
		long saveMobileTX = Device.getInstance(context).readMobileSentData();
		long saveMobileTotal = saveMobileTX + saveMobile;
		long mobileSessionData = DataContext.getInstance(context)
				.getMobileSessionData();
		// Keeps the larger of fresh reading and stored session, e.g. stored 9000 and reading 7000
		// keep 9000; Rx and Tx below work the same way.
		mobileSessionData = (saveMobileTotal >= mobileSessionData) ? saveMobileTotal
				: mobileSessionData;
		long mobileSessionTxData = DataContext.getInstance(context)
				.getMobileSessionTxData();
		long mobileSessionRxData = DataContext.getInstance(context)
				.getMobileSessionRxData();
		mobileSessionRxData = (saveMobile >= mobileSessionRxData) ? saveMobile
				: mobileSessionRxData;
		mobileSessionTxData = (saveMobileTX >= mobileSessionTxData) ? saveMobileTX
				: mobileSessionTxData;

		DataContext.getInstance(context).setMobileSessionRxData(
				mobileSessionRxData);
		DataContext.getInstance(context).setMobileSessionTxData(
				mobileSessionTxData);
		DataContext.getInstance(context).setMobileSessionData(mobileSessionData);

		// Saves only when the session has moved past the start, e.g. session 7000 and start 5000
		// give 2000 > 0, and MS is "C".
		if ((DataContext.getInstance(context).getMobileSessionData()
				- mobileStartTransfer > 0)
				&& (preference.readString("MS").compareTo("C") == 0)) {
			// The save runs when either read permission is missing; with both granted, only the
			// start and session resets below apply.
			if (!Permissions
					.getInstance()
					.hasPermissionToReadNetworkHistory(
							context)
					|| !Permissions
							.getInstance()
							.hasPermissionToReadPhoneStats(context)) {

				getStorageHandler().mobileHandler(
						true,
						DataContext.getInstance(context).initMobileEntity());
				// The saved amount logged is this fixed constant, not the measured difference, so
				// the test below depends only on its value.
				int mobileDifference = StorageHandler.MOBILE_ROUND_VALUE_TO_SAVE;
				CalculatedEntity entity = MathUtils
						.roundedCalculatedEntity(mobileDifference);

				if (mobileDifference > 0) {
					String save = " " + context.getString(R.string.saved) + " ";

					// With SRD "Y" the TX and RX deltas are logged separately, with the saved
					// amount in brackets; otherwise one total delta is logged, followed by the
					// saved word and amount.
					if (preference.readString("SRD").compareTo("Y") == 0) {

						String tx = null;
						String rx = null;

						CalculatedEntity txE = MathUtils
								.roundedCalculatedEntity(DataContext
										.getInstance(context)
										.getMobileSessionTxData()
										- DataContext.getInstance(context)
												.getMobileStartTxTransfer());
						CalculatedEntity rxE = MathUtils
								.roundedCalculatedEntity(DataContext
										.getInstance(context)
										.getMobileSessionRxData()
										- DataContext.getInstance(context)
												.getMobileStartRxTransfer());
						tx = " TX:" + txE.getValue() + txE.getUnit().getName();
						rx = " RX:" + rxE.getValue() + rxE.getUnit().getName();
						Logs.getLogs(context).save(
								"GSM" + tx + rx + "[" + entity.getValue()
										+ entity.getUnit().getName() + "]");

					} else {

						CalculatedEntity counted = MathUtils
								.roundedCalculatedEntity(DataContext
										.getInstance(context)
										.getMobileSessionData()
										- DataContext.getInstance(context)
												.getMobileStartTransfer());
						Logs.getLogs(context).save(
								"GSM " + counted.getValue()
										+ counted.getUnit().getName() + save
										+ entity.getValue()
										+ entity.getUnit().getName());

					}
				}
				// After a save the session restarts at zero and the starts move to the readings
				// taken at the top, so the next call measures from here.
				DataContext.getInstance(context).setMobileSessionData(0);
				DataContext.getInstance(context).setMobileStartTxTransfer(
						mobTrafSent);
				DataContext.getInstance(context).setMobileStartRxTransfer(
						mobTrafReceived);
				DataContext.getInstance(context)
						.setMobileStartTransfer(mobTraf);
				if (Build.VERSION.SDK_INT > 7
						&& preference
								.readString(
										"MS")
								.equals("C")) {
					getStorageHandler().stopApplicationCounting(
							Type.MOBILE);
				}
			}
		}

		// Wi-Fi follows the same steps with one total: the larger of reading and stored session,
		// then save and log when above the start, then reset.
		long wifiSession = Device.getInstance(context).readWirelessData();
		long wifiSessionStored = DataContext.getInstance(context)
				.getWirelessSessionData();
		wifiSession = (wifiSession >= wifiSessionStored) ? wifiSession
				: wifiSessionStored;
		DataContext.getInstance(context).setWirelessSessionData(wifiSession);

		if ((DataContext.getInstance(context).getWirelessSessionData()
				- wifiStartTransfer > 0)
				&& (preference.readString("WS")
						.compareTo("C")) == 0) {
			if (!Permissions
					.getInstance()
					.hasPermissionToReadNetworkHistory(
							context)
					|| !Permissions
							.getInstance()
							.hasPermissionToReadPhoneStats(context)) {
				getStorageHandler().wirelessHandler(
						true,
						DataContext.getInstance(context).initWirelessEntity());
				// Unlike the mobile path, the logged amount here is the measured session minus the
				// start.
				long wifiDifference = DataContext.getInstance(context)
						.getWirelessSessionData()
						- DataContext.getInstance(context)
								.getWirelessStartTransfer();
				CalculatedEntity entity = MathUtils
						.roundedCalculatedEntity(wifiDifference);
				Logs.getLogs(context).save(
						"WIFI " + entity.getValue() + " "
								+ entity.getUnit().getName());
				DataContext.getInstance(context).setWirelessSessionData(0);
				DataContext.getInstance(context).setWirelessStartTransfer(
						wifiTransfer);

				if (Build.VERSION.SDK_INT > 7
						&& preference
								.readString(
										"WS")
								.equals("C")) {
					getStorageHandler().stopApplicationCounting(
							Type.WIFI);
				}
			}
		}

		// These checks use the starts read at the top: a start above the reading drops to it and a
		// zero start takes it, e.g. 5000 vs 1200 gives 1200, 0 vs 800 gives 800, and 300 vs 800
		// stays 300. After a save the start already equals the reading, and each branch leaves it
		// there.
		if (mobileStartTxTransfer > mobTrafSent) {
			DataContext.getInstance(context).setMobileStartTxTransfer(
					mobTrafSent);
		} else {
			if (mobileStartTxTransfer == 0)
				DataContext.getInstance(context).setMobileStartTxTransfer(
						mobTrafSent);
		}

		if (mobileStartRxTransfer > mobTrafReceived) {
			DataContext.getInstance(context).setMobileStartRxTransfer(
					mobTrafReceived);
		} else {
			if (mobileStartRxTransfer == 0)
				DataContext.getInstance(context).setMobileStartRxTransfer(
						mobTrafReceived);
		}

		if (mobileStartTransfer > mobTraf) {
			DataContext.getInstance(context).setMobileStartTransfer(mobTraf);
		} else {
			if (mobileStartTransfer == 0)
				DataContext.getInstance(context).setMobileStartTransfer(mobTraf);
		}

		if (wifiStartTransfer > wifiTransfer) {
			DataContext.getInstance(context).setWirelessStartTransfer(
					wifiTransfer);
		} else {
			if (wifiStartTransfer == 0)
				DataContext.getInstance(context).setWirelessStartTransfer(
						wifiTransfer);
		}

		// Nullify counters
		DataContext.getInstance(context).setMobileSessionRxData(0);
		// Because every call ends here, the next call starts from zero session values unless other
		// code writes them in between, so the larger-of step then takes the fresh reading.
		DataContext.getInstance(context).setMobileSessionTxData(0);
		DataContext.getInstance(context).setMobileSessionData(0);
		DataContext.getInstance(context).setWirelessSessionData(0);

	}

	/**
	 * perform passes the static context, not c, to every observer.
	 */
	public void refreshAllComponents(Context c){
		
		// This rebuild path is neither throttled nor recorded in KWRTT.
		if(componentsToUpdate.isEmpty()){

			zaldeRiaWidget = new ZaldeRiaWidget();
			zaldeRiaWidgetSmall = new ZaldeRiaWidgetSmall();
			// Created before displayNotificationBar, because that method's replace path adds
			// planUpdater back to the list.
			planUpdater = new ZaldeRiaUpdater (c);
			trafficRefresh = new RefreshTraffic(c);
			componentsToUpdate.add(trafficRefresh);
			displayNotificationBar(c);
			// Its replace path has added them already when the notification existed.
			componentsToUpdate.addIfAbsent(zaldeRiaNotification);
			componentsToUpdate.addIfAbsent(zaldeRiaWidget);
			componentsToUpdate.addIfAbsent(zaldeRiaWidgetSmall);
			componentsToUpdate.addIfAbsent(planUpdater);
			refreshAllComponents.perform();
			
		}
		
		else {

			Preference pref = new Preference (c);
			long startT = pref.readLong("KWRTT");
			// Epoch seconds, the same unit stored in KWRTT.
			long currentT = new Date().getTime()/1000;
			// Runs before the throttle check, so the notification object is rebuilt even on calls
			// that return early.
			displayNotificationBar(c);
			// E.g. last refresh 1000 and now 1004: 1005 > 1004, so it returns; at 1005 the refresh
			// runs and 1005 is stored.
			if ((startT+5>currentT))return;
			pref.writeLong("KWRTT", currentT);
			refreshAllComponents.perform();
			
		}
	}

	/**
	 * Removes stored former logs through a fresh LogsHandler on the service context.
	 */
	public void clearLogs(){
		LogsHandler db = new LogsHandler(context);
		Logs.getLogs(context);
		db.deleteAllFormerLogs();

	}

	/**
	 * Removes former per-app data through a fresh AppsHandler.
	 */
	public void clearAppData(){

		AppsHandler db = new AppsHandler(context);
		db.deleteAllFormerData();

	}

	/**
	 * The parameter hides the static context, so the notification is built on the caller's
	 * context. With no notification yet, it only builds one and adds nothing to the list, so
	 * callers must add it; with one, it takes the five observers out, builds a new notification
	 * and puts them back.
	 */
	public void displayNotificationBar(Context context){
		// Used only before init; once set, preference is kept even when later calls pass another
		// context.
		if(preference==null)
			preference = new Preference(context);
			String counterCyclePref = preference.readString("SCDB"); 
			int viewType = preference.readInt("KNBL");
    		if(zaldeRiaNotification==null){
				
    			// A negative KNBL defers to SCDB: "Y" gives calendar and "N" elapsed. Any other
    			// SCDB value reaches the switch, whose default also gives calendar, e.g. KNBL -1
    			// with SCDB "X".
    			if(counterCyclePref.compareTo("Y")==0&&viewType<0)
    				zaldeRiaNotification = new NotificationBarCalendarFactory(context);//CALENDAR
    			else if(counterCyclePref.compareTo("N")==0&&viewType<0)
    				zaldeRiaNotification = new NotificationBarElapsedFactory(context);//ELAPSED
    			else  switch (viewType) {
                	
                	case 0:
						zaldeRiaNotification = new NotificationBarCalendarFactory(context);//CALENDAR
						break;
                	case 1:
						zaldeRiaNotification = new NotificationBarElapsedFactory(context);//ELAPSED
						break;
                	case 2:
						zaldeRiaNotification = new NotificationBarElapsedProgressFactory(context);//ELAPSED PROGRESS
						break;
                	case 3:
						zaldeRiaNotification = new NotificationBarGSMFactory(context);
						break;
                	case 4:
						zaldeRiaNotification = new NotificationBarAccountFactory(context);//ACCOUNT
						break;
                	case 5:
						zaldeRiaNotification = new NotificationBarElapsedTodayProgressFactory(context);//ELAPSED TODAY
						break;
					default:
						zaldeRiaNotification = new NotificationBarCalendarFactory(context);
						break;
					}
    			}
    		
    		else {
    			
    			// Removing first and re-adding in init's order keeps one entry each and the same
    			// update order.
    			componentsToUpdate.remove(zaldeRiaNotification);
    			componentsToUpdate.remove(planUpdater);
    			componentsToUpdate.remove(trafficRefresh);
    			componentsToUpdate.remove(zaldeRiaWidget);
    			componentsToUpdate.remove(zaldeRiaWidgetSmall);
    			
    			
    			// Here any SCDB other than "Y" gives elapsed when KNBL is negative, unlike the
    			// create path, which checks for "N".
    			if(counterCyclePref.compareTo("Y")==0&&viewType<0)
    				zaldeRiaNotification = new NotificationBarCalendarFactory(context);//CALENDAR
    			else if(counterCyclePref.compareTo("Y")!=0&&viewType<0)
    				zaldeRiaNotification = new NotificationBarElapsedFactory(context);//ELAPSED
    			else if(viewType>=0)  switch (viewType) {
                	
                	case 0:
						zaldeRiaNotification = new NotificationBarCalendarFactory(context);//CALENDAR
						break;
                	case 1:
						zaldeRiaNotification = new NotificationBarElapsedFactory(context);//ELAPSED
						break;
                	case 2:
						zaldeRiaNotification = new NotificationBarElapsedProgressFactory(context);//ELAPSED PROGRESS
						break;
                	case 3:
						zaldeRiaNotification = new NotificationBarGSMFactory(context);
						break;
                	case 4:
						zaldeRiaNotification = new NotificationBarAccountFactory(context);//ACCOUNT
						break;
                	case 5:
						zaldeRiaNotification = new NotificationBarElapsedTodayProgressFactory(context);//ELAPSED TODAY
						break;
				}
    			
    			componentsToUpdate.add(trafficRefresh);
    			componentsToUpdate.add(zaldeRiaNotification);
    			componentsToUpdate.add(zaldeRiaWidget);
    			componentsToUpdate.add(zaldeRiaWidgetSmall);
    			componentsToUpdate.add(planUpdater);
    			
    		}
		
	}
}
