/*
 * Search-by-category screen: three fixed buttons in the class_search layout each open the result
 * screen with a hard-coded category number and label. Only the buttons are wired in onCreate, and
 * each tap goes through the single onClick, which picks the values by view id.
 */
package com.solnerix.reai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solnerix.reai.R;
import com.solnerix.reai.common.AActivity;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.data.Cate;
import com.solnerix.reai.ui.controls.CategoryAdapter;

import java.util.List;

public class ClassCategoryActivity extends AActivity implements ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String ACTION = "com.bbgou.intent.action.classcategory";
	private TextView tvTitle;
	private ExpandableListView elvCategory;
	private List<Cate> cateList;
	private CategoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_search);

		tvTitle = (TextView) findViewById(R.id.tvNormalTitle);
		tvTitle.setText("按分类搜索");
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// All three buttons share this activity as their listener, so onClick must tell them apart
		// by id.
		findViewById(R.id.btnBasket).setOnClickListener(this);
		findViewById(R.id.btnPipang).setOnClickListener(this);
		findViewById(R.id.btnWangqiu).setOnClickListener(this);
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
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void handleMessage(Message message) {
		
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Tools.debug("onChildClick groupPosition: " + groupPosition + ", childPosition:" + childPosition);
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Tools.debug("onItemClick position: " + position);
	}

	
	@Override
	public void onClick(View v) {
		// These defaults, 0 and an empty name, are sent only if onClick is reached from a view
		// other than the three buttons.
		int cate = 0;
		String name = "";
		// The ids map as btnBasket to 1, btnPipang to 2 and btnWangqiu to 4, so tapping btnWangqiu
		// starts the result intent with SearchCate 4.
		if (v.getId() == R.id.btnBasket) {
			name = "篮球";
			cate = 1;
		} else if (v.getId() == R.id.btnPipang) {
			name = "乒乓球";
			cate = 2;
		} else if (v.getId() == R.id.btnWangqiu) {
			name = "网球";
			cate = 4;
		}
		Intent intent = new Intent("com.bbgou.intent.action.result");
		// SearchCate is an int extra here, unlike the String used by the area screen.
		intent.putExtra("SearchCate", cate);
		intent.putExtra("CateName", name);
		startActivity(intent);
	}


}
