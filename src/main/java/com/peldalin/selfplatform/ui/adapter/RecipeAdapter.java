/*
 * Binds a list of G1610 recipe records to list rows and tracks which ones the user has chosen to
 * pay. The selection is kept in the shared static collections of StaticValueUtils: checkSataus is
 * keyed by record and regIDs by RegID. The adapter keeps the running sum of the chosen fees and
 * broadcasts it locally under the action "RecipeCheck" after each change. The hospital's
 * RecipePayType setting, read once in the constructor, picks single-choice, locked all-selected or
 * free multi-choice mode. The first getView call seeds the selection, each row's checkbox listener
 * then keeps the collections and the total in step, and the detail icon opens
 * RecipeDetailActivity.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.StaticValueUtils;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.module.net.response.G1610;
import com.peldalin.selfplatform.ui.RecipeDetailActivity;

import java.util.List;
import java.util.Map;

public class RecipeAdapter extends BaseAdapter {

    private LayoutInflater     inflater;
    private List<G1610>        list;
    private Context            mContext;
    private ExT_Phr_CardBindRec mCardInfo;
    /**
     * Sum of TotalFee over the currently selected records; it starts at 0, is filled by the first
     * bind, is then adjusted by each checkbox change, and is the value every broadcast reports.
     */
    private double             totalFee;
    private List<String>       mRecipeParams;
    /**
     * True when the parsed RecipePayType fields contain "2"; then only one record may be selected,
     * and checking another replaces the selection instead of adding to it.
     */
    private boolean            onlyOne = false;
    /**
     * True when the fields contain "0"; unless onlyOne is also true, getView makes the checkboxes
     * unclickable, so the all-selected state from the first bind stays.
     */
    private boolean            checkAll;
    /**
     * One Intent is reused for every broadcast; putExtras merges each new Bundle into the extras
     * it already holds.
     */
    private Intent intent = new Intent("RecipeCheck");

    /**
     * Caches the views of one inflated item_recipe row in its tag, so recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder {

        View     recipeItem;
        View     recipeType_layout;
        View     recipeTime_layout;
        View     recipeDct_layout;
        View     execDept_layout;

        TextView RegIDLabel;
        TextView RegID;
        TextView recipeType;
        TextView DeptName;

        TextView recipeTime;
        TextView TotalFee;
        TextView recipeDct;
        TextView execDeptName;

        ImageView detailBtn;
        CheckBox  checkBox;

    }

    /**
     * Parses RecipePayType from the global hospital parameters with HospitalParams.getShowFields;
     * if the setting or the parsed list is null, both mode flags stay false and rows behave as
     * free multi-choice.
     */
    public RecipeAdapter(List<G1610> list, Context mContext){
        this.list = list;
        this.mContext = mContext;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Map<String, String> map = GlobalSettings.INSTANCE.getHospitalParams();
        mRecipeParams = HospitalParams.getShowFields(map.get("RecipePayType"));
        if (map.get("RecipePayType") != null && mRecipeParams != null) {
            onlyOne = mRecipeParams.contains("2");
            checkAll = mRecipeParams.contains("0");
        }
    }

    /**
     * The card record is read only when a detail icon is tapped, so setting it after the rows are
     * bound still takes effect.
     */
    public void setCardInfo(ExT_Phr_CardBindRec cardInfo){
        mCardInfo = cardInfo;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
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

    // On the first bind every recipe (or only the first one in single-pay mode) is preselected.
    private boolean firstLoad = true;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final
        G1610 g1610 = list.get(position);

        ViewHolder holder = null;
        // A fresh row is inflated and its views cached in a ViewHolder; a recycled row reuses the
        // holder from its tag, so each field below is set or cleared on every bind to keep the
        // previous record's values from showing.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recipe, null);
            holder = new ViewHolder();
            holder.recipeItem = convertView.findViewById(R.id.recipeItem);

            holder.recipeType_layout = convertView.findViewById(R.id.recipeType_layout);
            holder.recipeTime_layout = convertView.findViewById(R.id.recipeTime_layout);
            holder.recipeDct_layout = convertView.findViewById(R.id.recipeDct_layout);
            holder.execDept_layout = convertView.findViewById(R.id.execDept_layout);

            holder.RegIDLabel = (TextView) convertView.findViewById(R.id.RegIDLabel);
            holder.RegID = (TextView) convertView.findViewById(R.id.RegID);
            holder.recipeType = (TextView) convertView.findViewById(R.id.recipeType);
            holder.DeptName = (TextView) convertView.findViewById(R.id.DeptName);

            holder.recipeTime = (TextView) convertView.findViewById(R.id.recipeTime);
            holder.TotalFee = (TextView) convertView.findViewById(R.id.TotalFee);
            holder.recipeDct = (TextView) convertView.findViewById(R.id.recipeDct);
            holder.execDeptName = (TextView) convertView.findViewById(R.id.execDeptName);

            holder.detailBtn = (ImageView) convertView.findViewById(R.id.detailBtn);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (g1610 != null) {
            // Without a RegID the label switches to the seeDctTitle string and the value is
            // blanked.
            if (g1610.getRegID() != null) {
                holder.RegIDLabel.setText(mContext.getString(R.string.receipts));
                holder.RegID.setText(g1610.getRegID());
            } else {
                holder.RegIDLabel.setText(mContext.getString(R.string.seeDctTitle));
                holder.RegID.setText("");
            }
            if (g1610.getRegSourceID() != null) {
                holder.execDept_layout.setVisibility(View.VISIBLE);
                holder.execDeptName.setText(g1610.getRegSourceID());
            } else {

                holder.execDept_layout.setVisibility(View.GONE);
            }
            if (g1610.getDeptName() != null) {
                holder.DeptName.setVisibility(View.VISIBLE);
                holder.DeptName.setText(g1610.getDeptName());
            } else {
                holder.DeptName.setVisibility(View.GONE);
            }
            if (g1610.getDoctName() != null) {
                holder.recipeDct.setVisibility(View.VISIBLE);
                holder.recipeDct.setText(g1610.getDoctName());
            } else {
                holder.recipeDct.setVisibility(View.GONE);
            }
            // A fee of exactly 0 hides the fee text; any other fee is formatted by
            // CommonUtils.getDoubleData and suffixed with 元.
            if (g1610.getTotalFee() != 0) {
                holder.TotalFee.setVisibility(View.VISIBLE);
                holder.TotalFee.setText(CommonUtils.getDoubleData("" + g1610.getTotalFee()) + "元");
            } else {
                holder.TotalFee.setVisibility(View.GONE);
            }
            // TypeID "1" shows the label 专家; any other non-null value shows 普通.
            if (g1610.getTypeID() != null) {
                holder.recipeType_layout.setVisibility(View.VISIBLE);
                if (g1610.getTypeID().equals("1")) {
                    holder.recipeType.setText("专家");
                } else {
                    holder.recipeType.setText("普通");
                }
            } else {
                holder.recipeType_layout.setVisibility(View.GONE);
            }
            if (g1610.getRegDate() != null) {
                holder.recipeTime.setText(g1610.getRegDate());
            } else {
                holder.recipeTime.setText("");
            }
        } else {
            // A null record hides the row's content.
            holder.recipeItem.setVisibility(View.GONE);
        }
        // Checkboxes are user-clickable in single-choice and free modes; only checkAll without
        // onlyOne locks them.
        if (onlyOne) {
            holder.checkBox.setClickable(true);
        } else if (checkAll) {
            holder.checkBox.setClickable(false);
        } else {
            holder.checkBox.setClickable(true);
        }
        // Runs once per adapter, on whichever row is bound first. It clears the shared selection,
        // then marks records from the start of the list and sums their fees. With fees 10, 20 and
        // 30, all three are selected and 60 is broadcast; in single mode the loop stops after the
        // first record, giving 10. This broadcast carries TotalFee only.
        if (firstLoad) {
            firstLoad = false;
            StaticValueUtils.clearRegs();
            StaticValueUtils.clearCheckStatus();
            for(G1610 recipe : list){
                totalFee += recipe.getTotalFee();
                StaticValueUtils.checkSataus.put(recipe, true);
                StaticValueUtils.putReg(recipe.getRegID());
                if(onlyOne) break;
            }
            System.out.println("Reg size :" + StaticValueUtils.regIDs.size());
            Bundle bundle = new Bundle();
            bundle.putDouble("TotalFee", totalFee);
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
        // The listener is replaced on every bind so it acts on this row's record. It is attached
        // before setChecked below, so a state change from syncing a recycled checkbox reaches this
        // record's listener rather than the previous record's.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Single mode: checking a record not yet selected clears the shared selection and
                // restarts the total from its fee, so a total of 10 becomes 30 when the 30 record
                // is checked; unchecking changes neither the collections nor the total.
                if (onlyOne) {
                    if (isChecked) {
                        if (!StaticValueUtils.checkSataus.containsKey(g1610)) {
                            StaticValueUtils.clearRegs();
                            StaticValueUtils.clearCheckStatus();
                            StaticValueUtils.putReg(g1610.getRegID());
                            StaticValueUtils.putCheckStatus(g1610, true);
                            totalFee = 0;
                            totalFee+=g1610.getTotalFee();
                        }
                    }
                } else {
                    // Free mode: the containsKey guards make repeated events harmless, so a fee is
                    // added only when a record enters the selection and subtracted only when it
                    // leaves; with 60 selected, unchecking the 20 record gives 40.
                    if (isChecked) {
                        if (!StaticValueUtils.checkSataus.containsKey(g1610)) {
                            StaticValueUtils.putReg(g1610.getRegID());
                            StaticValueUtils.putCheckStatus(g1610, true);
                            totalFee+=g1610.getTotalFee();
                        }
                    } else {
                        if (StaticValueUtils.checkSataus.containsKey(g1610)) {
                            StaticValueUtils.removeReg(g1610.getRegID());
                            StaticValueUtils.removeCheckStatus(g1610);
                            totalFee-=g1610.getTotalFee();
                        }
                    }
                }

                // Every change broadcasts the current total and the mode, even one that left the
                // selection unchanged.
                Bundle bundle = new Bundle();
                bundle.putDouble("TotalFee", totalFee);
                bundle.putBoolean("OnlyOne",onlyOne);
                if(onlyOne && isChecked) {
                    // "Selected" is added only in single mode, for a row being checked.
                    bundle.putSerializable("Selected", g1610);
                }
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
        // Because the listener is already set, a state change here fires it; the guards above then
        // leave the collections and the total unchanged, but a broadcast is still sent.
        if (StaticValueUtils.checkSataus.containsKey(g1610)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // Opens RecipeDetailActivity with this row's record under "G1610" and the card info
        // current at tap time under "CardInfo".
        holder.detailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("G1610", g1610);
                intent.putExtra("CardInfo", mCardInfo);
                intent.setClass(mContext, RecipeDetailActivity.class);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

}
