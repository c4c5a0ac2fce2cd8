package com.zaldeRia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for the app icons and the widget images.
 */
public class PhotoUtil {

	/**
	 * Corner radius of the widget images, in dp.
	 */
	private static final int CORNER_RADIUS_DIP = 8;

	/**
	 * A copy of the bitmap scaled to the given size in pixels, filtered.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * A copy of the bitmap with its corners cut round (8 dp radius); outside them it is
	 * transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, Context context) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float radius = ResolutionUtils.convertDipToPixels(CORNER_RADIUS_DIP, context);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
