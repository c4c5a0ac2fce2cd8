package com.zaldeRia.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import com.zaldeRia.apps.AndroidApplications;
import com.zaldeRia.base.AppTrafficUnit;
import com.zaldeRia.base.Application;
import com.zaldeRia.base.Type;
import com.zaldeRia.interfaces.IApplicationEntity;
import com.zaldeRia.interfaces.IEntity;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.PhotoUtil;
import com.zaldeRia.util.Preference;
import com.zaldeRia.util.ResolutionUtils;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StorageHandler implements IStorageHandler {

	private Context context;
	private static INetworkHandler networkHandler;
	private static IAppsHandler appsHandler;

	@Override
	public void getTop5AppsForChart(IApplicationEntity entity, int period, boolean existingData) {
		ArrayList<Application> myApp = new ArrayList<Application>();
		int[] uidApp;

		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			// The cutoff is `period` days before today as yyyy-MM-dd. It is compared as a string
			// against updstmp, so stored stamps must use the same format.
			calendar.add(Calendar.DAY_OF_YEAR, -period);
			String timeStamp = dateFormat.format(calendar.getTime());

			AndroidApplications app = new AndroidApplications();
			if (!existingData) {
				// uidApp stays null when existingData is set. The live loop below only runs when
				// existingData is false.
				uidApp = app.LoadUidInfo(true, context);
			} else {
				uidApp = null;
			}

			ArrayList<String> top = new ArrayList<String>();
			ArrayList<String> blackTop = new ArrayList<String>();

			PackageManager pm = context.getPackageManager();

			Preference pref = new Preference(context);
			// A flag value of "C" means connected. Wifi takes precedence when both are set. If
			// neither is set, preference stays null and the stored-data branch is used.
			boolean wsOn = pref.readString("WS").equals("C") ? true : false;
			boolean msOn = pref.readString("MS").equals("C") ? true : false;

			Preference preference = null;

			if (wsOn) {
				preference = new Preference(context, "appstraffic");
			} else if (msOn) {
				preference = new Preference(context, "appstrafficgsm");
			}

			long totMobile = 0, totWifi = 0;

			if ((msOn || wsOn) && !existingData) {
				AppTrafficUnit appTrafficUnit;
				String idApp = "";
				for (int i = 0; i < uidApp.length; i++) {
					idApp = String.valueOf(uidApp[i]);
					Application application = new Application(uidApp[i], "", null);

					// Uid 1013 is skipped here. Its traffic is added to the youtube entry further
					// down instead.
					if (Integer.valueOf(idApp) != 1013) {
						appTrafficUnit = (AppTrafficUnit) preference.readObject(idApp, AppTrafficUnit.class);

						long valueSent = Device.getInstance(context).readUidSentData(uidApp[i], context);
						long valueReceived = Device.getInstance(context).readUidReceivedData(uidApp[i], context);
						long mySent = 0;
						long myReceive = 0;
						if (appTrafficUnit != null) {
							// The live share is the current kernel counter minus the base stored
							// for this uid. Without a stored base only the database sums count.
							mySent = valueSent - appTrafficUnit.getValueSent();
							myReceive = valueReceived - appTrafficUnit.getValueReceived();
							if (msOn) {
								// if mobile connection is on then add values in mobile data
								application.setMobileReceivedTransfer(Math.round(myReceive * 100) / 100);
								application.setMobileSentTransfer(Math.round(mySent * 100) / 100);
							} else if (wsOn) {
								// if wifi connection is on then add values in wifi data
								application.setWirelessReceivedTransfer(Math.round(myReceive * 100) / 100);
								application.setWirelessSentTransfer(Math.round(mySent * 100) / 100);
							}
						}

						// to check, if same application come two times in the list then add its name
						// with, to show in instance chart
						if (top.contains(String.valueOf(application.getTotal())) && application.getTotal() > 0) {
							blackTop.add(String.valueOf(application.getTotal()));
						} else if (!top.contains(String.valueOf(application.getTotal()))
								&& application.getTotal() > 0) {
							top.add(String.valueOf(application.getTotal()));
						}

						// to read data from db
						String query = "SELECT sum(valuesent), sum(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"
								+ timeStamp + "\'" + " and uid=\"" + idApp + "\" GROUP BY type";
						Cursor c = appsHandler.getRawNetworkEntry(query);

						while (c.moveToNext()) {
							long sent = c.getLong(0);
							long rece = c.getLong(1);
							String type = c.getString(2);
							if (type.equals(Type.MOBILE.toString())) {
								// if mobile connection is on then add values in mobile data
								application.setMobileReceivedTransfer(
										application.getMobileReceivedTransfer() + Math.round(rece * 100) / 100);
								application
										.setMobileSentTransfer(application.getMobileSentTransfer() + Math.round(sent * 100) / 100);
							} else if (type.equals(Type.WIFI.toString())) {
								// if wifi connection is on then add values in wifi data
								application.setWirelessReceivedTransfer(application.getWirelessReceivedTransfer()
										+ Math.round(rece * 100) / 100);
								application.setWirelessSentTransfer(
										application.getWirelessSentTransfer() + Math.round(sent * 100) / 100);
							}
						}
						// When several packages share a uid, the downloads provider's label is
						// preferred. Otherwise the first package names the entry.
						String apps[] = pm.getPackagesForUid(application.getUid());

						// resolve the package name and label for this uid
						if (apps != null) {
							if (apps.length > 1) {
								for (int counter = 0; counter < apps.length; counter++) {
									if (apps[counter].equals("com.android.providers.downloads")) {
										ApplicationInfo applicationInfo = AndroidApplications
												.getAppInfo(context.getApplicationContext(), apps[counter]);
										String packageLabel = AndroidApplications
												.getAppName(context.getApplicationContext(), applicationInfo);
										application.setPackageName(apps[counter]);
										application.setName(packageLabel);
										break;
									}
								}
							}
						}

						if (apps != null) {
							if (apps.length > 0) {
								if (application.getName() == null || application.getName().equals("")) {
									ApplicationInfo applicationInfo = AndroidApplications
											.getAppInfo(context.getApplicationContext(), apps[0]);
									String packageLabel = AndroidApplications
											.getAppName(context.getApplicationContext(), applicationInfo);
									application.setPackageName(apps[0]);
									application.setName(packageLabel);
								}
								if (apps[0].equals("com.google.android.youtube")) {
									// traffic of uid 1013 is counted to youtube
									AppTrafficUnit youtubeUnit = (AppTrafficUnit) preference
											.readObject(String.valueOf(1013), AppTrafficUnit.class);
									long youtubeSent = Device.getInstance(context).readUidSentData(1013, context);
									long youtubeReceived = Device.getInstance(context).readUidReceivedData(1013,
											context);
									if (youtubeUnit != null) {
										long sentDiff = youtubeSent - youtubeUnit.getValueSent();
										long receivedDiff = youtubeReceived - youtubeUnit.getValueReceived();
										if (msOn) {
											application.setMobileReceivedTransfer(
													application.getMobileReceivedTransfer()
															+ Math.round(receivedDiff * 100) / 100);
											application
													.setMobileSentTransfer(application.getMobileSentTransfer()
															+ Math.round(sentDiff * 100) / 100);
										} else if (wsOn) {
											application.setWirelessReceivedTransfer(
													application.getWirelessReceivedTransfer()
															+ Math.round(receivedDiff * 100) / 100);
											application
													.setWirelessSentTransfer(application.getWirelessSentTransfer()
															+ Math.round(sentDiff * 100) / 100);
										}
										// counters went back, store the current values as the new base
										if (sentDiff < 0 || receivedDiff < 0) {
											youtubeUnit.setValueReceived(youtubeReceived);
											youtubeUnit.setValueSent(youtubeSent);
											preference.writeObject(String.valueOf(youtubeUnit.getUid()), youtubeUnit);
										}
									}
									query = "SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='"
											+ timeStamp + "\'" + "  and uid=\"" + String.valueOf(1013)
											+ "\" group by type";
									c = networkHandler.getRawNetworkEntry(query);
									while (c.moveToNext()) {
										long sent = c.getLong(0);
										long rece = c.getLong(1);
										String type = c.getString(2);
										if (type.equals(Type.MOBILE.toString())) {
											application.setMobileReceivedTransfer(
													application.getMobileReceivedTransfer()
															+ Math.round(rece * 100) / 100);
											application
													.setMobileSentTransfer(application.getMobileSentTransfer()
															+ Math.round(sent * 100) / 100);
										} else if (type.equals(Type.WIFI.toString())) {
											application.setWirelessReceivedTransfer(
													application.getWirelessReceivedTransfer()
															+ Math.round(rece * 100) / 100);
											application
													.setWirelessSentTransfer(application.getWirelessSentTransfer()
															+ Math.round(sent * 100) / 100);
										}
									}
								}
							}
						}

						// get total of wifi and mobile, if total is greater then zero then add it
						if (application.getTotal() > 0 && application.getName() != null) {
							myApp.add(application);
							totMobile += application.getMobileReceivedTransfer() + application.getMobileSentTransfer();
							totWifi += application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer();
						}
					}
				}
			} else {
				// read the stored traffic of every uid from db
				String query = "SELECT uid FROM Apptraffic WHERE key = \"D\" and updstmp >='"
						+ timeStamp + "\' GROUP BY uid";
				Cursor d = networkHandler.getRawNetworkEntry(query);
				// The array is sized to the cursor's row count, one row per uid thanks to GROUP
				// BY.
				int[] uids = new int[d.getCount()];
				int inc = 0;
				while (d.moveToNext()) {
					uids[inc] = d.getInt(0);
					inc++;
				}
				int i;
				ArrayList<Application> tempApplication = new ArrayList<Application>();

				for (i = 0; i < uids.length; i++) {
					query = "SELECT SUM(valuesent), SUM(valuerec), type  FROM Apptraffic WHERE key = \"D\" and updstmp >='"
							+ timeStamp + "\'" + "  and uid=\"" + uids[i] + "\" GROUP BY type";
					d = networkHandler.getRawNetworkEntry(query);
					Application application = new Application(uids[i], null, null);
					while (d.moveToNext()) {
						long sent = d.getLong(0);
						long rece = d.getLong(1);
						String type = d.getString(2);
						if (type.equals(Type.MOBILE.toString())) {
							// if mobile connection is on then add values in mobile data
							application.setMobileReceivedTransfer(Math.round(rece * 100) / 100);
							application.setMobileSentTransfer(Math.round(sent * 100) / 100);
						} else if (type.equals(Type.WIFI.toString())) {
							// if wifi connection is on then add values in wifi data
							application.setWirelessReceivedTransfer(Math.round(rece * 100) / 100);
							application.setWirelessSentTransfer(Math.round(sent * 100) / 100);
						}
					}
					if (application.getTotal() > 0) {
						tempApplication.add(application);
						totMobile += application.getMobileReceivedTransfer() + application.getMobileSentTransfer();
						totWifi += application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer();
					}
				}
				
				if (!existingData) {
					for (Application myAppTemp : tempApplication) {
						String[] apps = pm.getPackagesForUid(myAppTemp.getUid());
						if (apps != null) {
							if (apps.length > 1) {
								for (int counter = 0; counter < apps.length; counter++) {
									if (apps[counter].equals("com.android.providers.downloads")) {
										ApplicationInfo applicationInfo = AndroidApplications.getAppInfo(context.getApplicationContext(), apps[counter]);
										String packageLabel = AndroidApplications.getAppName(context.getApplicationContext(), applicationInfo);
										myAppTemp.setPackageName(apps[counter]);
										myAppTemp.setName(packageLabel);
										break;
									}
								}
							}
						}
						if (apps != null) {
							if (apps.length > 0) {
								if (myAppTemp.getName() == null || myAppTemp.getName().equals("")) {
									ApplicationInfo applicationInfo = AndroidApplications.getAppInfo(context.getApplicationContext(), apps[0]);
									String packageLabel = AndroidApplications.getAppName(context.getApplicationContext(), applicationInfo);
									myAppTemp.setPackageName(apps[0]);
									myAppTemp.setName(packageLabel);
								}
								if (apps[0].equals("com.google.android.youtube")) {
									query = "SELECT SUM(valuesent), SUM(valuerec), type FROM Apptraffic WHERE key = \"D\" and updstmp >='" + timeStamp + "\'" + "  and uid=\"" + String.valueOf(1013) + "\" group by type";
									Cursor c = networkHandler.getRawNetworkEntry(query);
									while (c.moveToNext()) {
										long sent = c.getLong(0);
										long rece = c.getLong(1);
										String type = c.getString(2);
										if (type.equals(Type.MOBILE.toString())) {
											myAppTemp.setMobileReceivedTransfer(myAppTemp.getMobileReceivedTransfer() + Math.round(rece * 100) / 100);
											myAppTemp.setMobileSentTransfer(myAppTemp.getMobileSentTransfer() + Math.round(sent * 100) / 100);
										} else if (type.equals(Type.WIFI.toString())) {
											myAppTemp.setWirelessReceivedTransfer(myAppTemp.getWirelessReceivedTransfer() + Math.round(rece * 100) / 100);
											myAppTemp.setWirelessSentTransfer(myAppTemp.getWirelessSentTransfer() + Math.round(sent * 100) / 100);
										}
									}
								}
							}
						}
						if (myAppTemp.getTotal() > 0 && myAppTemp.getName() != null) {
							myApp.add(myAppTemp);
							totMobile += myAppTemp.getMobileReceivedTransfer() + myAppTemp.getMobileSentTransfer();
							totWifi += myAppTemp.getWirelessReceivedTransfer() + myAppTemp.getWirelessSentTransfer();
						}
					}
				} else {
					// With existingData the entries keep only their uid and have no name or
					// package.
					myApp = tempApplication;
				}
			}

			Set<String> set = new HashSet<String>(blackTop);
			ArrayList<Application> tempAppApps = new ArrayList<Application>();

			ArrayList<Application> secondList = new ArrayList<Application>();
			Map<String, String> map = new HashMap<String, String>();
			ArrayList<Application> listItem = new ArrayList<Application>();

			// creates two lists of application one is with duplicate application name and
			// second is with unique ones
			listItem = new ArrayList<Application>(myApp);
			// The first app with a duplicated total becomes the representative. The names of the
			// others are appended to it, as in "A, B".
			for (Application c : listItem) {
				if (set.contains(String.valueOf(c.getTotal())) && c.getTotal() > 0) {
					if (map.get(String.valueOf(c.getTotal())) == null) {
						map.put(String.valueOf(c.getTotal()), c.getName());
						secondList.add(c);
					} else {
						String aap = map.get(String.valueOf(c.getTotal()));
						map.put(String.valueOf(c.getTotal()), aap + ", " + c.getName());
					}
				} else {
					tempAppApps.add(c);
				}
			}

			// add duplicate application objects into temporary object with and merge them
			// with application
			// name separated by commas
			for (Application c : secondList) {
				String myApps = map.get(String.valueOf(c.getTotal()));
				// The merged entry keeps the uid and icon of the first app with that total.
				Application tempApp = new Application(c.getUid(), myApps, c.getIcon());
				tempApp.setMobileReceivedTransfer(c.getMobileReceivedTransfer());
				tempApp.setMobileSentTransfer(c.getMobileSentTransfer());
				tempApp.setWirelessReceivedTransfer(c.getWirelessReceivedTransfer());
				tempApp.setWirelessSentTransfer(c.getWirelessSentTransfer());
				tempAppApps.add(tempApp);
			}

			// sort the list, so that top ones will be selected
			Collections.sort(tempAppApps);
			ArrayList<Application> top5AppInstance = new ArrayList<>();

			// put top five applications into new list for pie chart
			int sizeOfList = tempAppApps.size() > 5 ? 5 : tempAppApps.size();
			for (int j = 0; j < sizeOfList; j++) {
				top5AppInstance.add(tempAppApps.get(j));
			}

			// Now make combined total of other applications and add to pie
			long tempMobileReceiced = 0, tempMobileSent = 0, tempWirelessReceiced = 0, tempWirelessSent = 0;
			// Everything after the first five sorted entries is summed into a single entry.
			for (int j = 5; j < tempAppApps.size(); j++) {
				Application tem = tempAppApps.get(j);
				tempMobileReceiced += tem.getMobileReceivedTransfer();
				tempMobileSent += tem.getMobileSentTransfer();
				tempWirelessReceiced += tem.getWirelessReceivedTransfer();
				tempWirelessSent += tem.getWirelessSentTransfer();
			}

			// "Other" is always appended, with uid 0, even when its totals are zero.
			Application tAp = new Application(0, "Other", null);
			tAp.setMobileReceivedTransfer(tempMobileReceiced);
			tAp.setMobileSentTransfer(tempMobileSent);
			tAp.setWirelessReceivedTransfer(tempWirelessReceiced);
			tAp.setWirelessSentTransfer(tempWirelessSent);

			// add other object to pie list
			top5AppInstance.add(tAp);

			// select the network usage of the period from db
			// we need this data, so that it can be compared with total application usage
			IEntity[] iEntity = getNetworkTrafficForPeriod(period);
			long freeMobileSpace, freeWifiSpace;

			// mobile data quota and consume total
			long openQuota = iEntity[1].getAccountPeriodMonth();
			long closeQuota = totMobile;

			// calculates, free mobile data available
			freeMobileSpace = openQuota - closeQuota;
			freeMobileSpace = freeMobileSpace > 0 ? freeMobileSpace : 0;

			openQuota = iEntity[0].getAccountPeriodMonth();
			closeQuota = totWifi;

			// calculates, free wifi data quota available
			freeWifiSpace = openQuota - closeQuota;
			freeWifiSpace = freeWifiSpace > 0 ? freeWifiSpace : 0;

			int percentage = 0;

			// calculate the percentage of mobile and wifi total, from estimate list.
			for (Application cApp : top5AppInstance) {
				long totalAppWifi;
				if (totWifi > 0) {
					// Worked example: 300 of totWifi 800 gives 37 percent, and with freeWifiSpace
					// 200 the share is 37 * 200 / 100 = 74. With 240 of the 300 received, per is
					// 80, so received grows by 59 and sent by 14. Integer division truncates at
					// each step.
					percentage = (int) ((long) ((cApp.getWirelessReceivedTransfer() + cApp.getWirelessSentTransfer()) * 100) / totWifi);
				} else {
					percentage = 0;
				}

				totalAppWifi = (percentage * freeWifiSpace) / 100;

				int per = 0;
				if (cApp.getWirelessReceivedTransfer() + cApp.getWirelessSentTransfer() > 0) {
					per = (int) ((long) (cApp.getWirelessReceivedTransfer() * 100) / (cApp.getWirelessReceivedTransfer() + cApp.getWirelessSentTransfer()));
				}

				cApp.setWirelessReceivedTransfer((per * totalAppWifi) / 100 + cApp.getWirelessReceivedTransfer());
				cApp.setWirelessSentTransfer(
						cApp.getWirelessSentTransfer() + (((100 - per) * totalAppWifi) / 100));

				long totalAppMob = 0;
				if (totMobile > 0) {
					percentage = (int) ((long) ((cApp.getMobileReceivedTransfer() + cApp.getMobileSentTransfer()) * 100) / totMobile);
				} else {
					percentage = 0;
				}

				totalAppMob = (percentage * freeMobileSpace) / 100;

				// If the app has no mobile traffic, per keeps its wifi value, but totalAppMob is
				// then zero so nothing is added.
				if (cApp.getMobileReceivedTransfer() + cApp.getMobileSentTransfer() > 0) {
					per = (int) ((long) (cApp.getMobileReceivedTransfer() * 100) / (cApp.getMobileReceivedTransfer() + cApp.getMobileSentTransfer()));
				}

				cApp.setMobileReceivedTransfer(cApp.getMobileReceivedTransfer() + (per * totalAppMob) / 100);
				cApp.setMobileSentTransfer(cApp.getMobileSentTransfer() + (((100 - per) * totalAppMob) / 100));
			}
			entity.setUserApplications(top5AppInstance);

		} catch (Exception e) {
			Logs.getLogs(context).saveExceptionToFile(e);
			e.printStackTrace();
		}
	}

	@Override
	public void applicationExcludeIncludeHandler(IApplicationEntity entity) {
		AndroidApplications androidApplications = new AndroidApplications();
		int[] mUidList = androidApplications.loadAllApps(context);
		new Preference(context);
		// SORT_ID is static and selects the order used by the sorts below. It is reset to -1 once
		// they finish.
		Application.SORT_ID = 3;
		PackageManager pm = context.getPackageManager();

		ArrayList<Application> list = new ArrayList<>();
		Application myApp;

		for (int i = 0; i < mUidList.length; i++) {
			list.add(new Application(mUidList[i], null, null));
		}

		ArrayList<Application> userApps = new ArrayList<Application>();
		ArrayList<Application> systemApps = new ArrayList<Application>();
		Iterator<Application> iterator;
		iterator = list.iterator();
		while (iterator.hasNext()) {
			try {
				myApp = iterator.next();
				int uid = myApp.getUid();
				String apps[] = pm.getPackagesForUid(uid);
				if (apps != null) {
					// uid 1013 is linked to youtube
					int linkedUid = -1;
					// Marks youtube entries as also carrying uid 1013's traffic.
					if (apps[0].equals("com.google.android.youtube")) {
						linkedUid = 1013;
					}
					ApplicationInfo applicationInfo = null, applicationInfo1 = null;
					if (apps.length > 1) {
						for (int counter = 0; counter < apps.length; counter++) {
							if (apps[counter].equals("com.android.providers.downloads")) {
								applicationInfo1 = AndroidApplications.getAppInfo(context.getApplicationContext(), apps[counter]);
								AndroidApplications.getAppName(context.getApplicationContext(), applicationInfo1);
								AndroidApplications.getApIcon(context.getApplicationContext(), apps[counter]);
								applicationInfo = applicationInfo1;
								break;
							}
						}
					}

					// Falls back to the first package of the uid.
					if (applicationInfo == null) {
						applicationInfo = AndroidApplications.getAppInfo(context.getApplicationContext(), apps[0]);
					}

					String packageLabel = AndroidApplications.getAppName(context.getApplicationContext(), applicationInfo);
					// The icon is always taken from the first package, even when the label came
					// from the downloads provider.
					Drawable packageIcon = AndroidApplications.getApIcon(context.getApplicationContext(), apps[0]);
					// Labels longer than 28 characters are cut to 28 and followed by "..".
					if (packageLabel.length() > 28) {
						packageLabel = packageLabel.substring(0, 28) + "..";
					}

					// Icons are 32 px, or 48 when the scaled width is above 1, or 24 when below 1.
					int size = 32;
					float resolution = ResolutionUtils.getScaledWidth(context);
					if (resolution > 1) {
						size = 48;
					} else if (resolution < 1) {
						size = 24;
					}

					if (packageLabel != null && packageIcon != null) {
						// A state list uses its current drawable. Icons that are not bitmaps throw
						// here and are caught below, so the uid is skipped.
						if (packageIcon instanceof StateListDrawable) {
							StateListDrawable stateListDrawable = (StateListDrawable) packageIcon;
							myApp = new Application(uid, linkedUid, packageLabel, PhotoUtil.resizeImage(((BitmapDrawable) stateListDrawable.getCurrent()).getBitmap(), size, size), applicationInfo.packageName);
						} else
							myApp = new Application(uid, linkedUid, packageLabel, PhotoUtil.resizeImage(((BitmapDrawable) packageIcon).getBitmap(), size, size), applicationInfo.packageName);

						try {
							PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
							String perm[] = packageInfo.requestedPermissions;
							if (perm != null) {
								for (int counter = 0; counter < perm.length; counter++) {
									if (perm[counter].contains("INTERNET")) {
										myApp.setNetworkPermission(true);
									}
								}
							}

						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						// check system or user application and store accordingly
						boolean isSystemApp = true;
						if (applicationInfo != null) {
							isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
						}
						if (isSystemApp == false && myApp.isNetworkPermission()) {
							userApps.add(myApp);
						} else if (myApp.isNetworkPermission()) {
							systemApps.add(myApp);
						}

					}
				}
			} catch (Exception e) {
				Logs.getLogs(context).saveExceptionToFile(e);
				e.printStackTrace();
			}
		}

		Collections.sort(userApps);
		Collections.sort(systemApps);
		Application.SORT_ID = -1;
		entity.setUserApplications(userApps);
		entity.setSystemApplications(systemApps);
	}
}
