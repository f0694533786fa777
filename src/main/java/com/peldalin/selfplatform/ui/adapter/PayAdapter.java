/*
 * Lists G1910 payment records with a cached ViewHolder per row, showing item name, fee with the
 * money unit, execution department and date. Each row's click listener is rebound on every getView
 * so it captures the record now at that position. The listener then starts PayDetailActivity with
 * that record under the "Pay" extra.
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
import com.peldalin.selfplatform.module.net.response.G1910;
import com.peldalin.selfplatform.ui.PayDetailActivity;

import java.util.List;

/**
 * 缴费记录列表 (G1910)。点击一行打开 PayDetailActivity（extra "Pay"）。
 */
public class PayAdapter extends BaseAdapter {

	private final List<G1910> mList;
	private final Context mContext;

	public PayAdapter(List<G1910> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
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
		// The holder is built once per inflated row and then read back from the tag for recycled
		// rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_pay_name);
			holder.fee = (TextView) convertView.findViewById(R.id.item_pay_fee);
			holder.dept = (TextView) convertView.findViewById(R.id.item_pay_dept);
			holder.date = (TextView) convertView.findViewById(R.id.item_pay_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final G1910 pay = mList.get(position);
		holder.name.setText(pay.getItemName());
		// A null fee shows only the unit instead of "null" followed by the unit.
		holder.fee.setText((pay.getItemFee() == null ? "" : pay.getItemFee())
				+ mContext.getString(R.string.moneyUnit));
		holder.dept.setText("执行科室：" + (pay.getExecDeptName() == null ? "" : pay.getExecDeptName()));
		holder.date.setText(pay.getDate());
		// Rebinding here matters: a recycled row would otherwise open the record it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PayDetailActivity.class);
				// "Pay" is the key for this record; G1910 must be Serializable or Parcelable for
				// this putExtra to compile.
				intent.putExtra("Pay", pay);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView fee;
		TextView dept;
		TextView date;
	}
}
