/*
 * Lets the current family account pick a card number and an amount, then hands both to
 * MobileSettleActivity. onCreate starts loading the account's bound cards and registers a local
 * receiver for the "mobile_charge" action, which copies a "Value" extra into the amount field;
 * onDestroy unregisters it. onCreateView binds the views, shows the account name and fills the
 * grid from the payType array. When the cards arrive, the first card number fills the card field,
 * and a function-1011 request fetches the first record's balance for display. The confirm button
 * checks both fields and shows a dialog naming the missing one.
 */
package com.peldalin.selfplatform.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.peldalin.selfplatform.ui.MobileSettleActivity;
import com.peldalin.selfplatform.ui.adapter.MobileChargeAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MobileChargeFragment extends Fragment implements View.OnClickListener {

    private GridView gridView;
    private MobileChargeAdapter adapter;
    /**
     * Mutable copy of the payType strings that backs the grid adapter.
     */
    private List<String> data;
    private EditText mobile_charge;
    private EditText card_edit;
    private Button confirmRgtBtn;
    private TextView login_name;
    private TextView cardMoney;
    /**
     * Card numbers from the bound-card load, shared with dialogAdapter. It is cleared and refilled
     * on each successful load.
     */
    private List<String> list;
    /**
     * Records the index last clicked in a single-choice dialog.
     */
    private ChoiceOnClickListener choiceListener;
    /**
     * Shows list with the platform single-choice row layout. It holds the same list object, so
     * refills appear after notifyDataSetChanged.
     */
    private ArrayAdapter<String> dialogAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadBindedCardAsync();
        //注册本地Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("mobile_charge");
        // Registered with LocalBroadcastManager, so only broadcasts sent through this app's local
        // manager arrive. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_mobile_charge, container, false);
        login_name = (TextView) view.findViewById(R.id.login_name);
        T_Phr_BaseInfo baseInfo = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        if (baseInfo != null && baseInfo.getName() != null) {
            login_name.setText(baseInfo.getName());
        }
        cardMoney = (TextView) view.findViewById(R.id.cardMoney);
        gridView = (GridView) view.findViewById(R.id.charge_view);
        mobile_charge = (EditText) view
                .findViewById(R.id.mobile_charge);
        card_edit = (EditText) view
                .findViewById(R.id.card_edit);
        confirmRgtBtn = (Button) view
                .findViewById(R.id.confirmRgtBtn);

        String[] array = getResources().getStringArray(R.array.payType);
        data = new ArrayList<>();
        list = new ArrayList<>();

        dialogAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice, list);

        // Copies the resource array into a mutable list for MobileChargeAdapter.
        for (String str : array) {
            data.add(str);
        }
        adapter = new MobileChargeAdapter(getActivity(), data);
        gridView.setAdapter(adapter);
        choiceListener = new ChoiceOnClickListener();

        initEvents();

        return view;
    }


    //本地广播
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast can arrive before onCreateView binds the amount field. In that case the
            // value is dropped.
            if (mobile_charge != null) {
                Bundle bundle = intent
                        .getExtras();
                String  moneyTxt = bundle
                        .getString("Value");// 获取传递过来的值
                // A broadcast without a "Value" string leaves the current amount unchanged.
                if(moneyTxt!=null) {
                    mobile_charge
                            .setText(moneyTxt);// 显示到信息到editText
                }

            }
        }

    };
    /**
     * 注销广播
     */
    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the receiver stops
        // writing to this fragment's views once it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }
    protected void initEvents() {
        mobile_charge.setOnClickListener(this);
        confirmRgtBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The fragment listens to both the amount field and the confirm button, so the clicked
        // view's id picks the branch.
        switch (v.getId()) {
            //手机充值
            case R.id.mobile_charge:
                // Tapping the amount field forces it focusable, gives it focus and asks for the
                // soft keyboard.
                showSoftInput(mobile_charge);
                break;
            case R.id.confirmRgtBtn:
                String cardValue = card_edit.getText().toString();
                String chargeValue = mobile_charge.getText().toString();
                String name = login_name.getText().toString();
                // The card is checked first, so when both fields are empty only the card message
                // appears.
                if (cardValue != null && !cardValue.isEmpty()) {
                    if (chargeValue != null && !chargeValue.isEmpty()) {
                        Intent intent = new Intent(getActivity(),
                                MobileSettleActivity.class);
                        Bundle bundle = new Bundle();
                        // These extras keys, and the flag value "2", are what MobileSettleActivity
                        // receives in its bundle.
                        bundle.putString("CardValue", cardValue);
                        bundle.putString("ChargeValue", chargeValue);
                        bundle.putString("Name", name);
                        bundle.putString("flag", "2");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        showNoChargeDialog(getString(R.string.no_money_input));
                    }

                } else {
                    showNoChargeDialog(getString(R.string.no_card_input));
                }
                break;
            default:
                break;
        }

    }

    /**
     * The focus calls come first because showSoftInput acts on a view that has focus. Flag 0
     * requests no special behaviour.
     */
    public void showSoftInput(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }


    private void showNoChargeDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.cardChargeTitle));
        builder.setMessage(msg);
        // Both buttons have null listeners, so either one only dismisses the dialog.
        builder.setPositiveButton(getString(R.string.dialog_cofirm), null);
        builder.setNegativeButton(getString(R.string.dialog_cancel), null);
        builder.create().show();

    }

    class ChoiceOnClickListener implements DialogInterface.OnClickListener {
        /**
         * Starts at 0, so the first item counts as chosen until a dialog click updates it.
         */
        private int which = 0;

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            this.which = which;
        }


    }

    /**
     * Passes null for the progress view. It assumes the host is a BaseActivity.
     */
    private void loadBindedCardAsync() {
        ((BaseActivity) getActivity()).doProgressAsyncTask(null, new AsyncCallback<List<ExT_Phr_CardBindRec>>() {

            @Override
            public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
                // Reads the current family account when the task runs, not when the fragment was
                // created.
                T_Phr_BaseInfo phr_baseInfo = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
                return WebServiceController.getCarBindingRecs(phr_baseInfo);
            }

            @Override
            public void onPostCall(List<ExT_Phr_CardBindRec> result) {
                // A null or empty result leaves the list, the card field and the balance
                // untouched.
                if (result != null && !result.isEmpty()) {
                    list.clear();
                    for (ExT_Phr_CardBindRec cardBind : result) {
                        // Records without a number are skipped, so list indices can differ from
                        // result indices. For example, result [null, "A"] gives list ["A"] and
                        // card field "A", but no balance query.
                        if (cardBind.getCardNo() != null) {
                            list.add(cardBind.getCardNo());
                        }
                    }

                    // The field shows the first numbered card, if any, but the balance is queried
                    // only for the first record.
                    if (!list.isEmpty()) {
                        card_edit.setText(list.get(0));
                    }

                    if(result.get(0).getCardNo()!=null){
                        loadBindCardMoney(result.get(0).getCardNo());
                    }


                    // Tells dialogAdapter that list was refilled in place.
                    dialogAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onCallFailed(Exception exception) {
                // On failure it logs, shows the disconnect toast and closes the host with the
                // push-right animation pair.
                Logger.e("MobileChargeFragment", "onCallFailed", exception);
                ((BaseActivity) getActivity()).showToast(R.string.msg_service_disconnected);
                ((BaseActivity) getActivity()).finish(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * Queries one card's balance with card type "1" and a header like the 1013 request, but with
     * function code 1011. The raw JSON reply is mapped onto G1011 with Gson.
     */
    private void loadBindCardMoney(final String cardNo) {
        ((BaseActivity) getActivity()).doCancellableAsyncTask(getActivity(), getString(R.string.dialog_content_loading), new AsyncCallback<G1011>() {

            @Override
            public G1011 callAsync() throws Exception {
                // 查询卡余额
                T1011 t1011 = new T1011();
                t1011.setHospCode(WebUtil.HOSP_CODE);
                t1011.setCardNo(cardNo);
                t1011.setCardType(String.valueOf(1));
                t1011.setTerminalNo(WebUtil.TERMINAL_NO());
                t1011.setNote("123");
                Request<T1011> request = new Request<T1011>();
                request.setHeader(new THeader());
                request.getHeader().setAppCode("2");
                request.getHeader().setAppTypeCode("phr");
                request.getHeader().setFunCode(1011);
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss",
                        new Date()));
                request.setBody(t1011);
                // The returned JSONObject is turned back into a string so Gson can bind it to
                // G1011.
                JSONObject result = WebUtil.execute(request, false);
                Gson gson = new Gson();
                return gson.fromJson(result.toString(), G1011.class);
            }

            @Override
            public void onPostCall(G1011 result) {
                if (result != null) {

                    // A missing money value is displayed as a formatted "0" followed by 元.
                    if (result.getMoney() == null) {
                        cardMoney.setText(CommonUtils.getDoubleData("0") + "元");
                    } else {
                        cardMoney.setText(CommonUtils.getDoubleData(result.getMoney()) + "元");
                    }

                }


            }

            // A failed balance query is silent, and the balance text keeps whatever it showed
            // before.
            @Override
            public void onCallFailed(Exception exception) {

            }
        });
    }
}
