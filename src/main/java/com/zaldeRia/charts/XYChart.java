package com.zaldeRia.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * A chart on X and Y axes: it draws the key of the series, the axes, the grid and the labels, and
 * leaves the series themselves to the chart kind.
 */
public abstract class XYChart extends AbstractChart {
	final XYMultipleSeriesDataset dataset;
	/**
	 * The chart's renderer, seen with its axes.
	 */
	final XYMultipleSeriesRenderer renderer;
	/**
	 * A preview is a small chart in a grid: it leaves out the X axis title.
	 */
	final boolean preview;
	static final DecimalFormat FORMAT = new DecimalFormat("0.##");

	XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean preview) {
		super(renderer);
		this.dataset = dataset;
		this.renderer = renderer;
		this.preview = preview;
	}

	@Override
	void draw(Canvas canvas, Rect area, Paint paint, float text) {
		float top = area.top;
		// the key tells the series apart where there are more than one
		if (dataset.series.size() > 1) {
			top += text;
			float x = area.left;
			for (int i = 0; i < dataset.series.size(); i++) {
				x = drawKey(canvas, paint, x, top, renderer.colorAt(i), dataset.series.get(i).title, text) + text;
			}
			top += text / 2;
		}
		paint.setTextSize(text);
		paint.setColor(renderer.labelsColor);
		// the Y axis title (the unit) stands above the axis
		if (renderer.yTitle.length() > 0) {
			top += text;
			canvas.drawText(renderer.yTitle, area.left, top, paint);
		}
		// room for the top value along the Y axis
		top += text;

		float bottom = area.bottom;
		if (!preview && renderer.xTitle.length() > 0) {
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(renderer.xTitle, area.right, bottom, paint);
			bottom -= text * 1.5f;
		}
		int steps = Math.max(1, renderer.yLabels - 1);
		double[] values = new double[steps + 1];
		float left = area.left;
		for (int i = 0; i <= steps; i++) {
			values[i] = renderer.yMin + (renderer.yMax - renderer.yMin) * i / steps;
			if (renderer.showLabels)
				left = Math.max(left, area.left + paint.measureText(FORMAT.format(values[i])) + text / 2);
		}
		if (renderer.showLabels)
			bottom -= text * 1.5f;
		if (bottom <= top || area.right <= left)
			return;
		RectF plot = new RectF(left, top, area.right, bottom);

		// the grid and the values along the Y axis
		paint.setTextAlign(Paint.Align.RIGHT);
		for (double value : values) {
			float y = yPixel(plot, value);
			if (renderer.showGrid) {
				paint.setColor(Color.LTGRAY);
				canvas.drawLine(plot.left, y, plot.right, y, paint);
			}
			if (renderer.showLabels) {
				paint.setColor(renderer.labelsColor);
				canvas.drawText(FORMAT.format(value), plot.left - text / 4, y + text / 3, paint);
			}
		}

		// the labels under the X axis: the text labels, or numbers where there are none
		if (renderer.showLabels) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setColor(renderer.labelsColor);
			if (renderer.textLabels.isEmpty()) {
				for (int i = 0; i < renderer.xLabels; i++) {
					double value = renderer.xMin + (renderer.xMax - renderer.xMin) * i / Math.max(1, renderer.xLabels - 1);
					canvas.drawText(FORMAT.format(value), xPixel(plot, value), plot.bottom + text * 1.2f, paint);
				}
			}
			for (Map.Entry<Double, String> label : renderer.textLabels.entrySet()) {
				canvas.drawText(label.getValue(), xPixel(plot, label.getKey()), plot.bottom + text * 1.2f, paint);
			}
		}
		paint.setTextAlign(Paint.Align.LEFT);

		drawSeries(canvas, plot, paint, text);

		if (renderer.showAxes) {
			paint.setColor(renderer.axesColor);
			canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
			canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
		}
	}

	/**
	 * Draws the series into the plot, the area inside the axes.
	 */
	abstract void drawSeries(Canvas canvas, RectF plot, Paint paint, float text);

	float xPixel(RectF plot, double x) {
		return (float) (plot.left + (x - renderer.xMin) / (renderer.xMax - renderer.xMin) * plot.width());
	}

	/**
	 * Values beyond the Y range stop at its ends.
	 */
	float yPixel(RectF plot, double y) {
		double value = Math.max(renderer.yMin, Math.min(renderer.yMax, y));
		return (float) (plot.bottom - (value - renderer.yMin) / (renderer.yMax - renderer.yMin) * plot.height());
	}
}
