/*
 * Binds a list of Area entries to city_item rows and sends their taps back to the owning
 * CityListView. A row click or a search-button click passes the area's name to the parent's
 * search, and the expand button forwards the name to throwName. A touch listener marks the pressed
 * row through setSelectedRow, which keeps at most one row highlighted.
 */
package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnerix.reai.R;
import com.solnerix.reai.data.Area;
import com.solnerix.reai.ui.view.CityListView;

import java.util.List;

public class AreaListAdapter extends BaseAdapter {

	private List<Area> items;
	private Context mContext;
	private CityListView mParent;
	/**
	 * Row currently painted with the highlight colour, or null when none is; only setSelectedRow
	 * changes it.
	 */
	private View selectedRow = null;

	public AreaListAdapter(Context context, List<Area> items,CityListView parent) {
		this.mContext = context;
		this.mParent = parent;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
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
					R.layout.city_item, null);
		}
		final Area area = items.get(position);

		ImageButton btnCitySearch = (ImageButton)convertView.findViewById(R.id.btnCitySearch);
		ImageButton btnCityExpand = (ImageButton)convertView.findViewById(R.id.btnCityExpand);
		((View) btnCityExpand.getParent()).setVisibility(View.GONE);
		// Listeners are set again on every bind, even on a recycled row, because each one captures
		// the area for this position.
		btnCitySearch.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mParent.search(area.getName());
				
			}
			
		});
		btnCityExpand.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mParent.throwName(area.getName());
			}
			
		});
		TextView tv = (TextView)convertView.findViewById(R.id.tvCityName);
		tv.setText(area.getName());
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mParent.search(area.getName());
				
			}
			
		});
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					setSelectedRow(v);
				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
					setSelectedRow(null);
				}
				// Returning false leaves the event unconsumed, so the row's click listener still
				// fires after the highlight.
				return false;
			}
		});
		return convertView;
	}
	
	/**
	 * Passing null clears the highlight, and the previous row goes back to transparent; passing
	 * the row already held does nothing.
	 */
	public void setSelectedRow(View v){
		if(selectedRow != v){
			if(selectedRow != null)
				selectedRow.setBackgroundColor(Color.TRANSPARENT);
			selectedRow = v;
			if(v != null){
				v.setBackgroundColor(0xFFFABE0F);
				
			}
		}
	}
}
