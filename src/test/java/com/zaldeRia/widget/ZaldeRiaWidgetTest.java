package com.zaldeRia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.widget.ImageView;

import com.zaldeRia.AppTest;
import com.zaldeRia.R;
import com.zaldeRia.Readings;
import com.zaldeRia.ZaldeRia;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.FileUtil;
import com.zaldeRia.util.Preference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The home-screen widgets as the launcher and Android drive them. The styles draw for real
 * (native graphics), so a widget's picture can be compared with a style drawn from the same
 * figures. The configure screen is not drawn: its preview reads the wallpaper, and Robolectric's
 * WallpaperManager does not load on SDK 35.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZaldeRiaWidgetTest extends AppTest {

	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void launcher() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The figures come from the usage history, empty at first
		shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS, Manifest.permission.READ_PHONE_STATE);
		record(0);
	}

	@Test
	public void addedWidgetsShowTheRecordedTraffic() {
		record(140 * Readings.MB);
		int large = add(ZaldeRiaWidget.class, WidgetConfiguration.class);
		int small = add(ZaldeRiaWidgetSmall.class, WidgetConfigurationSmall.class);

		assertEquals(140 * Readings.MB, ServiceStub.requestWidgetData(app)[1].getDayTraffic());
		assertTrue(shown(large).sameAs(new StyleDayMonthGSM12(app, stored(large)).getWidgetLayout()));
		assertTrue(shown(small).sameAs(new StyleDayMonthGSM11(app, stored(small)).getWidgetLayout()));
	}

	@Test
	public void tapRefreshesTheWidgetOrOpensTheApp() {
		int id = add(ZaldeRiaWidget.class, WidgetConfiguration.class);
		Bitmap before = shown(id);
		record(300 * Readings.MB);
		tap(id);
		assertFalse(shown(id).sameAs(before));
		assertNull(shadowOf(app).getNextStartedActivity());

		// The setting counts from the next drawing on, which this tap's refresh makes
		new Preference(app).writeString("TWTO", "Y");
		tap(id);
		tap(id);
		assertEquals(ZaldeRia.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deletedWidgetLeavesTheConfiguration() {
		int large = add(ZaldeRiaWidget.class, WidgetConfiguration.class);
		int small = add(ZaldeRiaWidgetSmall.class, WidgetConfigurationSmall.class);

		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, ZaldeRiaWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, large));
		idle();
		List<WidgetUnit> left = FileUtil.readWidgetConfiguration(app);
		assertEquals(1, left.size());
		assertEquals(small, left.get(0).getWidgetId());
	}

	@Test
	public void unactivatedInstallDrawsOnlyTheBasicStyles() {
		// Widgets configured while the install was activated
		int elapsed = widgets.createWidget(ZaldeRiaWidget.class, R.layout.widget_standard);
		int ics = widgets.createWidget(ZaldeRiaWidget.class, R.layout.widget_standard);
		int account = widgets.createWidget(ZaldeRiaWidgetSmall.class, R.layout.widget_standard);
		FileUtil.saveWidget(unit("StyleElapsed12", elapsed), app);
		FileUtil.saveWidget(unit("ICSStyleDayMonthWIFI12", ics), app);
		FileUtil.saveWidget(unit("StyleAccountGSM11", account), app);

		// An update draws every configured widget, the 1x1 too
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, ZaldeRiaWidget.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { elapsed, ics }));
		idle();
		assertTrue(shown(elapsed).sameAs(new StyleElapsed12(app, stored(elapsed)).getWidgetLayout()));
		assertTrue(shown(ics).sameAs(new StyleDayMonthGSM12(app, stored(ics)).getWidgetLayout()));
		assertTrue(shown(account).sameAs(new StyleDayMonthGSM11(app, stored(account)).getWidgetLayout()));
	}

	@Test
	public void daysLeftCountThePlansEndDateAsItsLastDay() {
		// after the first run's settings, without the automatic plan: an ended plan is not renewed
		ServiceStub.requestWidgetData(app);
		new Preference(app).writeString("ASP", "N");
		// ended yesterday: no day left, drawn as for a plan ended long ago
		planEnds(-1);
		StyleElapsedGSM11 elapsed = new StyleElapsedGSM11(app, unit("StyleElapsedGSM11", 1));
		Bitmap yesterday = elapsed.getWidgetLayout();
		planEnds(-10);
		elapsed.initializeWidget();
		assertTrue(yesterday.sameAs(elapsed.getWidgetLayout()));

		// ends today: today is left
		planEnds(0);
		StyleTodayElapsed12 todayElapsed = new StyleTodayElapsed12(app, unit("StyleTodayElapsed12", 1));
		Bitmap today = todayElapsed.getWidgetLayout();
		planEnds(-10);
		todayElapsed.initializeWidget();
		assertFalse(today.sameAs(todayElapsed.getWidgetLayout()));
	}

	/**
	 * The mobile plan's last day, days from today.
	 */
	private void planEnds(int days) {
		DataContext.getInstance(app).setMobileDateElapsedTransfer(
				new SimpleDateFormat("yyyy-MM-dd").format(Readings.midnight(days).getTime()));
	}

	/**
	 * Places a widget as the launcher does: binds it, starts its configure screen with its id and
	 * keeps it when the screen answers RESULT_OK with that id.
	 */
	private int add(Class<? extends ZaldeRiaWidgetBase> provider, Class<? extends WidgetConfigurationBase> configuration) {
		int id = widgets.createWidget(provider, R.layout.widget_standard);
		Activity activity = Robolectric.buildActivity(configuration, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		activity.findViewById(R.id.widget_save).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		return id;
	}

	/**
	 * Mobile traffic of this app, at the start of today.
	 */
	private static void record(long bytes) {
		Readings.history(false, Process.myUid(), Readings.midnight(0).getTimeInMillis(), bytes, 0);
	}

	private void tap(int id) {
		widgets.getViewFor(id).performClick();
		idle();
	}

	private Bitmap shown(int id) {
		ImageView image = widgets.getViewFor(id).findViewById(R.id.ImageView01);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private WidgetUnit stored(int id) {
		for (WidgetUnit unit : FileUtil.readWidgetConfiguration(app)) {
			if (unit.getWidgetId() == id) {
				return unit;
			}
		}
		return null;
	}

	private static WidgetUnit unit(String name, int id) {
		return new WidgetUnit(name, id, Color.WHITE, Color.LTGRAY, Color.LTGRAY, Color.BLACK, 60, 1f);
	}
}
