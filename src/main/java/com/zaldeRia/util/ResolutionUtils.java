package com.zaldeRia.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen sizes from the display metrics. Layouts were drawn for a 320 x 480 pixel screen: the
 * scaled width and height tell how much larger the screen is, and the calculated width and height
 * scale a length of that layout to this screen. Font sizes, dp and widget rows go by the density.
 */
public class ResolutionUtils {

	private static final float BASE_WIDTH = 320f;
	private static final float BASE_HEIGHT = 480f;
	/**
	 * One unit of getCalculatedPixelsDistance: a text row of the widgets, in dp.
	 */
	private static final float DISTANCE_UNIT_DIP = 18f;
	private static final int TABLET_MIN_WIDTH_DIP = 600;
	private static final int HIGH_RESOLUTION_MIN_PIXELS = 720;

	private static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Screen width in pixels.
	 */
	public static int getWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	/**
	 * Screen height in pixels.
	 */
	public static int getHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	/**
	 * Screen width against the 320 pixels of the base layout: 1 for 320, 1.5 for 480.
	 */
	public static float getScaledWidth(Context context) {
		return getWidth(context) / BASE_WIDTH;
	}

	/**
	 * Screen height against the 480 pixels of the base layout.
	 */
	public static float getScaledHeight(Context context) {
		return getHeight(context) / BASE_HEIGHT;
	}

	/**
	 * A width of the base layout in this screen's pixels, rounded.
	 */
	public static int getCalculatedWidth(int width, Context context) {
		return Math.round(width * getScaledWidth(context));
	}

	/**
	 * A height of the base layout in this screen's pixels, rounded.
	 */
	public static int getCalculatedHeight(int height, Context context) {
		return Math.round(height * getScaledHeight(context));
	}

	/**
	 * A font size in sp (and the text rows placed by it) in pixels, rounded: it follows the
	 * density and the user's font scale.
	 */
	public static int getCalculatedFontSize(int size, Context context) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getMetrics(context)));
	}

	/**
	 * dp in pixels, rounded to the nearest pixel.
	 */
	public static int convertDipToPixels(int dip, Context context) {
		return (int) (dip * getMetrics(context).density + 0.5f);
	}

	/**
	 * A distance in widget rows (18 dp each, so 2.5 is 45 dp) in pixels.
	 */
	public static float getCalculatedPixelsDistance(float rows, Context context) {
		return rows * DISTANCE_UNIT_DIP * getMetrics(context).density;
	}

	/**
	 * True when the shorter side of the screen is at least 600 dp.
	 */
	public static boolean isTablet(Context context) {
		DisplayMetrics metrics = getMetrics(context);
		return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density >= TABLET_MIN_WIDTH_DIP;
	}

	/**
	 * True for a high resolution screen: the shorter side has at least 720 pixels.
	 */
	public static boolean isHeightPhoneResolution(Context context) {
		DisplayMetrics metrics = getMetrics(context);
		return Math.min(metrics.widthPixels, metrics.heightPixels) >= HIGH_RESOLUTION_MIN_PIXELS;
	}
}
