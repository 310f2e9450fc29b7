/*
 * A list adapter that always reports exactly one item, with a null item object and id 0. Its row
 * is the pinyin layout, inflated only when no recycled view is offered. Each callback prints a
 * trace line to standard output.
 */
package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solnerix.reai.R;

public class PingyinAdapter extends BaseAdapter {
	private Context mContext;


	public PingyinAdapter(Context c){
		mContext = c;
	}
	@Override
	public int getCount() {
		System.out.println("position");
		return 1;
	}

	@Override
	public Object getItem(int position) {
		System.out.println("position"+position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		System.out.println("ccccccccccccc"+position);
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("grttrtr"+position);
		 if (convertView == null) {
			 System.out.println("iririe"+position);
		     
			 // A recycled convertView is returned as is, since the row has no per-position data to
			 // bind.
			 convertView = LayoutInflater.from(mContext).inflate(R.layout.pinyin, null);
		 
		 }
		return convertView;
	}

}
