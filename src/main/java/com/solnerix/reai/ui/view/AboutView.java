/*
 * Shows a bundled HTML help page from the app assets in a WebView, loading it once when the view
 * is built, and leaves the toolbar with no selected item whenever the page comes back into view.
 */
package com.solnerix.reai.ui.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.solnerix.reai.R;
import com.solnerix.reai.engine.AppEngine;

public class AboutView extends ITOViewBase {
	
	public AboutView( Context context , AttributeSet attrs ){
		super( context , attrs );
		this.mViewId = VIEW_ABOUT;
		mInflater.inflate( R.layout.about , this );

		String url = "file:///android_asset/help/gy.html";
        WebView wv = (WebView )this.findViewById( R.id.wvHelp );
		wv.loadUrl( url );
	}

	public AboutView( Context context ){
		this( context , null);
	}

	@Override
	public void handleMessage( Message msg ) {
	}

	@Override
	public void onViewPause() {
	}

	@Override
	public void onViewResume() {
		// ITEM_NONE is reselected on the toolbar every time this page comes back into view.
		AppEngine.getInstance().getToolBar().setSelectedItem( ToolBar.ITEM_NONE );
	}

	@Override
	public boolean onKeyBackPressed() {
		// Returning false leaves the back key to the caller, since this page has no inner lists to
		// step back through.
		return false;
	}

	@Override
	public void onOrientationChanged(int orientation) {
	}
	
}
