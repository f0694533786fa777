/*
 * Lists one department's appointment sources grouped by date and opens the next step for a chosen
 * source. The constructor copies the dates and sorts each source into its date's list, keeping
 * mDates and mSources parallel. getChildView uses HaveCount to decide per row whether it can be
 * clicked. openSource checks the required fields before building the Intent. The data is fixed at
 * construction, and clear() is the only later change.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.ui.DoctorActivity;
import com.peldalin.selfplatform.ui.DoctorIntroActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个科室的号源列表。分组 = 就诊日期，子项 = 该日期的号源 (G1417)：
 * 号源的 OrderDate 等于该日期；没有 OrderDate 或对不上任何日期的归入第一个日期。
 * 点击有余号的号源打开 DoctorIntroActivity（"Dct"、"Dept"、"OrderDate"、"Is_type_regist"、"key_sub_hospital"）；余号为 0 显示“已满”，不能点。
 * 号源缺少后续挂号/预约必需的数据时，在 EventBus 上发送 DoctorActivity.ErrorDataType。
 */
public class DoctorExpandAdapter extends BaseExpandableListAdapter {

	private final Activity mActivity;
	private final G1211 mDept;
	private final boolean mIsTypeRegist;
	private final G1017 mSubHos;
	private final List<String> mDates = new ArrayList<String>();
	private final List<List<G1417>> mSources = new ArrayList<List<G1417>>();

	/**
	 * typeID 不随 Intent 传下去；isTypeRegist、subHos 经 DoctorIntroActivity 传给确认界面。
	 */
	public DoctorExpandAdapter(List<G1417> doctors, List<String> dates, Activity activity, int typeID,
			G1211 dept, boolean isTypeRegist, G1017 subHos) {
		mActivity = activity;
		mDept = dept;
		mIsTypeRegist = isTypeRegist;
		mSubHos = subHos;
		// Each date gets its own empty list, so a date with no sources still shows as an empty
		// group. A repeated date gets a group of its own each time.
		if (dates != null) {
			for (String date : dates) {
				mDates.add(date);
				mSources.add(new ArrayList<G1417>());
			}
		}
		// With no dates, every source is dropped, because there is no first group to fall back on.
		if (doctors != null && !mDates.isEmpty()) {
			for (G1417 source : doctors) {
				if (source == null) {
					continue;
				}
				// indexOf finds the first equal date: with dates ["D1", "D2"], OrderDate "D2"
				// gives index 1. An OrderDate not in the list gives -1, and the source lands in
				// group 0.
				int index = mDates.indexOf(source.getOrderDate());
				mSources.get(index < 0 ? 0 : index).add(source);
			}
		}
	}

	/**
	 * 清空列表
	 */
	public void clear() {
		// Both lists are emptied together, keeping getGroupCount and getChildrenCount consistent.
		mDates.clear();
		mSources.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mDates.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mSources.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDates.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mSources.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_doctor_source_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_doctor_source_date)).setText(mDates.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_doctor_source, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_doctor_source_name);
			holder.rank = (TextView) convertView.findViewById(R.id.item_doctor_source_rank);
			holder.time = (TextView) convertView.findViewById(R.id.item_doctor_source_time);
			holder.fee = (TextView) convertView.findViewById(R.id.item_doctor_source_fee);
			holder.remain = (TextView) convertView.findViewById(R.id.item_doctor_source_remain);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final G1417 source = mSources.get(groupPosition).get(childPosition);
		// The group's date is captured along with the source, so a tap uses the date the row is
		// listed under.
		final String date = mDates.get(groupPosition);
		holder.name.setText(source.getRegSourceName());
		holder.rank.setText(source.getRankName());
		holder.time.setText(timeRegionText(source.getTimeRegion()));
		holder.fee.setText(CommonUtils.formatCash(source.getTotalRegFee())
				+ mActivity.getString(R.string.moneyUnit));
		// A HaveCount of 3 shows the remaining-count text with 3 and opens the source on tap. A
		// count of 0 or below shows the full text instead.
		if (source.getHaveCount() > 0) {
			holder.remain.setText(mActivity.getString(R.string.doctor_source_remain, source.getHaveCount()));
			convertView.setEnabled(true);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSource(source, date);
				}
			});
		} else {
			holder.remain.setText(R.string.doctor_source_full);
			convertView.setEnabled(false);
			convertView.setOnClickListener(null);
			// setClickable(false) must come after setOnClickListener, because setting a listener,
			// even a null one, makes the view clickable again.
			convertView.setClickable(false);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// This uses the same HaveCount test as getChildView, so the list also treats full rows as
		// not selectable.
		return mSources.get(groupPosition).get(childPosition).getHaveCount() > 0;
	}

	private void openSource(G1417 source, String date) {
		// 没有科室、日期、号源ID或时段的号源无法挂号/预约
		if (mDept == null || date == null || source.getRegSourceID() == null || source.getTimeRegion() == null) {
			EventBus.getDefault().post(new DoctorActivity.ErrorDataType());
			return;
		}
		// A source missing its own OrderDate takes the group date before going into the Intent.
		// This changes the G1417 object held in mSources.
		if (source.getOrderDate() == null) {
			source.setOrderDate(date);
		}
		Intent intent = new Intent(mActivity, DoctorIntroActivity.class);
		intent.putExtra("Dct", source);
		intent.putExtra("Dept", mDept);
		intent.putExtra("OrderDate", date);
		intent.putExtra("Is_type_regist", mIsTypeRegist);
		// The sub-hospital extra is left out entirely when there is none.
		if (mSubHos != null) {
			intent.putExtra("key_sub_hospital", mSubHos);
		}
		mActivity.startActivity(intent);
	}

	/**
	 * Same mapping as the appointment list, except null gives an empty string. "1" gives the first
	 * timeRegion entry; "0", an out-of-range number or non-digits show the raw text.
	 */
	private String timeRegionText(String timeRegion) {
		if (timeRegion == null) {
			return "";
		}
		String[] regions = mActivity.getResources().getStringArray(R.array.timeRegion);
		try {
			int index = Integer.parseInt(timeRegion.trim()) - 1;
			if (index >= 0 && index < regions.length) {
				return regions[index];
			}
		} catch (NumberFormatException e) {
			// 非数字时原样显示
		}
		return timeRegion;
	}

	static class ViewHolder {
		TextView name;
		TextView rank;
		TextView time;
		TextView fee;
		TextView remain;
	}
}
