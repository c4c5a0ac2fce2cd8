package com.zaldeRia.database;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;
import com.zaldeRia.apps.AndroidApplications;
import com.zaldeRia.base.AppTrafficUnit;
import com.zaldeRia.base.Application;
import com.zaldeRia.base.Type;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.Preference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Reads per-app traffic from the Apptraffic table and from the saved per-uid snapshots. The
 * per-type totals are put into an Application.
 */
@SuppressWarnings("ucd")
public class StorageHandler implements IStorageHandler {

	/**
	 * This is set only by the first startApplicationCounting call. getAppTrafficRunning and
	 * getAppTrafficDB read it, so that call must come first.
	 */
	private Context context;
	/**
	 * Static and shared by all instances. The database queries below call it, so it must be set
	 * before they run.
	 */
	private static IAppsHandler appsHandler;
	
	/**
	 * Startujemy zbieranie transferu z poszczegolnych aplikacji
	 * 
	 * @param type - typ
	 * @param context - kontekst aplikacji
	 */
	public void startApplicationCounting(Type type, Context context){
		// The first context is kept, and later calls never replace it.
		if(this.context == null){
			this.context = context;
		}
		new AsyncStartCountingApplications().execute(type.toString());
	}

	/**
	 * Zakonczenie zbierania transferu z poszczegolnych aplikacji
	 * 
	 * @param type - typ
	 */
	public void stopApplicationCounting(Type type){
		new AsyncStopCountingApplications().execute(type.toString());
	}
	
	/**
	 * Calkowity ruch danych aplikacji zapisany w bazie za podany okres
	 * 
	 * @param context - kontekst aplikacji
	 * @param period  - liczba dni wstecz
	 */
	public Application getTotalAppDatabasePeriodTraffic(Context context, int period){
		// Totals start at zero, so with no matching rows an all-zero result is returned.
		Application application = new Application(0, null, null);
		Date date = new Date();
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		// A period of 7 moves the cutoff seven days back. The whole cutoff day counts, because
		// updstmp is compared as text with >= against its yyyy-MM-dd form.
		cal.add(Calendar.DAY_OF_YEAR, -period);
		
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = dateFormat.format(cal.getTime());
		
		// Only rows with key "D" are summed, giving one row per type.
		String select = "SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"+dateString+"' group by type";
		 Cursor rows = appsHandler.getRawNetworkEntry(select);
		 while (rows.moveToNext()) {
			long fajsa = rows.getLong(0);
	        long fajre = rows.getLong(1);
	        String type = rows.getString(2);
	        // Rows whose type is neither MOBILE nor WIFI are ignored.
	        if(type.equals(Type.MOBILE.toString())){
	        	application.setMobileReceivedTransfer(Math.round(fajre*100)/100);
	        	application.setMobileSentTransfer(Math.round(fajsa*100)/100);
	        }else if(type.equals(Type.WIFI.toString())){
	        	application.setWirelessReceivedTransfer(Math.round(fajre*100)/100);
	        	application.setWirelessSentTransfer(Math.round(fajsa*100)/100);
	        }
		 }
		return application;
	}
	
	/**
	 * Calkowity ruch danych po aplikacjach, które liczymy narazie
	 * 
	 * @param context    - kontekst aplikacji
	 */
	public Application getTotalAppRunningTraffic(Context context){
		Application application = new Application(0, null, null);
		Preference preference = new Preference(context);
		boolean stateWS = preference.readString("WS").equals("C"); // czy liczymy ruch internetu w wifi
		boolean stateMS = preference.readString("MS").equals("C"); // czy liczymy ruch internetu w gsm
		if(stateWS || stateMS){
			Preference preferencesWifi = null;
			// With both flags on, the wifi store is read. The gsm store is read only when just
			// mobile counting is on.
			if(stateWS){
				preferencesWifi = new Preference(context, "appstraffic");
			}else if(stateMS){
				preferencesWifi = new Preference(context, "appstrafficgsm");
			}
			AndroidApplications androidApplications = new AndroidApplications();
			int[] uidTab = androidApplications.LoadUidInfo(false, context);
			AppTrafficUnit appTrafficUnit = null;
			// At most 301 uids are checked, since k runs from 0 to 300.
			for (int k = 0; k < uidTab.length && k <= 300; k++) {
			    // s stays empty unless the stored unit has a non-negative uid and a type matching
			    // an enabled flag. An empty s skips the uid.
			    String s = "";
			    try {
			    	appTrafficUnit = (AppTrafficUnit) preferencesWifi.readObject(String.valueOf(uidTab[k]), AppTrafficUnit.class);
			    	if(stateMS  && appTrafficUnit != null && appTrafficUnit.getUid() >= 0 && appTrafficUnit.getType() != null && appTrafficUnit.getType().equals("M")){
			    		s = String.valueOf(appTrafficUnit.getUid());
			    	}else if(stateWS  && appTrafficUnit != null && appTrafficUnit.getUid() >= 0 && appTrafficUnit.getType() != null && appTrafficUnit.getType().equals("W")){
			    		s = String.valueOf(appTrafficUnit.getUid());
			    	}
			    	if (s.length() > 0) { 
			    		long www = Device.getInstance(context).readUidReceivedData(appTrafficUnit.getUid(), context);
			    		long wwwf = Device.getInstance(context).readUidSentData(appTrafficUnit.getUid(), context);
			    		
			    		// liczymy przyrost tylko gdy oba liczniki wzrosly od zapisanej wartosci
			    		if (www > appTrafficUnit.getValueReceived() && wwwf > appTrafficUnit.getValueSent()) {
			    			www = www - appTrafficUnit.getValueReceived();
			    			wwwf = wwwf - appTrafficUnit.getValueSent();
			    		}else if (www >= appTrafficUnit.getValueReceived() || wwwf >= appTrafficUnit.getValueSent()){
			    			www = 0;
			    			wwwf = 0;
			    		}else{
			    			www = 0;
			    			wwwf = 0;
			    		}
			    		// Mobile is checked first, so with both flags on the deltas go to the
			    		// mobile fields.
			    		if(stateMS){
			    			application.setMobileSentTransfer(application.getMobileSentTransfer() + wwwf);
			    			application.setMobileReceivedTransfer(application.getMobileReceivedTransfer() + www);
			    		}else if(stateWS){
			    			application.setWirelessSentTransfer(application.getWirelessSentTransfer() + wwwf);
			    			application.setWirelessReceivedTransfer(application.getWirelessReceivedTransfer() + www);
			    		}
			    	}
			    } catch (Exception e) {
			    	Log.d("BLAD", e.getMessage(), e.getCause());
			    	Logs logs = Logs.getLogs(context);
			    	logs.saveExceptionToFile(e);
			    }
			}
		}
		return application;
	}
	
	/**
	 * Live traffic for one app since its saved snapshot. It uses the context stored by
	 * startApplicationCounting.
	 */
	public Application getAppTrafficRunning(Application program){
		int uid = program.getUid();
		Application receivedApplication = new Application(0, null, null);
		Preference preference = new Preference(context);
		boolean stateWS = preference.readString("WS").equals("C"); // czy liczymy ruch internetu w wifi
		boolean stateMS = preference.readString("MS").equals("C"); // czy liczymy ruch internetu w gsm
		AppTrafficUnit appTrafficUnit = null;
		Preference preferencesWifi = null;
		if(stateWS){
			preferencesWifi = new Preference(context, "appstraffic");
		}else if(stateMS){
			preferencesWifi = new Preference(context, "appstrafficgsm");
		}
		
		// preferencesWifi is null only when both flags are off, and this check keeps it from being
		// used then.
		if(stateMS || stateWS){
			appTrafficUnit = (AppTrafficUnit) preferencesWifi.readObject(Integer.toString(uid), AppTrafficUnit.class);
			long wwwfTemp = Device.getInstance(context).readUidSentData(uid, context);
			long wwwTemp = Device.getInstance(context).readUidReceivedData(uid, context);
			// With no snapshot for the uid, its traffic stays zero.
			if(appTrafficUnit != null){
				long wwwf = wwwfTemp - appTrafficUnit.getValueSent();
				long www = wwwTemp - appTrafficUnit.getValueReceived();
				// If either counter dropped below its snapshot, nothing is recorded.
				if(www >= 0 && wwwf >= 0){
					if(stateMS){
						receivedApplication.setMobileReceivedTransfer(Math.round(www*100)/100);
						receivedApplication.setMobileSentTransfer(Math.round(wwwf*100)/100);
					}else if(stateWS){
						receivedApplication.setWirelessReceivedTransfer(Math.round(www*100)/100);
						receivedApplication.setWirelessSentTransfer(Math.round(wwwf*100)/100);
					}															
				}
			}
		}
		PackageManager pm = context.getPackageManager();
		String[] s = pm.getPackagesForUid(uid);
		
		// dla YouTube doliczamy ruch z uid 1013
		if(s != null && s[0].equals("com.google.android.youtube") && (stateMS || stateWS)) {
			// Traffic from uid 1013 is added only when it has its own snapshot and both its deltas
			// are non-negative.
			appTrafficUnit = (AppTrafficUnit) preferencesWifi.readObject(Integer.toString(1013), AppTrafficUnit.class);														
			long weqWT = Device.getInstance(context).readUidSentData(1013, context);
			long weqRT = Device.getInstance(context).readUidReceivedData(1013, context);
			if(appTrafficUnit != null){
				long weqW = weqWT - appTrafficUnit.getValueSent();
				long weqR = weqRT - appTrafficUnit.getValueReceived();
				if(weqW >= 0 && weqR >= 0){
					if(stateMS){
						receivedApplication.setMobileReceivedTransfer(receivedApplication.getMobileReceivedTransfer() + Math.round(weqR*100)/100);
						receivedApplication.setMobileSentTransfer(receivedApplication.getMobileSentTransfer() + Math.round(weqW*100)/100);
					}else if(stateWS){
						receivedApplication.setWirelessReceivedTransfer(receivedApplication.getWirelessReceivedTransfer() + Math.round(weqR*100)/100);
						receivedApplication.setWirelessSentTransfer(receivedApplication.getWirelessSentTransfer() + Math.round(weqW*100)/100);
					}																
				}
			}
		}
		
		return receivedApplication;
	}
	
	public Application getAppTrafficDB(int uid, int numberOfDays){
		Application receivedApplication = new Application(0, null, null);
		// Declared outside the try so that the finally block can close it.
		Cursor rows = null;
		
		try {
			Date date = new Date();
			Calendar cal = new GregorianCalendar();
			cal.setTime(date);
			cal.add(Calendar.DAY_OF_YEAR, -numberOfDays);
			
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = dateFormat.format(cal.getTime());
			
			// This is the same daily sum as the period total, limited to one uid.
			String select = "SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"+dateString+"' and uid=\""+uid+"\" GROUP BY type";
			rows = appsHandler.getRawNetworkEntry(select);
			while (rows.moveToNext()) {
				long fajsa = rows.getLong(0);
		        long fajre = rows.getLong(1);
		        String type = rows.getString(2);
		        if(type.equals(Type.MOBILE.toString())){
		        	receivedApplication.setMobileReceivedTransfer(Math.round(fajre*100)/100);
		        	receivedApplication.setMobileSentTransfer(Math.round(fajsa*100)/100);
		        }else if(type.equals(Type.WIFI.toString())){
		        	receivedApplication.setWirelessReceivedTransfer(Math.round(fajre*100)/100);
		        	receivedApplication.setWirelessSentTransfer(Math.round(fajsa*100)/100);
		        }
			}
			
			PackageManager pm = context.getPackageManager();
			String[] s = pm.getPackagesForUid(uid);
			
			// dla YouTube doliczamy ruch z uid 1013
			if(s != null && s[0].equals("com.google.android.youtube")) {														
				select = "SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"+dateString+"' and uid=\""+1013+"\" GROUP BY type";
				// The first cursor is closed here, because the finally block sees only the last
				// one assigned.
				rows.close();
				rows = appsHandler.getRawNetworkEntry(select);
				while (rows.moveToNext()) {
					long weqW = rows.getLong(0);
					long weqR = rows.getLong(1);
					String type = rows.getString(2);
					if(type.equals(Type.MOBILE.toString())) {
						receivedApplication.setMobileReceivedTransfer(receivedApplication.getMobileReceivedTransfer() + Math.round(weqR*100)/100);
						receivedApplication.setMobileSentTransfer(receivedApplication.getMobileSentTransfer() + Math.round(weqW*100)/100);									
					} else if (type.equals(Type.WIFI.toString())) {
						receivedApplication.setWirelessReceivedTransfer(receivedApplication.getWirelessReceivedTransfer() + Math.round(weqR*100)/100);
						receivedApplication.setWirelessSentTransfer(receivedApplication.getWirelessSentTransfer() + Math.round(weqW*100)/100);										
					}
				}									
			}
		} catch (Exception e) {
			// On failure the totals gathered so far are still returned.
			Logs logs = Logs.getLogs(context);
			logs.saveExceptionToFile(e);
		} finally {
			if(rows != null && !rows.isClosed())
				rows.close();
		}
		
		return receivedApplication;
	}
}
