package com.zaldeRia.database;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.util.Log;
import com.zaldeRia.apps.AndroidApplications;
import com.zaldeRia.base.AppTrafficUnit;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.interfaces.IEntity;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.Preference;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Keeps mobile traffic totals in the Traffic table and on the entity passed to mobileHandler.
 */
public class StorageHandler implements IStorageHandler {

	private Context context;
	private Date startDate;
	private Preference pref;
	
	/**
	 * Holds the live session traffic for the current call and is reset to 0 when each call ends.
	 */
	private long MOBILE_VALUE_SESSION = 0;
	/**
	 * Holds the last rounded amount for a stopped session. It is public and static, so one value
	 * is shared by all instances.
	 */
	public static int MOBILE_ROUND_VALUE_TO_SAVE = 0;
	private static INetworkHandler networkHandler;

	@Override
	public synchronized boolean mobileHandler(boolean onstop, IEntity entity) {
		try {
		long temp = 0;
		String SRDpref = pref.readString("SRD");
		String KSTCpref = pref.readString("KSTC");
		Preference appCache = new Preference(context, "appstrafficgsm");	
		String appEntries = pref.readString("MEA");
		if (onstop) {
			// When SRD is "Y", tx and rx are rounded separately. Any other value rounds their
			// combined total.
			if(SRDpref!=null&&SRDpref.compareTo("Y") == 0) {
				if(DataContext.getInstance(context).getMobileSessionData() > DataContext.getInstance(context).getMobileStartTransfer()) {
					long tx_data = DataContext.getInstance(context).getMobileSessionTxData() - DataContext.getInstance(context).getMobileStartTxTransfer();
					long rx_data = DataContext.getInstance(context).getMobileSessionRxData() - DataContext.getInstance(context).getMobileStartRxTransfer();
					long application_tx;
					long application_rx;
					if(!appEntries.equals("")) {
						int[] mAppList = new AndroidApplications().LoadUidInfo(false, context);
						long uid_tot = 0;
						for(int i=0;i<mAppList.length;i++) {
							AppTrafficUnit application_cache = (AppTrafficUnit)appCache.readObject(String.valueOf(mAppList[i]), AppTrafficUnit.class);	
							if(application_cache !=null) {
								long last_full_data = application_cache.getValueReceived() + application_cache.getValueSent(); 
								// This is each uid's growth since its cached snapshot. A negative
								// difference adds nothing to uid_tot.
								long cur_full_data = (Device.getInstance(context).readUidReceivedData(application_cache.getUid(), context) +Device.getInstance(context).readUidSentData(application_cache.getUid(), context)) - last_full_data;
								if(cur_full_data > 0) {
									uid_tot+=cur_full_data;
								}
							}
						}
						// This is mobile traffic not attributed to any known uid. It is clamped at
						// zero when the uids report more than the interface counters.
						long other_data = (tx_data + rx_data) - uid_tot;
						if(other_data < 0) { other_data = 0; }
						// MEA is expected to end with a trailing ';', which is dropped before
						// splitting. An empty MEA skips this branch. A value of just ";" becomes
						// empty here, so the check further down can still pass.
						appEntries = appEntries.substring(0,appEntries.length()-1);				
						String[] apps_id_arr = appEntries.split(";");
						application_tx = 0;
						application_rx = 0;
						// the traffic not attributed to any app is shared out among the listed apps
						for(int i=0;i<apps_id_arr.length;i++) {
							AppTrafficUnit application_cache = (AppTrafficUnit)appCache.readObject(String.valueOf(apps_id_arr[i]), AppTrafficUnit.class);	
							if(application_cache !=null) {
								long cur_tx_uid_data = Device.getInstance(context).readUidSentData(application_cache.getUid(), context) - application_cache.getValueSent();
								long cur_rx_uid_data = Device.getInstance(context).readUidReceivedData(application_cache.getUid(), context) - application_cache.getValueReceived();

								int percent_app = 0;
								if((uid_tot > 0) && (cur_tx_uid_data >= 0) && (cur_rx_uid_data >= 0)) {
									// This is the integer percent of uid_tot used by this app,
									// truncated. For example, 300 of 1000 gives 30.
									percent_app = (int)((cur_rx_uid_data + cur_tx_uid_data) * 100 / uid_tot); 
								}	
								// The app gets that share of the unattributed traffic. For
								// example, 30 percent of 500 gives 150.
								long app_other_data = percent_app * other_data / 100;
								int percent_rx = 0;
								if((cur_rx_uid_data >= 0) && (cur_tx_uid_data >= 0) && (cur_rx_uid_data + cur_tx_uid_data > 0)) { 
									percent_rx = (int)(cur_rx_uid_data * 100 / (cur_rx_uid_data + cur_tx_uid_data));
								}

								// Shares are kept multiplied by 100 and divided only when they are
								// added. Example: app_other_data 150 with percent_rx 60 gives
								// 40*150=6000 for tx, so 60 is added. Rx gets 60*150=9000, so 90
								// is added.
								long app_tx_data = (100 - percent_rx) * app_other_data;
								if((cur_tx_uid_data + app_tx_data / 100 > 0) && (cur_tx_uid_data >= 0)) {
									application_tx += cur_tx_uid_data + app_tx_data / 100;
								} else if (cur_tx_uid_data >= 0) {
									application_tx += cur_tx_uid_data;
								}
								long app_rx_data = app_other_data * percent_rx;
								if((app_rx_data / 100 + cur_rx_uid_data > 0) && (cur_rx_uid_data >= 0)) {
									application_rx += cur_rx_uid_data + app_rx_data / 100;
								} else if (cur_rx_uid_data >= 0) {
									application_rx += cur_rx_uid_data;
								}
							}
						}
					} else {
						application_tx = 0;
						application_rx = 0;
					}
					// The listed apps' traffic and their share are removed before rounding up to
					// whole units. With a round value of 100, 250 becomes 2.5 and is rounded up to
					// 300. A value of 30 becomes 0.3 and is charged as a full 100. Zero or
					// negative values are left as the raw quotient.
					float tmp_tx_data = (float)(tx_data - application_tx) / (float)DataContext.getInstance(context).getRoundValue();
					if((tmp_tx_data > 0)&&(tmp_tx_data < 1)) {            	    	
						tmp_tx_data = DataContext.getInstance(context).getRoundValue();
					} else if (tmp_tx_data >=1 ){
						tmp_tx_data = (int)(Math.ceil(tmp_tx_data)*DataContext.getInstance(context).getRoundValue());
					}
					float tmp_rx_data = (float)(rx_data - application_rx) / (float)DataContext.getInstance(context).getRoundValue();
					// Every rx value below one unit, including zero or less, is charged as one
					// full unit. So rx always contributes at least one unit here.
					if(tmp_rx_data < 1) {            	    	
						tmp_rx_data = DataContext.getInstance(context).getRoundValue();
					} else {
						tmp_rx_data = (int)(Math.ceil(tmp_rx_data)*DataContext.getInstance(context).getRoundValue());
					}
					MOBILE_ROUND_VALUE_TO_SAVE = (int)tmp_rx_data + (int)tmp_tx_data;

					// This adjustment applies only with no listed apps and KSTC set to "Y". The
					// differences TCVST-TCVT and TCVSR-TCVR are taken off the session. temp
					// carries the amount that later reduces the elapsed transfer.
					if(appEntries.equals("") && ((KSTCpref!=null)&&(KSTCpref.equals("Y")) )) {
						long temp_calc_st_full = pref.readLong("TCVST"); 
						long temp_calc_sr_full = pref.readLong("TCVSR");
						long temp_calc_t_full = pref.readLong("TCVT"); 
						long temp_calc_r_full = pref.readLong("TCVR");
						long temp_tx_data = temp_calc_st_full - temp_calc_t_full;
						long temp_rx_data = temp_calc_sr_full - temp_calc_r_full;
						// The remainder is rounded and saved only when both differences are
						// positive, both are below the session values, and the remainder exceeds
						// 20.
						if(temp_tx_data > 0 && temp_rx_data > 0 && tx_data > temp_tx_data && rx_data > temp_rx_data && (tx_data + rx_data - temp_tx_data - temp_rx_data > 20)) {  
							float tmp_temp_tx = (float)(tx_data - temp_tx_data) / (float)DataContext.getInstance(context).getRoundValue();
							if((tmp_temp_tx>0)&&(tmp_temp_tx<1)) {            	    	
								tmp_temp_tx = DataContext.getInstance(context).getRoundValue();
							} else if (tmp_temp_tx >=1) {
								tmp_temp_tx = (int)(Math.ceil(tmp_temp_tx)*DataContext.getInstance(context).getRoundValue());
							}
							float tmp_temp_rx = (float)(rx_data - temp_rx_data) / (float)DataContext.getInstance(context).getRoundValue();
							if((tmp_temp_rx>0)&&(tmp_temp_rx<1)) {            	    	
								tmp_temp_rx = DataContext.getInstance(context).getRoundValue();
							} else if (tmp_temp_rx >=1) {
								tmp_temp_rx = (int)(Math.ceil(tmp_temp_rx)*DataContext.getInstance(context).getRoundValue());
							}
							temp = (int)tmp_temp_rx + (int)tmp_temp_tx;
							MOBILE_ROUND_VALUE_TO_SAVE = (int)temp;
						} else if ((temp_tx_data >= 0 && temp_rx_data >= 0) || (((temp_calc_t_full + temp_calc_r_full) - DataContext.getInstance(context).getMobileStartTransfer()) < 20)) { 
							if((temp_tx_data < 0 || temp_rx_data < 0) && (((temp_calc_t_full + temp_calc_r_full) - DataContext.getInstance(context).getMobileStartTransfer()) < 20)) {
								MOBILE_ROUND_VALUE_TO_SAVE = 0;
								temp = 0;
							} else if (temp_tx_data != 0 || temp_rx_data != 0) {
								temp = 0;
							} else {
								temp = MOBILE_ROUND_VALUE_TO_SAVE;
							}
						} else { 
							// A negative difference falls back to TCVT or TCVR minus the matching
							// session start value, when that is positive. The rounded result
							// replaces the saved value.
							if(temp_tx_data < 0 && temp_calc_t_full - DataContext.getInstance(context).getMobileStartTxTransfer() > 0) {
								temp_tx_data = temp_calc_t_full - DataContext.getInstance(context).getMobileStartTxTransfer();
							}
							if(temp_rx_data < 0 && temp_calc_r_full - DataContext.getInstance(context).getMobileStartRxTransfer() > 0) {
								temp_rx_data = temp_calc_r_full - DataContext.getInstance(context).getMobileStartRxTransfer();
							}
							float tmp_temp_tx = (float)temp_tx_data / (float)DataContext.getInstance(context).getRoundValue();
							if((tmp_temp_tx>0)&&(tmp_temp_tx<1)) {            	    	
								tmp_temp_tx = DataContext.getInstance(context).getRoundValue();
							} else if (tmp_temp_tx >=1) {
								tmp_temp_tx = (int)(Math.ceil(tmp_temp_tx)*DataContext.getInstance(context).getRoundValue());
							}
							float tmp_temp_rx = (float)temp_rx_data / (float)DataContext.getInstance(context).getRoundValue();
							if((tmp_temp_rx>0)&&(tmp_temp_rx<1)) {            	    	
								tmp_temp_rx = DataContext.getInstance(context).getRoundValue();
							} else if (tmp_temp_rx >=1) {
								tmp_temp_rx = (int)(Math.ceil(tmp_temp_rx)*DataContext.getInstance(context).getRoundValue());
							}
							temp = (int)tmp_temp_rx + (int)tmp_temp_tx;
							MOBILE_ROUND_VALUE_TO_SAVE = (int)temp;
						}
					} 
					if(DataContext.getInstance(context).getMobileEntity().getElapsedTransfer() < 0) {
						DataContext.getInstance(context).getMobileEntity().setElapsedTransfer(0L);
					}
				} else {
					MOBILE_ROUND_VALUE_TO_SAVE = 0;
					temp = 0;
				}
			} else {
				long mob_cur = DataContext.getInstance(context).getMobileSessionData();
				// This branch treats the session as one combined total. A total that did not grow
				// saves nothing.
				if(mob_cur - DataContext.getInstance(context).getMobileStartTransfer() > 0) {
					mob_cur = mob_cur - DataContext.getInstance(context).getMobileStartTransfer();

					long temp_percent = 0;
					if(!appEntries.equals("")) {
						int[] mAppList;
						mAppList = new AndroidApplications().LoadUidInfo(false, context);
						long uid_tot = 0;
						for(int i=0;i<mAppList.length;i++) {
							AppTrafficUnit application_cache = (AppTrafficUnit)appCache.readObject(String.valueOf(mAppList[i]), AppTrafficUnit.class);	
							if(application_cache !=null) {
								long last_full_data = application_cache.getValueReceived() + application_cache.getValueSent(); 
								long cur_full_data = Device.getInstance(context).readUidReceivedData(application_cache.getUid(), context) + Device.getInstance(context).readUidSentData(application_cache.getUid(), context);
								if(cur_full_data > last_full_data) {
									uid_tot+=(cur_full_data - last_full_data);
								}
							}
						}
						long other_data = (mob_cur) - uid_tot;
						if(other_data < 0) { other_data = 0; }
						appEntries = appEntries.substring(0,appEntries.length()-1);				
						String[] apps_id_arr = appEntries.split(";");
						// the traffic not attributed to any app is shared out among the listed apps
						for(int i=0;i<apps_id_arr.length;i++) {
							AppTrafficUnit application_cache = (AppTrafficUnit)appCache.readObject(String.valueOf(apps_id_arr[i]), AppTrafficUnit.class);	
							if(application_cache !=null) {
								long cur_tx_uid_data = Device.getInstance(context).readUidSentData(application_cache.getUid(), context) - application_cache.getValueSent();
								long cur_rx_uid_data = Device.getInstance(context).readUidReceivedData(application_cache.getUid(), context) - application_cache.getValueReceived();

								int percent_app = 0;
								if((uid_tot > 0) && (cur_tx_uid_data >= 0) && (cur_rx_uid_data >= 0)) {
									percent_app = (int)((cur_rx_uid_data + cur_tx_uid_data) * 100 / uid_tot); 
									// Capped at 100 in this branch, so one app never takes more
									// than the whole unattributed amount.
									if(percent_app > 100) {
										percent_app = 100;
									}
								}
								long app_other_data = percent_app * other_data / 100;
								long cur_uid_data = cur_rx_uid_data + cur_tx_uid_data;

								int percent_rx = 0;
								if(cur_uid_data > 0) { 
									percent_rx = (int)(cur_rx_uid_data * 100 / cur_uid_data);
								}
								long app_rx_data = percent_rx * app_other_data;
								long app_tx_data = app_other_data * (100 - percent_rx);

								if((cur_rx_uid_data + app_rx_data / 100) + (cur_tx_uid_data + app_tx_data / 100) > 0) { 
									temp_percent += cur_rx_uid_data + app_rx_data / 100 + (cur_tx_uid_data + app_tx_data / 100);
								}  else if ((cur_rx_uid_data >= 0) && (cur_tx_uid_data >= 0)) {
									temp_percent += cur_uid_data;
								}
							}
						}	
					}

					float tmp_tx_data = (float)(mob_cur - temp_percent) / (float)DataContext.getInstance(context).getRoundValue();
					// The total minus the listed apps' traffic is rounded up to whole units.
					// Anything below one unit, including zero or less, is charged as one unit.
					if(tmp_tx_data < 1) {            	    	
						tmp_tx_data = DataContext.getInstance(context).getRoundValue();
					} else {
						tmp_tx_data = (int)(Math.ceil(tmp_tx_data)*DataContext.getInstance(context).getRoundValue()); 
					}
					MOBILE_ROUND_VALUE_TO_SAVE = (int)tmp_tx_data;

					if((appEntries.equals(""))&& ((KSTCpref!=null)&&(KSTCpref.equals("Y")))) {
						long temp_calc_st = pref.readLong("TCVST");
						long temp_calc_sr = pref.readLong("TCVSR"); 
						long temp_calc_t = pref.readLong("TCVT");
						long temp_calc_r = pref.readLong("TCVR"); 

						long full_temp_data = (temp_calc_st - temp_calc_t) + (temp_calc_sr - temp_calc_r);
						// This is the same TCV* adjustment on the combined total, and the
						// remainder must exceed 20. If the TCV* values went backwards and
						// TCVT+TCVR is at least 20 past the session start, that amount is saved
						// instead.
						if(full_temp_data > 0 && ((mob_cur - full_temp_data) > 20)) {
							mob_cur =  mob_cur - full_temp_data;
							float tmp_mobile_data = (float)mob_cur / (float)DataContext.getInstance(context).getRoundValue();
							if(tmp_mobile_data < 1) {
								tmp_mobile_data = DataContext.getInstance(context).getRoundValue();
							} else {
								tmp_mobile_data = (int)(Math.ceil(tmp_mobile_data)*DataContext.getInstance(context).getRoundValue());
							}
							temp = (int)tmp_mobile_data;
							MOBILE_ROUND_VALUE_TO_SAVE = (int)tmp_mobile_data;
						} else if((full_temp_data < 0) && (((temp_calc_t + temp_calc_r) - DataContext.getInstance(context).getMobileStartTransfer()) >= 20)) { 
							long data_full = (temp_calc_t + temp_calc_r) - DataContext.getInstance(context).getMobileStartTransfer();
							float tmp_mobile_data = (float)data_full / (float)DataContext.getInstance(context).getRoundValue();
							if(tmp_mobile_data < 1) {	
								tmp_mobile_data =  DataContext.getInstance(context).getRoundValue();
							} else {
								tmp_mobile_data = (int)(Math.ceil(tmp_mobile_data)*DataContext.getInstance(context).getRoundValue());
							}
							temp = (int)tmp_mobile_data;
							MOBILE_ROUND_VALUE_TO_SAVE = (int)tmp_mobile_data;
						} else if((full_temp_data < 0) && (((temp_calc_t + temp_calc_r) - DataContext.getInstance(context).getMobileStartTransfer()) < 20)) { 
							temp = 0;
							MOBILE_ROUND_VALUE_TO_SAVE = 0;
						} else if (full_temp_data != 0) {
							temp = 0;
						} else { 
							temp = MOBILE_ROUND_VALUE_TO_SAVE;
						}
					} 
					if(DataContext.getInstance(context).getMobileEntity().getElapsedTransfer() < 0) {
						DataContext.getInstance(context).getMobileEntity().setElapsedTransfer(0L);
					}
				}else {
					temp = 0;
					MOBILE_ROUND_VALUE_TO_SAVE = 0;
				}
			}
		} else {
			// session still running: only the live session value is computed, nothing is rounded
			long mob_cur = Device.getInstance(context).readMobileReceivedData() + Device.getInstance(context).readMobileSentData();
			// The live session counts only when MS is "C". Otherwise MOBILE_VALUE_SESSION stays at
			// the 0 left by the previous call.
			boolean mobileState = pref.readString("MS").equals("C");
			if((mob_cur - DataContext.getInstance(context).getMobileStartTransfer() > 0) && mobileState) {
				MOBILE_VALUE_SESSION = mob_cur - DataContext.getInstance(context).getMobileStartTransfer();
			}
			if(appEntries.equals("") && ((KSTCpref!=null)&&(KSTCpref.equals("Y"))) && mobileState) {
				long temp_calc_st = pref.readLong("TCVST");
				long temp_calc_sr = pref.readLong("TCVSR"); 
				long temp_calc_t = pref.readLong("TCVT");
				long temp_calc_r = pref.readLong("TCVR"); 
				long full_temp_data = (temp_calc_st - temp_calc_t) + (temp_calc_sr - temp_calc_r);
				// These are the same TCV* cases as the stopped path, applied to the unrounded live
				// value.
				if(full_temp_data > 0 && ((MOBILE_VALUE_SESSION - full_temp_data) > 20)) {
					temp = MOBILE_VALUE_SESSION - full_temp_data;
					MOBILE_VALUE_SESSION -= full_temp_data;
				} else if((full_temp_data < 0) && (((temp_calc_t + temp_calc_r) - DataContext.getInstance(context).getMobileStartTransfer()) >= 20)) {
					temp = (temp_calc_t + temp_calc_r) - DataContext.getInstance(context).getMobileStartTransfer();
					MOBILE_VALUE_SESSION = temp;
				} else if((full_temp_data < 0) && (((temp_calc_t + temp_calc_r) - DataContext.getInstance(context).getMobileStartTransfer()) < 20)) {
					MOBILE_VALUE_SESSION = 0;
					temp = 0;
				} else if (full_temp_data != 0) {
					temp = 0;
				} else {
					temp = MOBILE_VALUE_SESSION;
				}
			}
			if(!appEntries.equals("") && mobileState) {
				int[] mAppList = new AndroidApplications().LoadUidInfo(true, context);
				long uid_tot = 0;
				for(int i=0;i<mAppList.length;i++) {
					AppTrafficUnit application_cache = (AppTrafficUnit)appCache.readObject(String.valueOf(mAppList[i]), AppTrafficUnit.class);	
					if(application_cache !=null) {
						long last_full_data = application_cache.getValueReceived() + application_cache.getValueSent(); 
						long cur_full_data = (Device.getInstance(context).readUidReceivedData(application_cache.getUid(), context) +Device.getInstance(context).readUidSentData(application_cache.getUid(), context)) - last_full_data;
						if(cur_full_data > 0) {
							uid_tot+=cur_full_data;
						}
					}
				}
				long other_data;
				if(MOBILE_VALUE_SESSION - uid_tot > 0) {
					other_data = MOBILE_VALUE_SESSION - uid_tot;
				} else {
					other_data = 0;
				}
				String[] apps_id_arr = appEntries.substring(0,appEntries.length()-1).split(";");
				long apps_data = 0;
				// the traffic of the listed apps is taken out of the session value
				for(int i=0;i<apps_id_arr.length;i++) {
					AppTrafficUnit application_cache = (AppTrafficUnit)appCache.readObject(String.valueOf(apps_id_arr[i]), AppTrafficUnit.class);	
					if(application_cache !=null) {
						long cur_tx_uid_data = Device.getInstance(context).readUidSentData(application_cache.getUid(), context) - application_cache.getValueSent();
						long cur_rx_uid_data = Device.getInstance(context).readUidReceivedData(application_cache.getUid(), context) - application_cache.getValueReceived();

						int percent_app = 0;
						if((uid_tot > 0) && (cur_tx_uid_data + cur_rx_uid_data > 0)) {
							percent_app = (int)((cur_tx_uid_data + cur_rx_uid_data) * 100 / uid_tot);
						}
						long app_other_data = percent_app * other_data / 100;
						long cur_uid_data = cur_rx_uid_data + cur_tx_uid_data;
						int percent_rx = 0;
						if(cur_uid_data > 0) {
							percent_rx = (int)(cur_rx_uid_data * 100 / cur_uid_data);
						}
						long app_rx_data = percent_rx * app_other_data;
						long app_tx_data = app_other_data * (100 - percent_rx);
						if((cur_rx_uid_data + app_rx_data / 100) + (cur_tx_uid_data + app_tx_data / 100) > 0) {
							apps_data += cur_rx_uid_data + app_rx_data / 100 + (cur_tx_uid_data + app_tx_data / 100);
						} else if ((cur_rx_uid_data > 0) || (cur_tx_uid_data > 0)) {
							apps_data += cur_uid_data;
						}
					}
				}
				// The listed apps' traffic and their share come off the live value. The result may
				// go negative and is clamped below.
				MOBILE_VALUE_SESSION -= apps_data;
			}
			if(MOBILE_VALUE_SESSION < 0) {
				MOBILE_VALUE_SESSION = 0; 
			}
		}

		boolean ROHpref = pref.readString("KISR").equals("Y"); 
		boolean ROMpref = pref.readString("KERO").equals("Y"); 
		SimpleDateFormat simpleDateFormat_id = new SimpleDateFormat("yyyy-MM-dd");	
		boolean saved;
		try {
		// Only entities of type "M" are filled and stored. For any other type, or a null entity,
		// the method still returns true and hands the entity unchanged to DataContext.
		if((entity != null)&&(entity.getType()!=null)&&(entity.getType().equals("M"))) {
			Cursor mobile_entry = null;
			try {  
				// This reads the newest DAY_TRAFFIC row of type M. If it is dated today, the
				// rounded value is added to it. If it is older, a new row is saved with its count
				// plus one. With no row at all, the first row gets count "0".
				String whereClause = "key = \"DAY_TRAFFIC\" and type=\"M\" and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\"M\")"; 
				mobile_entry = networkHandler.getNetworkEntry(whereClause);
				if (mobile_entry.moveToFirst()) {
					String mobile_key = mobile_entry.getString(networkHandler.getId());
					String mobile_value = mobile_entry.getString(networkHandler.getValue());
					String date_updstmp = mobile_entry.getString(networkHandler.getUpdstmp());
					String mobile_count = mobile_entry.getString(networkHandler.getCount());

					Date dbPickUp = simpleDateFormat_id.parse(date_updstmp);
					// Formatting and reparsing with yyyy-MM-dd cuts the current time down to local
					// midnight. The stored row counts as today's only when both dates fall on the
					// same calendar day.
					Date dbPickUpFinal = simpleDateFormat_id.parse(simpleDateFormat_id.format(new Date().getTime()));
					if(dbPickUpFinal.getTime() == dbPickUp.getTime()) {
						// Only a stopped session with a positive rounded value is written to the
						// database. Otherwise the entity shows the stored value plus the live
						// session, and nothing is persisted.
						if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
							entity.setDayTraffic(Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE);
							networkHandler.updateDayNetwork(mobile_key,entity); 
						} else {
							entity.setDayTraffic(Long.parseLong(mobile_value) + MOBILE_VALUE_SESSION);
						}
					} else {
						if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
							entity.setDayTraffic(MOBILE_ROUND_VALUE_TO_SAVE); 
							// A non-numeric stored count throws here and is caught below, so no
							// day row is saved for this call.
							int count = Integer.valueOf(mobile_count) + 1;
							networkHandler.saveDayNetwork(entity,String.valueOf(count));							
						} else {
							entity.setDayTraffic(MOBILE_VALUE_SESSION);
						}
					}
				} else {
					if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
						entity.setDayTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
						networkHandler.saveDayNetwork(entity,"0");
					} else {
						entity.setDayTraffic(MOBILE_VALUE_SESSION);
					}
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
			}

			mobile_entry = null;
			try {  
				// Roaming rows (type R) follow the same day-row pattern but are written only when
				// KISR is "Y". Otherwise the entity gets the stored value or 0.
				String whereClause = "key = \"DAY_TRAFFIC\" and type=\"R\" and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\"R\")"; 
				mobile_entry = networkHandler.getNetworkEntry(whereClause);
				if (mobile_entry.moveToFirst()) {
					String mobile_key = mobile_entry.getString(networkHandler.getId());
					String mobile_value = mobile_entry.getString(networkHandler.getValue());
					String date_updstmp = mobile_entry.getString(networkHandler.getUpdstmp());
					String mobile_count = mobile_entry.getString(networkHandler.getCount());

					Date dbPickUp = simpleDateFormat_id.parse(date_updstmp);
					Date dbPickUpFinal = simpleDateFormat_id.parse(simpleDateFormat_id.format(new Date().getTime()));
					if(dbPickUpFinal.getTime() == dbPickUp.getTime()) {
						if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0) && ROHpref) {
							networkHandler.updateDay(mobile_key,Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE); 
							entity.setRoamingToday(Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE);
						} else if(ROHpref&&(MOBILE_VALUE_SESSION>0)) {
							entity.setRoamingToday(Long.parseLong(mobile_value) + MOBILE_VALUE_SESSION);
						}
						else {
							entity.setRoamingToday(Long.parseLong(mobile_value));
						}
					} else {
						if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0) && ROHpref) {
							int count = Integer.valueOf(mobile_count) + 1;
							networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE,String.valueOf(count),"R");
							entity.setRoamingToday(MOBILE_ROUND_VALUE_TO_SAVE);
							
						} else if(ROHpref&&(MOBILE_VALUE_SESSION>0)) {
							entity.setRoamingToday(MOBILE_VALUE_SESSION);
						}
						else {
							entity.setRoamingToday(0L);
						}
					}
				} else {
					if(ROHpref) {
						if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
							networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE,"0","R");
							entity.setRoamingToday(MOBILE_ROUND_VALUE_TO_SAVE);
						} else if(MOBILE_VALUE_SESSION>0) {
							entity.setRoamingToday(MOBILE_VALUE_SESSION);
						} else {
							entity.setRoamingToday(0L);
						}
					} else {
						entity.setRoamingToday(0L);
					}
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
			}

			if(ROMpref) {
				mobile_entry = null;
				try {
					Date date =  new Date();	 
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(date);
					calendar.set(Calendar.DAY_OF_MONTH,1); 
					String beginning_month_date = simpleDateFormat_id.format(calendar.getTime());
					// updstmp is compared as text. yyyy-MM-dd strings sort in date order, so >=
					// acts as a date bound from the first of this month.
					String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+beginning_month_date+"' AND TYPE=\"R\"";
					mobile_entry = networkHandler.getRawNetworkEntry(select_key);

					if(mobile_entry.moveToFirst()) {
						String totalSum = null;
						totalSum = String.valueOf(mobile_entry.getLong(0)); 
						if(ROHpref) {
							try {
								if(totalSum!=null) {
									entity.setRoamingCalendarMonth(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
								} else {
									entity.setRoamingCalendarMonth(MOBILE_VALUE_SESSION);	
								}
							
							} catch(NumberFormatException ex) {
								entity.setRoamingCalendarMonth(MOBILE_VALUE_SESSION);	
								Logs.getLogs(context).saveExceptionToFile(ex);	
							}
						}
						else {
							try {
								if(totalSum!=null) {
									entity.setRoamingCalendarMonth(Long.parseLong(totalSum));
								} else {
									entity.setRoamingCalendarMonth(0L);
								}
							} catch(NumberFormatException ex) {
								entity.setRoamingCalendarMonth(0L);	
								Logs.getLogs(context).saveExceptionToFile(ex);	
							}
						}
					}
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}

				mobile_entry = null; 		
				try {  
					Date date =  new Date();	 
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(date);
					// Going back 29 days gives a 30-day window that includes today.
					calendar.add(Calendar.DAY_OF_YEAR, -29);
					String selected_month_date = simpleDateFormat_id.format(calendar.getTime());
					String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+selected_month_date+"' AND TYPE=\"R\"";
					mobile_entry = networkHandler.getRawNetworkEntry(select_key);
					if(ROHpref) {
						if(mobile_entry.moveToFirst()) {
							entity.setRoamingLast30(Long.parseLong(String.valueOf(mobile_entry.getLong(0)))+MOBILE_VALUE_SESSION); 
						} else {
							entity.setRoamingLast30(MOBILE_VALUE_SESSION);
						}
					} else {
						if(mobile_entry.moveToFirst()) {
							entity.setRoamingLast30(Long.parseLong(String.valueOf(mobile_entry.getLong(0))));
						} else {
							entity.setRoamingLast30(0L);
						}
					}
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}
			}

			boolean TSWH = pref.readString("KITH").equals("Y");
			boolean TEH = pref.readString("KETE").equals("Y");
			Method[] wmMethods = null;
			// Runs when tethering tracking is on but not yet flagged. isWifiApEnabled is looked up
			// by reflection on WifiManager. A true result sets KITH to "Y", and nothing in this
			// method sets it back.
			if(TEH&&!TSWH) {
				WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				wmMethods = manager.getClass().getDeclaredMethods();
				for(Method method: wmMethods){
					if(method.getName().equals("isWifiApEnabled")){
						try {
							if((Boolean)method.invoke(manager)) {
								pref.writeString("KITH","Y"); 
								TSWH = true;
							}
						} catch (IllegalArgumentException | IllegalAccessException	| InvocationTargetException e) {
							// hotspot state unavailable, keep the stored flag
						}
					}
				}
			}
			// Tethering rows (type T) follow the day-row pattern and are written only when KITH is
			// "Y".
			if(TEH)	{
				mobile_entry = null;
				try {  
					String whereClause = "key = \"DAY_TRAFFIC\" and type=\"T\" and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\"T\")"; 
					mobile_entry = networkHandler.getNetworkEntry(whereClause);
					if (mobile_entry.moveToFirst()) {
						String mobile_key = mobile_entry.getString(networkHandler.getId());
						String mobile_value = mobile_entry.getString(networkHandler.getValue());
						String date_updstmp = mobile_entry.getString(networkHandler.getUpdstmp());
						String mobile_count = mobile_entry.getString(networkHandler.getCount());

						Date dbPickUp = simpleDateFormat_id.parse(date_updstmp);
						Date dbPickUpFinal = simpleDateFormat_id.parse(simpleDateFormat_id.format(new Date().getTime()));
						if(dbPickUpFinal.getTime() == dbPickUp.getTime()) {
							if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0) && TSWH) {
								entity.setTetheringToday(Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE);
								networkHandler.updateDay(mobile_key,Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE);
							} else if(TSWH&&(MOBILE_VALUE_SESSION>0)) {
								entity.setTetheringToday(Long.parseLong(mobile_value) + MOBILE_VALUE_SESSION);
							} else {
								entity.setTetheringToday(Long.parseLong(mobile_value));
							}
						} else {
							if(TSWH) {
								entity.setTetheringToday(MOBILE_ROUND_VALUE_TO_SAVE);
							} else {
								entity.setTetheringToday(0L);
							}
							if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0) && TSWH) {
								entity.setTetheringToday(MOBILE_ROUND_VALUE_TO_SAVE);
								int count = Integer.valueOf(mobile_count) + 1;
								networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE,String.valueOf(count),"T");
							} else if(TSWH&&(MOBILE_VALUE_SESSION>0)){
								entity.setTetheringToday(MOBILE_VALUE_SESSION);
							} else {
								entity.setTetheringToday(0L);
							}
						}
					} else {
						if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0) && TSWH) {
							entity.setTetheringToday(MOBILE_ROUND_VALUE_TO_SAVE);
							networkHandler.saveDay(MOBILE_ROUND_VALUE_TO_SAVE,"0","T");
						}  else if(TSWH&&(MOBILE_VALUE_SESSION>0)) {
							entity.setTetheringToday(MOBILE_VALUE_SESSION);
						} else {
							entity.setTetheringToday(0L);
						}
					}
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}
			}

			if(TEH)	{
				mobile_entry = null; 		
				try {  
					Date date =  new Date();	 
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(date); 
					calendar.add(Calendar.DAY_OF_YEAR, -29); 
					String beginning_month_date = simpleDateFormat_id.format(calendar.getTime());
					String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+beginning_month_date+"' AND TYPE=\"T\"";				
					mobile_entry = networkHandler.getRawNetworkEntry(select_key);
					if(mobile_entry.moveToFirst()) {
						String totalSum = String.valueOf(mobile_entry.getLong(0)); 
						long val =  0L;
						if(TSWH) {
							val  = Long.parseLong(totalSum) + MOBILE_VALUE_SESSION;
						}
						else {
							val = Long.parseLong(totalSum);
						}
						entity.setTetheringLast30(val); 
					} else {
						if(TSWH) {
							entity.setTetheringLast30(MOBILE_VALUE_SESSION);
						} else {
							entity.setTetheringLast30(0L);
						}
					}
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}
			}

			if(TEH)	{
				mobile_entry = null;
				try {
					Date date =  new Date();	 
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(date);
					calendar.set(Calendar.DAY_OF_MONTH,1); 
					String beginning_month_date = simpleDateFormat_id.format(calendar.getTime());
					String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+beginning_month_date+"' AND TYPE=\"T\"";				
					mobile_entry = networkHandler.getRawNetworkEntry(select_key);
					if(mobile_entry.moveToFirst()) {
						String totalSum = null;
						totalSum = String.valueOf(mobile_entry.getLong(0)); 

						if(TSWH) {
							try {
								if(totalSum!=null) {
									entity.setTetheringCalendarMonth(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
								} else {
									entity.setTetheringCalendarMonth(MOBILE_VALUE_SESSION);	
								}
								
							} catch(NumberFormatException ex) {
								entity.setTetheringCalendarMonth(MOBILE_VALUE_SESSION);
								Logs.getLogs(context).saveExceptionToFile(ex);	
							}
							
						} else {
							try {
								if(totalSum!=null) {
									entity.setTetheringCalendarMonth(Long.parseLong(totalSum));
								} else {
									entity.setTetheringCalendarMonth(0L);
								}
							} catch(NumberFormatException ex) {
								entity.setTetheringCalendarMonth(0L);	
								Logs.getLogs(context).saveExceptionToFile(ex);	
							}
							
						}
					}
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}
			}

			// This is whole days since startDate. AlarmManager.INTERVAL_DAY is 86400000 ms.
			long daysDiffDate = (new Date().getTime() - startDate.getTime()) / AlarmManager.INTERVAL_DAY;
			mobile_entry = null;
			try {  
				int weekNumber = 0;
				if (daysDiffDate > 7 ) {
					if(daysDiffDate > 7 ) {
						// daysDiffDate / 7 is integer division before the ceil. So 14 days give 2
						// - 1 = 1, and 20 days also give 1. Seven or fewer days give week 0.
						weekNumber =  (int)Math.ceil(daysDiffDate / 7) - 1;
					}
				}

				// The week row is matched by its count column, so each week index keeps its own
				// row. A new row is saved with weekNumber as its count.
				String whereClause = "key = \"WEEK_TRAFFIC\" and type=\"M\" and updstmp = (select max(updstmp) from Traffic where key = \"WEEK_TRAFFIC\" AND type=\"M\" AND count="+String.valueOf(weekNumber)+")"; 
				mobile_entry = networkHandler.getNetworkEntry(whereClause);
				if (mobile_entry.moveToFirst()) {
					String mobile_value = mobile_entry.getString(networkHandler.getValue());
					String mobile_key_saved=mobile_entry.getString(networkHandler.getId());

					if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
						entity.setWeekTraffic(Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE);
						networkHandler.updateWeekNetwork(mobile_key_saved,entity); 
					} else {
						entity.setWeekTraffic(Long.parseLong(mobile_value) + MOBILE_VALUE_SESSION);
					}
				} else {
					if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
						entity.setWeekTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
						networkHandler.saveWeekNetwork(entity,String.valueOf(weekNumber));
					} else {
						entity.setWeekTraffic(MOBILE_VALUE_SESSION);
					}
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			}
			mobile_entry = null;			
			try {  
				int monthNumber = 0;
				if (daysDiffDate > 30 ) {
					if(daysDiffDate > 30 ) {
						// 61 days give 61 / 30 = 2, so month 1. Thirty or fewer days give month 0.
						monthNumber =  (int)Math.ceil(daysDiffDate / 30) - 1;
					}
				}
				
				String whereClause = "key = \"MONTH_TRAFFIC\" and type=\"M\" and updstmp = (select max(updstmp) from Traffic where key = \"MONTH_TRAFFIC\" AND type=\"M\" AND count="+String.valueOf(monthNumber)+")"; 
				mobile_entry = networkHandler.getNetworkEntry(whereClause);
				if (mobile_entry.moveToFirst()) {
					String mobile_value = mobile_entry.getString(networkHandler.getValue());
					String mobile_key_saved=mobile_entry.getString(networkHandler.getId());

					if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
						entity.setMonthTraffic(Long.parseLong(mobile_value) + MOBILE_ROUND_VALUE_TO_SAVE);
						networkHandler.updateMonthNetwork(mobile_key_saved,entity); 
					} else {
						entity.setMonthTraffic(Long.parseLong(mobile_value) + MOBILE_VALUE_SESSION);
					}
				} else {
					if(onstop && (MOBILE_ROUND_VALUE_TO_SAVE > 0)) {
						entity.setMonthTraffic(MOBILE_ROUND_VALUE_TO_SAVE);
						networkHandler.saveMonthNetwork(entity,String.valueOf(monthNumber));
					} else {
						entity.setMonthTraffic(MOBILE_VALUE_SESSION);
					}
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			}
			mobile_entry = null;
			try {  
				int preference_beg_of_week = pref.readInt("KFDI"); 
				Date date =  new Date();	 
				Date today =  new Date();	 
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				Calendar calendarToday = new GregorianCalendar();
				calendarToday.setTime(today);
				
				// KFDI picks the first day of the week: 1 is Saturday, 2 is Sunday, and 0 or any
				// other value is Monday. For Saturday and Sunday, the start is moved back a week
				// when it lies after now. When today is that day, it is moved back only when it
				// lies more than 172800000 ms (48 hours) ahead.
				switch(preference_beg_of_week) {  
				case 0:
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					break;
				case 1:
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
					if((calendarToday.get(Calendar.DAY_OF_WEEK )!= Calendar.SATURDAY)) {
						if(calendar.getTime().getTime() > today.getTime()) {
							calendar.add(Calendar.WEEK_OF_YEAR, -1);
						}
					} else {
						if(calendar.getTime().getTime() > (today.getTime()+172800000)) {
							calendar.add(Calendar.WEEK_OF_YEAR, -1);
						}
					}
					break;
				case 2:
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
					if((calendarToday.get(Calendar.DAY_OF_WEEK )!= Calendar.SUNDAY)) {
						if(calendar.getTime().getTime() > today.getTime()) {
							calendar.add(Calendar.WEEK_OF_YEAR, -1);
						}
					} else {
						if(calendar.getTime().getTime() > (today.getTime()+172800000)) {
							calendar.add(Calendar.WEEK_OF_YEAR, -1);
						}
					}
					break;
				default:
					calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
					break;
				}
				String beginning_month_date = simpleDateFormat_id.format(calendar.getTime());
				String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+beginning_month_date+"'  and TYPE='M'";		
				mobile_entry = networkHandler.getRawNetworkEntry(select_key);
				if(mobile_entry.moveToFirst()) {
					String totalSum = null;
					totalSum = String.valueOf(mobile_entry.getLong(0)); 
					try {
						if(totalSum!=null) {
							entity.setCalendarWeekTransfer(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
						} else {
							entity.setCalendarWeekTransfer(MOBILE_VALUE_SESSION);
						}
					} catch(NumberFormatException ex) {
						entity.setCalendarWeekTransfer(MOBILE_VALUE_SESSION);
						Logs.getLogs(context).saveExceptionToFile(ex);
					}
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			}
			mobile_entry = null;
			try {  
				Date date =  new Date();	 
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				calendar.set(Calendar.DAY_OF_MONTH,1); 
				String beginning_month_date = simpleDateFormat_id.format(calendar.getTime());
				String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"+beginning_month_date+"'  and TYPE='M'";				
				mobile_entry = networkHandler.getRawNetworkEntry(select_key);
				if(mobile_entry.moveToFirst()) {
					String totalSum = null;
					totalSum = String.valueOf(mobile_entry.getLong(0)); 
					try {
						if(totalSum!=null) {
							entity.setCalendarMonthTransfer(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION); 
						} else {
							entity.setCalendarMonthTransfer(MOBILE_VALUE_SESSION);
						}
						
					} catch(NumberFormatException ex) {
						entity.setCalendarMonthTransfer(MOBILE_VALUE_SESSION);
						Logs.getLogs(context).saveExceptionToFile(ex);
					}
					
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			}
			mobile_entry = null;
			try {  
				Date date =  new Date();	 
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				// Going back 6 days gives a 7-day window that includes today.
				calendar.add(Calendar.DATE, -6);
				String selected_month_date = simpleDateFormat_id.format(calendar.getTime());
				String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '"+selected_month_date+"'";			
				mobile_entry = networkHandler.getRawNetworkEntry(select_key);
				if(mobile_entry.moveToFirst()) {
					String totalSum = null;
					totalSum = String.valueOf(mobile_entry.getLong(0)); 
					try {
						if(totalSum!=null) {
							entity.setLastWeekTransfer(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);	
						} else {
							entity.setLastWeekTransfer(MOBILE_VALUE_SESSION);	
						}
					} catch(NumberFormatException ex) {
						entity.setLastWeekTransfer(MOBILE_VALUE_SESSION);		
						Logs.getLogs(context).saveExceptionToFile(ex);
					}
				} 
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			}
			mobile_entry = null;
			try {  
				Date date =  new Date();	 
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(date);
				calendar.add(Calendar.DATE, -29);
				String selected_month_date = simpleDateFormat_id.format(calendar.getTime());
				String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '"+selected_month_date+"'";		
				mobile_entry = networkHandler.getRawNetworkEntry(select_key);
				if(mobile_entry.moveToFirst()) {
					String totalSum = null;
					totalSum = String.valueOf(mobile_entry.getLong(0)); 
					try {
						if(totalSum!=null) {
							entity.setLastMonthTransfer(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
						} else {
							entity.setLastMonthTransfer(MOBILE_VALUE_SESSION);	
						}
						
					} catch(NumberFormatException ex) {
						entity.setLastMonthTransfer(MOBILE_VALUE_SESSION);	
						Logs.getLogs(context).saveExceptionToFile(ex);	
					}			
				} 
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			}

			mobile_entry = null;
			String account_date = DataContext.getInstance(context).getMobileDateAccountPeriod();	
			// An empty account period date skips every account-period total.
			if(account_date.length() > 0) {
				try {  
					Date accountDate = simpleDateFormat_id.parse(account_date);
					Calendar c = Calendar.getInstance();
					c.setTime(accountDate);

					Date date =  new Date();	 
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(date);
					calendar.add(Calendar.DATE, -6);
					String selected_month_date;
					// The account week starts at the later of the account period date and six days
					// ago.
					if(c.getTimeInMillis() < calendar.getTimeInMillis()) {
						selected_month_date = simpleDateFormat_id.format(calendar.getTime());
					} else {
						selected_month_date = simpleDateFormat_id.format(c.getTime());
					}

					String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '"+selected_month_date+"'";				
					mobile_entry = networkHandler.getRawNetworkEntry(select_key);
					if(mobile_entry.moveToFirst()) {
						String totalSum = null;
						totalSum = String.valueOf(mobile_entry.getLong(0)); 
						try {
							if(totalSum!=null) {
								entity.setAccountPeriodWeek(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
							} else {
								entity.setAccountPeriodWeek(MOBILE_VALUE_SESSION);
							}
							
						} catch(NumberFormatException ex) {
							entity.setAccountPeriodWeek(MOBILE_VALUE_SESSION);
							Logs.getLogs(context).saveExceptionToFile(ex);	
						}
					} 
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}
			}
			account_date = DataContext.getInstance(context).getMobileDateAccountPeriod();
			if(account_date.length() > 0) {
				mobile_entry = null;
				try {  
					// account_date is used directly as the lower bound. It must be in yyyy-MM-dd
					// form to compare correctly as text.
					String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('M') and updstmp >= '"+account_date+"'";				
					mobile_entry = networkHandler.getRawNetworkEntry(select_key);
					if(mobile_entry.moveToFirst()) {
						String totalSum = null;
						totalSum = String.valueOf(mobile_entry.getLong(0)); 

						try {
							if(totalSum!=null)	{
								entity.setAccountPeriodMonth(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
							}
							else {
								entity.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
							}
						} catch(NumberFormatException ex) {
							entity.setAccountPeriodMonth(MOBILE_VALUE_SESSION);
							Logs.getLogs(context).saveExceptionToFile(ex);	
						}
					} 
				} catch(Exception ex) {
					Log.d("BLAD", ex.getMessage(), ex.getCause());
					Logs.getLogs(context).saveExceptionToFile(ex);
				} finally { 
					if(mobile_entry!=null&&!mobile_entry.isClosed()) {
						mobile_entry.close();
					}
				}

				if(ROMpref) {
					mobile_entry = null;
					try {  
						String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('R') and updstmp >= '"+account_date+"'";	
						mobile_entry = networkHandler.getRawNetworkEntry(select_key);
						if(mobile_entry.moveToFirst()) {
							String totalSum = null;
							totalSum = String.valueOf(mobile_entry.getLong(0)); 
							if(ROHpref) {
								try {
									if(totalSum!=null) {
										entity.setRoamingPeriodMonth(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
									}
									else {
										entity.setRoamingPeriodMonth(MOBILE_VALUE_SESSION);
									}
								} catch(NumberFormatException ex) {
									entity.setRoamingPeriodMonth(MOBILE_VALUE_SESSION);
									Logs.getLogs(context).saveExceptionToFile(ex);	
								}
							}
							else {
								try {
									if(totalSum!=null) {
										entity.setRoamingPeriodMonth(Long.parseLong(totalSum));
									}
									else {
										entity.setRoamingPeriodMonth(0L);
									}
								} catch(NumberFormatException ex) {
									entity.setRoamingPeriodMonth(0L);
									Logs.getLogs(context).saveExceptionToFile(ex);	
								}
							}
						}
					} catch(Exception ex) {
						Log.d("BLAD", ex.getMessage(), ex.getCause());
						Logs.getLogs(context).saveExceptionToFile(ex);
					} finally { 
						if(mobile_entry!=null&&!mobile_entry.isClosed()) {
							mobile_entry.close();
						}
					}
				}
				
				if(TEH) {
					mobile_entry = null;
					try {  
						String select_key_tether = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('T') and updstmp >= '"+account_date+"'";	
						mobile_entry = networkHandler.getRawNetworkEntry(select_key_tether);
						if(mobile_entry.moveToFirst()) {
							String totalSum = null;
							totalSum = String.valueOf(mobile_entry.getLong(0)); 
							if(TSWH) {
								try {
									if(totalSum!=null){
										entity.setTetheringPeriodMonth(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
									} else {
										entity.setTetheringPeriodMonth(MOBILE_VALUE_SESSION);
									}
								} catch(NumberFormatException ex) {
									entity.setTetheringPeriodMonth(MOBILE_VALUE_SESSION);	
									Logs.getLogs(context).saveExceptionToFile(ex);	
								}
								
							}
							else {
								try {
									if(totalSum!=null){
										entity.setTetheringPeriodMonth(Long.parseLong(totalSum));
									} else {
										entity.setTetheringPeriodMonth(0L);
									}
								} catch(NumberFormatException ex) {
									entity.setTetheringPeriodMonth(0L);	
									Logs.getLogs(context).saveExceptionToFile(ex);	
								}
							}
						}
					} catch(Exception ex) {
						Log.d("BLAD", ex.getMessage(), ex.getCause());
						Logs.getLogs(context).saveExceptionToFile(ex);
					} finally { 
						if(mobile_entry!=null&&!mobile_entry.isClosed()) {
							mobile_entry.close();
						}
					}
				}
			}

			mobile_entry = null;
			try {  
				// This is the all-time mobile total across every stored day row.
				String select_key = "SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" AND TYPE=\"M\"";	
				mobile_entry = networkHandler.getRawNetworkEntry(select_key);
				if(mobile_entry.moveToFirst()) {
					String totalSum = null;
					totalSum = String.valueOf(mobile_entry.getLong(0)); 
					try	{
						if(totalSum!=null) {
							entity.setTotalTransfer(Long.parseLong(totalSum) + MOBILE_VALUE_SESSION);
						} else {
							entity.setTotalTransfer(0L);
						}
					} catch(NumberFormatException ex) {
						entity.setTotalTransfer(0L);
						Logs.getLogs(context).saveExceptionToFile(ex);	
					}		
				} 
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
				mobile_entry = null;
			} 
			try {  
				// With KSTC set to "Y", temp is taken off the saved elapsed transfer. The result
				// is persisted only on a stop with a positive temp. Otherwise the entity shows the
				// reduced value without storing it.
				long ELAPSED_TRANS = DataContext.getInstance(context).getElapsedSavedTransfer();			
				long MAX_TRANS = entity.getElapsedTransfer();

				if((KSTCpref!=null)&&(KSTCpref.equals("Y"))) {			
					if((temp>0) && (onstop)) {  
						if((ELAPSED_TRANS - temp) > 0) {
							entity.setElapsedTransfer(ELAPSED_TRANS - temp);
							DataContext.getInstance(context).setElapsedSavedTransfer(ELAPSED_TRANS - temp);
						} else {
							if(( MAX_TRANS - temp ) > 0) {
								entity.setElapsedTransfer(ELAPSED_TRANS - temp);
							} else {
								entity.setElapsedTransfer(0);
							}
						}
						if((MAX_TRANS - temp )< 0) {
							entity.setElapsedTransfer(0);
						}
					} else {
						if((MAX_TRANS - temp )> 0) {
							entity.setElapsedTransfer(ELAPSED_TRANS - temp);
						} else {
							entity.setElapsedTransfer(0);
						}
					}
				} else {
					// With KSTC off, the rounded value is taken off and stored on a stop. Between
					// stops the entity shows the saved value minus the live session.
					if((MOBILE_ROUND_VALUE_TO_SAVE>0) && onstop) {
						if((ELAPSED_TRANS - MOBILE_VALUE_SESSION) > 0) {
							entity.setElapsedTransfer(ELAPSED_TRANS - MOBILE_ROUND_VALUE_TO_SAVE);
							DataContext.getInstance(context).setElapsedSavedTransfer(ELAPSED_TRANS - MOBILE_ROUND_VALUE_TO_SAVE);
						} else {
							entity.setElapsedTransfer(0L);
							DataContext.getInstance(context).setElapsedSavedTransfer(0L);
						}
					}
					else {
						if((ELAPSED_TRANS - MOBILE_VALUE_SESSION) > 0) {
							entity.setElapsedTransfer(ELAPSED_TRANS - MOBILE_VALUE_SESSION);
						} else {
							entity.setElapsedTransfer(0L);
						}
					}
				}
				if(onstop) {
					// The TCV* values are zeroed on stop, so the next session starts without an
					// adjustment.
					pref.writeLong("TCVST", 0);
					pref.writeLong("TCVT", 0);
					pref.writeLong("TCVSR", 0);
					pref.writeLong("TCVR", 0);
				}
			} catch(Exception ex) {
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			} finally { 
				if(mobile_entry!=null&&!mobile_entry.isClosed()) {
					mobile_entry.close();
				}
			}
		}
		// Each query block catches its own exceptions, so saved is false only when code outside
		// those blocks throws.
		saved = true;
		} catch(Exception ex) {
			Logs.getLogs(context).saveExceptionToFile(ex);
			saved = false;
		} finally {
			// Every call ends by resetting the live session value, so the next call recomputes it
			// from the counters. MOBILE_ROUND_VALUE_TO_SAVE is static and is not reset here. It
			// keeps its last value until the next stopped-session calculation assigns it.
			MOBILE_VALUE_SESSION = 0;
		}
		if (saved) {
			// The entity reaches DataContext only when saved is true.
			DataContext.getInstance(context).setMobileEntity(entity);
		}
		return saved;
		} catch (Throwable error) {
			// rethrows the original throwable unchanged
			throw rethrow$(error);
		}
	}
}
