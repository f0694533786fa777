/*
 * Collects a card number and an amount, shows the selected card's balance, and passes both to
 * MobileSettleActivity. onCreate starts an asynchronous load of the current family account's bound
 * cards. It also registers a local receiver that fills the amount field from "mobile_charge"
 * broadcasts, then builds the views. The loaded card numbers back a single-choice dialog, and each
 * card that gets selected triggers a balance request with function code 1011. The confirm button
 * checks that both fields are non-empty, starts the settle screen with flag "6" and closes this
 * one.
 */
package com.peldalin.selfplatform.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.ExT_Phr_CardBindRec;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1011;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1011;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.adapter.MobileChargeAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MobileChargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 适配器数据集合
     */
    private List<String> data;

    /**
     * 已绑定卡
     */
    private List<String> list;

    /**
     * 当前用户姓名
     */
    private TextView login_name;

    /**
     * GridView Adapter
     */
    private MobileChargeAdapter adapter;

    /**
     * 绑定卡Dialog Adapter
     */
    private ArrayAdapter<String> dialogAdapter;

    /**
     * GridView
     */
    private GridView gridView;

    /**
     * mobile
     */
    private EditText mobile_charge;

    /**
     * cardNo
     */
    private EditText card_edit;

    /**
     * 确定按钮
     */
    private Button confirmRgtBtn;

    /**
     * 卡余额
     */
    private TextView cardMoney;

    /**
     * 选择监听器
     */
    private ChoiceOnClickListener choiceListener;

    /**
     * 已绑定卡信息
     */
    private ExT_Phr_CardBindRec cardInfo;
    /**
     * Full record list from the last non-empty load; it stays null until then.
     * ChoiceOnClickListener searches it for the record whose number was picked.
     */
    private List<ExT_Phr_CardBindRec> cardRecs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_charge);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The load starts before initViews runs, but its onPostCall writes to list, dialogAdapter
        // and card_edit. Those objects come from initViews, so the results must not be delivered
        // before initViews has finished.
        loadBindedCardAsync();

        IntentFilter filter = new IntentFilter();
        filter.addAction("mobile_charge");
        // This runs before initViews, so a broadcast can arrive while mobile_charge is still null.
        // The receiver checks for that. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        login_name = (TextView) findViewById(R.id.login_name);
        T_Phr_BaseInfo user = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        if (user != null && user.getName() != null) {
            login_name.setText(user.getName());
        }
        cardMoney = (TextView) findViewById(R.id.cardMoney);
        gridView = (GridView) findViewById(R.id.charge_view);
        mobile_charge = (EditText) findViewById(R.id.mobile_charge);
        card_edit = (EditText) findViewById(R.id.card_edit);
        confirmRgtBtn = (Button) findViewById(R.id.confirmRgtBtn);

        // The payType strings fill only the grid; nothing else in this class reads the grid's
        // selection.
        String[] payType = getResources().getStringArray(R.array.payType);

        data = new ArrayList<>();
        list = new ArrayList<>();
        // The adapter wraps the list object itself rather than a copy, so the loader's
        // list.clear()/add calls followed by notifyDataSetChanged refresh the dialog.
        dialogAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, list);
        for (String c : payType) {
            data.add(c);
        }

        adapter = new MobileChargeAdapter(this, data);
        gridView.setAdapter(adapter);
        choiceListener = new ChoiceOnClickListener();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: //返回键
                // Closes with the same slide animation as the back key. It then still falls
                // through to super.onOptionsItemSelected.
                this.finish(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initEvents() {
        mobile_charge.setOnClickListener(this);
        card_edit.setOnClickListener(this);
        confirmRgtBtn.setOnClickListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 点击手机号输入框
             */
            case R.id.mobile_charge:
                showSoftInput(mobile_charge);
                break;
            // 多张绑定卡时选卡
            case R.id.card_edit:
                // The picker opens only with two or more card numbers; with zero or one, tapping
                // does nothing. choiceListener.which preselects the last choice, or item 0 at
                // first.
                if (list.size() > 1) {
                    new AlertDialog.Builder(this).setSingleChoiceItems(dialogAdapter, choiceListener.which, choiceListener).show();
                }
                break;
            /**
             * 点击确定按钮
             */
            case R.id.confirmRgtBtn:

                String cardNo = card_edit.getText().toString();
                String charge_money = mobile_charge.getText().toString();
                String name = login_name.getText().toString();
                // The card is checked before the amount, so when both are empty only the no-card
                // message appears.
                if (cardNo == null || cardNo.isEmpty()) {
                    showNoChargeDialog(getString(R.string.no_card_input));
                    return;
                }
                if (charge_money == null || charge_money.isEmpty()) {
                    showNoChargeDialog(getString(R.string.no_money_input));
                    return;
                }
                Intent intent = new Intent(MobileChargeActivity.this, MobileSettleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("CardValue", cardNo);
                bundle.putString("ChargeValue", charge_money);
                bundle.putString("Name", name);
                // cardInfo is still null here if the load returned no records, and the settle
                // screen receives it as null.
                bundle.putString("flag", "6");
                bundle.putSerializable("CardInfo", cardInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                // This screen closes after starting the settle screen, so going back from there
                // does not return here.
                this.finish(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    // 焦点
    public void showSoftInput(EditText mEditText) {
        // Makes the field focusable and focuses it first; showSoftInput only opens the keyboard
        // for the focused view.
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditText, 0);
    }

    //输入不完整时提示
    private void showNoChargeDialog(String content) {
        AlertDialog.Builder alert = new AlertDialog.Builder(MobileChargeActivity.this);
        alert.setTitle(getString(R.string.cardChargeTitle));
        alert.setMessage(content);
        alert.setPositiveButton(getString(R.string.dialog_cofirm), null);
        // Both buttons pass a null listener, so either one only dismisses the dialog.
        alert.setNegativeButton(getString(R.string.dialog_cancel), null);
        alert.create().show();
    }

    /**
     * 拉取已经绑定的卡
     */
    private void loadBindedCardAsync() {

        doProgressAsyncTask(null, new AsyncCallback<List<ExT_Phr_CardBindRec>>() {
            @Override
            public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
                return WebServiceController.getCarBindingRecs(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
            }

            @Override
            public void onPostCall(List<ExT_Phr_CardBindRec> cardBindRecs) {
                // A null or empty result leaves list empty and card_edit unchanged, and shows no
                // message.
                if (cardBindRecs != null && !cardBindRecs.isEmpty()) {
                    list.clear();
                    // cardInfo starts as the first record, even when its card number is null. list
                    // keeps only records that have a number, so list positions need not line up
                    // with cardBindRecs.
                    cardInfo = cardBindRecs.get(0);//充值用的第一张卡
                    cardRecs = cardBindRecs;
                    for (ExT_Phr_CardBindRec cardBind : cardBindRecs) {
                        if (cardBind.getCardNo() != null) {
                            list.add(cardBind.getCardNo());
                        }
                    }
                    if (!list.isEmpty()) {
                        card_edit.setText(list.get(0));
                    }
                    // The balance is fetched for the first record only, and only if its number is
                    // non-null. If record 0 has no number but record 1 does, card_edit shows
                    // record 1's number. The balance field then stays empty and cardInfo remains
                    // record 0.
                    if (cardBindRecs.get(0).getCardNo() != null) {
                        loadBindCardMoney(cardBindRecs.get(0).getCardNo());
                    }
                    dialogAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCallFailed(Exception e) {
                Logger.e("MobileChargeActivity", "onCallFailed", e);
                showToast(R.string.msg_service_disconnected);
                // Any load failure closes the screen after the toast, so the form is never used
                // without a load attempt.
                finish(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * 拉取已经绑定的卡余额
     */
    private void loadBindCardMoney(final String cardNo) {

        doCancellableAsyncTask(this, getString(R.string.dialog_content_loading), new AsyncCallback<G1011>() {
            @Override
            public G1011 callAsync() throws Exception {
                // Request body for function 1011: hospital code, the card number, card type "1",
                // this terminal's number and a fixed note.
                T1011 t1011 = new T1011();
                t1011.setHospCode(WebUtil.HOSP_CODE);
                t1011.setCardNo(cardNo);
                t1011.setCardType(String.valueOf(1));
                t1011.setTerminalNo(WebUtil.TERMINAL_NO());
                t1011.setNote("123");

                Request<T1011> request = new Request<>();
                request.setHeader(new THeader());
                request.getHeader().setAppCode("2");
                request.getHeader().setAppTypeCode("phr");
                request.getHeader().setFunCode(1011);
                // The request time is the current local time formatted as yyyy-MM-dd HH:mm:ss.
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));
                request.setBody(t1011);
                // The response JSON is re-serialized and mapped by Gson onto G1011 by field name.
                JSONObject rspPackage = WebUtil.execute(request, false);

                Gson gson = new Gson();
                return gson.fromJson(rspPackage.toString(), G1011.class);
            }

            @Override
            public void onPostCall(G1011 g1011) {
                if (g1011 != null) {
                    // A missing amount is shown as the formatted value of "0". A null G1011 leaves
                    // whatever balance text was there before.
                    if (g1011.getMoney() == null) {
                        cardMoney.setText(CommonUtils.getDoubleData("0") + "元");
                    } else {
                        cardMoney.setText(CommonUtils.getDoubleData(g1011.getMoney()) + "元");
                    }
                }
            }

            @Override
            public void onCallFailed(Exception e) {
            }
        });
    }

    /**
     * Dialog 选择监听器
     */
    class ChoiceOnClickListener implements DialogInterface.OnClickListener {
        /**
         * Starts at 0, the first item, until the user picks another; the dialog opens on it.
         */
        private int which = 0;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is an index into list, not into cardRecs. Storing it makes the next dialog
            // open on this card.
            this.which = which;
            card_edit.setText(list.get(which));
            // The loop has no break, so if two records share the number, the last one becomes
            // cardInfo. Example: list ["A","B"] and the user taps index 1. card_edit shows "B",
            // cardInfo becomes the record with "B", and the balance for "B" is requested.
            for (ExT_Phr_CardBindRec cardBind : cardRecs) {
                if (list.get(which).equals(cardBind.getCardNo())) {
                    cardInfo = cardBind;
                }
            }
            loadBindCardMoney(list.get(which));
            dialog.dismiss();
        }
    }

    /**
     * 接收广播传入的数值并填入输入框
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (mobile_charge != null) {
                // The broadcast must carry a String extra under "Value"; a null value leaves the
                // amount field unchanged.
                String amount = intent.getExtras().getString("Value");
                if (amount != null) {
                    mobile_charge.setText(amount);
                }
            }
        }
    };

}
