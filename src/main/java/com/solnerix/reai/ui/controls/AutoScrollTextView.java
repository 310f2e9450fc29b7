package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line ticker: after init() and startScroll() the text enters from the right edge, moves left
 * until it has left the view, and starts again. Calling init() or startScroll() again restarts it
 * without a second loop. The loop pauses while the view is detached and resumes when it comes back.
 */
public class AutoScrollTextView extends TextView {
	private static final int FRAME_DELAY = 30;

	private String mText = "";
	private float mTextLength;
	/** How far the text has moved left from the right edge, in pixels */
	private float mStep;
	private final float mSpeed;
	private boolean mIsStarting;

	private final Runnable mTick = new Runnable() {
		public void run() {
			mStep += mSpeed;
			if (mStep > mTextLength + getWidth())
				mStep = 0;
			invalidate();
			postDelayed(this, FRAME_DELAY);
		}
	};

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		mSpeed = context.getResources().getDisplayMetrics().density;
	}

	/** Takes the current text and puts it back at the right edge. */
	public void init() {
		mText = getText().toString();
		mTextLength = getPaint().measureText(mText);
		mStep = 0;
	}

	public void startScroll() {
		mIsStarting = true;
		removeCallbacks(mTick);
		postDelayed(mTick, FRAME_DELAY);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mIsStarting) {
			removeCallbacks(mTick);
			postDelayed(mTick, FRAME_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		Paint.FontMetrics fm = paint.getFontMetrics();
		float y = (getHeight() - fm.ascent - fm.descent) / 2;
		canvas.drawText(mText, getWidth() - mStep, y, paint);
	}
}
