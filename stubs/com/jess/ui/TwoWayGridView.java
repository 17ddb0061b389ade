// Small replacement for TwoWayGridView: shows every item of its adapter in one row that scrolls
// sideways, rebuilt from the adapter whenever its data changes. The layout's grid attributes are
// not read; each item keeps its own width and fills the row's height.
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's TwoWayGridView, which is an AdapterView, this has no item click or
 * selection listeners and keeps a view for every item, recycling none as they scroll out of sight.
 */
public class TwoWayGridView extends HorizontalScrollView {
	private final LinearLayout row;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fill();
	}

	// The old item views are handed back to the adapter for reuse, one per position.
	private void fill() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < row.getChildCount(); i++)
			old.add(row.getChildAt(i));
		row.removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, i < old.size() ? old.get(i) : null, row);
			row.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
}
