/*
 * Lists the check reports of the current family member for a month range. On create, and whenever
 * the month widget reports a new range, loadCardBindingAsync fetches the member's bound cards.
 * With no cards it offers to bind one; otherwise getCheckReportAsync sends a function 2510 request
 * for the first non-null card and the stored dates. Results replace the contents of mCheckReports,
 * the list the adapter was built on, so notifyDataSetChanged refreshes the ListView. The date
 * fields are read when the request is built, so they must be set before a load starts.
 */
package com.peldalin.selfplatform.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.NetworkUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T2510;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G2510;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.adapter.CheckReportAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.view.MonthSelectWidget;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CheckReportActivity extends BaseActivity {

	public static final String TAG = CheckReportActivity.class.getSimpleName();

	private MonthSelectWidget mMonthSelectWidget;

	private View mLoadingView;

	private ListView mCheckReportList;

	private CheckReportAdapter mAdapter;

	/**
	 * This is the same list instance handed to the adapter; it is cleared and refilled in place
	 * and never replaced, so the adapter always sees the current rows.
	 */
	private List<G2510> mCheckReports;

	/**
	 * Start and end of the selected range, taken from the widget and sent unchanged in the request
	 * body.
	 */
	private String mStrDateStart;

	private String mStrDateEnd;

	private TextView mEmptyText;

	private T_Phr_BaseInfo mMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_check_report);
		// The member is captured once here, and every month change reuses it.
		mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
		initViews();
		initEvents();
		loadCardBindingAsync(mMember);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		mLoadingView = findViewById(R.id.loadingview);
		mCheckReportList = (ListView) findViewById(R.id.check_report_list);
		mEmptyText = (TextView) findViewById(R.id.empty_text);
		mMonthSelectWidget = (MonthSelectWidget) findViewById(R.id.month_select);

		// The first range comes from the widget's current selection, so the load started at the
		// end of onCreate already has dates.
		String[] startEnd = mMonthSelectWidget.getCurrentSelectDate();
		mStrDateStart = startEnd[0];
		mStrDateEnd = startEnd[1];
		mCheckReports = new ArrayList<G2510>();
		mAdapter = new CheckReportAdapter(this, mCheckReports);
		mCheckReportList.setAdapter(mAdapter);
		// The empty view appears whenever the adapter has no rows; its text changes to the no-card
		// message if the user declines to bind a card.
		mCheckReportList.setEmptyView(mEmptyText);
	}

	@Override
	protected void initEvents() {
		mMonthSelectWidget
				.setMonthSelectListener(new MonthSelectWidget.OnMonthSelectListener() {
					@Override
					public void onMonthSelect(String start, String end) {
						CheckReportActivity.this.mStrDateStart = start;
						CheckReportActivity.this.mStrDateEnd = end;
						// A new month fetches the card bindings again, not only the reports.
						loadCardBindingAsync(mMember);
					}
				});
	}

	private void loadCardBindingAsync(final T_Phr_BaseInfo mMember) {
		doProgressAsyncTask(mLoadingView,
				new AsyncCallback<List<ExT_Phr_CardBindRec>>() {

					@Override
					public List<ExT_Phr_CardBindRec> callAsync()
							throws Exception {
						// When the service is unreachable this throws, so the no-network case goes
						// through onCallFailed like any other error.
						if (NetworkUtil.isServiceAvaliable(CheckReportActivity.this)) {
							return WebServiceController.getCarBindingRecs(mMember);
						} else {
							throw new Exception(
									getString(R.string.msg_service_disconnected));
						}
					}

					@Override
					public void onPostCall(List<ExT_Phr_CardBindRec> result) {
						if (result == null || result.isEmpty()) {
							// 没有绑定的就诊卡
							CommonUtils.showNoCardDialog(CheckReportActivity.this,
									new INoCardCallback() {
										@Override
										public void isBindNow(boolean isBind) {
											if (isBind) {
												// 现在就绑定
												openActivityForResult(
														HosCardOperationActivity.class,
														1);
											} else {
												mEmptyText.setText(R.string.msg_empty_no_card);
												mEmptyText.setVisibility(View.VISIBLE);
											}
										}
									});
						} else {
							// Only the first non-null card is queried; the break stops the loop
							// after it.
							for (ExT_Phr_CardBindRec cardInfo : result) {
								if (cardInfo != null) {
									getCheckReportAsync(cardInfo);
									break;
								}
							}
						}
					}

					@Override
					public void onCallFailed(Exception exception) {
						String msg = exception.getLocalizedMessage();
						Logger.e(TAG, "" + msg);
						showToast(R.string.msg_service_disconnected);
						// 查询卡失败
						mHandler.sendEmptyMessageDelayed(MSG_FINISH,
								1000);
					}
				});
	}

	/**
	 * 获取报告列表
	 */
	private void getCheckReportAsync(final ExT_Phr_CardBindRec cardInfo) {
		doProgressAsyncTask(mLoadingView, new AsyncCallback<List<G2510>>() {

			@Override
			public List<G2510> callAsync() throws Exception {
				Request<T2510> request = new Request<T2510>();
				request.setHeader(new THeader());
				// The header carries the function code, fixed app type and app codes, and a
				// timestamp formatted when the call runs.
				request.getHeader().setFunCode(2510);
				request.getHeader().setAppTypeCode("9");
				request.getHeader().setAppCode("2");
				request.getHeader()
						.setReqTime(
								CommonUtils.phareDateFormat(
										"yyyy-MM-dd HH:mm:ss", new Date()));

				request.setBody(new T2510());
				request.getBody().setHospCode(WebUtil.HOSP_CODE);
				request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

				// With no card number the card fields stay unset, and the request carries only the
				// hospital, terminal and dates.
				if (cardInfo != null && cardInfo.getCardNo() != null) {
					request.getBody().setCardNo(cardInfo.getCardNo());
					request.getBody().setCardType("" + cardInfo.getCardType());
				}

				request.getBody().setStartDate(mStrDateStart);
				request.getBody().setEndDate(mStrDateEnd);

				JSONObject bodyData = WebUtil.httpExecute(request, true);
				Type lt = new TypeToken<List<G2510>>() {
				}.getType();
				
				// The "Item" array of the response body is parsed into G2510 objects.
				return JsonUtil.toListObject(bodyData, "Item",G2510.class, lt);
			}

			@Override
			public void onPostCall(List<G2510> result) {
				// The list is cleared before the result is checked, so an empty result empties the
				// screen instead of leaving the previous month's rows.
				mCheckReports.clear();
				if (result == null || result.isEmpty()) {
					// 无记录
				} else {
					// remove(Object) drops one null per call, so the loop repeats until none
					// remain and the adapter never gets a null row.
					while (result.contains(null)) {
						result.remove(null);
					}
					mCheckReports.addAll(result);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onCallFailed(Exception exception) {
				// Both branches clear the list; they differ only in which message they show.
				if (exception.getLocalizedMessage() != null) {
					showToast(exception.getLocalizedMessage());
					mCheckReports.clear();
					mAdapter.notifyDataSetChanged();
				} else {
					showToast(R.string.msg_service_disconnected);
					mCheckReports.clear();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

}
