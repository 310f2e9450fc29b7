/*
 * Shows the store search result screen. init puts up a loading layout and sends the request for
 * the chosen search type, handleMessage applies the server's answers, and setResultView swaps in
 * the result layout, optionally behind a two-half flip animation. For a normal search, mStoreList
 * holds one Store per result on the server; these start as placeholders, and each page is filled
 * as its answer arrives. When a scroll stops on a placeholder, that page is requested. Sort,
 * filter and refresh clicks edit the shared mSearchParams map and resend it, while
 * mCurrentLoadType, set by the action that sent a request, tells handleMessage whether to build
 * the layout, replace the adapter or only redraw.
 */
package com.solnerix.reai.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.data.AdType;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.DistanceType;
import com.solnerix.reai.data.SearchStoreResult;
import com.solnerix.reai.data.ServerMsg;
import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.data.SportClass;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.anim.Rotate3dAnimation;
import com.solnerix.reai.ui.controls.ITOContextMenu;
import com.solnerix.reai.ui.controls.ResultAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 搜索结果界面
 */
public class SearchResultView extends ITOViewBase implements View.OnClickListener,OnScrollListener
{
	/** 每页显示数量 */
	public static final int PAGE_SIZE = 20;
	
	/**
	 * Keys of mSearchParams, and the whole map is passed to the request calls. init writes page
	 * and, by search type, either num or count to PAGE_SIZE; the sort and filter handlers write
	 * sort, distance, classes and activityid.
	 */
	public static final String SEARCH_PARAMS_AD = "activityid";
	public static final String SEARCH_PARAMS_AREA = "area";
	public static final String SEARCH_PARAMS_CITY = "city";
	public static final String SEARCH_PARAMS_DISTANCE = "distance";
	public static final String SEARCH_PARAMS_KEYWORDS = "keystr";
	public static final String SEARCH_PARAMS_LATITUDE = "lat";
	public static final String SEARCH_PARAMS_LONGTITUDE = "lon";
	public static final String SEARCH_PARAMS_PAGE = "page";
	public static final String SEARCH_PARAMS_PAGE_COUNT = "count";
	public static final String SEARCH_PARAMS_PAGE_NUM = "num";
	public static final String SEARCH_PARAMS_PROVINCE = "province";
	public static final String SEARCH_PARAMS_SORT = "sort";
	public static final String SEARCH_PARAMS_SPORT_TYPE = "classes";
	
	/** 搜索类型：更多列表 */
	public static final byte ST_SEARCHMORE = 0;
	
	/** 搜索类型：普通搜索 */
	public static final byte ST_SEARCHCOMMON = 1;
	
	/** 搜索类型：大棚车列表 */
	public static final byte ST_SEARCHDAPENGCHE = 2;
	
	/** 是否有滚动事件在进行 */
	public static boolean mIsListViewBusy = false;
	
	/** 商铺列表 */
	private final Vector<Store> mStoreList = new Vector<Store>();
	
	/** 进度对话框 */
	private ProgressDialog mProgressDialog;
	
	/** 加载动画 */
	private AnimationDrawable mLoadingAnimation;
	
	/** 当前搜索类型 */
	private byte mSearchType;
	
	/** 当前数据加载方式 */
	private byte mCurrentLoadType =LOAD_FIRST_GET;
	
	/** 当前排序类型 */
	private byte mCurrentSortType = SORT_DEFAULT;
	
	/** 当前搜索结果 */
	private SearchStoreResult mSearchResult;
	
	/** 当前页码 */
	private int mCurrentPage;
	
	/** 启动搜索结果界面的查询参数 */
	Map<String,String> mSearchParams;
	
	//以下为搜索结果部分
	/** 结果列表适配器 */
	private ResultAdapter resultAdapter;
	
	/** 标题文本控件 */
	private TextView tvTitle;
	
	/** 切换城市按钮 */
	private TextView btnChangeCity;
	
	/** 搜索关键字显示文本控件 */
	private TextView tvSearchTip;
	
	/** 定位显示图片控件 */
	private ImageView ivLocation;
	
	/** 默认排序点击区 */
	private LinearLayout llSortHot;
	
	/** 星级排序点击区 */
	private LinearLayout llSortStar;
	
	/** 距离排序点击区 */
	private LinearLayout llSortDistance;

	/** 项目排序点击区 */
	private LinearLayout llSortType;
	
	/** 活动筛选点击区 */
	private LinearLayout llSortAd;
	/** 最热排序点击区 */
	private LinearLayout llSortBestHot;
	/** 最新排序点击区 */
	private LinearLayout llSortBestNew;
	
	/** 补充TIP */
	private TextView tvTip;
	
	/** 主体内容列表 */
	private ListView lvMainList;
	
	private int type =0;
	
	/** 选择第一个活动时，无数据则改为请求大棚车列表 */
	private boolean isNoData = false;
	
	@Override
	public void onOrientationChanged(int orientation)
	{
	}
	
	public SearchResultView(Context context)
	{
		this(context, null);
	}

	public SearchResultView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Tags this view with VIEW_SEARCH_RESULT as its mViewId.
		mViewId=VIEW_SEARCH_RESULT;
	}
	
	/**
	 * 初始化
	 * @param key 要查询的关键字
	 * @param searchType 搜索类型
	 */
	public void init(Map<String,String> key,byte searchType)
	{
		mSearchType = searchType;
		
		
		// Clears whatever layout an earlier search left, so the loading layout inflated below is
		// the only child.
		removeAllViews();
		mCurrentLoadType =LOAD_FIRST_GET;
		mCurrentPage = 0;
		mStoreList.clear();
		mSearchParams = key;
		// The caller's map is kept and written to directly, so the page, size and sort entries
		// added here also remain in that map.
		mSearchParams.put(SEARCH_PARAMS_PAGE, String.valueOf(mCurrentPage));
		mInflater.inflate(R.layout.search_loading, this);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		// ST_SEARCHCOMMON and any unlisted type take the default branch; its place ahead of
		// ST_SEARCHDAPENGCHE does not change matching. ST_SEARCHMORE sends its page size as num,
		// the default search sends count with sort 0, and requestDaPengCheList takes no
		// parameters.
		switch(searchType){
		case ST_SEARCHMORE:
			tvTitle.setText("");
			tvTitle.setVisibility(View.GONE);
			mSearchParams.put(SEARCH_PARAMS_PAGE_NUM, String.valueOf(PAGE_SIZE));
			AppEngine.getInstance().getSendMessageHandle().requestNewStoreList(mSearchParams);
			break;
		default:
			mSearchParams.put(SEARCH_PARAMS_PAGE_COUNT, String.valueOf(PAGE_SIZE));
			mSearchParams.put(SEARCH_PARAMS_SORT, String.valueOf(0));//默认排序
			AppEngine.getInstance().getSendMessageHandle().sendSearchStore(mSearchParams, 0);
			break;
		case ST_SEARCHDAPENGCHE:
			AppEngine.getInstance().getSendMessageHandle().requestDaPengCheList();
			break;
		}
		

		// The loading layout may lack this image, in which case no drawable is kept and the
		// delayed start below does nothing.
		ImageView ivAnimLoading = (ImageView) findViewById(R.id.ivAnimLoading);
		if(ivAnimLoading != null){
			ivAnimLoading.setImageResource(R.anim.loading);
			mLoadingAnimation = (AnimationDrawable)ivAnimLoading.getDrawable();
		}
		// Started 100 ms later instead of here; the null check also covers setResultView having
		// already replaced the loading layout and cleared mLoadingAnimation by then.
		postDelayed(new Runnable() {
			
			public void run() {
				if(mLoadingAnimation != null)
					mLoadingAnimation.start();
			}
		}, 100);
	}
	
	/**
	 * 进入地图模式切换
	 * @param list 地图算好的点数据
	 * @param searchParams 输入参数
	 */
	public void changeFromMapSearch(List<Store> list, Map<String,String> searchParams)
	{
		// Copies the map view's parameters into this view's own map, creating it if init never
		// ran, so later edits by the sort handlers stay local. A null list keeps the stores
		// already held.
		if(mSearchParams == null) mSearchParams = new HashMap<String, String>();
		mSearchParams.clear();
		mSearchParams.putAll(searchParams);
		if(list != null){
			mStoreList.clear();
			mStoreList.addAll(list);
		}
		//补充数据分页信息
		mSearchResult = new SearchStoreResult(mStoreList.size(), mStoreList);
		// setResultView is called directly here, so there is no flip animation and loadGoodsImages
		// is not called.
		mCurrentLoadType =LOAD_FIRST_GET;
		setResultView();
	}
	
	/**
	 * Applies server messages: -1002 carries a search or list result, -1020 the ST_SEARCHDAPENGCHE
	 * list, -1000 only redraws the rows and -101 only closes the progress dialog. For results,
	 * mCurrentLoadType picks how the view is updated and is then reset to LOAD_INVALIDED.
	 */
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case -1002:
			// A -1002 answer switches any type but ST_SEARCHMORE to ST_SEARCHCOMMON,
			// ST_SEARCHDAPENGCHE included, which changes what refresh and paging send next.
			if (mSearchType != ST_SEARCHMORE)
				mSearchType =ST_SEARCHCOMMON;
			// The operation record falls back to a nanoTime string when there is no uin. Results
			// are applied only in the foreground, but the record is sent either way.
			if (AppEngine.getInstance().getUin() != null && !AppEngine.getInstance().getUin().equals(""))
			{
				AppEngine.getInstance().getSendMessageHandle().sendRecordOperate(6000342,
						AppEngine.getInstance().getUin());
			}
			else
			{
				AppEngine.getInstance().getSendMessageHandle().sendRecordOperate(6000342,
						System.nanoTime() + "");
			}
			// Results that arrive while the view is not in the foreground are dropped, and
			// mCurrentLoadType keeps its value.
			if (mViewStatus == STATUS_FOREGROUND)
			{
				if (msg.obj instanceof ServerMsg)
				{

					ServerMsg sm = (ServerMsg) msg.obj;
					Log.i("result:",sm.getResult() + "");
					// A -100 result is handled as no stores found, as the tip text set below
					// shows.
					if (sm.getResult() == -100)
					{
						// isNoData is set only by choosing entry 1 of the activity filter, and the
						// empty answer is replaced by a request for the ST_SEARCHDAPENGCHE list.
						// The break leaves the switch, so the progress dialog stays up until the
						// -1020 answer removes it.
						if(isNoData){
							AppEngine.getInstance().getSendMessageHandle().requestDaPengCheList();
							isNoData =false;
							break;
						}
						// 商铺暂无数据！
						if(tvTip != null ){
							tvTip.setText(R.string.search_nodata2);
							((View)tvTip.getParent()).setVisibility(View.VISIBLE);
							tvSearchTip.setVisibility(View.GONE);
							lvMainList.setVisibility(View.GONE);
						}else{
							initSearchResult();
						}
					}
					//不论如何都要把进度条去掉
					removeProgressDialog();
					// Until a new request sets the load type again, a later
					// result matches none of the load branches.
					mCurrentLoadType = LOAD_INVALIDED;
				}
				else if (msg.obj instanceof SearchStoreResult)
				{
					SearchStoreResult searchResult = (SearchStoreResult) msg.obj;
					Tools.debug("mCurrentLoadType:" + mCurrentLoadType);
					mSearchResult = searchResult;
					// Results came, so a later empty answer shows the no-data tip.
					isNoData = false;
					// The first result sizes the list to mTotalResults placeholder stores, so the
					// ListView can scroll over every row before its page is loaded.
					// onScrollStateChanged takes a row with a negative id as not yet loaded.
					if(mStoreList.size() == 0){
						for(int i=0,len = searchResult.mTotalResults; i<len; i++){
							mStoreList.add(new Store());
						}
					}else{
						// After a sort or filter change, the placeholders are rebuilt only when
						// the list size differs from the new total. Otherwise every existing
						// entry is reset in place and refilled below.
						if(mCurrentLoadType == LOAD_FOR_NEW_SORT){
							if(mStoreList.size() != searchResult.mTotalResults){
								mStoreList.clear();
								for(int i=0,len = searchResult.mTotalResults; i<len; i++){
									mStoreList.add(new Store());
								}
							}else{
								for(int i=0,len = mStoreList.size(); i<len; i++){
									mStoreList.elementAt(i).reset();
								}
							}
						}
					}
					// Maps mCurrentPage to the slice this answer fills. Pages 0 and 1 both fill
					// indices 0 to 19, while page 3 fills 40 to 59 from the answer's entries 0 to
					// 19. Indices past the list or past the entries returned are skipped, so a
					// short last page fills only what came back.
					int currPage = 0;
					if(mCurrentPage >1){
						currPage = mCurrentPage-1;
					}
					for(int i=currPage*PAGE_SIZE,no = 0, len = currPage*PAGE_SIZE+PAGE_SIZE; i<len; i++,no++){
						int size = searchResult.mStoreList.size();
						if(i < mStoreList.size() && no < size)
							mStoreList.elementAt(i).reset(searchResult.mStoreList.get(no));
					}
		
					// A page load keeps the adapter and only redraws. Under LOAD_INVALIDED none of
					// these branches runs, so the slice above is filled but not redrawn here.
					if(mCurrentLoadType == LOAD_FOR_NEW_PAGE)
					{
						((ResultAdapter)lvMainList.getAdapter()).notifyDataSetChanged();
			
		
						((View)tvTip.getParent()).setVisibility(View.GONE);
						if(mSearchType != ST_SEARCHMORE)
							tvSearchTip.setVisibility(View.VISIBLE);
						lvMainList.setVisibility(View.VISIBLE);
						removeProgressDialog();
						
						// Fetches images only for the stores of this answer, that is, the page
						// just received.
						loadGoodsImages();
					}
					else if(mCurrentLoadType == LOAD_FIRST_GET)
					{
						initSearchResult();
					}
					else if(mCurrentLoadType == LOAD_FOR_NEW_SORT)
					{
						resultAdapter = new ResultAdapter(getContext(),mStoreList);
						lvMainList.setAdapter(resultAdapter);
						
						resultAdapter.notifyDataSetChanged();

						((View)tvTip.getParent()).setVisibility(View.GONE);
						if(mSearchType != ST_SEARCHMORE)
							tvSearchTip.setVisibility(View.VISIBLE);
						lvMainList.setVisibility(View.VISIBLE);
						removeProgressDialog();
						
						loadGoodsImages();
					}
					
					mCurrentLoadType = LOAD_INVALIDED;
					
					// tvSearchTip is null while the flip from initSearchResult has not yet swapped
					// in the result layout; setResultView then writes the tip itself when stores
					// are held.
					if(tvSearchTip != null ){
						setSearchKeyTip();
					}
					
					// Covers the first-load and LOAD_INVALIDED paths, which do not close the
					// dialog above.
					removeProgressDialog();
				}
	
			}
	
			break;
		case -1000:
			// Only redraws rows from data already held, and only once the result layout and its
			// adapter exist.
			if(mViewStatus == STATUS_FOREGROUND  && lvMainList != null && lvMainList.getAdapter() != null)
				((ResultAdapter)lvMainList.getAdapter()).notifyDataSetChanged();
			break;
		case -101:
			removeProgressDialog();
			break;
		case -1020:
				// This answer switches the view to ST_SEARCHDAPENGCHE whatever type it had, so a
				// later refresh calls requestDaPengCheList.
				mSearchType = ST_SEARCHDAPENGCHE;
				removeProgressDialog();
				if (msg.obj instanceof ServerMsg)
				{
					ServerMsg sm = (ServerMsg)msg.obj;
					if (sm.getResult() == -100)
					{
						// 商铺暂无数据！
						if (tvTip != null)
						{
							tvTip.setText(R.string.search_nodata2);
							((View) tvTip.getParent()).setVisibility(View.VISIBLE);
							tvSearchTip.setVisibility(View.GONE);
							lvMainList.setVisibility(View.GONE);
						}
						else
						{
							initSearchResult();
						}
					
					}
					// 不论如何都要把进度条去掉
					removeProgressDialog();
					mCurrentLoadType = LOAD_INVALIDED;
				}
				else if (msg.obj instanceof SearchStoreResult)
				{
					SearchStoreResult searchResult = (SearchStoreResult)msg.obj;
					Tools.debug("mCurrentLoadType:" + mCurrentLoadType);
					mSearchResult = searchResult;
					// Unlike -1002, the list is replaced by the returned stores themselves, with
					// no placeholders, so the whole list arrives in one answer. Reading
					// mTotalResults entries requires the answer to hold at least that many.
					if (mStoreList != null && mStoreList.size() > 0)
					{
						mStoreList.removeAllElements();
					}
					for (int i = 0; i < mSearchResult.mTotalResults; i++)
					{
						mStoreList.add(mSearchResult.mStoreList.get(i));
					}
					if (mCurrentLoadType == LOAD_FOR_NEW_PAGE)
					{
						((ResultAdapter)lvMainList.getAdapter()).notifyDataSetChanged();

						((View) tvTip.getParent()).setVisibility(View.GONE);
						// The keyword tip stays hidden for this list, though its text is still set
						// below.
						tvSearchTip.setVisibility(View.GONE);
						lvMainList.setVisibility(View.VISIBLE);
						removeProgressDialog();

						loadGoodsImages();
					}
					else if (mCurrentLoadType == LOAD_FIRST_GET)
					{
						initSearchResult();
					}
					else if (mCurrentLoadType == LOAD_FOR_NEW_SORT)
					{
						resultAdapter = new ResultAdapter(getContext(), mStoreList);
						lvMainList.setAdapter(resultAdapter);

						resultAdapter.notifyDataSetChanged();

						((View) tvTip.getParent()).setVisibility(View.GONE);
						tvSearchTip.setVisibility(View.GONE);
						lvMainList.setVisibility(View.VISIBLE);
						removeProgressDialog();

						loadGoodsImages();
					}

					mCurrentLoadType = LOAD_INVALIDED;

					if (tvSearchTip != null)
					{
						setSearchKeyTip();
					}

				}

				break;
			default:
				{
					Toast.makeText(getContext(), "动作值:" + msg.what, Toast.LENGTH_LONG);
				}
				break;
		}
	}
	
	/**
	 * With the animation setting on, the view turns from 0 to 90, SwapViews replaces the layout
	 * and turns it from 270 to 360, and images load when that ends. With the setting off, the
	 * layout is replaced and images load at once.
	 */
	private void initSearchResult(){
		if(SettingDataManager.loadAnimSwitch(getContext())){
			applyRotation(getWidth() / 2, 0, 90);
		}else{
			setResultView();
			loadGoodsImages();
		}
	}
	
	/**
	 * Links the first half of the flip to SwapViews: at its end, the swap is posted to the view's
	 * message queue instead of running inside the animation callback.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		
	    private final int mPosition;
	    
        private DisplayNextView(int position) {
            mPosition = position;
        }

		public void onAnimationEnd(Animation animation) {
            post(new SwapViews(mPosition));
		}

		public void onAnimationStart(Animation animation) {}
		public void onAnimationRepeat(Animation animation) {}
	}
    
    /**
     * Runs the first half of the flip about the view's centre for 500 ms on an accelerating curve.
     * setFillAfter holds the end pose until SwapViews starts the second half; position is only
     * passed on to DisplayNextView.
     */
    private void applyRotation(int position, float start, float end) {
        // Find the center of the container
        final float centerX = getWidth() / 2.0f;
        final float centerY = getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position));

        startAnimation(rotation);
    }
    
	public void onViewPause(){
	}

	/**
	 * Clears the toolbar's selected item each time this screen comes back.
	 */
	public void onViewResume(){
		AppEngine.getInstance().getToolBar().setSelectedItem(ToolBar.ITEM_NONE);
	}
	
	/**
	 * Second half of the flip: it builds the result layout while the view is turned away, then
	 * runs 270 to 360 on a decelerating curve and loads images once the view faces front again.
	 */
	private final class SwapViews implements Runnable {
		
        private final int mPosition;

        public SwapViews(int position) {
            mPosition = position;
        }

        public void run() {
            setResultView();

            // Post the new animation to application the result
            final float centerX = getWidth() / 2.0f;
            final float centerY = getHeight() / 2.0f;
            final Rotate3dAnimation rotation =
            		new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            rotation.setAnimationListener(new Animation.AnimationListener() {
				
				public void onAnimationStart(Animation animation) {
					
				}
				
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				public void onAnimationEnd(Animation animation) {
					loadGoodsImages();
				}
			});

            startAnimation(rotation);
        }
    }
	
	/**
	 * Builds the result layout from mStoreList and mSearchParams. mSearchParams must be set, and
	 * mSearchResult too when stores are held, since setSearchKeyTip reads its total.
	 */
	private void setResultView(){
		// Clearing the drawable makes the delayed start posted by init do nothing if it runs after
		// this.
		mLoadingAnimation = null;
		removeAllViews();
		mInflater.inflate(R.layout.search_result, this);
		
		ImageView ivRefresh = (ImageView)((RelativeLayout)findViewById(R.id.titlebar)).findViewById(R.id.ivRefresh);
		ivRefresh.setOnClickListener(this);
		
		tvSearchTip = (TextView)findViewById(R.id.tvSearchTip);
		
		// The ST_SEARCHMORE and ST_SEARCHDAPENGCHE lists hide the title, the main sort bar and the
		// keyword tip. ST_SEARCHMORE shows its own two-tab bar with ivSortHot marked, matching the
		// requestNewStoreList call made by init.
		if(mSearchType == ST_SEARCHMORE || mSearchType == ST_SEARCHDAPENGCHE)
		{
			tvTitle = (TextView) ((RelativeLayout) findViewById(R.id.titlebar)).findViewById(R.id.tvTitle);
			tvTitle.setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.sortarea)).setVisibility(View.GONE);
			if(mSearchType == ST_SEARCHMORE){
				LinearLayout ll2 = ((LinearLayout)findViewById(R.id.sortareasm));
				ll2.setVisibility(View.VISIBLE);
				llSortBestHot = (LinearLayout)ll2.findViewById(R.id.llSortBestHot);
				llSortBestHot.setOnClickListener(this);
				llSortBestNew = (LinearLayout)ll2.findViewById(R.id.llSortBestNew);
				llSortBestNew.setOnClickListener(this);
				
				((ImageView)ll2.findViewById(R.id.ivSortHot)).setSelected(true);
				((ImageView)ll2.findViewById(R.id.ivSortStar)).setSelected(false);
			}
			tvSearchTip.setVisibility(View.GONE);
		}else{
			((ImageView)findViewById(R.id.ivSortHot)).setSelected(true);
			((ImageView)findViewById(R.id.ivSortStar)).setSelected(false);
		}
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		btnChangeCity = (TextView) findViewById(R.id.btnChangeCity);
		btnChangeCity.setOnClickListener(this);
		
		tvSearchTip = (TextView)findViewById(R.id.tvSearchTip);
		
		ivLocation = (ImageView) findViewById(R.id.ivLocation);
		ivLocation.setOnClickListener(this);
		
		llSortHot = (LinearLayout) findViewById(R.id.llSortHot);
		llSortHot.setOnClickListener(this);
		
		llSortStar = (LinearLayout) findViewById(R.id.llSortStar);
		llSortStar.setOnClickListener(this);
		
		llSortDistance = (LinearLayout) findViewById(R.id.llSortDistance);
		llSortDistance.setOnClickListener(this);
		
		llSortType = (LinearLayout) findViewById(R.id.llSortType);
		llSortType.setOnClickListener(this);
		
		llSortAd = (LinearLayout) findViewById(R.id.llSortAd);
		llSortAd.setOnClickListener(this);
		
		findViewById(R.id.btnCreatStore).setOnClickListener(this);

		
		lvMainList = (ListView) findViewById(R.id.lvMainList);
		lvMainList.setOnScrollListener(this);
		tvTip = (TextView)findViewById(R.id.tvTip);
		
		String currentCity = AppEngine.getInstance().getMyLocationHelper().getCurrentCityName(false);
		
		boolean isLocalSearch = false;
		// A search is local only when its city equals the current city name, which must not be
		// blank, and a longitude is known. Searching CityA while located in CityA at a non-zero
		// longitude shows the distance sort and the city row; a longitude of 0 is read as not
		// located and hides them.
		if(mSearchParams.containsKey(SEARCH_PARAMS_CITY)){
			String searchCity = mSearchParams.get(SEARCH_PARAMS_CITY);
			if(searchCity != null && currentCity.trim().length() != 0 
					&& currentCity.equals(searchCity)){
				isLocalSearch = true;
			}
		}
		
		if(isLocalSearch){
			isLocalSearch= AppEngine.getInstance().getMyLocationHelper().getCurrentLongtitude() != 0;
		}
		
		//本地搜索且已定位才可以距离排序
		if (isLocalSearch){
			llSortDistance.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvCity)).setText(currentCity);
			findViewById(R.id.llCity).setVisibility(View.VISIBLE);
			tvTitle.setVisibility(View.GONE);
		}
		else{
			llSortDistance.setVisibility(View.GONE);
			findViewById(R.id.llCity).setVisibility(View.GONE);
		}
		
		// With no stores, the list is hidden and the tip names the keyword, or the searched city
		// when there is no keyword.
		if (mStoreList.size() == 0){
			lvMainList.setVisibility(View.GONE);
			
			tvSearchTip.setVisibility(View.GONE);
			
			((View)tvTip.getParent()).setVisibility(View.VISIBLE);
			
			String key = mSearchParams.get(SEARCH_PARAMS_KEYWORDS);
			if(key != null && key.length() != 0){
				tvTip.setText(getContext().getString(R.string.search_nodata, key));
			}else{
				key = mSearchParams.get(SEARCH_PARAMS_CITY);
				tvTip.setText(getContext().getString(R.string.search_nodata, key));
			}
		}else{
			lvMainList.setVisibility(View.VISIBLE);
			((View)tvTip.getParent()).setVisibility(View.GONE);
			
			// A fresh adapter over mStoreList replaces any earlier one, along with the keyword
			// tip.
			resultAdapter = new ResultAdapter(getContext(),mStoreList);
			lvMainList.setAdapter(resultAdapter);
			
			resultAdapter.notifyDataSetChanged();

			setSearchKeyTip();
		}
	}
	
	/**
	 * 设置详细搜索的关键字TIP
	 *
	 */
	private void setSearchKeyTip(){
		// Builds the tip as the search_key_tip text, then the bracketed filters, then the
		// search_count text with the total. With keyword swim and city CityA, the brackets hold
		// CityA; with no keyword, city CityA and area North, the main part reads CityA,North and
		// the brackets stay empty unless filters are set.
		String key = mSearchParams.get(SEARCH_PARAMS_KEYWORDS);
		StringBuffer sb = new StringBuffer();
		if(key == null){
			key = mSearchParams.get(SEARCH_PARAMS_CITY);
			if (mSearchParams.get(SEARCH_PARAMS_AREA) != null){
				key += "," + mSearchParams.get(SEARCH_PARAMS_AREA);
			}
		}else{
			sb.append(mSearchParams.get(SEARCH_PARAMS_CITY)+"  ");
			if (mSearchParams.get(SEARCH_PARAMS_AREA) != null){
				sb.append("," + mSearchParams.get(SEARCH_PARAMS_AREA)+"  ");
			}
		}
		
		String main = getContext().getString(R.string.search_key_tip, key);

		// A value that fails to parse, or any exception from the lookup, only leaves this part out
		// of the brackets.
		if(mSearchParams.containsKey(SEARCH_PARAMS_DISTANCE)){
			try{
				int distance = Integer.valueOf(mSearchParams.get(SEARCH_PARAMS_DISTANCE));
				sb.append(DistanceType.getDistanceNameById(distance)+"  ");
			}catch (Exception e) {
			}
		}
		
		if(mSearchParams.containsKey(SEARCH_PARAMS_SPORT_TYPE)){
			try{
				int classes = Integer.valueOf(mSearchParams.get(SEARCH_PARAMS_SPORT_TYPE));
				String name = SportClass.getSportNameById(classes);
				// A sport id with no name is shown as the all-classes entry.
				if(name == null){
					name = getContext().getString(R.string.class_all);
				}
				sb.append(name + "  ");
			}catch (Exception e) {
			}
		}
		
		if(mSearchParams.containsKey(SEARCH_PARAMS_AD)){
			try{
				int ad = Integer.valueOf(mSearchParams.get(SEARCH_PARAMS_AD));
				String name = AdType.getAdNameById(ad);
				sb.append(name + "  ");
			}catch (Exception e) {
			}
		}
		
		// trim drops the two spaces after the last part before the closing bracket.
		if(sb.length() > 0)
			main += "[" + sb.toString().trim() + "]"; 
		// mSearchResult must be non-null here.
		main += getContext().getString(R.string.search_count, mSearchResult.mTotalResults);
		tvSearchTip.setText(main);
	}
	
	/** 需要刷新数据判断 */
	private static final byte LOAD_INVALIDED =-1;
	
	/** 不知道数据怎么加载的 */
	private static final byte LOAD_FOR_UNKNOWN =0;
	
	/** 切换排序获取数据 */
	private static final byte LOAD_FOR_NEW_SORT = 1;
	
	/** 初次获取数据 */
	private static final byte LOAD_FIRST_GET = 2;
	
	/** 切换页码获取数据 */
	private static final byte LOAD_FOR_NEW_PAGE = 3;
	
	//排序规则类型

	/** 默认排序 */
	public static final byte SORT_DEFAULT = 1;
	
	/** 好评排序 */
	public static final byte SORT_HOT_DESC = 2;
	
	/** 扩展排序1 */
	public static final byte SORT_STAR_DESC = 3;


	@Override
	public boolean onKeyBackPressed()
	{
		return false;
	}
	
	private byte mcurrentLoadType =LOAD_FIRST_GET;
	/**
	 * The sort, filter and refresh handlers set the parameters, reset mCurrentPage to 0 so paging
	 * starts over, and mark the load as LOAD_FOR_NEW_SORT. handleMessage then rebuilds the adapter
	 * from the answer.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.ivRefresh:
				{
					// Refresh reloads from the first page, as a sort or filter change does.
					mCurrentPage = 0;
					// ST_SEARCHMORE reloads whichever list the marked tab shows: ivSortHot marked
					// means the requestNewStoreList list, otherwise the requestBestHotStoreList
					// list.
					switch(mSearchType){
					case ST_SEARCHMORE:
						ImageView ivSortHot = (ImageView) ((LinearLayout) findViewById(R.id.sortareasm))
								.findViewById(R.id.ivSortHot);
						if(ivSortHot.isSelected()){
							refreshSearchParams();
							mCurrentSortType = SORT_HOT_DESC;
							mCurrentLoadType =LOAD_FOR_NEW_SORT;
							AppEngine.getInstance().getSendMessageHandle().requestNewStoreList(mSearchParams);
						}else{
							refreshSearchParams();
							mSearchParams.put(SEARCH_PARAMS_PAGE, String.valueOf(mCurrentPage));
							mCurrentSortType = SORT_STAR_DESC;
							mCurrentLoadType =LOAD_FOR_NEW_SORT;
							AppEngine.getInstance().getSendMessageHandle().requestBestHotStoreList(mSearchParams);
						}
						showProgressDialog(R.string.update_data_loading);
						break;
					// ST_SEARCHCOMMON resends the current parameters with page 0;
					// ST_SEARCHDAPENGCHE requests its list again with no parameters.
					case ST_SEARCHCOMMON:
						showProgressDialog(R.string.update_data_loading);
						refreshSearchParams();
						mCurrentLoadType = LOAD_FOR_NEW_SORT;
						AppEngine.getInstance().getSendMessageHandle().sendSearchStore(mSearchParams, 0);
						break;
					case ST_SEARCHDAPENGCHE:
						showProgressDialog(R.string.update_data_loading);
						mCurrentLoadType = LOAD_FOR_NEW_SORT;
						AppEngine.getInstance().getSendMessageHandle().requestDaPengCheList();
						break;
					}
				}
				break;
			case R.id.ivLocation:
				{
					
					// Switches to the map view and, if it is a MapSearchView, passes it a separate
					// Vector copy of the stores, the searched city and the sport class id. A
					// missing or non-numeric class id makes Integer.valueOf throw, which leaves 0.
					ITOViewBase view = AppEngine.getInstance().getMainFlipper().setCurrent(VIEW_MAP_SEARCH);
					if(view != null && view instanceof MapSearchView){
						List<Store> storeList = new Vector<Store>();
						storeList.addAll(mStoreList);
						int classes = 0;
						try{
							classes = Integer.valueOf(mSearchParams.get(SEARCH_PARAMS_SPORT_TYPE));
						}catch (Exception e) {
						}
						((MapSearchView) view).initMapSearch(storeList, mSearchParams.get(SEARCH_PARAMS_CITY), classes);
						if (mStoreList != null)
							mStoreList.size();
					}
				}
				break;
			case R.id.btnChangeCity:
				{
					AppEngine.getInstance().getMainFlipper().setCurrent(VIEW_CITY_LIST);
				}
				break;
			case R.id.llSortHot:
				{
					// The icons change only when the tab changes, but the request is sent even
					// when the same tab is pressed again. Sort 0 here and 1 for the star tab are
					// the values sent.
					if (mCurrentSortType != SORT_HOT_DESC)
					{
						((ImageView) findViewById(R.id.ivSortHot)).setSelected(true);
						((ImageView) findViewById(R.id.ivSortStar)).setSelected(false);
					}
					if(mSearchParams.containsKey(SEARCH_PARAMS_SORT)){
						mSearchParams.remove(SEARCH_PARAMS_SORT);
					}
					mSearchParams.put(SEARCH_PARAMS_SORT, "0");
					mCurrentPage = 0;
					refreshSearchParams();
					mCurrentSortType = SORT_HOT_DESC;
					mCurrentLoadType =LOAD_FOR_NEW_SORT;
					AppEngine.getInstance().getSendMessageHandle().sendSearchStore(mSearchParams, 0);
					
					showProgressDialog(R.string.update_data_loading);
					}
				break;
			case R.id.llSortStar:
				{

					if (mCurrentSortType != SORT_STAR_DESC){
						((ImageView) findViewById(R.id.ivSortHot)).setSelected(false);
						((ImageView) findViewById(R.id.ivSortStar)).setSelected(true);
					}
					if(mSearchParams.containsKey(SEARCH_PARAMS_SORT)){
						mSearchParams.remove(SEARCH_PARAMS_SORT);
					}
					mSearchParams.put(SEARCH_PARAMS_SORT, "1");
					mCurrentPage = 0;
					refreshSearchParams();
					mSearchParams.put(SEARCH_PARAMS_PAGE, String.valueOf(mCurrentPage));
					AppEngine.getInstance().getSendMessageHandle().sendSearchStore(mSearchParams, 0);
					showProgressDialog(R.string.update_data_loading);
					mCurrentSortType = SORT_STAR_DESC;
					mCurrentLoadType =LOAD_FOR_NEW_SORT;
				}
				break;
			case R.id.llSortDistance:
				{
						((ImageView) findViewById(R.id.ivSortDistance)).setImageLevel(1);
						
						final String[] DISTANCE_NAME_LIST = DistanceType.getDistanceNameListAndAll();
						ITOContextMenu icm = new ITOContextMenu(getContext(), 
								getContext().getString(R.string.sort_distance),
								DISTANCE_NAME_LIST, new ITOContextMenu.CallBack(){
								
								public void onClickItem(int itemIndex)
								{
									if(mSearchParams.containsKey(SEARCH_PARAMS_DISTANCE)){
										mSearchParams.remove(SEARCH_PARAMS_DISTANCE);
									}
									// Entry 0 removes the distance filter. Any other entry maps
									// its name back to an id, and a negative id also leaves the
									// filter removed.
									if(itemIndex > 0){
										int id = DistanceType.getDistanceIdByName(DISTANCE_NAME_LIST[itemIndex]);
										if(id >= 0)
											mSearchParams.put(SEARCH_PARAMS_DISTANCE, "" + id);
									}
									mCurrentPage = 0;
									refreshSearchParams();
							
									mCurrentLoadType = LOAD_FOR_NEW_SORT;
									AppEngine.getInstance().getSendMessageHandle().sendSearchStore(mSearchParams, 0);
									showProgressDialog(R.string.update_data_loading);
								}
						});
						icm.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							public void onDismiss(DialogInterface dialog) {
								((ImageView) findViewById(R.id.ivSortDistance)).setImageLevel(0);
							}
						});
						icm.show();
				}
				break;
			case R.id.llSortType:
				{
					((ImageView) findViewById(R.id.ivSortType)).setImageLevel(1);
					final String[] sportTypes = SportClass.getSportNameListAndAll();
					ITOContextMenu icm = new ITOContextMenu(getContext(), 
							getContext().getString(R.string.sort_type),
							sportTypes, new ITOContextMenu.CallBack(){
							
							public void onClickItem(int itemIndex)
							{
								// Entry 0 removes the sport filter; other entries store the id
								// found for that name.
								if(itemIndex >= 0 && itemIndex < sportTypes.length){
									if(mSearchParams.containsKey(SEARCH_PARAMS_SPORT_TYPE)){
										mSearchParams.remove(SEARCH_PARAMS_SPORT_TYPE);
									}
									if(itemIndex != 0)
										mSearchParams.put(SEARCH_PARAMS_SPORT_TYPE, "" + SportClass.getSportIdByName(sportTypes[itemIndex]));
									mCurrentPage = 0;
									refreshSearchParams();
								
									mCurrentLoadType = LOAD_FOR_NEW_SORT;
									AppEngine.getInstance().getSendMessageHandle().sendSearchStore(mSearchParams, 0);
									showProgressDialog(R.string.update_data_loading);
								}
							}
					});
					icm.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						public void onDismiss(DialogInterface dialog) {
							((ImageView) findViewById(R.id.ivSortType)).setImageLevel(0);
						}
					});
					icm.show();
				}
				break;
			case R.id.llSortAd:
				{
					((ImageView) findViewById(R.id.ivSortAd)).setImageLevel(1);
					final String[] adTypes = AdType.getAdNameListAndAll();
					ITOContextMenu icm = new ITOContextMenu(getContext(), 
							getContext().getString(R.string.sort_ad),
							adTypes, new ITOContextMenu.CallBack(){
							
							public void onClickItem(int itemIndex)
							{
								if(itemIndex >= 0 && itemIndex < adTypes.length){
									if(mSearchParams.containsKey(SEARCH_PARAMS_AD)){
										mSearchParams.remove(SEARCH_PARAMS_AD);
									}
									// Entry 1 also sets isNoData, so an empty answer to this
									// filter is replaced by the ST_SEARCHDAPENGCHE list in
									// handleMessage; any answer with stores clears the flag.
									if(itemIndex != 0){
										if (itemIndex ==1)
										{
											isNoData =true;
										}
										mSearchParams.put(SEARCH_PARAMS_AD, "" + AdType.getAdIdByName(adTypes[itemIndex]));
									}
									mCurrentPage = 0;
									refreshSearchParams();
								
									mCurrentLoadType = LOAD_FOR_NEW_SORT;
									AppEngine.getInstance().getSendMessageHandle().sendSearchStore(mSearchParams, 0);
									showProgressDialog(R.string.update_data_loading);
								}
							}
					});
					icm.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						public void onDismiss(DialogInterface dialog) {
							((ImageView) findViewById(R.id.ivSortAd)).setImageLevel(0);
						}
					});
					icm.show();
				}
				break;
			case R.id.llSortBestNew:
			{
					// In the ST_SEARCHMORE bar, this tab marks ivSortHot and loads
					// requestNewStoreList. Pressing it while mCurrentSortType is already
					// SORT_HOT_DESC does nothing.
					if(mCurrentSortType != SORT_HOT_DESC){
						LinearLayout ll = (LinearLayout) findViewById(R.id.sortareasm);
						((ImageView)ll.findViewById(R.id.ivSortHot)).setSelected(true);
						((ImageView)ll.findViewById(R.id.ivSortStar)).setSelected(false);
						
						mCurrentPage = 0;
						refreshSearchParams();
						mCurrentSortType = SORT_HOT_DESC;
						mCurrentLoadType =LOAD_FOR_NEW_SORT;
						AppEngine.getInstance().getSendMessageHandle().requestNewStoreList(mSearchParams);
						showProgressDialog(R.string.update_data_loading);
					}
			}
			break;
		case R.id.llSortBestHot:
			{
				// This tab marks ivSortStar and loads requestBestHotStoreList, the same pairing
				// refresh and paging use.
				if(mCurrentSortType != SORT_STAR_DESC){
					LinearLayout ll = (LinearLayout) findViewById(R.id.sortareasm);
					((ImageView)ll.findViewById(R.id.ivSortHot)).setSelected(false);
					((ImageView)ll.findViewById(R.id.ivSortStar)).setSelected(true);
					mCurrentPage = 0;
					refreshSearchParams();
					mSearchParams.put(SEARCH_PARAMS_PAGE, String.valueOf(mCurrentPage));
					mCurrentSortType = SORT_STAR_DESC;
					mCurrentLoadType =LOAD_FOR_NEW_SORT;
					AppEngine.getInstance().getSendMessageHandle().requestBestHotStoreList(mSearchParams);
					showProgressDialog(R.string.update_data_loading);
				}
			}
			break;
		case R.id.btnCreatStore:
			// When not logged in, only records VIEW_CREATE_STORE through setViewId instead of
			// switching to it.
			if (AppEngine.getInstance().getLoginHelper().isLogin(true))
				AppEngine.getInstance().getMainFlipper().setCurrent(VIEW_CREATE_STORE);
			else
				AppEngine.getInstance().setViewId(VIEW_CREATE_STORE);
			break;
		default:
			break;
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * mIsListViewBusy is public and static, so every instance shares it and other classes can read
	 * it while a drag or fling is in progress. Both of those states also clear the adapter's
	 * selected row.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState){
		switch(scrollState){
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:	//滚动事件正在进行
				mIsListViewBusy = true;
				if(resultAdapter != null)
						resultAdapter.setSelectedRow(null);
				break;
			case OnScrollListener.SCROLL_STATE_FLING:			//滚动中松手
				mIsListViewBusy = true;
				if(resultAdapter != null)
						resultAdapter.setSelectedRow(null);
		        break;
			case OnScrollListener.SCROLL_STATE_IDLE:
		    		mIsListViewBusy = false;
		    		//检索当前可视范围内，没有内容的ID
		    		//根据这些ID，判断出当前位于第几页，下载第几页
		    		int fvp = lvMainList.getFirstVisiblePosition();
		    		Tools.debug("fvp:" + fvp);
		    		// When scrolling stops, the first placeholder among the visible rows decides
		    		// which page to load. With first visible row 38, 5 rows shown and row 40
		    		// empty, the page is 40/20+1 = 3, and handleMessage fills rows 40 to 59. If
		    		// every visible row is loaded, nothing is sent.
		    		if(mStoreList.size() > fvp){
			    		int screenRowNum = lvMainList.getChildCount();
				    	int emptyItemIndex = -1;
				    	for(int i=fvp, len = fvp + screenRowNum; i<len; i++){
				    		if(mStoreList.elementAt(i).getId()<0){
				    			emptyItemIndex = i;
				    			break;
				    		}
				    	}
				    	if(emptyItemIndex > -1){
				    		mCurrentPage = emptyItemIndex/PAGE_SIZE + 1;
							switch(mSearchType){
								case ST_SEARCHMORE:
									mSearchParams.put(SEARCH_PARAMS_PAGE, String.valueOf(mCurrentPage));
									// The page comes from the list of the selected tab, as refresh picks it.
									if(((ImageView)findViewById(R.id.sortareasm).findViewById(R.id.ivSortHot)).isSelected())
										AppEngine.getInstance().getSendMessageHandle().requestNewStoreList(mSearchParams);
									else
										AppEngine.getInstance().getSendMessageHandle().requestBestHotStoreList(mSearchParams);
									break;
								default:
									// Other search types write the page through
									// refreshSearchParams and resend the search.
									refreshSearchParams();
									AppEngine.getInstance().getSendMessageHandle().sendSearchStore(mSearchParams, 0);
								break;
							}
							showProgressDialog(R.string.update_data_loading);
				    		// Marks the answer as a page load, so handleMessage keeps the adapter
				    		// and only redraws.
				    		mCurrentLoadType = LOAD_FOR_NEW_PAGE;
				    	}
		    		}
				break;
		}
	}
	
	/**
	 * Writes mCurrentPage as the page parameter, so callers must set mCurrentPage first.
	 */
	private void refreshSearchParams(){
		if(mSearchParams.containsKey(SEARCH_PARAMS_PAGE)){
			mSearchParams.remove(SEARCH_PARAMS_PAGE);
		}
		mSearchParams.put(SEARCH_PARAMS_PAGE, String.valueOf(mCurrentPage));
		Log.i("refreshSearchParams",mCurrentPage +"");
	}
	
	private void loadGoodsImages()
	{
		// Only the latest answer's stores are checked, not the whole list, and an empty answer
		// fetches nothing.
		if(mSearchResult == null || mSearchResult.mStoreList == null || 
				mSearchResult.mStoreList.size()== 0)return;
			Vector<String> list = new Vector<String>();
			boolean isReceiveImg = SettingDataManager.loadReceiveImg(getContext());
			for(int i=0, len = mSearchResult.mStoreList.size(); i<len; i++){
				String path =(mSearchResult.mStoreList.get(i)).getIcon();
				// Icons are fetched only when the receive-image setting is on; activity images are
				// fetched either way. An image already in the cache only triggers a redraw, and a
				// missing one is queued once, so two stores sharing a URL cause one request.
				if(isReceiveImg && path != null && path.length() > 0){
					if(CacheUtils.getImage(Util.getPicNameByUrlPath(path)) != null){
						((ResultAdapter)lvMainList.getAdapter()).notifyDataSetChanged();
					}else{
						if(!list.contains(path))
							list.add(path);
					}
				}
				path =(mSearchResult.mStoreList.get(i)).getActivityurl();
				if(path != null && path.length() > 0){
					if(CacheUtils.getImage(Util.getPicNameByUrlPath(path)) != null){
						((ResultAdapter)lvMainList.getAdapter()).notifyDataSetChanged();
					}else{
						if(!list.contains(path))
							list.add(path);
					}
				}

			}
			// Sends one request for each distinct missing URL.
			for(int i=0, len = list.size(); i<len; i++){
				AppEngine.getInstance().getSendMessageHandle().getImageByUrl(list.elementAt(i));
			}
	}
}
