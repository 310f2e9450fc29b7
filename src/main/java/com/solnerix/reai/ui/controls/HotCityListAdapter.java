/*
 * Binds a list of City entries to city_item rows. Each row's search button hands the city name to
 * the owning CityListView's search, and its expand button hands the name to throwName. Tapping the
 * row itself switches the main flipper to the home view and tells that HomeView to change to the
 * city. A pressed row gets a highlight background that is cleared when the touch ends.
 */
package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnerix.reai.R;
import com.solnerix.reai.data.City;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.view.CityListView;
import com.solnerix.reai.ui.view.HomeView;
import com.solnerix.reai.ui.view.ITOViewBase;

import java.util.List;

public class HotCityListAdapter extends BaseAdapter {

	private List<City> items;
	private Context mContext;
	private CityListView mParent;

	public HotCityListAdapter(Context context, List<City> items,CityListView parent) {
		mParent = parent;
		this.mContext = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public City getItem(int position) {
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
		final City city = items.get(position);

		ImageButton btnCitySearch = (ImageButton)convertView.findViewById(R.id.btnCitySearch);
		// Listeners are replaced on each bind because each one captures the city at this position.
		btnCitySearch.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mParent.search(city.getName());
				
			}
			
		});
		ImageButton btnCityExpand = (ImageButton)convertView.findViewById(R.id.btnCityExpand);
		btnCityExpand.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mParent.throwName(city.getName());
			}
			
		});
		TextView tv = (TextView)convertView.findViewById(R.id.tvCityName);
		tv.setText(city.getName());
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The cast expects setCurrent(VIEW_HOME) to return a HomeView.
				HomeView home = (HomeView)AppEngine.getInstance().getMainFlipper().setCurrent(ITOViewBase.VIEW_HOME);
				home.onChangeCity(city.getName());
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
				// Returning false keeps the event flowing, so the row click still runs after the
				// highlight is drawn.
				return false;
			}
		});
		return convertView;
	}

	private View selectedRow = null;
	/**
	 * Keeps at most one row highlighted: the previous row gets 0xFFF7F4E8 back and the new one, if
	 * any, gets 0xFFFABE0F; passing the same view again does nothing.
	 */
	public void setSelectedRow(View v){
		if(selectedRow != v){
			if(selectedRow != null)
				selectedRow.setBackgroundColor(0xFFF7F4E8);
			selectedRow = v;
			if(v != null){
				v.setBackgroundColor(0xFFFABE0F);
				
			}
		}
	}
}
