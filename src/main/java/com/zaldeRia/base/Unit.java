/*
 * Fixed units for sizes and rates, each carrying the label that getName returns for display. The
 * constructor is package-private and equals is not overridden, so isGB, isMB, isKB and isB are
 * identity checks: a Unit built elsewhere in the package with the name "GB" is not isGB.
 */
package com.zaldeRia.base;

public class Unit {
	
	private static final String UNIT_Mb_NAME = "Mb/s";
	private static final String UNIT_MB_NAME = "MB";
	private static final String UNIT_KB_NAME = "KB";
	private static final String UNIT_Kb_NAME = "Kb/s";
	private static final String UNIT_GB_NAME = "GB";
	private static final String UNIT_Gb_NAME = "Gb/s";
	private static final String UNIT_B_NAME="B";
	private static final String UNIT_MBS_NAME = "MB/s";
	private static final String UNIT_KBS_NAME = "KB/s";
	private static final String UNIT_GBS_NAME = "GB/s";
	
	/**
	 * Only the size units B, KB, MB and GB have is-checks; the bit-rate and byte-rate units have
	 * none.
	 */
	public static final Unit UNIT_B = new Unit(UNIT_B_NAME);
	public static final Unit UNIT_GB = new Unit(UNIT_GB_NAME);
	public static final Unit UNIT_MB = new Unit(UNIT_MB_NAME);
	public static final Unit UNIT_KB = new Unit(UNIT_KB_NAME);
	public static final Unit UNIT_Mb = new Unit(UNIT_Mb_NAME);
	public static final Unit UNIT_Kb = new Unit(UNIT_Kb_NAME);
	public static final Unit UNIT_Gb = new Unit(UNIT_Gb_NAME);
	public static final Unit UNIT_MBS = new Unit(UNIT_MBS_NAME);
	public static final Unit UNIT_KBS = new Unit(UNIT_KBS_NAME);
	public static final Unit UNIT_GBS = new Unit(UNIT_GBS_NAME);

	private String unit;
	
	Unit(String unit) {
		this.unit = unit;
	}
	
	public String getName() {
		return unit;
	}
	
	public boolean isGB() {
		return equals(UNIT_GB);
	}
	
	public boolean isMB() {
		return equals(UNIT_MB);
	}
	
	public boolean isKB() {
		return equals(UNIT_KB);
	}
	
	public boolean isB() {
		return equals(UNIT_B);
	}
}
