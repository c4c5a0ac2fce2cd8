/*
 * Stores short text log entries in the Logs table of the shared Database. insertLogs prefixes each
 * entry with the current date and time. getLogs reads at most 30 rows taken from the highest ids
 * down, and deleteAllFormerLogs trims the table to those same 30 rows, so reading and trimming
 * agree on what is kept. Every call goes through getSession, which opens the shared connection
 * when needed.
 */
package com.zaldeRia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import com.zaldeRia.RootControler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogsHandler implements ILogsHandler {

    public static final String DB_TABLE_LOGS = "Logs";

    private Context context;
    // column name
    private static final String ID_LOGS_COLUMN = "_id";
    private static final String VALUE_LOGS_COLUMN = "value";
    private static final String UPDSTMP_LOGS_COLUMN = "updstmp";
    // option type
    private static final String ID_LOGS_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String VALUE_LOGS_OPTIONS = "TEXT NOT NULL";
    private static final String UPDSTMP_LOGS_OPTIONS = "DATE NOT NULL";
    // column id
    private static final int ID_LOGS_ID = 0;
    private static final int VALUE_LOGS_ID = 1;
    private static final int UPDSTMP_LOGS_ID = 2;


    /**
     * Executed by DatabaseHelper.onCreate in Database when the database file is first created.
     */
    static final String DB_CREATE_LOGS =
            "create table " + DB_TABLE_LOGS + " (" +
                    ID_LOGS_COLUMN + " " + ID_LOGS_OPTIONS + ", " +
                    VALUE_LOGS_COLUMN + " " + VALUE_LOGS_OPTIONS + ", " +
                    UPDSTMP_LOGS_COLUMN + " " + UPDSTMP_LOGS_OPTIONS + ");";

    public LogsHandler(Context contextParam) {
        this.context = contextParam;
    }

    @Override
    public SQLiteDatabase getSession() {

        return Database.getSingletonInstance(context).getSession();
    }

    @Override
    public long insertLogs(String entry) {

        // The date part comes from RootControler.reloadFormatDate and is looked up on each call.
        SimpleDateFormat sdf = new SimpleDateFormat(RootControler.reloadFormatDate(context) + " HH:mm");

        String dateAndHourString = sdf.format(new Date());

        ContentValues values = new ContentValues();
        // With formatted time S and entry msg, value becomes "[S] msg" and updstmp holds S alone.
        values.put(VALUE_LOGS_COLUMN, "[" + dateAndHourString + "] " + entry);
        values.put(UPDSTMP_LOGS_COLUMN, dateAndHourString);
        return getSession().insert(DB_TABLE_LOGS, null, values);
    }

    @Override
    public Cursor getLogs() {
        return getSession().rawQuery("SELECT " + ID_LOGS_COLUMN + ", " + VALUE_LOGS_COLUMN + ", " + UPDSTMP_LOGS_COLUMN + " FROM (SELECT * from " + DB_TABLE_LOGS + " ORDER BY " + ID_LOGS_COLUMN + " DESC) LIMIT 30", null);
    }

    @Override
    public void deleteAllLogs() {
        // The where clause "1" is true for every row, so all logs are deleted.
        getSession().delete(DB_TABLE_LOGS, "1", null);
    }

    @Override
    public void deleteAllFormerLogs() {
        try {
            // Deletes every row whose _id is outside the 30 highest ids; with 30 or fewer rows
            // nothing is removed.
            getSession().delete(DB_TABLE_LOGS, ID_LOGS_COLUMN + " not in  (SELECT " + ID_LOGS_COLUMN + " FROM (SELECT " + ID_LOGS_COLUMN + " from " + DB_TABLE_LOGS + " ORDER BY " + ID_LOGS_COLUMN + " DESC) LIMIT 30)", null);
        } catch (SQLiteDiskIOException ex) {
            getSession().delete(DB_TABLE_LOGS, ID_LOGS_COLUMN + " not in  (SELECT " + ID_LOGS_COLUMN + " FROM (SELECT " + ID_LOGS_COLUMN + " from " + DB_TABLE_LOGS + " ORDER BY " + ID_LOGS_COLUMN + " DESC) LIMIT 30)", null);
        }
    }

    @Override
    public String getColumnID() {
        return ID_LOGS_COLUMN;
    }

    @Override
    public String getColumnUpdstmp() {
        return UPDSTMP_LOGS_COLUMN;
    }

    @Override
    public String getColumnValue() {
        return VALUE_LOGS_COLUMN;
    }

    @Override
    public int getId() {
        return ID_LOGS_ID;
    }

    @Override
    public int getUpdstmp() {
        return UPDSTMP_LOGS_ID;
    }

    @Override
    public int getValue() {
        return VALUE_LOGS_ID;
    }
}
