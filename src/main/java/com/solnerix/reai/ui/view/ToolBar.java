/*
 * Bottom navigation bar with five items plus a pop-up menu, routing taps to views in AppEngine's
 * main flipper. The constructor inflates the bar and stores each item in mItems keyed by its ITEM_
 * constant. setSelectedItem walks that map to highlight one item and make it unclickable. The
 * extra menu lives in the parent's layout, and the first toggleMoreTools call finds and wires it;
 * many taps call that method to close the menu. onTouch passes press state to an item's children
 * so they light up with the item.
 */
package com.solnerix.reai.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solnerix.reai.R;
import com.solnerix.reai.engine.AppEngine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ToolBar extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
	// 工具栏项常量
	public static final int ITEM_NONE = 0;
	public static final int ITEM_HOME = 1;
	public static final int ITEM_CREATE = 2;
	public static final int ITEM_MYZONE = 3;
	public static final int ITEM_AD = 4;
	public static final int ITEM_MORE = 5;

	// 工具栏项容器
	private LinearLayout llHome;
	private LinearLayout llCreate;
	private LinearLayout llMyZone;
	private LinearLayout llAd;
	private LinearLayout llMore;
	// 更多工具菜单容器
	private LinearLayout llMoreMenu;
	/**
	 * True while llMoreMenu is shown; the llMore tap flips it and isShowingMoreMenu reports it.
	 */
	private boolean mIsShowingMore;

	/**
	 * Maps each ITEM_ constant to its container. ITEM_NONE has no entry, so selecting it clears
	 * every highlight.
	 */
	private final Map<Integer, LinearLayout> mItems = new HashMap<Integer, LinearLayout>(5);
	private int mSelectedItem = ITEM_NONE;

	public ToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.tool_bar, this);

		// 初始化资源
		llHome = (LinearLayout) findViewById(R.id.llHome);
		llHome.setOnClickListener(this);
		llHome.setOnTouchListener(this);
		llCreate = (LinearLayout) findViewById(R.id.llCreate);
		llCreate.setOnClickListener(this);
		llCreate.setOnTouchListener(this);
		llMyZone = (LinearLayout) findViewById(R.id.llMyZone);
		llMyZone.setOnClickListener(this);
		llMyZone.setOnTouchListener(this);
		llAd = (LinearLayout) findViewById(R.id.llAd);
		llAd.setOnClickListener(this);
		llAd.setOnTouchListener(this);
		llMore = (LinearLayout) findViewById(R.id.llMore);
		llMore.setOnClickListener(this);
		llMore.setOnTouchListener(this);

		mItems.put(ITEM_HOME, llHome);
		mItems.put(ITEM_AD, llAd);
		mItems.put(ITEM_CREATE, llCreate);
		mItems.put(ITEM_MORE, llMore);
		mItems.put(ITEM_MYZONE, llMyZone);
	}

	public void setSelectedItem(int id) {
		// Ids outside 0 through 5 are ignored and the old selection stays.
		if (id < ITEM_NONE || id > ITEM_MORE) {
			return;
		}

		mSelectedItem = id;
		Iterator<Map.Entry<Integer, LinearLayout>> iter = mItems.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, LinearLayout> entry = iter.next();
			final LinearLayout ll = entry.getValue();
			// getKey() unboxes here, so this compares values. Example: id 3 selects llMyZone and
			// disables its click, while the other four are deselected and made clickable.
			final boolean isCurrent = entry.getKey() == id;
			ll.setSelected(isCurrent);
			ll.setClickable(!isCurrent);
		}
	}

	public void setToolBarVisible(boolean isVisible) {
		// Visibility changes only when it differs from the request; hiding uses GONE, so the bar
		// frees its space.
		if ((getVisibility() == View.VISIBLE) != isVisible) {
			setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llHome:
			toggleMoreTools(false);
			AppEngine.getInstance().getMainFlipper().setCurrent(ITOViewBase.VIEW_HOME);
			break;
		case R.id.llCreate:
			// When not logged in, the menu is left as it is and the target id is only handed to
			// AppEngine through setViewId.
			if (AppEngine.getInstance().getLoginHelper().isLogin(true)) {
				toggleMoreTools(false);
				AppEngine.getInstance().getMainFlipper().setCurrent(ITOViewBase.VIEW_CREATE_STORE);
			} else {
				AppEngine.getInstance().setViewId(ITOViewBase.VIEW_CREATE_STORE);
			}
			break;
		case R.id.llMyZone:
			if (AppEngine.getInstance().getLoginHelper().isLogin(true)) {
				toggleMoreTools(false);
				AppEngine.getInstance().getMainFlipper().setCurrent(ITOViewBase.VIEW_MYZONE);
			} else {
				AppEngine.getInstance().setViewId(ITOViewBase.VIEW_MYZONE);
			}
			break;
		case R.id.llAd:
			// 广告区
			toggleMoreTools(false);
			// An empty criteria map is passed to init along with ST_SEARCHDAPENGCHE.
			Map<String, String> value = new HashMap<String, String>();
			// A current search-result view is reused in place; otherwise setCurrent opens one, and
			// ITEM_AD is highlighted only if a SearchResultView comes back. With no current view,
			// nothing happens.
			if (AppEngine.getInstance().getMainFlipper().getCurrent() != null) {
				View view = AppEngine.getInstance().getMainFlipper().getCurrent();
				if (view instanceof SearchResultView) {
					((SearchResultView) view).init(value, SearchResultView.ST_SEARCHDAPENGCHE);
					setSelectedItem(ITEM_AD);
				} else {
					View tmpView = AppEngine.getInstance().getMainFlipper().setCurrent(ITOViewBase.VIEW_SEARCH_RESULT);
					if (tmpView instanceof SearchResultView) {
						((SearchResultView) tmpView).init(value, SearchResultView.ST_SEARCHDAPENGCHE);
						setSelectedItem(ITEM_AD);
					}
				}
			}
			break;
		case R.id.llMore:
			toggleMoreTools(!mIsShowingMore);
			break;
		case R.id.llSetting:
			AppEngine.getInstance().getMainFlipper().setCurrent(ITOViewBase.VIEW_SETTING);
			toggleMoreTools(false);
			break;
		case R.id.llHelp:
			AppEngine.getInstance().getMainFlipper().setCurrent(ITOViewBase.VIEW_HELP);
			toggleMoreTools(false);
			break;
		case R.id.llAbout:
			AppEngine.getInstance().getMainFlipper().setCurrent(ITOViewBase.VIEW_ABOUT);
			toggleMoreTools(false);
			break;
		case R.id.llFeed:
			if (AppEngine.getInstance().getLoginHelper().isLogin(true)) {
				toggleMoreTools(false);
				// An existing suggestion view gets its floating panel closed, and is brought to the
				// front like a new one.
				SuggestView feedView = (SuggestView) AppEngine.getInstance().getMainFlipper().getViewByITOId(ITOViewBase.VIEW_SUGGEST);
				if (feedView != null) {
					feedView.setTextOff();
				}
				AppEngine.getInstance().getMainFlipper().setCurrent(ITOViewBase.VIEW_SUGGEST);
			} else {
				// The logged-out branch also closes the menu and the panel, but it only records
				// VIEW_SUGGEST through setViewId.
				toggleMoreTools(false);
				SuggestView feedView = (SuggestView) AppEngine.getInstance().getMainFlipper().getViewByITOId(ITOViewBase.VIEW_SUGGEST);
				if (feedView != null) {
					feedView.setTextOff();
				}
				AppEngine.getInstance().setViewId(ITOViewBase.VIEW_SUGGEST);
			}
			break;
		}
	}

	public void toggleMoreTools(boolean isShow) {
		mIsShowingMore = isShow;
		if (llMoreMenu == null) {
			// The menu is found lazily because it is a sibling in the parent layout, reachable
			// only once the bar is attached. The four entries get this as click and touch listener
			// on that first call.
			llMoreMenu = (LinearLayout) ((View) getParent()).findViewById(R.id.llMoreMenu);
			llMoreMenu.findViewById(R.id.llSetting).setOnClickListener(this);
			llMoreMenu.findViewById(R.id.llSetting).setOnTouchListener(this);
			llMoreMenu.findViewById(R.id.llHelp).setOnClickListener(this);
			llMoreMenu.findViewById(R.id.llHelp).setOnTouchListener(this);
			llMoreMenu.findViewById(R.id.llAbout).setOnClickListener(this);
			llMoreMenu.findViewById(R.id.llAbout).setOnTouchListener(this);
			llMoreMenu.findViewById(R.id.llFeed).setOnClickListener(this);
			llMoreMenu.findViewById(R.id.llFeed).setOnTouchListener(this);
		}
		// llMore's selected state mirrors the menu so its item shows open or closed.
		llMoreMenu.setVisibility(mIsShowingMore ? View.VISIBLE : View.GONE);
		llMore.setSelected(mIsShowingMore);
	}

	public boolean isShowingMoreMenu() {
		return mIsShowingMore;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setChildrenPressed(vg, true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setChildrenPressed(vg, false);
				break;
			}
		}
		// Returning false lets the click still reach onClick after the press state is set.
		return false;
	}

	/**
	 * Only direct children get the pressed state; deeper descendants are untouched.
	 */
	private void setChildrenPressed(ViewGroup vg, boolean pressed) {
		if (vg != null) {
			int len = vg.getChildCount();
			for (int i = 0; i < len; i++) {
				vg.getChildAt(i).setPressed(pressed);
			}
		}
	}

}
