package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery items: one ImageView per bitmap of the given list as it is when the adapter is made (the
 * caller clears and refills its list and then sets a new adapter).
 */
public class ImageAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Bitmap> mBitmaps;

	public ImageAdapter(Context context, List<Bitmap> bitmaps) {
		mContext = context;
		mBitmaps = new ArrayList<Bitmap>(bitmaps);
	}

	@Override
	public int getCount() {
		return mBitmaps.size();
	}

	@Override
	public Bitmap getItem(int position) {
		return mBitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView instanceof ImageView) {
			iv = (ImageView) convertView;
		} else {
			iv = new ImageView(mContext);
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
					Gallery.LayoutParams.FILL_PARENT));
		}
		iv.setImageBitmap(mBitmaps.get(position));
		return iv;
	}
}
