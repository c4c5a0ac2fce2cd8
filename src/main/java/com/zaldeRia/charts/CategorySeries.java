package com.zaldeRia.charts;

import java.util.ArrayList;

/**
 * A named list of values, each under a category name: the bars of one series, or the slices of a
 * pie.
 */
public class CategorySeries {
	final String title;
	final ArrayList<String> categories = new ArrayList<String>();
	final ArrayList<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	/**
	 * A value under the category named by its position (1 for the first).
	 */
	public void add(double value) {
		add(String.valueOf(values.size() + 1), value);
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	/**
	 * The values as points at x = 1, 2, 3 ... in the order they were added.
	 */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(title);
		for (int i = 0; i < values.size(); i++) {
			series.add(i + 1, values.get(i));
		}
		return series;
	}
}
