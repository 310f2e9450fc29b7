/*
 * Map screen that centres a shared map view on the user's position and moves a marker as GPS fixes
 * arrive. The constructor attaches the engine's map view to this layout, clears its overlays and
 * adds one position overlay; if no coordinates are known it asks the location helper for a new fix
 * instead of animating. -105 messages then move that overlay and the map, and the buttons either
 * request a fresh fix or go back.
 */
package com.solnerix.reai.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.solnerix.reai.R;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.MyPositionOverlay;
import com.solnerix.reai.ui.controls.GlobalMapView;

import java.util.List;

public class MyLocationMapView extends ITOViewBase implements View.OnClickListener{


	private FrameLayout flMapContainer;
	private GlobalMapView mvMap;
	List<Overlay> mOverlays;
	/**
	 * A single overlay kept for the view's lifetime; its geoPoint is replaced in place on each
	 * fix.
	 */
	private final MyPositionOverlay mMyPosition;
	
	public MyLocationMapView(Context context) {
		super(context);
		mViewId = ITOViewBase.VIEW_MY_LOCATION_MAP;
		mInflater.inflate(R.layout.mylocation, this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnCurrent).setOnClickListener(this);
		flMapContainer = (FrameLayout)findViewById(R.id.flMapContainer);
		mvMap = AppEngine.getInstance().getGlobalMapView();
		// The map view comes from the engine, so it is moved into this container and its overlays
		// are cleared before this view adds its own marker.
		mvMap.add2Container(flMapContainer);
		mvMap.setBuiltInZoomControls(true);
		mvMap.setClickable(true);
		mvMap.getController().setZoom(16); 
		mvMap.setClickable(true);
        mvMap.invalidate();
        mOverlays = mvMap.getOverlays();
        mOverlays.clear();
        double longitude = AppEngine.getInstance().getMyLocationHelper().getCurrentLongtitude();
        double latitude = AppEngine.getInstance().getMyLocationHelper().getCurrentLatitude();
        Tools.debug("longitude:" + longitude + ",latitude:" + latitude);
        // GeoPoint takes microdegrees: latitude 39.9 times 1E6, truncated, gives 39900000.
        GeoPoint p = new GeoPoint((int)(latitude * 1E6),(int)(longitude * 1E6));
        mMyPosition = new MyPositionOverlay(p,getContext(),R.drawable.my_location,false);
        mOverlays.add(mMyPosition);
        // Zero in either coordinate counts as no known position; the marker is still added at that
        // point.
        if(longitude!=0 && latitude !=0){
        	mvMap.getController().animateTo(p);
        }else{
        	//重新定位
        	AppEngine.getInstance().getMyLocationHelper().updateMyLocation();
        }
        Toast.makeText(context, R.string.loading_map, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case -105: //GPS经纬度
			    Bundle data = msg.getData();
	            double longitude = data.getDouble("longitude");
	            double latitude = data.getDouble("latitude");
	            Tools.debug("Get GPS longitude = " + longitude);
	            Tools.debug("Get GPS latitude = " + latitude);
	            GeoPoint p = new GeoPoint((int)(latitude * 1E6),(int)(longitude * 1E6));
	            // Changing the existing overlay's point and invalidating redraws the marker
	            // without adding it again.
	            mMyPosition.geoPoint = p;
	            mvMap.getController().animateTo(p);
	            mvMap.invalidate();
	            break;
		}
	}
	
	
	@Override
	public boolean onKeyBackPressed() {
		return false;
	}


	@Override
	public void onViewPause() {
	}

	@Override
	public void onViewResume() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnCurrent:
				// Only requests a location update; nothing on screen changes here.
				AppEngine.getInstance().getMyLocationHelper().updateMyLocation();
				break;

			case R.id.btnBack:
				AppEngine.getInstance().getMainFlipper().back();
				break;
			default:
				break;
		}
		
	}
	
	@Override
	public void onOrientationChanged(int orientation){
		
	}
}
