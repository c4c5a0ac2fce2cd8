/*
 * Declares the Traffic table operations that NetworkHandler implements. These are inserting day,
 * week and month totals for an entity, updating them, deleting by key or by type, and cursor
 * queries. Getters pair column names with cursor positions.
 */
package com.zaldeRia.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldeRia.base.TrafficUnit;
import com.zaldeRia.interfaces.IEntity;

public interface INetworkHandler {

    SQLiteDatabase getSession();

    long saveNetwork(TrafficUnit unit);

    long saveDayNetwork(IEntity entity, String type);

    long saveWeekNetwork(IEntity entity, String type);

    long saveMonthNetwork(IEntity entity, String type);

    /**
     * NetworkHandler matches the rowId argument of these updates against _id, not the key column.
     */
    boolean updateDayNetwork(String rowId, IEntity entity);

    boolean updateWeekNetwork(String rowId, IEntity entity);

    boolean updateMonthNetwork(String rowId, IEntity entity);

    /**
     * NetworkHandler removes every row whose key column equals this value, not one row by _id.
     */
    boolean deleteRow(String key);

    void deleteAllNetworks();

    Cursor getAllNetworkEntries();

    Cursor getNetworkEntry(String selection);

    Cursor getRawNetworkEntry(String rawQuery);

    long saveDay(long value, String count, String type);

    boolean updateDay(String rowId, long value);

    /**
     * NetworkHandler deletes all rows whose type is neither M nor W.
     */
    void deleteAllHotspots();

    String getColumnID();

    String getColumnKey();

    String getColumnValue();

    String getColumnUpdstmp();

    String getColumnCount();

    String getColumnType();

    int getId();

    int getKey();

    int getValue();

    int getUpdstmp();

    int getCount();

    int getType();
}
