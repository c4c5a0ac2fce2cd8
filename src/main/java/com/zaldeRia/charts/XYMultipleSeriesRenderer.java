package com.zaldeRia.charts;

import android.graphics.Color;

import java.util.TreeMap;

/**
 * The axes of an XY chart: their ranges, titles, colour and labels, and whether the grid, the
 * labels and the axes are drawn.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {

	/**
	 * HORIZONTAL: the X axis runs along the bottom and the bars stand up from it, the one layout
	 * the engine draws.
	 */
	public enum Orientation {
		HORIZONTAL
	}

	Orientation orientation = Orientation.HORIZONTAL;
	String xTitle = "";
	String yTitle = "";
	double xMin = 0;
	double xMax = 1;
	double yMin = 0;
	double yMax = 1;
	int axesColor = Color.BLACK;
	int xLabels = 5;
	int yLabels = 5;
	final TreeMap<Double, String> textLabels = new TreeMap<Double, String>();
	boolean showGrid = false;
	boolean showLabels = true;
	boolean showAxes = true;

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	/**
	 * How many numbers the X axis shows when it has no text labels.
	 */
	public void setXLabels(int count) {
		xLabels = count;
	}

	/**
	 * How many values the Y axis shows, from its minimum to its maximum.
	 */
	public void setYLabels(int count) {
		yLabels = count;
	}

	/**
	 * Writes text under the X axis at position x (instead of the numbers).
	 */
	public void addTextLabel(double x, String text) {
		textLabels.put(x, text);
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public void setShowLabels(boolean show) {
		showLabels = show;
	}

	public void setShowAxes(boolean show) {
		showAxes = show;
	}
}
