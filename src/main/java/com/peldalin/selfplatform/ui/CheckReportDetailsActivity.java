/*
 * Shows the details of one check report, identified by the KEY_REP_NO extra. onCreate wires the
 * views and fills in the current member's name, then sets the title from KEY_REP_NAME and starts
 * getCheckReportDetail. That method sends a function 2511 request and fills the text views from
 * the first returned item. KEY_DEP_NAME supplies a department name used when the response has
 * none, and the screen closes at once when launched without extras.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T2511;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G2511;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 查看报告单详情
 */
public class CheckReportDetailsActivity extends BaseActivity {

	public static final String TAG = CheckReportDetailsActivity.class
			.getSimpleName();
	TextView mTvName;// 姓名
	TextView mTvCategory;// 大类名称（检查类别）
	TextView mTvDeptName;// 医技科室名称
	TextView mTvReportDescription;// 检查所见
	TextView mTvReportTime;// 报告时间
	TextView mTvResult;// 检查结果
	/**
	 * Fallback department name from the intent. It is assigned in onCreate after the fetch has
	 * started, so it relies on onPostCall running after onCreate returns.
	 */
	String mDeptName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_report_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		addHomeButton();
		initViews();
		initEvents();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("KEY_REP_NAME")) {
				setTitle(b.getString("KEY_REP_NAME"));
			}
			if (b.containsKey("KEY_REP_NO")) {
				getCheckReportDetail(b.getString("KEY_REP_NO"));
			}
			if(b.containsKey("KEY_DEP_NAME"))
				mDeptName=b.getString("KEY_DEP_NAME");
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		mTvName = (TextView) findViewById(R.id.check_detail_user_name);
		mTvCategory = (TextView) findViewById(R.id.check_detail_category);
		mTvDeptName = (TextView) findViewById(R.id.check_detail_dept_name);
		mTvReportDescription = (TextView) findViewById(R.id.check_detail_description);
		mTvReportTime = (TextView) findViewById(R.id.check_detail_time);
		mTvResult = (TextView) findViewById(R.id.check_detail_result);

		// The name comes from the global current family account, not from the report response.
		T_Phr_BaseInfo member = GlobalSettings.INSTANCE
				.getCurrentFamilyAccount();

		mTvName.setText(member.getName());
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * 获取检查报告单详细信息
	 */
	private void getCheckReportDetail(final String repNo) {
		// The request runs behind a cancellable dialog showing the loading text.
		doCancellableAsyncTask(this, getText(R.string.dialog_content_loading),
				new AsyncCallback<List<G2511>>() {

					@Override
					public List<G2511> callAsync() throws Exception {
						Request<T2511> request = new Request<T2511>();
						request.setHeader(new THeader());
						request.getHeader().setFunCode(2511);
						request.getHeader().setAppTypeCode("9");
						request.getHeader().setAppCode("2");
						request.getHeader()
								.setReqTime(
										CommonUtils.phareDateFormat(
												"yyyy-MM-dd HH:mm:ss",
												new Date()));

						request.setBody(new T2511());
						request.getBody().setHospCode(WebUtil.HOSP_CODE);
						request.getBody().setRepNo(repNo);
						request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

						JSONObject bodyData = WebUtil
								.httpExecute(request, true);
						Type lt = new TypeToken<List<G2511>>() {
						}.getType();

						return JsonUtil.toListObject(bodyData, "Item",
								G2511.class, lt);
					}

					@Override
					public void onPostCall(List<G2511> result) {
						// Nulls are removed first, so result.get(0) is a real item; if every entry
						// was null the list is empty and no field changes.
						CommonUtils.removeNull(result);
						if (result == null || result.isEmpty()) {
							// 无记录
						} else {
							// Only the first item is shown; any further items are ignored.
							mTvCategory.setText(result.get(0).getRepTypeName());
							// The department from the response wins; when it is empty the name
							// passed in the intent is shown instead.
							if(!TextUtil.isEmpty(result.get(0).getRepDeptName()))
								mTvDeptName.setText(result.get(0).getRepDeptName());
							else
								mTvDeptName.setText(mDeptName);
							mTvReportDescription.setText(result.get(0)
									.getDiscription());
							// Only the description and the result fade in; the other fields change
							// without animation.
							mTvReportDescription.startAnimation(AnimationUtils
									.loadAnimation(
											CheckReportDetailsActivity.this,
											android.R.anim.fade_in));
							mTvResult.setText(result.get(0).getResult());
							mTvResult.startAnimation(AnimationUtils
									.loadAnimation(
											CheckReportDetailsActivity.this,
											android.R.anim.fade_in));
							mTvReportTime.setText(result.get(0).getRepTime());
						}
					}

					@Override
					public void onCallFailed(Exception exception) {
						// The exception's message is shown if there is one, otherwise a generic
						// message; fields already filled keep their values.
						if (exception.getLocalizedMessage() != null) {
							showToast(exception.getLocalizedMessage());
						} else {
							showToast(R.string.msg_service_disconnected);
						}
					}
				});
	}
}
