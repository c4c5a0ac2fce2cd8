package com.zaldeRia.charts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A chart that draws itself, with its title, into an area of a canvas.
 */
public abstract class AbstractChart {
	final DefaultRenderer renderer;

	AbstractChart(DefaultRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Fetches the chart's data again. The charts built here are handed their data, so there is
	 * nothing to fetch; a chart that reads its own data overrides this.
	 */
	public void loadData() {
	}

	/**
	 * Draws the chart into the area whose top left corner is (x, y). ChartsView's grid gives the
	 * cells of its left column a width and the right column's cells their right edge, and its top
	 * rows a height where the bottom row gets its bottom edge: a width or height that would run
	 * past the canvas is taken for that edge.
	 */
	public void drawPreview(Canvas canvas, int x, int y, int width, int height) {
		int right = x + width > canvas.getWidth() ? width : x + width;
		int bottom = y + height > canvas.getHeight() ? height : y + height;
		Rect area = new Rect(x, y, Math.min(right, canvas.getWidth()), Math.min(bottom, canvas.getHeight()));
		if (area.width() <= 0 || area.height() <= 0)
			return;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float text = Math.max(8, Math.min(area.height() / 12f, area.width() / 16f));
		float padding = text / 2;

		canvas.save();
		canvas.clipRect(area);
		if (renderer.applyBackgroundColor) {
			paint.setColor(Color.WHITE);
			canvas.drawRect(area, paint);
		}

		// the title, made smaller when it would not fit in the width
		paint.setColor(renderer.labelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(text);
		float titleWidth = paint.measureText(renderer.chartTitle);
		if (titleWidth > area.width() - 2 * padding)
			paint.setTextSize(text * (area.width() - 2 * padding) / titleWidth);
		canvas.drawText(renderer.chartTitle, area.exactCenterX(), area.top + padding + text, paint);
		paint.setTextAlign(Paint.Align.LEFT);

		Rect content = new Rect((int) (area.left + padding), (int) (area.top + 2 * padding + text),
				(int) (area.right - padding), (int) (area.bottom - padding));
		if (content.width() > 0 && content.height() > 0)
			draw(canvas, content, paint, text * 0.8f);
		canvas.restore();
	}

	/**
	 * Draws what lies below the title into the area, with texts of the given size.
	 */
	abstract void draw(Canvas canvas, Rect area, Paint paint, float text);

	/**
	 * Draws a square of the colour and the text after it, on the baseline y from x on, and
	 * answers where the text ends.
	 */
	float drawKey(Canvas canvas, Paint paint, float x, float y, int color, String text, float size) {
		paint.setTextSize(size);
		paint.setColor(color);
		canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, paint);
		paint.setColor(renderer.labelsColor);
		canvas.drawText(text, x + size * 1.1f, y, paint);
		return x + size * 1.1f + paint.measureText(text);
	}
}
