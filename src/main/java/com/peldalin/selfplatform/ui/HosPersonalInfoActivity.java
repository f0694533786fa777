/*
 * Reuses the family-member editor for the current family account and reports a successful save
 * back to its caller as RESULT_OK.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;

/**
 * 个人信息：当前家庭账户的资料编辑，即 FamilyModifyActivity 的界面 (其 id 为 hos_personal_info_*)。
 * 保存成功后向调用者返回 RESULT_OK (HosCardOperationActivity 据此重新加载)。
 */
public class HosPersonalInfoActivity extends FamilyModifyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// FamilyModifyActivity 从 "key_family_memer" 读取要编辑的成员：这里就是当前家庭账户本身，
		// 同一个对象，保存时修改的就是调用者持有的那个成员
		getIntent().putExtra("key_family_memer", GlobalSettings.INSTANCE.getCurrentFamilyAccount());
		// The extra is put before super.onCreate because the parent reads it during that call.
		super.onCreate(savedInstanceState);
		setTitle(R.string.screens_title_personal_info);
	}

	/**
	 * 保存成功时 FamilyModifyActivity 在关闭前把被编辑的成员 post 出来。
	 */
	@Override
	public void onEvent(T_Phr_BaseInfo member) {
		// This is a reference comparison, so only the member this screen edits sets the result.
		// setResult has to happen before the activity finishes, or the caller never receives it.
		if (member == mFamilyMember) {
			setResult(RESULT_OK);
		}
		super.onEvent(member);
	}
}
