package com.zaldeRia.service;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.zaldeRia.ZaldeRia;
import com.zaldeRia.base.Application;
import com.zaldeRia.base.Entity;
import com.zaldeRia.database.StorageHandlerProxy;
import com.zaldeRia.interfaces.IApplicationEntity;
import com.zaldeRia.interfaces.IService;
import com.zaldeRia.util.Preference;

import java.util.ArrayList;
import java.util.Date;

/**
 * Static front of IService for the screens, charts and widgets: each call goes to the service that
 * ServiceHandlerProxy hands out for the given context. It also holds the licence helpers.
 */
public class ServiceStub {

	/**
	 * Below API 23 the main screen binds ZaldeRiaService through this connection.
	 */
	private static ConnectionService connectionService;

	private static IService service(Context context) {
		return ServiceHandlerProxy.getServiceHandler(context.getApplicationContext());
	}

	private static Context application() {
		return ZaldeRia.getInstance().getApplicationContext();
	}

	public static void requestMainActivityData(final Handler handler) {
		if (Build.VERSION.SDK_INT < 23 && connectionService == null) {
			final ConnectionService connection = ConnectionService.getConnectionService(application(), ZaldeRia.getInstance());
			final Context context = application();
			connectionService = connection;
			// bindService waits until the service is connected, which happens on the main thread;
			// the service answers once it exists.
			new Thread(new Runnable() {
				@Override
				public void run() {
					connection.bindService();
					service(context).requestMainActivityData(handler);
				}
			}).start();
			return;
		}
		service(application()).requestMainActivityData(handler);
	}

	/**
	 * With stopService the background work ends: the service saves its sessions and lets go of
	 * the listener and the database, and the refresh job is cancelled. Without it only the
	 * connection is let go.
	 */
	public static void closeConnectionService(boolean stopService) {
		Context context = application();
		if (connectionService != null) {
			connectionService.unbindStopService(context, stopService);
			connectionService = null;
		}
		if (stopService && Build.VERSION.SDK_INT >= 23) {
			IService service = service(context);
			if (service instanceof ZaldeRiaServiceNewApi && service.getRootControler() != null) {
				((ZaldeRiaServiceNewApi) service).onDestroy();
			}
			((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
			ServiceHandlerProxy.clearServiceHandler();
			StorageHandlerProxy.clearStorageHandler();
		}
	}

	public static ArrayList<Double> requestWeekMobile(Context context) {
		return service(context).requestWeekMobile();
	}

	public static ArrayList<Double> requestWeekWireless(Context context) {
		return service(context).requestWeekWireless();
	}

	public static ArrayList<ArrayList> requestMonthMobile(Context context) {
		return service(context).requestMonthMobile();
	}

	public static ArrayList<ArrayList> requestTotal(Context context) {
		return service(context).requestTotal();
	}

	public static ArrayList<ArrayList> requestPeriodBilling(Context context) {
		return service(context).requestPeriodBilling();
	}

	public static IApplicationEntity requestTop5Applications(Context context, boolean allTime) {
		return service(context).requestTop5Applications(context, allTime);
	}

	public static IApplicationEntity requestApplications(Context context, boolean allApplications) {
		return service(context).requestApplications(context, allApplications);
	}

	public static Entity[] requestWidgetData(Context context) {
		return service(context).requestWidgetData(context);
	}

	public static Application getAppPeriodTraffic(Context context, int uid, int days) {
		return service(context).getAppTrafficDB(uid, days);
	}

	public static Application getAppTrafficRunning(Context context, Application application) {
		return service(context).getAppTrafficRunning(context, application);
	}

	public static Application getTotalAppPeriodTraffic(Context context, int period) {
		return service(context).getTotalAppPeriodTraffic(context, period);
	}

	public static Application getTotalAppRunningTraffic(Context context) {
		return service(context).getTotalAppRunningTraffic(context);
	}

	/**
	 * Whether this install is activated: what the licence verification left.
	 */
	public static boolean aktywowano(Context context) {
		return Weryfikacja.isLicensed(context);
	}

	/**
	 * Records the time of the first start; later calls leave it as it is.
	 */
	public static void ustawCzas(Context context) {
		Preference preference = new Preference(context);
		if (preference.readLong("KFST") <= 0) {
			preference.writeLong("KFST", new Date().getTime());
		}
	}

	/**
	 * Without activation, the settings whose use the code gates on aktywowano go back to their
	 * defaults.
	 */
	public static void wyczyscUstawienia(Context context, boolean activated) {
		if (activated) {
			return;
		}
		Preference preference = new Preference(context);
		for (String key : new String[] { "AWN", "KAWI", "KHIN", "AAST", "KADC" }) {
			preference.writeString(key, "");
		}
		// -1 is what an int that was never set reads as
		for (String key : new String[] { "KIST", "MNSTD", "MNSTP" }) {
			preference.writeInt(key, -1);
		}
		// the bar modes that follow the network (2 to 4) are for activated installs; 1 shows it
		if (preference.readInt("KIiN") > 1) {
			preference.writeInt("KIiN", 1);
		}
	}
}
