/*
 * Stand-in for com.google.android.maps.Projection of the Google Maps v1 add-on, which no
 * registry serves. Written from this app's calls only. It is a plain linear mapping around the
 * view's centre: 256 * 2^zoom pixels per 360 degrees on both axes, north up. fromPixels is the
 * exact inverse of toPixels (MapView's zoom is capped so that one micro-degree is less than a
 * pixel), so a tap turned into a GeoPoint projects back onto the tapped pixel.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	/** Pixels per micro-degree at the current zoom. */
	private double scale() {
		return 256.0 * (1 << mMapView.mZoom) / 360e6;
	}

	/** Fills out (or a new Point when out is null) with the view pixel of in, and returns it. */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double k = scale();
		out.x = mMapView.getWidth() / 2
				+ (int) Math.round((in.getLongitudeE6() - mMapView.mCenterLonE6) * k);
		out.y = mMapView.getHeight() / 2
				- (int) Math.round((in.getLatitudeE6() - mMapView.mCenterLatE6) * k);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double k = scale();
		int lon = mMapView.mCenterLonE6
				+ (int) Math.round((x - mMapView.getWidth() / 2) / k);
		int lat = mMapView.mCenterLatE6
				+ (int) Math.round((mMapView.getHeight() / 2 - y) / k);
		return new GeoPoint(lat, lon);
	}
}
