/*
 * Shows a grid of charge amounts, draws each cell with the money unit appended, and tracks one
 * selected position. Tapping a cell records its position and redraws all cells so only that one
 * uses the highlight colors. It then sends a local broadcast with action "mobile_charge" carrying
 * the amount string under "Value" to receivers registered with LocalBroadcastManager.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;

import java.util.List;

/**
 * 充值金额格子。点一个格子将其选中，并发送本地广播 "mobile_charge"，extra "Value" 为该金额。
 */
public class MobileChargeAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> mValues;
	/**
	 * Position of the highlighted cell; -1 means none, and no position ever equals it, so all
	 * cells start unselected.
	 */
	private int mSelected = -1;

	public MobileChargeAdapter(Context context, List<String> values) {
		mContext = context;
		mValues = values;
	}

	@Override
	public int getCount() {
		return mValues == null ? 0 : mValues.size();
	}

	@Override
	public Object getItem(int position) {
		return mValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mobile_charge, parent, false);
		}
		TextView cell = (TextView) convertView.findViewById(R.id.item_mobile_charge_value);
		final String value = mValues.get(position);
		cell.setText(value + mContext.getString(R.string.moneyUnit));
		// Both colors are set on both branches because convertView may be a recycled cell that was
		// highlighted before.
		boolean selected = position == mSelected;
		cell.setBackgroundColor(selected ? Color.parseColor("#1E88E5") : Color.parseColor("#EEEEEE"));
		cell.setTextColor(selected ? Color.WHITE : Color.parseColor("#212121"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelected = position;
				// Redraws first so the old cell loses its highlight; the broadcast then reports
				// the newly chosen value, e.g. tapping position 2 of ["10","20","50"] sends "50".
				notifyDataSetChanged();
				Intent intent = new Intent("mobile_charge");
				intent.putExtra("Value", value);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		});
		return convertView;
	}
}
