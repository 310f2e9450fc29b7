package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is one page, as wide and high as this view, laid side by side. A
 * fast horizontal fling moves one page; a slower drag moves one page once it passes half a page,
 * otherwise it springs back. Every page change, by hand or by snapToScreen, is reported to the
 * listener afterwards (posted), never from inside the call that caused it.
 */
public class Workspace extends ViewGroup {

	public interface PageChangeListener {
		void onPageChange(int pageCount, int currentPageIndex);
	}

	private static final int SNAP_DURATION = 400;
	/** dp per second */
	private static final int FLING_VELOCITY = 600;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mFlingVelocity;
	private int mCurrentScreen;
	private float mDownX;
	private float mLastMotionX;
	private boolean mDragging;
	private PageChangeListener mPageChangeListener;

	private final Runnable mNotifyPageChange = new Runnable() {
		public void run() {
			if (mPageChangeListener != null)
				mPageChangeListener.onPageChange(getChildCount(), mCurrentScreen);
		}
	};

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFlingVelocity = (int) (FLING_VELOCITY * context.getResources().getDisplayMetrics().density);
	}

	public void setPageChangeListener(PageChangeListener listener) {
		mPageChangeListener = listener;
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	/**
	 * Scrolls to whichScreen, clamped to the existing pages. velocity and settle are accepted for
	 * the callers' sake; the scroll always takes the same time.
	 */
	public void snapToScreen(int whichScreen, int velocity, boolean settle) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurrentScreen = whichScreen;
		int dx = whichScreen * getWidth() - getScrollX();
		mScroller.forceFinished(true);
		if (dx != 0) {
			mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
			invalidate();
		}
		removeCallbacks(mNotifyPageChange);
		post(mNotifyPageChange);
	}

	/** New pages start again from the first one. */
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		mScroller.forceFinished(true);
		mCurrentScreen = 0;
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (mScroller.isFinished() && !mDragging)
			scrollTo(mCurrentScreen * width, 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		}
		// Taps stay with the page; only a horizontal drag is taken over.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			mDragging = true;
			int dx = (int) (mLastMotionX - x);
			int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollTo(Math.max(0, Math.min(maxX, getScrollX() + dx)), 0);
			mLastMotionX -= dx;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getXVelocity();
			int page = mCurrentScreen;
			if (velocity > mFlingVelocity) {
				page--;
			} else if (velocity < -mFlingVelocity) {
				page++;
			} else if (getWidth() > 0) {
				// nearest page: past half a page the drag counts
				page = (getScrollX() + getWidth() / 2) / getWidth();
			}
			snapToScreen(page, velocity, true);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}
}
