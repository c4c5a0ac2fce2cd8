/*
 * Mutable record of one uid's sent and received traffic, tagged with a type and, through the
 * longer constructor, a date and a count.
 */
package com.zaldeRia.base;

public class AppTrafficUnit {
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getValueReceived() {
		return valueReceived;
	}

	public void setValueReceived(long valueReceived) {
		this.valueReceived = valueReceived;
	}
	private long valueSent;
	private long valueReceived;
	/**
	 * uid, date, count and type are package-visible, so classes in this package can read or write
	 * them directly without going through the accessors.
	 */
	int uid;
	String date;
	int count;
	String type;

	/**
	 * Leaves date null and count zero; use the six-argument constructor when those values are
	 * known.
	 */
	public AppTrafficUnit(long valueSent, long valueReceived, int uid, String type) {
		this.uid = uid;
		this.valueSent = valueSent;
		this.valueReceived = valueReceived;
		this.type = type;
	}

	public AppTrafficUnit(long valueSent, long valueReceived, int uid, String date, int count,String type) {
		this.uid = uid;
		this.valueSent = valueSent;
		this.valueReceived = valueReceived;
		this.date = date;
		this.count = count;
		this.type = type;
	}

	public long getValueSent() {
		return valueSent;
	}

	public void setValueSent(long valueSent) {
		this.valueSent = valueSent;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
