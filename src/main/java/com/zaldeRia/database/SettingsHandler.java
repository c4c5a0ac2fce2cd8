/*
 * Reads and updates the Settings table of the shared Database, whose rows pair a key such as
 * START_DATE or MOBILE_ELAPSED_TRANSFER with a text value and a date. getSetting returns rows for
 * a caller-built where clause. updateSetting changes one row chosen by _id and only its value.
 * Column name and position getters let callers read the returned cursor by index.
 */
package com.zaldeRia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SettingsHandler implements ISettingsHandler {

    private Context context;
    public static final String DB_TABLE_SETTINGS = "Settings";
    // specific content
    public static final String ROW_MOBILE_START_TRANSFER = "MOBILE_START_TRANSFER";
    public static final String ROW_MOBILE_ELAPSED_TRANSFER = "MOBILE_ELAPSED_TRANSFER";
    public static final String ROW_MOBILE_ORIGINAL_ELAPSED_TRANSFER = "MOBILE_ORIGINAL_ELAPSED_TRANSFER";
    public static final String ROW_MOBILE_DATE_ELAPSED_TRANSFER = "MOBILE_DATE_ELAPSED_TRANSFER";
    public static final String ROW_START_DAY = "START_DATE";

    // column name
    protected static final String ID_SETTINGS_COLUMN = "_id";
    protected static final String KEY_SETTINGS_COLUMN = "key";
    protected static final String VALUE_SETTINGS_COLUMN = "value";
    protected static final String UPDSTMP_SETTINGS_COLUMN = "updstmp";
    // option type
    private static final String ID_SETTINGS_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String KEY_SETTINGS_OPTIONS = "TEXT NOT NULL";
    private static final String VALUE_SETTINGS_OPTIONS = "TEXT NOT NULL";
    private static final String UPDSTMP_SETTINGS_OPTIONS = "DATE NOT NULL";
    // column id
    private static final int ID_SETTINGS_ID = 0;
    private static final int KEY_SETTINGS_ID = 1;
    private static final int VALUE_SETTINGS_ID = 2;
    private static final int UPDSTMP_SETTINGS_ID = 3;

    /**
     * Schema text for the Settings table, with columns in the order the position constants assume.
     */
    static final String DB_CREATE_SETTINGS =
            "create table " + DB_TABLE_SETTINGS + " (" +
                    ID_SETTINGS_COLUMN + " " + ID_SETTINGS_OPTIONS + ", " +
                    KEY_SETTINGS_COLUMN + " " + KEY_SETTINGS_OPTIONS + ", " +
                    VALUE_SETTINGS_COLUMN + " " + VALUE_SETTINGS_OPTIONS + ", " +
                    UPDSTMP_SETTINGS_COLUMN + " " + UPDSTMP_SETTINGS_OPTIONS + ");";

    public SettingsHandler(Context contextParam) {
        this.context = contextParam;
    }

    @Override
    public SQLiteDatabase getSession() {
        return Database.getSingletonInstance(context).getSession();
    }

    @Override
    public boolean updateSetting(String rowId, String content) {
        // rowId is concatenated unquoted, so it must be numeric text: "3" gives _id=3. Unlike the
        // updates in NetworkHandler, updstmp is not rewritten and keeps its earlier value.
        String where = ID_SETTINGS_COLUMN + "=" + rowId;
        ContentValues args = new ContentValues();
        args.put(VALUE_SETTINGS_COLUMN, content);
        // True only if a row with that _id existed and was changed.
        return getSession().update(DB_TABLE_SETTINGS, args, where, null) > 0;
    }

    @Override
    public Cursor getSetting(String selection) {
        String[] columns = new String[]{ID_SETTINGS_COLUMN, KEY_SETTINGS_COLUMN, VALUE_SETTINGS_COLUMN,
                UPDSTMP_SETTINGS_COLUMN};
        // Not distinct, unlike NetworkHandler.getNetworkEntry: key='START_DATE' returns every row
        // with that key, and null returns the whole table.
        return getSession().query(DB_TABLE_SETTINGS, columns, selection, null, null, null, null, null);
    }

    @Override
    public String getColumnID() {
        return ID_SETTINGS_COLUMN;
    }

    @Override
    public String getColumnKey() {
        return KEY_SETTINGS_COLUMN;
    }

    @Override
    public String getColumnUpdstmp() {
        return UPDSTMP_SETTINGS_COLUMN;
    }

    @Override
    public String getColumnValue() {
        return VALUE_SETTINGS_COLUMN;
    }

    @Override
    public int getId() {
        return ID_SETTINGS_ID;
    }

    @Override
    public int getKey() {
        return KEY_SETTINGS_ID;
    }

    @Override
    public int getUpdstmp() {
        return UPDSTMP_SETTINGS_ID;
    }

    @Override
    public int getValue() {
        return VALUE_SETTINGS_ID;
    }
}
