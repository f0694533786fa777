/*
 * Shows a payment confirmation screen for either a registration (flag "1") or a card top-up charge
 * (flag "6"), lets the user pick one payment method, and starts that payment. onCreate reads the
 * intent extras and the current account and user from GlobalSettings before initViews and
 * initEvents run, and both of those read what onCreate stored. The pay button goes through
 * payAdaptive, which either opens BocWebActivity or calls createOrder. createOrder looks up the
 * patient (function 1011), sends an order request (1015) that carries business XML built from a
 * 1214 or 1710 request, and on success opens ExternalPartner with the returned order number.
 * pay_flag stops a second payment from starting while one is in flight.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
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
import com.peldalin.selfplatform.module.net.request.T1214;
import com.peldalin.selfplatform.module.net.request.T1710;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.response.G1211;
import com.peldalin.selfplatform.module.net.response.G1417;
import com.peldalin.selfplatform.module.net.response.OrderResult;
import com.peldalin.selfplatform.module.pay.boc.BocWebActivity;
import com.peldalin.selfplatform.module.pay.xml.XmlParser;
import com.peldalin.selfplatform.module.pay.zhifubao.ExternalPartner;
import com.peldalin.selfplatform.module.pay.zhifubao.Product;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen that also acts as the click listener for the payment rows and the pay button, and as the
 * checked-change listener that keeps the payment checkboxes mutually exclusive.
 */
public class MobileSettleActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Tappable payment rows; each row only checks its matching checkbox, and initSettle decides
     * which of the first four are shown.
     */
    private View zhifubao_layout, palpay_layout, weixin_layout, boc_layout,
            icbc_layout, bcm_layout, ccb_layout;
    private View regist_layout, settle_layout;
    private View cardPay_layout;
    /**
     * These boxes act as one radio group: onCheckedChanged unchecks the other six whenever one
     * becomes checked.
     */
    private CheckBox zhifubao_iv, palpay_iv, weixin_iv, boc_iv, icbc_iv,
            bcm_iv, ccb_iv;
    /**
     * Hidden in initViews and given no listener, so it takes no part in the selection logic.
     */
    private CheckBox cardPay_iv;
    private Button payBtn;
    private String name;
    private TextView cardNum, nameTV, chargeNum, cardMoney, tv_card,
            doctorRank;
    /**
     * chargeValue is parsed with Double.valueOf in initPayInfo and createOrder, so it must be a
     * numeric string there. orderDate gets a half-day suffix appended in initView2.
     */
    private String cardValue, chargeValue, orderDate;
    /**
     * Selects the business: "1" is registration and "6" is charge. It must be non-null, because
     * equals is called on it in initViews, onClick and createOrder.
     */
    private String flag;
    /**
     * Both fields are read from the same getCurrentFamilyAccount call in onCreate. personInfo
     * feeds the registration panel, and baseInfo supplies the ID card number for the order.
     */
    private T_Phr_BaseInfo personInfo, baseInfo;
    private TextView personDctTV, rgtTimeTV, sexTV, mobileTV, IDNumberTV,
            departmentTV, hospitalTV, doctorTV, amountTV;
    /**
     * Schedule data for the chosen slot. It is dereferenced only on the flag "1" paths, in
     * initView2 and the 1214 request.
     */
    private G1417 dct;
    private G1211 dept;
    /**
     * Passed to getpatientInfo on every order, which reads its card number, so it must be present
     * before the zhifubao path is used.
     */
    private ExT_Phr_CardBindRec cardInfo;
    private T_UserInfo userInfo;
    /**
     * Payment type codes for this hospital. It stays null when the hospital params have no
     * PayType, and then initSettle is skipped, so the rows keep their layout visibility.
     */
    private List<String> settleParams;
    /**
     * Cleared when a payment starts and set again only when the order task reports back. The BOC
     * path finishes the screen without resetting it.
     */
    private boolean pay_flag = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_settle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The PayType entry, when present, is turned into the list of codes that initSettle
        // checks.
        Map<String, String> map = GlobalSettings.INSTANCE.getHospitalParams();
        if (map.get("PayType") != null) {
            settleParams = HospitalParams.getShowFields(map.get("PayType"));
        }
        // Used only for the delayed close after a failed or empty order result.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FINISH:
                        finish(R.anim.push_right_in, R.anim.push_right_out);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        Intent intent = getIntent();
        // Extras must be present, because getString is called on the bundle directly.
        Bundle bundle = intent.getExtras();
        cardValue = bundle.getString("CardValue");
        chargeValue = bundle.getString("ChargeValue");
        name = bundle.getString("Name");
        flag = bundle.getString("flag");
        personInfo = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        dct = (G1417) intent.getSerializableExtra("Dct");
        dept = (G1211) intent.getSerializableExtra("Dept");
        orderDate = intent.getStringExtra("OrderDate");
        cardInfo = (ExT_Phr_CardBindRec) intent
                .getSerializableExtra("CardInfo");
        baseInfo = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        userInfo = GlobalSettings.INSTANCE.getCurrentUser();
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        regist_layout = findViewById(R.id.regist_layout);
        settle_layout = findViewById(R.id.settle_layout);
        cardPay_layout = findViewById(R.id.cardPay_layout);
        // The card payment row is always hidden here.
        cardPay_layout.setVisibility(View.GONE);
        zhifubao_layout = findViewById(R.id.zhifubao_layout);
        palpay_layout = findViewById(R.id.palpay_layout);
        weixin_layout = findViewById(R.id.weixin_layout);
        boc_layout = findViewById(R.id.boc_layout);
        icbc_layout = findViewById(R.id.icbc_layout);
        bcm_layout = findViewById(R.id.bcm_layout);
        ccb_layout = findViewById(R.id.ccb_layout);
        cardPay_iv = (CheckBox) findViewById(R.id.cardPay_iv);
        zhifubao_iv = (CheckBox) findViewById(R.id.zhifubao_iv);
        palpay_iv = (CheckBox) findViewById(R.id.upay_iv);
        weixin_iv = (CheckBox) findViewById(R.id.weixin_iv);
        boc_iv = (CheckBox) findViewById(R.id.boc_iv);
        icbc_iv = (CheckBox) findViewById(R.id.icbc_iv);
        bcm_iv = (CheckBox) findViewById(R.id.bcm_iv);
        ccb_iv = (CheckBox) findViewById(R.id.ccb_iv);
        cardNum = (TextView) findViewById(R.id.cardNum);
        nameTV = (TextView) findViewById(R.id.name);
        chargeNum = (TextView) findViewById(R.id.chargeNum);
        payBtn = (Button) findViewById(R.id.payBtn);
        cardNum.setText(cardValue);
        chargeNum.setText("¥" + chargeValue);
        nameTV.setText(name);
        // Checked before initEvents attaches listeners, so onCheckedChanged does not run for this
        // initial state.
        zhifubao_iv.setChecked(true);
        personDctTV = (TextView) findViewById(R.id.personDct);
        sexTV = (TextView) findViewById(R.id.sex);
        mobileTV = (TextView) findViewById(R.id.mobile);
        IDNumberTV = (TextView) findViewById(R.id.IDNumber);
        departmentTV = (TextView) findViewById(R.id.departmentTV);
        hospitalTV = (TextView) findViewById(R.id.register_confirm_hospital);
        doctorTV = (TextView) findViewById(R.id.doctor);
        rgtTimeTV = (TextView) findViewById(R.id.rgtTime);
        amountTV = (TextView) findViewById(R.id.amount);
        cardMoney = (TextView) findViewById(R.id.cardMoney);
        doctorRank = (TextView) findViewById(R.id.doctorRank);
        tv_card = (TextView) findViewById(R.id.sp_card);
        // Row visibility is adjusted only when the hospital configured pay types.
        if (settleParams != null) {
            initSettle();
        }
        // Registration shows the appointment panel and fills it. Charge shows the settle panel.
        // Any other flag leaves both panels as the layout declares them.
        if (flag.equals("1")) {
            settle_layout.setVisibility(View.GONE);
            regist_layout.setVisibility(View.VISIBLE);
            initView2();
        } else if (flag.equals("6")) {
            settle_layout.setVisibility(View.VISIBLE);
            regist_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps codes "1" to "4" onto the zhifubao, palpay, weixin and boc rows. The icbc, bcm and ccb
     * rows are never changed here.
     */
    public void initSettle() {
        if (settleParams.contains("1")) {
            zhifubao_layout.setVisibility(View.VISIBLE);
        } else {
            zhifubao_layout.setVisibility(View.GONE);
        }
        if (settleParams.contains("2")) {
            palpay_layout.setVisibility(View.VISIBLE);
        } else {
            palpay_layout.setVisibility(View.GONE);
        }
        if (settleParams.contains("3")) {
            weixin_layout.setVisibility(View.VISIBLE);
        } else {
            weixin_layout.setVisibility(View.GONE);
        }
        if (settleParams.contains("4")) {
            boc_layout.setVisibility(View.VISIBLE);
        } else {
            boc_layout.setVisibility(View.GONE);
        }
        // Forces the zhifubao row visible whatever the codes say. For example, codes ["2","4"]
        // show palpay, boc and zhifubao, and hide weixin.
        zhifubao_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the registration panel from the family account and dct, so both must be non-null when
     * flag is "1".
     */
    private void initView2() {
        personDctTV.setText(personInfo.getName());
        // Sex code 1 shows 男, and every other value, including 0, shows 女.
        if (personInfo.getSex() == 1) {
            sexTV.setText("男");
        } else {
            sexTV.setText("女");
        }
        mobileTV.setText(personInfo.getSelfPhone());
        IDNumberTV.setText(personInfo.getIDCard());
        departmentTV.setText(dct.getDeptName());
        hospitalTV.setText(R.string.app_name);
        doctorTV.setText(dct.getRegSourceName());
        Logger.d("MobileSettleActivity",dct.getTimeRegion());
        // A time region ending in "1" appends 上午 and one ending in "2" appends 下午; anything else
        // shows the date unchanged. The append mutates orderDate itself, not just the label.
        if (dct.getTimeRegion().endsWith("1")) {
            orderDate += "上午";
            rgtTimeTV.setText(orderDate);
        } else if (dct.getTimeRegion().endsWith("2")) {
            orderDate += "下午";
            rgtTimeTV.setText(orderDate);
        } else {
            rgtTimeTV.setText(orderDate);
        }
        // Falls back to the total fee when the registration fee is 0. For example, regFee 0 with
        // totalRegFee 12.5 shows the formatted 12.5 followed by 元.
        amountTV.setText(CommonUtils.cashText(CommonUtils
                .formatCash(dct.getRegFee() == 0 ? dct.getTotalRegFee() : dct
                        .getRegFee()) + "元"));
        doctorRank.setText(dct.getRankName());
    }

    @Override
    protected void initEvents() {
        zhifubao_layout.setOnClickListener(this);
        palpay_layout.setOnClickListener(this);
        weixin_layout.setOnClickListener(this);
        boc_layout.setOnClickListener(this);
        icbc_layout.setOnClickListener(this);
        bcm_layout.setOnClickListener(this);
        ccb_layout.setOnClickListener(this);
        zhifubao_iv.setOnCheckedChangeListener(this);
        palpay_iv.setOnCheckedChangeListener(this);
        weixin_iv.setOnCheckedChangeListener(this);
        boc_iv.setOnCheckedChangeListener(this);
        icbc_iv.setOnCheckedChangeListener(this);
        bcm_iv.setOnCheckedChangeListener(this);
        ccb_iv.setOnCheckedChangeListener(this);
        payBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.zhifubao_layout) {
            if (!zhifubao_iv.isChecked()) {
                zhifubao_iv.setChecked(true);
            }

        } else if (id == R.id.palpay_layout) {
            if (!palpay_iv.isChecked()) {
                palpay_iv.setChecked(true);
            }

        } else if (id == R.id.weixin_layout) {
            if (!weixin_iv.isChecked()) {
                weixin_iv.setChecked(true);
            }

        } else if (id == R.id.boc_layout) {
            if (!boc_iv.isChecked()) {
                boc_iv.setChecked(true);
            }

        } else if (id == R.id.icbc_layout) {
            if (!icbc_iv.isChecked()) {
                icbc_iv.setChecked(true);
            }

        } else if (id == R.id.bcm_layout) {
            if (!bcm_iv.isChecked()) {
                bcm_iv.setChecked(true);
            }

        } else if (id == R.id.ccb_layout) {
            if (!ccb_iv.isChecked()) {
                ccb_iv.setChecked(true);
            }
        } else if (id == R.id.payBtn) {
            // A charge needs both a card number and an amount before paying. A registration skips
            // this check.
            if (flag.equals("6")) {
                if (cardValue == null || cardValue.isEmpty() || chargeValue == null || chargeValue.isEmpty()) {
                    return;
                }
            }
            payAdaptive();
        }
    }

    /**
     * BOC takes priority over zhifubao if both were somehow checked. Any other choice only shows a
     * toast and leaves pay_flag set, so the user can choose again.
     */
    public void payAdaptive() {
        if(pay_flag){
            if (boc_iv.isChecked()) {
                pay_flag = false;
                Intent it = new Intent(this, BocWebActivity.class);
                it.putExtra("name", name);
                it.putExtra("cardNum", cardValue);
                it.putExtra("chargeNum", chargeValue);
                startActivity(it);
                // This screen closes right after handing off, so pay_flag is never restored on
                // this path.
                finish(R.anim.push_right_in, R.anim.push_right_out);
            } else if (zhifubao_iv.isChecked()) {
                pay_flag = false;
                createOrder();
            } else {
                Toast.makeText(this, "其他支付建设中", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes with the custom animation, and the super result is still returned
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish(R.anim.push_right_in, R.anim.push_right_out);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (buttonView.getId() == R.id.zhifubao_iv) {
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.upay_iv) {
                zhifubao_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.weixin_iv) {
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.boc_iv) {
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                icbc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.icbc_iv) {
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                bcm_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.bcm_iv) {
                zhifubao_iv.setChecked(false);
                palpay_iv.setChecked(false);
                weixin_iv.setChecked(false);
                boc_iv.setChecked(false);
                icbc_iv.setChecked(false);
                ccb_iv.setChecked(false);
            } else if (buttonView.getId() == R.id.ccb_iv) {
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
     * Only the request matching flag is read, so the other may be null. An unknown flag yields an
     * empty string.
     */
    public String getBusXMLy(String flag, Request<T1214> request1214,
                             Request<T1710> request1710) {
        StringBuilder builder = new StringBuilder();
        if (flag.equals("1")) {
            builder.append(XmlParser.getRegisterXml(request1214));
        } else if (flag.equals("6")) {
            builder.append(XmlParser.getChargeXml(request1710));
        }
        return builder.toString();
    }

    /**
     * Stamps the user ID, amount and current time onto the payment block. The bank and POS
     * references are left null.
     */
    public PayInfo initPayInfo() {
        String dataStr = CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss",
                new Date());
        // 支付信息
        PayInfo payInfo = new PayInfo();
        payInfo.setAuthorizeNo(null);
        payInfo.setBankPNo(null);
        payInfo.setPOSID(null);
        payInfo.setPOSSerNo(null);
        payInfo.setReceiptNo(null);
        payInfo.setTranAccount("" + userInfo.getUserId());
        // Throws NumberFormatException if chargeValue is not numeric, which inside callAsync ends
        // in onCallFailed.
        payInfo.setTranAmt(Double.valueOf(chargeValue));
        // Traced on the pattern: removing dashes turns "yyyy-MM-dd HH:mm:ss" into "yyyyMMdd
        // HH:mm:ss", and its first 8 characters are yyyyMMdd. Removing colons gives "yyyy-MM-dd
        // HHmmss", and everything from index 11 onwards is HHmmss.
        if (!TextUtils.isEmpty(dataStr)) {
            // 格式化成yyyyMMdd日期格式
            payInfo.setTranDate(dataStr.replace("-", "").substring(0, 8));
            // 格式化成202020时间格式
            payInfo.setTranTime(dataStr.replace(":", "").substring(11));
        } else {
            payInfo.setTranDate(null);
            payInfo.setTranTime(null);
        }
        payInfo.setTranSerNo(null);
        return payInfo;
    }

    /**
     * Sends a blocking 1011 query by card number and maps the JSON reply with Gson. Any exception
     * propagates to the caller, which here is callAsync.
     */
    private G1011 getpatientInfo(ExT_Phr_CardBindRec cardInfo)
            throws Exception {
        T1011 t1011 = new T1011();
        t1011.setCardNo(cardInfo.getCardNo());
        t1011.setHospCode(WebUtil.HOSP_CODE);
        // Card type "1" is used for every card in this screen's requests.
        t1011.setCardType(String.valueOf(1));
        t1011.setTerminalNo(WebUtil.TERMINAL_NO());
        t1011.setNote("123");
        Request<T1011> request1011 = new Request<T1011>();
        request1011.setHeader(new THeader());
        request1011.getHeader().setAppCode("2");
        request1011.getHeader().setFunCode(1011);
        request1011.getHeader().setAppTypeCode("9");
        request1011.getHeader().setReqTime(
                CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
        request1011.setBody(t1011);
        JSONObject result = WebUtil.httpExecute(request1011, false);
        Gson gson = new Gson();
        return gson.fromJson(result.toString(), G1011.class);
    }

    public void createOrder() {
        // callAsync builds and sends the requests and returns an OrderResult. onPostCall receives
        // that result, and onCallFailed receives any exception thrown on the way.
        AsyncTasks.doAsyncTask(this, getString(R.string.dialog_content_loading),
                new AsyncCallback<OrderResult>() {

                    @Override
                    public OrderResult callAsync() throws Exception {
                        // The patient lookup runs for both flags, but only the charge branch uses
                        // its patient ID.
                        G1011 patientInfo = getpatientInfo(cardInfo);
                        Request<OrderInfo> request = new Request<OrderInfo>();
                        request.getHeader().setFunCode(1015);
                        request.getHeader().setAppTypeCode("9");
                        request.getHeader().setAppCode("2");
                        request.getHeader().setReqTime(
                                CommonUtils.phareDateFormat(
                                        "yyyy-MM-dd HH:mm:ss", new Date()));
                        request.setBody(new OrderInfo());
                        request.getBody().setHospCode(WebUtil.HOSP_CODE);
                        // Transaction type "3" is sent for both flags; the business type below
                        // carries the flag's value through.
                        request.getBody().setTranType("3");
                        request.getBody().setAccount("" + userInfo.getUserId());
                        if (flag.equals("1")) {
                            request.getBody().setBusinessType("1");
                        } else if (flag.equals("6")) {
                            request.getBody().setBusinessType("6");
                        }
                        request.getBody().setAmount(Double.valueOf(chargeValue));// 支付金额
                        request.getBody().setUserName(name);
                        request.getBody().setCardNo(cardValue);
                        request.getBody().setCardType("1");
                        request.getBody().setIDCardNo(baseInfo.getIDCard());
                        request.getBody().setPhoneNo(
                                userInfo.getMobilePhone());
                        request.getBody().setTerminalNo(
                                WebUtil.TERMINAL_NO());
                        // Registration wraps a 1214 request that takes its department, doctor,
                        // slot and time region from dct. It uses the entered charge amount as the
                        // fee and pay mode "7".
                        if (flag.equals("1")) {
                            Request<T1214> request1214 = new Request<T1214>();
                            request1214.getHeader().setFunCode(1214);
                            request1214.getHeader().setAppTypeCode("9");
                            request1214.getHeader().setAppCode("2");
                            request1214
                                    .getHeader()
                                    .setReqTime(
                                            CommonUtils.phareDateFormat(
                                                    "yyyy-MM-dd HH:mm:ss",
                                                    new Date()));
                            request1214.setBody(new T1214());
                            request1214.getBody().setHospCode(WebUtil.HOSP_CODE);
                            request1214.getBody().setCardNo(cardValue);
                            request1214.getBody().setCardType("1");
                            request1214.getBody().setDeptID(dct.getDeptID());
                            request1214.getBody().setDoctID(dct.getDoctID());
                            request1214.getBody().setPayMode("7");
                            request1214.getBody().setRegSourceID(dct.getRegSourceID());
                            request1214.getBody().setRegFee(Double.valueOf(chargeValue));
                            request1214.getBody().setTimeRegion(dct.getTimeRegion());
                            request1214.getBody().setPayInfo(initPayInfo());
                            request.getBody().setBusXML(
                                    getBusXMLy(flag, request1214, null));
                        } else if (flag.equals("6")) {
                            // Charge wraps a 1710 request keyed by card number and the patient ID
                            // from the 1011 lookup, with pay mode "7" and no security number.
                            Request<T1710> request1710 = new Request<T1710>();
                            request1710.getHeader().setFunCode(1710);
                            request1710.getHeader().setAppTypeCode("9");
                            request1710.getHeader().setAppCode("2");
                            request1710
                                    .getHeader()
                                    .setReqTime(
                                            CommonUtils.phareDateFormat(
                                                    "yyyy-MM-dd HH:mm:ss",
                                                    new Date()));
                            request1710.setBody(new T1710());
                            request1710.getBody().setHospCode(WebUtil.HOSP_CODE);
                            request1710.getBody().setCardNo(cardValue);
                            request1710.getBody().setCardType("1");
                            request1710.getBody().setPatientID(
                                    patientInfo.getPatientID());
                            request1710.getBody().setPayMode("7");
                            request1710.getBody().setSecurityNo(null);
                            request1710.getBody().setTerminalNo(
                                    WebUtil.TERMINAL_NO());
                            request1710.getBody().setTerTranSerNo(null);
                            request1710.getBody().setPayInfo(initPayInfo());
                            request.getBody().setBusXML(
                                    getBusXMLy(flag, null, request1710));
                        }
                        // The outer 1015 order is the only request sent; the 1214 or 1710 data
                        // travels inside it as BusXML.
                        JSONObject bodyData = WebUtil.httpExecute(request,
                                false);
                        return JsonUtil.toObject(bodyData,
                                OrderResult.class);
                    }

                    @Override
                    public void onPostCall(OrderResult result) {
                        // A non-null result means an order number was issued. The product and
                        // order details are then handed to ExternalPartner to complete payment.
                        if (result != null) {
                            Product product = new Product();
                            product.setSubject("预交金充值");
                            product.setBody(GlobalSettings.INSTANCE.getHospitalName());
                            product.setPrice(chargeValue);
                            Bundle bundle = new Bundle();
                            bundle.putString("OrderNo", result.getOrderNo());
                            bundle.putString("IDCard", baseInfo.getIDCard());
                            bundle.putString("Name", name);
                            bundle.putSerializable("Product", product);
                            bundle.putString("CardValue", cardValue);
                            bundle.putString("Type", "6");
                            openActivity(ExternalPartner.class, bundle);
                            // Reset after launching the payment screen, so returning to this
                            // screen allows another attempt.
                            pay_flag = true;
                        } else {
                            // A null result is treated like a dropped connection: a toast shows,
                            // and the screen closes after one second.
                            showToast(R.string.msg_service_disconnected);
                            pay_flag = true;
                            // MSG_FINISH is the only one the handler acts on. It finishes the
                            // screen with the slide-out animation.
                            mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                        }
                    }

                    @Override
                    public void onCallFailed(Exception exception) {
                        // Appending "" keeps the log call from receiving a null message; a null
                        // message is logged as the text "null".
                        Logger.e("MobileSettleActivity",exception.getLocalizedMessage()+"");
                        pay_flag = true;
                        showToast(R.string.msg_service_disconnected);
                        // Failure re-enables paying and closes the screen after the same
                        // one-second delay as a null result.
                        mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
                    }
                }, false);
    }
}
