package com.zaldeRia.interfaces;

import android.content.Context;
import android.os.Handler;

import com.zaldeRia.base.Application;
import com.zaldeRia.base.Entity;
import com.zaldeRia.service.BaseService;

import java.util.ArrayList;

/**
 * Traffic queries behind the screens and widgets. Results typed as raw ArrayList<ArrayList> leave
 * the element types to each caller.
 */
public interface IService {

	public IEntity[] getNetworkTrafficForPeriod(int position);

	/*
	 * Returns week mobile traffic
	 */
	public ArrayList<Double> requestWeekMobile();

	public ArrayList<Double> requestWeekWireless();

	public IApplicationEntity requestTop5Applications(Context context,
			boolean mobile);

	public IApplicationEntity requestApplications(Context context,
			boolean mobile);

	/**
	 * Returns nothing; the result reaches the caller only through the given handler.
	 */
	public void requestMainActivityData(final Handler handler);
	
	public ArrayList<ArrayList> requestTotal();

	public Entity[] requestWidgetData(Context context);

	public Object getSystemService(String name);

	public ArrayList<ArrayList> requestMonthMobile();

	public ArrayList<ArrayList> requestPeriodBilling();

	public ArrayList<Double> requestChartWeekApps(int uid);

	/*
	 * Returns traffic for given UID and period.
	 */
	public Application getAppTrafficDB(int uid, int period);

	/*
	 * Returns running usage traffic for given application and context
	 */
	public Application getAppTrafficRunning(Context context, Application app);

	/*
	 * Returns total application traffic for given period type.
	 */
	public Application getTotalAppPeriodTraffic(Context context, int type);

	/*
	 * Returns total running application traffic
	 */
	public Application getTotalAppRunningTraffic(Context context);

	/**
	 * Context the service runs in, for callers that have none of their own.
	 */
	public Context getServiceContext();

	public BaseService getRootControler();
}
