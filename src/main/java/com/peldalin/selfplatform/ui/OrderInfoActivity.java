/*
 * Submits a same-day registration or an advance appointment to the hospital server and shows the
 * confirmed booking. initViews reads the booking from the launching Intent. It then starts
 * initData (function code 1214) when mIsTypeRegist is true, or initData2 (function code 1414)
 * otherwise; each runs its request through doProgressAsyncTask with the progress bar. On a
 * non-null result, onPostCall reveals the hidden result layout and fills it from the response and
 * the dct record. On failure, handleBack shows a toast and posts message 1 to mHandler, which
 * finishes the activity a second later; the OK button and the back key both lead to the home
 * screen.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.AppManager;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.PayInfo;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1214;
import com.peldalin.selfplatform.module.net.request.T1414;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.request.UserInfo;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1214;
import com.peldalin.selfplatform.module.net.response.G1414;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.Date;

import org.json.JSONObject;

/**
 * 用途：预约信息确认页面
 *
 */
public class OrderInfoActivity extends BaseActivity {

	private TextView serialNumber, department, subscribePay, doctorRank;
	private TextView personDct, hospital, doctor, rgtTime, treatLoaction;
	private Button okBtn;
	/**
	 * Schedule record passed as "Dct"; it supplies the source ID, department, doctor, fees, time
	 * region and order date for both requests and for the result labels.
	 */
	private G1417 dct;
	/**
	 * Department record, used only as a fallback when dct has no department ID or name.
	 */
	private G1211 dept;
	private G1011 patientInfo;
	private ExT_Phr_CardBindRec cardInfo;
	private View orderLayout;
	private View mLlOrderIdentity;
	private TextView mOrderIdentity;
	private TextView mOrderPrompt;
	/**
	 * Chooses between the same-day request (true) and the appointment request (false); defaults to
	 * true when the extra is absent.
	 */
	private boolean mIsTypeRegist;
	/**
	 * When true, the appointment result shows dct's start and end times instead of a time-region
	 * label.
	 */
	private boolean mHasDetailTime;
	/**
	 * Raw order date from the Intent; only the part before the first full-width parenthesis is
	 * copied into dct.
	 */
	private String orderDate;
	/**
	 * Sent unchanged in the appointment request; the same-day request always sends pay mode "1".
	 */
	private String payMode;

	private ProgressBar mLoadingView;
	private T_Phr_BaseInfo curFamilyMember;
	private T_UserInfo userInfo;
	private G1017 mSubHos;
	private View treatLoaction_layout;
	private View mLlWaitNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);

		// Current user, read here because initPayInfo uses its ID as the transaction account.
		userInfo = GlobalSettings.INSTANCE.getCurrentUser();

		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		orderLayout = findViewById(R.id.orderLayout);
		// Kept invisible until a request succeeds, so an empty form is never shown as a booking.
		orderLayout.setVisibility(View.INVISIBLE);
		okBtn = (Button) findViewById(R.id.okBtn);
		serialNumber = (TextView) findViewById(R.id.serialNumber);
		mLlWaitNo = findViewById(R.id.order_info_wait_no);
		personDct = (TextView) findViewById(R.id.personDct);
		hospital = (TextView) findViewById(R.id.hospital);
		department = (TextView) findViewById(R.id.department);
		doctor = (TextView) findViewById(R.id.doctor);
		treatLoaction = (TextView) findViewById(R.id.treatLoaction);
		treatLoaction_layout = findViewById(R.id.treatLoaction_layout);
		rgtTime = (TextView) findViewById(R.id.rgtTime);
		subscribePay = (TextView) findViewById(R.id.subscribePay);
		doctorRank = (TextView) findViewById(R.id.doctorRank);
		mLoadingView = (ProgressBar) findViewById(R.id.progress_bar);
		mLlOrderIdentity = findViewById(R.id.ll_order_identity);
		mOrderIdentity = (TextView) findViewById(R.id.order_identity);
		mOrderPrompt = (TextView) findViewById(R.id.order_prompt);

		Intent intent = getIntent();
		cardInfo = (ExT_Phr_CardBindRec) intent.getSerializableExtra("CardInfo");
		dct = (G1417) intent.getSerializableExtra("Dct");
		mIsTypeRegist = intent.getBooleanExtra("Is_type_regist", true);
		curFamilyMember = (T_Phr_BaseInfo) intent.getSerializableExtra("PersonInfo");
		mHasDetailTime = intent.getBooleanExtra("HasDetailTime", false);
		orderDate = intent.getStringExtra("OrderDate");
		dept = (G1211) intent.getSerializableExtra("Dept");
		patientInfo = (G1011) intent.getSerializableExtra("patientInfo");

		// Optional sub-hospital; it sets the action-bar subtitle and is appended to the hospital
		// name in the same-day result.
		mSubHos = intent.getParcelableExtra("key_sub_hospital");
		payMode = intent.getStringExtra("PayMode");

		if (mSubHos != null) {
			getSupportActionBar().setSubtitle(mSubHos.getHospName());
		}

		if (mIsTypeRegist) {
			initData(dct.getRegSourceID());
			mOrderPrompt.setText(R.string.prompt);
		} else {
			mOrderPrompt.setText(R.string.prompt_appoint);

			// Fills dct's order date only when it lacks one, e.g. "A（B）" yields "A"; without the
			// bracket, split returns the whole string.
			if (dct.getOrderDate() == null && orderDate != null) {
				String[] spilted = orderDate.split("（");
				dct.setOrderDate(spilted[0]);
			}
			// The appointment request needs an order date, so without one the page closes straight
			// away with a toast instead of submitting.
			if (orderDate != null) {
				initData2(dct.getRegSourceID());
			} else {
				showToast("预约时间为空,请重新预约");
				finish(R.anim.push_right_in, R.anim.push_right_out);
			}
			// 设置是否显示预约身份

			if (HospitalParams.isShowOrderIdentity() == 1) {
				mLlOrderIdentity.setVisibility(View.VISIBLE);
			} else {
				mLlOrderIdentity.setVisibility(View.GONE);
			}
		}

		// Message 1 is posted by handleBack and by the same-day failure path; it closes the page
		// with the slide animation. Returning false marks the message as not fully handled.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					finish(R.anim.push_right_in, R.anim.push_right_out);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// After the default finish, every activity is closed and HomeActivity is opened fresh, so
		// back never returns to the booking screens.
		super.onBackPressed();
		AppManager.getInstance().killAllActivity();
		openActivity(HomeActivity.class);
	}

	/** 封装payinfo */
	public PayInfo initPayInfo(double money) {
		// Timestamp formatted as "yyyy-MM-dd HH:mm:ss"; TranDate and TranTime are cut from it
		// below.
		String dataStr = CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date());
		
		PayInfo payInfo = new PayInfo();
		payInfo.setAuthorizeNo(null);
		payInfo.setBankPNo(null);
		payInfo.setPOSID(null);
		payInfo.setPOSSerNo(null);
		payInfo.setReceiptNo(null);
		// Concatenating with "" turns the numeric user ID into a string.
		payInfo.setTranAccount(userInfo.getUserId() + "");
		payInfo.setTranAmt(money);
		if (!TextUtils.isEmpty(dataStr)) {
			// Removing "-" leaves "yyyyMMdd HH:mm:ss", and the first 8 characters give yyyyMMdd.
			// Removing ":" leaves "yyyy-MM-dd HHmmss", and substring(11) gives HHmmss.
			payInfo.setTranDate(dataStr.replace("-", "").substring(0, 8));
			payInfo.setTranTime(dataStr.replace(":", "").substring(11));
		} else {
			payInfo.setTranDate(null);
			payInfo.setTranTime(null);
		}
		payInfo.setTranSerNo(null);
		return payInfo;
	}

	/** 封装UserInfo */
	public UserInfo initUserInfo(T_Phr_BaseInfo member, String hospCode) {

		// This local variable shadows the userInfo field; it describes the family member being
		// booked, not the logged-in user.
		UserInfo userInfo = new UserInfo();

		userInfo.setCorpCode("1001");

		userInfo.setCusOrderNum(null);
		userInfo.setIDCardNo(member.getIDCard());
		userInfo.setMobile(member.getSelfPhone());

		// Sex is derived from the ID card number; if that throws, sex stays unset and the rest of
		// the object is still returned.
		try {
			userInfo.setSex(String.valueOf(CommonUtils.getSexFromIdCard(member.getIDCard())));
		} catch (Exception e) {
			e.printStackTrace();
		}

		userInfo.setUserName(member.getName());
		return userInfo;
	}

	@Override
	protected void initEvents() {
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// Home activity class comes from global settings, with HomeActivity's name as the
				// default when none is stored.
				String home = GlobalSettings.INSTANCE.getHomeActivity();
				if (home == null) {
					home = "com.peldalin.selfplatform.ui.HomeActivity";
				}
				i.setClassName(getApplicationContext(), home);
				// Returns to an existing home activity, clearing the activities
				// above it.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	/** 初始化 当日挂号 数据信息 */
	public void initData(final String regSourceID) {
		doProgressAsyncTask(mLoadingView, new AsyncCallback<G1214>() {

			@Override
			public G1214 callAsync() throws Exception {
				// Stays null when dct or the card number is missing, so onPostCall takes its
				// failure branch.
				G1214 g = null;

				Request<T1214> request = new Request<T1214>();
				request.setHeader(new THeader());
				request.getHeader().setFunCode(1214);
				request.getHeader().setAppTypeCode("9");
				request.getHeader().setAppCode("2");
				request.getHeader()
						.setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

				request.setBody(new T1214());
				request.getBody().setPayMode("1");
				request.getBody().setPatientID(patientInfo.getPatientID());
				request.getBody().setRegSourceID(regSourceID);
				request.getBody().setHospCode(WebUtil.HOSP_CODE);
				request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
				// No request is sent without dct; the department ID prefers dct and falls back to
				// dept.
				if (dct != null) {
					if (dct.getDeptID() != null) {
						request.getBody().setDeptID(dct.getDeptID());
					} else {
						request.getBody().setDeptID(dept.getDeptID());
					}

					// A card number is required for the same-day request; without one the request
					// is never sent.
					if (cardInfo.getCardNo() != null) {
						request.getBody().setCardNo(cardInfo.getCardNo());
						request.getBody().setCardType(String.valueOf(cardInfo.getCardType()));
						if (dct.getDoctID() != null)
							request.getBody().setDoctID(dct.getDoctID());

						request.getBody().setPatientID(patientInfo.getPatientID());
						request.getBody().setPayMode("1");
						request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
						request.getBody().setTotalRegFee(dct.getTotalRegFee());
						// The payment record's amount is the full registration fee, stamped with
						// the current date and time.
						request.getBody().setPayInfo(initPayInfo(dct.getTotalRegFee()));

						// Posts the request and maps the returned JSON body onto G1214; an
						// exception here reaches onCallFailed.
						JSONObject bodyData = WebUtil.httpExecute(request, false);
						g = JsonUtil.toObject(bodyData, G1214.class);

					} else {
						handleBack("数据出错，卡号不能为空！");
					}
				} else {
					handleBack("数据出错，科室ID不能为空！");
				}
				return g;
			}

			@Override
			public void onPostCall(G1214 result) {
				if (result != null) {
					showToast("挂号成功！");
					orderLayout.setVisibility(View.VISIBLE);

					// The server can return the literal text "null", which is shown as an empty
					// field.
					serialNumber.setText("null".equals(result.getWaitTreatNo()) ? "" : result.getWaitTreatNo());
					personDct.setText(curFamilyMember.getName());
					if (mSubHos != null) {
						hospital.setText(GlobalSettings.INSTANCE.getHospitalName() + " - "
								+ mSubHos.getHospName());
					} else {
						hospital.setText(GlobalSettings.INSTANCE.getHospitalName());
					}

					// The department name falls back to dept when dct's name is null or the text
					// "null".
					if (dct.getDeptName() != null && !"null".equals(dct.getDeptName())) {
						department.setText(dct.getDeptName());
					} else {
						department.setText(dept.getDeptName());
					}
					doctor.setText("null".equals(dct.getRegSourceName()) ? "" : dct.getRegSourceName());
					// The treatment-location row is hidden when the response gives no location.
					if (!TextUtil.isEmpty(result.getTreatLocation())) {
						treatLoaction.setText(result.getTreatLocation());
					} else {
						treatLoaction_layout.setVisibility(View.GONE);
					}
					doctorRank.setText("null".equals(dct.getRankName()) ? "" : dct.getRankName());
					// Time region "0" adds no label; any other value is a 1-based index into the
					// timeRegion array, so "2" appends timeregions[1]. Same-day bookings show
					// today's date, appointments the order date.
					String[] timeregions = getResources().getStringArray(R.array.timeRegion);
					if (mIsTypeRegist) {
						if (dct.getTimeRegion().equals("0")) {
							rgtTime.setText(CommonUtils.phareDateFormat("yyyy-MM-dd", new Date()));
						} else {
							rgtTime.setText(CommonUtils.phareDateFormat("yyyy-MM-dd", new Date())
									+ timeregions[Integer.valueOf(dct.getTimeRegion()) - 1]);
						}
					} else {
						if (dct.getTimeRegion().equals("0")) {
							rgtTime.setText(dct.getOrderDate());
						} else {
							rgtTime.setText(dct.getOrderDate()
									+ timeregions[Integer.valueOf(dct.getTimeRegion()) - 1]);
						}
					}

					// Shows regFee, or totalRegFee when regFee is exactly 0.0; for example, regFee
					// 0.0 and total 12.5 show the formatted 12.5 plus the currency unit.
					subscribePay
							.setText(CommonUtils.cashText(CommonUtils
									.formatCash(dct.getRegFee() == 0.0 ? dct.getTotalRegFee() : dct
											.getRegFee()) + getString(R.string.moneyUnit)));
				} else {
					handleBack(R.string.msg_error_commit_failed);
				}
			}

			@Override
			public void onCallFailed(Exception exception) {
				// Logs and shows the error, then finishes after 1000 ms through message 1, as
				// handleBack does.
				Logger.e("OrderInfoActivity", "" + exception.getLocalizedMessage());
				showToast(exception.getLocalizedMessage());
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}
		});

	}

	/** 提交预约挂号并显示结果 */
	public void initData2(final String regSourceID) {

		doProgressAsyncTask(mLoadingView, new AsyncCallback<G1414>() {

			@Override
			public G1414 callAsync() throws Exception {

				Request<T1414> request = new Request<T1414>();
				request.setHeader(new THeader());
				request.getHeader().setFunCode(1414);
				request.getHeader().setAppTypeCode("9");
				request.getHeader().setAppCode("2");
				request.getHeader()
						.setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
				request.setBody(new T1414());
				request.getBody().setRegSourceID(regSourceID);
				request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
				request.getBody().setHospCode(WebUtil.HOSP_CODE);

				// The sub-hospital code is sent only when one is configured.
				if (WebUtil.SUB_HOSP_CODE != null)
					request.getBody().setSubHospCode(WebUtil.SUB_HOSP_CODE);

				// The department ID comes from dct when it has one, otherwise from dept.
				if (dct != null && dct.getDeptID() != null) {
					request.getBody().setDeptID(dct.getDeptID());
				} else {
					request.getBody().setDeptID(dept.getDeptID());
				}
				if (cardInfo.getCardNo() != null) {
					request.getBody().setCardNo(cardInfo.getCardNo());
				}

				request.getBody().setPatientID(patientInfo.getPatientID());
				request.getBody().setCardType(String.valueOf(cardInfo.getCardType()));
				if (dct.getDoctID() != null) {
					request.getBody().setDoctID(dct.getDoctID());
				}
				// Unlike the same-day path, the pay mode, type, order date and time region all
				// come from the launching screen.
				request.getBody().setPayMode(payMode);
				request.getBody().setTypeID(dct.getTypeID());
				request.getBody().setDoctID(dct.getDoctID());
				request.getBody().setTotalRegFee(dct.getTotalRegFee());
				request.getBody().setOrderDate(dct.getOrderDate());
				request.getBody().setTimeRegion(dct.getTimeRegion());
				request.getBody().setPayInfo(initPayInfo(dct.getTotalRegFee()));
				// The patient's name, ID card, phone and sex are sent for the family member, not
				// for the logged-in user.
				request.getBody().setUserInfo(initUserInfo(curFamilyMember, dct.getHospCode()));

				JSONObject bodyData = WebUtil.httpExecute(request, false);
				// Logs "YES" when the response body is null.
				Logger.e("OrderInfoActivity", bodyData == null ? "YES" : "NO");
				return JsonUtil.toObject(bodyData, G1414.class);
			}

			@Override
			public void onPostCall(G1414 result) {
				if (result != null) {
					showToast(R.string.msg_success_appoint);
					orderLayout.setVisibility(View.VISIBLE);

					// The waiting-number row is shown only when the response has a waiting number.
					if (TextUtil.isEmpty(result.getWaitTreatNo())) {
						mLlWaitNo.setVisibility(View.GONE);
						serialNumber.setText("");
					} else {
						mLlWaitNo.setVisibility(View.VISIBLE);
						serialNumber.setText(result.getWaitTreatNo());
					}

					personDct.setText(curFamilyMember.getName());
					// Uses the hospital name from the string resource, not from global settings as
					// the same-day path does.
					hospital.setText(getText(R.string.HomeActivity));

					// The identity text is set only when it is neither null nor the text "null";
					// otherwise the layout's default stays.
					if (!"null".equals(result.getOrderIdentity())
							&& result.getOrderIdentity() != null) {
						mOrderIdentity.setText(result.getOrderIdentity());
					}

					department.setText("null".equals(dct.getDeptName()) ? "" : dct.getDeptName());
					doctor.setText("null".equals(dct.getRegSourceName()) ? "" : dct.getRegSourceName());
					treatLoaction.setText("null".equals(result.getTreatLocation()) ? "" : result.getTreatLocation());
					doctorRank.setText("null".equals(dct.getRankName()) ? "" : dct.getRankName());
					String[] timeregions = getResources().getStringArray(R.array.timeRegion);
					if (mIsTypeRegist) {
						rgtTime.setText(CommonUtils.phareDateFormat("yyyy-MM-dd", new Date())
								+ timeregions[Integer.valueOf(dct.getTimeRegion()) - 1]);
					} else {
						// With detailed times, the start and end points are shown. Otherwise the
						// time-region label is appended to the order date; "0" adds no label.
						if (mHasDetailTime) {
							String time = CommonUtils.formatTimePoint(dct.getStartTime(),
									dct.getEndTime());
							rgtTime.setText(dct.getOrderDate() + " " + time);
						} else if (dct.getTimeRegion().equals("0")) {
							rgtTime.setText(dct.getOrderDate());
						} else {
							rgtTime.setText(dct.getOrderDate()
									+ timeregions[Integer.valueOf(dct.getTimeRegion()) - 1]);
						}
					}

					subscribePay
							.setText(CommonUtils.cashText(CommonUtils
									.formatCash(dct.getRegFee() == 0.0 ? dct.getTotalRegFee() : dct
											.getRegFee()) + getString(R.string.moneyUnit)));
				} else {
					handleBack(R.string.msg_error_commit_failed);
				}
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e("OrderInfoActivity", "" + exception.getLocalizedMessage());
				// Shows the exception message when there is one, otherwise a generic disconnected
				// message; either way the page closes after one second.
				if (exception.getLocalizedMessage() != null) {
					handleBack(exception.getLocalizedMessage());
				} else {
					handleBack(R.string.msg_service_disconnected);
				}
			}
		});
	}

	/**
	 * Shows a toast, then posts message 1 so that mHandler closes the page after one second; both
	 * overloads need mHandler, which is assigned in initViews.
	 */
	private void handleBack(int resId) {
		showToast(resId);
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	private void handleBack(String msg) {
		showToast(msg);
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}
}
