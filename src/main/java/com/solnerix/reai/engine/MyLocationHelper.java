/*
 * Holds the user's current location. Each query is answered from the in-memory LocationData first
 * and falls back to values saved through SettingDataManager. A city set by hand with changeCity
 * overrides the located city until a city equal, ignoring case, to mLocationData's locality name
 * is passed. updateMyLocation blanks the saved GPS city and runs the finder on a new thread.
 * localSearch turns the current city, a keyword and coordinates into parameters for the search
 * result view.
 */
package com.solnerix.reai.engine;

import android.content.Context;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.data.LocationData;
import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.ui.view.SearchResultView;

import java.util.HashMap;
import java.util.Map;

public class MyLocationHelper {

    private final LocationFinder mLocationFinder;
    private LocationData mLocationData;
    private String mChangedCity;

    public MyLocationHelper(Context ctx)
    {
        mLocationFinder = new LocationFinder(ctx);
        // The saved location may be null, so every getter below checks mLocationData before
        // reading it.
        mLocationData = SettingDataManager.loadMyLoaction(ctx);
    }

    public void setLocationData(LocationData data)
    {
        mLocationData = data;
    }

    public LocationData getLocationData()
    {
        return mLocationData;
    }
    
    public String getCurrentProvince() {
		String Province = null;
    	if (mLocationData != null) {
    		Province = mLocationData.mProviceName;
    	}

    	// A null province, whether from missing data or an empty field, falls back to the saved
    	// province, which may itself be null.
    	if (Province == null) {
    		Province = SettingDataManager.loadMyLocationProvince(AppEngine.getInstance().getContext());
    	}

		return Province;
    }

    public String getCurrentAreaName() {
    	String area = null;
    	if (mLocationData != null) {
    		area = mLocationData.mDependentLocalityName;
    	}

    	if (area == null) {
    		area = SettingDataManager.loadMyLocationArea(AppEngine.getInstance().getContext());
    	}
    	
    	return area;
    }
    
    public String getCurrentCityName(boolean canNone) {

    	// A city changed by hand takes precedence over both the located city and the saved city.
    	if (mChangedCity != null) {
    		return mChangedCity;
    	}
    	
    	String city = null;
    	if (mLocationData != null) {
    		city = mLocationData.mLocalityName;
    	}

    	if (city == null) {
    		city = SettingDataManager.loadMyLocationCity(AppEngine.getInstance().getContext());
    		
    		// canNone only decides what a missing city turns into. With no data and nothing saved,
    		// true gives the unknown_location text and false gives "". The result is never null.
    		if (city == null && canNone) {
    			city = AppEngine.getInstance().getContext().getString(R.string.unknown_location);
    		}
    	}

    	if (city == null) {
    		city = "";
    	}
    	
    	return city;
    }
    
    public double getCurrentLongtitude() {
    	double longtitude = 0.0;
    	if (mLocationData != null) {
    		longtitude = mLocationData.mLongtitude;
    	}
    	
    	// 0.0 stands for unknown, so a longitude that is exactly 0.0 is also replaced by the saved
    	// value; latitude below works the same way.
    	if (longtitude == 0.0) {
    		longtitude = SettingDataManager.loadMyLocationLongtitude(AppEngine.getInstance().getContext());
    	}
    	
    	return longtitude;
    }

    public double getCurrentLatitude() {
    	double latitude = 0.0;
    	if (mLocationData != null) {
    		latitude = mLocationData.mLatitude;
    	}
    	
    	if (latitude == 0.0) {
    		latitude = SettingDataManager.loadMyLocationLatitude(AppEngine.getInstance().getContext());
    	}
    	
    	return latitude;
    }

    
    public void updateMyLocation()
    {
    	Context ctx = AppEngine.getInstance().getContext();
    	// The saved GPS city is blanked before the finder starts.
    	SettingDataManager.saveGPSCity(ctx, "");
    	
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				// startFind runs off the calling thread, so the toast below appears at once
				// without waiting for a result.
				mLocationFinder.startFind();
			}
		}).start();

        Toast.makeText(ctx, R.string.find_location_ing , Toast.LENGTH_LONG).show();
    }
    
    public LocationFinder getLocationFinder() {
    	return this.mLocationFinder;
    }
    
    public void changeCity(String city) {
    	if (city != null) {
        	Context ctx = AppEngine.getInstance().getContext();
        	// Passing the located city again, compared ignoring case, only clears the override.
        	// Any other city replaces mLocationData with data built from the city and zero
        	// coordinates, saves it and becomes the override. Those zeros make the coordinate
        	// getters fall back to the saved values. A null city is ignored.
        	if (mLocationData != null && city.equalsIgnoreCase(mLocationData.mLocalityName)) {
        		this.mChangedCity = null;
        	} else {
        		SettingDataManager.saveMyLocationCity(ctx, city);
        		LocationData data = new LocationData(0.0, 0.0, null, city, null, null);
        		this.mLocationData = data;
        		SettingDataManager.saveMyLocation(ctx, data);
        		this.mChangedCity = city;
        	}
    	}
    }
    
    public boolean isChangedCity() {
    	return this.mChangedCity != null;
    }
    
    public void localSearch(String keystr) {
	    	
    	// The flipper's view at index 5 is cast directly, so that index must hold a
    	// SearchResultView.
    	SearchResultView view = (SearchResultView)AppEngine.getInstance().getMainFlipper().setCurrent(5);
        Map<String, String> params = new HashMap<String, String>();
        
        //城市名参数
        String city = getCurrentCityName(false);
        // getCurrentCityName is called with false, so an unknown city is sent as "" rather than
        // the unknown-location text.
        params.put("city", city);

        // 关键字搜索参数
        if (keystr!=null && keystr.length()>0)
            params.put("keystr", keystr);

        //经度参数
        double longtitude = AppEngine.getInstance().getMyLocationHelper().getCurrentLongtitude();
        // Coordinates are sent only when non-zero; 0.0 here means that neither the data nor the
        // saved settings had a value.
        if (longtitude != 0.0) {
            params.put("lon", longtitude + "");
        }
        
        //纬度参数
        double latitude = AppEngine.getInstance().getMyLocationHelper().getCurrentLatitude();
        if (latitude != 0.0) {
            params.put("lat", latitude + "");
        }

        view.init(params, (byte) 1);
    }
}
