/*
 * Wraps the Facebook SDK session for the app: one shared helper, reached through getInstance or
 * restoreInstance, opens a read or publish session, logs the user in and registers them with the
 * app's server, and pulls albums, photos and friend birthday data through FQL queries. The two
 * album entry points first check the session for read_stream and, if it is missing, open a read
 * session whose status callback resumes the same download once the state is OPENED. Query results
 * arrive asynchronously, are written through AlbumDataAdapter and ImageDataAdapter, and are mostly
 * reported through a callback held in a field, with httpcode 200 or 500 in a JSON object. The
 * session and activity are static, and the instance methods rely on getInstance or restoreInstance
 * having set them.
 */
package com.lorveren.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.lorveren.android.Friend;
import com.lorveren.android.MetaAlbum;
import com.lorveren.android.MetaImage;
import com.lorveren.android.activities.LoginRegisterActivity;
import com.lorveren.android.adapters.AlbumDataAdapter;
import com.lorveren.android.adapters.ImageDataAdapter;
import com.lorveren.android.remote.KindredRemoteInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

	//------------------------------------------------------------------------
	//
	// CLASS DATA AND INITIALIZATION CODES
	//
	//------------------------------------------------------------------------

	private static int downloadCounter;
	boolean sessionHasBeenOpened = false;
	/**
	 * Asked for when opening for read; isSessionOpenForRead treats a session as readable only if
	 * read_stream came back, so a session granted less is closed and reopened by the login and
	 * album paths.
	 */
	String[] readPermissions = new String[] {
		"basic_info", 
		"email", 
		"user_birthday", 
		"user_photos", 
		"user_likes", 
		"friends_birthday", 
		"read_stream",
		"friends_photos"
	};
	/**
	 * Asked for by openFacebookSessionForWrite; isSessionOpenForWrite checks for this one
	 * permission.
	 */
	String[] writePermissions = new String[] {
			"publish_actions"
	};
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * The activity passed most recently to getInstance or restoreInstance; new Sessions, the
	 * database adapters and PrefHelper all use it.
	 */
	private static Activity activity;
	private static FacebookHelper fbHelper;
	/**
	 * The one session every method uses; getInstance and restoreInstance fill it only while it is
	 * null, and only the two open methods replace it.
	 */
	private static Session fbSession;
	/**
	 * Set by the two album entry points; every album result, success or failure, goes to whichever
	 * callback was stored last.
	 */
	CallbackHelper<MetaAlbum> albumDownloadCallback;
	/**
	 * Overwritten by each retrieveFacebookPhotosByAlbumFromServer call and read only when a photo
	 * query completes, so a response goes to the callback of the latest call.
	 */
	CallbackHelper<MetaImage> imageDownloadCallback;
	/**
	 * Set by loginWithFacebook and read by LoginGraphCallback and LoginStatusCallback to report
	 * the login outcome.
	 */
	LoginRegisterActivity.ServerCallDone loginCallback;
	
	//------------------------------------------------------------------------
	//
	// Static only SINGLETON code ========================================
	// 
	//------------------------------------------------------------------------	
	
	public static FacebookHelper getInstance(Activity currActivity) {
		
		// The activity is replaced on every call, even when the helper and session already exist.
		activity = currActivity;
		if (fbHelper == null) {
			
			fbHelper = new FacebookHelper();
			
		}
		
		// A held session is kept; otherwise the SDK's active session is adopted, and only when
		// there is none is a new one created for the activity.
		if (fbSession == null) {
			
			fbSession = Session.getActiveSession();
			
			if (fbSession == null) {
				
				fbSession = new Session(activity);
				
			}
			
		}
		
		// Re-registering the session as active each time keeps Session.getActiveSession pointing
		// at the session this helper uses.
		Session.setActiveSession(fbSession);
			
		return fbHelper;
		
	}
	
	/**
	 * Same as getInstance, except that with no held or active session it rebuilds one from the
	 * state saveSession put in savedInstanceState, passing null for the token cache and status
	 * callback.
	 */
	public static FacebookHelper restoreInstance(Activity currActivity, Bundle savedInstanceState) {
		
		activity = currActivity;
		if (fbHelper == null) {
			
			fbHelper = new FacebookHelper();
			
		}
		
		if (fbSession == null) {
			
			fbSession = Session.getActiveSession();
			
			if (fbSession == null) {
				fbSession = Session.restoreSession(activity, null, null, savedInstanceState);
			}
			
		} 
		
		Session.setActiveSession(fbSession);
		
		return fbHelper;
		
	}
	
	
	/**
	 * Checks the SDK's active session rather than fbSession; once getInstance has run there is
	 * one, so this returns true.
	 */
	public static boolean isThereASession() {
		return Session.getActiveSession() != null;
	}
	
	//------------------------------------------------------------------------
	// 
	// Session management code ========================================
	// 
	//------------------------------------------------------------------------
	
	
	public boolean isSessionOpenForRead() {
		/* The session counts as open for read only if it holds the read_stream permission. */
		return (fbSession.isOpened() && fbSession.getPermissions().contains("read_stream"));
	}
	
	/**
	 * Like isSessionOpenForRead, but the opened session must hold publish_actions, so a session
	 * opened only for read returns false.
	 */
	public boolean isSessionOpenForWrite() {
		return fbSession.isOpened() && fbSession.getPermissions().contains("publish_actions");
	}

	
	/* Saves the current session into the given bundle. */
	public void saveSession(Bundle outState) {
		
		// Pairs with restoreInstance, which reads this bundle back after the activity is
		// recreated.
		Session.saveSession(fbSession, outState);
		
	}
	
	public void returnToActivity(int requestCode, int resultCode, Intent data) {
		
		// Takes the activity's onActivityResult arguments; the login started by openForRead or
		// openForPublish completes through this call, which drives the status callbacks.
		fbSession.onActivityResult(activity, requestCode, resultCode, data);
		
	}
	
	public void openFacebookSessionForRead(Session.StatusCallback statusCallback) {
		
		// A closed or open Session cannot be opened again, so a fresh one replaces it before the
		// open request, and is made the active one that the login result is passed to.
		if (fbSession.isClosed()) {
			fbSession = new Session(activity);
		} else if (fbSession.isOpened()) {
			fbSession.close();
			fbSession = new Session(activity);
		}
		Session.setActiveSession(fbSession);
		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
		openRequest.setPermissions(Arrays.asList(readPermissions));
		// The open result arrives only through this callback, as OPENED or CLOSED_LOGIN_FAILED,
		// not as a return value.
		openRequest.setCallback(statusCallback);
		fbSession.openForRead(openRequest);
		
	}
	
	/**
	 * Same replacement rule as openFacebookSessionForRead, but asks only for publish_actions
	 * through openForPublish; a session open for read at the time is closed first.
	 */
	public void openFacebookSessionForWrite(Session.StatusCallback statusCallback) {
		if (fbSession.isClosed()) {
			fbSession = new Session(activity);
		} else if (fbSession.isOpened()) {
			fbSession.close();
			fbSession = new Session(activity);
		}
		Session.setActiveSession(fbSession);
		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
		openRequest.setPermissions(Arrays.asList(writePermissions));
		openRequest.setCallback(statusCallback);
		fbSession.openForPublish(openRequest);
	}
	
	//------------------------------------------------------------------------
	// 
	// LOGIN-RELATED CODE ===============================================
	// 
	//------------------------------------------------------------------------
	
	public void loginWithFacebook(LoginRegisterActivity.ServerCallDone callback) {
		
		Log.i(getClass().getName(), "Called login with facebook");
		
		// Stored before either branch, because both the direct path and LoginStatusCallback end in
		// code that reports through this field.
		loginCallback = callback;
		
		LoginStatusCallback lsc = new LoginStatusCallback();
		
		// A session that is already readable goes straight to the me request; otherwise
		// LoginStatusCallback calls registerFacebookID once the state is OPENED.
		if (isSessionOpenForRead()) {
			Log.i(getClass().getName(), "Session is open for read!");
			registerFacebookID();
		}
		else {
			Log.i(getClass().getName(), "Session is not open for read");
			openFacebookSessionForRead(lsc);
		}
	
	}
	
	/**
	 * Requests the current Facebook user and creates the matching Facebook user on the server.
	 */
	public void registerFacebookID() {
			
		LoginGraphCallback cb = new LoginGraphCallback();

		// The request runs asynchronously; LoginGraphCallback receives the user and makes the
		// server call.
		Request r = Request.newMeRequest(fbSession, cb);
		r.executeAsync();		
			
	}
	
	/**
	 * Sends the current Facebook user's id to the server for the app user PrefHelper holds;
	 * GrabIDCallback does the upload and reports nothing back.
	 */
	public void saveFacebookIDtoServer() {
			
		GrabIDCallback cb = new GrabIDCallback();

		Request r = Request.newMeRequest(fbSession, cb);
		r.executeAsync();		
			
	}
	
	//------------------------------------------------------------------------
	// 
	// Facebook correlation/photo data related code ===========================
	// 
	//------------------------------------------------------------------------
	
	public void retrieveAndUploadBirthdays() {
		
		// Unlike the album paths, this one never opens a session: without a readable session it
		// does nothing.
		if (!isSessionOpenForRead()) {
			
			return;
			
		}
		
		// Shared by both query callbacks and keyed by uid; the second query starts only from the
		// first one's callback, so the map is filled by one callback at a time and the second sees
		// the first's entries.
		final Map<String, Friend> friendMap = new HashMap<String, Friend>();
		
		// 86400 * 30 * 12 = 31,104,000 seconds, a 360-day window; the millisecond clock is divided
		// by 1000 because the queried created times are compared in seconds.
		long oneYearBack = Calendar.getInstance().getTimeInMillis()/1000 - 86400*30*12;
		
		
		// First query: people other than the user who own photos the user was tagged in within the
		// window.
		String query = "SELECT name, birthday, uid FROM user WHERE uid in " +
				"(SELECT owner FROM photo WHERE pid in " +
					"(SELECT pid FROM photo_tag WHERE subject = me() AND created >= " + String.valueOf(oneYearBack) + ") " +
				"AND owner <> me())";

		Request r = Request.newGraphPathRequest(fbSession, "fql", new Request.Callback() {
			
			public void onCompleted(Response response) {
		    	JSONArray friendRows;
				try {
					GraphObject graphObject = response.getGraphObject();
					// A failed query has no graph object: nothing is uploaded and the flag stays
					// unset, so the next login tries again.
					if (graphObject == null) return;
					friendRows = (JSONArray) graphObject.getProperty("data");
					
					// Each row adds one to a friend's rank, so for example a friend returned once
					// by each query ends with rank 2.
					for (int i = 0; i < friendRows.length(); i++) {
						
						JSONObject fr = friendRows.getJSONObject(i);
						String name = fr.getString("name");
						String birthday = fr.getString("birthday");
						String uid =  fr.getString("uid");
						
						if (friendMap.containsKey(uid)) {
							Friend f = friendMap.get(uid);
							f.rank += 1;
						} else {
							friendMap.put(uid, new Friend(uid, name, birthday, 1));
						}
					}
					
				} catch (JSONException e1) {
					// A JSON error only stops reading rows; unlike a null graph object, it still
					// falls through to the second query with the rows read so far.
					e1.printStackTrace();
				}
				
				// Second query: people other than the user tagged in the user's own photos in the
				// window, with a strict bound where the first query uses >=.
				String query = "SELECT name, birthday, uid FROM user WHERE uid in " +
					"(SELECT subject FROM photo_tag WHERE pid in " +
						"(SELECT pid FROM photo WHERE owner = me() AND created > " + String.valueOf(oneYearBack) + ") " +
					 "AND subject <> me())";
				
				Request r = Request.newGraphPathRequest(fbSession, "fql", new Request.Callback() {
					
					public void onCompleted(Response response) {
						JSONArray friendRows;
						try {
							GraphObject graphObject = response.getGraphObject();
							// A failed second query returns before the upload, so rows gathered by
							// the first query are not sent.
							if (graphObject == null) return;
							friendRows = (JSONArray) graphObject.getProperty("data");
							
							for (int i = 0; i < friendRows.length(); i++) {
								
								JSONObject fr = friendRows.getJSONObject(i);
								String name = fr.getString("name");
								String birthday = fr.getString("birthday");
								String uid =  fr.getString("uid");
								
								if (friendMap.containsKey(uid)) {
									Friend f = friendMap.get(uid);
									f.rank += 1;
								} else {
									friendMap.put(uid, new Friend(uid, name, birthday, 1));
								}
							}
							
							// The map's values become the uploaded list; HashMap iteration gives
							// them in no defined order.
							ArrayList<Friend> friendArray = new ArrayList<Friend>();							

							for(Map.Entry<String, Friend> entry : friendMap.entrySet()){
							    
							    friendArray.add(entry.getValue());
								Log.d("Birthdays iterate", entry.getValue().toString());
							}
							
							

							// The upload runs on a new thread, and the upload flag is set right
							// after upload_friends_birthdays returns.
							Runnable runnable = new Runnable() {
								
								@Override
								public void run() {
									PrefHelper pHelper = new PrefHelper(activity);
									KindredRemoteInterface kri = new KindredRemoteInterface();
									kri.upload_friends_birthdays(pHelper.get_user_id(), 
											pHelper.get_auth_key(), friendArray);
									pHelper.set_fb_friend_upload_status(true);
								}
							};
							new Thread(runnable).start();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					    
					
					}
				});

				String s = "SELECT name, birthday, uid FROM user WHERE uid in " +
					"(SELECT subject FROM photo_tag WHERE pid in " +
						"(SELECT pid FROM photo WHERE owner = me() AND created > " + String.valueOf(oneYearBack) + ") " +
					 "AND subject <> me())";

				// This query is the one declared inside this callback, which shadows the outer
				// query of the same name.
				r.getParameters().putString("q", query);
				r.executeAsync();
				
			}
		});

		// Only the first request starts here; the second starts from its callback.
		r.getParameters().putString("q", query);
		r.executeAsync();

	}
	
	/**
	 * Downloads the user's best photos into the internal best photos album,
	 * opening a read session first if needed.
	 * @param activity -- not used: the session opens with the activity last given to getInstance.
	 * @param callback -- notified when the download has finished or failed.
	 */
	public void retrieveBestFacebookAlbumsFromServer(Activity activity, Context context, CallbackHelper<MetaAlbum> callback) {
		
		// Stored before the session check, because BestAlbumDownloadCallback's failure branch and
		// downloadBestFacebookAlbums both report through this field.
		this.albumDownloadCallback = callback;
		
		BestAlbumDownloadCallback albumCallback = new BestAlbumDownloadCallback();
		
		if (!isSessionOpenForRead()) {
			Log.i(getClass().getName(), "Session is not open for read");
			openFacebookSessionForRead(albumCallback);
		}
		else {
			Log.i(getClass().getName(), "Session is open for read!");
			downloadBestFacebookAlbums();
		}
		
	}
	
	/**
	 * Downloads the user's Facebook albums, opening a read session first if needed.
	 * @param activity -- not used: the session opens with the activity last given to getInstance.
	 * @param callback -- receives the albums once they have been downloaded.
	 */
	public void retrieveFacebookAlbumsFromServer(Activity activity, Context context, CallbackHelper<MetaAlbum> callback) {
		
		Log.i(getClass().getName(), "Called download albums from facebook");
		
		this.albumDownloadCallback = callback;
		
		// If the session has to be opened, this callback calls downloadFacebookAlbums on OPENED,
		// or reports an empty list with httpcode 500 on a failed login.
		AlbumDownloadCallback albumCallback = new AlbumDownloadCallback();
		
		if (!isSessionOpenForRead()) {
			Log.i(getClass().getName(), "Session is not open for read");
			openFacebookSessionForRead(albumCallback);
		}
		else {
			Log.i(getClass().getName(), "Session is open for read!");
			downloadFacebookAlbums();
		}
		
	}
	
	/* Queries the user's albums, then fetches the first photos of each album and
	 * reports the albums once every album's photos have come back.
	 */
	private void downloadFacebookAlbums() {
		
		// The albums query runs first; each album then gets its own photo query, and the caller
		// hears only when the last of those answers.
		Request r = Request.newGraphPathRequest(fbSession, "fql", new Request.Callback() {
			
			@Override
			public void onCompleted(Response response) {
				
				Log.d("FacebookAlbums Response", response.toString());
				
				final GraphObject albumsList = response.getGraphObject();
				// On success the list also holds the internal "_facebook_tagged" album, so N
				// Facebook albums lead to N + 1 photo requests.
				final List<MetaAlbum> facebookAlbums = parseFacebookAlbumsResponse(activity, albumsList);
				
				// downloadCounter is static; it starts at the number of albums and each photo
				// response lowers it, so with 3 albums the 200 result goes out when the third
				// response arrives.
				downloadCounter = facebookAlbums.size();
				
				// A failed query leaves no albums and so no photo requests to wait for: the caller
				// hears the failure here, as after a failed login.
				if (downloadCounter == 0) {
					try {
						JSONObject callbackObj = new JSONObject();
						callbackObj.put("httpcode", 500);
						albumDownloadCallback.FacebookResponseCallback(facebookAlbums, callbackObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Every album is fetched at offset 0, so its stored photos are replaced by its
				// first NUM_INITIAL_IMPORT photos.
				for (int i = 0; i < facebookAlbums.size(); i++) {
					
					MetaAlbum alb = facebookAlbums.get(i);
					retrieveFacebookPhotosByAlbumFromServer(alb.id, alb.tagLine,  0, PrefHelper.NUM_INITIAL_IMPORT, new CallbackHelper<MetaImage>() {
						
						@Override
						public void FacebookResponseCallback(List<MetaImage> images, JSONObject obj) {
							
							// Counts responses, not photos: a response with no images still lowers
							// the counter.
							downloadCounter--;
							
							if (downloadCounter == 0) {
								try {
									JSONObject callbackObj = new JSONObject();
									callbackObj.put("httpcode", 200);
									albumDownloadCallback.FacebookResponseCallback(facebookAlbums, callbackObj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
						}
					});
					
				}
				
			}
			
		});		
		
		String albumsQuery = "SELECT aid, object_id, name, cover_pid, photo_count, modified FROM album WHERE owner = me()";
		r.getParameters().putString("q", albumsQuery);
		
		r.executeAsync();

	}
	
	
/* Queries the photos from the last year that the user is tagged in or owns, and stores
* the top 40 by likes and comments in an internal album. The album list passed to the
* callback is always null.
*/
	private void downloadBestFacebookAlbums() {
		
		Request r = Request.newGraphPathRequest(fbSession, "fql", new Request.Callback() {
		
		@Override
		public void onCompleted(Response response) {
		
			Log.d("FacebookPhotos Response", response.toString());
			final GraphObject photosList = response.getGraphObject();
			
			// wipe stays false, so earlier best photos are not deleted before the new ones are
			// added.
			boolean wipe = false;
			//Create the internal best photos album
			AlbumDataAdapter ada = new AlbumDataAdapter(activity);
			ada.openForWrite();
			ada.beginTransactions();
			
			// The album row is written before parsing, even when the query failed and photosList
			// is null; its count is -1 and its paging holds NUM_BEST_IMPORT.
			MetaAlbum album = new MetaAlbum();
			album.id = "_best_photos";
			album.albumName = "Your Best Photos";
			album.source = "best";
			album.count = -1;
			album.modified = Calendar.getInstance().getTimeInMillis();
			album.paging = String.valueOf(PrefHelper.NUM_BEST_IMPORT);
			ada.createOrUpdateAlbum(album);
			
			ada.endTransactions();
			ada.close();
			
			parseBestFacebookPhotosResponse(activity, photosList, wipe, "_best_photos");
			try {
			JSONObject obj = new JSONObject();
			obj.put("httpcode", 200);
			// Reports 200 after parsing, even after a failed query; the ranked photos go only to
			// the database.
			albumDownloadCallback.FacebookResponseCallback(null, obj);
			} catch (JSONException e) {
			e.printStackTrace();
			}
			
		}
		
		});		
		
		// 86400 * 365 = 31,536,000 seconds, a 365-day window, unlike the 360 days of the birthday
		// query.
		long aYearAgo = Calendar.getInstance().getTimeInMillis()/1000 - 86400*365;
	
	
		// Photos the user is tagged in or that sit in the user's albums, created within the
		// window, with comment and like counts for ranking, at most 1000 rows.
		String bestPhotosQuery = ("SELECT pid, aid, owner, src, src_big, " +
		  "link,caption, created, modified, backdated_time, comment_info, like_info " +
		  "FROM photo WHERE pid IN " +
		  "(SELECT pid FROM photo_tag WHERE subject= me() AND created > " + aYearAgo + ") " +
		  "OR pid IN (SELECT pid FROM photo WHERE aid IN (SELECT aid FROM album WHERE owner=me()) AND created > "
		  + aYearAgo + ") LIMIT 1000");
	
		Log.i("FacebookHelper", "best photo fql = " + bestPhotosQuery);
		
			r.getParameters().putString("q", bestPhotosQuery);
			
			r.executeAsync();
		
		}
	
	/* Returns a list that is nothing but albums to be displayed for the user. */
	private List<MetaAlbum> parseFacebookAlbumsResponse(Context context, GraphObject albumsList) {
				
		List<MetaAlbum> facebookAlbums = new ArrayList<MetaAlbum>();
		
		// A null graph object, as after a failed query, yields an empty list and leaves the stored
		// albums untouched.
		if (albumsList != null) {
			
			JSONArray photosFacebookAlbums = new JSONArray();
			AlbumDataAdapter ada = new AlbumDataAdapter(context);
			try {
				
				ada.openForWrite();
				ada.beginTransactions();
				
				// Every stored "facebook" album is deleted and rebuilt from this response in one
				// transaction; "_best_photos" has source "best" and is not touched.
				ada.deleteAlbumsForSource("facebook");
				
				JSONArray albums = albumsList.getInnerJSONObject().getJSONArray("data");
				for (int i = 0; i < albums.length(); i++) {
					
					JSONObject item = albums.getJSONObject(i);
					
					MetaAlbum album = new MetaAlbum();
					album.id = item.getString("aid");
					album.albumName = item.getString("name");
					album.source = "facebook";
					album.count = item.getInt("photo_count");
					album.modified = item.getLong("modified");
					album.tagLine = item.getString("object_id");
					// paging holds the offset of the next page: the first load fetches
					// NUM_INITIAL_IMPORT photos, so grabNextBatchOfFacebookPhotos starts there.
					album.paging = String.valueOf(PrefHelper.NUM_INITIAL_IMPORT);
					
					facebookAlbums.add(album);
					ada.createOrUpdateAlbum(album);

				}
				
				// Added after the loop, so a JSON error in any album row leaves this album out
				// along with the remaining ones.
				MetaAlbum album = new MetaAlbum();
				album.id = "_facebook_tagged";
				album.albumName = "Your Tagged Photos";
				album.source = "facebook";
				album.count = -1;
				album.modified = Calendar.getInstance().getTimeInMillis();
				album.paging = String.valueOf(PrefHelper.NUM_INITIAL_IMPORT);
				
				facebookAlbums.add(album);
				ada.createOrUpdateAlbum(album);
				
			}  catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// The transaction is ended and the adapter closed whether or not parsing failed.
				ada.endTransactions();
				ada.close();
			}
		}
		
		return facebookAlbums;
		
	}
	
	/**
	 * Loads the next page of a stored album; e.g. paging "20" with a load-more size of 10 fetches
	 * offset 20, size 10, and stores "30".
	 */
	public void grabNextBatchOfFacebookPhotos(String albumId, CallbackHelper<MetaImage> callback) {
		
		AlbumDataAdapter ada = new AlbumDataAdapter(activity);
		ada.openForWrite();
		MetaAlbum album = ada.getAlbumForId(albumId);
		// The album must exist and its paging must be numeric; paging advances before the request
		// is sent, so a failed request still moves the next offset on.
		int pageStart = Integer.valueOf(album.paging);
		album.paging = String.valueOf(pageStart + PrefHelper.NUM_LOAD_MORE_IMPORT);
		ada.createOrUpdateAlbum(album);
		ada.close();
		// "none" makes a regular album query by aid only, while "_facebook_tagged" still uses the
		// tagged query; a nonzero pageStart keeps the album's stored photos.
		retrieveFacebookPhotosByAlbumFromServer(albumId, "none", pageStart, PrefHelper.NUM_LOAD_MORE_IMPORT, callback);
		
		
	}
	
	/**
	 * Downloads one page of photos for an album, or of the user's tagged photos.
	 * @param albumId -- the album id, or "_facebook_tagged" for the tagged photos.
	 * @param object_id -- the album's object id, or "none" to query by album id only.
	 * @param pageOffset -- offset of the page; 0 replaces the album's stored photos.
	 * @param size -- number of photos to request.
	 * @param callback -- receives the downloaded photos.
	 */
	public void retrieveFacebookPhotosByAlbumFromServer(final String albumId, String object_id, 
			final int pageOffset, final int size, CallbackHelper<MetaImage> callback) {
	
		this.imageDownloadCallback = callback;

		String photoByAlbumQuery; 
			if (object_id.equals("none")) {
				photoByAlbumQuery = String.format("SELECT pid, aid, owner, src, src_big, created, modified, backdated_time FROM photo WHERE aid = %s LIMIT %d OFFSET %d",
						  albumId, size, pageOffset); 
			} else {
			// With an object id, a photo matches on either aid or album_object_id.
			photoByAlbumQuery = String.format("SELECT pid, aid, owner, " +
					 		  "src, src_big, created, modified, backdated_time FROM photo WHERE " +
					 		  "aid = %s OR album_object_id = %s LIMIT %d OFFSET %d",
					  albumId, object_id, size, pageOffset);
			}
		
		// Limit and offset apply to the tag rows inside the subquery, not to the photo rows.
		String taggedPhotosQuery = String.format("SELECT pid, src, src_big, created, modified, backdated_time " +
				"FROM photo WHERE pid IN " +
				"(SELECT pid FROM photo_tag WHERE subject= me() LIMIT %d OFFSET %d)", size, pageOffset);
		
		// The tagged query is built every time and replaced by the album query for any other id,
		// so this one variable holds whichever query is sent.
		if (!albumId.equals("_facebook_tagged")) {
			 taggedPhotosQuery = photoByAlbumQuery;
		}
		
		
		Request r = Request.newGraphPathRequest(fbSession, "fql", new Request.Callback() {
		
			@Override
			public void onCompleted(Response response) {
			
				Log.d("FacebookPhotos Response", response.toString());
				
				final GraphObject photosList = response.getGraphObject();
				
				boolean wipe = false;
				
				// Only the first page replaces what is stored for the album; later pages add to
				// it.
				if (pageOffset == 0) wipe = true;
				
				List<MetaImage> facebookImages = parseFacebookPhotosResponse(activity, photosList, wipe, albumId);
				
				try {
					JSONObject obj = new JSONObject();
					obj.put("httpcode", 200);
					// Reports 200 even after a failed query, in which case the list is empty.
					imageDownloadCallback.FacebookResponseCallback(facebookImages, obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
		
		r.getParameters().putString("q", taggedPhotosQuery);
		r.executeAsync();
		Log.d("FB", "Executing query: " + taggedPhotosQuery);

	
	}
	
	/* Returns list of all the Facebook photos that were the response to the graph query object. */
	private List<MetaImage> parseFacebookPhotosResponse(Context context, GraphObject response, boolean wipe, String aid) {
		
		List<MetaImage> facebookImages = new ArrayList<MetaImage>();
		
		if (response != null) {
			JSONArray photos = new JSONArray();
			ImageDataAdapter ida = new ImageDataAdapter(context);
			try {
				
				ida.openForWrite();
				ida.beginTransactions();
				if(wipe)
					ida.deleteImagesForAlbum(aid);
				
				JSONArray list = response.getInnerJSONObject().getJSONArray("data");
				for (int i = 0; i < list.length(); i++) {
					
					JSONObject item = list.getJSONObject(i);
					
					MetaImage image = new MetaImage();
					image.id = item.getString("pid");
					image.source = "facebook";
					image.setLargeurl(item.getString("src_big"));
					image.setThumburl(item.getString("src"));
					// The taken time prefers created, then modified, then backdated_time; with
					// none present, taken keeps MetaImage's default.
					if (item.has("created")) {
						image.taken = item.getLong("created");
					} else if (item.has("modified")) {
						image.taken = item.getLong("modified");
					} else if (item.has("backdated_time")) {
						image.taken = item.getLong("backdated_time");
					}
					// Images are filed under the requested album id, so tagged photos land in
					// "_facebook_tagged" whatever album they belong to.
					image.albumid = aid;
					
					facebookImages.add(image);
					ida.createOrUpdateImage(image);
				}
				
			}  catch (JSONException e) {
				
				e.printStackTrace();
				
			} finally {
				
				ida.endTransactions();
				ida.close();
				
			}
		}
		
		return facebookImages;
		
	}
	
	/* Ranks the photos by likes + comments. The score for each photo is its comments +
	 * likes divided by the comments + likes of all the photos. The top 40 are stored
	 * in the database for the given album; the returned list is always empty. */
	private List<MetaImage> parseBestFacebookPhotosResponse(Context context, GraphObject response, boolean wipe, String aid) {
		
		// Never filled; the ranked photos go only to the database.
		List<MetaImage> facebookImages = new ArrayList<MetaImage>();

		if (response != null) {
			JSONArray photos = new JSONArray();
			ImageDataAdapter ida = new ImageDataAdapter(context);
			try {
				
				ida.openForWrite();
				ida.beginTransactions();
				
				if(wipe)
					ida.deleteImagesForAlbum(aid);
				
				JSONArray list = response.getInnerJSONObject().getJSONArray("data");
				// Both totals cover every returned row, so each photo's score is its share of all
				// comments and likes together.
				int totalComments = 0;
				int totalLikes = 0;
				
				/* Establish the total comment and like aggregate numbers */
				for (int i = 0; i < list.length(); i++) {
					totalComments += list.getJSONObject(i).getJSONObject("comment_info").getInt("comment_count");
					totalLikes += list.getJSONObject(i).getJSONObject("like_info").getInt("like_count");
				}
				int totalCommentsPlusLikes = totalComments + totalLikes;
				
				ArrayList<MetaImage> bestPhotos = new ArrayList<MetaImage>();
				for (int i = 0; i < list.length(); i++) {
					
					//For every Facebook photo, find the rank by splitting comment + likes per photo
					// over comment + likes overall
					JSONObject item = list.getJSONObject(i);
				
					MetaImage image = new MetaImage();
					image.id = item.getString("pid");
					image.source = "facebook";
					image.setLargeurl(item.getString("src_big"));
					image.setThumburl(item.getString("src"));					
				
					/* Do the scoring calculations */
					int commentCount = item.getJSONObject("comment_info").getInt("comment_count");
					int likeCount = item.getJSONObject("like_info").getInt("like_count");
					// E.g. 3 comments and 7 likes out of 200 overall give (3 + 7) / 200 = 0.05,
					// times 1000 = rank 50; with totals of zero, 0/0 in float is NaN and the cast
					// makes every rank 0.
					float floatPhotoCommentsPlusLikesTotalRatio = ((float)commentCount +  
							(float)likeCount)/(float)totalCommentsPlusLikes;
					long rank = (long)(floatPhotoCommentsPlusLikesTotalRatio*1000);
					// taken holds the rank here, not a time, and the comparator sorts on it.
					image.taken = rank;
					
					/* Set the id in the database for the best photos album, which we generated before */
					image.albumid = aid;
					bestPhotos.add(image);
				}
				
				/* Sort the photos by score and add to the internal album. */
				Collections.sort(bestPhotos, new Comparator<MetaImage>() {

				    @Override
				    public int compare(MetaImage arg0, MetaImage arg1) {
				        // Descending, highest rank first; equal ranks keep their query order, as
				        // Collections.sort is stable.
				        return arg0.taken > arg1.taken ? -1 : (arg0.taken < arg1.taken ) ? 1 : 0;
				    }
				});
				
				// Only the first NUM_BEST_IMPORT ranked photos, or all when fewer came back, are
				// written; the rest are dropped.
				for (int i = 0; i < Math.min(PrefHelper.NUM_BEST_IMPORT, list.length()); i++) {
					MetaImage img = bestPhotos.get(i);
					ida.createOrUpdateImage(img);
				}
				
			}  catch (JSONException e) {
				
				// A JSON error, such as a row without comment_info, stops the ranking before any
				// photo is written.
				e.printStackTrace();
				
			} finally {
			
				ida.endTransactions();
				ida.close();
			
			}
					
		}
	
		return facebookImages;
	
	}
	
	//------------------------------------------------------------------------
	// 
	// This section of code holds all of the callback strategy implementing
	// methods that handle the logic/response data to a Facebook query. ===========
	// 
	//------------------------------------------------------------------------

	//----------------------- REGISTRATION AND LOGIN CALLBACKS ---------------------------
	
	public class LoginGraphCallback implements Request.GraphUserCallback {
		
		@Override
		public void onCompleted(final GraphUser user, Response response) {
		
			if(response.getError() == null) {
				
				// The server call is moved to a new thread rather than run on the SDK's callback.
				Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						try {
							
							JSONObject obj = new JSONObject();
							
							String name = user.getName();
							String id = user.getId();
							// String.valueOf turns a missing property into the text "null", which
							// the checks below test for.
							String email = String.valueOf(user.getProperty("email"));
							// Without an email the login fails with httpcode 500; birthday and
							// gender are optional and become empty strings.
							if (email.equals("null")) {
								obj.put("httpcode", 500);
								loginCallback.finished(obj);
								return;
							}
							
							String birthday = String.valueOf(user.getProperty("birthday"));
							if (birthday.equals("null")) {
								birthday = "";
							}
							String gender = String.valueOf(user.getProperty("gender"));
							if (gender.equals("null")) {
								gender = "";
							}
							
							Log.i(getClass().getName(), "name = " + name + ", email = " + email);
										
							KindredRemoteInterface kri = new KindredRemoteInterface();
							// loginCallback is handed on to create_facebook_user, so on this path
							// any further report comes from there.
							kri.create_facebook_user(email, id, name, gender, birthday, loginCallback);
					
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				new Thread(runnable).start();
						
				
			} else {
				
				// A failed me request reports 500 straight away.
				try {
					JSONObject obj = new JSONObject();
					obj.put("httpcode", 500);
					loginCallback.finished(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
	}
	
	public class GrabIDCallback implements Request.GraphUserCallback {
			
		@Override
		public void onCompleted(final GraphUser user, Response response) {
			
			// Only a successful me request uploads the id; an error is dropped without a report.
			if(response.getError() == null) {
				
				Runnable runnable = new Runnable() {
					
					@Override
					public void run() {
						
						String id = user.getId();
						KindredRemoteInterface kri = new KindredRemoteInterface();
						PrefHelper pHelper = new PrefHelper(activity);
						// The Facebook id is attached to the app user whose id and auth key
						// PrefHelper holds.
						kri.register_user_facebook_id(pHelper.get_user_id(), pHelper.get_auth_key(), id);

					}
				};
				new Thread(runnable).start();
			}
		
		}
		
	}
	
	/** Callback for a login with Facebook: registers the user once the session
	 * is opened, reports a failure otherwise. */
	public class LoginStatusCallback implements Session.StatusCallback {
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			
			// Only OPENED and CLOSED_LOGIN_FAILED lead anywhere; other states are ignored.
			if (state == SessionState.OPENED) {
				
				Log.i(getClass().getName(), "LOGIN SUCCEEDED");
				
				registerFacebookID();
				
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				
				// The failure is reported before the exception is logged.
				try {
					JSONObject obj = new JSONObject();
					obj.put("httpcode", 500);
					loginCallback.finished(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i(getClass().getName(), "LOGIN FAILED");
				Log.i(getClass().getName(), exception.toString());
				
			}
			
		}
	
	}
	
	//------------------------------------------------------------------
	//
	// ACTIVITY ALBUM DOWNLOAD CALLBACKS
	//
	//------------------------------------------------------------------
	
	/** Callback for downloading the albums from Facebook once the session has opened. */
	public class AlbumDownloadCallback implements Session.StatusCallback {
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			
			if (state == SessionState.OPENED) {
				
				Log.i(getClass().getName(), "LOGIN SUCCEEDED");
				
				// Opening the session leads into the same download that an already readable
				// session starts directly.
				downloadFacebookAlbums();
				
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				
				Log.i(getClass().getName(), "LOGIN FAILED");
				Log.i(getClass().getName(), exception.toString());
				
				// A failed login reports an empty list with 500, the same code a failed albums
				// query reports after login.
				try {
					JSONObject obj = new JSONObject();
					obj.put("httpcode", 500);
					List<MetaAlbum> noAlbums = new ArrayList<MetaAlbum>();
					albumDownloadCallback.FacebookResponseCallback(noAlbums, obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
	}
	
	/** Callback for downloading the best photos from Facebook once the session has opened. */
	public class BestAlbumDownloadCallback implements Session.StatusCallback {
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			
			Log.i(getClass().getName(), "SESSION STATE CHANGED");
			if (state == SessionState.OPENED) {
				Log.i(getClass().getName(), "SESSION STATE OPENED");
				downloadBestFacebookAlbums();
				
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				
				Log.i(getClass().getName(), exception.toString());
				
				// Failure reaches the same albumDownloadCallback as the best-photos download, but
				// with an empty list, where that path's success sends null.
				try {
					JSONObject obj = new JSONObject();
					obj.put("httpcode", 500);
					List<MetaAlbum> noAlbums = new ArrayList<MetaAlbum>();
					albumDownloadCallback.FacebookResponseCallback(noAlbums, obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
	}

}
