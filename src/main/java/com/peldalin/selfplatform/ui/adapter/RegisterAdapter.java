/*
 * Binds G1310 registration records to item_register rows, showing the number, source, department,
 * doctor, doctor rank, date with time period, and fee. The time-period label comes from the
 * timeRegion string array. The fee text is built with CommonUtils helpers and the money unit
 * string read once at construction.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.module.net.response.G1310;

import java.util.List;

public class RegisterAdapter extends BaseAdapter {
    private Context mContext;

    private List<G1310> mList = null;

    /**
     * Money unit text from R.string.moneyUnit; it is read once in the constructor and appended
     * after each formatted fee.
     */
    private String mMoneyUnit;

    public RegisterAdapter(Context context, List<G1310> list) {
        mContext = context;
        mList = list;
        mMoneyUnit = context.getString(R.string.moneyUnit);
    }

    @Override
    public int getCount() {
        // Requires a non-null list; each record is one row.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the row id carries no meaning here.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        G1310 data = mList.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating against the parent without attaching keeps the row's layout parameters,
            // and the list attaches the row itself.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_register, parent, false);
            holder = new ViewHolder();

            holder.register_rec_number_value = (TextView) convertView
                    .findViewById(R.id.register_rec_number_value);
            holder.register_rec_depart = (TextView) convertView
                    .findViewById(R.id.register_rec_depart);
            holder.register_rec_doctor_name = (TextView) convertView
                    .findViewById(R.id.register_rec_doctor_name);
            holder.register_rec_time = (TextView) convertView
                    .findViewById(R.id.register_rec_time);
            holder.register_rec_pay_type = (TextView) convertView
                    .findViewById(R.id.register_rec_pay_type);
            holder.register_rec_source_name = (TextView) convertView
                    .findViewById(R.id.register_rec_source_name);
            holder.register_rec_cancel = (Button) convertView
                    .findViewById(R.id.register_rec_cancel);
            holder.doctorRank = (TextView) convertView.findViewById(R.id.doctorRank);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All text fields are set on every bind, so recycled rows never keep the previous record's
        // values.
        holder.register_rec_number_value.setText(data
                .getRegID());
        holder.register_rec_source_name.setText(data.getRegSourceName());
        holder.register_rec_depart.setText(data.getDeptName());
        holder.register_rec_doctor_name
                .setText(data.getDoctName());
        // TimeRegion is a 1-based decimal string indexing timeRegion; "2" picks element 1, which
        // is appended directly after RegDate with no separator. A value that is not a number, or
        // falls outside 1 to the array length, throws.
        if (data.getTimeRegion() != null) {
            CharSequence[] regionItems = mContext.getResources()
                    .getTextArray(R.array.timeRegion);
            holder.register_rec_time.setText(data.getRegDate() + regionItems
                    [Integer.valueOf(data.getTimeRegion()) - 1]);
        } else {
            holder.register_rec_time.setText(data.getRegDate());
        }
        holder.doctorRank.setText(data.getRankName());
        // The fee goes through formatCash, gets the money unit appended, and the joined text is
        // passed to cashText for display.
        holder.register_rec_pay_type
                .setText(CommonUtils.cashText(CommonUtils
                        .formatCash(data.getTotalRegFee())
                        + mMoneyUnit));
        return convertView;
    }

    /**
     * Caches one row's views in its tag.
     */
    class ViewHolder {
        TextView register_rec_number_value;
        TextView register_rec_depart;
        TextView register_rec_doctor_name;
        TextView register_rec_time;
        TextView register_rec_pay_type;
        TextView register_rec_source_name;
        TextView doctorRank;
        Button register_rec_cancel;
    }

}
