/*
 * Dialog with a text field and a submit button. Empty text shows a toast near the bottom and keeps
 * the dialog open. Otherwise the text is sent through the app engine's message handler, a centred
 * confirmation toast appears, and the dialog closes.
 */
package com.solnerix.reai.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.engine.AppEngine;

public class SuggestDialog extends Dialog implements View.OnClickListener {
	private EditText etSuggest;
	private Button btnSubmit;
	private ViewGroup mLayout;

	public SuggestDialog(Context context) {
		super(context, R.style.ITODialogStyle);
		mLayout = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.suggest, null);
		etSuggest = (EditText) mLayout.findViewById(R.id.etSuggest);
		btnSubmit = (Button) mLayout.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		setContentView(mLayout);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit) {
			String text = etSuggest.getText().toString();
			if (text == null || text.length() == 0) {
				Tools.showToast(etSuggest, Gravity.BOTTOM, R.string.suggest_no_content, 0, 100);
				return;
			}
			AppEngine.getInstance().getSendMessageHandle().sendSuggest(text);
			Toast toast = Toast.makeText(getContext(), R.string.suggest_ok,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			dismiss();
		}
	}

	/**
	 * Sizes the window on each start to the full display width and a fixed height of 144 dp.
	 * Example: 288 px at density 2.
	 */
	protected void onStart() {
		super.onStart();
		Display dis = getWindow().getWindowManager().getDefaultDisplay();
		int width = dis.getWidth();
		int height = Tools.dip2px(getContext(), 144);
		getWindow().setLayout(width, height);
	}

}
