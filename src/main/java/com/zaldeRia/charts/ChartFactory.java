package com.zaldeRia.charts;

/**
 * Checks what a chart is built from.
 */
public class ChartFactory {

	/**
	 * Throws IllegalArgumentException unless both are there and the renderer has one series
	 * renderer for each series of the dataset.
	 */
	public static void checkParameters(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		if (dataset == null || renderer == null || dataset.series.size() != renderer.seriesRenderers.size()) {
			throw new IllegalArgumentException("chart needs a dataset and a renderer with one series renderer per series");
		}
	}
}
