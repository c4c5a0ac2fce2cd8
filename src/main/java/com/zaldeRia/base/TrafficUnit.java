package com.zaldeRia.base;

/**
 * One row of the Traffic table as NetworkHandler.saveNetwork stores it: the row key (DAY_TRAFFIC,
 * WEEK_TRAFFIC or MONTH_TRAFFIC), the value in bytes, the yyyy-MM-dd date, the entity type and
 * the count column (connector name or period index).
 */
public class TrafficUnit {
	private String key;
	private long value;
	private String date;
	private String type;
	private String count;

	public TrafficUnit(String key, long value, String date, String type, String count) {
		this.key = key;
		this.value = value;
		this.date = date;
		this.type = type;
		this.count = count;
	}

	public String getKey() {
		return key;
	}

	public long getValue() {
		return value;
	}

	public String getDate() {
		return date;
	}

	public String getType() {
		return type;
	}

	public String getCount() {
		return count;
	}
}
