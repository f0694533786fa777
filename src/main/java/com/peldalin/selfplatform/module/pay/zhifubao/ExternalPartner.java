/*
 * Collects an order from the intent extras, displays it, and runs AlipayStandIn.pay once on a
 * background thread as soon as the screen is created. buildOrderInfo turns the fields into one
 * "key=value&..." string, captured before the task starts. The pay call answers with
 * "key=value;..." text, which parseResult splits to choose the paid or unpaid status and to show
 * the memo. If the call fails, the screen shows the unpaid status with the exception message.
 * After that, only the back button, up arrow and back key act.
 */
package com.peldalin.selfplatform.module.pay.zhifubao;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import alipay.standin.AlipayStandIn;

/**
 * 支付宝支付的交接：把缴费/充值界面建好的订单（MobileSettleActivity、RecipeActivity 传来的
 * "OrderNo"、"Product"、"CardValue"、"Name"、"Type"（"6" 充值 / "4" 缴费）、"IDCard"、"RegID"）
 * 组成订单信息，在后台线程交给支付宝的支付调用，然后显示结果。
 */
public class ExternalPartner extends BaseActivity {

	private static final String TAG = ExternalPartner.class.getSimpleName();

	private TextView mTvOrderNo, mTvSubject, mTvBody, mTvPrice, mTvCard, mTvName;
	private TextView mTvStatus, mTvMemo;
	private View mLoadingView;
	private Button mBtnBack;

	private String mOrderNo;
	/**
	 * Never null after onCreate: an empty Product replaces a missing extra, so initViews and
	 * buildOrderInfo can safely call its getters.
	 */
	private Product mProduct;
	private String mCardValue;
	private String mName;
	private String mType;
	private String mIDCard;
	private String mRegID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_external_partner);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.pay_title_alipay);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mOrderNo = extras.getString("OrderNo");
			mProduct = (Product) extras.getSerializable("Product");
			mCardValue = extras.getString("CardValue");
			mName = extras.getString("Name");
			mType = extras.getString("Type");
			mIDCard = extras.getString("IDCard");
			mRegID = extras.getString("RegID");
		}
		// Covers both a missing "Product" extra and no extras at all; in either case the other
		// fields simply stay null.
		if (mProduct == null) {
			mProduct = new Product();
		}

		initViews();
		initEvents();
		payAsync();
	}

	@Override
	protected void initViews() {
		mTvOrderNo = (TextView) findViewById(R.id.ext_partner_order_no);
		mTvSubject = (TextView) findViewById(R.id.ext_partner_subject);
		mTvBody = (TextView) findViewById(R.id.ext_partner_body);
		mTvPrice = (TextView) findViewById(R.id.ext_partner_price);
		mTvCard = (TextView) findViewById(R.id.ext_partner_card);
		mTvName = (TextView) findViewById(R.id.ext_partner_name);
		mTvStatus = (TextView) findViewById(R.id.ext_partner_status);
		mTvMemo = (TextView) findViewById(R.id.ext_partner_memo);
		mLoadingView = findViewById(R.id.ext_partner_loading);
		mBtnBack = (Button) findViewById(R.id.ext_partner_back);

		mTvOrderNo.setText(mOrderNo);
		mTvSubject.setText(mProduct.getSubject());
		mTvBody.setText(mProduct.getBody());
		// A null price shows blank rather than "null" plus the unit. Otherwise the moneyUnit text
		// is appended, e.g. "12.50" followed by the unit.
		mTvPrice.setText(mProduct.getPrice() == null ? "" : mProduct.getPrice() + getString(R.string.moneyUnit));
		mTvCard.setText(mCardValue);
		mTvName.setText(mName);
	}

	@Override
	protected void initEvents() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	/** 订单信息：各项 "名=值"，以 "&" 连接，没有的项不写 */
	private String buildOrderInfo() {
		// Fields are written in a fixed order with their values as given, not encoded. With
		// OrderNo "A1", Price "10" and everything else null, the result is "OrderNo=A1&Price=10".
		StringBuilder sb = new StringBuilder();
		append(sb, "OrderNo", mOrderNo);
		append(sb, "Subject", mProduct.getSubject());
		append(sb, "Body", mProduct.getBody());
		append(sb, "Price", mProduct.getPrice());
		append(sb, "Type", mType);
		append(sb, "CardNo", mCardValue);
		append(sb, "Name", mName);
		append(sb, "IDCard", mIDCard);
		append(sb, "RegID", mRegID);
		return sb.toString();
	}

	private static void append(StringBuilder sb, String key, String value) {
		if (value == null) {
			return;
		}
		// The separator goes before every entry except the first one written, so skipped null
		// fields leave no leading or doubled "&".
		if (sb.length() > 0) {
			sb.append('&');
		}
		sb.append(key).append('=').append(value);
	}

	private void payAsync() {
		mTvStatus.setText(R.string.pay_alipay_paying);
		// Built on the main thread before the task starts, so the background call only reads a
		// finished string.
		final String orderInfo = buildOrderInfo();
		doProgressAsyncTask(mLoadingView, new AsyncCallback<String>() {
			@Override
			public String callAsync() throws Exception {
				return AlipayStandIn.pay(orderInfo);
			}

			@Override
			public void onPostCall(String result) {
				Map<String, String> answer = parseResult(result);
				// Anything other than the exact STATUS_PAID value, including a missing status, is
				// shown as unpaid.
				if (AlipayStandIn.STATUS_PAID.equals(answer.get("status"))) {
					mTvStatus.setText(R.string.pay_alipay_paid);
				} else {
					mTvStatus.setText(R.string.pay_alipay_unpaid);
				}
				mTvMemo.setText(answer.get("memo"));
			}

			@Override
			public void onCallFailed(Exception exception) {
				Logger.e(TAG, "payAsync#onCallFailed", exception);
				mTvStatus.setText(R.string.pay_alipay_unpaid);
				mTvMemo.setText(exception.getLocalizedMessage());
			}
		});
	}

	/** 支付调用的回答 "名=值;名=值" 拆成表 */
	private static Map<String, String> parseResult(String result) {
		Map<String, String> map = new HashMap<String, String>();
		if (result == null) {
			return map;
		}
		// For example, "status=X; memo=ok" splits into "status=X" and " memo=ok", and keys and
		// values are trimmed. Parts with no '=' or with '=' first are dropped. A value keeps any
		// later '=' characters, and a repeated key keeps its last value.
		for (String part : result.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
		}
		return map;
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
