package teltador.android.mobitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest extends GatewayTestCase {

	@Test
	public void saveDataIsListed() throws Exception {
		MainConsole main = (MainConsole) launch();
		main.saveData("Studio A", "12", "North");
		DBHelper db = new DBHelper(main);
		ArrayList<TVChannel> records = db.listSelectAll();
		assertEquals(1, records.size());
		assertTrue(records.get(0).channelid.startsWith("R"));
		assertEquals("Studio A", records.get(0).name);
		assertEquals("North", records.get(0).desc);
		Cursor cursor = db.cursorSelectAll();
		assertTrue(cursor.moveToFirst());
		assertEquals("12", cursor.getString(2));
		cursor.close();
	}

	@Test
	public void updateDataChangesTheRecord() throws Exception {
		MainConsole main = (MainConsole) launch();
		main.saveData("Studio A", "12", "North");
		DBHelper db = new DBHelper(main);
		String id = db.listSelectAll().get(0).channelid;
		main.updateData(id, "Studio B", "7", "South");
		TVChannel record = db.listSelectAll().get(0);
		assertEquals(id + " Studio B South", record.channelid + " " + record.name + " " + record.desc);
	}

	@Test
	public void deleteRecordAndDeleteAll() throws Exception {
		DBHelper db = new DBHelper(launch());
		db.insert("R1", "One", "1", "a");
		db.insert("R2", "Two", "2", "b");
		db.insert("R2", "Two again", "2", "c");
		db.deleteRecord("R2");
		assertEquals(1, db.listSelectAll().size());
		assertEquals("R1", db.listSelectAll().get(0).channelid);
		db.deleteAll();
		assertEquals(0, db.listSelectAll().size());
	}

	@Test
	public void createDataBaseBringsBackTheBundledOne() throws Exception {
		MainConsole main = (MainConsole) launch();
		DBHelper db = new DBHelper(main);
		db.insert("R1", "One", "1", "a");
		File file = main.getDatabasePath("datacollection.db");
		assertTrue(file.delete());
		db.createDataBase();
		assertTrue(file.exists());
		db.openDataBase();
		assertTrue(db.getDb().isReadOnly());
		assertEquals(0, db.listSelectAll().size());
	}
}
