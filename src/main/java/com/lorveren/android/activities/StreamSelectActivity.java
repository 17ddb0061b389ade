/*
 * Lets the user pick a photo source and then an album or booklet from an expandable list whose
 * groups are, in order, phone, Facebook, past booklets and imported booklets. fillUpLists reads
 * albums from the local album store into a header list and a child map keyed by group label, and
 * the ExpandableStreamAdapter displays both. Group taps can be consumed to start a Facebook login
 * or a booklet download. Child taps either refresh a source (sentinel id "-1"), download a booklet
 * and open the review screen, or store the album id in preferences and open photo selection. Each
 * refresh either rebuilds both collections and hands them to the adapter with resetLists, or, for
 * Facebook, replaces one map entry and notifies.
 */
package com.lorveren.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.google.analytics.tracking.android.Log;
import com.lorveren.android.CallBack;
import com.lorveren.android.MetaAlbum;
import com.lorveren.android.R;
import com.lorveren.android.adapters.AlbumDataAdapter;
import com.lorveren.android.adapters.ExpandableStreamAdapter;
import com.lorveren.android.adapters.StreamObject;
import com.lorveren.android.helpers.CallbackHelper;
import com.lorveren.android.helpers.ExistingBookletImporter;
import com.lorveren.android.helpers.FacebookHelper;
import com.lorveren.android.helpers.PictureParser;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.NetworkProgressBar;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class StreamSelectActivity extends Activity {
	
	/**
	 * Holds this activity for the anonymous listeners and callbacks below, where a bare this would
	 * mean the listener object.
	 */
	Activity activity;
	PrefHelper pHelper;
	
	ExpandableStreamAdapter expSAdapter;
	
	Button cmdNext, cmdBack, cmdShowBest;
	ExpandableListView streamSelectExpLV;
	
	/**
	 * Group order matters: the expandable list's group positions index straight into this list, so
	 * isSpecialLoginNecessary and the Facebook refresh read the group tapped or found by position.
	 */
	private List<StreamObject> _listDataHeader;
    /**
     * Keyed by each StreamObject's label ("Phone Camera", "Facebook", "My Booklets", "Imported
     * Booklets"), so each header's label must match its entry here.
     */
    private HashMap<String, List<MetaAlbum>> _listDataChild;
    
    /**
     * Static, so each onCreate replaces the bar that all listeners and session callbacks of any
     * instance then show and hide.
     */
    static NetworkProgressBar progBar;
    
    GraphObject albumList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stream_select);
		
		activity = this;
		pHelper = new PrefHelper(this);
		progBar = new NetworkProgressBar(this);
		
		cmdShowBest = (Button) findViewById(R.id.cmdShowBest);
		
		cmdBack = (Button) findViewById(R.id.cmdBack);
		cmdBack.getLayoutParams().width = pHelper.get_menu_button_width();
		cmdBack.getLayoutParams().height = pHelper.get_menu_button_height();
	    cmdBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.menu_button_text_size));
		
		cmdNext = (Button) findViewById(R.id.cmdNext);
		cmdNext.getLayoutParams().width = pHelper.get_menu_button_width();
		cmdNext.getLayoutParams().height = pHelper.get_menu_button_height();
	    cmdNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.menu_button_text_size));
	    
		streamSelectExpLV = (ExpandableListView) findViewById(R.id.lvExpStreams);
		// Must run before the adapter is built, because the adapter is constructed from the two
		// collections this fills.
		fillUpLists();
		
		expSAdapter = new ExpandableStreamAdapter(this, _listDataHeader, _listDataChild, pHelper.get_menu_button_width()/3);
		streamSelectExpLV.setAdapter(expSAdapter);
		
		streamSelectExpLV.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the tap so the group does not expand; that happens only
				// while a login or download has been started for it.
				return isSpecialLoginNecessary(groupPosition);
			}
		});
		streamSelectExpLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, int childPosition, long id) {
				MetaAlbum child = expSAdapter.getChild(groupPosition, childPosition);
				
				// Children with id "-1" are the "Refresh Albums" rows that the update methods put
				// first in the phone and Facebook groups.
				if (child.source.equals("facebook") && child.id.equals("-1")) {
					refreshFacebookAlbums();
				} else if (child.source.equals("phone") && child.id.equals("-1")) {
					refreshPhoneAlbums();
				} else if (child.source.equals("dropbox") && child.id.equals("-1")) {
					//TODO dropbox import
				} else if (child.source.equals("pastkindred") || child.source.equals("kindred")) {
					ExistingBookletImporter ebi = new ExistingBookletImporter();
					progBar.show("loading album..");
					ebi.download_a_book(activity, child.id, child.source, true, new CallBack() {
						public void callback(int result) {
							Log.i("callback with " + result);
							if (result == 1) {
								progBar.change_message("loading review page..");
								Intent i = new Intent(activity, PhotoReviewActivity.class);
								i.putExtra("index", 0);
								startActivity(i);
							}
							progBar.hide();
						}
					});
				} else {
					// Phone and Facebook albums: the chosen id goes into preferences rather than
					// the intent, and this screen finishes.
					Intent i = new Intent(activity, PhotoSelectActivity.class);
					pHelper.set_album_id(child.id);
					startActivity(i);
					finish();
				}
				
				// False leaves the click unconsumed in every branch, including the asynchronous
				// ones.
				return false;
			}
		});
		
		cmdNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						RearrangeActivity.class);
				// The "activity" extra tells the next screen that it was reached from this stream
				// screen.
				i.putExtra("activity", "stream");
				startActivity(i);
				finish();
			}
		});
		
		cmdBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Records the back press as a Branch action; unlike the other navigation paths
				// this one does not call finish, so this screen stays on the back stack.
				Branch branch = Branch.getInstance(getApplicationContext());
		        branch.userCompletedAction("stream_back_press");
				Intent i = new Intent(getApplicationContext(), EntranceActivity.class);
				startActivity(i);
			}
		});
		
		cmdShowBest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			    progBar.show("checking Facebook permissions..");
			    // Once the best-photo fetch has succeeded, the stored flag skips the server call
			    // and opens the "_best_photos" album directly; otherwise refreshBestFacebookAlbums
			    // fetches first and then opens the same album.
			    if (pHelper.get_best_photo_status()) {
			    	progBar.hide();
			    	Intent i = new Intent(activity, PhotoSelectActivity.class);
			    	pHelper.set_album_id("_best_photos");
			    	startActivity(i);
			    	finish();
			    } else {
			    	refreshBestFacebookAlbums();
			    }
			}
		});
	}
	
	/**
	 * Returns true when a group needs asynchronous work before it can show albums. Facebook not
	 * yet imported: refresh at once if a read session is open, else open one whose callback
	 * refreshes. Dropbox not yet set up: true with no action. Past booklets not yet downloaded:
	 * download them all, then rebuild and expand. Every other case, including sources that are
	 * already set up, returns false and the group expands normally.
	 */
	private boolean isSpecialLoginNecessary(int groupIndex) {
		StreamObject groupItem = _listDataHeader.get(groupIndex);
		
		// If Facebook, see if it is permitted before continuing
		if (groupItem.getSource().equals("facebook")) {
			if (!pHelper.get_fb_status()) {
				FacebookHelper fbHelper = FacebookHelper.getInstance(this);
				if (fbHelper.isSessionOpenForRead()) {
					progBar.show("refreshing Facebook albums..");
					refreshFacebookAlbums();
				} else {
					progBar.show("connecting to Facebook..");
					fbHelper.openFacebookSessionForRead(new FacebookSessionCallback());
				}
				return true;
			}
		} else if (groupItem.getSource().equals("dropbox")) {
			if (!pHelper.get_dropbox_status()) {
				// TODO - dropbox import stuff
				return true;
			}
		} else if (groupItem.getSource().equals("pastkindred")) {
			if (!pHelper.get_past_album_download_status()) {
				progBar.show("downloading your previous booklets..");
				
				ExistingBookletImporter bookImport = new ExistingBookletImporter();
				bookImport.download_all_books(this, pHelper.get_user_id(), new CallBack() {
					public void callback(int result) {
						// The download callback touches views and the adapter, so its work is
						// posted to the UI thread instead of running on whatever thread invokes
						// the callback.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (result == 1) {
									progBar.change_message("reloading page..");
									// The flag is set only on success (result 1), so after a
									// failure the next tap on the group tries the download again.
									pHelper.set_past_album_download_status(true);
									// The lists are rebuilt from the store and passed to the
									// adapter, because fillUpLists creates new collection objects
									// that the adapter would otherwise not see.
									fillUpLists();
									expSAdapter.resetLists(_listDataHeader, _listDataChild);
									expSAdapter.notifyDataSetChanged();
									// groupIndex is still the tapped past-booklets group, because
									// fillUpLists always rebuilds the groups in the same order.
									streamSelectExpLV.expandGroup(groupIndex);
									progBar.change_message("success!");
								} else {
									progBar.change_message("failed.");
								}
								progBar.hide();
							}
						});
					}
				});
				return true;
			}
		}
		return false;
	}
	
	/**
	 * On the server response it ignores the returned list, sets the best-photo flag so later taps
	 * skip this call, and opens photo selection with album id "_best_photos", finishing this
	 * screen.
	 */
	private void refreshBestFacebookAlbums() {
		FacebookHelper fbHelper = FacebookHelper.getInstance(this);
		fbHelper.retrieveBestFacebookAlbumsFromServer(activity, this, new CallbackHelper<MetaAlbum>() {
			public void FacebookResponseCallback(List<MetaAlbum> response, JSONObject obj) {
				progBar.change_message("importing album..");
				pHelper.set_best_photo_status(true);
				
				progBar.change_message("success!");
				progBar.hide();
				Intent i = new Intent(activity, PhotoSelectActivity.class);
				pHelper.set_album_id("_best_photos");
				startActivity(i);
				finish();
			}
		});
	}
	
	/**
	 * Fetches Facebook albums and merges them into the current lists without a full rebuild. The
	 * Facebook group is found by scanning headers for source "facebook"; with fillUpLists' order
	 * that is position 1. If no header matched, groupIndex would stay 0.
	 */
	private void refreshFacebookAlbums() {
		FacebookHelper fbHelper = FacebookHelper.getInstance(this);
		fbHelper.retrieveFacebookAlbumsFromServer(activity, this, new CallbackHelper<MetaAlbum>() {
			public void FacebookResponseCallback(List<MetaAlbum> response, JSONObject obj) {
				progBar.change_message("importing albums..");
				int groupIndex = 0;
				StreamObject fbStreamObject = null;
				for (int i = 0; i < _listDataHeader.size(); i++) {
					StreamObject streamObj = _listDataHeader.get(i);
					if (streamObj.getSource().equals("facebook")) {
						groupIndex = i;
						fbStreamObject = streamObj;
						break;
					}
				}
				// Replaces the Facebook entry in the existing child map and updates the header's
				// count and sub-label in place, so notifyDataSetChanged is enough here and
				// resetLists is not called.
				updateFacebookAlbumsList(response, fbStreamObject);
				// Setting the flag makes later taps on the Facebook group expand normally instead
				// of fetching again.
				pHelper.set_fb_status(true);
				expSAdapter.notifyDataSetChanged();
				if (!streamSelectExpLV.isGroupExpanded(groupIndex))
					streamSelectExpLV.expandGroup(groupIndex);
				progBar.change_message("success!");
				progBar.hide();
			}
		});
	}
	
	/**
	 * Runs synchronously: rescans the phone pictures, then rebuilds every group from the store and
	 * resets the adapter. The progress bar is hidden at the end.
	 */
	private void refreshPhoneAlbums() {
		progBar.change_message("refreshing albums..");
		PictureParser picGrabber = new PictureParser(this);
		picGrabber.update_phone_pic_table("_none");
		progBar.change_message("refreshing display..");
		fillUpLists();
		expSAdapter.resetLists(_listDataHeader, _listDataChild);
		expSAdapter.notifyDataSetChanged();
		progBar.change_message("success!");
		progBar.hide();
	}


	/**
	 * Replaces both collections with new ones, opens the album store for reading, builds the four
	 * groups and closes the store. Each group gets a map entry even when it is empty. The two
	 * booklet headers are added only after both are built, which keeps the order phone, Facebook,
	 * past, imported.
	 */
	private void fillUpLists() {
		// Expanded list items
		_listDataHeader = new ArrayList<StreamObject>();
        _listDataChild = new HashMap<String, List<MetaAlbum>>();
		
        AlbumDataAdapter ada = new AlbumDataAdapter(this);
        ada.openForRead();
        
        //Phone
  		StreamObject phoneStreamObj = new StreamObject("Phone Camera", "phone", true, this.getResources().getDrawable(R.drawable.ico_camera_select));
  		// Status 0 is the default; each update method sets it to 1 only when the source has
  		// albums.
  		phoneStreamObj.setStatus(0);
  		updatePhoneAlbumsList(Arrays.asList(ada.getAlbumsForSource("phone")), phoneStreamObj);
  		_listDataHeader.add(phoneStreamObj);
        
        //Facebook
  		StreamObject fbStreamObj = new StreamObject("Facebook", "facebook", false, this.getResources().getDrawable(R.drawable.ico_facebook_blue));
  		fbStreamObj.setStatus(0);
  		updateFacebookAlbumsList(Arrays.asList(ada.getAlbumsForSource("facebook")), fbStreamObj);
  		_listDataHeader.add(fbStreamObj);
  		
  		// Previous Kindred Albums
  		StreamObject pastKStreamObj = new StreamObject("My Booklets", "pastkindred", false, this.getResources().getDrawable(R.drawable.ico_kindred));
  		pastKStreamObj.setStatus(0);
  		updatePastKindredAlbumsList(Arrays.asList(ada.getAlbumsForSource("pastkindred")), pastKStreamObj);
  		
  		//Imported Kindred Albums
  		StreamObject kindredStreamObj = new StreamObject("Imported Booklets", "kindred", false, this.getResources().getDrawable(R.drawable.ico_user_white));
  		kindredStreamObj.setStatus(0);
  		updateImportedKindredAlbumsList(Arrays.asList(ada.getAlbumsForSource("kindred")), kindredStreamObj);
  		
  		_listDataHeader.add(pastKStreamObj);
  		_listDataHeader.add(kindredStreamObj);
        
        ada.close();
	}
	
	/**
	 * A non-empty list gets a "Refresh Albums" row first, then the albums with their tag lines set
	 * to their photo counts. Example: 3 albums give 4 child rows, count 3 and sub-label "3
	 * albums". An empty list gets an empty child list, so no refresh row appears and status stays
	 * 0.
	 */
	private void updatePhoneAlbumsList(List<MetaAlbum> phoneAlbums, StreamObject phoneStream) {
		if ((phoneAlbums != null) && (phoneAlbums.size() > 0)) {
			List<MetaAlbum> albumsList = new ArrayList<MetaAlbum>();
			
			// First add a 'Refresh Albums' item
			//TODO strings.xml
			MetaAlbum refreshItem = new MetaAlbum("-1", "Refresh Albums", "phone", 0);
			refreshItem.tagLine = "click to refresh pictures from phone";
			albumsList.add(refreshItem);
			
			for (int i = 0; i < phoneAlbums.size(); i++) {
				MetaAlbum mAlbum = phoneAlbums.get(i);
				mAlbum.tagLine = String.valueOf(mAlbum.count) + " photos";
			}
			
			albumsList.addAll(phoneAlbums);
			phoneStream.setStatus(1);
			phoneStream.setCount(phoneAlbums.size());
			//TODO strings.xml
			phoneStream.setSubLabel(Integer.toString(phoneAlbums.size()) + " albums");
            _listDataChild.put(phoneStream.getLabel(), albumsList);
		} else {
			//TODO strings.xml
			phoneStream.setSubLabel("No phone albums found");
			_listDataChild.put(phoneStream.getLabel(), new ArrayList<MetaAlbum>());
		}
	}
	
	/**
	 * Same layout as the phone list, except that the "_facebook_tagged" album is inserted at index
	 * 1, right after the refresh row. Trace for input [A, tagged, B]: [Refresh, A], then [Refresh,
	 * tagged, A], then [Refresh, tagged, A, B]. The tagged album gets a fixed tag line instead of
	 * a photo count. When the list is empty, the sub-label depends on whether Facebook was ever
	 * imported.
	 */
	private void updateFacebookAlbumsList(List<MetaAlbum> facebookAlbums, StreamObject facebookStream) {
		if ((facebookAlbums != null) && (facebookAlbums.size() > 0)) {
			List<MetaAlbum> albumsList = new ArrayList<MetaAlbum>();
			
			// First add a 'Refresh Albums' item
			//TODO strings.xml
			MetaAlbum refreshItem = new MetaAlbum("-1", "Refresh Albums", "facebook", 0);
			refreshItem.tagLine = "click to refresh pictures from Facebook";
			albumsList.add(refreshItem);
			
			for (int i = 0; i < facebookAlbums.size(); i++) {
				MetaAlbum mAlbum = facebookAlbums.get(i);
				
				if (mAlbum.id.equals("_facebook_tagged")) {
					//TODO strings.xml
					mAlbum.tagLine = "Photos you are tagged in";
					albumsList.add(1, mAlbum); //put it at the top of the albums
				} else {
					mAlbum.tagLine = String.valueOf(mAlbum.count) + " photos";
					albumsList.add(mAlbum);
				}
			}
			
			facebookStream.setStatus(1);
			facebookStream.setCount(facebookAlbums.size());
			//TODO strings.xml
			facebookStream.setSubLabel(Integer.toString(facebookAlbums.size()) + " albums");
            _listDataChild.put(facebookStream.getLabel(), albumsList);
		} else {
			if (pHelper.get_fb_status()){
				//TODO strings.xml
				facebookStream.setSubLabel("No Facebook albums found");
			} else {
				facebookStream.setSubLabel("Click to import Facebook");
			}
			_listDataChild.put(facebookStream.getLabel(), new ArrayList<MetaAlbum>());
		}
	}

	/**
	 * When albums exist, their tag lines are set to photo counts and the sub-label to the album
	 * count. Otherwise the sub-label depends on the stored Dropbox status. The "-1" import row
	 * uses source "dropbox", matching the child-click branch for that source.
	 */
	private void updateDropboxAlbumsList(List<MetaAlbum> dropboxAlbums, StreamObject dropboxStream) {
		List<MetaAlbum> albumsList = new ArrayList<MetaAlbum>();
		if ((dropboxAlbums != null) && (dropboxAlbums.size() > 0)) {
			for (int i = 0; i < dropboxAlbums.size(); i++) {
				MetaAlbum mAlbum = dropboxAlbums.get(i);
				mAlbum.tagLine = String.valueOf(mAlbum.count) + " photos";
			}
			albumsList.addAll(dropboxAlbums);
			dropboxStream.setStatus(1);
			dropboxStream.setCount(dropboxAlbums.size());
			//TODO strings.xml
			dropboxStream.setSubLabel(Integer.toString(dropboxAlbums.size()) + " albums");
		} else {
			if (pHelper.get_dropbox_status()){
				//TODO strings.xml
				dropboxStream.setSubLabel("No Dropbox albums imported yet");
			} else {
				dropboxStream.setSubLabel("Click to access Dropbox");
			}
		}
		// Add import button at the end
		//TODO strings.xml
		MetaAlbum importItem = new MetaAlbum("-1", "Import Folder", "dropbox", 0);
		albumsList.add(importItem);
		_listDataChild.put(dropboxStream.getLabel(), new ArrayList<MetaAlbum>());
	}

	/**
	 * Booklet tag lines show the count as pages, with no refresh row. An empty list reads "Click
	 * to view past booklets" until the download flag is set, and "No past booklets found" after
	 * that.
	 */
	private void updatePastKindredAlbumsList(List<MetaAlbum> pastKindredAlbums, StreamObject pastKindredStream) {
		List<MetaAlbum> albumsList = new ArrayList<MetaAlbum>();
		if ((pastKindredAlbums != null) && (pastKindredAlbums.size() > 0)) {
			for (int i = 0; i < pastKindredAlbums.size(); i++) {
				MetaAlbum mAlbum = pastKindredAlbums.get(i);
				mAlbum.tagLine = String.valueOf(mAlbum.count) + " pages";
			}
			albumsList.addAll(pastKindredAlbums);
			pastKindredStream.setStatus(1);
			pastKindredStream.setCount(pastKindredAlbums.size());
			//TODO strings.xml
			pastKindredStream.setSubLabel(Integer.toString(pastKindredAlbums.size()) + " booklets");
		} else {
			if (pHelper.get_past_album_download_status()) {
				pastKindredStream.setSubLabel("No past booklets found");
			} else {
				pastKindredStream.setSubLabel("Click to view past booklets");
			}
		}
		_listDataChild.put(pastKindredStream.getLabel(), albumsList);
	}

	/**
	 * Like the past-booklet list, but with no stored flag: an empty list simply reads "0
	 * booklets".
	 */
	private void updateImportedKindredAlbumsList(List<MetaAlbum> kindredAlbums, StreamObject kindredStream) {
		List<MetaAlbum> albumsList = new ArrayList<MetaAlbum>();
		if ((kindredAlbums != null) && (kindredAlbums.size() > 0)) {
			for (int i = 0; i < kindredAlbums.size(); i++) {
				MetaAlbum mAlbum = kindredAlbums.get(i);
				mAlbum.tagLine = String.valueOf(mAlbum.count) + " pages";
			}
			albumsList.addAll(kindredAlbums);
			kindredStream.setStatus(1);
			kindredStream.setCount(kindredAlbums.size());
			//TODO strings.xml
			kindredStream.setSubLabel(Integer.toString(kindredAlbums.size()) + " booklets");
		}  else {
			//TODO strings.xml
			kindredStream.setSubLabel("0 booklets");
		}
		_listDataChild.put(kindredStream.getLabel(), albumsList);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Hands activity results to the active Facebook session, so a login started from
	    // isSpecialLoginNecessary can finish and reach its status callback.
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onStart() {
		// Rechecked on every start because the selection can change on other screens: with no
		// selected photos, Next is disabled and shows the info background.
		super.onStart();
		
		// set next button based on selected photos
		SelectedPhotoArray selectedArray = SelectedPhotoArray.getInstance(this);
		if (selectedArray.getSelectedPhotos().size() > 0) {
			cmdNext.setEnabled(true);
			cmdNext.setBackgroundResource(R.drawable.cmd_next);
		} else {
			cmdNext.setEnabled(false);
			cmdNext.setBackgroundResource(R.drawable.cmd_info);
		}
		
		// start the Branch session and record this page view
		Branch.getInstance(this).initUserSession();
		Branch.getInstance(this).userCompletedAction("StreamPageView");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Closes the Branch session opened in onStart, keeping the two calls paired across each
		// start and stop.
		Branch.getInstance(this).closeSession();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}
	
	/**
	 * Status callback for the read-session login started by a Facebook group tap. OPENED uploads
	 * the Facebook id when the preference flag allows it, then refreshes the albums, and that
	 * refresh hides the bar. A failed login hides the bar; any other state leaves it showing.
	 */
	public class FacebookSessionCallback implements Session.StatusCallback {
		public void call(Session session, SessionState state, Exception exception) {
			if (state == SessionState.OPENED) {
				progBar.change_message("success!");
				if (pHelper.get_fb_id_upload_status())
					FacebookHelper.getInstance(activity).saveFacebookIDtoServer();
				progBar.change_message("refreshing Facebook albums..");
				refreshFacebookAlbums();
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				progBar.change_message("failed!");
				progBar.hide();
			}
		}
	}
	
	/**
	 * Same id upload on OPENED as FacebookSessionCallback, but it only updates the message and
	 * neither fetches nor hides the bar; a failed login hides it.
	 */
	public class BestSessionCallback implements Session.StatusCallback {
		public void call(Session session, SessionState state, Exception exception) {
			if (state == SessionState.OPENED) {
				progBar.change_message("success!");
				
				if (pHelper.get_fb_id_upload_status())
					FacebookHelper.getInstance(activity).saveFacebookIDtoServer();
				progBar.change_message("picking out your best moments..");
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				progBar.change_message("failed!");
				progBar.hide();
			}
		}
	}

}
