/*
 * Hosts the app's map-capable main screen. It shows a splash view, then runs a startup task five
 * seconds later. That task initialises the shared AppEngine with this activity's handler and view
 * flipper, loads province data, switches to the home view and starts the location and store-list
 * requests. Server replies arrive as handler messages: handleMessage acts on a few codes itself
 * (key requests, location failures, geo-lookup retries, store lists, image bytes) and then
 * normally forwards each message to the flipper. The mIsInSplash flag links the back key to the
 * startup task.
 */
package com.solnerix.reai.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.solnerix.reai.R;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.ImageDataManager;
import com.solnerix.reai.data.Province;
import com.solnerix.reai.data.ServerPageData;
import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.view.CreateStoreView;
import com.solnerix.reai.ui.view.ITOViewBase;
import com.solnerix.reai.ui.view.ToolBar;

import java.util.List;
import java.util.Vector;

public class MainActivity extends MapActivity implements Handler.Callback {

	/**
	 * Upper bound on geo-lookup retries counted in mTimesForAddress: a lookup that keeps failing
	 * is re-sent at most five times until a -1010 message resets the count.
	 */
	private static final int MAX_TRY_TIMES_FOR_ADDRESS = 5;

	/**
	 * Request codes matched in onActivityResult; the camera and album codes both route the
	 * returned image to the create-store view.
	 */
	public static final int REQUEST_FIND_LOCATION = 1;
	public static final int REQUEST_CAMERA_IMAGE = 2;
	public static final int REQUEST_ALBUMS_IMAGE = 3;
	
	private Handler mHandler;
	private ToolBar mToolBar;
	private ITOViewFlipper mMainFlipper;
	private int mOrientation;
	
	/**
	 * Geo-lookup retries made since the last -1010 message; compared against
	 * MAX_TRY_TIMES_FOR_ADDRESS in handleMessage.
	 */
	private int mTimesForAddress = 0;
	/**
	 * True from onCreate until the startup task runs; while it is true, onKeyDown swallows the
	 * back key so the splash cannot be left.
	 */
	private boolean mIsInSplash = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.debug("onCreate.");

		// Portrait is requested here and re-requested in onResume and onConfigurationChanged; only
		// the startup task asks for an unspecified orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// 获取屏幕尺寸
		this.initScreenSize();
		
		setContentView(R.layout.main);
		
		// The handler is built with this activity as its callback, so messages posted to it reach
		// handleMessage.
		mHandler = new Handler(this);

		mToolBar = (ToolBar) findViewById(R.id.toolBar);
		// Registers the toolbar with the engine; onKeyDown reads it back through AppEngine rather
		// than through mToolBar.
		AppEngine.getInstance().setToolBar(mToolBar);

		mMainFlipper = (ITOViewFlipper) findViewById(R.id.mainFlipper);
		mIsInSplash = true;
		// splash view
		mMainFlipper.setCurrent(ITOViewBase.VIEW_SPLASH);
		// Runs the startup task after 5 * 1000 ms. onDestroy removes it, so an activity destroyed
		// during the splash never runs it.
		mHandler.postDelayed(mStartupTask, 5 * 1000);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Re-pins portrait whenever the activity resumes with another requested orientation, such
		// as the unspecified value set by the startup task.
		if (super.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Tools.debug("onResume.");
		super.onResume();
		// The display size may have changed while paused, so the shared size in Tools is
		// refreshed.
		this.initScreenSize();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		Tools.debug("onPause.");
		// Location finding is stopped whenever the activity pauses.
		AppEngine.getInstance().getMyLocationHelper().getLocationFinder().stopLoading();
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		Tools.debug("onDestroy.");

		AppEngine.getInstance().getMyLocationHelper().getLocationFinder().unregisterReceiver();
		
		super.onDestroy();
		mHandler.removeCallbacks(mStartupTask);
		// Drops the engine's cookie store, so cookies do not outlive the activity.
		AppEngine.getInstance().setCookiestore(null);

		// 在这里清除缓存图片
		CacheUtils.clearCache();

	}

	@Override
	public void onLowMemory() {
		// 清理本地缓存
		AppEngine.getInstance().onLowMemory();
		super.onLowMemory();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// mOrientation starts at 0, so the first change reporting portrait or landscape is
		// forwarded to the flipper. After that, only real changes are forwarded.
		if (newConfig.orientation != mOrientation) {
			mOrientation = newConfig.orientation;
			mMainFlipper.onOrientationChanged(mOrientation);
		}

		if (super.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		super.onConfigurationChanged(newConfig);

		this.initScreenSize();
	}
	
	private void initScreenSize() {
		Display d = this.getWindowManager().getDefaultDisplay();
		// The static size in Tools is updated only when the width or height differs from the
		// stored one, for example when 480x800 becomes 800x480.
		if (d.getWidth() != Tools.screenWidth || d.getHeight() != Tools.screenHeight) {
			Tools.setScreenSize(d.getWidth(), d.getHeight());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// Location results are ignored. resultCode is not consulted, and when no intent comes
		// back, imageUri stays null and is still passed on.
		if (requestCode == REQUEST_FIND_LOCATION) {
			// nothing to do
		} else if (requestCode == REQUEST_CAMERA_IMAGE || requestCode == REQUEST_ALBUMS_IMAGE) {
			Uri imageUri = null;
			
			if (intent != null) {
				imageUri = intent.getData();
			}

			// The flipper is looked up through the engine; if it is absent, a load-failure toast
			// is shown instead.
			ITOViewFlipper flipper = AppEngine.getInstance().getMainFlipper();
			if (flipper == null) {
				Tools.debug(".flipper is null..");
				Toast.makeText(this, R.string.store_load_fault, Toast.LENGTH_LONG).show();
			} else {
				ITOViewBase viewBase = flipper.getViewByITOId(ITOViewBase.VIEW_CREATE_STORE);
				// The image is delivered only if the view with id VIEW_CREATE_STORE is a CreateStoreView;
				// otherwise the result is dropped.
				if (viewBase != null && viewBase instanceof CreateStoreView) {
					((CreateStoreView) viewBase).onGetImage(imageUri, requestCode, null);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled in this order: the splash swallows it, then an open toolbar menu
		// is closed, then the current view may consume it, then the flipper navigates back. If
		// none of these applies, an exit confirmation is shown. Auto-repeated presses are consumed
		// without action.
		boolean result = false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				if (this.mIsInSplash) {
					return true;
				}
				
				if (AppEngine.getInstance().getToolBar().isShowingMoreMenu()) {
					AppEngine.getInstance().getToolBar().toggleMoreTools(false);
					return true;
				}
				if (mMainFlipper.getCurrent().onKeyBackPressed()) {
					return true;
				}
				if (mMainFlipper.back()) {
					return true;
				}
				
				new AlertDialog.Builder(MainActivity.this)
					.setTitle(R.string.tip_title)
					.setMessage(R.string.exit_tip)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.finish();
						// After finishing, the app's whole process is killed, which ends all of
						// its threads.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					})
					.setNegativeButton(R.string.btn_cancel, null)
					.create()
					.show();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		Tools.debug("Main. what" + msg.what);
		// Only the geo retry path clears this flag, so the flipper never sees a failure that is
		// being retried.
		boolean isNeedChildDeal = true;
		
		switch (msg.what) {
		case -1017:
			// skey is needed, request it
			Tools.debug("start get skey...");
			// Shows a progress dialog on the current view and requests the key using the engine's
			// uin and the message's string payload; the -1016 case removes the dialog.
			AppEngine.getInstance().getMainFlipper().getCurrent().showProgressDialog("\u6b63\u5728\u8bf7\u6c42\u901a\u884c\u8bc1...", true);
			AppEngine.getInstance().getSendMessageHandle().requestkey(AppEngine.getInstance().getUin(), (String)msg.obj);
			break;

		case -1016:
			// skey request finished
			AppEngine.getInstance().getMainFlipper().getCurrent().removeProgressDialog();
			// An arg1 of 1 shows a failure toast and clears the pending view id. Otherwise, a
			// pending view id other than -1 becomes the current view, its dialog is removed and
			// the id is reset to -1.
			if (msg.arg1 == 1) {
				Toast.makeText(this, "\u8bf7\u6c42\u901a\u884c\u8bc1\u5931\u8d25", Toast.LENGTH_LONG).show();
				AppEngine.getInstance().setViewId(-1);
			} else {
				Tools.debug("vieid:" + AppEngine.getInstance().getViewId());
				if (AppEngine.getInstance().getViewId() != -1) {
					//拿到相关key后继续执行其他操作
					AppEngine.getInstance().getMainFlipper().setCurrent(AppEngine.getInstance().getViewId()).removeProgressDialog();
					AppEngine.getInstance().setViewId(-1);
				}
			}
			break;
			
		case -106:
			// my location could not be found
			String addr = AppEngine.getInstance().getMyLocationHelper().getCurrentCityName(false);
			// With no known city, the user is prompted; confirming switches to the city list.
			if (addr == null || addr.length() == 0) {
				new AlertDialog.Builder(MainActivity.this)
					.setTitle(R.string.tip_title)
					.setMessage(R.string.tip_for_set_city)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mMainFlipper.setCurrent(ITOViewBase.VIEW_CITY_LIST);
						}
						})
						.setNegativeButton(R.string.btn_cancel, null)
						.create()
						.show();
			} else {
				Toast.makeText(this, R.string.find_location_fault, Toast.LENGTH_LONG).show();
			}
			break;
			
		case -1010:
			// Resets the retry counter, so the next failure gets the full five retries; the
			// message is still forwarded.
			mTimesForAddress = 0;
			break;
		
		case -101:
			// request error; retry geo info parsing a few times
			if (msg.arg1 == -1010) {
				Tools.debug("parse geo info fault, times:" + mTimesForAddress);
				if (mTimesForAddress < MAX_TRY_TIMES_FOR_ADDRESS) {
					double lng = SettingDataManager.loadMyLocationLongtitude(this);
					double lat = SettingDataManager.loadMyLocationLatitude(this);
					AppEngine.getInstance().getSendMessageHandle().requestGeoInfo(lng, lat);
					mTimesForAddress++;
					isNeedChildDeal = false;
				}
			} else if (msg.arg1 != -1000) {
				Toast.makeText(this, (getString(R.string.http_error) + " code:" + msg.arg1),
						Toast.LENGTH_LONG).show();
			}
			break;
			
		case -100:
			Toast.makeText(this, R.string.parse_server_msg_error + " id:" + msg.what, Toast.LENGTH_LONG).show();
			break;
			
		case -1001:
			// store list received
		    ServerPageData respone = (ServerPageData) msg.obj;
			// The payload is cast to a store list and stored in the engine, then the store images
			// missing from the cache are requested.
			List<Store> storeList = (List<Store>) respone.getMsg();
			
			AppEngine.getInstance().setPlayStoreList(storeList);
			
			loadStoreImages(storeList);
			break;
		case -1000:
			// one image received
			try{
				// Image bytes arrive with their URL under the bundle key "Name". The decoded
				// bitmap goes to the memory cache and the raw bytes go to the SD card. On
				// OutOfMemoryError the memory cache is cleared and the message is still forwarded.
				byte[] data = (byte[]) msg.obj;
				String url = msg.getData().getString("Name");
				Bitmap map = BitmapFactory.decodeByteArray(data, 0, data.length);
				
				CacheUtils.putImage2Cache(url, map);
				ImageDataManager.saveImage2SDCard(data, url);
			}catch(OutOfMemoryError e) {
				// 清理图片缓存
				CacheUtils.clearCache();
				e.printStackTrace();
			}
			break;
		}
		
		if (isNeedChildDeal) {
			mMainFlipper.handlerMessage(msg);
		}
		
		return true;
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; no route is ever displayed.
		return false;
	}

	private void loadStoreImages(List<Store> storeList){
		// A null list requests nothing; an empty list falls through both loops.
		if(storeList == null){
			return;
		}
		
		Vector<String> urlList = new Vector<String>();
		
		// load images...
		int len = storeList.size();
		for (int i=0; i<len; i++) {
			String iconpath = storeList.get(i).getIcon();
			if(iconpath!= null && iconpath.length()>0){
				String imageName = Util.getPicNameByUrlPath(iconpath);
				
				// Cache lookups use the picture name derived from the URL, while duplicates are
				// detected by the full URL. For example, two stores sharing one uncached icon URL
				// produce a single request.
				Bitmap bitmap = CacheUtils.getImage(imageName);
				
				if(bitmap == null && !urlList.contains(iconpath)){
					urlList.add(iconpath);
				}
			}
			
			iconpath = storeList.get(i).getActivityurl();
			if(iconpath!= null && iconpath.length()>0){
				String imageName = Util.getPicNameByUrlPath(iconpath);
				
				Bitmap bitmap = CacheUtils.getImage(imageName);
				
				if(bitmap == null && !urlList.contains(iconpath)){
					urlList.add(iconpath);
				}
			}
		}

		//在此获取图片
		int size = urlList.size();
		for(int i=0 ; i <size ; i++){
			// Sends one image request per unique uncached URL collected above.
			AppEngine.getInstance().getSendMessageHandle().getImageByUrl(urlList.elementAt(i));
		}
	}
	private Runnable mStartupTask = new Runnable() {
		
		@Override
		public void run() {
			// The engine must be initialised first, because the later steps use its location
			// helper and request sender.
			AppEngine.getInstance().init(MainActivity.this, mHandler, mMainFlipper);
			
			// 取消设置屏幕方向
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			
			// then read hot citys and provinces data
			Province.readProvince(MainActivity.this);//-全国信息
			Province.readProvince(MainActivity.this, "hotcity.xml");
			
			// Cleared before the home view is shown, which re-enables back-key handling.
			mIsInSplash = false;

			// then trun to default view..
			mMainFlipper.setCurrent(ITOViewBase.VIEW_HOME);
			// The splash view is removed only after the home view is current.
			mMainFlipper.removeITOView(ITOViewBase.VIEW_SPLASH);
			
			String myCity = AppEngine.getInstance().getMyLocationHelper().getCurrentCityName(false);
			// When receiving location is enabled, the location is refreshed. Otherwise, a missing
			// city prompts the user to pick one from the city list.
			if (SettingDataManager.loadReceiveLocation(MainActivity.this)) {
				AppEngine.getInstance().getMyLocationHelper().updateMyLocation();
				
			} else if (myCity == null || myCity.length() == 0) {
				
				new AlertDialog.Builder(MainActivity.this)
					.setTitle(R.string.tip_title)
					.setMessage(R.string.tip_for_set_city)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mMainFlipper.setCurrent(ITOViewBase.VIEW_CITY_LIST);
						}
						})
						.setNegativeButton(R.string.btn_cancel, null)
						.create()
						.show();		
			}
			
			Tools.debug("city" +myCity);
			// myCity was read before any location update, so the store list uses the previously
			// known city, which may be null or empty.
			AppEngine.getInstance().getSendMessageHandle().requestNewStoreList(myCity);
			// get hot words.
			AppEngine.getInstance().getSendMessageHandle().requestHotWord();
		}
	};
}
