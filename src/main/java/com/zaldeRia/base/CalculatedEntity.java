/*
 * Pairs a Unit with a value kept as text; the float and double getters parse that text on every
 * call and throw if it is not numeric.
 */
package com.zaldeRia.base;

public class CalculatedEntity {
	private Unit unit;
	private String value;

	public CalculatedEntity(Unit unit, String value) {
		this.unit = unit;
		this.value = value;
	}

	public Unit getUnit() {
		return unit;
	}

	public String getValue() {
		return value;
	}

	public float getFloatValue() {
		return Float.parseFloat(value);
	}

	public double getDoubleValue() {
		return Double.parseDouble(value);
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
