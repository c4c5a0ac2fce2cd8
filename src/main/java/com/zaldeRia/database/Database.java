/*
 * Keeps one process-wide SQLite connection for the app and builds its schema. getSingletonInstance
 * creates the single Database. Its constructor stores the Context in a static field before
 * creating the static DatabaseHelper, because onCreate reads that field. Handlers call getSession,
 * which opens the writable database on demand and again after close. The first open of a new
 * database file runs onCreate, which creates the Traffic, Logs and Apptraffic tables and seeds
 * preferences, the plan and DataContext.
 */
package com.zaldeRia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.PlanMobileConfigurationImpl;
import com.zaldeRia.base.Unit;
import com.zaldeRia.util.Preference;
import com.zaldeRia.util.Semaphore;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Database {

    private SQLiteDatabase db;
    Semaphore semaphore = new Semaphore();

    private static final String DB_NAME = "database.db";
    private static final int DB_VERSION = 3;
    /**
     * Static so the static nested DatabaseHelper can read it in onCreate; it holds the Context of
     * the first getSingletonInstance call.
     */
    private static Context context;

    private static Database instance;

    private Database(Context ctx) {
        context = ctx;
        initializeConnection();
    }

    private void initializeConnection() {
        // The helper is static, so it is built only once even if this runs again.
        if (myDatabaseHelper == null)
            myDatabaseHelper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int dbVersion) {
            super(context, name, factory, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(NetworkHandler.DB_CREATE_TRAFFIC);
            db.execSQL(LogsHandler.DB_CREATE_LOGS);
            // Apptraffic schema written inline; onUpgrade repeats the same text, so keep the two
            // in step.
            db.execSQL("create table Apptraffic (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, valuesent TEXT NOT NULL, valuerec TEXT NOT NULL, updstmp DATE NOT NULL, uid TEXT NOT NULL, count TEXT NOT NULL, type TEXT NOT NULL);");

            Preference preference = new Preference(context);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            // startMillis is one day after now: a creation at time T stores MENDA = T + 86,400,000
            // and gives DataContext the next day's date below.
            long todayMillis = new Date().getTime();
            // one day in milliseconds
            long startMillis = todayMillis + 86400000L;

            PlanMobileConfigurationImpl plan = new PlanMobileConfigurationImpl(context);
            plan.setNewPlan(new Date().getTime());

            // Fixed initial preference values, written only when the database file is created.
            preference.writeString("MRD", "1");
            preference.writeString("SD", format.format(new Date()));

            preference.writeString("SCDB", "Y");
            preference.writeString("SCD", "Y");
            preference.writeString("SCDA", "Y");
            preference.writeString("AN", "Y");

            preference.writeInt("KIiN", 1);

            preference.writeLong("MENDA", startMillis);
            // 100 MB, the same original plan amount as below.
            preference.writeLong("KMCOD", 100L * 1024 * 1024);

            preference.writeString("KLUN", Unit.UNIT_MB.getName());
            preference.writeString("KUUN", Unit.UNIT_MB.getName());
            preference.writeInt("KLRP", 1);
            preference.writeInt("KLRPU", 0);

            preference.writeString("ASP", "Y");

            // 100 MB
            long mobileTransferForTodayTest = 100L * 1024 * 1024;
            // 104,857,600 bytes are stored as saved, original and entity elapsed transfer.
            DataContext.getInstance(context).setElapsedSavedTransfer(mobileTransferForTodayTest);
            DataContext.getInstance(context).setMobileDateElapsedTransfer(format.format(new Date(startMillis)));

            // On Android 6.0 (API 23) and later, setNewPlan runs a second time, after the call
            // above, with a time one day before now.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                long yesterdayMillis = new Date().getTime() - 86400000L;
                new PlanMobileConfigurationImpl(context).setNewPlan(yesterdayMillis);
            }

            DataContext.getInstance(context).setMobileOriginalElapsedTransfer(mobileTransferForTodayTest);
            DataContext.getInstance(context).getMobileEntity().setElapsedTransfer(mobileTransferForTodayTest);

            DataContext.getInstance(context).initizalize();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading from any older version recreates Apptraffic empty and leaves Traffic and
            // Logs as they are.
            db.execSQL("DROP TABLE IF EXISTS Apptraffic");
            db.execSQL("create table Apptraffic (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, valuesent TEXT NOT NULL, valuerec TEXT NOT NULL, updstmp DATE NOT NULL, uid TEXT NOT NULL, count TEXT NOT NULL, type TEXT NOT NULL);");
        }
    }

    /**
     * synchronized so concurrent first calls build only one instance; later calls ignore their
     * ctx.
     */
    public static synchronized Database getSingletonInstance(Context ctx) {
        if (instance == null) {
            instance = new Database(ctx);
        }
        return instance;
    }

    private Database open() {
        // getWritableDatabase may run onCreate or onUpgrade first when the file is new or older
        // than version 3.
        db = myDatabaseHelper.getWritableDatabase();
        // enable locking
        db.setLockingEnabled(true);
        return this;
    }

    public SQLiteDatabase getSession() {
        // Opens when never opened or after close(), so callers always get an open database.
        if (db == null || !db.isOpen()) {
            open();
        }
        return db;
    }

    /**
     * Closes the connection every handler shares; the next getSession reopens it.
     */
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    private static DatabaseHelper myDatabaseHelper;
}
