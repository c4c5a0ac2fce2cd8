package com.zaldeRia.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import com.zaldeRia.apps.AndroidApplications;
import com.zaldeRia.base.AppTrafficUnit;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.Preference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Builds seven-day traffic series from stored daily rows plus live counters, and runs the
 * background tasks that set and fold per-app counter baselines.
 */
@SuppressLint("SimpleDateFormat")
public class StorageHandler implements IStorageHandler{
	private Context context;
	private static IAppsHandler appsHandler;	
		
	 public ArrayList<Double> requestChartWeekApps(int Uid) {
		long trafficToday = 0;
		String[] pkg = context.getPackageManager().getPackagesForUid(Uid);
		Preference mobile = new Preference(context);
		// Each network's live part is included only when its stored flag reads "C".
		boolean W = mobile.readString("WS").equals("C");		
		boolean G = mobile.readString("MS").equals("C");		
		
		if (W) {
			Preference appsWireless = new Preference(context, "appstraffic");
			AppTrafficUnit appTraffic = (AppTrafficUnit) appsWireless.readObject(Integer.toString(Uid), AppTrafficUnit.class);			
			long sent = Device.getInstance(context).readUidSentData(Uid, context);
			long recv = Device.getInstance(context).readUidReceivedData(Uid, context);
			if (appTraffic != null) {
				// Today's part is the live per-uid counter minus the snapshot stored in
				// "appstraffic", sent plus received. With no snapshot it stays 0.
				trafficToday = (Math.round((sent - appTraffic.getValueSent()) * 100)) / 100 + (Math.round((recv- appTraffic.getValueReceived()) * 100)) / 100;
			}
			// YouTube traffic is also counted under uid 1013
			if (pkg != null && pkg[0].equals("com.google.android.youtube")) {
				AppTrafficUnit appTraffic2 = (AppTrafficUnit) appsWireless.readObject(Integer.toString(1013), AppTrafficUnit.class);
				long sent2 = Device.getInstance(context).readUidSentData(1013, context);
				long recv2 = Device.getInstance(context).readUidReceivedData(1013, context);
				if (appTraffic2 != null) {
					trafficToday += (Math.round((sent2 - appTraffic2.getValueSent()) * 100)) / 100 + (Math.round((recv2- appTraffic2.getValueReceived()) * 100)) / 100;
				}
			}	
		}
		
		if(G){
			Preference appsMobile = new Preference(context, "appstrafficgsm");			
			AppTrafficUnit appTraffic = (AppTrafficUnit) appsMobile.readObject(Integer.toString(Uid), AppTrafficUnit.class);			
			// Reads the same per-uid counters as the wireless block but subtracts the
			// "appstrafficgsm" snapshot. When both flags hold, both differences are added.
			long sent = Device.getInstance(context).readUidSentData(Uid, context);
			long recv = Device.getInstance(context).readUidReceivedData(Uid, context);
			if (appTraffic != null) {
				trafficToday += (Math.round((sent - appTraffic.getValueSent()) * 100)) / 100 + (Math.round((recv- appTraffic.getValueReceived()) * 100)) / 100;
			}
			if (pkg != null && pkg[0].equals("com.google.android.youtube")) {
				AppTrafficUnit appTraffic2 = (AppTrafficUnit) appsMobile.readObject(Integer.toString(1013), AppTrafficUnit.class);
				long sent2 = Device.getInstance(context).readUidSentData(1013, context);
				long recv2 = Device.getInstance(context).readUidReceivedData(1013, context);
				if (appTraffic2 != null) {
					trafficToday += (Math.round((sent2 - appTraffic2.getValueSent()) * 100)) / 100 + (Math.round((recv2- appTraffic2.getValueReceived()) * 100)) / 100;
				}	
			}
		}
		
		Cursor cursor = null;
		ArrayList<Double> dayTraffic = new ArrayList<Double>();
		try {
			// The zero-padded yyyy-MM-dd form makes string order equal date order, which the
			// BETWEEN range and the compareTo matching rely on.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();

			Calendar startCalendar = new GregorianCalendar();
			startCalendar.setTime(date);
			// The window is seven calendar days, from today minus six through today inclusive.
			startCalendar.add(Calendar.DAY_OF_MONTH, -6);
			String startDate = sdf.format(startCalendar.getTime());

			Calendar endCalendar = new GregorianCalendar();			
			endCalendar.setTime(date);

			String endDate = sdf.format(endCalendar.getTime());
			int i = 0;
			int k = 0;
			AppsHandler handler = new AppsHandler(context.getApplicationContext());
			// For the YouTube package, rows of uid 1013 are summed into the same days, matching
			// the live part above. Only the first package of a shared uid is checked.
			if (pkg != null && pkg[0].equals("com.google.android.youtube")){
				cursor = handler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), updstmp FROM Apptraffic WHERE key = \"D\" and updstmp between '"
								+ startDate
								+ "' AND '"
								+ endDate
								+ "' and uid in ("+Uid+",1013) GROUP BY updstmp ORDER BY updstmp DESC");
			}else{
				cursor = handler.getRawNetworkEntry("SELECT sum(valuesent), sum(valuerec), updstmp FROM Apptraffic WHERE key = \"D\" and updstmp between '"
						+ startDate
						+ "' AND '"
						+ endDate
						+ "' and uid=\""+Uid+"\" GROUP BY updstmp ORDER BY updstmp DESC");
			}				
			while (cursor.moveToNext()) {
				long ts = cursor.getLong(0);
				long tr = cursor.getLong(1);
				String upd = cursor.getString(2);				
				double sumTraffic = tr + ts;
				// Rows come newest first. Slots run from today (i = 1) back six days. For each
				// row, days with no row get 0 until endDate reaches the row's day, and k marks the
				// slot where the next row resumes. E.g. rows for today and two days ago give
				// [today + trafficToday, 0, twoDaysAgo]. Days older than the last row are not
				// padded, so the list can hold fewer than seven entries.
				for (i = k+1; i <= 7; i++){
					if (endDate.compareTo(upd) == 0) {						
						if(i == 1 && trafficToday > 0){
							dayTraffic.add(sumTraffic + trafficToday);
						}else{
							dayTraffic.add(sumTraffic);
						}
						endCalendar.add(Calendar.DAY_OF_MONTH, -1);
						endDate = sdf.format(endCalendar.getTime());
						k = i;
						break;
					} else {
						if (i == 1 && trafficToday > 0){
							dayTraffic.add((double) trafficToday);
						}else{
							dayTraffic.add(Double.parseDouble("0"));
						}
						endCalendar.add(Calendar.DAY_OF_MONTH, -1);
						endDate = sdf.format(endCalendar.getTime());
						k = i;
					}
				}
			}
			// With no stored rows, the list holds only today's live traffic, or is empty when that
			// is 0.
			if ((dayTraffic.size() == 0) && (trafficToday > 0)){
				dayTraffic.add((double) trafficToday);
			}
		} finally {			
			if (cursor != null && ! cursor.isClosed()) {
				cursor.close();
			}
		}
		return dayTraffic;		
	}
	 
	 public ArrayList<Double> requestWeekMobile() {
			Cursor cursor = null;
			ArrayList<Double> dayTraffic7 = new ArrayList<Double>();
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();

				Calendar startCalendar = new GregorianCalendar();
				startCalendar.setTime(date);
				startCalendar.add(Calendar.DAY_OF_MONTH, -6);
				String startDate = sdf.format(startCalendar.getTime());

				Calendar endCalendar = new GregorianCalendar();
				endCalendar.setTime(date);
				// Stored rows are read from yesterday back, because today's value comes from the
				// live entity added first at index 0.
				endCalendar.add(Calendar.DAY_OF_MONTH, -1);

				String endDate = sdf.format(endCalendar.getTime());
				int i = 0;
				int k = 0;
				NetworkHandler handler = new NetworkHandler(
						context.getApplicationContext());
				cursor = handler
						.getNetworkEntry("key = "
								+ "\""
								+ "DAY_TRAFFIC"
								+ "\""
								+ " and type IN ('M') and "
								+ "updstmp between '"
								+ startDate
								+ "' AND '"
								+ endDate
								+ "' ORDER BY updstmp DESC");
				dayTraffic7.add(DataContext.getInstance(
								context.getApplicationContext())
								.getMobileEntity().getDayTraffic());
				while (cursor.moveToNext()) {
					String type = cursor.getString(handler.getType());
					String value = cursor.getString(handler.getValue());
					String upd = cursor.getString(handler.getUpdstmp());
					// Walks back from yesterday, adding 0 for each day with no row until endDate
					// matches the row's date. E.g. a single row for three days ago gives [live, 0,
					// 0, value].
					for (i = k + 1; i <= 7; i++) {
						if (type != null && type.compareTo("M") == 0) {
							if (endDate.compareTo(upd) == 0) {
								// A value that is not numeric throws NumberFormatException out of
								// this method; the finally block only closes the cursor.
								dayTraffic7.add(Double.parseDouble(value));
								endCalendar.add(Calendar.DAY_OF_MONTH, -1);
								endDate = sdf.format(endCalendar.getTime());
								k = i;
								break;
							} else {
								dayTraffic7.add(Double.parseDouble("0"));
							}
						}
						endCalendar.add(Calendar.DAY_OF_MONTH, -1);
						endDate = sdf.format(endCalendar.getTime());
						k = i;
					}
				}
			} finally {
				if (cursor != null && ! cursor.isClosed()) {
					cursor.close();
				}
			}

			return dayTraffic7;
		}
		
		/**
		 * Returns today's wireless traffic followed by the traffic of the previous days of the week.
		 * 
		 * @return list of daily wireless traffic values
		 */
	public ArrayList<Double> requestWeekWireless() {
		Cursor cursor = null;
		ArrayList<Double> dayTraffic7 = new ArrayList<Double>();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();

			Calendar startCalendar = new GregorianCalendar();
			startCalendar.setTime(date);
			startCalendar.add(Calendar.DAY_OF_MONTH, -6);
			String startDate = sdf.format(startCalendar.getTime());

			Calendar endCalendar = new GregorianCalendar();
			endCalendar.setTime(date);

			// Starts at yesterday because index 0 holds today's live wireless total.
			endCalendar.add(Calendar.DAY_OF_MONTH, -1);
			String endDate = sdf.format(endCalendar.getTime());

			int i = 0;
			int k = 0;
			NetworkHandler networkHandler = new NetworkHandler(
					context.getApplicationContext());
			cursor = networkHandler
					.getNetworkEntry("key = "
							+ "\""
							+ "DAY_TRAFFIC"
							+ "\""
							+ " and type IN ('W') and "
							+ "updstmp between '"
							+ startDate
							+ "' AND '"
							+ endDate
							+ "' ORDER BY updstmp DESC");

			dayTraffic7.add(DataContext.getInstance(
							context.getApplicationContext())
							.getWirelessEntity().getDayTraffic());

			while (cursor.moveToNext()) {
				String type = cursor.getString(networkHandler.getType());
				String value = cursor.getString(networkHandler.getValue());
				String upd = cursor.getString(networkHandler.getUpdstmp());

				for (i = k + 1; i <= 7; i++) {
					if (type != null && type.compareTo("W") == 0) {
						if (endDate.compareTo(upd) == 0) {
							dayTraffic7.add(Double.parseDouble(value));

							endCalendar.add(Calendar.DAY_OF_MONTH, -1);
							endDate = sdf.format(endCalendar.getTime());

							k = i;
							break;
						} else {
							dayTraffic7.add(Double.parseDouble("0"));
						}
					}
					endCalendar.add(Calendar.DAY_OF_MONTH, -1);
					endDate = sdf.format(endCalendar.getTime());
					k = i;
				}
			}
		} finally {			
			if (cursor != null && ! cursor.isClosed()) {
				cursor.close();
			}
		}

		return dayTraffic7;
	} 
	
	/**
	 * Folds each app's traffic since its baseline snapshot into the daily "D" rows of Apptraffic,
	 * then moves the baseline to the current counters. types[0] picks the network: "M" for mobile,
	 * anything else for wireless.
	 */
	class AsyncStopCountingApplications extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... types) {

			Cursor cursor = null;
			String result = "";
			SimpleDateFormat sdf = null;
			try {
				AndroidApplications applications = new AndroidApplications();
				int apps[] = applications.LoadUidInfo(false, context);
				sdf = new SimpleDateFormat("yyyy-MM-dd");

				if (types == null){
					return result;
				}
				
				if(types.length <= 0){
					return result;
				}
				
				if(types[0] == null){
					return result;
				}
				
				String type = types[0];
				Preference appsMobile = new Preference(context, ("M".equals(type) ? "appstrafficgsm" : "appstraffic"));

				for (int i = 0; i < apps.length; i++) {
					// At most the first 301 uids are processed.
					if(i > 300){
						break;
					}
					AppTrafficUnit appTrffic = (AppTrafficUnit) appsMobile.readObject(String.valueOf(apps[i]),AppTrafficUnit.class);
					// Only snapshots whose stored type matches the requested network are counted.
					if (appTrffic != null && appTrffic.getUid() >= 0 && appTrffic.getType() != null && appTrffic.getType().equals(type)) {
			
						String uid = String.valueOf(appTrffic.getUid());						
						long uidRec = Device.getInstance(context).readUidReceivedData(appTrffic.getUid(), context);
						long uidSend = Device.getInstance(context).readUidSentData(appTrffic.getUid(), context);
						long recSumToSend = 0;
						long sentSum = 0;
						// Deltas count only when both counters grew since the baseline. If either
						// one is equal or lower, both deltas stay 0, yet the baseline below is
						// still overwritten with the current counters.
						if (uidRec > appTrffic.getValueReceived()&& uidSend > appTrffic.getValueSent()) {
							recSumToSend = uidRec- appTrffic.getValueReceived();
							sentSum = uidSend - appTrffic.getValueSent();
						} else if (uidRec < appTrffic.getValueReceived()|| uidSend < appTrffic.getValueSent()) {

						}
						cursor = appsHandler.getNetworkEntry("key = \"D\" and uid=\""
								+ uid+"\" AND type=\""+type+"\" and updstmp = (select max(updstmp) from Apptraffic where key = \"D\" AND uid=\""
								+ uid+"\" AND type=\""+type+"\")");
						if (cursor != null && cursor.moveToFirst()) {
							String id = cursor.getString(appsHandler.getId());
							String valueRec = cursor.getString(appsHandler.getValueRec());
							String valueSend = cursor.getString(appsHandler.getValueSent());
							String updstmp = cursor.getString(appsHandler.getUpdstmp());
							String count = cursor.getString(appsHandler.getCount());

							// Get previous UPDSTMP
							Date prevUpdstmp = sdf.parse(updstmp);

							// Get actual UPDSTMP
							String actualUpdstmpStr = sdf.format(Long.valueOf(new Date().getTime()));
							Date actualUpdstmp = sdf.parse(actualUpdstmpStr);

							// Both dates come from yyyy-MM-dd strings, so they compare by day. A
							// new day inserts a fresh row with the count incremented; the same day
							// adds the deltas to the existing row.
							if (actualUpdstmp.getTime() != prevUpdstmp.getTime()) {
								if (recSumToSend > 0 || sentSum > 0 ) {
									int countI = Integer.valueOf(count) + 1;

									appsHandler.saveAppTraffic(sentSum, recSumToSend, String.valueOf(countI),uid,type);
								}
							} else {
								long DBrecSum = Long.parseLong(valueRec)+ recSumToSend;
								long DBsendSum = Long.parseLong(valueSend) + sentSum;
								if (recSumToSend > 0 || sentSum > 0 ) {
									appsHandler.updateAppTraffic(id,
											DBsendSum, DBrecSum);
								}
							}
						} else {if (recSumToSend > 0 || sentSum > 0 ) {
							// With no earlier "D" row for this uid and type, the first row starts
							// with count "0".
							appsHandler.saveAppTraffic(sentSum, recSumToSend, "0",uid,type);
						}
						}
						// The baseline is replaced on every pass, so the next stop counts only
						// traffic after this one.
						if (appTrffic != null) {
							appTrffic.setValueReceived(uidRec);
							appTrffic.setValueSent(uidSend);
							appsMobile.writeObject(String.valueOf(appTrffic.getUid()), appTrffic);
						}
					}

				}
			} catch (Exception e) {
				// Any exception ends the pass for all remaining apps. It is logged and the empty
				// result is still returned.
				Log.d("BLAD", e.getMessage(), e.getCause());
				Logs.getLogs(context).saveExceptionToFile(e);
			} finally {				
				if (cursor != null && ! cursor.isClosed()) {
					cursor.close();
				}
			}
			return result;
		}
	}

	/**
	 * Stores every uid's current sent and received counters as the baseline that the stop task and
	 * requestChartWeekApps subtract from, in the preference file chosen by types[0].
	 */
	class AsyncStartCountingApplications extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... types) {

			String result = "";
			try {
				AndroidApplications applications = new AndroidApplications();
				int apps[] = applications.LoadUidInfo(false, context);
				
				if (types == null){
					return result;
				}
				
				if(types.length <= 0){
					return result;
				}
				
				if(types[0] == null){
					return result;
				}
				
				if (apps != null && apps.length > 0) {
					String type = types[0];
					Preference appsMobile = new Preference(context, ("M".equals(type) ? "appstrafficgsm" : "appstraffic"));
					for (int i = 0; i < apps.length; i++) {
						long recSum = Device.getInstance(context).readUidReceivedData(apps[i],
								context);
						long sendSum = Device.getInstance(context).readUidSentData(apps[i],
								context);
						// Overwrites any earlier baseline, so traffic before this start is not
						// counted by the next stop.
						AppTrafficUnit appTraffic = new AppTrafficUnit(sendSum, recSum, apps[i], type);
						appsMobile.writeObject(String.valueOf(appTraffic.getUid()), appTraffic);
					}
				}
			} catch (Exception e) {			
				Logs.getLogs(context).saveExceptionToFile(e);
				Log.d("BLAD", e.getMessage(), e.getCause());
			}
			return result;
		}
	}

	
}
