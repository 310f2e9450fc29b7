package com.solnerix.reai.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solnerix.reai.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stand-alone screens (history, favourites, categories, results, detail, settings).
 * Messages sent to handle reach handleMessage on the main thread. showDialog(int, String) shows one
 * cancelable progress dialog and removeDialog() dismisses it.
 */
public abstract class AActivity extends Activity implements DialogInterface.OnCancelListener {

	/** Every AActivity between onCreate and onDestroy, oldest first. */
	private static final List<AActivity> sActivities = new ArrayList<AActivity>();

	/** Set by some subclasses before super.onCreate; nothing here depends on it. */
	protected int screen_type;

	protected Resources res;

	protected AppEngine engine;

	protected Handler handle = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			AActivity.this.handleMessage(msg);
		}
	};

	private ProgressDialog mDialog;

	protected abstract void handleMessage(Message msg);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		engine = AppEngine.getInstance();
		sActivities.add(this);
	}

	@Override
	protected void onDestroy() {
		sActivities.remove(this);
		removeDialog();
		super.onDestroy();
	}

	/**
	 * Shows msg in a progress dialog, replacing any dialog this screen still shows. The id is not
	 * used: a screen has one such dialog at a time.
	 */
	public void showDialog(int id, String msg) {
		removeDialog();
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(msg);
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(this);
		mDialog.show();
	}

	public void removeDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public void onCancel(DialogInterface dialog) {
		if (dialog == mDialog)
			mDialog = null;
	}

	/**
	 * Finishes every open AActivity, so the screen under them (MainActivity) shows again.
	 */
	public static void back2MainActivity() {
		List<AActivity> open = new ArrayList<AActivity>(sActivities);
		for (int i = open.size() - 1; i >= 0; i--) {
			open.get(i).finish();
		}
	}
}
