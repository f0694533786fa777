/*
 * Shows the line items and total fee of one prescription or registration for a bound hospital
 * card. The G1610 and the card record come from the intent. If no card is given,
 * loadCardBindingAsync fetches the current family account's bindings and uses the first one; with
 * no binding at all it offers to open HosCardOperationActivity. initData sends a function-1611
 * request with the RegID and card number, reads "TotalFee" and the nested RecipeDetail list, and
 * fills RecipeDetailAdapter. Without a G1610, the header switches to a total-only layout with the
 * awaiting-payment title.
 */
package com.peldalin.selfplatform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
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
import com.peldalin.selfplatform.module.net.request.T1611;
import com.peldalin.selfplatform.module.net.request.THeader;
import com.peldalin.selfplatform.module.net.response.G1610;
import com.peldalin.selfplatform.module.net.response.RecipeDetail;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.adapter.RecipeDetailAdapter;
import com.peldalin.selfplatform.ui.base.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class RecipeDetailActivity extends BaseActivity {
    /**
     * 处方详细信息
     */
    private G1610 recipeInfo;
    /**
     * Comes from the "CardInfo" extra or from the first fetched binding record. It must be set
     * before initData runs, or the request carries no card number.
     */
    private ExT_Phr_CardBindRec mCardInfo;

    private TextView RecipeType;
    private TextView RecipeTime;
    private TextView EmptyText;
    private TextView DoctName;
    private TextView DeptName;
    private TextView recipename;
    private TextView TotalFee;
    /**
     * Shown in the total-only header and filled from the response's TotalFee rather than from
     * recipeInfo.
     */
    private TextView mTotalFeeHeader;

    /**
     * The detailed header, shown only when recipeInfo is present. mHeaderTotalFee takes its place
     * otherwise.
     */
    private View mHeader;
    private View mHeaderTotalFee;

    private PullToRefreshListView listView;
    private List<RecipeDetail> recipeDetailList;
    private RecipeDetailAdapter adapter;

    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // Extras are read only when there is an intent; otherwise both stay null, and the card
        // lookup and total-only layout follow.
        if (intent != null) {
            recipeInfo = (G1610) intent.getSerializableExtra("G1610");
            mCardInfo = (ExT_Phr_CardBindRec)(intent.getSerializableExtra("CardInfo"));
        }

        // initViews must run before either load path, because both callbacks write to views and
        // the adapter, and it creates the mHandler that the card-lookup failure uses.
        initViews();
        initEvents();

        // Without a card, initData is deferred until the lookup yields a binding. If none is
        // found, no detail request is made.
        if (mCardInfo == null) {
            loadCardBindingAsync(GlobalSettings.INSTANCE.getCurrentFamilyAccount());
        } else {
            initData();
        }
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.layout_loading);

        EmptyText = (TextView) findViewById(R.id.recipeDetailTV);
        RecipeType = (TextView) findViewById(R.id.tv_recipeID);
        recipename = (TextView) findViewById(R.id.recipename);
        RecipeTime = (TextView) findViewById(R.id.tv_recipeTime);
        DeptName = (TextView) findViewById(R.id.tv_recipeDept);
        DoctName = (TextView) findViewById(R.id.tv_recipeDct);
        TotalFee = (TextView) findViewById(R.id.TotalFee);
        mHeaderTotalFee = findViewById(R.id.recipeDetail_header_total);
        mHeader = findViewById(R.id.recipeDetail_header_other);
        mTotalFeeHeader =(TextView) findViewById(R.id.recipeDetail_totalFee_Only);
        // Kept hidden until a load either finds nothing or fails.
        EmptyText.setVisibility(View.GONE);

        if(recipeInfo != null ) {
            RecipeType.setText(recipeInfo.getRegID());
            recipename.setText(recipeInfo.getRegSourceName());
            RecipeTime.setText(recipeInfo.getRegDate());
            DeptName.setText(recipeInfo.getDeptName());
            DoctName.setText(recipeInfo.getDoctName());
            // The numeric fee is turned into a string with "" before getDoubleData formats it,
            // then the yuan suffix is added.
            TotalFee.setText(CommonUtils.getDoubleData("" + recipeInfo.getTotalFee()) + "元");
        } else {
            mHeader.setVisibility(View.GONE);
            mHeaderTotalFee.setVisibility(View.VISIBLE);
            setTitle(R.string.StayPayActivity);
        }

        //listView
        listView = (PullToRefreshListView) findViewById(R.id.recipeDetailLV);
        // The adapter holds this list instance; onPostCall appends to it and then notifies.
        recipeDetailList = new ArrayList<RecipeDetail>();
        adapter = new RecipeDetailAdapter(recipeDetailList, this);
        listView.setAdapter(adapter);

        // MSG_FINISH closes the screen. It is posted after a failed card lookup so the screen
        // closes with the same slide animation.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    // delayed close of this screen
                    case MSG_FINISH:
                        finish(R.anim.push_right_in, R.anim.push_right_out);
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        });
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

    private void loadCardBindingAsync(T_Phr_BaseInfo mMember) {
        doProgressAsyncTask(loadingView, new AsyncCallback<List<ExT_Phr_CardBindRec>>() {
            @Override
            public List<ExT_Phr_CardBindRec> callAsync() throws Exception {
                // Throwing here sends an unreachable service down the same onCallFailed path as a
                // failed request: a toast, then a delayed close.
                if (!NetworkUtil.isServiceAvaliable(RecipeDetailActivity.this)) {
                    throw new Exception(getString(R.string.msg_service_disconnected));
                }

                return WebServiceController.getCarBindingRecs(mMember);
            }

            @Override
            public void onPostCall(List<ExT_Phr_CardBindRec> result) {
                // With no binding, the screen stays open with nothing loaded. If the user agrees
                // to bind, HosCardOperationActivity opens with request code 1.
                if (result == null || result.isEmpty()) {
                    CommonUtils.showNoCardDialog(RecipeDetailActivity.this, new INoCardCallback(){

                        @Override
                        public void isBindNow(boolean isBind) {
                            if(isBind) {
                                openActivityForResult(HosCardOperationActivity.class, 1);
                            }
                        }
                    });
                    return;
                } else {
                    // Only the first record is used: for example, with two bound cards the one at
                    // index 0 is queried.
                    mCardInfo = result.get(0);
                    initData();
                }
            }

            @Override
            public void onCallFailed(Exception exception) {
                String msg = exception.getLocalizedMessage();
                Logger.e("RecipeDetailActivity", "" + msg);
                showToast(R.string.msg_service_disconnected);
                // The 1000 ms delay leaves the toast visible before MSG_FINISH closes the
                // screen.
                mHandler.sendEmptyMessageDelayed(MSG_FINISH, 1000L);
            }
        });
    }

    public void initData() {
        doProgressAsyncTask(loadingView, new AsyncCallback<List<RecipeDetail>>() {
            // A field of the callback object carries TotalFee from callAsync to onPostCall. It
            // starts as "", so a response without TotalFee shows just "元".
            String totalFee = "";

            @Override
            public List<RecipeDetail> callAsync() throws Exception {
                Request<T1611> request = new Request<T1611>();
                request.setHeader(new THeader());
                request.getHeader().setFunCode(1611);
                request.getHeader().setAppTypeCode("9");
                request.getHeader().setAppCode("2");
                request.getHeader().setReqTime(CommonUtils.phareDateFormat("yyyy-MM-dd HH:mm:ss", new Date()));

                request.setBody(new T1611());
                request.getBody().setHospCode(WebUtil.HOSP_CODE);
                request.getBody().setTerminalNo(WebUtil.TERMINAL_NO());

                // RegID and card number are each set only when available, so a request can go out
                // with either one or neither.
                if(recipeInfo != null && recipeInfo.getRegID() != null) {
                    request.getBody().setRegID(recipeInfo.getRegID());
                }

                if (mCardInfo != null) {
                    request.getBody().setCardNo(mCardInfo.getCardNo());
                }

                JSONObject responseData = WebUtil.execute(request, false);
                // isNull is true both when the key is absent and when it holds JSON null, so both
                // keep the "" default.
                if(!responseData.isNull("TotalFee")) {
                    totalFee = responseData.getString("TotalFee");
                }

                // Each getJSONObject throws JSONException if its level is missing, ending
                // callAsync with an exception instead of returning an empty list.
                JSONObject bodyData = responseData.getJSONObject("Items").getJSONObject("RecipeList").getJSONObject("RecipeDetailList");

                Type lt = new TypeToken<List<RecipeDetail>>() {
                }.getType();

                return JsonUtil.toListObject(bodyData, "RecipeDetail", RecipeDetail.class, lt);
            }

            @Override
            public void onPostCall(List<RecipeDetail> result) {
                // Rows are appended without clearing first. In this class initData runs once per
                // screen, from one of the two onCreate paths. Null rows are skipped.
                if (result != null && result.size() > 0) {
                    for (RecipeDetail t : result) {
                        if (t != null) {
                            recipeDetailList.add(t);
                        }
                    }

                    mTotalFeeHeader.setText(CommonUtils.cashText(totalFee + "元"));
                    adapter.notifyDataSetChanged();
                    EmptyText.setVisibility(View.GONE);
                } else {
                    EmptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCallFailed(Exception exception) {
                // A failure only shows the empty text and logs the message; the screen stays open,
                // unlike the card-lookup failure path.
                EmptyText.setVisibility(View.VISIBLE);
                Logger.e("RecipeDetailActivity", "" + exception.getLocalizedMessage());
            }
        });
    }
}
