/*
 * Feeds an ExpandableListView with one group per G1615 record and exactly one child row under each
 * group, and both rows are backed by the same list element. Group rows show the recipe name and
 * payment time. The child row shows the number, the fee with the money unit and the location, and
 * its detail button starts PayDetailActivity carrying that record. The list is held by reference,
 * so addAll and any outside change to it reach the screen only after notifyDataSetChanged.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.module.net.response.G1615;
import com.peldalin.selfplatform.ui.PayDetailActivity;

import java.util.List;

/**
 * 检查导航列表。每项检查 (G1615) 一个分组，分组下一行显示其单号、金额和检查地点，
 * “查看明细”打开 PayDetailActivity（extra "Reciepe"）。
 */
public class ECheckNavAdapter extends BaseExpandableListAdapter {

	private final Context mContext;
	/**
	 * Held by reference, not copied, so the caller's list and this adapter share the same
	 * elements.
	 */
	private final List<G1615> mList;

	public ECheckNavAdapter(Context context, List<G1615> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * 追加并刷新
	 */
	public void addAll(List<G1615> items) {
		// Null entries are skipped, so getGroupView and getChildView never read a null record; the
		// items argument itself must not be null.
		for (G1615 item : items) {
			if (item != null) {
				mList.add(item);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has a single child, which is why getChild ignores childPosition and returns
		// the group's own record.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are only positions; with hasStableIds false the list does not rely on them to track
		// items across changes.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_echeck_nav_group, parent, false);
		}
		G1615 item = mList.get(groupPosition);
		((TextView) convertView.findViewById(R.id.item_echeck_nav_name)).setText(item.getRecipeName());
		((TextView) convertView.findViewById(R.id.item_echeck_nav_time)).setText(item.getPaymentTime());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_echeck_nav_child, parent, false);
		}
		// Final so the click listener can capture it. The listener is rebound on every call, so a
		// recycled child view always opens the record of its current group.
		final G1615 item = mList.get(groupPosition);
		((TextView) convertView.findViewById(R.id.item_echeck_nav_no)).setText("单号：" + text(item.getRecipeNo()));
		((TextView) convertView.findViewById(R.id.item_echeck_nav_fee)).setText("金额：" + text(item.getTotalFee())
				+ mContext.getString(R.string.moneyUnit));
		((TextView) convertView.findViewById(R.id.item_echeck_nav_location)).setText("检查地点：" + text(item.getExecLocation()));
		convertView.findViewById(R.id.item_echeck_nav_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PayDetailActivity.class);
				// The record goes under the key "Reciepe", used as is; G1615 must be a
				// Serializable or Parcelable type for this putExtra to compile.
				intent.putExtra("Reciepe", item);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable, so a tap is handled only by the detail button's listener.
		return false;
	}

	private static String text(String s) {
		// A null field renders as empty text rather than the literal "null" that string
		// concatenation would produce.
		return s == null ? "" : s;
	}
}
