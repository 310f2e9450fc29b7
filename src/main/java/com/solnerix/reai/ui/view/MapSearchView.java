/*
 * Shows stores as overlays on the app's shared map view and lets the user narrow the search by
 * province, city or district, and sport type through popup menus. Each choice updates the shared
 * parameter map mSearchParams, sends a store search and shows a progress dialog. The reply arrives
 * in handleMessage as -1002, where setStoreList redraws the store overlay and recenters the map,
 * and loadGoodsImages requests images that are not cached. Location fixes arrive as -105 and move
 * the my-position marker. The menus share mCurrSelProvince, mCurrSelCity, mStoreList and
 * mShowType, so later choices depend on earlier ones.
 */
package com.solnerix.reai.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.solnerix.reai.R;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.data.Area;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.City;
import com.solnerix.reai.data.Province;
import com.solnerix.reai.data.SearchStoreResult;
import com.solnerix.reai.data.ServerMsg;
import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.data.SportClass;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.MyPositionOverlay;
import com.solnerix.reai.ui.controls.GlobalMapView;
import com.solnerix.reai.ui.controls.ITOContextMenu;
import com.solnerix.reai.ui.controls.ProvinceListAdapter;
import com.solnerix.reai.ui.controls.StorePositionOverlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Map screen of the store search; it is its own click listener for all buttons and its own touch
 * listener for the map.
 */
public class MapSearchView extends ITOViewBase implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Layer codes for turnToPlace: SEL_PRO zooms to level 10, and any other value zooms to level
	 * 12.
	 */
	public static final byte SEL_PRO = 1;
	public static final byte SEL_CITY = 2;
	public static final byte SEL_SPORTTYPE = 3;

	/**
	 * Name of the chosen city or district; set to null when a municipality is picked, because the
	 * province and the city then share one name.
	 */
	private String mCurrSelCity;

	/**
	 * Parameters sent with every store search, under the keys page, count, city, province and
	 * classes; the same map object is handed to the list view when switching to it.
	 */
	private final Map<String, String> mSearchParams = new HashMap<String, String>();
	// 选中的省份的名称
	private String mCurrSelProvince;
	/**
	 * Overlay that draws mStoreList; setStoreList replaces it so at most one store overlay sits on
	 * the map.
	 */
	private StorePositionOverlay mStorePosition;

	// 所有的商店数据
	private List<Store> mStoreList = null;
	// 所有城市
	private List<City> mAllCitys = null;
	/**
	 * Static, so it is shared by every instance; clickProvince clears and refills it each time the
	 * province menu opens.
	 */
	private static List<Province> mTotalProvince = null;
	// 所有省份名称
	private String[] mAllProvince;
	// 选中的省份的所有城市
	private String[] mSelProvinceAllCity;

	/** 全部运动 -- 运动类型 */
	private TextView tvAllSport = null;
	/** 全部运动 -- 361° DAY */
	private TextView tv361Day = null;
	/**
	 * Live overlay list of the shared map: adding or removing here changes what the map draws.
	 */
	List<Overlay> mOverlays;
	/**
	 * Marker for the phone's position; it is only put on the map when the first -105 location
	 * message arrives.
	 */
	private final MyPositionOverlay mMyPosition;

	/**
	 * Map instance owned by AppEngine and shared with other views; the constructor moves it into
	 * this view's container.
	 */
	private GlobalMapView mvMap;
	private FrameLayout flMapContainer;
	private RelativeLayout rlStoreItem;

	/** 显示类型：全部运动 */
	private final byte ST_ALLSPORT = 0;
	/** 显示类型：361° DAY */
	private final byte ST_361DAY = 1;
	/** 默认显示类型：全部运动 */
	private byte mShowType;

	/**
	 * Wires every button to onClick, takes over the shared map, and seeds the search with page 0
	 * and count 1000; no search is sent here.
	 */
	public MapSearchView(Context context) {
		super(context);
		this.mViewId = VIEW_MAP_SEARCH;
		mInflater.inflate(R.layout.map_search, this);
		mShowType = ST_ALLSPORT;

		LinearLayout ll = (LinearLayout) findViewById(R.id.itemSel);
		tvAllSport = (TextView) ll.findViewById(R.id.tvAllSport);
		tv361Day = (TextView) ll.findViewById(R.id.tv361day);
		tvAllSport.setOnClickListener(this);
		tv361Day.setOnClickListener(this);

		// 设置按钮监听
		findViewById(R.id.btnCurrent).setOnClickListener(this);
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.btnProvince).setOnClickListener(this);
		findViewById(R.id.btnCity).setOnClickListener(this);
		findViewById(R.id.btnSportType).setOnClickListener(this);
		findViewById(R.id.btnChange2List).setOnClickListener(this);

		flMapContainer = (FrameLayout) findViewById(R.id.flMapContainer);
		mvMap = AppEngine.getInstance().getGlobalMapView();
		mvMap.add2Container(flMapContainer);

		mvMap.setBuiltInZoomControls(true);
		mvMap.setOnTouchListener(this);
		mvMap.setClickable(true);
		mvMap.getController().setZoom(12);
		mvMap.setClickable(true);
		mvMap.invalidate();

		rlStoreItem = (RelativeLayout) findViewById(R.id.icStore);
		rlStoreItem.setVisibility(View.GONE);

		mOverlays = mvMap.getOverlays();
		// The map is shared, so overlays left by another view are removed before this view draws
		// its own.
		mOverlays.clear();

		mSearchParams.put("page", String.valueOf(0));
		mSearchParams.put("count", "1000");

		// 获取手机当前所处位置
		double longtitude = AppEngine.getInstance().getMyLocationHelper()
				.getCurrentLongtitude();
		double latitude = AppEngine.getInstance().getMyLocationHelper()
				.getCurrentLatitude();

		// Degrees become integer microdegrees, e.g. latitude 31.2304 becomes 31230400.
		GeoPoint p = new GeoPoint((int) (latitude * 1E6),
				(int) (longtitude * 1E6));

		mMyPosition = new MyPositionOverlay(p, getContext(),
				R.drawable.my_location, false);
		// A zero coordinate is treated as having no location yet, so the map is not moved.
		if (longtitude != 0 && latitude != 0) {
			mvMap.getController().animateTo(p);
		}

		Toast.makeText(context, R.string.loading_map, Toast.LENGTH_SHORT).show();

	}

	// 点击全部运动
	private void clickAllSport() {
		// Acts only on a real switch; the 361° DAY mode filters locally, so returning to all
		// sports drops the classes filter and fetches the full list again.
		if (mShowType != ST_ALLSPORT) {
			mShowType = ST_ALLSPORT;

			if (mSearchParams != null) {
				mSearchParams.remove("classes");

				AppEngine.getInstance().getSendMessageHandle()
						.sendSearchStore(mSearchParams, 0);
				showProgressDialog(R.string.update_data_loading);
			}

		}
	}

	// 点击361° DAY
	private void click361DAY() {
		// Filters locally, with no request: a store is kept only when the picture named by its
		// activity URL is already in the image cache. Stores whose picture has not loaded yet are
		// left out. A null or empty list changes only the mode.
		if (mShowType != ST_361DAY) {
			mShowType = ST_361DAY;

			// 判断是否已获取商店信息
			if (mStoreList != null && mStoreList.size() > 0) {
				List<Store> t361Daylist = new ArrayList<Store>();
				for (int i = 0, size = mStoreList.size(); i < size; i++) {
					Store store = mStoreList.get(i);
					String name = Util.getPicNameByUrlPath(store
							.getActivityurl());
					if (name != null
							&& CacheUtils.getImage(name) != null) {
						t361Daylist.add(store);
					}
				}
				setStoreList(t361Daylist);
			}
		}
	}

	/**
	 * Hides every search control and the re-search bar, leaving only the map and the store
	 * overlay.
	 */
	public void setLayOutData() {
		this.findViewById(R.id.btnCurrent).setVisibility(View.GONE);
		this.findViewById(R.id.btnOK).setVisibility(View.GONE);
		this.findViewById(R.id.btnProvince).setVisibility(View.GONE);
		this.findViewById(R.id.btnCity).setVisibility(View.GONE);
		this.findViewById(R.id.btnSportType).setVisibility(View.GONE);
		this.findViewById(R.id.btnChange2List).setVisibility(View.GONE);
		this.findViewById(R.id.researchcmdlayout).setVisibility(View.GONE);
	}

	/**
	 * 初始化地图搜索界面
	 * 
	 * @param stores
	 */
	public void initMapSearch(List<Store> stores, String cityName,
			int sportTypeId) {
		// 确定城市和省份
		mSearchParams.remove("city");
		// The city key is always removed first, so a null cityName sends later searches without a
		// city filter.
		if (cityName != null) {
			mSearchParams.put("city", cityName);

			// 判断是不是直辖市
			boolean isSeted = false;
			// For a municipality the province and the city carry the same name: the province
			// button shows it, the city button goes back to its default label, and the map moves
			// to the province's coordinates at city zoom.
			int len = ProvinceListAdapter.Municipalities.length;
			for (int i = 0; i < len; i++) {
				if (cityName
						.equals(ProvinceListAdapter.Municipalities[i])) {
					// 这是直辖市
					mCurrSelProvince = cityName;
					mCurrSelCity = null;
					Province pro = Province.getProvinceByProvinceName(
							mCurrSelProvince, Province.readProvince(getContext()));
					turnToPlace(pro.getLongtitude(), pro.getLatitude(),
							SEL_CITY);
					// 修改控件状态
					((Button) findViewById(R.id.btnCity))
							.setText(R.string.city);
					((Button) findViewById(R.id.btnProvince))
							.setText(mCurrSelProvince);
					isSeted = true;
					break;
				}
			}
			// For any other city the province is looked up from the city name; the map moves only
			// when city data is found.
			if (!isSeted) {
				// 不是直辖市
				String provinceName = Province.getProvinceNameByCityName(
						cityName, Province.readProvince(getContext()));
				mCurrSelProvince = provinceName;
				mCurrSelCity = cityName;
				((Button) findViewById(R.id.btnCity))
						.setText(mCurrSelCity);
				((Button) findViewById(R.id.btnProvince))
						.setText(mCurrSelProvince);

				City city = Province.getCityDataByName(cityName,
						Province.readProvince(getContext()));
				if (city != null) {
					turnToPlace(city.getLongtitude(),
							city.getLatitude(), SEL_CITY);
				}

			}
		}

		// An id with no sport name clears the classes filter and resets the button label;
		// otherwise the id itself is sent as classes.
		String sportName = SportClass.getSportNameById(sportTypeId);
		mSearchParams.remove("classes");
		if (sportName == null) {
			((Button) findViewById(R.id.btnSportType))
					.setText(R.string.sport_type);
		} else {
			mSearchParams
					.put("classes", String.valueOf(sportTypeId));
			((Button) findViewById(R.id.btnSportType))
					.setText(sportName);
		}

		// Draws the supplied stores directly; no search request is sent.
		setStoreList(stores);
	}

	public void setMapListItemGone() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.itemSel);
		ll.setVisibility(View.GONE);
	}

	/**
	 * Stores the list and rebuilds the overlay even for a null or empty list; the map recenters
	 * only when at least one store exists.
	 */
	public void setStoreList(List<Store> storeList) {
		mStoreList = storeList;

		// The old overlay is removed before the new one is added, so repeated searches do not
		// stack overlays.
		if (mStorePosition != null && mOverlays.contains(mStorePosition)) {
			mOverlays.remove(mStorePosition);
		}

		mStorePosition = new StorePositionOverlay(this, getContext(),
				storeList);
		mOverlays.add(mStorePosition);

		if (storeList != null && storeList.size() > 0) {
			// The map centers on the first store in the list, not on the middle of all stores.
			double latitude = storeList.get(0).getWeidu();
			double longtitude = storeList.get(0).getJingdu();

			GeoPoint p = new GeoPoint((int) (latitude * 1E6),
					(int) (longtitude * 1E6));
			mvMap.getController().animateTo(p);

			mvMap.invalidate();

		}

		mvMap.invalidate();

	}

	public RelativeLayout getStoreItemView() {
		return rlStoreItem;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Location fix: the coordinates come from the message bundle, the shared marker is moved,
		// and the contains check adds it to the map at most once.
		case -105:
			// 显示当前位置所在的像素点
			Bundle bundle = msg.getData();
			double longtitude = bundle.getDouble("longitude");
			double latitude = bundle.getDouble("latitude");
			Tools.debug("Get GPS longitude = " + longtitude);
			Tools.debug("Get GPS latitude = " + latitude);
			GeoPoint p = new GeoPoint((int) (1E6 * latitude),
					(int) (1E6 * longtitude));
			mMyPosition.geoPoint = p;

			if (mOverlays != null && !mOverlays.contains(mMyPosition)) {
				mOverlays.add(mMyPosition);
			}
			mvMap.getController().animateTo(p);
			mvMap.invalidate();
			break;
		case -106:
			Toast.makeText(getContext(), R.string.find_location_fault, Toast.LENGTH_LONG)
					.show();
			break;
		// Each search reply first records operation 6000342, tagged with the uin or, when there is
		// none, a nanoTime string; this happens whatever state the view is in.
		case -1002:
			if (AppEngine.getInstance().getUin() == null
					|| AppEngine.getInstance().getUin().equals("")) {
				AppEngine.getInstance().getSendMessageHandle()
						.sendRecordOperate(
								6000342,
								"" + System.nanoTime());
			} else {
				AppEngine.getInstance().getSendMessageHandle()
						.sendRecordOperate(
								6000342,
								AppEngine.getInstance().getUin());
			}
			// Results are applied only in the foreground. In any other state the message is
			// dropped and the progress dialog is left as it is.
			if (mViewStatus == STATUS_FOREGROUND) {
				// A server message with result -100 means no venues were found; the progress
				// dialog is removed whatever the result.
				if (msg.obj instanceof ServerMsg) {
					ServerMsg sm = (ServerMsg) msg.obj;
					if (sm.getResult() == -100) {
						String tip = "没有搜索到场地数据！";
						if (tip == null || tip.length() == 0) {
							tip = getContext().getString(
									R.string.store_create_unknown_error);
						}
						Toast.makeText(getContext(), tip, Toast.LENGTH_LONG)
								.show();

					}
					removeProgressDialog();

				} else if (msg.obj instanceof SearchStoreResult) {
					SearchStoreResult searchResult = (SearchStoreResult) msg.obj;
					setStoreList(searchResult.mStoreList);

					// 加载图片
					loadGoodsImages(searchResult);
					removeProgressDialog();
				}
			}

			break;
		default:
			Toast.makeText(getContext(), "动作值:" + msg.what, Toast.LENGTH_LONG);
			break;
		}
	}

	public GlobalMapView getGlobalMapView() {
		return mvMap;
	}

	@Override
	public void onOrientationChanged(int orientation) {

	}

	/**
	 * Does nothing when either coordinate is 0. Otherwise it centers the map, then zooms to 10 for
	 * SEL_PRO or to 12 for any other layer; for example SEL_CITY gives 12.
	 */
	public void turnToPlace(double longitude, double latitude, byte layer) {
		Tools.debug("Get GPS altitude = " + longitude);
		Tools.debug("Get GPS latitude = " + latitude);
		if (longitude != 0 && latitude != 0) {
			GeoPoint p = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));
			mvMap.getController().animateTo(p);
			// 设置层级
			if (layer == SEL_PRO) {
				mvMap.getController().setZoom(10);
			} else {
				mvMap.getController().setZoom(12);
			}
		}
	}

	@Override
	public void onViewPause() {
	}

	@Override
	public void onViewResume() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnProvince:// 选择省份
			clickProvince();
			break;
		case R.id.btnCity:// 选择城市
			clickCity();
			break;
		case R.id.btnSportType:
			clickSportType();
			break;
		case R.id.btnCurrent:
			// Only asks the location helper to refresh; the map is not moved here.
			AppEngine.getInstance().getMyLocationHelper().updateMyLocation();
			break;
		case R.id.btnOK:
			AppEngine.getInstance().getMainFlipper().back();
			break;
		case R.id.btnChange2List:// 切换回列表模式
			// Switches to the list view, handing over the current stores and the same parameter
			// map so the list keeps the active filters.
			SearchResultView rv = (SearchResultView) AppEngine
					.getInstance().getMainFlipper()
					.setCurrent(VIEW_SEARCH_RESULT);
			rv.changeFromMapSearch(mStoreList, mSearchParams);
			break;
		case R.id.tvAllSport:// 全部运动
			clickAllSport();
			break;
		case R.id.tv361day:// 361° DAY
			click361DAY();
			break;
		default:
			break;
		}

	}

	/**
	 * Menu entry 0 is the "all" item of getSportNameListAndAll; picking any entry, even the one
	 * already chosen, sends a new search.
	 */
	private void clickSportType() {
		final String[] sportTypes = SportClass.getSportNameListAndAll();
		ITOContextMenu icm = new ITOContextMenu(this.getContext(),
				getContext().getString(R.string.sport_type), sportTypes,
				new ITOContextMenu.CallBack() {

					@Override
					public void onClickItem(int index) {
						if (index < 0 || index >= sportTypes.length)
							return;
						mSearchParams.remove("classes");
						// Entry 0 removes the sport filter; any other entry is turned back into
						// its id for the classes key.
						if (index != 0) {
							((Button) findViewById(R.id.btnSportType))
									.setText(sportTypes[index]);
							mSearchParams
									.put("classes",
											String.valueOf(SportClass
													.getSportIdByName(sportTypes[index])));
						} else {
							((Button) findViewById(R.id.btnSportType))
									.setText(R.string.sport_type);
						}
						AppEngine.getInstance().getSendMessageHandle()
								.sendSearchStore(mSearchParams, 0);
						showProgressDialog(R.string.update_data_loading);
					}
				});
		icm.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		icm.show();
	}

	/**
	 * Does nothing until a province is chosen. A single city whose name equals the province is
	 * treated as a municipality and its districts are offered; otherwise the province's cities are
	 * offered.
	 */
	private void clickCity() {
		if (mCurrSelProvince != null) {
			mAllCitys = Province.getCitysDataByProvince(mCurrSelProvince,
					Province.mAllProvince);
			if (mAllCitys != null) {
				// A city choice leads to fresh results, so the local 361° DAY filter mode is
				// reset.
				mShowType = ST_ALLSPORT;
				// 清除上次记录
				mSelProvinceAllCity = null;
				if (mAllCitys.size() == 1) {
					// 只有一个城市，有可能是北京、上海等直辖市
					if (mCurrSelProvince.equals(mAllCitys.get(0).getName())) {
						final List<Area> areas = City.getAreasDataByCity(mAllCitys.get(0).getName(), mAllCitys);
						if (areas != null) {
							// With a single district, a button label that differs from the
							// district name leads to a search by province name; otherwise the
							// district becomes mCurrSelCity and is searched.
							if (areas.size() == 1) {
								String name = ((Button) findViewById(R.id.btnCity)).getText().toString();
								if (name!=null&&!name.equals(areas.get(0).getName())) {
									((Button) findViewById(R.id.btnCity)).setText(areas.get(0).getName());
									findSearchStore(mCurrSelProvince);
								} else {
									if (areas.get(0).getName() != null) {
										((Button) findViewById(R.id.btnCity)).setText(areas.get(0).getName());
										mCurrSelCity =  areas.get(0).getName();
										findSearchStore(mCurrSelCity);
									}
								}

							} else {
								// The menu array is filled in the same order as areas, so a menu
								// index also indexes areas.
								mSelProvinceAllCity = new String[areas.size()];
								for (int i = 0; i < areas.size(); i++) {
									mSelProvinceAllCity[i] = areas.get(i).getName();
								}
								ITOContextMenu icm = new ITOContextMenu(this.getContext(),
										getContext().getString(R.string.city), mSelProvinceAllCity,
										new ITOContextMenu.CallBack() {

											@Override
											public void onClickItem(int index) {
												// Ignores indexes outside the menu array.
												if (mSelProvinceAllCity == null || index < 0
														|| index > mSelProvinceAllCity.length - 1) {
													return;
												}

												String name = ((Button) findViewById(R.id.btnCity)).getText()
														.toString();
												String selAreaName = areas.get(index).getName();
												// Acts only when the chosen district differs from
												// the current button label.
												if (name != null && !name.equals(selAreaName)) {
													mCurrSelCity = mSelProvinceAllCity[index];

													((Button) findViewById(R.id.btnCity))
															.setText(mSelProvinceAllCity[index]);
													Area area = getArea(mSelProvinceAllCity[index], areas);
													turnToPlace(area.getLongtitude(), area.getLatitude(),
															SEL_CITY);
													// When the province is one of the municipalities,
													// picking a district only moves the map and returns
													// before any search is sent.
													int len = ProvinceListAdapter.Municipalities
															.length;
													for (int i = 0; i < len; i++) {
														if (mCurrSelProvince
																.equals(ProvinceListAdapter.Municipalities[i])) {

															return;
														}
													}
													mSearchParams.remove("classes");
													findSearchStore(mCurrSelCity);
													// 选择城市完后清除选中类型
													((Button) findViewById(R.id.btnSportType))
															.setText(R.string.sport_type);

												}
											}
										});
								icm.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {
									}
								});
								icm.show();
							}

						}

					}

				} else {

					// Old names are cleared, then the array is rebuilt in mAllCitys order so a
					// menu index also indexes mAllCitys.
					if (mSelProvinceAllCity != null) {
						int len = mSelProvinceAllCity.length;
						for (int i = 0; i < len; i++) {
							mSelProvinceAllCity[i] = null;
						}
						mSelProvinceAllCity = null;
					}
					mSelProvinceAllCity = new String[mAllCitys.size()];
					for (int i = 0; i < mAllCitys.size(); i++) {
						mSelProvinceAllCity[i] = mAllCitys.get(i).getName();
					}

					ITOContextMenu icm = new ITOContextMenu(this.getContext(),
							getContext().getString(R.string.city),
							mSelProvinceAllCity, new ITOContextMenu.CallBack() {

								@Override
								public void onClickItem(int index) {
									if (mSelProvinceAllCity == null
											|| index < 0
											|| index > mSelProvinceAllCity.length - 1) {
										return;
									}
									String name = ((Button) findViewById(R.id.btnCity))
											.getText().toString();
									// Acts only when the choice differs from both mCurrSelCity and
									// the button label; the sport filter is then cleared and a
									// search runs for the new city.
									if (((mCurrSelCity == null) || !mCurrSelCity
											.equals(mSelProvinceAllCity[index]))
											&& name != null
											&& !name.equals(mSelProvinceAllCity[index])) {
										mCurrSelCity = mSelProvinceAllCity[index];
										((Button) findViewById(R.id.btnCity))
												.setText(mSelProvinceAllCity[index]);

										turnToPlace(mAllCitys.get(index)
												.getLongtitude(), mAllCitys
												.get(index).getLatitude(),
												SEL_CITY);
										mSearchParams.remove("classes");
										findSearchStore(mCurrSelCity);
										// 选择城市完后清除选中类型
										((Button) findViewById(R.id.btnSportType))
												.setText(R.string.sport_type);
									}

								}
							});
					icm.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
					icm.show();

				}
			}
		}
	}
	
	/**
	 * Linear search by exact name that skips null entries; it returns the first match, or null for
	 * a null name, a null or empty list, or no match.
	 */
	private Area getArea(String area , List<Area> areas ){
		if (area!=null&&areas != null&&areas.size() > 0) {
			int size = areas.size();
			for (int i = 0; i < size; i++) {
				if (areas.get(i) != null) {
					String tmpAreaName = areas.get(i).getName();
					if (tmpAreaName != null && (tmpAreaName).equals(area)) {
						return areas.get(i);
					}
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * A null name keeps whatever city key is already set. The search always asks for page 0, and
	 * its reply is handled by handleMessage as -1002.
	 */
	protected void findSearchStore(String cityname) {
		if (cityname != null) {
			mSearchParams.remove("city");
			mSearchParams.put("city", cityname);
		}

		AppEngine.getInstance().getSendMessageHandle()
				.sendSearchStore(mSearchParams, 0);
		showProgressDialog(R.string.update_data_loading);
	}

	/**
	 * Builds the province menu in AREA_FIRST_CHAR order, one group of provinces per leading
	 * character. mAllProvince is sized once from Province.mAllProvince, and slots past the grouped
	 * count stay null.
	 */
	private void clickProvince() {
		if (Province.mAllProvince != null) {
			mShowType = ST_ALLSPORT;
			// 获取每个字对应的省份名称
			if (mAllProvince == null) {
				mAllProvince = new String[Province.mAllProvince.size()];
			}
			int size = Province.AREA_FIRST_CHAR.length;

			// Cleared and refilled on every open, so reopening the menu does not duplicate
			// provinces.
			if (mTotalProvince != null) {
				mTotalProvince.clear();
			}
			if (mTotalProvince == null) {
				mTotalProvince = new ArrayList<Province>();
			}

			for (int i = 0; i < size; i++) {
				List<Province> mAllCityList = Province.getPinyindata(
						Province.AREA_FIRST_CHAR[i], Province.mAllProvince);
				if (mAllCityList != null && !mAllCityList.isEmpty()) {
					int len = mAllCityList.size();
					for (int j = 0; j < len; j++) {
						mTotalProvince.add(mAllCityList.get(j));
					}
				}
			}

			// Menu index i names the province at mTotalProvince index i, which later lookups
			// depend on.
			for (int i = 0; i < mTotalProvince.size(); i++) {
				mAllProvince[i] = mTotalProvince.get(i).getName();
			}

			ITOContextMenu icm = new ITOContextMenu(this.getContext(),
					getContext().getString(R.string.province), mAllProvince,
					new ITOContextMenu.CallBack() {

						@Override
						public void onClickItem(int index) {
							// Ignores indexes outside the array, and does nothing when the same
							// province is picked again.
							if (mAllProvince != null && index >= 0
									&& index <= mAllProvince.length - 1) {

								if ((mCurrSelProvince == null)
										|| !mCurrSelProvince
												.equals(mAllProvince[index])) {
									((Button) findViewById(R.id.btnCity))
											.setText(R.string.city);
									// The province key replaces the old one and the city key is
									// dropped. For municipalities a search runs at once, with the
									// province name as city and no sport filter.
									mCurrSelProvince = mAllProvince[index];
									mSearchParams.remove("province");
									mSearchParams.remove("city");
									mSearchParams.put("province",
											mCurrSelProvince);
									int len = ProvinceListAdapter.Municipalities.length;
									for (int i = 0; i < len; i++) {
										if (mCurrSelProvince
												.equals(ProvinceListAdapter.Municipalities[i])) {
											mSearchParams.remove("classes");
											findSearchStore(mCurrSelProvince);
											Province pro = Province
													.getProvinceByProvinceName(
															mCurrSelProvince,
															mTotalProvince);
											turnToPlace(pro.getLongtitude(),
													pro.getLatitude(), SEL_CITY);
											// 选择城市完后清除选中类型
											((Button) findViewById(R.id.btnSportType))
													.setText(R.string.sport_type);
										}
									}

									((Button) findViewById(R.id.btnProvince))
											.setText(mAllProvince[index]);
									// 获取所选省份的城市
									List<City> citys = Province
											.getCitysDataByProvince(
													mCurrSelProvince,
													Province.mAllProvince);
									// A province with one city of its own name is a municipality:
									// a single district is shown and centered without another
									// search. Any other single city is selected, centered and
									// searched. With several cities the map only zooms out to the
									// province at level 10 and no search is sent until a city is
									// picked.
									if (citys != null) {
										if (citys.size() == 1) {
											// 直辖市，继续定位到区内
											if (citys.get(0).getName()
													.equals(mCurrSelProvince)) {
												List<Area> areas = City.getAreasDataByCity(citys.get(0).getName(), citys);
												if (areas != null && areas.size() == 1) {
													((Button) findViewById(R.id.btnCity))
															.setText(areas.get(0).getName());
													turnToPlace(areas.get(0).getLongtitude(), areas.get(0)
															.getLatitude(), MapSearchView.SEL_CITY);
												}
											} else {
												((Button) findViewById(R.id.btnCity))
														.setText(citys.get(0).getName());
												mCurrSelCity = citys.get(0).getName();
												turnToPlace(citys.get(0).getLongtitude(), citys.get(0)
														.getLatitude(), MapSearchView.SEL_CITY);
												findSearchStore(citys.get(0).getName());
											}

										} else {
											Province province = Province
													.getProvinceByProvinceName(
															mCurrSelProvince,
															mTotalProvince);
											if (province != null) {
												turnToPlace(
														province.getLongtitude(),
														province.getLatitude(),
														SEL_PRO);
											}
										}

									}

								}
							}
						}
					});
			icm.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			icm.show();
		}
	}

	/**
	 * Returning false leaves the touch to the map, so panning and zooming still work.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	/**
	 * Back first closes the store detail panel; false lets the caller handle back when the panel
	 * is hidden.
	 */
	@Override
	public boolean onKeyBackPressed() {
		if (rlStoreItem.getVisibility() == View.VISIBLE) {
			rlStoreItem.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * Collects the URLs that are not yet cached, each only once. Icons are collected only when the
	 * image setting allows it, and activity pictures are always collected. For example, two stores
	 * sharing one icon URL lead to one request. Each URL is then requested through the send
	 * handler.
	 */
	private void loadGoodsImages(SearchStoreResult mSearchResult) {
		if (mSearchResult == null || mSearchResult.mStoreList == null
				|| mSearchResult.mStoreList.size() == 0) {
			return;
		}
		Vector<String> list = new Vector<String>();

		boolean isReceiveImg = SettingDataManager.loadReceiveImg(getContext());
		for (int i = 0, size = mSearchResult.mStoreList.size(); i < size; i++) {
			String path = mSearchResult.mStoreList.get(i).getIcon();
			if (isReceiveImg && path != null && path.length() > 0) {
				if (CacheUtils.getImage(Util.getPicNameByUrlPath(path)) == null) {
					if (!list.contains(path))
						list.add(path);
				}
			}

			path = mSearchResult.mStoreList.get(i).getActivityurl();
			if (path != null && path.length() > 0) {
				if (CacheUtils.getImage(Util.getPicNameByUrlPath(path)) == null) {
					if (!list.contains(path))
						list.add(path);
				}
			}
		}

		for (int i = 0, size = list.size(); i < size; i++) {
			AppEngine.getInstance().getSendMessageHandle()
					.getImageByUrl(list.elementAt(i));
		}
	}

}
