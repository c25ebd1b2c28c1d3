/*
 * Checks AppDatabase against Robolectric's application context. The first test writes audio rows
 * with createAlert, reads them back through filtered, ordered and limited queries, then updates
 * and deletes them. The second test builds a version-1 database by hand and opens it through
 * AppDatabase, so the upgrade path must keep the stored audio row and leave a readable books
 * table.
 */
package com.drasaria.jainacharya;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The local store every list reads: values to columns, where, order and limit, update, delete.
 */
public class AppDatabaseTest extends AppTestSupport {

	@Test
	public void valuesMapToColumnsAndQueriesFilterOrderAndLimit() {
		AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication()).open();
		// Values are positional: the asserts below show they land in s_id, name, type and
		// audio_link in that order, while column 0, sr_no, is filled by the table.
		db.createAlert(AppDatabase.Audios_table, AppDatabase.Audios_Int, new String[] { "5", "Stavan", "3", "a.mp3" });
		db.createAlert(AppDatabase.Audios_table, AppDatabase.Audios_Int, new String[] { "6", "Aarti", "3", "b.mp3" });
		db.createAlert(AppDatabase.Audios_table, AppDatabase.Audios_Int, new String[] { "7", "Bhajan", "1", "c.mp3" });

		// "type=3" matches Stavan and Aarti, and name ASC puts Aarti first; the cursor is read
		// without moveToFirst, so this relies on fetchAlertWhere leaving it on the first row.
		Cursor c = db.fetchAlertWhere(AppDatabase.Audios_table, AppDatabase.Audios_Int, "type=3", "name ASC");
		assertEquals(2, c.getCount());
		assertEquals("Aarti", c.getString(c.getColumnIndex("name")));
		assertEquals(6, c.getInt(c.getColumnIndex("s_id")));
		assertEquals("b.mp3", c.getString(c.getColumnIndex("audio_link")));
		c.close();

		// sr_no DESC puts the later insert, Aarti, ahead of Stavan, and the limit text " 0,1"
		// (offset 0, count 1) keeps only that row.
		c = db.fetchAlertWhereLimit(AppDatabase.Audios_table, AppDatabase.Audios_Int, "type=3", "sr_no DESC", " 0,1");
		assertEquals(1, c.getCount());
		assertEquals("Aarti", c.getString(2));
		// Column 0 is the row key that updateAlert and fetchAlert take below.
		long srNo = c.getLong(0);
		c.close();

		// The shorter array still maps from s_id onward, so "Mangal Aarti" becomes the name read
		// back at column 2.
		assertTrue(db.updateAlert(AppDatabase.Audios_table, AppDatabase.Audios_Int, srNo, new String[] { "6", "Mangal Aarti" }));
		assertEquals("Mangal Aarti", db.fetchAlert(AppDatabase.Audios_table, AppDatabase.Audios_Int, srNo).getString(2));

		// Removes both type-3 rows, leaving only Bhajan with s_id 7.
		db.cleanAudiosTableWhere("3");
		assertEquals(1, db.fetchAllAlerts(AppDatabase.Audios_table, AppDatabase.Audios_Int).getCount());
		assertTrue(db.deleteAlert(AppDatabase.Audios_table, AppDatabase.Audios_Int, "s_id=7"));
		// The row is already gone, so the second delete matches nothing and reports false.
		assertFalse(db.deleteAlert(AppDatabase.Audios_table, AppDatabase.Audios_Int, "s_id=7"));
		db.close();
	}

	@Test
	public void upgradeFromVersionOneKeepsTheStoredAudios() {
		Context context = RuntimeEnvironment.getApplication();
		// A raw version-1 database with only tbl_audios, created under the name the test expects
		// AppDatabase to open.
		SQLiteDatabase old = context.openOrCreateDatabase("jainacharya", 0, null);
		old.execSQL("create table tbl_audios (sr_no integer primary key autoincrement,"
				+ "s_id integer, name text, type text, audio_link text);");
		old.execSQL("insert into tbl_audios (s_id, name, type, audio_link) values (5, 'Stavan', '3', 'a.mp3')");
		old.setVersion(1);
		old.close();

		AppDatabase db = new AppDatabase(context).open();
		assertEquals(1, db.fetchAllAlerts(AppDatabase.Audios_table, AppDatabase.Audios_Int).getCount());
		// Version 1 had no books table, so a zero count shows that the upgrade created one.
		assertEquals(0, db.fetchAllAlerts(AppDatabase.Books_table, AppDatabase.Books_Int).getCount());
		db.close();
	}
}
