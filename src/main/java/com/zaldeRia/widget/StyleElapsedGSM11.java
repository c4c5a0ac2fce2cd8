/*
 * Renders a home-screen widget bitmap showing the remaining transfer of the "M" data entry and the
 * number of days left in the period, with a width of one quarter of the screen per cell. The
 * constructor stores the context and style, fetches entity data from ServiceStub and immediately
 * calls initializeWidget. That method paints the background, a scaled icon beside the "GSM" label,
 * the truncated value with its unit, and the day count, then keeps the rounded-corner result for
 * getWidgetLayout. The last computed transfer value lives in a static field shared by every
 * instance.
 */
package com.zaldeRia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.zaldeRia.R;
import com.zaldeRia.RootControler;
import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.Unit;
import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IWidgetLayout;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.MathUtils;
import com.zaldeRia.util.PhotoUtil;
import com.zaldeRia.util.ResolutionUtils;

import java.util.Date;

public class StyleElapsedGSM11 extends BackgroundTask implements IWidgetLayout  {

	public final static String CLASS_NAME = "StyleElapsedGSM11";
	/**
	 * Static, so it is shared across all instances and kept between renders: if the fetched data
	 * has no "M" entry, the value from an earlier render (or the initial 0 KB) is drawn again.
	 */
	private static CalculatedEntity calculatedGSMLeft = new CalculatedEntity(Unit.UNIT_KB,"0");
	/**
	 * Set only at the end of initializeWidget, which both constructors run before returning.
	 */
	Bitmap widget;
	WidgetUnit widgetUnit;
	/**
	 * Returns the bitmap built during construction; nothing is redrawn here.
	 */
	public Bitmap getWidgetLayout() {		
		return widget;
	}	
	/**
	 * How many cells of the home screen the widget spans across: 1 here, 2 for the 1x2 styles.
	 */
	int cells;

	public StyleElapsedGSM11(Context context, WidgetUnit widgetUnit) {
		this(context, widgetUnit, 1);
	}

	/**
	 * Order matters: context, widgetUnit and cells are set and entity is fetched before
	 * initializeWidget, which reads all four. context and entity are not declared here, so they
	 * are fields inherited from BackgroundTask.
	 */
	protected StyleElapsedGSM11(Context context, WidgetUnit widgetUnit, int cells) {
		this.context = context;
		this.widgetUnit = widgetUnit;
		this.cells = cells;
		entity = ServiceStub.requestWidgetData(context);
		initializeWidget();
	}
	
	public void initializeWidget() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// On phones the width is a quarter of the screen width per cell, for example a 1080 px
		// screen gives (1080/4)*1 = 270 px, or 540 px with 2 cells.
		int width = (ResolutionUtils.getWidth(context)/4)*cells;
		int height = ResolutionUtils.getCalculatedFontSize(70,context);
		
		// Tablets ignore the screen-based size and use fixed dp values rounded to pixels: at
		// density 2.0, 100*1*2+0.5 gives 200 px wide and 90*2+0.5 gives 180 px high.
		if (ResolutionUtils.isTablet(context)) {
			width = (int) ((100 * cells * metrics.density) + 0.5f);
			height = (int) ((90 * metrics.density) + 0.5f);
		}

		
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        
		
		float fontSize = widgetUnit.getFontSize();
		// Only a negative multiplier is replaced by 1; zero is kept as is.
		if (fontSize < 0) fontSize =1;

		int color = widgetUnit.getBackgroundColor();
         
		int alpha =  widgetUnit.getTransparency();
        // Transparency is a percentage mapped onto 0..255 with integer division, so 50 gives
        // 50*255/100 = 127; 0 leaves the background fully transparent.
        if(alpha == 0){
             canvas.drawARGB(0, Color.red(color),Color.green(color), Color.blue(color)); 
        } else { 
             int indentedAlpha = (alpha* 255)/100; 
             canvas.drawARGB(indentedAlpha, Color.red(color),Color.green(color), Color.blue(color));
        }
        
		Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setSubpixelText(true);
	    
		int color2 = widgetUnit.getAccentuateColor();
		paint.setColor(color2);
		
	    paint.setStyle(Paint.Style.FILL);
	    // Each paint picks one of two base sizes depending on whether the scaled width is at least
	    // 1, then multiplies it by the style's font multiplier.
	    if(ResolutionUtils.getScaledWidth(context.getApplicationContext())>=1) {
	    	paint.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context)*fontSize);
		} else {
			paint.setTextSize(ResolutionUtils.getCalculatedFontSize(18, context)*fontSize);
		}
	    RootControler.reloadFont(context, paint);
		// With CENTER alignment, every drawText x below is the text's midpoint, which is why half
		// of each measured width is added to a left edge.
		paint.setTextAlign(Paint.Align.CENTER);
		
	    Paint paintNumber = new Paint();
	    paintNumber.setAntiAlias(true);
		paintNumber.setSubpixelText(true);
	    int colorNumber = widgetUnit.getMainAccentuateColor();
	    paintNumber.setColor(colorNumber);
	    RootControler.reloadFont(context, paintNumber);
		if(ResolutionUtils.getScaledWidth(context.getApplicationContext())>=1) {
	    	paintNumber.setTextSize(ResolutionUtils.getCalculatedFontSize(18, context)*fontSize);
		} else {
			paintNumber.setTextSize(ResolutionUtils.getCalculatedFontSize(19, context)*fontSize);
		}
	    paintNumber.setStyle(Paint.Style.FILL);
	    paintNumber.setTextAlign(Paint.Align.CENTER);
	    
	    Paint paintNumberUnit = new Paint();
	    paintNumberUnit.setAntiAlias(true);
	    paintNumberUnit.setSubpixelText(true);
		int colorNumberUnit = widgetUnit.getStandardColor();
	    paintNumberUnit.setColor(colorNumberUnit);
	    paintNumberUnit.setStyle(Paint.Style.FILL);
		RootControler.reloadFont(context, paintNumberUnit);
		if(ResolutionUtils.getScaledWidth(context.getApplicationContext())>=1) {
	    	paintNumberUnit.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context)*fontSize);
		} else {
			paintNumberUnit.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context)*fontSize);
		}
		paintNumberUnit.setTextAlign(Paint.Align.CENTER);
		
		 Paint paintSMSGSMDay = new Paint();
		 paintSMSGSMDay.setAntiAlias(true);
		 paintSMSGSMDay.setSubpixelText(true);
		 int colorSMSGSMDay = widgetUnit.getStandardColor();
		 paintSMSGSMDay.setColor(colorSMSGSMDay);
		 paintSMSGSMDay.setStyle(Paint.Style.FILL);
		 RootControler.reloadFont(context, paintSMSGSMDay);
			if(ResolutionUtils.getScaledWidth(context.getApplicationContext())>=1) {
				paintSMSGSMDay.setTextSize(ResolutionUtils.getCalculatedFontSize(13, context)*fontSize);
			} else {
				paintSMSGSMDay.setTextSize(ResolutionUtils.getCalculatedFontSize(15, context)*fontSize);
			}

		 paintSMSGSMDay.setTextAlign(Paint.Align.CENTER);
		
		// Scans every entry; if several have type "M", the last one wins. A null or empty array
		// leaves the shared static value unchanged.
		if((entity!=null) && entity.length>0) {
			for(int i = 0 ; i < entity.length;i++) {
				if(entity[i].getType().equals("M") ) {
					calculatedGSMLeft = MathUtils.roundedCalculatedEntity(entity[i].getElapsedTransfer());
				} 
			}
		}
		
		float leftGSM =  0;
		// Truncates to two decimals rather than rounding: 12.347 becomes (int)1234.7 = 1234, then
		// 12.34. A value that is not positive stays 0 and prints as "0.0".
		if(calculatedGSMLeft!=null&& calculatedGSMLeft.getFloatValue()>0) { 
			leftGSM =  ((((int)(calculatedGSMLeft.getFloatValue()*100.0F)) / 100.0F )) ; 
		}
				
	    Bitmap mobile2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobile2);
		Bitmap bmpScaledMobile2;
		// Phones shrink the icon by a scaled 30 on each axis; tablets shrink it by 25 dp converted
		// with the density, which is 50 px at density 2.0.
		if(!ResolutionUtils.isTablet(context)) {
			bmpScaledMobile2 = PhotoUtil.resizeImage(mobile2, mobile2.getWidth()-ResolutionUtils.getCalculatedWidth(30, context), mobile2.getHeight()-ResolutionUtils.getCalculatedWidth(30, context));
		} else {
			bmpScaledMobile2 = PhotoUtil.resizeImage(mobile2, mobile2.getWidth()-(int) (25 * metrics.density), mobile2.getHeight()-(int) (25 * metrics.density));
		}
	    
	    Paint paintBitmap = new Paint();

	    float gsmLabelWidth = paint.measureText("GSM");
		float gsmNumberWidth =  paintNumber.measureText(String.valueOf(leftGSM));
		float gsmUnitWidth =  paintNumberUnit.measureText(calculatedGSMLeft.getUnit().getName());
		
		// The icon, a 2 px gap and the label are centered as one group: a 270 px widget with a 40
		// px icon and a 60 px label gives (270-102)/2 = 84.
		int gsmLabelPositionLeft = (int) ((bmp.getWidth()- (gsmLabelWidth+ bmpScaledMobile2.getWidth()+2))/2);
		// The value and its unit are likewise centered together as a single run of text.
		int numberGsmPosition = (int) ((bmp.getWidth()- (gsmUnitWidth + gsmNumberWidth))/2);
		
		
		canvas.drawBitmap(bmpScaledMobile2, gsmLabelPositionLeft, ResolutionUtils.getCalculatedHeight(5, context), paintBitmap);
		// The label's midpoint is the group's left edge plus the gap, the icon and half the label:
		// 84+2+40+30 = 156 in the example above.
		canvas.drawText("GSM", gsmLabelPositionLeft +2+bmpScaledMobile2.getWidth() + paint.measureText("GSM")/2, ResolutionUtils.getCalculatedFontSize(20, context.getApplicationContext()), paint);
		
		canvas.drawText(String.valueOf(leftGSM),(numberGsmPosition + paintNumber.measureText(String.valueOf(leftGSM)) / 2), ResolutionUtils.getCalculatedFontSize(40, context.getApplicationContext()), paintNumber);
		// The unit starts where the value ends, so its midpoint is offset by the value width plus
		// half its own width; both share the same baseline.
		canvas.drawText(calculatedGSMLeft.getUnit().getName(), numberGsmPosition+ gsmNumberWidth + paintNumberUnit.measureText(calculatedGSMLeft.getUnit().getName()) / 2, ResolutionUtils.getCalculatedFontSize(40, context.getApplicationContext()), paintNumberUnit);

	    // The period end date comes from the DataContext singleton, not from the fetched entities.
	    Date dateElapsedGSM = DataContext.getInstance(context).getMobileParsedDateElapsedTransfer();
	    Date currentDate = new Date();
	    
	    // whole days left until the transfer period ends, counting the current day
	    long difference = dateElapsedGSM.getTime()+86400000L - currentDate.getTime(); 
	    // Integer division truncates toward zero. Example: an end 36 h away gives (36+24)/24 = 2,
	    // plus 1 = 3 days.
	    int days = (int) (difference/86400000L)+ 1;
	    // Once the end date's day is over (e.g. an end 30 h past gives -6 h), no day is left.
	    if(difference<0) days=0;
	    
	    float gsmDayWidth = paintNumber.measureText(String.valueOf(days));
		float gsmDayUnitWidth =  paintNumberUnit.measureText(context.getString(R.string.notification_days));
		
		// The day count and the localized days label are centered as a pair and drawn on a lower
		// baseline than the value row.
		int gsmDayPositionLeft = (int) (bmp.getWidth()- gsmDayWidth - gsmDayUnitWidth)/2;
		
		canvas.drawText(String.valueOf(days),(gsmDayPositionLeft + paintNumber.measureText(String.valueOf(days)) / 2), ResolutionUtils.getCalculatedFontSize(60, context.getApplicationContext()), paintNumber);
		canvas.drawText(context.getString(R.string.notification_days), gsmDayPositionLeft+ gsmDayWidth + paintNumberUnit.measureText(context.getString(R.string.notification_days)) / 2, ResolutionUtils.getCalculatedFontSize(60, context.getApplicationContext()), paintNumberUnit);

		// Rounded corners are applied to the finished canvas, and the result becomes what
		// getWidgetLayout returns.
		widget = PhotoUtil.getRoundedCornerBitmap(bmp, context);
	}
	
	
	/**
	 * Returns the fixed constant rather than the runtime class name, so a subclass using the
	 * protected constructor reports the same name unless it overrides this.
	 */
	public String getClassName() {
		return CLASS_NAME;
	}

}
