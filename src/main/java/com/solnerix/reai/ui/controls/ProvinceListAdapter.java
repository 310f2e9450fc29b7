/*
 * Builds one row per Province, showing its name, a search button and an expand button, and routes
 * taps to the owning CityListView or to the home view. A one-character name counts as a top-level
 * entry, and only names in Municipalities keep the search button. A row tap on a municipality
 * switches the main flipper to the home view and changes its city; any other name is handed to
 * throwName. Touch highlighting uses the single selectedRow field shared by all rows.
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
import com.solnerix.reai.data.Province;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.view.CityListView;
import com.solnerix.reai.ui.view.HomeView;
import com.solnerix.reai.ui.view.ITOViewBase;

import java.util.List;

public class ProvinceListAdapter extends BaseAdapter {

	/**
	 * Matched by exact string equality against the province name.
	 */
	public static final String[] Municipalities = new String[] { "北京市", "上海市",
			"重庆市", "天津市" };

	private List<Province> items;
	private Context mContext;
	private CityListView mParent;

	private View selectedRow = null;

	public ProvinceListAdapter(Context c, List<Province> list, CityListView v) {
		mContext = c;
		mParent = v;
		items = list;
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
		// convertView is ignored and a fresh row is inflated on every call, so each row's
		// listeners capture exactly this position's province.
		View v = LayoutInflater.from(mContext).inflate(R.layout.city_item, null);

		final Province province = items.get(position);

		final ImageButton btnCitySearch = (ImageButton) v
				.findViewById(R.id.btnCitySearch);
		final ImageButton btnCityExpand = (ImageButton) v
				.findViewById(R.id.btnCityExpand);

		// Worked cases: a municipality name keeps both buttons visible; any other multi-character
		// name loses the search button; a one-character name skips the loop and loses both
		// buttons.
		boolean isMunicipalities = false;
		boolean isTopProvince = false;
		int size = Municipalities.length;
		if (province.getName().length() != 1) {
			for (int i = 0; i < size; i++) {
				if (province.getName().equals(Municipalities[i])) {
					isMunicipalities = true;
					break;
				}
			}
		} else {
			isTopProvince = true;
		}

		// The buttons' parent containers are hidden, not the buttons themselves.
		if (!isMunicipalities) {
			((View) btnCitySearch.getParent()).setVisibility(View.GONE);
		}
		if (isTopProvince) {
			((View) btnCityExpand.getParent()).setVisibility(View.GONE);
		}

		btnCitySearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This repeats the length test, although the search button is already hidden for
				// one-character names.
				if (province.getName().length() != 1) {
					mParent.search(province.getName());
				}
			}
		});

		btnCityExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mParent.throwName(province.getName());
			}
		});

		TextView tv = (TextView) v.findViewById(R.id.tvCityName);
		tv.setText(province.getName());

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This re-runs the municipality test at tap time. No one-character name can match,
				// because every entry in the list is longer than one character.
				boolean isMunicipalities = false;
				int size = Municipalities.length;
				if (province.getName().length() != 1) {
					for (int i = 0; i < size; i++) {
						if (province.getName().equals(Municipalities[i])) {
							isMunicipalities = true;
							break;
						}
					}
				}

				if (isMunicipalities) {

					// The view returned for VIEW_HOME is cast to HomeView, so that id must stand
					// for one.
					HomeView hv = (HomeView) AppEngine.getInstance()
							.getMainFlipper().setCurrent(ITOViewBase.VIEW_HOME);
					hv.onChangeCity(province.getName());

				} else {
					mParent.throwName(province.getName());
				}
			}
		});

		// Returning false leaves the event unconsumed, so the row's click listener still fires
		// after the highlight.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					setSelectedRow(view);
				} else if (motionEvent.getAction() == android.view.MotionEvent.ACTION_CANCEL
						|| motionEvent.getAction() == android.view.MotionEvent.ACTION_UP) {
					setSelectedRow(null);
				}

				return false;
			}
		});

		return v;
	}

	public void setSelectedRow(View view) {
		// At most one row is highlighted. Passing the current row does nothing, passing null
		// clears the highlight, and the previous row goes back to transparent.
		if (selectedRow != view) {
			if (selectedRow != null) {
				this.selectedRow.setBackgroundColor(Color.TRANSPARENT);
			}

			selectedRow = view;
			if (selectedRow != null) {
				selectedRow.setBackgroundColor(0xFFFABE0F);
			}
		}
	}
}
