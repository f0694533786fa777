/*
 * Shows one lab report's header, taken from the G2110 passed in the intent, and loads its result
 * lines from the service into a list. initViews fills the header and sets up an empty list
 * adapter. onCreate then starts loadReportLinesAsync with the report number, and the loader
 * refills the list the adapter shares and notifies it. Null fields are shown as blank text
 * throughout.
 */
package com.peldalin.selfplatform.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.peldalin.selfplatform.module.net.request.T2511;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G2110;
import com.peldalin.selfplatform.module.net.response.G2111;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 检验报告详情：报告 (extra "Rep"，G2110) 的表头信息和它的检验结果 (FunCode 2111)。
 */
public class ReportDetailActivity extends BaseActivity {

	private static final String TAG = ReportDetailActivity.class.getSimpleName();

	/**
	 * onCreate reads the report number from this extra without a null check.
	 */
	private G2110 mReport;

	private TextView mTvName;
	private TextView mTvType;
	private TextView mTvSendDept;
	private TextView mTvRepDept;
	private TextView mTvRepDoctor;
	private TextView mTvCheckDoctor;
	private TextView mTvSendTime;
	private TextView mTvRepTime;

	private ListView mLvLines;
	private TextView mTvEmpty;
	private View mLoadingView;

	/**
	 * The same list object is handed to the adapter, so the loader changes it in place instead of
	 * replacing it.
	 */
	private List<G2111> mLines;
	private ReportLineAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.checkTitle);

		mReport = (G2110) getIntent().getSerializableExtra("Rep");
		initViews();
		initEvents();

		// Started after initViews because the callback uses mLines, mAdapter and the list view set
		// up there.
		loadReportLinesAsync(mReport.getRepNo());
	}

	@Override
	protected void initViews() {
		mTvName = (TextView) findViewById(R.id.report_detail_name);
		mTvType = (TextView) findViewById(R.id.report_detail_type);
		mTvSendDept = (TextView) findViewById(R.id.report_detail_send_dept);
		mTvRepDept = (TextView) findViewById(R.id.report_detail_rep_dept);
		mTvRepDoctor = (TextView) findViewById(R.id.report_detail_rep_doctor);
		mTvCheckDoctor = (TextView) findViewById(R.id.report_detail_check_doctor);
		mTvSendTime = (TextView) findViewById(R.id.report_detail_send_time);
		mTvRepTime = (TextView) findViewById(R.id.report_detail_rep_time);
		mLvLines = (ListView) findViewById(R.id.report_detail_list);
		mTvEmpty = (TextView) findViewById(R.id.report_detail_empty);
		mLoadingView = findViewById(R.id.report_detail_loading);

		// 表头
		mTvName.setText(getString(R.string.screens_report_name, text(mReport.getRepName())));
		String type = mReport.getRepTypeName();
		// When the service gives no type name, RepType "1" or "2" picks a local label; any other
		// code leaves the type blank.
		if (type == null) {
			if ("1".equals(mReport.getRepType())) {
				type = getString(R.string.normal);
			} else if ("2".equals(mReport.getRepType())) {
				type = getString(R.string.weishengwu);
			}
		}
		mTvType.setText(getString(R.string.screens_report_type, text(type)));
		mTvSendDept.setText(getString(R.string.screens_report_send_dept, text(mReport.getSendDeptName())));
		mTvRepDept.setText(getString(R.string.screens_report_rep_dept, text(mReport.getRepDeptName())));
		mTvRepDoctor.setText(getString(R.string.screens_report_rep_doctor, text(mReport.getRepDoctName())));
		mTvCheckDoctor.setText(getString(R.string.screens_report_check_doctor, text(mReport.getCheckDoctName())));
		mTvSendTime.setText(getString(R.string.screens_report_send_time, text(mReport.getSendTime())));
		mTvRepTime.setText(getString(R.string.screens_report_rep_time, text(mReport.getRepTime())));

		mLines = new ArrayList<G2111>();
		mAdapter = new ReportLineAdapter(this, mLines);
		mLvLines.setAdapter(mAdapter);
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Used both for the header and by the row adapter, so null fields show as empty text instead
	 * of "null".
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}

	/**
	 * 检验结果明细 (FunCode 2111，按报告单号)
	 */
	private void loadReportLinesAsync(final String repNo) {
		doProgressAsyncTask(mLoadingView, new AsyncCallback<List<G2111>>() {

			@Override
			public List<G2111> callAsync() throws Exception {
				// The header carries function code 2111 and the request time; the body names the
				// hospital, the report number and the terminal.
				Request<T2511> request = new Request<T2511>();
				request.setHeader(new THeader());
				request.getHeader().setFunCode(2111);
				request.getHeader().setAppTypeCode("9");
				request.getHeader().setAppCode("2");
				request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

				request.setBody(new T2511());
				request.getBody().setHospCode(WebUtil.HOSP_CODE);
				request.getBody().setRepNo(repNo);
				request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

				// The reply's body JSON is turned into a list from its "Item" entry. The TypeToken
				// supplies the generic list type that erasure would otherwise lose.
				JSONObject bodyData = WebUtil.httpExecute(request, true);
				Type lt = new TypeToken<List<G2111>>() {
				}.getType();
				List<G2111> result = JsonUtil.toListObject(bodyData, "Item", G2111.class, lt);
				// Null entries are removed here because getView reads fields of each row without a
				// check.
				CommonUtils.removeNull(result);
				return result;
			}

			@Override
			public void onPostCall(List<G2111> result) {
				// Cleared and refilled in place because the adapter holds this list; a null result
				// leaves it empty.
				mLines.clear();
				if (result != null) {
					mLines.addAll(result);
				}
				mAdapter.notifyDataSetChanged();
				// The empty view is attached only after loading, so the empty label does not show
				// while the request is running.
				mLvLines.setEmptyView(mTvEmpty);
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, "onCallFailed", exception);
				if (exception.getLocalizedMessage() != null) {
					showToast(exception.getLocalizedMessage());
				} else {
					showToast(R.string.msg_service_disconnected);
				}
				// Also set on failure, so an empty list still shows the empty label.
				mLvLines.setEmptyView(mTvEmpty);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Holds a row's four text views and is stored as the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		TextView name, result, units, reference;
	}

	/**
	 * 检验结果行：项目、结果 (带 ↑/↓ 标记)、单位、参考值
	 */
	private static class ReportLineAdapter extends ArrayAdapter<G2111> {

		public ReportLineAdapter(Context context, List<G2111> objects) {
			// Resource 0 is passed because getView inflates its own layout and never uses the
			// ArrayAdapter default.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// comes back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_report_detail_line, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.report_line_name);
				holder.result = (TextView) convertView.findViewById(R.id.report_line_result);
				holder.units = (TextView) convertView.findViewById(R.id.report_line_units);
				holder.reference = (TextView) convertView.findViewById(R.id.report_line_reference);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			G2111 line = getItem(position);
			holder.name.setText(text(line.getItemName()));
			// Result and flag are joined with no separator, and a null flag adds nothing.
			holder.result.setText(text(line.getResult()) + text(line.getFlag()));
			holder.units.setText(text(line.getUnits()));
			holder.reference.setText(text(line.getReference()));
			return convertView;
		}
	}
}
