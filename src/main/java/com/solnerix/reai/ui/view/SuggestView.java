/*
 * Lists the user's submitted suggestions and the replies to them in two tabs, and shows one entry
 * in a floating panel. switchTab picks which list is shown. When that list is still empty and the
 * user is logged in, it asks AppEngine's send handle for the list and shows a loading dialog. The
 * answer arrives through handleMessage, which builds a SuggestAdapter over the page's list. A
 * -1021 reply with result 0 reloads the suggestion list, and any text it carries is toasted.
 * setTextOn opens the ScrollView panel, and Back or setTextOff closes it.
 */
package com.solnerix.reai.ui.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.data.ServerPageData;
import com.solnerix.reai.data.Suggest;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.controls.SuggestAdapter;
import com.solnerix.reai.ui.controls.SuggestDialog;

import java.util.List;

/**
 * 建议上报视图
 */
public class SuggestView extends ITOViewBase implements View.OnClickListener {
	/**
	 * Last loaded lists. A null or empty list makes switchTab request it again, and a non-empty
	 * one is kept as is.
	 */
	private List<Suggest> mySuggestList;
	private List<Suggest> replyList;
	/**
	 * Entry shown in the floating panel; it starts as an empty Suggest and is replaced by each
	 * setTextOn call.
	 */
	private Suggest suggest;
	private TextView tvSuggest, tvSuggestTime;
	private TextView tvReply, tvReplyTime;
	private ImageView ivSuggest;
	private ImageView ivRefresh;
	private ListView lvSuggest, lvReply;
	private Button btnTabSuggest, btnTabReply;
	/**
	 * Floating detail panel; its visibility is what onKeyBackPressed and setTextOff test and
	 * change.
	 */
	public ScrollView svMove;

	private LinearLayout rlfull;

	public SuggestView(Context context) {
		this(context, null);
	}

	public SuggestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewId = VIEW_SUGGEST;

		mInflater.inflate(R.layout.product_suggest, this);

		ivSuggest = (ImageView) ((RelativeLayout) findViewById(R.id.rlHint)).findViewById(R.id.ivProduct);
		ivSuggest.setOnClickListener(this);
		ivRefresh = (ImageView) ((RelativeLayout) findViewById(R.id.rlTitle)).findViewById(R.id.ivRefresh);
		ivRefresh.setOnClickListener(this);
		lvSuggest = (ListView) findViewById(R.id.lvMySuggestList);
		lvReply = (ListView) findViewById(R.id.lvReplyList);
		btnTabSuggest = (Button) findViewById(R.id.btnTabSuggest);
		btnTabSuggest.setOnClickListener(this);
		btnTabReply = (Button) findViewById(R.id.btnTabReply);
		btnTabReply.setOnClickListener(this);

		suggest = new Suggest();

		svMove = (ScrollView) findViewById(R.id.ScrollView);

		// Only a logged-in user gets the suggestion tab selected and loaded at construction;
		// otherwise both tabs stay as the layout defines them.
		if (AppEngine.getInstance().getLoginHelper().isLogin(true)) {
			switchTab(true);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// For both lists the loading dialog is dismissed even when the page carries no list. In that
		// case the previous adapter stays.
		case -1022:
			// 获取我的建议列表
			removeProgressDialog();
			ServerPageData page = (ServerPageData) msg.obj;
			if (page.getMsg() != null) {
				// Unchecked cast: the page's message object is taken to be a List of Suggest.
				mySuggestList = (List<Suggest>) page.getMsg();
				SuggestAdapter adapter = new SuggestAdapter(getContext(), mySuggestList, this);
				lvSuggest.setAdapter(adapter);
			}
			break;
		case -1023:
			// 获取回复列表
			removeProgressDialog();
			// Unlike -1022, this branch checks the object type, so a non-page obj only dismisses
			// the dialog.
			if (msg.obj instanceof ServerPageData) {
				page = (ServerPageData) msg.obj;
				if (page.getMsg() != null) {
					replyList = (List<Suggest>) page.getMsg();
					SuggestAdapter adapter = new SuggestAdapter(getContext(), replyList, this);
					lvReply.setAdapter(adapter);
				}
			}
			break;
		case -1021:
			page = (ServerPageData) msg.obj;
			// On result 0 the suggestion tab is shown and reloaded directly, not through
			// switchTab, so the request is sent even when mySuggestList already has entries.
			if(page.getMessage().getResult() == 0){
			AppEngine.getInstance().getSendMessageHandle().requestMySuggest();
			showProgressDialog(R.string.normal_loading);
			lvSuggest.setVisibility(View.VISIBLE);
			lvReply.setVisibility(View.GONE);
			btnTabSuggest.setSelected(true);
			btnTabReply.setSelected(false);
			}
			// The prompt is toasted whatever the result, but only when it is non-empty.
			String prompt = page.getMessage().getResultmsg();
			if (prompt != null && prompt.length() > 0) {
				Toast.makeText(getContext(), prompt, Toast.LENGTH_LONG).show();
			}
			break;
		case -1016:
		case -101:
			removeProgressDialog();
			break;
		
		}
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
		// Back first closes an open panel and consumes the key; with the panel hidden it returns
		// false so the event passes on.
		if (svMove.getVisibility() == View.VISIBLE) {
			svMove.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * 关闭悬浮窗
	 */
	public void setTextOff() {
		svMove.setVisibility(View.GONE);
	}

	/**
	 * 显示悬浮窗
	 * 
	 * @param suggest
	 */
	public void setTextOn(Suggest suggest) {
		this.suggest = suggest;
		// Views are looked up on every call. The reply text and time are written when replayQQ is
		// non-empty, and cleared otherwise.
		rlfull = (LinearLayout) findViewById(R.id.rlfull);
		svMove.setVisibility(View.VISIBLE);
		tvSuggest = (TextView) rlfull.findViewById(R.id.tvContent);
		tvSuggest.setText(getContext().getString(R.string.suggest, "\n" + suggest.suggestText));
		tvSuggestTime = (TextView) rlfull.findViewById(R.id.tvTime);
		tvSuggestTime.setText(suggest.suggestTime);
		// Example: a replayQQ of null or "" blanks both reply fields, so a reply from a previously
		// shown entry is not left behind.
		if (suggest.replayQQ != null && !suggest.replayQQ.equals("")) {
			tvReply = (TextView) rlfull.findViewById(R.id.tvReplyContent);
			tvReply.setText(getContext().getString(R.string.reply, suggest.replayQQ, "\n" + suggest.reply));
			tvReplyTime = (TextView) rlfull.findViewById(R.id.tvReplyTime);
			tvReplyTime.setText(suggest.replayTime);
		} else {
			((TextView) rlfull.findViewById(R.id.tvReplyContent)).setText("");
			((TextView) rlfull.findViewById(R.id.tvReplyTime)).setText("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivRefresh:
			// Refresh asks for both lists at once but shows one dialog, which whichever reply
			// arrives first dismisses.
			AppEngine.getInstance().getSendMessageHandle().requestMySuggest();
			AppEngine.getInstance().getSendMessageHandle().requestReply();
			showProgressDialog(R.string.normal_loading);
			break;
		case R.id.ivProduct:
			// 提出建议
			SuggestDialog dialog = new SuggestDialog(getContext());
			dialog.show();
			break;
		case R.id.btnTabSuggest:
			switchTab(true);
			break;
		case R.id.btnTabReply:
			switchTab(false);
			break;
		}
	}

	/**
	 * true shows lvSuggest and selects its button, false shows lvReply. A list is fetched here
	 * only while it is null or empty, so an empty result is requested again on the next switch.
	 */
	private void switchTab(boolean isInSuggest) {
		btnTabSuggest.setSelected(isInSuggest);
		btnTabReply.setSelected(!isInSuggest);
		lvSuggest.setVisibility(isInSuggest ? View.VISIBLE : View.GONE);
		lvReply.setVisibility(isInSuggest ? View.GONE:View.VISIBLE);
		if(isInSuggest){
			if ((mySuggestList == null || mySuggestList.size() <= 0) && AppEngine.getInstance().getLoginHelper().isLogin(true)) {
				AppEngine.getInstance().getSendMessageHandle().requestMySuggest();
				showProgressDialog(R.string.normal_loading);
			}
		}else{
			if((replyList == null || replyList.size() <= 0) && AppEngine.getInstance().getLoginHelper().isLogin(true)){
				AppEngine.getInstance().getSendMessageHandle().requestReply();
				showProgressDialog(R.string.normal_loading);
			}
		}
		
	}
}
