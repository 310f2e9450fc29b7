/*
 * Home screen that shows the current city, a store panel, a scrolling feed line, a hot word and
 * the search history, and turns taps and engine messages into searches, store list requests and
 * location updates. The constructor wires the click listeners, shows any cached hot word, trims
 * history and asks for feeds. Results come back through handleMessage as negative what codes,
 * which update the widgets. Location state lives in the engine's location helper and is also saved
 * to settings, and setCityValue is rerun after each change so the city label follows it. The
 * refresh progress dialog is closed by the store-list success, request failure or location failure
 * messages.
 */
package com.solnerix.reai.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.data.Feeds;
import com.solnerix.reai.data.History;
import com.solnerix.reai.data.HistoryManager;
import com.solnerix.reai.data.LocationData;
import com.solnerix.reai.data.ServerPageData;
import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.controls.AutoScrollTextView;
import com.solnerix.reai.ui.controls.HistoryListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HomeView extends ITOViewBase implements View.OnClickListener,AdapterView.OnItemClickListener{


	private RelativeLayout rlScanBarcode = null;
	private ListView lvMainList;
	private Button btnScanBarcode;
	
	private ListView lvList;
	
	private NewbStoreShow nssStoreShow;
	private EditText etKeyWord;
	private RelativeLayout rlHistoryTitle;
	/**
	 * Whether the history list is shown; it starts true and is flipped before toggleHistoryList
	 * applies it.
	 */
	private boolean mIsOpenHistoryList=true;
	private ImageView ivSearch;
	private ImageView ivExpandIcon;
	private ImageView ivRefresh;
	private TextView tvCity;

	private AutoScrollTextView asText;
	/**
	 * Feeds from the last scroll-info message, kept so setScrollInfo can rebuild the ticker after
	 * an orientation change.
	 */
	private List<Feeds> listFeeds;	
	
	private TextView tvHotName;
	private TextView btnChangeCity;
	
	public HomeView(Context context) {
		super(context);
		mViewId =ITOViewBase.VIEW_HOME ;
		mInflater.inflate(R.layout.home, this);
		btnChangeCity = (TextView)findViewById(R.id.btnChangeCity);
		btnChangeCity.setOnClickListener(this);
		nssStoreShow = (NewbStoreShow)findViewById(R.id.nssStoreShow);
		nssStoreShow.setIsMyZone(false);
		nssStoreShow.setOnClickListener(this);

		rlHistoryTitle = (RelativeLayout)findViewById(R.id.rlHistoryTitle);
		rlHistoryTitle.setOnClickListener(this);
		
		ivExpandIcon = (ImageView)findViewById(R.id.ivExpandIcon);
		ivSearch = (ImageView)findViewById(R.id.ivSearch);
		ivSearch.setOnClickListener(this);

		tvCity = (TextView)findViewById(R.id.tvCity);
		tvCity.setOnClickListener(this);

		
		asText = (AutoScrollTextView)findViewById(R.id.asText);
		
		lvList = (ListView)findViewById(R.id.lvList);
		lvList.setOnItemClickListener(this);
		etKeyWord = (EditText)findViewById(R.id.etSearch);
		
		RelativeLayout rlTitle = (RelativeLayout)findViewById(R.id.rlTitle);
		// The refresh icon is looked up inside the title bar rather than in the whole view.
		ivRefresh = (ImageView)rlTitle.findViewById(R.id.ivRefresh);
		ivRefresh.setOnClickListener(this);

		
		tvHotName = (TextView)findViewById(R.id.hotName);
		tvHotName.setOnClickListener(this);
		//如果内存中有热词数据，直接显示。
		if(AppEngine.getInstance().getHotWords() !=null && AppEngine.getInstance().getHotWords().size() > 0){
			// Only the first cached hot word is shown; a null or empty entry leaves the label's
			// layout text.
			String hotWords = AppEngine.getInstance().getHotWords().elementAt(0);
			if(hotWords != null && hotWords.length()>0){
				tvHotName.setText(hotWords);
			}
		}
		
		// History is trimmed once, each time this view is created.
		AppEngine.getInstance().getHistoryManager().trimHistory();
		//显示广告滚动
		AppEngine.getInstance().getSendMessageHandle().requestFeeds();
		// Fills the city label from the helper's current state.
		init();
	}

	public void setHotNameText(String text){
		tvHotName.setText(text);
	}
	
	private void init(){
		setCityValue();
	}
	
	/**
	 * Strips invalid characters, then searches if either the cleaned key or the current city name
	 * is non-empty, so an empty box still searches the city. Example: key "" with a city set calls
	 * sendKeySearch(""); key "" with no city shows the toast and shakes the box.
	 */
	private void doSearch(String key){
		String s = Util.filterInvalidedChars(key);
		if((s != null && s.length() != 0) || 
				AppEngine.getInstance().getMyLocationHelper().getCurrentCityName(false).length()!=0){	
			sendKeySearch(s);
		}else{
			Tools.showToast(etKeyWord, Gravity.BOTTOM, R.string.search_no_key, Toast.LENGTH_SHORT, 125);
			Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
			etKeyWord.startAnimation(shake);
		}
		
	}
	
	/**
	 * Builds a new adapter from the most frequently used history items on each call instead of
	 * updating the old one.
	 */
	public void updateHistoryList(){
		HistoryManager his = AppEngine.getInstance().getHistoryManager();
		List<History> list= his.getMaxFrequenceHistoryItems();
		HistoryListAdapter adapter= new HistoryListAdapter(getContext(), list);
		lvList.setAdapter(adapter);

	}
	
	/**
	 * Hides the keyboard and starts a local search through the location helper; only a non-empty
	 * key is recorded, so a null key searches without adding a history entry.
	 */
	public void sendKeySearch(String key){
		Tools.hideSoftKeyBoard(etKeyWord);
		AppEngine.getInstance().getMyLocationHelper().localSearch(key);
		if(key != null && key.length()>0){
			History his= new History(key);
			AppEngine.getInstance().getHistoryManager().addHistoryItem(his);
		}
	}
	
	

	@Override
	public void handleMessage(Message msg) {
		// Codes not listed here are ignored.
		switch (msg.what) {
			case -105: //GPS经纬度
				Bundle data = msg.getData();
				double longitude = data.getDouble("longitude");
				double latitude = data.getDouble("latitude");
				// The in-memory location is updated only if one exists, but the coordinates are
				// saved to settings either way.
				LocationData ld = AppEngine.getInstance().getMyLocationHelper().getLocationData();
				if(ld!=null){
					ld.mLongtitude = longitude;
					ld.mLatitude = latitude;
				}
				//保存经度和纬度
				SettingDataManager.saveMyLocationLongitude(getContext(), longitude);
				SettingDataManager.saveMyLocationLatitude(getContext(), latitude);
				
				setCityValue();
				//在前台才更新显示的位置
				if(mViewStatus == ITOViewBase.STATUS_FOREGROUND ){
					Toast.makeText(getContext(), R.string.find_location_jingweidu_succ, Toast.LENGTH_LONG).show();
					// The reverse lookup is only requested while this view is in the foreground.
					AppEngine.getInstance().getSendMessageHandle().requestGeoInfo(longitude, latitude);
					
				}
				break;
			case -101: //定位失败
				//采用缓存中的地址信息
				if(msg.arg1 == -1010){
					String currentCity = AppEngine.getInstance().getMyLocationHelper().getCurrentCityName(false);
					if(currentCity!=null && currentCity.length()>0){
						LocationData location = new LocationData(0, 0,null,currentCity,null,null);
						AppEngine.getInstance().getMyLocationHelper().setLocationData(location);
						//缓存地址
						SettingDataManager.saveMyLocation(getContext(), location);
					}
					
				}
				removeProgressDialog();
				break;
			case -1000: //刷新店铺数据
				if(nssStoreShow!=null)
					nssStoreShow.refreshData();
				break;

			case -1001: //获取店铺列表成功
				// Fills the store panel from the engine's list and closes the refresh dialog.
				nssStoreShow.initContent(AppEngine.getInstance().getPlayStoreList());
				removeProgressDialog();
				break;
				
			case -1009: //滚动信息
				Log.i("ACTION_FEEDS", "+========================");
				// A payload that is not ServerPageData is ignored; its message is cast to a feed
				// list without further checks.
				if(msg.obj instanceof ServerPageData){
					ServerPageData data1 = (ServerPageData) msg.obj;
					if(data1!=null){
						listFeeds =(List<Feeds>) data1.getMsg();
						setScrollInfo();
					}
				}
				break;
			case -1018: //热词
				if(msg.obj!=null && msg.obj instanceof ServerPageData){
					ServerPageData data0 = (ServerPageData) msg.obj;
					// Only a non-empty list replaces the engine's hot words; the loop stops at the
					// first word, which is shown only when the screen now showing is a HomeView.
					Vector<String> hotWordsList = (Vector<String>) data0.getMsg();
					if(hotWordsList!=null && hotWordsList.size() > 0){
						AppEngine.getInstance().setHotWords(hotWordsList);
						int size = hotWordsList.size();
						for(int j=0;j<size;j++){
							String hotName = hotWordsList.elementAt(j);
							if(j == 0){
								if(AppEngine.getInstance().getMainFlipper().getCurrent() instanceof HomeView){
									HomeView thisView = (HomeView ) AppEngine.getInstance().getMainFlipper().getCurrent();
									thisView.setHotNameText(hotName);
								}
								
								break;
							}
						}
					}
				}
				break;
			case -1016: //请求异常
				removeProgressDialog();
				break;
				
			case -1010: //新的定位信息
				final LocationData locationData = (LocationData) msg.obj;
				//显示我的位置
				if(mViewStatus == ITOViewBase.STATUS_FOREGROUND ){
					double currentLong = AppEngine.getInstance().getMyLocationHelper().getCurrentLongtitude();
					// Acts only if a current longitude is known (non-zero) and equals the new
					// location's longitude exactly, so results for other coordinates are dropped.
					if(currentLong != 0 && currentLong == locationData.mLongtitude){
						//保存定位地址
						SettingDataManager.saveGPSCity(getContext(), locationData.mLocalityName);
						String city2 =AppEngine.getInstance().getMyLocationHelper().getCurrentCityName(false);
						// If a different non-empty city was already set (compared ignoring case),
						// the user chooses: OK adopts the located city, Cancel keeps the old city
						// name with zero coordinates.
						if(city2 != null && city2.length()>0 && !city2.equalsIgnoreCase(locationData.mLocalityName)){
							new AlertDialog.Builder(getContext()).setTitle(R.string.tip_title).setMessage(getContext().getString(R.string.city_location_change_tip,locationData.mLocalityName)).
					   		setCancelable(false).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//采用当前地址
									setMyLocation(locationData);
								}
							}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//采用之前的地址，直接替换。
									LocationData location = new LocationData(0, 0,null,city2,null,null);
									AppEngine.getInstance().getMyLocationHelper().setLocationData(location);
									//缓存地址
									SettingDataManager.saveMyLocation(getContext(), location);
									
								}
							}).create().show();
						}else{
							//保存我定位的地址，并更新当前的地址
							setMyLocation(locationData);
						}
					}
					
				}
				break;
		}
	}
	
	
	private void setScrollInfo() {
		// A null or empty feed list leaves the ticker unchanged.
		if(listFeeds==null||listFeeds.size()==0){
			return;
		}
		StringBuffer sb=new StringBuffer();
		int len=listFeeds.size();
		for(int i=0;i<len;i++){
			Feeds feed=listFeeds.get(i);
			Log.i("Feeds", "feed:"+feed.title+feed.url);
			// Titles are joined with five spaces each, so titles A and B give "A     B     "; the
			// ticker is then reinitialised and restarted.
			sb.append(feed.title).append("     ");
		}			
		asText.setText(sb);
		asText.init();
		asText.startScroll();
		
	}

	/**
	 * Stores the location in the helper and settings, refreshes the label, then requests the store
	 * list for whatever city name the helper now reports.
	 */
	private void setMyLocation(LocationData location){
		AppEngine.getInstance().getMyLocationHelper().setLocationData(location);
		//缓存地址
		SettingDataManager.saveMyLocation(getContext(), location);
		setCityValue();
		String city = AppEngine.getInstance().getMyLocationHelper().getCurrentCityName(false);
		AppEngine.getInstance().getSendMessageHandle().requestNewStoreList(city);
	}
	
	@Override
	public boolean onKeyBackPressed() {
		// Back is never consumed by this view.
		return false;
	}



	@Override
	public void onViewPause() {
	}

	@Override
	public void onViewResume() {
		// Each return to the foreground reselects the home tab and refreshes history, city label
		// and store panel from engine state.
		AppEngine.getInstance().getToolBar().setSelectedItem(ToolBar.ITEM_HOME);
		updateHistoryList();
		setCityValue();
		nssStoreShow.initContent(AppEngine.getInstance().getPlayStoreList());
	}

	/**
	 * Prefers the city name; without one it falls back to whole-degree coordinates, and with
	 * neither it disables the label and shows the unknown-location text.
	 */
	private void setCityValue(){
		String city = AppEngine.getInstance().getMyLocationHelper().getCurrentCityName(false);
		if(city != null && city.length()>0){
			tvCity.setText(city);
			tvCity.setEnabled(true);
		}else{
			double longtitude = AppEngine.getInstance().getMyLocationHelper().getCurrentLongtitude();
			double latitude = AppEngine.getInstance().getMyLocationHelper().getCurrentLatitude();
			
			// Both coordinates must be non-zero; for example 116.4 and 39.9 are truncated to
			// "[116,39]". This branch leaves the enabled state as it was.
			if(longtitude != 0 && latitude != 0){
				tvCity.setText("["+(int)longtitude+","+(int)latitude+"]");
			}else{
				tvCity.setEnabled(false);
				tvCity.setText(R.string.unknown_location);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivRefresh:
				showProgressDialog(R.string.update_data_loading);
				// The city sent is the current city, not the label, which may hold coordinates or
				// the unknown-location text.
				String city = AppEngine.getInstance().getMyLocationHelper().getCurrentCityName(false);
				AppEngine.getInstance().getSendMessageHandle().requestNewStoreList(city);
				AppEngine.getInstance().getSendMessageHandle().requestHotWord();
				break;
			case R.id.tvCity:
				// A null key searches the current location without adding history.
				sendKeySearch(null);
				break;
			case R.id.btnChangeCity:
				AppEngine.getInstance().getMainFlipper().setCurrent(ITOViewBase.VIEW_CITY_LIST);
				break;
			case R.id.hotName:
				Map<String,String> conditionParams=new HashMap<String,String>();
				// The cast relies on setCurrent returning the search result view for this ID; an
				// empty condition map is passed to it.
				SearchResultView srView=(SearchResultView) AppEngine.getInstance().getMainFlipper().setCurrent(ITOViewBase.VIEW_SEARCH_RESULT);
				srView.init(conditionParams, SearchResultView.ST_SEARCHDAPENGCHE);
				break;
			case R.id.ivSearch:
				Tools.debug("click searched." );
				doSearch(etKeyWord.getText().toString());
				break;
			case R.id.rlHistoryTitle:
				mIsOpenHistoryList = !mIsOpenHistoryList;
				toggleHistoryList();
				break;
			default:
				break;
			}
		
	}
	
	
	private void toggleHistoryList(){
		if(mIsOpenHistoryList){
			ivExpandIcon.setImageResource(R.drawable.search_his_title_icon_up);
			lvList.setVisibility(View.VISIBLE);
		}else{
			ivExpandIcon.setImageResource(R.drawable.search_his_title_icon_down);
			lvList.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The clicked row's History item supplies the key, so sendKeySearch records that search in
		// history again.
		History his = (History) arg0.getItemAtPosition(arg2);
		sendKeySearch(his.getName());
	}
	
	public void onChangeCity(String name){
		// A null name becomes an empty string for the store list request, but changeCity receives
		// the name unchanged; the label is refreshed afterwards.
		String city = name!=null?name:"";
		Tools.debug("city"+city);
		AppEngine.getInstance().getSendMessageHandle().requestNewStoreList(city);
		AppEngine.getInstance().getMyLocationHelper().changeCity(name);
		setCityValue();
	}
	
	@Override
	public void onOrientationChanged(int orientation){
		// The store panel and ticker are rebuilt from the stored list and feeds only when asText
		// is set.
		if(asText !=null){
			nssStoreShow.initContent(AppEngine.getInstance().getPlayStoreList());
			setScrollInfo();
			asText.invalidate();
		}
		
		
	}

}
