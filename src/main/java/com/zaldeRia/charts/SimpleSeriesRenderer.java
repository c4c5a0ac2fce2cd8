package com.zaldeRia.charts;

import android.graphics.Color;

/**
 * How one series (or one pie slice) is drawn: its colour.
 */
public class SimpleSeriesRenderer {
	int color = Color.BLUE;

	public void setColor(int color) {
		this.color = color;
	}
}
