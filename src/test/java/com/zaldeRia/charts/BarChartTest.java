/*
 * Draws a two-series bar chart preview into a bitmap and checks that the drawing stays inside its
 * area and that the bar heights follow the values. The bars() helper scans the bitmap column by
 * column for the two series colours and recovers each bar's colour and height from the pixels
 * alone.
 */
package com.zaldeRia.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.zaldeRia.AppTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarChartTest extends AppTest {

	/**
	 * bars() finds bars only by exact matches with these colours, so nothing else in the chart may
	 * be drawn in them.
	 */
	private static final int[] COLORS = { Color.rgb(0, 160, 0), Color.rgb(0, 0, 200) };

	@Test
	public void previewDrawsBarsInProportionInsideItsArea() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int color : COLORS) {
			SimpleSeriesRenderer series = new SimpleSeriesRenderer();
			series.setColor(color);
			renderer.addSeriesRenderer(series);
		}
		renderer.setChartTitle("Week");
		renderer.setXAxisMin(0);
		renderer.setXAxisMax(3);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(50);
		renderer.addTextLabel(1, "1");
		renderer.addTextLabel(2, "2");
		renderer.setDisplayChartValues(true);
		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series("mobile", 10, 30));
		// checkParameters refuses one dataset series against two series renderers and accepts the
		// dataset once it has two.
		assertThrows(IllegalArgumentException.class, () -> ChartFactory.checkParameters(dataset, renderer));
		dataset.addSeries(series("Wi-Fi", 20, 40));
		ChartFactory.checkParameters(dataset, renderer);

		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// Magenta marks every pixel the chart leaves untouched.
		bitmap.eraseColor(Color.MAGENTA);
		new BarChart(dataset, renderer, BarChart.Type.PREVIEW_DOUBLE).drawPreview(new Canvas(bitmap), 40, 30, 300, 240);

		// The preview area starts at 40,30 and is 300 by 240, so the pixels just outside its
		// corners, 39,29 and 340,270, stay magenta.
		assertEquals(Color.MAGENTA, bitmap.getPixel(39, 29));
		assertEquals(Color.MAGENTA, bitmap.getPixel(340, 270));
		assertEquals(Color.WHITE, bitmap.getPixel(41, 31));

		// the bars from left to right: series one and two side by side at each x
		List<int[]> bars = bars(bitmap);
		assertEquals(4, bars.size());
		int[] values = { 10, 20, 30, 40 };
		for (int i = 0; i < 4; i++) {
			assertEquals(COLORS[i % 2], bars.get(i)[0]);
			// Each height is compared with the tallest bar, whose value is 40, within 2 pixels;
			// for example, bar 0 (value 10) must be a quarter of bar 3's height.
			assertEquals("bar " + i, values[i] / 40.0 * bars.get(3)[1], bars.get(i)[1], 2);
		}
		// Bar 3 must be over 100 pixels tall, so that the proportions are not met merely by tiny
		// bars.
		assertTrue(bars.get(3)[1] > 100);
	}

	private static XYSeries series(String title, double... values) {
		CategorySeries series = new CategorySeries(title);
		for (double value : values)
			series.add(value);
		return series.toXYSeries();
	}

	/**
	 * Each run of columns where a series colour stands on the X axis: the colour and the most
	 * pixels of it in a column (the keys of the series stand higher).
	 */
	private static List<int[]> bars(Bitmap bitmap) {
		List<int[]> bars = new ArrayList<int[]>();
		int[] bar = null;
		int axis = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			int[] column = null;
			for (int color : COLORS) {
				int count = 0;
				int bottom = 0;
				for (int y = 0; y < bitmap.getHeight(); y++) {
					if (bitmap.getPixel(x, y) == color) {
						count++;
						bottom = y;
					}
				}
				// When both colours appear in one column, the later one in COLORS wins.
				if (count > 0)
					column = new int[] { color, count, bottom };
			}
			// A new run begins wherever the column has no series colour or its colour changes;
			// otherwise the run keeps its tallest count.
			if (column == null || bar == null || bar[0] != column[0]) {
				bar = column;
				if (column != null)
					bars.add(column);
			} else {
				bar[1] = Math.max(bar[1], column[1]);
			}
			// The axis is the lowest series pixel found anywhere, which is where the bars stand.
			if (column != null)
				axis = Math.max(axis, column[2]);
		}
		List<int[]> standing = new ArrayList<int[]>();
		for (int[] run : bars) {
			// Only runs reaching within one pixel of the axis count as bars, so the keys drawn
			// higher up are dropped.
			if (run[2] >= axis - 1)
				standing.add(run);
		}
		return standing;
	}
}
