/*
 * Hosts ExpandableDepartFragment for two-level department selection, passing it the mode, date,
 * branch and next-screen extras read in onCreate. From onCreate to onDestroy it also listens on
 * the default EventBus, so load errors raised inside the fragment can be shown as toasts here.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.fragment.ExpandableDepartFragment;

import de.greenrobot.event.EventBus;

/**
 * 两级科室选择：承载 ExpandableDepartFragment。
 * 调用方（RegistrationSelectActivity、WatingQueueActivity）传入 "is_type_regist"、"key_order_date"、
 * "key_sub_hospital"（G1017）、"key_next_activity"（下一个界面的 Class）。
 */
public class DepartExpandableActivity extends BaseActivity {

	private static final String TAG = DepartExpandableActivity.class.getSimpleName();

	private boolean mIsTypeRegist = true;
	private String mOrderDate = null;
	private G1017 mSubHospital = null;
	private Class<?> mNextClz = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depart_host);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.pay_title_depart_select);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// When extras are absent, the screen stays in registration mode with no date, branch
			// or next class.
			mIsTypeRegist = extras.getBoolean("is_type_regist", true);
			mOrderDate = extras.getString("key_order_date");
			mSubHospital = extras.getParcelable("key_sub_hospital");
			mNextClz = (Class<?>) extras.getSerializable("key_next_activity");
		}

		// 加载失败时 fragment 只显示"没有科室"，错误信息由这里提示
		EventBus.getDefault().register(this);

		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the default bus would keep the finished activity registered and hold a
		// reference to it.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initViews() {
		if (mSubHospital != null) {
			getSupportActionBar().setSubtitle(mSubHospital.getHospName());
		}

		// 重建界面时也换上新的 fragment：系统恢复的 fragment 丢失了 newInstance 设置的字段
		ExpandableDepartFragment fragment = ExpandableDepartFragment.newInstance(
				mIsTypeRegist, mOrderDate, mNextClz);
		// Without a branch, nothing branch-related is set on the fragment.
		if (mSubHospital != null) {
			// 一级科室的请求只从 arguments 取分院代码
			Bundle args = new Bundle();
			args.putParcelable("key_sub_hospital", mSubHospital);
			fragment.setArguments(args);
			fragment.setSubHospCode(mSubHospital);
		}
		// Uses replace rather than add, so only one fragment occupies the container even after the
		// activity is recreated.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.depart_host_container, fragment).commit();
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * ExpandableDepartFragment 的科室加载失败时在后台线程 post 异常
	 */
	public void onEventMainThread(Exception e) {
		// Receives every Exception posted to the default bus while this activity is registered,
		// delivered on the main thread whichever thread posted it. A null message falls back to
		// the disconnection text.
		Logger.e(TAG, "depart load failed", e);
		if (e.getLocalizedMessage() != null) {
			showToast(e.getLocalizedMessage());
		} else {
			showToast(R.string.msg_service_disconnected);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish(R.anim.push_right_in, R.anim.push_right_out);
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
