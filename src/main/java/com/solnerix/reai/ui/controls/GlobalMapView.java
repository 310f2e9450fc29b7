/*
 * A MapView that can be moved between containers, created with API_KEY unless another key is
 * given.
 */
package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.maps.MapView;

public class GlobalMapView extends MapView {
	private static final String API_KEY = "YOUR_MAPS_API_KEY";

	public GlobalMapView(Context context) {
		this(context, API_KEY);
	}

	public GlobalMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	public void add2Container(ViewGroup container) {
		// Detaches from any current parent first, since addView rejects a view that already has
		// one.
		ViewParent vp = this.getParent();
		if (vp != null && vp instanceof ViewGroup)
			((ViewGroup) vp).removeView(this);

		container.addView(this);
	}
}
