package com.lorveren.android.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lorveren.android.CallBack;
import com.lorveren.android.Decoration;
import com.lorveren.android.R;
import com.lorveren.android.adapters.DecorationAdapter;
import com.lorveren.android.helpers.ImageCache;
import com.lorveren.android.helpers.PrefHelper;

import java.util.ArrayList;

/**
 * Dialog that lets the user choose a decoration from the list of available decorations
 */
public class DecorationChooserDialog extends Dialog {

	//context that called the dialog
	Context context;
	
	//current callback used to navigate between activity views
	CallBack callback;
	
	//user preferences
	PrefHelper pHelper;
	
	//temp decoration
	Decoration tempSelectedDecoration;
	
	//all current decorations
	ArrayList<Decoration> currDecorations;
	
	//decoration adapter
	DecorationAdapter decorationAdapter;
	
	/**
	 * Constructor
	 * @param ctx
	 * @param listener
	 * @param globalImgCache
	 */
	public DecorationChooserDialog(final Context ctx, CallBack listener, final ImageCache globalImgCache) {
		super(ctx);
		
		context = ctx;
		callback = listener;
		pHelper = new PrefHelper(ctx);
		
		//remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//set layout
		setContentView(R.layout.decoration_chooser);
		
		//set up dialog layout parameters
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = pHelper.get_window_width();
		// The window height minus two menu button heights, e.g. 1280 - 2*96 = 1088.
		lp.height = pHelper.get_window_height() - (pHelper.get_menu_button_height() * 2);
		lp.verticalMargin = 0;
		lp.horizontalMargin = 0;
		getWindow().setAttributes(lp);
		// A null background removes the default dialog window background.
		getWindow().setBackgroundDrawable(null);
		
		//buttons
		Button cmdBack = (Button) findViewById(R.id.cmdBack);
		Button cmdNext = (Button) findViewById(R.id.cmdNext);
		
		//listview
		ListView lvDecs = (ListView) findViewById(R.id.lvDecorations);
		
		//set up menu button
		cmdBack.getLayoutParams().width = pHelper.get_window_width()/2;
        // Each button gets half the window width so the two fill one row, e.g. 720 gives 360 each.
        cmdBack.getLayoutParams().height = pHelper.get_menu_button_height();
        cmdBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));
        
		//set up menu button
        cmdNext.getLayoutParams().width = pHelper.get_window_width()/2;
        cmdNext.getLayoutParams().height = pHelper.get_menu_button_height();
		cmdNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.menu_button_text_size));
        
		//get user saved decoration
	    tempSelectedDecoration = pHelper.get_selected_decoration();
	    
    	//get all decorations to list
	    currDecorations = pHelper.get_all_decorations();
		
	    //decoration adapter to display all current decorations
	    decorationAdapter = new DecorationAdapter((Activity) ctx, currDecorations, pHelper.get_selected_decoration(), globalImgCache);
		// The adapter's initial tick comes from its own read of the saved decoration, separate
		// from tempSelectedDecoration.
		lvDecs.setAdapter(decorationAdapter);
		
        //go back to previous activity on click
    	cmdBack.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// 0 tells the caller to go back. The choice is not saved.
    			callback.callback(0);
    			dismiss();
    		}
    	});
    	
    	//go to next activity once decoration has been chosen
    	cmdNext.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			// The choice is saved only on Next. Item clicks change just the temporary
    			// selection.
    			pHelper.put_selected_decoration(tempSelectedDecoration);
    			callback.callback(1);
    			dismiss();
    		}
    	});
    	
    	//on click of an item, select that decoration
    	lvDecs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		// position indexes currDecorations, the same list the adapter displays.
    		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
    			//set active decoration based on selected item
    			tempSelectedDecoration = currDecorations.get(position);
    			//reset any ticked list items on the adapter
	        	decorationAdapter.getCurrSelection();
	        	//change selected position to ticked
	        	decorationAdapter.setSelected(position);
	        	// Redraws the rows so the new tick shows.
	        	decorationAdapter.notifyDataSetChanged();
    		} 			
    	});
    	
	}

}
