/*
 * Stand-in for com.google.android.maps.MapActivity of the Google Maps v1 add-on, which no
 * registry serves. Written from this app's calls only: an Activity whose subclasses say whether
 * a route is shown. It talks to no map service.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();

	protected boolean isLocationDisplayed() {
		return false;
	}

	/** -1: no particular map data source is asked for. */
	protected int onGetMapDataSource() {
		return -1;
	}
}
