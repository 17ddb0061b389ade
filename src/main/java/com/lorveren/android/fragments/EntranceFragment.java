/*
 * The landing screen. It inflates its layout, sets the background and logo images, and sizes its
 * text and buttons from resource dimensions and PrefHelper. The start button calls start_new_book
 * and the about button calls open_drawer on the host, which must therefore be an EntranceActivity.
 * On stop, it releases the two images and walks the view tree, detaching background drawables and
 * removing child views.
 */
package com.lorveren.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorveren.android.R;
import com.lorveren.android.activities.EntranceActivity;
import com.lorveren.android.helpers.PrefHelper;

public class EntranceFragment extends Fragment {
	PrefHelper pHelper;
	Button cmdStartNew;
	Button cmdAbout;
	ImageView logoView;
	ImageView mainView;
	View rootView;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_entrance,
				container, false);
		logoView=(ImageView)rootView.findViewById(R.id.imgLogo);
		mainView=(ImageView)rootView.findViewById(R.id.screenBG);
		pHelper=new PrefHelper(getActivity());
		mainView.setImageDrawable(getResources().getDrawable(R.drawable.screen1_bg_1));
		logoView.setImageDrawable(getResources().getDrawable(R.drawable.logo_grey_large));
		
		TextView txtBody=(TextView)rootView.findViewById(R.id.txtBody);
		txtBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_detail_text_size));
		cmdAbout=(Button)rootView.findViewById(R.id.cmdAbout);
		// The about button is square, using the menu button height for both sides; the start
		// button below uses the menu width and height.
		cmdAbout.getLayoutParams().width = pHelper.get_menu_button_height();
		cmdAbout.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdAbout.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));
		
		cmdStartNew=(Button)rootView.findViewById(R.id.cmdStartNewBook);
		cmdStartNew.getLayoutParams().width = pHelper.get_menu_button_width();
		cmdStartNew.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdStartNew.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));
		cmdStartNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((EntranceActivity)getActivity()).start_new_book();
			}
		});
		
		cmdAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((EntranceActivity)getActivity()).open_drawer();
			}
		});
		
		pHelper=new PrefHelper(getActivity().getBaseContext());
		return rootView;
	}

	
	/**
	 * Recurses depth-first. Each view's background drawable loses its callback, and each group's
	 * children are handled before the group is emptied. removeAllViews comes after the loop, so
	 * getChildCount and the indices stay valid while it iterates.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	      view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	        unbindDrawables(((ViewGroup) view).getChildAt(i));
	      }
	      ((ViewGroup) view).removeAllViews();
	    }
	  }
	
	@Override
	public void onStop() {
		super.onStop();
		// The image drawables are cleared first so the two ImageViews drop them, and then
		// unbindDrawables empties the inflated tree.
		mainView.setImageDrawable(null);
		logoView.setImageDrawable(null);
		unbindDrawables(rootView);
	}
	
	@Override
	public void onDestroyView() {
	  super.onDestroyView();
	}
}
