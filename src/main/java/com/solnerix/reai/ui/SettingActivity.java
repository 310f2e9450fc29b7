/*
 * Settings screen with one checkbox that shows and saves the animation switch kept by
 * SettingDataManager, which ResultActivity reads to decide whether to flip its first results into
 * view.
 */
package com.solnerix.reai.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solnerix.reai.R;
import com.solnerix.reai.common.AActivity;
import com.solnerix.reai.data.SettingDataManager;

public class SettingActivity extends AActivity implements CompoundButton.OnCheckedChangeListener {

	public static final String ACTION = "com.bbgou.intent.action.setting";
	private TextView tvTitle;
	private CheckBox cbAnim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		tvTitle=(TextView)findViewById(R.id.tvNormalTitle);
		tvTitle.setText(R.string.setting_title);
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		
		cbAnim = (CheckBox)findViewById(R.id.cbAnim);
		// The saved state is applied before the listener is attached, so setting it here triggers
		// no save.
		cbAnim.setChecked(SettingDataManager.loadAnimSwitch(SettingActivity.this));
		cbAnim.setOnCheckedChangeListener(this);
		
	}

	// --------------------------------------------------------
	// Activity
	// --------------------------------------------------------
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// --------------------------------------------------------
	// Dialog
	// --------------------------------------------------------
	public void showDialog(int id, String msg) {
		// Forwards to the base class's showDialog with the message text.
		super.showDialog(id, msg);
	}

	// --------------------------------------------------------
	// Handle
	// --------------------------------------------------------
	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Dispatches by view id, so only the animation checkbox changes a setting.
		int viewId = buttonView.getId();
		
		switch(viewId) {
  
		case R.id.cbAnim:
			// Each toggle is saved at once, with no separate confirm step.
			SettingDataManager.saveAnimSwitch(SettingActivity.this, isChecked);
			break;
  
		}
	}
}
