/*
 * Lists payment orders of type OrderQueryResult using the ViewHolder pattern, so views are looked
 * up once per inflated row and cached in its tag. Each row maps a business type code to a string
 * resource and shows paid or unpaid status with its own color. The amount is formatted with
 * CommonUtils.formatCash plus the money unit.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.response.OrderQueryResult;

import java.util.List;

/**
 * 支付订单列表 (OrderQueryResult)：业务类型、订单号、卡号、金额、时间和支付状态。
 */
public class OrderpayAdapter extends BaseAdapter {

	private final List<OrderQueryResult> mList;
	private final Context mContext;

	public OrderpayAdapter(List<OrderQueryResult> list, Context context) {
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
		// A null convertView means a new row; otherwise the holder stored in its tag is reused, so
		// the layout ids and holder fields must stay in step.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_pay, parent, false);
			holder = new ViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.item_order_pay_type);
			holder.status = (TextView) convertView.findViewById(R.id.item_order_pay_status);
			holder.no = (TextView) convertView.findViewById(R.id.item_order_pay_no);
			holder.card = (TextView) convertView.findViewById(R.id.item_order_pay_card);
			holder.time = (TextView) convertView.findViewById(R.id.item_order_pay_time);
			holder.amount = (TextView) convertView.findViewById(R.id.item_order_pay_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderQueryResult order = mList.get(position);
		holder.type.setText(businessText(order.getBusinessType()));
		// Only status "1" counts as paid; any other value, including null, shows unpaid. Both
		// branches set text and color, so a recycled row never keeps the previous order's status.
		if ("1".equals(order.getOrderStatus())) {
			holder.status.setText(R.string.order_status_paid);
			holder.status.setTextColor(Color.parseColor("#43A047"));
		} else {
			holder.status.setText(R.string.order_status_unpaid);
			holder.status.setTextColor(Color.parseColor("#E53935"));
		}
		holder.no.setText("订单号：" + text(order.getOrderNo()));
		holder.card.setText("卡号：" + text(order.getCardNo())
				+ (order.getUserName() == null ? "" : "  " + order.getUserName()));
		holder.time.setText(order.getCreateTime());
		holder.amount.setText(CommonUtils.formatCash(order.getAmount())
				+ mContext.getString(R.string.moneyUnit));
		return convertView;
	}

	/**
	 * Codes "1", "4" and "6" map to the register, recipe and charge labels. Any other code is
	 * shown as is, e.g. "9" shows "9", and null becomes empty text.
	 */
	private String businessText(String type) {
		if ("1".equals(type)) {
			return mContext.getString(R.string.order_business_register);
		} else if ("4".equals(type)) {
			return mContext.getString(R.string.order_business_recipe);
		} else if ("6".equals(type)) {
			return mContext.getString(R.string.order_business_charge);
		}
		return text(type);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Caches the six TextViews of one row so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
		TextView type;
		TextView status;
		TextView no;
		TextView card;
		TextView time;
		TextView amount;
	}
}
