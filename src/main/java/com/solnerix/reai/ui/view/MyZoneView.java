/*
 * Shows the signed-in user's zone: a profile header, a carousel of new stores, and two paged lists
 * behind tabs, one for footprints and one for the stores the user created. The constructor and
 * each -1016 message reset both page trackers and request the profile and the created stores, and
 * switchTab loads the first footprint page. Replies arrive through handleMessage by code. Each
 * page is appended, bound to a fresh adapter and given a scroll listener that requests the next
 * page once the last row is visible and the list is idle. The refresh icon reloads the current tab
 * from page 1, and the logout and account-switch buttons clear cookies after a confirm dialog.
 */
package com.solnerix.reai.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.MyFoot;
import com.solnerix.reai.data.MyZone;
import com.solnerix.reai.data.ServerPageData;
import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.controls.FootAdapter;
import com.solnerix.reai.ui.controls.ResultAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MyZoneView extends ITOViewBase implements View.OnClickListener {

    /**
     * Paging state for each list: pageindex is the last page asked for and count is the page size.
     * totalcount is reused as the number of rows requested so far (count × pageindex), not the
     * server total.
     */
    private ServerPageData myFootPage = null;
    private ServerPageData myStorePage = null;
    private List<MyFoot> myFootList;
    private Vector<Store> myStoreList;
    private ResultAdapter myStoreAdapter;
    private FootAdapter mFootAdapter;
    /**
     * Which tab is showing; set only by switchTab and read by the refresh icon to decide which
     * list to reload.
     */
    private boolean isInMyFoot;
    private final int COUNT = 10;
    /**
     * Set by the refresh icon so the next page reply replaces the list instead of appending to it;
     * cleared when that reply is applied or carries no list.
     */
    private boolean isFootRefresh = false;
    private boolean isStoreRefresh = false;

    private Button btnTabFoot, btnTabMyStore;
    private ListView lvFootList, lvMyStoreList;
    private ImageView ivRefresh;

    /**
     * Last visible position (first visible + visible count) from each list's scroll listener; it
     * equals the adapter count when the final row is on screen.
     */
    private int mStoreLastItem, mFootLastItem;
    /**
     * Server-side totals from the latest page reply, compared against totalcount to decide whether
     * another page exists.
     */
    private int mStoreTotal, mFootTotal;

    private NewbStoreShow nssStoreShow;

    public MyZoneView(Context viewContext) {
	super(viewContext);
	mViewId = VIEW_MYZONE;

	mInflater.inflate(R.layout.myzone, this);

	this.findViewById(R.id.ivLocation).setOnClickListener(this);
	this.findViewById(R.id.btnSwitchQQ).setOnClickListener(this);
	this.findViewById(R.id.btnLogout).setOnClickListener(this);

	nssStoreShow = (NewbStoreShow) findViewById(R.id.nssStoreShow);
	nssStoreShow.setIsMyZone(true);

	btnTabFoot = (Button) findViewById(R.id.btnTabFoot);
	btnTabFoot.setOnClickListener(this);
	btnTabMyStore = (Button) findViewById(R.id.btnTabMyStore);
	btnTabMyStore.setOnClickListener(this);

	lvFootList = (ListView) findViewById(R.id.lvFootList);
	lvMyStoreList = (ListView) findViewById(R.id.lvMyStoreList);

	myFootList = new ArrayList<MyFoot>();
	myFootPage = new ServerPageData();
	myFootPage.setPageindex(1);
	myFootPage.setCount(COUNT);
	myFootPage.setTotalcount(COUNT);

	myStoreList = new Vector<Store>();
	myStorePage = new ServerPageData();
	myStorePage.setPageindex(1);
	myStorePage.setCount(COUNT);
	myStorePage.setTotalcount(COUNT);

	RelativeLayout rlTitleLayout = (RelativeLayout) this
		.findViewById(R.id.rlTitle);
	ivRefresh = (ImageView) rlTitleLayout.findViewById(R.id.ivRefresh);
	ivRefresh.setOnClickListener(this);

	mLoadedCount = 0;

	isLogOut = false;

	// Without a login nothing is requested here, and both lists stay empty.
	if (AppEngine.getInstance().getLoginHelper().isLogin(true)) {
	    AppEngine.getInstance().getSendMessageHandle().requestMyInfo();
	    // switchTab(true) shows the footprint tab and, since that list is still empty, requests
	    // its first page.
	    this.switchTab(true);
	    AppEngine.getInstance().getSendMessageHandle()
		    .requestMyCreatedStore(myStorePage.getPageindex(),
			    myStorePage.getCount());

	    // Opened by a finished sign-in, whose -1016 reaches this view next: it is skipped once
	    // instead of issuing the same requests again.
	    isLogOut = AppEngine.getInstance().getViewId() == VIEW_MYZONE;
	}
    }

    /**
     * Counts store-page and profile replies; the progress dialog is removed once this reaches 3.
     * Reset to 0 only in the constructor.
     */
    private int mLoadedCount;

    /**
     * When true, the next -1016 message is consumed without reloading; set by the constructor
     * after a sign-in and by the logout dialog.
     */
    private boolean isLogOut;

    @Override
    public void handleMessage(Message msg) {
	switch (msg.what) {
	case -1016:
	    // reset both lists and reload them, unless this view just logged out
	    if (isLogOut) {
		isLogOut = false;
	    } else {
		if (myStoreList != null) {
		    myStoreList.clear();
		}
		if (myFootList != null) {
		    myFootList.clear();
		}

		// Both trackers go back to page 1 with 10 rows requested, matching the constructor's
		// starting state.
		myFootPage.setPagecount(0);
		myFootPage.setCount(COUNT);
		myFootPage.setPageindex(1);
		myFootPage.setTotalcount(COUNT);

		myStorePage.setPagecount(0);
		myStorePage.setCount(COUNT);
		myStorePage.setPageindex(1);
		myStorePage.setTotalcount(COUNT);
		AppEngine.getInstance().getSendMessageHandle().requestMyInfo();
		this.switchTab(true);
		AppEngine.getInstance()
			.getSendMessageHandle()
			.requestMyCreatedStore(myStorePage.getPageindex(),
				myStorePage.getCount());
	    }
	    break;
	case -1015: {
	    // a page of the stores created by the user
	    if (msg.obj instanceof ServerPageData) {
		ServerPageData p = (ServerPageData) msg.obj;

		// A reply with no list only clears the refresh flag and leaves the view as it was.
		if (p.getMsg() == null) {
		    isStoreRefresh = false;
		    break;
		}

		// Example: with page size 10, page 2 loaded and a server total of 25, totalcount is 20 <
		// 25, so scrolling to the end asks for page 3. After that page, 30 ≥ 25 and paging stops.
		mStoreTotal = p.getTotalcount();
		myStorePage.setTotalcount(myStorePage.getCount()
			* myStorePage.getPageindex());
		@SuppressWarnings("unchecked")
		List<Store> nsl = (List<Store>) p.getMsg();
		// A refresh replaces the loaded rows with the reply's instead of appending.
		if (isStoreRefresh && myStoreList.size() > 0) {
		    myStoreList.clear();
		    isStoreRefresh = false;
		}
		for (int i = 0; i < nsl.size(); i++) {
		    myStoreList.add(nsl.get(i));
		}

		// A new adapter is bound on every reply, and the selection is restored from the last
		// visible position so the list does not jump back to the top.
		myStoreAdapter = new ResultAdapter(getContext(), myStoreList);

		myStoreAdapter.notifyDataSetChanged();
		lvMyStoreList.setAdapter(myStoreAdapter);

		lvMyStoreList.setSelection(mStoreLastItem - 1);

		// Must run after setAdapter, because it notifies the adapter it reads back from the list.
		loadGoodsImages();

		if (myStoreList.size() == 0) {
		}

		mLoadedCount++;
		if (mLoadedCount >= 3) {
		    removeProgressDialog();
		}

		// The listener is replaced on each reply; it reads myStoreAdapter while scrolling, so it
		// sees the adapter bound last.
		lvMyStoreList
			.setOnScrollListener(new AbsListView.OnScrollListener() {

			    public void onScrollStateChanged(AbsListView view,
				    int scrollState) {
				if (mStoreLastItem == myStoreAdapter.getCount()
					&& scrollState == SCROLL_STATE_IDLE) {
				    int index = myStorePage.getPageindex() + 1;
				    if (myStorePage.getTotalcount() < mStoreTotal) {

					myStorePage.setPageindex(index);

					AppEngine
						.getInstance()
						.getSendMessageHandle()
						.requestMyCreatedStore(
							myStorePage
								.getPageindex(),
							myStorePage
								.getCount());

					showProgressDialog(R.string.update_data_loading);
				    }
				}
			    }

			    public void onScroll(AbsListView view,
				    int firstVisibleItem, int visibleItemCount,
				    int totalItemCount) {
				mStoreLastItem = firstVisibleItem
					+ visibleItemCount;
			    }
			});
	    }
	}
	    break;
	case -1014:
	    // the user's own profile
	    ServerPageData p = (ServerPageData) msg.obj;
	    // Fills the user name and two counters from the MyZone in the reply; a reply with no
	    // payload leaves them and the load counter unchanged.
	    if (p.getMsg() != null) {
		MyZone myzone = (MyZone) p.getMsg();
		TextView tv = (TextView) findViewById(R.id.tvUserName);

		tv.setText("用户:" + myzone.getMyqq());

		Button btnBa = (Button) findViewById(R.id.btnUp);
		btnBa.setText("报到过(" + myzone.getSupport() + ")");
		btnBa = (Button) findViewById(R.id.btnRemark);
		btnBa.setText("评论过(" + myzone.getEvaluate() + ")");

		mLoadedCount++;
		if (mLoadedCount >= 3) {
		    removeProgressDialog();
		}
	    }
	    break;
	case -1013:
	    // a page of the user's footprints
	    removeProgressDialog();
	    if (msg.obj instanceof ServerPageData) {
		ServerPageData pa = (ServerPageData) msg.obj;
		if (pa.getMsg() == null) {
		    isFootRefresh = false;
		    break;
		}

		// Same paging arithmetic as the store list: totalcount becomes count × pageindex and is
		// compared with mFootTotal.
		mFootTotal = pa.getTotalcount();
		myFootPage.setTotalcount(myFootPage.getCount()
			* myFootPage.getPageindex());
		@SuppressWarnings("unchecked")
		List<MyFoot> nsl = (List<MyFoot>) pa.getMsg();
		if (isFootRefresh && myFootList.size() > 0) {
		    myFootList.clear();
		    isFootRefresh = false;
		}
		for (int i = 0; i < nsl.size(); i++) {
		    myFootList.add(nsl.get(i));
		}

		mFootAdapter = new FootAdapter(getContext(), myFootList);

		mFootAdapter.notifyDataSetChanged();
		lvFootList.setAdapter(mFootAdapter);

		lvFootList.setSelection(mFootLastItem - 1);

		// Requests the next footprint page through requestFootList, using the same idle-at-the-end
		// rule as the store list.
		lvFootList
			.setOnScrollListener(new AbsListView.OnScrollListener() {

			    public void onScrollStateChanged(AbsListView view,
				    int scrollState) {
				if (mFootLastItem == mFootAdapter.getCount()
					&& scrollState == SCROLL_STATE_IDLE) {
				    int index = myFootPage.getPageindex() + 1;
				    if (myFootPage.getTotalcount() < mFootTotal) {

					myFootPage.setPageindex(index);

					AppEngine
						.getInstance()
						.getSendMessageHandle()
						.requestFootList(
							myFootPage
								.getPageindex(),
							myFootPage
								.getCount());

					showProgressDialog(R.string.update_data_loading);
				    }
				}
			    }

			    public void onScroll(AbsListView view,
				    int firstVisibleItem, int visibleItemCount,
				    int totalItemCount) {
				mFootLastItem = firstVisibleItem
					+ visibleItemCount;
			    }
			});
	    }
	    break;
	case -1001:
	    // Rebuilds the new-store carousel from the engine's current list.
	    nssStoreShow.initContent(AppEngine.getInstance()
		    .getPlayStoreList());
	    break;
	case -1000:
	    // Only redraws the created-store rows; ignored before the first page has been bound.
	    if (lvMyStoreList != null && lvMyStoreList.getAdapter() != null) {
		((ResultAdapter) lvMyStoreList.getAdapter())
			.notifyDataSetChanged();
	    }
	    break;
	case -101:
	    removeProgressDialog();
	    break;

	default:
	    break;
	}
    }

    @Override
    public void onViewPause() {

    }

    @Override
    public void onViewResume() {
	// Marks the my-zone item in the toolbar and rebuilds the carousel each time the view comes
	// back.
	AppEngine.getInstance().getToolBar().setSelectedItem(ToolBar.ITEM_MYZONE);

	nssStoreShow.initContent(AppEngine.getInstance().getPlayStoreList());
    }

    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.ivRefresh:
	    AppEngine.getInstance().getSendMessageHandle().requestMyInfo();
	    // Refresh reloads from page 1 with everything loaded so far in one request, e.g. 30 rows
	    // after three pages. The flag makes the reply replace the loaded rows.
	    if (this.isInMyFoot) {
		AppEngine
			.getInstance()
			.getSendMessageHandle()
			.requestFootList(1, myFootPage.getTotalcount());
		isFootRefresh = true;
	    } else {
		AppEngine.getInstance().getSendMessageHandle()
			.requestMyCreatedStore(1, myStorePage.getTotalcount());

		isStoreRefresh = true;
	    }

	    // The new-store list is reloaded only when a current city name is known.
	    String city = AppEngine.getInstance().getMyLocationHelper()
		    .getCurrentCityName(false);

	    if (city != null) {
		AppEngine.getInstance().getSendMessageHandle()
			.requestNewStoreList(city);
	    }

	    showProgressDialog(R.string.normal_loading);

	    break;
	case R.id.ivLocation:
	    AppEngine.getInstance().getMainFlipper()
		    .setCurrent(VIEW_MY_LOCATION_MAP);
	    break;
	case R.id.btnLogout:
	    new AlertDialog.Builder(getContext())
		    .setTitle(R.string.tip_title)
		    .setMessage(R.string.logout_confirm)
		    .setPositiveButton(R.string.btn_ok,
			    new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,
					int which) {
				    // Clears both the engine's cookie store and the WebView cookies; the sync
				    // manager instance is created first so that the cookie manager can be used.
				    AppEngine.getInstance()
					    .removeALLCookiestore();
				    CookieSyncManager
					    .createInstance(getContext());
				    CookieManager.getInstance()
					    .removeAllCookie();
				    AppEngine.getInstance()
					    .removeALLCookiestore();
				    // Raised so the next -1016 that reaches this view is skipped rather than
				    // reloading the lists.
				    isLogOut = true;
				    AppEngine.getInstance().getMainFlipper()
					    .setCurrent(VIEW_HOME);

				    Toast.makeText(getContext(), "注销成功",
					    Toast.LENGTH_SHORT).show();
				}
			    }).setNegativeButton(R.string.btn_cancel, null)
		    .create().show();

	    break;
	case R.id.btnSwitchQQ:
	    new AlertDialog.Builder(getContext())
		    .setTitle(R.string.tip_title)
		    .setMessage(R.string.switch_qq_confirm)
		    .setPositiveButton(R.string.btn_ok,
			    new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog,
					int which) {
				    AppEngine.getInstance()
					    .removeALLCookiestore();
				    CookieSyncManager
					    .createInstance(getContext());
				    CookieManager.getInstance()
					    .removeAllCookie();
				    // Clears the stored uin, then runs the login check and asks for the profile
				    // again; the lists and page trackers are not reset here.
				    AppEngine.getInstance().setUin("");
				    AppEngine.getInstance().getLoginHelper()
					    .isLogin(true);
				    AppEngine.getInstance()
					    .getSendMessageHandle()
					    .requestMyInfo();
				}
			    }).setNegativeButton(R.string.btn_cancel, null)
		    .create().show();

	    break;
	case R.id.btnTabFoot:
	    this.switchTab(true);
	    break;
	case R.id.btnTabMyStore:
	    this.switchTab(false);
	    break;

	default:
	    break;
	}
    }

    private void switchTab(boolean isInFoot) {
	// Recorded first, so a later refresh reloads the tab that is now shown.
	isInMyFoot = isInFoot;

	this.btnTabFoot.setSelected(isInFoot);
	this.btnTabMyStore.setSelected(!isInFoot);

	lvFootList.setVisibility(isInFoot ? View.VISIBLE : View.GONE);
	lvMyStoreList.setVisibility(isInFoot ? View.GONE : View.VISIBLE);

	// load the first page of the selected tab if it is still empty
	if (isInFoot) {
	    // A tab that already has rows is only shown again; its data is not reloaded.
	    if (myFootList != null && myFootList.size() > 0) {

	    } else {
		if (AppEngine.getInstance().getLoginHelper().isLogin(true)) {
		    AppEngine
			    .getInstance()
			    .getSendMessageHandle()
			    .requestFootList(myFootPage.getPageindex(),
				    myFootPage.getCount());
		    this.showProgressDialog(R.string.normal_loading);
		}
	    }
	} else {
	    if (myStoreList != null && myStoreList.size() > 0) {

	    } else {
		if (AppEngine.getInstance().getLoginHelper().isLogin(true)) {
		    AppEngine
			    .getInstance()
			    .getSendMessageHandle()
			    .requestMyCreatedStore(myStorePage.getPageindex(),
				    myStorePage.getCount());
		    this.showProgressDialog(R.string.normal_loading);
		}
	    }
	}

    }

    @Override
    public boolean onKeyBackPressed() {
	// Returns false: this view does not consume the back key.
	return false;
    }

    @Override
    public void onOrientationChanged(int orientation) {

    }

    /**
     * Collects image URLs for the created stores: icons only when the image setting allows them,
     * activity images always. A cached image only triggers a redraw of the list. Each uncached URL
     * is added once, so two stores sharing an icon cause a single request.
     */
    private void loadGoodsImages() {
	if (myStoreList == null || myStoreList.size() == 0) {
	    return;
	}

	Vector<String> urls = new Vector<String>();
	String str;
	boolean isReceiveImg = SettingDataManager.loadReceiveImg(getContext());
	for (int i = 0, size = myStoreList.size(); i < size; i++) {
	    str = myStoreList.get(i).getIcon();
	    if (isReceiveImg && ((str != null) && (str.length() > 0))) {
		if (CacheUtils.getImage(Util.getPicNameByUrlPath(str)) != null) {
		    ((ResultAdapter) lvMyStoreList.getAdapter())
			    .notifyDataSetChanged();
		} else {
		    if (!urls.contains(str)) {
			urls.add(str);
		    }
		}
	    }

	    str = myStoreList.get(i).getActivityurl();
	    if ((str != null) && (str.length() > 0)) {
		if (CacheUtils.getImage(Util.getPicNameByUrlPath(str)) != null) {
		    ((ResultAdapter) lvMyStoreList.getAdapter())
			    .notifyDataSetChanged();
		} else {
		    if (!urls.contains(str)) {
			urls.add(str);
		    }
		}
	    }
	}

	// request the images that are not cached yet
	for (int i = 0, size = urls.size(); i < size; i++) {
	    AppEngine.getInstance().getSendMessageHandle()
		    .getImageByUrl(urls.elementAt(i));
	}
    }
}
