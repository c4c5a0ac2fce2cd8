package com.zaldeRia.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zaldeRia.ZaldeRia;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.Entity;
import com.zaldeRia.interfaces.IEntity;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.Preference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class StorageHandler implements IStorageHandler{
	
	private Context context;
	/**
	 * Only getNetworkTrafficForPeriod uses this field; the other methods build a local
	 * NetworkHandler under the same name.
	 */
	private static INetworkHandler networkHandler;
	/**
	 * These values are kept between calls. When the mobile counter is not above its start value,
	 * the session value from an earlier call is used again.
	 */
	private long WIRELESS_VALUE_TO_SAVE = 0,
			MOBILE_VALUE_SESSION = 0;
	
	/**
	 * Sums the stored day traffic of the last {@code period} days and adds the
	 * traffic of the running session. Returns the wireless entity first, then the mobile one.
	 */
	@Override
	public IEntity[] getNetworkTrafficForPeriod(int period) {
		
		Entity mobileEntity = new Entity("M");
		Entity wirelessEntity = new Entity("W");
		
		Date date = new Date();
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR, -period);
		// yyyy-MM-dd strings sort in date order, so the string comparisons on updstmp in the
		// queries act as date comparisons. Every date string used against updstmp must keep this
		// pattern.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		String dateFrom = format.format(cal.getTime());
		long currVal = Device.getInstance(context).readMobileReceivedData()
				+ Device.getInstance(context).readMobileSentData();
		
		// Only a positive difference replaces the session value.
		if((currVal - DataContext.getInstance(context).getMobileStartTransfer()) > 0){
			MOBILE_VALUE_SESSION = (currVal - DataContext.getInstance(context).getMobileStartTransfer());
		}
		
		Cursor cursor = null;
		try {
			cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC "
					+ "WHERE key = \"DAY_TRAFFIC\" and type IN ('M') "
					+ "and updstmp >= '"+dateFrom+"'");
			// SUM over no rows is NULL, which getLong reads as 0, so the stored part adds nothing
			// and the session value stands alone.
			if(cursor.moveToFirst()){
				String sum = String.valueOf(cursor.getLong(0));
				try {
					if(sum != null)
						mobileEntity.setAccountPeriodMonth(Long.parseLong(sum)+ MOBILE_VALUE_SESSION) ;
					else
						mobileEntity.setAccountPeriodMonth(MOBILE_VALUE_SESSION) ;
				}
				catch (NumberFormatException e) {
					mobileEntity.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
					Logs.getLogs(context).saveExceptionToFile(e);
				}
			}
		}
		catch(Exception e){
		   	Log.d("BLAD", e.getMessage(),e.getCause());  
		   	Logs.getLogs(context).saveExceptionToFile(e);
		   }
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		long wirelessData = Device.getInstance(context).readWirelessData();
		// Equal values give a session of 0.
		if(wirelessData > DataContext.getInstance(context).getWirelessStartTransfer())
			WIRELESS_VALUE_TO_SAVE =  wirelessData - DataContext.getInstance(context).getWirelessStartTransfer();
		
		else if (wirelessData < DataContext.getInstance(context).getWirelessStartTransfer()){
  			    // counter is below the saved start value: start the session again from it
  			    DataContext.getInstance(context).setWirelessStartTransfer(wirelessData);
  			    WIRELESS_VALUE_TO_SAVE = 0;
  		    }
  			else
  			WIRELESS_VALUE_TO_SAVE = 0;
		
		try {
			cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC "
					+ "WHERE key = \"DAY_TRAFFIC\" and type IN ('W') "
					+ "and updstmp >= '"+dateFrom+"'");
			if(cursor.moveToFirst()){
				String sum = String.valueOf(cursor.getLong(0));
				try {
					if(sum != null)
						wirelessEntity.setAccountPeriodMonth(Long.parseLong(sum)+ WIRELESS_VALUE_TO_SAVE) ;
					else
						wirelessEntity.setAccountPeriodMonth(WIRELESS_VALUE_TO_SAVE) ;
				}
				catch (NumberFormatException e) {
					wirelessEntity.setAccountPeriodMonth(WIRELESS_VALUE_TO_SAVE);
					Logs.getLogs(context).saveExceptionToFile(e);
				}
			}
		}
		catch(Exception e){
		   	Log.d("BLAD", e.getMessage(),e.getCause());  
		   	Logs.getLogs(context).saveExceptionToFile(e);
		   }
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		return new Entity[]{wirelessEntity,mobileEntity};
	}
	
	/**
	 * Returns a mobile list, a wireless list and, only when preference KHE is "Y", a hotspot list.
	 * Each holds this month up to yesterday plus today, then the previous calendar month.
	 */
	@Override
	public ArrayList<ArrayList> requestMonthMobile() {
		
		ArrayList<ArrayList> result = new ArrayList<ArrayList>();
		ArrayList<Double> actualMonth = new ArrayList<Double>();
		ArrayList<Double> wirelessMonth = new ArrayList<Double>();
		ArrayList<Double> hotspotMonth = new ArrayList<Double>();
		Preference pref = new Preference(ZaldeRia.getInstance());
		// Rows whose type equals this trimmed, lower-cased value count as hotspot traffic.
		String packageName  = pref.readString("KHN").trim().toLowerCase();
		String hotspot = pref.readString("KHE");
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Cursor cursor = null;
		try {
			Date date = new Date();
			Calendar startActualMonth = new GregorianCalendar();
			startActualMonth.setTime(date);
			startActualMonth.set(Calendar.DAY_OF_MONTH,1);
			String startActualMonthStr = format.format(startActualMonth.getTime());
			
			Calendar startPreviousMonth = new GregorianCalendar();
			// day first, so a long current month does not roll the previous month over
			startPreviousMonth.set(Calendar.DAY_OF_MONTH,1);
			// In January this sets month -1, which the lenient calendar turns into December of the
			// previous year.
			startPreviousMonth.set(Calendar.MONTH,date.getMonth()-1);
			String previousMonthStr =format.format(startPreviousMonth.getTime());
			
			startPreviousMonth.set(Calendar.DAY_OF_MONTH,1);
			String startPreviousMonthStr = format.format(startPreviousMonth.getTime());
			
			NetworkHandler networkHandler = new NetworkHandler(context.getApplicationContext());
			
			Calendar yesterday = new GregorianCalendar();
			yesterday.setTime(date);
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			String yesterdayStr =format.format(yesterday.getTime());
			
			// Today is left out of the stored rows and comes from the DataContext day traffic
			// instead. On the first of a month, yesterday lies before the month start, so no row
			// matches and the fallback below supplies today alone.
			cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and " +
													  "updstmp >='"+startActualMonthStr+"' and " +
													  "updstmp <='"+yesterdayStr+"' " +
									                  "GROUP BY TYPE ");
			// GROUP BY TYPE yields at most one row per type, so each list gains at most one value
			// per query.
			while (cursor.moveToNext()) {
	            String value = String.valueOf(cursor.getLong(0));
	            String key = cursor.getString(1);
	            
	            if(key != null && key.compareTo("M") == 0)
	            	actualMonth.add(Double.parseDouble(value) + DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());
	            else if (key != null && key.compareTo("W") == 0)
	            	wirelessMonth.add(Double.parseDouble(value) + DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());
	             else if (key != null && key.compareTo(packageName) == 0 && hotspot.equals("Y"))
	            	hotspotMonth.add(Double.parseDouble(value) + DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday());
	        }
		   	// Element 0 must exist before the second query so that its value lands at index 1.
		   	// With no rows it holds today's traffic only.
		   	if(actualMonth.isEmpty())
		   		actualMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic()));
		   	if(wirelessMonth.isEmpty())
		   		wirelessMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic()));
		   	if(hotspotMonth.isEmpty() && hotspot.equals("Y"))
		   		hotspotMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday()));
		   	
		   	cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and " +
					  								  "updstmp >='"+startPreviousMonthStr+"' and " +
					  								  "updstmp <'"+startActualMonthStr+"' " +
					  								  "GROUP BY TYPE");
		   	while (cursor.moveToNext()) {
	            String value = String.valueOf(cursor.getLong(0));
	            String key = cursor.getString(1);
	            
	            if(key != null && key.compareTo("M") == 0)
		            	actualMonth.add(Double.parseDouble(value));
		        else if (key != null && key.compareTo("W") == 0)
		            	wirelessMonth.add(Double.parseDouble(value));
		           else if (key != null && key.compareTo(packageName) == 0 && hotspot.equals("Y"))
		           	    hotspotMonth.add(Double.parseDouble(value) + DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday());
		   	        }
		   	// Size 1 means the previous window had no rows. Adding 0.00 keeps index 1 present, so
		   	// each list ends as [current, previous].
		   	if(actualMonth.size() == 1)
		   		   actualMonth.add(0.00);
		   	if(wirelessMonth.size() == 1)
		   		   wirelessMonth.add(0.00);
		   	if(hotspotMonth.size() == 1 && hotspot.equals("Y"))
		   		   hotspotMonth.add(0.00);
		   		
		}
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		result.add(actualMonth);
		result.add(wirelessMonth);
		if(hotspot.equals("Y"))
			result.add(hotspotMonth);
		return result;
	}
	
    /**
     * Returns one mobile and one wireless list, each with a single value: every stored day up to
     * yesterday plus today's traffic.
     */
    @Override
    public ArrayList<ArrayList> requestTotal() {
		
		ArrayList<ArrayList> result = new ArrayList<ArrayList>();
		ArrayList<Double> actualMonth = new ArrayList<Double>();
		ArrayList<Double> wirelessMonth = new ArrayList<Double>();
		Cursor cursor = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			
			NetworkHandler networkHandler = new NetworkHandler(context.getApplicationContext());
			
			Calendar yesterday = new GregorianCalendar();
			yesterday.setTime(date);
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			String yesterdayStr =format.format(yesterday.getTime());
			
			// HAVING TYPE NOT NULL drops rows without a type; types other than M and W are read
			// and ignored.
			cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" AND " +
		                  							  "updstmp<='"+yesterdayStr+"' GROUP BY TYPE HAVING TYPE NOT NULL");
			while (cursor.moveToNext()) {
	            String key = cursor.getString(1);
	            String value = String.valueOf(cursor.getLong(0));
	            
	            if(key != null && key.compareTo("M") == 0)
	            	actualMonth.add(Double.parseDouble(value) +DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());
	            else if (key != null && key.compareTo("W") == 0)
	            	wirelessMonth.add(Double.parseDouble(value) + DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());
	        }
		   	if(actualMonth.isEmpty())
		   		actualMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic()));
		   	if(wirelessMonth.isEmpty())
		   		wirelessMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic()));
		   	
		}
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		result.add(actualMonth);
		result.add(wirelessMonth);
		return result;
	}
    
    /**
     * Same shape as requestMonthMobile, but the windows start at the stored billing period start
     * instead of the first of the month. An empty start returns an empty outer list.
     */
    @Override
    public ArrayList<ArrayList> requestPeriodBilling() {
		
		ArrayList<ArrayList> result = new ArrayList<ArrayList>();
		ArrayList<Double> actualMonth = new ArrayList<Double>();
		ArrayList<Double> wirelessMonth = new ArrayList<Double>();
		ArrayList<Double> hotspotMonth = new ArrayList<Double>();
		Preference pref = new Preference(ZaldeRia.getInstance());
		String packageName = pref.readString("KHN").trim().toLowerCase();
		String hotspot = pref.readString("KHE");
		Cursor cursor = null;
		
		NetworkHandler networkHandler = new NetworkHandler(context.getApplicationContext());
   
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String startPeriod = DataContext.getInstance(ZaldeRia.getInstance()).getMobileDateAccountPeriod();
			Calendar cal = new GregorianCalendar();
			Date date = new Date();
			cal.setTime(date);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			String actualDate = format.format(cal.getTime());
			// startPeriod is compared as a string against updstmp, so it must be in yyyy-MM-dd
			// form. If it cannot be parsed, the parse below throws after the first window is
			// already collected.
			if(startPeriod.length() > 0){
				
			cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and " +
													  "updstmp >='"+startPeriod+"' AND " +
													  "updstmp<='"+actualDate+"' " +
									                  "GROUP BY TYPE ");
			while (cursor.moveToNext()) {
	            String value = String.valueOf(cursor.getLong(0));
	            String key = cursor.getString(1);
	            
	            if(key != null && key.compareTo("M") == 0)
	            	actualMonth.add(Double.parseDouble(value) +DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic());
	            else if (key != null && key.compareTo("W") == 0)
	            	wirelessMonth.add(Double.parseDouble(value) +DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic());
	             else if (key != null && key.compareTo(packageName) == 0 && hotspot.equals("Y"))
	            	hotspotMonth.add(Double.parseDouble(value) +DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday());
	        }
		   	if(actualMonth.isEmpty())
		   		actualMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getMobileEntity().getDayTraffic()));
		   	if(wirelessMonth.isEmpty())
		   		wirelessMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getDayTraffic()));
		  	// This list is filled even when KHE is not "Y", but it is returned only under "Y".
		  	if(hotspotMonth.isEmpty())
			   	hotspotMonth.add(Double.valueOf(DataContext.getInstance(context.getApplicationContext()).getWirelessEntity().getHotspotToday()));
			
			Date previous = format.parse(startPeriod);
			Calendar prevCal = new GregorianCalendar();
			// Only the month comes from the period start, one earlier; the year and day stay
			// today's. A start in January gives month -1, which rolls to December of the year
			// before today's year.
			prevCal.set(Calendar.MONTH, previous.getMonth() - 1);
			String monthPrevious = format.format(prevCal.getTime());
			
			cursor =networkHandler.getRawNetworkEntry("SELECT SUM(VALUE), type FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and " +
					  								  "updstmp >='"+monthPrevious+"' and " +
					  								  "updstmp <'"+startPeriod+"' " +
					  								  "GROUP BY TYPE");
		   	while (cursor.moveToNext()) {
	            String value = String.valueOf(cursor.getLong(0));
	            String key = cursor.getString(1);
	            
	            if(key != null && key.compareTo("M") == 0)
		            	actualMonth.add(Double.parseDouble(value));
		        else if (key != null && key.compareTo("W") == 0)
		            	wirelessMonth.add(Double.parseDouble(value));
		           else if (key != null && key.compareTo(packageName) == 0 && hotspot.equals("Y"))
		           	    hotspotMonth.add(Double.parseDouble(value));
		   	        }
		   	if(actualMonth.size() == 1)
		   		   actualMonth.add(0.00);
		   	if(wirelessMonth.size() == 1)
		   		   wirelessMonth.add(0.00);
		   	if(hotspotMonth.size() == 1 && hotspot.equals("Y"))
		   		   hotspotMonth.add(0.00);
		   	
		   	}
			else
				return new ArrayList<ArrayList>();
		}
		catch (ParseException e) {
			// an unreadable period start keeps the values collected so far
		}
		finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		result.add(actualMonth);
		result.add(wirelessMonth);
		if(hotspot.equals("Y"))
			result.add(hotspotMonth);
		return result;
	}
}
