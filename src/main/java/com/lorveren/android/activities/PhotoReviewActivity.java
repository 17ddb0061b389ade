/*
 * Shows the selected photos as a booklet in a ViewPager, starting at the page index passed in the
 * launching intent. From here the user can crop, change decorations, go back to RearrangeActivity,
 * or go on to ShippingSelectActivity. Next first checks for a blank personal note and then for
 * empty slots, asking through KindredAlertDialog each time. The note dialog's cancel and dismiss
 * listeners share the editNote flag. Each exit releases adapter resources, clears the container
 * background, swaps in a blank View and unbinds drawables before starting the next activity and
 * finishing.
 */
package com.lorveren.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.lorveren.android.CallBack;
import com.lorveren.android.KindredActivity;
import com.lorveren.android.MetaDecoration;
import com.lorveren.android.R;
import com.lorveren.android.adapters.BookPagerAdapter;
import com.lorveren.android.customviews.BookPagerContainer;
import com.lorveren.android.customviews.DecorationsButton;
import com.lorveren.android.customviews.KindredAlertDialog;
import com.lorveren.android.helpers.ImageCache;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.helpers.SelectedPhotoArray;
import com.lorveren.android.remote.NetworkProgressBar;

import io.branch.referral.Branch;

public class PhotoReviewActivity extends KindredActivity {

	private BookPagerAdapter pageAdapter;
	private BookPagerContainer pageContainer;
	
	/**
	 * onActivityResult compares against this value to route crop results to the adapter.
	 */
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	
	NetworkProgressBar progBar;

	ImageCache cache;
	/**
	 * Capacity of the ImageCache. The cache is made once and reused on later onStart calls.
	 */
	static final int MAX_CACHE_PHOTOS = 5;

	Context context;

	private PrefHelper pHelper;
	DecorationsButton cmdDecorations;
	RelativeLayout rootView;
	
	/**
	 * Follows the same steps as the Back button and skips super, so leaving always opens
	 * RearrangeActivity.
	 */
	@Override
	public void onBackPressed() {
		progBar.show("saving captions and images..");
		
		pageAdapter.cleanUpResources();
		pageContainer.setBackgroundDrawable(null);

		setContentView(new View(context));
	    unbindDrawables(rootView);

		Intent i = new Intent(getApplicationContext(), RearrangeActivity.class);		
		startActivity(i);

		finish();
	}

	@Override
	public void onStart() {
		super.onStart();

		context = this;

		setContentView(R.layout.activity_photo_review);

		// The launching intent must carry extras; getInt returns 0 when "index" is absent.
		int selectedIndex = this.getIntent().getExtras().getInt("index");

		cmdDecorations = (DecorationsButton)findViewById(R.id.cmdDecButton);

		pHelper = new PrefHelper(this);
		if (cache == null) {
			cache = new ImageCache(MAX_CACHE_PHOTOS);
		}
		if (progBar == null) {
			progBar = new NetworkProgressBar(this);
		}
		// The bar is left showing here and is passed to BookPagerAdapter below.
		progBar.show("moving photos to booklet form..");

		rootView = (RelativeLayout)findViewById(R.id.RootView);
		
		pageContainer = (BookPagerContainer) findViewById(R.id.pager_container);
		pageContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.wood_bg));
		
		ViewPager pager = pageContainer.getViewPager();
		
		pageAdapter = new BookPagerAdapter(this, pageContainer, selectedIndex, progBar, cache);
		pager.setAdapter(pageAdapter);
		
		// keep every page alive so the viewpager children aren't destroyed and recreated
		pager.setOffscreenPageLimit(pageAdapter.getCount()); 

		pager.setClipToPadding(false);
	    pager.setPageMargin(0);
	    pager.setClipChildren(false);
		// Width and height both use the stored horizontal scroll height.
		pager.getLayoutParams().width = pHelper.get_horiz_scroll_height();
		// make the viewpager a square
		pager.getLayoutParams().height = pHelper.get_horiz_scroll_height();


		// The container is initialised with the same starting index that was passed to the
		// adapter.
		pageContainer.init_page_container(selectedIndex);

		// The decorations button appears only when decorations have been downloaded and the
		// selected decoration's meta is enabled. Its callback makes the adapter apply the new
		// decoration.
		if (pHelper.get_decoration_download_status()) {
			MetaDecoration mDec = pHelper.get_selected_decoration_meta();
			if (mDec.enabled) {
				cmdDecorations.init(context, cache, new CallBack() {
					@Override
					public void callback(int result) {
						PhotoReviewActivity.this.pageAdapter.changeDecoration();
					}
				});
				cmdDecorations.show();
			}
		}

		Button cmdBack = (Button)findViewById(R.id.cmdBack);
		cmdBack.getLayoutParams().width = pHelper.get_menu_button_width();
		cmdBack.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));
		Button cmdNext = (Button)findViewById(R.id.cmdNext);
		cmdNext.getLayoutParams().width = pHelper.get_menu_button_width();
		cmdNext.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.menu_button_text_size));
		cmdNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectedPhotoArray selectedImages = SelectedPhotoArray.getInstance(context);
				if (selectedImages.has_note()) {
					if (selectedImages.note_blank()) {
						// Android dismisses a dialog after cancelling it, so onDismiss runs on
						// cancel too. onCancel sets editNote, which keeps onDismiss from going on
						// to checkBlanks, and jumps the pager to the note page.
						editNote = false;
						final KindredAlertDialog kad = new KindredAlertDialog(context, "Your personal note was left blank! Did you want to add a message or replace it with a picture?", "Edit Note", "Continue", true);
						kad.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								editNote = true;
								SelectedPhotoArray selectedImages = SelectedPhotoArray.getInstance(context);
								int noteIndex = selectedImages.note_index();
								pageContainer.getViewPager().setCurrentItem(noteIndex);
							}
						});
						kad.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (!editNote) {
									checkBlanks();
								}
							}
						});
						kad.show();
					} else {
						checkBlanks();
					}
				} else {
					checkBlanks();
				}
			}
		});

		cmdBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				progBar.show("saving captions and images..");

				pageAdapter.cleanUpResources();
				pageContainer.setBackgroundDrawable(null);
				
				setContentView(new View(context));
			    unbindDrawables(rootView);
				
				Intent i = new Intent(getApplicationContext(), RearrangeActivity.class);		
				startActivity(i);

				((Activity)context).finish();

			}
		});
		
		RelativeLayout cmdStartCrop = (RelativeLayout)findViewById(R.id.cmdStartCrop);
		cmdStartCrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The crop result returns through onActivityResult.
				pageAdapter.start_crop();
			}
		});

		pHelper.clean_up();
		
		Branch.getInstance(this).initUserSession();
		Branch.getInstance(this).userCompletedAction("ReviewPageView");
	}

	/**
	 * Shared by the blank-note dialog's listeners, and reset to false each time that dialog opens.
	 */
	boolean editNote;

	/**
	 * With no empty slots it goes straight to ShippingSelectActivity. Otherwise it shows the
	 * blank-slot message, and only cancelling that dialog continues. For example, with 2 empty
	 * slots, dismissing without cancelling leaves the user on this screen.
	 */
	private void checkBlanks() {
		SelectedPhotoArray selectedImages = SelectedPhotoArray.getInstance(context);
		if (selectedImages.empty_slots() > 0) {
			KindredAlertDialog kad = new KindredAlertDialog(context, selectedImages.get_blank_messaging(), true);
			kad.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pageAdapter.cleanUpResources();
					pageContainer.setBackgroundDrawable(null);
					setContentView(new View(context));
				    unbindDrawables(rootView);
					Intent i = new Intent(getApplicationContext(), ShippingSelectActivity.class);		
					startActivity(i);

					((Activity)context).finish();
				}
			});
			kad.show();
		} else {
			pageAdapter.cleanUpResources();
			pageContainer.setBackgroundDrawable(null);
			setContentView(new View(context));
		    unbindDrawables(rootView);
			Intent i = new Intent(this, ShippingSelectActivity.class);		
			startActivity(i);

			((Activity)context).finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Runs on every stop, so the bar shown in onStart or by a back press is always hidden.
		progBar.change_message("done!");
		progBar.hide();
		progBar.cleanup();
		pageContainer.setBackgroundDrawable(null);
		
		Branch.getInstance(this).closeSession();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK only hides the bar. On RESULT_OK a crop result reads
		// "square_offset", which defaults to -1 when absent, and passes it to the adapter.
		if (resultCode != RESULT_OK) {
			progBar.hide();
		} else {
			switch (requestCode) {
			case REQUEST_CODE_CROP_IMAGE:
				float square_offset = data.getFloatExtra("square_offset", -1);
				Log.i("PhotoReviewActicity", "just returned offset = " + String.valueOf(square_offset));
				pageAdapter.finish_crop_with_offset(square_offset);
				progBar.hide();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}
}
