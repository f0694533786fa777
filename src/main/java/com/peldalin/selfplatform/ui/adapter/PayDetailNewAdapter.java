/*
 * Read-only list of G1911 detail lines with cached row views, showing name, total fee,
 * specification and a "quantity units × price" line. Every string field passes through text, so a
 * missing value renders empty instead of "null". The money unit string is read once per row and
 * appended to both fee and price.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.module.net.response.G1911;

import java.util.List;

/**
 * 缴费明细列表 (G1911)：项目名、规格、数量 × 单价、金额。
 */
public class PayDetailNewAdapter extends BaseAdapter {

	private final List<G1911> mList;
	private final Context mContext;

	public PayDetailNewAdapter(List<G1911> list, Context context) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_detail_new, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_pay_detail_name);
			holder.fee = (TextView) convertView.findViewById(R.id.item_pay_detail_fee);
			holder.standard = (TextView) convertView.findViewById(R.id.item_pay_detail_standard);
			holder.quantity = (TextView) convertView.findViewById(R.id.item_pay_detail_quantity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		G1911 item = mList.get(position);
		String unit = mContext.getString(R.string.moneyUnit);
		holder.name.setText(item.getItemName());
		holder.fee.setText(text(item.getFee()) + unit);
		holder.standard.setText(text(item.getStandard()));
		// Example with unit U: quantity "2", units "box" and price "3.50" give "2box × 3.50U"; a
		// null price gives "2box × U".
		holder.quantity.setText(text(item.getQuantity()) + text(item.getUnits()) + " × " + text(item.getPrice()) + unit);
		return convertView;
	}

	/**
	 * Null becomes an empty string; other values pass through unchanged.
	 */
	private static String text(String s) {
		return s == null ? "" : s;
	}

	static class ViewHolder {
		TextView name;
		TextView fee;
		TextView standard;
		TextView quantity;
	}
}
