package com.lorveren.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorveren.android.R;

/**
 * The drawer's five rows, in EntranceActivity.selectItem's order: 0 referral, 1 intro, 2 pricing,
 * 3 account, 4 home. The row at selectedIndex gets the menu item colour, the others none (the
 * drawer's background shows through).
 */
public class OptionItemAdapter extends BaseAdapter {

	static final int[] LABELS = { R.string.opt_1, R.string.opt_2, R.string.opt_3, R.string.opt_4, R.string.opt_5 };
	static final int[] ICONS = { R.drawable.ico_heart, R.drawable.ico_question_font_white, R.drawable.ico_price,
			R.drawable.ico_user_white, R.drawable.ico_kindred };

	Context context;
	public int selectedIndex;

	public OptionItemAdapter(Context context) {
		this.context = context;
		this.selectedIndex = 0;
	}

	public int getCount() {
		return LABELS.length;
	}

	public Object getItem(int position) {
		return context.getString(LABELS[position]);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.list_item_image_text, parent, false);
		}

		((ImageView) row.findViewById(R.id.image)).setImageResource(ICONS[position]);
		TextView txtLabel = (TextView) row.findViewById(R.id.text);
		txtLabel.setText(LABELS[position]);

		// light text on the coloured row, dark text on the drawer's own background
		if (position == selectedIndex) {
			row.setBackgroundColor(context.getResources().getColor(R.color.menu_item_color));
			txtLabel.setTextColor(context.getResources().getColor(R.color.white_font));
		} else {
			row.setBackgroundColor(Color.TRANSPARENT);
			txtLabel.setTextColor(context.getResources().getColor(R.color.grey_bg));
		}
		return row;
	}
}
