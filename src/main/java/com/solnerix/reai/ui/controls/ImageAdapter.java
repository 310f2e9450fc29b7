package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * Gallery items: one ImageView per bitmap of the given list, which is read live (the caller adds to
 * and clears it).
 */
public class ImageAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Bitmap> mBitmaps;

	public ImageAdapter(Context context, List<Bitmap> bitmaps) {
		mContext = context;
		mBitmaps = bitmaps;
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
