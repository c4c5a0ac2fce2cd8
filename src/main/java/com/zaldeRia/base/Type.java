/*
 * Three fixed data types, each with a one-letter code that toString returns. The constructor is
 * private and equals is not overridden, so isMobile and isWifi compare identity with these
 * constants.
 */
package com.zaldeRia.base;

public class Type {
	public static final String TYPE_HOTSPOT = "H";
	public static final String TYPE_MOBILE = "M";
	public static final String TYPE_WIFI = "W";

	public static final Type MOBILE = new Type(TYPE_MOBILE);
	public static final Type WIFI = new Type(TYPE_WIFI);
	public static final Type HOTSPOT = new Type(TYPE_HOTSPOT);
	
	private String type;
	
	/**
	 * Private constructor
	 */
	private Type(String type) {
		this.type = type;
	}
	
	public boolean isMobile() {
		return equals(MOBILE);
	}
	
	public boolean isWifi() {
		return equals(WIFI);
	}
	
	@Override
	public String toString() {
		return type;
	}
}
