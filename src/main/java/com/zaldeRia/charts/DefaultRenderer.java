package com.zaldeRia.charts;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * What every chart kind draws the same way: the title, the colour of the texts, whether the values
 * are written, the background, and one series renderer per series (or slice).
 */
public class DefaultRenderer {
	String chartTitle = "";
	int labelsColor = Color.BLACK;
	boolean displayChartValues = false;
	boolean applyBackgroundColor = false;
	final ArrayList<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	/**
	 * True fills the chart's area with white before drawing.
	 */
	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	/**
	 * The colour of series (or slice) i; with fewer renderers than that the colours repeat.
	 */
	int colorAt(int i) {
		return seriesRenderers.isEmpty() ? labelsColor : seriesRenderers.get(i % seriesRenderers.size()).color;
	}
}
