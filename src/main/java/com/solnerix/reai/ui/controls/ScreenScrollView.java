/*
 * Turns a horizontal scroll view into a pager whose pages are each one view-width wide, and tracks
 * the shown page in mCurrentIndex. A fling, the release of a drag, or a D-pad left/right press on
 * a focused item at a page edge each moves at most one page. After such a move the view scrolls to
 * index × width. Page moves from flings, drags and keys, and every layout, report the page count
 * and index to the PageChangeListener if one is set. The page count comes from the width of the
 * single child container. That container is cast to a ViewGroup, and its items carry LinearLayout
 * params.
 */
package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class ScreenScrollView extends HorizontalScrollView {
	/**
	 * Zero-based page shown; snapping always targets mCurrentIndex times the view width.
	 */
	private int mCurrentIndex = 0;

	/**
	 * True only while fling() is running.
	 */
	private boolean isFling;
	/**
	 * Set by fling() when it changed page, and cleared at the start of each touch event.
	 * onTouchEvent uses it to skip its own release snapping when super.onTouchEvent already flung
	 * to a new page for the same event.
	 */
	private boolean hasFlied;
	private PageChangeListener mPageChangeListener;

	public ScreenScrollView(Context context) {
		this(context, null);
	}

	public boolean isFling() {
		return isFling;
	}

	public ScreenScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFadingEdgeLength(0);
		setSmoothScrollingEnabled(false);
	}

	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		mPageChangeListener = pageChangeListener;
	}

	/**
	 * Moves one page in the direction of velocityX and ignores its size. Positive velocity moves
	 * right only while the target left edge stays short of the last child's right edge; otherwise
	 * it moves left only while the target stays non-negative. Example: width 480, index 1,
	 * positive velocity, content 1440 wide: target 960 < 1440, so the index becomes 2.
	 */
	public void fling(int velocityX) {
		isFling = true;
		int childCount = getChildCount();
		if (childCount == 0)
			return;
		int screenWidth = getWidth();
		int finalX;
		int rightEdge;
		if (velocityX > 0) {
			finalX = (mCurrentIndex + 1) * screenWidth;
			rightEdge = getChildAt(childCount - 1).getRight();
			if (finalX < rightEdge) {
				smoothScrollTo(finalX, 0);
				hasFlied = true;
				mCurrentIndex++;
				if (mPageChangeListener != null) {
					isFling = false;
					mPageChangeListener.onPageChange(getPageCount(),
							mCurrentIndex);
				}
			}
		} else {
			finalX = (mCurrentIndex - 1) * screenWidth;
			if (finalX >= 0) {
				smoothScrollTo(finalX, 0);
				hasFlied = true;
				mCurrentIndex--;
				if (mPageChangeListener != null) {
					isFling = false;
					mPageChangeListener.onPageChange(getPageCount(),
							mCurrentIndex);
				}
			}
		}
		isFling = false;
	}

	public int getCurrentPage() {
		return mCurrentIndex;
	}

	/**
	 * Divides the content width by the view width and rounds up. Example: content 1000 and width
	 * 480 give 2 remainder 40, so 3 pages. Returns 0 before layout (width 0) or with no child.
	 */
	private int getPageCount() {
		int pageCount = 0;
		final int screenWidth = getWidth();
		if (screenWidth != 0) {
			View child = getChildAt(0);
			if (child != null) {
				ViewGroup parent = (ViewGroup) child;
				pageCount = parent.getWidth() / screenWidth;
				if (parent.getWidth() % screenWidth > 0) {
					pageCount++;
				}
			}
		}
		return pageCount;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		int childCount = getChildCount();
		if (childCount == 0)
			return super.onTouchEvent(ev);

		// Cleared before the super call so that a fling started by this same event can be detected
		// afterwards.
		hasFlied = false;
		boolean b = super.onTouchEvent(ev);
		if ((ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL)
				&& !hasFlied) {
			int screenWidth = getWidth();
			int finalX, rightEdge;
			// Half a page: a drag must move at least this far from the current page's left edge to
			// change page.
			int mDeltaX = screenWidth / 2;
			// negative distance: dragged towards the next page
			int mDistance = mCurrentIndex * screenWidth - getScrollX();
			// Example: width 480, index 0, scrollX 300: distance -300, and 300 >= 240, so the
			// index becomes 1 if 480 is short of the content's right edge.
			if (mDistance < 0) {
				if (Math.abs(mDistance) >= mDeltaX) {
					finalX = (mCurrentIndex + 1) * screenWidth;
					rightEdge = getChildAt(childCount - 1).getRight();
					if (finalX < rightEdge) {
						mCurrentIndex++;
						if (mPageChangeListener != null) {
							mPageChangeListener.onPageChange(getPageCount(),
									mCurrentIndex);
						}
					}
				}
				// Snaps even when the page did not change, so a short drag springs back. Setting b
				// to true consumes the event.
				smoothScrollTo(mCurrentIndex * screenWidth, 0);
				b = true;
			} else {
				if (Math.abs(mDistance) >= mDeltaX) {
					finalX = (mCurrentIndex - 1) * screenWidth;
					if (finalX >= 0) {
						mCurrentIndex--;
						if (mPageChangeListener != null) {
							mPageChangeListener.onPageChange(getPageCount(),
									mCurrentIndex);
						}
					}
				}
				smoothScrollTo(mCurrentIndex * screenWidth, 0);
				b = true;
			}
		}
		return b;
	}

	/**
	 * Acts only on key release. If a focused item of the container gets D-pad left or right while
	 * sitting on the matching page edge, the view scrolls one page and consumes the key. Any other
	 * key goes to the default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			ViewGroup parent = (ViewGroup) getChildAt(0);
			int nextIndex = 0;
			for (int i = 0; i < parent.getChildCount(); i++) {
				View view = parent.getChildAt(i);
				if (view.isFocused()) {
					nextIndex = mCurrentIndex;
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
						nextIndex++;
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
						nextIndex--;
					}
					if (isScreenEdge(view, event.getKeyCode())) {
						// the focused view sits on a page edge: scroll to the neighbouring page
						smoothScrollTo(getWidth() * nextIndex, 0);
						mCurrentIndex = nextIndex;
						if (mPageChangeListener != null) {
							mPageChangeListener.onPageChange(getPageCount(),
									mCurrentIndex);
						}
						return true;
					}
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * For right, tests whether the item's left edge minus its margin is a multiple of the page
	 * width, meaning it starts a page. For left, tests the right edge plus margin minus one width,
	 * meaning it ends a page. Example: width 480, left 480, margin 0: 480 % 480 = 0, so true.
	 */
	public boolean isScreenEdge(View view, int keyCode) {
		int edge = -1;
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			edge = view.getLeft() - p.leftMargin;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			edge = view.getRight() + p.rightMargin - getWidth();
		}
		if (edge % getWidth() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Pulls the index back when the content shrinks. Example: index 3 with 2 pages becomes 1; with
	 * 0 pages it becomes -1. The scroll position is restored only when a listener is set.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mCurrentIndex >= getPageCount()) {
			mCurrentIndex = getPageCount() - 1;
		}
		if (mPageChangeListener != null) {
			mPageChangeListener.onPageChange(getPageCount(), mCurrentIndex);
			scrollTo(mCurrentIndex * getWidth(), 0);
		}
	}
	
	/**
	 * Each call, including those from onLayout and setCurrentIndex, resets the page to 0 and
	 * reports it when the container's first item has focus and a listener is set.
	 */
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		ViewGroup parent = (ViewGroup) getChildAt(0);
		if (parent.getChildCount()>0){
			View child = parent.getChildAt(0);
			if (child.isFocused()) {
				if (mPageChangeListener != null) {
					mCurrentIndex = 0;
					mPageChangeListener.onPageChange(getPageCount(),0);
				}
			}
		}
	}
	
	public void requestChildFocus(View child, View focused) {
		ViewGroup parent = (ViewGroup) getChildAt(0);
		if (focused==parent.getChildAt(0) && getPageCount() > 0){
			// Items per page. Example: 12 items over 3 pages gives 4. Focus landing on the first
			// item is redirected to the first item of the current page; before layout (no pages)
			// it stays on the first item.
			int avgCount = parent.getChildCount() / getPageCount();
			super.requestChildFocus(child, parent.getChildAt(mCurrentIndex * avgCount));
			parent.getChildAt(mCurrentIndex * avgCount).requestFocus();
		}else{
			super.requestChildFocus(child, focused);
		}
	}

	/**
	 * Stores the index as given and jumps there without animation. The listener hears of it only
	 * through scrollTo's first-item case.
	 */
	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
		scrollTo(mCurrentIndex * getWidth(), 0);
	}

	/**
	 * Receives the page count and the zero-based current page.
	 */
	public interface PageChangeListener {
		public void onPageChange(int pageCount, int currentIndex);
	}
}
