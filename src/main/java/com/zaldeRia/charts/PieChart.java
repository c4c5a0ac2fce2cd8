package com.zaldeRia.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A pie of the values of a category series, one slice each in proportion to its share of their
 * sum, with a key of the categories and their shares beside it.
 */
public class PieChart extends AbstractChart {
	private final CategorySeries series;

	public PieChart(CategorySeries series, DefaultRenderer renderer) {
		super(renderer);
		this.series = series;
	}

	/**
	 * Nothing but the title while the values add up to nothing.
	 */
	@Override
	void draw(Canvas canvas, Rect area, Paint paint, float text) {
		double total = 0;
		for (double value : series.values) {
			total += value;
		}
		if (total <= 0)
			return;
		float size = Math.min(area.width() / 2f, area.height());
		RectF pie = new RectF(area.left, area.top, area.left + size, area.top + size);
		float angle = -90;
		float y = area.top;
		for (int i = 0; i < series.values.size(); i++) {
			float sweep = (float) (series.values.get(i) / total * 360);
			paint.setColor(renderer.colorAt(i));
			canvas.drawArc(pie, angle, sweep, true, paint);
			angle += sweep;
			y += text * 1.3f;
			drawKey(canvas, paint, pie.right + text / 2, y, renderer.colorAt(i),
					series.categories.get(i) + " " + Math.round(series.values.get(i) / total * 100) + "%", text);
		}
	}
}
