/*
 * Gives read-only access to a prebuilt SQLite database that ships in the assets, one per interface
 * language. createDataBase copies the language's asset file into the app's data folder when no
 * openable copy exists there. openDataBase then opens that copy, and listQuery returns its rows as
 * column-to-string maps. The SQLiteOpenHelper create and upgrade hooks do nothing.
 */
package com.zenrevo.coltellinosvizzero.library;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SqliteDataManager extends SQLiteOpenHelper {
	private static String DB_NAME = "coltellino.sqlite";
	private String MASK_DB_PATH = "%s/databases/%s/";
	private String RESOURCE_NAME = "";
	private String DB_PATH = "";
	private final Context context;
	private SQLiteDatabase database = null;
	private AppDelegate app;

	
	public SqliteDataManager(Context context) {
		super(context, DB_NAME, null, 1);
		
		this.context = context;
		// The context must be the AppDelegate application object; the language is read only here,
		// so both paths stay fixed for this instance.
		this.app = (AppDelegate)context; 
		
		// For example, data dir /data/user/0/app and language en give DB_PATH
		// /data/user/0/app/databases/en/ and the asset en/coltellino.sqlite.
		DB_PATH = String.format(MASK_DB_PATH, context.getApplicationInfo().dataDir, this.app.getLanguage());
		RESOURCE_NAME = String.format("%s/%s", this.app.getLanguage(), DB_NAME);
	}
	
	public void createDataBase() throws IOException {
		Logger.LogMessage("SqliteDataManager", "createDataBase start");
		
		// A database that cannot be opened counts as missing and is copied again; a copy failure
		// is only logged, so this method returns normally even without a database file.
		boolean dbExist = this.checkDataBase();
		if (!dbExist) {
			this.getReadableDatabase().close();
			try {
				this.copyDataBase();
			}
			catch (IOException e) {
				Logger.LogException("SqliteDataManager", "Error copying database");
			}
		}
		Logger.LogMessage("SqliteDataManager", "createDataBase end");
	}
	
	private boolean checkDataBase() {
		Logger.LogMessage("SqliteDataManager", "checkDataBase start");
		SQLiteDatabase checkDB = null;
		
		try {
			String path = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e) {
			Logger.LogException("SqliteDataManager", e.getMessage());
		} finally {
		    if (checkDB != null)
		    	checkDB.close();
		}
		Logger.LogMessage("SqliteDataManager", "checkDataBase end");
		
		// checkDB stays null only when opening threw, so the result tells whether the open
		// succeeded even though the database was closed again.
		return (checkDB != null);
	}
	
	private void copyDataBase() throws IOException {
		Logger.LogMessage("SqliteDataManager", "copyDataBase start");
		
		InputStream myInput = this.context.getAssets().open(RESOURCE_NAME);
		String outFileName = DB_PATH + DB_NAME;
		
		// The trailing slash is dropped, and mkdirs creates the language folder and any missing
		// folders above it before the output file is opened.
		String trimOut = DB_PATH.substring(0, DB_PATH.length() - 1);		
		File localDb = new File(trimOut);
		
		localDb.mkdirs();
		
		try (myInput; OutputStream myOutput = new FileOutputStream(outFileName)) {
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1 KB chunks until read reports no more bytes; the try block closes both
			// streams.
			while ((length = myInput.read(buffer)) > 0)
				myOutput.write(buffer, 0, length);
			
			myOutput.flush();
		}
		
		Logger.LogMessage("SqliteDataManager", "copyDataBase end");
	}
	
	
	/**
	 * Must run after createDataBase and before listQuery, which reads the database field.
	 */
	public void openDataBase() throws SQLException {
		Logger.LogMessage("SqliteDataManager", "openDataBase start");	
		this.database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		Logger.LogMessage("SqliteDataManager", "openDataBase end");
	}
	
	@Override
	public synchronized void close() {
		Logger.LogMessage("SqliteDataManager", "close start");
		// Closes the database opened by openDataBase, then anything the helper itself opened.
		if (this.database != null)
			this.database.close();
		super.close();
		Logger.LogMessage("SqliteDataManager", "close end");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) { }
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	
	public SQLiteDatabase getSqliteDatabase() {
		return this.database;
	}
	
	/**
	 * Each row becomes a map from column name to that column's value read as a string; for
	 * example, two rows with columns id and name give two maps keyed id and name. A failing query
	 * is logged and yields an empty list.
	 */
	public ArrayList<Object> listQuery(String query, String[] args) {
		ArrayList<Object> res = new ArrayList<Object>();

		Cursor cur = null;
		try {
			cur = this.database.rawQuery(query, args);
		}
		catch (Exception e) {
			Logger.LogException("SqliteDataManager", String.format("listQuery exception: %s", e.getMessage()));
		}
		
		if (cur != null) {
			String[] colnames = cur.getColumnNames();
			// On an empty cursor isAfterLast is already true, so the loop does not run.
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				HashMap<String, Object> obj = new HashMap<String, Object>(colnames.length);
				
				for (String colname : colnames)
					obj.put(colname, cur.getString(cur.getColumnIndex(colname)));
				
				res.add(obj);
				
				cur.moveToNext();
			}
			cur.close();
		}
		return res;
	}
}
