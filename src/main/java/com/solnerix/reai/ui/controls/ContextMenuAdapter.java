/*
 * Turns a fixed String array into one plain text row per entry. Each TextView is created and
 * styled in code once, then reused for later positions.
 */
package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnerix.reai.R;

/**
 * Rows of ITOContextMenu, built in code: one TextView per item, context_menu_height high, with
 * its position as an Integer tag (ITOContextMenu reads the index from that tag).
 */
public class ContextMenuAdapter extends BaseAdapter {
	private final Context mContext;
	private final String[] mItems;

	public ContextMenuAdapter(Context context, String[] items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public String getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// instanceof is false for null and for a view of any other type, so both cases get a fresh
		// row. On reuse only the text and the tag change.
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			Resources res = mContext.getResources();
			tv = new TextView(mContext);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					res.getDimensionPixelSize(R.dimen.context_menu_height)));
			int padding = res.getDimensionPixelSize(R.dimen.context_menu_margin_h);
			tv.setPadding(padding, 0, padding, 0);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setTextColor(0xFF333333);
		}
		tv.setText(mItems[position]);
		// Set on every call, so a recycled row's tag always holds its current position; for
		// example, a row moved from position 0 to 4 carries 4.
		tv.setTag(Integer.valueOf(position));
		return tv;
	}
}
