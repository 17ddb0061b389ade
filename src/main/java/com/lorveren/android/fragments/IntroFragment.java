/*
 * Shows one page of a four-page intro inside a ViewPager, with the page index choosing the layout.
 * The host must call setProperties before the view is created, because onCreateView reads the
 * screen index, PrefHelper, pager and context from those fields. The Next button moves the pager
 * forward; on index 3 it asks IntroActivity to continue instead, and on page 3 only, tapping the
 * background does the same. onStop releases drawable callbacks and empties the inflated tree.
 */
package com.lorveren.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorveren.android.R;
import com.lorveren.android.activities.IntroActivity;
import com.lorveren.android.helpers.PrefHelper;

public class IntroFragment extends Fragment {
	
	private int screen;
	private PrefHelper pHelper;
	private ViewPager mPager;
	private Context context;
	private ViewGroup view;
	private ImageView screenBG;
	
	/**
	 * Must run before onCreateView: these values live only in fields, and onCreateView
	 * dereferences the context, prefs and pager.
	 */
	public void setProperties(int scrn, PrefHelper prefs, ViewPager vPager, Context ctx) {
		this.screen = scrn;
		this.pHelper = prefs;
		this.mPager = vPager;
		this.context = ctx;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the page itself.
        view = (ViewGroup) inflater.inflate(getResource(), container, false); 
        Log.i("IntroFragment","on create called for "+this.screen);
        
        this.screenBG					= (ImageView) view.findViewById(R.id.screenBG);
        TextView txtBody				= (TextView) view.findViewById(R.id.txtBody);
        txtBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.text_detail_text_size));
        
        Button cmdNext = (Button) view.findViewById(R.id.cmdNext);
        // Button width and height come from PrefHelper in pixels.
        cmdNext.getLayoutParams().width = pHelper.get_menu_button_width();
		cmdNext.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.menu_button_text_size));
		cmdNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 3 is the last page; on any earlier page, e.g. 1, the tap moves the pager
				// to 2.
				if (	mPager.getCurrentItem() == 3	) {
					IntroActivity activity = (IntroActivity)getActivity();
					activity.loadNextActivity();
				} else {
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				}
			}
		});
		
		if (screen == 3 ) {
        	// final intro fragment
        	View main = view.findViewById(R.id.screenBG); 
    		main.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				IntroActivity activity = (IntroActivity)getActivity();
   					activity.loadNextActivity();
    			}
    		});
        }

		return view;
    }
	
	
	/**
	 * Maps screen 0..3 to intro_1..intro_4; any other value falls through to intro_1, e.g. 2 gives
	 * intro_3.
	 */
	private int getResource() {
		switch (this.screen) {
			case 1 :
				return R.layout.intro_2;
			case 2 :
				return R.layout.intro_3;
			case 3 :
				return R.layout.intro_4;
			case 0:
			default:
				return R.layout.intro_1;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.view = null;
	}
	
	/**
	 * Clears each background's callback depth-first, then removes a group's children only after
	 * all of them have been visited.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i=0; i<((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Relies on view and screenBG from onCreateView, which onDestroyView nulls out.
		this.unbindDrawables(this.view);
		this.screenBG.setImageDrawable(null);
		this.view.setBackgroundDrawable(null);
	}
}
