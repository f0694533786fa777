/*
 * Keeps the home screen's function grid in step with logouts. initEvents, called from onCreate,
 * registers a local-broadcast receiver, and onDestroy removes it again. When the logout broadcast
 * arrives, the receiver rebuilds the grid adapter's data and redraws the grid.
 */
package com.peldalin.selfplatform.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.ui.adapter.HomeLayoutAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

/**
 * 首页：布局中放置 HomeFragment (功能网格)。
 * 监听个人中心发出的注销广播，注销后刷新功能网格；之后点需要登录的功能时，
 * HomeFragment 按 isIsLogined() 重新要求登录。
 */
public class HomeActivity extends BaseActivity {

	private static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * Must match the sender's action string exactly, or the receiver never fires.
	 */
	private static final String ACTION_LOGOUT = "com.peldalin.phr.ACTION_BORADCAST_LOGOUT";

	private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "logout");
			// 网格在 HomeFragment 的布局中
			GridView grid = (GridView) findViewById(R.id.home_layout);
			HomeLayoutAdapter adapter = (HomeLayoutAdapter) grid.getAdapter();
			// generateData rebuilds the adapter's items and has to run before
			// notifyDataSetChanged, so the grid redraws with the new list.
			adapter.generateData();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setTitle(R.string.HomeActivity);
		initViews();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so the receiver, which holds this activity, is not
		// called after the activity is gone.
		LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mLogoutReceiver);
		super.onDestroy();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {
		// 发送方 (HospitalPersonalActivity) 加了 CATEGORY_DEFAULT，过滤器也要加
		IntentFilter filter = new IntentFilter(ACTION_LOGOUT);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(mLogoutReceiver, filter);
	}
}
