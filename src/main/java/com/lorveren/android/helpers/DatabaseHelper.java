/*
 * Manages one SQLite database holding an images table and an albums table, and shares one
 * connection held in static fields among all callers. getInstance must run first, because the
 * static open methods use the helper it stores. openForWrite and openForRead switch the shared
 * connection's mode when needed and count each open. closeDB lowers that count and closes the
 * connection only when it reaches zero. beginTransactions and endTransactions act on whichever
 * connection is currently shared.
 */
package com.lorveren.android.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "kindred.db";
	/**
	 * Raising this value makes onUpgrade drop and recreate both tables, so every cached row is
	 * lost.
	 */
	private static final int DATABASE_VERSION = 4; // change as DB changes
	
	Context context;

	public static final String TABLE_IMAGES = "images";
	public static final String COLUMN_INDEX = "index";
	public static final String COLUMN_PAGING = "paging_index";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_THUMB_URL = "thumburl";
	public static final String COLUMN_LARGE_URL = "largeurl";
	public static final String COLUMN_ALBUM_ID = "albumid";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DATETAKEN = "datetaken";
	public static final String COLUMN_MIME_TYPE = "mime_type";
	public static final String COLUMN_ORIENT = "orient";
	public static final String COLUMN_SOURCE = "datasource";
	public static final String COLUMN_TAGS = "fb_tags";
	
	public static final String TABLE_ALBUMS = "albums";
	public static final String COLUMN_ALBUM_NAME = "albumname";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_COUNT = "count";
	public static final String COLUMN_MODIFIED = "modified";
	
	// Database creation sql statement
	private static final String DATATABLE_IMAGE_CREATE =
		"create table " + TABLE_IMAGES + 
		"(" + 
		COLUMN_ID + " text not null, " + 
		COLUMN_TITLE + " text not null, " +
		COLUMN_DATETAKEN + " integer not null, " +
		COLUMN_MIME_TYPE + " text not null, " +
		COLUMN_ORIENT + " integer not null, " +
		COLUMN_SOURCE + " text not null, " +
		COLUMN_LARGE_URL + " text null, " +
		COLUMN_THUMB_URL + " text null, " +
		COLUMN_ALBUM_ID + " text null, " +
		COLUMN_TAGS + " text null, " +
		"PRIMARY KEY (" + COLUMN_ID + ", " + COLUMN_ALBUM_ID + ")" +
		");";
	
	/**
	 * Album rows are keyed by id plus source, so one id can appear once per source. Image rows are
	 * keyed by id plus album id, so one image can belong to several albums.
	 */
	private static final String DATATABLE_ALBUM_CREATE = 
		"create table " + TABLE_ALBUMS + 
		"(" +
		COLUMN_ID + " text not null, " + 
		COLUMN_ALBUM_NAME + " text not null, " +
		COLUMN_URL + " text not null, " +
		COLUMN_SOURCE + " text not null, " +
		COLUMN_COUNT + " integer not null, " +
		COLUMN_MODIFIED + " integer not null, " +
		COLUMN_PAGING + " text null," +
		"PRIMARY KEY (" + COLUMN_ID + ", " + COLUMN_SOURCE + ")" +
		");";
	
	/**
	 * State shared by the whole process: the helper from the first getInstance call, the shared
	 * connection, and how many opens are still outstanding.
	 */
	static DatabaseHelper dbHelper = null;
	static SQLiteDatabase db;
	static int numConnections = 0;
	
	/**
	 * Only the first call's context is used; later calls return the same helper even when they
	 * pass a different context.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (dbHelper == null) {
			numConnections = 0;
			dbHelper = new DatabaseHelper(context);
		}
		return dbHelper;
	}

	/**
	 * Makes a read-only shared connection writable in place, so a reader holding it keeps it. Every
	 * call must be paired with closeDB, or the connection is never closed.
	 */
	public static SQLiteDatabase openForWrite() {
		if ((db != null) && (db.isOpen())) {
			if (db.isReadOnly()) {
				db = dbHelper.getWritableDatabase();
			}
		}
		else {
			db = dbHelper.getWritableDatabase();
		}
		// The count rises on every call, even when the existing connection is reused, so two opens
		// need two closeDB calls before the connection closes.
		numConnections += 1;
		return db;
	}

	/**
	 * Mirror of openForWrite: a writable shared connection is kept open, as it serves reads too.
	 */
	public static SQLiteDatabase openForRead() {
		if ((db != null) && (db.isOpen())) {
			if (!db.isReadOnly()) {
				db = dbHelper.getReadableDatabase();
			}
		}
		else {
			db = dbHelper.getReadableDatabase();
		}
		numConnections += 1;
		return db;
	}

	public static void beginTransactions() {
		if ((db != null) && (db.isOpen()))
			db.beginTransaction();
	}
	
	public static void endTransactions() {
		if ((db != null) && (db.isOpen())) {
			// Success is marked unconditionally, so everything done since beginTransactions is
			// committed when the transaction ends.
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
	
	public static void closeDB() {
		// A surplus call takes the count to zero or below, which closes the connection and resets
		// the count to zero rather than letting it go negative.
		numConnections -= 1;
		if (numConnections <= 0) {
			db.close();
			numConnections = 0;
		}
	}
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	public void clean_up() {
		context = null;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		try {
			database.execSQL(DATATABLE_IMAGE_CREATE);
			database.execSQL(DATATABLE_ALBUM_CREATE);
		}
		catch (SQLiteException e) {
			Log.i(DatabaseHelper.class.getName(), e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUMS);
		onCreate(db);
	}

}
