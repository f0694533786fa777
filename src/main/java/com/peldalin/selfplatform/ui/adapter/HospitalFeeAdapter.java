/*
 * Shows one line of a hospital fee list for each G2210.GItem. The line holds the item name,
 * standard, unit, price, quantity and total. Views are cached in a ViewHolder kept in each row's
 * tag. Name, standard and unit come from strings, and the item name goes through Html.fromHtml, so
 * any markup in it is rendered. Fee, quantity and price are strings parsed with Double.valueOf,
 * then formatted through CommonUtils.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.response.G2210;

import java.util.List;

public class HospitalFeeAdapter extends ArrayAdapter<G2210.GItem> {

    public HospitalFeeAdapter(Context context, List<G2210.GItem> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_hospital_fee_new, parent, false);
            holder = new ViewHolder();
            holder.tvItemName = (TextView) convertView
                    .findViewById(R.id.item_hos_fee_item_name);
            holder.tvStandard = (TextView) convertView
                    .findViewById(R.id.item_hos_fee_standard);
            holder.tvUnits = (TextView) convertView
                    .findViewById(R.id.item_hos_fee_unit);

            holder.tvPrice = (TextView) convertView
                    .findViewById(R.id.item_hos_fee_price);
            holder.tvNumber = (TextView) convertView
                    .findViewById(R.id.item_hos_fee_number);
            holder.tvItemFee = (TextView) convertView
                    .findViewById(R.id.item_hos_fee_total);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        G2210.GItem fee = getItem(position);
        // Null fields are shown blank, so a recycled row keeps none of the previous row's text.
        if (fee.getItemName() != null)
            holder.tvItemName.setText(Html.fromHtml(fee.getItemName()));
        else
            holder.tvItemName.setText("");
        if (fee.getItemFee() != null)
            holder.tvItemFee.setText(CommonUtils.formatCash(Double.valueOf(fee.getItemFee()).doubleValue()));
        else
            holder.tvItemFee.setText("");
        if (fee.getNumber() != null)
            holder.tvNumber.setText(CommonUtils.formatNumber(Double.valueOf(fee.getNumber()),"%.0f"));
        else
            holder.tvNumber.setText("");
        if (fee.getStandard() != null)
            holder.tvStandard.setText(fee.getStandard());
        else
            holder.tvStandard.setText("");
        if (fee.getPrice() != null)
            holder.tvPrice.setText(CommonUtils.formatCash(Double.valueOf(fee.getPrice()).doubleValue()) + "元");
        else
            holder.tvPrice.setText("");
        if (fee.getUnits() != null)
            holder.tvUnits.setText(fee.getUnits());
        else
            holder.tvUnits.setText("");

        return convertView;
    }

    /**
     * Non-static, unlike the holder in FamilyManageAdapter, so each instance keeps a reference to
     * this adapter.
     */
    class ViewHolder {
        TextView tvItemName;
        TextView tvStandard;
        TextView tvUnits;
        TextView tvPrice;
        TextView tvNumber;
        TextView tvItemFee;
    }
}
