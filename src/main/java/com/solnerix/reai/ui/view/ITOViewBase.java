/*
 * Abstract base for the app's full-screen views: each subclass inflates its layout with the shared
 * inflater, sets mViewId to one of the VIEW_ constants and receives engine messages through
 * handleMessage. The final doResume and doPause set mViewStatus before calling the subclass hooks,
 * so handlers can test for STATUS_FOREGROUND. Progress dialogs are shown and removed through one
 * static reference held by the class.
 */
package com.solnerix.reai.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * 屏幕的基类
 * 
 */
abstract public class ITOViewBase extends FrameLayout {
	
	public final static int STATUS_FOREGROUND = 1;
	public final static int STATUS_BACKGROUND  = 2;
	public static final int VIEW_SPLASH = 1;
	public static final int VIEW_HOME	= 2;
	public static final int VIEW_CREATE_STORE = 3;
	public static final int VIEW_MYZONE = 4;
	public static final int VIEW_SEARCH_RESULT = 5;
	public static final int VIEW_STORE_DETAIL = 6;
	public static final int VIEW_LOCATION_FIND = 7;
	public static final int VIEW_CITY_LIST = 8;
	public static final int VIEW_ABOUT = 9;
	public static final int VIEW_HELP = 10;
	public static final int VIEW_SETTING = 11;
	public static final int VIEW_MAP_SEARCH = 12;
	public static final int VIEW_MY_LOCATION_MAP = 13;
	public static final int VIEW_CAMERA = 14;
	public static final int VIEW_SUGGEST = 15;
	
	/**
	 * Stays -1 until the first doResume or doPause, so a new view counts as neither foreground nor
	 * background.
	 */
	protected int mViewStatus = -1;
	/**
	 * 标签，一般为类名
	 */
	protected final String TAG = this.getClass().getCanonicalName();
	
	/**
	 * Set by each subclass constructor and returned by getITOId.
	 */
	protected int mViewId;
	
	/**
	 * Static, so one dialog reference is shared by all views. Showing a new one dismisses the old
	 * dialog first.
	 */
	protected static ProgressDialog mProgressDialog; 
	
	/**
	 * 程序中共享的Inflater，直接拿来用
	 */
	protected final LayoutInflater mInflater;
	
	public ITOViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
	}

	public ITOViewBase(Context context) {
		this(context, null);
	}
	
	public int getITOId() {
		return mViewId;
	}

	/**
	 * 当前屏幕的状态
	 */
	public int getCurrentStatus(){
		return mViewStatus;
	}
	
	/**
	 * 请不要重写
	 */
	public final void doResume() {
		// The status is set before onViewResume, so the hook already sees the view as foreground.
		mViewStatus = STATUS_FOREGROUND; //激活状态
		onViewResume();
	}
	
	/**
	 * 请不要重写
	 */
	public final void doPause() {
		mViewStatus = STATUS_BACKGROUND; //后台状态
		onViewPause();
	}
	
	public abstract void handleMessage(android.os.Message msg);
	
	/**
	 * 处理Back键，返回true时，表示该事件已被处理
	 * @return boolean
	 */
	public abstract boolean onKeyBackPressed();
	
	/**
	 * 界面横竖屏切换时响应
	 * @param orientation Configuration.ORIENTATION_LANDSCAPE Configuration.ORIENTATION_PORTRAIT
	 */
	public abstract void onOrientationChanged(int orientation);
	
	public abstract void onViewPause();
	
	public abstract void onViewResume();
	
	protected final void showProgressDialog(int msgId, boolean cancelable){
		
		showProgressDialog(getContext().getString(msgId), cancelable);
	}
	
	protected final void showProgressDialog(int msgId){
		// This overload makes the dialog cancelable.
		showProgressDialog(getContext().getString(msgId), true);
	}
	
	public final void showProgressDialog(String msg, boolean cancelable){
		// A dialog from this or any other view is dismissed before the new one replaces the shared
		// reference.
		removeProgressDialog();
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.setMessage(msg);  
		mProgressDialog.setIndeterminate(true);  
		mProgressDialog.setCancelable(cancelable); 
		mProgressDialog.show();
	}
	
	public final void removeProgressDialog(){
		// Does nothing when no dialog was ever created.
		if(mProgressDialog != null){
			System.out.println("rufuurfuufu h hh");
			mProgressDialog.dismiss();
			
		}
	}
	
}
