/*
 * Shows an expandable list of groups with sub-entries taken from AreaCateManager, titled for
 * searching by area, and turns a tap on a sub-entry into a result-screen intent. The same cateList
 * is handed to CategoryAdapter and read again by the child-click listener, which maps the tapped
 * group and child indexes back to a Cate. The intent carries the sub-entry id as text and a
 * combined group and child name.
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
import com.solnerix.reai.data.AreaCateManager;
import com.solnerix.reai.data.Cate;
import com.solnerix.reai.ui.controls.CategoryAdapter;

import java.util.List;

public class CategoryActivity extends AActivity implements ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener {
	public static final String ACTION = "com.bbgou.intent.action.category";
	private TextView tvTitle;
	private ExpandableListView elvCategory;
	private List<Cate> cateList;
	private CategoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_search);

		tvTitle = (TextView) findViewById(R.id.tvNormalTitle);
		tvTitle.setText("按地区搜索");
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		
		elvCategory = (ExpandableListView) findViewById(R.id.elvCategory);
		// cateList is kept in a field because the child-click listener indexes into it later, so
		// it must stay the same list the adapter was built from.
		cateList = AreaCateManager.getCateList();
		adapter = new CategoryAdapter(this, cateList);
		elvCategory.setAdapter(adapter);
		elvCategory.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {	//直接处理子项的点击事件
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The indexes go straight into cateList and each group's sub-list, so the adapter
				// must show rows in exactly this order.
				Cate cate = cateList.get(groupPosition).getSubCateList().get(childPosition);
				Intent intent = new Intent("com.bbgou.intent.action.result");
				// SearchCate is put as a String here, while the class and distance search screens
				// put it as an int.
				intent.putExtra("SearchCate", String.valueOf(cate.getCateId()));
				// For a group named A and a tapped child named B, CateName becomes "A - B".
				intent.putExtra("CateName", cateList.get(groupPosition).getCateName() + " - " + cate.getCateName());
				startActivity(intent);
				// Returning false reports the click as not consumed, which leaves the list's
				// default child-click handling in place.
				return false;
			}
		});
		elvCategory.setOnItemClickListener(this);										//点击组项的事件
		elvCategory.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {				//组项的关闭与开启
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Tools.debug("onGroupClick");
				// Returning false lets ExpandableListView expand or collapse the group itself;
				// returning true would stop that.
				return false;
			}
			
			
		});
		elvCategory.setSelectedGroup(0);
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


}
