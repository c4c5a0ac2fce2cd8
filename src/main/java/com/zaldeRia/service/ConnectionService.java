/*
 * Starts ZaldeRiaService and binds to it, then hands out the service object once Android reports
 * the connection. bindService must run first, because it sets the intent used to stop the service.
 * onServiceConnected fills the service and sets the bound flag that both unbind methods check.
 */
package com.zaldeRia.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaldeRia.util.Logs;
import com.zaldeRia.util.Semaphore;

/**
 * Binds an activity to ZaldeRiaService. Instances come only from getConnectionService.
 */
public class ConnectionService implements ServiceConnection{

	private Semaphore semaphore = new Semaphore();
	private Intent intent;
	private Activity serviceActivity;
	private Context context;
	
	private ZaldeRiaService zaldeRiaService;
	private boolean mBound = false;
	private final Object object = new Object();

	
	private ConnectionService (Context c,Activity a){
		context = c;
		serviceActivity = a;
		
	}

	/**
	 * Starting before binding keeps the service alive after unbinding until stopService is called.
	 */
	public void bindService(){
		
		
		intent = new Intent(serviceActivity, ZaldeRiaService.class);
		
		serviceActivity.startService(intent);
		context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		
		try {
			semaphore.release();
		} catch (InterruptedException e) {
			Logs.getLogs(context).saveExceptionToFile(e);
		}


	}

	/**
	 * Unbinds only when bound and c is non-null; stopping happens separately whenever bindService
	 * has set the intent.
	 */
	public void unbindStopService(Context c, boolean stopService){
		if(mBound)
			if(c!=null){
				c.unbindService(this);
				mBound = false;
			}
		if(stopService)
			if(intent!=null){
				serviceActivity.stopService(intent);

			}
	}
	
	public void unbindService (){

		if(mBound){
			context.unbindService(this);
			mBound = false;
		}
	}

	public static ConnectionService getConnectionService (Context c,Activity a){
		return new ConnectionService(c, a);

	}

	/**
	 * Null until onServiceConnected has run, and not cleared on disconnect.
	 */
	public ZaldeRiaService getService(){
		return zaldeRiaService;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		// The service must return a ZaldeRiaService.MyBinder, or this cast throws.
		zaldeRiaService = ((ZaldeRiaService.MyBinder) service).getMyService();
		mBound = true;
		semaphore.take();

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mBound = false;
	}





}
