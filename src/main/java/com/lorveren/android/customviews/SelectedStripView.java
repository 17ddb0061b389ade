/*
 * A strip of the currently selected photos with a count line, which opens and closes by animating
 * its own height between zero and a resource dimension. init must run first: it inflates the
 * layout, takes the list from the shared SelectedPhotoArray instance and binds it to a
 * SelectedStripAdapter. update re-reads that list, refreshes the adapter and count, and calls show
 * or hide only when the list moves between empty and non-empty. The isHidden flag records which of
 * the two was last started, so repeated updates don't restart an animation.
 */
package com.lorveren.android.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jess.ui.TwoWayGridView;
import com.lorveren.android.MetaImage;
import com.lorveren.android.R;
import com.lorveren.android.SelectedMetaImage;
import com.lorveren.android.adapters.SelectedStripAdapter;
import com.lorveren.android.helpers.CallbackHelper;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;

import java.util.ArrayList;
import java.util.List;

public class SelectedStripView extends RelativeLayout {
	TwoWayGridView gridView;
	List<MetaImage> imageInfo;
	List<SelectedMetaImage> selectedImages;
	SelectedPhotoArray selectedArray;
	SelectedStripAdapter stripAdapter;
	Context context;
	float height;
	boolean isHidden;
	TextView txtCount;
	PrefHelper pHelper;
	SelectedStripView ref;
	AnimationSet aniSet;
	private static final int UP_TRANSITION_TIME=300;
	private static final int DOWN_TRANSITION_TIME=800;

	public SelectedStripView(Context context) {
		super(context);
	}

	public SelectedStripView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectedStripView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets every field the other methods use, so update, show, hide and clean assume it has run.
	 * The collapse branch reads getLayoutParams, so the view must already sit in a parent layout.
	 */
	public void init(Context context, CallbackHelper<MetaImage> callback) {
		this.context = context;
		this.isHidden = true;
		height = context.getResources().getDimension(R.dimen.selected_view_height);
		pHelper=new PrefHelper(context);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		
		li = (LayoutInflater) getContext().getSystemService(infService);
		li.inflate(R.layout.selected_strip_view, this, true);  
		ref=this;
		txtCount=(TextView)findViewById(R.id.txtPhotoCount);
		gridView = (TwoWayGridView) findViewById(R.id.gridview);
		imageInfo = new ArrayList<MetaImage>();
		selectedArray=SelectedPhotoArray.getInstance(context);
		selectedImages=selectedArray.getSelectedPhotos();
		// The context is cast to Activity here and again in hide, so init needs an Activity rather
		// than any Context.
		stripAdapter=new SelectedStripAdapter((Activity)context, selectedImages,pHelper.get_three_pic_side(),pHelper.get_select_check_size(),callback);
		gridView.setAdapter(stripAdapter);
		gridView.setVisibility(View.VISIBLE);
		if(selectedImages.size()>0)
		{
			Log.i("SelectedStripView","init and show ");
			show(new AnimationSet(false));
		}
		else
		{
			// With nothing selected, the strip takes zero height at once, with no animation.
			this.getLayoutParams().height=0;
			this.requestLayout();
		}
		set_count();
	}
	
	public void clean()
	{
		stripAdapter.clear_cache();
	}
	
	
	/**
	 * Picks singular or plural by count: 1 gives "1 selected photo", while 0 or 3 give "0 selected
	 * photos" or "3 selected photos".
	 */
	private void set_count()
	{
		if(selectedImages.size()==1)
			txtCount.setText(selectedImages.size()+" selected photo | click next to rearrange them");
		else
			txtCount.setText(selectedImages.size()+" selected photos | click next to rearrange them");
	}
	
	
	public void update()
	{
		selectedImages=selectedArray.getSelectedPhotos();
		Log.i("SelectedStripView","update and selected image count = "+selectedImages.size());
		stripAdapter.update_images(selectedImages);
		stripAdapter.notifyDataSetChanged();
		// Only transitions animate. For example, if the strip is hidden and the list goes from 0
		// to 2, it shows; if it is shown and the list empties, it hides; any other change only
		// refreshes the adapter and count.
		if(selectedImages.size()>0 && isHidden)
		{
			Log.i("SelectedStripView","called update and show ");
			show(new AnimationSet(false));
		}
		else if(selectedImages.size()==0 && !isHidden)
		{
			Log.i("SelectedStripView","called update and hide ");
			hide();
		}
		set_count();
		//if first image and is hidden... show
		//if no photos and !hidden--> hide
	}
	
	/**
	 * Height grows linearly with interpolatedTime over 300 ms. With a 120 px dimension, the strip
	 * is 60 px at time 0.5. The set is stored so that hide can add its own animation to it later.
	 */
	public void show(AnimationSet aniSet)
	{
		
		isHidden=false;
		this.aniSet=aniSet;
		Animation ani= new Animation(){
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			float size=interpolatedTime*height;
			ref.getLayoutParams().height=(int)size;
			ref.requestLayout();
			}
			@Override
			public boolean willChangeBounds(){
				return true;
			}
		};
		ani.setDuration(UP_TRANSITION_TIME);
		aniSet.addAnimation(ani);
		this.startAnimation(ani);
	}
	
	public void hide()
	{
		isHidden=true;
		Animation ani= new Animation(){
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// The reverse of show over 800 ms: with a 120 px dimension, the strip is 90 px at time
			// 0.25 and 0 px at the end.
			float size=(1-interpolatedTime)*height;
			ref.getLayoutParams().height=(int)size;
			ref.requestLayout();
			}
			@Override
			public boolean willChangeBounds(){
				return true;
			}
		};
		ani.setDuration(DOWN_TRANSITION_TIME);
		((Activity)context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				aniSet.addAnimation(ani);
				ref.startAnimation(ani);
			}
		});
		
	}

}
