/*
 * Implements the same IService queries as ZaldeRiaService, but as a plain object built around a
 * Context rather than an Android Service. Building it runs init, which obtains the BaseService
 * controller and schedules a job through JobSchedulerTask. Queries pass through to the
 * controller's storage handler, and most get the controller again when the field is null. Observer
 * updates receive a Context argument, storage calls have no empty fallbacks, and onDestroy is an
 * ordinary method the owner must call itself.
 */
package com.zaldeRia.service;

import android.content.Context;
import android.os.Handler;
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

public class ZaldeRiaServiceNewApi implements IService {

    /**
     * Supplied by the constructor and returned by getServiceContext, so every controller lookup
     * uses this context's application context.
     */
    private Context context;
    public BaseService rootControler;

    public BaseService getRootControler(){
        return this.rootControler;
    }

    public ZaldeRiaServiceNewApi(Context context){
        this.context = context;
        // init runs straight away, so building an instance also schedules the job.
        init();
    }

    private void init(){

        // The field is always null when the constructor calls init, so the job is scheduled once
        // per instance.
        if(rootControler==null){
            rootControler = BaseService.get(getServiceContext().getApplicationContext());
            JobSchedulerTask.scheduleJob(this.context);
        }
    }

    /**
     * Shuts down in the same order as ZaldeRiaService.onDestroy. Queries made afterwards get a
     * controller back through BaseService.get, but they do not schedule the job again.
     */
    public void onDestroy() {
        Logs.getLogs(getServiceContext().getApplicationContext()).saveLogToFile("Service has been destoyed");
        NetworkListener tempNetworkListener = rootControler.initNetworkListener();
        tempNetworkListener.saveMobileData(null, getServiceContext().getApplicationContext());
        tempNetworkListener.saveWirelessData( getServiceContext().getApplicationContext());
        if(rootControler.getZaldeRiaNotification() != null)
            rootControler.getZaldeRiaNotification().shutdownObserver();
        tempNetworkListener.removeListenerWithTimer(getServiceContext().getApplicationContext());
        Database.getSingletonInstance(getServiceContext().getApplicationContext()).close();
        rootControler = null;
    }

    @Override
    public void requestMainActivityData(Handler refreshMainActivity) {
        // With no controller, the DataContext entities are still sent but without a refresh; slot
        // 0 is wireless and slot 1 is mobile.
        if(rootControler!=null){
            rootControler.refreshAllComponents(getServiceContext().getApplicationContext());
        }
        Entity[] result = new Entity[2];
        result[0] = (Entity) DataContext.getInstance(getServiceContext().getApplicationContext()).getWirelessEntity();
        result[1] = (Entity)DataContext.getInstance(getServiceContext().getApplicationContext()).getMobileEntity();

        Message msg = new Message();
        msg.obj = result;
        refreshMainActivity.sendMessage(msg);

    }
    public IApplicationEntity requestTop5Applications(Context context, boolean isAllTime){
        ApplicationEntity appEntity = new ApplicationEntity();
        if(rootControler!=null) {
            // A negative "KAPSD" value is turned into 0, while 0 and higher values are passed
            // through as read.
            int pID = new Preference(context).readInt("KAPSD");
            if (pID<0){
                rootControler.getStorageHandler().getTop5AppsForChart(appEntity, 0, isAllTime);
            }
            else rootControler.getStorageHandler().getTop5AppsForChart(appEntity, pID, isAllTime);

        }
        return  appEntity;
    }

    public IApplicationEntity requestApplications(Context context, boolean isAllApplication){
        ApplicationEntity appEntity = new ApplicationEntity();
        if(rootControler!=null){
            // The include and exclude handler serves the all-applications case without reading the
            // preference.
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
        // There is no API level check here, and the matching observers get the caller's context.
        if(rootControler!=null){
            for(IObserver ob: rootControler.getComponentsToUpdate()){
                if(ob instanceof ZaldeRiaNotification || ob instanceof ZaldeRiaUpdater || ob instanceof RefreshTraffic)
                    ob.update(context);
            }
        }
            return new Entity[]{
                    (Entity) DataContext.getInstance(getServiceContext().getApplicationContext()).getWirelessEntity(),
                    (Entity)DataContext.getInstance(getServiceContext().getApplicationContext()).getMobileEntity()
            };

    }

    @Override
    public IEntity[] getNetworkTrafficForPeriod(int periodID) {
        // The controller is rebuilt from the stored context's application context, and the
        // notification update uses the stored context.
        if(rootControler == null)
            rootControler = BaseService.get(getServiceContext().getApplicationContext());
        if(rootControler!=null && rootControler.getZaldeRiaNotification()!=null)
            rootControler.getZaldeRiaNotification().update(context);

        return rootControler.getStorageHandler().getNetworkTrafficForPeriod(periodID);
    }

    @Override
    public Application getAppTrafficDB(int applicationDatabaseID, int networkTypeID) {
        if(rootControler == null)
            rootControler = BaseService.get(getServiceContext().getApplicationContext());
        if(rootControler!=null && rootControler.getZaldeRiaNotification()!=null)
            rootControler.getZaldeRiaNotification().update(context);

        return rootControler.getStorageHandler().getAppTrafficDB(applicationDatabaseID,networkTypeID);
    }

    @Override
    public Application getAppTrafficRunning(Context context, Application app) {
        if(rootControler == null)
            rootControler = BaseService.get(getServiceContext().getApplicationContext());
        if(rootControler!=null && rootControler.getZaldeRiaNotification()!=null)
            rootControler.getZaldeRiaNotification().update(context);

        return rootControler.getStorageHandler().getAppTrafficRunning(app);
    }

    @Override
    public Application getTotalAppRunningTraffic(Context context) {
        if(rootControler == null)
            rootControler = BaseService.get(getServiceContext().getApplicationContext());
        if(rootControler!=null && rootControler.getZaldeRiaNotification()!=null)
            rootControler.getZaldeRiaNotification().update(context);

        return rootControler.getStorageHandler().getTotalAppRunningTraffic(context);
    }

    @Override
    public Application getTotalAppPeriodTraffic(Context context, int idPeriod) {
        if(rootControler == null)
            rootControler = BaseService.get(getServiceContext().getApplicationContext());
        if(rootControler!=null && rootControler.getZaldeRiaNotification()!=null)
            rootControler.getZaldeRiaNotification().update(context);

        return rootControler.getStorageHandler().getTotalAppDatabasePeriodTraffic(context,idPeriod);
    }



    @Override
    public ArrayList<Double> requestChartWeekApps(int appId) {
        // With no empty-list fallback, the result comes straight from the storage handler.
        if(rootControler == null)
            rootControler = BaseService.get(getServiceContext().getApplicationContext());
        return rootControler.getStorageHandler().requestChartWeekApps(appId);
    }

    @Override
    public ArrayList<Double> requestWeekMobile() {
        if(rootControler == null)
            rootControler = BaseService.get(getServiceContext().getApplicationContext());
        // Mobile week values come straight from the storage handler once a controller has been
        // obtained.
        return rootControler.getStorageHandler().requestWeekMobile();
    }

    @Override
    public ArrayList<Double> requestWeekWireless() {
        if(rootControler == null){
            // Braces aside, the lookup is the same as in the other queries: it runs only when the
            // field is null.
            rootControler = BaseService.get(getServiceContext().getApplicationContext());
        }
        return rootControler.getStorageHandler().requestWeekWireless();
    }

    @Override
    public Context getServiceContext() {
        return this.context;
    }

    /**
     * Returns null whatever the name, since this object has no system services.
     */
    @Override
    public Object getSystemService(String name) {
        return null;
    }

    @Override
    public ArrayList<ArrayList> requestMonthMobile() {
        // The month, total and billing queries return the storage handler's nested lists directly,
        // each with the same lazy controller lookup.
        if(rootControler == null)
            rootControler = BaseService.get(getServiceContext().getApplicationContext());
        return rootControler.getStorageHandler().requestMonthMobile();
    }

    @Override
    public ArrayList<ArrayList> requestTotal() {
        if(rootControler == null)
            rootControler = BaseService.get(getServiceContext().getApplicationContext());
        return rootControler.getStorageHandler().requestTotal();
    }

    @Override
    public ArrayList<ArrayList> requestPeriodBilling() {
        if(rootControler == null)
            rootControler = BaseService.get(getServiceContext().getApplicationContext());
        return rootControler.getStorageHandler().requestPeriodBilling();
    }
}
