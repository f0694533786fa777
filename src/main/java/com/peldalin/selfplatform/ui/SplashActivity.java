/*
 * Picks the first screen at launch. A saved user row and a saved family-account row together count
 * as a login, which is copied into GlobalSettings before HomeActivity opens. Otherwise login is
 * started for a result, and the splash waits for that result.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;

import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.db.DBController;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.ui.base.BaseActivity;

/**
 * 启动界面（BaseActivity 已加载设置与医院参数）：恢复上次保存的登录；没有登录时先打开登录界面
 * (LoginActivity 登录成功后自己打开 HomeActivity)，否则直接打开 HomeActivity。
 */
public class SplashActivity extends BaseActivity {

	private static final String TAG = SplashActivity.class.getSimpleName();

	private static final int REQUEST_LOGIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initEvents();

		// 恢复数据库中保存的登录
		T_UserInfo user = DBController.INSTANCE.getUser();
		T_Phr_BaseInfo familyAccount = DBController.INSTANCE.getFamilyAccount();
		// Both rows are required; a user without a family account still goes to login.
		if (user != null && familyAccount != null) {
			Logger.d(TAG, "restore login " + user.getMobilePhone());
			// The flag, user and family account are all set before HomeActivity is opened, and
			// finish() then removes the splash from the back stack.
			GlobalSettings.INSTANCE.setIsLogined(true);
			GlobalSettings.INSTANCE.setCurrentUser(user);
			GlobalSettings.INSTANCE.setCurrentFamilyAccount(familyAccount);
			openActivity(HomeActivity.class);
			finish();
		} else {
			// LoginActivity 检查 getCallingActivity()，被本界面打开时登录后自己打开 HomeActivity
			openActivityForResult(LoginActivity.class, REQUEST_LOGIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录成功时 HomeActivity 已由 LoginActivity 打开；取消登录则退出
		if (requestCode == REQUEST_LOGIN) {
			// resultCode and data are ignored: success and cancel both end the splash. Other
			// request codes leave it open.
			finish();
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}
}
