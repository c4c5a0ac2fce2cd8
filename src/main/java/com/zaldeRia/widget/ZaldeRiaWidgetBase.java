/*
 * Draws each saved widget configuration on the home screen and answers taps and refresh requests.
 * onUpdate reloads the language, gets isActivated and the tap setting, and copies widget settings
 * once from the widgets preference into the file configuration. It then walks that configuration:
 * for each WidgetUnit createWidget builds a layout object by simple class name, and refreshWidget
 * pushes the layout's bitmap with a click intent. The fields widgetId, widgetLayout and
 * widgetBitmap are rewritten for each entry. onReceive turns both custom actions into a full
 * onUpdate and removes a deleted widget's configuration, and update lets the class act as an
 * observer that starts the same refresh.
 */
package com.zaldeRia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.google.gson.reflect.TypeToken;
import com.zaldeRia.R;
import com.zaldeRia.RootControler;
import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.base.Unit;
import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IEntity;
import com.zaldeRia.interfaces.IObserver;
import com.zaldeRia.interfaces.IWidgetLayout;
import com.zaldeRia.service.ZaldeRiaService;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.FileUtil;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.Preference;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZaldeRiaWidgetBase extends AppWidgetProvider implements
        IObserver {

    /**
     * Action set on the launch intent when taps open the app; onReceive treats it like a refresh.
     */
    public static String ACTION_WIDGET_OPEN = "ActionReceiverOpen";
    /**
     * Action of the broadcast sent on a tap when taps refresh, and of the intents built by update.
     */
    public static String ACTION_WIDGET_REFRESH = "ActionReceiverRefresh";
    /**
     * Created anew in each onUpdate and reused for every widget in that pass, each getting the
     * same click intent and its own bitmap.
     */
    private RemoteViews updateViews;
    /**
     * Id of the widget being drawn; refreshWidget pushes only when it is zero or more.
     */
    int widgetId;
    Context ctx;
    AppWidgetManager widgetManager;
    protected static IEntity entity;
    protected static CalculatedEntity calculatedMobile01 = new CalculatedEntity(
            Unit.UNIT_KB, "0");
    protected static CalculatedEntity calculatedMobile02 = new CalculatedEntity(
            Unit.UNIT_KB, "0");
    /**
     * Layout built for the current configuration entry; null when reflection fails.
     */
    Object widgetLayout;
    Bitmap widgetBitmap;
    /**
     * Value of preference TWTO: "Y" makes a tap open the app, anything else makes a tap refresh
     * the widgets.
     */
    String status;
    String widgetName;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        this.ctx = context;
        this.widgetManager = appWidgetManager;
        RootControler.reloadLanguage(context.getApplicationContext());
        // isActivated is passed to wyczyscUstawienia and later decides which layouts may be built.
        boolean isActivated = ServiceStub.aktywowano(context);
        ServiceStub.wyczyscUstawienia(context, isActivated);

        Preference pref = new Preference(context.getApplicationContext());
        status = pref.readString("TWTO");
        updateViews = new RemoteViews(context.getApplicationContext()
                .getPackageName(), R.layout.widget_standard);

        // Read before the migration step below runs.
        ArrayList configuration = FileUtil.readWidgetConfiguration(context);

        String widgetsMigrated = pref.readString("WMIG");
        // Runs once: WMIG is set to Y afterwards even when the widgets preference held no entries.
        if (!widgetsMigrated.equals("Y")) {
            // TypeToken keeps the generic element type, which a class literal cannot carry, so
            // readObject can rebuild a list of WidgetUnit.
            Type tokenWidgets = new TypeToken<CopyOnWriteArrayList<WidgetUnit>>() {
            }.getType();
            CopyOnWriteArrayList widgetsArray = new CopyOnWriteArrayList<WidgetUnit>();
            Preference prefWidgets = new Preference(
                    context.getApplicationContext(),
                    "widgets");
            widgetsArray = (CopyOnWriteArrayList) prefWidgets
                    .readObject("WGID",
                            tokenWidgets);
            if (widgetsArray != null && widgetsArray.size() > 0) {
                FileUtil.migrateWidgetConfiguration(widgetsArray, context);
            }
            pref.writeString("WMIG", "Y");
        }

        // Returns before drawing anything, but after the migration above has run.
        if (configuration == null)
            return;

        // Widgets are drawn from the saved configuration; the appWidgetIds argument is not read.
        for (Object obj : configuration) {
            if (obj instanceof WidgetUnit) {
                WidgetUnit wUnit = (WidgetUnit) obj;
                // The stored name is a simple class name in this package, resolved by
                // createWidget.
                widgetName = wUnit.getWidgetName();
                try {
                    widgetId = wUnit.getWidgetId();

                    if (isActivated) {
                        widgetLayout = createWidget(widgetName,
                                context.getApplicationContext(), wUnit);
                    } else {
                        // Without activation only the basic layouts are available
                        if (widgetName.contains("12")) {
                            // For example an unactivated ICSStyleDayMonthWIFI12 is drawn as
                            // StyleDayMonthGSM12, and any name without 12, such as
                            // StyleDayMonthWIFI11, as StyleDayMonthGSM11.
                            if (widgetName.equals("StyleDayMonthGSM12")
                                    || widgetName.equals("StyleElapsed12")) {
                                widgetLayout = createWidget(widgetName,
                                        context.getApplicationContext(), wUnit);
                            } else {
                                widgetLayout = createWidget(
                                        "StyleDayMonthGSM12",
                                        context.getApplicationContext(), wUnit);
                            }
                        } else {
                            widgetLayout = createWidget("StyleDayMonthGSM11",
                                    context.getApplicationContext(), wUnit);
                        }
                    }

                    // Must follow createWidget, because it reads the widgetLayout and widgetId set
                    // for this entry.
                    refreshWidget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logs.getLogs(context.getApplicationContext())
                            .saveExceptionToFile(e);
                    // The failure is logged and the loop goes on with the next entry.
                    this.widgetId = -1;
                }

            } else {
                // Entries that are not WidgetUnit are logged by class name and skipped.
                Logs.getLogs(context).saveLogToFile(
                        "Another class: " + obj.getClass().getName() + "#");
            }
        }
    }

    // Instantiates a layout class of this package by its simple name
    Object createWidget(String className, Context ctx, WidgetUnit wUnit) {
        // Needs a public constructor taking exactly (Context, WidgetUnit). Any reflection failure,
        // including an exception thrown inside that constructor, is printed and null returned, and
        // refreshWidget then draws nothing for that entry.
        try {
            Constructor constructor = null;
            Class cls = Class.forName(getClass().getPackage().getName() + "."
                    + className);
            constructor = cls.getConstructor(new Class[] { Context.class,
                    WidgetUnit.class });
            return constructor.newInstance(ctx, wUnit);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void refreshWidget() {
        // Only instances of these listed types, or of their subclasses, are pushed; any other
        // layout object is ignored.
        if (widgetLayout instanceof StyleDayMonthGSM12
                || widgetLayout instanceof StyleElapsed12
                || widgetLayout instanceof StyleDayMonthWIFI12
                || widgetLayout instanceof StyleDayMonthGSMWIFI12
                || widgetLayout instanceof StyleElapsed12Circle
                || widgetLayout instanceof StyleAccountGSMPeriod12
                || widgetLayout instanceof StyleDayMonthGSM11
                || widgetLayout instanceof StyleDayMonthWIFI11
                || widgetLayout instanceof StyleElapsedGSM11
                || widgetLayout instanceof StyleAccountGSM11
                || widgetLayout instanceof ICSStyleDayMonthGSM12
                || widgetLayout instanceof ICSStyleDayMonthWIFI12
                || widgetLayout instanceof StyleTodayElapsed12) {
            widgetBitmap = ((IWidgetLayout) widgetLayout).getWidgetLayout();

            // With Y a tap launches the activity named by the package plus .ZaldeRia in a new
            // task; otherwise a tap broadcasts ACTION_WIDGET_REFRESH to ZaldeRiaWidget, which
            // redraws all widgets.
            if (status != null && status.compareTo("Y") == 0) {
                Intent intentLaunch = new Intent(Intent.ACTION_MAIN, null);
                intentLaunch.setAction(ACTION_WIDGET_OPEN);
                intentLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(ctx
                        .getApplicationContext().getPackageName(), ctx
                        .getApplicationContext().getPackageName()
                        + ".ZaldeRia");
                intentLaunch.setComponent(cn);
                intentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        ctx.getApplicationContext(), 0, intentLaunch, 0);
                updateViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
                updateViews.setImageViewBitmap(R.id.ImageView01, widgetBitmap);
                // A widgetId below zero skips the push.
                if (widgetId >= 0) {
                    widgetManager.updateAppWidget(widgetId, updateViews);
                }
            } else {
                Intent active = new Intent(ctx.getApplicationContext(),
                        ZaldeRiaWidget.class);
                active.setAction(ACTION_WIDGET_REFRESH);
                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(
                        ctx.getApplicationContext(), 0, active, 0);
                updateViews.setOnClickPendingIntent(R.id.widget,
                        actionPendingIntent);
                updateViews.setImageViewBitmap(R.id.ImageView01, widgetBitmap);
                if (widgetId >= 0) {
                    widgetManager.updateAppWidget(widgetId, updateViews);
                }
            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both custom actions redraw all widgets registered under ZaldeRiaWidgetBase.
        if (intent.getAction().equals(ACTION_WIDGET_REFRESH)
                || intent.getAction().equals(ACTION_WIDGET_OPEN)) {
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            ComponentName thisAppWidget = new ComponentName(
                    context.getPackageName(),
                    ZaldeRiaWidgetBase.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent
                .getAction())) {
            // A missing id extra reads as 0, which counts as no id and skips removal.
            int mAppWidgetId = intent.getExtras().getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            if (mAppWidgetId != 0) {
                FileUtil.removeWidget(mAppWidgetId, context);
            }
        }

        // AppWidgetProvider.onReceive then dispatches the standard widget broadcasts, such as
        // update and deleted, to their callbacks, and does nothing more for the two custom
        // actions.
        if (context != null && intent != null) {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onDisabled(Context c) {
        super.onDisabled(c);
    }

    /**
     * Prefers the running service's context; otherwise it needs exactly one context argument, so
     * with none or several and no service nothing happens. onReceive is called directly, so the
     * redraw runs on this instance at once rather than through a broadcast.
     */
    @Override
    public void update(Context... contexts) {
        if (ZaldeRiaService.getZaldeRiaService() != null
                && ZaldeRiaService.getZaldeRiaService()
                        .getServiceContext() != null) {
            Intent intent = new Intent(ZaldeRiaService
                    .getZaldeRiaService().getServiceContext(),
                    ZaldeRiaWidgetBase.class);
            intent.setAction(ACTION_WIDGET_REFRESH);
            this.onReceive(ZaldeRiaService.getZaldeRiaService()
                    .getServiceContext(), intent);
        } else if (contexts != null && contexts.length == 1) {
            Intent intent = new Intent(contexts[0],
                    ZaldeRiaWidgetBase.class);
            intent.setAction(ACTION_WIDGET_REFRESH);
            this.onReceive(contexts[0], intent);
        }
    }

    @Override
    public void shutdownObserver() {
    }

}
