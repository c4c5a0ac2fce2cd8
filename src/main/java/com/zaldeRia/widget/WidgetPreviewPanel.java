/*
 * Shows a preview of a widget bitmap drawn over the device wallpaper on a grey background. Callers
 * hand a bitmap to refreshWidget, which stores it and invalidates the view so that onDraw
 * repaints. Until a bitmap is set, only the grey fill is drawn.
 */
package com.zaldeRia.widget;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zaldeRia.util.ResolutionUtils;

public class WidgetPreviewPanel extends View {
    private Bitmap widgetBitmap;
    private Context context;

    public WidgetPreviewPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public void refreshWidget(Bitmap widgetBitmap) {
        this.widgetBitmap = widgetBitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(160, 160, 160));

        if (widgetBitmap != null) {
            final Paint paint = new Paint();
            // The widget width sets the horizontal offset used below. For example, a 600 px widget
            // on a 1080 px screen starts at x = 240, and integer division drops any odd half
            // pixel.
            final int widgetWidth = widgetBitmap.getWidth();
            final int screenWidth = ResolutionUtils.getWidth(context);
            // The wallpaper is cast to BitmapDrawable to get its pixels, then drawn unscaled from
            // the top-left corner.
            final BitmapDrawable drawable = (BitmapDrawable) WallpaperManager.getInstance(context).getDrawable();
            final Bitmap wallpaperBitmap = drawable.getBitmap();
            canvas.drawBitmap(wallpaperBitmap, 0, 0, paint);
            // Widget is centered horizontally over the wallpaper
            canvas.drawBitmap(widgetBitmap, (screenWidth - widgetWidth) / 2, ResolutionUtils.getCalculatedHeight(40, context),
                paint);
        }
    }
}
