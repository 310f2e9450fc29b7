/*
 * Shows three toggle images for receiving system messages, images and location, each mirroring a
 * stored boolean. The constructor copies the three flags from SettingDataManager into each image's
 * selected state. A tap flips that state and writes the new value straight back, so the view and
 * storage stay in step with no save step. On resume the view clears the tool bar's highlight.
 */
package com.solnerix.reai.ui.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solnerix.reai.R;
import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.engine.AppEngine;

public class SettingsView extends ITOViewBase implements View.OnClickListener {

	private ImageView ivCheckMsg, ivCheckImg, ivCheckLocation;

	public SettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewId = VIEW_SETTING;

		mInflater.inflate(R.layout.settings, this);

		ivCheckMsg = (ImageView) findViewById(R.id.ivCheckMsg);
		ivCheckMsg.setOnClickListener(this);
		ivCheckImg = (ImageView) findViewById(R.id.ivCheckImg);
		ivCheckImg.setOnClickListener(this);
		ivCheckLocation = (ImageView) findViewById(R.id.ivCheckLocation);
		ivCheckLocation.setOnClickListener(this);

		// The selected state is the view's only record of each flag, and onClick reads it back
		// after flipping, so it must start from the stored value.
		ivCheckMsg.setSelected(SettingDataManager.loadReceiveSysMsg(context));
		ivCheckImg.setSelected(SettingDataManager.loadReceiveImg(context));
		ivCheckLocation.setSelected(SettingDataManager.loadReceiveLocation(context));
	}

	public SettingsView(Context context) {
		this(context, null);
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onOrientationChanged(int orientation) {

	}

	@Override
	public void onViewPause() {
	}

	@Override
	public void onViewResume() {
		AppEngine.getInstance().getToolBar().setSelectedItem(ToolBar.ITEM_NONE);
	}

	@Override
	public boolean onKeyBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivCheckMsg:
			// The flip comes first and the save reads isSelected() after it, so the stored value
			// is always the one now on screen.
			ivCheckMsg.setSelected(!ivCheckMsg.isSelected());
			SettingDataManager.saveReceiveSysMsg(getContext(), ivCheckMsg.isSelected());
			break;
		case R.id.ivCheckImg:
			ivCheckImg.setSelected(!ivCheckImg.isSelected());
			SettingDataManager.saveReceiveImg(getContext(), ivCheckImg.isSelected());
			break;
		case R.id.ivCheckLocation:
			ivCheckLocation.setSelected(!ivCheckLocation.isSelected());
			SettingDataManager.saveReceiveLocation(getContext(), ivCheckLocation.isSelected());
			break;
		default:
			break;
		}
	}
}
