/*
 * Stand-in for com.google.android.maps.MapController of the Google Maps v1 add-on, which no
 * registry serves. Written from this app's calls only: it sets the centre and zoom of its
 * MapView (without animation).
 */
package com.google.android.maps;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/** Moves the centre of the map to p at once. */
	public void animateTo(GeoPoint p) {
		mMapView.setCenter(p.getLatitudeE6(), p.getLongitudeE6());
	}

	/** Returns the zoom level actually set, clamped to MapView's range. */
	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}
}
