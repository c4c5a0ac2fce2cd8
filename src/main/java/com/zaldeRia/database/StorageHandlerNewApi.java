/*
 * Computes the data-usage figures the app shows, built on Device.readData and readUidData reads
 * taken from a start time. mobileHandler and wirelessHandler fill an IEntity with daily, weekly,
 * monthly, billing-period and two-year totals and store it in the DataContext singleton. The
 * application methods build per-uid lists with names and icons from PackageManager. Wireless
 * hotspot totals come from DAY_TRAFFIC rows in the Traffic table through NetworkHandler, and
 * wirelessHandler passes new rows to saveDay and updateDay when init is true. Mobile totals go
 * through readCountedMobileData, which takes off the transfer of the apps listed in "MEA", and
 * requestTotal returns whatever the last successful handler calls stored.
 */
package com.zaldeRia.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.Log;

import com.zaldeRia.R;
import com.zaldeRia.ZaldeRia;
import com.zaldeRia.apps.AndroidApplications;
import com.zaldeRia.apps.AppIconHelperV26;
import com.zaldeRia.base.Application;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.Entity;
import com.zaldeRia.base.PlanConfiguration;
import com.zaldeRia.base.PlanMobileConfigurationImpl;
import com.zaldeRia.base.Type;
import com.zaldeRia.interfaces.IApplicationEntity;
import com.zaldeRia.interfaces.IEntity;
import com.zaldeRia.util.DateUtils;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.MathUtils;
import com.zaldeRia.util.PhotoUtil;
import com.zaldeRia.util.Preference;
import com.zaldeRia.util.ResolutionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class StorageHandlerNewApi extends BaseHandler implements IStorageHandler
{

	/**
	 * Created in initPreferences, which the constructor runs, so both handlers can read it from
	 * their first line.
	 */
	private Preference pref;
	/**
	 * Parsed from "SD" as yyyy-MM-dd, or the current time when that preference is empty or fails
	 * to parse.
	 */
	private Date startDate;
	/**
	 * Set by wirelessHandler: for a "W" entity it ends as the wireless bytes since "KWPST" when
	 * init is true, and otherwise as 0.
	 */
	private long WIRELESS_VALUE_TO_SAVE = 0;
	/**
	 * Public and static, so every instance and any outside reader share the one value
	 * mobileHandler last wrote.
	 */
	public static int MOBILE_ROUND_VALUE_TO_SAVE;
	/**
	 * Static, so each new instance replaces the one that all instances see.
	 */
	private static IAppsHandler appsHandler;
	/**
	 * Used only within one mobileHandler call and zeroed in its finally block.
	 */
	private long MOBILE_VALUE_SESSION = 0;

	/**
	 * The uid that applicationHandler names "System OS" and keeps even when it has no packages.
	 */
	public static int SYSTEM_ID = -10;
	public static final int TETHERING_UID = -2;
	/**
	 * Shared by both handlers. They are synchronized on this instance, so one call's reset cannot
	 * land in the middle of the other's run.
	 */
	boolean isSuccess = true;

	public StorageHandlerNewApi(Context con)
	{
		// Keeps the application context rather than the one passed in, and every Preference,
		// DataContext and Device call below uses it.
		context = con.getApplicationContext();
		// init must run before any handler method, because it creates pref, which mobileHandler
		// and wirelessHandler read at once.
		init();
	}

	private void init()
	{
		// networkHandler is not declared in this class. It is the object wirelessHandler uses for
		// every Traffic table query and write.
		networkHandler = new NetworkHandler(context);
		appsHandler = new AppsHandler(context);
		initPreferences();
	}

	private void initPreferences()
	{

		pref = new Preference(context);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String startDateString = pref.readString("SD");
		String mobileRoundValue = pref.readString("MRD");

		// An empty "MRD" value stands for no saved setting, and the round value then falls back to
		// "1".
		if (mobileRoundValue.length() > 0) DataContext.getInstance(context).setRoundValue(
				mobileRoundValue);
		else DataContext.getInstance(context).setRoundValue("1");

		// The start date falls back to the current time both when "SD" is empty and when it does
		// not parse as yyyy-MM-dd, for example a value written with slashes.
		if (startDateString.length() > 0) try
		{
			this.startDate = dateFormat.parse(startDateString);
		} catch (ParseException e)
		{
			this.startDate = new Date();
		}
		else this.startDate = new Date();
	}

	/**
	 * Fills result with wireless totals for several windows and, when hotspot tracking is on, with
	 * hotspot totals from the Traffic table. With init true it also writes today's hotspot row and
	 * sets WIRELESS_VALUE_TO_SAVE from the "KWPST" start time. A failure inside a hotspot or
	 * billing block is only logged. Any other exception makes the method return false and leaves
	 * the stored DataContext entity as it was, and a null result fails the same way.
	 */
	@Override
	public synchronized boolean wirelessHandler(boolean init, IEntity result)
	{
		// Reset on each call, so a failure from an earlier call does not carry over.
		isSuccess = true;
		// The session delta never goes negative: a session value at or below the start transfer
		// gives 0. For a "W" entity this value is replaced at the end of the method.
		if (DataContext.getInstance(context).getWirelessSessionData() - DataContext
				.getInstance(context).getWirelessStartTransfer() > 0) WIRELESS_VALUE_TO_SAVE = DataContext
				.getInstance(context).getWirelessSessionData()
				- DataContext.getInstance(context).getWirelessStartTransfer();
		else WIRELESS_VALUE_TO_SAVE = 0;

		// Hotspot tracking is on only when "KHE" is exactly "Y". "KHON" holds the names of the
		// networks counted as hotspots, and they are matched by substring.
		final boolean isHotSpot = pref.readString("KHE").equals("Y");
		final String hotSpotNames = pref.readString("KHON");

		// One cursor variable serves every query below, and each block closes it in its own
		// finally block before the next one reassigns it.
		Cursor cursor = null;
		try
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			long todayHotspot = 0;
			// only wireless entities are handled here
			if (result.getType().equals("W"))
			{
				// The key is lowercased, and every match below lowercases "KHON" too, so the match
				// ignores case. The same key is the type value queried and passed to saveDay.
				final String networkKey = pref.readString("KHN").toLowerCase();
				// the key escaped for double and single quoted SQL literals
				final String quotedKey = networkKey.replace("\"", "\"\"");
				final String singleQuotedKey = networkKey.replace("'", "''");

				if (isHotSpot)
				{
					// contains is a substring test, so an empty key matches any list, and a key
					// "home" also matches a listed "home2".
					final boolean contains = hotSpotNames.toLowerCase().contains(networkKey);
					if (contains)
					{

						// Today's hotspot bytes are read from the time the current wireless
						// network started. With no start time, or with an unlisted network, they
						// count as 0, and a negative read is clamped to 0.
						long startTimeAP = DataContext.getInstance(context)
								.getWirelessNetworkStartTime();
						if (startTimeAP > 0)
						{
							todayHotspot = Device.getInstance(context).readData("W", startTimeAP);
						} else todayHotspot = 0;
						if (todayHotspot < 0) todayHotspot = 0;
					} else todayHotspot = 0;

					try
					{
						// Picks the DAY_TRAFFIC row with the latest updstmp for this network key.
						// Every branch below sets hotspotToday either from that row or from the
						// live read.
						cursor = networkHandler.getNetworkEntry("key = \"DAY_TRAFFIC\" and type=\""
								+ quotedKey
								+ "\" and updstmp = (select max(updstmp) from Traffic where key = \"DAY_TRAFFIC\" AND type=\""
								+ quotedKey + "\")");

						if (cursor.moveToFirst())
						{
							String id = cursor.getString(networkHandler.getId());
							String value = cursor.getString(networkHandler.getValue());
							String date = cursor.getString(networkHandler.getUpdstmp());
							String count = cursor.getString(networkHandler.getCount());
							// Formatting and then parsing back drops the time of day, giving
							// midnight today in the default time zone, which is then compared with
							// the midnight of the stored row's date.
							long today = dateFormat.parse(dateFormat.format(new Date().getTime()))
									.getTime();
							// The latest row is from an earlier day, so today's figure is only the
							// live read. With init, a new row is written whose count is the old
							// count plus 1, for example "3" becomes "4".
							if (today != dateFormat.parse(date).getTime())
							{
								if (hotSpotNames.toLowerCase().contains(networkKey))
								{
									result.setHotspotToday(todayHotspot);
								} else result.setHotspotToday(0);
								// a new day gets a new row with the next counter value
								if (init && todayHotspot > 0)
								{
									if (hotSpotNames.toLowerCase().contains(networkKey))
									{
										// A count that is not a number throws
										// NumberFormatException here. The catch below logs it, and
										// no row is saved.
										int currentCount = Integer.valueOf(count);
										currentCount++;
										networkHandler
												.saveDay(todayHotspot, String.valueOf(currentCount),
														networkKey);
									}
								}
							} else if (hotSpotNames.toLowerCase().contains(networkKey))
							{
								// Same day and a listed network: the figure is the stored value
								// plus the live read, for example 1500 stored and 500 read gives
								// 2000. With init, that sum is written back into the same row by
								// id.
								long hotSpotCurrent = Long.parseLong(value);
								hotSpotCurrent += todayHotspot;
								result.setHotspotToday(hotSpotCurrent);
								if (init && todayHotspot > 0)
								{
									if (hotSpotNames.toLowerCase().contains(networkKey)) networkHandler
											.updateDay(id, hotSpotCurrent);
								}

							} else
							{
								// Same day, but the network is no longer listed: the stored value
								// stands alone, and nothing is written.
								long hotSpotCurrent = Long.parseLong(value);
								result.setHotspotToday(hotSpotCurrent);
							}
						} else
						{
							// No row for this key yet: the first row is saved with count "0", but
							// only when init is true and the live read is positive.
							if (hotSpotNames.toLowerCase().contains(networkKey)) result
									.setHotspotToday(todayHotspot);
							else result.setHotspotToday(0);
							if (init && todayHotspot > 0)
							{
								if (hotSpotNames.toLowerCase().contains(networkKey)) networkHandler
										.saveDay(todayHotspot, "0", networkKey);
							}
						}
					} catch (Exception ex)
					{
						// Errors here are only logged and isSuccess stays true. The entity is
						// still stored with whatever hotspot fields were set before the failure.
						Log.d("BLAD", ex.getMessage(), ex.getCause());
						Logs.getLogs(context).saveExceptionToFile(ex);
					} finally
					{
						if (cursor != null)
						{
							if (!cursor.isClosed()) cursor.close();
						}
					}
					try
					{
						Date now = new Date();
						Calendar cal = new GregorianCalendar();
						cal.setTime(now);
						// Covers today plus the 29 days before it, 30 dates in all. updstmp is
						// compared as text against a yyyy-MM-dd string, which sorts in the same
						// order as the dates.
						cal.add(Calendar.DAY_OF_YEAR, -29);

						String dateStamp = dateFormat.format(cal.getTime());
						cursor = networkHandler
								.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"
										+ dateStamp + "' AND TYPE=\"" + quotedKey + "\"");

						// For a listed network the live read is added on top of the stored sum,
						// because today's bytes since the network started may not be in the table
						// yet.
						if (cursor.moveToFirst())
						{
							String sum = String.valueOf(cursor.getLong(0));
							if (hotSpotNames.toLowerCase().contains(networkKey))
							{
								long hotSpotCurrent = Long.parseLong(sum);
								hotSpotCurrent += todayHotspot;
								result.setHotspotLast30(hotSpotCurrent);
							} else
							{
								long hotSpotCurrent = Long.parseLong(sum);
								result.setHotspotLast30(hotSpotCurrent);
							}
						} else if (hotSpotNames.toLowerCase().contains(networkKey)) result
								.setHotspotLast30(todayHotspot);
						else result.setHotspotLast30(0);
					} catch (Exception ex)
					{
						Log.d("BLAD", ex.getMessage(), ex.getCause());
						Logs.getLogs(context).saveExceptionToFile(ex);
					} finally
					{
						if (cursor != null)
						{
							if (!cursor.isClosed()) cursor.close();
						}
					}
					try
					{
						Date now = new Date();
						Calendar cal = new GregorianCalendar();
						cal.setTime(now);
						// The calendar-month sum starts on the first of the current month. When
						// the cursor has no row, the calendar-month hotspot field is left
						// untouched, unlike the 30-day field.
						cal.set(Calendar.DAY_OF_MONTH, 1);

						String dateStamp = dateFormat.format(cal.getTime());
						cursor = networkHandler
								.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and updstmp >='"
										+ dateStamp + "' AND TYPE=\"" + quotedKey + "\"");

						if (cursor.moveToFirst())
						{
							String sum = String.valueOf(cursor.getLong(0));
							if (hotSpotNames.toLowerCase().contains(networkKey))
							{
								long hotSpotCurrent = Long.parseLong(sum);
								hotSpotCurrent += todayHotspot;
								result.setHotspotCalendarMonth(hotSpotCurrent);
							} else
							{
								long hotSpotCurrent = Long.parseLong(sum);
								result.setHotspotCalendarMonth(hotSpotCurrent);
							}
						}
					} catch (Exception ex)
					{
						Log.d("BLAD", ex.getMessage(), ex.getCause());
						Logs.getLogs(context).saveExceptionToFile(ex);
					} finally
					{
						if (cursor != null)
						{
							if (!cursor.isClosed()) cursor.close();
						}
					}
				}

				// An empty billing start date skips the billing-period hotspot sum, leaving that
				// field as it was.
				String monthResetDate = DataContext.getInstance(context).getMobileDateAccountPeriod();
				if (monthResetDate.length() > 0)
				{
					try
					{
						if (isHotSpot)
						{
							final boolean contains = hotSpotNames.toLowerCase().contains(networkKey);
							if (contains)
							{
								// The live hotspot read is repeated here under the same rules as
								// above, then added to the sum from the billing start.
								long startTimeAP = DataContext.getInstance(context)
										.getWirelessNetworkStartTime();
								if (startTimeAP > 0)
								{
									todayHotspot = Device.getInstance(context).readData("W", startTimeAP);
								} else todayHotspot = 0;
								if (todayHotspot < 0) todayHotspot = 0;
							} else todayHotspot = 0;

							// Unlike the queries above, this one quotes the key in single quotes
							// as a one-item IN list. It takes every row dated on or after the
							// billing start.
							cursor = networkHandler
									.getRawNetworkEntry("SELECT SUM(VALUE) FROM TRAFFIC WHERE key = \"DAY_TRAFFIC\" and type IN ('"
											+ singleQuotedKey
											+ "') and updstmp >= '"
											+ monthResetDate
											+ "'");
							if (cursor.moveToFirst())
							{
								String sum = String.valueOf(cursor.getLong(0));
								if (hotSpotNames.toLowerCase().contains(networkKey))
								{
									long hotspotSum = Long.parseLong(sum);
									hotspotSum += todayHotspot;
									result.setHotspotPeriodMonth(hotspotSum);
								} else result.setHotspotPeriodMonth(Long.parseLong(sum));
							}
						}
					} catch (Exception ex)
					{
						Log.d("BLAD", ex.getMessage(), ex.getCause());
						Logs.getLogs(context).saveExceptionToFile(ex);
					} finally
					{
						if (cursor != null && !cursor.isClosed()) cursor.close();
					}
				}

				// From here on, each window is read straight from Device for "W", from a start
				// time up to the moment of the read. Unless noted, each start is midnight in the
				// default time zone.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);

				long todayMillis = cal.getTimeInMillis();
				result.setDayTraffic(Device.getInstance(context).readData("W", todayMillis));
				Preference preference = new Preference(context);

				Calendar lastWeekCal = Calendar.getInstance();
				// Going back 6 days gives seven calendar days, today included.
				lastWeekCal.add(Calendar.DAY_OF_YEAR, -6);
				lastWeekCal.set(Calendar.HOUR_OF_DAY, 0);
				lastWeekCal.set(Calendar.MINUTE, 0);
				lastWeekCal.set(Calendar.SECOND, 0);
				lastWeekCal.set(Calendar.MILLISECOND, 0);

				long lastWeekMillis = lastWeekCal.getTimeInMillis();
				result.setLastWeekTransfer(Device.getInstance(context).readData("W", lastWeekMillis));

				Calendar calWeek = Calendar.getInstance();
				calWeek.set(Calendar.HOUR_OF_DAY, 0);
				calWeek.set(Calendar.MINUTE, 0);
				calWeek.set(Calendar.SECOND, 0);
				calWeek.set(Calendar.MILLISECOND, 0);

				// setTime replaces the whole time, so the midnight fields set above no longer
				// apply. The window starts at the exact instant getFirstDayInWeek returns for the
				// configured week start.
				calWeek.setTime(MathUtils.getFirstDayInWeek(preference));
				long calendarWeekMillis = calWeek.getTimeInMillis();
				result.setCalendarWeekTransfer(Device.getInstance(context).readData("W",
						calendarWeekMillis));

				Calendar lastMonthCal = Calendar.getInstance();
				// Going back 29 days gives 30 calendar days, today included.
				lastMonthCal.add(Calendar.DAY_OF_YEAR, -29);
				lastMonthCal.set(Calendar.HOUR_OF_DAY, 0);
				lastMonthCal.set(Calendar.MINUTE, 0);
				lastMonthCal.set(Calendar.SECOND, 0);
				lastMonthCal.set(Calendar.MILLISECOND, 0);

				long lastMonthMillis = lastMonthCal.getTimeInMillis();
				result.setLastMonthTransfer(Device.getInstance(context).readData("W", lastMonthMillis));

				Calendar calMonth = Calendar.getInstance();
				calMonth.set(Calendar.HOUR_OF_DAY, 0);
				calMonth.set(Calendar.MINUTE, 0);
				calMonth.set(Calendar.SECOND, 0);
				calMonth.set(Calendar.MILLISECOND, 0);

				calMonth.setTime(MathUtils.getFirstDayInMonth());
				long calendarMonthMillis = calMonth.getTimeInMillis();
				result.setCalendarMonthTransfer(Device.getInstance(context).readData("W",
						calendarMonthMillis));

				// calMonth is reused for the billing start and truncated to midnight after
				// setTime. It still holds that start when the weekly comparison below reads it.
				calMonth.setTime(MathUtils.getFirstBillingDate(context));
				calMonth.set(Calendar.HOUR_OF_DAY, 0);
				calMonth.set(Calendar.MINUTE, 0);
				calMonth.set(Calendar.SECOND, 0);
				calMonth.set(Calendar.MILLISECOND, 0);
				long accPeriodMonthMillis = calMonth.getTimeInMillis();
				result.setAccountPeriodMonth(Device.getInstance(context).readData("W",
						accPeriodMonthMillis));

				Date now = new Date();
				Calendar lastWeekEntryCal = new GregorianCalendar();
				lastWeekEntryCal.set(Calendar.HOUR_OF_DAY, 0);
				lastWeekEntryCal.set(Calendar.MINUTE, 0);
				lastWeekEntryCal.set(Calendar.SECOND, 0);
				lastWeekEntryCal.set(Calendar.MILLISECOND, 0);

				// setTime(now) replaces the midnight fields set just above, so this start keeps
				// the current time of day, six days back. mobileHandler truncates after setTime
				// instead.
				lastWeekEntryCal.setTime(now);
				lastWeekEntryCal.add(Calendar.DAY_OF_MONTH, -6);

				// The account-period week starts at the later of the billing start and six days
				// ago. With billing on the 1st and today the 20th it starts on the 14th; on the
				// 3rd it starts on the 1st.
				if (calMonth.getTimeInMillis() < lastWeekEntryCal.getTimeInMillis()) result
						.setAccountPeriodWeek(Device.getInstance(context).readData("W",
								lastWeekEntryCal.getTimeInMillis()));
				else result.setAccountPeriodWeek(Device.getInstance(context).readData("W",
						calMonth.getTimeInMillis()));

				Calendar calTotal = Calendar.getInstance();
				calTotal.set(Calendar.HOUR_OF_DAY, 0);
				calTotal.set(Calendar.MINUTE, 0);
				calTotal.set(Calendar.SECOND, 0);
				calTotal.set(Calendar.MILLISECOND, 0);

				// The total covers two years back from today's midnight, up to now.
				calTotal.add(Calendar.YEAR, -2);
				long totalMillis = calTotal.getTimeInMillis();
				result.setTotalTransfer(Device.getInstance(context).readData("W", totalMillis));

				// With init and a saved "KWPST" start time, the value to save becomes the wireless
				// bytes since that time. Otherwise it is 0, and either way the session delta
				// computed at the top is replaced.
				long startTraffic = preference.readLong("KWPST");
				if (startTraffic > 0 && init)
				{
					WIRELESS_VALUE_TO_SAVE = Device.getInstance(context).readData("W",
							startTraffic);
				} else
				{
					WIRELESS_VALUE_TO_SAVE = 0;
				}
			}

		} catch (Exception e)
		{
			isSuccess = false;
			Logs.getLogs(context).saveExceptionToFile(e);
			Log.d("BLAD", e.getMessage(), e.getCause());
		}
		// Only a run with no uncaught failure publishes result as the shared wireless entity that
		// requestTotal later reads.
		if (isSuccess) DataContext.getInstance(context).setWirelessEntity(result);
		return isSuccess;

	}

	/**
	 * Fills result with mobile totals for the same windows as wirelessHandler, plus the roaming
	 * and tethering fields, then sets its remaining plan transfer. The plan part has its own
	 * catch, so a failure there is only logged. A failure while reading the totals returns false
	 * without storing result.
	 */
	@Override
	public synchronized boolean mobileHandler(boolean init, IEntity result)
	{
		isSuccess = true;

		long startTraffic = 0;
		boolean shouldSave = pref.readString("MS").equals("C");

		if (!init)
		{
			if (startTraffic - DataContext.getInstance(context).getMobileStartTransfer() > 0
					&& shouldSave) MOBILE_VALUE_SESSION = startTraffic
					- DataContext.getInstance(context).getMobileStartTransfer();
		}
		// MOBILE_ROUND_VALUE_TO_SAVE becomes the session bytes past the start transfer, or 0 when
		// there are none. A negative elapsed transfer on the stored mobile entity is reset to 0 at
		// the same time.
		long currentMobileTransfer = DataContext.getInstance(context).getMobileSessionData();
		if (currentMobileTransfer - DataContext.getInstance(context).getMobileStartTransfer() > 0)
		{
			MOBILE_ROUND_VALUE_TO_SAVE = (int) (currentMobileTransfer - DataContext
					.getInstance(context).getMobileStartTransfer());
			if (DataContext.getInstance(context).getMobileEntity().getElapsedTransfer() < 0)
			{
				DataContext.getInstance(context).getMobileEntity().setElapsedTransfer(0);
			}
		} else MOBILE_ROUND_VALUE_TO_SAVE = 0;

		try
		{
			// Only entities of type "M" get the totals; any other type goes straight to the plan
			// block.
			if (result != null && result.getType() != null)
			{
				if (result.getType().equals("M"))

				{

					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);

					long todayMillis = cal.getTimeInMillis();
					// Each total here goes through readCountedMobileData, so it leaves out the
					// apps in "MEA" and runs up to the time of the read.
					result.setDayTraffic(readCountedMobileData(todayMillis));
					Preference preference = new Preference(context);

					Calendar lastWeekCal = Calendar.getInstance();
					lastWeekCal.add(Calendar.DAY_OF_YEAR, -6);
					lastWeekCal.set(Calendar.HOUR_OF_DAY, 0);
					lastWeekCal.set(Calendar.MINUTE, 0);
					lastWeekCal.set(Calendar.SECOND, 0);
					lastWeekCal.set(Calendar.MILLISECOND, 0);

					long lastWeekMillis = lastWeekCal.getTimeInMillis();
					result.setLastWeekTransfer(readCountedMobileData(
							lastWeekMillis));

					Calendar calWeek = Calendar.getInstance();
					// The calendar week and month starts are used exactly as MathUtils returns
					// them, with no truncation to midnight.
					calWeek.setTime(MathUtils.getFirstDayInWeek(preference));
					long calendarWeekMillis = calWeek.getTimeInMillis();
					result.setCalendarWeekTransfer(readCountedMobileData(
							calendarWeekMillis));

					Calendar lastMonthCal = Calendar.getInstance();
					lastMonthCal.add(Calendar.DAY_OF_YEAR, -29);
					lastMonthCal.set(Calendar.HOUR_OF_DAY, 0);
					lastMonthCal.set(Calendar.MINUTE, 0);
					lastMonthCal.set(Calendar.SECOND, 0);
					lastMonthCal.set(Calendar.MILLISECOND, 0);

					long lastMonthMillis = lastMonthCal.getTimeInMillis();
					result.setLastMonthTransfer(readCountedMobileData(
							lastMonthMillis));

					Calendar calMonth = Calendar.getInstance();
					calMonth.setTime(MathUtils.getFirstDayInMonth());
					long calendarMonthMillis = calMonth.getTimeInMillis();
					result.setCalendarMonthTransfer(readCountedMobileData(
							calendarMonthMillis));

					// calMonth now holds the billing start at midnight, and the weekly comparison
					// below reads it again.
					calMonth.setTime(MathUtils.getFirstBillingDate(context));
					calMonth.set(Calendar.HOUR_OF_DAY, 0);
					calMonth.set(Calendar.MINUTE, 0);
					calMonth.set(Calendar.SECOND, 0);
					calMonth.set(Calendar.MILLISECOND, 0);
					long accPeriodMonthMillis = calMonth.getTimeInMillis();
					result.setAccountPeriodMonth(readCountedMobileData(
							accPeriodMonthMillis));

					Date now = new Date();
					Calendar lastWeekEntryCal = new GregorianCalendar();
					lastWeekEntryCal.setTime(now);
					lastWeekEntryCal.set(Calendar.HOUR_OF_DAY, 0);
					lastWeekEntryCal.set(Calendar.MINUTE, 0);
					lastWeekEntryCal.set(Calendar.SECOND, 0);
					lastWeekEntryCal.set(Calendar.MILLISECOND, 0);

					lastWeekEntryCal.add(Calendar.DAY_OF_MONTH, -6);

					// Here the six-days-back start falls at midnight, because the truncation
					// follows setTime. With billing on the 1st and today the 20th, the week starts
					// at midnight on the 14th.
					if (calMonth.getTimeInMillis() < lastWeekEntryCal.getTimeInMillis()) result
							.setAccountPeriodWeek(readCountedMobileData(
									lastWeekEntryCal.getTimeInMillis()));
					else result.setAccountPeriodWeek(readCountedMobileData(
							calMonth.getTimeInMillis()));

					Calendar calRoaming = Calendar.getInstance();
					calRoaming.set(Calendar.HOUR_OF_DAY, 0);
					calRoaming.set(Calendar.MINUTE, 0);
					calRoaming.set(Calendar.SECOND, 0);
					calRoaming.set(Calendar.MILLISECOND, 0);

					long todayRoamingMillis = calRoaming.getTimeInMillis();
					// Roaming and tethering use Device.readData with a third argument, 1 here and
					// 2 below, rather than readCountedMobileData. The excluded apps are therefore
					// not taken off these figures.
					result.setRoamingToday(Device.getInstance(context).readData("M",
							todayRoamingMillis, 1));

					Calendar monthRoaming = Calendar.getInstance();
					monthRoaming.set(Calendar.HOUR_OF_DAY, 0);
					monthRoaming.set(Calendar.MINUTE, 0);
					monthRoaming.set(Calendar.SECOND, 0);
					monthRoaming.set(Calendar.MILLISECOND, 0);
					// setTime comes after the truncation, so the billing start is used at whatever
					// time of day getFirstBillingDate returns, not forced to midnight.
					monthRoaming.setTime(MathUtils.getFirstBillingDate(context));
					long monthRoamingMillis = monthRoaming.getTimeInMillis();
					result.setRoamingPeriodMonth(Device.getInstance(context).readData("M",
							monthRoamingMillis, 1));

					Calendar tetheringCal = Calendar.getInstance();
					tetheringCal.set(Calendar.HOUR_OF_DAY, 0);
					tetheringCal.set(Calendar.MINUTE, 0);
					tetheringCal.set(Calendar.SECOND, 0);
					tetheringCal.set(Calendar.MILLISECOND, 0);

					long todayTetheringMillis = tetheringCal.getTimeInMillis();
					result.setTetheringToday(Device.getInstance(context).readData("M",
							todayTetheringMillis, 2));

					Calendar monthTethering = Calendar.getInstance();
					monthTethering.set(Calendar.HOUR_OF_DAY, 0);
					monthTethering.set(Calendar.MINUTE, 0);
					monthTethering.set(Calendar.SECOND, 0);
					monthTethering.set(Calendar.MILLISECOND, 0);
					monthTethering.setTime(MathUtils.getFirstBillingDate(context));
					long monthTetheringMillis = monthTethering.getTimeInMillis();
					result.setTetheringPeriodMonth(Device.getInstance(context).readData("M",
							monthTetheringMillis, 2));

					Calendar calTotal = Calendar.getInstance();
					calTotal.set(Calendar.HOUR_OF_DAY, 0);
					calTotal.set(Calendar.MINUTE, 0);
					calTotal.set(Calendar.SECOND, 0);
					calTotal.set(Calendar.MILLISECOND, 0);

					calTotal.add(Calendar.YEAR, -2);
					long totalMillis = calTotal.getTimeInMillis();
					// Two years back from today's midnight, counted the same way as the other
					// mobile totals.
					result.setTotalTransfer(readCountedMobileData(totalMillis));

				}
			}

			try
			{
				long savedElapsedTransfer = DataContext.getInstance(context)
						.getElapsedSavedTransfer();
				// startTraffic is overwritten from "KMPST". A positive start time makes
				// MOBILE_VALUE_SESSION the counted mobile bytes since then.
				startTraffic = pref.readLong("KMPST");

				if (startTraffic > 0)
				{
					MOBILE_VALUE_SESSION = readCountedMobileData(startTraffic);
				} else MOBILE_VALUE_SESSION = 0;

				// With a plan and a plan start date, the remaining transfer comes from the plan
				// configuration and is saved through it. With no plan, 0 is saved and shown.
				PlanConfiguration planConfiguration = new PlanMobileConfigurationImpl(context);
				if (planConfiguration.readStartDatePlan() > 0 && planConfiguration.isPlanSet())
				{
					long leftToExport = planConfiguration.calculateLeftTransfer();
					planConfiguration.saveElapsedPlanNewApiTransfer(leftToExport);
					result.setElapsedTransfer(leftToExport);

				} else if (!planConfiguration.isPlanSet())
				{
					planConfiguration.saveElapsedPlanNewApiTransfer(0);
					result.setElapsedTransfer(0);
				} else if (startTraffic > 0 && init)
				{
					// Plan set but no start date: with init and a session start, the counted
					// session bytes become the value to save and are taken off the saved remaining
					// transfer. That figure is stored back, clamped at 0, for example 5000 saved
					// and 1200 used leaves 3800.
					MOBILE_ROUND_VALUE_TO_SAVE = (int) MOBILE_VALUE_SESSION;
					if (savedElapsedTransfer - MOBILE_VALUE_SESSION > 0)
					{
						result.setElapsedTransfer(savedElapsedTransfer - MOBILE_VALUE_SESSION);
						DataContext.getInstance(context).setElapsedSavedTransfer(
								savedElapsedTransfer - MOBILE_VALUE_SESSION);
					} else
					{
						result.setElapsedTransfer(0);
						DataContext.getInstance(context).setElapsedSavedTransfer(0);
					}

				} else
				{

					// Without init, the same subtraction is shown but not stored, so repeated
					// calls do not keep lowering the saved figure.
					if (savedElapsedTransfer - MOBILE_VALUE_SESSION > 0) result
							.setElapsedTransfer(savedElapsedTransfer - MOBILE_VALUE_SESSION);
					else result.setElapsedTransfer(0);
				}
			} catch (Exception ex)
			{
				// A failure in the plan block is only logged, so the call still counts as a
				// success and result is stored.
				Log.d("BLAD", ex.getMessage(), ex.getCause());
				Logs.getLogs(context).saveExceptionToFile(ex);
			}
		} catch (Exception ex)
		{
			isSuccess = false;
			Logs.getLogs(context).saveExceptionToFile(ex);
		} finally
		{
			// Zeroed on every exit, so the next call starts without a session figure.
			MOBILE_VALUE_SESSION = 0;
		}
		if (isSuccess) DataContext.getInstance(context).setMobileEntity(result);
		return isSuccess;
	}

	/**
	 * Sums the mobile and wireless transfer of all apps from midnight period days back, so 0 is
	 * today, into one uid 0 entry.
	 */
	@Override
	public Application getTotalAppDatabasePeriodTraffic(Context con, int period)
	{
		Application result = new Application(0, null, null);
		Date now = new Date();
		Calendar cal = new GregorianCalendar();
		cal.setTime(now);
		// The time is truncated to midnight before stepping back, so period 1 starts at
		// yesterday's midnight and period 0 at today's.
		cal.setTimeInMillis(DateUtils.createMidnightDateInMilisec(cal.getTime()));
		cal.add(Calendar.DAY_OF_YEAR, -period);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateStamp = simpleDateFormat.format(cal.getTime());
		HashMap<String, Application> dataMap = new HashMap<String, Application>();
		// Both reads fill the same map, the wireless read receiving the entries the mobile read
		// left. The loop then adds up each entry's four transfer fields.
		Device.getInstance(con).readUidData(dataMap, "M", cal.getTimeInMillis());
		Device.getInstance(con).readUidData(dataMap, "W", cal.getTimeInMillis());
		ArrayList<Application> dbEntries = new ArrayList<Application>(dataMap.values());
		for (Application app : dbEntries)
		{
			result.setMobileReceivedTransfer(result.getMobileReceivedTransfer()
					+ app.getMobileReceivedTransfer());
			result.setMobileSentTransfer(result.getMobileSentTransfer()
					+ app.getMobileSentTransfer());
			result.setWirelessReceivedTransfer(result.getWirelessReceivedTransfer()
					+ app.getWirelessReceivedTransfer());
			result.setWirelessSentTransfer(result.getWirelessSentTransfer()
					+ app.getWirelessSentTransfer());
		}
		return result;
	}


	/**
	 * Builds the chart list for the last inDays days: named apps are sorted, the first five kept
	 * and the rest summed into an "Other" entry. The traffic Device reports for the period that no
	 * listed app accounts for is then spread over these entries by their share. Any failure is
	 * logged and leaves result unchanged.
	 */
	@Override
	public void getTop5AppsForChart(IApplicationEntity result, int inDays, boolean isPeriodZero)
	{
		try
		{

			ArrayList<Application> appsData = new ArrayList<Application>();
			Date now = new Date();
			Calendar cal = new GregorianCalendar();
			// The start is midnight inDays days back, so 0 means since midnight today.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			cal.add(Calendar.DAY_OF_YEAR, -inDays);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String dateStamp = simpleDateFormat.format(cal.getTime());

			long mobileT = 0;
			long wirelessT = 0;

			HashMap<String, Application> dataMap = new HashMap<String, Application>();
			Device.getInstance(context).readUidData(dataMap, "M", cal.getTimeInMillis());
			Device.getInstance(context).readUidData(dataMap, "W", cal.getTimeInMillis());
			ArrayList<Application> data = new ArrayList<Application>(dataMap.values());

			AndroidApplications apps = new AndroidApplications();
			ArrayList<String> infos = new ArrayList<String>();
			ArrayList<String> occurences = new ArrayList<String>();
			PackageManager pacMan = context.getPackageManager();

			Preference preference = new Preference(context);
			String wirelessStrategy = preference.readString("WS");

			String mobileStrategy = preference.readString("MS");
			boolean shouldDivide = false;
			// Equal totals are merged only when "MS" or "WS" is "C" and the period is not zero.
			// Otherwise occurences stays empty and nothing is merged.
			if (mobileStrategy.equals("C") || wirelessStrategy.equals("C"))
			{
				shouldDivide = true;
			}
			if (isPeriodZero || shouldDivide == false)
			{
				ArrayList<Application> appComparedData = new ArrayList<Application>();
				for (Application app : data)
				{
					// Apps with no traffic are dropped before any naming.
					if (app.getTotal() > 0)
					{
						appComparedData.add(app);
						mobileT += (app.getMobileReceivedTransfer() + app
								.getMobileSentTransfer());
						wirelessT += (app.getWirelessReceivedTransfer() + app
								.getWirelessSentTransfer());
					}
				}
				// For a zero period the list is kept without names, and mobileT and wirelessT stay
				// the sums over every app with traffic.
				if (!isPeriodZero)
				{
					// the totals are taken again below, over the named apps alone
					mobileT = 0;
					wirelessT = 0;
					for (Application app : appComparedData)
					{
						String[] packages = pacMan.getPackagesForUid(app.getUid());

						// A uid shared by several packages is named after the downloads provider
						// when that package is among them; otherwise the first package names it.
						if (packages != null && packages.length > 1)
						{
							for (int x = 0; x < packages.length; x++)
							{
								if (packages[x].equals("com.android.providers.downloads"))
								{
									String appName = AndroidApplications.getAppName(
											context.getApplicationContext(),
											AndroidApplications.getAppInfo(
													context.getApplicationContext(), packages[x]));
									app.setPackageName(packages[x]);
									app.setName(appName);
									break;
								}
							}
						}
						if (packages != null && packages.length > 0
								&& (app.getName() == null || app.getName().equals("")))
						{
							ApplicationInfo pinfo = AndroidApplications.getAppInfo(
									context.getApplicationContext(), packages[0]);
							String appName = AndroidApplications.getAppName(
									context.getApplicationContext(), pinfo);

							app.setPackageName(packages[0]);
							app.setName(appName);
						}
						// Only apps that end up with a name are charted and counted in the totals.
						if (app.getTotal() > 0 && app.getName() != null)
						{
							appsData.add(app);
							mobileT += (app.getMobileReceivedTransfer() + app
									.getMobileSentTransfer());
							wirelessT += (app.getWirelessReceivedTransfer() + app
									.getWirelessSentTransfer());
						}
					}
				} else appsData = appComparedData;

			} else
			{
				for (Application app : data)
				{
					// uid 1013 is left out in this branch only.
					if (app.getUid() == 1013) continue;

					// totals seen more than once are collected to merge their apps later
					String total = String.valueOf(app.getTotal());
					// The counting happens before the name check below, so an app later dropped
					// for having no name still marks its total as repeated. A total seen three
					// times is added twice, and the HashSet below collapses that.
					if (infos.contains(total) && app.getTotal() > 0) occurences.add(total);
					else if (!infos.contains(total) && app.getTotal() > 0) infos.add(total);

					String[] packages = pacMan.getPackagesForUid(app.getUid());

					if (packages != null && packages.length > 1)
					{
						for (int x = 0; x < packages.length; x++)
						{
							if (packages[x].equals("com.android.providers.downloads"))
							{
								String appName = AndroidApplications.getAppName(context,
										AndroidApplications.getAppInfo(
												context.getApplicationContext(), packages[x]));
								app.setPackageName(packages[x]);
								app.setName(appName);
								break;
							}
						}
					}
					if (packages != null && packages.length > 0
							&& (app.getName() == null || app.getName().equals("")))
					{
						ApplicationInfo pinfo = AndroidApplications.getAppInfo(
								context.getApplicationContext(), packages[0]);
						String appName = AndroidApplications.getAppName(
								context.getApplicationContext(), pinfo);

						app.setPackageName(packages[0]);
						app.setName(appName);
					}
					if (app.getTotal() > 0 && app.getName() != null)
					{
						appsData.add(app);
						mobileT += (app.getMobileReceivedTransfer() + app
								.getMobileSentTransfer());
						wirelessT += (app.getWirelessReceivedTransfer() + app
								.getWirelessSentTransfer());
					}
				}
			}

			ArrayList<Application> dbEntries = appsData;
			// The totals seen more than once; the set is empty unless the merging branch ran.
			Set<String> containsDuplicate = new HashSet<String>(occurences);
			ArrayList<Application> others = new ArrayList<Application>();
			ArrayList<Application> mergedApps = new ArrayList<Application>();
			HashMap<String, String> namesOfOthers = new HashMap<String, String>();
			ArrayList<Application> dbEntriesCopy = new ArrayList<Application>(dbEntries);
			for (Application app : dbEntriesCopy)
			{
				// Apps whose total is repeated are grouped by that total. The first keeps its
				// place in others, and later ones only add their names, so two apps of 1024 bytes
				// each, A then B, become one entry named "A, B".
				if (containsDuplicate.contains(String.valueOf(app.getTotal())) && app.getTotal() > 0)
				{

					boolean isFirst = namesOfOthers.get(String.valueOf(app.getTotal())) == null;
					if (isFirst)
					{
						namesOfOthers.put(String.valueOf(app.getTotal()), app.getName());
						others.add(app);
					} else
					{
						String previous = namesOfOthers.get(String.valueOf(app.getTotal()));
						namesOfOthers.put(String.valueOf(app.getTotal()),
								previous + ", " + app.getName());
					}

				} else mergedApps.add(app);
			}
			for (Application app : others)
			{
				String prev = namesOfOthers.get(String.valueOf(app.getTotal()));
				// The merged entry takes the first app's uid, icon and transfer, not the sum of
				// the group.
				Application application = new Application(app.getUid(), prev, app.getIcon());
				application.setMobileReceivedTransfer(app.getMobileReceivedTransfer());
				application.setMobileSentTransfer(app.getMobileSentTransfer());
				application.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer());
				application.setWirelessSentTransfer(app.getWirelessSentTransfer());
				mergedApps.add(application);
			}
			Collections.sort(mergedApps);
			ArrayList<Application> top5Apps = new ArrayList<Application>();
			int r = 5;
			// r is the smaller of 5 and the list size, so a short list is copied whole and the
			// loop below adds nothing to "Other".
			if (mergedApps.size() > 5) r = 5;
			else r = mergedApps.size();
			for (int i = 0; i < r; i++)
			{
				top5Apps.add(mergedApps.get(i));
			}

			long mobileReceivedOthers = 0;
			long mobileSentOthers = 0;
			long wirelessReceivedOthers = 0;
			long wirelessSentOthers = 0;
			// Everything past the fifth entry goes into the "Other" sums.
			for (int i = 5; i < mergedApps.size(); i++)
			{
				Application app = mergedApps.get(i);

				mobileReceivedOthers += app.getMobileReceivedTransfer();
				mobileSentOthers += app.getMobileSentTransfer();
				wirelessReceivedOthers += app.getWirelessReceivedTransfer();
				wirelessSentOthers += app.getWirelessSentTransfer();

			}
			// The "Other" entry is always appended, holding zeros when there are five apps or
			// fewer, so the list has at most six entries.
			Application app = new Application(0, "Other", null);
			app.setMobileReceivedTransfer(mobileReceivedOthers);
			app.setMobileSentTransfer(mobileSentOthers);
			app.setWirelessReceivedTransfer(wirelessReceivedOthers);
			app.setWirelessSentTransfer(wirelessSentOthers);
			top5Apps.add(app);
			// Index 0 is the wireless total and index 1 the mobile total, both from the same start
			// as the app reads.
			IEntity[] periodTraffic = getNetworkTrafficForPeriod(inDays);

			long totalWirelessAPTransfer = periodTraffic[0].getAccountPeriodMonth();
			// The part of each period total that no charted app accounts for; a negative
			// difference is clamped to 0.
			long totalMobileAPTransfer = periodTraffic[1].getAccountPeriodMonth() - mobileT;
			if (totalMobileAPTransfer <= 0) totalMobileAPTransfer = 0;
			long wirelessDifference = totalWirelessAPTransfer - wirelessT;
			if (wirelessDifference <= 0) wirelessDifference = 0;

			// traffic not attributed to any app is spread over the apps by their share
			int sharePercentage = 0;
			int receivedPercentage = 0;
			for (Application element : top5Apps)
			{

				// Each entry, "Other" included, gets the same whole-number share of the
				// unattributed wireless bytes as it has of wirelessT, split between received and
				// sent by its own ratio. With wirelessT 1000, an entry of 200 received and 50
				// sent, and a difference of 400, the share is 25 and the extra 100. Its received
				// ratio is 80, so it becomes 280 received and 70 sent.
				if (wirelessT > 0) sharePercentage = (int) (((element
						.getWirelessReceivedTransfer() + element.getWirelessSentTransfer()) * 100) / wirelessT);
				else sharePercentage = 0;
				// Both percentages are truncated to whole numbers, so the added bytes can fall
				// short of the difference.
				long mobileOrWirelessTotalAfterCalulation = sharePercentage
						* wirelessDifference / 100;
				if (element.getWirelessReceivedTransfer()
						+ element.getWirelessSentTransfer() > 0)
				{
					receivedPercentage = (int) ((element.getWirelessReceivedTransfer() * 100) / (element
							.getWirelessReceivedTransfer() + element.getWirelessSentTransfer()));
				} else receivedPercentage = 0;

				element.setWirelessReceivedTransfer(element.getWirelessReceivedTransfer()
						+ (mobileOrWirelessTotalAfterCalulation * receivedPercentage) / 100);
				element.setWirelessSentTransfer(element.getWirelessSentTransfer()
						+ (mobileOrWirelessTotalAfterCalulation * (100 - receivedPercentage))
						/ 100);

				// receivedPercentage is not reset when the entry has no mobile traffic. Its mobile
				// share is then 0, though, so the leftover wireless ratio only multiplies 0.
				if (mobileT > 0) sharePercentage = (int) ((element.getMobileReceivedTransfer() + element
						.getMobileSentTransfer()) * 100 / mobileT);
				else sharePercentage = 0;

				mobileOrWirelessTotalAfterCalulation = sharePercentage
						* totalMobileAPTransfer / 100;
				if (element.getMobileReceivedTransfer() + element.getMobileSentTransfer() > 0)
				{
					receivedPercentage = (int) ((element.getMobileReceivedTransfer() * 100) / (element
							.getMobileReceivedTransfer() + element.getMobileSentTransfer()));
				}

				element.setMobileReceivedTransfer(element.getMobileReceivedTransfer()
						+ (mobileOrWirelessTotalAfterCalulation * receivedPercentage) / 100);
				element.setMobileSentTransfer(element.getMobileSentTransfer()
						+ (mobileOrWirelessTotalAfterCalulation * (100 - receivedPercentage))
						/ 100);

			}
			result.setUserApplications(top5Apps);
		} catch (Exception ex)
		{
			Logs.getLogs(context).saveExceptionToFile(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Lists every app from loadAllApps that requests a permission whose name contains "INTERNET",
	 * each with a name and a resized icon. The apps are split into user and system lists by
	 * FLAG_SYSTEM and sorted. An app whose lookup or icon conversion throws is logged and left
	 * out.
	 */
	@Override
	public void applicationExcludeIncludeHandler(IApplicationEntity result)
	{
		int[] installedUids = new AndroidApplications().loadAllApps(context);
		new Preference(context, new String[0]);
		// SORT_ID is static, so this value holds for every Application, in any caller, until it is
		// set back to -1 after the sorts.
		Application.SORT_ID = 3;

		PackageManager pacMan = context.getPackageManager();

		ArrayList<Application> rawUsers = new ArrayList<Application>();
		for (int i = 0; i < installedUids.length; i++)
		{
			int uid = installedUids[i];

			rawUsers.add(new Application(uid, null, null));
		}

		ArrayList<Application> userApps = new ArrayList<Application>();
		ArrayList<Application> systemApps = new ArrayList<Application>();

		for (Application aTest : rawUsers)
		{
			try
			{
				int appUid = aTest.getUid();
				String[] packages = pacMan.getPackagesForUid(appUid);
				if (packages != null)
				{
					ApplicationInfo pinfo = null;
					if (packages.length > 1)
					{
						for (int x = 0; x < packages.length; x++)
						{

							if (packages[x].equals("com.android.providers.downloads"))
							{

								pinfo = AndroidApplications.getAppInfo(
										context.getApplicationContext(), packages[x]);
								AndroidApplications.getAppName(context.getApplicationContext(), pinfo);
								AndroidApplications.getApIcon(context.getApplicationContext(), packages[x]);
								break;
							}
						}
					}

					// When no downloads provider package is found, the first package supplies the
					// info. The icon below always comes from the first package.
					if (pinfo == null)
					{
						pinfo = AndroidApplications.getAppInfo(context.getApplicationContext(),
								packages[0]);
					}
					String appName = AndroidApplications.getAppName(context.getApplicationContext(),
							pinfo);
					Drawable icon = AndroidApplications.getApIcon(context.getApplicationContext(),
							packages[0]);

					// Names longer than 28 characters are cut to 28 and marked with "..", 30
					// characters in all.
					if (appName.length() > 28) appName = appName.substring(0, 28) + "..";

					float scaledWidth = ResolutionUtils.getScaledWidth(context);

					// Icon size: 48 when the scaled width is above 1, 24 when it is below 1, and
					// 32 at exactly 1.
					int factor = 32;
					if (scaledWidth > 1) factor = 48;
					else if (scaledWidth < 1) factor = 24;
					Application application = null;
					// An app without a name or an icon is not listed.
					if (appName != null && icon != null)
					{
						if (icon instanceof StateListDrawable)
						{
							// The current state's drawable is cast to BitmapDrawable. Any other
							// type throws ClassCastException, and the catch below turns that into
							// a skipped app.
							icon = ((StateListDrawable) icon).getCurrent();
							Bitmap appIcon = ((BitmapDrawable) icon).getBitmap();
							appIcon = PhotoUtil.resizeImage(appIcon, factor, factor);

							String packageName = pinfo.packageName;

							application = new Application(appUid, -1, appName, appIcon, packageName);
						} else
						{
							// An adaptive icon (API 26 and later) is drawn into a bitmap.
							Bitmap appIcon = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap()
									: AppIconHelperV26.getAppIcon(pacMan, pinfo.packageName);
							appIcon = PhotoUtil.resizeImage(appIcon, factor, factor);
							String packageName = pinfo.packageName;
							application = new Application(appUid, -1, appName, appIcon, packageName);

						}
						try
						{

							// GET_PERMISSIONS fills requestedPermissions, which is null when the
							// app requests none. The match is by substring, so any permission name
							// containing "INTERNET" counts.
							PackageInfo info = pacMan.getPackageInfo(pinfo.packageName,
									PackageManager.GET_PERMISSIONS);
							String[] permissions = info.requestedPermissions;
							if (permissions != null)
							{
								for (int i = 0; i < permissions.length; i++)
								{
									if (permissions[i].contains("INTERNET")) application.setNetworkPermission(true);
								}
							}
						} catch (PackageManager.NameNotFoundException e)
						{
							e.printStackTrace();
						}

						boolean isSystemPackage = false;
						// An app without FLAG_SYSTEM is a user app; a null pinfo counts as system.
						if (pinfo != null && (pinfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
							isSystemPackage = false;
						else isSystemPackage = true;
						if (isSystemPackage == false)
						{
							// Apps without the permission are left out of both lists.
							if (application.isNetworkPermission()) userApps.add(application);
						} else
						{
							if (application.isNetworkPermission()) systemApps.add(application);
						}
					}
				}
			} catch (Exception ex)
			{
				Logs.getLogs(context).saveExceptionToFile(ex);
				ex.printStackTrace();
			}
		}

		Collections.sort(userApps);
		Collections.sort(systemApps);
		Application.SORT_ID = -1;

		result.setUserApplications(userApps);
		result.setSystemApplications(systemApps);
	}

	/**
	 * Builds per-app usage lists from midnight period days back, each entry with its name, resized
	 * icon, transfer and percentage of all traffic. The entries are split into user and system
	 * lists and sorted under the "KASO" sort setting. Tethering, and a SYSTEM_ID entry with no
	 * packages, get the mobile2 drawable as icon and land in the system list.
	 */
	@Override
	public void applicationHandler(IApplicationEntity result, int period)
	{
		Preference preference = new Preference(context);
		preference.readString("MS").equals("C");

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_YEAR, -period);
		HashMap<String, Application> dataMap = new HashMap<String, Application>();
		Device.getInstance(context).readUidData(dataMap, "M", cal.getTimeInMillis());
		Device.getInstance(context).readUidData(dataMap, "W", cal.getTimeInMillis());

		Application.SORT_ID = preference.readInt("KASO");

		ArrayList<Application> data = new ArrayList<Application>(dataMap.values());
		PackageManager pacMan = context.getPackageManager();
		ArrayList<Application> appsData = new ArrayList<Application>();
		// The sum runs over every entry before any discount, as a float. With all totals 0, each
		// percentage below is 0/0, NaN, which the int cast turns into 0.
		float totalTraffic = 0;
		for (Application app : data)
		{
			totalTraffic += app.getTotal();
		}
		ArrayList<Application> systemApps = new ArrayList<Application>();
		ArrayList<Application> userApps = new ArrayList<Application>();
		// the icon of the entry at hand; an entry without packages (System OS) takes the app's mobile one
		Drawable icon = null;
		for (Application app : data)
		{
			try
			{
				String name = "";
				int appUid = app.getUid();
				String[] packages = pacMan.getPackagesForUid(appUid);
				if (app.getUid() == TETHERING_UID)
				{
					name = "Tethering";
					if (name.length() > 28) name = name.substring(0, 28) + "..";

					float scaledWidth = ResolutionUtils.getScaledWidth(context);

					int factor = 32;
					if (scaledWidth > 1) factor = 48;
					else if (scaledWidth < 1) factor = 24;
					// no package gives tethering an icon: it takes the app's mobile one
					Bitmap appIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobile2);
					appIcon = PhotoUtil.resizeImage(appIcon, factor, factor);
					String packageName = null;
					Application tethering = new Application(appUid, name, appIcon, packageName);
					tethering.setMobileReceivedTransfer(app.getMobileReceivedTransfer());
					tethering.setMobileSentTransfer(app.getMobileSentTransfer());
					tethering.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer());
					tethering.setWirelessSentTransfer(app.getWirelessSentTransfer());
					// Percentage of all traffic, truncated: 500 of 2000 bytes gives 25.
					tethering.setProgressPercent((int) (((float) tethering.getTotal() / totalTraffic) * 100));

					// listed with the system entries, as System OS, which has no package either
					systemApps.add(tethering);
				}

				// Entries without packages are skipped unless they are SYSTEM_ID, which gets its
				// fixed name and the mobile2 icon below.
				if (packages == null && appUid != SYSTEM_ID) continue;
				ApplicationInfo pinfo = null;
				// Only the first package supplies the info here. Unlike the other list methods,
				// this one does not prefer the downloads provider for shared uids.
				if (packages != null) pinfo = AndroidApplications.getAppInfo(
						context.getApplicationContext(), packages[0]);

				if (pinfo != null) name = AndroidApplications.getAppName(
						context.getApplicationContext(), pinfo);
				if (packages != null && packages.length > 0) icon = AndroidApplications.getApIcon(
						context.getApplicationContext(), packages[0]);
				else icon = context.getResources().getDrawable(R.drawable.mobile2);
				Application appEntry = null;
				if (appUid == SYSTEM_ID) name = "System OS";
				if (name.length() > 28) name = name.substring(0, 28) + "..";

				float scaledWidth = ResolutionUtils.getScaledWidth(context);

				int factor = 32;
				if (scaledWidth > 1) factor = 48;
				else if (scaledWidth < 1) factor = 24;

				if (name == null || icon == null) continue;

				// From API 26 on, an adaptive icon is rendered through AppIconHelperV26 by package
				// name. This needs pinfo, and a null pinfo throws, so the entry is skipped.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
						&& icon instanceof AdaptiveIconDrawable)
				{
					Bitmap appIcon = AppIconHelperV26.getAppIcon(pacMan, pinfo.packageName);
					appIcon = PhotoUtil.resizeImage(appIcon, factor, factor);
					String packageName = pinfo.packageName;

					appEntry = new Application(appUid, name, appIcon, packageName);

				} else if (icon instanceof StateListDrawable)
				{
					Drawable current = ((StateListDrawable) icon).getCurrent();
					Bitmap appIcon = ((BitmapDrawable) current).getBitmap();
					appIcon = PhotoUtil.resizeImage(appIcon, factor, factor);
					String packageName = pinfo.packageName;
					appEntry = new Application(appUid, name, appIcon, packageName);
				} else if (pinfo != null && icon instanceof BitmapDrawable)
				{
					Bitmap appIcon = ((BitmapDrawable) icon).getBitmap();
					appIcon = PhotoUtil.resizeImage(appIcon, factor, factor);
					String packageName = pinfo.packageName;
					appEntry = new Application(appUid, name, appIcon, packageName);
				} else if (icon instanceof BitmapDrawable)
				{
					Bitmap appIcon = ((BitmapDrawable) icon).getBitmap();
					appIcon = PhotoUtil.resizeImage(appIcon, factor, factor);
					String packageName = "sys";
					appEntry = new Application(appUid, name, appIcon, packageName);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pinfo != null
						&& icon instanceof VectorDrawable)
				{
					Bitmap bitmap = null;

					// A vector icon is drawn into an ARGB_8888 bitmap at its intrinsic size, then
					// resized like the others.
					bitmap = Bitmap.createBitmap(((VectorDrawable) icon).getIntrinsicWidth(),
							((VectorDrawable) icon).getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					icon.draw(new Canvas(bitmap));

					Bitmap appIcon = PhotoUtil.resizeImage(bitmap, factor, factor);
					String packageName = pinfo.packageName;
					appEntry = new Application(appUid, name, appIcon, packageName);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
						&& icon instanceof VectorDrawable)
				{
					Bitmap bitmap = null;

					bitmap = Bitmap.createBitmap(((VectorDrawable) icon).getIntrinsicWidth(),
							((VectorDrawable) icon).getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					icon.draw(new Canvas(bitmap));

					Bitmap appIcon = PhotoUtil.resizeImage(bitmap, factor, factor);
					String packageName = "sys";
					appEntry = new Application(appUid, name, appIcon, packageName);
				}

				// Any other drawable type leaves appEntry null. The call here then throws, and the
				// catch skips the entry.
				appEntry.setMobileReceivedTransfer(app.getMobileReceivedTransfer());
				appEntry.setMobileSentTransfer(app.getMobileSentTransfer());
				appEntry.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer());
				appEntry.setWirelessSentTransfer(app.getWirelessSentTransfer());
				// With "KCSD" containing "Y", sent bytes are zeroed so only received bytes count
				// toward the total and the percentage. totalTraffic keeps both, so the percentages
				// can then add up to less than 100.
				boolean discountTransfer = preference.readString("KCSD").contains("Y");
				if (discountTransfer)
				{
					appEntry.setMobileSentTransfer(0);
					appEntry.setWirelessSentTransfer(0);
				}

				long elapsedTraffic = appEntry.getTotal();
				int percentage = (int) (((float) elapsedTraffic / totalTraffic) * 100);
				appEntry.setProgressPercent(percentage);
				// Entries whose name contains "Mobile Counter" are kept out of both lists.
				if (appEntry != null && appEntry.getName() != null && !appEntry.getName().contains("Mobile Counter"))
				{
					boolean isSystemPackage = false;
					if (pinfo != null && (pinfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) isSystemPackage = false;
					else isSystemPackage = true;
					// Entries without FLAG_SYSTEM go to the user list, the others to the system list.
					if (isSystemPackage == false) userApps.add(appEntry);
					else systemApps.add(appEntry);
				}
			} catch (Exception ex)
			{
				Logs.getLogs(context).saveExceptionToFile(ex);
				ex.printStackTrace();
			}
		}

		Collections.sort(userApps);
		Collections.sort(systemApps);
		// SORT_ID goes back to -1 once both lists are sorted, since it is static and shared by
		// every Application.
		Application.SORT_ID = -1;

		result.setUserApplications(userApps);
		result.setSystemApplications(systemApps);

	}

	/**
	 * Reads the mobile and wireless transfer of the last days.
	 * @param inDays number of days to go back
	 * @return array with the wireless entity at index 0 and the mobile entity at index 1
	 */
	@Override
	public IEntity[] getNetworkTrafficForPeriod(int inDays)
	{
		Entity mobile = new Entity("M");
		Entity wireless = new Entity("W");

		Date now = new Date();
		Calendar cal = new GregorianCalendar();
		cal.setTime(now);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// The start is midnight inDays days back. Both reads run from there to the time of the
		// read, and each result goes into accountPeriodMonth, the only field set.
		cal.add(Calendar.DAY_OF_YEAR, -inDays);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String dateStamp = simpleDateFormat.format(cal.getTime());

		mobile.setAccountPeriodMonth(Device.getInstance(context).readData("M", cal.getTimeInMillis()));
		wireless.setAccountPeriodMonth(Device.getInstance(context).readData("W", cal.getTimeInMillis()));
		IEntity[] entities = new Entity[2];
		entities[0] = wireless;
		entities[1] = mobile;

		return entities;
	}


	/**
	 * Returns a mobile list and a wireless list, each holding the transfer since the billing start
	 * and then the transfer for the month before it. When "KHE" is "Y", a third hotspot list of
	 * two zeros follows.
	 */
	@Override
	public ArrayList<ArrayList> requestMonthMobile()
	{
		ArrayList<ArrayList> result = new ArrayList<ArrayList>();
		ArrayList<Double> valuesMobile = new ArrayList<Double>();
		ArrayList<Double> valuesWireless = new ArrayList<Double>();
		ArrayList<Double> valuesHotspot = new ArrayList<Double>();
		Preference preference = new Preference(ZaldeRia.getInstance());
		String isHotSpot = preference.readString("KHE");

		Date now = new Date();

		Calendar cal = new GregorianCalendar();
		cal.setTime(now);
		// getFirstBillingDate replaces the current time, and the start is then truncated to
		// midnight.
		cal.setTime(MathUtils.getFirstBillingDate(context));

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Calendar helpCal = new GregorianCalendar();
		helpCal.setTime(cal.getTime());
		// helpCal is one month before the billing start, so the second value covers the previous
		// billing month, ending at the current start.
		helpCal.add(Calendar.MONTH, -1);

		valuesMobile.add((double) Device.getInstance(context).readData("M", cal.getTimeInMillis()));
		valuesWireless.add((double) Device.getInstance(context).readData("W", cal.getTimeInMillis()));
		if (valuesMobile.isEmpty()) valuesMobile.add(0.0);
		if (valuesWireless.isEmpty()) valuesWireless.add(0.0);
		// The hotspot list gets its two zeros here and below, only when hotspot tracking is on.
		if (valuesHotspot.isEmpty() && isHotSpot.equals("Y")) valuesHotspot.add(0.0);

		valuesMobile.add((double) Device.getInstance(context).readData("M", helpCal.getTimeInMillis(),
				cal.getTimeInMillis()));
		valuesWireless.add((double) Device.getInstance(context).readData("W", helpCal.getTimeInMillis(),
				cal.getTimeInMillis()));
		if (valuesMobile.size() == 1) valuesMobile.add(0.0);
		if (valuesWireless.size() == 1) valuesWireless.add(0.0);
		if (valuesHotspot.size() == 1 && isHotSpot.equals("Y")) valuesHotspot.add(0.0);

		result.add(valuesMobile);
		result.add(valuesWireless);
		if (isHotSpot.equals("Y")) result.add(valuesHotspot);

		return result;
	}

	/**
	 * Reads the two-year totals from the entities DataContext holds, so it shows what the last
	 * successful mobileHandler and wirelessHandler calls stored. Index 0 is mobile and index 1 is
	 * wireless.
	 */
	@Override
	public ArrayList<ArrayList> requestTotal()
	{
		ArrayList<Double> mobileArray = new ArrayList<Double>();
		ArrayList<Double> wirelessArray = new ArrayList<Double>();
		mobileArray.add((double) DataContext.getInstance(context.getApplicationContext()).getMobileEntity()
				.getTotalTransfer());
		wirelessArray.add((double) DataContext.getInstance(context.getApplicationContext())
				.getWirelessEntity().getTotalTransfer());
		ArrayList<ArrayList> data = new ArrayList<ArrayList>();
		data.add(mobileArray);
		data.add(wirelessArray);
		return data;
	}

	/**
	 * Returns the same lists as requestMonthMobile: for mobile and wireless, the transfer since
	 * the billing start and for the month before, plus two hotspot zeros when "KHE" is "Y".
	 */
	@Override
	public ArrayList<ArrayList> requestPeriodBilling()
	{

		ArrayList<ArrayList> result = new ArrayList<ArrayList>();
		ArrayList<Double> valuesMobile = new ArrayList<Double>();
		ArrayList<Double> valuesWireless = new ArrayList<Double>();
		ArrayList<Double> valuesHotspot = new ArrayList<Double>();
		Preference preference = new Preference(ZaldeRia.getInstance());
		preference.readString("KHN").trim().toLowerCase();
		String isHotSpot = preference.readString("KHE");
		Calendar cal = Calendar.getInstance();

		cal.setTime(MathUtils.getFirstBillingDate(context));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		valuesMobile.add((double) Device.getInstance(context).readData("M", cal.getTimeInMillis()));
		valuesWireless.add((double) Device.getInstance(context).readData("W", cal.getTimeInMillis()));
		if (valuesMobile.isEmpty()) valuesMobile.add(0.0);
		if (valuesWireless.isEmpty()) valuesWireless.add(0.0);
		// The first hotspot zero is added whatever the flag, but the list is returned only when
		// "KHE" is "Y", and in that case the second zero is added too.
		if (valuesHotspot.isEmpty()) valuesHotspot.add(0.0);
		Calendar helpCal = new GregorianCalendar();
		helpCal.setTime(cal.getTime());
		helpCal.add(Calendar.MONTH, -1);
		valuesMobile.add((double) Device.getInstance(context).readData("M", helpCal.getTimeInMillis(),
				cal.getTimeInMillis()));
		valuesWireless.add((double) Device.getInstance(context).readData("W", helpCal.getTimeInMillis(),
				cal.getTimeInMillis()));

		if (valuesMobile.size() == 1) valuesMobile.add(0.0);
		if (valuesWireless.size() == 1) valuesWireless.add(0.0);
		if (valuesHotspot.size() == 1 && isHotSpot.equals("Y")) valuesHotspot.add(0.0);
		result.add(valuesMobile);
		result.add(valuesWireless);
		if (isHotSpot.equals("Y")) result.add(valuesHotspot);
		return result;
	}


	/**
	 * Returns seven daily totals, mobile plus wireless, for one uid. The first runs from
	 * yesterday's midnight to today's, and each later one is a day further back, so the current
	 * day is not included.
	 */
	@Override
	public ArrayList<Double> requestChartWeekApps(int uid)
	{
		Application application = new Application(uid);

		ArrayList<Double> result = new ArrayList<Double>();
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		Calendar yesterday = Calendar.getInstance();
		yesterday.set(Calendar.HOUR_OF_DAY, 0);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);
		yesterday.set(Calendar.MILLISECOND, 0);
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		long from;
		long to;

		from = yesterday.getTimeInMillis();
		to = today.getTimeInMillis();

		Device.getInstance(context).readUidData(application, "M", from, to);
		Device.getInstance(context).readUidData(application, "W", from, to);
		result.add((double) application.getTotal());
		// A fresh Application for each day, so each total holds only that day's reads.
		application = new Application(uid);

		// Both ends move back one day together, keeping each window exactly one day long.
		today.add(Calendar.DAY_OF_YEAR, -1);
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		from = yesterday.getTimeInMillis();
		to = today.getTimeInMillis();

		Device.getInstance(context).readUidData(application, "M", from, to);
		Device.getInstance(context).readUidData(application, "W", from, to);
		result.add((double) application.getTotal());
		application = new Application(uid);

		today.add(Calendar.DAY_OF_YEAR, -1);
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		from = yesterday.getTimeInMillis();
		to = today.getTimeInMillis();

		Device.getInstance(context).readUidData(application, "M", from, to);
		Device.getInstance(context).readUidData(application, "W", from, to);
		result.add((double) application.getTotal());
		application = new Application(uid);

		today.add(Calendar.DAY_OF_YEAR, -1);
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		from = yesterday.getTimeInMillis();
		to = today.getTimeInMillis();

		Device.getInstance(context).readUidData(application, "M", from, to);
		Device.getInstance(context).readUidData(application, "W", from, to);
		result.add((double) application.getTotal());
		application = new Application(uid);

		today.add(Calendar.DAY_OF_YEAR, -1);
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		from = yesterday.getTimeInMillis();
		to = today.getTimeInMillis();

		Device.getInstance(context).readUidData(application, "M", from, to);
		Device.getInstance(context).readUidData(application, "W", from, to);
		result.add((double) application.getTotal());
		application = new Application(uid);

		today.add(Calendar.DAY_OF_YEAR, -1);
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		from = yesterday.getTimeInMillis();
		to = today.getTimeInMillis();

		Device.getInstance(context).readUidData(application, "M", from, to);
		Device.getInstance(context).readUidData(application, "W", from, to);
		result.add((double) application.getTotal());
		application = new Application(uid);

		today.add(Calendar.DAY_OF_YEAR, -1);
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		from = yesterday.getTimeInMillis();
		to = today.getTimeInMillis();

		Device.getInstance(context).readUidData(application, "M", from, to);
		Device.getInstance(context).readUidData(application, "W", from, to);
		result.add((double) application.getTotal());

		return result;
	}

	/**
	 * Reads the mobile transfer of each of the last 7 days.
	 * @return list of daily values, the current day first
	 */
	@Override
	public ArrayList<Double> requestWeekMobile()
	{

		ArrayList<Double> result = new ArrayList<Double>();
		// The first value runs from today's midnight to now. Every later value covers one whole
		// earlier day, seven values in all.
		Calendar to = Calendar.getInstance();
		Calendar from = Calendar.getInstance();
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		result.add((double) Device.getInstance(context).readData("M", from.getTimeInMillis(),
				to.getTimeInMillis()));
		// to is truncated only after the first read, so that read ends at now while the later
		// windows end at midnight.
		to.set(Calendar.HOUR_OF_DAY, 0);
		to.set(Calendar.MINUTE, 0);
		to.set(Calendar.SECOND, 0);
		to.set(Calendar.MILLISECOND, 0);

		from.add(Calendar.DAY_OF_YEAR, -1);
		result.add((double) Device.getInstance(context).readData("M", from.getTimeInMillis(),
				to.getTimeInMillis()));
		to.add(Calendar.DAY_OF_YEAR, -1);
		from.add(Calendar.DAY_OF_YEAR, -1);
		result.add((double) Device.getInstance(context).readData("M", from.getTimeInMillis(),
				to.getTimeInMillis()));
		to.add(Calendar.DAY_OF_YEAR, -1);
		from.add(Calendar.DAY_OF_YEAR, -1);
		result.add((double) Device.getInstance(context).readData("M", from.getTimeInMillis(),
				to.getTimeInMillis()));
		to.add(Calendar.DAY_OF_YEAR, -1);
		from.add(Calendar.DAY_OF_YEAR, -1);
		result.add((double) Device.getInstance(context).readData("M", from.getTimeInMillis(),
				to.getTimeInMillis()));
		to.add(Calendar.DAY_OF_YEAR, -1);
		from.add(Calendar.DAY_OF_YEAR, -1);
		result.add((double) Device.getInstance(context).readData("M", from.getTimeInMillis(),
				to.getTimeInMillis()));
		to.add(Calendar.DAY_OF_YEAR, -1);
		from.add(Calendar.DAY_OF_YEAR, -1);
		result.add((double) Device.getInstance(context).readData("M", from.getTimeInMillis(),
				to.getTimeInMillis()));
		return result;
	}

	@Override
	public ArrayList<Double> requestWeekWireless()
	{

		// The same seven windows as requestWeekMobile, read for wireless: today so far first, then
		// the six whole days before it.
		ArrayList<Double> result = new ArrayList<Double>();
		Calendar to = Calendar.getInstance();
		Calendar from = Calendar.getInstance();
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		result.add((double) Device.getInstance(context).readData("W", from.getTimeInMillis(),
				to.getTimeInMillis()));
		to.set(Calendar.HOUR_OF_DAY, 0);
		to.set(Calendar.MINUTE, 0);
		to.set(Calendar.SECOND, 0);
		to.set(Calendar.MILLISECOND, 0);

		from.add(Calendar.DAY_OF_YEAR, -1);
		result.add((double) Device.getInstance(context).readData("W", from.getTimeInMillis(),
				to.getTimeInMillis()));
		to.add(Calendar.DAY_OF_YEAR, -1);
		from.add(Calendar.DAY_OF_YEAR, -1);
		result.add((double) Device.getInstance(context).readData("W", from.getTimeInMillis(),
				to.getTimeInMillis()));
		to.add(Calendar.DAY_OF_YEAR, -1);
		from.add(Calendar.DAY_OF_YEAR, -1);
		result.add((double) Device.getInstance(context).readData("W", from.getTimeInMillis(),
				to.getTimeInMillis()));
		to.add(Calendar.DAY_OF_YEAR, -1);
		from.add(Calendar.DAY_OF_YEAR, -1);
		result.add((double) Device.getInstance(context).readData("W", from.getTimeInMillis(),
				to.getTimeInMillis()));
		to.add(Calendar.DAY_OF_YEAR, -1);
		from.add(Calendar.DAY_OF_YEAR, -1);
		result.add((double) Device.getInstance(context).readData("W", from.getTimeInMillis(),
				to.getTimeInMillis()));
		to.add(Calendar.DAY_OF_YEAR, -1);
		from.add(Calendar.DAY_OF_YEAR, -1);
		result.add((double) Device.getInstance(context).readData("W", from.getTimeInMillis(),
				to.getTimeInMillis()));
		return result;
	}

	/**
	 * Empty in this handler: nothing is started or stopped, and the figures come from Device reads
	 * when they are asked for.
	 */
	@Override
	public void startApplicationCounting(Type primaryType, Context con)
	{
	}

	@Override
	public void stopApplicationCounting(Type primaryType)
	{
	}

	/**
	 * Device reads the system's per-uid stats, which already hold all traffic up to now, so no
	 * traffic is left running beside them: the running figures are zero.
	 */
	@Override
	public Application getTotalAppRunningTraffic(Context con)
	{
		return new Application(0, null, null);
	}

	@Override
	public Application getAppTrafficRunning(Application application)
	{
		// A fresh entry carrying only the uid, matching getTotalAppRunningTraffic in having no
		// running figures.
		return new Application(application.getUid());
	}

	/**
	 * One app's mobile and wireless transfer from midnight period days back until now, the same
	 * window as getTotalAppDatabasePeriodTraffic.
	 */
	@Override
	public Application getAppTrafficDB(int uid, int period)
	{
		Application result = new Application(uid);
		Calendar cal = Calendar.getInstance();
		// now is taken before the truncation, so the window ends at the call time and starts at
		// midnight period days back.
		long now = cal.getTimeInMillis();
		cal.setTimeInMillis(DateUtils.createMidnightDateInMilisec(cal.getTime()));
		cal.add(Calendar.DAY_OF_YEAR, -period);
		Device.getInstance(context).readUidData(result, "M", cal.getTimeInMillis(), now);
		Device.getInstance(context).readUidData(result, "W", cal.getTimeInMillis(), now);
		return result;
	}

	/**
	 * Mobile bytes from the time from up to now, less those of the apps the user excluded ("MEA":
	 * "uid;" entries, maybe closed by "#"), as StorageHandler takes them off the counted session.
	 */
	private long readCountedMobileData(long from)
	{
		long now = System.currentTimeMillis();
		long counted = Device.getInstance(context).readData("M", from, now);
		// Removing "#" and splitting on ";" turns "10123;10145;#" into two uids, because split
		// drops trailing empty strings. An empty preference gives one empty string, which is
		// skipped below.
		for (String uid : pref.readString("MEA").replace("#", "").split(";"))
		{
			if (uid.length() == 0) continue;
			// A uid that is not a number throws NumberFormatException to the caller.
			Application excluded = new Application(Integer.parseInt(uid));
			Device.getInstance(context).readUidData(excluded, "M", from, now);
			counted -= excluded.getMobileTotal();
		}
		// Clamped at 0: 500 counted with 700 excluded gives 0, not -200.
		return Math.max(0, counted);
	}

}
