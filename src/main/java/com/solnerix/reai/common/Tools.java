package com.solnerix.reai.common;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Small helpers: debug log, screen size in pixels, dp to px, soft keyboard and a toast placed by
 * an anchor view.
 */
public class Tools {

	private static final String TAG = "reai";

	/** Full display size in px; 0 until MainActivity sets it. */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Hides the soft keyboard shown for the view's window. A null view is ignored.
	 */
	public static void hideSoftKeyBoard(View view) {
		if (view == null)
			return;
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows the text next to the anchor: Gravity.RIGHT puts it at the anchor's right edge, any other
	 * gravity just below the anchor, shifted right by offset dp.
	 */
	public static void showToast(View anchor, int gravity, int resId, int duration, int offset) {
		Toast toast = Toast.makeText(anchor.getContext(), resId, duration);
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		if (gravity == Gravity.RIGHT) {
			toast.setGravity(Gravity.TOP | Gravity.LEFT, loc[0] + anchor.getWidth(), loc[1]);
		} else {
			toast.setGravity(Gravity.TOP | Gravity.LEFT, loc[0] + dip2px(anchor.getContext(), offset), loc[1] + anchor.getHeight());
		}
		toast.show();
	}
}
