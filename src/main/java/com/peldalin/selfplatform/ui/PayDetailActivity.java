/*
 * Shows the fee breakdown of one payment item for the current family member. The item comes from
 * the intent as either a G1910 under "Pay" or a G1615 under "Reciepe"; when both are present, the
 * G1910 wins. initViews fills the header from that item. initData then sends a function-1911
 * request keyed by the item's ID and shows the returned G1911 rows through PayDetailNewAdapter.
 * When there are no rows or the call fails, showBackDialog tells the user, and its confirm button
 * closes the screen.
 */
package com.peldalin.selfplatform.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.common.utils.CommonUtils;
import com.peldalin.selfplatform.common.utils.JsonUtil;
import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.common.utils.TextUtil;
import com.peldalin.selfplatform.common.utils.WebUtil;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.request.Request;
import com.peldalin.selfplatform.module.net.request.T1911;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1615;
import com.peldalin.selfplatform.module.net.response.G1910;
import com.peldalin.selfplatform.module.net.response.G1911;
import com.peldalin.selfplatform.ui.adapter.PayDetailNewAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PayDetailActivity extends BaseActivity {
    private View mLoadingView;
    private View emptyView;
    private TextView mPayDateLabel;

    private TextView feeID;
    private TextView itemfee;
    private TextView feeDate;

    private ListView pay_detail_lv;
    private T_Phr_BaseInfo mMember;
    private TextView tv_name;
    private PayDetailNewAdapter adapter;
    private List<G1911> payDetailList;

    /**
     * Set from the "Pay" extra. When it is non-null it is used for both the header and the
     * request, and mReciepe is ignored.
     */
    private G1910 payNo;//缴费序号
    /**
     * Set from the "Reciepe" extra. It is read only when payNo is null.
     */
    private G1615 mReciepe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addHomeButton();
        // Both extras must be read before initViews, because initViews fills the header from them
        // and initData picks the item ID from them.
        payNo = (G1910) getIntent().getSerializableExtra("Pay");
        // Must be set before initViews, which puts this member's name into tv_name.
        mMember = GlobalSettings.INSTANCE.getCurrentFamilyAccount();
        mReciepe = (G1615)getIntent().getSerializableExtra("Reciepe");
        initViews();
        initEvents();
        initData();
    }

    @Override
    protected void initViews() {
        mLoadingView = findViewById(R.id.loadingView);
        emptyView = findViewById(R.id.empty_text);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(mMember.getName());

        feeID = (TextView) findViewById(R.id.feeID);
        itemfee = (TextView) findViewById(R.id.itemfee);
        feeDate = (TextView) findViewById(R.id.feeDate);
        mPayDateLabel = (TextView) findViewById(R.id.pay_detail_date_label);
        // The payment item takes precedence; the recipe branch runs only when no "Pay" extra was
        // given.
        if(payNo != null) {
            if (!TextUtil.isEmpty(payNo.getExecDeptName())) {
                setTitle(payNo.getExecDeptName());
            }

            feeID.setText(payNo.getItemID());
            // The fee is concatenated with the yuan suffix as given, e.g. an item fee of 12.5
            // shows as "12.5元".
            itemfee.setText(payNo.getItemFee() + "元");
            feeDate.setText(payNo.getDate());
        } else if(mReciepe != null) {
            setTitle(mReciepe.getRecipeName());
            feeID.setText(mReciepe.getRecipeNo());
            itemfee.setText(mReciepe.getTotalFee() + "元");
            feeDate.setText(mReciepe.getPaymentTime());
            // Only the recipe case relabels the date row; in the payment case the label keeps its
            // layout text.
            mPayDateLabel.setText("缴费日期");
        }

        pay_detail_lv = (ListView) findViewById(R.id.payDetailLV);
        // While payDetailList is empty, the list shows emptyView instead, both before the load
        // ends and when nothing is found.
        pay_detail_lv.setEmptyView(emptyView);
        // The adapter keeps this same list instance, so onPostCall changes it in place and then
        // notifies. Replacing the field with a new list would leave the adapter showing the old
        // one.
        payDetailList = new ArrayList<G1911>();
        adapter = new PayDetailNewAdapter(payDetailList, this);
        pay_detail_lv.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {}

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
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initData() {
        // mLoadingView is passed so the shared progress task can show it during the request.
        // callAsync does the network work, onPostCall handles its result and onCallFailed handles
        // a thrown exception.
        doProgressAsyncTask(mLoadingView, new AsyncCallback<List<G1911>>() {
            @Override
            public List<G1911> callAsync() throws Exception {
                Request<T1911> request = new Request<T1911>();
                request.setHeader(new THeader());
                // Function code 1911 pairs this T1911 body with G1911 response rows.
                request.getHeader().setFunCode(1911);
                request.getHeader().setAppTypeCode("9");
                request.getHeader().setAppCode("2");
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

                request.setBody(new T1911());
                request.getBody().setHospCode(WebUtil.HOSP_CODE);
                request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

                // The item ID comes from the payment's item ID or, failing that, from the recipe
                // number. With neither, a null result is returned without any request.
                if(payNo != null) {
                    request.getBody().setItemID(payNo.getItemID());
                } else if (mReciepe == null) {
                    return null; // 两者都没有（RecordQueryActivity）：没有可查的项
                } else {
                    request.getBody().setItemID(mReciepe.getRecipeNo());
                }

                JSONObject bodyData = WebUtil.httpExecute(request, true);
                // The anonymous TypeToken subclass keeps the generic List<G1911> type, which
                // erasure would otherwise lose when parsing the "Item" array.
                Type lt = new TypeToken<List<G1911>>() {
                }.getType();

                return JsonUtil.toListObject(bodyData, "Item", G1911.class, lt);
            }

            @Override
            public void onPostCall(List<G1911> result) {
                // A null result (no item) and an empty result both lead to the dialog. Otherwise
                // the list is replaced with the non-null rows only: for example, 3 rows with one
                // null gives 2 shown.
                if (result != null && result.size() > 0) {
                    payDetailList.clear();
                    for (G1911 t : result) {
                        if (t != null) {
                            payDetailList.add(t);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showBackDialog("没有查到数据，请重新查询！");
                }
            }

            @Override
            public void onCallFailed(Exception exception) {
                // Prefixing "" turns a null message into the text "null" instead of passing null
                // to the logger.
                Logger.e("PayDetailActivity", "" + exception.getLocalizedMessage());
                showBackDialog(getString(R.string.msg_service_disconnected));
            }
        });
    }

    /**
     * The confirm button dismisses the dialog and closes the screen with the slide-out animation.
     * Touching outside the dialog only dismisses it, so the screen stays open showing its empty
     * view.
     */
    private void showBackDialog(String message) {
        BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.showHeader(true);
        baseDialog.showFooter(true);
        baseDialog.setCanceledOnTouchOutside(true);
        baseDialog.setTitle(getText(R.string.dialog_title_prompt));
        baseDialog.setContent(message);
        baseDialog.setLeftButton(getString(R.string.dialog_cofirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        baseDialog.show();
    }
}
