package com.lorveren.android.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lorveren.android.adapters.BookPagerAdapter;

/**
 * Custom FrameLayout
 * Takes care of holding the ViewPager that will show the booklet pages on the WebViews
 *
 */
public class BookPagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	//book page variables
	private ViewPager bookViewPage;
	/**
	 * Assigned only in init_page_container, from the pager's adapter. onPageSelected calls into
	 * it, so init_page_container must run before the first page change.
	 */
	private BookPagerAdapter bookPageAdapter;
	/**
	 * True while the pager is dragging or settling, false once it is idle.
	 */
	boolean needRedraw = false;
	
	//prevent "black page" bug
	private Point centerP = new Point();
	/**
	 * Set only on ACTION_DOWN and kept through the moves and up that follow, so one gesture uses
	 * one fixed offset.
	 */
	private Point initialTouchP = new Point();

	/**
	 * Constructor
	 * @param context
	 */
	public BookPagerContainer(Context context) {
		super(context);
		init();
	}
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public BookPagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public BookPagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Initialization function 
	 */
	@SuppressLint("NewApi")
	private void init() {
		//content can't be clipped, otherwise the edges of the pages on 2 page views cannot be seen visually
		setClipChildren(false);
		//need to add this for API 11 - 18 in order to prevent a black on black rendering bug
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			 setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
	}
	
	@Override
	protected void onFinishInflate() {
		//make sure that the child is a view pager object
		try {
			// The pager must be the first child. No child or a non-ViewPager child ends in the
			// IllegalStateException below.
			bookViewPage = (ViewPager) getChildAt(0);
			bookViewPage.setOnPageChangeListener(this);
		} catch (Exception e) {
			throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
		}
	}
	
	/**
	 * Returns reference to the child ViewPager
	 * @return
	 */
	public ViewPager getViewPager() {
		//initialize page container before using
		return bookViewPage;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		//center point will change depending on page navigation
        centerP.x = w/2;
        centerP.y = h/2;
	}
	
	/**
	 * Fixes "black-page" bug in ViewPager when there are more than one uses of the ViewPager inside a class
	 * @param ev the touch event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only the first pointer's ACTION_DOWN resets the anchor.
		switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN: {
	            initialTouchP.x = (int)ev.getX();
	            initialTouchP.y = (int)ev.getY();
	            break;
	        }
	    }
		// Shifts every event so the gesture seems to start at the container's center. Example: an
		// 800x600 container has center (400,300). A down at (100,50) gets offset (+300,+250), so a
		// later move to (150,50) reaches the pager as (450,300). Touches outside the pager's own
		// bounds still drive it.
		ev.offsetLocation(centerP.x - initialTouchP.x, centerP.y - initialTouchP.y);
        // The pager's result decides whether this container keeps receiving the rest of the
        // gesture.
        return bookViewPage.dispatchTouchEvent(ev);
    }
	
	/**
	 * Function called when ViewPager stops or starts scrolling
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		//if pager is not stopped, need to redraw
		needRedraw = (ViewPager.SCROLL_STATE_IDLE != state);
	}
	
	/**
	 * Need this method in order to prevent "black-page" bug when redrawing view while pager is scrolling
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//if redraw, then tell class to redraw to fix black page bug
		if (needRedraw) invalidate();
	}
	
	/**
	 * Function called after ViewPager has stopped scrolling
	 */
	@Override
	public void onPageSelected(int selectedBookPage) {
		//shift the pages to new position based on what page is currently displayed
		bookPageAdapter.shift_to_new_position(selectedBookPage);
	}

	/**
	 * Function called to initialize the child ViewPager
	 * @param selectedBookPage
	 */
	public void init_page_container(int selectedBookPage) {
		//get pager adapter
		bookPageAdapter = (BookPagerAdapter) bookViewPage.getAdapter();
		//go to correct page
		bookViewPage.setCurrentItem(selectedBookPage);
		//get web pages in correct orientation
		bookPageAdapter.shift_to_new_position(selectedBookPage);
	}

}
