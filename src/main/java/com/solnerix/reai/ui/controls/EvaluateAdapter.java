/*
 * Shows a list of Evaluate reviews in evaluate_item rows, each with a nickname, a QQ line
 * formatted through qq_desc, the content, the time and a star rating.
 */
package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solnerix.reai.R;
import com.solnerix.reai.data.Evaluate;

import java.util.List;

public class EvaluateAdapter extends BaseAdapter {

	private List<Evaluate> items;
	private Context mContext;
	
	public EvaluateAdapter(Context context, List<Evaluate> items) {
		this.mContext = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Evaluate getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.evaluate_item, null);
			// The background is applied only when a row is first inflated; recycled rows already
			// carry it.
			convertView.setBackgroundColor(0xFFF7F4E8);
		}
		Evaluate e = items.get(position);
		// A null or empty username falls back to the niming string, so a recycled row never keeps
		// a previous reviewer's name.
		if(e.getUsername() == null || e.getUsername().equals("")){
			((TextView)convertView.findViewById(R.id.tvNickName)).setText(R.string.niming);
		}
		else{
			((TextView)convertView.findViewById(R.id.tvNickName)).setText(e.getUsername());
		}
		((TextView)convertView.findViewById(R.id.tvQQ)).setText(mContext.getString(R.string.qq_desc, e.getUserqq()));
		((TextView)convertView.findViewById(R.id.tvContent)).setText(e.getEvaluateContent());
		((TextView)convertView.findViewById(R.id.tvTime)).setText(e.getTime());
		((RatingBar)convertView.findViewById(R.id.rbStar)).setRating(e.getEvaluateStar());
		return convertView;
	}

}
