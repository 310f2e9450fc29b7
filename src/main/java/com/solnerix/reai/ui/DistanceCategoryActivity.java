/*
 * Search-by-distance screen: six buttons in the distance_search layout all route to one onClick.
 * onClick turns the tapped button's label into a distance id through DistanceType and opens the
 * result screen with that id and the label. The child and item click handlers only write debug
 * logs.
 */
package com.solnerix.reai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solnerix.reai.R;
import com.solnerix.reai.common.AActivity;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.data.Cate;
import com.solnerix.reai.data.DistanceType;
import com.solnerix.reai.ui.controls.CategoryAdapter;

import java.util.List;

public class DistanceCategoryActivity extends AActivity implements ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
	public static final String ACTION = "com.bbgou.intent.action.distanceCategory";
	private TextView tvTitle;
	private ExpandableListView elvCategory;
	private List<Cate> cateList;
	private CategoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distance_search);

		tvTitle = (TextView) findViewById(R.id.tvNormalTitle);
		tvTitle.setText("按距离搜索");
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// All six buttons share one listener, and onClick tells them apart only by their text, so
		// each button needs a distinct label for the lookup to give distinct ids.
		findViewById(R.id.btnDistance1).setOnClickListener(this);
		findViewById(R.id.btnDistance2).setOnClickListener(this);
		findViewById(R.id.btnDistance3).setOnClickListener(this);
		findViewById(R.id.btnDistance4).setOnClickListener(this);
		findViewById(R.id.btnDistance5).setOnClickListener(this);
		findViewById(R.id.btnDistance6).setOnClickListener(this);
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
		// Logs the indexes and returns false, so wherever this listener is attached a child click
		// is not consumed.
		Tools.debug("onChildClick groupPosition: " + groupPosition + ", childPosition:" + childPosition);
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Tools.debug("onItemClick position: " + position);
	}

	@Override
	public void onClick(View v) {
		// The label comes from the button itself, so changing the text in the layout changes the
		// CateName sent and the DistanceType id looked up from it.
		String name = ((Button)v).getText().toString();
		// The id comes from DistanceType by the exact label text, and whatever it returns for that
		// label is sent unchanged.
		int cate = DistanceType.getDistanceIdByName(name);
		Intent intent = new Intent("com.bbgou.intent.action.result");
		// SearchCate is put as an int, matching the category screen and not the String used by the
		// area screen.
		intent.putExtra("SearchCate", cate);
		intent.putExtra("CateName", name);
		startActivity(intent);
	}

}
