package com.zaldeRia.util;

import android.content.Context;

import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.base.Unit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Unit conversion of byte counts and the period start dates (week, month, billing period, plan
 * reset) that the counters sum from.
 */
public class MathUtils {

	private static final double KB = 1024;
	private static final double MB = KB * 1024;
	private static final double GB = MB * 1024;

	/**
	 * "KSTT" value for accounting by billing period; any other value accounts by calendar month.
	 */
	private static final int ACCOUNTING_BY_DAY = 2;

	/**
	 * "KLRPU" values: the unit of the plan reset period "KLRP".
	 */
	private static final int RESET_UNIT_DAY = 0;
	private static final int RESET_UNIT_WEEK = 1;
	private static final int RESET_UNIT_MONTH = 2;

	/**
	 * The byte count in the largest unit that keeps it at 1 or more (B below 1024, then KB, MB,
	 * GB). Bytes are whole; the other units keep two decimals with a dot, e.g. 1536 gives "1.5"
	 * KB.
	 */
	public static CalculatedEntity roundedCalculatedEntity(double bytes) {
		if (bytes < KB)
			return new CalculatedEntity(Unit.UNIT_B, String.valueOf(Math.round(bytes)));
		else if (bytes < MB)
			return new CalculatedEntity(Unit.UNIT_KB, String.valueOf(roundToKB(bytes)));
		else if (bytes < GB)
			return new CalculatedEntity(Unit.UNIT_MB, String.valueOf(roundToMB(bytes)));
		else
			return new CalculatedEntity(Unit.UNIT_GB, String.valueOf(roundToGB(bytes)));
	}

	/**
	 * Bytes in KB, rounded half up to two decimals.
	 */
	public static double roundToKB(double bytes) {
		return round(bytes / KB);
	}

	/**
	 * Bytes in MB, rounded half up to two decimals.
	 */
	public static double roundToMB(double bytes) {
		return round(bytes / MB);
	}

	/**
	 * Bytes in GB, rounded half up to two decimals.
	 */
	public static double roundToGB(double bytes) {
		return round(bytes / GB);
	}

	private static double round(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * The largest value of the array, 0 for an empty one.
	 */
	public static double maxValue(double[] values) {
		double max = 0;
		for (int i = 0; i < values.length; i++) {
			if (i == 0 || values[i] > max)
				max = values[i];
		}
		return max;
	}

	/**
	 * Midnight of the latest first day of the week up to today. "KFDI" picks that day as the
	 * counters do: 1 Saturday, 2 Sunday, 0 or anything else Monday.
	 */
	public static Date getFirstDayInWeek(Preference preference) {
		int firstDay;
		switch (preference.readInt("KFDI")) {
		case 1:
			firstDay = Calendar.SATURDAY;
			break;
		case 2:
			firstDay = Calendar.SUNDAY;
			break;
		default:
			firstDay = Calendar.MONDAY;
			break;
		}
		Calendar calendar = midnight(new Date());
		while (calendar.get(Calendar.DAY_OF_WEEK) != firstDay) {
			calendar.add(Calendar.DAY_OF_YEAR, -1);
		}
		return calendar.getTime();
	}

	/**
	 * Midnight of the first day of the current month.
	 */
	public static Date getFirstDayInMonth() {
		Calendar calendar = midnight(new Date());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

	/**
	 * Midnight of the day the current billing period began. With "KSTT" 2 (accounting by billing
	 * period) a period runs a month from the day of month of the billing start "SD" (yyyy-MM-dd);
	 * a day past the end of a shorter month falls on its last day. Otherwise, or without a
	 * readable "SD", the period is the calendar month.
	 */
	public static Date getFirstBillingDate(Context context) {
		Preference preference = new Preference(context);
		if (preference.readInt("KSTT") != ACCOUNTING_BY_DAY)
			return getFirstDayInMonth();

		Date billingStart;
		try {
			billingStart = new SimpleDateFormat("yyyy-MM-dd").parse(preference.readString("SD"));
		} catch (ParseException e) {
			return getFirstDayInMonth();
		}
		Calendar start = Calendar.getInstance();
		start.setTime(billingStart);
		int billingDay = start.get(Calendar.DAY_OF_MONTH);

		Date today = midnight(new Date()).getTime();
		Calendar calendar = midnight(new Date());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(billingDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		if (calendar.getTime().after(today)) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.add(Calendar.MONTH, -1);
			calendar.set(Calendar.DAY_OF_MONTH, Math.min(billingDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		return calendar.getTime();
	}

	/**
	 * Moves the calendar itself on by one plan reset period: amount ("KLRP") units ("KLRPU": 0
	 * days, 1 weeks, 2 months; any other unit counts days, as the first-run plan does).
	 * 
	 * @return the moved date
	 */
	public static Date getResetDate(Calendar calendar, int amount, int unit) {
		switch (unit) {
		case RESET_UNIT_WEEK:
			calendar.add(Calendar.WEEK_OF_YEAR, amount);
			break;
		case RESET_UNIT_MONTH:
			calendar.add(Calendar.MONTH, amount);
			break;
		case RESET_UNIT_DAY:
		default:
			calendar.add(Calendar.DAY_OF_YEAR, amount);
			break;
		}
		return calendar.getTime();
	}

	private static Calendar midnight(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(DateUtils.createMidnightDateInMilisec(date));
		return calendar;
	}
}
