/*
 * Lets the user pick a place by drilling down through lists, then opens the search result view for
 * it. Two tabs share one state machine: the hot tab starts on a city list, and the all tab starts
 * on a province list grouped by letter. currLayer records how deep the user is; it rises in
 * throwName as a tapped name is reported and falls in onKeyBackPressed. The show methods swap the
 * adapter of the visible ListView and record the picked province, city and area, which later steps
 * compare. A GPS row, present only when a saved city exists, jumps straight to the home view with
 * that city.
 */
package com.solnerix.reai.ui.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnerix.reai.R;
import com.solnerix.reai.data.Area;
import com.solnerix.reai.data.City;
import com.solnerix.reai.data.Province;
import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.controls.AreaListAdapter;
import com.solnerix.reai.ui.controls.HotCityListAdapter;
import com.solnerix.reai.ui.controls.ProvinceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityListView extends ITOViewBase  implements View.OnClickListener{
	/**
	 * Depth of the drill-down, ordered so that ++ moves one list deeper and -- one back;
	 * LAYER_NULL marks a tab that has just been opened.
	 */
	public static final byte LAYER_NULL		= -1;
	public static final byte LAYER_PROVINCE	= 0;
	public static final byte LAYER_CITY		= 1;
	public static final byte LAYER_AREA		= 2;
	private boolean mIsOpenPringList = true;
	private TextView tvGPSLocation;
	private Button btnTabHotCity , btnTabAllCity;
	private ListView lvHotList , lvAllList;
	private ProvinceListAdapter mAllCityAdapter;
	private HotCityListAdapter mCityAdapter;
	private AreaListAdapter mAreaAdapter;
	private HotCityListAdapter mHotAdapter;
	private boolean isInHotCity;
	private byte currLayer = LAYER_NULL;
	/**
	 * Names picked at each level; the municipality checks in throwName, showCity and
	 * onKeyBackPressed compare them, so each must be set before its deeper layer is used.
	 */
	private String currSelProvince = null;
	private String currSelCity = null;
	private String currSelArea = null;
	private List<Area> mCityAllAreaList;
	private List<Province> mAllProvinceList;	//从xml读取的全部城市数据
	private List<City> mHotCityList;			//从xml读取的热门城市数据
	private List<City> mProvinceAllCityList;	//用户选择省后 ，该省系的所有城市数据
	private ImageView ivExpandIcon;
	private ListView lvpinyinList;
	/**
	 * Letter headers, in this order, under which showProvinceList groups the provinces.
	 */
	private static final String[] AREA_FIRST_CHAR = { "A" , "B" , "C" , "D" , "E" , "F" , "G" ,
													  "H" , "I" , "J" , "K" , "L" , "M" , "N" ,
													  "O" , "P" , "Q" , "R" , "S" , "T" ,
													  "U" , "V" , "W" , "X" , "Y" , "Z" };
	
	public CityListView(Context context , AttributeSet attrs ){
		super( context , attrs );
		mViewId = ITOViewBase.VIEW_CITY_LIST;
		mInflater.inflate( R.layout.city_list , this );
		tvGPSLocation = (TextView )this.findViewById( R.id.tvGPSLocation   	);
		tvGPSLocation.setOnClickListener(this);

		this.findViewById( R.id.btnLocalSearch ).setOnClickListener( this );
		btnTabHotCity = (Button )this.findViewById( R.id.btnTabHotCity  );
		btnTabHotCity.setOnClickListener( this );
		btnTabAllCity = (Button )this.findViewById( R.id.btnTabAllCity  );
		btnTabAllCity.setOnClickListener( this );
		lvHotList = (ListView )this.findViewById( R.id.lvHotList );
		lvAllList = (ListView )this.findViewById( R.id.lvAllList );

		String gpsCity = SettingDataManager.loadGPSCity(this.getContext());
		if( gpsCity == null || gpsCity.trim().length() == 0 ){
			tvGPSLocation.setVisibility( View.GONE );	//没有GPS定位结果时不显示
		} else {
			tvGPSLocation.setText( context.getResources().getString( R.string.gps_city , gpsCity ) );
			// The bare city name is kept as the tag because the shown text is formatted around it;
			// onClick reads it back, and when no city was saved the tag stays unset.
			tvGPSLocation.setTag( gpsCity );
		}
		
		mAllProvinceList = Province.readProvince( context );
		
		List<Province> vTmpList = Province.readProvince( context , "hotcity.xml" ) ;
		mHotCityList = Province.getHotCity( vTmpList );
		
		// isInHotCity starts false, so this call passes the change check in switchTab and sets up
		// the hot tab.
		switchTab( true );

		tvGPSLocation.setOnTouchListener(new OnTouchListener() {


			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Gives the GPS row a pressed colour by hand; returning false leaves the event to
				// the click listener, so onClick still fires.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tvGPSLocation.setBackgroundColor(0xFFFABE0F);

				}else if(event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP){
					tvGPSLocation.setBackgroundColor(0xFFF7F4E8);
				}
				return false;
			}
		});
	}

	public CityListView(Context context) {
		this( context , null );
	}

	
	//---------------
	//---Search---
	public void search( String name){
		Map< String , String > value = new HashMap< String , String >();
		System.out.println("currLayer"+currLayer+"name"+name);
		// What goes into the map depends on depth: at the province or city layer, and on a fresh
		// hot list, the tapped name is sent as the city. At the area layer, the stored city is
		// sent together with the tapped name as the area.
		switch( currLayer  ){
		case LAYER_PROVINCE:
			currSelProvince = name;
				value.put( "city" , name );
				break;
		case LAYER_CITY:
			String city = name;
			System.out.println("city name:"+city);
			value.put( "city" , city );
			break;
		case LAYER_AREA:
			city = currSelCity;
			value.put( "city" , city );
			value.put( "area"     , name );
			break;
		case LAYER_NULL://热门出来城市
			city = name;
			System.out.println("city name:"+city);
			value.put( "city" , city );

			currSelCity = city ;



			break;
		}
		SearchResultView srv = (SearchResultView )AppEngine.getInstance().getMainFlipper().setCurrent( ITOViewBase.VIEW_SEARCH_RESULT );

		srv.init( value , SearchResultView.ST_SEARCHCOMMON                );

	}
	//---------------
	public void throwName( String name){

		// On the hot tab the list shown at LAYER_NULL already holds cities, so a tap there counts
		// as a city choice.
		if(isInHotCity&& currLayer == LAYER_NULL){
			currLayer = LAYER_CITY;
		}
		switch( currLayer  ){
		case LAYER_PROVINCE:
			currSelProvince = name;
			// The layer is raised before showCity runs so that showCity can raise it again for a
			// municipality.
			currLayer ++;
			showCity();
			break;
		case LAYER_CITY:			
			currSelCity = name;
			currLayer ++;
			// The area list replaces the list on the tab in use, looking the city up in the hot
			// data or in the chosen province.
			if( isInHotCity ){
				showArea( mHotCityList , lvHotList );
			}else{
				showArea( mProvinceAllCityList , lvAllList );
			}
			break;
		case LAYER_AREA:
			currSelArea = name;
			// Only the city goes into the search map; the picked area is kept just for the reset
			// check below.
			Map< String , String > value = new HashMap< String , String >();
			String city = currSelCity;
			value.put( "city" , city );
			SearchResultView v = (SearchResultView )AppEngine.getInstance().getMainFlipper().setCurrent( ITOViewBase.VIEW_SEARCH_RESULT );
			v.init( value , SearchResultView.ST_SEARCHCOMMON                );
			if( !isInHotCity ){
				// When province, city and area all share one name, the drill-down goes back to the
				// province layer with the picks cleared.
				if(  currSelProvince.equals( currSelCity ) ){//直辖市，省和城市同名
					if(  currSelCity.equals( currSelArea )   ){//这时，用户点击了本市行政区域，那应该直接flipper到searchview搜索中
						currLayer = LAYER_PROVINCE;
						currSelProvince = null;
						currSelCity     = null;
						currSelArea     = null;
					}
				}
			}
			break;
		}
	}
	private void showCity(){
		
		if( currSelProvince == null ){
			return ;
		}

		mProvinceAllCityList = Province.getCitysDataByProvince( currSelProvince ,mAllProvinceList );
		boolean isToCityOrToArea = true;
		// A province whose only city has its own name counts as a municipality. If its single area
		// also has that name, throwName at LAYER_AREA goes straight to search. If it has any other
		// number of areas, they are listed at once. A single area with a different name falls
		// through to the plain city list.
		if( mProvinceAllCityList != null && !mProvinceAllCityList.isEmpty() ){
			//直辖市或者只有一个市的情况下，省份名称现在是和城市名称是一样的
			if(  mProvinceAllCityList.size() == 1 ){
				City city = mProvinceAllCityList.get( 0 );
				currSelCity = city.getName();
				if(  currSelProvince != null && currSelCity.equals( currSelProvince ) ){//城市和省是一样的,就是直辖市
					List<Area> areas = City.getAreasDataByCity( currSelCity , mProvinceAllCityList );
					if( areas.size() == 1 ){//市下面就只有一个区，那就直接进到搜索
						if( areas.get( 0 ).getName().equals ( currSelCity ) ){
							currLayer = LAYER_AREA;
							throwName( areas.get( 0 ).getName() );
							isToCityOrToArea = false;
						}
					}else{
						currLayer = LAYER_AREA;
						showArea( mProvinceAllCityList , lvAllList );
						isToCityOrToArea = false;
					}
				}
			}
			if( isToCityOrToArea ){
				// City lists reuse the hot-city adapter, which is given this view as its listener.
				mCityAdapter = new HotCityListAdapter( getContext(), mProvinceAllCityList , this  );
				lvAllList.setAdapter( mCityAdapter );
			}

		}
		
	}
	private void showHotCity(){
		if( mHotAdapter != null && lvHotList != null ){
			lvHotList.setAdapter( mHotAdapter );
			// Puts back the hot city list and the layer that its taps expect.
			currLayer = LAYER_CITY;
		}
	}
	private void showArea( List<City> mProvinceAllCityList , ListView lvAllList ){
		if( currSelCity != null ){
			mCityAllAreaList = City.getAreasDataByCity( currSelCity , mProvinceAllCityList );
			// An empty or missing area list leaves the current adapter in place.
			if( mCityAllAreaList != null && !mCityAllAreaList.isEmpty() ){
				mAreaAdapter = new AreaListAdapter( getContext(), mCityAllAreaList , this );
				lvAllList.setAdapter( mAreaAdapter );
			}
		}
	}
	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void onViewPause() {
	}

	@Override
	public void onViewResume() {
		AppEngine.getInstance().getToolBar().setSelectedItem( ToolBar.ITEM_NONE );		
	}
	
	@Override
	public void onClick(View v) {
		switch( v.getId() ){
		case R.id.btnLocalSearch:
			AppEngine.getInstance().getMyLocationHelper().localSearch( null );
			break;
		case R.id.btnTabHotCity:
			switchTab( true );
			break;
		case R.id.btnTabAllCity:
			switchTab( false );
			break;
		case R.id.tvGPSLocation:{
			Object obj = tvGPSLocation.getTag();
			if( obj != null && obj instanceof String ){
				HomeView home = (HomeView )AppEngine.getInstance().getMainFlipper().setCurrent( ITOViewBase.VIEW_HOME                );
				home.onChangeCity( (String )obj );
			}
		}
			break;
		}
	}
	private void switchTab( boolean isInHot ){
		// Tapping the tab already shown does nothing, so its drill-down position is kept.
		if( isInHotCity != isInHot ){
			isInHotCity = isInHot;
			btnTabHotCity.setSelected( isInHotCity );
			btnTabAllCity.setSelected( !isInHotCity );
			lvHotList.setVisibility( isInHotCity ? VISIBLE : GONE );
			lvAllList.setVisibility( isInHotCity ? GONE : VISIBLE );
			if( isInHotCity ){
				mHotAdapter = new HotCityListAdapter(getContext(), mHotCityList , this );
				lvHotList.setAdapter( mHotAdapter );
				currLayer = LAYER_NULL;
			}else{
				// currLayer is set to LAYER_NULL just before the switch, so opening the all tab
				// lands on the province list.
				currLayer = LAYER_NULL;
				switch( currLayer  ){
				case LAYER_NULL:
				case LAYER_PROVINCE:
					showProvinceList();
					break;
				case LAYER_CITY:
					showCity();
					break;
				case LAYER_AREA:
					showArea( mProvinceAllCityList , this.lvAllList );
					break;
				}
			}
		}

	}
	private void showProvinceList(){
		// Stops a rebuild while deeper than provinces; the callers set currLayer to LAYER_NULL or
		// LAYER_PROVINCE first.
		if( currLayer > LAYER_PROVINCE ) return;
		currLayer = LAYER_PROVINCE;
		int size = AREA_FIRST_CHAR.length;
		List<Province> mTotalCityList =  new ArrayList<Province>() ;
		// Builds one flat list in which a Province named after a letter acts as a header. For
		// example, one province under A and two under B give [A, p1, B, p2, p3]. Letters with no
		// provinces get no header.
		for(int i = 0 ; i < size;i++){
			List<Province> mAllCityList	= Province.getPinyindata( AREA_FIRST_CHAR[i] , mAllProvinceList );
			
			if( mAllCityList != null && !mAllCityList.isEmpty() ){
				Province province = new Province();
				province.setName( AREA_FIRST_CHAR[i] );
				mTotalCityList.add( province );
				int len = mAllCityList.size();
				for( int j = 0;j < len ; j++ ){
					mTotalCityList.add( mAllCityList.get( j )  );
				}
			}
		}
		if( mTotalCityList != null && !mTotalCityList.isEmpty() ){
			mAllCityAdapter = new ProvinceListAdapter( getContext(), mTotalCityList , this );
			lvAllList.setAdapter( mAllCityAdapter );
		}
	}
	@Override
	public boolean onKeyBackPressed() {
		// The layer is lowered first and then checked: false hands the key to the caller when the
		// tab is already at its top list, and true means a shallower list was shown.
		currLayer--;
		if( isInHotCity ){
			// On the hot tab the top is LAYER_CITY, so back from the area list (2 to 1) shows the
			// hot cities again, while back from the city list (1 to 0) returns false.
			if( currLayer < LAYER_CITY ){
				return false;
			}
			switch( currLayer  ){
			case LAYER_CITY:
				showHotCity();
				break;
			}
		}else{
			if( currLayer < LAYER_PROVINCE ){
				return false;
			}
			switch( currLayer ){
			case LAYER_NULL:
			case LAYER_PROVINCE:
				showProvinceList();
				break;
			case LAYER_CITY:
				// A municipality skipped its city list, so back from its areas goes to the
				// provinces; the reset to LAYER_NULL is needed to pass the guard in
				// showProvinceList.
				if(  currSelCity.equals( currSelProvince ) ){//直辖市，省和城市同名
						currLayer = LAYER_NULL;
						showProvinceList();
				}else{
					showCity();
				}
				break;
			case LAYER_AREA:
				showArea( mProvinceAllCityList , this.lvAllList );
				break;
			}
		}

		return true;
	}

	@Override
	public void onOrientationChanged(int orientation) {
	}
}
