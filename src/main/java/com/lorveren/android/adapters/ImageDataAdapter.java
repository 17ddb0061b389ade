/*
 * Stores and loads image metadata rows in the SQLite "images" table, turning MetaImage objects
 * into ContentValues on write and cursor rows back into MetaImage objects on read. The database
 * handle comes from static DatabaseHelper calls through openForWrite or openForRead, and each data
 * method reopens it when it finds it closed, for instance after close. Writes go through
 * createOrUpdateImage, which checks for an existing row before choosing insert or update. Reads
 * fetch one image by id, the newest image of an album, or all of an album's images newest first.
 * Batches can be wrapped between beginTransactions and endTransactions.
 */
package com.lorveren.android.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorveren.android.MetaImage;
import com.lorveren.android.helpers.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageDataAdapter
{
	/**
	 * Null until openForWrite or openForRead runs; every data method calls isOpen on it, so one of
	 * those must be called before the first query.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	Context context;

	/**
	 * The ten-column projection shared by every query, so each read can look up all the fields a
	 * MetaImage is filled from.
	 */
	private String[] imageColumns;

	// CONSTRUCTOR
	public ImageDataAdapter(Context cxt)
	{
		// save reference to our database helper
		dbHelper = DatabaseHelper.getInstance(cxt);
		context = cxt;

		imageColumns = new String[]
		{ "_id", "title", "datetaken", "orient", "mime_type", "datasource", "largeurl", "thumburl", "albumid", "fb_tags" };
	}

	public void openForWrite() throws SQLException
	{
		db = DatabaseHelper.openForWrite();
	}

	public void openForRead() throws SQLException
	{
		db = DatabaseHelper.openForRead();
	}

	/**
	 * Drops the context reference and passes the rest of the teardown to the helper instance; the
	 * database handle itself is shut by close.
	 */
	public void cleanUp()
	{
		context = null;
		dbHelper.clean_up();
	}

	// ---closes the database---
	public void close()
	{
		// Only the helper's database is closed; db keeps its reference, and the isOpen checks in
		// the data methods reopen it on the next call.
		DatabaseHelper.closeDB();
	}

	public void beginTransactions()
	{
		// Must be followed by endTransactions; both delegate to the static helper rather than to
		// the db field.
		DatabaseHelper.beginTransactions();

	}

	public void endTransactions()
	{
		DatabaseHelper.endTransactions();

	}

	public int createOrUpdateImage(MetaImage img)
	{
		if (!db.isOpen())
			this.openForWrite();

		// An image is found by the table's key, id and album, so a photo in two albums keeps a row in each.
		Cursor found_image = db.query("images", imageColumns, "_id=? AND albumid=?", new String[] { String.valueOf(img.id), String.valueOf(img.albumid) }, null, null, null);

		// Every column is written on both paths, so an update overwrites all ten fields, including
		// _id and albumid with the same values used to find the row.
		ContentValues newImage = new ContentValues();
		newImage.put("_id", img.getId());
		newImage.put("title", img.getTitle());
		newImage.put("orient", img.getOrient());
		newImage.put("mime_type", img.getMimetype());
		newImage.put("datetaken", img.getTaken());
		newImage.put("datasource", img.getSource());
		newImage.put("largeurl", img.getLargeurl());
		newImage.put("thumburl", img.getThumburl());
		newImage.put("albumid", img.getAlbumid());
		newImage.put("fb_tags", img.tags);

		// The returned value means different things per branch: insert gives the new row ID (or -1
		// if the insert fails) cast to int, while update gives the count of rows changed.
		int rows_affected = 0;
		if (!found_image.moveToFirst())
		{
			// appears to be that the image isn't in the db, insert it
			rows_affected = (int) db.insert("images", null, newImage);
		}
		else
		{
			// appears that the image is already in the db so update it
			String where = "_id=? AND albumid=?";
			rows_affected = db.update("images", newImage, where, new String[] { String.valueOf(img.id), String.valueOf(img.albumid) });

		}
		// The lookup cursor is closed on both branches before returning.
		found_image.close();
		return rows_affected;
	}

	public void deleteImageForId(String id)
	{

		if (!db.isOpen())
			this.openForWrite();

		// Matches on _id alone, so the image's rows in every album are removed.
		db.delete("images", "_id=?", new String[] { String.valueOf(id) });
	}

	public MetaImage getImageForId(String id)
	{
		if (!db.isOpen())
			this.openForRead();

		// Filters on _id only; if the id has rows in several albums, only the first row the cursor
		// returns is read.
		Cursor cursor = db.query("images", imageColumns, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
		if (cursor.moveToFirst())
		{
			// figure out which #'s the various columns are
			int id_column = cursor.getColumnIndex("_id");
			int title_column = cursor.getColumnIndex("title");
			int datetaken_column = cursor.getColumnIndex("datetaken");
			int mimetype_column = cursor.getColumnIndex("mime_type");
			int orient_column = cursor.getColumnIndex("orient");
			int datasource_column = cursor.getColumnIndex("datasource");
			int largeurl_column = cursor.getColumnIndex("largeurl");
			int thumburl_column = cursor.getColumnIndex("thumburl");
			int albumid_column = cursor.getColumnIndex("albumid");
			int fb_tags_column = cursor.getColumnIndex("fb_tags");

			MetaImage loaded_image = new MetaImage();

			loaded_image.id = cursor.getString(id_column);
			loaded_image.title = cursor.getString(title_column);
			loaded_image.orient = cursor.getInt(orient_column);
			loaded_image.mimetype = cursor.getString(mimetype_column);
			loaded_image.taken = cursor.getLong(datetaken_column);
			loaded_image.source = cursor.getString(datasource_column);
			loaded_image.largeurl = cursor.getString(largeurl_column);
			loaded_image.thumburl = cursor.getString(thumburl_column);
			loaded_image.albumid = cursor.getString(albumid_column);
			loaded_image.tags = cursor.getString(fb_tags_column);
			cursor.close();
			return loaded_image;
		}
		else
		{
			cursor.close();
			// No match gives a new MetaImage built from fixed empty and zero arguments instead of
			// null, so callers need no null check.
			return new MetaImage("", "", 0, "none", 0L, "");
		}
	}

	public MetaImage getMostRecentImageForAlbum(String albumid)
	{
		if (!db.isOpen())
			this.openForRead();
		Cursor cursor = null;
		// Sorted by datetaken descending with a limit of "1", so the single row read is the one
		// with the largest datetaken value; ties are not broken by any other column.
		cursor = db.query("images", imageColumns, "albumid=?", new String[] { String.valueOf(albumid) }, null, null, "datetaken DESC", "1");
		if (cursor.moveToFirst())
		{
			Log.i("ImageDataAdapter", "found a most recent image");

			int id_column = cursor.getColumnIndex("_id");
			int title_column = cursor.getColumnIndex("title");
			int orient_column = cursor.getColumnIndex("orient");
			int mimetype_column = cursor.getColumnIndex("mime_type");
			int datetaken_column = cursor.getColumnIndex("datetaken");
			int datasource_column = cursor.getColumnIndex("datasource");
			int largeurl_column = cursor.getColumnIndex("largeurl");
			int thumburl_column = cursor.getColumnIndex("thumburl");
			int albumid_column = cursor.getColumnIndex("albumid");
			int fb_tags_column = cursor.getColumnIndex("fb_tags");

			MetaImage loaded_image = new MetaImage();

			loaded_image.id = cursor.getString(id_column);
			loaded_image.title = cursor.getString(title_column);
			loaded_image.orient = cursor.getInt(orient_column);
			loaded_image.mimetype = cursor.getString(mimetype_column);
			loaded_image.taken = cursor.getLong(datetaken_column);
			loaded_image.source = cursor.getString(datasource_column);
			loaded_image.largeurl = cursor.getString(largeurl_column);
			loaded_image.thumburl = cursor.getString(thumburl_column);
			loaded_image.albumid = cursor.getString(albumid_column);
			loaded_image.tags = cursor.getString(fb_tags_column);

			Log.i("ImageDataAdapter", "large url = " + loaded_image.largeurl + " small url = " + loaded_image.thumburl);

			cursor.close();
			return loaded_image;
		}
		else
		{
			cursor.close();
			// An album with no rows yields a MetaImage from the no-argument constructor rather
			// than null.
			return new MetaImage();
		}
	}

	public void deleteImagesForAlbum(String albumid)
	{
		if (!db.isOpen())
			this.openForRead();
		// Removes every row whose albumid matches, whatever its _id.
		db.delete("images", "albumid=?", new String[] { String.valueOf(albumid) });
	}

	public List<MetaImage> getImagesForAlbum(String albumid)
	{
		if (!db.isOpen())
			this.openForRead();
		List<MetaImage> image_list = new ArrayList<MetaImage>();
		// Newest first by datetaken; an album with no rows leaves the cursor empty and the method
		// returns an empty list.
		Cursor cursor = db.query("images", imageColumns, "albumid=?", new String[] { String.valueOf(albumid) }, null, null, "datetaken DESC");
		if (cursor.moveToFirst())
		{
			// figure out which #'s the various columns are
			int id_column = cursor.getColumnIndex("_id");
			int title_column = cursor.getColumnIndex("title");
			int orient_column = cursor.getColumnIndex("orient");
			int mimetype_column = cursor.getColumnIndex("mime_type");
			int datetaken_column = cursor.getColumnIndex("datetaken");
			int datasource_column = cursor.getColumnIndex("datasource");
			int largeurl_column = cursor.getColumnIndex("largeurl");
			int thumburl_column = cursor.getColumnIndex("thumburl");
			int albumid_column = cursor.getColumnIndex("albumid");
			int fb_tags_column = cursor.getColumnIndex("fb_tags");

			// Column indexes are looked up once above; each pass builds a fresh MetaImage from the
			// current row, so the list holds one object per row in query order.
			do
			{
				MetaImage loaded_image = new MetaImage();

				loaded_image.id = cursor.getString(id_column);
				loaded_image.title = cursor.getString(title_column);
				loaded_image.orient = cursor.getInt(orient_column);
				loaded_image.mimetype = cursor.getString(mimetype_column);
				loaded_image.taken = cursor.getLong(datetaken_column);
				loaded_image.source = cursor.getString(datasource_column);
				loaded_image.largeurl = cursor.getString(largeurl_column);
				loaded_image.thumburl = cursor.getString(thumburl_column);
				loaded_image.albumid = cursor.getString(albumid_column);
				loaded_image.tags = cursor.getString(fb_tags_column);

				image_list.add(loaded_image);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		return image_list;
	}
}
