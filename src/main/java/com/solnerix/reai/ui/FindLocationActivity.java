/*
 * Map screen built on MapActivity that removes the title bar and shows the find_location layout;
 * the remaining overrides pass straight to the superclass or return fixed values.
 */
package com.solnerix.reai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.google.android.maps.MapActivity;
import com.solnerix.reai.R;

public class FindLocationActivity extends MapActivity implements View.OnClickListener, View.OnTouchListener {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// requestWindowFeature must come before setContentView, or Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去除标题
		setContentView(R.layout.find_location);


	}
	
	private void doHandlerMessage(Message msg) {
		int what = msg.what;
	}

	@Override
	protected boolean isLocationDisplayed() {
		return super.isLocationDisplayed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected int onGetMapDataSource() {
		return super.onGetMapDataSource();
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * MapActivity requires this method, and false reports that no route is drawn on the map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
