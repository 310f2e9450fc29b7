/*
 * Keeps a back stack of screen views and shows the top one inside this frame layout.
 * setCurrent(int) takes the view with that id from the stack or creates it. The private setCurrent
 * then moves it to the top, attaches it, detaches and pauses the old view, and resumes the new
 * one. back drops the top view and shows the one beneath, and messages go to every stacked view or
 * to one chosen by id. setCurrent(int) and back both pass isAnim false, so switches here are
 * immediate.
 */
package com.solnerix.reai.ui;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.solnerix.reai.R;
import com.solnerix.reai.ui.view.AboutView;
import com.solnerix.reai.ui.view.CameraView;
import com.solnerix.reai.ui.view.CityListView;
import com.solnerix.reai.ui.view.CreateStoreView;
import com.solnerix.reai.ui.view.FindLocationView;
import com.solnerix.reai.ui.view.HelpView;
import com.solnerix.reai.ui.view.HomeView;
import com.solnerix.reai.ui.view.ITOViewBase;
import com.solnerix.reai.ui.view.MapSearchView;
import com.solnerix.reai.ui.view.MyLocationMapView;
import com.solnerix.reai.ui.view.MyZoneView;
import com.solnerix.reai.ui.view.SearchResultView;
import com.solnerix.reai.ui.view.SettingsView;
import com.solnerix.reai.ui.view.SplashView;
import com.solnerix.reai.ui.view.StoreDetailView;
import com.solnerix.reai.ui.view.SuggestView;

import java.util.List;
import java.util.Vector;

/**
 * 多视图切换启动管理器，所有的视图都由此类来管理，效果如同一个ViewFlipper
 */
public class ITOViewFlipper extends FrameLayout {

	/** 存放所有曾经显示过的View */
	private final List<ITOViewBase> mViewList = new Vector<ITOViewBase>();
	/**
	 * Assigned only by the private setCurrent, to the view it just put on top of the stack.
	 */
	private ITOViewBase mCurrentView;
	/** 下面是动画转场的准备工作。动画转场指的是Activity的视图切换的效果 */
	private final Animation mGO_InAnim;
	private final Animation mGO_OutAnim;
	private final Animation mBack_InAnim;
	private final Animation mBack_OutAnim;
	private volatile boolean mIsPlayingAnim = false;

	public ITOViewFlipper(Context context) {
		this(context, null);
	}

	public ITOViewFlipper(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other constructors end here; the four transition animations are loaded once, the
	 * push-left pair for going forward and the push-right pair for going back.
	 */
	public ITOViewFlipper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 下面是动画转场的准备工作。动画转场指的是Activity的视图切换的效果
		mGO_InAnim = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		mGO_OutAnim = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
		mBack_InAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		mBack_OutAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
	}

	/**
	 * 进入指定View，并且设置当前显示的View
	 * 
	 * @param viewITOId
	 * @return 返回当前正在显示的view
	 */
	public synchronized ITOViewBase setCurrent(int viewITOId) {
		// An id with no matching case in newInstanceViewById gives null and leaves the stack and
		// display unchanged. Example: with stack Home, Search, Detail, setCurrent(VIEW_SEARCH)
		// reuses the Search view and the stack becomes Home, Detail, Search.
		ITOViewBase viewBase = getViewByITOId(viewITOId);

		if (viewBase == null) { // 如果不存在这个View则需要创建并显示
			viewBase = newInstanceViewById(viewITOId);
			if (viewBase == null) { // 不存在对应的ITOView
				return null;
			}
		}
		return setCurrent(viewBase, false, true);
	}

	/**
	 * 进入指定View
	 * 
	 * @param viewBase
	 * @param isAnim 是否使用动画
	 * @param isFront 动画是向前还是向后
	 * @return 返回当前正在显示的view
	 */
	private synchronized ITOViewBase setCurrent(ITOViewBase viewBase, boolean isAnim, boolean isFront) {
		ITOViewBase oldView = null;
		if (viewBase == null) {
			return null;
		}
		// 获取当前正在显示的View
		oldView = getCurrent();
		// 首页、创建店铺、我的空间会清空视图栈
		int viewITOId = viewBase.getITOId();
		// Home, create-store and my-zone restart the stack so it holds only that view and back has
		// nothing below it; any other view is first removed from its old place so it appears once,
		// on top.
		if (viewITOId == ITOViewBase.VIEW_HOME || viewITOId == ITOViewBase.VIEW_CREATE_STORE
				|| viewITOId == ITOViewBase.VIEW_MYZONE) {
			mViewList.clear();
		} else {
			if (mViewList.contains(viewBase)) {
				mViewList.remove(viewBase);
			}
		}
		mViewList.add(viewBase);
		mCurrentView = viewBase;
		// Direct switch: a StoreDetailView being left is cleared, then the old view is removed and
		// paused before the new one is added and resumed; if both are the same view it goes
		// through all four steps.
		if (!isAnim || oldView == null) { // 不使用动画或者oldView为null，直接显示要显示的View，隐藏oldView
			if (oldView instanceof StoreDetailView) {
				((StoreDetailView) oldView).clear();
			}
			// 显示之前必须先隐藏
			ITOViewFlipper.this.removeView(oldView);
			if (oldView != null) {
				oldView.doPause();
			}
			ITOViewFlipper.this.addView(viewBase);
			viewBase.doResume();
		} else { // 使用动画
			// Animated switch: both views stay attached while the animations run, and the old one
			// is removed after its out animation ends.
			ITOViewFlipper.this.addView(viewBase);
			oldView.doPause();
			viewBase.doResume();
			playTransAnimation(oldView, viewBase, isFront);
		}

		return viewBase;
	}

	/** 获取当前正在显示的视图 */
	public ITOViewBase getCurrent() {
		return mCurrentView;
	}

	/** 获取当前正在显示的视图的虚拟id */
	public int getCurrentViewITOId() {
		ITOViewBase itoView = getCurrent();
		return itoView != null ? itoView.getITOId() : -1;
	}

	/** 根据指定的ITOId来创建对应的实例 */
	private synchronized ITOViewBase newInstanceViewById(int viewITOId) {
		ITOViewBase view = null;
		Context context = getContext();
		switch (viewITOId) {
		case ITOViewBase.VIEW_ABOUT:
			view = new AboutView(context);
			break;
		case ITOViewBase.VIEW_CAMERA:
			view = new CameraView(context);
			break;
		case ITOViewBase.VIEW_CITY_LIST:
			view = new CityListView(context);
			break;
		case ITOViewBase.VIEW_CREATE_STORE:
			view = new CreateStoreView(context);
			break;
		case ITOViewBase.VIEW_LOCATION_FIND:
			view = new FindLocationView(context);
			break;
		case ITOViewBase.VIEW_HELP:
			view = new HelpView(context);
			break;
		case ITOViewBase.VIEW_HOME:
			view = new HomeView(context);
			break;
		case ITOViewBase.VIEW_MAP_SEARCH:
			view = new MapSearchView(context);
			break;
		case ITOViewBase.VIEW_MY_LOCATION_MAP:
			view = new MyLocationMapView(context);
			break;
		case ITOViewBase.VIEW_MYZONE:
			view = new MyZoneView(context);
			break;
		case ITOViewBase.VIEW_SEARCH_RESULT:
			view = new SearchResultView(context);
			break;
		case ITOViewBase.VIEW_SETTING:
			view = new SettingsView(context);
			break;
		case ITOViewBase.VIEW_SPLASH:
			view = new SplashView(context);
			break;
		case ITOViewBase.VIEW_STORE_DETAIL:
			view = new StoreDetailView(context);
			break;
		case ITOViewBase.VIEW_SUGGEST:
			view = new SuggestView(context);
			break;
		}
		return view;
	}

	/**
	 * 查找指定id的View对象
	 * 
	 * @param viewITOId View id
	 * @return 找不到则返回null
	 */
	public ITOViewBase getViewByITOId(int viewITOId) {
		// Linear search returning the first stacked view with the id; a view that has left the
		// stack is not found, so setCurrent(int) builds a new instance for it.
		ITOViewBase viewBase = null;
		for (int i = 0; i < mViewList.size(); i++) {
			viewBase = mViewList.get(i);
			if (viewBase != null && viewBase.getITOId() == viewITOId) {
				return viewBase;
			}
		}
		return null;
	}

	/** 退回到上一个视图，如果失败则返回false，否则返回true */
	public synchronized boolean back() {
		// Needs two or more entries, else it returns false with nothing changed. Example: stack
		// Home, Search, Detail loses Detail, then setCurrent moves Search to the top, giving Home,
		// Search with Search shown. A StoreDetailView reached this way reloads its images after
		// being shown.
		boolean success = false;
		if (mViewList.size() > 1) {
			// 获取上一个ITOView
			final ITOViewBase bacView = mViewList.get(mViewList.size() - 2);
			// 将当前View从栈顶移除
			mViewList.remove(getCurrent());
			setCurrent(bacView, false, false);

			if (bacView instanceof StoreDetailView) {
				((StoreDetailView) bacView).loadImages();
			}
			success = true;
		}
		return success;
	}

	/** 播放转场动画 */
	private void playTransAnimation(final ITOViewBase current, final ITOViewBase next, boolean isFront) {
		// A true isFront picks the push-left pair, otherwise the push-right pair is used; each
		// view gets its animation through setAnimation and the set starts at once.
		AnimationSet animSet = new AnimationSet(true);
		Animation inAnim = null;
		Animation outAnim = null;
		if (isFront) {
			inAnim = mGO_InAnim;
			outAnim = mGO_OutAnim;
		} else {
			inAnim = mBack_InAnim;
			outAnim = mBack_OutAnim;
		}
		current.setAnimation(outAnim);
		animSet.addAnimation(outAnim);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The old view's removal is posted to the UI thread's queue rather than done
				// inside the animation callback.
				post(new Runnable() {
					@Override
					public void run() {
						ITOViewFlipper.this.removeView(current);
					}
				});
				mIsPlayingAnim = false;
			}
		});

		animSet.addAnimation(inAnim);
		next.setAnimation(inAnim);

		animSet.startNow();

		mIsPlayingAnim = true;
	}

	/** 移除指定View */
	public synchronized void removeITOView(int viewITOId) {
		ITOViewBase view = getViewByITOId(viewITOId);
		if (view != null) {
			// Removing the current view goes through back, so when it is the only stack entry back
			// returns false and it stays; a view lower in the stack is simply dropped from it.
			if (view == getCurrent()) { // 如果要删除的是当前view，则直接回退到上一个view
				back();
			} else { // 非当前View，直接从集合中删除即可
				mViewList.remove(view);
			}
		}
	}

	public void clearBackViews() {
	}

	/**
	 * 清空所有视图
	 */
	public synchronized void clearAllITOViews() {
		mViewList.clear();
		removeAllViews();
	}

	/** 当设备的Orientation状态发生了改变的时候回调 */
	public void onOrientationChanged(int orientation) {
		// Only the current view is told about the rotation.
		ITOViewBase current = getCurrent();
		if (current != null) {
			current.onOrientationChanged(orientation);
		}
	}

	/**
	 * 处理消息
	 * 
	 * @param msg
	 */
	public synchronized void handlerMessage(Message msg) {
		// Each non-null stacked view gets the message, whether or not it is displayed.
		for (int i = 0; i < mViewList.size(); i++) {
			ITOViewBase view = mViewList.get(i);
			if (view != null) {
				view.handleMessage(msg);
			}
		}
	}

	public void handlerMessage(Message msg, int ViewITOId) {
		// Only the stacked view with that id gets the message; if none is there, it is dropped.
		ITOViewBase view = getViewByITOId(ViewITOId);
		if (view != null) {
			view.handleMessage(msg);
		}
	}
}
