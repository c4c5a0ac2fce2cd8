package com.zaldeRia.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Bars standing at the x of each point, as high as its value.
 */
public class BarChart extends XYChart {

	/**
	 * How many bars stand side by side at each x, and whether the chart is a preview. STACKED and
	 * PREVIEW have one bar, on which all series are drawn in turn over each other; DOUBLE_CHART
	 * and PREVIEW_DOUBLE put series 1 and 2 side by side, THREE_CHART and PREVIEW_THRD series 1
	 * to 3.
	 */
	public enum Type {
		STACKED(1, false), PREVIEW(1, true), DOUBLE_CHART(2, false), THREE_CHART(3, false), PREVIEW_DOUBLE(2, true), PREVIEW_THRD(3, true);

		final int bars;
		final boolean preview;

		Type(int bars, boolean preview) {
			this.bars = bars;
			this.preview = preview;
		}
	}

	private final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer, type.preview);
		this.type = type;
	}

	/**
	 * The bars of one x share 70% of the room between two x; the value is written over each bar
	 * when the renderer asks for it.
	 */
	@Override
	void drawSeries(Canvas canvas, RectF plot, Paint paint, float text) {
		float room = plot.width() / (float) (renderer.xMax - renderer.xMin) * 0.7f;
		float width = room / type.bars;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(text);
		for (int s = 0; s < dataset.series.size(); s++) {
			for (double[] point : dataset.series.get(s).points) {
				float left = xPixel(plot, point[0]) - room / 2 + width * (s % type.bars);
				float top = yPixel(plot, point[1]);
				paint.setColor(renderer.colorAt(s));
				canvas.drawRect(left, top, left + width, plot.bottom, paint);
				if (renderer.displayChartValues) {
					paint.setColor(renderer.labelsColor);
					canvas.drawText(FORMAT.format(point[1]), left + width / 2, top - text / 4, paint);
				}
			}
		}
		paint.setTextAlign(Paint.Align.LEFT);
	}
}
