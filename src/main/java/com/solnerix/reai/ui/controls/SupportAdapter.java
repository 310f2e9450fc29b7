/*
 * List adapter that binds each Support record into a support_item row. The row shows the nickname,
 * plus the getUserqq value and the time, each formatted through string resources.
 */
package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnerix.reai.R;
import com.solnerix.reai.data.Support;

import java.util.List;

public class SupportAdapter extends BaseAdapter {
	private Context mContext;
	private List<Support> items;

	public SupportAdapter(Context c, List<Support> items) {
		mContext = c;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Support getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only newly inflated rows get the background; recycled rows keep it.
		if (convertView == null) {
			final LayoutInflater layoutInflater = LayoutInflater
					.from(mContext);
			convertView = layoutInflater.inflate(R.layout.support_item, null);
			convertView.setBackgroundColor(0xFFF7F4E8);
		}

		final Support e = items.get(position);
		// A null or empty username shows the anonymous-name string instead.
		if(e.getUsername()==null||e.getUsername().equals("")){
			((TextView) convertView.findViewById(R.id.tvNickName)).setText(R.string.niming);
		}else{
			((TextView) convertView.findViewById(R.id.tvNickName)).setText(e.getUsername());
		}
		((TextView) convertView.findViewById(R.id.tvQQ)).setText(mContext
				.getString(R.string.qq_desc, e.getUserqq()));
		((TextView) convertView.findViewById(R.id.tvTime)).setText(mContext
				.getString(R.string.up_time_desc, e.getTime()));

		return convertView;
	}
}
