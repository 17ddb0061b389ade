package com.lorveren.android.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;
import com.lorveren.android.Decoration;
import com.lorveren.android.R;
import com.lorveren.android.SelectedMetaImage;
import com.lorveren.android.helpers.FacebookHelper;
import com.lorveren.android.helpers.ImageFormatting;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkCallback;
import com.lorveren.android.remote.NetworkProgressBar;

import io.branch.referral.Branch;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that displays sharing options. Relies heavily on Branch and Facebook to generate URLs and create OG posts.
 * Only displays Email, Text, or Facebook sharing options. The Facebook one is tricky waters, so some of the Facebook
 * helper methods are in their own file.
 *
 */
public class BookletShareDialog extends Dialog implements View.OnClickListener {

	//users preferences, if any
	PrefHelper pHelper;
	
	//handles remote HTTP calls to the server
	KindredRemoteInterface kri;
	
	//handles Facebook posting
	FacebookHelper fbHelper;
	
	//context of the class calling this dialog
	Context context;
	
	//app encapsulated progress bar, used to indicate to the user that something is happening
	NetworkProgressBar progBar;
	
	//current booklet user is viewing in the app
	String booklet_id;
	
	//image components on the dialog
	ImageView imgMain;
	ImageView imgDecoration;
	
	//dialog content
	Button cmdShareMail;
	Button cmdShareText;
	Button cmdShareFacebook;
	Button cmdSkip;
	
	//callback codes to start other activities or processes
	public static final int CONTACT_PICKER_RESULT = 1001;
	public static final int SMS_MESSAGE_RESULT = 1002;

	//current cover_url
	boolean coverUrlPresent;
	String coverUrl;
	
	//booklet url: used when other sharing options besides Facebook are selected
	String bookletUrl;
	
	//does the user want to share with email?
	boolean shareEmail;
	
	//does the user want to share with facebook?
	UiLifecycleHelper uiHelper; //facebook lifecycle manager
	String fbOGaction; //facebook action for booklet:create vs. booklet:edit
	boolean shareClick; //is sharing currently in progress
	boolean tagFriends; //will friends be tagged on OG post
	
	/**
	 * ctx must be an Activity, because every context cast below needs it. The image loads and the
	 * cover url request start right away. init(ui) must run before a Facebook post, since
	 * makeFBPost uses uiHelper.
	 */
	public BookletShareDialog(final Context ctx, final NetworkProgressBar prog) {
		super(ctx);
		
		//remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//set layout for dialog
		setContentView(R.layout.booklet_share_dialog);
		
		//setup any references for the class
		this.progBar = prog;
		this.context = ctx;
		pHelper = new PrefHelper(ctx);
		kri = new KindredRemoteInterface();
		fbHelper = FacebookHelper.getInstance((Activity) ctx);

		//get current booklet id
		booklet_id = pHelper.get_curr_booklet_id();
		
		//get image references
		imgMain = (ImageView) findViewById(R.id.imgBookletCover);
		imgDecoration = (ImageView) findViewById(R.id.imgBookletDecoration);
		
		//get button references
		cmdShareMail = (Button) findViewById(R.id.cmdShareMail);
		cmdShareText = (Button) findViewById(R.id.cmdShareText);
		cmdShareFacebook = (Button) findViewById(R.id.cmdShareFB);
		cmdSkip = (Button) findViewById(R.id.cmdDone);
		
		//set button click events
		cmdShareMail.setOnClickListener(this);
		cmdShareText.setOnClickListener(this);
		cmdShareFacebook.setOnClickListener(this);
		cmdSkip.setOnClickListener(this);

		//set preset values for class
		tagFriends = false;
		fbOGaction = "create";
		shareClick = false;
		coverUrlPresent = false;
		// getUrlParams adds the cover url only while coverUrlPresent is true.
		coverUrl = "none";
		
		//set up dialog layout parameters
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		// The width comes from the saved window width, and the height wraps the content.
		lp.width = pHelper.get_window_width();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.horizontalMargin = 0;
		getWindow().setAttributes(lp);
		getWindow().setBackgroundDrawable(null);
		
		//get the first non-note/non-empty photo box
		SelectedPhotoArray sPhotos = SelectedPhotoArray.getInstance(ctx);
		SelectedMetaImage sImage = sPhotos.get(0);
		// There is only one fallback. Slot 1 is used as is, even if it is also a note or blank.
		if (sPhotos.is_note(sImage) || sPhotos.is_blank(sImage)) {
			sImage = sPhotos.get(1);
		}
		
		//set image
		String thumbUrl = sImage.image.thumburl;
		//only load image if the url exists
		if (!thumbUrl.equals("")) {
			//format image depending on whether it is from the phone or Facebook
			setImageAsync(thumbUrl, sImage.image.orient, sImage.image.source, imgMain);
		}
		
		//load decoration image
		Decoration currDec = pHelper.get_selected_decoration();
		// "dec" is not "phone", so the decoration image loads from its URL with orientation 0.
		if (currDec.isDecoration(pHelper)) setImageAsync(currDec.cover_url_preview, 0, "dec", imgDecoration);
		
		//start cover url call
		initCoverUrlCall();
	}
	
	/**
	 * Init function that is called AFTER the class is constructed
	 * Sets the UIHelper
	 * @param ui
	 */
	public void init(UiLifecycleHelper ui) {
		uiHelper = ui;
	}
	
	/**
	 * Make cover URL call to server to get / set booklet info
	 */
	private void initCoverUrlCall() {
		// The request runs off the UI thread. handleCoverUrlCall switches back to the UI thread
		// before it starts a post.
		new Thread(new Runnable() {
			public void run() {
				//make call 
				kri.get_cover_url_for_booklet(booklet_id, new NetworkCallback() {
					// A null response skips handleCoverUrlCall completely. The defaults stay, a
					// pending Facebook share is not resumed, and the progress bar is not hidden
					// here.
					public void finished(JSONObject serverResponse) {
						//handle and get useful information, such as cover url for the booklet
						if (serverResponse != null) handleCoverUrlCall(serverResponse);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Function called to generate the appropriate params to send to Branch to generate and OG url
	 * @return JSONObject containing Facebook OG info
	 */
	private JSONObject getUrlParams() {
		JSONObject params = new JSONObject();
		try {
			params.put("$og_title", pHelper.get_first_name() + "'s Kindred booklet");
			
			String desc = "Check out the beautiful " + pHelper.get_curr_pages() + " page photo booklet I just created. Click here to see my creation!";
			params.put("$og_description", desc);
			
			// Without a cover the link carries no image url.
			if (coverUrlPresent) params.put("$og_image_url", coverUrl);
			
			params.put("booklet_id", booklet_id); //for reference when importing booklet after clicking link or url
		} catch (JSONException e) {
			// If put fails, the object is returned with whatever was added before the failure.
			e.printStackTrace();
		}
		
		return params;
	}
	
	/**
	 * Handles return from server. Gets the booklet cover, the OG action, and whether friends are to be tagged
	 * @param serverResponse JSONObject containing server return string parsed into localized booklet parameters
	 */
	private void handleCoverUrlCall(JSONObject serverResponse) {
		try {
			// Only a 200 updates the fields. Any other code keeps "none", "create" and no tagging.
			// A missing key throws part way, so the fields read before it stay updated.
			if (serverResponse.getInt("httpcode") == 200) {
				coverUrlPresent = serverResponse.getBoolean("status");
				coverUrl = serverResponse.getString("cover_url");
				// Only 1 turns tagging on, and any other number turns it off.
				tagFriends = (serverResponse.getInt("tag_friends") == 1) ? true : false;
				fbOGaction = serverResponse.getString("og_action");
			}
		} catch (JSONException e) {
			Log.w("BookletShare", e.getLocalizedMessage());
		}
		
		//check if other processes are waiting for this call to finish
		//could happen if user clicks Facebook before the cover url has arrived
		if (shareClick) {
			((Activity) context).runOnUiThread(new Runnable() {
		        public void run() { 
		        	// Cleared before posting, so the share only waits for one response.
		        	shareClick = false;
					initFBPost();
		        }
	        });
		}
		
		//hide the progress bar
		progBar.hide();
	}
	
	/**
	 * Async image loader to get bitmap for the imageview
	 * @param imageUrl url to load image from
	 * @param orient orientation of local file
	 * @param source source of image, i.e. local phone or Facebook
	 * @param imgV imageview reference
	 */
	private void setImageAsync(final String imageUrl, final int orient, final String source, final ImageView imgV) {
		Thread t = new Thread(new Runnable() {
			public void run() { 
			    // Only "phone" means a local file. Every other source is treated as a web URL.
			    if (source.equals("phone")) {
			    	//if the source is the phone, we need to load a local file
			    	//because we are still rendering multiple images on screen, cap the bitmap size
		        	final Bitmap bm = ImageFormatting.format_image(orient, -1, ImageFormatting.get_local_thumbnail(context, imageUrl), pHelper.get_horiz_scroll_height()/2);
		        	if (bm != null) {
		        		//run on ui thread so UI drawing can be performed
		        		((Activity) context).runOnUiThread(new Runnable() {
		        			// Bitmaps are set on the UI thread because views may only be touched
		        			// there.
		        			public void run() {
		        				imgV.setImageBitmap(bm);
		        			}
		        		});
		        	}
		        }else{
		        	//otherwise we'll already have a web URL stored to load the image from
		            URL url = null;
					// A malformed URL leaves the ImageView unchanged.
					try {
						url = new URL(imageUrl);
						// Capped at half the horizontal scroll height, e.g. 400 gives 200.
						final Bitmap bm = ImageFormatting.load_square_bitmap_from_url(pHelper.get_horiz_scroll_height()/2, -1, url);
						
						if (bm != null) {
							((Activity) context).runOnUiThread(new Runnable() {
								public void run() {
									//set image on UI
									imgV.setImageBitmap(bm);
								}
							});
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}		        
		        }
		    }
		});
		t.start();
	}
	
	/**
	 * Callback once contact import returns
	 * Used with CONTACT_PICKER_RESULT only
	 * Hands the text message to the messaging app with the contact's phone number filled in
	 * @param contactData
	 */
	public void importCallback(Uri contactData) {
		// With no contact data the messaging app still opens, with an empty address.
		if (contactData == null) {
			initiateTextMessage("");
			return;
		}
		
		// The last path segment of the picked contact Uri is its id, matched against
		// Phone.CONTACT_ID.
		String id = contactData.getLastPathSegment();
		
		String phoneNumber = "";
		Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);

		// Only the contact's first phone number is used. A contact with no numbers gives "".
		if (phones.moveToFirst()) {
			int phoneIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			phoneNumber = phones.getString(phoneIndex);
		}
		
		initiateTextMessage(phoneNumber);
		// The number was already copied out, so closing after the activity starts is enough.
		phones.close();
	}
	
	
	/**
	 * Starts email sharing process
	 */
	private void shareMail() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_EMAIL, "");
		i.putExtra(Intent.EXTRA_SUBJECT, "Look at my awesome photo booklet");
		i.putExtra(Intent.EXTRA_TEXT, "Hey!\n\nI just made this beautiful photo book using the Kindred app. Click the link below to import my booklet into your app and view it!\n\nMy photo booklet:\n" + bookletUrl + "\n\nThanks!");
		i.putExtra("exit_on_sent", true);
		((Activity) context).startActivity(Intent.createChooser(i, "Send email"));
	}
	
	/**
	 * Starts text sharing process
	 */
	private void shareText() {
		shareEmail = false;
		// The result arrives at the host Activity under CONTACT_PICKER_RESULT. importCallback is
		// the handler for that code.
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		((Activity) context).startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
	}
	
	private void initiateTextMessage(String targetPhone) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		// bookletUrl is set in onLinkCreate before shareText runs, so the link is present here.
		sendIntent.putExtra("sms_body", "Hey! Check out what I made. Click this to import my photo booklet: " + bookletUrl);
		sendIntent.putExtra("address", targetPhone); // If phone number is already known.
		sendIntent.putExtra("exit_on_sent", true);
		sendIntent.setType("vnd.android-dir/mms-sms");
		((Activity) context).startActivity(sendIntent);			
	}
	
	/**
	 * Starts Facebook sharing process
	 */
	private void shareFacebook() {
		progBar.show("putting together post..");
		// Marks a share as waiting. If the cover url is not known yet, handleCoverUrlCall starts
		// the post when the new request returns.
		shareClick = true;
		// coverUrlPresent mirrors the server's "status" flag, so false also covers a finished
		// request that reported no cover.
		if (coverUrlPresent) {
			initFBPost();
		} else {
			initCoverUrlCall();
		}
	}
	
	/**
	 * Initiates the Facebook posting calls. Check if the user is logged in with all permissions and then makes the post.
	 */
	private void initFBPost() {
		progBar.show("checking Facebook permissions..");
		fbHelper = FacebookHelper.getInstance((Activity) context);
		//open session if session is not already open
		if (fbHelper.isSessionOpenForWrite() == true) {
			//post to server
			makeFBPost();
		} else {
			// FacebookSessionCallback makes the post once the session reports OPENED.
			fbHelper.openFacebookSessionForWrite(new FacebookSessionCallback());
		}
		
	}
	
	/**
	 * make th facebook post
	 */
	private void makeFBPost() {
		Log.i("BookShare", "cover url: " + coverUrl);
		
		//set up open graph info for what will be posted
		OpenGraphObject booklet = OpenGraphObject.Factory.createForPost("kindredprints:booklet");
		booklet.setProperty("title", pHelper.get_first_name()+ "'s photo booklet");
		booklet.setProperty("image", coverUrl);
		booklet.setProperty("url", bookletUrl);
		String desc = "Check out the beautiful " + pHelper.get_curr_pages() + " page photo booklet I just created. Click here to see my creation!";
		booklet.setProperty("description", desc);
		
		//set up open graph action
		Log.i("BookShare", "action: " + fbOGaction);
		OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
        action.setProperty("booklet", booklet);
        // The type is "kindredprints:" plus the server's og_action, "kindredprints:create" by
        // default.
        action.setType("kindredprints:" + fbOGaction);

        //build the dialog
        FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder((Activity) context, action, "booklet").build();

        //track dialogs
        uiHelper.trackPendingDialogCall(shareDialog.present());
	}
	
	/**
	 * Callback once the Facebook dialog has been completed and closed
	 * @param result result code from Facebook dialog
	 */
	public void finishedFBPost(int result) {
		//show progress results
		if (result == 1) progBar.change_message("success");
		else progBar.change_message("cancelled");
		
		//hide progress bar
		progBar.hide();
	}
	
	/**
	 * On click listener
	 * Will determine what share option the user has chosen
	 */
	@Override
	public void onClick(View v) {
		// Options are told apart by comparing the clicked view with each button.
		if (v.equals(cmdSkip)) {
			//quit viewing other options and continue using the app
			dismiss();
		}else if (v.equals(cmdShareMail)) { //email option
			progBar.show("preparing email..");
			//create URL for email and launch email intent
    		Branch.getInstance(context).getContentUrl("email", getUrlParams(), new Branch.BranchLinkCreateListener() {
    			@Override
    			public void onLinkCreate(String link) {
    				progBar.hide();
    				bookletUrl = link;
    				shareMail();
    			}
    		});
		} else if (v.equals(cmdShareFacebook)) { //facebook option
			// All three options request the link with the "email" channel and the same params. The
			// share step runs only inside onLinkCreate, so bookletUrl is set before it is used.
			progBar.show("preparing post..");
			//create URL for Facebook and create OG post for the booklet
    		Branch.getInstance(context).getContentUrl("email", getUrlParams(), new Branch.BranchLinkCreateListener() {
    			@Override
    			public void onLinkCreate(String link) {
    				progBar.hide();
    				bookletUrl = link;
    				shareFacebook();
    			}
    		});
		} else if (v.equals(cmdShareText)) { //text option
			progBar.show("preparing text..");
			//create URL for text and launch text intent
    		Branch.getInstance(context).getContentUrl("email", getUrlParams(), new Branch.BranchLinkCreateListener() {
    			@Override
    			public void onLinkCreate(String link) {
    				progBar.hide();
    				bookletUrl = link;
    				shareText();
    			}
    		});
		}
	}
	
	/**
	 * Facebook session callback that is called from the fbHelper after a session is opened or closed
	 *
	 */
	public class FacebookSessionCallback implements Session.StatusCallback {

		public FacebookSessionCallback() {
			
		}
		
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Only OPENED and CLOSED_LOGIN_FAILED are handled. Any other state does nothing and
			// leaves the progress bar showing.
			if (state == SessionState.OPENED){
				Log.i(getClass().getName(), "LOGIN SUCCEEDED");
				// This message is replaced right away by the next one.
				progBar.change_message("success!");
				
				//change in messages
				progBar.change_message("loading Facebook to post..");
				
				//create post
				makeFBPost();
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				//show login failed
				Log.i(getClass().getName(), "LOGIN FAILED");
				progBar.change_message("failed!");
				progBar.hide();
			}
		}
		
	}

}
