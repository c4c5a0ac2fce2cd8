/*
 * Computes mobile and wireless traffic totals since a given day. Each total is the sum stored in
 * the database plus the amount the device has counted since the start value recorded in
 * DataContext. context and networkHandler must be set before use. The method runs raw queries
 * through networkHandler and closes each cursor itself. Exceptions are logged, and a failed query
 * or an empty cursor leaves that entity's period total unset.
 */
package com.zaldeRia.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.Entity;
import com.zaldeRia.interfaces.IEntity;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Logs;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseHandler{
	Context context;
	/**
	 * Must be assigned before getNetworkTrafficForPeriod, which calls getRawNetworkEntry on it.
	 */
	protected INetworkHandler networkHandler;
	public IEntity[] getNetworkTrafficForPeriod(Date date){
		
		Entity mobile = new Entity("M");
		Entity wireless = new Entity("W");
		
		// tworzenie kursora
		Cursor cursor = null;
		// Stamps compare as yyyy-MM-dd text, so rows stamped on this day or later are counted.
		String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(date);			
		// The live device total is mobile received plus sent; minus the stored start value it
		// gives unsaved traffic, for example 5000 now and 3000 at start leaves 2000.
		long deviceAmount = Device.getInstance(context).readMobileReceivedData()+Device.getInstance(context).readMobileSentData();
		long dataDiffrence = deviceAmount-DataContext.getInstance(context).getMobileStartTransfer();
		long mobileTransfer = 0;
		// When the device total is at or below the start value, mobileTransfer stays 0.
		if(dataDiffrence > 0){
			mobileTransfer = deviceAmount-DataContext.getInstance(context).getMobileStartTransfer();
		}
		
		try{ 			
			// sqlQuery        
		    String sqlQuery = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\""
		    	+" and type IN ('M')"+" and updstmp >= '"+dateStr+"'";
			cursor = networkHandler.getRawNetworkEntry(sqlQuery);    	
			if(cursor.moveToFirst()){
				String sum = String.valueOf(cursor.getLong(0));
				try{
					if(sum != null){
						// The stored sum plus the live transfer, for example 10000 saved bytes and
						// 2000 live gives 12000.
						mobile.setAccountPeriodMonth(Long.parseLong(sum)+mobileTransfer);
					}else{
						mobile.setAccountPeriodMonth(mobileTransfer);
					}
				}catch(NumberFormatException e){
					mobile.setAccountPeriodMonth(mobileTransfer);
					Logs.getLogs(context).saveExceptionToFile(e);
				}     	
	        }
		}catch(Exception e){
			Log.d("BLAD", e.getMessage(), e.getCause());
			Logs.getLogs(context).saveExceptionToFile(e);
		}finally{
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}        				
		}
		
		//roznica dla wifi		
		long wirelessData = Device.getInstance(context).readWirelessData();		
		long wirelessTransfer = 0;
		// Unlike the mobile case, a reading below the start value lowers the start to that
		// reading, so later differences count from the new base.
		if(wirelessData > DataContext.getInstance(context).getWirelessStartTransfer()){
			wirelessTransfer = wirelessData - DataContext.getInstance(context).getWirelessStartTransfer();
			
		}else if(wirelessData < DataContext.getInstance(context).getWirelessStartTransfer()){
			DataContext.getInstance(context).setWirelessStartTransfer(wirelessData);
		}		
		
		cursor = null;		
		try{			
			// sqlQuery        
		    String sqlQuery = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\""
		    +" and type IN ('W')"+" and updstmp >= '"+dateStr+"'";		        
			cursor = networkHandler.getRawNetworkEntry(sqlQuery);    	
			if(cursor.moveToFirst()){
				String sum = String.valueOf(cursor.getLong(0));
				try{
					if(sum != null){
						wireless.setAccountPeriodMonth(Long.parseLong(sum)+wirelessTransfer);
					}else{
						wireless.setAccountPeriodMonth(wirelessTransfer);
					}
				}catch(NumberFormatException e){
					wireless.setAccountPeriodMonth(wirelessTransfer);
					Logs.getLogs(context).saveExceptionToFile(e);
				}     	
	        }
		}catch(Exception e){
			Log.d("BLAD", e.getMessage(), e.getCause());
			Logs.getLogs(context).saveExceptionToFile(e);
		}finally{			
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}	        				
		}
		
		// Wireless is first and mobile second; callers read the array in that order.
		return new Entity[]{wireless,mobile};
	}
}
