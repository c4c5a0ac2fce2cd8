package com.zaldeRia.charts;

import java.util.ArrayList;

/**
 * One named series of (x, y) points, in the order they were added.
 */
public class XYSeries {
	final String title;
	final ArrayList<double[]> points = new ArrayList<double[]>();

	XYSeries(String title) {
		this.title = title;
	}

	void add(double x, double y) {
		points.add(new double[] { x, y });
	}
}
