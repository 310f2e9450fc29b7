/*
 * Stand-in for com.google.android.maps.Overlay of the Google Maps v1 add-on, which no registry
 * serves. Written from this app's calls only: a layer that MapView draws and offers taps to.
 * Both hooks do nothing by default.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public Overlay() {
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the tap is handled, which stops MapView offering it to lower overlays. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
