/*
 * Wraps one SQLite database of eight content tables behind generic insert, query, update and
 * delete helpers. Each table has a name constant, a number constant and a row in tables. The
 * number picks the column list, whose first entry is always the sr_no key, so callers pass both
 * the table name and its number. A caller creates the object, calls open to get a writable
 * database, runs its operations and then calls close. Cursors return columns in the order of the
 * table's row in tables.
 */
package com.drasaria.jainacharya;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppDatabase {
	// database version
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "jainacharya";
	// table no
	static final int Youtube_Int=0,GPS_Int=1,Images_Int=2,Notification_Int=3,Books_Int=4,Camps_Int=5,Audios_Int=6,PDF_Int=7;
	// table names
	static final String Youtube_table="tbl_youtube",GPS_table="tbl_gps",Images_table="tbl_images",Notification_table="tbl_notification"
	,Books_table="tbl_books",Camps_table="tbl_camps",Audios_table="tbl_audios",PDF_table="tbl_pdf";
	// CREATE Table sql
	private static final String TABLE_1_CREATE = "CREATE TABLE IF NOT EXISTS tbl_youtube (sr_no integer primary key autoincrement,"
			+ "u_id integer, title text, description text, date text ,status text );";

	private static final String TABLE_2_CREATE = "CREATE TABLE IF NOT EXISTS tbl_gps (sr_no integer primary key autoincrement,"
			+ "s_id integer, name text, address text, message text, lat_lng text, created_date text,created_by text, till_date text "
			+ " );";

	private static final String TABLE_3_CREATE = "CREATE TABLE IF NOT EXISTS tbl_images (sr_no integer primary key autoincrement,"
			+ "s_id integer, type text, title text, image_link text);";

	private static final String TABLE_4_CREATE = "CREATE TABLE IF NOT EXISTS tbl_notification (sr_no integer primary key autoincrement,"
			+ "s_id integer, type text, title text, message text, image text, date text, msg_by text "
			+ ");";

	private static final String TABLE_5_CREATE = "CREATE TABLE IF NOT EXISTS tbl_books (sr_no integer primary key autoincrement,"
			+ "s_id integer, type text, title text,image text, pages text, price text,description text "
			+ ");";
	
	private static final String TABLE_6_CREATE = "CREATE TABLE IF NOT EXISTS tbl_camps (sr_no integer primary key autoincrement,"
			+ "s_id integer, title text, description text, url text, email text, mobile text ,from_date text, to_date text);";

	private static final String TABLE_7_CREATE = "CREATE TABLE IF NOT EXISTS tbl_audios (sr_no integer primary key autoincrement,"
			+ "s_id integer, name text, type text, audio_link text);";
	
	private static final String TABLE_8_CREATE = "CREATE TABLE IF NOT EXISTS tbl_pdf (sr_no integer primary key autoincrement,"
			+ "s_id integer, type text, title text, file_name text, p_date text);";
	
	/**
	 * Each row lists one table's columns in CREATE order, sr_no first. createAlert and updateAlert
	 * map values[i] to entry i+1, and queries return columns in this order, so cursor index n is
	 * entry n; for tbl_audios, index 2 is name and 4 is audio_link.
	 */
	static String[][] tables = {
		{"sr_no","u_id", "title", "description", "date", "status"},
		{"sr_no", "s_id", "name", "address", "message", "lat_lng", "created_date","created_by", "till_date"},
		{"sr_no", "s_id", "type", "title", "image_link"},
		{"sr_no", "s_id", "type", "title", "message","image", "date", "msg_by"},
		{"sr_no", "s_id", "type", "title", "image","pages", "price","description"},
		{"sr_no", "s_id", "title", "description", "url", "email", "mobile","from_date", "to_date"},
		{"sr_no", "s_id", "name", "type", "audio_link"},
		{"sr_no", "s_id", "type", "title","file_name", "p_date"}		
	};
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context ctx) {
			super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_1_CREATE);
			db.execSQL(TABLE_2_CREATE);
			db.execSQL(TABLE_3_CREATE);
			db.execSQL(TABLE_4_CREATE);
			db.execSQL(TABLE_5_CREATE);
			db.execSQL(TABLE_6_CREATE);
			db.execSQL(TABLE_7_CREATE);
			db.execSQL(TABLE_8_CREATE);
		}

		/**
		 * Rerunning the CREATE IF NOT EXISTS statements adds any table missing from the stored
		 * database and leaves existing tables and their rows as they are, so existing tables keep
		 * their columns across a version change.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	private Context HCtx = null;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase sqLiteDb;

	public AppDatabase(Context ctx) {
		this.HCtx = ctx;
	}

	/**
	 * getWritableDatabase creates the file and runs onCreate on first use, or onUpgrade when the
	 * stored version is below DATABASE_VERSION, and throws if the database cannot be opened. Every
	 * method other than the constructor and close uses the database opened here; returning this
	 * lets open be chained onto the constructor.
	 */
	public AppDatabase open() throws SQLException {
		dbHelper = new DatabaseHelper(HCtx);
		sqLiteDb = dbHelper.getWritableDatabase();
		return this;
	}
	
 	public void cleanTable(int tableNo){
 		// A tableNo outside 0 to 7 matches no case and deletes nothing.
 		switch (tableNo) {
		case Youtube_Int:
			sqLiteDb.delete(Youtube_table, null, null);
			break;
		case GPS_Int:
			sqLiteDb.delete(GPS_table, null, null);
			break;		
		case Images_Int:
			sqLiteDb.delete(Images_table, null, null);
			break;
		case Notification_Int:
			sqLiteDb.delete(Notification_table, null, null);
			break;
		case Books_Int:
			sqLiteDb.delete(Books_table, null, null);
			break;
		case Camps_Int:
			sqLiteDb.delete(Camps_table, null, null);
			break;			
		case Audios_Int:
			sqLiteDb.delete(Audios_table, null, null);
			break;
		case PDF_Int:
			sqLiteDb.delete(PDF_table, null, null);
			break;			
		}
	}
	
	public void cleanAudiosTableWhere(String type){
		// The argument goes into the clause as written, so a type of 2 becomes the condition
		// type=2.
		sqLiteDb.delete(Audios_table, "type="+type, null);
	}
	
	public void cleanYoutubeTable(String u_id){
		sqLiteDb.delete(Youtube_table, "u_id="+u_id, null);
	}
	public void cleanPDFTable(String type){
		sqLiteDb.delete(PDF_table, "type="+type, null);
	}
	
	public void close() {
		dbHelper.close();
	}

	/**
	 * values holds the columns after sr_no in table order, or a prefix of them; more values than
	 * columns indexes past the row and throws ArrayIndexOutOfBoundsException. For Audios_Int,
	 * {s_id, name, type, link} fill columns 1 to 4 and autoincrement assigns sr_no. insert returns
	 * the new row id, or -1 on failure.
	 */
	public synchronized long createAlert(String DATABASE_TABLE,int tableNo,String[] values) {
		ContentValues vals = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			vals.put(tables[tableNo][i+1], values[i]);
		}
		return sqLiteDb.insert(DATABASE_TABLE, null, vals);
	}

	public synchronized boolean deleteAlert(String DATABASE_TABLE,int tableNo,String whereCause) {
		// A null where clause deletes every row; the result is true when at least one row was
		// removed.
		return sqLiteDb.delete(DATABASE_TABLE, whereCause, null) > 0;
	}
 
	 
	public boolean deleteAlert(String DATABASE_TABLE,int tableNo,long rowId) {
		// Column 0 of every row in tables is sr_no, so this deletes by primary key.
		return sqLiteDb.delete(DATABASE_TABLE, tables[tableNo][0] + "=" + rowId,
				null) > 0;
	}

	/**
	 * Rows come back ordered by sr_no, which is insertion order. If the query throws, the message
	 * is logged and null is returned, so callers must check for null.
	 */
	public synchronized Cursor fetchAllAlerts(String DATABASE_TABLE,int tableNo) {
		   Cursor c=null;
		   try {
			   c=sqLiteDb.query(DATABASE_TABLE, tables[tableNo], null, null, null,
				null, "sr_no");  
		   } catch (Exception e) {		
			Log.d("yo", e.getMessage());
		}
		   return c;
	}

	public synchronized Cursor fetchAlert(String DATABASE_TABLE,int tableNo,
			long rowId) throws SQLException {
		// The cursor is left on its row if the sr_no matched, or is empty with getCount 0 if it
		// did not.
		Cursor ret = sqLiteDb.query(DATABASE_TABLE, tables[tableNo], tables[tableNo][0]
				+ "=" + rowId, null, null, null, null);
		if (ret != null) {
			ret.moveToFirst();
		}
		return ret;
	}

	public synchronized Cursor fetchAlertWhere(String DATABASE_TABLE,int tableNo,String where,String order)
			throws SQLException {
		// where and order go straight to SQLite; null for either means no filter or no set order.
		// The cursor is moved to its first row before it is returned.
		Cursor ret = sqLiteDb.query(DATABASE_TABLE, tables[tableNo], where, null, null, null, order);
		if (ret != null) {
			ret.moveToFirst();
		}
		return ret;
	}
	public synchronized Cursor fetchAlertWhereLimit(String DATABASE_TABLE,int tableNo,String where,String order,String limit)
			throws SQLException {
		// limit is SQL LIMIT text, such as "10", or "5,10" to skip five rows and return ten.
		Cursor ret = sqLiteDb.query(DATABASE_TABLE, tables[tableNo], where,null, null, null, order,limit);
		if (ret != null) {
			ret.moveToFirst();
		}
		return ret;
	}

	public boolean updateAlert(String DATABASE_TABLE,int tableNo,long rowId, String[] values) {
		boolean ret = false;
		ContentValues vals = new ContentValues();
		for (int i = 0; i < values.length; i++) {
			vals.put(tables[tableNo][i+1], values[i]);
		}		
		// True only when a row with this sr_no existed and was updated.
		ret = sqLiteDb.update(DATABASE_TABLE, vals, tables[tableNo][0] + "=" + rowId, null) > 0;
		return ret;
	}
	
	public boolean updateAlerts(String DATABASE_TABLE,int tableNo, ContentValues cv, int id) {		
		return sqLiteDb.update(DATABASE_TABLE, cv, "sr_no="+id, null) > 0;
	}
		
	public boolean updateAlertWhere(String DATABASE_TABLE,int tableNo, ContentValues cv,String where) {
		boolean ret = false;
		try {
			// Exceptions are caught and printed, so a failed update returns false just like an
			// update that matched no rows.
			ret=sqLiteDb.update(DATABASE_TABLE, cv, where, null) > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return ret;
	}
}
