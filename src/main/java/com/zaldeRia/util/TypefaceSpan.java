package com.zaldeRia.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.zaldeRia.RootControler;

/**
 * Sets the typeface of a font from the assets (e.g. "Sansation-Light.ttf") on the spanned text.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private Typeface typeface;

	public TypefaceSpan(Context context, String fontName) {
		typeface = RootControler.getFontInstance(context, fontName);
	}

	@Override
	public void updateMeasureState(TextPaint textPaint) {
		textPaint.setTypeface(typeface);
	}

	@Override
	public void updateDrawState(TextPaint textPaint) {
		textPaint.setTypeface(typeface);
	}
}
