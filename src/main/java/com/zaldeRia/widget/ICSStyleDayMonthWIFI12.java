/*
 * Draws a traffic widget as a bitmap: a header naming the network, then three text rows for
 * today's traffic, the calendar month's transfer and the network total. The constructor fetches
 * the traffic entries into the inherited entity field and the totals into collection. Then, for
 * each requested network, it sets type and calls initializeWidget, which sizes and fills a bitmap,
 * draws the optional separators, draws the strings from createRows and rounds the corners into
 * widget. With several networks the panes are joined left to right into one bitmap, which
 * getWidgetLayout hands to the widget provider, while the three static CalculatedEntity fields
 * carry values across renders.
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
import com.zaldeRia.base.Unit;
import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IWidgetLayout;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.MathUtils;
import com.zaldeRia.util.PhotoUtil;
import com.zaldeRia.util.ResolutionUtils;

import java.util.ArrayList;

/**
 * All drawing happens during construction, so an instance is a fixed picture of the data fetched
 * at that moment.
 */
public class ICSStyleDayMonthWIFI12 extends BackgroundTask implements
        IWidgetLayout {

    /**
     * Equal to the simple class name; getClassName returns it, and ZaldeRiaWidgetBase.createWidget
     * resolves layouts by that kind of simple name.
     */
    public static final String CLASS_NAME = "ICSStyleDayMonthWIFI12";

    /**
     * Totals per network as returned by ServiceStub.requestTotal, read by createRows: element 0
     * for mobile, element 1 for Wi-Fi.
     */
    ArrayList collection;
    /**
     * These are static, so every instance shares them, the subclasses' too. When the data holds
     * no entry of the type drawn or no total, the values from an earlier render stay in use.
     */
    private static CalculatedEntity calculatedToday = new CalculatedEntity(
            Unit.UNIT_KB, "0");
    private static CalculatedEntity calculatedMonth = new CalculatedEntity(
            Unit.UNIT_KB, "0");
    private static CalculatedEntity calculatedTotal = new CalculatedEntity(
            Unit.UNIT_KB, "0");
    /**
     * User settings for this widget: font size multiplier, background colour, transparency and the
     * three text colours.
     */
    WidgetUnit widgetUnit;

    /**
     * Holds the result of the last initializeWidget call, and the constructor replaces it with the
     * joined bitmap when more than one network is drawn.
     */
    Bitmap widget;

    /**
     * The network drawn ("M" or "W"), the width against the 1x2 one (0.5 for a 1x1 or for one of
     * two networks side by side), and whether the rows are parted by lines (the ICS look).
     */
    String type;
    float size;
    boolean ics;

    /**
     * This public (Context, WidgetUnit) signature is what ZaldeRiaWidgetBase.createWidget looks up
     * by reflection; it yields one full-width Wi-Fi pane with separators.
     */
    public ICSStyleDayMonthWIFI12(Context ctx, WidgetUnit widgetUnit) {
        this(ctx, widgetUnit, true, 1, "W");
    }

    /**
     * initializeWidget reads entity and collection, so both are requested before it runs. Each
     * network gets a pane of its own; several panes are set side by side.
     */
    protected ICSStyleDayMonthWIFI12(Context ctx, WidgetUnit widgetUnit,
            boolean ics, float size, String... types) {
        // context and widgetUnit must be set before the loop, since initializeWidget reads
        // resources, metrics and colours through them.
        context = ctx;
        this.widgetUnit = widgetUnit;
        this.ics = ics;
        this.size = size;
        entity = ServiceStub.requestWidgetData(ctx);

        collection = ServiceStub.requestTotal(ctx);
        Bitmap[] panes = new Bitmap[types.length];
        for (int i = 0; i < types.length; i++) {
            // type is a field read by createRows, so it has to be set before each initializeWidget
            // call; after the loop it keeps the last network.
            type = types[i];
            initializeWidget();
            // Saved now because the next initializeWidget call replaces widget.
            panes[i] = widget;
        }
        // With one network widget already holds the pane. For two panes 95 px wide and 90 px high
        // the joined bitmap is 190 by 90; height and step come from the first pane, as every pane
        // is built with the same size value.
        if (panes.length > 1) {
            widget = Bitmap.createBitmap(panes[0].getWidth() * panes.length,
                    panes[0].getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(widget);
            for (int i = 0; i < panes.length; i++) {
                // Pane i is drawn at x = i times the pane width, so the panes abut with no gap.
                canvas.drawBitmap(panes[i], i * panes[0].getWidth(), 0, null);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void initializeWidget() {

        final DisplayMetrics metrics = context.getResources()
                .getDisplayMetrics();
        // Width scales with size, so 190 goes in for a full pane and 95 for size 0.5, each
        // converted by getCalculatedFontSize; height starts from a fixed 90.
        int width = ResolutionUtils.getCalculatedFontSize((int) (190 * size), context);
        int height = ResolutionUtils.getCalculatedFontSize(90, context);

        if (ResolutionUtils.isTablet(context)) {
            // Tablets use density-scaled units instead, rounded by adding 0.5 before the int cast:
            // at density 2 and size 1 the width is 380 px (from 380.5) and the height 170 px (from
            // 170.5).
            width = (int) (190 * size * metrics.density + 0.5f);
            height = (int) (85 * metrics.density + 0.5f);
        }

        Bitmap image = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_4444);
        Canvas imageCanvas = new Canvas(image);

        float fontSizeMultiplier = widgetUnit.getFontSize();
        // Only a negative setting falls back to 1; zero and positive values are used as given.
        if (fontSizeMultiplier < 0.0f) {
            fontSizeMultiplier = 1;
        }
        // A narrow pane takes smaller text, so that each row still fits.
        if (size < 1) {
            // For example a multiplier of 1.5 becomes 0.9.
            fontSizeMultiplier *= 0.6f;
        }

        int color = widgetUnit.getBackgroundColor();
        int transparency = widgetUnit.getTransparency();
        // Transparency is a percentage turned into alpha 0 to 255 by integer arithmetic, e.g. 50
        // gives 127; 0 fills with alpha 0, a fully see-through background. drawARGB covers the
        // whole canvas.
        if (transparency == 0) {
            imageCanvas.drawARGB(0, Color.red(color), Color.green(color),
                    Color.blue(color));
        } else {
            imageCanvas.drawARGB(transparency * 255 / 100, Color.red(color),
                    Color.green(color), Color.blue(color));
        }

        // Used only for the separator lines.
        Paint paintMainAccent = new Paint();
        paintMainAccent.setAntiAlias(true);
        paintMainAccent.setColor(widgetUnit.getMainAccentuateColor());
        RootControler.reloadFont(context, paintMainAccent);

        // Used for the header row only.
        Paint paintAccent = new Paint();
        paintAccent.setAntiAlias(true);
        paintAccent.setSubpixelText(true);
        paintAccent.setColor(widgetUnit.getAccentuateColor());
        paintAccent.setStyle(Paint.Style.FILL);
        RootControler.reloadFont(context, paintAccent);

        // Size is chosen by screen class, checked in this order: high-resolution phone, tablet,
        // everything else. On high-resolution phones the header takes text_size12 while the rows
        // take text_size14.
        if (ResolutionUtils.isHeightPhoneResolution(context)) {
            paintAccent.setTextSize(context.getResources().getDimension(
                    R.dimen.text_size12)
                    * fontSizeMultiplier);
        } else if (ResolutionUtils.isTablet(context)) {
            paintAccent.setTextSize(context.getResources().getDimension(
                    R.dimen.text_size15)
                    * fontSizeMultiplier);
        } else {
            int textSize = ResolutionUtils
                    .getCalculatedFontSize(16, context);
            paintAccent.setTextSize((float) textSize * fontSizeMultiplier);
        }
        // With CENTER alignment the x given to drawText is the middle of the text, which is why
        // the draw calls below add half the measured width to the inset.
        paintAccent.setTextAlign(Paint.Align.CENTER);

        // Used for the three data rows.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setColor(widgetUnit.getStandardColor());
        paint.setStyle(Paint.Style.FILL);
        RootControler.reloadFont(context, paint);

        if (ResolutionUtils.isHeightPhoneResolution(context)) {
            paint.setTextSize(context.getResources().getDimension(
                    R.dimen.text_size14)
                    * fontSizeMultiplier);
        } else if (ResolutionUtils.isTablet(context)) {
            paint.setTextSize(context.getResources().getDimension(
                    R.dimen.text_size15)
                    * fontSizeMultiplier);
        } else {
            int textSize = ResolutionUtils
                    .getCalculatedFontSize(16, context);
            paint.setTextSize((float) textSize * fontSizeMultiplier);
        }
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setAlpha(70);

        // Draws three horizontal separators (the ICS look), inset 0.606 units from both sides.
        // Tablets place them lower: 1.3, 2.53 and 3.74 against 1.1, 2.33 and 3.52.
        if (ics && ResolutionUtils.isTablet(context)) {
            imageCanvas
                    .drawLine(
                            ResolutionUtils.getCalculatedPixelsDistance(
                                    0.606f, context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(1.3f,
                                    context.getApplicationContext()),
                            image.getWidth()
                                    - ResolutionUtils
                                            .getCalculatedPixelsDistance(
                                                    0.606f,
                                                    context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(1.3f,
                                    context.getApplicationContext()),
                            paintMainAccent);
            imageCanvas
                    .drawLine(
                            ResolutionUtils.getCalculatedPixelsDistance(
                                    0.606f, context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(2.53f,
                                    context.getApplicationContext()),
                            image.getWidth()
                                    - ResolutionUtils
                                            .getCalculatedPixelsDistance(
                                                    0.606f,
                                                    context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(2.53f,
                                    context.getApplicationContext()),
                            paintMainAccent);
            imageCanvas
                    .drawLine(
                            ResolutionUtils.getCalculatedPixelsDistance(
                                    0.606f, context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(3.74f,
                                    context.getApplicationContext()),
                            image.getWidth()
                                    - ResolutionUtils
                                            .getCalculatedPixelsDistance(
                                                    0.606f,
                                                    context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(3.74f,
                                    context.getApplicationContext()),
                            paintMainAccent);
        } else if (ics) {
            // Phones and other screens; when ics is false neither branch runs and the pane has no
            // separators.
            imageCanvas
                    .drawLine(
                            ResolutionUtils.getCalculatedPixelsDistance(
                                    0.606f, context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(1.1f,
                                    context.getApplicationContext()),
                            image.getWidth()
                                    - ResolutionUtils
                                            .getCalculatedPixelsDistance(
                                                    0.606f,
                                                    context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(1.1f,
                                    context.getApplicationContext()),
                            paintMainAccent);
            imageCanvas
                    .drawLine(
                            ResolutionUtils.getCalculatedPixelsDistance(
                                    0.606f, context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(2.33f,
                                    context.getApplicationContext()),
                            image.getWidth()
                                    - ResolutionUtils
                                            .getCalculatedPixelsDistance(
                                                    0.606f,
                                                    context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(2.33f,
                                    context.getApplicationContext()),
                            paintMainAccent);
            imageCanvas
                    .drawLine(
                            ResolutionUtils.getCalculatedPixelsDistance(
                                    0.606f, context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(3.52f,
                                    context.getApplicationContext()),
                            image.getWidth()
                                    - ResolutionUtils
                                            .getCalculatedPixelsDistance(
                                                    0.606f,
                                                    context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(3.52f,
                                    context.getApplicationContext()),
                            paintMainAccent);
        }
        paint.setAlpha(255);

        // Holds the header followed by the today, month and total strings, in that order.
        String[] rows = createRows();
        String todayString = rows[1];
        String monthString = rows[2];
        String total = rows[3];

        // Tablet rows sit about 0.2 units lower (header 1.01 against 0.81, rows 2.23, 3.44, 4.65
        // against 2.03, 3.23, 4.45), matching the lower separators, so each baseline stays about
        // 0.3 units above the next line.
        if (ResolutionUtils.isTablet(context)) {
            // Half the measured width plus the inset puts the text's left edge at the inset: a 100
            // px string with a 10 px inset is centred at x = 60 and spans 10 to 110.
            imageCanvas.drawText(
                    rows[0],
                    paintAccent.measureText(rows[0])
                            / 2
                            + ResolutionUtils.getCalculatedPixelsDistance(
                                    0.606f, context.getApplicationContext()),
                    ResolutionUtils.getCalculatedPixelsDistance(1.01f,
                            context.getApplicationContext()), paintAccent);
            imageCanvas
                    .drawText(todayString,
                            paint.measureText(todayString) / 2
                                    + ResolutionUtils
                                            .getCalculatedPixelsDistance(
                                                    0.606f,
                                                    context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(2.23f,
                                    context.getApplicationContext()), paint);
            imageCanvas
                    .drawText(monthString,
                            paint.measureText(monthString) / 2
                                    + ResolutionUtils
                                            .getCalculatedPixelsDistance(
                                                    0.606f,
                                                    context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(3.44f,
                                    context.getApplicationContext()), paint);
            imageCanvas.drawText(total,
                    paint.measureText(total) / 2
                            + ResolutionUtils.getCalculatedPixelsDistance(
                                    0.606f, context.getApplicationContext()),
                    ResolutionUtils.getCalculatedPixelsDistance(4.65f,
                            context.getApplicationContext()), paint);
        } else {
            imageCanvas.drawText(
                    rows[0],
                    paintAccent.measureText(rows[0])
                            / 2
                            + ResolutionUtils.getCalculatedPixelsDistance(
                                    0.606f, context.getApplicationContext()),
                    ResolutionUtils.getCalculatedPixelsDistance(0.81f,
                            context.getApplicationContext()), paintAccent);
            imageCanvas
                    .drawText(todayString,
                            paint.measureText(todayString) / 2
                                    + ResolutionUtils
                                            .getCalculatedPixelsDistance(
                                                    0.606f,
                                                    context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(2.03f,
                                    context.getApplicationContext()), paint);
            imageCanvas
                    .drawText(monthString,
                            paint.measureText(monthString) / 2
                                    + ResolutionUtils
                                            .getCalculatedPixelsDistance(
                                                    0.606f,
                                                    context.getApplicationContext()),
                            ResolutionUtils.getCalculatedPixelsDistance(3.23f,
                                    context.getApplicationContext()), paint);
            imageCanvas.drawText(total,
                    paint.measureText(total) / 2
                            + ResolutionUtils.getCalculatedPixelsDistance(
                                    0.606f, context.getApplicationContext()),
                    ResolutionUtils.getCalculatedPixelsDistance(4.45f,
                            context.getApplicationContext()), paint);
        }

        // Rounding is applied last, to the finished picture, and widget now holds this pane.
        widget = PhotoUtil.getRoundedCornerBitmap(image, context);
    }

    /**
     * The header and the three rows: today, this calendar month and the total of the network.
     */
    protected String[] createRows() {
        if (entity != null && entity.length > 0) {
            // Each entry of the type overwrites the one before it, so the last match wins.
            for (int i = 0; i < entity.length; i++) {
                if (entity[i].getType().equals(type)) {
                    // MathUtils.roundedCalculatedEntity turns the raw day and calendar-month
                    // figures into CalculatedEntity values, each carrying its own unit.
                    calculatedToday = MathUtils
                            .roundedCalculatedEntity(entity[i].getDayTraffic());
                    calculatedMonth = MathUtils
                            .roundedCalculatedEntity(entity[i]
                                    .getCalendarMonthTransfer());
                }
            }
        }

        float today = 0f;

        if (calculatedToday != null
                && calculatedToday.getFloatValue() > 0) {
            // Truncates rather than rounds to two decimals: 12.3456 becomes 1234.56, the int cast
            // gives 1234, and the division gives 12.34. A null, zero or negative value leaves 0.
            today = (int) (calculatedToday.getFloatValue() * 100) / 100.00f;
        }

        float month = 0f;

        if (calculatedMonth != null
                && calculatedMonth.getFloatValue() > 0) {
            month = (int) (calculatedMonth.getFloatValue() * 100) / 100.00f;
        }

        ArrayList array = new ArrayList();
        // Element 0 (mobile) or 1 (Wi-Fi) of the totals collection must be a list whose first
        // element is a Double total. A shorter collection leaves the list empty.
        int index = type.equals("M") ? 0 : 1;
        // A null collection likewise leaves the list empty.
        if (collection != null && collection.size() > index) {
            array = (ArrayList) collection.get(index);
        }
        // Stays 0.0 when no total was found this time and the stored total is not positive, so the
        // row then reads 0.0.
        Double startTransfer = 0.0;
        if (array != null && array.size() > 0) {
            startTransfer = (Double) array.get(0);
            // calculatedTotal changes only when the list has a first element.
            calculatedTotal = MathUtils
                    .roundedCalculatedEntity(startTransfer);
        }

        if (calculatedTotal != null
                && calculatedTotal.getDoubleValue() > 0) {
            // There is no int cast here, so unlike today and month the total is not cut to two
            // decimals; multiplying and dividing by 100 leaves about the rounded total's value,
            // e.g. 3.14159 stays near 3.14159.
            startTransfer = Double.valueOf(((calculatedTotal
                    .getDoubleValue() * 100) / 100.000f));
        }

        // Each row is the resource label, a colon, the number and the unit name of its entity,
        // e.g. the today label, ": 12.34 " and the unit name.
        String todayString = context.getString(R.string.today) + ": " + today
                + " " + calculatedToday.getUnit().getName();

        String monthString = context.getString(R.string.month) + ": " + month
                + " " + calculatedMonth.getUnit().getName();

        String total = context.getString(R.string.notification_total) + ": "
                + startTransfer
                + " "
                + calculatedTotal.getUnit().getName();

        // Any type other than "M" is treated as Wi-Fi, here and in the collection index above.
        return new String[] { type.equals("M") ? "GSM" : "WIFI", todayString,
                monthString, total };
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Bitmap getWidgetLayout() {
        // Returns the bitmap built in the constructor; calling it again does not redraw.
        return widget;
    }

}
