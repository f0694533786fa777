/*
 * Shows the sub-hospital names in a single-choice AlertDialog and records the tapped row in
 * mSelected, which getSelected later maps back to the G1017 at that index. The item listener only
 * stores the index, and both buttons go straight to the caller's listeners, so a positive listener
 * has to call getSelected to learn the choice.
 */
package com.peldalin.selfplatform.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.module.net.response.G1017;

import java.util.List;

/**
 * 分院单选对话框。默认选中第一项，所以确定时 getSelected() 总有值（列表非空时）。
 * 两个按钮点击后对话框自行关闭。
 */
public class SubHosSelectDialog {

	private final Context mContext;
	private final List<G1017> mSubHospitals;
	/**
	 * Row index shared by the dialog's item listener and getSelected; it is kept between show
	 * calls, so a second show preselects the row chosen before.
	 */
	private int mSelected = 0;

	public SubHosSelectDialog(Context context, List<G1017> subHospitals) {
		mContext = context;
		mSubHospitals = subHospitals;
	}

	public void show(String negativeText, DialogInterface.OnClickListener negativeListener,
			String positiveText, DialogInterface.OnClickListener positiveListener) {
		// Names are copied in list order, so a row index in the dialog is also the index into
		// mSubHospitals.
		String[] names = new String[mSubHospitals.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mSubHospitals.get(i).getHospName();
		}
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.sub_hos_select_title)
				.setSingleChoiceItems(names, mSelected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSelected = which;
					}
				})
				.setNegativeButton(negativeText, negativeListener)
				.setPositiveButton(positiveText, positiveListener)
				.show();
	}

	/**
	 * 当前选中的分院；列表为空时为 null
	 */
	public G1017 getSelected() {
		if (mSubHospitals == null || mSelected >= mSubHospitals.size()) {
			return null;
		}
		return mSubHospitals.get(mSelected);
	}
}
