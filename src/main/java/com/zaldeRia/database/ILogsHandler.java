/*
 * Declares the log table operations: append an entry, read entries, clear all or older ones, and
 * map column names to cursor positions.
 */
package com.zaldeRia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface ILogsHandler {

    SQLiteDatabase getSession();

    long insertLogs(String entry);

    Cursor getLogs();

    void deleteAllLogs();

    void deleteAllFormerLogs();

    String getColumnID();

    String getColumnUpdstmp();

    String getColumnValue();

    int getId();

    int getUpdstmp();

    int getValue();
}
