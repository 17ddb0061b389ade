/*
 * Shows a list of decorations, each row with a title, a subtitle, a thumbnail fetched from its URL
 * and a check mark on the selected entry. Selection is kept in a boolean array parallel to the
 * decorations list, set in the constructor and replaced by setSelected. Thumbnails missing from
 * the adapter's own ImageCache are downloaded by RetrieveImageTask, which checks the view's tag
 * against its URL before showing the bitmap and caches it under that URL.
 */
package com.lorveren.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorveren.android.Decoration;
import com.lorveren.android.R;
import com.lorveren.android.helpers.ImageCache;
import com.lorveren.android.helpers.PrefHelper;

import java.net.URL;
import java.util.ArrayList;

public class DecorationAdapter extends BaseAdapter {

	Context context;
	public ImageCache cache;
	ArrayList<Decoration> decorations;
	/**
	 * One flag per decoration, sized from the list at construction, so setSelected,
	 * getCurrSelection and getView index it by the same positions.
	 */
	boolean[] selected;
	
	static final int MAX_ALLOWED_CACHE = 50;
	
	/**
	 * Marks the entry whose id equals currSelected.id; when currSelected carries the preference's
	 * no-selection id, the first entry is marked instead. If no id matches, nothing is marked.
	 */
	public DecorationAdapter(Activity context, ArrayList<Decoration> decorations, Decoration currSelected, ImageCache cache1) {
		this.context = context;
		this.decorations = decorations;
		cache = new ImageCache(MAX_ALLOWED_CACHE);
		PrefHelper pHelper = new PrefHelper(context);
		this.selected = new boolean[decorations.size()];
		
		for(int i = 0; i < decorations.size(); i++){
			selected[i] = false;
		}
		
		if(!currSelected.id.equals(pHelper.get_decoration_no_selection_id())){
			for(int i = 0; i < decorations.size(); i++){
				if(currSelected.id.equals(decorations.get(i).id)){
					selected[i] = true;
					break;
				}
			}
		}else{
			selected[0] = true;
		}
	}
	
	/**
	 * Clears every flag but indx, so at most one stays set; an index outside the list clears them
	 * all.
	 */
	public void setSelected(int indx){
		for(int i = 0; i < decorations.size(); i++){
			if(i == indx){
				selected[i] = true;
			}else{
				selected[i] = false;
			}
		}
	}
	
	/**
	 * Returns the first set flag, or 0 when none is set, which gives the same answer as a
	 * selection at position 0.
	 */
	public int getCurrSelection(){
		int indx = 0;
		for(int i = 0; i < decorations.size(); i++){
			if(selected[i]){
				indx = i;
				break;
			}
		}
		return indx;
	}
	
	public int getCount() {
		return decorations.size();
	}

	public Object getItem(int iPositon) {
		return decorations.get(iPositon);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int iPosition, View vwCurrent, ViewGroup arg2) {

		View streamView = vwCurrent;
		
		if (streamView == null) {
			streamView = ((Activity) context).getLayoutInflater().inflate(R.layout.decoration_row_view, null, true);
		}
		
		TextView txtLabel = (TextView) streamView.findViewById(R.id.txtTitle);
		TextView txtSubLabel = (TextView) streamView.findViewById(R.id.txtSubTitle);
		ImageView imgThumb = (ImageView) streamView.findViewById(R.id.imgPreview);
		ImageView imgCheck = (ImageView) streamView.findViewById(R.id.chkMarkImage);
		// Clears the recycled view's old bitmap so it is not shown while the new thumbnail loads.
		imgThumb.setImageBitmap(null);

		Decoration currDec = decorations.get(iPosition);
		txtLabel.setText(currDec.title);
		txtSubLabel.setText(currDec.subtitle);
		
		if(cache.hasKey(currDec.cover_url_thumb)){
			Bitmap b = cache.getImage(currDec.cover_url_thumb);
			// The tag is set here too, so a late download for the row's previous decoration does
			// not match, and a thumbnail hidden by an earlier failed load is shown again.
			imgThumb.setTag(currDec.cover_url_thumb);
			imgThumb.setVisibility(View.VISIBLE);
			imgThumb.setImageBitmap(b);
		}else{
			imgThumb.setTag(currDec.cover_url_thumb);
			new RetrieveImageTask(imgThumb, currDec.cover_url_thumb).execute();
		}
		
		
		// Selected rows get the highlight color and a check mark, and others get the plain
		// background and no mark, which a recycled row needs in order to lose an earlier
		// highlight.
		if(selected[iPosition]){
			streamView.setBackgroundColor(context.getResources().getColor(R.color.cmd_info_down));
			imgCheck.setImageResource(R.drawable.ico_checkmark_white);
		}else{
			streamView.setBackgroundColor(context.getResources().getColor(R.color.grey_bg));
			imgCheck.setImageBitmap(null);
		}
		
		return streamView;
	}
	
	private class RetrieveImageTask extends AsyncTask<Integer, Void, Bitmap> {
        private ImageView imv;
        private String url;

        public RetrieveImageTask(ImageView imv, String url)
        {
            this.imv = imv;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Integer... params)
        {
        	
            Bitmap b = null;
            try {
            	// Empty and "none" URLs are not fetched, so b stays null and onPostExecute hides
            	// the row's thumbnail.
            	if(!this.url.equals("") && !this.url.equals("none")){
            		URL newurl = new URL(this.url);
                	b = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());
            	}
            }
            catch (Exception e) { // Catch the download exception
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if(result != null && imv != null)
            {
            	// A mismatched tag means the view now shows another decoration, so the bitmap is
            	// neither shown nor cached.
            	if(!imv.getTag().toString().equals(url)){
            		
            	}else{
                    imv.setVisibility(View.VISIBLE);
                	imv.setImageBitmap(result);
                	cache.add(url, result);
            	}
            }else if(imv.getTag() == null || imv.getTag().toString().equals(url)){
            	 // A null result hides the thumbnail, unless the row was rebound since.
            	 imv.setVisibility(View.GONE);
            }
        }
    }

}
