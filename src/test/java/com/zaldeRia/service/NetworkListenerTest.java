/*
 * Plays a 300 MB Wi-Fi session and a 500 MB mobile one through the network broadcasts. The traffic
 * is written both to the running counters and to the usage history, so either source gives the
 * same figures. The tests check the entities of DataContext and the Traffic and Logs tables.
 * start(true) makes the usage history the source, and start(false) the counters.
 */
package com.zaldeRia.service;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.zaldeRia.Readings;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.TrafficUnit;
import com.zaldeRia.database.Database;
import com.zaldeRia.database.NetworkHandler;
import com.zaldeRia.interfaces.IEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi and mobile sessions, heard from the network broadcasts, recorded by both storage paths.
 */
public class NetworkListenerTest extends BackgroundTest {

	/**
	 * The uid the usage-history buckets are filed under.
	 */
	private static final int UID = 10123;

	@Test
	public void sessionsAreRecordedFromTheRunningCounters() {
		recordSessions(false);
		// Today's DAY_TRAFFIC rows hold bytes, read back as text.
		assertEquals(List.of("W " + 300 * MB, "M " + 500 * MB),
				rows("SELECT type, value FROM Traffic WHERE key = 'DAY_TRAFFIC' AND updstmp = ?", date(midnight(0))));
	}

	@Test
	public void aMobileSessionBeyondThePlanLeavesNoneOfIt() {
		start(false);
		plan(100 * MB, midnight(-3), midnight(27));
		sessions();
		// 500 MB against a 100 MB plan leaves 0, not a negative remainder.
		assertEquals(0, mobile().getElapsedTransfer());
		assertEquals(0, DataContext.getInstance(app).getElapsedSavedTransfer());
	}

	@Test
	public void sessionsAreRecordedFromTheUsageHistory() {
		recordSessions(true);
	}

	@Test
	public void yesterdayAndTheDaysBeforeTheBillingPeriodFallOutOfItsCounters() {
		start(false);
		billingPeriodFromToday();
		new NetworkHandler(app).saveNetwork(new TrafficUnit("DAY_TRAFFIC", 200 * MB, date(midnight(-1)), "W", "0"));
		new NetworkHandler(app).saveNetwork(new TrafficUnit("DAY_TRAFFIC", 100 * MB, date(midnight(-1)), "M", "0"));
		sessions();

		// Yesterday's 200 MB of Wi-Fi and 100 MB of mobile count in the week and the total, but
		// not in today or in the period that began today: 300 + 200 = 500 and 500 + 100 = 600.
		assertFigures(wireless(), 300, 500, 300, 500);
		assertFigures(mobile(), 500, 600, 500, 600);
	}

	@Test
	public void yesterdayAndTheDaysBeforeTheBillingPeriodFallOutOfItsUsageHistory() {
		start(true);
		billingPeriodFromToday();
		long lastHourOfYesterday = midnight(0).getTimeInMillis() - 3600000;
		// 150 + 50 = 200 MB of Wi-Fi and, below, 80 + 20 = 100 MB of mobile, the same amounts as
		// the rows saved in the counters test.
		Readings.history(true, UID, lastHourOfYesterday, 150 * MB, 50 * MB);
		Readings.history(false, UID, lastHourOfYesterday, 80 * MB, 20 * MB);
		sessions();

		assertFigures(wireless(), 300, 500, 300, 500);
		assertFigures(mobile(), 500, 600, 500, 600);
	}

	@Test
	public void aSessionGoesOnFromTheReadingThatFellBelowItsStart() {
		start(false);
		Readings.counters(400 * MB, 100 * MB, 800 * MB, 200 * MB);
		network(TYPE_WIFI, true);
		network(TYPE_MOBILE, true);
		// the phone restarts: its counters begin again from nothing
		Readings.counters(10 * MB, 0, 20 * MB, 0);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The sessions are measured from the readings after the restart: Wi-Fi 20 to 320 MB gives
		// 300 and mobile 10 to 110 MB gives 100. They are not measured from the 1000 MB and 500 MB
		// at the start.
		Readings.counters(110 * MB, 0, 320 * MB, 0);
		network(TYPE_WIFI, false);
		network(TYPE_MOBILE, false);

		assertEquals(300 * MB, wireless().getDayTraffic());
		assertEquals(100 * MB, mobile().getDayTraffic());
	}

	@Test
	public void weekAndMonthRowsCountFromTheStartOfCounting() throws Exception {
		start(false);
		// counting began 40 days ago (its sixth week, its second 30 days)
		preference.writeString("SD", date(midnight(-40)));
		newProcess();
		start(false);
		sessions();

		// 40 / 7 = 5 and 40 / 30 = 1, so the counts are zero-based. ORDER BY type DESC, key DESC
		// puts W before M and WEEK before MONTH.
		assertEquals(List.of("W WEEK_TRAFFIC 5", "W MONTH_TRAFFIC 1", "M WEEK_TRAFFIC 5", "M MONTH_TRAFFIC 1"),
				rows("SELECT type, key, count FROM Traffic WHERE key <> 'DAY_TRAFFIC' ORDER BY type DESC, key DESC"));
	}

	/**
	 * Both storage paths keep the same figures, the remaining plan of 2 GB among them, and the
	 * same logs of the same sessions.
	 */
	private void recordSessions(boolean usageHistory) {
		start(usageHistory);
		plan(2048 * MB, midnight(-3), midnight(27));
		sessions();

		assertFigures(wireless(), 300, 300, 300, 300);
		assertFigures(mobile(), 500, 500, 500, 500);
		assertEquals(300 * MB, wireless().getCalendarMonthTransfer());
		// 2048 MB less the 500 MB mobile session; the Wi-Fi session leaves the plan untouched.
		assertEquals(1548 * MB, mobile().getElapsedTransfer());
		List<String> logs = rows("SELECT value FROM Logs");
		assertEquals(2, logs.size());
		// The log itself is the failure message.
		assertTrue(logs.get(0), logs.get(0).matches(".*WIFI \\[.*\\] 300.0MB"));
		assertTrue(logs.get(1), logs.get(1).endsWith("LTE saved 500.0MB"));
	}

	/**
	 * A Wi-Fi session of 300 MB, then a mobile one of 500 MB, today, in the running counters and in
	 * the usage history alike.
	 */
	private void sessions() {
		// The Wi-Fi counters go from 55 MB to 355 MB (300 MB), then the mobile ones from 12 MB to
		// 512 MB (500 MB). The history buckets hold 250 + 50 and 400 + 100.
		Readings.counters(10 * MB, 2 * MB, 50 * MB, 5 * MB);
		network(TYPE_WIFI, true);
		Readings.counters(10 * MB, 2 * MB, 300 * MB, 55 * MB);
		Readings.history(true, UID, midnight(0).getTimeInMillis(), 250 * MB, 50 * MB);
		network(TYPE_WIFI, false);
		network(TYPE_MOBILE, true);
		Readings.counters(410 * MB, 102 * MB, 300 * MB, 55 * MB);
		Readings.history(false, UID, midnight(0).getTimeInMillis(), 400 * MB, 100 * MB);
		network(TYPE_MOBILE, false);
	}

	private void billingPeriodFromToday() {
		// With KSTT at 2 the billing period starts on SD's day of the month, as MathUtilsTest
		// shows, here today.
		preference.writeInt("KSTT", 2);
		preference.writeString("SD", date(midnight(0)));
	}

	private IEntity wireless() {
		return DataContext.getInstance(app).getWirelessEntity();
	}

	private IEntity mobile() {
		return DataContext.getInstance(app).getMobileEntity();
	}

	/**
	 * Today, the last 7 days, the billing period and the total, in MB.
	 */
	private static void assertFigures(IEntity entity, long day, long week, long period, long total) {
		assertEquals(List.of(day * MB, week * MB, period * MB, total * MB), List.of(entity.getDayTraffic(),
				entity.getLastWeekTransfer(), entity.getAccountPeriodMonth(), entity.getTotalTransfer()));
	}

	private List<String> rows(String sql, String... arguments) {
		List<String> rows = new ArrayList<>();
		// try-with-resources closes the cursor on any exit.
		try (Cursor cursor = Database.getSingletonInstance(app).getSession().rawQuery(sql, arguments)) {
			while (cursor.moveToNext()) {
				// Each row is its columns joined by single spaces, with numbers read as text.
				StringBuilder row = new StringBuilder(cursor.getString(0));
				for (int i = 1; i < cursor.getColumnCount(); i++)
					row.append(' ').append(cursor.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
