/*
 * Reads and writes rows of the albums table through a database handle from DatabaseHelper, mapping
 * each row to and from a MetaAlbum. The handle is held in db and must be set by openForRead or
 * openForWrite before any query method, since each of those methods calls db.isOpen() first. Write
 * methods reopen for writing when the handle is closed or read-only, and read methods reopen only
 * when it is closed. Transactions and closing go straight to DatabaseHelper's static methods, so
 * they act on its shared handle rather than on this instance alone.
 */
package com.lorveren.android.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lorveren.android.MetaAlbum;
import com.lorveren.android.helpers.DatabaseHelper;

public class AlbumDataAdapter {

	Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Columns fetched by every query; the readers find each one by name with getColumnIndex, so
     * this order is not relied on.
     */
    private String[] albumColumns;
	
	public AlbumDataAdapter(Context context){
		dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
        this.albumColumns = new String[] {"_id","albumname","url","datasource","count","paging_index","modified"};
	}
	
    public void openForWrite() throws SQLException {
        db = DatabaseHelper.openForWrite();
    }
    
    public void openForRead() throws SQLException {
        db = DatabaseHelper.openForRead();
    }
    
    /**
     * Drops the context and asks the helper to clean up; db is left as it is.
     */
    public void cleanUp(){
    	this.context = null;
    	this.dbHelper.clean_up();
    }
    
	public void close() {
		DatabaseHelper.closeDB();
	}
	
	public void beginTransactions(){
		DatabaseHelper.beginTransactions();
	}
	
	public void endTransactions(){
		DatabaseHelper.endTransactions();
	}
	
	/**
	 * Returns the new row id from insert, cast to int and -1 if the insert fails, or, for an
	 * existing row, the count of rows updated.
	 */
	public int createOrUpdateAlbum(MetaAlbum album){
		// A read-only handle is also replaced, because the insert or update needs a writable one.
		if(!this.db.isOpen() || db.isReadOnly()){
			this.openForWrite();
		}
		
		int res = -1;
		String where_value = "_id=? AND datasource=?";
		// A row counts as existing only when both the id and the data source match, and only that
		// row is updated.
		Cursor c = db.query("albums", albumColumns, where_value, new String[] {String.valueOf(album.id), String.valueOf(album.source)}, null, null, null);
		
		 ContentValues values = new ContentValues();
         values.put("_id", album.id);
         values.put("albumname", album.albumName);
         values.put("url", album.url);
         values.put("datasource", album.source);
         values.put("count", album.count);
         values.put("paging_index", album.paging);
         values.put("modified", album.modified);
         
         // An empty cursor means no match, so the full set of values, id included, is inserted as
         // a new row.
         if(!c.moveToFirst()){
        	//create
        	 res = (int)db.insert("albums", null, values);
         }else{
        	//update
        	 res =  db.update("albums", values, where_value, new String[] {String.valueOf(album.id), String.valueOf(album.source)});
         }
         c.close();
         return res;
	}
	
	public void deleteAlbumForId(int id){
		if(!this.db.isOpen() || db.isReadOnly()){
			this.openForWrite();
		}
		
		String where_value = "_id='" + id + "'";
		db.delete("albums", where_value, null);
	}
	
	/**
	 * Opens for reading only if the handle is closed, so an open writable handle is reused. Never
	 * returns null: when no row has this id, a blank MetaAlbum is returned instead.
	 */
	public MetaAlbum getAlbumForId(String id){
		
		if(!this.db.isOpen()){
			this.openForRead();
		}
		
		MetaAlbum album = null;
		// Matches on id alone, unlike createOrUpdateAlbum, so if the same id exists under two
		// sources the first row the cursor returns is used.
		String where_value = "_id=?";
		
		Cursor c = db.query("albums", albumColumns, where_value, new String[] {String.valueOf(id)}, null, null, null);
		
		if(c.moveToFirst()){
			int idIndex = c.getColumnIndex("_id");
		    int albumNameIndex = c.getColumnIndex("albumname");
		    int urlIndex = c.getColumnIndex("url");
		    int sourceIndex = c.getColumnIndex("datasource");
		    int countIndex = c.getColumnIndex("count");
		    int paginIndex = c.getColumnIndex("paging_index");
		    int modifiedIndex = c.getColumnIndex("modified");
		    
		    album = new MetaAlbum();
		    
		    album.id = c.getString(idIndex);
		    album.albumName = c.getString(albumNameIndex);
		    album.paging = c.getString(paginIndex);
		    album.url = c.getString(urlIndex);
		    album.source = c.getString(sourceIndex);
		    album.count = c.getInt(countIndex);
		    album.modified = c.getLong(modifiedIndex);
		}else{
			album = new MetaAlbum();
		}
		
		c.close();
		return album;
	}
	
	/**
	 * Returns how many rows the delete removed for this source.
	 */
	public int deleteAlbumsForSource(String source){
		if(!this.db.isOpen() || db.isReadOnly()){
			this.openForWrite();
		}
		
		String where_value = "datasource=?";
		return db.delete("albums", where_value, new String[] {String.valueOf(source)});
	}
	
	public MetaAlbum[] getAlbumsForSource(String source){
		if(!this.db.isOpen()){
			this.openForRead();
		}
		MetaAlbum[] albums = null;
		String where_value = "datasource=?";
		
		// Newest first, by the modified column.
		Cursor c = db.query("albums", albumColumns, where_value, new String[] {String.valueOf(source)}, null, null, "modified DESC");
		// Sized from the row count, so a source with no rows yields an empty array rather than
		// null, and index never runs past the end.
		albums = new MetaAlbum[c.getCount()];
		 int index = 0;
		 if(c.moveToFirst()){
			    int idIndex = c.getColumnIndex("_id");
			    int albumNameIndex = c.getColumnIndex("albumname");
			    int urlIndex = c.getColumnIndex("url");
			    int sourceIndex = c.getColumnIndex("datasource");
			    int countIndex = c.getColumnIndex("count");
			    int paginIndex = c.getColumnIndex("paging_index");
			    int modifiedIndex = c.getColumnIndex("modified");
			    
				    do{
				    	albums[index] = new MetaAlbum();
				    	
						albums[index].id = c.getString(idIndex);
						albums[index].albumName = c.getString(albumNameIndex);
						albums[index].paging = c.getString(paginIndex);
						albums[index].url = c.getString(urlIndex);
						albums[index].source = c.getString(sourceIndex);
						albums[index].count = c.getInt(countIndex);
						albums[index].modified = c.getLong(modifiedIndex);
						index++;
				    }while(c.moveToNext());
		 }
		c.close();
		return albums;
	}
	
}
