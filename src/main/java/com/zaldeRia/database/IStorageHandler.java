/*
 * Declares the high-level traffic storage operations: period totals per entity, per-application
 * accounting and chart data, switching mobile and wireless tracking, and chart series returned as
 * lists. StorageHandlerProxy supplies one of two implementations depending on granted permissions.
 */
package com.zaldeRia.database;

import android.content.Context;

import com.zaldeRia.base.Application;
import com.zaldeRia.base.Type;
import com.zaldeRia.interfaces.IApplicationEntity;
import com.zaldeRia.interfaces.IEntity;

import java.util.ArrayList;

public interface IStorageHandler {

    IEntity[] getNetworkTrafficForPeriod(int period);

    void applicationExcludeIncludeHandler(IApplicationEntity entity);

    void applicationHandler(IApplicationEntity entity, int days);

    void getTop5AppsForChart(IApplicationEntity entity, int period, boolean existingData);

    boolean mobileHandler(boolean enable, IEntity entity);

    boolean wirelessHandler(boolean enable, IEntity entity);

    /**
     * requestTotal, requestMonthMobile and requestPeriodBilling return raw nested lists, so
     * callers must know the element type of each inner list.
     */
    ArrayList<ArrayList> requestTotal();

    ArrayList<ArrayList> requestMonthMobile();

    ArrayList<Double> requestWeekMobile();

    ArrayList<Double> requestWeekWireless();

    ArrayList<ArrayList> requestPeriodBilling();

    ArrayList<Double> requestChartWeekApps(int uid);

    void startApplicationCounting(Type typeSave, Context context);

    void stopApplicationCounting(Type typeSave);

    Application getAppTrafficDB(int uid, int period);

    Application getAppTrafficRunning(Application application);

    Application getTotalAppDatabasePeriodTraffic(Context context, int period);

    Application getTotalAppRunningTraffic(Context context);

}
