/*
 * List adapter that shows suggestion entries, each with its text and time. When a reply exists,
 * the row also shows the reply and its time. Touch highlighting goes through setSelectedRow and
 * the single selectedRow field, so at most one row is highlighted. A click hands the row's Suggest
 * to SuggestView.setTextOn.
 */
package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnerix.reai.R;
import com.solnerix.reai.data.Suggest;
import com.solnerix.reai.ui.view.SuggestView;

import java.util.List;

public class SuggestAdapter extends BaseAdapter {
	private Context mContext;
	private SuggestView mParent;
	private List<Suggest> items;
	/**
	 * Row highlighted by the current touch, or null.
	 */
	private View selectedRow = null;

	public SuggestAdapter(Context c, List<Suggest> items, SuggestView parent) {
		mContext = c;
		this.items = items;
		this.mParent = parent;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Suggest getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The background and touch listener are set once per inflated row, and recycled rows keep
		// them.
		if (convertView == null) {
			final LayoutInflater layoutInflater = LayoutInflater
					.from(mContext);
			convertView = layoutInflater.inflate(R.layout.suggest_item, null);
			convertView.setBackgroundColor(0xFFFBF9F2);
			convertView.setOnTouchListener(new android.view.View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setSelectedRow(v);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_UP) {
						setSelectedRow(null);
					}
					// Returning false leaves the touch to the click listener.
					return false;
				}
			});
		}

		final Suggest e = items.get(position);
		String mDesc = e.suggestText;
		((TextView) convertView.findViewById(R.id.tvContent)).setText(mDesc);
		((TextView) convertView.findViewById(R.id.tvTime))
				.setText(e.suggestTime);

		// The reply shows only when replayQQ is non-empty. The reply string formats replayQQ
		// together with the reply text.
		if (e.replayQQ != null && !e.replayQQ.equals("")) {
			((TextView) convertView.findViewById(R.id.tvReplyContent))
					.setText(mContext.getString(R.string.reply, e.replayQQ,
							e.reply));
			((TextView) convertView.findViewById(R.id.tvReplyTime))
					.setText(e.replayTime);
			// a recycled row may have had the reply views hidden
			((TextView) convertView.findViewById(R.id.tvReplyContent))
					.setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.tvReplyTime))
					.setVisibility(View.VISIBLE);
		} else {
			((TextView) convertView.findViewById(R.id.tvReplyContent))
					.setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.tvReplyTime))
					.setVisibility(View.GONE);
		}

		// Set on every bind, so a recycled row reports the Suggest now at its position.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mParent.setTextOn(e);
			}
		});

		return convertView;
	}

	/**
	 * Restores the old row's normal colour before highlighting the new one. Passing the same view
	 * again does nothing, and passing null just clears the highlight.
	 */
	public void setSelectedRow(View v) {
		if (selectedRow != v) {
			if (null != selectedRow) {
				selectedRow.setBackgroundColor(0xFFFBF9F2);
			}
			selectedRow = v;
			if (null != v) {
				v.setBackgroundColor(0xFFFAC00F);
			}
		}
	}
}
