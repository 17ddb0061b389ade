/*
 * Shows one album's photos in a three-column grid, lets the user pick photos into a strip, and
 * pages in more Facebook photos as the user scrolls near the end. onStart builds the whole screen:
 * it reads album metadata and stored images from local adapters, starts a background status
 * update, and wires the buttons, the strip and a scroll listener. The listener uses loading and
 * previousTotal to call loadMorePhotos, which either fetches the next batch or first opens a
 * Facebook session. Both paths end in updatePhotosGrid, which appends to imageInfo and advances
 * currentPageOffset. onStop logs the highest photo index, clears caches and closes the Branch
 * session that onStart opened.
 */
package com.lorveren.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.lorveren.android.MetaAlbum;
import com.lorveren.android.MetaImage;
import com.lorveren.android.R;
import com.lorveren.android.SelectedMetaImage;
import com.lorveren.android.adapters.AlbumDataAdapter;
import com.lorveren.android.adapters.ImageDataAdapter;
import com.lorveren.android.adapters.PictureAdapter;
import com.lorveren.android.customviews.PopUpHelp;
import com.lorveren.android.customviews.SelectedStripView;
import com.lorveren.android.helpers.CallbackHelper;
import com.lorveren.android.helpers.FacebookHelper;
import com.lorveren.android.helpers.FileCache;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;
import com.lorveren.android.remote.NetworkProgressBar;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSelectActivity extends Activity {
    private String albumId;
    RelativeLayout rootView;
    PrefHelper pHelper;

    /**
     * Static, so it is shared by every instance of this activity; each onStart replaces it with a
     * new bar bound to the current activity.
     */
    static NetworkProgressBar progBar;

    Button cmdBack;
    Button cmdNext;

    KindredRemoteInterface kri;
    GridView picGrid;
    PictureAdapter picAdapter;
    SelectedStripView selectedStripView;

    ArrayList<SelectedMetaImage> selectedPhotos;
    List<MetaImage> imageInfo;

    /**
     * Count of images held so far; starts at the stored count and grows with each fetched batch,
     * and is compared with albumPhotoCount to decide whether another page exists.
     */
    private int currentPageOffset;
    FileCache fileCache;
    ImageDataAdapter ida;
    /**
     * A value of -1 is treated as an unknown total, which lets paging continue without limit.
     */
    private int albumPhotoCount;
    private String source;

    private int previousTotal = 0;
    private int visibleThreshold = 6;
    /**
     * Starts true so that the first scroll event that reports items records previousTotal and
     * clears it before any page is requested.
     */
    private boolean loading = true;

    /**
     * Clears the adapter's cache before leaving, but does not finish this activity.
     */
    private void goToReviewActivity() {
        Intent i = new Intent(getApplicationContext(), RearrangeActivity.class);
        i.putExtra("activity", "selected");
        picAdapter.clear_cache();
        startActivity(i);
    }

    private void finishActivity() {
        this.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout is set in onStart, so the views and every field below are rebuilt each time
        // the activity comes back to the foreground.
        setContentView(R.layout.activity_photo_select);
        pHelper = new PrefHelper(this);
        kri = new KindredRemoteInterface();
        progBar = new NetworkProgressBar(this);
        fileCache = new FileCache(this);
        ida = new ImageDataAdapter(this);


        //set the booklet status to "select"
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                pHelper.set_curr_booklet_status("select");
                kri.set_booklet_status_select(pHelper.get_user_id(), pHelper.get_auth_key(), pHelper.get_curr_booklet_id());
            }
        });
        // The status update runs on its own thread and nothing joins it, so the rest of onStart
        // does not wait for it.
        t.start();
        picGrid = (GridView)findViewById(R.id.gridview);
        picGrid.setColumnWidth(pHelper.get_three_pic_side());
        rootView = (RelativeLayout)findViewById(R.id.RootView);

        picGrid.setNumColumns(3);
        PopUpHelp popUp = (PopUpHelp)findViewById(R.id.popUpHelp);

        selectedStripView = (SelectedStripView)findViewById(R.id.selectedStripView);
        // Called when a photo is removed from the strip; only the first element of the list is
        // deselected in the grid, and then the strip redraws.
        selectedStripView.init(this, new CallbackHelper<MetaImage>() {
            @Override
            public void FacebookResponseCallback(List<MetaImage> response, JSONObject obj) {
                picAdapter.deselect_image(response.get(0), picGrid);
                selectedStripView.update();
            }
        });

        cmdNext = (Button)this.findViewById(R.id.cmdNext);
        cmdBack = (Button)this.findViewById(R.id.cmdBack);

        cmdNext.getLayoutParams().width = pHelper.get_menu_button_width();
        cmdBack.getLayoutParams().width = pHelper.get_menu_button_width();
        cmdBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));
        cmdNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));
        cmdNext.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdBack.getLayoutParams().height= pHelper.get_menu_button_height();

        //create adapter and set grid view
        albumId = pHelper.get_album_id();
        AlbumDataAdapter ada = new AlbumDataAdapter(this);
        ada.openForRead();
        MetaAlbum alb = ada.getAlbumForId(albumId);
        this.source = alb.source;
        this.albumPhotoCount = alb.count;
        ada.close();
        ida.openForRead();
        this.imageInfo = ida.getImagesForAlbum(albumId);
        ida.close();
        // For example, with 25 stored images and an album count of 60, paging is allowed until 60
        // images are held.
        this.currentPageOffset = imageInfo.size();

        picAdapter = new PictureAdapter(this, imageInfo, pHelper.get_three_pic_side(), pHelper.get_select_check_size(), popUp, selectedStripView);
        picGrid.setAdapter(picAdapter);

        //assign button click listeners
        cmdNext.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The bar stays up through the transition and is hidden in onStop.
                progBar.show("preparing photos..");
                goToReviewActivity();
            }
        });
        cmdBack.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                Branch branch = Branch.getInstance(getApplicationContext());
                branch.userCompletedAction("select_back_press");
                Intent i = new Intent(getApplicationContext(), StreamSelectActivity.class);
                startActivity(i);
                finishActivity();
            }
        });

        //add scroll listener for paging gridview
        picGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With previousTotal 0 and 25 items, loading becomes false and previousTotal 25.
                // Then with firstVisibleItem 10, visibleItemCount 9 and threshold 6, 25 >= 25
                // triggers a load. loading stays true until the grid reports more than 25 items.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
                    if (albumPhotoCount > currentPageOffset || albumPhotoCount == -1) {
                        loadMorePhotos();
                    }
                }
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        //Log Select page view to Branch
        Branch branch = Branch.getInstance(this);
        branch.initUserSession();
        branch.userCompletedAction("SelectPageView");
    }

    private void loadMorePhotos() {
        // Only Facebook albums page; for any other source nothing happens and loading is left as
        // it was.
        if (source.equals("facebook")) {
            FacebookHelper fbHelper = FacebookHelper.getInstance(this);
            if (fbHelper.isSessionOpenForRead()) {
                progBar.show("loading more Facebook photos..");
                retrieveFacebookImagesFromAPI();
            } else {
                progBar.show("connecting to Facebook..");
                // Set while the session opens, so that further scroll events do not open it again.
                loading = true;
                fbHelper.openFacebookSessionForRead(new FacebookSessionCallback());
            }
        }
    }

    private void retrieveFacebookImagesFromAPI() {
        // Set before the request so scroll events that arrive while it is pending do not start
        // another batch.
        loading = true;
        FacebookHelper facebookHelper = FacebookHelper.getInstance(this);

        facebookHelper.grabNextBatchOfFacebookPhotos(albumId, new CallbackHelper<MetaImage>() {
            @Override
            public void FacebookResponseCallback(List<MetaImage> facebookImages, JSONObject obj) {
                progBar.change_message("success!");
                progBar.change_message("loading photos..");
                updatePhotosGrid(facebookImages);
            }
        });
    }

    /**
     * Only OPENED and CLOSED_LOGIN_FAILED are handled; any other state leaves the progress bar
     * showing and loading unchanged.
     */
    public class FacebookSessionCallback implements Session.StatusCallback{
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (state == SessionState.OPENED) {
                progBar.change_message("success!");
                progBar.change_message("loading more Facebook photos..");
                retrieveFacebookImagesFromAPI();
            } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
                progBar.change_message("failed!");
                progBar.hide();
                // Clearing loading lets a later scroll near the end call loadMorePhotos and try to
                // open the session again.
                loading = false;
            }
        }
    }

    private void updatePhotosGrid(List<MetaImage> imageList) {
        // On a null or empty batch nothing is appended, yet the adapter is still notified and the
        // bar hidden. Because the item count does not grow, loading stays true and no further page
        // is requested.
        if (imageList != null && imageList.size() > 0) {
            imageInfo.addAll(imageList);
            currentPageOffset += imageList.size();
        }
        picAdapter.notifyDataSetChanged();
        progBar.hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the bar created in onStart; cleanup runs on every stop because onStart makes
        // a new one.
        progBar.change_message("done!");
        progBar.hide();
        progBar.cleanup();
        try {
            JSONObject flurryCode = new JSONObject();
            // maxIndexLoaded is read from the adapter and sent as a string.
            flurryCode.put("index", String.valueOf(picAdapter.maxIndexLoaded));
            Branch branch = Branch.getInstance(this);
            branch.userCompletedAction("select_max_photo_index", flurryCode);
            //Unless we've scrolled all the way down, photo count will not be accurate.
            flurryCode = new JSONObject();
            flurryCode.put("count", String.valueOf(picAdapter.maxIndexLoaded));
            branch.userCompletedAction("select_photo_count", flurryCode);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The image cache and strip are released here because onStart rebuilds both when the
        // activity returns.
        picAdapter.cache.clearAll();
        selectedStripView.clean();

        //close Branch UserSession
        Branch branch = Branch.getInstance(this);
        // Closes the session that onStart opened with initUserSession, so each start and stop pair
        // opens and closes exactly one.
        branch.closeSession();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
    }
}
