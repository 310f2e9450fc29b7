/*
 * Shows the bundled help page in a WebView loaded once when the view is built. Messages, pause and
 * orientation changes are ignored.
 */
package com.solnerix.reai.ui.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.solnerix.reai.R;
import com.solnerix.reai.engine.AppEngine;

public class HelpView extends ITOViewBase {

	public HelpView(Context context) {
		this(context, null);
	}
	
	public HelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewId = VIEW_HELP;
		
		mInflater.inflate(R.layout.help, this);
		WebView wvHelp = (WebView) findViewById(R.id.wvHelp);
		wvHelp.loadUrl("file:///android_asset/help/help.html");
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onViewPause() {

	}

	@Override
	public void onViewResume() {
		// The toolbar stays visible here; resuming selects ITEM_NONE.
		AppEngine.getInstance().getToolBar().setSelectedItem(ToolBar.ITEM_NONE);
	}

	@Override
	public boolean onKeyBackPressed() {
		return false;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		
	}

}
