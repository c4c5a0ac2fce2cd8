/*
 * Reads and writes the Traffic table of the shared Database. Each row holds a key naming the
 * period (DAY_TRAFFIC, WEEK_TRAFFIC, MONTH_TRAFFIC or a caller-chosen key), a byte value, a
 * yyyy-MM-dd date, a type and a count text. The save methods insert a new row and return its id.
 * The update methods rewrite the value and date of one row chosen by _id. The query methods return
 * cursors whose column positions match the int getters.
 */
package com.zaldeRia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldeRia.base.TrafficUnit;
import com.zaldeRia.interfaces.IEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NetworkHandler implements INetworkHandler {

    /**
     * Used only by getSession, to reach the Database singleton.
     */
    private Context context;
    public static final String DB_TABLE_TRAFFIC = "Traffic";
    private static final String ROW_TODAY_TRAFFIC = "DAY_TRAFFIC";
    private static final String ROW_WEEK_TRAFFIC = "WEEK_TRAFFIC";
    private static final String ROW_MONTH_TRAFFIC = "MONTH_TRAFFIC";
    /**
     * Shared by every insert and update here, so updstmp carries no time of day and two writes on
     * the same day store the same text.
     */
    private static final SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd");

    // column name
    private static final String ID_TRAFFIC_COLUMN = "_id";
    private static final String KEY_TRAFFIC_COLUMN = "key";
    private static final String VALUE_TRAFFIC_COLUMN = "value";
    private static final String UPDSTMP_TRAFFIC_COLUMN = "updstmp";
    private static final String TYPE_TRAFFIC_COLUMN = "type";
    private static final String COUNT_TRAFFIC_COLUMN = "count";
    // option type
    private static final String ID_TRAFFIC_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String KEY_TRAFFIC_OPTIONS = "TEXT NOT NULL";
    private static final String VALUE_TRAFFIC_OPTIONS = "TEXT NOT NULL";
    private static final String UPDSTMP_TRAFFIC_OPTIONS = "DATE NOT NULL";
    private static final String TYPE_TRAFFIC_OPTIONS = "TEXT NOT NULL";
    private static final String COUNT_TRAFFIC_OPTIONS = "TEXT NOT NULL";
    // column id
    private static final int ID_TRAFFIC_ID = 0;
    private static final int KEY_TRAFFIC_ID = 1;
    private static final int VALUE_TRAFFIC_ID = 2;
    private static final int UPDSTMP_TRAFFIC_ID = 3;
    private static final int TYPE_TRAFFIC_ID = 4;
    private static final int COUNT_TRAFFIC_ID = 5;

    /**
     * Executed first in DatabaseHelper.onCreate; onUpgrade there leaves this table untouched.
     */
    static final String DB_CREATE_TRAFFIC =
            "create table " + DB_TABLE_TRAFFIC + " (" +
                    ID_TRAFFIC_COLUMN + " " + ID_TRAFFIC_OPTIONS + ", " +
                    KEY_TRAFFIC_COLUMN + " " + KEY_TRAFFIC_OPTIONS + ", " +
                    VALUE_TRAFFIC_COLUMN + " " + VALUE_TRAFFIC_OPTIONS + ", " +
                    UPDSTMP_TRAFFIC_COLUMN + " " + UPDSTMP_TRAFFIC_OPTIONS + ", " +
                    TYPE_TRAFFIC_COLUMN + " " + TYPE_TRAFFIC_OPTIONS + ", " +
                    COUNT_TRAFFIC_COLUMN + " " + COUNT_TRAFFIC_OPTIONS + ");";


    public NetworkHandler(Context contextParam) {
        this.context = contextParam;
    }

    @Override
    public SQLiteDatabase getSession() {
        return Database.getSingletonInstance(context).getSession();
    }

    @Override
    public long saveDayNetwork(IEntity entity, String connectorName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TRAFFIC_COLUMN, ROW_TODAY_TRAFFIC);
        initialValues.put(VALUE_TRAFFIC_COLUMN, entity.getDayTraffic());
        initialValues.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
        initialValues.put(TYPE_TRAFFIC_COLUMN, entity.getType().toString());
        initialValues.put(COUNT_TRAFFIC_COLUMN, connectorName);
        return getSession().insert(DB_TABLE_TRAFFIC, null, initialValues);
    }

    @Override
    public long saveNetwork(TrafficUnit unit) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TRAFFIC_COLUMN, unit.getKey());
        initialValues.put(VALUE_TRAFFIC_COLUMN, unit.getValue());
        initialValues.put(UPDSTMP_TRAFFIC_COLUMN, unit.getDate());
        initialValues.put(TYPE_TRAFFIC_COLUMN, unit.getType());
        initialValues.put(COUNT_TRAFFIC_COLUMN, unit.getCount());
        return getSession().insert(DB_TABLE_TRAFFIC, null, initialValues);
    }

    @Override
    public long saveWeekNetwork(IEntity entity, String connectorName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TRAFFIC_COLUMN, ROW_WEEK_TRAFFIC);
        initialValues.put(VALUE_TRAFFIC_COLUMN, entity.getWeekTraffic());
        initialValues.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
        initialValues.put(TYPE_TRAFFIC_COLUMN, entity.getType().toString());
        initialValues.put(COUNT_TRAFFIC_COLUMN, connectorName);
        return getSession().insert(DB_TABLE_TRAFFIC, null, initialValues);
    }

    @Override
    public long saveMonthNetwork(IEntity entity, String connectorName) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TRAFFIC_COLUMN, ROW_MONTH_TRAFFIC);
        initialValues.put(VALUE_TRAFFIC_COLUMN, entity.getMonthTraffic());
        initialValues.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
        initialValues.put(TYPE_TRAFFIC_COLUMN, entity.getType().toString());
        initialValues.put(COUNT_TRAFFIC_COLUMN, connectorName);
        return getSession().insert(DB_TABLE_TRAFFIC, null, initialValues);
    }

    @Override
    public boolean updateDayNetwork(String rowId, IEntity entity) {
        // rowId is concatenated without quotes or binding, so it must be the digits of an _id: "7"
        // yields _id=7. Returns true when a row changed, false for an unknown id.
        String where = ID_TRAFFIC_COLUMN + "=" + rowId;
        ContentValues args = new ContentValues();
        args.put(VALUE_TRAFFIC_COLUMN, entity.getDayTraffic());
        args.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
        return getSession().update(DB_TABLE_TRAFFIC, args, where, null) > 0;
    }

    @Override
    public boolean updateWeekNetwork(String rowId, IEntity entity) {
        String where = ID_TRAFFIC_COLUMN + "=" + rowId;
        ContentValues args = new ContentValues();
        // Writes the week total and today's date; the row's key and type stay as stored.
        args.put(VALUE_TRAFFIC_COLUMN, entity.getWeekTraffic());
        args.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
        return getSession().update(DB_TABLE_TRAFFIC, args, where, null) > 0;
    }

    @Override
    public boolean updateMonthNetwork(String rowId, IEntity entity) {
        String where = ID_TRAFFIC_COLUMN + "=" + rowId;
        ContentValues args = new ContentValues();
        args.put(VALUE_TRAFFIC_COLUMN, entity.getMonthTraffic());
        args.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
        return getSession().update(DB_TABLE_TRAFFIC, args, where, null) > 0;
    }

    @Override
    public boolean deleteRow(String rowKey) {
        // The key is bound as an argument and matched literally; every row sharing it is removed,
        // e.g. all DAY_TRAFFIC rows of every type and connector.
        String where = KEY_TRAFFIC_COLUMN + "=?";
        return getSession().delete(DB_TABLE_TRAFFIC, where, new String[]{rowKey}) > 0;
    }

    @Override
    public void deleteAllNetworks() {
        // Where clause "1" matches every row, clearing mobile, wireless and all other rows.
        getSession().delete(DB_TABLE_TRAFFIC, "1", null);
    }

    @Override
    public Cursor getAllNetworkEntries() {
        String[] columns = new String[]{ID_TRAFFIC_COLUMN, KEY_TRAFFIC_COLUMN, VALUE_TRAFFIC_COLUMN, UPDSTMP_TRAFFIC_COLUMN, TYPE_TRAFFIC_COLUMN,
                COUNT_TRAFFIC_COLUMN};
        // Returns all rows in no set order.
        return getSession().query(DB_TABLE_TRAFFIC, columns, null, null, null, null, null);
    }

    @Override
    public Cursor getNetworkEntry(String selection) {
        String[] columns = new String[]{ID_TRAFFIC_COLUMN, KEY_TRAFFIC_COLUMN, VALUE_TRAFFIC_COLUMN, UPDSTMP_TRAFFIC_COLUMN, TYPE_TRAFFIC_COLUMN,
                COUNT_TRAFFIC_COLUMN};
        // selection is used as the complete where clause (for example "_id=5"); null returns every
        // row. distinct is true.
        return getSession().query(true, DB_TABLE_TRAFFIC, columns, selection, null, null, null, null, null);
    }

    @Override
    public Cursor getRawNetworkEntry(String rawQuery) {
        // Runs the SQL text exactly as given, with no bound arguments.
        return getSession().rawQuery(rawQuery, null);
    }

    @Override
    public long saveDay(long value, String connectorName, String type) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TRAFFIC_COLUMN, ROW_TODAY_TRAFFIC);
        initialValues.put(VALUE_TRAFFIC_COLUMN, value);
        initialValues.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
        initialValues.put(TYPE_TRAFFIC_COLUMN, type);
        initialValues.put(COUNT_TRAFFIC_COLUMN, connectorName);
        return getSession().insert(DB_TABLE_TRAFFIC, null, initialValues);
    }

    @Override
    public boolean updateDay(String rowId, long value) {
        // Same numeric _id rule as the updates above: updateDay("5", 2048) sets value 2048 and
        // today's date on row 5 and returns true if that row exists.
        String where = ID_TRAFFIC_COLUMN + "=" + rowId;
        ContentValues args = new ContentValues();
        args.put(VALUE_TRAFFIC_COLUMN, value);
        args.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
        return getSession().update(DB_TABLE_TRAFFIC, args, where, null) > 0;
    }

    @Override
    public void deleteAllHotspots() {
        // Keeps only rows whose type is M or W; any other type, including a lowercase m, is
        // deleted because the comparison is case sensitive.
        getSession().delete(DB_TABLE_TRAFFIC, TYPE_TRAFFIC_COLUMN + " not in ('M','W')", null);
    }

    @Override
    public String getColumnCount() {
        return COUNT_TRAFFIC_COLUMN;
    }

    @Override
    public String getColumnID() {
        return ID_TRAFFIC_COLUMN;
    }

    @Override
    public String getColumnKey() {
        return KEY_TRAFFIC_COLUMN;
    }

    @Override
    public String getColumnType() {
        return TYPE_TRAFFIC_COLUMN;
    }

    @Override
    public String getColumnUpdstmp() {
        return UPDSTMP_TRAFFIC_COLUMN;
    }

    @Override
    public String getColumnValue() {
        return VALUE_TRAFFIC_COLUMN;
    }

    @Override
    public int getCount() {
        return COUNT_TRAFFIC_ID;
    }

    @Override
    public int getId() {
        return ID_TRAFFIC_ID;
    }

    @Override
    public int getKey() {
        return KEY_TRAFFIC_ID;
    }

    @Override
    public int getType() {
        return TYPE_TRAFFIC_ID;
    }

    @Override
    public int getUpdstmp() {
        return UPDSTMP_TRAFFIC_ID;
    }

    @Override
    public int getValue() {
        return VALUE_TRAFFIC_ID;
    }
}
