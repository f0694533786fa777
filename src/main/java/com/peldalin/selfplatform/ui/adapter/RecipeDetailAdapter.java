/*
 * Binds a list of RecipeDetail line items (name, quantity, unit, unit price and fee) to
 * item_recipe_detail rows for display only, with no selection or click handling.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.module.net.response.RecipeDetail;

import java.util.List;

public class RecipeDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<RecipeDetail> list;
    private Context mContext;

    /**
     * Holds one row's views in its tag so recycled rows skip the lookups.
     */
    class ViewHolder {
        View recipeDetailItem;
        TextView recipeName;
        TextView quantity;
        TextView unitPrice;
        TextView unit;
        TextView toatlFee;
    }

    /**
     * The list reference is kept as given, so later changes to it show only once the adapter is
     * refreshed.
     */
    public RecipeDetailAdapter(List<RecipeDetail> list, Context mContext){
        this.list = list;
        this.mContext = mContext;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null entry hides its row. Quantity, unit price and fee are shown as plain string
     * conversions with no currency formatting. A null name or an empty unit is shown blank.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecipeDetail recipeDetail = list.get(position);

        ViewHolder holder = null;
        // A new row is inflated and its views cached; a recycled row reuses the cached holder, so
        // each field below is set or cleared on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recipe_detail, null);
            holder = new ViewHolder();
            holder.recipeDetailItem = convertView.findViewById(R.id.recipeDetailItem);
            holder.unit = (TextView) convertView.findViewById(R.id.report_detail_item_unit);
            holder.recipeName = (TextView) convertView.findViewById(R.id.recipeName);
            holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
            holder.unitPrice = (TextView) convertView.findViewById(R.id.unitPrice);
            holder.toatlFee = (TextView) convertView.findViewById(R.id.toatlFee);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(recipeDetail != null){
            // Visibility is restored because a recycled row may have been hidden by an earlier
            // null entry.
            holder.recipeDetailItem.setVisibility(View.VISIBLE);
            if(recipeDetail.getItemName() != null){
                holder.recipeName.setText(recipeDetail.getItemName());
            }else{
                holder.recipeName.setText("");
            }
            holder.quantity.setText("" + recipeDetail.getQuantity());
            holder.unitPrice.setText("" + recipeDetail.getUnitPrice());
            // TextUtils.isEmpty treats both null and an empty string as empty.
            if(!TextUtils.isEmpty(recipeDetail.getUnit())){
                holder.unit.setText("" + recipeDetail.getUnit());
            }else{
                holder.unit.setText("");
            }
            holder.toatlFee.setText("" + recipeDetail.getFee());
        }else{
            holder.recipeDetailItem.setVisibility(View.GONE);
        }
        return convertView;
    }

}
