/*
 * Reuses the registration screen and its checks, and swaps only the service call, so the entered
 * password is set for the phone number instead of opening a new account.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;

/**
 * 找回密码 (登录界面的按钮)：注册的同一界面 (手机号、短信验证码、两次新密码)，
 * 账户服务给该手机号的账户设新密码，之后在登录界面用新密码登录。
 */
public class PwdFindPhoneActivity extends RegisterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so it replaces the registration title.
		setTitle(R.string.screens_title_pwd_find);
	}

	/**
	 * 账户服务调用：找回密码 (9010)
	 */
	@Override
	protected int commit(String phone, String password) throws Exception {
		WebServiceController.findPassword(phone, password);
		return R.string.msg_success_modifying;
	}
}
