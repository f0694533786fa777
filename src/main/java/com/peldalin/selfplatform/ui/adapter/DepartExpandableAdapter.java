/*
 * Builds a two-level department tree for an ExpandableListView. groupBy rebuilds two parallel
 * lists from a flat list in three passes. updateLazyChildren later refills one group's child list
 * in place. mGroups.get(i) always pairs with mChildren.get(i). groupBy does not notify the list by
 * itself, unlike updateLazyChildren.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.module.net.response.G1211;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 两级科室列表。分组 = 一级科室，子项 = 其下的二级科室：
 * 子科室可随列表一起给出（ParDeptID = 所属一级科室的 DeptID），也可在点开分组时
 * 由 updateLazyChildren 补上。子项 View 的 tag 是它的 G1211；分组行含
 * expand_group_loading_view（加载子科室时显示）。
 */
public class DepartExpandableAdapter extends BaseExpandableListAdapter {

	private final Context mContext;
	private final List<G1211> mGroups = new ArrayList<G1211>();
	private final List<List<G1211>> mChildren = new ArrayList<List<G1211>>();

	public DepartExpandableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 按 ParDeptID 分组：ParDeptID 为空或不属于列表中任何科室的为一级科室，
	 * 其余归到 DeptID 与其 ParDeptID 相同的一级科室下。替换原有数据。
	 */
	public void groupBy(List<G1211> departs) {
		mGroups.clear();
		mChildren.clear();
		// A null input leaves both lists empty.
		if (departs == null) {
			return;
		}
		// The first pass collects every known DeptID, so the second pass can tell a parent outside
		// the list from one inside it.
		Set<String> ids = new HashSet<String>();
		for (G1211 d : departs) {
			if (d != null && d.getDeptID() != null) {
				ids.add(d.getDeptID());
			}
		}
		for (G1211 d : departs) {
			// For example, take A(ID 1, no parent), B(ID 2, parent 1) and C(ID 3, parent 9). The
			// ids are {1,2,3}, so A and C become groups and B does not. A null entry is skipped.
			if (d != null && (isEmpty(d.getParDeptID()) || !ids.contains(d.getParDeptID()))) {
				mGroups.add(d);
				mChildren.add(new ArrayList<G1211>());
			}
		}
		// Third pass: B's parent 1 matches group A, so B becomes A's child. C's parent 9 matches
		// no group, so C stays only a group. A department whose parent is itself a child, say
		// parent 2, ends up in neither list.
		for (G1211 d : departs) {
			if (d == null || isEmpty(d.getParDeptID())) {
				continue;
			}
			for (int i = 0; i < mGroups.size(); i++) {
				G1211 group = mGroups.get(i);
				if (group != d && d.getParDeptID().equals(group.getDeptID())) {
					mChildren.get(i).add(d);
					// The loop stops at the first match, so with duplicate group IDs the child
					// goes to the earliest group.
					break;
				}
			}
		}
	}

	/**
	 * 设置某个分组（按位置）的子科室并刷新
	 */
	public void updateLazyChildren(List<G1211> children, int groupPos) {
		// An out-of-range position is ignored without notifying the list.
		if (groupPos < 0 || groupPos >= mGroups.size()) {
			return;
		}
		// The existing child list is reused and cleared, which keeps its pairing with mGroups.
		// Null children are skipped.
		List<G1211> list = mChildren.get(groupPos);
		list.clear();
		if (children != null) {
			for (G1211 child : children) {
				if (child != null) {
					list.add(child);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildren.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildren.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_depart_group, parent, false);
		}
		G1211 group = mGroups.get(groupPosition);
		((TextView) convertView.findViewById(R.id.item_depart_group_name)).setText(group.getDeptName());
		((TextView) convertView.findViewById(R.id.item_depart_group_indicator)).setText(isExpanded ? "▾" : "▸");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_depart_child, parent, false);
		}
		G1211 child = mChildren.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.item_depart_child_name)).setText(child.getDeptName());
		// 点击子项时 ExpandableDepartFragment 从 tag 取科室
		convertView.setTag(child);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
