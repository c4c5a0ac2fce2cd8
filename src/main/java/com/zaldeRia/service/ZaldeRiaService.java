/*
 * An Android Service that runs in the foreground on API 26 and later, records itself in a static
 * field and obtains a BaseService controller from the application context. Clients reach it
 * through MyBinder or getZaldeRiaService, and its traffic and chart queries pass through to the
 * controller's storage handler. Most queries first refresh the ZaldeRiaNotification observer, and
 * many get the controller again through BaseService.get when the field is null. onDestroy saves
 * mobile and wireless data, stops the observer and listener, closes the Database singleton and
 * clears both the controller and the static reference. The static startService helper picks
 * startForegroundService or startService by API level.
 */
package com.zaldeRia.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zaldeRia.base.Application;
import com.zaldeRia.base.ApplicationEntity;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.Entity;
import com.zaldeRia.base.ZaldeRiaUpdater;
import com.zaldeRia.database.Database;
import com.zaldeRia.gui.ZaldeRiaNotification;
import com.zaldeRia.interfaces.IApplicationEntity;
import com.zaldeRia.interfaces.IEntity;
import com.zaldeRia.interfaces.IObserver;
import com.zaldeRia.interfaces.IService;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.Preference;
import com.zaldeRia.widget.RefreshTraffic;

import java.util.ArrayList;

public class ZaldeRiaService extends Service implements IService {

	/**
	 * Null until onCreate or one of the lazy lookups sets it, and set back to null in onDestroy;
	 * most methods test it before use.
	 */
	public BaseService rootControler;
	private final IBinder binder = new MyBinder();
	/**
	 * Set only by onCreate and only when empty, so the first instance to be created stays
	 * registered until onDestroy clears it.
	 */
	private static IService zaldeRiaService;



    public BaseService getRootControler(){
        return this.rootControler;
    }

	public static IService getZaldeRiaService() {
		return zaldeRiaService;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Hands a bound client in the same process the service object itself, so it can call the query
	 * methods directly without going through IPC.
	 */
	public class MyBinder extends Binder {

		public ZaldeRiaService getMyService() {
			return ZaldeRiaService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is ignored; START_STICKY asks the system to recreate the service after it is
		// killed, which runs onCreate again.
		return Service.START_STICKY;
	}

	@Override
	public void onStart(Intent cs, int id) {
		super.onStart(cs, id);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if(Build.VERSION.SDK_INT >= 26) {
			// Run in the foreground with an empty notification on the "Service" channel
			String channelId = "Service";
			// The ID is the last four decimal digits of the current time in milliseconds plus 5, so
			// it is never 0 (which startForeground refuses) nor ZaldeRiaNotification's ids 1 to 4.
			// For example, 1700000012345 gives 2350.
			int notificationId =(int) (System.currentTimeMillis() % 10000) + 5;
			this.startForeground(notificationId, new Notification.Builder(this, channelId).build());
		}
		if(zaldeRiaService==null){
			zaldeRiaService = this;
		}

		if(rootControler==null){
			// The controller is built from the application context of the base context rather than
			// from the service object.
			rootControler = BaseService.get(getServiceContext().getApplicationContext());
		}

	}

	@Override
	public Context getServiceContext() {
		return getBaseContext();
	}

	@Override
	public Object getSystemService(String name) {
		return super.getSystemService(name);
	}

	@Override
	public void onDestroy() {
		// The data saves run before the listener is removed and the Database singleton is closed;
		// the controller is cleared only after these steps.
		Logs.getLogs(getServiceContext().getApplicationContext()).saveLogToFile("Service has been destoyed");
		NetworkListener tempNetworkListener = rootControler.initNetworkListener();
		tempNetworkListener.saveMobileData(null, getServiceContext().getApplicationContext());
		tempNetworkListener.saveWirelessData( getServiceContext().getApplicationContext());
		if(rootControler.getZaldeRiaNotification() != null)
			rootControler.getZaldeRiaNotification().shutdownObserver();
		tempNetworkListener.removeListenerWithTimer(getServiceContext().getApplicationContext());
		Database.getSingletonInstance(getServiceContext().getApplicationContext()).close();
		rootControler = null;
		// After this, getZaldeRiaService returns null, so startService on API 26+ no longer
		// starts the service.
		zaldeRiaService = null;
		super.onDestroy();
	}

	@Override
	public void requestMainActivityData(Handler refreshMainActivity) {
		// Without a controller the components are not refreshed, but the current DataContext
		// entities are still sent.
		if(rootControler!=null){
			rootControler.refreshAllComponents(getServiceContext().getApplicationContext());
		}
		// Wireless goes in slot 0 and mobile in slot 1; the handler receives the array as msg.obj.
		Entity[] result = new Entity[2];
		result[0] = (Entity) DataContext.getInstance(getServiceContext().getApplicationContext()).getWirelessEntity();
		result[1] = (Entity)DataContext.getInstance(getServiceContext().getApplicationContext()).getMobileEntity();

		Message msg = new Message();
		msg.obj = result;
		refreshMainActivity.sendMessage(msg);

	}
	public IApplicationEntity requestTop5Applications( Context context, boolean isAllTime){
		ApplicationEntity appEntity = new ApplicationEntity();
		if(rootControler!=null) {
			// A negative "KAPSD" value becomes 0, so -1 queries with 0 and 3 queries with 3; with
			// no controller an empty ApplicationEntity is returned.
			int pID = new Preference(context).readInt("KAPSD");
			if (pID<0){
				rootControler.getStorageHandler().getTop5AppsForChart(appEntity, 0, isAllTime);
			}
			else rootControler.getStorageHandler().getTop5AppsForChart(appEntity, pID, isAllTime);

		}
		return  appEntity;
	}

	public IApplicationEntity requestApplications( Context context,boolean isAllApplication){
		ApplicationEntity appEntity = new ApplicationEntity();
		if(rootControler!=null){
			// When all applications are requested, the include and exclude handler is used and the
			// "KAPSD" preference is not read.
			if(isAllApplication)
				rootControler.getStorageHandler().applicationExcludeIncludeHandler(appEntity);
			else{
				int pID = new Preference(context.getApplicationContext()).readInt("KAPSD");
				if (pID<0){
					rootControler.getStorageHandler().applicationHandler(appEntity, 0);
				}
				else
					rootControler.getStorageHandler().applicationHandler(appEntity, pID);
			}
		}

		return appEntity;
	}

	@Override
	public Entity[] requestWidgetData(Context context) {
		// Observers are updated here only below API 23 and only when they are a
		// ZaldeRiaNotification, ZaldeRiaUpdater or RefreshTraffic; otherwise the DataContext
		// entities are returned unchanged.
		if(rootControler!=null && Build.VERSION.SDK_INT<23){
			for(IObserver ob: rootControler.getComponentsToUpdate()){
				if(ob instanceof ZaldeRiaNotification || ob instanceof ZaldeRiaUpdater || ob instanceof RefreshTraffic)
					ob.update();
			}
		}
					return new Entity[]{
							(Entity) DataContext.getInstance(getServiceContext().getApplicationContext()).getWirelessEntity(),
							(Entity)DataContext.getInstance(getServiceContext().getApplicationContext()).getMobileEntity()
					};

	}

	@Override
	public IEntity[] getNetworkTrafficForPeriod(int periodID) {
		// The controller is looked up again only when the base context and its application context
		// are both available.
		if(rootControler == null && getServiceContext()!=null && getServiceContext().getApplicationContext()!=null)
		rootControler = BaseService.get(getServiceContext().getApplicationContext());
		if(rootControler!=null && rootControler.getZaldeRiaNotification()!=null)
			rootControler.getZaldeRiaNotification().update();
		if(rootControler!=null)
		return rootControler.getStorageHandler().getNetworkTrafficForPeriod(periodID);
		else{
			// With no controller, two new entities come back in the same order as the other
			// results: wireless ("W") at index 0 and mobile ("M") at index 1.
			Entity mobile = new Entity("M");
			Entity wireless = new Entity("W");
			Entity[] empty = new Entity[2];
			empty[0] = wireless;
			empty[1] = mobile;
			return empty;
		}
	}

	@Override
	public Application getAppTrafficDB(int applicationDatabaseID, int networkTypeID) {
		if(rootControler == null && getServiceContext().getApplicationContext()!=null)
			rootControler = BaseService.get(getServiceContext().getApplicationContext());
		if(rootControler!=null && rootControler.getZaldeRiaNotification()!=null)
			rootControler.getZaldeRiaNotification().update();
		if(rootControler!=null)
			return rootControler.getStorageHandler().getAppTrafficDB(applicationDatabaseID,networkTypeID);
		else{
			return new Application(0);
		}
	}

	@Override
	public Application getAppTrafficRunning(Context context, Application app) {
		// Unlike the methods above, this lookup uses the caller's context rather than the
		// service's.
		if(rootControler == null)
			rootControler = BaseService.get(context);
		if(rootControler!=null && rootControler.getZaldeRiaNotification()!=null)
			rootControler.getZaldeRiaNotification().update();
		return rootControler.getStorageHandler().getAppTrafficRunning(app);
	}

	@Override
	public Application getTotalAppRunningTraffic(Context context) {
		if(rootControler == null)
			rootControler = BaseService.get(context);
		if(rootControler!=null && rootControler.getZaldeRiaNotification()!=null)
			rootControler.getZaldeRiaNotification().update();

		return rootControler.getStorageHandler().getTotalAppRunningTraffic(context);
	}

	@Override
	public Application getTotalAppPeriodTraffic(Context context, int idPeriod) {
		if(rootControler == null)
			rootControler = BaseService.get(context);
		if(rootControler!=null && rootControler.getZaldeRiaNotification()!=null)
			rootControler.getZaldeRiaNotification().update();

		return rootControler.getStorageHandler().getTotalAppDatabasePeriodTraffic(context,idPeriod);
	}



	@Override
	public ArrayList<Double> requestChartWeekApps(int appId) {
		// The chart queries return an empty list when no controller can be obtained.
		if(rootControler == null && getServiceContext()!=null)
			rootControler = BaseService.get(getServiceContext().getApplicationContext());
		if(rootControler!=null)
		return rootControler.getStorageHandler().requestChartWeekApps(appId);
		else return new ArrayList<Double>();
	}

	@Override
	public ArrayList<Double> requestWeekMobile() {
		if(rootControler == null && getServiceContext()!=null)
			rootControler = BaseService.get(getServiceContext().getApplicationContext());
		if(rootControler!=null)
		return rootControler.getStorageHandler().requestWeekMobile();
		else return new ArrayList<Double>();
	}

	@Override
	public ArrayList<Double> requestWeekWireless() {
		if(rootControler == null  && getServiceContext()!=null){
			rootControler = BaseService.get(getServiceContext().getApplicationContext());
		}
		if(rootControler!=null)
		return rootControler.getStorageHandler().requestWeekWireless();
		else return new ArrayList<Double>();
	}

	@Override
	public ArrayList<ArrayList> requestMonthMobile() {
		if(rootControler == null  && getServiceContext()!=null)
			rootControler = BaseService.get(getServiceContext().getApplicationContext());
		if(rootControler!=null)
		return rootControler.getStorageHandler().requestMonthMobile();
		else return new ArrayList<ArrayList>();
	}

	@Override
	public ArrayList<ArrayList> requestTotal() {
		if(rootControler == null  && getServiceContext()!=null)
			rootControler = BaseService.get(getServiceContext().getApplicationContext());
		if(rootControler!=null)
		return rootControler.getStorageHandler().requestTotal();
		else return new ArrayList<ArrayList>();
	}

	@Override
	public ArrayList<ArrayList> requestPeriodBilling() {
		if(rootControler == null  && getServiceContext()!=null)
			rootControler = BaseService.get(getServiceContext().getApplicationContext());
		if(rootControler!=null)
			return rootControler.getStorageHandler().requestPeriodBilling();
		else return new ArrayList<ArrayList>();
	}

	public static void startService(Context context){
		// SDK_INT > 25 means API 26 or later, where startForegroundService is used and onCreate
		// meets it by calling startForeground; the request is made only while an instance is
		// registered in the static field.
		if(Build.VERSION.SDK_INT > 25){
			if(ZaldeRiaService.getZaldeRiaService()!=null){
				context.startForegroundService(new Intent(context.getApplicationContext(), ZaldeRiaService.class));
			}
		}else{
			// Below API 26 a plain start is requested in every case.
			context.startService(new Intent(context.getApplicationContext(), ZaldeRiaService.class));
		}

	}

	}
