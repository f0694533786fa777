/*
 * Binds G2110 report summaries to item_report rows and opens ReportDetailActivity for a tapped
 * row. The hospital's ReportSummaryField setting decides which fields appear; it is parsed once in
 * the constructor into a list, and HospitalParams.isShow is asked about each field in turn. A
 * field that is present but not listed has its title view hidden, or made invisible for the
 * sending department. Absent fields are blanked.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.module.net.response.G2110;
import com.peldalin.selfplatform.ui.ReportDetailActivity;

import java.util.List;

public class ReportAdapter extends BaseAdapter {

    private List<G2110> list;
    private LayoutInflater inflater;
    private Context        mContext;
    /**
     * Field names to show, from HospitalParams.getShowFields on ReportSummaryField; only RepNo,
     * RepName, RepTypeName, SendDeptName and RepTime are checked against it.
     */
    private List<String> mReportParams;

    /**
     * Holds each row's title and label containers as well as its text views, so a field can be
     * hidden together with its label.
     */
    class ViewHolder {

        View      reportItem;
        View      layout_sendDept;
        View      definy_title;
        View      category_title;
        View      repTime_title;
        TextView  title_report;

        TextView  definy;
        TextView  category;
        TextView  sendTime;
        TextView  sendDeptName;
        TextView  repDeptName;
        TextView  checkDoctName;
        TextView  doctor_belong;
        TextView  repTime;
        ImageView detailBtn;
    }

    public ReportAdapter(List<G2110> list,Context mContext){
        this.list = list;
        this.mContext = mContext;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mReportParams = HospitalParams.getShowFields(GlobalSettings.INSTANCE.getHospitalParams().get("ReportSummaryField"));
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final G2110 g2110 = list.get(position);

        ViewHolder holder = null;
        // New rows are inflated and their views cached; recycled rows reuse the holder, so values
        // are set or cleared on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_report, null);
            holder = new ViewHolder();
            holder.title_report = (TextView) convertView.findViewById(R.id.title_report);

            holder.definy_title = convertView.findViewById(R.id.definy_title);
            holder.category_title = convertView.findViewById(R.id.category_title);
            holder.repTime_title = convertView.findViewById(R.id.repTime_title);
            holder.layout_sendDept = convertView.findViewById(R.id.layout_sendDept);


            holder.definy = (TextView) convertView.findViewById(R.id.definy);
            holder.category = (TextView) convertView.findViewById(R.id.category);
            holder.sendDeptName = (TextView) convertView.findViewById(R.id.sendDeptName);
            holder.repDeptName = (TextView) convertView.findViewById(R.id.repDeptName);
            holder.doctor_belong = (TextView) convertView.findViewById(R.id.doctor_belong);
            holder.repTime = (TextView) convertView.findViewById(R.id.repTime);


            holder.detailBtn = (ImageView) convertView.findViewById(R.id.detailBtn);
            holder.reportItem = convertView.findViewById(R.id.reportItem);

            holder.checkDoctName = (TextView) convertView.findViewById(R.id.checkDoctName);
            holder.sendTime = (TextView) convertView.findViewById(R.id.sendTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (g2110 != null) {
            // Restores a row that an earlier null entry hid before this view was recycled.
            holder.reportItem.setVisibility(View.VISIBLE);
            if (g2110.getRepNo() != null) {
				// When RepNo is a shown field, the title is the receipts label plus the number.
				// Otherwise, or with a null RepNo, it is the generic report title.
				if(HospitalParams.isShow("RepNo", mReportParams)){
                holder.title_report.setText(mContext.getString(R.string.receipts) + g2110.getRepNo());
                }else{
                    holder.title_report.setText(mContext.getString(R.string.reportTitle));
                }
            } else {
                holder.title_report.setText(mContext.getString(R.string.reportTitle));
            }
            // When RepName is present but not a shown field, the definy_title view is hidden
            // instead of the text being set.
            if (g2110.getRepName() != null) {
                if(HospitalParams.isShow("RepName", mReportParams)){
                holder.definy.setText(g2110.getRepName());
                }else{
                    holder.definy_title.setVisibility(View.GONE);
                }
            } else {
                holder.definy.setText("");
            }
            // Cleared first so the category stays blank when no branch below sets it, for example
            // when RepTypeName is present but hidden, or RepType is neither "1" nor "2".
            holder.category.setText("");
            if (g2110.getRepTypeName() != null) {
                if(HospitalParams.isShow("RepTypeName", mReportParams)){
                holder.category.setText(g2110.getRepTypeName());
                }else{
                    holder.category_title.setVisibility(View.GONE);
                }
            }else if(g2110.getRepType() != null){
				if("1".equals(g2110.getRepType())){
                holder.category.setText(mContext.getString(R.string.normal));
				}else if("2".equals(g2110.getRepType())){
				holder.category.setText(mContext.getString(R.string.weishengwu));
				}
            }
            // A hidden sending department uses INVISIBLE, so its layout keeps its space, unlike
            // the GONE used for the other hidden titles.
            if (g2110.getSendDeptName() != null) {
                if(HospitalParams.isShow("SendDeptName", mReportParams)){
                holder.sendDeptName.setText(g2110.getSendDeptName());
                }else{
                    holder.layout_sendDept.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.sendDeptName.setText("");
            }
            // Report dept, doctor, send time and checking doctor are shown whenever they are
            // non-null, with no show-field check, and cleared when null.
            if (g2110.getRepDeptName() != null) {
                holder.repDeptName.setText(g2110.getRepDeptName());
            } else {
                holder.repDeptName.setText("");
            }
            if (g2110.getRepDoctName() != null) {

                holder.doctor_belong.setText(g2110.getRepDoctName());

            } else {
                holder.doctor_belong.setText("");
            }
            // RepTime follows the same rule: its text is shown only if RepTime is listed,
            // otherwise repTime_title is hidden.
            if (g2110.getRepTime() != null) {
                if(HospitalParams.isShow("RepTime", mReportParams)){
                holder.repTime.setText(g2110.getRepTime());
                }else{
                    holder.repTime_title.setVisibility(View.GONE);
                }
            } else {
                holder.repTime.setText("");
            }
            if (g2110.getSendTime() != null) {
                holder.sendTime.setText(g2110.getSendTime());
            } else {
                holder.sendTime.setText("");
            }
            if (g2110.getCheckDoctName() != null) {
                holder.checkDoctName.setText(g2110.getCheckDoctName());
            } else {
                holder.checkDoctName.setText("");
            }
        } else {
            holder.reportItem.setVisibility(View.GONE);
        }
        // The handler is replaced on each bind and captures the final g2110, so tapping opens
        // ReportDetailActivity with this row's record under "Rep" and a recycled row never opens
        // an earlier record.
        holder.detailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("Rep", g2110);
                intent.setClass(mContext, ReportDetailActivity.class);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

}
