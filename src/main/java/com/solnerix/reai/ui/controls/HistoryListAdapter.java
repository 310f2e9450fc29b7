package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnerix.reai.R;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.data.History;

import java.util.Date;
import java.util.List;

/**
 * Search history rows (layout history_row): the keyword and when it was last searched. getItem
 * returns the History itself. Rows set no listeners, so the list's item click gets the taps.
 */
public class HistoryListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<History> mItems;

	public HistoryListAdapter(Context context, List<History> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public History getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.history_row, parent, false);
		}
		History history = mItems.get(position);
		((TextView) convertView.findViewById(R.id.tvHistoryName)).setText(history.getName());
		((TextView) convertView.findViewById(R.id.tvHistoryTime)).setText(Util.getTimeDesc(new Date(history.getTime())));
		return convertView;
	}
}
