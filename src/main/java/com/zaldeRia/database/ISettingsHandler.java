package com.zaldeRia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface ISettingsHandler {

    SQLiteDatabase getSession();

    String getColumnID();

    String getColumnKey();

    String getColumnValue();

    String getColumnUpdstmp();

    int getId();

    int getKey();

    int getValue();

    int getUpdstmp();

    /**
     * SettingsHandler compares rowId with _id. getSetting's argument is used as the whole where
     * clause.
     */
    boolean updateSetting(String rowId, String value);

    Cursor getSetting(String selection);
}
