/*
 * Shows the current family member's unpaid recipes and pays them either from the bound hospital
 * card balance or through an external payment order. Loading runs as a chain: the card bindings
 * first, then the card balance with a 1011 request, then the recipe list with a 1610 request, each
 * started from the previous step's success callback. The total fee arrives through the local
 * "RecipeCheck" broadcast and is stored in fee. The pay button compares fee with the balance in
 * money and sends a 1612 payment directly, or wraps a 1612 body as XML inside a 1015 order and
 * hands the order number to ExternalPartner. cardInfo, money, fee and pay_flag are the state these
 * steps share.
 */
package com.peldalin.selfplatform.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.interfaces.INoCardCallback;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.NetworkUtil;
import com.peldalin.selfplatform.common.utils.StaticValueUtils;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.request.OrderInfo;
import com.peldalin.selfplatform.module.net.request.PayInfo;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1011;
import com.peldalin.selfplatform.module.net.request.T1610;
import com.peldalin.selfplatform.module.net.request.T1612;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1610;
import com.peldalin.selfplatform.module.net.response.G1612;
import com.peldalin.selfplatform.module.net.response.OrderResult;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.module.pay.xml.XmlParser;
import com.peldalin.selfplatform.module.pay.zhifubao.ExternalPartner;
import com.peldalin.selfplatform.module.pay.zhifubao.Product;
import com.peldalin.selfplatform.ui.adapter.RecipeAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class RecipeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	/**
	 * The eight pay-mode boxes; onCheckedChanged keeps a single one checked and falls back to
	 * cardPay_iv when the last checked box is cleared.
	 */
	private CheckBox zhifubao_iv,weixin_iv,cardPay_iv,palpay_iv,boc_iv,icbc_iv,ccb_iv,bcm_iv;
	private LayoutInflater inflater = null;
	private T_Phr_BaseInfo mMember;
	private TextView text_empty;
	private ListView recipe_lv;
	private View loadingView;
	/**
	 * Cleared when a pay request starts and set back to true in every result and failure callback
	 * of executePay and executeoOtherPay.
	 */
	private boolean pay_flag = true;
	private TextView login_name, cardID, cardMoney, tFee;
	private Button recipeBtn;
	private RecipeAdapter adapter;
	private List<G1610> recipeList;
	private View layout_recipe,zhifubao_layout,weixin_layout,boc_layout,ccb_layout,bcm_layout,icbc_layout,
				cardPay_layout,mobile_settle,palpay_layout;
	/**
	 * Never reassigned in this class, so every external order gets the Type "4" extra.
	 */
	private static String flag = "4";
	/**
	 * money is the card balance parsed from the 1011 reply, or 0 when that reply has no money
	 * field; fee is the total from the last RecipeCheck broadcast, and both pay paths charge it.
	 */
	private double money,fee;
	/**
	 * Pay-type codes from the hospital PayType setting: "0" is card balance, and "7", "10", "6"
	 * and "11" show the other boxes, as mapped in initSettle.
	 */
	private List<String> settleParams;
	/**
	 * First card binding record; both pay paths and the external order read its card number.
	 */
	private ExT_Phr_CardBindRec cardInfo;
	/**
	 * identify is true while cardPay_iv is the chosen mode; onlyOne comes from the broadcast and
	 * only decides whether the list is refreshed.
	 */
	private boolean identify = true,onlyOne;
	private T_UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		IntentFilter intentFilter = new IntentFilter();//创建IntentFilter对象 
		intentFilter.addAction("RecipeCheck");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);//注册Broadcast Receive
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
		userInfo = GlobalSettings.INSTANCE.getCurrentUser();
		settleParams = HospitalParams.getShowFields(GlobalSettings.INSTANCE.getHospitalParams().get("PayType"));
		initViews();
		initEvents();
		loadCardBindingAsync(mMember);
		// With a single configured mode other than "1", that mode is preselected. For example, a
		// list of just "7" checks zhifubao_iv, and onCheckedChanged then unchecks cardPay_iv
		// because the listeners are already registered. A single "0" matches no branch, so card
		// pay stays checked from initViews.
		if(settleParams.size() == 1 && !settleParams.contains("1")){
			if(settleParams.contains("7")){
				zhifubao_iv.setChecked(true);
			}
			if(settleParams.contains("10")){
				palpay_iv.setChecked(true);
			}
			if(settleParams.contains("6")){
				weixin_iv.setChecked(true);
			}
			if(settleParams.contains("11")){
				boc_iv.setChecked(true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same slide-out animation as the home button in onOptionsItemSelected.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows only the layouts whose codes are in settleParams. When "0" is the only code, the whole
	 * mobile_settle block is hidden, which leaves the preselected card pay as the only mode. The
	 * icbc, bcm and ccb layouts are not touched here and keep the visibility set in the layout.
	 */
	public void initSettle() {
		if (settleParams.contains("0")) {
			if (settleParams.size() == 1) {
				mobile_settle.setVisibility(View.GONE);
			}else{
				cardPay_layout.setVisibility(View.VISIBLE);
			}
		} else {
			cardPay_layout.setVisibility(View.GONE);
		}

		if (settleParams.contains("7")) {
			zhifubao_layout.setVisibility(View.VISIBLE);
		} else {
			zhifubao_layout.setVisibility(View.GONE);
		}
		if (settleParams.contains("10")) {
			palpay_layout.setVisibility(View.VISIBLE);
		} else {
			palpay_layout.setVisibility(View.GONE);
		}
		if (settleParams.contains("6")) {
			weixin_layout.setVisibility(View.VISIBLE);
		} else {
			weixin_layout.setVisibility(View.GONE);
		}
		if (settleParams.contains("11")) {
			boc_layout.setVisibility(View.VISIBLE);
		} else {
			boc_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initViews() {
		layout_recipe = inflater.inflate(R.layout.recipe_footer, null);
		recipeBtn = (Button) findViewById(R.id.recipeBtn);
		mobile_settle = findViewById(R.id.mobile_settle);
		loadingView = findViewById(R.id.loadingview);
		text_empty = (TextView) findViewById(R.id.text_empty);

		recipe_lv = (ListView) findViewById(R.id.recipeLV);
		cardID = (TextView) findViewById(R.id.cardID);
		login_name = (TextView) findViewById(R.id.login_name);
		login_name.setText(mMember.getName());
		cardMoney = (TextView) findViewById(R.id.cardMoney);
		tFee = (TextView) findViewById(R.id.tFee);
		zhifubao_layout = findViewById(R.id.zhifubao_layout);
		palpay_layout = findViewById(R.id.palpay_layout);
		weixin_layout = findViewById(R.id.weixin_layout);
		boc_layout = findViewById(R.id.boc_layout);
		icbc_layout = findViewById(R.id.icbc_layout);
		bcm_layout = findViewById(R.id.bcm_layout);
		ccb_layout = findViewById(R.id.ccb_layout);
		cardPay_layout = findViewById(R.id.cardPay_layout);
		cardPay_iv = (CheckBox)findViewById(R.id.cardPay_iv);
		zhifubao_iv = (CheckBox)findViewById(R.id.zhifubao_iv);
		palpay_iv = (CheckBox)findViewById(R.id.upay_iv);
		weixin_iv = (CheckBox)findViewById(R.id.weixin_iv);
		boc_iv = (CheckBox)findViewById(R.id.boc_iv);
		icbc_iv = (CheckBox)findViewById(R.id.icbc_iv);
		bcm_iv = (CheckBox)findViewById(R.id.bcm_iv);
		ccb_iv = (CheckBox)findViewById(R.id.ccb_iv);
		// Card pay is the default. This runs before initEvents registers the listeners, so no
		// callback fires and identify keeps its initial true.
		cardPay_iv.setChecked(true);

		recipeList = new ArrayList<>();
		adapter = new RecipeAdapter(recipeList, this);
		recipe_lv.setAdapter(adapter);
		// text_empty shows whenever recipeList has no rows; the load callbacks set its text to say
		// why.
		recipe_lv.setEmptyView(text_empty);
		
		// initSettle reads settleParams directly, hence the null check.
		if(settleParams != null){
			initSettle();
		}
		
		// Only MSG_FINISH is handled. It closes the screen with the slide-out animation after
		// load or payment failures.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_FINISH:
					finish(R.anim.push_right_in, R.anim.push_right_out);
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void initEvents() {
		cardPay_layout.setOnClickListener(this);
		zhifubao_layout.setOnClickListener(this);
		palpay_layout.setOnClickListener(this);
		weixin_layout.setOnClickListener(this);
		boc_layout.setOnClickListener(this);
		icbc_layout.setOnClickListener(this);
		bcm_layout.setOnClickListener(this);
		ccb_layout.setOnClickListener(this);
		cardPay_iv.setOnCheckedChangeListener(this);
		zhifubao_iv.setOnCheckedChangeListener(this);
		palpay_iv.setOnCheckedChangeListener(this);
		weixin_iv.setOnCheckedChangeListener(this);
		boc_iv.setOnCheckedChangeListener(this);
		icbc_iv.setOnCheckedChangeListener(this);
		bcm_iv.setOnCheckedChangeListener(this);
		ccb_iv.setOnCheckedChangeListener(this);
		recipeBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the card-binding screen opened from the no-card dialog; a successful
		// binding runs the whole load chain again: bindings, balance, recipes.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loadCardBindingAsync(mMember);
		}
	}

	/**
	 * First step of the load chain. The availability check throws instead of returning null, so an
	 * unreachable service goes through onCallFailed and closes the screen.
	 */
	private void loadCardBindingAsync(final T_Phr_BaseInfo patient) {
		doProgressAsyncTask(loadingView, new AsyncCallback<List<ExT_Phr_CardBindRec>>() {

			@Override
			public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
				if (NetworkUtil.isServiceAvaliable(RecipeActivity.this)) {
					return WebServiceController.getCarBindingRecs(patient);
				}
				throw new Exception(getString(R.string.msg_service_disconnected));
			}

			@Override
			public void onPostCall(List<ExT_Phr_CardBindRec> result) {
				if (result != null && !result.isEmpty()) {
					// The field keeps the first record, which both payment paths use. The label
					// and balance load run for the first non-null record only.
					cardInfo = result.get(0);
					for (ExT_Phr_CardBindRec cardInfo : result) {
						if (cardInfo != null) {
							cardID.setText(cardInfo.getCardNo());
							loadBindCardMoney(cardInfo);
							break;
						}
					}
				} else {
					// An empty or null result means no bound card. Request code 1 is passed to
					// openActivityForResult, and onActivityResult reloads the cards after a binding.
					CommonUtils.showNoCardDialog(RecipeActivity.this,
                        new INoCardCallback() {
						@Override
						public void isBindNow(boolean isBind) {
							if (isBind) {
								openActivityForResult(HosCardOperationActivity.class, 1);
							} else {
								text_empty.setText(R.string.msg_empty_no_card);
								text_empty.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}

			@Override
			public void onCallFailed(Exception e) {
				Logger.e("RecipeActivity", e.getLocalizedMessage() + "");
				showToast(R.string.msg_service_disconnected);
				// MSG_FINISH finishes the activity. The 1-second delay lets the toast show
				// first.
				mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
			}
		});
	}

	/**
	 * Second step: asks for the card's patient record with a 1011 request, card type fixed at "1".
	 * A non-null reply starts the recipe load and stores the balance. A failure closes the screen
	 * after one second without a toast.
	 */
	private void loadBindCardMoney(final ExT_Phr_CardBindRec cardInfo) {
		doCancellableAsyncTask(this, getString(R.string.dialog_content_loading), new AsyncCallback<G1011>() {

			@Override
			public G1011 callAsync() throws Exception {
				T1011 t1011 = new T1011();
				t1011.setHospCode(WebUtil.HOSP_CODE);
				t1011.setCardNo(cardInfo.getCardNo());
				t1011.setCardType(String.valueOf(1));
				t1011.setTerminalNo(WebUtil.TERMINAL_NO());
				t1011.setNote("123");

				Request<T1011> request = new Request<>();
				request.setHeader(new THeader());
				request.getHeader().setAppCode("2");
				request.getHeader().setAppTypeCode("phr");
				request.getHeader().setFunCode(1011);
				request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
				request.setBody(t1011);
				JSONObject result = WebUtil.execute(request, false);
				Gson gson = new Gson();
				return gson.fromJson(result.toString(), G1011.class);
			}

			@Override
			public void onPostCall(G1011 result) {
				if (result != null) {
					initData(cardInfo, result);
					// A missing money field counts as a zero balance, so any positive fee then
					// sends the user to recharge.
					if(result.getMoney() == null){
						cardMoney.setText(CommonUtils.getDoubleData("0") + "元");
						money = 0;
					}else{
						cardMoney.setText(CommonUtils.getDoubleData(result.getMoney()) + "元");
						// money holds the formatted value parsed back to a double, the same figure
						// the label shows.
						money = Double.valueOf((CommonUtils.getDoubleData(result.getMoney())));
					}
				}
			}

			@Override
			public void onCallFailed(Exception e) {
				mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
			}
		});
	}

	/**
	 * Third step: a 1610 request for the patient's recipes. Patient ID and card fields are set
	 * only when present, and the reply's "Item" array is mapped to G1610 objects.
	 */
	public void initData(final ExT_Phr_CardBindRec cardInfo, final G1011 patientInfo) {
		AsyncTasks.doSilAsyncTask(loadingView, new AsyncCallback<List<G1610>>() {

			@Override
			public List<G1610> callAsync() throws Exception {
				Request<T1610> request = new Request<T1610>();
				request.setHeader(new THeader());
				request.getHeader().setFunCode(1610);
				request.getHeader().setAppTypeCode("9");
				request.getHeader().setAppCode("2");
				request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
				request.setBody(new T1610());
				request.getBody().setHospCode(WebUtil.HOSP_CODE);
				request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
				if (patientInfo != null) {
					request.getBody().setPatientID(patientInfo.getPatientID());
				}
				if (cardInfo != null && cardInfo.getCardNo() != null) {
					request.getBody().setCardNo(cardInfo.getCardNo());
					request.getBody().setCardType(cardInfo.getCardType() + "");
				}
				JSONObject bodyData = WebUtil.httpExecute(request, true);
				Type lt = new TypeToken<List<G1610>>() {
				}.getType();
				return JsonUtil.toListObject(bodyData, "Item", G1610.class, lt);
			}

			@Override
			public void onPostCall(List<G1610> result) {
				// The list is cleared before refilling so a reload does not duplicate rows, and
				// null entries are skipped.
				if (result != null && result.size() > 0) {
					recipeList.clear();
					for (G1610 g1610 : result) {
						if (g1610 != null) {
							recipeList.add(g1610);
						}
					}
					adapter.setCardInfo(cardInfo);
					adapter.notifyDataSetChanged();
				} else {
					recipeList.clear();
					text_empty.setText(R.string.msg_empty_no_recipe);
					text_empty.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onCallFailed(Exception e) {
				Logger.e("RecipeActivity", e.getLocalizedMessage() + "");
				// The exception's message is shown when it has one; otherwise the generic
				// disconnection text is shown.
				if (e.getLocalizedMessage() != null) {
					showToast(e.getLocalizedMessage());
					adapter.notifyDataSetChanged();
				} else {
					showToast(R.string.msg_service_disconnected);
				}
			}
		});
	}

	/**
	 * The pay button picks the path from the chosen mode. Tapping a layout row only ever checks
	 * its box, never clears it, so a row tap cannot leave the boxes empty.
	 */
	@Override
	public void onClick(View view) {
		int vid = view.getId();
		if(vid == R.id.recipeBtn) {
			// pay_flag is false while a payment or order request is under way.
			if (!pay_flag) {
				return;
			}
			// Card pay needs the balance to cover the fee. With a fee of 35.5 and a balance of 20,
			// the user is sent to MobileChargeActivity and nothing is charged; with a balance of
			// 50, executePay runs.
			if(identify || cardPay_iv.isChecked()) {
				if (fee > money) {
					Toast.makeText(this, "余额不足，请充值", Toast.LENGTH_SHORT).show();
					openActivity(MobileChargeActivity.class);
				} else {
					pay_flag = false;
					executePay();
				}
			}else{
				// Every other box, whichever one is checked, goes through the same external order
				// path.
				pay_flag = false;
				executeoOtherPay();
			}
		}else if(vid == R.id.cardPay_layout){//一卡通结算
			if(!cardPay_iv.isChecked()){
				cardPay_iv.setChecked(true);
			}
		}else if(vid == R.id.zhifubao_layout){//支付宝结算
			if(!zhifubao_iv.isChecked()){
				zhifubao_iv.setChecked(true);
			}
		}else if(vid == R.id.palpay_layout){//palPay结算
			if(!palpay_iv.isChecked()){
				palpay_iv.setChecked(true);
			}
		}else if(vid == R.id.weixin_layout){
			if(!weixin_iv.isChecked()){
				weixin_iv.setChecked(true);
			}
		}else if(vid == R.id.boc_layout){//中国银行
			if(!boc_iv.isChecked()){
				boc_iv.setChecked(true);
			}
		}else if(vid == R.id.icbc_layout){//工商银行
			if(!icbc_iv.isChecked()){
				icbc_iv.setChecked(true);
			}
		}else if(vid == R.id.bcm_layout){//交通银行
			if(!bcm_iv.isChecked()){
				bcm_iv.setChecked(true);
			}
		}else if(vid == R.id.ccb_layout){//建设银行
			if(!ccb_iv.isChecked()){
				ccb_iv.setChecked(true);
			}
		}

	}

	/**
	 * Makes the boxes act as one radio group. The fallback check runs first: clearing the checked
	 * box leaves none checked, so cardPay_iv is checked again, which re-enters this method with
	 * isChecked true and sets identify back to true. Checking a box clears the others; those
	 * nested calls arrive with isChecked false and change nothing, because the new box is still
	 * checked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!cardPay_iv.isChecked() && !zhifubao_iv.isChecked() && !weixin_iv.isChecked() &&
				!palpay_iv.isChecked() && !boc_iv.isChecked() && !icbc_iv.isChecked() &&
				!bcm_iv.isChecked() && !ccb_iv.isChecked()){
			cardPay_iv.setChecked(true);
		}
		if (isChecked){
			if(buttonView.getId() == R.id.cardPay_iv){
				identify = true;
				zhifubao_iv.setChecked(false);
				palpay_iv.setChecked(false);
				weixin_iv.setChecked(false);
				boc_iv.setChecked(false);
				icbc_iv.setChecked(false);
				bcm_iv.setChecked(false);
				ccb_iv.setChecked(false);
			}else if(buttonView.getId() == R.id.zhifubao_iv){
				identify = false;
				cardPay_iv.setChecked(false);
				palpay_iv.setChecked(false);
				weixin_iv.setChecked(false);
				boc_iv.setChecked(false);
				icbc_iv.setChecked(false);
				bcm_iv.setChecked(false);
				ccb_iv.setChecked(false);
			}else if(buttonView.getId() == R.id.upay_iv){
				identify = false;
				cardPay_iv.setChecked(false);
				zhifubao_iv.setChecked(false);
				weixin_iv.setChecked(false);
				boc_iv.setChecked(false);
				icbc_iv.setChecked(false);
				bcm_iv.setChecked(false);
				ccb_iv.setChecked(false);
			}else if(buttonView.getId() == R.id.weixin_iv){
				identify = false;
				cardPay_iv.setChecked(false);
				zhifubao_iv.setChecked(false);
				palpay_iv.setChecked(false);
				boc_iv.setChecked(false);
				icbc_iv.setChecked(false);
				bcm_iv.setChecked(false);
				ccb_iv.setChecked(false);
			}else if(buttonView.getId() == R.id.boc_iv){
				identify = false;
				cardPay_iv.setChecked(false);
				zhifubao_iv.setChecked(false);
				palpay_iv.setChecked(false);
				weixin_iv.setChecked(false);
				icbc_iv.setChecked(false);
				bcm_iv.setChecked(false);
				ccb_iv.setChecked(false);
			}else if(buttonView.getId() == R.id.icbc_iv){
				identify = false;
				cardPay_iv.setChecked(false);
				zhifubao_iv.setChecked(false);
				palpay_iv.setChecked(false);
				weixin_iv.setChecked(false);
				boc_iv.setChecked(false);
				bcm_iv.setChecked(false);
				ccb_iv.setChecked(false);
			}else if(buttonView.getId() == R.id.bcm_iv){
				identify = false;
				cardPay_iv.setChecked(false);
				zhifubao_iv.setChecked(false);
				palpay_iv.setChecked(false);
				weixin_iv.setChecked(false);
				boc_iv.setChecked(false);
				icbc_iv.setChecked(false);
				ccb_iv.setChecked(false);
			}else if(buttonView.getId() == R.id.ccb_iv){
				identify = false;
				cardPay_iv.setChecked(false);
				zhifubao_iv.setChecked(false);
				palpay_iv.setChecked(false);
				weixin_iv.setChecked(false);
				boc_iv.setChecked(false);
				icbc_iv.setChecked(false);
				bcm_iv.setChecked(false);
			}
		}
	}

	/**
	 * Builds the pay record shared by both 1612 bodies: the account is the user ID, the amount is
	 * fee, and the date and time are cut from one timestamp. Dropping the dashes from yyyy-MM-dd
	 * HH:mm:ss leaves yyyyMMdd in the first eight characters; dropping the colons leaves HHmmss
	 * from index 11 on.
	 */
	public PayInfo initPayInfo() {
		String dataStr = CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date());
		PayInfo payInfo = new PayInfo();
		payInfo.setAuthorizeNo(null);
		payInfo.setBankPNo(null);
		payInfo.setPOSID(null);
		payInfo.setPOSSerNo(null);
		payInfo.setReceiptNo(null);
		payInfo.setTranAccount(userInfo.getUserId() + "");
		payInfo.setTranAmt(fee);
		if (!TextUtils.isEmpty(dataStr)) {
			payInfo.setTranDate(dataStr.replace("-", "").substring(0, 8));
			payInfo.setTranTime(dataStr.replace(":", "").substring(11));
		} else {
			payInfo.setTranDate(null);
			payInfo.setTranTime(null);
		}
		payInfo.setTranSerNo(null);
		return payInfo;
	}

	/**
	 * Joins the registration IDs from StaticValueUtils after removing duplicates, in HashSet
	 * order. A list of one returns that ID alone. Otherwise the j check holds for every element,
	 * so each ID is followed by "|": A, B, A becomes A|B| or B|A|, and an empty list gives an
	 * empty string.
	 */
	public String getRegIDs() {
		String regIDs;
		List<String> regIDList = StaticValueUtils.getRegs();
		Set<String> regSet = new HashSet<>(regIDList);
		Iterator<String> iterator = regSet.iterator();
		StringBuffer buffer = new StringBuffer();
		if (regIDList.size() == 1) {
			regIDs = iterator.next();
		} else {
			int j = 0;
			while (iterator.hasNext()) {
				buffer.append(iterator.next());
				if (j <= regSet.size() - 1) {
					buffer.append("|");
					j++;
				}
			}
			regIDs = buffer.toString();
		}
		return regIDs;
	}

	/**
	 * Blocking counterpart of the 1011 call in loadBindCardMoney, sent through httpExecute without
	 * an app type code. Both pay paths call it inside callAsync, so each payment fetches a fresh
	 * patient ID.
	 */
	private G1011 getpatientInfo(ExT_Phr_CardBindRec cardInfo) throws Exception {

		T1011 t1011 = new T1011();
		t1011.setCardNo(cardInfo.getCardNo());
		t1011.setHospCode(WebUtil.HOSP_CODE);
		t1011.setCardType(String.valueOf(1));
		t1011.setTerminalNo(WebUtil.TERMINAL_NO());
		t1011.setNote("123");

		Request<T1011> request = new Request<>();
		request.setHeader(new THeader());
		request.getHeader().setAppCode("2");
		request.getHeader().setFunCode(1011);
		request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
		request.setBody(t1011);
		JSONObject result = WebUtil.httpExecute(request, false);
		Gson gson = new Gson();
		return gson.fromJson(result.toString(), G1011.class);

	}

	/**
	 * Pays directly from the card balance with a 1612 request in pay mode "1", charging fee for
	 * every ID from getRegIDs. Success only shows a toast and re-enables the button; a null reply
	 * or a failure also closes the screen after one second.
	 */
	public void executePay() {
		AsyncTasks.doAsyncTask(RecipeActivity.this, getString(R.string.dialog_content_loading), new AsyncCallback<G1612>() {

			@Override
			public G1612 callAsync() throws Exception {
				G1011 patientInfo = getpatientInfo(cardInfo);
				Request<T1612> request = new Request<T1612>();
				request.getHeader().setFunCode(1612);
				request.getHeader().setAppTypeCode("9");
				request.getHeader().setAppCode("2");
				request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
				request.setBody(new T1612());
				request.getBody().setHospCode(WebUtil.HOSP_CODE);
				request.getBody().setCardNo(cardInfo.getCardNo());
				request.getBody().setCardType("1");
				request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
				request.getBody().setPatientID(patientInfo.getPatientID());
				request.getBody().setRegID(getRegIDs());
				request.getBody().setRecipeID(null);
				request.getBody().setPayMode("1");
				request.getBody().setPersonalFee(null);
				request.getBody().setPreChargeFee(null);
				request.getBody().setMedInsureFee(null);
				request.getBody().setMedInsureStr(null);
				request.getBody().setTotalFee(fee + "");
				request.getBody().setPayInfo(initPayInfo());
				// The terminal serial number is the current time formatted as yyyyMMddHHmm.
				request.getBody().setTerTranSerNo(CommonUtils.phareDateFormat("yyyyMMddHHmm", new Date()));
				JSONObject json = WebUtil.httpExecute(request, false);
				return JsonUtil.toObject(json, G1612.class);
			}

			@Override
			public void onPostCall(G1612 result) {
				if (result != null) {
					result.getTranSerNo();
					result.getReceiptNo();
					showToast("缴费成功！");
					pay_flag = true;
				} else {
					showToast(R.string.msg_service_disconnected);
					pay_flag = true;
					mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
				}
			}

			@Override
			public void onCallFailed(Exception e) {
				Logger.e("RecipeActivity", e.getLocalizedMessage() + "");
				pay_flag = true;
				showToast(R.string.msg_service_disconnected);
				mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
			}
		},false);
	}

	/**
	 * Creates an external payment order: a 1015 request whose BusXML field carries a 1612 body in
	 * pay mode "7", converted to XML by getRecipeXMLy. On a non-null reply, the order number goes
	 * to ExternalPartner together with the product, card number, name and registration IDs.
	 */
	public void executeoOtherPay(){
		AsyncTasks.doSilAsyncTask(null, new AsyncCallback<OrderResult>() {

			@Override
			public OrderResult callAsync() throws Exception {
				G1011 patientInfo = getpatientInfo(cardInfo);
				Request<OrderInfo> request = new Request<OrderInfo>();
				request.getHeader().setFunCode(1015);
				request.getHeader().setAppTypeCode("9");
				request.getHeader().setAppCode("2");
				request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
				request.setBody(new OrderInfo());
				request.getBody().setHospCode(WebUtil.HOSP_CODE);
				request.getBody().setTranType("3");
				request.getBody().setBusinessType("4");
				request.getBody().setAccount(userInfo.getUserId() +"");
				request.getBody().setAmount(fee);
				request.getBody().setUserName(mMember.getName());
				request.getBody().setCardNo(cardInfo.getCardNo());
				request.getBody().setCardType("1");
				request.getBody().setIDCardNo(mMember.getIDCard());
				request.getBody().setPhoneNo(userInfo.getMobilePhone());
				request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

				// This 1612 body is never sent on its own; it becomes only the order's XML
				// payload, and unlike executePay it leaves the terminal serial number null.
				Request<T1612> t1612 = new Request<T1612>();
				t1612.getHeader().setFunCode(1612);
				t1612.getHeader().setAppTypeCode("9");
				t1612.getHeader().setAppCode("2");
				t1612.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
				t1612.setBody(new T1612());
				t1612.getBody().setHospCode(WebUtil.HOSP_CODE);
				t1612.getBody().setCardNo(cardInfo.getCardNo());
				t1612.getBody().setCardType("1");
				t1612.getBody().setTerminalNo(WebUtil.TERMINAL_NO());
				t1612.getBody().setRegID(getRegIDs());
				t1612.getBody().setRecipeID(null);
				t1612.getBody().setPayMode("7");
				t1612.getBody().setPatientID(patientInfo.getPatientID());
				t1612.getBody().setPersonalFee(null);
				t1612.getBody().setPreChargeFee(null);
				t1612.getBody().setMedInsureFee(null);
				t1612.getBody().setMedInsureStr(null);
				t1612.getBody().setTotalFee(fee + "");
				t1612.getBody().setPayInfo(initPayInfo());
				t1612.getBody().setTerTranSerNo(null);
				request.getBody().setBusXML(getRecipeXMLy(t1612));
				JSONObject json = WebUtil.httpExecute(request, false);
				return JsonUtil.toObject(json, OrderResult.class);
			}

			@Override
			public void onPostCall(OrderResult result) {
				if (result != null) {
					Product product = new Product();
					product.setSubject("缴费");
					product.setBody(GlobalSettings.INSTANCE.getHospitalName());
					product.setPrice(CommonUtils.getDoubleData(fee + ""));
					Bundle extra = new Bundle();
					extra.putString("OrderNo", result.getOrderNo());
					extra.putSerializable("Product", product);
					extra.putSerializable("CardValue", cardInfo.getCardNo());
					extra.putSerializable("Name", mMember.getName());
					extra.putString("RegID", getRegIDs());
					// flag is always "4" in this class, so the Type extra is always set.
					if(flag.equals("4")){
						extra.putString("Type", "4");
					}
					openActivity(ExternalPartner.class, extra);
					pay_flag = true;
				} else {
					showToast(R.string.msg_service_disconnected);
					pay_flag = true;
					mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
				}
			}

			@Override
			public void onCallFailed(Exception e) {
				Logger.e("RecipeActivity", e.getLocalizedMessage() + "");
				showToast(R.string.msg_service_disconnected);
				pay_flag = true;
				mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
			}
		});
	}

	/**
	 * String concatenation turns a null XML result into the text "null", so BusXML is never null.
	 */
	public String getRecipeXMLy(Request<T1612> request){
		return XmlParser.getRecipePayXml(request)+"";
	}

	/**
	 * Handles the RecipeCheck broadcasts registered in onCreate. The TotalFee extra replaces fee,
	 * which the pay button compares with money and both pay paths charge, and the total label is
	 * updated. The list is refreshed only when OnlyOne is true.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			onlyOne = bundle.getBoolean("OnlyOne");
			fee = bundle.getDouble("TotalFee");
			String feeStr = "总额：" + CommonUtils.getDoubleData(fee + "") + "元";
			tFee.setText(feeStr);
			if (onlyOne) {
				adapter.notifyDataSetChanged();
			}
		}
	};

}
