package com.zaldeRia.charts;

import java.util.ArrayList;

/**
 * The series of one XY chart; series i is drawn with series renderer i.
 */
public class XYMultipleSeriesDataset {
	final ArrayList<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries xySeries) {
		series.add(xySeries);
	}
}
