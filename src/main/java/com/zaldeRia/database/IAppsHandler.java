/*
 * Declares access to per-app traffic rows: inserts with sent and received byte counts, updates by
 * row id, cursor queries and deletes. It also has getters that pair each column name with its
 * cursor position, so callers can read columns by index.
 */
package com.zaldeRia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface IAppsHandler {

    SQLiteDatabase getSession();

    long saveAppTraffic(long sent, long rec, String count, String uid, String type);

    long saveAppTrafficWithDate(long sent, long rec, String count, String uid, String date, String type);

    boolean updateAppTraffic(String rowId, long sent, long rec);

    Cursor getAllNetworkEntries();

    Cursor getNetworkEntry(String selection);

    Cursor getRawNetworkEntry(String rawQuery);

    void deleteAllFormerData();

    boolean deleteRow(String key);

    void deleteAllAppsTraffic();

    String getColumnID();

    String getColumnKey();

    String getColumnValueSent();

    String getColumnValueRec();

    String getColumnUpdstmp();

    String getColumnCount();

    String getColumnType();

    int getId();

    int getSentKey();

    int getRecKey();

    int getUID();

    int getValueSent();

    int getValueRec();

    int getUpdstmp();

    int getCount();
}
