package com.zaldeRia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.zaldeRia.base.Application;
import com.zaldeRia.database.StorageHandler;
import com.zaldeRia.database.StorageHandlerNewApi;
import com.zaldeRia.service.NetworkListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Base of the tests that run the app. Robolectric gives each test a new application, but the
 * app keeps its singletons (the database, the service, the data context...) in static fields:
 * they are let go before each test, as a new process would start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The app's process-wide state: each class with the static fields that hold it.
	 */
	private static final String[][] SINGLETONS = {
			{ "ZaldeRia", "zaldeRia" }, { "RootControler", "rootControler" },
			{ "base.DataContext", "masterDataContext" },
			{ "database.Database", "instance", "context", "myDatabaseHelper" },
			{ "database.StorageHandlerProxy", "storageHandler" },
			{ "database.StorageHandler", "networkHandler", "appsHandler" },
			{ "database.StorageHandlerNewApi", "appsHandler" },
			{ "service.BaseService", "baseService", "preference", "context", "planUpdater", "zaldeRiaNotification",
					"trafficRefresh", "zaldeRiaWidget", "zaldeRiaWidgetSmall" },
			{ "service.ServiceHandlerProxy", "service" }, { "service.ServiceStub", "connectionService" },
			{ "service.ZaldeRiaService", "zaldeRiaService" }, { "service.JobSchedulerTask", "jobScheduler" },
			{ "service.Weryfikacja", "mChecker" },
			{ "service.NetworkListener", "mReceiver", "screenReceiver", "zaldeRiaReceive" },
			{ "service.ZaldeRiaReceiver", "am", "sender" },
			{ "gui.ZaldeRiaNotification", "context", "applicationNotification", "dataExceedNotification",
					"dataExceedNotifInterval" },
			{ "gui.SettingsPanel", "settingInstance" }, { "gui.SettingsPage", "message" },
			{ "util.Device", "device" }, { "util.Permissions", "permissions" },
			{ "apps.AppTrafficPagerActivity", "userApps", "systemApps" },
			{ "apps.AppTrafficExcludeActivity", "instance", "userApps", "systemApps" },
			{ "apps.AppFragment", "application" }, { "apps.AppExcludedFragment", "pref" },
			{ "widget.ZaldeRiaWidgetBase", "entity" } };

	@Before
	public void newProcess() throws Exception {
		for (String[] singleton : SINGLETONS) {
			Class<?> type = Class.forName("com.zaldeRia." + singleton[0]);
			for (int i = 1; i < singleton.length; i++) {
				Field field = type.getDeclaredField(singleton[i]);
				field.setAccessible(true);
				field.set(null, null);
			}
		}
		Application.SORT_ID = -1;
		NetworkListener.DESTROY_MANUALLY = false;
		NetworkListener.isRegistered = false;
		StorageHandler.MOBILE_ROUND_VALUE_TO_SAVE = 0;
		StorageHandlerNewApi.MOBILE_ROUND_VALUE_TO_SAVE = 0;
		Readings.clear();
	}

	/**
	 * Lets the background tasks finish (waiting while AsyncTask's pool is busy) and the main thread
	 * handle what they posted.
	 */
	public static void idle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 5 || (i < 300 && pool.getActiveCount() + pool.getQueue().size() > 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Tells the app, as Android does, that a Wi-Fi or mobile (LTE) network (a ConnectivityManager
	 * type) came up or went down, and lets it handle that.
	 */
	public static void network(int type, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		info.setSubtype(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	/**
	 * The texts that the view draws, in the order it draws them: what the user reads on it. The
	 * work that the drawing starts (the main screen loads its charts) is let finish, so that it
	 * does not run on into the next test.
	 */
	public static List<String> drawnTexts(View view) {
		final List<String> texts = new ArrayList<String>();
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		idle();
		return texts;
	}
}
