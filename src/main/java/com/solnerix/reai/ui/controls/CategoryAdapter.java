/*
 * Feeds a two-level ExpandableListView from a list of Cate groups, with each group's sub-category
 * list as its children. Both kinds of row are built in code rather than inflated. A group is a
 * single large TextView, and a child is a LinearLayout holding a smaller TextView above a
 * one-pixel divider. Both kinds give their TextView the id 1, so the binding methods look it up
 * the same way whether the row is new or reused. Row ids come from getCateId and are declared
 * stable.
 */
package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnerix.reai.common.Tools;
import com.solnerix.reai.data.Cate;

import java.util.List;

/**
 * 类型列表 ExpandableListAdapter
 */
public class CategoryAdapter extends BaseExpandableListAdapter {
	private final List<Cate> cateList;
	private final Context context;

	public CategoryAdapter(Context context, List<Cate> cateList) {
		this.context = context;
		this.cateList = cateList;
	}

	@Override
	public Cate getChild(final int groupPosition, final int childPosition) {
		// Assumes getSubCateList is non-null; getChildrenCount reports 0 children for a null list,
		// so the list view never asks for a child of such a group.
		return cateList.get(groupPosition).getSubCateList().get(childPosition);
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		return cateList.get(groupPosition).getSubCateList().get(childPosition).getCateId();
	}

	/**
	 * The 40 in the layout params is a pixel height. The left inset is 45 passed through
	 * Tools.dip2px and is reused as both divider margins, so the text and the divider start at the
	 * same indent.
	 */
	private LinearLayout getSubView() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 40);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView textView = new TextView(context);
		textView.setId(1);
		textView.setLayoutParams(lp);
		textView.setTextColor(0xFF3366CC);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		int off = Tools.dip2px(context, 45);
		int pad = Tools.dip2px(context, 8);
		textView.setPadding(off, 0, 0, 0);
		ll.addView(textView);
		View split = new View(context);
		split.setBackgroundColor(0xFFCEE3F7);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
		lp2.leftMargin = off;
		lp2.rightMargin = off;
		split.setLayoutParams(lp2);
		ll.addView(split);
		return ll;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View v, final ViewGroup parent) {
		// ConvertView复用
		if (v == null) {
			v = getSubView();
		}
		// Id 1 is the TextView created in getSubView, nested inside the LinearLayout.
		TextView textView = (TextView) v.findViewById(1);
		textView.setText(getChild(groupPosition, childPosition).getCateName());
		return v;
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		return cateList.get(groupPosition).getSubCateList() == null ? 0
				: cateList.get(groupPosition).getSubCateList().size();
	}

	@Override
	public Cate getGroup(final int groupPosition) {
		return cateList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return cateList.size();
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return cateList.get(groupPosition).getCateId();
	}

	// 列用的布局
	private TextView getGroupView() {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 60);
		TextView textView = new TextView(context);
		textView.setId(1);
		textView.setTextColor(0xFF3366CC);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(Tools.dip2px(context, 36), 0, 0, 0);
		return textView;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View v, final ViewGroup parent) {
		if (v == null) {
			v = getGroupView();
		}
		// Here v is the TextView itself; View.findViewById returns the view it is called on when
		// that view's own id matches, so this finds v.
		TextView textView = (TextView) v.findViewById(1);
		textView.setText(getGroup(groupPosition).getCateName());
		return v;

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition) {
		return true;
	}

}
