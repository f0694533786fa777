/*
 * Loads and lists the waiting queue of one department. onCreate reads the department and type from
 * the Intent, builds the list over a list it shares with the adapter, then starts one background
 * request. The request's "Item" array becomes sorted G1216 rows. On the UI side the shared list is
 * refilled in place and the adapter is notified. The empty view is attached only once the call
 * ends, whether it succeeds or fails.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1212;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1216;
import com.peldalin.selfplatform.module.net.response.GBodyDatable;
import com.peldalin.selfplatform.ui.adapter.WaitingQueueAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 科室候诊队列：候诊流程中选中的科室 (ExpandableDepartFragment 传来的 "Dept"、"TypeID") 的队列，FunCode 1217。
 */
public class WaitingQueueDepartActivity extends BaseActivity {

	private static final String TAG = WaitingQueueDepartActivity.class.getSimpleName();

	private G1211 mDept;
	private int mTypeID;

	private ListView mLvQueue;
	private TextView mTvEmpty;
	private View mLoadingView;

	private List<GBodyDatable> mQueueList;
	private WaitingQueueAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waiting_queue_depart);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mDept = (G1211) getIntent().getSerializableExtra("Dept");
		// A missing "TypeID" extra falls back to 2, which the request body sends as the string
		// "2".
		mTypeID = getIntent().getIntExtra("TypeID", 2);
		setTitle(mDept.getDeptName());

		initViews();
		initEvents();

		loadDeptQueueAsync();
	}

	@Override
	protected void initViews() {
		mLvQueue = (ListView) findViewById(R.id.waiting_queue_depart_list);
		mTvEmpty = (TextView) findViewById(R.id.waiting_queue_depart_empty);
		mLoadingView = findViewById(R.id.waiting_queue_depart_loading);

		// The adapter holds this same list object. Loads refill it in place rather than replacing
		// it, so notifyDataSetChanged is enough to redraw.
		mQueueList = new ArrayList<GBodyDatable>();
		mAdapter = new WaitingQueueAdapter(this, mQueueList);
		mLvQueue.setAdapter(mAdapter);
	}

	@Override
	protected void initEvents() {

	}

	private void loadDeptQueueAsync() {
		doProgressAsyncTask(mLoadingView, new AsyncCallback<List<G1216>>() {

			@Override
			public List<G1216> callAsync() throws Exception {
				Request<T1212> request = new Request<T1212>();
				request.setHeader(new THeader());
				// The header carries function code 1217 while the body is a T1212. The request
				// time is the current clock in yyyy-MM-dd HH:mm:ss form.
				request.getHeader().setFunCode(1217);
				request.getHeader().setAppTypeCode("9");
				request.getHeader().setAppCode("2");
				request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

				request.setBody(new T1212());
				request.getBody().setHospCode(WebUtil.HOSP_CODE);
				request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
				request.getBody().setDeptID(mDept.getDeptID());
				request.getBody().setTypeID(String.valueOf(mTypeID));

				JSONObject bodyData = WebUtil.execute(request, true);
				Type lt = new TypeToken<List<G1216>>() {
				}.getType();
				List<G1216> result = JsonUtil.toListObject(bodyData, "Item", G1216.class, lt);
				// The list is cleaned and sorted on the background thread before being handed
				// back. Collections.sort uses G1216's own compareTo, so every remaining element
				// must be comparable with the others.
				CommonUtils.removeNull(result);
				// 按候诊时间排序
				Collections.sort(result);
				return result;
			}

			@Override
			public void onPostCall(List<G1216> result) {
				// The list is cleared even when result is null, so a null result leaves an empty
				// list rather than stale rows.
				mQueueList.clear();
				if (result != null) {
					mQueueList.addAll(result);
				}
				mAdapter.notifyDataSetChanged();
				// Until this call the ListView has no empty view, so an empty list shows nothing
				// while loading is under way.
				mLvQueue.setEmptyView(mTvEmpty);
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, "onCallFailed", exception);
				// The exception's message is shown when there is one, otherwise the generic
				// disconnected text. Rows from an earlier load stay in the list on failure.
				if (exception.getLocalizedMessage() != null) {
					showToast(exception.getLocalizedMessage());
				} else {
					showToast(R.string.msg_service_disconnected);
				}
				mLvQueue.setEmptyView(mTvEmpty);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
