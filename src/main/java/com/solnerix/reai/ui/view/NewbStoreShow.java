/*
 * Shows a list of stores as a swipeable carousel in a Workspace, with one pager dot per store, and
 * advances it by itself every ten seconds. initContent rebuilds the pages and dots and starts the
 * timer. autoPlay, onPageChange and the attach callbacks share one Handler and Runnable, and each
 * one removes or reposts it to restart the countdown. Tapping a page opens that store's detail
 * view, and its more-info button opens search results for the current city. setIsMyZone has to be
 * called before initContent for the item backgrounds to be cleared.
 */
package com.solnerix.reai.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solnerix.reai.R;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.DistanceType;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.controls.Workspace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewbStoreShow extends LinearLayout implements Workspace.PageChangeListener,
	View.OnClickListener {

    private final Workspace mWorkspace;
    private final LinearLayout llPager;
    private final LinearLayout llContent;
    private final TextView tvTip;
    /**
     * The list last passed to initContent; autoPlay and setCurrentPage read its size as the page
     * count.
     */
    private List<Store> mStoreList;

    /**
     * Pager dot images: index 0 for the other pages, index 1 for the current one.
     */
    private static final int[] PAGER_DOTS = { R.drawable.pager_normal,
	    R.drawable.pager_current };
    /**
     * Direction of auto-play: true moves forward, false moves back.
     */
    private boolean isAutoGo = false;

    public NewbStoreShow(Context context, AttributeSet attrs) {
	super(context, attrs);

	LayoutInflater.from(context).inflate(R.layout.newb_store_list_bar, this);

	mWorkspace = (Workspace) findViewById(R.id.workspace);
	// Hidden until initContent receives at least one store; until then only the tip text shows.
	mWorkspace.setVisibility(View.GONE);
	mWorkspace.setHapticFeedbackEnabled(false);
	mWorkspace.setPageChangeListener(this);

	llContent = (LinearLayout) findViewById(R.id.llContent);
	llPager = (LinearLayout) findViewById(R.id.llPager);
	tvTip = (TextView) findViewById(R.id.tvTip);
    }

    private boolean mIsMyZone = false;

    public void setIsMyZone(boolean bIs) {
	mIsMyZone = bIs;

	if (mIsMyZone) {
	    tvTip.setBackgroundDrawable(null);
	}
    }

    public void initContent(List<Store> stores) {
	mStoreList = stores;

	// With no stores only the tip text changes; the previous pages, dots and timer are left as
	// they were.
	if (mStoreList == null || mStoreList.size() == 0) {
	    tvTip.setText(R.string.no_newb_stores);
	    return;
	}

	mWorkspace.setVisibility(View.VISIBLE);
	mWorkspace.removeAllViews();

	Context context = this.getContext();
	LayoutInflater inflater = LayoutInflater.from(context);

	for (int i = 0, size = stores.size(); i < size; i++) {
	    final Store store = stores.get(i);

	    View v = inflater.inflate(R.layout.newb_store_item, llContent);
	    v.setTag(store);

	    ImageView imgSign = (ImageView) v.findViewById(R.id.ivSign);

	    // the first three stores are marked as new, the rest as hot
	    if (i < 3) {
		imgSign.setBackgroundResource(R.drawable.best_new);
	    } else {
		imgSign.setBackgroundResource(R.drawable.best_hot);
	    }

	    if (mIsMyZone) {
		v.setBackgroundDrawable(null);
	    }

	    // Captures this store so that each page opens its own detail view.
	    v.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
		    gotoDetailView(store.getId());
		}
	    });

	    ((TextView) v.findViewById(R.id.tvTitle)).setText(store.getName());
	    ((TextView) v.findViewById(R.id.tvAddress)).setText(store
		    .getAddress());

	    ((TextView) v.findViewById(R.id.tvFeeType)).setText(store
		    .getFeeDesc());

	    ((TextView) v.findViewById(R.id.tvSportClasses)).setText(store
		    .getClassesName());

	    v.findViewById(R.id.btnMoreInfo).setOnClickListener(
		    new OnClickListener() {

			public void onClick(View v) {
			    String city = AppEngine.getInstance()
				    .getMyLocationHelper()
				    .getCurrentCityName(false);

			    // Opens the search-results view only when a city name is known; otherwise the tap
			    // does nothing.
			    if (city != null && city.length() != 0) {
				Map<String, String> value = new HashMap<String, String>();
				value.put("city", city);
				SearchResultView view = (SearchResultView) AppEngine
					.getInstance().getMainFlipper()
					.setCurrent(ITOViewBase.VIEW_SEARCH_RESULT);
				view.init(value, SearchResultView.ST_SEARCHMORE);
			    }
			}
		    });

	    RatingBar r = ((RatingBar) v.findViewById(R.id.rbStar));
	    r.setRating(store.getStar());

	    ((TextView) v.findViewById(R.id.tvDistance))
		    .setText(DistanceType.getDistanceDescByDistance(store
			    .getDistance()));

	    initItemImages(v, store);

	    mWorkspace.addView(v);
	}

	tvTip.setVisibility(View.GONE);
	mWorkspace.invalidate();

	// Auto-play starts forward from page 0 after every rebuild.
	isAutoGo = true;

	// Dots are cleared so that setCurrentPage recreates exactly one per store.
	llPager.removeAllViews();

	setCurrentPage(0);

	if (mStoreList.size() > 0) {
	    mHandler.removeCallbacks(task);
	    mHandler.postDelayed(task, delayMillis);
	}
    }

    private void gotoDetailView(long id) {
	// The store id is stored in the engine before the view switches, and the detail request is
	// sent once the detail view is current.
	AppEngine.getInstance().setStoreId(id);
	AppEngine.getInstance().getMainFlipper()
		.setCurrent(ITOViewBase.VIEW_STORE_DETAIL);
	AppEngine.getInstance().getSendMessageHandle().requestStoredetail(id);
    }

    /**
     * Re-reads each page's images from the cache, using the store in the tag set by initContent,
     * without rebuilding the pages.
     */
    public void refreshData() {
	View v;
	Store s;

	for (int i = 0, len = mWorkspace.getChildCount(); i < len; i++) {
	    v = mWorkspace.getChildAt(i);
	    s = (Store) v.getTag();
	    initItemImages(v, s);
	}

	this.invalidate();
    }

    private void initItemImages(View item, Store store) {
	// A missing icon falls back to the default picture, while a missing activity image clears the
	// flag view.
	String name = Util.getPicNameByUrlPath(store.getIcon());
	Bitmap img = CacheUtils.getImage(name);

	if (img != null) {
	    ((ImageView) item.findViewById(R.id.ivPic)).setImageBitmap(img);
	} else {
	    ((ImageView) item.findViewById(R.id.ivPic))
		    .setImageResource(R.drawable.defaultitem);
	}

	name = Util.getPicNameByUrlPath(store.getActivityurl());
	img = CacheUtils.getImage(name);
	if (img != null) {
	    ((ImageView) item.findViewById(R.id.ivAdFlag)).setImageBitmap(img);
	} else {
	    ((ImageView) item.findViewById(R.id.ivAdFlag))
		    .setImageBitmap(null);
	}
    }

    /**
     * Delay in milliseconds between automatic page moves.
     */
    private static final int delayMillis = 10000;
    private final Handler mHandler = new Handler();
    private Runnable task = new Runnable() {
	public void run() {
	    autoPlay();
	}
    };

    // moves one page forward or back, reversing direction at either end
    private void autoPlay() {
	int current = mWorkspace.getCurrentScreen();

	// With 4 stores the pages go 0, 1, 2, 3, 2, 1, 0, 1 and so on. A single store stays on
	// page 0.
	if (current == mStoreList.size() - 1) {
	    isAutoGo = false;
	} else if (current == 0) {
	    isAutoGo = true;
	}

	current = isAutoGo ? current + 1 : Math.max(current - 1, 0);

	this.setCurrentPage(current);

	// Animates to the chosen page, then queues the next tick, so auto-play keeps going until the
	// callbacks are removed.
	mWorkspace.snapToScreen(current, -800, true);
	mHandler.postDelayed(task, delayMillis);
    }

    /**
     * Marks the dot for whichScreen as current and the rest as normal, adding dots while there are
     * fewer dots than stores.
     */
    private void setCurrentPage(int whichScreen) {
	if (llPager == null || mStoreList == null) {
	    return;
	}

	if (llPager.getChildCount() < mStoreList.size()) {
	    int len = mStoreList.size();
	    ImageView iv;
	    for (int i = 0; i < len; i++) {
		if (i < llPager.getChildCount()) {
		    iv = (ImageView) llPager.getChildAt(i);
		} else {
		    iv = new ImageView(getContext());
		    llPager.addView(iv);

		    // The margin is set after addView, once the LinearLayout has given the dot its layout
		    // params.
		    LayoutParams lp = (LayoutParams) iv.getLayoutParams();
		    lp.leftMargin = getResources().getDimensionPixelSize(
			    R.dimen.pager_dot_margin);

		}

		if (i == whichScreen) {
		    iv.setImageResource(PAGER_DOTS[1]);
		} else {
		    iv.setImageResource(PAGER_DOTS[0]);
		}
	    }
	} else {
	    // With enough dots only their images change; no dot is added or removed.
	    int len = llPager.getChildCount();
	    for (int i = 0; i < len; i++) {
		if (i == whichScreen) {
		    ((ImageView) llPager.getChildAt(i))
			    .setImageResource(PAGER_DOTS[1]);
		} else {
		    ((ImageView) llPager.getChildAt(i))
			    .setImageResource(PAGER_DOTS[0]);
		}
	    }
	}
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	// Auto-play, stopped while detached, starts again when stores are shown.
	if (mStoreList != null && mStoreList.size() > 0) {
	    mHandler.removeCallbacks(task);
	    mHandler.postDelayed(task, delayMillis);
	}
    }

    @Override
    protected void onDetachedFromWindow() {
	// Stops auto-play, so the task no longer runs on and keeps this view and its context.
	mHandler.removeCallbacks(task);
	super.onDetachedFromWindow();
    }

    /**
     * A page change restarts the ten-second countdown, so auto-play waits after a swipe, and moves
     * the current dot.
     */
    public void onPageChange(int pageCount, int currentPageIndex) {
	mHandler.removeCallbacks(task);
	mHandler.postDelayed(task, delayMillis);

	setCurrentPage(currentPageIndex);
    }

    public void onClick(View v) {

    }

}
