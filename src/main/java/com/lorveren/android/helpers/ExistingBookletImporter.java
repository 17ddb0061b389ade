/*
 * Downloads booklets from the remote service on a background thread and stores each one as an
 * album row with its image rows. download_a_book and download_all_books put the context and
 * callback in instance fields that the network callbacks read later, so one instance serves one
 * request at a time. The network callbacks open both data adapters for writing, wrap the inserts
 * in transactions, and call create_album_and_images for each booklet. For a single booklet, the
 * caller can also ask for its pages to be loaded into the current selection through a dialog.
 * Results reach the caller as callback(1) or callback(0).
 */
package com.lorveren.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.lorveren.android.CallBack;
import com.lorveren.android.MetaAlbum;
import com.lorveren.android.MetaImage;
import com.lorveren.android.adapters.AlbumDataAdapter;
import com.lorveren.android.adapters.ImageDataAdapter;
import com.lorveren.android.customviews.KindredAlertDialog;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExistingBookletImporter {
	Context context;
	CallBack callback;
	String source;
	boolean autoSelect;
		
	/**
	 * Stores the arguments in the fields the network callback reads, then fetches the booklet off
	 * the calling thread. source becomes the album and image source, and select decides whether
	 * autoSelect runs after the rows are stored.
	 */
	public void download_a_book(Context context, final String booklet_id, String source, boolean select, CallBack callback) {
		this.context = context;
		this.callback = callback;
		this.source = source;
		this.autoSelect = select;
	
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				GetBookForIDCallDone getOneCallback = new GetBookForIDCallDone();
				KindredRemoteInterface kri = new KindredRemoteInterface();
				kri.get_booklet_for_id(booklet_id, getOneCallback);
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Does not set source or autoSelect, because GetAllBooksCallDone stores every booklet under
	 * its own fixed source and never auto-selects.
	 */
	public void download_all_books(Context context, final String user_id, CallBack callback) {
		this.context = context;
		this.callback = callback;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				GetAllBooksCallDone getAllCallback = new GetAllBooksCallDone();
				KindredRemoteInterface kri = new KindredRemoteInterface();
				kri.get_all_books_for_user(user_id, getAllCallback);
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Builds one album row from the booklet object and one image row per listed image, writing
	 * through adapters the caller has already opened inside transactions. A missing key raises
	 * JSONException and stops this booklet partway, and any rows already written stay in the open
	 * transaction.
	 */
	private void create_album_and_images(JSONObject obj, String source, AlbumDataAdapter ada, ImageDataAdapter ida, boolean select) {
		try {
			MetaAlbum album = new MetaAlbum();
			album.id = obj.getString("id");
			// The booklet id serves as both the album id and the album url.
			album.url = obj.getString("id");
			String[] nameSplit = obj.getString("creator_name").split(" ");
			Calendar c = Calendar.getInstance();
			// created_date is read as seconds and multiplied by 1000 to get the milliseconds that
			// Calendar and the modified column use.
			long date = obj.getLong("created_date")*1000;
			c.setTimeInMillis(date);
			album.modified = date;
			// Calendar.MONTH counts from zero, hence the +1. For example, creator "Sam Roe" with
			// month index 2 and day 5 gives "Sam's booklet on 3/5".
			album.albumName = nameSplit[0] + "'s booklet on " + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) ;
			album.source = source;
			album.count = obj.getInt("page_count");
			album.paging = "-1";
			ada.createOrUpdateAlbum(album);

			JSONArray images = obj.getJSONArray("images");
			for (int i = 0; i != images.length(); ++i) {
				JSONObject imgobj = images.getJSONObject(i);
				MetaImage img = new MetaImage();
				img.id = imgobj.getString("id");
				img.taken = imgobj.getLong("date_taken");
				// The server response supplies no orientation, so every stored image gets 0.
				img.orient = 0;
				img.mimetype = imgobj.getString("mime_type");
				img.source = source;
				img.largeurl = imgobj.getString("large_url");
				img.thumburl = imgobj.getString("thumb_url");
				img.albumid = album.id;
				
				Log.i("ExistingBookletImporter", "found image = " + img.id);
				Log.i("ExistingBookletImporter", "url = " + img.thumburl);
				
				// Check for special pictures
				String servSource = imgobj.getString("source");
				// The image is built before this check but not written, so the three special
				// server sources are left out of storage only. autoSelect still walks the full
				// images array.
				if (servSource.equals("kindredbackcover") ||
					servSource.equals("kindrednote") ||
					servSource.equals("kindredblank")) {
					continue;
				}
				
				ida.createOrUpdateImage(img);
			}
			// optionally load the booklet's pages into the current booklet
			if(select) this.autoSelect(obj, album);
		}
		catch (JSONException ex) {
			ex.printStackTrace();
			// autoSelect, which reports to the caller, is not reached
			if (select) callback.callback(0);
		}
	}
	
	int kadStatus;
	/**
	 * Shows the confirmation dialog on the UI thread, so context must be an Activity or the cast
	 * throws. kadStatus records whether the cancel path has already reported a result, so the
	 * dismiss listener reports 0 only when it has not.
	 */
	private void autoSelect(final JSONObject obj, final MetaAlbum album) {
		kadStatus = 0;
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				KindredAlertDialog kad = new KindredAlertDialog(context,"Importing a booklet will overwite any work you have in progress. Press OK to continue and clear your current booklet.", true);
				kad.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						kadStatus = 1;
						try {
							JSONArray images = obj.getJSONArray("images");
							SelectedPhotoArray selectedPhoto = SelectedPhotoArray.getInstance(context);
							// The current selection is emptied before pages are added, so the
							// booklet replaces the selection rather than extending it.
							selectedPhoto.clean_up_booklet();
							selectedPhoto.init_new_booklet_no_note();
							for (int i = 0; i != images.length(); ++i) {
								JSONObject imgobj = images.getJSONObject(i);
								MetaImage img = new MetaImage();
								
								String servSource = imgobj.getString("source");
								// Unlike storage, only the back-cover source is skipped here. Note
								// pages keep their source, and every other source is replaced with
								// one generic value.
								if (servSource.equals("kindredbackcover")) {
									continue;
								}
								if (!servSource.equals("kindrednote")) {
									servSource = "kindred";
								}
								
								img.id = imgobj.getString("id");
								img.taken = imgobj.getLong("date_taken");
								img.orient = 0;
								img.mimetype = imgobj.getString("mime_type");
								img.source = servSource;
								img.largeurl = imgobj.getString("large_url");
								img.thumburl = imgobj.getString("thumb_url");
								img.albumid = album.id;
								
								selectedPhoto.add(img); 
								// square_offset and caption are required. If either is missing,
								// JSONException ends the loop after the earlier pages have already
								// been added.
								selectedPhoto.set_offset(i, (float)imgobj.getDouble("square_offset"));
								selectedPhoto.entitle(i, imgobj.getString("caption"));
							}
							callback.callback(1);
						}
						catch (JSONException ex) {
							Log.w("ExistingBookletImporter", ex.getLocalizedMessage());
							// kadStatus is already 1, so the dismiss listener will not report it
							callback.callback(0);
						}
					}
				});
				kad.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface arg0) {
						// A cancelled dialog is also dismissed, so without the kadStatus check the
						// caller would receive a second callback.
						if (kadStatus != 1) callback.callback(0);
					}
				});
				kad.show();
			}
		});
	}
	
	/**
	 * On a 200 response, it opens both adapters and begins their transactions before
	 * create_album_and_images, then commits each transaction and closes its adapter. Any other
	 * code reports callback(0) without touching the database.
	 */
	public class GetBookForIDCallDone implements NetworkCallback {
		@Override
		public void finished(JSONObject servResp) {
			AlbumDataAdapter ada = new AlbumDataAdapter(context);
			ImageDataAdapter ida = new ImageDataAdapter(context);			
			try {
				if (servResp.getInt("httpcode") == 200) {
					Log.i("BookImporter", "started with database work");
					ida.openForWrite();
					ida.beginTransactions();
					ada.openForWrite();
					ada.beginTransactions();
					create_album_and_images(servResp, source, ada, ida, autoSelect);
					ida.endTransactions();
					ida.close();
					ada.endTransactions();
					ada.close();
					Log.i("BookImporter", "finished with database work");
				}
				else {
					callback.callback(0);
				}
			}
			catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores every booklet in the response under one fixed source with auto-selection off, all
	 * inside one pair of transactions, then reports callback(1).
	 */
	public class GetAllBooksCallDone implements NetworkCallback {
		@Override
		public void finished(JSONObject servResp) {
			AlbumDataAdapter ada = new AlbumDataAdapter(context);
			ImageDataAdapter ida = new ImageDataAdapter(context);
			try {
				if (servResp.getInt("httpcode") == 200) {
					Log.i("BookImporter", "started with database work");
					JSONArray booklets = servResp.getJSONArray("booklets");
					ida.openForWrite();
					ida.beginTransactions();
					ada.openForWrite();
					ada.beginTransactions();
					// An empty booklets array still commits and reports success.
					for (int i = 0; i != booklets.length(); ++i) {
						JSONObject bookobj = booklets.getJSONObject(i);
						create_album_and_images(bookobj, "pastkindred", ada, ida, false);
					}
					ida.endTransactions();
					ida.close();
					ada.endTransactions();
					ada.close();
					Log.i("BookImporter", "finished with database work");
					callback.callback(1);
				}
				else {
					ida.endTransactions();
					ida.close();
					ada.endTransactions();
					ada.close();
					callback.callback(0);
				}
			}
			catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}
}
