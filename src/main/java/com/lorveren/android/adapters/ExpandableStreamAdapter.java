/*
 * Backs an expandable list whose groups are streams and whose children are albums, found in
 * _listDataChild under the group's label. Row images share one ImageCache holding drawable icons,
 * keyed by their resource id as a string, and album thumbnails, keyed by album id. On a cache
 * miss, getChildView or getGroupView tags the ImageView and starts a RetrieveImageTask. Its
 * constructor reads that tag to choose between a drawable, a phone thumbnail and a web image, and
 * onPostExecute shows the bitmap only if the view's tag still matches.
 */
package com.lorveren.android.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorveren.android.MetaAlbum;
import com.lorveren.android.MetaImage;
import com.lorveren.android.R;
import com.lorveren.android.helpers.ImageCache;
import com.lorveren.android.helpers.ImageFormatting;
import com.lorveren.android.helpers.PrefHelper;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class ExpandableStreamAdapter extends BaseExpandableListAdapter {
	Activity context;
	private List<StreamObject> _listDataHeader; // header titles
	/**
	 * Album lists keyed by group label, so two groups with the same label share one list.
	 */
	private HashMap<String, List<MetaAlbum>> _listDataChild;
	public ImageCache cache;
	/**
	 * Pixel size used for both sides of every thumbnail, and passed to ImageFormatting when a
	 * loaded image is formatted.
	 */
	int picWidth;
	PrefHelper pHelper;
	Drawable chkSelectedD;
	
	static final int MAX_ALLOWED_CACHE = 50;
	
	public ExpandableStreamAdapter(Activity context,
			List<StreamObject> listDataHeader,
			HashMap<String, List<MetaAlbum>> listDataChild, int picW) {
		this.context = context;
		this.picWidth = picW;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listDataChild;
		this.pHelper = new PrefHelper(context);
		this.cache = new ImageCache(MAX_ALLOWED_CACHE);
	}

	/**
	 * Replaces both references and keeps the cache, so icons and thumbnails cached by album id
	 * survive a reset.
	 */
	public void resetLists(List<StreamObject> listDataHeader,
			HashMap<String, List<MetaAlbum>> listDataChild){
		this._listDataHeader = listDataHeader;
		this._listDataChild = listDataChild;
	}
	
	/**
	 * Two lookups: the group's label picks the album list, then the child position indexes into
	 * it.
	 */
	public MetaAlbum getChild(int groupPosition, int childPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition).getLabel())
				.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		View streamView = convertView;
		if (streamView == null) {
			streamView = context.getLayoutInflater().inflate(
					R.layout.stream_album_view, null, true);
		}

		Log.i("GetChildView", "getting a child at index " + childPosition);
		TextView txtLabel = (TextView) streamView
				.findViewById(R.id.txtStreamLabel);
		TextView txtPhotoCount = (TextView) streamView
				.findViewById(R.id.txtNewPhotoCount);
		ImageView imgThumb = (ImageView) streamView
				.findViewById(R.id.imgPreview);
		ImageView imgArrowNext = (ImageView) streamView
				.findViewById(R.id.chkNext);

		imgThumb.getLayoutParams().width = picWidth;
		imgThumb.getLayoutParams().height = picWidth;
		imgThumb.setImageBitmap(null);

		MetaAlbum child = getChild(groupPosition, childPosition);
		// A child whose id is "-1" is treated as a meta item: it shows a fixed drawable chosen by
		// its source and hides the next arrow.
		boolean isMetaItem = ("-1".equals(child.id)) ? true : false;		
		// A recycled view is shown again, as an earlier failed load may have hidden it, and its
		// tag no longer matches a load still running for its previous item. A load started below
		// tags the view again.
		imgThumb.setVisibility(View.VISIBLE);
		imgThumb.setTag(child);
		String url = child.url;
		
		if(isMetaItem){
			//set blank
			imgArrowNext.setVisibility(View.INVISIBLE);
			
			//set first image
			if(child.source.equals("facebook") || child.source.equals("phone")){
				int imgID = R.drawable.ico_recurring_white;
				if(cache.hasKey(String.valueOf(imgID))){
					Bitmap b = cache.getImage(String.valueOf(imgID));
					imgThumb.setImageBitmap(b);
				}else{
					// The task's constructor reads this Integer tag as an icon, and its string
					// form becomes the cache key, which matches the hasKey check above.
					imgThumb.setTag(imgID);
					new RetrieveImageTask(imgThumb).execute(imgID);
				}
			}else if(child.source.equals("dropbox")){
				int imgID = R.drawable.ico_dowload_cloud_white;
				if(cache.hasKey(String.valueOf(imgID))){
					Bitmap b = cache.getImage(String.valueOf(imgID));
					imgThumb.setImageBitmap(b);
				}else{
					imgThumb.setTag(imgID);
					new RetrieveImageTask(imgThumb).execute(imgID);
				}
			}
		}else{
			if(cache.hasKey(child.id)){
				Bitmap b = cache.getImage(child.id);
				imgThumb.setImageBitmap(b);
			}else{
				// The album's newest image becomes the tag, and the task's constructor turns it
				// into a load of that image's thumbnail. If the album has no image, the tag is
				// null, so the task gets url, aid and source "none" and no parameter; new
				// URL("none") then throws, the result is null, and the view is hidden.
				imgThumb.setTag(get_most_recent_image(child.id));
				imgThumb.setImageBitmap(null);
				new RetrieveImageTask(imgThumb).execute();
			}
			
			imgArrowNext.setVisibility(View.VISIBLE);
		}
		
		txtLabel.setText(child.albumName);
		
		// A non-empty tag line replaces the photo count: a count of 12 shows "12 photos", a count
		// of -1 shows "Unknown photo count", and a meta item with no tag line shows nothing.
		if(!"".equals(child.tagLine)){
			txtPhotoCount.setText(child.tagLine);
		}else if(!isMetaItem){
			int photoCount = child.count;
			if(photoCount >=0){
			    txtPhotoCount.setText(photoCount + " photos");
			}else{
				txtPhotoCount.setText("Unknown photo count");
			}
		}else{
			txtPhotoCount.setText("");
		}
		
		return streamView;
	}

	/**
	 * Returns 0 when the group's label has no list in the map.
	 */
	public int getChildrenCount(int groupPosition) {
		List<MetaAlbum> groupChildStreams;
		groupChildStreams = this._listDataChild.get(this._listDataHeader.get(
				groupPosition).getLabel());
		if (groupChildStreams != null) {
			return groupChildStreams.size();
		} else {
			return 0;
		}
	}

	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View streamView = convertView;
		if (streamView == null) {
			streamView = context.getLayoutInflater().inflate(
					R.layout.stream_view, null, true);
		}

		Log.i("GetGroupView", "getting a group at index " + groupPosition
				+ " and is expanded= " + isExpanded);
		ImageView imgArrow = (ImageView) streamView
				.findViewById(R.id.imgArrow);
		TextView txtLabel = (TextView)streamView.findViewById(R.id.txtStreamLabel);
		TextView txtPhotCount = (TextView) streamView.findViewById(R.id.txtNewPhotoCount);
		ImageView imgThumb = (ImageView) streamView.findViewById(R.id.imgPreview);

		imgThumb.getLayoutParams().width = picWidth;
		imgThumb.getLayoutParams().height = picWidth;
		
		StreamObject group = _listDataHeader.get(groupPosition);
		Log.i("GetGroupView", "looking for icon for source " + group.getSource());
		// An unrecognised source gives -1; the task's drawable lookup for -1 then throws, the
		// failure is caught, and since the tag "-1" still matches, the icon view is hidden.
		int icoID = this.get_cover_image_for_source(group.getSource());

		if(cache.hasKey(String.valueOf(icoID))){
			Bitmap bm = cache.getImage(String.valueOf(icoID));
			Log.i("GetGroupView", "grabbed a cached BM");
			imgThumb.setImageBitmap(bm);
		}else{
			imgThumb.setTag(icoID);
			Log.i("GetGroupView", "not currently cached");
			new RetrieveImageTask(imgThumb).execute(icoID);
		}
		
		txtLabel.setText(group.getLabel());
		txtPhotCount.setText(group.getSubLabel());

		// The arrow follows the expanded state, up when open and down when closed, and each arrow
		// is cached like any other icon.
		if (isExpanded) {
			int imgID = R.drawable.ico_uparrow_white;
			if(cache.hasKey(String.valueOf(imgID))){
				Bitmap b = cache.getImage(String.valueOf(imgID));
				imgArrow.setImageBitmap(b);
			}else{
				imgArrow.setTag(imgID);
				new RetrieveImageTask(imgArrow).execute(imgID);
			}
		} else {
			int imgID = R.drawable.ico_downarrow_white;
			if(cache.hasKey(String.valueOf(imgID))){
				Bitmap b = cache.getImage(String.valueOf(imgID));
				imgArrow.setImageBitmap(b);
			}else{
				imgArrow.setTag(imgID);
				new RetrieveImageTask(imgArrow).execute(imgID);
			}
		}

		return streamView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	/**
	 * Maps a source name to its header drawable by exact match, and returns -1 for any other name.
	 */
	private int get_cover_image_for_source(String source) {
		int res = -1;

		if (source.equals("facebook")) {
			res = R.drawable.ico_facebook_blue;
		} else if (source.equals("dropbox")) {
			res = R.drawable.dropbox_logo;
		} else if (source.equals("pastkindred")) {
			res = R.drawable.ico_kindred;
		} else if (source.equals("kindred")) {
			res = R.drawable.ico_cloud_white;
		} else if (source.equals("phone")) {
			res = R.drawable.ico_camera_select;
		}

		return res;
	}

	/**
	 * Opens a separate ImageDataAdapter for a single read and closes it, all on the thread that
	 * binds the row.
	 */
	private MetaImage get_most_recent_image(String aid) {
		Log.i("ExpandableStreamAdapter", "looking for cover with id = " + aid);
		ImageDataAdapter ida = new ImageDataAdapter(context);
		ida.openForRead();
		MetaImage img = ida.getMostRecentImageForAlbum(aid);
		ida.close();
		return img;
	}
	
	/* RETRIEVE IMAGES ASYNCHRONOUSLY  ***********************************************/ 
	
	private class RetrieveImageTask extends AsyncTask<Integer, Void, Bitmap> {
        private ImageView imv;
        /**
         * Set by the constructor from the view's tag: the thumbnail URL for a MetaImage, the tag's
         * string form for an icon, or "none" when there is no tag. onPostExecute compares the
         * view's tag against it.
         */
        private String url;
        /**
         * Album id of a thumbnail load, used as its cache key; "none" marks an icon load or an
         * empty tag.
         */
        private String aid;
        private String source;
        private int orient;

        public RetrieveImageTask(ImageView imv)
        {
            this.imv = imv;
            Object obj = imv.getTag();
            
            if(obj == null){
            	Log.i("RetrieveImageTask", "init RIT and tag is null");
            	this.url = "none";
            	this.aid = "none";
            	this.source = "none";
            }else{
            
	            if(obj instanceof MetaImage){
	            	MetaImage img = (MetaImage)obj;
	            	Log.i("RetrieveImageTask", "init RIT and tag is NOT null with source " + img.source);
	            	this.url = img.thumburl;
	            	this.aid = img.albumid;
	            	this.source = img.source;
	            	this.orient = img.orient;
	            	// Retags the view with the plain URL so the later check compares strings; if a
	            	// newer bind retags the view, that check fails and the result is dropped.
	            	this.imv.setTag(img.thumburl);
	            }else{
	            	Log.i("RetrieveImageTask", "init RIT with ico");
	            	this.url = String.valueOf(imv.getTag());
	            	this.source = "none";
	            	this.aid = "none";
	            }
            }
            
        }

        @Override
        protected Bitmap doInBackground(Integer... params)
        {
            Bitmap b = null;
            try {
            	// Icon loads pass the resource id as their only parameter; album loads pass none
            	// and go to the else branch.
            	if(this.aid.equals("none") && params.length > 0){
            		Log.i("RetrieveImageTask", "do in bg, url = blank and pass id " + params[0]);
            		b = ((BitmapDrawable)context.getResources().getDrawable(params[0])).getBitmap();
            		Log.i("RetrieveImageTask", "just grabbed drawable");
            	}else{
            		Log.i("RetrieveImageTask", "do in bg, url NOT blank and pass url " + this.url);
            		
                	if(this.source.equals("phone")){
                		Log.i("RetrieveImageTask", "source phone, grabbing thumbnail ");
                		// Phone images come from a local thumbnail for the URL, formatted with the
                		// image's stored orientation.
                		b = ImageFormatting.format_image(orient, -1.0F, ImageFormatting.get_local_thumbnail(context, this.url), picWidth);
                	}else{
            			// Kindred images are formatted with orientation 0, whatever orientation
            			// the image recorded.
            			if(this.source.equals("kindred")){
            				this.orient = 0;
            			}
            			
            			Log.i("RetrieveImageTask", "source other, grabbing web - url = " + this.url);
                		URL newurl = new URL(this.url);
                    	b = ImageFormatting.format_image(orient, -1.0F, BitmapFactory.decodeStream(newurl.openConnection().getInputStream()), picWidth);
                    }
            	}
            	
            }catch (Exception e) { // Catch the download exception
             // Any failure yields null, which onPostExecute turns into a hidden view unless the
             // view was rebound.
             Log.w("RetrieveImageTask", e.toString());
             b = null;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if(result != null && this.imv != null){
            	
            	// A tag that no longer matches means the view was rebound to another item, so this
            	// bitmap is neither shown nor cached.
            	if(!imv.getTag().toString().equals(this.url)){
            		Log.i("RetrieveImageTask", "on post execute and tag doesn't match");
            	}else{
                    imv.setVisibility(View.VISIBLE);
                	imv.setImageBitmap(result);
                	
                	// Icons are cached under their resource id string and thumbnails under the
                	// album id, the same keys the lookups in getChildView and getGroupView use.
                	if(this.aid.equals("none")){
                		Log.i("RetrieveImageTask", "there is no aid, so it must be an icon with source: " + this.source);
                		cache.add(this.url, result);
                	}else{
                		Log.i("RetrieveImageTask", "this is an album with aid: " + this.aid);
                		cache.add(this.aid, result);
                	}
            	}
            }else if(imv.getTag() == null || imv.getTag().toString().equals(this.url)){
            	 // A failed load hides the view only while it still shows the same item.
            	 imv.setVisibility(View.GONE);
            }
        }
    }
	
	/*END RETRIEVE ASYNCHRONOUS  **************************************************/
}
