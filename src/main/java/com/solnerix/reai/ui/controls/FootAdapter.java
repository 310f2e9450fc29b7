/*
 * Lists the user's MyFoot activity records, turning each action type into a one-line description
 * with the store name, shown with its time. Tapping a row with a non-negative mSportID stores that
 * id in the AppEngine, switches the main flipper to the store-detail view and requests that
 * store's details. Pressed rows are highlighted through setSelectedRow.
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
import com.solnerix.reai.data.MyFoot;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.view.ITOViewBase;

import java.util.List;

public class FootAdapter extends BaseAdapter {

	private List<MyFoot> items;
	private Context mContext;
	
	public FootAdapter(Context context, List<MyFoot> items) {
		this.mContext = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MyFoot getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View selectedRow = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.foot_item, null);
			convertView.setBackgroundColor(0xFFFBF9F2);
			
			// The touch listener is attached only at inflation; it acts on whatever view it
			// receives, so it stays correct after the row is reused.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						setSelectedRow(v);
					}
					else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
						setSelectedRow(null);
					}
					return false;
				}
			});
		}
		final MyFoot e = items.get(position);
		String mDesc = "";
		// Action types other than 1, 2 and 3 leave the description empty.
		switch(e.mActionType){
		case 1:
			mDesc = "创建了场地: " + e.mStoreName;
			break;
		case 2:
			mDesc = "报到了场地: " + e.mStoreName;
			break;
		case 3:
			mDesc = "评价了场地: " + e.mStoreName;
			break;
		}
		
		// Rebound on every bind because it captures the record for this position.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(e.mSportID >= 0){
					AppEngine.getInstance().setStoreId(e.mSportID);
					AppEngine.getInstance().getMainFlipper().setCurrent(ITOViewBase.VIEW_STORE_DETAIL);
					AppEngine.getInstance().getSendMessageHandle().requestStoredetail(e.mSportID);
				}
				
			}
			
		});
		((TextView)convertView.findViewById(R.id.tvContent)).setText(mDesc);
		((TextView)convertView.findViewById(R.id.tvTime)).setText(e.mTime);
		return convertView;
	}

	public void setSelectedRow(View v){
		if(selectedRow != v){
			if(selectedRow != null)
				selectedRow.setBackgroundColor(0xFFFBF9F2);
			selectedRow = v;
			if(v != null){
				v.setBackgroundColor(0xFFFABE0F);
				
			}
		}
	}
}
