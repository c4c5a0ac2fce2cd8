package com.zaldeRia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IWidgetLayout;
import com.zaldeRia.util.ResolutionUtils;

/**
 * StyleElapsed12 with its figures set in a ring of the main accent colour.
 */
public class StyleElapsed12Circle extends StyleElapsed12 implements IWidgetLayout {

	public StyleElapsed12Circle(Context context, WidgetUnit widgetUnit) {
		super(context, widgetUnit);
		widget = widget.copy(Bitmap.Config.ARGB_4444, true);
		Paint ring = new Paint();
		ring.setAntiAlias(true);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(ResolutionUtils.convertDipToPixels(2, context));
		ring.setColor(widgetUnit.getMainAccentuateColor());
		// The ring is drawn round within the whole widget, so that it keeps clear of the figures.
		float inset = ring.getStrokeWidth();
		new Canvas(widget).drawOval(new RectF(inset, inset, widget.getWidth() - inset,
				widget.getHeight() - inset), ring);
	}

}
