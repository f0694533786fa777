/*
 * Shows a chosen registration slot and the patient who will use it, then hands both to the next
 * screen. onCreate reads the slot, department and date from the intent and decides between
 * same-day registration and appointment. loadCardAsync then fetches the current family member's
 * bound cards, and when one exists, loadPatientAsync fetches the patient record for the first
 * card. Both buttons stay disabled until that chain ends with a patient, so mCardInfo and
 * mPatientInfo are set whenever a click is handled. With no card the user is asked to bind one,
 * and the chain restarts when the binding screen returns.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1011;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1017;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 挂号/预约确认：显示选中的号源（"Dct"、"Dept"、"OrderDate"）和就诊人（当前家庭成员绑定的就诊卡、1011 病人信息），
 * 确认后进入 OrderInfoActivity 提交；当日挂号在医院支持在线支付时也可以经 MobileSettleActivity（flag "1"）在线支付。
 */
public class RegisterConfirmActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = RegisterConfirmActivity.class.getSimpleName();

	/** 去绑卡界面的请求码 */
	private static final int REQUEST_BIND_CARD = 1;

	/** 就诊卡余额付费（与 1214 的 PayMode 相同） */
	private static final String PAY_MODE_CARD = "1";

	/** MobileSettleActivity 的在线支付方式代码（PayType）：1 支付宝，2 银联，3 微信，4 中国银行 */
	private static final String[] ONLINE_PAY_CODES = {"1", "2", "3", "4"};

	private TextView mTvDept, mTvDoctor, mTvRank, mTvDate, mTvFee;
	private TextView mTvName, mTvIdCard, mTvCard, mTvBalance;
	private View mLoadingView;
	private Button mBtnOk, mBtnOnline;

	/**
	 * The slot, department and optional sub-hospital come from the caller's intent. onCreate and
	 * initViews call mDct without a null check.
	 */
	private G1417 mDct;
	private G1211 mDept;
	private String mOrderDate;
	private boolean mIsTypeRegist;
	private boolean mHasDetailTime;
	private G1017 mSubHospital;

	/**
	 * Filled in order by onCreate, loadCardAsync and loadPatientAsync; mCardInfo is reset to null
	 * when no card is found.
	 */
	private T_Phr_BaseInfo mMember;
	private ExT_Phr_CardBindRec mCardInfo;
	private G1011 mPatientInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_confirm);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		mDct = (G1417) intent.getSerializableExtra("Dct");
		mDept = (G1211) intent.getSerializableExtra("Dept");
		mOrderDate = intent.getStringExtra("OrderDate");
		if (mOrderDate == null) {
			// Without an OrderDate extra the slot's own date is used; that can still be null,
			// which is handled below.
			mOrderDate = mDct.getOrderDate();
		}
		mSubHospital = intent.getParcelableExtra("key_sub_hospital");
		String today = CommonUtils.phareDateFormat("yyyy-MM-dd", new Date());
		// When the extra is absent, the date text is cut at the first full-width parenthesis, so a
		// date followed by bracketed weekday text compares only its date part with today.
		if (intent.hasExtra("Is_type_regist")) {
			mIsTypeRegist = intent.getBooleanExtra("Is_type_regist", true);
		} else {
			// 没有传类型时：就诊日期是今天（或没有日期）即当日挂号，否则为预约
			mIsTypeRegist = mOrderDate == null || today.equals(mOrderDate.split("（")[0]);
		}
		if (mOrderDate == null) {
			// Defaulting to today happens after the type decision, so a missing date counts as
			// same-day registration.
			mOrderDate = today;
		}
		// Exact times are used only when both start and end are non-empty; otherwise the visit
		// time shows a half-day region.
		mHasDetailTime = !TextUtils.isEmpty(mDct.getStartTime()) && !TextUtils.isEmpty(mDct.getEndTime());
		mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();

		initViews();
		initEvents();
		loadCardAsync();
	}

	@Override
	protected void initViews() {
		mTvDept = (TextView) findViewById(R.id.reg_confirm_dept);
		mTvDoctor = (TextView) findViewById(R.id.reg_confirm_doctor);
		mTvRank = (TextView) findViewById(R.id.reg_confirm_rank);
		mTvDate = (TextView) findViewById(R.id.reg_confirm_date);
		mTvFee = (TextView) findViewById(R.id.reg_confirm_fee);
		mTvName = (TextView) findViewById(R.id.reg_confirm_name);
		mTvIdCard = (TextView) findViewById(R.id.reg_confirm_id_card);
		mTvCard = (TextView) findViewById(R.id.reg_confirm_card);
		mTvBalance = (TextView) findViewById(R.id.reg_confirm_balance);
		mLoadingView = findViewById(R.id.reg_confirm_loading);
		mBtnOk = (Button) findViewById(R.id.reg_confirm_btn_ok);
		mBtnOnline = (Button) findViewById(R.id.reg_confirm_btn_online);

		setTitle(mIsTypeRegist ? R.string.pay_title_register_confirm : R.string.pay_title_appoint_confirm);
		mBtnOk.setText(mIsTypeRegist ? R.string.pay_confirm_btn_regist : R.string.pay_confirm_btn_appoint);
		if (mSubHospital != null) {
			getSupportActionBar().setSubtitle(mSubHospital.getHospName());
		}

		// 号源
		String deptName = mDct.getDeptName();
		// The service may send the literal text "null"; then the name comes from the department
		// passed in, or stays blank.
		if (TextUtils.isEmpty(deptName) || "null".equals(deptName)) {
			deptName = mDept == null ? "" : mDept.getDeptName();
		}
		mTvDept.setText(deptName);
		mTvDoctor.setText(textOf(mDct.getRegSourceName()));
		mTvRank.setText(textOf(mDct.getRankName()));
		mTvDate.setText(getVisitTime());
		// A zero RegFee falls back to TotalRegFee for display, while the online payment amount
		// below tries the two fees in the opposite order.
		mTvFee.setText(CommonUtils.cashText(CommonUtils.formatCash(
				mDct.getRegFee() == 0.0 ? mDct.getTotalRegFee() : mDct.getRegFee())
				+ getString(R.string.moneyUnit)));

		// 就诊人
		if (mMember != null) {
			mTvName.setText(mMember.getName());
			mTvIdCard.setText(mMember.getIDCard());
		}

		// 在线支付只用于当日挂号（MobileSettleActivity 的 flag "1" 提交的是 1214）
		mBtnOnline.setVisibility(mIsTypeRegist && hasOnlinePay() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initEvents() {
		mBtnOk.setOnClickListener(this);
		mBtnOnline.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Passes everything OrderInfoActivity needs, with card balance as the pay mode. The
		// sub-hospital is added only when one was given.
		if (id == R.id.reg_confirm_btn_ok) {
			Bundle b = new Bundle();
			b.putSerializable("CardInfo", mCardInfo);
			b.putSerializable("Dct", mDct);
			b.putBoolean("Is_type_regist", mIsTypeRegist);
			b.putSerializable("PersonInfo", mMember);
			b.putString("OrderDate", mOrderDate);
			b.putSerializable("Dept", mDept);
			b.putSerializable("patientInfo", mPatientInfo);
			if (mSubHospital != null) {
				b.putParcelable("key_sub_hospital", mSubHospital);
			}
			b.putString("PayMode", PAY_MODE_CARD);
			b.putBoolean("HasDetailTime", mHasDetailTime);
			openActivity(OrderInfoActivity.class, b);
		} else if (id == R.id.reg_confirm_btn_online) {
			Bundle b = new Bundle();
			b.putString("flag", "1");
			// mCardInfo is non-null here because the button is enabled only after a card and its
			// patient have loaded.
			b.putString("CardValue", mCardInfo.getCardNo());
			// The charge uses TotalRegFee, or RegFee when the total is zero.
			b.putString("ChargeValue", CommonUtils.formatCash(
					mDct.getTotalRegFee() == 0.0 ? mDct.getRegFee() : mDct.getTotalRegFee()));
			b.putString("Name", mMember == null ? "" : mMember.getName());
			b.putSerializable("CardInfo", mCardInfo);
			b.putSerializable("Dct", mDct);
			b.putSerializable("Dept", mDept);
			b.putString("OrderDate", mOrderDate);
			openActivity(MobileSettleActivity.class, b);
		}
	}

	/** 医院参数 PayType 中有 MobileSettleActivity 的在线支付方式 */
	private boolean hasOnlinePay() {
		// PayType is read from the hospital parameters and split into the codes to show. A single
		// match among the online codes is enough.
		List<String> payTypes = HospitalParams.getShowFields(
				GlobalSettings.INSTANCE.getHospitalParams().get("PayType"));
		for (String code : ONLINE_PAY_CODES) {
			if (HospitalParams.isShow(code, payTypes)) {
				return true;
			}
		}
		return false;
	}

	/** 就诊时间：日期加时段（上午/下午/全天），号源有具体时间时为日期加起止时间 */
	private String getVisitTime() {
		// mOrderDate is never null here, because onCreate defaults it to today.
		String date = mOrderDate.split("（")[0];
		if (mHasDetailTime) {
			return date + " " + CommonUtils.formatTimePoint(mDct.getStartTime(), mDct.getEndTime());
		}
		String[] timeRegions = getResources().getStringArray(R.array.timeRegion);
		try {
			// Example: TimeRegion "2" appends timeRegions[1]. A value of 0, a value above the
			// array length, or a non-number gives the bare date.
			int region = Integer.parseInt(mDct.getTimeRegion());
			if (region >= 1 && region <= timeRegions.length) {
				return date + timeRegions[region - 1];
			}
		} catch (NumberFormatException e) {
			// 没有时段：只显示日期
		}
		return date;
	}

	private static String textOf(String s) {
		// Maps both null and the literal text "null" to an empty string for display.
		return s == null || "null".equals(s) ? "" : s;
	}

	private void setButtonsEnabled(boolean enabled) {
		mBtnOk.setEnabled(enabled);
		mBtnOnline.setEnabled(enabled);
	}

	/** 当前家庭成员绑定的就诊卡（用第一张） */
	private void loadCardAsync() {
		// Disabled first so nothing can be confirmed while the card loads, including on a reload
		// after the binding screen returns.
		setButtonsEnabled(false);
		doProgressAsyncTask(mLoadingView, new AsyncCallback<List<ExT_Phr_CardBindRec>>() {
			@Override
			public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
				return WebServiceController.getCarBindingRecs(mMember);
			}

			@Override
			public void onPostCall(List<ExT_Phr_CardBindRec> cards) {
				if (cards == null || cards.isEmpty()) {
					mCardInfo = null;
					mTvCard.setText(R.string.msg_empty_no_card);
					// The dialog decides the next step. Choosing to bind opens the card screen for
					// a result; declining closes this screen after a one-second delay through the
					// inherited handler.
					CommonUtils.showNoCardDialog(RegisterConfirmActivity.this, new INoCardCallback() {
						@Override
						public void isBindNow(boolean isBind) {
							if (isBind) {
								openActivityForResult(HosCardOperationActivity.class, REQUEST_BIND_CARD);
							} else {
								mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
							}
						}
					});
				} else {
					// Only the first bound card is used, and the patient lookup starts only after
					// it is stored.
					mCardInfo = cards.get(0);
					mTvCard.setText(mCardInfo.getCardNoFormat());
					loadPatientAsync();
				}
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, "loadCardAsync#onCallFailed", exception);
				// On failure the buttons stay disabled, so nothing can be confirmed without a
				// card.
				if (exception.getLocalizedMessage() != null) {
					showToast(exception.getLocalizedMessage());
				} else {
					showToast(R.string.msg_service_disconnected);
				}
			}
		});
	}

	/** 就诊卡对应的病人信息（FunCode 1011） */
	private void loadPatientAsync() {
		// Copied to a final local so the background call uses the card that was current when the
		// load started.
		final ExT_Phr_CardBindRec card = mCardInfo;
		doProgressAsyncTask(mLoadingView, new AsyncCallback<G1011>() {
			@Override
			public G1011 callAsync() throws Exception {
				T1011 t1011 = new T1011();
				t1011.setHospCode(WebUtil.HOSP_CODE);
				t1011.setCardNo(card.getCardNo());
				t1011.setCardType(String.valueOf(1));
				t1011.setTerminalNo(WebUtil.TERMINAL_NO());
				t1011.setNote("123");

				Request<T1011> request = new Request<T1011>();
				request.setHeader(new THeader());
				request.getHeader().setAppCode("2");
				request.getHeader().setAppTypeCode("phr");
				// The header identifies the request by function code 1011. The body carries the
				// hospital code, the card number and the terminal number from WebUtil.
				request.getHeader().setFunCode(1011);
				request.getHeader().setReqTime(
						CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
				request.setBody(t1011);

				JSONObject result = WebUtil.execute(request, false);
				// The whole response JSON is mapped onto G1011 with Gson.
				return new Gson().fromJson(result.toString(), G1011.class);
			}

			@Override
			public void onPostCall(G1011 patient) {
				// A record without a PatientID counts as no patient: a toast is shown and the
				// buttons remain disabled.
				if (patient == null || patient.getPatientID() == null) {
					showToast(R.string.msg_empty_no_patient);
					return;
				}
				mPatientInfo = patient;
				mTvBalance.setText(CommonUtils.getDoubleData(patient.getMoney())
						+ getString(R.string.moneyUnit));
				// This is the only place where the buttons become enabled.
				setButtonsEnabled(true);
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, "loadPatientAsync#onCallFailed", exception);
				if (exception.getLocalizedMessage() != null) {
					showToast(exception.getLocalizedMessage());
				} else {
					showToast(R.string.msg_service_disconnected);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; whether or not a card was bound, the cards are fetched
		// again.
		if (requestCode == REQUEST_BIND_CARD) {
			// 绑卡界面返回后重新取卡；仍然没有卡时再次询问
			loadCardAsync();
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
				// The up button closes the screen with the same animation as the back key.
				finish(R.anim.push_right_in, R.anim.push_right_out);
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
