/*
 * Keeps one instance, built eagerly, that the rest of the app reaches through getInstance. Plain
 * state such as the uin, view id, store id, store list, hot words and cookie store sits in
 * volatile fields, so a value set on one thread is seen by a later read on another without
 * locking. The activity-bound helpers are guarded by the instance lock instead: each getter is
 * synchronized and builds its helper lazily from helperContext, and init, under the same lock,
 * drops them when handed a different activity.
 */
package com.solnerix.reai.engine;

import android.content.Context;
import android.os.Handler;

import com.solnerix.reai.communication.HttpClientExecutor;
import com.solnerix.reai.communication.ReceiveMessageHandle;
import com.solnerix.reai.communication.SendMessageHandle;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.HistoryManager;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.ui.ITOViewFlipper;
import com.solnerix.reai.ui.MainActivity;
import com.solnerix.reai.ui.controls.GlobalMapView;
import com.solnerix.reai.ui.view.ToolBar;

import java.util.List;
import java.util.Vector;

import org.apache.http.client.CookieStore;

/**
 * Process-wide state of the app: the main activity, its handler and flipper, the send and receive
 * handles, and the helpers bound to the activity. The helpers are built on first use, with the
 * toolbar's activity before init, and built again after init with another activity.
 */
public class AppEngine {
	private static final AppEngine instance = new AppEngine();

	private final SendMessageHandle mSendMessageHandle = new SendMessageHandle();
	private final ReceiveMessageHandle mReceiveMessageHandle = new ReceiveMessageHandle();

	private volatile Context mContext;
	private volatile Handler mMainHandler;
	private volatile ITOViewFlipper mMainFlipper;
	private volatile ToolBar mToolBar;

	/** The activity the helpers below were built with. */
	private Context mHelperContext;
	private MyLocationHelper mMyLocationHelper;
	private LoginHelper mLoginHelper;
	private MSFHelper mMSFHelper;
	private HistoryManager mHistoryManager;
	private GlobalMapView mGlobalMapView;

	private volatile CookieStore mCookiestore;
	/**
	 * Starts as "" so getUin returns an empty string, not null, before setUin is called.
	 */
	private volatile String mUin = "";
	/**
	 * Stays -1 until setViewId is called.
	 */
	private volatile int mViewId = -1;
	private volatile long mStoreId;
	private volatile List<Store> mPlayStoreList;
	private volatile Vector<String> mHotWords;

	private AppEngine() {
	}

	public static AppEngine getInstance() {
		return instance;
	}

	public void init(MainActivity activity, Handler mainHandler, ITOViewFlipper flipper) {
		// Uses the same lock as the helper getters, so no getter can build a helper with the old
		// context while they are being reset.
		synchronized (this) {
			// Helpers built before init with the toolbar's context, or with an earlier activity,
			// differ here and are dropped, and the next getter rebuilds them with this activity.
			// Passing the same activity again keeps them.
			if (activity != mHelperContext) {
				mMyLocationHelper = null;
				mLoginHelper = null;
				mMSFHelper = null;
				mHistoryManager = null;
				mGlobalMapView = null;
				mHelperContext = activity;
			}
		}
		mContext = activity;
		mMainHandler = mainHandler;
		mMainFlipper = flipper;
	}

	public Handler getMainHandler() {
		return mMainHandler;
	}

	public ITOViewFlipper getMainFlipper() {
		return mMainFlipper;
	}

	/** The main activity; before init the toolbar's. */
	public Context getContext() {
		// Each volatile field is read once into a local, so the null check and the return use the
		// same value even if another thread writes in between. The result is null when mContext is
		// null and no toolbar has been set.
		Context context = mContext;
		ToolBar toolBar = mToolBar;
		return context != null || toolBar == null ? context : toolBar.getContext();
	}

	public ToolBar getToolBar() {
		return mToolBar;
	}

	public void setToolBar(ToolBar toolBar) {
		mToolBar = toolBar;
	}

	public SendMessageHandle getSendMessageHandle() {
		return mSendMessageHandle;
	}

	public ReceiveMessageHandle getReceiveMessageHandle() {
		return mReceiveMessageHandle;
	}

	/**
	 * Called only from the synchronized getters. It pins the first non-null context it sees, and
	 * while getContext is still null it stays null so the next call tries again.
	 */
	private Context helperContext() {
		if (mHelperContext == null)
			mHelperContext = getContext();
		return mHelperContext;
	}

	public synchronized MyLocationHelper getMyLocationHelper() {
		if (mMyLocationHelper == null)
			mMyLocationHelper = new MyLocationHelper(helperContext());
		return mMyLocationHelper;
	}

	public synchronized LoginHelper getLoginHelper() {
		if (mLoginHelper == null) {
			// LoginHelper takes no context, but this still pins mHelperContext, so a later init
			// with the same activity keeps this helper.
			helperContext();
			mLoginHelper = new LoginHelper();
		}
		return mLoginHelper;
	}

	public synchronized MSFHelper getMSFHelper() {
		if (mMSFHelper == null)
			mMSFHelper = new MSFHelper(helperContext());
		return mMSFHelper;
	}

	public synchronized HistoryManager getHistoryManager() {
		if (mHistoryManager == null)
			mHistoryManager = new HistoryManager(helperContext());
		return mHistoryManager;
	}

	public synchronized GlobalMapView getGlobalMapView() {
		if (mGlobalMapView == null)
			mGlobalMapView = new GlobalMapView(helperContext());
		return mGlobalMapView;
	}

	public String getUin() {
		return mUin;
	}

	public void setUin(String uin) {
		mUin = uin;
	}

	public int getViewId() {
		return mViewId;
	}

	public void setViewId(int viewId) {
		mViewId = viewId;
	}

	public long getStoreId() {
		return mStoreId;
	}

	public void setStoreId(long storeId) {
		mStoreId = storeId;
	}

	public List<Store> getPlayStoreList() {
		return mPlayStoreList;
	}

	public void setPlayStoreList(List<Store> playStoreList) {
		mPlayStoreList = playStoreList;
	}

	public Vector<String> getHotWords() {
		return mHotWords;
	}

	public void setHotWords(Vector<String> hotWords) {
		mHotWords = hotWords;
	}

	public CookieStore getCookiestore() {
		return mCookiestore;
	}

	public void setCookiestore(CookieStore cookiestore) {
		mCookiestore = cookiestore;
	}

	/**
	 * Empties the cookie store shared with HttpClientExecutor, so the next request cannot bring the
	 * old skey back.
	 */
	public void removeALLCookiestore() {
		CookieStore store = HttpClientExecutor.getInstance().getCookiestore();
		if (store != null)
			store.clear();
		// Each store is checked for null on its own, since either may be unset.
		store = mCookiestore;
		if (store != null)
			store.clear();
	}

	public void onLowMemory() {
		CacheUtils.clearCache();
	}
}
