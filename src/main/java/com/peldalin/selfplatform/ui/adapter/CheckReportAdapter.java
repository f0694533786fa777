/*
 * Shows check-report rows and turns a tap into a launch of the detail screen. getView recycles
 * rows through a ViewHolder and fills name, type, department and time with fixed labels. On each
 * bind it sets a fresh click listener that builds the Intent from that row's report. The adapter
 * never changes the list it was given.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.module.net.response.G2510;
import com.peldalin.selfplatform.ui.CheckReportDetailsActivity;

import java.util.List;

/**
 * 检查报告列表 (G2510)。点击一行打开 CheckReportDetailsActivity，
 * 带 KEY_REP_NAME、KEY_REP_NO、KEY_DEP_NAME。
 */
public class CheckReportAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<G2510> mList;

	public CheckReportAdapter(Context context, List<G2510> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The four TextViews are looked up only when a row is first inflated; reused rows take
		// them from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_check_report, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_check_report_name);
			holder.type = (TextView) convertView.findViewById(R.id.item_check_report_type);
			holder.dept = (TextView) convertView.findViewById(R.id.item_check_report_dept);
			holder.time = (TextView) convertView.findViewById(R.id.item_check_report_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final G2510 report = mList.get(position);
		holder.name.setText(report.getRepName());
		// Null fields pass through text(), so each label is followed by nothing instead of the
		// word "null".
		holder.type.setText("类别：" + text(report.getRepTypeName()));
		holder.dept.setText("科室：" + text(report.getRepDeptName()));
		holder.time.setText("报告时间：" + text(report.getRepTime()));
		// The listener is set on every bind, so a recycled row opens the report it now shows
		// rather than an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CheckReportDetailsActivity.class);
				intent.putExtra("KEY_REP_NAME", report.getRepName());
				intent.putExtra("KEY_REP_NO", report.getRepNo());
				intent.putExtra("KEY_DEP_NAME", report.getRepDeptName());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	static class ViewHolder {
		TextView name;
		TextView type;
		TextView dept;
		TextView time;
	}
}
