/*
 * Shows a dialog with a title and a ListView of string items, built from a string array or from
 * string resource ids. When a row is tapped, its index goes to a CallBack and the dialog is
 * dismissed. A third constructor skips the list and uses a view from the caller as the whole
 * content.
 */
package com.solnerix.reai.ui.controls;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnerix.reai.R;
import com.solnerix.reai.common.Tools;

/**
 * 列表式的上下文菜单对话框。列表项超过15个时限制内部ListView的高度，使其出现滚动条
 */
public class ITOContextMenu extends Dialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	public static interface CallBack {
		public void onClickItem(int index);
	}

	private String mTitle;
	private String[] mItems;
	private CallBack mCallBack;

	public ITOContextMenu(Context context, String title, String[] items,
			CallBack callBack) {
		super(context, R.style.ITODialogStyle);
		mCallBack = callBack;
		mItems = items;
		mTitle = title;
		initNormalContextMenu(context);
	}
	
	public ITOContextMenu(Context context, String title, int[] resIds,
			CallBack callBack){
		super(context, R.style.ITODialogStyle);
		mCallBack = callBack;
		// With null or empty resIds the constructor returns early, leaving no title, items or
		// content view set.
		if(resIds == null || resIds.length == 0)return;
		mTitle = title;
		mItems = new String[resIds.length];
		for(int i = 0;i < resIds.length;i++)
			mItems[i] = context.getString(resIds[i]);
		initNormalContextMenu(context);
	}

	public ITOContextMenu(Context context,View view) {
		super(context, R.style.ITODialogStyle);
		setContentView(view);
	}
	
	private void initNormalContextMenu(Context context) {
		// Nothing is built for a null or empty item array.
		if (mItems == null || mItems.length == 0)
			return;
		setContentView(R.layout.context_menu_normal);
		((TextView) findViewById(R.id.tvTitle)).setText(mTitle);
		ListView lvList = (ListView) findViewById(R.id.lvList);
		ContextMenuAdapter adapter = new ContextMenuAdapter(context, mItems);
		lvList.setAdapter(adapter);
		lvList.setOnItemClickListener(this);
		// Above 15 items the list height is capped at 300 passed through Tools.dip2px; shorter
		// lists keep the layout's own height.
		if (mItems.length > 15) {
			// 限高
			lvList.getLayoutParams().height = Tools.dip2px(context, 300);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.setCancelable(true);
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().getAttributes().dimAmount = 0.5f;// 背景透明度
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The index passed to the callback is the row's Integer tag rather than its position; a
		// row without an Integer tag is ignored and leaves the dialog open.
		if (view.getTag() instanceof Integer) {
			int index = (Integer) view.getTag();
			if (mCallBack != null) {
				mCallBack.onClickItem(index);
			}
			dismiss();
		}
	}
}
