/*
 * Stand-in for com.google.android.maps.MapView of the Google Maps v1 add-on, which no registry
 * serves. Written from this app's calls only. It fetches no tiles and ignores the API key: it
 * paints a plain background and then each overlay, in list order. A drag pans the map, a tap
 * (a touch that ends without moving past the touch slop) goes to the overlays' onTap, last
 * overlay first, until one returns true. The built-in zoom controls are a "+" and a "-" button
 * in the bottom-right corner.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 1;
	/** Above 20 one micro-degree is wider than a pixel and taps could no longer map back exactly. */
	static final int MAX_ZOOM = 20;
	private static final int BACKGROUND = 0xFFE8E4D8;

	int mCenterLatE6;
	int mCenterLonE6;
	int mZoom = MIN_ZOOM;

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private LinearLayout mZoomControls;

	private final int mTouchSlop;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return mController;
	}

	/** The live list that is drawn and offered taps. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && mZoomControls == null) {
			mZoomControls = new LinearLayout(getContext());
			mZoomControls.addView(zoomButton("+", 1));
			mZoomControls.addView(zoomButton("-", -1));
			addView(mZoomControls);
		} else if (!on && mZoomControls != null) {
			removeView(mZoomControls);
			mZoomControls = null;
		}
	}

	private Button zoomButton(String text, final int step) {
		Button b = new Button(getContext());
		b.setText(text);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setZoom(mZoom + step);
			}
		});
		return b;
	}

	void setCenter(int latE6, int lonE6) {
		mCenterLatE6 = latE6;
		mCenterLonE6 = lonE6;
		invalidate();
	}

	int setZoom(int zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		invalidate();
		return mZoom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child (only the zoom controls) sits in the bottom-right corner.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			child.layout(r - l - w, b - t - h, r - l, b - t);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (int i = 0; i < mOverlays.size(); i++) {
			mOverlays.get(i).draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop))
				mDragging = true;
			if (mDragging) {
				// The point now under the middle is the one that was that far the other way.
				int dx = Math.round(x - mLastX);
				int dy = Math.round(y - mLastY);
				GeoPoint c = mProjection.fromPixels(getWidth() / 2 - dx, getHeight() / 2 - dy);
				mLastX += dx;
				mLastY += dy;
				setCenter(c.getLatitudeE6(), c.getLongitudeE6());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				GeoPoint p = mProjection.fromPixels(Math.round(x), Math.round(y));
				for (int i = mOverlays.size() - 1; i >= 0; i--) {
					if (mOverlays.get(i).onTap(p, this))
						break;
				}
				invalidate();
			}
			break;
		}
		return true;
	}
}
