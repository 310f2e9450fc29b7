/*
 * Lets the user pick a location on the map held by AppEngine and hands that location to the
 * create-store view. The constructor attaches that map to this layout and clears its overlays. It
 * then adds one marker overlay, whose geoPoint is the selected position that every other method
 * reads or writes. Location messages, the province menu and the city menu all move that marker and
 * the map, the last two through turnToPlace. Pressing OK navigates back and copies the marker's
 * coordinates, in degrees, into the create-store view.
 */
package com.solnerix.reai.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.solnerix.reai.R;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.data.Area;
import com.solnerix.reai.data.City;
import com.solnerix.reai.data.Province;
import com.solnerix.reai.data.SportClass;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.MyPositionOverlay;
import com.solnerix.reai.ui.controls.GlobalMapView;
import com.solnerix.reai.ui.controls.ITOContextMenu;

import java.util.ArrayList;
import java.util.List;

public class FindLocationView extends ITOViewBase implements View.OnClickListener, View.OnTouchListener {
	private FrameLayout flMapContainer;
	private GlobalMapView mvMap;
	// double click
	public boolean isDoubleClick=false;
    public long lastDownTime=0;
    //////////////////////////////////////////
	private Button btnProvince;
	/**
	 * Names shown in the province menu. The array is sized once, from Province.mAllProvince, on
	 * the first click and then reused by later clicks.
	 */
	private String[] mAllProvince;  
	private List<City> mAllCitys=null;
	private List<Province> mProvinceList;  
	/**
	 * Stays null until a province is picked from the menu, and clickCity does nothing while it is
	 * null.
	 */
	private String mCurrSelProvince;  
	/**
	 * Provinces regrouped in AREA_FIRST_CHAR order. It is rebuilt on each open of the province
	 * menu, and menu index i maps to entry i.
	 */
	private List<Province> mTotalProvince=null;
	
	
	/**
	 * Names in the city or area menu currently built. Both menu callbacks index into this field
	 * when a click arrives.
	 */
	private String[] mSelProvinceAllCity;
	private String mCurrSelCity;
	///////////////////图层/////////////////
	List<Overlay> mOverlays;     
    /**
     * The single marker. Its geoPoint is the selected location that OK reads back.
     */
    private final MyPositionOverlay mShopPosition;//自己写的代表一个店面位置
    public static final int TIME = 5000;
	public FindLocationView(Context context) {
		this(context, null);
	}

	public FindLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewId = VIEW_LOCATION_FIND;
		mInflater.inflate(R.layout.find_location, this);
		
		findViewById(R.id.btnCurrent).setOnClickListener(this);
	
		findViewById(R.id.btnOK).setOnClickListener(this);
		
		findViewById(R.id.btnProvince).setOnClickListener(this);
		findViewById(R.id.btnCity).setOnClickListener(this);
		findViewById(R.id.btnSportType).setOnClickListener(this);
		//////////////////////////////////////////
		//设置地图位置
		flMapContainer = (FrameLayout) findViewById(R.id.flMapContainer);
		
		// The map view comes from the engine rather than the layout, and add2Container places it
		// inside this view's frame.
		mvMap = AppEngine.getInstance().getGlobalMapView();
		mvMap.add2Container(flMapContainer);	
	
		mvMap.setBuiltInZoomControls(true);
		mvMap.setOnTouchListener(this);
		mvMap.setClickable(true);
		
		mvMap.getController().setZoom(16);       //设置比例尺大小默认为16
        //开启Map触摸事件  
        mvMap.setClickable(true); 
        //启动Map界面
        mvMap.invalidate();
		////////////////////////////////////////////////////	
		mOverlays = mvMap.getOverlays(); 	
        // Clearing first drops any overlays the map already holds, so after the add below the
        // marker is the only overlay.
        mOverlays.clear();
        
        Toast.makeText(getContext(), R.string.tip_find_location, Toast.LENGTH_LONG).show();
        
        ////////////////////start/////////////////////////////////////////////////        
        //设置图层
        double longitude = AppEngine.getInstance().getMyLocationHelper().getCurrentLongtitude();//获取经度位置
		double latitude = AppEngine.getInstance().getMyLocationHelper().getCurrentLatitude();//获取纬度位置
		Tools.debug("longitude:"+longitude+",latitude:"+latitude);
		//设置地图GeoPoint
        GeoPoint p = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));//Map坐标,以百万分之一度为单位
        //设置当前店面的自定义位置         
        mShopPosition = new MyPositionOverlay(p, this.getContext(), R.drawable.my_location, true);
        mOverlays.add(mShopPosition);
        // A zero in either coordinate is taken as no known fix, so a new fix is requested instead
        // of animating. A real point with latitude or longitude exactly zero also takes this
        // branch.
        if(longitude==0||latitude==0){//第一次,启动定位
			AppEngine.getInstance().getMyLocationHelper().updateMyLocation();
        }
        else
        {//有记录的显示到地图上
        	 mvMap.getController().animateTo(p);//从原始位置滑到当前p的位置
        }
		//关闭键盘
		//先获取焦点
		View v = this.getFocusedChild();
		// Hides the soft keyboard through whichever child currently has focus.
		Tools.hideSoftKeyBoard(v);
		Toast.makeText(context,R.string.loading_map, Toast.LENGTH_SHORT).show();
	}
	

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Message -105 carries "longitude" and "latitude" doubles in its bundle. Bundle.getDouble
		// gives 0.0 for a missing key, which would move the marker to the zero point. Setting
		// geoPoint and then invalidating redraws the marker at the new fix.
		case -105:
			{
				Bundle b = msg.getData();
				double longitude = b.getDouble("longitude");//获取经度位置
				double latitude = b.getDouble("latitude");//获取纬度位置
				
				Tools.debug("Get GPS longitude = " + longitude);
				Tools.debug("Get GPS latitude = " + latitude);
				
				//设置地图GeoPoint
				GeoPoint p = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));//Map坐标,以百万分之一度为单位
				//设置地图位置
				mShopPosition.geoPoint = p;
				mvMap.getController().animateTo(p);
				mvMap.invalidate();
			}
			break;
		case -106:
			// Message -106 only reports failure, and the marker and map stay where they were.
			Toast.makeText(getContext(), R.string.find_location_fault, Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onViewPause() {
		// Shows the toolbar again, reversing the hide done in onViewResume, so these two calls
		// must stay paired.
		AppEngine.getInstance().getToolBar().setVisibility(View.VISIBLE);
	}

	@Override
	public void onViewResume() {
		AppEngine.getInstance().getToolBar().setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyBackPressed() {
		// Returns false, so the back key is not consumed here.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSportType:
		{
			clickSportType();
			break;
		}
		case R.id.btnOK:
		{
			// Goes back first, then finds the create-store view by its id. If that view is not
			// found, the selected coordinates are dropped.
			AppEngine.getInstance().getMainFlipper().back();
			//获取上次保存的建立新店面视图对象,并设置选中的位置			
			CreateStoreView view = (CreateStoreView) AppEngine.getInstance().getMainFlipper().getViewByITOId(VIEW_CREATE_STORE);
			if (view != null) {
				if(null!=mShopPosition)
				{
					
					GeoPoint point = mShopPosition.geoPoint;
					// Micro-degrees are divided back to degrees, so 31230400 becomes 31.2304, and
					// longitude is passed before latitude.
					view.setLocationInfo(point.getLongitudeE6()/1e6,point.getLatitudeE6()/1e6);
				}					
					
			}	
			break;
		}
		case R.id.btnCurrent:
		{
			// Only requests a fresh fix; neither the map nor the marker is moved by this case
			// itself.
			AppEngine.getInstance().getMyLocationHelper().updateMyLocation();						
			break;
		}
		case R.id.btnProvince:
		{
			clickProvince();
			break;
		}
		case R.id.btnCity:
		{
			clickCity();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onOrientationChanged(int orientation) {
	}
    /**
     * 定位到指定地点
     * @param longitude  经度
     * @param latitude   纬度
     * @param layer      层级
     */
    private void turnToPlace(double longitude,double latitude,byte layer)
    {
		// Moves the marker as well as the map, so a place chosen from a menu becomes the location
		// that OK returns.
		Tools.debug("Get GPS altitude = " + longitude);
		Tools.debug("Get GPS latitude = " + latitude);
		//设置地图GeoPoint
		GeoPoint p = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));//Map坐标,以百万分之一度为单位
		
		//设置地图位置
		mShopPosition.geoPoint = p;
		mvMap.getController().animateTo(p);		
		// Layer 1, used for a province, zooms out to 10. Any other value, such as the 2 the city
		// menus pass, zooms to 16, the same level the constructor sets.
		if (layer==1) {//省
		  mvMap.getController().setZoom(10);       //设置比例尺大小为10
		}
		else//市区
		{
		  mvMap.getController().setZoom(16);       //设置比例尺大小为16
		}
    }

	/**
	 * Builds the menu from SportClass's name list. A pick only changes the button text; it is
	 * neither stored in a field nor shown on the map.
	 */
	private void clickSportType() {
		final String[] sportTypes = SportClass.getSportNameListAndAll();			
		ITOContextMenu icm3 = new ITOContextMenu(this.getContext(), this.getContext().getString(R.string.sport_type), sportTypes, new ITOContextMenu.CallBack() {
			
			@Override
			public void onClickItem(int itemIndex) {
				// Ignores indexes outside the list, such as a negative index.
				if (itemIndex < 0 || itemIndex >= sportTypes.length)
					return;
				
				((Button)findViewById(R.id.btnSportType)).setText(sportTypes[itemIndex]);
			}
		});
		icm3.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}});
		icm3.show();
	}
	
	/**
	 * 点击选择市区
	 */
	private void clickCity()
	{
		//指定省份 才能选择城市 否则不做任何操作
		if (mCurrSelProvince==null) {
			// A city can only be chosen after a province, so the method returns until a province
			// is picked.
			return;
		}
		//获取当前省份下的所有城市
		mAllCitys = Province.getCitysDataByProvince(mCurrSelProvince,Province.mAllProvince);
		// A null list means there is no city data for this province, so no menu opens.
		if (mAllCitys==null) {
			return ;
		}
		// With exactly one city named the same as the province, the menu lists that city's areas
		// instead. With one city of a different name, nothing happens. With any other count, the
		// menu lists the cities.
		mSelProvinceAllCity=null;
		//如果城市只有一项直接预览县城
		if (mAllCitys.size()==1) {
			//1.如果城市与直辖市名字相同  
			//2.显示城镇 
			if (mCurrSelProvince.equals(mAllCitys.get(0).getName())) {
				//获取城镇机构值并加载 
				List<Area> areas = City.getAreasDataByCity(mAllCitys.get(0).getName(),mAllCitys);
				// A single area only sets the button text and leaves the map unmoved. Several
				// areas open a menu whose picks do move the map.
				if (areas==null) {
					return;
				}
				
			
				//只有一个直接预览城镇
				if (areas.size()==1) {
					//预览县城
					((Button) findViewById(R.id.btnCity)).setText(areas.get(0).getName());
				}
				else
				{
					mSelProvinceAllCity=new String[areas.size()];
					//> 1
					for (int i = 0; i < areas.size(); i++) {
						mSelProvinceAllCity[i] = areas.get(i).getName(); 	
					}
					//选择县城菜单
					ITOContextMenu icm2 = new ITOContextMenu(this.getContext(), this.getContext().getString(R.string.city), mSelProvinceAllCity, new ITOContextMenu.CallBack() {						
						
						//选择县城的时候 设置店面
						@Override
						public void onClickItem(int itemIndex) {
							// Guards against a cleared array or an index outside the menu.
							if (mSelProvinceAllCity==null||itemIndex<0||itemIndex>mSelProvinceAllCity.length-1) {
								return;
							}
							mCurrSelCity=mSelProvinceAllCity[itemIndex];
							((Button) findViewById(R.id.btnCity)).setText(mSelProvinceAllCity[itemIndex]);
							//设置地图显示								
							Area area = getArea(mSelProvinceAllCity[itemIndex],areas);
				
							// The area is looked up by the picked name in the captured areas list,
							// and layer 2 zooms to street level.
							turnToPlace(area.getLongtitude(), area.getLatitude(), (byte) 2);
						}
					});
					icm2.setOnDismissListener(new DialogInterface.OnDismissListener() {						
						@Override
						public void onDismiss(DialogInterface dialog) {
							
						}
					});
					icm2.show();		
				}	
			}
		}
		else //省份下有多个城市 显示城市菜单
		{
			if (mSelProvinceAllCity!=null) {
				for (int i = 0; i < mSelProvinceAllCity.length; i++) {
					mSelProvinceAllCity[i]=null;
				}
				mSelProvinceAllCity=null;
			}
			mSelProvinceAllCity=new String[mAllCitys.size()];			
			for (int i = 0; i < mAllCitys.size(); i++) {
				mSelProvinceAllCity[i] = mAllCitys.get(i).getName();				
			}		
			//选择市区菜单
			ITOContextMenu icm2 = new ITOContextMenu(this.getContext(), this.getContext().getString(R.string.city), mSelProvinceAllCity, new ITOContextMenu.CallBack() {
				@Override
				public void onClickItem(int itemIndex) {
					//地址合法不为空
						if (mSelProvinceAllCity==null||itemIndex<0||itemIndex>mSelProvinceAllCity.length-1) {
							return;
					}
					mCurrSelCity=mSelProvinceAllCity[itemIndex];	
					//设置button上显示的城市名
					((Button) findViewById(R.id.btnCity)).setText(mSelProvinceAllCity[itemIndex]);
			
					// Indexing mAllCitys works because the menu names were built from it in the
					// same order. The callback reads the field when the click arrives, not when
					// the menu was built.
					turnToPlace(mAllCitys.get(itemIndex).getLongtitude(), mAllCitys.get(itemIndex).getLatitude(), (byte) 2);
				}
			});
			icm2.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
				
					}
				});
			icm2.show();		
		}
	}
	
	//根据名字查找城镇名字
	private Area getArea(String area,List<Area> areas)
	{
		//合法性验证
		if (area==null||areas==null||areas.size()<=0) {
			return null;
		}
		// Scans the list in order, skipping null entries and null names, and returns the first
		// exact name match. It returns null if nothing matches.
		int size = areas.size();
		for (int i = 0; i < size; i++) {
			if (areas.get(i)==null) {
				continue;
			}
			String tmpAreaName = areas.get(i).getName(); 
			if (tmpAreaName==null) {
				continue;
			}
			//找到对应的县城进行返回
			if (tmpAreaName.equals(area)) {
				return areas.get(i);
			}
		}
		return null;
	}
	/**
	 * 点击选择省份处理 
	 */
	private void clickProvince()
	{
		//如果静态数据中不含有省份数据  中断方法  
		if (Province.mAllProvince==null) {
			// Without the static province data there is nothing to list, so no menu opens.
			return;
		}
		//如果省份数据包含数据
		if (mAllProvince==null) {
			mAllProvince = new String[Province.mAllProvince.size()];	
		}		
		//首字母拼音个数
		int len = Province.AREA_FIRST_CHAR.length;
		//构建省份数组
		if (mTotalProvince!=null) {
			// Clearing before the rebuild keeps repeated opens of the menu from appending the same
			// provinces again.
			mTotalProvince.clear();			
		}
		if (mTotalProvince==null) {
			mTotalProvince = new ArrayList<Province>();
		}
		//构建示例显示省份数据(刚打开省份菜单)  
		for (int i = 0; i < len; i++) {
			//按照首字母进行地区数据检索  以数组方式返回
			List<Province> mAllCityList = Province.getPinyindata(Province.AREA_FIRST_CHAR[i],Province.mAllProvince);
			// The provinces getPinyindata returns for each entry of AREA_FIRST_CHAR are appended
			// in that order, which gives the menu its grouping. Entries with no provinces are
			// skipped.
			if (mAllCityList==null||mAllCityList.isEmpty()) {
				continue;
			}
			int provinceLen = mAllCityList.size();
			//构建当前首字母下的省份数据  
			for (int j = 0; j < provinceLen; j++) {
				mTotalProvince.add(mAllCityList.get(j));	
			}
		}	
		// Fills the reused name array. If fewer provinces are collected than its size, the
		// trailing slots keep null or older names.
		for (int i = 0; i < mTotalProvince.size(); i++) {
				mAllProvince[i] = mTotalProvince.get(i).getName();
		}
		//完成所有的初始化了
		//选择省份菜单 
		ITOContextMenu icm = new ITOContextMenu(this.getContext(), this.getContext().getString(R.string.province), mAllProvince, new ITOContextMenu.CallBack() {
			@Override
			public void onClickItem(int itemIndex) {
				
				//如果合法并且选择的省份和当前选择的省份不相等
				if (mAllProvince==null||itemIndex<0||itemIndex>mAllProvince.length-1||(mCurrSelProvince!=null&&mCurrSelProvince.equals(mAllProvince[itemIndex]))) {
					return;
				}
				//如果选择内容与上次选择不同
				//设置文本为市区
				((Button) findViewById(R.id.btnCity)).setText(R.string.city);
				//保存省份
				mCurrSelProvince=mAllProvince[itemIndex];		
				//设置省份按钮文本
				((Button) findViewById(R.id.btnProvince)).setText(mAllProvince[itemIndex]);
			
				//获取当前省份下的城市列表		
				List<City > citys = Province.getCitysDataByProvince(mCurrSelProvince,Province.mAllProvince);
				// By this point the city button is reset and the new province is stored. If there
				// is no city data, the map stays where it was.
				if (citys==null) {
					return ;
				}
				//如果城市只有一项直接预览县城
				if (citys.size()==1) {
					//1.如果城市与直辖市名字相同
					//2.显示城镇 如果城镇中只有一项直接显示
					if (citys.get(0).getName().equals(mCurrSelProvince)) {
						//获取城镇机构值并加载 
						List<Area> areas = City.getAreasDataByCity(citys.get(0).getName(),citys);
						if (areas==null) {
							return;
						}
						// Only a single city named the same as the province, with exactly one
						// area, moves the map here, at city zoom. Several areas wait for a pick
						// through the city button.
						if (areas.size()==1) {
							//预览县城
							((Button) findViewById(R.id.btnCity)).setText(areas.get(0).getName());
							//设置地图显示
							turnToPlace(areas.get(0).getLongtitude(), areas.get(0).getLatitude(), (byte) 2);
						}							
					}
				}
				else
				{//省份层级  取出所有城市个数不为1 当前选择省份地图显示			
					// Any other city count, including zero, centers the map on the province's own
					// coordinates, found in mTotalProvince, at zoom 10.
					Province p = Province.getProvinceByProvinceName(mCurrSelProvince,mTotalProvince);					
					if (p==null) {
						return;
					}
					//设置地图显示
					turnToPlace(p.getLongtitude(), p.getLatitude(),(byte) 1);
				}				
			}
		});	
		//默认菜单关闭
		icm.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});		
		//显示菜单(点击打开菜单)
		icm.show();	
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so the map still handles panning and taps.
		return false;
	}
}
