package com.lorveren.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorveren.android.adapters.ImageDataAdapter;
import com.lorveren.android.helpers.ImageCache;
import com.lorveren.android.remote.NetworkProgressBar;

import io.branch.referral.Branch;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

//Rearrange view that descends from surfaceview and does all the drawing
public class RearrangeView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * xAccumTranslate and yAccumTranslate sum the per-move deltas since the last press, which
	 * gives the net drift from the press point. tempIndex and selectedIndex use -1 for "none".
	 */
	float xAccumTranslate;
	float yAccumTranslate;
	int tempIndex;
	int selectedIndex;
	float xDown;
	float yDown;
	float xTranslate;
	float yTranslate;
	SurfaceHolder holder;
	EditImageThread drawingThread;
	PopUpHelp popUp;
	ImageCache cache;
	Context context;
	int screenHeight;
	int imgHeight;
	int screenWidth;
	ImageDataAdapter ida;
	boolean clickedEdit;
	boolean clickedDelete;
	NetworkProgressBar progBar;
	Timer longTimer;
	private static final long LONG_CLICK_TIME=(long) 1000.00;
	private static final long SHORT_CLICK_TIME=(long) 200.00;
	private static final int MIN_LONG_RESET_DIR=10;
	long startTime;
	boolean downState;
	float decorationHeight;
	
	
	public RearrangeView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		this.context=context;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
	}
	
	/**
	 * This must run before the surface is first sized, because surfaceChanged passes imgHeight,
	 * progBar, popUp and cache into the drawing thread.
	 */
	public void init_view(int height, int width, NetworkProgressBar progBar, PopUpHelp popUp, ImageCache cache)
	{
		holder=getHolder();
		this.cache=cache;
		this.imgHeight=height;
		this.screenWidth=width;
		this.progBar=progBar;
		this.longTimer=new Timer();
		this.popUp=popUp;
		this.tempIndex=-1;
		this.selectedIndex=-1;
	}
	
	public void set_decoration_height(float height)
	{
		//kept for a drawing thread made later, once the surface is made or comes back
		decorationHeight=height;
		if(drawingThread!=null)
			drawingThread.set_decoration_height(height);
	}
	
	public void change_decoration()
	{
		drawingThread.change_decoration();
	}
	
	
	public void stop_drawing()
	{
		//stop listening and drawing
		drawingThread.stop_drawing();
		//remove all scheduled image tasks
		drawingThread.clean_up();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		int touchAction=ev.getAction();
		//detect scroll and check for long swipe if necessary
		switch(touchAction)
		{
			case MotionEvent.ACTION_DOWN:
				startTime=Calendar.getInstance().getTimeInMillis();
				xDown=ev.getX();
				yDown=ev.getY();
				yTranslate=0;
				xTranslate=0;
				xAccumTranslate=0;
				yAccumTranslate=0;
				clickedDelete=false;
				clickedEdit=false;
				downState=true;
				// Hit tests run in a fixed order: edit, then delete, then the photo body. Where
				// areas overlap, edit wins.
				if(drawingThread.edit_index_at_point((int)ev.getX(), (int)ev.getY())>-1)
					clickedEdit=true;
				else if(drawingThread.del_index_at_point((int)ev.getX(), (int)ev.getY())>-1)
					clickedDelete=true;
				else {
					tempIndex=drawingThread.index_at_point((int)ev.getX(), (int)ev.getY());
					if(tempIndex>-1)
					{
						drawingThread.down_click(tempIndex);
						// Each press gets a new Timer, since a cancelled Timer cannot schedule
						// again.
						longTimer=new Timer();
						//a press held long enough picks the photo up for dragging
						longTimer.schedule(new TimerTask() {
							public void run() {
								// This runs on the Timer thread. It locks the same object as the
								// move handler, so a cancel and a pick-up do not interleave.
								synchronized (longTimer) {
									if (downState) {
										Branch.getInstance(context).userCompletedAction("rearrange_drag_and_drop");
										selectedIndex=tempIndex;
										drawingThread.pick_up_photo(selectedIndex);
									} else
										tempIndex = -1;
								}
							}
						}, LONG_CLICK_TIME);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				downState=false;
				//the press is over, so its pending pick-up goes and the Timer's thread ends
				longTimer.cancel();
				if(clickedDelete)
				{
					Branch.getInstance(context).userCompletedAction("rearrange_delete_photo");
					drawingThread.click_delete((int)ev.getX(),(int)ev.getY());
				}
				else if(clickedEdit)
					drawingThread.click_edit((int)ev.getX(),(int)ev.getY());
				else
				{
					//short click --> click, otherwise --> release, then drop any picked up photo
					if(Calendar.getInstance().getTimeInMillis()-startTime<SHORT_CLICK_TIME && tempIndex>-1)
					{
						drawingThread.click(tempIndex);
						tempIndex=-1;
					}
					else if(tempIndex>-1){
						drawingThread.up_click(tempIndex);
						tempIndex=-1;
					}
					if(selectedIndex>-1){
						drawingThread.drop_selected_photo(selectedIndex, (int)ev.getX(), (int)ev.getY());
						selectedIndex=-1;
					}
					
				}
				break;
			case MotionEvent.ACTION_MOVE:
				xTranslate = ev.getX() - xDown;
				yTranslate = ev.getY() - yDown;
				xAccumTranslate+=xTranslate;
				yAccumTranslate+=yTranslate;
				xDown = ev.getX();
				yDown = ev.getY();
				synchronized(longTimer)
				{
					// Drift of more than 10 px in any direction counts. For example, moves of 4, 4
					// and 3 px (or -4, -4 and -3) add up to 11 and cancel the pending pick-up.
					if((Math.abs(xAccumTranslate)>MIN_LONG_RESET_DIR || Math.abs(yAccumTranslate)>MIN_LONG_RESET_DIR) && tempIndex>-1)
					{
						longTimer.cancel();
						downState=false;
						drawingThread.up_click(tempIndex);
					}
				}
				if (selectedIndex > -1)
					selectedIndex = drawingThread.move_selected_photo(selectedIndex, xTranslate, yTranslate, (int)ev.getX(), (int)ev.getY());
				else
					drawingThread.set_scrollable_offset(yTranslate);
				break;
		}
		// Consuming every event keeps MOVE and UP events coming to this view.
		return true;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		screenWidth=width;
		screenHeight=height;
		// surfaceChanged can fire many times. A thread is created when none runs (the first time,
		// or after surfaceDestroyed stopped it), and later calls only pass on the new size.
		if(drawingThread==null || !drawingThread.isAlive())
		{
			drawingThread=new EditImageThread(context, getHolder(), imgHeight, screenWidth, screenHeight, progBar, popUp, cache);
			if(decorationHeight>0)
				drawingThread.set_decoration_height(decorationHeight);
			drawingThread.start_drawing();
			drawingThread.start(); //run the drawing thread!
		}
		else
			drawingThread.set_dimensions(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//kill image stream threads
		stop_drawing();
		if(progBar.is_open())
			progBar.hide();
	}
}
