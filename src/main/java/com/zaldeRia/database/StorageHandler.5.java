package com.zaldeRia.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import com.zaldeRia.apps.AndroidApplications;
import com.zaldeRia.apps.AppIconHelperV26;
import com.zaldeRia.base.AppTrafficUnit;
import com.zaldeRia.base.Application;
import com.zaldeRia.base.Type;
import com.zaldeRia.interfaces.IApplicationEntity;
import com.zaldeRia.interfaces.IDevice;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.PhotoUtil;
import com.zaldeRia.util.Preference;
import com.zaldeRia.util.ResolutionUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Builds per-app traffic totals for a time window and hands them to an IApplicationEntity, split
 * into user and system apps.
 */
@SuppressWarnings({ "TryFinallyCanBeTryWithResources" })
public class StorageHandler implements IStorageHandler {

	private Context context;
	private static INetworkHandler networkHandler;

	// Fills entity with apps that had traffic in the last days days. When live counting is on, the
	// totals also include the device counter delta since the stored base values. Every step runs
	// inside one try, so any Throwable ends up in rethrow$.
	@Override
	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public void applicationHandler(IApplicationEntity entity,int days) {
		try {

		Preference pref = new Preference(context);
		// A value of "C" in either preference turns on live counter reading. The uid list is
		// loaded only then, so uids stays null otherwise.
		boolean isWifi = pref.readString("WS").equals("C");
		boolean isMobile = pref.readString("MS").equals("C");

		int[] uids = null;
		if(isWifi || isMobile){
			uids = new AndroidApplications().LoadUidInfo(true, context);
		}
		Date date=new Date();
		Calendar cal= new GregorianCalendar();
		cal.setTime(date);

		// With days = 7, the start is the date seven days back. Formatted as yyyy-MM-dd, it
		// compares correctly as a string against updstmp.
		cal.add(Calendar.DAY_OF_YEAR,-days);

		SimpleDateFormat sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String datePickUp=sqlDateFormat.format(cal.getTime());
		Cursor cursor;

		// SORT_ID is static and is set before the sorts below, then reset to -1 after them.
		// Changing the order would sort with a different value.
		Application.SORT_ID = pref.readInt("KASO");
		Preference mAppTraffPref = null;
		// When both flags are on, the Wi-Fi preference store is used.
		if(isWifi)
			mAppTraffPref = new Preference(context, "appstraffic");
		else if (isMobile)
			mAppTraffPref = new Preference(context, "appstrafficgsm");
		List<Application> applications = new ArrayList();


		if(isMobile || isWifi) {
			cursor = null;

			for(int i = 0;i < uids.length;i++){

				Application application = new Application(uids[i], null, null);
				AppTrafficUnit entry = (AppTrafficUnit) mAppTraffPref.readObject(String.valueOf(application.getUid()), AppTrafficUnit.class);

				IDevice device = Device.getInstance(context);
				long valueSent = device.readUidSentData(application.getUid(),context);
				long valueReceived = Device.getInstance(context).readUidReceivedData(application.getUid(),context);
				//Get data

				if(entry!= null) {

					// The delta is the current device counter minus the saved base for this uid.
					long sentDiff = valueSent - entry.getValueSent();
					long receivedDiff = valueReceived - entry.getValueReceived();
					//Save mobile & wifi data

					if (isMobile && (sentDiff >= 0 && receivedDiff >= 0)) {
						long temp = Math.round(receivedDiff*100.0)/100;
						application.setMobileReceivedTransfer(temp);
						application.setMobileSentTransfer(Math.round(sentDiff*100.0)/100);
					} else if (isWifi && (sentDiff >= 0 && receivedDiff >= 0)) {
						long temp = Math.round(receivedDiff*100.0)/100;
						application.setWirelessReceivedTransfer(temp);
						application.setWirelessSentTransfer(Math.round(sentDiff*100.0)/100);
					}

					//Counters went back: keep the current readings as new base values
					if (sentDiff < 0 || receivedDiff < 0) {
						entry.setValueReceived(valueReceived);
						entry.setValueSent(valueSent);
						mAppTraffPref.writeObject(String.valueOf(entry.getUid()), entry);
					}
				}


				// The stored per-type sums since datePickUp are added on top of any live delta
				// already set above.
				cursor = networkHandler.getRawNetworkEntry(
						"SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"+datePickUp+ "'  and uid=\"" +
								application.getUid() + "\" GROUP BY type");

				while (cursor.moveToNext()) {
					long sent = cursor.getLong(0);
					long received = cursor.getLong(1);
					String type = cursor.getString(2);

					//Save mobile & wifi data

					if (type.equals(Type.MOBILE.toString())) {
						long temp = application.getMobileReceivedTransfer();
						temp += Math.round(received*100.0)/100;
						application.setMobileReceivedTransfer(temp);
						temp = application.getMobileSentTransfer();
						temp += Math.round(sent*100.0)/100;
						application.setMobileSentTransfer(temp);

					} else if (type.equals(Type.WIFI.toString())) {
						long temp = application.getWirelessReceivedTransfer();
						temp += Math.round(received*100.0)/100;
						application.setWirelessReceivedTransfer(temp);
						temp = application.getWirelessSentTransfer();
						temp += Math.round(sent*100.0)/100;
						application.setWirelessSentTransfer(temp);


					}
				}
				// Only uids with a positive total are listed.
				if((application.getTotal() >0 ))
				{
					applications.add(application);

				}
			}
		}
		else
		{

			cursor = networkHandler.getRawNetworkEntry("SELECT uid FROM Apptraffic WHERE key = \"D\" and updstmp >='"+datePickUp+ "' GROUP BY uid");
			// The array is sized by the row count, so each distinct uid fills exactly one slot.
			int totalRows = cursor.getCount();
			int applist[] = new int[totalRows];

			int rowCounter = 0;
			while (cursor.moveToNext()) {
				int app_uid = cursor.getInt(0);
				applist[rowCounter]=app_uid;
				rowCounter ++;

			}
			for (int i=0; i < applist.length; i++) {


				cursor = networkHandler.getRawNetworkEntry(
						"SELECT SUM(valuesent), SUM(valuerec), type, uid FROM Apptraffic WHERE key = \"D\" and updstmp >='"+datePickUp+ "'  and uid=\"" +
								applist[i] + "\" GROUP BY type");
				Application application = new Application(applist[i], null, null);
				while (cursor.moveToNext()) {
					long sent = cursor.getLong(0);
					long received = cursor.getLong(1);
					String type = cursor.getString(2);
					cursor.getInt(3);
					if (type.equals(Type.MOBILE.toString())) {
						// Here the totals are set rather than added, because this branch has no
						// live delta.
						application.setMobileReceivedTransfer(Math.round(received*100.0)/100);
						application.setMobileSentTransfer(Math.round(sent*100.0)/100);

					} else if (type.equals(Type.WIFI.toString())) {
						application.setWirelessReceivedTransfer(Math.round(received*100.0)/100);
						application.setWirelessSentTransfer(Math.round(sent*100.0)/100);


					}
				}
				if((application.getTotal() >0 ))
				{

					applications.add(application);

				}
			}

		}

		// When no app had traffic, up to 20 stored uids are listed with zero totals so the lists
		// are not empty.
		if(applications.size() == 0) {

			cursor = networkHandler.getRawNetworkEntry("SELECT uid FROM Apptraffic WHERE key = \"D\" GROUP BY uid ORDER BY UPDSTMP LIMIT 20");
			while (cursor.moveToNext()) {
				int uid = cursor.getInt(0);
				applications.add(new Application(uid, null, null));

			}

			if(applications.size() == 0) {
				if(uids != null && uids.length > 0){
					for (int i = 0; i < uids.length; i++) {
						applications.add(new Application(uids[i], null, null));
						// The check comes after the add, so at most 52 uids are added (i from 0 to
						// 51).
						if (i > 50) break;
					}

				}
			}

		}


		String appName;
		Application tempApp;

		PackageManager pm = context.getPackageManager();



		List<Application> userApplications = new ArrayList<>();

		List<Application> systemApplications = new ArrayList<>();

		String[] pkgs;


		for(Application app : applications){
			try{
				int uid = app.getUid();

				pkgs = pm.getPackagesForUid(uid);

				// A uid with no package behind it is skipped.
				if(pkgs == null)
					continue;

				// YouTube's entry also gets the traffic of uid 1013. That includes both the live
				// delta and the stored sums, using the same rules as above.
				if (pkgs[0].equals("com.google.android.youtube")) {
					// Traffic of uid 1013 is added to YouTube

					if(isMobile || isWifi){
						AppTrafficUnit entry = (AppTrafficUnit) mAppTraffPref.readObject(String.valueOf(1013), AppTrafficUnit.class);

						IDevice device = Device.getInstance(context);

						long valueSent = device.readUidSentData(1013, context);
						long valueReceived = Device.getInstance(context).readUidReceivedData(1013, context);
						//Get data

						if(entry != null) {

							long sentDiff = valueSent - entry.getValueSent();
							long receivedDiff = valueReceived - entry.getValueReceived();
							//Save mobile & wifi data
							if (isMobile && (sentDiff >= 0 && receivedDiff >= 0)) {
								app.setMobileReceivedTransfer(app.getMobileReceivedTransfer() + Math.round(receivedDiff*100.0)/100);
								app.setMobileSentTransfer(app.getMobileSentTransfer() + Math.round(sentDiff*100.0)/100);
							} else if (isWifi && (sentDiff >= 0 && receivedDiff >= 0)) {
								app.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer() + Math.round(receivedDiff*100.0)/100);
								app.setWirelessSentTransfer(app.getWirelessSentTransfer() + Math.round(sentDiff*100.0)/100);
							}

							//Counters went back: keep the current readings as new base values
							if (sentDiff < 0 || receivedDiff < 0) {
								entry.setValueReceived(valueReceived);
								entry.setValueSent(valueSent);
								mAppTraffPref.writeObject(String.valueOf(entry.getUid()), entry);
							}
						}

					}

					cursor = networkHandler.getRawNetworkEntry(
							"SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"+datePickUp+ "'  and uid=\"" +
									String.valueOf(1013) + "\" GROUP BY type");

					while (cursor.moveToNext()) {
						long sent = cursor.getLong(0);
						long received = cursor.getLong(1);
						String type = cursor.getString(2);
						if (type.equals(Type.MOBILE.toString())) {
							long temp = app.getMobileReceivedTransfer();
							temp += Math.round(received*100.0)/100;
							app.setMobileReceivedTransfer(temp);
							temp = app.getMobileSentTransfer();
							temp += Math.round(sent*100.0)/100;
							app.setMobileSentTransfer(temp);
						} else if (type.equals(Type.WIFI.toString())) {
							long temp = app.getWirelessReceivedTransfer();
							temp += Math.round(received*100.0)/100;
							app.setWirelessReceivedTransfer(temp);

							temp = app.getWirelessSentTransfer();
							temp += Math.round(sent*100.0)/100;
							app.setWirelessSentTransfer(temp);
						}
					}

				}

				ApplicationInfo packageInfo = null;
				// For a shared uid, the downloads provider's info is used when it is among the
				// packages. Otherwise the first package's info is used.
				if (pkgs.length > 1 ) {


					for (int i=0; i< pkgs.length; i++) {
						if(pkgs[i].equals("com.android.providers.downloads") ) {

							packageInfo= AndroidApplications.getAppInfo(context.getApplicationContext(),pkgs[i]);
							appName = AndroidApplications.getAppName(context.getApplicationContext(),packageInfo);
							AndroidApplications.getApIcon(context.getApplicationContext(), pkgs[i]);
							break;
						}
					}
				}

				if(packageInfo == null) {

					packageInfo = AndroidApplications.getAppInfo(context.getApplicationContext(),pkgs[0]);

				}
				appName = AndroidApplications.getAppName(context.getApplicationContext(),packageInfo);

				Drawable d = AndroidApplications.getApIcon(context.getApplicationContext(), pkgs[0]);
				// Names longer than 28 characters are cut to 28 plus "..", so a shown name is at
				// most 30 characters.
				if(appName.length() > 28){
					appName = appName.substring(0, 28) + "..";
				}

				Bitmap bitmap;
				// The icon size is 32 by default, 48 when the scaled width is above 1.0 and 24
				// when it is below.
				int iconSize = 32;
				float w = ResolutionUtils.getScaledWidth(context);
				if(w > 1.0f){
					iconSize = 48;
				}else if(w < 1.0f){
					iconSize = 24;
				}

				if(appName != null && d != null) {

					// Adaptive icons are not BitmapDrawables, so their bitmap comes from the
					// helper.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && d instanceof AdaptiveIconDrawable) {
						Bitmap adabitmap  = AppIconHelperV26.getAppIcon(pm, packageInfo.packageName);
						tempApp = new Application(uid, appName, PhotoUtil.resizeImage(adabitmap, iconSize, iconSize),packageInfo.packageName);

					}
					else if(d instanceof StateListDrawable )	{

						android.graphics.drawable.StateListDrawable idra = (android.graphics.drawable.StateListDrawable)d;
						// The current state of the list must itself be a BitmapDrawable for this
						// cast to hold.
						bitmap=((BitmapDrawable)idra.getCurrent()).getBitmap();
						tempApp = new Application(uid, appName, PhotoUtil.resizeImage(bitmap, iconSize, iconSize),packageInfo.packageName);

					}

					else if(packageInfo!= null ? (  d instanceof BitmapDrawable) :(  d instanceof BitmapDrawable)) {

						bitmap=((BitmapDrawable)d).getBitmap();
						tempApp = new Application(uid, appName, PhotoUtil.resizeImage(bitmap, iconSize, iconSize),packageInfo!= null ? packageInfo.packageName:"sys");

					} else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && packageInfo != null  && d  instanceof VectorDrawable) {
						VectorDrawable vectorDrawable = (VectorDrawable) d;
						int h = vectorDrawable.getIntrinsicHeight();

						int w1 = vectorDrawable.getIntrinsicWidth();

						bitmap = Bitmap.createBitmap(w1, h, Bitmap.Config.ARGB_8888);

						tempApp = new Application(uid, appName, PhotoUtil.resizeImage(bitmap, iconSize, iconSize),packageInfo!= null ? packageInfo.packageName:"sys");

					} else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && d  instanceof VectorDrawable) {
						VectorDrawable vectorDrawable = (VectorDrawable) d;
						int h = vectorDrawable.getIntrinsicHeight();

						int w1 = vectorDrawable.getIntrinsicWidth();

						bitmap = Bitmap.createBitmap(w1, h, Bitmap.Config.ARGB_8888);

						tempApp = new Application(uid, appName, PhotoUtil.resizeImage(bitmap, iconSize, iconSize),"sys");

					} else
						tempApp = null;


					tempApp.setMobileReceivedTransfer(app.getMobileReceivedTransfer());
					tempApp.setMobileSentTransfer(app.getMobileSentTransfer());

					tempApp.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer());
					tempApp.setWirelessSentTransfer(app.getWirelessSentTransfer());

					// Without package info, the app counts as a system app.
					boolean system = true;
					if(packageInfo != null){
						system = (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
					}


					if(system){
						systemApplications.add(tempApp);
					}else{
						userApplications.add(tempApp);
					}
				}

			}catch (Exception e){
				// A failure for one app is logged, and the loop goes on with the next app.
				Logs.getLogs(context).saveExceptionToFile(e);
				e.printStackTrace();
			}finally{
				// The last cursor opened in this iteration is closed here.
				if(cursor != null && !cursor.isClosed()){
					cursor.close();
				}
			}

		}


		Collections.sort(userApplications);
		Collections.sort(systemApplications);

		Application.SORT_ID = -1;

		entity.setUserApplications(userApplications);
		entity.setSystemApplications(systemApplications);

		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

	}//Application Handler



}
