package com.zaldeRia.apps;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Adaptive icons (Android O and later) are no BitmapDrawables: the icon is drawn into a bitmap of
 * its intrinsic size (DEFAULT_SIZE when it has none).
 */
@TargetApi(Build.VERSION_CODES.O)
public class AppIconHelperV26 {

    /**
     * The visible part of an adaptive icon, 72 dp, at mdpi.
     */
    private static final int DEFAULT_SIZE = 72;

    /**
     * Returns null when the package is not installed.
     */
    public static Bitmap getAppIcon(PackageManager pm, String packagename) {
        try {
            Drawable icon = pm.getApplicationIcon(packagename);
            // layers without a size of their own (colours) give the icon none either
            int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : DEFAULT_SIZE;
            int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : DEFAULT_SIZE;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
