/*
 * Checks MathUtils' choice of unit and its rounding, the week and month starts, the billing-period
 * start read from SD and KSTT, and getResetDate. Most expected values are computed from the
 * current date rather than fixed.
 */
package com.zaldeRia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zaldeRia.AppTest;
import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.base.Unit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MathUtilsTest extends AppTest {

	@Test
	public void unitsAndRounding() {
		assertEntity(Unit.UNIT_B, "1023", MathUtils.roundedCalculatedEntity(1023L));
		// 1023 bytes stay in B, while 1024 moves up to 1.0 KB.
		assertEntity(Unit.UNIT_KB, "1.0", MathUtils.roundedCalculatedEntity(1024f));
		// 1.125 MB rounds half up to 1.13
		assertEntity(Unit.UNIT_MB, "1.13", MathUtils.roundedCalculatedEntity(Double.valueOf(1179648)));
		assertEntity(Unit.UNIT_GB, "2.5", MathUtils.roundedCalculatedEntity(2.5 * 1024 * 1024 * 1024));

		assertEquals(1.5, MathUtils.roundToKB(1536), 0);
		assertEquals(0.5, MathUtils.roundToMB(512 * 1024), 0);
		// 6 MB is 6 / 1024 ≈ 0.0059 GB, rounded to 0.01.
		assertEquals(0.01, MathUtils.roundToGB(6 * 1024 * 1024), 0);
		assertEquals(9, MathUtils.maxValue(new double[] { 3, 9, 2 }), 0);
		assertEquals(0, MathUtils.maxValue(new double[0]), 0);
	}

	private static void assertEntity(Unit unit, String value, CalculatedEntity entity) {
		assertSame(unit, entity.getUnit());
		assertEquals(value, entity.getValue());
	}

	@Test
	public void weekAndMonthStartAtMidnightOfTheirFirstDay() {
		Preference preference = new Preference(RuntimeEnvironment.getApplication());
		// Each pair is a KFDI value and the expected weekday. -1 leaves KFDI unwritten, so that
		// row must come first, before any write, to test the Monday default.
		int[][] days = { { -1, Calendar.MONDAY }, { 0, Calendar.MONDAY }, { 1, Calendar.SATURDAY }, { 2, Calendar.SUNDAY } };
		for (int[] day : days) {
			if (day[0] >= 0)
				preference.writeInt("KFDI", day[0]);
			Calendar start = calendar(MathUtils.getFirstDayInWeek(preference));
			assertEquals(day[1], start.get(Calendar.DAY_OF_WEEK));
			assertEquals(midnight(start.getTime()), start.getTimeInMillis());
			long daysBack = (midnight(new Date()) - start.getTimeInMillis()) / 3600000 / 24;
			// The start must lie in the past week, 0 to 6 days before today's midnight.
			assertTrue("KFDI " + day[0] + ": " + daysBack, daysBack >= 0 && daysBack < 7);
		}

		Calendar month = calendar(new Date());
		month.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(midnight(month.getTime()), MathUtils.getFirstDayInMonth().getTime());
	}

	@Test
	public void billingPeriodStartsOnTheBillingDayOfMonth() {
		Preference preference = new Preference(RuntimeEnvironment.getApplication());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// accounting by calendar month
		preference.writeString("SD", "2020-01-10");
		// SD is set but KSTT is not, so the period is the calendar month.
		assertEquals(MathUtils.getFirstDayInMonth(), MathUtils.getFirstBillingDate(RuntimeEnvironment.getApplication()));

		preference.writeInt("KSTT", 2);
		// the billing day of three days ago, years back: the period began three days ago
		Calendar day = calendar(new Date());
		day.add(Calendar.DAY_OF_YEAR, -3);
		long threeDaysAgo = midnight(day.getTime());
		day.add(Calendar.YEAR, -4);
		preference.writeString("SD", format.format(day.getTime()));
		// Only SD's day of the month counts, not its year: four years back still gives three days
		// ago.
		assertEquals(threeDaysAgo, MathUtils.getFirstBillingDate(RuntimeEnvironment.getApplication()).getTime());

		// the 31st falls on the last day of shorter months
		preference.writeString("SD", "2020-01-31");
		Calendar lastDay = calendar(new Date(midnight(new Date())));
		// On the last day of a month the start is today; on any other day it is the last day of
		// the previous month. For example, on 15 March it is the end of February.
		if (lastDay.get(Calendar.DAY_OF_MONTH) != lastDay.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			lastDay.set(Calendar.DAY_OF_MONTH, 1);
			lastDay.add(Calendar.DAY_OF_YEAR, -1);
		}
		assertEquals(lastDay.getTime(), MathUtils.getFirstBillingDate(RuntimeEnvironment.getApplication()));

		// no readable start: the calendar month
		preference.writeString("SD", "");
		assertEquals(MathUtils.getFirstDayInMonth(), MathUtils.getFirstBillingDate(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void resetDateMovesTheCalendarByTheResetPeriod() {
		int[][] periods = { { 3, 0, 2024, Calendar.FEBRUARY, 3 }, { 2, 1, 2024, Calendar.FEBRUARY, 14 },
				{ 1, 2, 2024, Calendar.FEBRUARY, 29 }, { 5, -1, 2024, Calendar.FEBRUARY, 5 } };
		for (int[] period : periods) {
			Calendar calendar = new GregorianCalendar(2024, Calendar.JANUARY, 31);
			Date result = MathUtils.getResetDate(calendar, period[0], period[1]);
			// Each row is an amount, a unit, then the expected year, month and day from 31 January
			// 2024. Unit 0 adds days (3 Feb), 1 adds weeks (14 Feb), 2 adds months clamped to the
			// leap February (29 Feb), and -1 adds days like 0.
			assertEquals(new GregorianCalendar(period[2], period[3], period[4]).getTime(), calendar.getTime());
			// The calendar passed in is moved, and its new time is returned.
			assertEquals(calendar.getTime(), result);
		}
	}

	private static Calendar calendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	private static long midnight(Date date) {
		return DateUtils.createMidnightDateInMilisec(date);
	}
}
