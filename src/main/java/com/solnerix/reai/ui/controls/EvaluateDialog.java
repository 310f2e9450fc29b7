/*
 * Collects a text review and a star rating for one Store and submits them through the AppEngine's
 * send-message handle. On submit, both inputs are checked, then the content and the star value go
 * out as two separate calls. A centred toast confirms the submission and the dialog closes.
 * Tapping the llWeibo area toggles the selected state of the btnWeibo image. If it is selected at
 * submit time, an extra microblog message naming the store is also sent.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.engine.AppEngine;

public class EvaluateDialog extends Dialog implements View.OnClickListener {

	private ViewGroup mLayout;
	private Store mStore;
	private EditText etEvaluate;
	private RatingBar rbStar;
	private Button btnSubmit;
	private ImageView ivWeibo;
	private LinearLayout llWeibo;
	
	public EvaluateDialog(Context context, Store store) {
		super(context, R.style.ITODialogStyle);
		mStore = store;
		mLayout = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.evaluate, null);
		setContentView(mLayout);
		etEvaluate = (EditText)mLayout.findViewById(R.id.etEvaluate);
		rbStar = (RatingBar)mLayout.findViewById(R.id.rbStar);
		btnSubmit = (Button)mLayout.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		ivWeibo = (ImageView)findViewById(R.id.btnWeibo);
		llWeibo = (LinearLayout)findViewById(R.id.llWeibo);
		llWeibo.setOnClickListener(this);
		llWeibo.setSelected(false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Width is the full display width and height is 144 passed through Tools.dip2px; setting
		// them in onStart applies them each time the dialog is shown.
		Display dis = getWindow().getWindowManager().getDefaultDisplay();
		int width = dis.getWidth();
		int height = Tools.dip2px(getContext(), 144);
		getWindow().setLayout(width, height);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSubmit){
			String text = etEvaluate.getText().toString();
			// Empty text or a zero rating shows a hint toast at the widget at fault and returns
			// before anything is sent.
			if(text == null || text.length() == 0){
				Tools.showToast(etEvaluate, Gravity.BOTTOM, R.string.evaluate_no_content, 0, 100);
				return;
			}
			float star = rbStar.getRating();
			if(star == 0){
				Tools.showToast(rbStar, Gravity.RIGHT, R.string.evaluate_no_star, 0, 100);
				return;
			}
			AppEngine.getInstance().getSendMessageHandle().sendEvaluateContent(mStore.getId(), text);
			AppEngine.getInstance().getSendMessageHandle().sendStoreStar(mStore.getId(), star);
			Toast toast = Toast.makeText(getContext(), R.string.evaluate_ok, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			if(ivWeibo.isSelected()){
				String str = getContext().getString(R.string.evaluate_sendblog,"",mStore.getName());
				AppEngine.getInstance().getSendMessageHandle().sendMessageToMicroBlog(mStore.getId(), (byte)1, str);
			}
			dismiss();
		}
		if(v.getId() == R.id.llWeibo){
			ivWeibo.setSelected(!ivWeibo.isSelected());
		}
	}

}
