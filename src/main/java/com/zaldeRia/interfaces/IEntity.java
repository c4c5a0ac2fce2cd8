/*
 * Describes one set of long traffic totals in which every value has a matching getter and setter.
 * The values are total, day, week and month traffic. Roaming, hotspot and tethering each come for
 * today, the period month, the calendar month and the last 30 days. There are also last month and
 * last week, account period month and week, calendar month and week, and elapsed transfer. A
 * String type and a separate total pair sit beside them, and clearAll resets the set.
 */
package com.zaldeRia.interfaces;

public interface IEntity {

	
	public void setTotalTransfer(long totalTransfer);
	
	public long getTotalTransfer();


	public void setDayTraffic(long dayTraffic);
	
	public long getDayTraffic();

	public void setWeekTraffic(long weekTraffic);
	
	public long getWeekTraffic();

	public void setMonthTraffic(long monthTraffic);
	
	public long getMonthTraffic();
	
	
	
	
	public long getRoamingToday();
	
	public long getRoamingPeriodMonth();

	public long getRoamingCalendarMonth();

	public long getRoamingLast30();
	
	
	public long getHotspotToday();
	

	public long getHotspotPeriodMonth();
	

	public long getHotspotCalendarMonth();
	

	public long getHotspotLast30();
	
	
	
	public long getTetheringToday();
	

	public long getTetheringPeriodMonth();
	

	public long getTetheringCalendarMonth();
	

	public long getTetheringLast30();
	
	
	public long getLastMonthTransfer();
	

	public long getAccountPeriodMonth();
	

	public long getAccountPeriodWeek();
	
	
	public long getLastWeekTransfer();


	public long getCalendarMonthTransfer();

	public long getCalendarWeekTransfer();
	
	public long getElapsedTransfer();

	/**
	 * The type is a free String; no set of allowed values is declared here.
	 */
	public String getType();
	
	public void setType(String type);

	
	
	
	
	public void setRoamingToday(long roamingToday);
	
	

	public void setRoamingPeriodMonth(long roamingPeriodMonth);
	
	

	public void setRoamingCalendarMonth(long roamingCalendarMonth);
	


	public void setRoamingLast30(long roamingLast30);
	
	
	public void setHotspotToday(long todayHotspot);
	

	public void setHotspotPeriodMonth(long monthHotspot);
	

	public void setHotspotCalendarMonth(long monthCalendarHotspot);
	

	public void setHotspotLast30(long last30Hotspot);
	
	
	public void setTetheringToday(long todayTethering);
	

	public void setTetheringPeriodMonth(long monthTethering);
	

	public void setTetheringCalendarMonth(long monthCalendarTethering);
	

	public void setTetheringLast30(long last30Tethering);
	
	
	
	public void setCalendarMonthTransfer(long calendarMonthTransfer);

	public void setLastMonthTransfer(long lastMonthTransfer);
	
	public void setCalendarWeekTransfer(long calendarWeekTransfer);
	
	public void setAccountPeriodMonth(long accountPeriodTransfer);
	
	
	
	public void setAccountPeriodWeek(long accountPeriodWeek);
	
	
	
	public void setLastWeekTransfer(long lastWeekTransfer);

	public void setElapsedTransfer(long elapsedTransfer);

	/**
	 * This pair is separate from getTotalTransfer and setTotalTransfer; the interface does not tie
	 * the two together.
	 */
	public long getTotal();

	public void setTotal(long total);
	
	
	public void clearAll();

}
