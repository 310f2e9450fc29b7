/*
 * Gets one location fix by asking the LocationManager for network and GPS updates delivered as a
 * broadcast PendingIntent. The receiver registered in the constructor hands each fix to
 * onLocationChanged. That method posts message -105 with longitude and latitude to AppEngine's
 * main handler and then stops all updates. Failure paths post -106 instead. Callers construct the
 * finder, call startFind, and call stopLoading and unregisterReceiver when done;
 * mIsLocationLoading stops a second startFind while requests are live.
 */
package com.solnerix.reai.engine;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solnerix.reai.common.Tools;

public class LocationFinder implements LocationListener, GpsStatus.Listener {
	/**
	 * Set only after both update requests are made, cleared by stopLoading; volatile so a check on
	 * another thread sees the latest value.
	 */
	private volatile boolean mIsLocationLoading = false;
	private LocationManager mLocationManager = null;
	private PendingIntent mGpsIntent;
	/**
	 * Action shared by the IntentFilter and the PendingIntent; they must match for fixes to reach
	 * the receiver.
	 */
	private static final String GPS_SINGLE = "com.txpp.lbs.GPS_SINGLE";

	private BroadcastReceiver mGpsReceiver;
	private Context mContext;


	/**
	 * 注册广播
	 * 
	 * @param context
	 */
	public LocationFinder(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		IntentFilter filter = new IntentFilter(GPS_SINGLE);

		mGpsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts without this extra carry no fix and are ignored.
				Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);

				if (location != null) {
					onLocationChanged(location);
				}
			}
		};

		mContext = context;
		context.registerReceiver(mGpsReceiver, filter);
	}


	/**
	 * Only detaches the receiver; pending update requests remain until stopLoading removes them.
	 */
	public void unregisterReceiver() {
		if (mGpsReceiver != null) {
			mContext.unregisterReceiver(mGpsReceiver);
		}
	}


	public void startFind() {
		if (mIsLocationLoading) {
			Tools.debug("current is loading location.");
			return;
		}

		if (mLocationManager == null) {
			Tools.debug("mLocationManager is null.");
			// -106 is the same code posted when GPS is disabled and from onProviderDisabled.
			AppEngine.getInstance().getMainHandler().sendEmptyMessage(-106);

			return;
		}

		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Tools.debug("location Provider is not enable.");
			AppEngine.getInstance().getMainHandler().sendEmptyMessage(-106);

			return;
		}

		// Removes any earlier PendingIntent registration so a new round does not stack on an old
		// one.
		stopLoading();

		/* Use the LocationManager class to obtain GPS locations */
		// 设置定位服务的一些必备参数
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 设置定位的精准度
		criteria.setAltitudeRequired(false); // 是否需要返回海拔信息
		criteria.setBearingRequired(false); // 是否需要返回方向信息
		criteria.setCostAllowed(true); // 是否允许付费
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 耗电量要求

		mLocationManager.getBestProvider(criteria, true);

		Context context = AppEngine.getInstance().getContext();

		// The PendingIntent uses AppEngine's context, not the constructor's; if that is null no
		// request is made, the flag stays false and nothing is posted.
		if (mGpsIntent == null && context != null) {
			mGpsIntent = PendingIntent.getBroadcast(context, 0, new Intent(GPS_SINGLE),
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// Both providers report at most every 2000 ms or 5 m of movement; whichever delivers first
		// ends the round, because onLocationChanged calls stopLoading.
		if (mGpsIntent != null) {
			// NETWORK_PROVIDER get location from network.
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000,
					5.0f, mGpsIntent);

			// GPS_PROVIDER get location from gps.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 5.0f,
					mGpsIntent);

			mIsLocationLoading = true;
		}
	}


	public void stopLoading() {
		mIsLocationLoading = false;

		if (mGpsIntent != null) {
			mLocationManager.removeUpdates(mGpsIntent);
			mGpsIntent = null;
		}
	}


	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			double longitude = location.getLongitude();
			double latitude = location.getLatitude();

			Tools.debug("Get GPS longitude = " + longitude);
			Tools.debug("Get GPS latitude = " + latitude);

			// Posting happens before stopLoading, so the result is sent even though updates are
			// torn down right after.
			sendSuccMessage(longitude, latitude);
			stopLoading();
		}
	}


	private void sendSuccMessage(double longitude, double latitude) {
		Handler handler = AppEngine.getInstance().getMainHandler();

		// With no main handler the fix is dropped silently.
		if (handler != null) {
			Message msg = handler.obtainMessage(-105);
			Bundle bundle = new Bundle();
			bundle.putDouble("longitude", longitude);
			bundle.putDouble("latitude", latitude);
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}


	@Override
	public void onProviderDisabled(String provider) {
		// Posts -106, as startFind does when GPS is off.
		AppEngine.getInstance().getMainHandler().sendEmptyMessage(-106);
	}


	@Override
	public void onProviderEnabled(String provider) {
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}


	@Override
	public void onGpsStatusChanged(int event) {
		// Only logs; GPS status events change no state.
		Tools.debug("onGpsStatusChanged, event:" + event);
	}
}
