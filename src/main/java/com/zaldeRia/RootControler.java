/*
 * Holds one shared controller for the main activity, which it reaches through
 * ZaldeRia.getInstance(). Construction builds a Handler that ServiceStub.requestMainActivityData
 * receives through loadData; each message it gets re-applies the language, and a message carrying
 * an IEntity[] also redraws the BaseView. When its flag is set, construction also runs
 * verifyVersion, which compares the stored version code with the installed one to decide whether
 * to show a dialog. Static helpers turn integer preferences into a font, a date pattern and a
 * locale, and fonts are cached for the whole process.
 */
package com.zaldeRia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;

import com.zaldeRia.base.DialogBuilder;
import com.zaldeRia.gui.BaseView;
import com.zaldeRia.interfaces.IEntity;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.service.Weryfikacja;
import com.zaldeRia.util.Logs;
import com.zaldeRia.util.Preference;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class RootControler {

	/**
	 * Last view found by getBaseView; it is looked up again on every call, so it always comes from
	 * the current activity.
	 */
	private BaseView baseView;

	private static RootControler rootControler;
	/**
	 * Whether construction runs verifyVersion; it stays true when the constructor gets no
	 * arguments.
	 */
	private boolean initialize = true;

	private Handler requestHandler;

    /**
     * Keyed by asset file name and static, so each font file is loaded at most once while it keeps
     * loading successfully.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * Called with no arguments, the varargs array is empty rather than null, so the default of
	 * true is kept.
	 */
	public RootControler(boolean... init) {
		if (init != null && init.length > 0) {
			this.initialize = init[0];
		}
		initialize();
	}

	public BaseView getBaseView() {
		baseView = (BaseView) ZaldeRia.getInstance().findViewById(R.id.networkView);
		return baseView;
	}

	public void initialize() {

        // A no-argument Handler binds to the looper of the creating thread, so construction must
        // happen on a thread that has one, such as the main thread.
        this.requestHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Object[] structure = msg.obj instanceof IEntity[] ? (IEntity[])msg.obj : null;
                if (structure != null) {
                    getBaseView().invalidate();
                }
                // Runs for every message, whatever its payload.
                reloadLanguage(ZaldeRia.getInstance().getApplicationContext());
            }
        };

		if (this.initialize) {
            verifyVersion();
		}
	}

	/**
	 * The arguments only matter on the first call; later calls return the existing instance and
	 * ignore them.
	 */
	public static RootControler getInstance(boolean... initialize) {
		if (rootControler == null) {
			rootControler = new RootControler(initialize);
		}

		return rootControler;
	}

	public void destroyAll() {
		if (Weryfikacja.mChecker != null) {
			Weryfikacja.mChecker.onDestroy();
		}
	}


	public void loadData() {
        ServiceStub.requestMainActivityData(requestHandler);
	}

	/**
	 * Returns early when no activity has registered itself yet, because every step below goes
	 * through it.
	 */
	public void verifyVersion() {

		if (ZaldeRia.getInstance() == null) {
			return;
		}

		PackageManager m = ZaldeRia.getInstance().getPackageManager();
		PackageInfo p = null;
		try {
			p = m.getPackageInfo(ZaldeRia.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logs.getLogs(ZaldeRia.getInstance()).saveExceptionToFile(e);
		}

        ServiceStub.ustawCzas(ZaldeRia.getInstance().getApplicationContext());

        ServiceStub.wyczyscUstawienia(ZaldeRia.getInstance().getApplicationContext(),
				ServiceStub.aktywowano(ZaldeRia.getInstance().getApplicationContext()));

		int actVersionCode = p.versionCode;
		Preference preferences = new Preference(
                ZaldeRia.getInstance().getApplicationContext());
        int oldVersionCode = preferences.readInt("APV");

		// Because && binds tighter than ||, the test below reads "version changed, or (time passed
		// and not activated)". With stored APV 5 and installed 6, the dialog shows even when
		// activated. With 6 and 6, it shows only when KTFD lies in the past and
		// ServiceStub.aktywowano is false.
		if (!ZaldeRia.getInstance().getPackageName().equals("zaldeRiaPro")) {

			long closeTopFreeDialogTime = preferences.readLong("KTFD");

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(closeTopFreeDialogTime);

			// show the dialog after an update, or again every 10 days while not activated
			if (oldVersionCode != actVersionCode || closeTopFreeDialogTime < new Date().getTime()
                    && !ServiceStub.aktywowano(ZaldeRia.getInstance().getApplicationContext())) {

				cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.add(Calendar.DAY_OF_YEAR, 10);

				// Pushes the next showing ten days forward from now.
				preferences.writeLong("KTFD", cal.getTime().getTime());

				DialogBuilder.getGooglePlusDialog(ZaldeRia.getInstance()).show();
			}

		} else {
			if (oldVersionCode != actVersionCode) {
				DialogBuilder.getGooglePlusDialog(ZaldeRia.getInstance()).show();
			}
		}
		// Written last, so the next run with the same version code no longer counts as an update.
		preferences.writeInt("APV", actVersionCode);
	}

    public static void reloadFont(Context context, Paint mPaint) {

        Preference preferences = new Preference(context);

        // Only KFS 1 selects Sansation-Light; 0 and any other value fall back to "3.ttf".
        switch (preferences.readInt("KFS")) {
        case 0: {
            mPaint.setTypeface(getFontInstance(context, "3.ttf"));
            break;
        }
        case 1: {
            mPaint.setTypeface(getFontInstance(context, "Sansation-Light.ttf"));
            break;
        } default: {
            mPaint.setTypeface(getFontInstance(context, "3.ttf"));
            break;
        }
        }
    }

    /**
     * The synchronized block makes the check and the put one step, so two threads cannot both
     * create the same font. A failed load returns null and caches nothing, so the next call tries
     * again.
     */
    public static Typeface getFontInstance(Context context, String name) {
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), name);
                    cache.put(name, t);
                } catch (Exception e) {
                    Logs.getLogs(context).saveExceptionToFile(e);
                    return null;
                }
            }
            return cache.get(name);
        }
    }

    /**
     * Index = 3 × separator + order, where the separators run '/', '.', '-' and the orders run
     * month-first, day-first, year-first. For example, 7 = 3×2+1 gives '-' with day first,
     * "dd-MM-yyyy". Values outside 0–8 give the same pattern as 3.
     */
    public static String reloadFormatDate(Context context) {
        Preference preferences = new Preference(context);
        switch (preferences.readInt("KFFD")) {
            case 0: {
                return "MM/dd/yyyy";
            }
            case 1: {
                return "dd/MM/yyyy";
            }
            case 2: {
                return "yyyy/MM/dd";
            }
            case 3: {
                return "MM.dd.yyyy";
            }
            case 4: {
                return "dd.MM.yyyy";
            }
            case 5: {
                return "yyyy.MM.dd";
            }
            case 6: {
                return "MM-dd-yyyy";
            }
            case 7: {
                return "dd-MM-yyyy";
            }
            case 8: {
                return "yyyy-MM-dd";
            }
            default: {
                return "MM.dd.yyyy";
            }
        }
    }

    public static void reloadLanguage(Context context) {
        Preference preferences = new Preference(context);
        String language = preferences.readString("KLA");
        // A stored code is applied as it is; the matching below runs only while KLA is still
        // empty.
        if (language.length() > 0) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            context.getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        } else {
            String[] languages = {"en", "pl", "de", "fr", "it", "ru", "cn", "cz", "pt", "ro",
                    "sk", "es", "hu", "si", "hr", "lv"};
            // The system's codes of the same languages, where Chinese, Czech and Slovenian differ.
            String[] systemLanguages = {"en", "pl", "de", "fr", "it", "ru", "zh", "cs", "pt", "ro",
                    "sk", "es", "hu", "sl", "hr", "lv"};

            final String actual = Locale.getDefault().getLanguage();
            if (actual != null && actual.length() > 0) {
                for (int a = 0; a < languages.length; a++) {
                    // Stores the app's own code but applies the system's code: for a system
                    // language "zh", KLA becomes "cn" while the locale is set to "zh".
                    if (actual.toLowerCase().equals(systemLanguages[a])) {
                        preferences.writeString("KLA",
                                languages[a]);

                        Locale locale = new Locale(actual);
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        context.getResources().updateConfiguration(config,
                                context.getResources().getDisplayMetrics());
                        break;
                    }
                }
            }

            // Covers an empty system language, or one not in the list, so KLA is never left empty
            // after this call.
            if (preferences.readString("KLA").equals("")) {
                preferences.writeString("KLA", "en");
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                context.getResources().updateConfiguration(config,
                        context.getResources().getDisplayMetrics());
            }
        }
    }
}
