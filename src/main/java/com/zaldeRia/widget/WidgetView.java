/*
 * A View that only defers to the default View drawing and paints no content of its own.
 */
package com.zaldeRia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class WidgetView extends View {

    public WidgetView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
