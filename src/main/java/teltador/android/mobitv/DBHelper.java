package teltador.android.mobitv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

// Utility class for performing operations on datacollection.db
// 1. Insert a new station record
// 2. update a station record
// 3. select all station records
// 4. Delete a station record from data base

public class DBHelper extends SQLiteOpenHelper {

	private static final String KEY_NAME = "recordid";
	private static final String TABLE_NAME = "stations";	
	private static final String DB_NAME = "datacollection.db";

	private static final int DATABASE_VERSION = 1;
	
	private final Context myContext;
	private SQLiteDatabase db;

	// Constructor
	public DBHelper(Context context) {
		
		// Opening a writable handle here runs onCreate on first use, so the stations table exists
		// before insert, update or delete run.
		super(context, DB_NAME, null, DATABASE_VERSION);		
		this.myContext = context;
		db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order id, recordid, station, employees, description must match the positional
		// VALUES list in insert.
		db.execSQL("create table "  + TABLE_NAME + "( " +
				"id integer primary key autoincrement, " + 
				" recordid text not null," +
				"station text not null, " + 
				"employees text not null, " + 
				"description text not null" +
				") ");
	}

	/**
	 * Raising DATABASE_VERSION calls this, which leaves the existing schema and rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	}


	// Creates a empty database on the system and rewrites it with your own database.
	public void createDataBase() throws IOException {
		
		// Copies the bundled asset only when the helper's database file can't be opened. A copy
		// failure is rethrown as an Error, not as an IOException.
		boolean dbExist = checkDataBase();
		if(!dbExist){
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}		
	}	

	// Check if the database already exist to avoid re-copying the file each time you open the application.
	private boolean checkDataBase() {
		
		// Any SQLiteException while opening counts as "absent". The probe handle is closed at once
		// either way.
		SQLiteDatabase checkDB = null;
		
		try{
			String myPath = myContext.getDatabasePath(DB_NAME).getPath();
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);						
		}
		catch(SQLiteException e){
		}		
		if(checkDB != null){
			checkDB.close();
		}		
		return checkDB != null;
		
	}

	// Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
	// This is done by transferring byte stream.
	private void copyDataBase() throws IOException{

		//Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = myContext.getDatabasePath(DB_NAME).getPath();
		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		//transfer bytes from the input file to the output file
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1024-byte chunks until read returns -1 at end of stream.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

	    //Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDataBase() throws SQLException{	
		String myPath = myContext.getDatabasePath(DB_NAME).getPath();
		// Replaces the writable handle opened in the constructor with a read-only one, so later
		// writes through db throw.
		db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);		
	}

	@Override
	public synchronized void close() {	    
		// Closes the handle held in db first, then whatever the helper itself holds open.
		if(db != null)
			db.close();	    
		super.close();	
	}	
	
	public SQLiteDatabase getDb() {		
		return db;
	}		
	
	public void insert(String recordid, String station, String employees, String description) {				
		// The new id is one above the current maximum. The four strings fill recordid, station,
		// employees and description in that order. String.valueOf turns a null argument into the
		// text "null".
		db.execSQL("INSERT INTO "
				+ TABLE_NAME
				+ " values ((SELECT max(id) FROM "+ TABLE_NAME +")+1,?,?,?,?)",
				new Object[] { String.valueOf(recordid), String.valueOf(station),
						String.valueOf(employees), String.valueOf(description) });

	}
	
	public void update(String recordid, String station, String employees, String description) {
		ContentValues values = new ContentValues();		
		values.put("station", station);
		values.put("employees", employees);
		values.put("description", description);

		// Matches on recordid, not id. Every row sharing that recordid is changed, and nothing
		// happens when none matches.
		db.update(TABLE_NAME, values, KEY_NAME + "=?", new String[] {recordid});
	}

	public void deleteAll() {		
		db.delete(TABLE_NAME, null, null);
	}

	public void deleteRecord(String recordid) {		
		// Removes every row whose recordid equals the argument.
		db.delete(TABLE_NAME, KEY_NAME + "=?", new String[] { recordid });
	}	
	
	public Cursor cursorSelectAll(){
		
		// Rows are ordered by station, and the caller must close the returned cursor.
		Cursor cursor = db.query(TABLE_NAME, 
				new String[] { "recordid", "station", "employees", "description"}, 
				null, null, null, null, 
				"station");
		return cursor;
	}
		
	public ArrayList<TVChannel> listSelectAll() {
		
		ArrayList<TVChannel> records = new ArrayList<TVChannel>();		
		
		Cursor cursor = db.query(TABLE_NAME, 
				new String[] { "recordid", "station", "employees", "description"}, 
				null, null, null, null, 
				"recordid");
		
		if (cursor.moveToFirst()) {
			do {				
				TVChannel record = new TVChannel();
				record.channelid = cursor.getString(0);
				record.name = cursor.getString(1);
				record.desc = cursor.getString(3);
				records.add(record);
			} while (cursor.moveToNext());
		}
		
		// avoid resource leaks
		if (cursor != null && !cursor.isClosed()) {
		    cursor.close();
		}

		return records;
	}	

}
