/*
 * Supplies a widget layout as a Bitmap together with a class name String.
 */
package com.zaldeRia.interfaces;

import android.graphics.Bitmap;

public interface IWidgetLayout {

    public Bitmap getWidgetLayout();
    public String getClassName();

}
