/*
 * Draws a fixed-size widget bitmap with three centered rows: today's traffic with its unit, a
 * shortened "elapsed" label followed by the remaining transfer and unit, and a line with the days
 * left in the period. The constructor stores the context and style, fetches entity data from
 * ServiceStub and immediately calls initializeWidget, whose finished bitmap getWidgetLayout
 * returns. Both traffic values are static fields shared by every instance, so they persist between
 * renders, while the period end date comes from the DataContext singleton. Tablets get their own
 * dp sizes, text sizes and row baselines.
 */
package com.zaldeRia.widget;

import android.content.Context;
import android.graphics.Bitmap;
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

public class StyleTodayElapsed12 extends BackgroundTask implements IWidgetLayout  {

	public final static String CLASS_NAME = "StyleTodayElapsed12";
	/**
	 * Both values are static, shared by all instances and kept between renders; each stays at the
	 * last "M" entry read, or at the initial 0 KB, when a fetch has no such entry.
	 */
	private static CalculatedEntity todayGSM = new CalculatedEntity(Unit.UNIT_KB,"0");
	private static CalculatedEntity leftGSM = new CalculatedEntity(Unit.UNIT_KB,"0");
	Bitmap widget;
	WidgetUnit widgetUnit;
	
	public Bitmap getWidgetLayout() {		
		return widget;
	}	
	/**
	 * Sets the fields that initializeWidget reads before it runs. There is no cells argument, so
	 * the size depends only on the device type.
	 */
	public StyleTodayElapsed12(Context context, WidgetUnit widgetUnit) {
		
		this.context = context;
		this.widgetUnit = widgetUnit;
		entity = ServiceStub.requestWidgetData(context);
		initializeWidget();
	}
	
	public void initializeWidget() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		// Phones use 160 by 80 dp, converted to pixels by ResolutionUtils.
		int width = ResolutionUtils.convertDipToPixels(160, context);
		int height = ResolutionUtils.convertDipToPixels(80, context);
		
		// Tablets use fixed dp values rounded to pixels: at density 2.0, 190*2+0.5 gives 380 px
		// wide and 90*2+0.5 gives 180 px high.
		if (ResolutionUtils.isTablet(context)) {
			width = (int) ((190 * metrics.density) + 0.5f);
			height = (int) ((90 * metrics.density) + 0.5f);
		}
		
		
		
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmp);
        
		
		float fontSize = widgetUnit.getFontSize();
		// Only a negative multiplier is replaced by 1; zero is kept as is.
		if (fontSize < 0) fontSize =1;

		
		int color = widgetUnit.getBackgroundColor();
         
		int alpha =  widgetUnit.getTransparency();
        // Transparency is a percentage mapped onto 0..255 with integer division, so 80 gives
        // 80*255/100 = 204; 0 leaves the background fully transparent.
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
	    // Gives the header text a white shadow with blur radius 40, offset 90 px right and 90 px
	    // down.
	    paint.setShadowLayer(40,90,90, Color.WHITE);
	    // Sizes follow a fixed precedence: the height-resolution check wins over the tablet check,
	    // and other devices get the largest base. Each base is then multiplied by the style's font
	    // multiplier.
	    if (ResolutionUtils.isHeightPhoneResolution(context)) {
	    	paint.setTextSize(ResolutionUtils.getCalculatedFontSize(19, context)*fontSize);
	    } else if (ResolutionUtils.isTablet(context)) {
	    	paint.setTextSize(ResolutionUtils.getCalculatedFontSize(15, context)*fontSize);
	    } else {
	    	paint.setTextSize(ResolutionUtils.getCalculatedFontSize(21, context)*fontSize);
	    }	   
	    RootControler.reloadFont(context, paint);
		// With CENTER alignment, each drawText x below is the text's midpoint, which is why half
		// of each measured width is added to a left edge.
		paint.setTextAlign(Paint.Align.CENTER);
		
	    Paint paintNumber = new Paint();
	    paintNumber.setAntiAlias(true);
	    paintNumber.setSubpixelText(true);
	    int colorNumber = widgetUnit.getMainAccentuateColor();
	    paintNumber.setColor(colorNumber);
	    RootControler.reloadFont(context, paintNumber);
	    
	    if (ResolutionUtils.isHeightPhoneResolution(context)) {
	    	paintNumber.setTextSize(ResolutionUtils.getCalculatedFontSize(17, context)*fontSize);
	    } else if (ResolutionUtils.isTablet(context)) {
	    	paintNumber.setTextSize(ResolutionUtils.getCalculatedFontSize(14, context)*fontSize);
	    } else {
	    	paintNumber.setTextSize(ResolutionUtils.getCalculatedFontSize(19, context)*fontSize);
	    }

	    RootControler.reloadFont(context, paintNumber);
	    paintNumber.setStyle(Paint.Style.FILL);
	    paintNumber.setTextAlign(Paint.Align.CENTER);
	    
	    Paint paintNumberUnit = new Paint();
	    paintNumberUnit.setAntiAlias(true);
	    paintNumberUnit.setSubpixelText(true);
	    int colorNumberUnit = widgetUnit.getAccentuateColor();
	    paintNumberUnit.setColor(colorNumberUnit);
		RootControler.reloadFont(context, paintNumberUnit);
	    if (ResolutionUtils.isHeightPhoneResolution(context)) {
	    	paintNumberUnit.setTextSize(ResolutionUtils.getCalculatedFontSize(17, context)*fontSize);
	    } else if (ResolutionUtils.isTablet(context)) {
	    	paintNumberUnit.setTextSize(ResolutionUtils.getCalculatedFontSize(14, context)*fontSize);
	    } else {
	    	paintNumberUnit.setTextSize(ResolutionUtils.getCalculatedFontSize(19, context)*fontSize);
	    }

	    
	    paintNumberUnit.setStyle(Paint.Style.FILL);
	    paintNumberUnit.setTextAlign(Paint.Align.CENTER);
		
		 // This paint draws the unit after the remaining value and the whole days line.
		 Paint paintSMSGSMDay = new Paint();
		 paintSMSGSMDay.setAntiAlias(true);
		 paintSMSGSMDay.setSubpixelText(true);
		 int colorSMSGSMDay = widgetUnit.getStandardColor();
		 paintSMSGSMDay.setColor(colorSMSGSMDay);
		 paintSMSGSMDay.setStyle(Paint.Style.FILL);
		 RootControler.reloadFont(context, paintSMSGSMDay);
		 
		 if (ResolutionUtils.isHeightPhoneResolution(context)) {
			 paintSMSGSMDay.setTextSize(ResolutionUtils.getCalculatedFontSize(14, context)*fontSize);
		 } else if (ResolutionUtils.isTablet(context)) {
			 paintSMSGSMDay.setTextSize(ResolutionUtils.getCalculatedFontSize(12, context)*fontSize);
		 } else {
			 paintSMSGSMDay.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context)*fontSize);
		 }

		 paintSMSGSMDay.setTextAlign(Paint.Align.CENTER);
		 
		 Paint paintSMSGSMDaySmall = new Paint();
		 paintSMSGSMDaySmall.setAntiAlias(true);
		 paintSMSGSMDaySmall.setSubpixelText(true);
		 int colorSMS2GSMDay = widgetUnit.getStandardColor();
		 paintSMSGSMDaySmall.setColor(colorSMS2GSMDay);
		 paintSMSGSMDaySmall.setStyle(Paint.Style.FILL);
		 RootControler.reloadFont(context, paintSMSGSMDaySmall);
		 
		 if (ResolutionUtils.isHeightPhoneResolution(context)) {
			 paintSMSGSMDaySmall.setTextSize(ResolutionUtils.getCalculatedFontSize(12, context)*fontSize);
		 } else if (ResolutionUtils.isTablet(context)) {
			 paintSMSGSMDaySmall.setTextSize(ResolutionUtils.getCalculatedFontSize(12, context)*fontSize);
		 } else {
			 paintSMSGSMDaySmall.setTextSize(ResolutionUtils.getCalculatedFontSize(16, context)*fontSize);
		 }

		 paintSMSGSMDaySmall.setTextAlign(Paint.Align.CENTER);

		// A null or empty array leaves both static values as they were; if several entries have
		// type "M", the last one wins.
		if((entity!=null) && entity.length>0) {
			for(int i = 0 ; i < entity.length;i++) {
				// Only an "M" entry sets the remaining transfer and today's value.
				if(entity[i].getType().equals("M")) {
					leftGSM = MathUtils.roundedCalculatedEntity( entity[i].getElapsedTransfer());
					todayGSM =  MathUtils.roundedCalculatedEntity( entity[i].getDayTraffic());
				} 
			}
		}
		
		
		// Both values are truncated to two decimals rather than rounded: 3.999 becomes (int)399.9
		// = 399, then 3.99. A value that is not positive stays 0 and prints as "0.0".
		float todayGSMLeft = 0;
		float leftGSMLeft = 0;
		if(leftGSM!=null && leftGSM.getFloatValue()>0) 
			leftGSMLeft =  ((((int)(leftGSM.getFloatValue()*100.0F)) / 100.0F )) ;
		
		if(todayGSM!=null && todayGSM.getFloatValue()>0) { 
			todayGSMLeft =  ((((int)(todayGSM.getFloatValue()*100.0F)) / 100.0F )) ;
		}

		
		
		// The today label, the value and the unit are joined with single spaces into one string,
		// so the header can be measured and centered as a whole.
		String todayTextStr =  context.getString(R.string.today)+ " " + String.valueOf(todayGSMLeft)+ " " +todayGSM.getUnit().getName();
		
		float todayGSMEMILength;
		
		// measured as drawn: four letters and a dot, or a shorter label and a dot
		if(context.getString(R.string.elapsed).length()>=4) {
			todayGSMEMILength = paintNumberUnit.measureText(context.getString(R.string.elapsed).substring(0,4)+".");
		} else {
			todayGSMEMILength = paintNumberUnit.measureText(context.getString(R.string.elapsed)+".");
		}
		
	
	    float todayGSMLength = paint.measureText(todayTextStr);
	    
	    float todayGSMLeftInt =  paintNumber.measureText(String.valueOf(leftGSMLeft));
	    float gsmLeftWidthUnit =  paintSMSGSMDay.measureText(leftGSM.getUnit().getName());
	    
	    // The header is centered alone, while the second row centers the shortened label, value
	    // and unit as a group: a 320 px widget with widths 50, 60 and 30 gives (320-140)/2 = 90.
	    int todayPositionLeft = (int) (bmp.getWidth()- todayGSMLength)/2;
	    int todayEMIPositionLeft = (int) (bmp.getWidth()- todayGSMEMILength-todayGSMLeftInt-gsmLeftWidthUnit)/2;
	    
	    String elapsedLabel = context.getString(R.string.elapsed);
	    
	    // Tablets place the first two rows at dp-converted baselines 38 and 64, and phones at
	    // font-scaled baselines 35 and 55; the horizontal layout is the same for both.
	    if (ResolutionUtils.isTablet(context)) {
	    	canvas.drawText(todayTextStr, todayPositionLeft+ paint.measureText(todayTextStr) / 2, ResolutionUtils.convertDipToPixels(38, context.getApplicationContext())  , paint);
	    	
	    	
	    	if(elapsedLabel.length()>=4) {
	    		canvas.drawText(context.getString(R.string.elapsed).substring(0,4)+".", todayEMIPositionLeft+ paintNumberUnit.measureText(context.getString(R.string.elapsed).substring(0,4)+".") / 2, ResolutionUtils.convertDipToPixels(64, context.getApplicationContext()), paintNumberUnit);
	    	} else {
	    		canvas.drawText(context.getString(R.string.elapsed)+".", todayEMIPositionLeft+ paintNumberUnit.measureText(context.getString(R.string.elapsed)+".") / 2, ResolutionUtils.convertDipToPixels(64, context.getApplicationContext()), paintNumberUnit);
	    	}
	    	
		    // The value's midpoint sits after the label width, and the unit follows after the
		    // value width: with a left edge of 90, a label of 50 and a value of 60, the unit
		    // starts at 200.
		    canvas.drawText(String.valueOf(leftGSMLeft), (todayEMIPositionLeft+todayGSMEMILength + paintNumber.measureText(String.valueOf(leftGSMLeft)) / 2), ResolutionUtils.convertDipToPixels(64, context.getApplicationContext()), paintNumber);
		    canvas.drawText(leftGSM.getUnit().getName(), todayEMIPositionLeft+todayGSMEMILength+ todayGSMLeftInt + paintSMSGSMDay.measureText(leftGSM.getUnit().getName()) / 2, ResolutionUtils.convertDipToPixels(64, context.getApplicationContext()), paintSMSGSMDay);
	    } else {
	    	canvas.drawText(todayTextStr, todayPositionLeft+ paint.measureText(todayTextStr) / 2, ResolutionUtils.getCalculatedFontSize(35, context.getApplicationContext())  , paint);
	    	
	    	if(elapsedLabel.length()>=4) {
	    		canvas.drawText(context.getString(R.string.elapsed).substring(0,4)+".", todayEMIPositionLeft+ paintNumberUnit.measureText(context.getString(R.string.elapsed).substring(0,4)+".") / 2, ResolutionUtils.getCalculatedFontSize(55, context.getApplicationContext()), paintNumberUnit);
	    	} else {
	    		canvas.drawText(context.getString(R.string.elapsed)+".", todayEMIPositionLeft+ paintNumberUnit.measureText(context.getString(R.string.elapsed)+".") / 2, ResolutionUtils.getCalculatedFontSize(55, context.getApplicationContext()), paintNumberUnit);
	    	}
	    	

	    	canvas.drawText(String.valueOf(leftGSMLeft), (todayEMIPositionLeft+todayGSMEMILength + paintNumber.measureText(String.valueOf(leftGSMLeft)) / 2), ResolutionUtils.getCalculatedFontSize(55, context.getApplicationContext()), paintNumber);
	    	canvas.drawText(leftGSM.getUnit().getName(), todayEMIPositionLeft+todayGSMEMILength + todayGSMLeftInt + paintSMSGSMDay.measureText(leftGSM.getUnit().getName()) / 2, ResolutionUtils.getCalculatedFontSize(55, context.getApplicationContext()), paintSMSGSMDay);

	    }
		
	    Date dateElapsedGSM = DataContext.getInstance(context).getMobileParsedDateElapsedTransfer();
	    Date currentDate = new Date();
	    
	    // whole days left until the transfer period ends, counting the current day
	    int days = 0;
	    // Stays 0 once the end date's day is over. Example: an end 36 h away gives (36+24)/24 =
	    // 2, plus 1 = 3 days.
	    if(dateElapsedGSM.getTime()+86400000L>currentDate.getTime()) {
	    	long difference = dateElapsedGSM.getTime()+86400000L - currentDate.getTime(); 
	    	days = (int) (difference/86400000L)+ 1;
	    }
		
		// A prefix label longer than 11 characters is cut to its first 11 and followed by ". ".
		// With the space added next, a cut label ends with a dot and two spaces before the count.
		String daysText = context.getString(R.string.notification_text_date);
	    
		if (daysText.length() > 11) {
			daysText = daysText.substring(0, 11) +". " ;
		} 
		daysText += " " + days + " "+ context.getString(R.string.notification_days);
		float dateLength = paintSMSGSMDay.measureText(daysText);
		// The whole days line is centered as a single string.
		int smallTextPositionLeft = (int) (bmp.getWidth()- dateLength)/2;
	    
	    // The days line sits on baseline 89 dp on tablets, or at a font-scaled 72 on phones.
	    if (ResolutionUtils.isTablet(context)) {
	    	canvas.drawText(daysText, smallTextPositionLeft+ paintSMSGSMDay.measureText(daysText) / 2, ResolutionUtils.convertDipToPixels(89, context.getApplicationContext()), paintSMSGSMDay);
	    } else {
	    	canvas.drawText(daysText, smallTextPositionLeft+ paintSMSGSMDay.measureText(daysText) / 2, ResolutionUtils.getCalculatedFontSize(72, context.getApplicationContext()), paintSMSGSMDay);
	    }

		// Rounded corners are applied to the finished canvas, and the result becomes what
		// getWidgetLayout returns.
		widget = PhotoUtil.getRoundedCornerBitmap(bmp, context);
	}

	public String getClassName() {
		return CLASS_NAME;
	}

}
