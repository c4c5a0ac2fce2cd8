/*
 * Holds one network type's traffic figures as independent long fields behind the IEntity getters
 * and setters, and clearAll zeroes them. MasterDataContext builds one mobile and one Wi-Fi
 * instance and, in initizalize, copies the saved remaining plan transfer into the mobile one's
 * elapsedTransfer. It hands both out through initMobileEntity and initWirelessEntity for handlers
 * to fill. No setter derives, checks or clamps a value, so the figures only agree with each other
 * when the callers keep them so.
 */
package com.zaldeRia.base;

import com.zaldeRia.interfaces.IEntity;

/**
 * Traffic figures of one network type: "M" mobile or "W" Wi-Fi. Every figure is a plain field in
 * bytes, 0 until set.
 */
public class Entity implements IEntity {

	/**
	 * Any string is accepted here; nothing in this class checks it against "M" or "W".
	 */
	private String type;
	/**
	 * totalTransfer and total are two separate fields: setting one leaves the other as it was, and
	 * neither is summed from the day, week or month figures.
	 */
	private long totalTransfer;
	private long dayTraffic;
	private long weekTraffic;
	private long monthTraffic;
	/**
	 * Roaming, hotspot and tethering each keep the same four windows, set one by one: today, the
	 * plan period's month, the calendar month and the last 30 days.
	 */
	private long roamingToday;
	private long roamingPeriodMonth;
	private long roamingCalendarMonth;
	private long roamingLast30;
	private long hotspotToday;
	private long hotspotPeriodMonth;
	private long hotspotCalendarMonth;
	private long hotspotLast30;
	private long tetheringToday;
	private long tetheringPeriodMonth;
	private long tetheringCalendarMonth;
	private long tetheringLast30;
	/**
	 * The last, account period and calendar figures are set apart from dayTraffic, weekTraffic and
	 * monthTraffic; nothing here ties calendarMonthTransfer to monthTraffic, for example.
	 */
	private long lastMonthTransfer;
	private long accountPeriodMonth;
	private long accountPeriodWeek;
	private long lastWeekTransfer;
	private long calendarMonthTransfer;
	private long calendarWeekTransfer;
	/**
	 * For the mobile entity this is the remaining plan transfer. If 500000000 is saved,
	 * getElapsedTransfer() answers 500000000 right after a MasterDataContext is built with a
	 * context.
	 */
	private long elapsedTransfer;
	private long total;

	public Entity(String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public long getTotalTransfer() {
		return totalTransfer;
	}

	@Override
	public void setTotalTransfer(long totalTransfer) {
		// Stores the value as given, so a negative count is kept as it is.
		this.totalTransfer = totalTransfer;
	}

	@Override
	public long getDayTraffic() {
		return dayTraffic;
	}

	@Override
	public void setDayTraffic(long dayTraffic) {
		this.dayTraffic = dayTraffic;
	}

	@Override
	public long getWeekTraffic() {
		return weekTraffic;
	}

	@Override
	public void setWeekTraffic(long weekTraffic) {
		this.weekTraffic = weekTraffic;
	}

	@Override
	public long getMonthTraffic() {
		return monthTraffic;
	}

	@Override
	public void setMonthTraffic(long monthTraffic) {
		this.monthTraffic = monthTraffic;
	}

	@Override
	public long getRoamingToday() {
		return roamingToday;
	}

	@Override
	public void setRoamingToday(long roamingToday) {
		this.roamingToday = roamingToday;
	}

	@Override
	public long getRoamingPeriodMonth() {
		return roamingPeriodMonth;
	}

	@Override
	public void setRoamingPeriodMonth(long roamingPeriodMonth) {
		this.roamingPeriodMonth = roamingPeriodMonth;
	}

	@Override
	public long getRoamingCalendarMonth() {
		return roamingCalendarMonth;
	}

	@Override
	public void setRoamingCalendarMonth(long roamingCalendarMonth) {
		this.roamingCalendarMonth = roamingCalendarMonth;
	}

	@Override
	public long getRoamingLast30() {
		return roamingLast30;
	}

	@Override
	public void setRoamingLast30(long roamingLast30) {
		this.roamingLast30 = roamingLast30;
	}

	@Override
	public long getHotspotToday() {
		return hotspotToday;
	}

	@Override
	public void setHotspotToday(long hotspotToday) {
		this.hotspotToday = hotspotToday;
	}

	@Override
	public long getHotspotPeriodMonth() {
		return hotspotPeriodMonth;
	}

	@Override
	public void setHotspotPeriodMonth(long hotspotPeriodMonth) {
		this.hotspotPeriodMonth = hotspotPeriodMonth;
	}

	@Override
	public long getHotspotCalendarMonth() {
		return hotspotCalendarMonth;
	}

	@Override
	public void setHotspotCalendarMonth(long hotspotCalendarMonth) {
		this.hotspotCalendarMonth = hotspotCalendarMonth;
	}

	@Override
	public long getHotspotLast30() {
		return hotspotLast30;
	}

	@Override
	public void setHotspotLast30(long hotspotLast30) {
		this.hotspotLast30 = hotspotLast30;
	}

	@Override
	public long getTetheringToday() {
		return tetheringToday;
	}

	@Override
	public void setTetheringToday(long tetheringToday) {
		this.tetheringToday = tetheringToday;
	}

	@Override
	public long getTetheringPeriodMonth() {
		return tetheringPeriodMonth;
	}

	@Override
	public void setTetheringPeriodMonth(long tetheringPeriodMonth) {
		this.tetheringPeriodMonth = tetheringPeriodMonth;
	}

	@Override
	public long getTetheringCalendarMonth() {
		return tetheringCalendarMonth;
	}

	@Override
	public void setTetheringCalendarMonth(long tetheringCalendarMonth) {
		this.tetheringCalendarMonth = tetheringCalendarMonth;
	}

	@Override
	public long getTetheringLast30() {
		return tetheringLast30;
	}

	@Override
	public void setTetheringLast30(long tetheringLast30) {
		this.tetheringLast30 = tetheringLast30;
	}

	@Override
	public long getLastMonthTransfer() {
		return lastMonthTransfer;
	}

	@Override
	public void setLastMonthTransfer(long lastMonthTransfer) {
		this.lastMonthTransfer = lastMonthTransfer;
	}

	@Override
	public long getAccountPeriodMonth() {
		return accountPeriodMonth;
	}

	@Override
	public void setAccountPeriodMonth(long accountPeriodMonth) {
		this.accountPeriodMonth = accountPeriodMonth;
	}

	@Override
	public long getAccountPeriodWeek() {
		return accountPeriodWeek;
	}

	@Override
	public void setAccountPeriodWeek(long accountPeriodWeek) {
		this.accountPeriodWeek = accountPeriodWeek;
	}

	@Override
	public long getLastWeekTransfer() {
		return lastWeekTransfer;
	}

	@Override
	public void setLastWeekTransfer(long lastWeekTransfer) {
		this.lastWeekTransfer = lastWeekTransfer;
	}

	@Override
	public long getCalendarMonthTransfer() {
		return calendarMonthTransfer;
	}

	@Override
	public void setCalendarMonthTransfer(long calendarMonthTransfer) {
		this.calendarMonthTransfer = calendarMonthTransfer;
	}

	@Override
	public long getCalendarWeekTransfer() {
		return calendarWeekTransfer;
	}

	@Override
	public void setCalendarWeekTransfer(long calendarWeekTransfer) {
		this.calendarWeekTransfer = calendarWeekTransfer;
	}

	@Override
	public long getElapsedTransfer() {
		return elapsedTransfer;
	}

	/**
	 * Changes only this object. The stored copy is written through
	 * MasterDataContext.setElapsedSavedTransfer, so a value set only here is not read back by a
	 * new process.
	 */
	@Override
	public void setElapsedTransfer(long elapsedTransfer) {
		this.elapsedTransfer = elapsedTransfer;
	}

	@Override
	public long getTotal() {
		return total;
	}

	@Override
	public void setTotal(long total) {
		this.total = total;
	}

	/**
	 * Sets every figure back to 0; the type stays.
	 */
	@Override
	public void clearAll() {
		// This also zeroes elapsedTransfer, so the mobile entity loses the remaining plan transfer
		// it got in initizalize until that is set again. MasterDataContext keeps its own copy in
		// elapsedSavedTransfer.
		totalTransfer = 0;
		dayTraffic = 0;
		weekTraffic = 0;
		monthTraffic = 0;
		roamingToday = 0;
		roamingPeriodMonth = 0;
		roamingCalendarMonth = 0;
		roamingLast30 = 0;
		hotspotToday = 0;
		hotspotPeriodMonth = 0;
		hotspotCalendarMonth = 0;
		hotspotLast30 = 0;
		tetheringToday = 0;
		tetheringPeriodMonth = 0;
		tetheringCalendarMonth = 0;
		tetheringLast30 = 0;
		lastMonthTransfer = 0;
		accountPeriodMonth = 0;
		accountPeriodWeek = 0;
		lastWeekTransfer = 0;
		calendarMonthTransfer = 0;
		calendarWeekTransfer = 0;
		elapsedTransfer = 0;
		total = 0;
	}
}
