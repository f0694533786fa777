package com.peldalin.selfplatform.ui;

import android.os.Bundle;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.ui.base.BaseActivity;

/**
 * 修改密码 (个人中心的一行)。
 * 代码中没有说明它的内容：只有标题栏 (调用者给它的名称) 和返回。
 */
public class PasswordModifiyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plain_screen);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.screens_title_password_modify);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
