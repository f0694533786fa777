/*
 * Lists the current user's family members and reloads the list whenever a T_Phr_BaseInfo event
 * arrives on the default EventBus. initViews creates the member list and adapter before the bus
 * registration and first load, so an event can never reach a null adapter. Each load checks
 * service availability, fetches the members on a background thread, and refills the shared list in
 * place.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.NetworkUtil;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.adapter.FamilyManageAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭成员管理：列出账户的家庭成员 (编辑、删除由 FamilyManageAdapter 处理)，
 * 成员被修改或删除后 (EventBus 的 T_Phr_BaseInfo 事件) 重新加载。
 */
public class FamilyManageActivity extends BaseActivity {

	private static final String TAG = FamilyManageActivity.class.getSimpleName();

	private ListView mLvMembers;
	private TextView mTvEmpty;
	private View mLoadingView;

	private List<T_Phr_BaseInfo> mMembers;
	private FamilyManageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_manage);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.screens_title_family_manage);
		initViews();
		initEvents();

		// Registered after initViews and kept until onDestroy; unregistering there stops reloads
		// into a destroyed screen.
		EventBus.getDefault().register(this);
		loadFamilyMembersAsync();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 成员修改、删除或绑卡后重新加载列表
	 */
	public void onEventMainThread(T_Phr_BaseInfo member) {
		// No reload is started once the activity is finishing.
		if (!isFinishing()) {
			loadFamilyMembersAsync();
		}
	}

	@Override
	protected void initViews() {
		mLvMembers = (ListView) findViewById(R.id.family_manage_list);
		mTvEmpty = (TextView) findViewById(R.id.family_manage_empty);
		mLoadingView = findViewById(R.id.family_manage_loading);

		mMembers = new ArrayList<T_Phr_BaseInfo>();
		mAdapter = new FamilyManageAdapter(this, mMembers);
		mLvMembers.setAdapter(mAdapter);
	}

	@Override
	protected void initEvents() {

	}

	private void loadFamilyMembersAsync() {
		doProgressAsyncTask(mLoadingView, new AsyncCallback<List<T_Phr_BaseInfo>>() {

			@Override
			public List<T_Phr_BaseInfo> callAsync() throws Exception {
				// Throws on the background thread, so an unreachable service goes through
				// onCallFailed with the disconnection text as its message.
				if (!NetworkUtil.isServiceAvaliable(FamilyManageActivity.this)) {
					throw new Exception(getString(R.string.msg_service_disconnected));
				}
				return WebServiceController.getFamilyMembers(GlobalSettings.INSTANCE.getCurrentUser());
			}

			@Override
			public void onPostCall(List<T_Phr_BaseInfo> result) {
				// 适配器与 mMembers 是同一个列表，原地更新
				mMembers.clear();
				if (result != null) {
					// Null entries are dropped so the adapter never receives one.
					for (T_Phr_BaseInfo member : result) {
						if (member != null) {
							mMembers.add(member);
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				// Attached only after the first successful load, so the empty text isn't shown
				// while loading. After a failed first load it stays unattached.
				mLvMembers.setEmptyView(mTvEmpty);
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, "onCallFailed", exception);
				// On failure, the list keeps its previous contents.
				if (exception.getLocalizedMessage() != null) {
					showToast(exception.getLocalizedMessage());
				} else {
					showToast(R.string.msg_service_disconnected);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
