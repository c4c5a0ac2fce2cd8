/*
 * Reads, writes and prunes rows of the per-application traffic table. Each call fetches the SQLite
 * session from the Database singleton instead of holding one. Both insert methods tag rows with
 * the daily key, and saveAppTraffic stamps them as yyyy-MM-dd text, which the cleanup compares as
 * strings. The integer getters return cursor positions that match the column arrays of the two
 * query methods and the column order of the create statement. The string getters return column
 * names for callers that build their own selections.
 */
package com.zaldeRia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Klasa obs³uguj¹ca tabele zawieraj¹ce iloœæ bytów, które przes³ane/pobrane zosta³y przez aplikacjê.
 */

public class AppsHandler implements IAppsHandler{
	/**
	 * Kept only to reach the Database singleton whenever a session is needed.
	 */
	private Context context;
	public AppsHandler(Context context){
		this.context = context;
	}	
	@Override
	public SQLiteDatabase getSession(){
		// Nothing is cached in this handler, so each method asks the singleton for the session
		// again.
		return Database.getSingletonInstance(context).getSession();
	}	
	
	
	@Override
	public boolean deleteRow(String key) {		
		// The key is passed as a bound argument, so a text key such as "D" matches as a value.
		// Returns true only if at least one row was removed.
		String where = KEY_TRAFFIC_COLUMN + "=?";
		return getSession().delete(DB_TABLE_TRAFFIC,where,new String[]{key}) > 0;		
	}
	
	@Override
	public Cursor getAllNetworkEntries() {
		
		// This order fixes the cursor positions that the integer getters return, from _id at 0 to
		// type at 7.
		String[] columns = new String[] { ID_TRAFFIC_COLUMN, KEY_TRAFFIC_COLUMN, VALUE_SENT_TRAFFIC_COLUMN,
				VALUE_REC_TRAFFIC_COLUMN,UPDSTMP_TRAFFIC_COLUMN,UID_TRAFFIC_COLUMN, COUNT_TRAFFIC_COLUMN, TYPE_TRAFFIC_COLUMN};
		
		// No filter and no ORDER BY, so all rows come back in an order SQLite does not fix; the
		// caller closes the cursor.
		return getSession().query(DB_TABLE_TRAFFIC, columns, null, null,
				null, null, null);		
	}
	
	@Override
	public Cursor getNetworkEntry(String selection) {
		String[] columns = new String[] { ID_TRAFFIC_COLUMN, KEY_TRAFFIC_COLUMN, VALUE_SENT_TRAFFIC_COLUMN,
				VALUE_REC_TRAFFIC_COLUMN, UPDSTMP_TRAFFIC_COLUMN,UID_TRAFFIC_COLUMN, COUNT_TRAFFIC_COLUMN, TYPE_TRAFFIC_COLUMN};
		// The leading true requests DISTINCT rows. The selection is used as given with no bound
		// arguments, so values must already be written into it, and null returns the whole table.
		return getSession().query(true,DB_TABLE_TRAFFIC, columns, selection,
				null, null, null, null, null);
	}
	
	@Override
	public Cursor getRawNetworkEntry(String rawQuery) {		
		// Column positions follow the caller's SELECT, not the index getters of this class.
		return getSession().rawQuery(rawQuery, null);
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
	 */
	@Override
	public long saveAppTraffic(long sent, long received, String count, String uid, String type) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TRAFFIC_COLUMN, ROW_TODAY_TRAFFIC);
		// The byte counts go into TEXT columns, so SQLite stores them as text.
		initialValues.put(VALUE_SENT_TRAFFIC_COLUMN,sent);
		initialValues.put(VALUE_REC_TRAFFIC_COLUMN, received);
		initialValues.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
		initialValues.put(UID_TRAFFIC_COLUMN,uid );
		initialValues.put(COUNT_TRAFFIC_COLUMN,count);
		initialValues.put(TYPE_TRAFFIC_COLUMN,type);
		return getSession().insert(DB_TABLE_TRAFFIC, null, initialValues);
	}
	
	/**
	 * Builds the same row as saveAppTraffic but takes the stamp from the caller; it should be
	 * yyyy-MM-dd text so it orders correctly against the cutoff in deleteAllFormerData.
	 */
	@Override
	public long saveAppTrafficWithDate(long sent, long received, String count, String uid, String date, String type) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TRAFFIC_COLUMN, ROW_TODAY_TRAFFIC);
		initialValues.put(VALUE_SENT_TRAFFIC_COLUMN,sent);
		initialValues.put(VALUE_REC_TRAFFIC_COLUMN, received);
		initialValues.put(UPDSTMP_TRAFFIC_COLUMN, date);
		initialValues.put(UID_TRAFFIC_COLUMN,uid );
		initialValues.put(COUNT_TRAFFIC_COLUMN,count);
		initialValues.put(TYPE_TRAFFIC_COLUMN,type);		
		return getSession().insert(DB_TABLE_TRAFFIC, null, initialValues);
	}
	
	@Override
	public boolean updateAppTraffic(String rowId, long sent, long received) {
		// rowId is joined into the clause unquoted, so it must be the numeric _id as text; for
		// example "42" gives _id=42.
		String where =  ID_TRAFFIC_COLUMN + "=" + rowId ;
		ContentValues arg = new ContentValues();
		arg.put(VALUE_SENT_TRAFFIC_COLUMN,sent);
		arg.put(VALUE_REC_TRAFFIC_COLUMN, received);
		// Each update also moves the stamp to today, so the row survives the next 30-day cleanup.
		arg.put(UPDSTMP_TRAFFIC_COLUMN, pattern.format(new Date()));
		// True only when a row with that id existed and was changed.
		return getSession().update(DB_TABLE_TRAFFIC, arg, where, null) > 0;
	}
	
	@Override
	public void deleteAllAppsTraffic() {
		// A null where clause removes every row in the table.
		getSession().delete(AppsHandler.DB_TABLE_TRAFFIC, null, null);
	}
	
	@Override
	public void deleteAllFormerData(){
		Date dateNow = new Date( );
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(dateNow);
		// Adding -30 to DAY_OF_YEAR rolls the month and year back as needed, so a day early in
		// January lands in the previous December.
		calendar.add(Calendar.DAY_OF_YEAR,-30);
		Date historyDate = calendar.getTime();
		String historyDateStr = pattern.format(historyDate);
		//sprawdzenie czy data zawiera cyfry; jesli nie - zostaje 1000 najnowszych wpisow
		if(historyDateStr.contains("1") || historyDateStr.contains("2") || historyDateStr.contains("3") || historyDateStr.contains("4") || historyDateStr.contains("5")
				|| historyDateStr.contains("6") || historyDateStr.contains("7") || historyDateStr.contains("8") || historyDateStr.contains("9") || historyDateStr.contains("0")){			
			// Both sides are zero-padded yyyy-MM-dd text, so string order matches date order, and
			// the strict < keeps rows stamped on the cutoff day itself.
			getSession().delete(AppsHandler.DB_TABLE_TRAFFIC, AppsHandler.UPDSTMP_TRAFFIC_COLUMN+"<'"+historyDateStr+"'", null);
		}else{
			// The inner query lists ids from highest to lowest, LIMIT keeps the first 1000, and
			// every row outside that set is deleted, so a table of 1500 rows is cut to its 1000
			// highest ids.
			getSession().delete(AppsHandler.DB_TABLE_TRAFFIC,
					AppsHandler.ID_TRAFFIC_COLUMN+" not in "
					+" (SELECT "+AppsHandler.ID_TRAFFIC_COLUMN+" FROM (SELECT "+AppsHandler.ID_TRAFFIC_COLUMN+" from "+AppsHandler.DB_TABLE_TRAFFIC+" ORDER BY "+AppsHandler.ID_TRAFFIC_COLUMN+" DESC) "
					+"LIMIT 1000)", null);
		}
	}
	
	@Override
	public int getId() {	
		return ID_TRAFFIC_ID;
	}

	/**
	 * Positions refer to cursors from getAllNetworkEntries and getNetworkEntry; getSentKey and
	 * getValueSent both give 2, and getRecKey and getValueRec both give 3.
	 */
	@Override
	public int getSentKey() {		
		return VALUE_SENT_TRAFFIC_ID;
	}

	@Override
	public int getRecKey() {
		return VALUE_REC_TRAFFIC_ID;
	}

	@Override
	public int getUpdstmp() {
		return UPDSTMP_TRAFFIC_ID;
	}

	@Override
	public int getUID(){
		return UID_TRAFFIC_ID;
	}
	

	public int getType() {
		return TYPE_TRAFFIC_ID;
	}
	
	@Override
	public int getValueRec() {
		return VALUE_REC_TRAFFIC_ID;
	}

	@Override
	public int getValueSent() {
		return VALUE_SENT_TRAFFIC_ID;
	}
	
	/**
	 * Column names for building selection strings, such as the one passed to getNetworkEntry.
	 */
	@Override
	public String getColumnID() {
		return ID_TRAFFIC_COLUMN;
	}

	@Override
	public String getColumnKey() {
		return KEY_TRAFFIC_COLUMN;
	}

	@Override
	public String getColumnValueSent() {		
		return VALUE_SENT_TRAFFIC_COLUMN;
	}

	@Override
	public String getColumnValueRec() {
		return VALUE_REC_TRAFFIC_COLUMN;
	}

	@Override
	public String getColumnUpdstmp() {
		return UPDSTMP_TRAFFIC_COLUMN;
	}
	
	@Override
	public String getColumnType() {
		return TYPE_TRAFFIC_COLUMN;
	}
	
	@Override
	public int getCount() {		
		return COUNT_TRAFFIC_ID;
	}
	
	@Override
	public String getColumnCount() {
		return COUNT_TRAFFIC_COLUMN;
	}
	
	/**
	 * Nazwa tabeli z danymi o aplikacjach.
	 */
	public static final String DB_TABLE_TRAFFIC = "Apptraffic";
	
	/**
	 * Kolumna klucza wiersza
	 */
	private static final String KEY_TRAFFIC_COLUMN = "key";
	/**
	 * Each options string follows its column name in DB_CREATE_APP_TRAFFIC.
	 */
	private static final String KEY_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	/**
	 * Each *_ID value equals the column's position in the create statement and in the query
	 * arrays; changing one order without the others makes the getters point at the wrong column.
	 */
	private static final int KEY_TRAFFIC_ID = 1;
	
	
	/**
	 * Wartosc wyslanych bajtów
	 */
	private static final String VALUE_SENT_TRAFFIC_COLUMN = "valuesent";
	private static final String VALUE_SENT_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	private static final int VALUE_SENT_TRAFFIC_ID = 2;
	
	/**
	 * Wartosc odebranych bajtów
	 */
	private static final String VALUE_REC_TRAFFIC_COLUMN = "valuerec";
	private static final String VALUE_REC_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	private static final int VALUE_REC_TRAFFIC_ID = 3;
	
	/**
	 * Data aktualizacji
	 */
	private static final String UPDSTMP_TRAFFIC_COLUMN = "updstmp";
	/**
	 * DATE gives the column numeric affinity, but yyyy-MM-dd text is not a valid number, so SQLite
	 * keeps it as text, and the string comparison in deleteAllFormerData depends on that.
	 */
	private static final String UPDSTMP_TRAFFIC_OPTIONS ="DATE NOT NULL";
	private static final int UPDSTMP_TRAFFIC_ID = 4;
	
	/**
	 * Kolumna uid aplikacji.
	 */
	private static final String UID_TRAFFIC_COLUMN = "uid";
	private static final int UID_TRAFFIC_ID = 5;
	private static final String	UID_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	
	/**
	 * Licznik
	 */
	private static final String COUNT_TRAFFIC_COLUMN = "count";
	private static final int COUNT_TRAFFIC_ID = 6;
	private static final String	COUNT_TRAFFIC_OPTIONS = "TEXT NOT NULL";	

	/**
	 * Typ danych
	 */
	private static final int TYPE_TRAFFIC_ID = 7;
	private static final String	TYPE_TRAFFIC_COLUMN = "type";
	private static final String	TYPE_TRAFFIC_OPTIONS = "TEXT NOT NULL";
	
	/**
	 * Id wiersza
	 */
	private static final int ID_TRAFFIC_ID = 0;
	private static final String	ID_TRAFFIC_COLUMN = "_id";
	/**
	 * AUTOINCREMENT makes ids keep rising without reuse, so the 1000-highest-id fallback keeps the
	 * most recently inserted rows.
	 */
	private static final String	ID_TRAFFIC_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
	
	/**
	 * Polecenie tworzace tabele zuzycia ruchu dla aplikacji
	 */
	static final String DB_CREATE_APP_TRAFFIC =
			"create table "+DB_TABLE_TRAFFIC+" ("
			+ID_TRAFFIC_COLUMN + " " + ID_TRAFFIC_OPTIONS
			+", "+KEY_TRAFFIC_COLUMN+ " " + KEY_TRAFFIC_OPTIONS	
			+", "+VALUE_SENT_TRAFFIC_COLUMN+ " " + VALUE_SENT_TRAFFIC_OPTIONS
			+", "+VALUE_REC_TRAFFIC_COLUMN+ " " + VALUE_REC_TRAFFIC_OPTIONS
			+", "+UPDSTMP_TRAFFIC_COLUMN+ " " + UPDSTMP_TRAFFIC_OPTIONS
			+", "+UID_TRAFFIC_COLUMN+ " " + UID_TRAFFIC_OPTIONS
			+", "+COUNT_TRAFFIC_COLUMN+ " " + COUNT_TRAFFIC_OPTIONS
			+", "+TYPE_TRAFFIC_COLUMN+ " " + TYPE_TRAFFIC_OPTIONS
			+");";
	
	/**
	 * Wartosc klucza dla dziennego ruchu
	 */
	private static final String ROW_TODAY_TRAFFIC = "D";
	
	/**
	 * Zero-padded year, month and day, so stamps sort as text in date order.
	 */
	private static final SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd");
	
}
